/*
 * Adapts the generic payload parser to the checkout result, whose payload is a single cart rather
 * than a list. The constructor names the tags and the cart parser, and the overrides build the
 * response and fill it.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ShoppingCart;

/**
 * Parses the CheckoutShoppingCartResult element: its ShoppingCart goes to
 * {@link ShoppingCartParser}.
 */
public class CheckoutShoppingCartResponseParser extends
        PayloadResponseParser<CheckoutShoppingCartResponse, ShoppingCart> {

    private static final String BASE_TAG = "CheckoutShoppingCartResult";
    private static final String SHOPPING_CART = "ShoppingCart";

    private static CheckoutShoppingCartResponseParser instance =
            new CheckoutShoppingCartResponseParser();

    /**
     * @return the shared parser
     */
    public static CheckoutShoppingCartResponseParser getParser() {
        return instance;
    }

    private CheckoutShoppingCartResponseParser() {
        // Passes the plain cart parser rather than a list parser, which is why the payload type
        // here is ShoppingCart rather than a List.
        super(BASE_TAG, SHOPPING_CART, ShoppingCartParser.getParser());
    }

    @Override
    protected CheckoutShoppingCartResponse createResponseObject() {
        return new CheckoutShoppingCartResponse();
    }

    @Override
    protected void setPayload(CheckoutShoppingCartResponse response, ShoppingCart shoppingCart) {
        response.setShoppingCart(shoppingCart);
    }
}

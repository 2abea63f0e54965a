package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Result of checking out the shopping cart. On success the cart holds the totals charged; a
 * refused checkout may say the payment does not match the cart total, and then
 * {@link #getPennyDiff()} gives the total the server asks for.
 */
public class CheckoutShoppingCartResponse extends BaseMindBodyResponse {

    /**
     * A total named in a server message, e.g. "... does not match the cart total of $11.00": a
     * number following the word "total".
     */
    private static final Pattern TOTAL_AMOUNT_PATTERN =
            Pattern.compile("total\\D*?(\\d[\\d,]*(?:\\.\\d+)?)", Pattern.CASE_INSENSITIVE);

    /**
     * Words by which a refusal says the paid amount is not the cart total.
     */
    private static final String[] AMOUNT_MISMATCH_KEYWORDS = {
            "does not match", "doesn't match", "must equal", "not equal"
    };

    /**
     * These refusals are tested before the card keywords.
     */
    private static final String[] ACCOUNT_BALANCE_KEYWORDS = {
            "account balance"
    };

    private static final String[] INVALID_CARD_KEYWORDS = {
            "invalid card", "invalid credit card", "card number is invalid",
            "card number is not valid"
    };

    private ShoppingCart shoppingCart;

    public void setShoppingCart(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    /**
     * For a checkout refused because the payment does not match the cart total, the total the
     * server asks for: the amount its message names after the word "total" (the last one named),
     * or, when the message says the amounts do not match without naming one, the grand total of
     * the returned cart. 0 on success and for every other refusal.
     */
    public double getPennyDiff() {
        String message = getMessage();
        // Success, a missing message, or a message without a mismatch phrase all give 0 before any
        // parsing.
        if (isSuccess() || message == null || !containsAny(message, AMOUNT_MISMATCH_KEYWORDS)) {
            return 0;
        }
        double requested = 0;
        Matcher matcher = TOTAL_AMOUNT_PATTERN.matcher(message);
        // Every match overwrites the previous one, so the last total named wins. For example,
        // "Payment total 10.00 does not match the cart total of $1,011.00" gives 1011.0 once the
        // comma is removed.
        while (matcher.find()) {
            try {
                requested = Double.parseDouble(matcher.group(1).replace(",", ""));
            } catch (NumberFormatException e) {
                requested = 0;
            }
        }
        // If the last amount is 0, or no amount was found, the cart's grand total is used instead;
        // a null cart or grand total leaves 0.
        if (requested <= 0 && containsAny(message, AMOUNT_MISMATCH_KEYWORDS)
                && shoppingCart != null && shoppingCart.getGrandTotal() != null) {
            requested = shoppingCart.getGrandTotal().doubleValue();
        }
        // A negative grand total also comes out as 0.
        return requested > 0 ? requested : 0;
    }

    /**
     * {@code R.string.shoppingcart_account_balance_not_enough} when the server refuses because the
     * account balance does not cover the purchase, {@code R.string.checkout_cc_number_invalid}
     * when it refuses the card number, {@code R.string.empty_message} otherwise (and on success);
     * then the screens retry a {@link #getPennyDiff()} or show the server message.
     */
    @Override
    public int getHumanizedMessageResource() {
        if (isSuccess()) {
            return R.string.empty_message;
        }
        String message = getMessage();
        // The balance is tested first, so a message naming both the balance and an invalid card
        // gives the balance string.
        if (containsAny(message, ACCOUNT_BALANCE_KEYWORDS)) {
            return R.string.shoppingcart_account_balance_not_enough;
        } else if (containsAny(message, INVALID_CARD_KEYWORDS)) {
            return R.string.checkout_cc_number_invalid;
        }
        return R.string.empty_message;
    }

    @Override
    public String toString() {
        return "CheckoutShoppingCartResponse [shoppingCart=" + shoppingCart + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()="
                + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}

/*
 * Sends a CheckoutShoppingCart SOAP call to the sale service to pay for a list of services.
 * Payment comes from a new card, a stored card identified by its last four digits, or the account
 * balance. The constructors fix the payment details in the parameter object. Classes, an
 * appointment and an enrollment to buy are held in fields and copied into that object only when
 * buildSoapMessage runs, so their setters must be called before the message is built.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.CheckoutShoppingCartParam;
import com.weldaza.fma.server.api.xml.parsers.CheckoutShoppingCartResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.List;

/**
 * Represents an asynchronous request to check out the shopping cart
 */
public class AsyncCheckoutShoppingCartRequest extends AsyncSoapServerRequestTask<CheckoutShoppingCartParam, CheckoutShoppingCartResponse> {

	/**
	 * Optional purchases set through the setters. Each one stays null unless set, and null is
	 * copied into the parameter object as is.
	 */
	private Integer[] classesToBuy;
	private Appointment appointmentToBuy;
	private Integer workshopToBuy;

	public AsyncCheckoutShoppingCartRequest(
			String tag, 
			CredentialsManager cm, 
			String creditCardNumber,
			String cardHolderName,
			String cardHolderPostalCode,
			String expMonth,
			String expYear,
			List<Service> itemsToPurchase, 
			String payAmount,			
			Boolean isUsingAccountBalance,
			boolean sendLocationID,
			boolean sendEmail) {

		// New-card path: all card fields are filled, and the stored-card slot, the argument after
		// isUsingAccountBalance, is null.
		super(tag, "/0_5/SaleService.asmx", "http://clients.mindbodyonline.com/api/0_5/CheckoutShoppingCart", cm, new CheckoutShoppingCartParam(
			cm,
			creditCardNumber,
			cardHolderName,
			cardHolderPostalCode,
			expMonth,
			expYear,
			itemsToPurchase,
			payAmount,
			isUsingAccountBalance,
			null,
			sendLocationID,
			sendEmail
		));
		setThrowExceptionIfNoSuccess(false);
	}

	public AsyncCheckoutShoppingCartRequest(
			String tag, 
			CredentialsManager cm, 
			List<Service> itemsToPurchase, 			
			boolean sendLocationID,
			boolean sendEmail) {
		// Resolves to the eight-argument stored-card constructor with no stored card, no pay
		// amount and the balance flag false.
		this(tag, cm, null, itemsToPurchase, null, false, sendLocationID, sendEmail);
	}

	public AsyncCheckoutShoppingCartRequest(
			String tag, 
			CredentialsManager cm, 
			List<Service> itemsToPurchase,
			String payAmount,
			boolean sendLocationID,
			boolean sendEmail) {
		// Same resolution, but with a pay amount and the balance flag true. For example, paying
		// "20.00" from the balance leaves every card field and the stored-card slot null.
		this(tag, cm, null, itemsToPurchase, payAmount, true, sendLocationID, sendEmail);
	}

	public AsyncCheckoutShoppingCartRequest(
			String tag, 
			CredentialsManager cm, 
			String lastFourStoredCC,
			List<Service> itemsToPurchase,
			String payAmount,
			Boolean isUsingAccountBalance,
			boolean sendLocationID,
			boolean sendEmail) {

		// Stored-card path: the five new-card fields are null, and lastFourStoredCC fills the slot
		// that the new-card path leaves null.
		super(tag, "/0_5/SaleService.asmx", "http://clients.mindbodyonline.com/api/0_5/CheckoutShoppingCart", cm, new CheckoutShoppingCartParam(
				cm,
				null,
				null,
				null,
				null,
				null, 
				itemsToPurchase,
				payAmount,
				isUsingAccountBalance,
				lastFourStoredCC,
				sendLocationID,
				sendEmail		
		));
		setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected CheckoutShoppingCartResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "CheckoutShoppingCartResult", CheckoutShoppingCartResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, CheckoutShoppingCartParam input) {
		// These three calls overwrite the parameter object's values on every build, so a setter
		// change is picked up by any message built after it.
		input.setClassIDs(classesToBuy);
		input.setAppointment(appointmentToBuy);
		input.setEnrollmentID(workshopToBuy);
		return SoapMessageBuilder.buildCheckoutShoppingCartSoapMessage(gymCredentials, input);
	}

	/**
	 * @return the classesToBuy
	 */
	public Integer[] getClassesToBuy() {
		return classesToBuy;
	}

	/**
	 * @param classesToBuy the classesToBuy to set
	 */
	public void setClassesToBuy(Integer[] classesToBuy) {
		this.classesToBuy = classesToBuy;
	}

	/**
	 * @return the appointmentToBuy
	 */
	public Appointment getAppointmentToBuy() {
		return appointmentToBuy;
	}

	/**
	 * @param appointmentToBuy the appointmentToBuy to set
	 */
	public void setAppointmentToBuy(Appointment appointmentToBuy) {
		this.appointmentToBuy = appointmentToBuy;
	}

	/**
	 * @return the workshopToBuy
	 */
	public Integer getWorkshopToBuy() {
		return workshopToBuy;
	}

	/**
	 * @param workshopToBuy the workshopToBuy to set
	 */
	public void setWorkshopToBuy(Integer workshopToBuy) {
		this.workshopToBuy = workshopToBuy;
	}
}

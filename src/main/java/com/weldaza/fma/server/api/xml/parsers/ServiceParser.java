/*
 * Reads one Service element into a Service model. IDs and labels are stored as strings or longs,
 * and prices and tax amounts as doubles. TaxRate always sets the tax rate, while Tax1 to Tax5 set
 * it only while the stored rate is zero or below. Only a list parser is exposed, wrapping one
 * shared instance, and the element name comes from the overridable startTag used by both require
 * checks.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

public class ServiceParser extends BaseXmlDataParser<Service> {

	/**
	 * The tag constants below are matched case-sensitively against child element names.
	 */
	private static final String TAG = ServiceParser.class.getSimpleName();
	private static final String SERVICE = "Service";
	private static final String SERVICE_ID = "ID";
	private static final String PRICE = "Price";
	private static final String ONLINE_PRICE = "OnlinePrice";
	private static final String TAX_RATE = "TaxRate";
	private static final String TAX_1 = "Tax1";
	private static final String TAX_2 = "Tax2";
	private static final String TAX_3 = "Tax3";
	private static final String TAX_4 = "Tax4";
	private static final String TAX_5 = "Tax5";
	private static final String PRODUCT_ID = "ProductID";
	private static final String CATEGORY_ID = "CategoryID";
	private static final String NAME = "Name";
	private static final String COUNT = "Count";
	private static final String DESCRIPTION = "Description";
	private static final String TYPE_GROUP_ID = "TypeGroupID";
	private static final String TYPE_GROUP = "TypeGroup";
	private static final String TAX_INCLUDED = "TaxIncluded";
	private static final String LOCATION_ID = "LocationID";
	
	private static ServiceParser instance = new ServiceParser();

	public static ListXmlDataParser<Service> getListParser() {
		return new ListXmlDataParser<Service>(instance);
	}

	protected String startTag() {
		return SERVICE;
	}

	@Override
	public Service parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, startTag());
		Service service = new Service();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tagName = parser.getName();
			if (LogConstants.DEBUG_PARSER) {
				Log.d(TAG, "Start tag=" + tagName);
			}
			// The ID child is stored as a string through setServiceID, while ProductID, CategoryID
			// and TypeGroupID are parsed as longs.
			if (tagName.equals(SERVICE_ID)) {
				service.setServiceID(safeNextText(parser));
			} else if (tagName.equals(PRICE)) {
				service.setPrice(parseDouble(safeNextText(parser)));
			} else if (tagName.equals(ONLINE_PRICE)) {
				service.setOnlinePrice(parseDouble(safeNextText(parser)));
			} else if (tagName.equals(TAX_RATE)) {
				service.setTaxRate(parseDouble(safeNextText(parser)));
			} else if (tagName.equals(TAX_1) && service.getTaxRate() <= 0) {
				service.setTaxRate(parseDouble(safeNextText(parser)));
			} else if (tagName.equals(TAX_2) && service.getTaxRate() <= 0) {
				service.setTaxRate(parseDouble(safeNextText(parser)));
			} else if (tagName.equals(TAX_3) && service.getTaxRate() <= 0) {
				service.setTaxRate(parseDouble(safeNextText(parser)));
			} else if (tagName.equals(TAX_4) && service.getTaxRate() <= 0) {
				service.setTaxRate(parseDouble(safeNextText(parser)));
			} else if (tagName.equals(TAX_5) && service.getTaxRate() <= 0) {
				service.setTaxRate(parseDouble(safeNextText(parser)));
			} else if (tagName.equals(PRODUCT_ID)) {
				service.setProductID(parseLong(safeNextText(parser)));
			} else if (tagName.equals(CATEGORY_ID)) {
				service.setCategoryID(parseLong(safeNextText(parser)));
			} else if (tagName.equals(NAME)) {
				service.setName(safeNextText(parser));
			} else if (tagName.equals(COUNT)) {
				service.setCount(parseInteger(safeNextText(parser)));
			} else if (tagName.equals(DESCRIPTION)) {
				service.setDescription(safeNextText(parser));
			} else if (tagName.equals(TYPE_GROUP_ID)) {
				service.setTypeGroupID(parseLong(safeNextText(parser)));
			} else if (tagName.equals(TYPE_GROUP)) {
				service.setTypeGroup(safeNextText(parser));
			} else if (tagName.equals(TAX_INCLUDED)) {
				// TaxIncluded is read as a double, not as a boolean.
				service.setTaxIncluded(parseDouble(safeNextText(parser)));
			} else if (tagName.equals(LOCATION_ID)) {
				// LocationID stays a string here, unlike the integer LocationID in the waitlist
				// row parser.
				service.setLocationID(safeNextText(parser));
			} else {
				skipElement(parser);
			}

		}
		
		// Checks that the loop stopped on the Service end tag, using the same name as the opening
		// check.
		parser.require(XmlPullParser.END_TAG, null, startTag());
		return service;
	}
}

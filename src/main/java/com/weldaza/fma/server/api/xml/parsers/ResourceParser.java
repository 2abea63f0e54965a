/*
 * Builds a Resource model from one Resource element, reading only the ID and Name children and
 * passing any other child to skipElement. getParser returns one shared instance, and getListParser
 * wraps that same instance in a new list parser on each call.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Resource;

import org.xmlpull.v1.XmlPullParser;

public class ResourceParser extends BaseXmlDataParser<Resource> {

    private static final String TAG = ResourceParser.class.getSimpleName();
    private static final String RESOURCE = "Resource";
    private static final String ID = "ID";
    private static final String NAME = "Name";

    private static ResourceParser instance = new ResourceParser();

    public static ResourceParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<Resource> getListParser() {
        return new ListXmlDataParser<Resource>(instance);
    }

    @Override
    public Resource parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, RESOURCE);
        Resource resource = new Resource();
        // For <Resource><ID>3</ID><Name>Pool</Name></Resource> the loop runs twice, then nextTag
        // returns the Resource end tag and the loop stops. A repeated child is simply set again,
        // so the later value wins.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();
            if (LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + tagName);
            }
            if (tagName.equals(ID)) {
                resource.setId(parseInteger(safeNextText(parser)));
            } else if (tagName.equals(NAME)) {
                resource.setName(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, RESOURCE);
        return resource;
    }

}

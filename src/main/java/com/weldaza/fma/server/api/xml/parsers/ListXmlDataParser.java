package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a list of items, one per start tag, until the enclosing element ends.
 * 
 * @param <T> Data type.
 */
public class ListXmlDataParser<T> implements XmlDataParser<List<T>> {
    private final static String TAG = ListXmlDataParser.class.getSimpleName();
    private XmlDataParser<T> itemDataParser;

    /**
     * @param itemDataParser Parser for each item.
     */
    public ListXmlDataParser(XmlDataParser<T> itemDataParser) {
        this.itemDataParser = itemDataParser;
    }

    @Override
    public List<T> parse(XmlPullParser parser) throws Exception {
        return parseList(parser, itemDataParser);
    }

    /**
     * The caller must leave the parser on the enclosing start tag; each child start tag is then
     * handed to itemDataParser.
     */
    public static <T> List<T> parseList(XmlPullParser parser, XmlDataParser<T> itemDataParser) throws Exception {
        List<T> items = new ArrayList<T>();

        // The loop stops at the enclosing end tag, so an empty element yields an empty list rather
        // than null.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            // The item parser must finish on the item's own end tag, or the next nextTag reads
            // from the wrong place.
            T item = itemDataParser.parse(parser);
            if (LogConstants.DEBUG_PARSER)
                Log.d(TAG, "parseList adding item = " + item);
            items.add(item);

        }
        return items;
    }
}

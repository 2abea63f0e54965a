package com.weldaza.fma.server.api.xml.parsers;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one value from an XML pull parser.
 *
 * @param <T> type of the value read
 */
public interface XmlDataParser<T> {

    /**
     * Reads a value starting at the current start tag.
     *
     * @param parser a parser positioned on the start tag of the element to read; it is left on
     *               the matching end tag
     * @return the value read
     * @throws Exception if the XML cannot be read or does not have the expected shape
     */
    T parse(XmlPullParser parser) throws Exception;
}

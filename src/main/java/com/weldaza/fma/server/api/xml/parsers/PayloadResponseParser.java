package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shared shape of the response parsers: a result element holding the base fields, an ErrorCode
 * and one payload element, e.g.
 * {@code <GetProgramsResult><Status/>...<Programs><Program/>...</Programs></GetProgramsResult>}.
 * Subclasses name the elements, give the payload parser and store the payload.
 *
 * @param <T> response type
 * @param <P> payload type, often a list of items
 */
public abstract class PayloadResponseParser<T extends BaseMindBodyResponse, P> extends
        BaseMindBodyResponseParser<T> {

    private static final String ERROR_CODE = "ErrorCode";
    private static final String STRING = "string";

    /**
     * Reads a run of {@code <string>} children, e.g. the CardTypes or ReferralTypes lists.
     */
    protected static final XmlDataParser<List<String>> STRING_LIST_PARSER =
            new XmlDataParser<List<String>>() {
                @Override
                public List<String> parse(XmlPullParser parser) throws Exception {
                    // Only the <string> children are read as items.
                    return parseStringList(parser, STRING);
                }
            };

    private final String baseTag;
    private final String payloadTag;
    private final XmlDataParser<? extends P> payloadParser;

    /**
     * @param baseTag       name of the result element
     * @param payloadTag    name of the payload element inside it
     * @param payloadParser parser of the payload element
     */
    protected PayloadResponseParser(String baseTag, String payloadTag,
                                    XmlDataParser<? extends P> payloadParser) {
        this.baseTag = baseTag;
        this.payloadTag = payloadTag;
        this.payloadParser = payloadParser;
    }

    @Override
    public String getBaseTag() {
        return baseTag;
    }

    /**
     * Returning true marks the child as read. Returning false leaves it to the caller, which skips
     * it.
     */
    @Override
    protected boolean parseDataTag(String name, T obj, XmlPullParser parser) throws Exception {
        if (name.equals(payloadTag)) {
            // The payload parser leaves the pull parser on the payload's end tag, so parsing goes
            // on with the next sibling. setPayload is only called when the payload element is
            // present. Without it, the response keeps whatever createResponseObject gave it.
            setPayload(obj, payloadParser.parse(parser));
            return true;
        } else if (name.equals(ERROR_CODE)) {
            // The text is trimmed first, so a code such as " 201 " still parses as 201. A null
            // text is passed on as null, with 0 given as the default.
            String code = safeNextText(parser);
            try {
                obj.setErrorCode(parseInt(code == null ? null : code.trim(), 0));
            } catch (NumberFormatException e) {
                // a code that is not a number is ignored
            }
            return true;
        }
        // Base fields and unknown children are left to the caller.
        return false;
    }

    /**
     * Stores the payload read from the payload element.
     */
    protected abstract void setPayload(T response, P payload);

    /**
     * @return the first item of the list, or null when it is empty
     */
    protected static <I> I first(List<I> items) {
        // The list must not be null, since isEmpty is called on it.
        return items.isEmpty() ? null : items.get(0);
    }
}

package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.GetAndroidMessagesResponse;

import org.json.JSONObject;

/**
 * Builds one page of push messages: {@code messages} (read by {@link GCMMessageFactory}) and
 * {@code total}, the count of all pages.
 */
public class GetAndroidMessagesFactory implements ModelFactory<GetAndroidMessagesResponse> {

    private static final String MESSAGES_JSON_FIELD = "messages";

    private static final String TOTAL_JSON_FIELD = "total";

    private static GetAndroidMessagesFactory factory = new GetAndroidMessagesFactory();

    public static GetAndroidMessagesFactory getFactory() {
        return factory;
    }

    /**
     * Never returns null. Without {@code total}, the total is the size of this page.
     */
    @Override
    public GetAndroidMessagesResponse create(JSONObject jsonObject) {
        GetAndroidMessagesResponse response = new GetAndroidMessagesResponse();

        // A null object yields a response with nothing set.
        if (jsonObject != null) {
            response.setMessages(GCMMessageFactory.getFactory().createList(
                    jsonObject.opt(MESSAGES_JSON_FIELD)));
            // isNull is true both for a missing key and for JSON null. A non-numeric total reads
            // as 0 through optInt.
            if (!jsonObject.isNull(TOTAL_JSON_FIELD)) {
                response.setTotal(jsonObject.optInt(TOTAL_JSON_FIELD));
            } else {
                // Example: a page of 20 messages with no total gives a total of 20.
                response.setTotal(response.getMessages().size());
            }
        }
        return response;
    }
}

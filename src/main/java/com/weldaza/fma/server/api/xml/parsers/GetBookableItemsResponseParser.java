/*
 * Adapts the generic payload parser to the bookable items result. The constructor names the tags
 * and the schedule item list parser, and the overrides create the response and attach the parsed
 * items.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.ScheduleItem;

import java.util.List;

/**
 * Parses the GetBookableItemsResult element: its ScheduleItems list goes to
 * {@link ScheduleItemParser}.
 */
public class GetBookableItemsResponseParser extends
        PayloadResponseParser<GetBookableItemsResponse, List<ScheduleItem>> {

    private static final String BASE_TAG = "GetBookableItemsResult";
    private static final String SCHEDULE_ITEMS = "ScheduleItems";

    /**
     * BASE_TAG and SCHEDULE_ITEMS are compile-time constants, so they already hold their values
     * when this eager instance is built during class initialization.
     */
    private static GetBookableItemsResponseParser instance = new GetBookableItemsResponseParser();

    /**
     * @return the shared parser
     */
    public static GetBookableItemsResponseParser getParser() {
        return instance;
    }

    private GetBookableItemsResponseParser() {
        super(BASE_TAG, SCHEDULE_ITEMS, ScheduleItemParser.getListParser());
    }

    @Override
    protected GetBookableItemsResponse createResponseObject() {
        return new GetBookableItemsResponse();
    }

    @Override
    protected void setPayload(GetBookableItemsResponse response, List<ScheduleItem> items) {
        response.setScheduleItems(items);
    }
}

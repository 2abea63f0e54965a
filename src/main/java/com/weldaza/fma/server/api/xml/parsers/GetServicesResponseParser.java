/*
 * Turns a GetServicesResult element into a GetServicesResponse whose list may be shortened by the
 * app's service filter. The inherited parseDataTag parses the Services child into the full list,
 * then setPayload copies the services to keep into a new list and stores that.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.api.xml.helpers.GetServicesFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the GetServicesResult element: its Services list goes to {@link ServiceParser}, without
 * the services the app's buy-services filter removes ({@link GetServicesFilter}).
 */
public class GetServicesResponseParser extends
        PayloadResponseParser<GetServicesResponse, List<Service>> {

    private static final String BASE_TAG = "GetServicesResult";
    private static final String SERVICES = "Services";

    private static GetServicesResponseParser instance = new GetServicesResponseParser();

    /**
     * @return the shared parser
     */
    public static GetServicesResponseParser getParser() {
        return instance;
    }

    private GetServicesResponseParser() {
        super(BASE_TAG, SERVICES, ServiceParser.getListParser());
    }

    @Override
    protected GetServicesResponse createResponseObject() {
        return new GetServicesResponse();
    }

    @Override
    protected void setPayload(GetServicesResponse response, List<Service> services) {
        List<Service> kept = new ArrayList<Service>(services.size());
        // Read once per payload, so every service of one response is judged by the same setting.
        boolean filter = GetServicesFilter.shouldApplyFilter();
        for (Service service : services) {
            // A service is kept when filtering is off, when it has no name (shouldRemoveService is
            // then never called), or when the filter keeps it. For example, with filtering on and
            // three named services of which the filter removes one, two are stored.
            if (!filter || service.getName() == null
                    || !GetServicesFilter.shouldRemoveService(service)) {
                kept.add(service);
            }
        }
        response.setServices(kept);
    }
}

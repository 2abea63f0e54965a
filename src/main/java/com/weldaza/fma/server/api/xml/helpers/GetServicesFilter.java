/*
 * Decides whether a service should be hidden by matching its name against the configured
 * buy-services filter. A filter with no entries, or with one empty entry, counts as no filter, so
 * shouldApplyFilter and shouldRemoveService agree on that case.
 */
package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Service;

public class GetServicesFilter {

    public static boolean shouldRemoveService(Service data) {
        boolean shouldRemove = false;
        String[] filter = ApplicationConstants.CUSTOMIZATION_BUY_SERVICES_FILTER;
        if (filter.length == 0 || (filter.length == 1 && "".equals(filter[0]))) {
            return shouldRemove;
        }

        String serviceName = data.getName().toLowerCase();
        for (String text : filter) {
            // Each entry is tested as a substring of the lowercased service name, and the first
            // match ends the loop.
            if (serviceName.contains(text)) {
                shouldRemove = true;
                break;
            }
        }
        return shouldRemove;
    }

    public static boolean shouldApplyFilter() {
        String[] filter = ApplicationConstants.CUSTOMIZATION_BUY_SERVICES_FILTER;
        return (filter.length != 0 && !(filter.length == 1 && "".equals(filter[0])));
    }
}

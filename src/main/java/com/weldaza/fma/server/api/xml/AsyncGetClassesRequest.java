/*
 * Requests classes from the remote class service and parses them into a GetClassesResponse. Four
 * constructors build a GetClassesParam for different queries: a single day, a date range for one
 * class description, a single day for one class id, or a date range for a program id string. Each
 * constructor also sets two filter flags from the gym settings, and parseResponse hands them to
 * the parser. buildSoapMessage only formats the prepared parameter.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClassesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncGetClassesRequest
        extends
        AsyncSoapServerRequestTask<SoapMessageBuilder.GetClassesParam, GetClassesResponse> {

    /**
     * Passed to the parser as its first flag. Only the class-id constructor clears it; the other
     * three keep it true.
     */
    private boolean filterClasses = true;
    /**
     * Passed to the parser as its second flag. It is true only when the gym settings exist and
     * getShowWorkshopsInClassesTab is false, and false otherwise.
     */
    private boolean filterWorkshops = false;

    public AsyncGetClassesRequest(String tag,
                                  CredentialsManager gymCredentials, Date fromDate) {
        // Both dates are fromDate, so the query covers a single day. The last argument is the
        // gym's hide-canceled setting, read null-safely, and it is false when the gym info or its
        // settings are missing.
        super(tag, "/0_5/ClassService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetClasses",
                gymCredentials, new SoapMessageBuilder.GetClassesParam(
                gymCredentials.getClientId(), null, fromDate,
                fromDate, gymCredentials.getGymInfo() != null && gymCredentials.getGymInfo().getSettings() != null
                && gymCredentials.getGymInfo().getSettings().getHideCanceledClasses()));
        filterClasses = true;

        // Example: settings present with showWorkshopsInClassesTab false gives filterWorkshops
        // true, while a null gym info or null settings gives false.
        GymSettings settings = gymCredentials.getGymInfo() != null ? gymCredentials
                .getGymInfo().getSettings() : null;
        filterWorkshops = settings != null ? !settings.getShowWorkshopsInClassesTab()
                : false;
    }

    public AsyncGetClassesRequest(String tag,
                                  CredentialsManager gymCredentials, Date fromDate,
                                  Date toDate, Integer classDescriptionID) {
        // The class description id goes where the first constructor passes null. The last
        // argument, which the first constructor computes from the hide-canceled setting, is fixed
        // to true here.
        super(tag, "/0_5/ClassService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetClasses",
                gymCredentials, new SoapMessageBuilder.GetClassesParam(
                gymCredentials.getClientId(), classDescriptionID,
                fromDate, toDate, true));
        filterClasses = true;

        GymSettings settings = gymCredentials.getGymInfo() != null ? gymCredentials
                .getGymInfo().getSettings() : null;
        filterWorkshops = settings != null ? !settings.getShowWorkshopsInClassesTab()
                : false;
    }

    public AsyncGetClassesRequest(String tag,
                                  CredentialsManager gymCredentials, Integer classID,
                                  Date fromDate) {
        // The arguments come in a different order from the other constructors, with the class id
        // after the two dates, so a different GetClassesParam constructor is chosen. Both dates
        // are fromDate and the trailing flag is false.
        super(tag, "/0_5/ClassService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetClasses",
                gymCredentials, new SoapMessageBuilder.GetClassesParam(
                gymCredentials.getClientId(), fromDate,
                fromDate, classID, false));
        // Unlike the other three constructors, this one passes false as the parser's first flag.
        filterClasses = false;

        GymSettings settings = gymCredentials.getGymInfo() != null ? gymCredentials
                .getGymInfo().getSettings() : null;
        filterWorkshops = settings != null ? !settings.getShowWorkshopsInClassesTab()
                : false;
    }


    public AsyncGetClassesRequest(String tag, CredentialsManager gymCredentials,
                                  Date fromDate, Date toDate, String programIDs) {
        // Uses the eight-argument GetClassesParam form with the program id string and a from-to
        // range. The trailing flag is the same null-safe hide-canceled value as in the first
        // constructor.
        super(tag, "/0_5/ClassService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetClasses",
                gymCredentials, new SoapMessageBuilder.GetClassesParam(
                gymCredentials.getClientId(), null, null, true,
                fromDate, toDate, programIDs, gymCredentials.getGymInfo() != null && gymCredentials.getGymInfo().getSettings() != null
                && gymCredentials.getGymInfo().getSettings().getHideCanceledClasses()));
        filterClasses = true;

        GymSettings settings = gymCredentials.getGymInfo() != null ? gymCredentials
                .getGymInfo().getSettings() : null;
        filterWorkshops = settings != null ? !settings.getShowWorkshopsInClassesTab()
                : false;
    }


    @Override
    protected GetClassesResponse parseResponse(Reader responseReader)
            throws Exception {
        // The parser is obtained with this request's two flags, so the values set at construction
        // shape how the GetClassesResult content is read.
        return XmlDataExtractor.extract(responseReader, "GetClassesResult",
                GetClassesResponseParser.getParser(filterClasses, filterWorkshops));
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetClassesParam param) {
        return SoapMessageBuilder.buildGetClassesSoapMessage(
                gymCredentials, param);
    }
}

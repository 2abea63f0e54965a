package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.constants.ServerApiConstants;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the SOAP 1.1 request messages sent to the SOAP server, one {@code build…} method per
 * request, and holds the parameter classes of those requests.
 * <p>
 * Every message has the shape
 * {@code <soap:Envelope><soap:Body><Action xmlns="…/api/0_5"><Request>credentials, fields</Request></Action></soap:Body></soap:Envelope>},
 * where the credentials are {@code SourceCredentials{SourceName, Password, SiteIDs/int}} and
 * {@code UserCredentials{Username, Password, SiteIDs/int, LocationID}}. Empty values are left
 * out, text is XML-escaped and dates are local time in the {@code yyyy-MM-dd'T'HH:mm:ss} format the
 * response parsers read. The DataService calls are FunctionDataXml requests that carry a
 * {@code FunctionName} and {@code FunctionParams/FunctionParam{ParamName, ParamValue, ParamDataType}}.
 */
public class SoapMessageBuilder {

    /** Same format as BaseXmlDataParser reads. */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /** A date of the create-account form, e.g. "1990-03-07". */
    private static final String DAY_PATTERN = "\\d{4}-\\d{2}-\\d{2}";

    // FunctionDataXml function names
    private static final String FUNCTION_GET_CLIENT_MODE_TABS = "GetClientModeTabs";
    private static final String FUNCTION_GET_STUDIO_BILLING_INFO_REQUIRED = "GetStudioBillingInfoRequired";
    private static final String FUNCTION_GET_LIABILITY_INFO = "GetLiabilityInfo";
    private static final String FUNCTION_GET_LOCATION_MBO_SETTINGS = "GetLocationMBOSettings";
    private static final String FUNCTION_GET_SESSION_TYPES = "GetSessionTypes";
    private static final String FUNCTION_GET_WAITLIST_ENTRIES = "GetWaitlistEntries";
    private static final String FUNCTION_GET_CLIENT_BY_FACEBOOK_ID = "GetClientByFacebookID";
    private static final String FUNCTION_GET_CLIENTS_MATCHING_NAMES = "GetClientsMatchingNames";
    private static final String FUNCTION_GET_CLIENT_PROMO_WITH_PROMO_CODE = "GetClientPromoWithPromoCode";
    private static final String FUNCTION_GET_SERVICES_FOR_CLIENT = "GetServicesForClient";
    private static final String FUNCTION_ONLINE_CAPACITY_CHECK = "OnlineCapacityCheck";

    // Keys of AddOrUpdateClientParam's map that are not plain Client elements
    private static final String KEY_CONFIRM_PASSWORD = "ConfirmPassword";
    private static final String KEY_HOME_LOCATION = "HomeLocation";
    private static final String KEY_BIRTH_DATE = "BirthDate";
    private static final String KEY_CLIENT_CREDIT_CARD = "ClientCreditCard";

    // ---------------------------------------------------------------------------------------
    // AppointmentService
    // ---------------------------------------------------------------------------------------

    /**
     * AddOrUpdateAppointments: {@code Appointments/Appointment{ID, ClientID, LocationID, StaffID,
     * ResourceID, SessionTypeID, StartDateTime, Notes, Execute}}, {@code SendEmail}. The cancel form
     * sends ID, ClientID and Execute ("Cancel" or "LateCancel"); the book form sends no ID.
     */
    public static String buildAddOrUpdateAppointmentsSoapMessage(GymCredentials creds,
            AddOrUpdateAppointmentsParam p) {
        SoapWriter w = request(ServerApiConstants.ADD_OR_UPDATE_APPOINTMENT_SOAP_ACTION, creds)
                .start("Appointments").start("Appointment");
        // Execute is LateCancel only for Boolean.TRUE; null or false sends Cancel. The book form
        // sends no Execute and no ID.
        if (p.cancel) {
            w.field("ID", p.appointmentId).field("ClientID", p.clientId)
                    .field("Execute", Boolean.TRUE.equals(p.lateCancel) ? "LateCancel" : "Cancel");
        } else {
            w.field("ClientID", p.clientId).field("LocationID", p.locationId)
                    .field("StaffID", p.staffId).field("ResourceID", p.resourceId)
                    .field("SessionTypeID", p.sessionTypeId).field("StartDateTime", p.startDateTime)
                    .field("Notes", p.notes);
        }
        // SendEmail sits after Appointments, directly under Request, and is always written.
        return w.end("Appointment").end("Appointments").field("SendEmail", p.sendEmail).finish();
    }

    /**
     * GetActiveSessionTimes: {@code SessionTypeIDs/int}, {@code StartDateTime}, {@code EndDateTime}.
     */
    public static String buildGetActiveSessionTimesSoapMessage(GymCredentials creds,
            GetActiveSessionTimesParam p) {
        return request(ServerApiConstants.GET_ACTIVE_SESSION_TIMES_SOAP_ACTION, creds)
                .list("SessionTypeIDs", "int", one(p.sessionTypeId))
                .field("StartDateTime", p.dateFrom).field("EndDateTime", p.dateTo).finish();
    }

    /**
     * GetBookableItems: {@code SessionTypeIDs/int}, {@code StartDate}, {@code EndDate}.
     */
    public static String buildGetBookableItemsSoapMessage(GymCredentials creds,
            GetBookableItemsParam p) {
        return request(ServerApiConstants.GET_BOOKABLE_ITEMS_SOAP_ACTION, creds)
                .list("SessionTypeIDs", "int", one(p.sessionTypeId))
                .field("StartDate", p.startDate).field("EndDate", p.endDate).finish();
    }

    // ---------------------------------------------------------------------------------------
    // ClassService
    // ---------------------------------------------------------------------------------------

    /**
     * GetClasses: {@code ClientID}, {@code ClassDescriptionIDs/int}, {@code ClassIDs/int},
     * {@code ProgramIDs/int}, {@code StartDate}, {@code EndDate}, {@code HideCanceledClasses}.
     */
    public static String buildGetClassesSoapMessage(GymCredentials creds, GetClassesParam p) {
        return request(ServerApiConstants.GET_CLASSES_SOAP_ACTION, creds)
                .field("ClientID", p.clientId)
                .list("ClassDescriptionIDs", "int", one(p.classDescriptionId))
                .list("ClassIDs", "int", one(p.classId))
                .list("ProgramIDs", "int", p.useProgramIds ? ids(p.programIds) : null)
                .field("StartDate", p.startDate).field("EndDate", p.endDate)
                .field("HideCanceledClasses", p.hideCanceledClasses).finish();
    }

    /**
     * GetClasses for a single class: {@code ClassIDs/int}, {@code StartDate}, {@code EndDate}.
     */
    public static String buildGetClassSoapMessage(GymCredentials creds, GetClassParam p) {
        // Uses the same GetClasses action, restricted to one class id.
        return request(ServerApiConstants.GET_CLASSES_SOAP_ACTION, creds)
                .list("ClassIDs", "int", one(p.classId))
                .field("StartDate", p.start).field("EndDate", p.end).finish();
    }

    /**
     * GetClassSchedules: {@code ClassScheduleIDs/int}, {@code StartDate}, {@code EndDate}.
     */
    public static String buildGetClassScheduleSoapMessage(GymCredentials creds,
            GetClassScheduleParam p) {
        return request(ServerApiConstants.GET_CLASS_SCHEDULES_SOAP_ACTION, creds)
                .list("ClassScheduleIDs", "int", one(p.classScheduleId))
                .field("StartDate", p.start).field("EndDate", p.end).finish();
    }

    /**
     * AddClientsToClasses: {@code ClientIDs/string}, {@code ClassIDs/int}, {@code Waitlist},
     * {@code SendEmail}.
     */
    public static String buildAddClientsToClassesSoapMessage(GymCredentials creds,
            AddClientsToClassesParam p) {
        return request(ServerApiConstants.ADD_CLIENTS_TO_CLASSES_SOAP_ACTION, creds)
                .list("ClientIDs", "string", one(p.clientId))
                .list("ClassIDs", "int", p.classIds == null ? null : Arrays.asList(p.classIds))
                .field("Waitlist", p.isWaitList).field("SendEmail", p.sendEmail).finish();
    }

    /**
     * GetEnrollments: {@code StartDate}, {@code ProgramIDs/int}.
     */
    public static String buildGetEnrollmentsSoapMessage(GymCredentials creds,
            GetEnrollmentsParam p) {
        // A null programIds text, or one without valid ids, writes no ProgramIDs element.
        return request(ServerApiConstants.GET_ENROLLMENTS_SOAP_ACTION, creds)
                .field("StartDate", p.fromDate)
                .list("ProgramIDs", "int", ids(p.programIds)).finish();
    }

    /**
     * AddClientsToEnrollments: {@code ClientIDs/string}, {@code ClassScheduleIDs/int},
     * {@code EnrollDateForward}, {@code Waitlist}, {@code SendEmail}.
     */
    public static String buildAddClientsToEnrollmentsSoapMessage(GymCredentials creds,
            AddClientsToEnrollmentsParam p) {
        return request(ServerApiConstants.ADD_CLIENTS_TO_ENROLLMENTS_SOAP_ACTION, creds)
                .list("ClientIDs", "string", one(p.clientId))
                .list("ClassScheduleIDs", "int", one(p.classScheduleId))
                .field("EnrollDateForward", p.forwardDate).field("Waitlist", p.waitlist)
                .field("SendEmail", p.sendEmail).finish();
    }

    /**
     * RemoveClientsFromClasses: {@code ClientIDs/string}, {@code ClassIDs/int},
     * {@code LateCancel}, {@code SendEmail}.
     */
    public static String buildRemoveClientFromClassSoapMessage(GymCredentials creds,
            RemoveClientFromClassParam p) {
        return request(ServerApiConstants.REMOVE_CLIENT_FROM_CLASSES_SOAP_ACTION, creds)
                .list("ClientIDs", "string", one(p.clientId))
                .list("ClassIDs", "int", one(p.classId))
                .field("LateCancel", p.lateCancel).field("SendEmail", p.sendEmail).finish();
    }

    /**
     * RemoveFromWaitlist: {@code WaitlistEntryIDs/int}.
     */
    public static String buildRemoveWaitlistSoapMessage(GymCredentials creds,
            String waitlistEntryId) {
        return request(ServerApiConstants.REMOVE_WAITLIST_SOAP_ACTION, creds)
                .list("WaitlistEntryIDs", "int", one(waitlistEntryId)).finish();
    }

    /**
     * GetClassVisits: {@code ClassID}.
     */
    public static String buildGetClassVisitsSoapMessage(GymCredentials creds, Integer classId) {
        return request(ServerApiConstants.GET_CLASS_VISITS_SOAP_ACTION, creds)
                .field("ClassID", classId).finish();
    }

    /**
     * UpdateClientVisits, checking the client in: {@code Visits/Visit{ID, SignedIn}}.
     */
    public static String buildUpdateClientVisitsSoapMessage(GymCredentials creds, Long visitId) {
        return request(ServerApiConstants.UPDATE_CLIENT_VISITS_SOAP_ACTION, creds)
                .start("Visits").start("Visit").field("ID", visitId).field("SignedIn", true)
                .end("Visit").end("Visits").finish();
    }

    // ---------------------------------------------------------------------------------------
    // ClientService
    // ---------------------------------------------------------------------------------------

    /**
     * GetClients: {@code ClientIDs/string}, {@code IncludeClientCreditCard}.
     */
    public static String buildGetClientsSoapMessage(GymCredentials creds, GetClientsParam p) {
        // Primitive booleans such as IncludeClientCreditCard are always written, as true or false.
        // Only null wrapper values are left out.
        return request(ServerApiConstants.GET_CLIENTS_SOAP_ACTION, creds)
                .list("ClientIDs", "string", one(p.clientId))
                .field("IncludeClientCreditCard", p.retrieveStoredCC).finish();
    }

    /**
     * ValidateLogin: {@code Username}, {@code Password}.
     */
    public static String buildValidateLoginSoapMessage(GymCredentials creds, ValidateLoginParam p) {
        return request(ServerApiConstants.VALIDATE_LOGIN_SOAP_ACTION, creds)
                .field("Username", p.username).field("Password", p.password).finish();
    }

    /**
     * AddOrUpdateClients: {@code Clients/Client{ID, …}} with the client's id (an update when
     * present) and one element per signup field, named as the field (FirstName, Email,
     * AddressLine1…). HomeLocation becomes {@code HomeLocation/ID}, a bare yyyy-MM-dd BirthDate is
     * sent as midnight, ConfirmPassword is not sent, and the ClientCreditCard key sends the
     * client's card as {@code ClientCreditCard{CardNumber, CardHolder, ExpMonth, ExpYear, Address,
     * City, PostalCode}}.
     */
    public static String buildAddOrUpdateClientSoapMessage(GymCredentials creds,
            AddOrUpdateClientParam p) {
        SoapWriter w = request(ServerApiConstants.ADD_OR_UPDATE_CLIENT_SOAP_ACTION, creds)
                .start("Clients").start("Client");
        if (p.client != null) {
            // ID is written before the signup fields. With no client, or a client whose id is
            // null, no ID is written.
            w.field("ID", p.client.getId());
        }
        // The TreeMap copy orders the elements by field name, so AddressLine1 comes before
        // BirthDate, which comes before Email. This holds whatever map the caller passed, and the
        // caller's map is not changed. A null key in signupData makes TreeMap throw
        // NullPointerException.
        Map<String, String> fields = new TreeMap<String, String>();
        if (p.signupData != null) {
            fields.putAll(p.signupData);
        }
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String name = field.getKey();
            String value = field.getValue();
            // ConfirmPassword is only a form check and never becomes an element.
            if (KEY_CONFIRM_PASSWORD.equals(name)) {
                continue;
            } else if (KEY_HOME_LOCATION.equals(name)) {
                // A null or empty HomeLocation writes nothing, not an empty ID.
                if (!isEmpty(value)) {
                    w.start(KEY_HOME_LOCATION).field("ID", value).end(KEY_HOME_LOCATION);
                }
            } else if (KEY_CLIENT_CREDIT_CARD.equals(name)) {
                // The map's value under this key is ignored; the card comes from p.client. Nothing
                // is written when there is no client or the client has no card.
                ClientCreditCard card = p.client == null ? null : p.client.getClientCreditCard();
                if (card != null) {
                    w.start(KEY_CLIENT_CREDIT_CARD)
                            .field("CardNumber", card.getLastFour())
                            .field("CardHolder", card.getCardHolder())
                            .field("ExpMonth", card.getExpMonth())
                            .field("ExpYear", card.getExpYear())
                            .field("Address", card.getAddress())
                            .field("City", card.getCity())
                            .field("PostalCode", card.getPostalCode())
                            .end(KEY_CLIENT_CREDIT_CARD);
                }
            } else if (KEY_BIRTH_DATE.equals(name) && value != null
                    && value.matches(DAY_PATTERN)) {
                w.field(name, value + "T00:00:00");
            } else {
                // A null value writes no element; an empty text writes an empty one.
                w.field(name, value);
            }
        }
        return w.end("Client").end("Clients").finish();
    }

    /**
     * GetClientAccountBalances: {@code ClientIDs/string}.
     */
    public static String buildGetClientAccountBalancesSoapMessage(GymCredentials creds,
            GetClientAccountBalancesParam p) {
        return request(ServerApiConstants.GET_CLIENT_ACCOUNT_BALANCES_SOAP_ACTION, creds)
                .list("ClientIDs", "string", one(p.clientId)).finish();
    }

    /**
     * GetClientVisits: {@code ClientID}, {@code StartDate}, {@code EndDate}, {@code UnpaidOnly}.
     */
    public static String buildGetClientVisitsSoapMessage(GymCredentials creds, GetVisitsParam p) {
        return request(ServerApiConstants.GET_CLIENT_VISITS_SOAP_ACTION, creds)
                .field("ClientID", p.clientId).field("StartDate", p.fromDate)
                .field("EndDate", p.toDate).field("UnpaidOnly", p.showUnpaidOnly).finish();
    }

    /**
     * GetClientSchedule: {@code ClientID}, {@code StartDate}, {@code EndDate}.
     */
    public static String buildGetClientScheduleSoapMessage(GymCredentials creds,
            GetVisitsParam p) {
        return request(ServerApiConstants.GET_CLIENT_SCHEDULE_SOAP_ACTION, creds)
                .field("ClientID", p.clientId).field("StartDate", p.fromDate)
                .field("EndDate", p.toDate).finish();
    }

    /**
     * GetClientServices: {@code ClientID}, {@code StartDate}, {@code EndDate},
     * {@code ProgramIDs/int}, {@code SessionTypeIDs/int}, {@code ShowActiveOnly}.
     */
    public static String buildGetClientServicesSoapMessage(GymCredentials creds,
            GetClientServicesParam p) {
        return request(ServerApiConstants.GET_CLIENT_SERVICES_SOAP_ACTION, creds)
                .field("ClientID", p.clientId).field("StartDate", p.startDate)
                .field("EndDate", p.endDate)
                .list("ProgramIDs", "int", ids(p.programIds))
                .list("SessionTypeIDs", "int", ids(p.sessionTypeIds))
                .field("ShowActiveOnly", p.showActiveOnly).finish();
    }

    /**
     * GetClientPurchases: {@code ClientID}, {@code StartDate}, {@code EndDate}.
     */
    public static String buildGetPurchasesSoapMessage(GymCredentials creds, GetPurchasesParam p) {
        return request(ServerApiConstants.GET_PURCHASES_SOAP_ACTION, creds)
                .field("ClientID", p.clientId).field("StartDate", p.fromDate)
                .field("EndDate", p.toDate).finish();
    }

    /**
     * GetClientReferralTypes: credentials only.
     */
    public static String buildGetClientReferralTypesSoapMessage(GymCredentials creds) {
        return request(ServerApiConstants.GET_CLIENT_REFERRAL_TYPES_SOAP_ACTION, creds).finish();
    }

    /**
     * GetRequiredClientFields: credentials only.
     */
    public static String buildGetRequiredClientFieldsSoapMessage(GymCredentials creds) {
        return request(ServerApiConstants.GET_REQUIRED_CLIENT_FIELDS_SOAP_ACTION, creds).finish();
    }

    /**
     * SendUserNewPassword: {@code UserEmail}.
     */
    public static String buildSendNewPasswordSoapMessage(GymCredentials creds, String email) {
        return request(ServerApiConstants.SEND_NEW_PASSWORD_SOAP_ACTION, creds)
                .field("UserEmail", email).finish();
    }

    // ---------------------------------------------------------------------------------------
    // SiteService and StaffService
    // ---------------------------------------------------------------------------------------

    /**
     * GetLocations: credentials only.
     */
    public static String buildGetLocationsSoapMessage(GymCredentials creds) {
        return request(ServerApiConstants.GET_LOCATIONS_SOAP_ACTION, creds).finish();
    }

    /**
     * GetPrograms: {@code OnlineOnly}.
     */
    public static String buildGetProgramsSoapMessage(GymCredentials creds, GetProgramsParam p) {
        return request(ServerApiConstants.GET_PROGRAMS_SOAP_ACTION, creds)
                .field("OnlineOnly", p.onlineOnly).finish();
    }

    /**
     * GetResources: {@code SessionTypeIDs/int}, {@code StartDateTime}, {@code EndDateTime}.
     */
    public static String buildGetResourcesSoapMessage(GymCredentials creds, GetResourcesParam p) {
        return request(ServerApiConstants.GET_RESOURCES_SOAP_ACTION, creds)
                .list("SessionTypeIDs", "int", one(p.sessionTypeId))
                .field("StartDateTime", p.startDateTime).field("EndDateTime", p.endDateTime)
                .finish();
    }

    /**
     * GetStaff: {@code StartDateTime}.
     */
    public static String buildGetStaffSoapMessage(GymCredentials creds, GetStaffParam p) {
        return request(ServerApiConstants.GET_STAFF_SOAP_ACTION, creds)
                .field("StartDateTime", p.startDate).finish();
    }

    // ---------------------------------------------------------------------------------------
    // SaleService
    // ---------------------------------------------------------------------------------------

    /**
     * GetServices: at most one filter, {@code ClassID}, {@code ClassScheduleID},
     * {@code ProgramIDs/int}, or an appointment's {@code SessionTypeIDs/int}, {@code StaffIDs/long}
     * and {@code LocationID}.
     */
    public static String buildGetServicesSoapMessage(GymCredentials creds, GetServicesParam p) {
        SoapWriter w = request(ServerApiConstants.GET_SERVICES_SOAP_ACTION, creds)
                .field("ClassID", p.classId)
                .field("ClassScheduleID", p.classScheduleId > 0 ? p.classScheduleId : null)
                .list("ProgramIDs", "int", ids(p.programIds));
        Appointment appointment = p.appointment;
        if (appointment != null) {
            // Each part of the appointment is optional; a null session type, staff or location
            // writes no element for it.
            w.list("SessionTypeIDs", "int", appointment.getSessionType() == null ? null
                    : one(appointment.getSessionType().getId()))
                    .list("StaffIDs", "long", appointment.getStaff() == null ? null
                            : one(appointment.getStaff().getId()))
                    .field("LocationID", appointment.getLocation() == null ? null
                            : appointment.getLocation().getId());
        }
        return w.finish();
    }

    /**
     * GetAcceptedCardType: credentials only.
     */
    public static String buildGetAcceptedCardTypeSoapMessage(GymCredentials creds) {
        return request(ServerApiConstants.GET_ACCEPTED_CARD_TYPE_SOAP_ACTION, creds).finish();
    }

    /**
     * CheckoutShoppingCart: {@code ClientID}, {@code CartItems/CartItem{Quantity, Item{ID},
     * DiscountAmount, PromotionCode, ClassIDs/int, Appointments/Appointment{…}, EnrollmentIDs/int}},
     * {@code Payments}, {@code SendEmail}, {@code LocationID}. The class ids, appointment and
     * enrollment ride on the first cart item. Payments hold at most one {@code DebitAccountInfo
     * {Amount}} (the account balance, up to the amount due) followed by one
     * {@code CreditCardInfo{CreditCardNumber, ExpMonth, ExpYear, BillingName, BillingPostalCode,
     * Amount}} or {@code StoredCardInfo{LastFour, Amount}} for the rest; a complimentary sale has
     * no payment.
     */
    public static String buildCheckoutShoppingCartSoapMessage(GymCredentials creds,
            CheckoutShoppingCartParam p) {
        // The client comes from the credentials manager, not from the parameter fields. Without a
        // manager no ClientID is written.
        SoapWriter w = request(ServerApiConstants.CHECKOUT_SHOPPINGCART_SOAP_ACTION, creds)
                .field("ClientID", p.credentialsManager == null ? null
                        : p.credentialsManager.getClientId())
                .start("CartItems");
        // Goes false after the first item so that those extras are written exactly once.
        boolean first = true;
        if (p.itemsToPurchase != null) {
            // Each service is its own cart item with Quantity 1, so a service listed twice makes
            // two items.
            for (Service service : p.itemsToPurchase) {
                w.start("CartItem").field("Quantity", 1)
                        .start("Item").field("ID", service.getServiceID()).end("Item");
                if (service.getAppliedPromo() != null) {
                    // DiscountAmount is the online price (0 when unknown) less the promo price,
                    // rounded to cents. 25.0 and 19.99 give 5.010000000000002 as a double, which
                    // is sent as 5.01.
                    double price = service.getOnlinePrice() == null ? 0 : service.getOnlinePrice();
                    w.field("DiscountAmount", money(price - service.getPriceWithPromo()))
                            .field("PromotionCode", service.getAppliedPromo().getPromotionCode());
                }
                // Class ids, appointment and enrollment are attached to the first cart item only.
                // With a null or empty item list they are not sent at all.
                if (first) {
                    w.list("ClassIDs", "int",
                            p.classIDs == null ? null : Arrays.asList(p.classIDs));
                    // Inside a cart item the appointment goes through writeAppointment, which also
                    // sends EndDateTime.
                    if (p.appointment != null) {
                        w.start("Appointments");
                        writeAppointment(w, p.appointment);
                        w.end("Appointments");
                    }
                    // A null or empty enrollment id gives no EnrollmentIDs element.
                    w.list("EnrollmentIDs", "int", one(p.enrollmentID));
                    first = false;
                }
                w.end("CartItem");
            }
        }
        // Payments is always written, and stays empty for a complimentary sale.
        w.end("CartItems").start("Payments");
        // This is null when payAmount is null, empty, blank or not a number. Then no
        // DebitAccountInfo is written and the card element has no Amount, since field() skips null
        // values.
        BigDecimal due = amount(p.payAmount);
        // Either form of card counts here. When both are set, the new card number wins below and
        // StoredCardInfo is not written.
        boolean card = p.creditCardNumber != null || p.lastFourStoredCC != null;
        // Only an explicit Boolean.TRUE uses the balance; a null flag acts as false.
        if (Boolean.TRUE.equals(p.isUsingAccountBalance) && due != null) {
            // Without a card the whole amount due is debited, whatever the balance holds.
            BigDecimal debit = due;
            if (card) {
                // the balance pays what it can and the card the rest
                Client client = p.credentialsManager == null ? null
                        : p.credentialsManager.getClient();
                Double balance = client == null ? null : client.getAccountBalance();
                // With a card on hand, the balance pays at most what is due and never less than
                // zero. Due 30.00 with balance 12.5 debits 12.50, balance 45 debits 30.00, and
                // balance -4 debits 0.00. A NaN or infinite balance counts as zero, because
                // money() would throw NumberFormatException on it.
                debit = due.min(balance == null || balance.isNaN() || balance.isInfinite()
                        ? BigDecimal.ZERO : money(balance)).max(BigDecimal.ZERO);
            }
            // Without a card the debit is the whole amount due, and it is written even when it is
            // 0.00. With a card a zero debit is left out, so the card alone pays.
            if (debit.signum() > 0 || !card) {
                w.start("DebitAccountInfo").field("Amount", debit).end("DebitAccountInfo");
            }
            // The rest goes to the card. 30.00 due less a 12.50 debit leaves 17.50 as the card
            // Amount, and a 45 balance leaves 0.00. Without a card the remainder is always 0.00
            // and nothing reads it.
            due = due.subtract(debit);
        }
        // The new card is charged the remaining due. When the due amount is null its Amount
        // element is left out.
        if (p.creditCardNumber != null) {
            w.start("CreditCardInfo").field("CreditCardNumber", p.creditCardNumber)
                    .field("ExpMonth", p.expMonth).field("ExpYear", p.expYear)
                    .field("BillingName", p.cardHolderName)
                    .field("BillingPostalCode", p.cardHolderPostalCode)
                    .field("Amount", due).end("CreditCardInfo");
        } else if (p.lastFourStoredCC != null) {
            // The stored card is used only when no new card number is given, and it takes the same
            // remaining amount.
            w.start("StoredCardInfo").field("LastFour", p.lastFourStoredCC)
                    .field("Amount", due).end("StoredCardInfo");
        }
        // SendEmail is always written. LocationID comes from the credentials, and only when
        // sendLocationID is set.
        return w.end("Payments").field("SendEmail", p.sendEmail)
                .field("LocationID", p.sendLocationID ? creds.getLocationid() : null).finish();
    }

    // ---------------------------------------------------------------------------------------
    // DataService (FunctionDataXml)
    // ---------------------------------------------------------------------------------------

    /**
     * FunctionDataXml {@code GetClientModeTabs}, no parameters.
     */
    public static String buildGetClientModeTabFunction(GymCredentials creds) {
        return function(creds, FUNCTION_GET_CLIENT_MODE_TABS);
    }

    /**
     * FunctionDataXml {@code GetStudioBillingInfoRequired}, no parameters.
     */
    public static String buildGetStudioBillingInfoRequired(GymCredentials creds) {
        return function(creds, FUNCTION_GET_STUDIO_BILLING_INFO_REQUIRED);
    }

    /**
     * FunctionDataXml {@code GetLiabilityInfo}, no parameters.
     */
    public static String buildGetLiabilityInfoSQLSoapMessage(GymCredentials creds) {
        return function(creds, FUNCTION_GET_LIABILITY_INFO);
    }

    /**
     * FunctionDataXml {@code GetLocationMBOSettings}, no parameters.
     */
    public static String buildGetLocationMBOSettingsSQLSoapMessage(GymCredentials creds) {
        return function(creds, FUNCTION_GET_LOCATION_MBO_SETTINGS);
    }

    /**
     * FunctionDataXml {@code GetSessionTypes}, with {@code ProgramIDs} (comma-separated ints)
     * when a program filter is given.
     */
    public static String buildGetSessionTypesSQLSoapMessage(GymCredentials creds,
            GetSessionTypesParam p) {
        // ids() never returns null; a null filter gives an empty list.
        List<Integer> programIds = ids(p.programIdsFilter);
        // A null filter, or one with no valid ids, leaves the parameter out. " 3, 5,x" is sent as
        // "3,5".
        return function(creds, FUNCTION_GET_SESSION_TYPES,
                "ProgramIDs", programIds.isEmpty() ? null : join(programIds));
    }

    /**
     * FunctionDataXml {@code GetWaitlistEntries}, parameter {@code ClientID}.
     */
    public static String buildGetWaitlistEntriesSQL(GymCredentials creds, String clientId) {
        return function(creds, FUNCTION_GET_WAITLIST_ENTRIES, "ClientID", clientId);
    }

    /**
     * FunctionDataXml {@code GetClientByFacebookID}, parameter {@code FacebookID}.
     */
    public static String buildClientFacebookIDFunction(GymCredentials creds, String facebookId) {
        return function(creds, FUNCTION_GET_CLIENT_BY_FACEBOOK_ID, "FacebookID", facebookId);
    }

    /**
     * FunctionDataXml {@code GetClientsMatchingNames}, parameters {@code FirstName},
     * {@code LastName}.
     */
    public static String buildGetClientsMatchingNames(GymCredentials creds,
            GetClientsMatchingNamesParam p) {
        return function(creds, FUNCTION_GET_CLIENTS_MATCHING_NAMES,
                "FirstName", p.firstName, "LastName", p.lastName);
    }

    /**
     * FunctionDataXml {@code GetClientPromoWithPromoCode}, parameters {@code PromoCode},
     * {@code ClientID}.
     */
    public static String buildGetClientPromoWithPromoCode(GymCredentials creds,
            GetClientPromoWithPromoCodeParam p) {
        return function(creds, FUNCTION_GET_CLIENT_PROMO_WITH_PROMO_CODE,
                "PromoCode", p.promoCode, "ClientID", p.clientId);
    }

    /**
     * FunctionDataXml {@code GetServicesForClient}, parameter {@code ClientID}.
     */
    public static String buildGetServicesForClientSoapMessage(GymCredentials creds,
            GetServicesForClientParam p) {
        return function(creds, FUNCTION_GET_SERVICES_FOR_CLIENT, "ClientID", p.clientId);
    }

    /**
     * FunctionDataXml {@code OnlineCapacityCheck}, parameter {@code ClassInstanceID}.
     */
    public static String buildDataFunctionOnlineCapacityCheckSoapMessage(GymCredentials creds,
            Integer classId) {
        return function(creds, FUNCTION_ONLINE_CAPACITY_CHECK, "ClassInstanceID", classId);
    }

    // ---------------------------------------------------------------------------------------
    // Message helpers
    // ---------------------------------------------------------------------------------------

    /**
     * Starts a message for a SOAP action constant and writes the credentials.
     */
    private static SoapWriter request(String soapAction, GymCredentials creds) {
        // Fails before any XML is written, so no message is ever built without credentials.
        if (creds == null) {
            throw new IllegalStateException("No gym credentials to build the "
                    + soapAction + " request");
        }
        // The element name is the part of the SOAP action after its last '/'. An action without
        // '/' is used whole, since lastIndexOf gives -1 and the substring starts at 0.
        SoapWriter w = new SoapWriter(soapAction.substring(soapAction.lastIndexOf('/') + 1));
        // The same site id goes into both credential blocks. A null or empty site id leaves out
        // both SiteIDs elements.
        w.start("SourceCredentials").field("SourceName", creds.getSourcename())
                .field("Password", creds.getSourcepass())
                .list("SiteIDs", "int", one(creds.getSiteid())).end("SourceCredentials");
        // The user block also carries LocationID, which is left out when the credentials have
        // none.
        w.start("UserCredentials").field("Username", creds.getUsername())
                .field("Password", creds.getUserpass())
                .list("SiteIDs", "int", one(creds.getSiteid()))
                .field("LocationID", creds.getLocationid()).end("UserCredentials");
        return w;
    }

    /**
     * A FunctionDataXml message; {@code params} alternates parameter names and values, and
     * parameters whose value is null are left out.
     */
    private static String function(GymCredentials creds, String functionName, Object... params) {
        SoapWriter w = request(ServerApiConstants.FUNCTION_DATA_XML_SOAP_ACTION, creds)
                .field("FunctionName", functionName).start("FunctionParams");
        // Walks the array as name/value pairs. An odd trailing name has no value and is skipped. A
        // name that is not a String throws ClassCastException.
        for (int i = 0; i + 1 < params.length; i += 2) {
            Object value = params[i + 1];
            if (value != null) {
                // Any Number is typed int, whatever its size or fraction. A Boolean is bool, a
                // Date is datetime, and anything else is string.
                String type = value instanceof Number ? "int"
                        : value instanceof Boolean ? "bool"
                        : value instanceof Date ? "datetime" : "string";
                // ParamValue goes through field(), so a Date value uses the same
                // yyyy-MM-dd'T'HH:mm:ss local-time text as the other fields.
                w.start("FunctionParam").field("ParamName", (String) params[i])
                        .field("ParamValue", value).field("ParamDataType", type)
                        .end("FunctionParam");
            }
        }
        return w.end("FunctionParams").finish();
    }

    /**
     * Writes one Appointment element. Fields whose value is null, including the dates and Notes,
     * are skipped.
     */
    private static void writeAppointment(SoapWriter w, Appointment appointment) {
        w.start("Appointment")
                .field("LocationID", appointment.getLocation() == null ? null
                        : appointment.getLocation().getId())
                .field("StaffID", appointment.getStaff() == null ? null
                        : appointment.getStaff().getId())
                .field("SessionTypeID", appointment.getSessionType() == null ? null
                        : appointment.getSessionType().getId())
                .field("StartDateTime", appointment.getStartDateTime())
                .field("EndDateTime", appointment.getEndDateTime())
                .field("Notes", appointment.getNotes())
                .end("Appointment");
    }

    /** A one-element list, or null for a null or empty value. */
    private static List<Object> one(Object value) {
        // Only an empty String counts as empty; 0 or false still give a one-element list. The
        // returned list is immutable.
        return value == null || "".equals(value) ? null : Collections.singletonList(value);
    }

    /** The integers of a comma-separated id list such as MBOTab's TypeGroupIDs. */
    private static List<Integer> ids(String commaSeparated) {
        // split drops trailing empty pieces and ids() drops blank ones, so "4,,7," gives [4, 7].
        return ids(commaSeparated == null ? null : commaSeparated.split(","));
    }

    /** The integers among the given texts; blank or non-numeric entries are dropped. */
    private static List<Integer> ids(String[] values) {
        // Always returns a new mutable list, empty for a null array.
        List<Integer> ids = new ArrayList<Integer>();
        if (values != null) {
            for (String value : values) {
                String id = value == null ? "" : value.trim();
                // Negative ids pass the pattern. Digit strings beyond the int range, such as
                // 9999999999, still make Integer.valueOf throw NumberFormatException.
                if (id.matches("-?\\d+")) {
                    ids.add(Integer.valueOf(id));
                }
            }
        }
        return ids;
    }

    /**
     * Every int is kept, zeros and negatives too, unlike the text form.
     */
    private static List<Integer> ids(int[] values) {
        List<Integer> ids = new ArrayList<Integer>();
        if (values != null) {
            for (int value : values) {
                ids.add(value);
            }
        }
        return ids;
    }

    private static String join(List<Integer> ids) {
        StringBuilder text = new StringBuilder();
        for (Integer id : ids) {
            // A comma goes between ids and none before the first: [3, 5] gives "3,5".
            text.append(text.length() == 0 ? "" : ",").append(id);
        }
        return text.toString();
    }

    /** A money amount with two decimals, or null for an empty or non-numeric text. */
    private static BigDecimal amount(String text) {
        try {
            // Text that is only blanks passes isEmpty, fails to parse and ends in the catch as
            // null. " 12.5 " gives 12.50.
            return isEmpty(text) ? null : money(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            // also thrown by BigDecimal for NaN or infinite text
            return null;
        }
    }

    private static BigDecimal money(double value) {
        // Building from String.valueOf keeps the short decimal text of the double. So 2.675 rounds
        // half up to 2.68, not to the 2.67 its exact binary value would give. NaN or an infinity
        // makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP);
    }

    private static boolean isEmpty(String value) {
        // Text made only of whitespace is not empty here.
        return value == null || value.length() == 0;
    }

    /**
     * Writes the XML of one request, element by element.
     */
    private static final class SoapWriter {
        private final StringBuilder xml = new StringBuilder(1024);
        private final String action;

        SoapWriter(String action) {
            this.action = action;
            // The constructor already opens Envelope, Body, the action element and Request. Every
            // start after it is therefore nested inside Request, and finish() closes all four.
            xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                    .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                    .append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                    .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">")
                    .append("<soap:Body><").append(action).append(" xmlns=\"")
                    .append(ServerApiConstants.SOAP_XMLNS_MINDBODY).append("\"><Request>");
        }

        SoapWriter start(String tag) {
            // No nesting check is made; each start needs a matching end from the caller, in
            // reverse order.
            xml.append('<').append(tag).append('>');
            return this;
        }

        SoapWriter end(String tag) {
            xml.append("</").append(tag).append('>');
            return this;
        }

        /** One element holding the value as text; nothing for a null value. */
        SoapWriter field(String tag, Object value) {
            if (value != null) {
                // A Date is written in the default time zone with Locale.US digits. A new
                // SimpleDateFormat per call avoids sharing one, since that class is not
                // thread-safe. A BigDecimal uses toPlainString, so 1E+2 is written as 100, never
                // in exponent form.
                String text = value instanceof Date
                        ? new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format((Date) value)
                        : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString()
                        : String.valueOf(value);
                // Tag names are written as given; only the value text goes through escape().
                start(tag);
                escape(text);
                end(tag);
            }
            return this;
        }

        /** A wrapper element with one item element per non-null value; nothing when there is none. */
        SoapWriter list(String tag, String itemTag, Collection<?> values) {
            // Nulls are filtered first, so a list holding only nulls writes no empty wrapper
            // element.
            List<Object> items = new ArrayList<Object>();
            if (values != null) {
                for (Object value : values) {
                    if (value != null) {
                        items.add(value);
                    }
                }
            }
            if (!items.isEmpty()) {
                start(tag);
                for (Object item : items) {
                    field(itemTag, item);
                }
                end(tag);
            }
            return this;
        }

        String finish() {
            // Closes Request, the action element and the envelope, and returns the whole text.
            // Call it once and last, because the writer never checks that every start has its end.
            return end("Request").end(action).append("</soap:Body></soap:Envelope>");
        }

        /**
         * Returns the whole buffer, not just the text appended.
         */
        private String append(String text) {
            return xml.append(text).toString();
        }

        private void escape(String text) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // All five predefined entities are escaped, so a value can never open or close
                // markup. "a&b" becomes "a&amp;b".
                switch (c) {
                    case '&': xml.append("&amp;"); break;
                    case '<': xml.append("&lt;"); break;
                    case '>': xml.append("&gt;"); break;
                    case '"': xml.append("&quot;"); break;
                    case '\'': xml.append("&apos;"); break;
                    default:
                        // characters XML 1.0 cannot carry are dropped
                        if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                            xml.append(c);
                        }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Parameters
    // ---------------------------------------------------------------------------------------

    /**
     * Parameter of the requests that carry nothing but the credentials.
     */
    public static class NullParam {
        /**
         * Created eagerly. The private constructor makes instance() the only way to get one.
         */
        private static final NullParam INSTANCE = new NullParam();

        private NullParam() {
        }

        /**
         * @return the shared instance
         */
        public static NullParam instance() {
            return INSTANCE;
        }
    }

    /**
     * AddOrUpdateAppointments: cancels an appointment or books a new one.
     */
    public static class AddOrUpdateAppointmentsParam {
        private final boolean cancel;
        private String clientId;
        private Integer appointmentId;
        private Boolean lateCancel;
        private Integer locationId;
        private Long staffId;
        private Integer resourceId;
        private Integer sessionTypeId;
        private Date startDateTime;
        private String notes;
        private final boolean sendEmail;

        /**
         * Cancels the client's appointment, as a late cancel when {@code isLateCancel} is true.
         */
        public AddOrUpdateAppointmentsParam(String clientId, Integer appointmentId,
                Boolean isLateCancel, boolean sendEmail) {
            // cancel is final and set by the chosen constructor, and it alone decides which fields
            // the builder writes. The fields this form does not take stay null.
            this.cancel = true;
            this.clientId = clientId;
            this.appointmentId = appointmentId;
            this.lateCancel = isLateCancel;
            this.sendEmail = sendEmail;
        }

        /**
         * Books an appointment for the client.
         */
        public AddOrUpdateAppointmentsParam(Integer locationId, String clientId, Long staffId,
                Integer resourceId, Integer sessionTypeId, Date startDateTime, String notes,
                boolean sendEmail) {
            this.cancel = false;
            this.locationId = locationId;
            this.clientId = clientId;
            this.staffId = staffId;
            this.resourceId = resourceId;
            this.sessionTypeId = sessionTypeId;
            this.startDateTime = startDateTime;
            this.notes = notes;
            this.sendEmail = sendEmail;
        }
    }

    /**
     * GetActiveSessionTimes: the bookable times of a session type between two instants.
     */
    public static class GetActiveSessionTimesParam {
        private final Integer sessionTypeId;
        private final Date dateFrom;
        private final Date dateTo;

        /** Creates the parameter. */
        public GetActiveSessionTimesParam(Integer sessionTypeId, Date dateFrom, Date dateTo) {
            this.sessionTypeId = sessionTypeId;
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
        }
    }

    /**
     * GetBookableItems: the bookable items of a session type between two days.
     */
    public static class GetBookableItemsParam {
        private final Integer sessionTypeId;
        private final Date startDate;
        private final Date endDate;

        /** Creates the parameter. */
        public GetBookableItemsParam(Integer sessionTypeId, Date startDate, Date endDate) {
            this.sessionTypeId = sessionTypeId;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    /**
     * GetClasses: classes between two days, filtered by class description, class or programs.
     */
    public static class GetClassesParam {
        private final String clientId;
        private final Integer classDescriptionId;
        private final Integer classId;
        private final boolean useProgramIds;
        private final Date startDate;
        private final Date endDate;
        private final String programIds;
        private final boolean hideCanceledClasses;

        /**
         * Classes of one class description (all when null) between two days.
         */
        public GetClassesParam(String clientId, Integer classDescriptionId, Date startDate,
                Date endDate, boolean hideCanceledClasses) {
            // useProgramIds is false here, so this constructor never sends ProgramIDs.
            this(clientId, classDescriptionId, null, false, startDate, endDate, null,
                    hideCanceledClasses);
        }

        /**
         * One class, looked up between two days.
         */
        public GetClassesParam(String clientId, Date startDate, Date endDate, Integer classId,
                boolean hideCanceledClasses) {
            // This constructor also passes false for useProgramIds, so only the class id filters
            // the lookup.
            this(clientId, null, classId, false, startDate, endDate, null, hideCanceledClasses);
        }

        /**
         * Classes between two days; when {@code useProgramIds} is set they are limited to the
         * comma-separated {@code programIds}.
         */
        public GetClassesParam(String clientId, Integer classDescriptionId, Integer classId,
                boolean useProgramIds, Date startDate, Date endDate, String programIds,
                boolean hideCanceledClasses) {
            this.clientId = clientId;
            this.classDescriptionId = classDescriptionId;
            this.classId = classId;
            this.useProgramIds = useProgramIds;
            this.startDate = startDate;
            this.endDate = endDate;
            this.programIds = programIds;
            this.hideCanceledClasses = hideCanceledClasses;
        }
    }

    /**
     * GetClasses for a single class.
     */
    public static class GetClassParam {
        private final Integer classId;
        private final Date start;
        private final Date end;

        /** Creates the parameter. */
        public GetClassParam(Integer classId, Date start, Date end) {
            this.classId = classId;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * GetClassSchedules: one class schedule.
     */
    public static class GetClassScheduleParam {
        private final Integer classScheduleId;
        private final Date start;
        private final Date end;

        /** Creates the parameter. */
        public GetClassScheduleParam(Integer classScheduleId, Date start, Date end) {
            this.classScheduleId = classScheduleId;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * AddClientsToClasses: books one client into classes, or onto their waiting lists.
     */
    public static class AddClientsToClassesParam {
        private final String clientId;
        private final Integer[] classIds;
        private final boolean isWaitList;
        private final boolean sendEmail;

        /** Creates the parameter; the arguments are only stored. */
        public AddClientsToClassesParam(String clientId, Integer[] classIds, boolean isWaitList,
                boolean sendEmail) {
            this.clientId = clientId;
            this.classIds = classIds;
            this.isWaitList = isWaitList;
            this.sendEmail = sendEmail;
        }
    }

    /**
     * GetEnrollments: enrollments from a day on, optionally limited to programs.
     */
    public static class GetEnrollmentsParam {
        private final Date fromDate;
        private final String programIds;

        /** All enrollments from the day on. */
        public GetEnrollmentsParam(Date fromDate) {
            // A null program list leads to no ProgramIDs element.
            this(fromDate, null);
        }

        /** Enrollments from the day on, of the comma-separated programs. */
        public GetEnrollmentsParam(Date fromDate, String programIds) {
            this.fromDate = fromDate;
            this.programIds = programIds;
        }
    }

    /**
     * AddClientsToEnrollments: enrolls one client into a class schedule.
     */
    public static class AddClientsToEnrollmentsParam {
        private final String clientId;
        private final Integer classScheduleId;
        private final Date forwardDate;
        private final Boolean waitlist;
        private final boolean sendEmail;

        /** Creates the parameter; a null {@code waitlist} is not sent. */
        public AddClientsToEnrollmentsParam(String clientId, Integer classScheduleId,
                Date forwardDate, Boolean waitlist, boolean sendEmail) {
            this.clientId = clientId;
            this.classScheduleId = classScheduleId;
            this.forwardDate = forwardDate;
            this.waitlist = waitlist;
            this.sendEmail = sendEmail;
        }
    }

    /**
     * RemoveClientsFromClasses: cancels one client's booking of one class.
     */
    public static class RemoveClientFromClassParam {
        private final String clientId;
        private final Integer classId;
        private final boolean lateCancel;
        private final boolean sendEmail;

        /** Creates the parameter. */
        public RemoveClientFromClassParam(String clientId, Integer classId, boolean lateCancel,
                boolean sendEmail) {
            this.clientId = clientId;
            this.classId = classId;
            this.lateCancel = lateCancel;
            this.sendEmail = sendEmail;
        }
    }

    /**
     * GetClients: one client, with its stored card when asked.
     */
    public static class GetClientsParam {
        private final String clientId;
        private final boolean retrieveStoredCC;

        /** Creates the parameter. */
        public GetClientsParam(String clientId, boolean retrieveStoredCC) {
            this.clientId = clientId;
            this.retrieveStoredCC = retrieveStoredCC;
        }
    }

    /**
     * ValidateLogin: a client's username and password.
     */
    public static class ValidateLoginParam {
        private final String username;
        private final String password;

        /** Creates the parameter. */
        public ValidateLoginParam(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * AddOrUpdateClients: a new client from signup fields, or an update of an existing client.
     */
    public static class AddOrUpdateClientParam {
        private final Client client;
        private final Map<String, String> signupData;

        /**
         * @param client     the client to update, or null to add one
         * @param signupData field name (a Client element name) to value
         */
        public AddOrUpdateClientParam(Client client, Map<String, String> signupData) {
            // The map is kept by reference; the builder copies it into a TreeMap before writing.
            this.client = client;
            this.signupData = signupData;
        }
    }

    /**
     * GetClientAccountBalances: one client.
     */
    public static class GetClientAccountBalancesParam {
        private final String clientId;

        /** Creates the parameter. */
        public GetClientAccountBalancesParam(String clientId) {
            this.clientId = clientId;
        }
    }

    /**
     * GetClientVisits and GetClientSchedule: a client's visits between two days.
     */
    public static class GetVisitsParam {
        private final String clientId;
        private final Date fromDate;
        private final Date toDate;
        private final boolean showUnpaidOnly;

        /** All visits between the two days. */
        public GetVisitsParam(String clientId, Date fromDate, Date toDate) {
            // GetClientVisits still sends UnpaidOnly as false for this form.
            this(clientId, fromDate, toDate, false);
        }

        /** Visits between the two days, only the unpaid ones when asked. */
        public GetVisitsParam(String clientId, Date fromDate, Date toDate,
                boolean showUnpaidOnly) {
            this.clientId = clientId;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.showUnpaidOnly = showUnpaidOnly;
        }
    }

    /**
     * GetClientServices: a client's services between two days.
     */
    public static class GetClientServicesParam {
        private final String clientId;
        private final Date startDate;
        private final Date endDate;
        private final int[] programIds;
        private final int[] sessionTypeIds;
        private final boolean showActiveOnly;

        /** Creates the parameter; null id arrays are not sent. */
        public GetClientServicesParam(String clientId, Date startDate, Date endDate,
                int[] programIds, int[] sessionTypeIds, boolean showActiveOnly) {
            this.clientId = clientId;
            this.startDate = startDate;
            this.endDate = endDate;
            this.programIds = programIds;
            this.sessionTypeIds = sessionTypeIds;
            this.showActiveOnly = showActiveOnly;
        }
    }

    /**
     * GetClientPurchases: a client's purchases between two days.
     */
    public static class GetPurchasesParam {
        private final String clientId;
        private final Date fromDate;
        private final Date toDate;

        /** Creates the parameter. */
        public GetPurchasesParam(String clientId, Date fromDate, Date toDate) {
            this.clientId = clientId;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }
    }

    /**
     * GetPrograms: all programs or only those sold online.
     */
    public static class GetProgramsParam {
        private final boolean onlineOnly;

        /** Creates the parameter. */
        public GetProgramsParam(boolean onlineOnly) {
            this.onlineOnly = onlineOnly;
        }
    }

    /**
     * GetResources: resources free between two instants for a session type.
     */
    public static class GetResourcesParam {
        private final Date startDateTime;
        private final Date endDateTime;
        private final Integer sessionTypeId;

        /** Creates the parameter; a null session type is not sent. */
        public GetResourcesParam(Date startDateTime, Date endDateTime, Integer sessionTypeId) {
            this.startDateTime = startDateTime;
            this.endDateTime = endDateTime;
            this.sessionTypeId = sessionTypeId;
        }
    }

    /**
     * GetStaff: staff working from an instant on.
     */
    public static class GetStaffParam {
        private final Date startDate;

        /** Creates the parameter. */
        public GetStaffParam(Date startDate) {
            this.startDate = startDate;
        }
    }

    /**
     * GetServices: services, all or those paying for a class, class schedule, appointment or
     * programs.
     */
    public static class GetServicesParam {
        private final Integer classId;
        private final String[] programIds;
        private final Appointment appointment;
        private final int classScheduleId;

        /** All services. */
        public GetServicesParam() {
            // A classScheduleId of 0 is the no-filter value that the builder skips.
            this(null, null, null, 0);
        }

        /**
         * Services filtered by at most one of its arguments; a {@code classScheduleId} of 0 means
         * none.
         */
        public GetServicesParam(Integer classId, String[] programIds, Appointment appointment,
                int classScheduleId) {
            this.classId = classId;
            this.programIds = programIds;
            this.appointment = appointment;
            this.classScheduleId = classScheduleId;
        }
    }

    /**
     * CheckoutShoppingCart: the services bought, what they pay for, and the payment.
     */
    public static class CheckoutShoppingCartParam {
        private final CredentialsManager credentialsManager;
        private final String creditCardNumber;
        private final String cardHolderName;
        private final String cardHolderPostalCode;
        private final String expMonth;
        private final String expYear;
        private final List<Service> itemsToPurchase;
        private final String payAmount;
        private final Boolean isUsingAccountBalance;
        private final String lastFourStoredCC;
        private final boolean sendLocationID;
        private final boolean sendEmail;
        /**
         * These are not final and stay null unless a setter is called. When set, they ride on the
         * first cart item only.
         */
        private Integer[] classIDs;
        private Appointment appointment;
        private Integer enrollmentID;

        /**
         * Creates the parameter. A new card is paid with when {@code creditCardNumber} is set, a
         * stored card when {@code lastFourStoredCC} is set, the account balance (first) when
         * {@code isUsingAccountBalance} is true; with none of them the sale is complimentary.
         */
        public CheckoutShoppingCartParam(CredentialsManager credentialsManager,
                String creditCardNumber, String cardHolderName, String cardHolderPostalCode,
                String expMonth, String expYear, List<Service> itemsToPurchase, String payAmount,
                Boolean isUsingAccountBalance, String lastFourStoredCC, boolean sendLocationID,
                boolean sendEmail) {
            this.credentialsManager = credentialsManager;
            this.creditCardNumber = creditCardNumber;
            this.cardHolderName = cardHolderName;
            this.cardHolderPostalCode = cardHolderPostalCode;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.itemsToPurchase = itemsToPurchase;
            this.payAmount = payAmount;
            this.isUsingAccountBalance = isUsingAccountBalance;
            this.lastFourStoredCC = lastFourStoredCC;
            this.sendLocationID = sendLocationID;
            this.sendEmail = sendEmail;
        }

        /** @param classIDs the classes the purchase books, or null */
        public void setClassIDs(Integer[] classIDs) {
            this.classIDs = classIDs;
        }

        /** @param appointment the appointment the purchase books, or null */
        public void setAppointment(Appointment appointment) {
            this.appointment = appointment;
        }

        /** @param enrollmentID the class schedule the purchase enrolls into, or null */
        public void setEnrollmentID(Integer enrollmentID) {
            this.enrollmentID = enrollmentID;
        }
    }

    /**
     * GetSessionTypes function: all session types or those of some programs.
     */
    public static class GetSessionTypesParam {
        private final String programIdsFilter;

        /** All session types. */
        public GetSessionTypesParam() {
            this(null);
        }

        /** Session types of the comma-separated programs. */
        public GetSessionTypesParam(String programIdsFilter) {
            this.programIdsFilter = programIdsFilter;
        }
    }

    /**
     * GetClientsMatchingNames function: clients with a first and last name.
     */
    public static class GetClientsMatchingNamesParam {
        private final String firstName;
        private final String lastName;

        /** Creates the parameter. */
        public GetClientsMatchingNamesParam(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    /**
     * GetClientPromoWithPromoCode function: the promotions a code gives a client.
     */
    public static class GetClientPromoWithPromoCodeParam {
        private final String promoCode;
        private final String clientId;

        /** Creates the parameter. */
        public GetClientPromoWithPromoCodeParam(String promoCode, String clientId) {
            this.promoCode = promoCode;
            this.clientId = clientId;
        }
    }

    /**
     * GetServicesForClient function: the services a client may buy.
     */
    public static class GetServicesForClientParam {
        private final String clientId;

        /** Creates the parameter. */
        public GetServicesForClientParam(String clientId) {
            this.clientId = clientId;
        }
    }
}

/*
 * Replacement server for the tests and the start (not part of the app): its SOAP back end, computing
 * each answer from the in-memory state seeded from stubs/seed.json.
 */
package com.weldaza.fma.stubs;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The SOAP half of the replacement server for the tests and the start (see {@link StubServer}):
 * answers every action of {@code /mbo/0_5/*.asmx} from the state of the gym whose studio id the
 * request's credentials name, with the result elements the app's parsers read.
 * <p>
 * State objects keep the SOAP element names, so most of an answer is the object's own values;
 * keys ending in ID point into other tables and are expanded into the nested elements. Failures
 * come back as the server's status (InvalidCredentials, InvalidParameters, FailedAction) with a
 * message, and the requests that take failures get their items with per-item Messages.
 */
final class SoapService {

    private static final String NS = "http://clients.mindbodyonline.com/api/0_5";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final String FAILED = "FailedAction";
    private static final String INVALID = "InvalidParameters";
    /** The server's own bookkeeping keys, never sent. */
    private static final Set<String> OWN_KEYS = new HashSet<String>(Arrays.asList("Password",
            "start", "count", "minutes", "booked", "days", "newClientsOnly"));
    private static final String[] WEEK_DAYS = {"DaySunday", "DayMonday", "DayTuesday",
            "DayWednesday", "DayThursday", "DayFriday", "DaySaturday"};
    private static final String[] DRAFT_KEYS = {"StaffID", "LocationID", "ResourceID", "SessionTypeID", "Notes"};

    /** A failure answered with the status and message alone. */
    static final class Fail extends Exception {
        final String status;

        Fail(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Action {
        void run(Call c) throws Exception;
    }

    private interface Rows {
        List<JSONObject> of(Call c, Map<String, String> params) throws Exception;
    }

    private interface Writer {
        void write(Call c, JSONObject item) throws Exception;
    }

    private interface Filter {
        boolean keep(JSONObject item) throws Exception;
    }

    /** One change of a client's booking of a class: its failure message, or null. */
    private interface Booking {
        String apply(Call c, JSONObject cls, JSONObject client) throws Exception;
    }

    private final StubServer server;
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Map<String, Rows> functions = new HashMap<String, Rows>();

    SoapService(StubServer server) {
        this.server = server;
        // SiteService, StaffService
        actions.put("GetLocations", c -> list(c, "Locations", "locations", null, entity("Location")));
        actions.put("GetPrograms", c -> list(c, "Programs", "programs", null, entity("Program")));
        actions.put("GetStaff", c -> list(c, "StaffMembers", "staff", null, entity("Staff")));
        actions.put("GetResources", c -> {
            Date start = c.date("StartDateTime");
            Date end = c.date("EndDateTime");
            list(c, "Resources", "resources", r -> items(c.table("appointments")).stream().noneMatch(a ->
                    r.optString("ID").equals(a.optString("ResourceID")) && overlaps(a, start, end)), entity("Resource"));
        });
        // ClassService
        actions.put("GetClasses", this::getClasses);
        actions.put("GetClassSchedules", c -> schedules(c, "ClassSchedules", c.ids("ClassScheduleIDs")));
        actions.put("GetEnrollments", this::getEnrollments);
        actions.put("GetClassVisits", c -> classData(c, c.get("classes", c.text("ClassID")), null, true, null));
        actions.put("AddClientsToClasses", c -> bookings(c, (c2, cls, client) -> book(c2, cls, client, c2.flag("Waitlist"))));
        actions.put("RemoveClientsFromClasses", c -> bookings(c, this::unbook));
        actions.put("AddClientsToEnrollments", this::addClientsToEnrollments);
        actions.put("RemoveFromWaitlist", c -> {
            for (String id : c.ids("WaitlistEntryIDs")) {
                replace(c.table("waitlist"), c.get("waitlist", id), null);
            }
        });
        actions.put("UpdateClientVisits", this::updateClientVisits);
        // AppointmentService
        actions.put("GetActiveSessionTimes", this::getActiveSessionTimes);
        actions.put("GetBookableItems", this::getBookableItems);
        actions.put("AddOrUpdateAppointments", this::addOrUpdateAppointments);
        // ClientService
        actions.put("ValidateLogin", c -> {
            JSONObject client = findClient(c, "Username", c.text("Username"));
            if (client == null) {
                // A matched client logs in with the e-mail address (LoginFragment).
                client = findClient(c, "Email", c.text("Username"));
            }
            if (client == null || !client.optString("Password").equals(c.text("Password"))) {
                throw new Fail("InvalidCredentials", "Invalid username or password.");
            }
            c.x.leaf("GUID", UUID.randomUUID());
            client(c, client, false, null);
        });
        actions.put("GetClients", c -> clients(c, c.flag("IncludeClientCreditCard")));
        actions.put("GetClientAccountBalances", c -> clients(c, false));
        actions.put("AddOrUpdateClients", this::addOrUpdateClients);
        actions.put("GetClientVisits", c -> visits(c, c.flag("UnpaidOnly")));
        actions.put("GetClientSchedule", c -> visits(c, false));
        actions.put("GetClientServices", this::getClientServices);
        actions.put("GetClientPurchases", c -> {
            String clientId = c.get("clients", c.text("ClientID")).getString("ID");
            Date[] range = c.days();
            list(c, "Purchases", "sales", s -> clientId.equals(s.optString("ClientID"))
                    && within(date(s, "SaleDateTime"), range), this::saleItem);
        });
        actions.put("GetClientReferralTypes", c -> c.x.strings("ReferralTypes", c.table("referralTypes")));
        actions.put("GetRequiredClientFields", c -> c.x.strings("RequiredClientFields", c.table("requiredFields")));
        actions.put("SendUserNewPassword", c -> {
            String email = c.text("UserEmail");
            if (findClient(c, "Email", email) == null && findClient(c, "Username", email) == null) {
                throw new Fail(FAILED, "No client uses the e-mail address " + email + ".");
            }
            // No mail is sent here. The stub only checks that some client has that e-mail address
            // or username and reports success, whereas the live service e-mails the client a new
            // password.
            c.message = "A new password was sent to " + email + ".";
        });
        // SaleService
        actions.put("GetServices", this::getServices);
        actions.put("GetAcceptedCardType", c -> c.x.strings("CardTypes", c.table("cardTypes")));
        actions.put("CheckoutShoppingCart", this::checkout);
        // DataService
        functions.put("GetClientModeTabs", (c, p) -> items(c.table("tabs")));
        functions.put("GetStudioBillingInfoRequired", (c, p) -> items(c.table("billingInfoRequired")));
        functions.put("GetLiabilityInfo", (c, p) -> Arrays.asList((JSONObject) server.table(c.site, "liability")));
        functions.put("GetLocationMBOSettings", (c, p) -> Arrays.asList((JSONObject) server.table(c.site, "mboSettings")));
        functions.put("GetSessionTypes", (c, p) -> {
            List<String> programIds = p.get("ProgramIDs") == null ? Collections.<String>emptyList()
                    : Arrays.asList(p.get("ProgramIDs").split(","));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject type : items(c.table("sessionTypes"))) {
                if (matches(programIds, type.opt("ProgramID"))) {
                    rows.add(copy(type).put("ProgramName", c.get("programs", type.get("ProgramID")).get("Name")));
                }
            }
            return rows;
        });
        functions.put("GetWaitlistEntries", this::waitlistRows);
        functions.put("GetClientByFacebookID", (c, p) -> {
            JSONObject client = findClient(c, "FacebookID", p.get("FacebookID"));
            return client == null ? Collections.<JSONObject>emptyList() : Arrays.asList(new JSONObject()
                    .put("ClientID", client.get("ID")).put("ID", client.get("ID"))
                    .put("FirstName", client.get("FirstName")).put("LastName", client.get("LastName"))
                    .put("Email", client.opt("Email")).put("EmailName", client.opt("Email"))
                    .put("UserName", client.opt("Username")).put("Inactive", client.optBoolean("Inactive")));
        });
        functions.put("GetClientsMatchingNames", (c, p) -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject client : items(c.table("clients"))) {
                if (client.optString("FirstName").equalsIgnoreCase(p.get("FirstName"))
                        && client.optString("LastName").equalsIgnoreCase(p.get("LastName"))) {
                    JSONObject row = copy(client);
                    row.remove("ClientCreditCard");
                    rows.add(row.putOpt("HomeLocation", StubServer.find(c.table("locations"), "ID", client.opt("HomeLocationID"))));
                }
            }
            return rows;
        });
        functions.put("GetClientPromoWithPromoCode", this::promoCodeRows);
        functions.put("GetServicesForClient", (c, p) -> {
            boolean bought = StubServer.find(c.table("sales"), "ClientID", p.get("ClientID")) != null;
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject service : items(c.table("services"))) {
                if (!(bought && service.optBoolean("newClientsOnly"))) {
                    rows.add(copy(service).put("TypeGroup", c.get("programs", service.get("TypeGroupID")).get("Name")));
                }
            }
            return rows;
        });
        functions.put("OnlineCapacityCheck", (c, p) -> {
            JSONObject cls = c.get("classes", p.get("ClassInstanceID"));
            return Arrays.asList(new JSONObject().put("ClassInstanceID", cls.get("ID"))
                    .put("OnlineSpaceAvail", !isFull(c, cls)));
        });
    }

    /** Expands the seed's class templates of a site into one class per day. */
    static void prepare(JSONObject site) throws Exception {
        JSONArray classes = new JSONArray();
        for (JSONObject template : items(site.optJSONArray("classes"))) {
            for (int i = 0; i < template.optInt("count", 1); i++) {
                Calendar start = Calendar.getInstance();
                start.setTime(date(template, "start"));
                start.add(Calendar.DAY_OF_YEAR, i);
                classes.put(copy(template).put("ID", template.getInt("ID") + i).put("StartDateTime", start.getTime())
                        .put("EndDateTime", new Date(start.getTimeInMillis() + template.getInt("minutes") * MINUTE)));
            }
        }
        site.put("classes", classes);
    }

    /** Answers one SOAP request. */
    String answer(String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(body))).getDocumentElement();
        Element action = children(child(envelope, "Body")).get(0);
        String name = action.getLocalName();
        Call c = new Call(child(action, "Request"));
        boolean function = name.equals("FunctionDataXml");
        try {
            JSONObject gym = server.gymBySite(c.text("SourceCredentials/SiteIDs/int"));
            JSONObject contact = gym == null ? new JSONObject() : gym.getJSONObject("contact");
            if (!contact.optString("sourcename").equals(c.text("SourceCredentials/SourceName"))
                    || !contact.optString("sourcepass").equals(c.text("SourceCredentials/Password"))
                    || !contact.optString("username").equals(c.text("UserCredentials/Username"))
                    || !contact.optString("userpass").equals(c.text("UserCredentials/Password"))) {
                throw new Fail("InvalidCredentials", "Invalid source or user credentials.");
            }
            c.site = gym.getJSONObject("site");
            if (function) {
                runFunction(c);
            } else if (actions.containsKey(name)) {
                actions.get(name).run(c);
            } else {
                throw new Fail(INVALID, "Unknown action " + name + ".");
            }
        } catch (Fail f) {
            c.x = new Xml();
            c.status = f.status;
            c.message = f.getMessage();
        }
        boolean success = c.status.equals("Success");
        Xml x = new Xml();
        x.b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append("http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><").append(name)
                .append("Response xmlns=\"").append(NS).append("\"><").append(name).append("Result")
                .append(function ? " success=\"" + success + "\">" : ">");
        // CurrentPageIndex is always 0, TotalPageCount always 1 and XMLDetail always Full. The
        // stub never reads a PageSize, CurrentPageIndex or XMLDetail from the request, so every
        // matching row is written in full in one answer. The live service instead pages its
        // results and answers at the detail level the request asks for.
        x.leaf("Status", c.status).leaf("ErrorCode", success ? 200 : c.status.equals(FAILED) ? 301 : 102)
                .leaf("Message", c.message).leaf("XMLDetail", "Full").leaf("ResultCount", c.count)
                .leaf("CurrentPageIndex", 0).leaf("TotalPageCount", 1);
        return x.b.append(c.x.b).append("</").append(name).append("Result></").append(name)
                .append("Response></soap:Body></soap:Envelope>").toString();
    }

    // Actions

    private void getClasses(Call c) throws Exception {
        Date[] range = c.days();
        list(c, "Classes", "classes", cls -> within(date(cls, "StartDateTime"), range)
                && matches(c.ids("ClassIDs"), cls.opt("ID"))
                && matches(c.ids("ClassDescriptionIDs"), cls.opt("DescriptionID"))
                && matches(c.ids("ProgramIDs"), program(c, cls).opt("ID"))
                && !(c.flag("HideCanceledClasses") && cls.optBoolean("IsCanceled")),
                (c2, cls) -> classData(c, cls, c.text("ClientID"), false, null));
    }

    private void getEnrollments(Call c) throws Exception {
        Date from = c.days()[0];
        List<String> ids = new ArrayList<String>();
        for (String id : new LinkedHashSet<String>(items(c.table("classes")).stream()
                .map(cls -> cls.optString("ClassScheduleID")).collect(Collectors.toList()))) {
            List<JSONObject> classes = scheduleClasses(c, id);
            JSONObject program = program(c, classes.get(0));
            if ("Enrollment".equals(program.optString("ScheduleType")) && matches(c.ids("ProgramIDs"), program.opt("ID"))
                    && !date(classes.get(classes.size() - 1), "StartDateTime").before(from)) {
                ids.add(id);
            }
        }
        schedules(c, "Enrollments", ids);
    }

    /** Applies a booking change to every class and client named, writing the classes. */
    private void bookings(Call c, Booking booking) throws Exception {
        c.x.open("Classes");
        for (String classId : c.ids("ClassIDs")) {
            JSONObject cls = c.get("classes", classId);
            for (String clientId : c.ids("ClientIDs")) {
                JSONObject client = c.get("clients", clientId);
                String message = booking.apply(c, cls, client);
                c.failed(message);
                classData(c, cls, clientId, false, client, message);
            }
        }
        c.x.close("Classes");
    }

    private void addClientsToEnrollments(Call c) throws Exception {
        c.x.open("Enrollments");
        for (String id : c.ids("ClassScheduleIDs")) {
            for (String clientId : c.ids("ClientIDs")) {
                JSONObject client = c.get("clients", clientId);
                String message = enroll(c, id, client, c.date("EnrollDateForward"));
                c.failed(message);
                schedule(c, id, client, message);
            }
        }
        c.x.close("Enrollments");
    }

    private void updateClientVisits(Call c) throws Exception {
        c.x.open("Visits");
        for (Element element : children(child(c.request, "Visits"))) {
            JSONObject visit = StubServer.find(c.table("visits"), "ID", text(element, "ID"));
            if (visit == null) {
                throw new Fail(FAILED, "No visit with the id " + text(element, "ID") + ".");
            }
            visit(c, visit.put("SignedIn", "true".equals(text(element, "SignedIn"))));
        }
        c.x.close("Visits");
    }

    private void getActiveSessionTimes(Call c) throws Exception {
        Date from = c.date("StartDateTime");
        Date to = c.date("EndDateTime");
        TreeSet<Date> times = new TreeSet<Date>();
        for (String typeId : c.ids("SessionTypeIDs")) {
            long length = c.get("sessionTypes", typeId).getInt("DefaultTimeLength") * MINUTE;
            for (Window window : windows(c, typeId, c.days(from, to))) {
                for (long t = window.start.getTime(); t + length <= window.end.getTime(); t += 30 * MINUTE) {
                    Date start = new Date(t);
                    if ((from == null || !start.before(from)) && (to == null || !start.after(to))
                            && t > System.currentTimeMillis() && free(c, window.staffId, start, new Date(t + length))) {
                        times.add(start);
                    }
                }
            }
        }
        c.x.open("Times");
        for (Date time : times) {
            c.x.leaf("dateTime", time);
            c.count++;
        }
        c.x.close("Times");
    }

    private void getBookableItems(Call c) throws Exception {
        c.x.open("ScheduleItems");
        for (String typeId : c.ids("SessionTypeIDs")) {
            JSONObject type = c.get("sessionTypes", typeId);
            for (Window window : windows(c, typeId, c.days())) {
                c.x.open("ScheduleItem").leaf("ID", ++c.count);
                ref(c, "Staff", "staff", window.staffId);
                sessionType(c, type);
                c.x.leaf("StartDateTime", window.start).leaf("EndDateTime", window.end).leaf("BookableEndDateTime",
                        new Date(window.end.getTime() - type.getInt("DefaultTimeLength") * MINUTE));
                ref(c, "Location", "locations", window.locationId);
                c.x.close("ScheduleItem");
            }
        }
        c.x.close("ScheduleItems");
    }

    private void addOrUpdateAppointments(Call c) throws Exception {
        Element element = child(c.request, "Appointments/Appointment");
        JSONObject client = c.get("clients", text(element, "ClientID"));
        JSONObject appointment;
        String message;
        if (text(element, "ID") != null) {
            appointment = StubServer.find(c.table("appointments"), "ID", text(element, "ID"));
            // Every cancel refusal speaks of cancelling: the app picks its message by that word.
            if (appointment == null || "Cancelled".equals(appointment.optString("Status"))) {
                throw new Fail(FAILED, "This appointment cannot be cancelled: it is unknown or already cancelled.");
            }
            Date start = date(appointment, "StartDateTime");
            message = !client.getString("ID").equals(appointment.optString("ClientID"))
                    ? "This appointment cannot be cancelled."
                    : cancelRule(c, start, "LateCancel".equals(text(element, "Execute")));
            if (message == null) {
                replace(c.table("appointments"), appointment.put("Status", "Cancelled"), null);
                cancelVisit(c, StubServer.find(c.table("visits"), "AppointmentID", appointment.get("ID")), !late(c, start));
            }
        } else {
            appointment = draft(element, client);
            message = bookAppointment(c, appointment, client);
        }
        c.failed(message);
        c.x.open("Appointments");
        appointment(c, appointment, message);
        c.x.close("Appointments");
    }

    private void clients(Call c, boolean withCard) throws Exception {
        c.x.open("Clients");
        for (String id : c.ids("ClientIDs")) {
            client(c, c.get("clients", id), withCard, null);
            c.count++;
        }
        c.x.close("Clients");
    }

    private void addOrUpdateClients(Call c) throws Exception {
        Element element = child(c.request, "Clients/Client");
        String id = text(element, "ID");
        JSONObject client = id == null ? new JSONObject() : c.get("clients", id);
        JSONObject merged = copy(client);
        List<String> messages = new ArrayList<String>();
        for (Element field : children(element)) {
            String name = field.getLocalName();
            String value = text(field, ".");
            if (name.equals("HomeLocation")) {
                merged.put("HomeLocationID", text(field, "ID"));
            } else if (name.equals("ClientCreditCard")) {
                String number = text(field, "CardNumber");
                if (!luhn(number)) {
                    messages.add("The card number is invalid.");
                    continue;
                }
                JSONObject card = new JSONObject().put("CardType", number.startsWith("4") ? "Visa"
                        : number.startsWith("5") ? "MasterCard" : number.startsWith("3") ? "AmericanExpress" : "Other")
                        .put("LastFour", number.substring(number.length() - 4));
                for (String key : new String[] {"CardHolder", "ExpMonth", "ExpYear", "Address", "City", "PostalCode"}) {
                    card.putOpt(key, text(field, key));
                }
                merged.put(name, card);
            } else if (!name.equals("ID")) {
                merged.put(name, name.equals("EmailOptIn") || name.equals("LiabilityRelease")
                        ? (Object) "true".equals(value) : value == null ? "" : value);
            }
        }
        List<String> required = new ArrayList<String>(Arrays.asList("FirstName", "LastName", "Email"));
        if (id == null) {
            required.addAll(Arrays.asList("Username", "Password"));
            for (int i = 0; i < c.table("requiredFields").length(); i++) {
                String field = c.table("requiredFields").getString(i);
                required.add(field.equals("EmergContact") ? "EmergencyContactInfoName" : field.equals("IsMale") ? "Gender" : field);
            }
        }
        for (String field : required) {
            if (merged.optString(field).trim().isEmpty()) {
                messages.add(field + " is required.");
            }
        }
        String email = merged.optString("Email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            messages.add("The email address is invalid.");
        }
        JSONObject sameUsername = findClient(c, "Username", merged.optString("Username", null));
        if (sameUsername != null && sameUsername != client) {
            messages.add("The username is already in use.");
        }
        if (!messages.isEmpty()) {
            c.failed(messages.get(0));
        } else if (id == null) {
            c.table("clients").put(merged.put("ID", String.valueOf(server.newId())).put("AccountBalance", 0.0)
                    .put("Inactive", false).put("IsProspect", true).put("EmailOptIn", merged.optBoolean("EmailOptIn"))
                    .put("MobilePhone", merged.optString("MobilePhone")).put("HomePhone", merged.optString("HomePhone")));
        } else {
            replace(c.table("clients"), client, merged);
        }
        c.x.open("Clients");
        client(c, merged, false, messages.isEmpty() ? null : messages);
        c.x.close("Clients");
    }

    private void visits(Call c, boolean unpaidOnly) throws Exception {
        String clientId = c.get("clients", c.text("ClientID")).getString("ID");
        Date[] range = c.days();
        list(c, "Visits", "visits", v -> clientId.equals(v.optString("ClientID"))
                && within(date(base(c, v), "StartDateTime"), range) && !(unpaidOnly && v.has("ClientServiceID")),
                this::visit);
    }

    private void getClientServices(Call c) throws Exception {
        String clientId = c.get("clients", c.text("ClientID")).getString("ID");
        List<String> programIds = programIds(c);
        list(c, "ClientServices", "clientServices", s -> clientId.equals(s.optString("ClientID"))
                && matches(programIds, s.opt("ProgramID")) && (current(s, new Date()) || !c.flag("ShowActiveOnly")),
                (c2, s) -> {
                    c.x.open("ClientService").scalars(s).leaf("Current", current(s, new Date()));
                    ref(c, "Program", "programs", s.opt("ProgramID"));
                    c.x.close("ClientService");
                });
    }

    private void getServices(Call c) throws Exception {
        List<String> programIds = programIds(c);
        if (c.text("ClassID") != null) {
            programIds.add(program(c, c.get("classes", c.text("ClassID"))).getString("ID"));
        }
        if (c.text("ClassScheduleID") != null) {
            programIds.add(program(c, scheduleClasses(c, c.text("ClassScheduleID")).get(0)).getString("ID"));
        }
        list(c, "Services", "services", s -> matches(programIds, s.opt("TypeGroupID")), (c2, s) -> c.x.open("Service")
                .scalars(s).leaf("TypeGroup", c.get("programs", s.get("TypeGroupID")).get("Name")).close("Service"));
    }

    /** The ProgramIDs of the request and the programs of its SessionTypeIDs. */
    private List<String> programIds(Call c) throws Exception {
        List<String> programIds = c.ids("ProgramIDs");
        for (String typeId : c.ids("SessionTypeIDs")) {
            programIds.add(c.get("sessionTypes", typeId).getString("ProgramID"));
        }
        return programIds;
    }

    private void checkout(Call c) throws Exception {
        JSONObject client = c.get("clients", c.text("ClientID"));
        List<Element> cart = children(child(c.request, "CartItems"));
        if (cart.isEmpty()) {
            throw new Fail(INVALID, "The shopping cart is empty.");
        }
        double subTotal = 0;
        double discountTotal = 0;
        double taxTotal = 0;
        List<JSONObject> lines = new ArrayList<JSONObject>();
        for (Element item : cart) {
            JSONObject service = c.get("services", text(item, "Item/ID"));
            int quantity = text(item, "Quantity") == null ? 1 : Integer.parseInt(text(item, "Quantity"));
            double discount = number(text(item, "DiscountAmount"));
            double price = service.getDouble("OnlinePrice") - discount;
            // tax per service truncated to cents, as the app totals it
            double tax = Math.floor(price * service.optDouble("TaxRate", 0) * 100 + 1e-6) / 100;
            subTotal += service.getDouble("OnlinePrice") * quantity;
            discountTotal += discount * quantity;
            taxTotal += tax * quantity;
            lines.add(new JSONObject().put("service", service).put("Quantity", quantity)
                    .put("Discount", money(discount * quantity)).put("Price", money(price * quantity))
                    .put("Tax", money(tax * quantity)).putOpt("PromotionCode", text(item, "PromotionCode")));
        }
        double total = money(subTotal - discountTotal + taxTotal);
        Element debitInfo = child(c.request, "Payments/DebitAccountInfo");
        Element cardInfo = child(c.request, "Payments/CreditCardInfo");
        Element storedInfo = child(c.request, "Payments/StoredCardInfo");
        Element card = cardInfo != null ? cardInfo : storedInfo;
        double debit = debitInfo == null ? 0 : number(text(debitInfo, "Amount"));
        double cardAmount = card == null ? 0 : number(text(card, "Amount"));
        JSONObject storedCard = client.optJSONObject("ClientCreditCard");
        String message = null;
        if ((debitInfo != null || card != null) && Math.abs(debit + cardAmount - total) > 0.005) {
            message = String.format(Locale.US, "Payment amount does not match the cart total of %.2f", total);
        } else if (debit > client.optDouble("AccountBalance", 0) + 0.005) {
            message = "The client's account balance is too low for this payment.";
        } else if (cardInfo != null && !luhn(text(cardInfo, "CreditCardNumber"))) {
            message = "The card number is invalid.";
        } else if (storedInfo != null && (storedCard == null
                || !storedCard.optString("LastFour").equals(text(storedInfo, "LastFour")))) {
            message = "Invalid card: the client has no stored card ending in " + text(storedInfo, "LastFour") + ".";
        } else if (cardAmount > 0 && !server.isCardPaymentsAccepted()) {
            message = "The card payment was declined by the billing service.";
        }
        int saleId = server.newId();
        if (message == null) {
            client.put("AccountBalance", money(client.optDouble("AccountBalance", 0) - debit));
            for (JSONObject line : lines) {
                JSONObject service = line.getJSONObject("service");
                int count = service.optInt("Count", 1) * line.getInt("Quantity");
                Calendar expires = Calendar.getInstance();
                expires.add(Calendar.DAY_OF_YEAR, service.optInt("days", 30));
                c.table("clientServices").put(new JSONObject().put("ID", server.newId())
                        .put("ClientID", client.get("ID")).put("Name", service.get("Name"))
                        .put("ProgramID", service.get("TypeGroupID")).put("PaymentDate", new Date())
                        .put("ActiveDate", new Date()).put("ExpirationDate", expires.getTime())
                        .put("Count", count).put("Remaining", count));
                c.table("sales").put(copy(line).put("ID", saleId).put("ClientID", client.get("ID"))
                        .put("SaleDateTime", new Date()).put("LocationID", service.opt("LocationID"))
                        .put("Description", service.get("Name")).put("Returned", false)
                        .put("AmountPaid", money(line.getDouble("Price") + line.getDouble("Tax"))));
            }
            message = bookWithCart(c, cart.get(0), client);
        }
        c.failed(message);
        c.x.open("ShoppingCart").leaf("ID", saleId).open("CartItems");
        for (int i = 0; i < lines.size(); i++) {
            c.x.open("CartItem").leaf("ID", i + 1).open("Item").scalars(lines.get(i).getJSONObject("service"))
                    .close("Item").leaf("DiscountAmount", lines.get(i).get("Discount"))
                    .leaf("Quantity", lines.get(i).get("Quantity")).close("CartItem");
        }
        c.x.close("CartItems").leaf("SubTotal", money(subTotal)).leaf("DiscountTotal", money(discountTotal))
                .leaf("TaxTotal", money(taxTotal)).leaf("GrandTotal", total).close("ShoppingCart");
    }

    /** Books what rides on the first cart item: classes, an appointment or an enrollment. */
    private String bookWithCart(Call c, Element item, JSONObject client) throws Exception {
        String message = null;
        for (String classId : ids(item, "ClassIDs")) {
            message = first(message, book(c, c.get("classes", classId), client, false));
        }
        for (String scheduleId : ids(item, "EnrollmentIDs")) {
            message = first(message, enroll(c, scheduleId, client, null));
        }
        Element element = child(item, "Appointments/Appointment");
        return element == null ? message : first(message, bookAppointment(c, draft(element, client), client));
    }

    // FunctionDataXml

    private void runFunction(Call c) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (Element param : children(child(c.request, "FunctionParams"))) {
            params.put(text(param, "ParamName"), text(param, "ParamValue"));
        }
        Rows rows = functions.get(c.text("FunctionName"));
        if (rows == null) {
            throw new Fail(INVALID, "Unknown function " + c.text("FunctionName") + ".");
        }
        c.x.open("Results");
        for (JSONObject row : rows.of(c, params)) {
            c.x.open("Row").scalars(row);
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (row.opt(key) instanceof JSONObject) {
                    entity(key).write(c, row.getJSONObject(key));
                }
            }
            c.x.close("Row");
            c.count++;
        }
        c.x.close("Results");
    }

    private List<JSONObject> waitlistRows(Call c, Map<String, String> params) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        Map<String, Integer> positions = new HashMap<String, Integer>();
        for (JSONObject entry : items(c.table("waitlist"))) {
            String classId = entry.optString("ClassID");
            // Waiting clients count from 1: the app takes position 0 for a client already moved
            // from the waitlist into the class (ProfileMyClassesFragment) and shows "#1" first.
            int position = positions.containsKey(classId) ? positions.get(classId) + 1 : 1;
            positions.put(classId, position);
            if (entry.optString("ClientID").equals(params.get("ClientID"))) {
                JSONObject cls = c.get("classes", classId);
                JSONObject client = c.get("clients", entry.get("ClientID"));
                JSONObject description = c.get("descriptions", cls.get("DescriptionID"));
                JSONObject staff = c.get("staff", cls.get("StaffID"));
                Object start = cls.get("StartDateTime");
                Object end = cls.get("EndDateTime");
                rows.add(copy(entry).put("Position", position).put("FirstName", client.get("FirstName"))
                        .put("LastName", client.get("LastName")).put("ClassScheduleID", cls.get("ClassScheduleID"))
                        .put("ClassDescriptionID", description.get("ID")).put("ClassName", description.get("Name"))
                        .putOpt("ClassDescription", description.opt("Description"))
                        .put("SessionTypeID", description.get("SessionTypeID")).put("ClassDate", start)
                        .put("StartTime", start).put("EndTime", end).put("StartDateTime", start).put("EndDateTime", end)
                        .put("TrainerID", staff.get("ID")).put("TrFirstName", staff.get("FirstName"))
                        .put("TrLastName", staff.get("LastName")).putOpt("Bio", staff.opt("Bio")).put("Web", true)
                        .put("LocationID", cls.get("LocationID")).put("Confirmed", false)
                        .put("LocationName", c.get("locations", cls.get("LocationID")).get("Name")));
            }
        }
        return rows;
    }

    private List<JSONObject> promoCodeRows(Call c, Map<String, String> params) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject promo : items(c.table("promoCodes"))) {
            String code = promo.getString("PromotionCode");
            long used = items(c.table("sales")).stream().filter(s -> code.equals(s.optString("PromotionCode"))
                    && s.optString("ClientID").equals(params.get("ClientID"))).count();
            Date close = date(promo, "CloseDate");
            if (code.equalsIgnoreCase(params.get("PromoCode")) && close.after(new Date())
                    && used < promo.optInt("MaxNumberOfUses", Integer.MAX_VALUE)) {
                rows.add(copy(promo).put("NumPromoUsed", used)
                        .put("DaysFromCloseDate", (close.getTime() - System.currentTimeMillis()) / (24 * HOUR))
                        .put("CloseDate", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(close)));
            }
        }
        return rows;
    }

    // Bookings

    /** Books a client into a class or its waitlist; the failure message, or null. */
    private String book(Call c, JSONObject cls, JSONObject client, boolean waitlist) throws Exception {
        String clientId = client.getString("ID");
        JSONObject entry = null;
        for (JSONObject e : items(c.table("waitlist"))) {
            entry = e.optString("ClassID").equals(cls.optString("ID")) && clientId.equals(e.optString("ClientID")) ? e : entry;
        }
        if (visit(c, cls, clientId) != null) {
            return "The client is already booked into this class.";
        } else if (date(cls, "StartDateTime").before(new Date()) || cls.optBoolean("IsCanceled")) {
            return "The class is not available: it has started or is canceled.";
        } else if (waitlist) {
            if (entry != null) {
                return "The client is already on the waitlist of this class.";
            }
            c.table("waitlist").put(new JSONObject().put("ID", server.newId()).put("ClientID", clientId)
                    .put("ClassID", cls.get("ID")).put("RequestDateTime", new Date()));
            return null;
        } else if (isFull(c, cls)) {
            return "The class is full.";
        }
        JSONObject service = payingService(c, clientId, program(c, cls), date(cls, "StartDateTime"), 1);
        if (service == null) {
            return needsPayment(client, "ClassID: " + cls.get("ID"), "class");
        }
        addVisit(c, client, "ClassID", cls.get("ID"), service);
        replace(c.table("waitlist"), entry, null);
        return null;
    }

    /**
     * Books a client into a class of the site as the gym's own booking page does (the live-edit
     * page of {@link JsonService}); the failure message, or null.
     */
    String bookOnline(JSONObject site, String classId, String clientId) throws Exception {
        Call c = new Call(null);
        c.site = site;
        try {
            return book(c, c.get("classes", classId), c.get("clients", clientId), false);
        } catch (Fail f) {
            return f.getMessage();
        }
    }

    /** Takes a client out of a class; a late cancel inside the window keeps the session used. */
    private String unbook(Call c, JSONObject cls, JSONObject client) throws Exception {
        JSONObject visit = visit(c, cls, client.getString("ID"));
        Date start = date(cls, "StartDateTime");
        String message = visit == null ? "The client is not booked into this class."
                : cancelRule(c, start, c.flag("LateCancel"));
        if (message == null) {
            cancelVisit(c, visit, !late(c, start));
        }
        return message;
    }

    /** Why a booking starting then cannot be cancelled, or null. */
    private String cancelRule(Call c, Date start, boolean lateCancel) {
        if (start.before(new Date())) {
            return "It has started; the client cannot cancel it.";
        }
        return late(c, start) && !lateCancel ? "Too late to cancel: it starts inside the " + lateCancelHours(c)
                + " hour cancellation window; only a late cancel is possible." : null;
    }

    private boolean late(Call c, Date start) {
        return start.getTime() - System.currentTimeMillis() < lateCancelHours(c) * HOUR;
    }

    private int lateCancelHours(Call c) {
        return ((Number) server.table(c.site, "lateCancelHours")).intValue();
    }

    /** Enrolls a client into the coming classes of a class schedule; the failure message, or null. */
    private String enroll(Call c, String scheduleId, JSONObject client, Date from) throws Exception {
        List<JSONObject> classes = new ArrayList<JSONObject>();
        for (JSONObject cls : scheduleClasses(c, scheduleId)) {
            Date start = date(cls, "StartDateTime");
            if (start.after(new Date()) && (from == null || !start.before(dayStart(from, 0)))
                    && visit(c, cls, client.getString("ID")) == null) {
                classes.add(cls);
                if (isFull(c, cls)) {
                    return "The enrollment is full.";
                }
            }
        }
        if (classes.isEmpty()) {
            return "The client is already enrolled.";
        }
        JSONObject service = payingService(c, client.getString("ID"), program(c, classes.get(0)),
                date(classes.get(0), "StartDateTime"), classes.size());
        if (service == null) {
            return needsPayment(client, "ClassScheduleID: " + scheduleId, "enrollment");
        }
        for (JSONObject cls : classes) {
            addVisit(c, client, "ClassID", cls.get("ID"), service);
        }
        return null;
    }

    /** An appointment as a request's Appointment element asks for it. */
    private static JSONObject draft(Element element, JSONObject client) throws Exception {
        JSONObject appointment = new JSONObject().put("ClientID", client.get("ID"))
                .put("StartDateTime", date(text(element, "StartDateTime")));
        for (String key : DRAFT_KEYS) {
            appointment.putOpt(key, text(element, key));
        }
        return appointment;
    }

    /** Books an appointment drafted with the client, staff, session type and start. */
    private String bookAppointment(Call c, JSONObject appointment, JSONObject client) throws Exception {
        JSONObject type = c.get("sessionTypes", appointment.opt("SessionTypeID"));
        Date start = date(appointment, "StartDateTime");
        Date end = new Date(start.getTime() + type.getInt("DefaultTimeLength") * MINUTE);
        appointment.put("EndDateTime", end).put("Status", "Booked").put("StaffRequested", true);
        String staffId = appointment.optString("StaffID");
        boolean available = windows(c, type.getString("ID"), c.days(start, start)).stream().anyMatch(w ->
                w.staffId.equals(staffId) && !start.before(w.start) && !end.after(w.end));
        if (!available || start.before(new Date()) || !free(c, staffId, start, end)) {
            return "That time slot is not available.";
        }
        JSONObject service = payingService(c, client.getString("ID"), c.get("programs", type.get("ProgramID")), start, 1);
        if (service == null) {
            return needsPayment(client, "SessionTypeID: " + type.get("ID"), "appointment");
        }
        c.table("appointments").put(appointment.put("ID", server.newId()));
        addVisit(c, client, "AppointmentID", appointment.get("ID"), service);
        return null;
    }

    private static String needsPayment(JSONObject client, String what, String kind) {
        return client.optString("FirstName") + " " + client.optString("LastName") + " Needs payment "
                + what + " - Client has no way to pay for " + kind + ".";
    }

    /** The client's current service of that program with enough sessions left, or null. */
    private JSONObject payingService(Call c, String clientId, JSONObject program, Date when, int sessions) {
        return items(c.table("clientServices")).stream().filter(s -> clientId.equals(s.optString("ClientID"))
                && current(s, when) && program.optString("ID").equals(s.optString("ProgramID"))
                && s.optInt("Remaining") >= sessions).findFirst().orElse(null);
    }

    private void addVisit(Call c, JSONObject client, String key, Object id, JSONObject service) throws Exception {
        service.put("Remaining", service.getInt("Remaining") - 1);
        c.table("visits").put(new JSONObject().put("ID", server.newId()).put("ClientID", client.get("ID"))
                .put(key, id).put("ClientServiceID", service.get("ID")).put("SignedIn", false));
    }

    /** Removes a visit, giving its session back unless it was a late cancel. */
    private void cancelVisit(Call c, JSONObject visit, boolean giveBack) throws Exception {
        if (visit == null) {
            return;
        }
        JSONObject service = StubServer.find(c.table("clientServices"), "ID", visit.opt("ClientServiceID"));
        if (giveBack && service != null) {
            service.put("Remaining", service.getInt("Remaining") + 1);
        }
        replace(c.table("visits"), visit, null);
    }

    private boolean isFull(Call c, JSONObject cls) {
        int booked = booked(c, cls);
        return booked >= cls.optInt("MaxCapacity") || booked >= cls.optInt("WebCapacity");
    }

    private int booked(Call c, JSONObject cls) {
        return cls.optInt("booked") + (int) items(c.table("visits")).stream()
                .filter(v -> cls.optString("ID").equals(v.optString("ClassID"))).count();
    }

    private JSONObject visit(Call c, JSONObject cls, String clientId) {
        return items(c.table("visits")).stream().filter(v -> cls.optString("ID").equals(v.optString("ClassID"))
                && v.optString("ClientID").equals(clientId)).findFirst().orElse(null);
    }

    /** A staff member's working hours on one day. */
    private static final class Window {
        final Date start;
        final Date end;
        final String staffId;
        final String locationId;

        Window(Date day, JSONObject availability) {
            start = at(day, availability.optString("from"));
            end = at(day, availability.optString("to"));
            staffId = availability.optString("StaffID");
            locationId = availability.optString("LocationID");
        }
    }

    /** The working hours, within the day range, of the staff who give that session type. */
    private List<Window> windows(Call c, String sessionTypeId, Date[] range) {
        List<Window> windows = new ArrayList<Window>();
        for (JSONObject availability : items(c.table("availability"))) {
            for (Date day = range[0]; day.before(range[1]); day = dayStart(day, 1)) {
                Window window = new Window(day, availability);
                if (ids(availability.optJSONArray("SessionTypeIDs")).contains(sessionTypeId) && window.end.after(new Date())) {
                    windows.add(window);
                }
            }
        }
        return windows;
    }

    /** Whether the staff member has no appointment at that time. */
    private boolean free(Call c, String staffId, Date start, Date end) {
        return items(c.table("appointments")).stream().noneMatch(a -> staffId.equals(a.optString("StaffID"))
                && overlaps(a, start, end));
    }

    private static boolean overlaps(JSONObject a, Date start, Date end) {
        return start != null && end != null && date(a, "StartDateTime").before(end) && date(a, "EndDateTime").after(start);
    }

    private static boolean current(JSONObject service, Date when) {
        Date active = date(service, "ActiveDate");
        Date expires = date(service, "ExpirationDate");
        return service.optInt("Remaining") > 0 && (active == null || !active.after(when))
                && (expires == null || !expires.before(when));
    }

    // Writers

    /** Writes the items of a table that the filter (null: all) keeps, counting them. */
    private void list(Call c, String tag, String table, Filter filter, Writer writer) throws Exception {
        c.x.open(tag);
        for (JSONObject item : items(c.table(table))) {
            if (filter == null || filter.keep(item)) {
                writer.write(c, item);
                c.count++;
            }
        }
        c.x.close(tag);
    }

    /** Writes an object's own elements under the tag. */
    private static Writer entity(String tag) {
        return (c, item) -> c.x.open(tag).scalars(item).close(tag);
    }

    /** Writes the object of a table with that id under the tag; nothing for a null id. */
    private void ref(Call c, String tag, String table, Object id) throws Exception {
        if (id != null) {
            entity(tag).write(c, c.get(table, id));
        }
    }

    private void sessionType(Call c, JSONObject type) throws Exception {
        c.x.open("SessionType").scalars(type)
                .leaf("ProgramName", c.get("programs", type.get("ProgramID")).get("Name")).close("SessionType");
    }

    private JSONObject program(Call c, JSONObject cls) throws Exception {
        JSONObject description = c.get("descriptions", cls.get("DescriptionID"));
        return c.get("programs", c.get("sessionTypes", description.get("SessionTypeID")).get("ProgramID"));
    }

    private void classData(Call c, JSONObject cls, String clientId, boolean visits, JSONObject client,
            String... messages) throws Exception {
        int booked = booked(c, cls);
        long waiting = items(c.table("waitlist")).stream().filter(e -> cls.optString("ID").equals(e.optString("ClassID"))).count();
        boolean open = date(cls, "StartDateTime").after(new Date()) && !cls.optBoolean("IsCanceled");
        c.x.open("Class").scalars(cls).leaf("TotalBooked", booked).leaf("WebBooked", booked)
                .leaf("TotalBookedWaitlist", waiting).leaf("IsAvailable", open && !isFull(c, cls))
                .leaf("IsWaitlistAvailable", open && isFull(c, cls)).leaf("Active", true)
                .leaf("IsCanceled", cls.optBoolean("IsCanceled")).leaf("HideCancel", false).leaf("Substitute", false)
                .leaf("IsEnrolled", clientId != null && visit(c, cls, clientId) != null);
        ref(c, "Staff", "staff", cls.opt("StaffID"));
        ref(c, "Location", "locations", cls.opt("LocationID"));
        ref(c, "Resource", "resources", cls.opt("ResourceID"));
        description(c, c.get("descriptions", cls.get("DescriptionID")));
        if (visits) {
            list(c, "Visits", "visits", v -> cls.optString("ID").equals(v.optString("ClassID")), this::visit);
        }
        clientAndMessages(c, client, messages);
        c.x.close("Class");
    }

    private void clientAndMessages(Call c, JSONObject client, String... messages) throws Exception {
        if (client != null) {
            c.x.open("Clients");
            client(c, client, false, null);
            c.x.close("Clients");
        }
        if (messages.length > 0 && messages[0] != null) {
            c.x.strings("Messages", new JSONArray(Arrays.asList(messages)));
        }
    }

    private void description(Call c, JSONObject description) throws Exception {
        JSONObject type = c.get("sessionTypes", description.get("SessionTypeID"));
        c.x.open("ClassDescription").scalars(description);
        ref(c, "Program", "programs", type.get("ProgramID"));
        sessionType(c, type);
        c.x.close("ClassDescription");
    }

    private void schedules(Call c, String tag, List<String> ids) throws Exception {
        c.x.open(tag);
        for (String id : ids) {
            schedule(c, id, null, null);
            c.count++;
        }
        c.x.close(tag);
    }

    /** Writes the class schedule made of the classes with that ClassScheduleID. */
    private void schedule(Call c, String id, JSONObject client, String message) throws Exception {
        List<JSONObject> classes = scheduleClasses(c, id);
        JSONObject first = classes.get(0);
        Date last = date(classes.get(classes.size() - 1), "StartDateTime");
        boolean[] days = new boolean[7];
        for (JSONObject cls : classes) {
            Calendar day = Calendar.getInstance();
            day.setTime(date(cls, "StartDateTime"));
            days[day.get(Calendar.DAY_OF_WEEK) - 1] = true;
        }
        c.x.open("ClassSchedule").leaf("ID", id);
        for (int i = 0; i < 7; i++) {
            c.x.leaf(WEEK_DAYS[i], days[i]);
        }
        c.x.leaf("StartTime", first.get("StartDateTime")).leaf("EndTime", first.get("EndDateTime"))
                .leaf("StartDate", dayStart(date(first, "StartDateTime"), 0)).leaf("EndDate", dayStart(last, 0))
                .leaf("IsAvailable", last.after(new Date()));
        ref(c, "Staff", "staff", first.opt("StaffID"));
        ref(c, "Location", "locations", first.opt("LocationID"));
        description(c, c.get("descriptions", first.get("DescriptionID")));
        c.x.open("Classes");
        for (JSONObject cls : classes) {
            classData(c, cls, client == null ? null : client.getString("ID"), false, null);
        }
        c.x.close("Classes");
        clientAndMessages(c, client, message);
        c.x.close("ClassSchedule");
    }

    private void client(Call c, JSONObject client, boolean withCard, List<String> messages) throws Exception {
        c.x.open("Client").scalars(client);
        if (withCard && client.has("ClientCreditCard")) {
            entity("ClientCreditCard").write(c, client.getJSONObject("ClientCreditCard"));
        }
        ref(c, "HomeLocation", "locations", client.opt("HomeLocationID"));
        if (messages != null) {
            c.x.strings("Messages", new JSONArray(messages));
        }
        c.x.close("Client");
    }

    /** Writes a client's id and names. */
    private void clientNames(Call c, Object clientId) throws Exception {
        JSONObject client = c.get("clients", clientId);
        c.x.open("Client").leaf("ID", client.get("ID")).leaf("FirstName", client.get("FirstName"))
                .leaf("LastName", client.get("LastName")).close("Client");
    }

    /** The class or appointment a visit is for. */
    private JSONObject base(Call c, JSONObject visit) throws Exception {
        return visit.has("ClassID") ? c.get("classes", visit.get("ClassID")) : c.get("appointments", visit.get("AppointmentID"));
    }

    private void visit(Call c, JSONObject visit) throws Exception {
        JSONObject base = base(c, visit);
        String name = visit.has("ClassID") ? c.get("descriptions", base.get("DescriptionID")).getString("Name")
                : c.get("sessionTypes", base.get("SessionTypeID")).getString("Name");
        c.x.open("Visit").scalars(visit).leaf("Name", name).leaf("StartDateTime", base.get("StartDateTime"))
                .leaf("EndDateTime", base.get("EndDateTime")).leaf("WebSignup", true).leaf("MakeUp", false);
        clientNames(c, visit.get("ClientID"));
        ref(c, "Staff", "staff", base.opt("StaffID"));
        ref(c, "Location", "locations", base.opt("LocationID"));
        c.x.close("Visit");
    }

    private void appointment(Call c, JSONObject appointment, String message) throws Exception {
        c.x.open("Appointment").scalars(appointment);
        ref(c, "Staff", "staff", appointment.opt("StaffID"));
        ref(c, "Location", "locations", appointment.opt("LocationID"));
        JSONObject type = c.get("sessionTypes", appointment.opt("SessionTypeID"));
        sessionType(c, type);
        ref(c, "Program", "programs", type.get("ProgramID"));
        clientNames(c, appointment.get("ClientID"));
        clientAndMessages(c, null, message);
        c.x.close("Appointment");
    }

    private void saleItem(Call c, JSONObject sale) throws Exception {
        c.x.open("SaleItem").open("Sale").leaf("ID", sale.get("ID")).leaf("SaleDateTime", sale.get("SaleDateTime"))
                .leaf("SaleDate", sale.get("SaleDateTime")).leaf("SaleTime", sale.get("SaleDateTime"));
        ref(c, "Location", "locations", sale.opt("LocationID"));
        c.x.close("Sale").scalars(sale).close("SaleItem");
    }

    // Helpers

    /** One request: its elements, the gym's state and the answer being written. */
    private final class Call {
        final Element request;
        JSONObject site;
        Xml x = new Xml();
        String status = "Success";
        String message;
        int count;

        Call(Element request) {
            this.request = request;
        }

        String text(String path) {
            return SoapService.text(request, path);
        }

        List<String> ids(String wrapper) {
            return SoapService.ids(request, wrapper);
        }

        boolean flag(String path) {
            return "true".equals(text(path));
        }

        Date date(String path) throws Exception {
            return SoapService.date(text(path));
        }

        /** The calendar days from StartDate to EndDate, both inclusive: {from, to exclusive}. */
        Date[] days() throws Exception {
            return days(date("StartDate"), date("EndDate"));
        }

        Date[] days(Date start, Date end) {
            Date from = start == null ? new Date() : start;
            return new Date[] {dayStart(from, 0), dayStart(end == null ? from : end, 1)};
        }

        JSONArray table(String name) {
            return (JSONArray) server.table(site, name);
        }

        /** The object of a table with that id; unknown ids fail the request. */
        JSONObject get(String table, Object id) throws Fail {
            JSONObject item = StubServer.find(table(table), "ID", id);
            if (item == null) {
                throw new Fail(INVALID, "No item of " + table + " with the id " + id + ".");
            }
            return item;
        }

        /** Marks the request failed with its first message; null is no failure. */
        void failed(String message) {
            if (message != null && this.message == null) {
                status = FAILED;
                this.message = message;
            }
        }
    }

    /** A small XML writer: null values are left out, text is escaped, dates in the API format. */
    static final class Xml {
        final StringBuilder b = new StringBuilder();

        Xml open(String tag) {
            b.append('<').append(tag).append('>');
            return this;
        }

        Xml close(String tag) {
            b.append("</").append(tag).append('>');
            return this;
        }

        Xml leaf(String tag, Object value) {
            if (value != null && value != JSONObject.NULL) {
                String text = value instanceof Date
                        ? new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) value) : String.valueOf(value);
                open(tag);
                b.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        .replace("\"", "&quot;").replace("'", "&apos;"));
                close(tag);
            }
            return this;
        }

        /** The object's plain values, one element per key, but for the server's own keys. */
        Xml scalars(JSONObject object) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.opt(key);
                if (!(value instanceof JSONObject || value instanceof JSONArray) && !OWN_KEYS.contains(key)) {
                    leaf(key, value);
                }
            }
            return this;
        }

        Xml strings(String tag, JSONArray values) {
            open(tag);
            for (int i = 0; i < values.length(); i++) {
                leaf("string", values.opt(i));
            }
            return close(tag);
        }
    }

    static List<JSONObject> items(JSONArray array) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    static JSONObject copy(JSONObject object) throws Exception {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            copy.put(key, object.get(key));
        }
        return copy;
    }

    /** Puts the replacement (null: nothing) where the item is in the array. */
    private static void replace(JSONArray array, JSONObject item, JSONObject by) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == item) {
                if (by == null) {
                    array.remove(i);
                } else {
                    array.put(i, by);
                }
                return;
            }
        }
    }

    private JSONObject findClient(Call c, String key, String value) {
        return items(c.table("clients")).stream().filter(client -> value != null
                && value.equalsIgnoreCase(client.optString(key, null))).findFirst().orElse(null);
    }

    private List<JSONObject> scheduleClasses(Call c, String id) throws Fail {
        List<JSONObject> classes = items(c.table("classes")).stream()
                .filter(cls -> cls.optString("ClassScheduleID").equals(id)).collect(Collectors.toList());
        if (classes.isEmpty()) {
            throw new Fail(INVALID, "No class schedule with the id " + id + ".");
        }
        return classes;
    }

    /** Whether an id filter lets the value through: an empty filter lets everything through. */
    private static boolean matches(List<String> filter, Object value) {
        return filter.isEmpty() || filter.contains(String.valueOf(value));
    }

    private static boolean within(Date date, Date[] range) {
        return date != null && !date.before(range[0]) && date.before(range[1]);
    }

    private static Date dayStart(Date date, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, plusDays);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Date at(Date day, String time) {
        return new Date(dayStart(day, 0).getTime() + Integer.parseInt(time.substring(0, 2)) * HOUR
                + Integer.parseInt(time.substring(3, 5)) * MINUTE);
    }

    static Date date(JSONObject object, String key) {
        Object value = object.opt(key);
        return value instanceof Date ? (Date) value : null;
    }

    static Date date(String text) throws Exception {
        return text == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
    }

    private static double number(String text) {
        return text == null ? 0 : Double.parseDouble(text);
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String first(String message, String next) {
        return message != null ? message : next;
    }

    private static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private static List<String> ids(JSONArray array) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    // DOM access by local names, ignoring namespaces

    /** The element at a slash-separated path of local names ("." is the element itself), or null. */
    private static Element child(Element parent, String path) {
        Element element = parent;
        for (String name : path.split("/")) {
            Element found = null;
            for (Element e : children(element)) {
                found = found == null && name.equals(e.getLocalName()) ? e : found;
            }
            element = name.equals(".") ? element : found;
        }
        return element;
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                children.add((Element) n);
            }
        }
        return children;
    }

    /** The text of the element at the path; null when it is missing or empty. */
    private static String text(Element parent, String path) {
        Element element = child(parent, path);
        String text = element == null ? null : element.getTextContent();
        return text == null || text.isEmpty() ? null : text;
    }

    private static List<String> ids(Element parent, String wrapper) {
        List<String> ids = new ArrayList<String>();
        for (Element e : children(child(parent, wrapper))) {
            ids.add(e.getTextContent());
        }
        return ids;
    }
}

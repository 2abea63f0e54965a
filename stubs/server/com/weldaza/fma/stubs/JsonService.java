/*
 * Replacement server for the tests and the start (not part of the app): its JSON server, rewards
 * server and small web pages, computing each answer from the in-memory state.
 */
package com.weldaza.fma.stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON half of the replacement server for the tests and the start (see {@link StubServer}):
 * the app's JSON server ({@code /fma/api2/...}, {@code /fma/gcm/...}), the rewards server
 * ({@code /pkv/v1/business/...}, HTTP Basic after a challenge) and the small web pages the app
 * opens ({@code /fma/mobileapp/...}, {@code /web/payment} and its sign-in frame, {@code /web/logout},
 * a gym's live-edit booking page {@code /web/liveedit/...}).
 * <p>
 * The gym contact's back-end credentials go out encrypted with the scheme of the app's
 * SecureCryptUtil: AES/CBC/PKCS5Padding under the SHA-256 of the shared key text, Base64 of
 * IV followed by the cipher text.
 */
final class JsonService {

    private static final String CRYPT_KEY = "c29tZXNlY3JldGtleWZvcmZpdG5lc3Ntb2JpbGVhcHBz";
    private static final String[] ENCRYPTED = {"sourcename", "sourcepass", "username", "userpass"};
    private static final int PAGE_SIZE = 5;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    /** A one-pixel PNG for the promo images. */
    private static final String PIXEL_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGN44G/1HwAF5QJpjunUEAAAAABJRU5ErkJggg==";

    private final StubServer server;

    JsonService(StubServer server) {
        this.server = server;
    }

    /**
     * Answers one request: {status, content type, body (text or bytes)[, challenge header]}.
     */
    Object[] answer(String method, String path, Map<String, String> query, String authorization)
            throws Exception {
        if (path.startsWith("/pkv/v1/business/")) {
            return rewards(method, path.substring("/pkv/v1/business/".length()), query, authorization);
        } else if (path.startsWith("/fma/mobileapp/") && path.endsWith(".png")) {
            return new Object[] {"200", "image/png", Base64.getDecoder().decode(PIXEL_PNG)};
        } else if (path.startsWith("/web/liveedit/")) {
            return new Object[] {"200", HTML, liveEdit(path, query)};
        } else if (path.startsWith("/fma/mobileapp/") || path.startsWith("/web/")) {
            return new Object[] {"200", HTML, page(path, query)};
        } else if (path.startsWith("/fma/")) {
            return new Object[] {"200", JSON, api(path.substring("/fma".length()), query).toString()};
        }
        return new Object[] {"404", HTML, "<html><body>Not found</body></html>"};
    }

    // JSON server

    private Object api(String path, Map<String, String> query) throws Exception {
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        JSONObject data = server.data;
        JSONObject owner = data.getJSONObject("owners").optJSONObject(last);
        if (path.startsWith("/api2/check_user/")) {
            return owner == null ? new JSONObject().put("error", "Unknown application " + last + ".")
                    : new JSONObject().put("enabled", owner.optBoolean("enabled"));
        } else if (path.startsWith("/api2/all_gym/")) {
            if (owner == null) {
                return error("UnknownApplication", "Unknown application " + last + ".");
            }
            JSONArray gyms = new JSONArray();
            JSONArray ids = owner.optJSONArray("gyms");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject gym = server.gym(ids.getString(i));
                JSONObject summary = new JSONObject();
                for (String key : new String[] {"id", "name", "studio", "studio_id", "location_id", "country", "state"}) {
                    summary.put(key, gym.opt(key));
                }
                gyms.put(summary);
            }
            return gyms;
        }
        JSONObject gym = server.gym(parts.length > 3 ? parts[3] : query.get(path.startsWith("/api2") ? "gymid" : "gym_id"));
        if (path.startsWith("/api2/gym/") && gym != null) {
            JSONObject contact = SoapService.copy(gym.getJSONObject("contact"));
            for (String key : ENCRYPTED) {
                contact.put(key, encrypt(contact.getString(key)));
            }
            JSONObject settings = SoapService.copy(data.getJSONObject("defaults").getJSONObject("settings"));
            for (Iterator<String> keys = gym.getJSONObject("settings").keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, gym.getJSONObject("settings").get(key));
            }
            return new JSONObject().put("contact", contact).put("settings", settings)
                    .put("promos_groups", gym.opt("promos_groups")).putOpt("live_edit", gym.opt("live_edit"));
        } else if (path.startsWith("/api2/promos/") && gym != null) {
            JSONObject promos = gym.optJSONObject("promos");
            return new JSONObject().put("promos", promos != null && promos.has(last)
                    ? promos.get(last) : new JSONArray());
        } else if (path.equals("/gcm/readMessage")) {
            JSONObject message = StubServer.find(data.getJSONArray("messages"), "id", query.get("message_id"));
            if (message == null) {
                return error("MessageNotFound", "No message with the id " + query.get("message_id") + ".");
            }
            message.put("read", true);
            return new JSONObject().put("success", true);
        } else if (gym == null) {
            return error("GymNotFound", "No gym with the id " + (parts.length > 3 ? parts[3] : "given") + ".");
        }
        JSONObject devices = data.optJSONObject("devices");
        if (devices == null) {
            data.put("devices", devices = new JSONObject());
        }
        String deviceId = query.get(path.equals("/api2/getAndroidMessages") ? "deviceid" : "device_id");
        if (path.equals("/gcm/registerDevice")) {
            devices.put(deviceId, new JSONObject().put("gym", gym.get("id")).put("client", query.get("clientidmbo")));
            return new JSONObject().put("success", true);
        } else if (path.equals("/gcm/unRegisterDevice")) {
            devices.remove(deviceId);
            return new JSONObject().put("success", true);
        } else if (path.equals("/api2/getAndroidMessages")) {
            JSONArray page = new JSONArray();
            int total = 0;
            int first = (query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0) * PAGE_SIZE;
            JSONObject device = devices.optJSONObject(deviceId == null ? "" : deviceId);
            for (JSONObject message : SoapService.items(data.getJSONArray("messages"))) {
                if (device != null && gym.get("id").equals(device.get("gym")) && gym.get("id").equals(message.get("gym"))) {
                    if (total >= first && total < first + PAGE_SIZE) {
                        page.put(new JSONObject().put("id", message.get("id")).put("text", message.get("text"))
                                .put("read", message.optBoolean("read"))
                                .put("location", new JSONObject().put("location", message.get("location")))
                                .put("date_created", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                                        .format((Date) message.get("date"))));
                    }
                    total++;
                }
            }
            return new JSONObject().put("total", total).put("messages", page);
        }
        return error("NotFound", "No such method " + path + ".");
    }

    private static JSONObject error(String code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    /** Encrypts a contact credential as the app's SecureCryptUtil decrypts it. */
    static String encrypt(String plain) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(CRYPT_KEY.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(all);
    }

    // Rewards server

    private Object[] rewards(String method, String path, Map<String, String> query, String authorization)
            throws Exception {
        String businessId = path.substring(0, Math.max(path.indexOf('/'), 0));
        String rest = path.substring(businessId.length() + 1);
        JSONObject business = server.data.getJSONObject("rewards").optJSONObject(businessId);
        if (business == null) {
            return failure("404", "PKVBusinessNotFound", "No business with the id " + businessId + ".");
        }
        String expected = "Basic " + Base64.getEncoder().encodeToString((business.getString("username")
                + ":" + business.getString("password")).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(authorization)) {
            Object[] answer = failure("401", "Unauthorized", authorization == null
                    ? "Authentication required." : "Invalid API credentials.");
            return new Object[] {answer[0], answer[1], answer[2], "Basic realm=\"rewards\""};
        }
        JSONArray customers = business.getJSONArray("customers");
        JSONArray vouchers = business.getJSONArray("vouchers");
        boolean post = "POST".equals(method);
        if (rest.equals("perk.json")) {
            return success(new JSONObject().put("perks", business.getJSONArray("perks")));
        } else if (post && rest.equals("customer.json")) {
            if (StubServer.find(customers, "email", query.get("email")) != null) {
                return failure("400", "PKVCustomerExistsError", "This e-mail address is already a customer.");
            }
            customers.put(new JSONObject().put("email", query.get("email")).put("first_name", query.get("first_name"))
                    .put("last_name", query.get("last_name")).put("balance", 0).put("active", true)
                    .put("external_location_id", query.get("external_location_id")));
            return success(new JSONObject());
        } else if (post && rest.equals("referral.json")) {
            if (StubServer.find(customers, "email", query.get("recommender_email")) == null) {
                return customerNotFound(query.get("recommender_email"));
            } else if (StubServer.find(customers, "email", query.get("recommendee_email")) != null) {
                return failure("400", "PKVAlreadyCustomerError", "Your friend is already a customer.");
            }
            business.getJSONArray("referrals").put(new JSONObject().put("recommender_email", query.get("recommender_email"))
                    .put("recommendee_email", query.get("recommendee_email"))
                    .put("external_location_id", query.get("external_location_id")));
            return success(new JSONObject());
        } else if (post && rest.equals("connection.json")) {
            return redeem(business, query);
        }
        boolean voucherList = rest.endsWith("/voucher.json");
        String email = rest.replaceFirst("^connection/", "").replaceFirst("(/voucher)?\\.json$", "");
        JSONObject customer = StubServer.find(customers, "email", email);
        if (customer == null || !rest.startsWith("connection/")) {
            return customerNotFound(email);
        } else if (!voucherList) {
            JSONObject entity = SoapService.copy(customer);
            entity.remove("external_location_id");
            return success(new JSONObject().put("entity", entity));
        }
        JSONArray expanded = new JSONArray();
        for (JSONObject voucher : SoapService.items(vouchers)) {
            if (email.equals(voucher.optString("email"))) {
                JSONObject copy = SoapService.copy(voucher);
                copy.remove("email");
                copy.remove("expire");
                expanded.put(copy.put("expire_date",
                        new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Date) voucher.get("expire"))));
            }
        }
        return success(new JSONObject().put("expanded", expanded));
    }

    private Object[] redeem(JSONObject business, Map<String, String> query) throws Exception {
        JSONObject customer = StubServer.find(business.getJSONArray("customers"), "email", query.get("email"));
        JSONObject perk = StubServer.find(business.getJSONArray("perks"), "perk_id", query.get("perk_id"));
        int quantity = query.containsKey("quantity") ? Integer.parseInt(query.get("quantity")) : 1;
        if (customer == null) {
            return customerNotFound(query.get("email"));
        } else if (perk == null || !"REDEEM".equals(perk.optString("type"))) {
            return failure("400", "PKVPerkNotFoundError", "This reward cannot be redeemed.");
        }
        int cost = perk.getInt("points") * quantity;
        int balance = customer.getInt("balance");
        if (balance < cost) {
            return failure("400", "PKVNotEnoughPointsError", "You need " + (cost - balance) + " more points.");
        }
        customer.put("balance", balance - cost);
        Date expires = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        business.getJSONArray("vouchers").put(new JSONObject().put("email", customer.get("email"))
                .put("perk_id", perk.get("perk_id")).put("perk_title", perk.get("title"))
                .put("voucher_code", Long.toString(server.newId() * 7919L, 36).toUpperCase(Locale.US))
                .put("voucher_status", "UNUSED").put("expire", expires).put("fine_print", "One per customer.")
                .put("external_location_id", query.get("external_location_id")).put("points_deducted", cost));
        return success(new JSONObject());
    }

    private static Object[] success(JSONObject payload) throws Exception {
        return new Object[] {"200", JSON, payload.put("status", "SUCCESS").toString()};
    }

    private static Object[] customerNotFound(String email) throws Exception {
        return failure("404", "PKVCustomerNotFoundError", "No customer with the e-mail address " + email + ".");
    }

    private static Object[] failure(String httpStatus, String code, String message) throws Exception {
        return new Object[] {httpStatus, JSON, new JSONObject().put("status", "FAILURE").put("errors",
                new JSONArray().put(new JSONObject().put("code", code).put("message", message))).toString()};
    }

    // Web pages

    private String page(String path, Map<String, String> query) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        String title = path.startsWith("/web/payment") ? "Online store" : path.equals("/web/logout") ? "Signed out"
                : name.equals("tos") ? "Terms of service" : name.equals("privacy") ? "Privacy policy" : name;
        String where = "studioid=" + escape(query.get("studioid")) + "&amp;location=" + escape(query.get("location"));
        String body = path.equals("/web/payment") ? "<iframe name=\"mainFrame\" src=\"/web/payment/logon?" + where
                + "\"></iframe>" : path.equals("/web/payment/logon") ? storeLogon(query)
                : "<p>Weldaza Fitness: " + title + ".</p>";
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    /**
     * The store's frame: its sign-in form, which the app's script fills in and submits, or the
     * signed-in store once the user name and password are a client's of the studio.
     */
    private String storeLogon(Map<String, String> query) throws Exception {
        JSONObject gym = server.gymBySite(query.get("studioid"));
        JSONObject client = gym == null ? null : StubServer.find((JSONArray) server.table(gym.getJSONObject("site"),
                "clients"), "Username", query.get("requiredtxtUserName"));
        if (client != null && client.optString("Password").equals(query.get("requiredtxtPassword"))) {
            return "<p>Signed in as " + escape(client.optString("FirstName")) + ".</p>";
        }
        return "<form id=\"frmLogonTop\" name=\"frmLogonTop\" action=\"/web/payment/logon\">"
                + "<input type=\"hidden\" name=\"studioid\" value=\"" + escape(query.get("studioid")) + "\">"
                + "<input type=\"hidden\" name=\"location\" value=\"" + escape(query.get("location")) + "\">"
                + "<input id=\"requiredtxtUserName\" name=\"requiredtxtUserName\">"
                + "<input id=\"requiredtxtPassword\" name=\"requiredtxtPassword\" type=\"password\">"
                + "<input id=\"btnLogin\" type=\"submit\" value=\"Sign in\"></form>";
    }

    /**
     * A gym's live-edit booking page, {@code /web/liveedit/GYM?schedule=&class=&client=} (the
     * class must be of that schedule), whose link {@code /web/liveedit/GYM/book/CLASS/CLIENT} books
     * the client into the class.
     */
    private String liveEdit(String path, Map<String, String> query) throws Exception {
        String[] parts = path.split("/");
        JSONObject gym = server.gym(parts[3]);
        JSONObject site = gym == null ? null : gym.getJSONObject("site");
        boolean booking = parts.length == 7 && parts[4].equals("book");
        JSONObject cls = site == null ? null : StubServer.find((JSONArray) server.table(site, "classes"), "ID",
                booking ? parts[5] : query.get("class"));
        String title;
        String body;
        if (cls == null || !booking && !cls.optString("ClassScheduleID").equals(query.get("schedule"))) {
            title = "Class not found";
            body = "";
        } else if (booking) {
            String failure = server.soap.bookOnline(site, parts[5], parts[6]);
            title = failure == null ? "Booked" : "Not booked";
            body = "<p>" + escape(failure == null ? "See you in class." : failure) + "</p>";
        } else {
            title = StubServer.find((JSONArray) server.table(site, "descriptions"), "ID", cls.get("DescriptionID"))
                    .getString("Name");
            body = "<p>" + escape(String.valueOf(cls.get("StartDateTime"))) + "</p><a href=\"/web/liveedit/"
                    + escape(parts[3]) + "/book/" + cls.get("ID") + "/" + escape(query.get("client"))
                    + "\">Book</a>";
        }
        return "<!DOCTYPE html><html><head><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}

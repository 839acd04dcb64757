/*
 * Stand-in for the bank's gateway, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers every call the app makes (see ../shared/NOTES.md for the protocol). It keys its
 * replies with the app's own AESCrypt, IDBIKeyEncryption and DateTime. Staff, customers,
 * products, places and the first leads come from bank-data.json; registrations, tokens and new
 * leads live in memory. Each OTP it "sends" is printed to its log in place of an SMS.
 *
 * On its own: java ... com.dalvavex.obst.server.BankServer [port]   (see README.md)
 */
package com.dalvavex.obst.server;

import com.dalvavex.obst.businessobject.UtilityBO;
import com.dalvavex.obst.utilities.AESCrypt;
import com.dalvavex.obst.utilities.DateTime;
import com.dalvavex.obst.utilities.IDBIKeyEncryption;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BankServer {

    static final long TOKEN_LIFETIME_MILLIS = TimeUnit.MINUTES.toMillis(15);
    static final List<String> OPEN = Arrays.asList("na", "1", "2", "3", "4", "9", "10");
    static final List<String> FAILED = Arrays.asList("6", "7", "8", "11", "12", "13");
    static final List<String> CONVERTED = Arrays.asList("5");

    /** One employee of the staff list, with what registration and login leave. */
    static class Staff {
        JSONObject record;
        String otp;
        boolean otpConfirmed;
        String pin;
        int wrongPins;
    }

    /** A token and when it stops being accepted. */
    static class Session {
        Staff staff;
        long expiresAt;
    }

    /** What a service call found out about its caller: whose it is and the key of its fields. */
    static class Caller {
        Staff staff;
        AESCrypt crypt;
        JSONObject body;

        String field(String name) throws Exception {
            return crypt.decrypt(body.getString(name));
        }
    }

    private final HttpServer http;
    private final PrintStream log;
    private final JSONObject data;
    private final Map<String, Staff> staffByCode = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<JSONObject> leads = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public BankServer(int port, PrintStream log) throws Exception {
        this.log = log;
        InputStream in = BankServer.class.getResourceAsStream("/bank-data.json");
        data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        JSONArray staff = data.getJSONArray("staff");
        for (int i = 0; i < staff.length(); i++) {
            Staff member = new Staff();
            member.record = staff.getJSONObject(i);
            staffByCode.put(member.record.getString("code").toUpperCase(Locale.US), member);
        }
        JSONArray given = data.getJSONArray("leads");
        for (int i = 0; i < given.length(); i++) {
            JSONObject lead = given.getJSONObject(i);
            lead.put("id", String.valueOf(leads.size() + 1));
            leads.add(lead);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/iBusV1/", this::handle);
        http.start();
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BankServer server = new BankServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, System.out);
        System.out.println("Bank server stand-in at " + server.address() + " (run the app with -Dobst.server=" + server.address() + ")");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/iBusV1/", "").replaceAll("/+$", "");
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            reply = path.startsWith("service/") ? service(path, exchange.getRequestURI().getQuery(), body) : user(path, body);
        } catch (Exception e) {
            reply = plain("failure", "Bad request: " + e.getMessage()).toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Registration and login, whose custId is the employee code under the shared key. */
    private String user(String path, JSONObject body) throws Exception {
        AESCrypt shared = oldCrypt();
        String empCode = shared.decrypt(body.getString("custId"));
        Staff staff = staffByCode.get(empCode.toUpperCase(Locale.US));
        if (path.equals("obstreg/otp")) {
            String mobile = shared.decrypt(body.getString("mobileNo"));
            AESCrypt crypt = userCrypt(empCode, mobile);
            if (staff == null || !staff.record.getString("mobile").equals(mobile)) {
                return error(crypt, "Employee code and mobile number do not match our records.").toString();
            }
            staff.otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
            staff.otpConfirmed = false;
            // The OTP goes only to this log, in place of the SMS that the app's alert says is sent
            // to the registered mobile; the tests' lastOtp reads the latest OTP back from this
            // text by employee code.
            log.println("SMS to " + mobile + ": OTP for " + staff.record.getString("code") + " is " + staff.otp);
            return error(crypt, "na").toString();
        }
        if (staff == null) {
            return plain("failure", "Employee code not registered.").toString();
        }
        AESCrypt crypt = userCrypt(empCode, staff.record.getString("mobile"));
        switch (path) {
            case "obstreg/cnfotp":
                boolean valid = staff.otp != null && staff.otp.equals(crypt.decrypt(body.getString("otp")));
                if (valid) {
                    staff.otp = null;
                    staff.otpConfirmed = true;
                }
                return error(crypt, "na").put("message", crypt.encryptAndReplaceWithTilt(valid ? "Valid OTP" : "Invalid OTP. Please try again.")).toString();
            case "obstreg/createuser":
                if (!staff.otpConfirmed) {
                    return error(crypt, "Please validate the OTP first.").toString();
                }
                if (!staff.record.getString("mobile").equals(crypt.decrypt(body.getString("username")))) {
                    return error(crypt, "Mobile number does not match.").toString();
                }
                staff.pin = crypt.decrypt(body.getString("pin"));
                staff.wrongPins = 0;
                staff.otpConfirmed = false;
                return error(crypt, "na").put("message", crypt.encryptAndReplaceWithTilt("User created successfully.")).toString();
            case "user/obstlogin":
                if (staff.pin == null) {
                    return error(crypt, "User not registered. Please register.").toString();
                }
                if (staff.wrongPins <= 5 && staff.pin.equals(crypt.decrypt(body.getString("pin")))
                        && ("obst-" + staff.record.getString("mobile")).equals(crypt.decrypt(body.getString("username")))) {
                    staff.wrongPins = 0;
                    Session session = new Session();
                    session.staff = staff;
                    session.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS;
                    String token = new java.math.BigInteger(128, random).toString(16);
                    sessions.put(token, session);
                    return error(crypt, "na").put("accessToken", crypt.encryptAndReplaceWithTilt(token)).toString();
                }
                staff.wrongPins++;
                return error(crypt, staff.wrongPins > 5 ? "Error : Login attempt exceeded greater than 5 times"
                        : "Invalid PIN. " + (6 - staff.wrongPins) + " attempt(s) left.").toString();
            default:
                return plain("failure", "Unknown service " + path).toString();
        }
    }

    /** The services behind the access token; their fields are under the token owner's key. */
    private String service(String path, String query, JSONObject body) throws Exception {
        Session session = query == null || !query.startsWith("access_token=") ? null : sessions.get(query.substring("access_token=".length()));
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            return plain("Session TimeOut.", "Session TimeOut.").toString();
        }
        Caller caller = new Caller();
        caller.staff = session.staff;
        caller.crypt = userCrypt(session.staff.record.getString("code"), session.staff.record.getString("mobile"));
        caller.body = body;
        AESCrypt crypt = caller.crypt;
        switch (path) {
            case "service/lead/createReportV2": {
                int failed = 0, open = 0, converted = 0;
                List<JSONObject> mine = leadsOf(caller.staff);
                for (JSONObject lead : mine) {
                    String status = lead.getString("status").toLowerCase(Locale.US);
                    failed += FAILED.contains(status) ? 1 : 0;
                    open += OPEN.contains(status) ? 1 : 0;
                    converted += CONVERTED.contains(status) ? 1 : 0;
                }
                return error(crypt, "na")
                        .put("value", crypt.encryptAndReplaceWithTilt(mine.size() + "~" + failed + "~" + open + "~" + converted))
                        .put("message", crypt.encryptAndReplaceWithTilt("Report of " + mine.size() + " leads.")).toString();
            }
            case "service/obstlead/viewleads": {
                JSONArray list = new JSONArray();
                for (JSONObject lead : leadsOf(caller.staff)) {
                    String[] fields = {"id", "custName", "mobile", "email", "products", "amount", "date", "status", "assignee"};
                    StringBuilder record = new StringBuilder();
                    for (String field : fields) {
                        String value = lead.optString(field).trim();
                        record.append(record.length() == 0 ? "" : "~").append(value.isEmpty() ? "NA" : value.replace('~', ' '));
                    }
                    list.put(crypt.encryptAndReplaceWithTilt(record.toString()));
                }
                return error(crypt, "na").put("myList", list).toString();
            }
            case "service/customer/detailsV2": {
                String id = caller.field("custId");
                JSONObject customer = find(data.getJSONArray("customers"), "id", id);
                if (customer == null) {
                    return error(crypt, "Customer ID " + id + " not found.").toString();
                }
                return error(crypt, "na")
                        .put("custId", crypt.encryptAndReplaceWithTilt(customer.getString("id")))
                        .put("custName", crypt.encryptAndReplaceWithTilt(customer.getString("name")))
                        .put("emailId", crypt.encryptAndReplaceWithTilt(customer.getString("email")))
                        .put("mobileNo", crypt.encryptAndReplaceWithTilt(customer.getString("mobile"))).toString();
            }
            case "service/leadpgmlist/pgmlistV2":
                return encryptedList(crypt, data.getJSONArray("products"), "prgId", "id", "prgName", "name", "prodType", "type");
            case "service/LMSTData/getStatesV2":
                return encryptedList(crypt, data.getJSONArray("states"), "refCode", "code", "refdesc", "name");
            case "service/LMSTData/getCitiesV2": {
                JSONObject state = find(data.getJSONArray("states"), "code", caller.field("message"));
                return encryptedList(crypt, state == null ? new JSONArray() : state.getJSONArray("cities"), "refCode", "code", "refdesc", "name");
            }
            case "service/LMSTData/getBranchesV2": {
                JSONObject city = findCity(caller.field("message"));
                return encryptedList(crypt, city == null ? new JSONArray() : city.getJSONArray("branches"), "solId", "solId", "solDesc", "name");
            }
            case "service/hrms/mailidV2": {
                String sol = caller.field("sol");
                JSONArray emails = new JSONArray();
                for (Staff staff : staffByCode.values()) {
                    if (staff.record.getString("sol").equals(sol)) {
                        emails.put(new JSONObject().put("email", staff.record.getString("email")));
                    }
                }
                return encryptedList(crypt, emails, "emailId", "email");
            }
            case "service/obstlead/addlead":
                return addLead(caller);
            default:
                return plain("failure", "Unknown service " + path).toString();
        }
    }

    private String addLead(Caller caller) throws Exception {
        StringBuilder products = new StringBuilder();
        for (String id : caller.field("prgId").split("~")) {
            JSONObject product = find(data.getJSONArray("products"), "id", id);
            if (product == null) {
                return error(caller.crypt, "Unknown product " + id + ".").toString();
            }
            products.append(products.length() == 0 ? "" : ", ").append(product.getString("name"));
        }
        String custName = caller.field("custName").trim();
        String mobile = caller.field("mobileNo");
        if (custName.isEmpty() || mobile.isEmpty()) {
            return error(caller.crypt, "Customer name and mobile number are required.").toString();
        }
        JSONObject lead = new JSONObject()
                .put("id", String.valueOf(leads.size() + 1))
                .put("creator", caller.staff.record.getString("code"))
                .put("custName", custName)
                .put("mobile", mobile)
                .put("email", caller.field("emailId"))
                .put("products", products.toString())
                .put("amount", caller.field("invstAmtEstmtd"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("status", "1")
                .put("assignee", caller.field("takerEmailId"));
        for (String field : new String[]{"isNewCustomer", "leadCustId", "aadhaar", "obstPan", "remarks", "stateCode", "citycode", "takerSolId"}) {
            lead.put(field, caller.field(field));
        }
        leads.add(lead);
        return error(caller.crypt, "na").put("message", caller.crypt.encryptAndReplaceWithTilt("Lead added successfully.")).toString();
    }

    /** The leads the employee created or was assigned, as stored. */
    public synchronized List<JSONObject> leadsOf(String empCode) {
        return leadsOf(staffByCode.get(empCode.toUpperCase(Locale.US)));
    }

    private List<JSONObject> leadsOf(Staff staff) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject lead : leads) {
            if (lead.optString("creator").equalsIgnoreCase(staff.record.optString("code"))
                    || lead.optString("assignee").equalsIgnoreCase(staff.record.optString("email"))) {
                mine.add(lead);
            }
        }
        return mine;
    }

    private JSONObject findCity(String code) throws Exception {
        JSONArray states = data.getJSONArray("states");
        for (int i = 0; i < states.length(); i++) {
            JSONObject city = find(states.getJSONObject(i).getJSONArray("cities"), "code", code);
            if (city != null) {
                return city;
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** A JSON array of the records, each given field (reply name, then record name) encrypted. */
    private static String encryptedList(AESCrypt crypt, JSONArray records, String... names) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject item = new JSONObject();
            for (int n = 0; n < names.length; n += 2) {
                item.put(names[n], crypt.encryptAndReplaceWithTilt(records.getJSONObject(i).getString(names[n + 1])));
            }
            list.put(item);
        }
        return list.toString();
    }

    private static JSONObject error(AESCrypt crypt, String text) throws Exception {
        return new JSONObject().put("error", crypt.encryptAndReplaceWithTilt(text));
    }

    private static JSONObject plain(String error, String message) {
        try {
            return new JSONObject().put("error", error).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static AESCrypt oldCrypt() throws Exception {
        UtilityBO utility = new UtilityBO();
        return new AESCrypt(IDBIKeyEncryption.makeSwapId(utility.getDummyString(), utility.getDummyStringReverse(), DateTime.getDateTime()));
    }

    private static AESCrypt userCrypt(String empCode, String mobile) throws Exception {
        return new AESCrypt(IDBIKeyEncryption.makeSwapId(empCode.replaceAll("[^-?0-9]+", ""), mobile, DateTime.getDateTime()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}

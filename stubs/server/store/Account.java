// The store stand-in's customer side: sign-in, profile, addresses, reward points, referral,
// notifications, and the B2B vendor / ledger / voucher services.
package store;

import static store.StoreServer.failB;
import static store.StoreServer.find;
import static store.StoreServer.id;
import static store.StoreServer.money;
import static store.StoreServer.noA;
import static store.StoreServer.objects;
import static store.StoreServer.okA;
import static store.StoreServer.okB;
import static store.StoreServer.p;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Account {

    private final StoreServer s;

    Account(StoreServer s) {
        this.s = s;
        s.main.put("customer/login", this::login);
        s.main.put("customer/get_customer_info", this::info);
        s.main.put("customer/edit_profile", this::editProfile);
        s.main.put("customer/get_customer_shipping_data", this::shippingData);
        s.main.put("customer/get_customer_addresses", this::addresses);
        s.main.put("customer/add_customer_address", this::addAddress);
        s.main.put("customer/get_customer_address_info", this::addressInfo);
        s.main.put("customer/update_customer_address", this::updateAddress);
        s.main.put("customer/get_reward_point_ledger", this::rewardLedger);
        s.web.put("checkout/rest_get_billing_info.json", this::billingInfo);
        s.web.put("customers/rest_affiliate_info.json", this::referralInfo);
        s.web.put("customers/rest_affiliate_register.json", this::referralRegister);
        s.web.put("notifications/rest_get_notifications.json", this::notifications);
        s.web.put("stores/rest_get_vendors.json", this::vendors);
        s.web.put("exchange/ledgers.php", this::ledgers);
        s.web.put("exchange/ledgervoucher.php", this::vouchers);
    }

    // ---- sign-in and profile ----

    private Object login(Map<String, String> q) throws JSONException {
        JSONObject customer = null;
        for (JSONObject c : objects(s.array("customers"))) {
            if (c.getString("email").equalsIgnoreCase(p(q, "email")) && c.getString("password").equals(q.get("password"))) {
                customer = c;
            }
        }
        if (customer == null) {
            return noA("Invalid email or password");
        }
        // The guest cart of this session now belongs to the customer.
        Map<String, String> cartQuery = new HashMap<>(q);
        cartQuery.put("customer_id", customer.getString("id"));
        JSONObject cart = s.cart.find(cartQuery, false);
        return okA(new JSONObject()
                .put("customer", new JSONObject().put("id", customer.getString("id"))
                        .put("first_name", customer.getString("first_name")).put("last_name", customer.getString("last_name"))
                        .put("email", customer.getString("email")).put("phone", customer.getString("phone")))
                .put("cart", Cart.cartObject(cart)), "Welcome back, " + customer.getString("first_name"));
    }

    private Object info(Map<String, String> q) throws JSONException {
        JSONObject c = s.customer(id(q, "customer_id"));
        if (c == null) {
            return noA("Please login to see your profile");
        }
        JSONObject customer = new JSONObject();
        for (String k : new String[] {"first_name", "last_name", "email", "phone", "gender", "date_of_birth",
                "is_bank_detail_update_allowed", "bank_account", "bank_name", "account_holder", "bank_ifsc"}) {
            customer.put(k, c.optString(k));
        }
        return okA(new JSONObject().put("customer", customer), "");
    }

    private Object editProfile(Map<String, String> q) throws JSONException {
        JSONObject c = s.customer(id(q, "customer_id"));
        if (c == null) {
            return noA("Please login to edit your profile");
        }
        if (p(q, "first_name").isEmpty()) {
            return noA("Please enter your first name");
        }
        for (String k : new String[] {"first_name", "last_name", "phone", "gender", "date_of_birth"}) {
            c.put(k, p(q, k));
        }
        if ("1".equals(c.optString("is_bank_detail_update_allowed"))) {
            for (String k : new String[] {"bank_name", "bank_account", "account_holder", "bank_ifsc"}) {
                c.put(k, p(q, k));
            }
        }
        return okA(new JSONObject(), "Your profile has been updated");
    }

    // ---- addresses ----

    List<JSONObject> addressesOf(String customerId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : objects(s.array("customer_addresses"))) {
            if (a.getString("customer_id").equals(customerId)) {
                list.add(a);
            }
        }
        return list;
    }

    /** The customer's default address, else the first one, else null. */
    JSONObject defaultAddress(String customerId) throws JSONException {
        List<JSONObject> list = addressesOf(customerId);
        for (JSONObject a : list) {
            if ("1".equals(a.optString("is_default"))) {
                return a;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }

    JSONObject address(String customerId, String addressId) throws JSONException {
        for (JSONObject a : addressesOf(customerId)) {
            if (a.getString("id").equals(addressId)) {
                return a;
            }
        }
        return null;
    }

    private Object shippingData(Map<String, String> q) throws JSONException {
        JSONArray types = new JSONArray();
        for (JSONObject t : objects(s.array("address_types"))) {
            types.put(new JSONObject(t.toString()));
        }
        JSONArray withCities = new JSONArray();
        JSONArray withStates = new JSONArray();
        for (JSONObject country : objects(s.array("countries"))) {
            JSONArray states = new JSONArray();
            JSONArray stateNames = new JSONArray();
            for (JSONObject st : objects(country.getJSONArray("states"))) {
                states.put(new JSONObject(st.toString()));
                stateNames.put(new JSONObject().put("id", st.getString("id")).put("state_name", st.getString("state_name")));
            }
            withCities.put(new JSONObject().put("id", country.getString("id"))
                    .put("country_name", country.getString("country_name")).put("states", states));
            withStates.put(new JSONObject().put("id", country.getString("id"))
                    .put("country_name", country.getString("country_name")).put("states", stateNames));
        }
        return okA(new JSONObject().put("shipping_address_type", types).put("shipping_country_states", withCities)
                .put("country_states", withStates), "");
    }

    private static final String[] SHIPPING_FIELDS = {"first_name", "last_name", "company_name", "gstin", "phone",
        "other_phone", "address", "postal_code", "country_id", "country", "state_id", "state", "city_id", "city",
        "address_type_id"};
    private static final String[] PAYMENT_FIELDS = {"first_name", "last_name", "phone", "address", "postal_code",
        "country_id", "country", "state_id", "state", "city_id", "city"};

    /** Copies the address fields of a request onto an address; names are looked up from ids when not sent. */
    private void fill(JSONObject a, Map<String, String> q, boolean payment) throws JSONException {
        for (String k : SHIPPING_FIELDS) {
            if (q.containsKey("shipping_" + k)) {
                a.put("shipping_" + k, p(q, "shipping_" + k));
            }
        }
        if (payment) {
            for (String k : PAYMENT_FIELDS) {
                if (q.containsKey("payment_" + k)) {
                    a.put("payment_" + k, p(q, "payment_" + k));
                }
            }
        }
        for (String k : new String[] {"latitude", "longitude"}) {
            if (q.containsKey(k)) {
                a.put(k, p(q, k));
            }
        }
        for (String side : new String[] {"shipping_", "payment_"}) {
            JSONObject country = find(s.array("countries"), "id", a.optString(side + "country_id"));
            if (country == null) {
                continue;
            }
            if (a.optString(side + "country").isEmpty()) {
                a.put(side + "country", country.getString("country_name"));
            }
            JSONObject state = find(country.getJSONArray("states"), "id", a.optString(side + "state_id"));
            if (state != null && a.optString(side + "state").isEmpty()) {
                a.put(side + "state", state.getString("state_name"));
            }
            JSONObject city = state == null ? null : find(state.getJSONArray("cities"), "id", a.optString(side + "city_id"));
            if (city != null && a.optString(side + "city").isEmpty()) {
                a.put(side + "city", city.getString("city_name"));
            }
        }
    }

    private void setDefault(JSONObject a, String isDefault) throws JSONException {
        if ("1".equals(isDefault)) {
            for (JSONObject other : addressesOf(a.getString("customer_id"))) {
                other.put("is_default", "0");
            }
        }
        a.put("is_default", "1".equals(isDefault) ? "1" : "0");
    }

    private Object addAddress(Map<String, String> q) throws JSONException {
        String customerId = id(q, "customer_id");
        if (s.customer(customerId) == null) {
            return noA("Please login to save an address");
        }
        if (p(q, "shipping_address").isEmpty()) {
            return noA("Please enter your address");
        }
        JSONArray all = s.array("customer_addresses");
        JSONObject a = new JSONObject().put("id", StoreServer.nextId(all, "id", 1)).put("customer_id", customerId)
                .put("is_payment_detail_update_allowed", "1");
        for (String k : SHIPPING_FIELDS) {
            a.put("shipping_" + k, "");
        }
        for (String k : PAYMENT_FIELDS) {
            a.put("payment_" + k, "");
        }
        a.put("latitude", "").put("longitude", "");
        fill(a, q, true);
        boolean first = addressesOf(customerId).isEmpty();
        all.put(a);
        setDefault(a, first ? "1" : p(q, "is_default"));
        return okA(new JSONObject().put("customer_address_id", a.getString("id")), "Address saved");
    }

    private Object addressInfo(Map<String, String> q) throws JSONException {
        JSONObject a = address(id(q, "customer_id"), id(q, "customer_address_id"));
        if (a == null) {
            return noA("Address not found");
        }
        JSONObject out = new JSONObject();
        for (String k : SHIPPING_FIELDS) {
            out.put("shipping_" + k, a.optString("shipping_" + k));
        }
        for (String k : PAYMENT_FIELDS) {
            out.put("payment_" + k, a.optString("payment_" + k));
        }
        JSONObject type = find(s.array("address_types"), "id", a.optString("shipping_address_type_id"));
        out.put("shipping_address_type_name", type == null ? "" : type.getString("value"))
                .put("latitude", a.optString("latitude")).put("longitude", a.optString("longitude"))
                .put("is_default", a.optString("is_default", "0"))
                .put("is_payment_detail_update_allowed", a.optString("is_payment_detail_update_allowed", "1"));
        return okA(new JSONObject().put("customer_address", out), "");
    }

    private Object updateAddress(Map<String, String> q) throws JSONException {
        JSONObject a = address(id(q, "customer_id"), id(q, "customer_address_id"));
        if (a == null) {
            return noA("Address not found");
        }
        if (q.containsKey("shipping_address") && p(q, "shipping_address").isEmpty()) {
            return noA("Please enter your address");
        }
        fill(a, q, !"0".equals(a.optString("is_payment_detail_update_allowed")));
        if (q.containsKey("is_default")) {
            setDefault(a, p(q, "is_default"));
        }
        return okA(new JSONObject(), "Address updated");
    }

    private Object addresses(Map<String, String> q) throws JSONException {
        String customerId = id(q, "customer_id");
        if (s.customer(customerId) == null) {
            return noA("Please login to see your addresses");
        }
        JSONObject preferred = defaultAddress(customerId);
        JSONArray list = new JSONArray();
        for (JSONObject a : addressesOf(customerId)) {
            list.put(new JSONObject().put("id", a.getString("id"))
                    .put("first_name", a.optString("shipping_first_name")).put("last_name", a.optString("shipping_last_name"))
                    .put("phone", a.optString("shipping_phone")).put("address", a.optString("shipping_address"))
                    .put("city_name", a.optString("shipping_city")).put("state_name", a.optString("shipping_state"))
                    .put("country_name", a.optString("shipping_country")).put("pincode", a.optString("shipping_postal_code"))
                    .put("is_default", a == preferred ? "1" : "0"));
        }
        return okA(new JSONObject().put("addresses", list), list.length() == 0 ? "You have no saved addresses" : "");
    }

    private Object billingInfo(Map<String, String> q) throws JSONException {
        JSONObject body = p(q, "request_body").isEmpty() ? new JSONObject() : new JSONObject(p(q, "request_body"));
        JSONObject a = defaultAddress(body.optString("customer_id", "0"));
        if (a == null) {
            return failB("No billing address saved yet");
        }
        JSONObject out = new JSONObject();
        for (String k : new String[] {"first_name", "last_name", "phone", "address", "country", "country_id", "state",
                "state_id", "city", "postal_code"}) {
            String v = a.optString("payment_" + k);
            out.put("payment_" + k, v.isEmpty() ? a.optString("shipping_" + k) : v);
        }
        return okB(new JSONObject().put("customer_address", out));
    }

    // ---- reward points, referral, notifications ----

    private Object rewardLedger(Map<String, String> q) throws JSONException {
        String customerId = id(q, "customer_id");
        if (s.customer(customerId) == null) {
            return noA("Please login to see your reward points");
        }
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject e : objects(s.array("reward_points"))) {
            if (e.getString("customer_id").equals(customerId)) {
                entries.add(e);
            }
        }
        entries.sort(Comparator.comparing(e -> e.optString("date")));
        JSONArray ledger = new JSONArray();
        int balance = 0;
        for (JSONObject e : entries) {
            balance += e.optInt("credit") - e.optInt("debit");
            ledger.put(new JSONObject().put("start_date", e.getString("date")).put("particulars", e.getString("particulars"))
                    .put("debit_points", String.valueOf(e.optInt("debit"))).put("credit_points", String.valueOf(e.optInt("credit")))
                    .put("balance", String.valueOf(balance)));
        }
        return okA(new JSONObject().put("reward_point_ledger", ledger), "");
    }

    private Object referralInfo(Map<String, String> q) throws JSONException {
        JSONObject c = s.customer(id(q, "customer_id"));
        if (c == null) {
            return failB("Please login to see your referral details");
        }
        JSONObject r = s.store().getJSONObject("referral");
        String code = c.optString("referral_code");
        return okB(new JSONObject().put("customer", new JSONObject()
                .put("is_referal_enabled", c.optString("referral_state", "0"))
                .put("referal_code", code)
                .put("referal_ledger_url", r.getString("ledger_url") + "?customer=" + c.getString("id"))
                .put("referal_earning_title", r.getString("earning_title"))
                .put("referal_message", r.getString("message"))
                .put("referal_button_text", r.getString("button_text"))
                .put("whatsapp_message", r.getString("whatsapp_message").replace("%s", code))));
    }

    private Object referralRegister(Map<String, String> q) throws JSONException {
        JSONObject c = s.customer(id(q, "customer_id"));
        if (c == null) {
            return failB("Please login to apply");
        }
        switch (c.optString("referral_state", "0")) {
            case "1":
                return failB("You are already a referral partner");
            case "2":
                return failB("Your application is already under review");
            default:
                c.put("referral_state", "2");
                return okB(new JSONObject(), "Thank you! Your referral application is under review.");
        }
    }

    private Object notifications(Map<String, String> q) throws JSONException {
        String customerId = id(q, "customer_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : objects(s.array("notifications"))) {
            if (n.optString("customer_id", "0").equals("0") || n.getString("customer_id").equals(customerId)) {
                list.add(0, n); // newest first among those sent in the same minute
            }
        }
        list.sort(Comparator.comparing((JSONObject n) -> n.optString("created")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject n : list) {
            out.put(new JSONObject().put("title", n.getString("title")).put("message", n.getString("message"))
                    .put("created", n.getString("created")));
        }
        return okB(new JSONObject().put("notifications", out), out.length() == 0 ? "No notifications yet" : "");
    }

    // ---- B2B vendors and ledgers ----

    private Object vendors(Map<String, String> q) throws JSONException {
        String customerId = id(q, "customer_id");
        if (s.customer(customerId) == null) {
            return failB("Please login to see your accounts");
        }
        JSONArray list = new JSONArray();
        for (JSONObject v : objects(s.array("vendors"))) {
            if (v.getString("customer_id").equals(customerId)) {
                list.put(new JSONObject().put("id", v.getString("id")).put("branch_name_code", v.getString("branch_name_code"))
                        .put("company_name", v.getString("company_name")).put("ledger_name", v.getString("ledger_name")));
            }
        }
        return okB(new JSONObject().put("store_vendors", list));
    }

    /** Raw answer: the party's unpaid bills with what is still due and days overdue (as of today). */
    private Object ledgers(Map<String, String> q) throws JSONException {
        List<JSONObject> bills = new ArrayList<>();
        for (JSONObject b : objects(s.array("ledger_bills"))) {
            if (b.getString("branch_code").equals(p(q, "branchCode")) && b.getString("ledger_name").equals(p(q, "partyLedgerName"))
                    && b.getDouble("bill_amount") > b.getDouble("paid_amount")) {
                bills.add(b);
            }
        }
        bills.sort(Comparator.comparing(b -> b.optString("bill_date")));
        JSONArray out = new JSONArray();
        LocalDate today = LocalDate.now();
        for (JSONObject b : bills) {
            long overdue = ChronoUnit.DAYS.between(LocalDate.parse(b.getString("due_date")), today);
            out.put(new JSONObject().put("billDate", b.getString("bill_date")).put("dueDate", b.getString("due_date"))
                    .put("billNo", b.getString("bill_no")).put("billAmount", money(b.getDouble("bill_amount")))
                    .put("pendingAmount", money(b.getDouble("bill_amount") - b.getDouble("paid_amount")))
                    .put("overDueDays", String.valueOf(Math.max(0, overdue))));
        }
        return new JSONObject().put("ledgers", out);
    }

    private static LocalDate day(String yyyymmdd, LocalDate fallback) {
        try {
            return LocalDate.parse(yyyymmdd, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return fallback;
        }
    }

    /** Raw answer: opening balance, the party's vouchers between fromDate and toDate, closing balance. */
    private Object vouchers(Map<String, String> q) throws JSONException {
        String party = p(q, "partyLedgerName");
        LocalDate from = day(p(q, "fromDate"), LocalDate.MIN);
        LocalDate to = day(p(q, "toDate"), LocalDate.MAX);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject v : objects(s.array("ledger_vouchers"))) {
            if (v.getString("branch_name").equals(p(q, "branchName")) && v.getString("ledger_name").equals(party)) {
                mine.add(v);
            }
        }
        JSONArray out = new JSONArray();
        if (mine.isEmpty()) {
            return new JSONObject().put("ledgerdata", out);
        }
        mine.sort(Comparator.comparing(v -> v.optString("date")));
        double balance = 0;
        List<JSONObject> inRange = new ArrayList<>();
        for (JSONObject v : mine) {
            LocalDate date = LocalDate.parse(v.getString("date"));
            if (date.isBefore(from)) {
                balance += v.getDouble("debit") - v.getDouble("credit");
            } else if (!date.isAfter(to)) {
                inRange.add(v);
            }
        }
        out.put(balanceRow("Opening Balance", party, balance));
        for (JSONObject v : inRange) {
            balance += v.getDouble("debit") - v.getDouble("credit");
            out.put(new JSONObject().put("voucherDate", v.getString("date")).put("particular", v.getString("particular"))
                    .put("ledgerName", party).put("url", v.optString("url")).put("narration1", v.optString("narration"))
                    .put("voucherNo", v.getString("voucher_no")).put("voucherType", v.getString("voucher_type"))
                    .put("DebitAmount", money(v.getDouble("debit"))).put("CreditAmount", money(v.getDouble("credit"))));
        }
        out.put(balanceRow("Closing Balance", party, balance));
        return new JSONObject().put("ledgerdata", out);
    }

    private static JSONObject balanceRow(String title, String party, double balance) throws JSONException {
        return new JSONObject().put("voucherDate", "").put("particular", title).put("ledgerName", party).put("url", "")
                .put("narration1", "").put("voucherNo", "").put("voucherType", "")
                .put("DebitAmount", money(Math.max(0, balance))).put("CreditAmount", money(Math.max(0, -balance)));
    }
}

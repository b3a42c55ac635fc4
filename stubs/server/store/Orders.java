// The store stand-in's checkout, payments, orders (data.orders), cancellations and returns.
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

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves a store's checkout, payment, order, cancellation and return requests from the JSON data
 * that StoreServer holds: checkout handlers fill the open cart's checkout details, orderFromCart
 * turns the cart into an unconfirmed order under the cart's id, and confirm, reached through
 * placeOffline or paid, marks it confirmed, takes stock and notifies the customer, while gateway
 * tokens and hashes are computed locally instead of being requested from the payment services.
 */
final class Orders {

    private final StoreServer s;
    private final SecureRandom random = new SecureRandom();

    Orders(StoreServer s) {
        this.s = s;
        s.web.put("checkout/rest_delivery_type.json", this::deliveryType);
        s.web.put("checkout/rest_delivery_address.json", this::deliveryAddress);
        s.web.put("checkout/rest_update_checkout_data.json", this::updateCheckout);
        s.web.put("checkout/rest_get_payment_modes.json", this::paymentModes);
        s.web.put("checkout/rest_update_payment_mode.json", this::paymentModes);
        s.web.put("checkout/rest_checkout_review.json", this::review);
        s.web.put("checkout/rest_send_otp.json", this::sendOtp);
        s.web.put("checkout/rest_verify_otp.json", this::verifyOtp);
        s.web.put("checkout/rest_payment_gateway.json", this::paymentGateway);
        s.web.put("payment/rest_cash_on_delivery.json", q -> placeOffline(q, "4"));
        s.web.put("payment/rest_bank_transfer.json", q -> placeOffline(q, "3"));
        s.web.put("payment/rest_payment_response.json", this::paymentResponse);
        s.web.put("payment/rest_payment_notify.json", this::paymentNotify);
        s.web.put("payment/payu/rest_payment_request.json", this::payuRequest);
        s.web.put("payment/payu/rest_payment_dynamic_hash.json", this::payuHash);
        s.web.put("payment/paytm/rest_payment_request.json", this::paytmRequest);
        s.web.put("store_orders/rest_get_order_info_by_no.json", this::orderInfoByNo);
        s.web.put("store_orders/rest_order_details.json", this::details);
        s.web.put("store_orders/rest_update_order_status.json", this::cancel);
        s.web.put("store_orders/rest_get_product_return_data.json", this::returnData);
        s.web.put("store_orders/rest_submit_return.json", this::submitReturn);
        s.main.put("order/get_order_history", this::history);
        s.main.put("order/repeat_order", this::repeat);
    }

    // ---- lookups ----

    /** The next id for a cart/order; carts and orders share one sequence. */
    String nextOrderId() throws JSONException {
        long max = Long.parseLong(StoreServer.nextId(s.array("orders"), "id", 6001)) - 1;
        for (Iterator<String> it = s.object("carts").keys(); it.hasNext(); ) {
            try {
                max = Math.max(max, Long.parseLong(it.next()));
            } catch (NumberFormatException ignored) {
                // not a numeric id
            }
        }
        return String.valueOf(max + 1);
    }

    private String nextOrderProductId() throws JSONException {
        JSONArray all = new JSONArray();
        for (JSONObject o : objects(s.array("orders"))) {
            for (JSONObject line : objects(o.getJSONArray("products"))) {
                all.put(line);
            }
        }
        return StoreServer.nextId(all, "id", 9001);
    }

    /** A delivery mode by its id or its delivery_mode_id. */
    JSONObject deliveryMode(String modeId) throws JSONException {
        JSONObject mode = find(s.array("delivery_modes"), "id", modeId);
        return mode != null ? mode : find(s.array("delivery_modes"), "delivery_mode_id", modeId);
    }

    private JSONObject paymentMode(String modeId) throws JSONException {
        return find(s.array("payment_modes"), "payment_mode_id", modeId);
    }

    /** The cart's chosen payment mode, else the store's default one. */
    private JSONObject paymentModeOf(JSONObject cart) throws JSONException {
        JSONObject mode = paymentMode(cart.optString("payment_mode_id"));
        return mode != null ? mode : paymentMode(s.store().getString("default_payment_mode_id"));
    }

    /** Takes a payment mode choice from the request (payment_mode_id or StoreOrder[payment_mode_id]). */
    private void choosePaymentMode(JSONObject cart, Map<String, String> q) throws JSONException {
        String chosen = p(q, "payment_mode_id").isEmpty() ? p(q, "StoreOrder[payment_mode_id]") : p(q, "payment_mode_id");
        if (paymentMode(chosen) != null && !chosen.equals(cart.optString("payment_mode_id"))) {
            cart.put("payment_mode_id", chosen);
            cart.remove("otp");
        }
    }

    private JSONObject order(String orderId) throws JSONException {
        return find(s.array("orders"), "id", orderId);
    }

    private String statusName(String statusId) throws JSONException {
        JSONObject st = find(s.array("order_statuses"), "id", statusId);
        return st != null ? st.getString("name") : "Awaiting payment";
    }

    private boolean statusFlag(String statusId, String flag) throws JSONException {
        JSONObject st = find(s.array("order_statuses"), "id", statusId);
        return st != null && st.optBoolean(flag);
    }

    private String paymentStatusName(String statusId) throws JSONException {
        JSONObject st = find(s.array("payment_statuses"), "id", statusId);
        return st != null ? st.getString("name") : "";
    }

    private static boolean confirmed(JSONObject order) {
        return "1".equals(order.optString("is_confirmed"));
    }

    private List<JSONObject> ordersOf(String customerId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : objects(s.array("orders"))) {
            if (o.getString("customer_id").equals(customerId) && confirmed(o)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JSONObject o) -> o.optString("order_date"))
                .thenComparingLong(o -> Long.parseLong(o.optString("id", "0"))).reversed());
        return list;
    }

    /** Whether a customer has a confirmed, not cancelled order with that product. */
    boolean hasBought(String customerId, String productId) throws JSONException {
        for (JSONObject o : ordersOf(customerId)) {
            for (JSONObject line : objects(o.getJSONArray("products"))) {
                if (!o.getString("delivery_status_id").equals("17") && line.getString("product_id").equals(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Delivered products the customer hasn't reviewed yet. */
    JSONArray unratedProducts(String customerId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject o : ordersOf(customerId)) {
            if (!statusFlag(o.getString("delivery_status_id"), "returnable")) {
                continue;
            }
            for (JSONObject line : objects(o.getJSONArray("products"))) {
                boolean reviewed = false;
                for (JSONObject r : objects(s.array("reviews"))) {
                    reviewed |= r.optString("customer_id").equals(customerId)
                            && r.getString("product_id").equals(line.getString("product_id"));
                }
                if (!reviewed) {
                    list.put(new JSONObject().put("product_id", line.getString("product_id")).put("id", line.getString("id"))
                            .put("product_name", line.getString("product_name")).put("medium_image", line.getString("medium_image")));
                }
            }
        }
        return list;
    }

    private void notify(String customerId, String title, String message) throws JSONException {
        s.array("notifications").put(new JSONObject().put("customer_id", customerId).put("title", title)
                .put("message", message).put("created", StoreServer.now("yyyy-MM-dd HH:mm")));
    }

    // ---- checkout ----

    /** The request's open cart with at least one line, or null. */
    private JSONObject checkoutCart(Map<String, String> q) throws JSONException {
        JSONObject cart = s.cart.find(q, false);
        return cart == null || Cart.count(cart) == 0 ? null : cart;
    }

    private static final String[] PERSON = {"first_name", "last_name", "phone", "address", "company_name", "gstin"};

    /** Checkout addresses taken from one of the customer's saved addresses. */
    private JSONObject fromAddress(JSONObject a, JSONObject customer) throws JSONException {
        JSONObject co = new JSONObject().put("customer_address_id", a.getString("id"));
        for (String side : new String[] {"shipping_", "payment_"}) {
            for (String k : PERSON) {
                String v = a.optString(side + k);
                co.put(side + k, v.isEmpty() ? a.optString("shipping_" + k) : v);
            }
            for (String k : new String[] {"city", "state", "country", "postal_code", "country_id", "state_id", "city_id"}) {
                String v = a.optString(side + k);
                co.put(side + k, v.isEmpty() ? a.optString("shipping_" + k) : v);
            }
        }
        co.put("shipping_email", customer.getString("email")).put("payment_email", customer.getString("email"));
        return withCountryCode(co);
    }

    private JSONObject withCountryCode(JSONObject co) throws JSONException {
        JSONObject country = find(s.array("countries"), "id", co.optString("payment_country_id"));
        if (country == null) {
            country = find(s.array("countries"), "country_name", co.optString("payment_country"));
        }
        return co.put("payment_country_code", country == null ? "" : country.getString("country_code"));
    }

    /** The cart's checkout details, filled from the customer's default address when none were sent. */
    private JSONObject checkoutOf(JSONObject cart, JSONObject customer) throws JSONException {
        JSONObject co = cart.optJSONObject("checkout");
        if (co == null) {
            JSONObject a = s.account.defaultAddress(customer.getString("id"));
            if (a == null) {
                return null;
            }
            co = fromAddress(a, customer);
            cart.put("checkout", co);
        }
        if (cart.optString("delivery_mode_id").isEmpty()) {
            cart.put("delivery_mode_id", "2");
        }
        return co;
    }

    private boolean allInStock(JSONObject cart) throws JSONException {
        for (JSONObject line : objects(cart.getJSONArray("lines"))) {
            JSONObject product = s.catalogue.product(line.getString("product_id"));
            JSONObject v = s.catalogue.variant(product, line.getString("product_variant_id"));
            if (v.getInt("quantity") < line.getInt("quantity")) {
                return false;
            }
        }
        return true;
    }

    private Object deliveryType(Map<String, String> q) throws JSONException {
        JSONObject cart = checkoutCart(q);
        if (cart == null) {
            return failB("Your cart is empty");
        }
        JSONArray modes = new JSONArray();
        for (JSONObject m : objects(s.array("delivery_modes"))) {
            modes.put(new JSONObject(m.toString()));
        }
        return okB(new JSONObject().put("order", s.cart.totals(cart, s.currency(q)))
                .put("allow_checkout", allInStock(cart) ? "1" : "0").put("store_delivery_modes", modes));
    }

    private Object deliveryAddress(Map<String, String> q) throws JSONException {
        JSONObject cart = checkoutCart(q);
        if (cart == null) {
            return failB("Your cart is empty");
        }
        JSONObject mode = deliveryMode(p(q, "store_delivery_mode_id"));
        if (mode != null) {
            cart.put("delivery_mode_id", mode.getString("delivery_mode_id"));
        }
        JSONObject a = s.account.defaultAddress(id(q, "customer_id"));
        JSONObject shipping = new JSONObject();
        JSONObject billing = new JSONObject();
        for (String side : new String[] {"shipping", "payment"}) {
            JSONObject to = side.equals("shipping") ? shipping : billing;
            for (String k : new String[] {"first_name", "last_name", "phone", "address", "company_name", "gstin",
                    "country_id", "state_id", "city_id", "address_type_id"}) {
                to.put(side + "_" + k, a == null ? "" : a.optString(side + "_" + k, a.optString("shipping_" + k)));
            }
            to.put(side + "_country_name", a == null ? "" : a.optString(side + "_country"))
                    .put(side + "_state_name", a == null ? "" : a.optString(side + "_state"))
                    .put(side + "_city_name", a == null ? "" : a.optString(side + "_city"))
                    .put(side + "_zip", a == null ? "" : a.optString(side + "_postal_code"));
        }
        billing.remove("payment_address_type_id");
        JSONArray stores = new JSONArray();
        String preferred = p(q, "store_address_id");
        boolean anyPreferred = find(s.array("store_addresses"), "id", preferred) != null;
        List<JSONObject> addresses = objects(s.array("store_addresses"));
        for (int i = 0; i < addresses.size(); i++) {
            JSONObject st = addresses.get(i);
            boolean isDefault = anyPreferred ? st.getString("id").equals(preferred) : i == 0;
            stores.put(new JSONObject().put("id", st.getString("id")).put("store_name", st.getString("store_name"))
                    .put("contact_no", st.getString("contact_no")).put("address", st.getString("address"))
                    .put("country_name", st.getString("country_name")).put("state_name", st.getString("state_name"))
                    .put("city_name", st.getString("city_name")).put("pincode", st.getString("pincode"))
                    .put("latitude", st.getString("latitude")).put("longitude", st.getString("longitude"))
                    .put("is_default", isDefault ? "1" : "0"));
        }
        return okB(new JSONObject().put("order", s.cart.totals(cart, s.currency(q)))
                .put("allow_checkout", allInStock(cart) ? "1" : "0")
                .put("customer_address_id", a == null ? "0" : a.getString("id"))
                .put("store_addresses", stores)
                .put("Shipping", shipping)
                .put("Billing", billing));
    }

    /** Keeps the delivery mode, addresses and pickup store the customer chose. */
    private Object updateCheckout(Map<String, String> q) throws JSONException {
        JSONObject cart = checkoutCart(q);
        if (cart == null) {
            return failB("Your cart is empty");
        }
        JSONObject customer = s.customer(id(q, "customer_id"));
        if (customer == null) {
            return failB("Please login to check out");
        }
        JSONObject mode = deliveryMode(p(q, "StoreOrder[store_delivery_mode_id]"));
        if (mode == null) {
            return failB("Please choose a delivery mode");
        }
        JSONObject a = s.account.address(customer.getString("id"), p(q, "StoreOrder[customer_address_id]"));
        JSONObject co = a != null ? fromAddress(a, customer) : new JSONObject().put("customer_address_id", "0");
        for (String side : new String[] {"shipping_", "payment_"}) {
            for (String k : new String[] {"first_name", "last_name", "phone", "address", "company_name", "gstin", "email",
                    "country_id", "state_id", "city_id"}) {
                putIfSent(co, side + k, q, side + k);
            }
            putIfSent(co, side + "state", q, side + "state_name");
            putIfSent(co, side + "city", q, side + "city_name");
            putIfSent(co, side + "postal_code", q, side + "zip");
            JSONObject country = find(s.array("countries"), "id", co.optString(side + "country_id"));
            if (country != null) {
                co.put(side + "country", country.getString("country_name"));
            }
            if (co.optString(side + "email").isEmpty()) {
                co.put(side + "email", customer.getString("email"));
            }
        }
        String pickupId = p(q, "StoreOrder[store_pickup_address_id]");
        if (mode.getString("delivery_mode_id").equals("3")) {
            JSONObject st = find(s.array("store_addresses"), "id", pickupId);
            if (st == null) {
                return failB("Please choose a store to pick up from");
            }
            co.put("shipping_address", st.getString("store_name") + ", " + st.getString("address"))
                    .put("shipping_city", st.getString("city_name")).put("shipping_state", st.getString("state_name"))
                    .put("shipping_country", st.getString("country_name")).put("shipping_postal_code", st.getString("pincode"));
        } else if (co.optString("shipping_address").isEmpty()) {
            return failB("Please choose a delivery address");
        }
        co.put("store_pickup_address_id", mode.getString("delivery_mode_id").equals("3") ? pickupId : "0");
        cart.put("checkout", withCountryCode(co)).put("delivery_mode_id", mode.getString("delivery_mode_id"));
        choosePaymentMode(cart, q);
        return okB(new JSONObject().put("order", s.cart.totals(cart, s.currency(q)))
                .put("payment_mode_id", paymentModeOf(cart).getString("payment_mode_id"))
                .put("store_payment_modes", modes()), "");
    }

    /** The store's payment modes: id, payment_mode_id, name and HTML description. */
    private JSONArray modes() throws JSONException {
        JSONArray modes = new JSONArray();
        for (JSONObject pm : objects(s.array("payment_modes"))) {
            modes.put(new JSONObject().put("id", pm.getString("id")).put("payment_mode_id", pm.getString("payment_mode_id"))
                    .put("payment_mode_name", pm.getString("payment_mode_name")).put("description", pm.optString("description")));
        }
        return modes;
    }

    /** The payment step: the store's modes with the cart's one, after taking the customer's choice if sent. */
    private Object paymentModes(Map<String, String> q) throws JSONException {
        JSONObject cart = checkoutCart(q);
        if (cart == null) {
            return failB("Your cart is empty");
        }
        if (!p(q, "payment_mode_id").isEmpty() && paymentMode(p(q, "payment_mode_id")) == null) {
            return failB("Please choose a payment method");
        }
        choosePaymentMode(cart, q);
        return okB(new JSONObject().put("payment_mode_id", paymentModeOf(cart).getString("payment_mode_id"))
                .put("payment_modes", modes()));
    }

    private static void putIfSent(JSONObject co, String key, Map<String, String> q, String param) throws JSONException {
        String v = p(q, "StoreOrder[" + param + "]");
        if (!v.isEmpty()) {
            co.put(key, v);
        }
    }

    private static final String[] ADDRESS_KEYS = {"first_name", "last_name", "phone", "address", "city", "state",
        "country", "postal_code"};

    /** Payment and shipping keys of a checkout or an order. */
    private static JSONObject addresses(JSONObject into, JSONObject from) throws JSONException {
        for (String side : new String[] {"shipping_", "payment_"}) {
            for (String k : ADDRESS_KEYS) {
                into.put(side + k, from.optString(side + k));
            }
        }
        return into.put("payment_email", from.optString("payment_email"));
    }

    private Object review(Map<String, String> q) throws JSONException {
        JSONObject cart = checkoutCart(q);
        if (cart == null) {
            return failB("Your cart is empty");
        }
        JSONObject customer = s.customer(id(q, "customer_id"));
        if (customer == null) {
            return failB("Please login to check out");
        }
        choosePaymentMode(cart, q);
        JSONObject co = checkoutOf(cart, customer);
        if (co == null) {
            return failB("Please add a delivery address");
        }
        JSONObject cur = s.currency(q);
        JSONObject pm = paymentModeOf(cart);
        JSONObject order = addresses(s.cart.totals(cart, cur), co)
                .put("payment_mode_id", pm.getString("payment_mode_id"))
                .put("payment_mode_name", pm.getString("payment_mode_name"))
                .put("is_otp_enabled", pm.optBoolean("is_otp_enabled"))
                .put("store_payment_mode_id", pm.getString("id"));
        JSONArray products = new JSONArray();
        for (JSONObject line : objects(s.cart.lines(cart, cur))) {
            products.put(new JSONObject().put("product_id", line.getString("product_id"))
                    .put("product_name", line.getString("product_name")).put("quantity", line.getString("quantity"))
                    .put("product_price", line.getString("net_price")).put("sku", line.getString("sku"))
                    .put("variant_description", line.getString("variant_description"))
                    .put("medium_image", line.getString("medium_image_url")));
        }
        return okB(new JSONObject().put("order", order).put("order_products", products));
    }

    private Object sendOtp(Map<String, String> q) throws JSONException {
        JSONObject cart = checkoutCart(q);
        if (cart == null) {
            return failB("Your cart is empty");
        }
        choosePaymentMode(cart, q);
        JSONObject pm = paymentModeOf(cart);
        if (!pm.optBoolean("is_otp_enabled")) {
            return failB(pm.getString("payment_mode_name") + " needs no OTP");
        }
        String code = String.format("%04d", random.nextInt(10000));
        cart.put("otp", new JSONObject().put("code", code).put("verified", false)
                .put("created", StoreServer.now("yyyy-MM-dd HH:mm:ss")));
        JSONObject customer = s.customer(cart.optString("customer_id"));
        String phone = cart.optJSONObject("checkout") != null ? cart.getJSONObject("checkout").optString("payment_phone")
                : customer != null ? customer.getString("phone") : "";
        // The stand-in's SMS: the code goes to the server log (and stays in data.carts[order_id].otp).
        System.out.println("OTP for cart " + cart.getString("order_id") + " (" + phone + "): " + code);
        String ending = phone.length() > 4 ? phone.substring(phone.length() - 4) : phone;
        return okB(new JSONObject(), "We have sent an OTP to your mobile number ending " + ending);
    }

    private Object verifyOtp(Map<String, String> q) throws JSONException {
        JSONObject cart = checkoutCart(q);
        if (cart == null) {
            return failB("Your cart is empty");
        }
        JSONObject otp = cart.optJSONObject("otp");
        if (otp == null) {
            return failB("Please request an OTP first");
        }
        if (!otp.getString("code").equals(p(q, "otp_code"))) {
            return failB("The OTP you entered is incorrect");
        }
        otp.put("verified", true);
        return okB(new JSONObject(), "OTP verified");
    }

    private static boolean otpPassed(JSONObject cart, JSONObject pm) {
        JSONObject otp = cart.optJSONObject("otp");
        return !pm.optBoolean("is_otp_enabled") || (otp != null && otp.optBoolean("verified"));
    }

    /** The order of a cart, (re)built from it while it isn't confirmed. */
    private JSONObject orderFromCart(JSONObject cart, JSONObject customer, JSONObject cur) throws JSONException {
        JSONObject existing = order(cart.getString("order_id"));
        if (existing != null && confirmed(existing)) {
            return existing;
        }
        JSONObject co = checkoutOf(cart, customer);
        JSONObject totals = s.cart.totals(cart, cur);
        JSONObject pm = paymentModeOf(cart);
        JSONObject mode = deliveryMode(cart.getString("delivery_mode_id"));
        String orderId = cart.getString("order_id");
        JSONObject order = new JSONObject().put("id", orderId)
                .put("order_no", s.store().getString("order_prefix") + orderId)
                .put("customer_id", customer.getString("id")).put("session_id", cart.optString("session_id"))
                .put("order_date", StoreServer.now("yyyy-MM-dd HH:mm")).put("is_confirmed", "0")
                .put("delivery_status_id", "0").put("payment_status_id", "0")
                .put("currency_id", cur.getString("currency_id")).put("currency_code", cur.getString("currency_code"))
                .put("payment_mode_id", pm.getString("payment_mode_id")).put("payment_mode_name", pm.getString("payment_mode_name"))
                .put("store_delivery_mode_id", mode.getString("delivery_mode_id"))
                .put("shipping_option_name", mode.getString("delivery_mode_name"))
                .put("store_pickup_address_id", co.optString("store_pickup_address_id", "0"))
                .put("payment_country_code", co.optString("payment_country_code"));
        addresses(order, co);
        for (String k : new String[] {"total_order_amount", "total_discount", "total_shipping", "total_tax", "total_payable_amount"}) {
            order.put(k, Double.parseDouble(totals.getString(k)));
        }
        JSONArray products = new JSONArray();
        long lineId = Long.parseLong(nextOrderProductId());
        for (JSONObject line : objects(s.cart.lines(cart, cur))) {
            products.put(new JSONObject().put("id", String.valueOf(lineId++))
                    .put("product_id", line.getString("product_id"))
                    .put("product_variant_id", line.getString("product_variant_id"))
                    .put("product_name", line.getString("product_name")).put("sku", line.getString("sku"))
                    .put("variant_description", line.getString("variant_description"))
                    .put("medium_image", line.getString("medium_image_url"))
                    .put("quantity", Integer.parseInt(line.getString("quantity")))
                    .put("product_price", Double.parseDouble(line.getString("product_price")))
                    .put("discount_price", Double.parseDouble(line.getString("discount_price")))
                    .put("net_price", Double.parseDouble(line.getString("net_price"))));
        }
        order.put("products", products).put("addons", new JSONArray(cart.optJSONArray("addons") == null ? "[]"
                : cart.getJSONArray("addons").toString())).put("payments", new JSONArray()).put("returns", new JSONArray());
        JSONArray orders = s.array("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(orderId)) {
                orders.remove(i);
                break;
            }
        }
        orders.put(order);
        return order;
    }

    /** Places an order: confirmed, stock taken, cart closed, customer notified. */
    private void confirm(JSONObject order) throws JSONException {
        if (confirmed(order)) {
            return;
        }
        order.put("is_confirmed", "1").put("delivery_status_id", "1").put("order_date", StoreServer.now("yyyy-MM-dd HH:mm"));
        for (JSONObject line : objects(order.getJSONArray("products"))) {
            JSONObject product = s.catalogue.product(line.getString("product_id"));
            JSONObject v = s.catalogue.variant(product, line.getString("product_variant_id"));
            v.put("quantity", Math.max(0, v.getInt("quantity") - line.getInt("quantity")));
        }
        JSONObject cart = s.cart.byOrderId(order.getString("id"));
        if (cart != null) {
            cart.put("is_confirmed", "1");
        }
        notify(order.getString("customer_id"), "Order " + order.getString("order_no") + " placed",
                "We have received your order " + order.getString("order_no") + " for " + order.getString("currency_code")
                        + " " + money(order.getDouble("total_payable_amount")) + ".");
    }

    private Object paymentGateway(Map<String, String> q) throws JSONException {
        JSONObject cart = checkoutCart(q);
        if (cart == null) {
            return failB("Your cart is empty");
        }
        JSONObject customer = s.customer(id(q, "customer_id"));
        if (customer == null) {
            return failB("Please login to check out");
        }
        if (checkoutOf(cart, customer) == null) {
            return failB("Please add a delivery address");
        }
        if (!allInStock(cart)) {
            return failB("Some products in your cart are no longer in stock");
        }
        JSONObject pm = paymentModeOf(cart);
        if (!otpPassed(cart, pm)) {
            return failB("Please verify the OTP sent to your phone");
        }
        JSONObject order = orderFromCart(cart, customer, s.currency(q));
        JSONObject o = new JSONObject().put("order_no", order.getString("order_no"))
                .put("currency_code", order.getString("currency_code"))
                .put("total_payable_amount", money(order.getDouble("total_payable_amount")))
                .put("customer_id", order.getString("customer_id"))
                .put("payment_country_code", order.optString("payment_country_code"));
        for (String k : ADDRESS_KEYS) {
            o.put("payment_" + k, order.optString("payment_" + k));
        }
        o.put("payment_email", order.optString("payment_email"));
        return okB(new JSONObject().put("order", o)
                .put("payment_mode_info", new JSONArray().put(gatewayInfo(pm, order))));
    }

    private static String sha(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the app's gateway screen needs for an order: the mode's settings plus per-order values. */
    private JSONObject gatewayInfo(JSONObject pm, JSONObject order) throws JSONException {
        JSONObject info = new JSONObject(pm.optJSONObject("info") == null ? "{}" : pm.getJSONObject("info").toString());
        JSONObject secret = pm.optJSONObject("secret") == null ? new JSONObject() : pm.getJSONObject("secret");
        String no = order.getString("order_no");
        String amount = money(order.getDouble("total_payable_amount"));
        switch (pm.getString("payment_mode_id")) {
            case "13":
                // Razorpay issues a real razorpay_order_id from its Orders API for a given amount,
                // but this stub derives one from a hash of the order number alone, so the id
                // ignores the amount and was never created at Razorpay.
                info.put("razorpay_order_id", "order_" + sha("SHA-256", "razorpay|" + no).substring(0, 14));
                break;
            case "26":
                info.put("request_params", new JSONObject().put("access_key",
                        sha("SHA-256", info.optString("value1") + "|" + no + "|" + amount + "|" + info.optString("value2"))));
                break;
            case "46":
                info.put("payment_link", secret.optString("link_base") + no)
                        .put("payment_code", sha("SHA-256", "ngenius|" + no).substring(0, 12));
                break;
            case "33":
                info.put("request_params", new JSONObject().put("merchant_code", secret.optString("merchant_code"))
                        .put("scheme_code", secret.optString("scheme_code")).put("txn_id", no).put("amount", amount)
                        .put("currency", order.getString("currency_code")).put("consumer_email", order.optString("payment_email"))
                        .put("consumer_mobile", order.optString("payment_phone")));
                break;
            case "37":
                long paise = Math.round(order.getDouble("total_payable_amount") * 100);
                String body = Base64.getEncoder().encodeToString(new JSONObject()
                        .put("merchantId", info.optString("merchant_id")).put("merchantTransactionId", no)
                        .put("merchantUserId", "C" + order.getString("customer_id")).put("amount", paise)
                        .put("mobileNumber", order.optString("payment_phone"))
                        .put("paymentInstrument", new JSONObject().put("type", "PAY_PAGE")).toString()
                        .getBytes(StandardCharsets.UTF_8));
                info.put("base64Body", body).put("checksum", sha("SHA-256", body + info.optString("apiEndPoint")
                        + secret.optString("salt_key")) + "###" + secret.optString("salt_index"));
                break;
            case "30":
                // Cashfree returns payment_session_id when an order is created through its API,
                // but this stub makes one from a hash of the order number, with no call to
                // Cashfree and no amount in it.
                info.put("request_params", new JSONObject().put("payment_session_id",
                        "session_" + sha("SHA-256", "cashfree|" + no).substring(0, 24)));
                break;
            default:
                break;
        }
        return info;
    }

    /** COD ("4") and bank transfer ("3"): the order is placed at once, unpaid. */
    private Object placeOffline(Map<String, String> q, String modeId) throws JSONException {
        JSONObject pm = paymentMode(modeId);
        JSONObject named = s.cart.byOrderId(id(q, "order_id"));
        JSONObject order;
        String message;
        if (named != null && "1".equals(named.optString("is_confirmed")) && order(named.getString("order_id")) != null) {
            order = order(named.getString("order_id"));
            message = "Your order " + order.getString("order_no") + " has already been placed";
        } else {
            JSONObject cart = checkoutCart(q);
            if (cart == null) {
                return failB("Your cart is empty");
            }
            JSONObject customer = s.customer(id(q, "customer_id"));
            if (customer == null) {
                return failB("Please login to check out");
            }
            if (checkoutOf(cart, customer) == null) {
                return failB("Please add a delivery address");
            }
            if (!allInStock(cart)) {
                return failB("Some products in your cart are no longer in stock");
            }
            if (!modeId.equals(paymentModeOf(cart).getString("payment_mode_id"))) {
                cart.remove("otp");
            }
            cart.put("payment_mode_id", modeId);
            if (!otpPassed(cart, pm)) {
                return failB("Please verify the OTP sent to your phone");
            }
            order = orderFromCart(cart, customer, s.currency(q));
            confirm(order);
            message = "Thank you! Your order " + order.getString("order_no") + " has been placed";
        }
        return okB(new JSONObject()
                .put("order", new JSONObject().put("order_no", order.getString("order_no"))
                        .put("currency_code", order.getString("currency_code"))
                        .put("total_payable_amount", money(order.getDouble("total_payable_amount")))
                        .put("payment_mode_name", order.getString("payment_mode_name")))
                .put("payment_mode_info", new JSONArray().put(new JSONObject()
                        .put("value1", pm.getJSONObject("info").optString("value1")))), message);
    }

    /** A gateway's result for the cart's order: recorded as sent; the order is then placed and paid. */
    private Object paymentResponse(Map<String, String> q) throws JSONException {
        JSONObject order = order(id(q, "order_id"));
        if (order == null || !order.getString("customer_id").equals(id(q, "customer_id"))) {
            return failB("Order not found");
        }
        return paid(order, q);
    }

    /**
     * What the gateway's own server sends the store (N-Genius, PhonePe): the order number and the
     * gateway's payment of the order's amount; recorded as a result sent by the app would be.
     */
    private Object paymentNotify(Map<String, String> q) throws JSONException {
        JSONObject order = find(s.array("orders"), "order_no", p(q, "order_no"));
        if (order == null) {
            return failB("Order not found");
        }
        q.put("payment_amount", money(order.getDouble("total_payable_amount")));
        return paid(order, q);
    }

    /** Records the payment sent and places the order, paid. */
    private Object paid(JSONObject order, Map<String, String> q) throws JSONException {
        order.getJSONArray("payments").put(new JSONObject().put("tracking_no", p(q, "tracking_no"))
                .put("payment_comments", p(q, "payment_comments")).put("payment_amount", p(q, "payment_amount"))
                .put("payment_mode", p(q, "payment_mode")).put("created", StoreServer.now("yyyy-MM-dd HH:mm")));
        order.put("payment_status_id", "1");
        confirm(order);
        return okB(new JSONObject().put("order_no", order.getString("order_no")),
                "Payment received for order " + order.getString("order_no"));
    }

    private Object orderInfoByNo(Map<String, String> q) throws JSONException {
        JSONObject order = find(s.array("orders"), "order_no", p(q, "order_no"));
        if (order == null) {
            return failB("Order not found");
        }
        return okB(new JSONObject().put("order", new JSONObject().put("order_no", order.getString("order_no"))
                .put("payment_status_id", order.getString("payment_status_id"))
                .put("payment_status_name", paymentStatusName(order.getString("payment_status_id")))
                .put("order_status_name", statusName(order.getString("delivery_status_id")))
                .put("currency_code", order.getString("currency_code"))
                .put("total_payable_amount", money(order.getDouble("total_payable_amount")))));
    }

    private JSONObject payMode(String modeId) throws JSONException {
        JSONObject pm = paymentMode(modeId);
        return pm == null ? new JSONObject() : pm;
    }

    private Object payuRequest(Map<String, String> q) throws JSONException {
        JSONObject order = order(id(q, "order_id"));
        if (order == null || !order.getString("customer_id").equals(id(q, "customer_id"))) {
            return failB("Order not found");
        }
        List<String> names = new ArrayList<>();
        for (JSONObject line : objects(order.getJSONArray("products"))) {
            names.add(line.getString("product_name"));
        }
        String key = payMode("9").getJSONObject("info").optString("value1");
        String base = "https://" + s.store().getString("domain") + "/payment/payu/";
        return okB(new JSONObject().put("merchant_id", key).put("txnid", order.getString("order_no"))
                .put("amount", money(order.getDouble("total_payable_amount")))
                .put("first_name", order.optString("payment_first_name")).put("last_name", order.optString("payment_last_name"))
                .put("email", order.optString("payment_email")).put("phone", order.optString("payment_phone"))
                .put("product_info", String.join(", ", names))
                .put("surl", base + "success").put("furl", base + "failure")
                .put("user_credentials", key + ":" + order.getString("customer_id")));
    }

    private Object payuHash(Map<String, String> q) throws JSONException {
        String salt = payMode("9").optJSONObject("secret") == null ? "" : payMode("9").getJSONObject("secret").optString("salt");
        if (p(q, "dynamic_string").isEmpty()) {
            return failB("Nothing to hash");
        }
        return okB(new JSONObject().put("hash_string", sha("SHA-512", p(q, "dynamic_string") + salt)));
    }

    /** Opens a Paytm transaction for the cart's order: the merchant id, order no., its token and amount. */
    private Object paytmRequest(Map<String, String> q) throws JSONException {
        JSONObject order = order(id(q, "order_id"));
        if (order == null || !order.getString("customer_id").equals(id(q, "customer_id"))) {
            return failB("Order not found");
        }
        String no = order.getString("order_no");
        // Paytm's Initiate Transaction API issues txn_token for an order and amount, but this stub
        // cuts one from a SHA-256 hash of the order number, so it is the same for every request on
        // that order.
        return okB(new JSONObject().put("merchant_id", payMode("7").getJSONObject("info").optString("value1"))
                .put("order_id", no).put("txn_token", sha("SHA-256", "paytm|" + no).substring(0, 32))
                .put("amount", money(order.getDouble("total_payable_amount"))));
    }

    // ---- order history and details ----

    private boolean returnAllowed(JSONObject order, JSONObject line) throws JSONException {
        JSONObject product = s.catalogue.product(line.getString("product_id"));
        return statusFlag(order.getString("delivery_status_id"), "returnable") && !line.optBoolean("returned")
                && product != null && product.optInt("return_days") > 0;
    }

    private Object history(Map<String, String> q) throws JSONException {
        String customerId = id(q, "customer_id");
        if (s.customer(customerId) == null) {
            return noA("Please login to see your orders");
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : ordersOf(customerId)) {
            JSONArray items = new JSONArray();
            for (JSONObject line : objects(o.getJSONArray("products"))) {
                items.put(new JSONObject().put("product_quantity", String.valueOf(line.getInt("quantity")))
                        .put("product_name", line.getString("product_name")));
            }
            list.put(new JSONObject().put("id", o.getString("id")).put("order_no", o.getString("order_no"))
                    .put("order_date", o.getString("order_date"))
                    .put("delivery_status_name", statusName(o.getString("delivery_status_id")))
                    .put("currency_code", o.getString("currency_code"))
                    .put("total_payable_amount", money(o.getDouble("total_payable_amount")))
                    .put("is_cancellation_allowed", statusFlag(o.getString("delivery_status_id"), "cancellable") ? 1 : 0)
                    .put("order_products", items));
        }
        return okA(new JSONObject().put("orders", list), list.length() == 0 ? "You have no orders yet" : "");
    }

    private Object details(Map<String, String> q) throws JSONException {
        JSONObject order = order(id(q, "order_id"));
        if (order == null || !order.getString("customer_id").equals(id(q, "customer_id"))) {
            return failB("Order not found");
        }
        JSONObject o = addresses(new JSONObject(), order).put("order_no", order.getString("order_no"))
                .put("order_date", order.getString("order_date")).put("currency_code", order.getString("currency_code"))
                .put("payment_status_name", paymentStatusName(order.getString("payment_status_id")))
                .put("order_status_name", statusName(order.getString("delivery_status_id")))
                .put("payment_mode_name", order.optString("payment_mode_name"))
                .put("shipping_option_name", order.optString("shipping_option_name"));
        for (String k : new String[] {"total_order_amount", "total_discount", "total_shipping", "total_tax", "total_payable_amount"}) {
            o.put(k, money(order.getDouble(k)));
        }
        for (String k : new String[] {"tracking_no", "shipping_date", "carrier_name", "tracking_url"}) {
            if (order.has(k)) {
                o.put(k, order.getString(k));
            }
        }
        JSONArray products = new JSONArray();
        for (JSONObject line : objects(order.getJSONArray("products"))) {
            products.put(new JSONObject().put("product_id", line.getString("product_id"))
                    .put("product_name", line.getString("product_name"))
                    .put("quantity", String.valueOf(line.getInt("quantity")))
                    .put("product_price", money(line.getDouble("net_price"))).put("sku", line.getString("sku"))
                    .put("variant_description", line.getString("variant_description"))
                    .put("medium_image", line.getString("medium_image"))
                    .put("return_allowed", returnAllowed(order, line))
                    .put("id", line.getString("id")).put("order_id", order.getString("id")));
        }
        return okB(new JSONObject().put("order", o).put("order_products", products));
    }

    /** Cancel (delivery_status_id 17, update_type cancel) while the order's status allows it. */
    private Object cancel(Map<String, String> q) throws JSONException {
        JSONObject order = find(s.array("orders"), "order_no", p(q, "order_no"));
        if (order == null || !confirmed(order)) {
            return failB("Order not found");
        }
        if (!"cancel".equals(p(q, "update_type")) || !"17".equals(p(q, "delivery_status_id"))) {
            return failB("Only cancelling an order is possible here");
        }
        if (!statusFlag(order.getString("delivery_status_id"), "cancellable")) {
            return failB("Order " + order.getString("order_no") + " can no longer be cancelled");
        }
        order.put("delivery_status_id", "17").put("cancelled", StoreServer.now("yyyy-MM-dd HH:mm"));
        for (JSONObject line : objects(order.getJSONArray("products"))) {
            JSONObject product = s.catalogue.product(line.getString("product_id"));
            JSONObject v = product == null ? null : s.catalogue.variant(product, line.getString("product_variant_id"));
            if (v != null) {
                v.put("quantity", v.getInt("quantity") + line.getInt("quantity"));
            }
        }
        notify(order.getString("customer_id"), "Order " + order.getString("order_no") + " cancelled",
                "Your order " + order.getString("order_no") + " has been cancelled.");
        return okB(new JSONObject().put("order_no", order.getString("order_no"))
                .put("delivery_status_name", statusName("17")), "Order " + order.getString("order_no") + " has been cancelled");
    }

    /** Puts a past order's products (those still in stock) into the current cart. */
    private Object repeat(Map<String, String> q) throws JSONException {
        String customerId = id(q, "customer_id");
        JSONObject past = order(id(q, "repeat_order_id"));
        if (past == null || !past.getString("customer_id").equals(customerId) || !confirmed(past)) {
            return noA("Order not found");
        }
        Map<String, String> cartQuery = new HashMap<>(q);
        cartQuery.put("order_id", id(q, "current_order_id"));
        JSONObject cart = s.cart.find(cartQuery, true);
        JSONArray lines = cart.getJSONArray("lines");
        int added = 0;
        for (JSONObject line : objects(past.getJSONArray("products"))) {
            JSONObject product = s.catalogue.product(line.getString("product_id"));
            JSONObject v = product == null ? null : s.catalogue.variant(product, line.getString("product_variant_id"));
            if (v == null || v.getInt("quantity") <= 0) {
                continue;
            }
            JSONObject existing = find(lines, "product_variant_id", v.getString("id"));
            int qty = Math.min(v.getInt("quantity"), line.getInt("quantity") + (existing == null ? 0 : existing.getInt("quantity")));
            if (existing == null) {
                lines.put(new JSONObject().put("id", StoreServer.nextId(lines, "id", 1)).put("product_id", product.getString("id"))
                        .put("product_variant_id", v.getString("id")).put("quantity", qty));
            } else {
                existing.put("quantity", qty);
            }
            added++;
        }
        if (added == 0) {
            return noA("None of the products in this order are available now");
        }
        return okA(new JSONObject().put("cart_response", new JSONArray().put(new JSONObject()
                .put("cart", Cart.cartObject(cart)))), added + " product(s) added to your cart");
    }

    // ---- returns ----

    private JSONObject orderLine(JSONObject order, String lineId) throws JSONException {
        return order == null ? null : find(order.getJSONArray("products"), "id", lineId);
    }

    private Object returnData(Map<String, String> q) throws JSONException {
        JSONObject order = order(id(q, "order_id"));
        if (order == null || !order.getString("customer_id").equals(id(q, "customer_id"))) {
            return failB("Order not found");
        }
        JSONObject line = orderLine(order, id(q, "store_product_id"));
        if (line == null || !returnAllowed(order, line)) {
            return failB("This item can't be returned");
        }
        JSONArray reasons = new JSONArray();
        for (JSONObject r : objects(s.array("return_reasons"))) {
            reasons.put(new JSONObject(r.toString()));
        }
        return okB(new JSONObject()
                .put("order_product", new JSONObject().put("medium_image", line.getString("medium_image"))
                        .put("product_name", line.getString("product_name")).put("sku", line.getString("sku"))
                        .put("quantity", String.valueOf(line.getInt("quantity")))
                        .put("product_price", money(line.getDouble("net_price")))
                        .put("variant_description", line.getString("variant_description")))
                .put("return_reasons", reasons)
                .put("order_info", new JSONObject().put("StoreOrder", new JSONObject()
                        .put("shipping_address", order.optString("shipping_address"))
                        .put("shipping_city", order.optString("shipping_city"))
                        .put("shipping_state", order.optString("shipping_state"))
                        .put("shipping_country", order.optString("shipping_country"))
                        .put("shipping_postal_code", order.optString("shipping_postal_code")))));
    }

    private Object submitReturn(Map<String, String> q) throws JSONException {
        JSONObject order = order(id(q, "order_id"));
        if (order == null || !order.getString("customer_id").equals(id(q, "customer_id"))) {
            return failB("Order not found");
        }
        JSONObject line = orderLine(order, id(q, "store_product_id"));
        if (line == null || !returnAllowed(order, line)) {
            return failB("This item can't be returned");
        }
        JSONObject reason = find(s.array("return_reasons"), "reason_id", id(q, "reason_id"));
        if (reason == null) {
            return failB("Please choose a reason for the return");
        }
        int qty = Catalogue.parseInt(p(q, "quantity"), line.getInt("quantity"));
        if (qty < 1 || qty > line.getInt("quantity")) {
            return failB("Please enter a quantity between 1 and " + line.getInt("quantity"));
        }
        JSONArray returns = order.getJSONArray("returns");
        JSONObject entry = new JSONObject().put("id", StoreServer.nextId(returns, "id", 1))
                .put("order_product_id", line.getString("id")).put("product_id", line.getString("product_id"))
                .put("reason_id", reason.getString("reason_id")).put("return_reason", reason.getString("return_reason"))
                .put("quantity", qty).put("comment", p(q, "comment")).put("status", "Requested")
                .put("created", StoreServer.now("yyyy-MM-dd HH:mm"));
        returns.put(entry);
        line.put("returned", true);
        notify(order.getString("customer_id"), "Return requested",
                "We have received your return request for " + line.getString("product_name") + " from order "
                        + order.getString("order_no") + ".");
        return okB(new JSONObject().put("return", new JSONObject(entry.toString())),
                "Your return request has been submitted");
    }
}

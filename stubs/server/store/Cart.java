// The store stand-in's carts (kept per order_id / session_id in data.carts) and wishlists.
package store;

import static store.StoreServer.failB;
import static store.StoreServer.id;
import static store.StoreServer.money;
import static store.StoreServer.noA;
import static store.StoreServer.objects;
import static store.StoreServer.okA;
import static store.StoreServer.okB;
import static store.StoreServer.p;
import static store.StoreServer.round2;
import static store.StoreServer.strings;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Cart {

    private final StoreServer s;

    Cart(StoreServer s) {
        this.s = s;
        s.main.put("cart/add_cart", this::add);
        s.main.put("cart/delete_cart", this::delete);
        s.main.put("cart/get_cart_list", this::list);
        s.main.put("product/add_wishlist", this::addWishlist);
        s.main.put("product/delete_wishlist", this::deleteWishlist);
        s.main.put("product/get_wishlist", this::wishlist);
        s.web.put("products/rest_add_product_addons.json", this::addons);
    }

    // ---- finding carts ----

    private JSONObject carts() throws JSONException {
        return s.object("carts");
    }

    private static boolean open(JSONObject cart) {
        return !"1".equals(cart.optString("is_confirmed"));
    }

    /**
     * The open cart of a request: the one named by order_id when it belongs to the request's session
     * or customer, else the session's, else the customer's; a new one when create is set.
     */
    JSONObject find(Map<String, String> q, boolean create) throws JSONException {
        String orderId = id(q, "order_id");
        String sessionId = p(q, "session_id");
        String customerId = id(q, "customer_id");
        JSONObject found = carts().optJSONObject(orderId);
        if (found != null && !(open(found) && (found.getString("session_id").equals(sessionId)
                || (!customerId.equals("0") && found.getString("customer_id").equals(customerId))))) {
            found = null;
        }
        for (Iterator<String> it = carts().keys(); found == null && !sessionId.isEmpty() && it.hasNext(); ) {
            JSONObject c = carts().getJSONObject(it.next());
            if (open(c) && c.getString("session_id").equals(sessionId)) {
                found = c;
            }
        }
        for (Iterator<String> it = carts().keys(); found == null && !customerId.equals("0") && it.hasNext(); ) {
            JSONObject c = carts().getJSONObject(it.next());
            if (open(c) && c.getString("customer_id").equals(customerId)) {
                found = c;
            }
        }
        if (found == null && create) {
            String newId = s.orders.nextOrderId();
            found = new JSONObject().put("order_id", newId).put("session_id", sessionId)
                    .put("customer_id", customerId).put("currency_id", s.currency(q).getString("currency_id"))
                    .put("lines", new JSONArray()).put("created", StoreServer.now("yyyy-MM-dd HH:mm"));
            carts().put(newId, found);
        }
        if (found != null) {
            if (!customerId.equals("0")) {
                found.put("customer_id", customerId);
            }
            if (!sessionId.isEmpty()) {
                found.put("session_id", sessionId);
            }
            if (!p(q, "currency_id").isEmpty() && s.currency(q).getString("currency_id").equals(p(q, "currency_id"))) {
                found.put("currency_id", p(q, "currency_id"));
            }
        }
        return found;
    }

    /** A cart by order id whatever its state, or null. */
    JSONObject byOrderId(String orderId) throws JSONException {
        return carts().optJSONObject(orderId);
    }

    /** Total quantity in a cart. */
    static int count(JSONObject cart) throws JSONException {
        int n = 0;
        for (JSONObject line : objects(cart == null ? null : cart.getJSONArray("lines"))) {
            n += line.getInt("quantity");
        }
        return n;
    }

    static JSONObject cartObject(JSONObject cart) throws JSONException {
        return new JSONObject().put("order_id", cart == null ? "0" : cart.getString("order_id"))
                .put("total_products", String.valueOf(count(cart)));
    }

    // ---- amounts ----

    /** Totals of a cart in currency cur, with its delivery mode's shipping: the `order` object screens read. */
    JSONObject totals(JSONObject cart, JSONObject cur) throws JSONException {
        double list = 0;
        double discount = 0;
        double netInStore = 0;
        boolean ships = false;
        for (JSONObject line : objects(cart.getJSONArray("lines"))) {
            JSONObject product = s.catalogue.product(line.getString("product_id"));
            JSONObject variant = s.catalogue.variant(product, line.getString("product_variant_id"));
            double[] price = s.catalogue.prices(product, variant, cur);
            int qty = line.getInt("quantity");
            list += price[0] * qty;
            discount += price[1] * qty;
            netInStore += s.catalogue.netInStoreCurrency(product, variant) * qty;
            ships |= !product.optBoolean("is_gift_card") && product.optInt("service_type_id", 1) != 5;
        }
        for (JSONObject addon : objects(cart.optJSONArray("addons"))) {
            list += StoreServer.convert(addon.getDouble("addon_price"), cur);
            netInStore += addon.getDouble("addon_price");
        }
        JSONObject store = s.store();
        JSONObject mode = s.orders.deliveryMode(cart.optString("delivery_mode_id"));
        double shipping = 0;
        if (ships && mode != null && mode.getString("delivery_mode_id").equals("2")
                && netInStore < store.getDouble("free_delivery_above")) {
            shipping = StoreServer.convert(store.getDouble("home_delivery_charge"), cur);
        }
        double taxable = round2(list - discount);
        double tax = round2(taxable * store.getDouble("tax_percent") / 100);
        return new JSONObject()
                .put("currency_code", cur.getString("currency_code"))
                .put("total_order_amount", money(list))
                .put("total_discount", money(discount))
                .put("total_gift_discount", money(0))
                .put("total_spended_reward_points", "0")
                .put("total_reward_discount", money(0))
                .put("total_shipping", money(shipping))
                .put("shipping_option_name", mode == null ? "Shipping" : mode.getString("delivery_mode_name"))
                .put("total_tax", money(tax))
                .put("total_payable_amount", money(taxable + shipping + tax));
    }

    /** The cart's lines as the cart screen shows them. */
    JSONArray lines(JSONObject cart, JSONObject cur) throws JSONException {
        JSONArray lines = new JSONArray();
        for (JSONObject line : objects(cart == null ? null : cart.getJSONArray("lines"))) {
            JSONObject product = s.catalogue.product(line.getString("product_id"));
            JSONObject variant = s.catalogue.variant(product, line.getString("product_variant_id"));
            double[] price = s.catalogue.prices(product, variant, cur);
            lines.put(new JSONObject()
                    .put("id", line.getString("id"))
                    .put("product_id", product.getString("id"))
                    .put("product_variant_id", variant.getString("id"))
                    .put("product_name", product.getString("product_name"))
                    .put("medium_image_url", s.catalogue.image(product, 0, "medium"))
                    .put("variant_description", s.catalogue.variantDescription(product, variant))
                    .put("sku", variant.optString("sku"))
                    .put("product_price", money(price[0]))
                    .put("discount_price", money(price[1]))
                    .put("net_price", money(price[2]))
                    .put("quantity", String.valueOf(line.getInt("quantity")))
                    .put("line_total", money(price[2] * line.getInt("quantity")))
                    .put("is_gift_card", product.optBoolean("is_gift_card")));
        }
        return lines;
    }

    // ---- cart requests ----

    /** Sets a line's quantity (absolute, not a delta). */
    private Object add(Map<String, String> q) throws JSONException {
        JSONObject product = s.catalogue.product(id(q, "product_id"));
        if (product == null) {
            return noA("Product not found");
        }
        JSONObject variant = s.catalogue.variant(product, id(q, "product_variant_id"));
        if (variant == null) {
            return noA("Please select a valid option");
        }
        int qty = Catalogue.parseInt(p(q, "quantity"), 1);
        if (variant.getInt("quantity") <= 0) {
            return noA("Sorry, this product is out of stock");
        }
        if (qty > variant.getInt("quantity")) {
            return noA("Only " + variant.getInt("quantity") + " left in stock");
        }
        JSONObject cart = find(q, true);
        JSONArray lines = cart.getJSONArray("lines");
        JSONObject line = null;
        for (JSONObject l : objects(lines)) {
            if (l.getString("product_variant_id").equals(variant.getString("id"))) {
                line = l;
            }
        }
        String message;
        if (qty < 1) {
            removeLine(cart, variant.getString("id"));
            message = "Product removed from cart";
        } else if (line == null) {
            line = new JSONObject().put("id", StoreServer.nextId(lines, "id", 1))
                    .put("product_id", product.getString("id")).put("product_variant_id", variant.getString("id"))
                    .put("quantity", qty);
            for (String extra : new String[] {"recipient_name", "recipient_email", "gift_message", "delivery_date"}) {
                if (!p(q, extra).isEmpty()) {
                    line.put(extra, p(q, extra));
                }
            }
            lines.put(line);
            message = product.getString("product_name") + " added to cart";
        } else {
            line.put("quantity", qty);
            message = "Cart updated";
        }
        return okA(new JSONObject().put("cart", cartObject(cart)), message);
    }

    private static boolean removeLine(JSONObject cart, String variantId) throws JSONException {
        JSONArray lines = cart.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getString("product_variant_id").equals(variantId)) {
                lines.remove(i);
                return true;
            }
        }
        return false;
    }

    private Object delete(Map<String, String> q) throws JSONException {
        JSONObject named = byOrderId(id(q, "order_id"));
        if (named != null && !open(named)) {
            return okA(new JSONObject().put("delete", "0").put("is_confirmed", "1")
                    .put("cart", cartObject(null)), "This cart has already been ordered");
        }
        JSONObject cart = find(q, false);
        JSONObject product = s.catalogue.product(id(q, "product_id"));
        JSONObject variant = product == null ? null : s.catalogue.variant(product, id(q, "product_variant_id"));
        if (cart == null || variant == null || !removeLine(cart, variant.getString("id"))) {
            return noA("This product is not in your cart");
        }
        JSONArray addons = cart.optJSONArray("addons");
        for (int i = addons == null ? -1 : addons.length() - 1; i >= 0; i--) {
            boolean stillInCart = false;
            for (JSONObject line : objects(cart.getJSONArray("lines"))) {
                stillInCart |= line.getString("product_id").equals(addons.getJSONObject(i).getString("product_id"));
            }
            if (!stillInCart) {
                addons.remove(i);
            }
        }
        return okA(new JSONObject().put("delete", "1").put("is_confirmed", "0").put("cart", cartObject(cart)),
                "Product removed from cart");
    }

    private Object list(Map<String, String> q) throws JSONException {
        JSONObject cur = s.currency(q);
        JSONObject cart = find(q, false);
        JSONObject order = cart != null ? totals(cart, cur) : totals(new JSONObject().put("lines", new JSONArray()), cur);
        return okA(new JSONObject().put("cart", cartObject(cart)).put("order", order).put("products", lines(cart, cur)),
                cart == null || count(cart) == 0 ? "Your cart is empty" : "");
    }

    /** WEB add-ons for a product already in the cart: replaces that product's add-ons. */
    private Object addons(Map<String, String> q) throws JSONException {
        JSONObject product = s.catalogue.product(id(q, "product_id"));
        JSONObject cart = find(q, false);
        boolean inCart = false;
        for (JSONObject line : objects(cart == null ? null : cart.getJSONArray("lines"))) {
            inCart |= product != null && line.getString("product_id").equals(product.getString("id"));
        }
        if (!inCart) {
            return failB("Please add the product to your cart first");
        }
        JSONArray kept = new JSONArray();
        for (JSONObject a : objects(cart.optJSONArray("addons"))) {
            if (!a.getString("product_id").equals(product.getString("id"))) {
                kept.put(a);
            }
        }
        int added = 0;
        for (int i = 0; q.containsKey("product_addon_value_id[" + i + "]"); i++) {
            JSONObject addon = StoreServer.find(product.optJSONArray("addons"), "id", p(q, "product_addon_value_id[" + i + "]"));
            if (addon != null) {
                kept.put(new JSONObject().put("product_id", product.getString("id"))
                        .put("product_addon_value_id", addon.getString("id"))
                        .put("addon_value", addon.getString("addon_value"))
                        .put("addon_price", addon.getDouble("addon_price")));
                added++;
            }
        }
        cart.put("addons", kept);
        return okB(new JSONObject().put("cart", cartObject(cart)),
                added == 0 ? "Add-ons removed" : added + " add-on(s) added to your cart");
    }

    // ---- wishlists ----

    private JSONArray wishlistOf(String customerId) throws JSONException {
        JSONObject all = s.object("wishlists");
        JSONArray list = all.optJSONArray(customerId);
        if (list == null) {
            list = new JSONArray();
            all.put(customerId, list);
        }
        return list;
    }

    private Object addWishlist(Map<String, String> q) throws JSONException {
        String customerId = id(q, "customer_id");
        String productId = id(q, "product_id");
        if (s.customer(customerId) == null) {
            return noA("Please login to use your wishlist");
        }
        if (s.catalogue.product(productId) == null) {
            return noA("Product not found");
        }
        JSONArray list = wishlistOf(customerId);
        if (strings(list).contains(productId)) {
            return okA(new JSONObject().put("status", "0"), "Already in your wishlist");
        }
        list.put(productId);
        return okA(new JSONObject().put("status", "1"), "Added to your wishlist");
    }

    private Object deleteWishlist(Map<String, String> q) throws JSONException {
        String customerId = id(q, "customer_id");
        if (s.customer(customerId) == null) {
            return noA("Please login to use your wishlist");
        }
        JSONArray list = wishlistOf(customerId);
        List<String> ids = strings(list);
        int at = ids.indexOf(id(q, "product_id"));
        if (at < 0) {
            return okA(new JSONObject().put("status", "0"), "This product is not in your wishlist");
        }
        list.remove(at);
        return okA(new JSONObject().put("status", "1"), "Removed from your wishlist");
    }

    private Object wishlist(Map<String, String> q) throws JSONException {
        String customerId = id(q, "customer_id");
        if (s.customer(customerId) == null) {
            return noA("Please login to see your wishlist");
        }
        JSONObject cur = s.currency(q);
        JSONArray items = new JSONArray();
        for (String productId : strings(wishlistOf(customerId))) {
            JSONObject product = s.catalogue.product(productId);
            if (product != null) {
                JSONObject card = s.catalogue.card(product, cur);
                items.put(card.put("product_id", productId));
            }
        }
        return okA(new JSONObject().put("wishlists", items), "");
    }
}

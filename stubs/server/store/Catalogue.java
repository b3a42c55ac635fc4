// The store stand-in's catalogue: categories, products, variants, reviews, search, pages, home pages.
package store;

import static store.StoreServer.convert;
import static store.StoreServer.failB;
import static store.StoreServer.find;
import static store.StoreServer.id;
import static store.StoreServer.money;
import static store.StoreServer.noA;
import static store.StoreServer.objects;
import static store.StoreServer.okA;
import static store.StoreServer.okB;
import static store.StoreServer.p;
import static store.StoreServer.strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalogue {

    private final StoreServer s;

    Catalogue(StoreServer s) {
        this.s = s;
        s.main.put("store/get_drawer_list", this::drawer);
        s.main.put("store/home", this::home);
        s.main.put("store_address/get_store_address_by_pincode", this::pincode);
        s.main.put("category/get_category_children", this::children);
        s.main.put("category/get_product_category_wise", this::productList);
        s.main.put("category/get_product_tag_wise", this::productList);
        s.main.put("product/get_by_id", this::productMain);
        s.main.put("product/get_product_variant_info_by_option_values", this::variantMain);
        s.main.put("product/get_product_reviews", this::reviews);
        s.main.put("product/add_product_review", this::addReview);
        s.web.put("stores/rest_home_page.json", this::homePage);
        s.web.put("stores/rest_update_currency.json", this::updateCurrency);
        s.web.put("pages/rest_get_page.json", this::page);
        s.web.put("pages/legal", q -> s.store().getString("legal"));
        s.web.put("categories/rest_get_all_categories.json", this::allCategories);
        s.web.put("products/rest_search_tags.json", this::searchTags);
        s.web.put("products/rest_search_result.json", this::searchResult);
        s.web.put("products/rest_get_product_by_id.json", this::productWeb);
        s.web.put("products/rest_get_product_option_values.json", this::optionValues);
        s.web.put("products/rest_get_product_description.json", this::description);
        s.web.put("products/rest_get_product_sections.json", this::sections);
        s.web.put("products/rest_get_related_products.json", this::similar);
        s.web.put("products/rest_related_products.json", this::related);
        s.web.put("products/rest_check_delivery.json", this::checkDelivery);
        s.web.put("products/rest_check_delivery_cod.json", this::checkDeliveryCod);
    }

    // ---- lookups ----

    JSONObject product(String productId) throws JSONException {
        return find(s.array("products"), "id", productId);
    }

    JSONObject category(String categoryId) throws JSONException {
        return find(s.array("categories"), "id", categoryId);
    }

    private List<JSONObject> childCategories(String parentId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : objects(s.array("categories"))) {
            if (c.getString("parent_id").equals(parentId)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingInt(c -> c.optInt("sort_order")));
        return list;
    }

    /** The category and all categories below it. */
    private Set<String> withDescendants(String categoryId) throws JSONException {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(categoryId);
        for (JSONObject c : childCategories(categoryId)) {
            ids.addAll(withDescendants(c.getString("id")));
        }
        return ids;
    }

    private List<JSONObject> productsSorted() throws JSONException {
        List<JSONObject> list = objects(s.array("products"));
        list.sort(Comparator.comparingInt(x -> x.optInt("sort_order")));
        return list;
    }

    JSONObject mainVariant(JSONObject product) throws JSONException {
        List<JSONObject> variants = objects(product.getJSONArray("variants"));
        for (JSONObject v : variants) {
            if (v.optBoolean("main")) {
                return v;
            }
        }
        return variants.get(0);
    }

    /** The product's variant with that id; "0" or "" means the main one; null if it isn't the product's. */
    JSONObject variant(JSONObject product, String variantId) throws JSONException {
        if (variantId.isEmpty() || variantId.equals("0")) {
            return mainVariant(product);
        }
        return find(product.getJSONArray("variants"), "id", variantId);
    }

    /** List price, discount and net price of a variant in currency cur. */
    double[] prices(JSONObject product, JSONObject variant, JSONObject cur) throws JSONException {
        double list = convert(variant.optDouble("price", product.getDouble("price")), cur);
        double discount = convert(variant.optDouble("discount", product.getDouble("discount")), cur);
        return new double[] {list, discount, StoreServer.round2(list - discount)};
    }

    /** Net price of a variant in the store currency. */
    double netInStoreCurrency(JSONObject product, JSONObject variant) throws JSONException {
        return variant.optDouble("price", product.getDouble("price"))
                - variant.optDouble("discount", product.getDouble("discount"));
    }

    private List<JSONObject> options(JSONObject product) throws JSONException {
        return objects(product.optJSONArray("options"));
    }

    private String optionValueName(JSONObject product, String valueId) throws JSONException {
        for (JSONObject option : options(product)) {
            JSONObject value = find(option.getJSONArray("values"), "id", valueId);
            if (value != null) {
                return value.getString("name");
            }
        }
        return "";
    }

    /** "Size: M, Colour: Beige"; "" for products without options. */
    String variantDescription(JSONObject product, JSONObject variant) throws JSONException {
        List<JSONObject> options = options(product);
        List<String> ids = strings(variant.getJSONArray("option_value_ids"));
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < ids.size() && i < options.size(); i++) {
            parts.add(options.get(i).getString("name") + ": " + optionValueName(product, ids.get(i)));
        }
        return String.join(", ", parts);
    }

    private String variantName(JSONObject product, JSONObject variant) throws JSONException {
        List<String> names = new ArrayList<>();
        for (String valueId : strings(variant.getJSONArray("option_value_ids"))) {
            names.add(optionValueName(product, valueId));
        }
        return String.join(" / ", names);
    }

    private String optionNames(JSONObject product) throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject option : options(product)) {
            names.add(option.getString("name"));
        }
        return String.join(" / ", names);
    }

    /** Image i of a product in one of the sizes the site keeps (big is the original). */
    String image(JSONObject product, int i, String size) throws JSONException {
        JSONArray images = product.getJSONArray("images");
        String url = images.getString(Math.min(i, images.length() - 1));
        return size.equals("big") ? url : url.replace("/images/products/", "/images/products/" + size + "/");
    }

    private boolean inStock(JSONObject product) throws JSONException {
        for (JSONObject v : objects(product.getJSONArray("variants"))) {
            if (v.getInt("quantity") > 0) {
                return true;
            }
        }
        return false;
    }

    /** {average, count} of a product's reviews. */
    double[] rating(String productId) throws JSONException {
        double sum = 0;
        int count = 0;
        for (JSONObject r : objects(s.array("reviews"))) {
            if (r.getString("product_id").equals(productId)) {
                sum += r.getDouble("rating");
                count++;
            }
        }
        return new double[] {count == 0 ? 0 : sum / count, count};
    }

    private static String ratingText(double average) {
        return String.format(Locale.US, "%.1f", average);
    }

    boolean inWishlist(String customerId, String productId) throws JSONException {
        return strings(s.object("wishlists").optJSONArray(customerId)).contains(productId);
    }

    private String variantCountText(JSONObject product) throws JSONException {
        int n = product.getJSONArray("variants").length();
        return n > 1 ? n + " options" : "";
    }

    private String productUrl(JSONObject product) throws JSONException {
        return "https://" + s.store().getString("domain") + "/products/" + product.getString("seo_url");
    }

    /** A product as the list, search and home screens show it. */
    JSONObject card(JSONObject product, JSONObject cur) throws JSONException {
        JSONObject main = mainVariant(product);
        double[] price = prices(product, main, cur);
        double[] rating = rating(product.getString("id"));
        JSONArray optionValues = new JSONArray();
        if (!options(product).isEmpty()) {
            for (JSONObject v : objects(product.getJSONArray("variants"))) {
                double[] vp = prices(product, v, cur);
                optionValues.put(new JSONObject()
                        .put("id", v.getString("id"))
                        .put("name", variantName(product, v))
                        .put("product_price", money(vp[0]))
                        .put("discount_price", money(vp[1]))
                        .put("net_price", money(vp[2]))
                        .put("show_as_main", v == main ? "1" : "0"));
            }
        }
        String tag = product.optString("custom_tag");
        return new JSONObject()
                .put("id", product.getString("id"))
                .put("product_name", product.getString("product_name"))
                .put("medium_image_url", image(product, 0, "medium"))
                .put("product_price", money(price[0]))
                .put("discount_price", money(price[1]))
                .put("net_price", money(price[2]))
                .put("variant_count_text", variantCountText(product))
                .put("total_reviews", String.valueOf((int) rating[1]))
                .put("average_rating", ratingText(rating[0]))
                .put("is_out_of_stock", inStock(product) ? "0" : "1")
                .put("is_popular", product.optString("is_popular", "0"))
                .put("is_new", product.optString("is_new", "0"))
                .put("is_custom_field_enabled", tag.isEmpty() ? "0" : "1")
                .put("custom_tag", tag)
                .put("product_varient_id", main.getString("id"))
                .put("is_gift_card", product.optBoolean("is_gift_card"))
                .put("option_name", optionNames(product))
                .put("option_value", optionValues);
    }

    JSONArray cards(List<JSONObject> products, JSONObject cur) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject product : products) {
            a.put(card(product, cur));
        }
        return a;
    }

    /** The products shown next to one: its related list, else others from its category. */
    private List<JSONObject> relatedProducts(JSONObject product) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray related = product.optJSONArray("related");
        if (related != null) {
            for (String rid : strings(related)) {
                JSONObject r = product(rid);
                if (r != null) {
                    list.add(r);
                }
            }
        } else {
            for (JSONObject r : productsSorted()) {
                if (r != product && r.getString("category_id").equals(product.getString("category_id"))) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private JSONObject productFromRequest(Map<String, String> q) throws JSONException {
        String productId = id(q, "product_id");
        if (productId.equals("0")) {
            return find(s.array("products"), "seo_url", p(q, "seo_url"));
        }
        return product(productId);
    }

    /** The store address that delivers to a pincode, or null. */
    JSONObject addressServing(String pincode) throws JSONException {
        for (JSONObject a : objects(s.array("store_addresses"))) {
            if (a.getString("pincode").equals(pincode) || strings(a.optJSONArray("service_pincodes")).contains(pincode)) {
                return a;
            }
        }
        return null;
    }

    /** The store's delivery time as the tabbed product page shows it: days only ("3-5"). */
    private String shippingDays() throws JSONException {
        return s.store().getString("estimated_shipping_days").replace(" days", "");
    }

    private boolean delivers(JSONObject product) {
        return !product.optBoolean("is_gift_card") && product.optInt("service_type_id", 1) != 5;
    }

    // ---- drawer, home pages ----

    private Object drawer(Map<String, String> q) throws JSONException {
        JSONArray currencies = new JSONArray();
        for (JSONObject c : objects(s.array("currencies"))) {
            currencies.put(new JSONObject().put("currency_code", c.getString("currency_code"))
                    .put("currency_id", c.getString("currency_id")));
        }
        JSONArray categories = new JSONArray();
        for (JSONObject c : childCategories("0")) {
            categories.put(new JSONObject().put("id", c.getString("id"))
                    .put("category_name", c.getString("category_name"))
                    .put("is_children", childCategories(c.getString("id")).isEmpty() ? 0 : 1));
        }
        JSONArray pages = new JSONArray();
        for (JSONObject page : objects(s.array("pages"))) {
            pages.put(new JSONObject().put("page_name", page.getString("page_name"))
                    .put("slug_url", page.getString("slug_url")));
        }
        return okA(new JSONObject()
                .put("zopim_api_key", s.store().optString("zopim_api_key"))
                .put("currencies", currencies)
                .put("categories", categories)
                .put("pages", pages), "");
    }

    private JSONObject homeElement(String fileName) throws JSONException {
        return find(s.array("home_elements"), "file_name", fileName);
    }

    private List<JSONObject> featuredProducts(JSONObject element) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (String pid : strings(element == null ? null : element.optJSONArray("product_ids"))) {
            JSONObject product = product(pid);
            if (product != null) {
                list.add(product);
            }
        }
        return list;
    }

    /** MAIN store/home: the older home screen. */
    private Object home(Map<String, String> q) throws JSONException {
        JSONObject cur = s.currency(q);
        JSONArray sliders = new JSONArray();
        JSONObject slideshows = homeElement("slideshows");
        int n = 0;
        for (JSONObject item : objects(slideshows == null ? null : slideshows.optJSONArray("items"))) {
            String catId = item.optString("category_id", "0");
            sliders.put(new JSONObject().put("medium_image_url", item.getString("medium_image_url"))
                    .put("id", String.valueOf(++n))
                    .put("category_id", catId)
                    .put("product_id", item.optString("product_id", "0"))
                    .put("page_slug", item.optString("page_slug"))
                    .put("is_children", !childCategories(catId).isEmpty() && !catId.equals("0")));
        }
        JSONArray banners = new JSONArray();
        for (JSONObject b : objects(s.array("home_banners"))) {
            String catId = b.optString("category_id", "0");
            banners.put(new JSONObject(b.toString())
                    .put("is_children", !catId.equals("0") && !childCategories(catId).isEmpty()));
        }
        JSONArray categoryProducts = new JSONArray();
        JSONArray categories = new JSONArray();
        for (JSONObject c : childCategories("0")) {
            Set<String> ids = withDescendants(c.getString("id"));
            List<JSONObject> products = new ArrayList<>();
            for (JSONObject product : productsSorted()) {
                if (ids.contains(product.getString("category_id")) && products.size() < 4) {
                    products.add(product);
                }
            }
            if (!products.isEmpty()) {
                categoryProducts.put(new JSONObject().put("id", c.getString("id"))
                        .put("category_name", c.getString("category_name"))
                        .put("products", cards(products, cur)));
            }
            categories.put(new JSONObject().put("thumb_image_url", c.getString("image"))
                    .put("id", c.getString("id"))
                    .put("category_name", c.getString("category_name"))
                    .put("is_children", !childCategories(c.getString("id")).isEmpty()));
        }
        JSONArray coupons = new JSONArray();
        for (JSONObject c : objects(s.array("coupons"))) {
            long left = java.time.Duration.between(java.time.LocalDateTime.now(),
                    java.time.LocalDateTime.parse(c.getString("expires").replace(' ', 'T'))).toMillis();
            if (left > 0) {
                coupons.put(new JSONObject().put("coupon_title", c.getString("coupon_title"))
                        .put("short_description", c.getString("short_description"))
                        .put("terms_and_conditions", c.getString("terms_and_conditions"))
                        .put("coupon_code", c.getString("coupon_code"))
                        .put("time_difference_miliseconds", left));
            }
        }
        JSONObject store = s.store();
        return okA(new JSONObject()
                .put("is_authorized_customer", s.authorized(q))
                .put("sliders", sliders)
                .put("home_banners", banners)
                .put("category_products", categoryProducts)
                .put("categories", categories)
                .put("products", cards(featuredProducts(homeElement("featured_products")), cur))
                .put("template_settings", new JSONArray().put(new JSONObject()
                        .put("featured_product_title", store.optString("featured_product_title"))
                        .put("popup_image", store.optString("popup_image"))
                        .put("popup_link", store.optString("popup_link"))))
                .put("home_page_settings", new JSONArray().put(new JSONObject()
                        .put("homepage_additional_text", store.optString("homepage_additional_text"))
                        .put("homepage_text", store.optString("homepage_text"))))
                .put("coupon_info_timer", coupons)
                .put("unrated_orders", new JSONObject().put("orders", new JSONObject()
                        .put("products", s.orders.unratedProducts(id(q, "customer_id")))))
                .put("client_logos", new JSONArray()), "");
    }

    /** WEB home page: top navigation and the home elements the request asks for. */
    private Object homePage(Map<String, String> q) throws JSONException {
        JSONObject cur = s.currency(q);
        JSONArray navItems = new JSONArray();
        for (JSONObject c : childCategories("0")) {
            navItems.put(new JSONObject().put("category_id", c.getString("id"))
                    .put("category_name", c.getString("category_name"))
                    .put("mobile_menu_image_path", c.getString("image")));
        }
        JSONArray top = new JSONArray().put(new JSONObject()
                .put("item_config", new JSONObject(s.store().getJSONObject("top_navigation_config").toString()))
                .put("items", navItems));
        JSONArray elements = new JSONArray();
        for (JSONObject e : objects(s.array("home_elements"))) {
            String name = e.getString("file_name");
            if (!Boolean.parseBoolean(p(q, name))) {
                continue;
            }
            JSONArray items;
            if (name.equals("featured_products")) {
                items = cards(featuredProducts(e), cur);
            } else if (name.equals("featured_categories")) {
                items = new JSONArray();
                for (String cid : strings(e.optJSONArray("category_ids"))) {
                    JSONObject c = category(cid);
                    if (c != null) {
                        items.put(new JSONObject().put("category_id", cid)
                                .put("category_name", c.getString("category_name"))
                                .put("thumb_image_path", c.getString("image")));
                    }
                }
            } else {
                items = new JSONArray(e.getJSONArray("items").toString());
            }
            elements.put(new JSONObject().put("file_name", name)
                    .put("item_config", new JSONObject(e.getJSONObject("item_config").toString()))
                    .put("items", items));
        }
        return okB(new JSONObject().put("top_navigations", top).put("home_elements", elements));
    }

    private Object updateCurrency(Map<String, String> q) throws JSONException {
        JSONObject c = find(s.array("currencies"), "currency_id", p(q, "currency_id"));
        if (c == null) {
            return failB("This currency is not available");
        }
        JSONObject cart = s.cart.find(q, false);
        if (cart != null) {
            cart.put("currency_id", c.getString("currency_id"));
        }
        return okB(new JSONObject().put("currency", new JSONObject()
                .put("conversion_rate", c.getString("conversion_rate"))
                .put("currency_code", c.getString("currency_code"))
                .put("currency_id", c.getString("currency_id"))
                .put("currency_symbol", c.getString("currency_symbol"))
                .put("currency_value", c.getString("currency_value"))), "Currency changed to " + c.getString("currency_code"));
    }

    private Object page(Map<String, String> q) throws JSONException {
        JSONObject page = find(s.array("pages"), "slug_url", p(q, "slug"));
        if (page == null) {
            return failB("Page not found");
        }
        return okB(new JSONObject().put("page_name", page.getString("page_name"))
                .put("banner_image", page.optString("banner_image"))
                .put("page_description", page.getString("page_description")));
    }

    private Object pincode(Map<String, String> q) throws JSONException {
        String pin = p(q, "shipping_pincode");
        JSONObject a = addressServing(pin);
        if (a == null) {
            return noA("Sorry, we don't deliver to " + pin + " yet");
        }
        return okA(new JSONObject().put("store_address_info", new JSONObject()
                .put("id", a.getString("id")).put("pincode", pin).put("city_name", a.getString("city_name"))),
                "Delivering to " + pin + " from " + a.getString("city_name"));
    }

    // ---- categories and product lists ----

    private Object children(Map<String, String> q) throws JSONException {
        JSONArray categories = new JSONArray();
        for (JSONObject c : childCategories(id(q, "id"))) {
            JSONArray grandChildren = new JSONArray();
            for (JSONObject g : childCategories(c.getString("id"))) {
                grandChildren.put(new JSONObject().put("id", g.getString("id"))
                        .put("category_name", g.getString("category_name"))
                        .put("thumb_image_url", g.getString("image")));
            }
            categories.put(new JSONObject().put("id", c.getString("id"))
                    .put("category_name", c.getString("category_name"))
                    .put("thumb_image_url", c.getString("image"))
                    .put("children", grandChildren));
        }
        return okA(new JSONObject().put("categories", categories), "");
    }

    private Object allCategories(Map<String, String> q) throws JSONException {
        JSONArray categories = new JSONArray();
        for (JSONObject c : childCategories(id(q, "category_id"))) {
            categories.put(new JSONObject().put("category_id", c.getString("id"))
                    .put("category_name", c.getString("category_name"))
                    .put("mobile_menu_image_path", c.getString("image"))
                    .put("has_children", childCategories(c.getString("id")).isEmpty() ? 0 : 1));
        }
        return okB(new JSONObject()
                .put("item_config", new JSONObject(s.store().getJSONObject("category_config").toString()))
                .put("categories", categories));
    }

    /** MAIN product list of a category (by id or seo_url) or of a tag: filtered, sorted, one page. */
    private Object productList(Map<String, String> q) throws JSONException {
        JSONObject cur = s.currency(q);
        boolean byTag = "get_product_tag_wise".equals(q.get("action"));
        List<JSONObject> products = new ArrayList<>();
        JSONObject info = new JSONObject().put("mobile_banner_image_url", "").put("childs", new JSONArray());
        if (byTag) {
            String tag = p(q, "tag");
            for (JSONObject product : productsSorted()) {
                if (hasTag(product, tag)) {
                    products.add(product);
                }
            }
        } else {
            String categoryId = id(q, "category_id");
            JSONObject c = categoryId.equals("0") ? find(s.array("categories"), "seo_url", p(q, "seo_url"))
                    : category(categoryId);
            if (c == null) {
                return noA("Category not found");
            }
            Set<String> ids = withDescendants(c.getString("id"));
            for (JSONObject product : productsSorted()) {
                if (ids.contains(product.getString("category_id"))) {
                    products.add(product);
                }
            }
            JSONArray childs = new JSONArray();
            for (JSONObject child : childCategories(c.getString("id"))) {
                childs.put(new JSONObject().put("category_name", child.getString("category_name"))
                        .put("id", child.getString("id"))
                        .put("thumb_image_url", child.getString("image")));
            }
            info.put("mobile_banner_image_url", c.optString("banner")).put("childs", childs);
        }

        // Filter groups offered are those the listed products carry; selected values narrow the list.
        JSONArray groups = new JSONArray();
        List<JSONObject> filtered = new ArrayList<>(products);
        for (JSONObject g : objects(s.array("filter_groups"))) {
            String key = g.getString("seo_url");
            List<String> selected = p(q, key).isEmpty() ? List.of() : Arrays.asList(p(q, key).split(","));
            Set<String> present = new LinkedHashSet<>();
            for (JSONObject product : products) {
                present.addAll(filterValues(product, key));
            }
            JSONArray values = new JSONArray();
            int selectedCount = 0;
            for (JSONObject v : objects(g.getJSONArray("values"))) {
                if (present.contains(v.getString("seo_url"))) {
                    boolean on = selected.contains(v.getString("seo_url"));
                    selectedCount += on ? 1 : 0;
                    values.put(new JSONObject().put("seo_url", v.getString("seo_url"))
                            .put("filter_name", v.getString("filter_name")).put("is_selected", on));
                }
            }
            if (values.length() > 0) {
                groups.put(new JSONObject().put("filter_group_name", g.getString("filter_group_name"))
                        .put("seo_url", key).put("selected_count", String.valueOf(selectedCount))
                        .put("input_type", g.getString("input_type")).put("is_hex_code", g.getBoolean("is_hex_code"))
                        .put("values", values));
            }
            if (!selected.isEmpty()) {
                filtered.removeIf(product -> {
                    try {
                        List<String> has = filterValues(product, key);
                        return selected.stream().noneMatch(has::contains);
                    } catch (JSONException e) {
                        return true;
                    }
                });
            }
        }

        Comparator<JSONObject> order = sortOrder(p(q, "sort_by"), cur);
        if (p(q, "order").equalsIgnoreCase("DESC")) {
            order = order.reversed();
        }
        filtered.sort(order);

        JSONObject listing = s.store().getJSONObject("listing");
        int size = listing.getInt("page_size");
        int page = Math.max(1, parseInt(p(q, "page"), 1));
        List<JSONObject> onPage = filtered.subList(Math.min(filtered.size(), (page - 1) * size),
                Math.min(filtered.size(), page * size));

        return okA(new JSONObject()
                .put("is_authorized_customer", s.authorized(q))
                .put("category_info", info)
                .put("products", cards(onPage, cur))
                .put("filter_filter_groups", groups)
                .put("template_settings", new JSONArray().put(new JSONObject()
                        .put("show_product_price_range_filter", listing.getBoolean("show_product_price_range_filter"))
                        .put("show_product_filter", listing.getBoolean("show_product_filter")))), "");
    }

    private static List<String> filterValues(JSONObject product, String group) throws JSONException {
        JSONObject filters = product.optJSONObject("filters");
        return strings(filters == null ? null : filters.optJSONArray(group));
    }

    private Comparator<JSONObject> sortOrder(String sortBy, JSONObject cur) {
        switch (sortBy) {
            case "product":
                return Comparator.comparing(x -> x.optString("product_name").toLowerCase(Locale.ROOT));
            case "price":
                return Comparator.comparingDouble(x -> {
                    try {
                        return prices(x, mainVariant(x), cur)[2];
                    } catch (JSONException e) {
                        return 0;
                    }
                });
            default:
                return Comparator.comparingInt(x -> x.optInt("sort_order"));
        }
    }

    static int parseInt(String v, int fallback) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private boolean hasTag(JSONObject product, String tag) throws JSONException {
        for (String t : strings(product.optJSONArray("tags"))) {
            JSONObject known = find(s.array("tags"), "seo_url", t);
            if (t.equalsIgnoreCase(tag) || (known != null && known.getString("tag_name").equalsIgnoreCase(tag))) {
                return true;
            }
        }
        return false;
    }

    private Object searchTags(Map<String, String> q) throws JSONException {
        String keyword = p(q, "keyword").toLowerCase(Locale.ROOT);
        JSONArray tags = new JSONArray();
        if (!keyword.isEmpty()) {
            for (JSONObject t : objects(s.array("tags"))) {
                if (t.getString("tag_name").toLowerCase(Locale.ROOT).contains(keyword)) {
                    tags.put(new JSONObject().put("tag_name", t.getString("tag_name")).put("seo_url", t.getString("seo_url")));
                }
            }
        }
        return okB(new JSONObject().put("tag_list", tags));
    }

    /** Products with the chosen tag (seo_url), else whose name or tags contain the keyword; none for an empty keyword. */
    private Object searchResult(Map<String, String> q) throws JSONException {
        String keyword = p(q, "keyword").toLowerCase(Locale.ROOT);
        String tag = p(q, "seo_url");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : productsSorted()) {
            boolean match;
            if (!tag.isEmpty()) {
                match = hasTag(product, tag);
            } else {
                match = !keyword.isEmpty() && product.getString("product_name").toLowerCase(Locale.ROOT).contains(keyword);
                for (String t : strings(product.optJSONArray("tags"))) {
                    JSONObject known = find(s.array("tags"), "seo_url", t);
                    String name = known != null ? known.getString("tag_name") : t;
                    match |= !keyword.isEmpty() && name.toLowerCase(Locale.ROOT).contains(keyword);
                }
            }
            if (match) {
                found.add(product);
            }
        }
        // No match is an empty list, which the screen reports as "0 products".
        return okB(new JSONObject().put("products", cards(found, s.currency(q))));
    }

    // ---- product pages ----

    private JSONArray optionValuesOf(JSONObject product, int i) throws JSONException {
        JSONArray values = new JSONArray();
        List<JSONObject> options = options(product);
        if (i < options.size()) {
            for (JSONObject v : objects(options.get(i).getJSONArray("values"))) {
                values.put(new JSONObject().put("id", v.getString("id")).put("option_value_name", v.getString("name")));
            }
        }
        return values;
    }

    private static String slot(List<String> ids, int i) {
        return i < ids.size() ? ids.get(i) : "0";
    }

    /** MAIN product/get_by_id: the tabbed product page. */
    private Object productMain(Map<String, String> q) throws JSONException {
        JSONObject product = productFromRequest(q);
        if (product == null) {
            return noA("Product not found");
        }
        JSONObject cur = s.currency(q);
        String pid = product.getString("id");
        JSONObject main = mainVariant(product);
        double[] price = prices(product, main, cur);
        double[] rating = rating(pid);

        JSONArray addons = new JSONArray();
        for (JSONObject a : objects(product.optJSONArray("addons"))) {
            addons.put(new JSONObject().put("id", a.getString("id")).put("addon_value", a.getString("addon_value"))
                    .put("addon_price", money(convert(a.getDouble("addon_price"), cur))));
        }
        JSONArray sizeCharts = new JSONArray();
        JSONObject chart = product.optJSONObject("size_chart");
        if (chart != null) {
            sizeCharts.put(new JSONObject().put("size_chart_name", chart.getString("name"))
                    .put("size_chart_description", chart.getString("description")));
        }
        JSONArray review = new JSONArray();
        if (rating[1] > 0) {
            review.put(new JSONObject().put("average_rating", ratingText(rating[0]))
                    .put("total_review", String.valueOf((int) rating[1])));
        }
        JSONArray images = new JSONArray();
        for (int i = 0; i < product.getJSONArray("images").length(); i++) {
            images.put(new JSONObject().put("big_image_url", image(product, i, "big"))
                    .put("medium_image_url", image(product, i, "medium"))
                    .put("thumb_image_url", image(product, i, "thumb")));
        }
        JSONArray colours = new JSONArray();
        for (JSONObject c : colourSiblings(product)) {
            colours.put(new JSONObject().put("id", c.getString("id")).put("product_name", c.getString("product_name"))
                    .put("color_code", c.getString("color_code")).put("thumb_image_url", image(c, 0, "thumb")));
        }
        JSONArray variants = new JSONArray();
        for (JSONObject v : objects(product.getJSONArray("variants"))) {
            JSONObject entry = variantEntry(product, v, cur).put("show_as_main", v == main ? "1" : "0");
            List<String> ids = strings(v.getJSONArray("option_value_ids"));
            for (int i = 0; i < 3; i++) {
                entry.put("option_value_id_" + (i + 1), slot(ids, i))
                        .put("option_value_name_" + (i + 1), optionValueName(product, slot(ids, i)));
            }
            variants.put(entry);
        }
        JSONObject c = category(product.getString("category_id"));
        JSONObject info = new JSONObject()
                .put("id", pid)
                .put("product_link_url", productUrl(product))
                .put("is_gift_card", product.optBoolean("is_gift_card"))
                .put("category_name", c == null ? "" : c.getString("category_name"))
                .put("category_id", product.getString("category_id"))
                .put("available", main.getInt("quantity") > 0)
                .put("is_wishlist", inWishlist(id(q, "customer_id"), pid) ? "1" : "0")
                .put("display_quantity", true)
                .put("is_single_variant", product.getJSONArray("variants").length() == 1 ? "1" : "0")
                .put("quantity", main.getInt("quantity"))
                .put("product_addon_values", addons)
                .put("product_size_charts", sizeCharts)
                .put("product_review", review)
                .put("product_images", images)
                .put("video_code", "").put("video_code_1", "").put("video_code_2", "").put("video_code_3", "")
                .put("video_type", "0")
                .put("product_name", product.getString("product_name"))
                .put("variant_count_text", variantCountText(product))
                .put("sku", main.optString("sku", product.getString("sku")))
                .put("product_summary", product.optString("summary"))
                .put("product_summary_append", "")
                .put("estimated_shipping_days", delivers(product) ? shippingDays() : "0")
                .put("discount_price", money(price[1]))
                .put("product_price", money(price[0]))
                .put("net_price", money(price[2]))
                .put("product_color_variants", colours)
                .put("product_option_values", variants)
                .put("spend_reward_points", "0")
                .put("earn_reward_points", earnPoints(product, main))
                .put("product_description", product.optString("description"))
                .put("product_description_append", "")
                .put("product_attributes", attributes(product))
                .put("related_products", cards(relatedProducts(product), cur));
        for (int i = 0; i < 3; i++) {
            List<JSONObject> options = options(product);
            info.put("option_name_" + (i + 1), i < options.size() ? options.get(i).getString("name") : "")
                    .put("option_values_" + (i + 1), optionValuesOf(product, i));
        }
        return okA(new JSONObject().put("is_authorized_customer", s.authorized(q)).put("product", info), "");
    }

    /** Swatches: each attribute lists other products, added to the cart as they are. */
    private JSONArray attributes(JSONObject product) throws JSONException {
        JSONArray attributes = new JSONArray();
        for (JSONObject a : objects(product.optJSONArray("attributes"))) {
            JSONArray values = new JSONArray();
            for (String pid : strings(a.getJSONArray("products"))) {
                JSONObject other = product(pid);
                values.put(new JSONObject().put("attribute_value_id", pid).put("attribute_value_name", other.getString("product_name"))
                        .put("attribute_thumb_image", image(other, 0, "thumb")).put("attribute_big_image", image(other, 0, "big"))
                        .put("attribute_value_description", other.optString("summary")).put("is_checkbox", true)
                        .put("product_id", pid));
            }
            attributes.put(new JSONObject().put("attribute_id", a.getString("id")).put("attribute_name", a.getString("name"))
                    .put("attribute_description", a.getString("description")).put("product_attribute_values", values));
        }
        return attributes;
    }

    private JSONObject variantEntry(JSONObject product, JSONObject v, JSONObject cur) throws JSONException {
        double[] vp = prices(product, v, cur);
        return new JSONObject().put("available", v.getInt("quantity") > 0).put("id", v.getString("id"))
                .put("quantity", v.getInt("quantity")).put("sku", v.optString("sku"))
                .put("discount_price", money(vp[1])).put("product_price", money(vp[0])).put("net_price", money(vp[2]));
    }

    private String earnPoints(JSONObject product, JSONObject variant) throws JSONException {
        int per100 = s.store().optInt("reward_points_per_100", 0);
        return String.valueOf((int) (netInStoreCurrency(product, variant) / 100) * per100);
    }

    private List<JSONObject> colourSiblings(JSONObject product) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        String group = product.optString("color_group");
        if (!group.isEmpty()) {
            for (JSONObject other : productsSorted()) {
                if (group.equals(other.optString("color_group"))) {
                    list.add(other);
                }
            }
        }
        return list;
    }

    /** The option value ids a request picked, one per option of the product. */
    private List<String> pickedValues(JSONObject product, Map<String, String> q) throws JSONException {
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < options(product).size(); i++) {
            picked.add(id(q, "option_value_id_" + (i + 1)));
        }
        return picked;
    }

    private Object variantMain(Map<String, String> q) throws JSONException {
        JSONObject product = product(id(q, "product_id"));
        if (product == null) {
            return noA("Product not found");
        }
        List<String> picked = pickedValues(product, q);
        JSONArray found = new JSONArray();
        for (JSONObject v : objects(product.getJSONArray("variants"))) {
            if (strings(v.getJSONArray("option_value_ids")).equals(picked)) {
                found.put(variantEntry(product, v, s.currency(q)));
            }
        }
        return okA(new JSONObject().put("product_option_values", found), "");
    }

    /** The variant matching the most leading picked values (all of them if one does), else the main one. */
    private JSONObject bestVariant(JSONObject product, List<String> picked) throws JSONException {
        JSONObject best = mainVariant(product);
        int bestLength = 0;
        for (JSONObject v : objects(product.getJSONArray("variants"))) {
            List<String> ids = strings(v.getJSONArray("option_value_ids"));
            int n = 0;
            while (n < ids.size() && n < picked.size() && ids.get(n).equals(picked.get(n))) {
                n++;
            }
            if (n > bestLength) {
                best = v;
                bestLength = n;
            }
        }
        return best;
    }

    /** WEB pricing keys of one variant. */
    private JSONObject pricing(JSONObject into, JSONObject product, JSONObject v, JSONObject cur) throws JSONException {
        double[] vp = prices(product, v, cur);
        int percent = vp[0] > 0 ? (int) Math.round(vp[1] * 100 / vp[0]) : 0;
        return into.put("availability", v.getInt("quantity") > 0 ? "In stock" : "Out of stock")
                .put("product_price", money(vp[0]))
                .put("net_price", money(vp[2]))
                .put("discount_percent", percent + "% off")
                .put("tax_label", s.store().optString("tax_label"))
                .put("earn_reward_points", earnPoints(product, v))
                .put("spend_reward_points", "0");
    }

    private Object productWeb(Map<String, String> q) throws JSONException {
        JSONObject product = product(id(q, "product_id"));
        if (product == null) {
            return failB("Product not found");
        }
        JSONObject cur = s.currency(q);
        JSONObject main = mainVariant(product);
        double[] rating = rating(product.getString("id"));
        JSONArray images = new JSONArray();
        for (int i = 0; i < product.getJSONArray("images").length(); i++) {
            images.put(new JSONObject().put("video_code", "").put("big_image_url", image(product, i, "big"))
                    .put("object_type", 1).put("video_type", 0));
        }
        JSONArray colours = new JSONArray();
        for (JSONObject c : colourSiblings(product)) {
            colours.put(new JSONObject().put("id", c.getString("id")).put("color_name", c.getString("color_name"))
                    .put("color_code", c.getString("color_code")).put("thumb_image_url", image(c, 0, "thumb")));
        }
        JSONObject c = category(product.getString("category_id"));
        int returnDays = product.optInt("return_days");
        List<String> ids = strings(main.getJSONArray("option_value_ids"));
        JSONObject info = new JSONObject()
                .put("product_images", images)
                .put("is_wishlist", inWishlist(id(q, "customer_id"), product.getString("id")) ? "1" : "0")
                .put("product_link_url", productUrl(product))
                .put("product_service_type_id", product.optInt("service_type_id", 1))
                .put("category_name", c == null ? "" : c.getString("category_name"))
                .put("product_name", product.getString("product_name"))
                .put("variant_count_text", variantCountText(product))
                .put("average_rating", ratingText(rating[0]))
                .put("total_reviews", String.valueOf((int) rating[1]))
                .put("estimated_shipping_days", delivers(product)
                        ? "Delivered in <b>" + s.store().getString("estimated_shipping_days") + "</b>" : "")
                .put("days_allowed_to_return", returnDays > 0 ? "<b>" + returnDays + " days</b> easy returns" : "")
                .put("product_color_variants", colours)
                .put("product_variant_id", main.getString("id"))
                .put("option_value_id_1", slot(ids, 0))
                .put("option_value_id_2", slot(ids, 1))
                .put("option_value_id_3", slot(ids, 2))
                .put("pincode_check_heading", s.store().optString("pincode_check_heading"))
                .put("delivery_enable", delivers(product) ? 1 : 0);
        return okB(new JSONObject().put("product_info", pricing(info, product, main, cur)));
    }

    private Object optionValues(Map<String, String> q) throws JSONException {
        JSONObject product = product(id(q, "product_id"));
        if (product == null) {
            return failB("Product not found");
        }
        List<String> picked = pickedValues(product, q);
        JSONObject v = bestVariant(product, picked);
        List<String> ids = strings(v.getJSONArray("option_value_ids"));
        List<JSONObject> options = options(product);
        JSONObject answer = new JSONObject();
        JSONObject info = new JSONObject().put("product_variant_id", v.getString("id"));
        for (int i = 0; i < 3; i++) {
            // Values of later options are those some variant offers with the earlier choices.
            JSONArray values = new JSONArray();
            if (i < options.size()) {
                for (JSONObject value : objects(options.get(i).getJSONArray("values"))) {
                    if (i == 0 || offered(product, ids.subList(0, i), value.getString("id"))) {
                        values.put(new JSONObject().put("id", value.getString("id"))
                                .put("option_value_name", value.getString("name")));
                    }
                }
            }
            answer.put("option_values_" + (i + 1), values);
            info.put("option_name_" + (i + 1), i < options.size() ? options.get(i).getString("name") : "")
                    .put("option_value_name_" + (i + 1), optionValueName(product, slot(ids, i)));
        }
        return okB(answer.put("product_info", pricing(info, product, v, s.currency(q))));
    }

    private boolean offered(JSONObject product, List<String> before, String valueId) throws JSONException {
        for (JSONObject v : objects(product.getJSONArray("variants"))) {
            List<String> ids = strings(v.getJSONArray("option_value_ids"));
            if (ids.size() > before.size() && ids.subList(0, before.size()).equals(before)
                    && ids.get(before.size()).equals(valueId)) {
                return true;
            }
        }
        return false;
    }

    private Object description(Map<String, String> q) throws JSONException {
        JSONObject product = product(id(q, "product_id"));
        if (product == null) {
            return failB("Product not found");
        }
        return okB(new JSONObject().put("product_info", new JSONObject()
                .put("product_summary", product.optString("summary")).put("product_summary_append", "")
                .put("product_description", product.optString("description")).put("product_description_append", "")));
    }

    private Object sections(Map<String, String> q) throws JSONException {
        JSONObject product = product(id(q, "product_id"));
        if (product == null || product.optJSONArray("sections") == null) {
            return failB("This product has no sections");
        }
        JSONArray sections = new JSONArray();
        for (JSONObject section : objects(product.getJSONArray("sections"))) {
            sections.put(new JSONObject().put("id", section.getString("id"))
                    .put("section_name", section.getString("section_name"))
                    .put("section_lessons", new JSONArray(section.getJSONArray("lessons").toString())));
        }
        return okB(new JSONObject().put("product_sections_heading", product.optString("sections_heading"))
                .put("product_sections", sections));
    }

    private Object similar(Map<String, String> q) throws JSONException {
        JSONObject product = product(id(q, "product_id"));
        if (product == null) {
            return failB("Product not found");
        }
        return okB(new JSONObject().put("section_title", "Similar products")
                .put("products", cards(relatedProducts(product), s.currency(q))));
    }

    private Object related(Map<String, String> q) throws JSONException {
        JSONObject product = product(id(q, "product_id"));
        if (product == null) {
            return failB("Product not found");
        }
        return okB(new JSONObject().put("related_products", cards(relatedProducts(product), s.currency(q))));
    }

    private Object checkDelivery(Map<String, String> q) throws JSONException {
        String pin = p(q, "shipping_pincode");
        JSONObject a = addressServing(pin);
        if (a == null) {
            return failB("Sorry, we don't deliver to " + pin + " yet");
        }
        return okB(new JSONObject().put("delivery_message", "Delivery to " + pin + " (" + a.getString("city_name")
                + ") in " + s.store().getString("estimated_shipping_days")));
    }

    private Object checkDeliveryCod(Map<String, String> q) throws JSONException {
        String pin = p(q, "shipping_pincode");
        JSONObject a = addressServing(pin);
        if (a == null) {
            return failB("Sorry, we don't deliver to " + pin + " yet");
        }
        String days = (p(q, "estimated_shipping_days").isEmpty() ? shippingDays() : p(q, "estimated_shipping_days"))
                + " business days";
        if (!a.optBoolean("cod_available")) {
            return okB(new JSONObject(), "Delivery to " + pin + " in " + days + ". Cash on delivery is not available here.");
        }
        return okB(new JSONObject(), "Delivery to " + pin + " in " + days + ". Cash on delivery available.");
    }

    // ---- reviews ----

    private Object reviews(Map<String, String> q) throws JSONException {
        String pid = id(q, "product_id");
        if (product(pid) == null) {
            return noA("Product not found");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : objects(s.array("reviews"))) {
            if (r.getString("product_id").equals(pid)) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparing((JSONObject r) -> r.optString("created")).reversed());
        JSONArray reviews = new JSONArray();
        for (JSONObject r : list) {
            JSONObject entry = new JSONObject().put("id", r.getString("id")).put("comment", r.getString("comment"))
                    .put("full_name", r.getString("full_name")).put("created", r.getString("created"))
                    .put("rating", String.valueOf(r.getInt("rating"))).put("subject", r.getString("subject"))
                    .put("is_verified_customer", s.orders.hasBought(r.optString("customer_id"), pid) ? "1" : "0");
            for (int i = 1; i <= 5; i++) {
                entry.put("medium_image_" + i, "");
            }
            reviews.put(entry);
        }
        double[] rating = rating(pid);
        return okA(new JSONObject()
                .put("avarage_rating", new JSONArray().put(new JSONObject().put("average_rating", ratingText(rating[0]))
                        .put("total_review", String.valueOf((int) rating[1]))))
                .put("product_reviews", reviews), "");
    }

    private Object addReview(Map<String, String> q) throws JSONException {
        String pid = id(q, "product_id");
        if (product(pid) == null) {
            return noA("Product not found");
        }
        if (p(q, "review").isEmpty()) {
            return noA("Please write your review");
        }
        int rating = Math.max(1, Math.min(5, parseInt(p(q, "rating"), 5)));
        JSONArray reviews = s.array("reviews");
        reviews.put(new JSONObject().put("id", StoreServer.nextId(reviews, "id", 1)).put("product_id", pid)
                .put("customer_id", id(q, "customer_id")).put("full_name", p(q, "customer_name"))
                .put("email", p(q, "customer_email")).put("rating", rating).put("subject", p(q, "title"))
                .put("comment", p(q, "review")).put("created", StoreServer.now("yyyy-MM-dd")));
        return okA(new JSONObject(), "Thank you for your review");
    }
}

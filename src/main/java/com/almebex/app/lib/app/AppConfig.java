/*
 * Holds relative paths of the store's web-service endpoints as string constants, grouped by their
 * first path segment. Callers build full URLs by plain concatenation, as CheckoutAddressActivity
 * does with webUrl + CHECKOUT_UPDATE_DATA. No path starts with a slash, so the base URL must end
 * with one.
 */
package com.almebex.app.lib.app;

/**
 * Paths of the store's web services, appended to the store's web URL.
 */
public class AppConfig {
    public static final String HOME_URL = "stores/rest_home_page.json";
    public static final String UPDATE_CURRENCY = "stores/rest_update_currency.json";
    public static final String PAGE = "pages/rest_get_page.json";
    /**
     * Unlike the other paths, this one has no .json suffix.
     */
    public static final String LEGAL = "pages/legal";
    public static final String GET_ALL_CATEGORIES = "categories/rest_get_all_categories.json";
    public static final String SEARCH_TAG = "products/rest_search_tags.json";
    public static final String SEARCH_RESULT = "products/rest_search_result.json";
    public static final String GET_PRODUCT_BY_ID = "products/rest_get_product_by_id.json";
    public static final String GET_PRODUCT_OPTION_VALUES = "products/rest_get_product_option_values.json";
    public static final String GET_PRODUCT_DESCRIPTION = "products/rest_get_product_description.json";
    public static final String GET_PRODUCT_SECTION = "products/rest_get_product_sections.json";
    public static final String GET_RELATED_PRODUCT = "products/rest_get_related_products.json";
    /**
     * A different path from GET_RELATED_PRODUCT, so the two constants reach different endpoints
     * even though their names are close.
     */
    public static final String RELATED_PRODUCT = "products/rest_related_products.json";
    public static final String CHECK_DELIVERY = "products/rest_check_delivery.json";
    public static final String CHECK_DELIVERY_COD = "products/rest_check_delivery_cod.json";
    public static final String ADDONURL = "products/rest_add_product_addons.json";
    /**
     * Checkout paths; CHECKOUT_UPDATE_DATA is posted by the address step with the chosen shipping
     * and billing fields.
     */
    public static final String DELIVERY_TYPE = "checkout/rest_delivery_type.json";
    public static final String DELIVERY_ADDRESS = "checkout/rest_delivery_address.json";
    public static final String GET_BILLING_INFO = "checkout/rest_get_billing_info.json";
    public static final String CHECKOUT_UPDATE_DATA = "checkout/rest_update_checkout_data.json";
    public static final String GET_PAYMENT_MODES = "checkout/rest_get_payment_modes.json";
    public static final String UPDATE_PAYMENT_MODE = "checkout/rest_update_payment_mode.json";
    public static final String CHECKOUT_REVIEW = "checkout/rest_checkout_review.json";
    public static final String SEND_OTP = "checkout/rest_send_otp.json";
    public static final String VERIFY_OTP = "checkout/rest_verify_otp.json";
    public static final String PAYMENT_GATEWAY = "checkout/rest_payment_gateway.json";
    /**
     * Payment paths use the payment/ segment, separate from the checkout/ group above.
     */
    public static final String COD = "payment/rest_cash_on_delivery.json";
    public static final String BANK_TRANSFER = "payment/rest_bank_transfer.json";
    public static final String PAYMENT_RESPONSE = "payment/rest_payment_response.json";
    /**
     * Order paths use the store_orders/ segment.
     */
    public static final String ORDER_DETAIL_URL = "store_orders/rest_order_details.json";
    public static final String GET_ORDER_INFO_BY_NO = "store_orders/rest_get_order_info_by_no.json";
    public static final String GET_PRODUCT_RETURN_DATA = "store_orders/rest_get_product_return_data.json";
    public static final String SUBMIT_RETURN = "store_orders/rest_submit_return.json";
}

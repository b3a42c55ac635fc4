package com.almebex.app.lib.app;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URI;

/**
 * Application singleton holding the one Volley request queue of the app.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /** Names a server (e.g. http://127.0.0.1:8080) that gets every request in place of the URL's own host. */
    public static final String STORE_URL_SETTING = "store.url";

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String storeUrl = System.getProperty(STORE_URL_SETTING);
                    if (TextUtils.isEmpty(storeUrl)) {
                        return originalUrl;
                    }
                    URI uri = URI.create(originalUrl);
                    return storeUrl + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /** Subscribes this device to the named Firebase messaging topic. */
    public static void subscribeFirebaseTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /** Unsubscribes this device from the named Firebase messaging topic. */
    public static void unsubscribeFirebaseTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}

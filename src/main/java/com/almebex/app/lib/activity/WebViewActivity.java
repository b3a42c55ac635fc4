/*
 * Shows an HTML page in a styled WebView, using either HTML passed in the launching intent or a
 * page fetched from the server by slug. onCreate reads the intent extras and renders "content" at
 * once when it is present. When a slug is given, onResume posts it to the server on every resume
 * and renders the returned description. Both paths go through loadWebView, which wraps the markup
 * in a body with shared CSS, a jQuery accordion script and an optional leading image from
 * "imgurl". Whether "content" is empty also decides the exit animation in onBackPressed.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;

import im.delight.android.webview.AdvancedWebView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();

    public Toolbar mToolbar;
    public Context mContext;
    private AdvancedWebView webView;

    /**
     * Each extra starts as an empty string, so the isEmpty checks in onResume and onBackPressed
     * work when the launching intent leaves that extra out.
     */
    private String title = "";
    private String content = "";
    private String pageSlug = "";
    private String webUrl = "";
    private String imgurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext = this;

        webView = findViewById(R.id.webView);

        if (getIntent().hasExtra("title")){
            title = getIntent().getStringExtra("title");
        }

        if (getIntent().hasExtra("imgurl")){
            imgurl = getIntent().getStringExtra("imgurl");
        }

        // Inline content is rendered straight away, and the up arrow becomes a close icon, which
        // matches the slide-down exit chosen in onBackPressed.
        if (getIntent().hasExtra("content")){
            content = getIntent().getStringExtra("content");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_white_24);
            loadWebView(webView, content);
        }

        // webUrl is read only when a slug is given. It is the base of the page request URL and is
        // also passed to the WebView as a permitted hostname.
        if (getIntent().hasExtra("pageSlug")){
            webUrl = getIntent().getStringExtra("webUrl");
            pageSlug = getIntent().getStringExtra("pageSlug");
        }

        // Html.fromHtml lets the title extra carry markup or entities; with no title extra the bar
        // title stays empty until a fetched page name replaces it.
        getSupportActionBar().setTitle(Html.fromHtml(title));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The request is sent again on every resume, so coming back to the screen reloads the page
        // and replaces whatever the WebView showed.
        if (!pageSlug.isEmpty()){
            getCustomerServiceData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Empty content means the page came from a slug and exits sideways; inline content, shown
        // with the close icon, exits downward.
        if (content.isEmpty()){
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else {
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
        }
    }

    /**
     * Posts the slug as a form field to webUrl + AppConfig.PAGE. It expects
     * {"response":{"success":true,"data":{"page_name","banner_image","page_description"}}}, or
     * success false with a "message" that is shown in a toast. A successful page name replaces the
     * bar title.
     */
    private void getCustomerServiceData() {

        String tag_string_req = "req_change_password";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl+AppConfig.PAGE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Page Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jObjResposne = jObj.getJSONObject("response");
                    boolean success = jObjResposne.getBoolean("success");

                    if (success) {
                        JSONObject jObjData = jObjResposne.getJSONObject("data");

                        String strPageTitle = jObjData.getString("page_name");
                        getSupportActionBar().setTitle(strPageTitle);

                        // htmlEncode escapes quotes and angle brackets, so the banner URL cannot
                        // break out of the src attribute. For banner "a.jpg" and description
                        // "<p>Hi</p>", the fragment passed on is <img src="a.jpg"><br/><p>Hi</p>,
                        // and loadWebView may still put the imgurl image ahead of it.
                        String strImagePath = "<img src=\"" + TextUtils.htmlEncode(jObjData.getString("banner_image")) + "\"><br/>";

                        if (jObjData.getString("banner_image").isEmpty()){
                            loadWebView(webView, jObjData.getString("page_description"));
                        } else {
                            loadWebView(webView, strImagePath+jObjData.getString("page_description"));
                        }

                    } else {
                        String strerrorMessage = jObjResposne.getString("message");

                        // Error
                        Toast.makeText(getApplicationContext(), strerrorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing key or a malformed body ends up here; the parser message is shown
                    // in a toast and the WebView keeps its current page.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Page Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Posting parameters to page url
                Map<String, String> params = new HashMap<String, String>();
                params.put("slug", pageSlug);
                Log.d(TAG, params.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is turned off just above, so every resume reaches the server instead of reusing
        // an earlier response.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context sends this screen's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Configures webView1 and loads the description inside a complete body. Because
     * shouldOverrideUrlLoading always returns true, tapped links do not navigate away from the
     * rendered page.
     */
    private void loadWebView(AdvancedWebView webView1, String description) {
        try {
            WebViewClient webViewClient = new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return true;
                }
            };
            // Wide viewport with overview mode scales the page to the screen width; zoom is
            // switched off and the built-in controls are never displayed.
            webView1.getSettings().setUseWideViewPort(true);
            webView1.getSettings().setLoadWithOverviewMode(true);
            webView1.getSettings().setSupportZoom(false);
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.getSettings().setDisplayZoomControls(false);
            webView1.setWebViewClient(webViewClient);
            webView1.addPermittedHostname(webUrl);
            webView1.setDesktopMode(false);
            webView1.getSettings().setJavaScriptEnabled(true);

            String bodyData = "<body><script type=\"text/javascript\" src=\"js/jquery.min.js\"></script><style>@font-face{ font-family: 'Futura'; font-weight: normal; src: url('fonts/futura_lt_book.ttf');}    body { font-size: 14px; font-family: 'Futura'; color:#535353 } a {font-weight:bold; text-decoration:none;color: #000000;}#faq {list-style:none; margin:0; padding:0; margin-left:10px;}  #faq ul {list-style:none; margin:0; padding:0; margin-left:0px;margin-bottom: 1.5em;}  .faq-qs span {color:#000;} .app-hide{display:none;} #faq > li{margin-bottom:10px;} .faq-qs span {color:#000;} .app-hide{display:none;}  img{display: inline;height: auto;max-width: 100%;}  .app-about{ width:48%; padding:1%; display: inline-block;}  .hidden-xs { display: none;} iframe {width:100%; margin-bottom:1em;}</style> ";


            // When imgurl is set, its encoded image and a line break go ahead of the description;
            // otherwise the description is used as it is.
            bodyData = bodyData + (imgurl.isEmpty()?description : ("<img src='"+TextUtils.htmlEncode(imgurl)+"'/><br/>"+description));

            // Turns #faq into a toggle list: tapping a closed top-level link marks it "open" and
            // slides its next ul down over 350 ms, and tapping an open one slides it back up.
            bodyData = bodyData +"<script type=\"text/javascript\">\n" +
                    "$(document).ready(function(){\n" +
                    "$(\"#faq > li > a\").on(\"click\", function(e){\n" +
                    "if($(this).parent().has(\"ul\")) {\n" +
                    "e.preventDefault();\n" +
                    "}\n" +
                    "\n" +
                    "if(!$(this).hasClass(\"open\")) {\n" +
                    "// hide any open menus and remove all other classes\n" +
                    "//$(\"#faq li ul\").slideUp(350);\n" +
                    "$(\"#faq li a\").removeClass(\"open\");\n" +
                    "\n" +
                    "// open our new menu and add the open class\n" +
                    "$(this).next(\"ul\").slideDown(350);\n" +
                    "$(this).addClass(\"open\");\n" +
                    "}\n" +
                    "\n" +
                    "else if($(this).hasClass(\"open\")) {\n" +
                    "$(this).removeClass(\"open\");\n" +
                    "$(this).next(\"ul\").slideUp(350);\n" +
                    "}\n" +
                    "});\n" +
                    "});\n" +
                    "</script>";

            bodyData = bodyData + "</body>";
            webView1.loadDataWithBaseURL("file:///android_asset/", bodyData,
                    "text/html; charset=utf-8", "utf-8", "");
        } catch (Exception e) {
            // Any exception while configuring or loading is only printed, and the WebView stays as
            // it was.
            e.printStackTrace();
        }
    }

}

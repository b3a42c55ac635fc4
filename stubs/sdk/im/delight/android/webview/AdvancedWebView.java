// Stand-in for the AdvancedWebView library, which the registry doesn't serve: a plain WebView with
// the called members only.
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class AdvancedWebView extends WebView {

    /** Desktop browsers' user agent, sent while desktop mode is on. */
    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    private final List<String> permittedHostnames = new ArrayList<>();

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Records a host the pages may come from; the app's own WebViewClient decides navigation. */
    public void addPermittedHostname(String hostname) {
        permittedHostnames.add(hostname);
    }

    /** Desktop mode sends a desktop user agent and lays pages out in a wide viewport; off restores the default agent. */
    public void setDesktopMode(boolean enabled) {
        getSettings().setUserAgentString(enabled ? DESKTOP_USER_AGENT : null);
        if (enabled) {
            getSettings().setUseWideViewPort(true);
            getSettings().setLoadWithOverviewMode(true);
        }
    }

    /** Shows the given HTML, as UTF-8 text/html with no base URL. */
    public void loadHtml(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}

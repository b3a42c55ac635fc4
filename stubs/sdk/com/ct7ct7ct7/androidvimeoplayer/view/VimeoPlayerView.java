// Stand-in for the Android-VimeoPlayer library, which the registry doesn't serve: a frame that plays
// the video in Vimeo's web player, with the called members only.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class VimeoPlayerView extends FrameLayout {

    private WebView webView;

    public VimeoPlayerView(Context context) {
        super(context);
    }

    public VimeoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the Vimeo player page of the video with this id. */
    public void initialize(int videoId) {
        if (webView == null) {
            webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl("https://player.vimeo.com/video/" + videoId);
    }

    /** Frees the player's web view. */
    public void recycle() {
        if (webView != null) {
            webView.destroy();
        }
    }
}

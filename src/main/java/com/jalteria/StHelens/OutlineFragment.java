/*
 * Shows one outline as a web page on a pager page. It reads a code and an optional video from its
 * arguments and loads the page for that code in a WebView with JavaScript on. When a video is
 * given, a finger lift shows the host activity's media controller.
 */
package com.jalteria.StHelens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OutlineFragment extends Fragment {
    WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.outline, container, false);

        // getArguments must be non-null, so the fragment has to be created with a bundle that
        // holds code.
        String code = getArguments().getString("code");
        String video = getArguments().getString("video");

        if (video!=null) {
            // a touch on the page shows the video controls
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ScreenSlidePagerActivity) getActivity()).mcontroller.show();
                    }
                    // Returning true consumes every touch on the root view, not only the finger
                    // lift.
                    return true;
                }
            });
        }
        // The code fills both placeholders, naming the folder and the file: code abc gives
        // .../abc/abc.html.
        String content = String.format("https://www.appmaker.example/outlines/%s/%s.html", code,code);

        mWebView = (WebView) rootView.findViewById(R.id.webview);
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);

            mWebView.setWebViewClient(new HelloWebViewClient());

            // Load the URL
            mWebView.loadUrl(content);
        } else {
            Log.v("ab","webview is null");
        }
        return rootView;
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView rather than handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

}

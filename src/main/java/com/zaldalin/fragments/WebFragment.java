/*
 * Loads one URL, taken from the fragment's arguments, into a WebView with JavaScript and DOM
 * storage on, and hands file downloads to the system download manager. Auto scroll is a runnable
 * that scrolls by mScrollStep and reposts itself every 30 ms on the fragment's handler. It keeps
 * going while the static WebHubApplication.isScrollEnabled is true and the view exists. The public
 * methods that touch mWebView need the view, so they work only between onCreateView and
 * onDestroyView.
 */
package com.zaldalin.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvenex.socialhub.R;
import com.galvenex.socialhub.WebBaseActivity;
import com.galvenex.socialhub.WebHubApplication;
import com.zaldalin.utils.MyUtils;

/**
 * A page of the home's pager: one site in a WebView, with auto scroll and downloads.
 */
public class WebFragment extends Fragment {
    private static final String TAG = "WebFragment";
    private static final String KEY_URL = "url";
    /**
     * Delay between scroll steps; a step of 4 pixels every 30 ms moves about 133 pixels a second.
     */
    private static final long SCROLL_INTERVAL_MS = 30;

    private WebView mWebView;
    private String mUrl;
    private int mScrollStep;
    private final Handler mHandler = new Handler();

    /**
     * The flag is static, so turning it off from any fragment stops this loop at its next tick.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWebView != null && WebHubApplication.isScrollEnabled) {
                mWebView.scrollBy(0, mScrollStep);
                mHandler.postDelayed(this, SCROLL_INTERVAL_MS);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(KEY_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside the page rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Must follow the assignment of mWebView, since updateCacheMode reads its context and its
        // settings.
        updateCacheMode();
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MyUtils.OnAutoScrollChangedListener) getActivity()).hideButton();
                // Returning false leaves the touch to the WebView, so pages still scroll and take
                // taps; the host must implement OnAutoScrollChangedListener.
                return false;
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                download(url, contentDisposition, mimetype);
            }
        });
        Log.i(TAG, "load " + mUrl);
        mWebView.loadUrl(mUrl);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels any queued step and clears the view, so the handler no longer holds a WebView
        // that is gone.
        mHandler.removeCallbacks(mScrollRunnable);
        mWebView = null;
        super.onDestroyView();
    }

    /**
     * Hands the file to the system's download manager once the activity holds the storage
     * permission; otherwise the activity asks for it.
     */
    private void download(String url, String contentDisposition, String mimeType) {
        // When the permission is missing, the download is dropped rather than kept for later, so
        // the page has to start it again.
        if (!((WebBaseActivity) getActivity()).getPermissionForReadWriteStorage()) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is guessed from the URL, the Content-Disposition header and the MIME type,
        // and the file is saved in the public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, contentDisposition, mimeType));
        ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Online the page uses the cache as usual; offline it shows what the cache holds.
     */
    public void updateCacheMode() {
        boolean online = MyUtils.checkNetworkConnection(mWebView.getContext());
        // For example, with no network a page visited before loads from the cache, and a page
        // never cached still tries the network.
        mWebView.getSettings().setCacheMode(online ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    public void scrollToTop() {
        mWebView.scrollTo(0, 0);
    }

    /**
     * Starts scrolling down at the speed stored by the scroll speed dialog.
     */
    public void scrollDown() {
        // Example: a stored speed of 0 gives a step of 1 pixel, and the default 3 gives 4 pixels
        // per tick.
        mScrollStep = 1 + getActivity().getSharedPreferences(ChangeScrollSpeedDialogFragment.PREFS_SCROLL, Context.MODE_PRIVATE)
                .getInt(ChangeScrollSpeedDialogFragment.KEY_SCROLL_SPEED, ChangeScrollSpeedDialogFragment.DEFAULT_SCROLL_SPEED);
        WebHubApplication.isScrollEnabled = true;
        // Removing the runnable first keeps a second call from starting a second loop and doubling
        // the speed.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.post(mScrollRunnable);
    }

    public void disableScroll() {
        WebHubApplication.isScrollEnabled = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    public void updateUI() {
        mWebView.reload();
    }

    public void updateUI(String url) {
        mWebView.loadUrl(url);
    }
}

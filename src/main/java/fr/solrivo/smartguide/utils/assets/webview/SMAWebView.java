package fr.solrivo.smartguide.utils.assets.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.slf4j.LoggerFactory;

import java.net.URISyntaxException;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

/**
 * A WebView that loads session pages by name and hands every navigation of the main frame to an
 * {@link SMAWebViewListener}. A name is resolved to "file://" + storage suffix + extension
 * directory + name; http(s) and file URLs load as they are.
 */
public class SMAWebView extends WebView {

    public SMAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a page given by name or URL. */
    public void loadPath(String url, SMAAssetManager assetManager, SMAWebViewListener listener) {
        setListener(listener);
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
            loadUrl(url);
        } else {
            loadUrl(getBaseUrl(assetManager) + url);
        }
    }

    /**
     * Shows the given HTML with baseUrl as its base, so its relative links and images resolve in
     * the session's storage ("" is the session's root folder).
     */
    public void loadTemplate(String baseUrl, String html, SMAAssetManager assetManager, SMAWebViewListener listener) {
        setListener(listener);
        String base = baseUrl != null && (baseUrl.startsWith("http://") || baseUrl.startsWith("https://"))
                ? baseUrl
                : getBaseUrl(assetManager) + (baseUrl != null ? baseUrl : "");
        loadDataWithBaseURL(base, html, "text/html", "UTF-8", null);
    }

    /** "file://" + the storage suffix + the extension directory, ending with "/". */
    private static String getBaseUrl(SMAAssetManager assetManager) {
        String suffix;
        switch (assetManager.getDefaultStorageType()) {
            case 2:
                suffix = assetManager.getExternalPublicStorageSuffix();
                break;
            case 3:
                suffix = assetManager.getExternalPrivateStorageSuffix();
                break;
            default:
                suffix = assetManager.getAssetsSuffix();
                break;
        }
        return "file://" + suffix + assetManager.getExtensionDirectory();
    }

    private void setListener(final SMAWebViewListener listener) {
        // Session pages and their media are files.
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!request.isForMainFrame()) return false;
                try {
                    listener.onUrlCall(request.getUrl().toString(), !request.hasGesture() || request.isRedirect());
                } catch (URISyntaxException e) {
                    LoggerFactory.getLogger(SMAWebView.class).error("malformed url: " + request.getUrl());
                }
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onUrlLoadProgress(newProgress, 100);
            }
        });
    }
}

package fr.solrivo.smartguide.utils.assets.webview;

import java.net.URISyntaxException;

/**
 * Events of an {@link SMAWebView}.
 */
public interface SMAWebViewListener {

    /** Page load progress: the percentage done and 100. */
    void onUrlLoadProgress(int progress, int total);

    /**
     * A navigation in the page. The flag is true when no user gesture started it (a redirect or a
     * script), which callers load in place; a link tap gives false.
     */
    void onUrlCall(String url, boolean fromAutoStart) throws URISyntaxException;
}

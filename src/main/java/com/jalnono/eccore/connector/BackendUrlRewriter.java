package com.jalnono.eccore.connector;

import com.android.volley.toolbox.HurlStack;

/**
 * The one setting that points the backend elsewhere: the system property "eventapp.backend" (for
 * example "http://127.0.0.1:8080") replaces the scheme and host of every backend URL. Unset, URLs
 * stay as written.
 */
public class BackendUrlRewriter implements HurlStack.UrlRewriter {

    private static final String[] HOSTS = {"events.example", "app.example", "app-api.example",
            "api.congress.example", "api.example", "portal.example"};

    @Override
    public String rewriteUrl(String originalUrl) {
        return rewrite(originalUrl);
    }

    public static String rewrite(String url) {
        String backend = System.getProperty("eventapp.backend");
        if (backend == null || backend.equals("")) {
            return url;
        }
        for (String host : HOSTS) {
            String prefix = "https://" + host + "/";
            if (url.startsWith(prefix)) {
                return backend + url.substring(prefix.length() - 1);
            }
        }
        return url;
    }
}

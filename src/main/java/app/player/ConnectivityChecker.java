/*
 * Probes a URL with one HTTP request and reports success through a shared one-element array, since
 * run returns nothing.
 */
package app.player;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks HTTP connectivity to a URL. Sets result[0] to true when the URL answers with HTTP 200.
 */
public final class ConnectivityChecker implements Runnable {
    public final String url;
    public final boolean[] result;

    public ConnectivityChecker(String url, boolean[] result) {
        this.url = url;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            // An empty url falls back to a default address.
            String targetUrl = url.isEmpty() ? "http://www.google.com" : url;
            URL obj = new URL(targetUrl);
            HttpURLConnection urlc = (HttpURLConnection) obj.openConnection();
            urlc.setConnectTimeout(3000);
            urlc.setReadTimeout(3000);
            urlc.connect();
            // Only a 200 answer writes true. Other codes, timeouts after 3000 ms and IOExceptions
            // leave result[0] as the caller set it.
            if (urlc.getResponseCode() == 200) result[0] = true;
            urlc.disconnect();
        } catch (IOException ignored) {}
    }
}

/*
 * Builds ad-server URLs and fetches them over HTTP. url reads the server address once from the
 * manifest meta-data, caches it, and appends each non-null parameter to the query. get blocks on
 * that URL and returns the whole body. send runs get in a background task, ignores the answer and
 * only logs a failure.
 */
package com.telveza.ads.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telveza.ads.utils.BackgroundTask;
import com.telveza.ads.utils.Logger;
import com.telveza.ads.utils.TaskExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/**
 * Calls the ad server, whose address is the app's "com.telveza.ads.SERVER_URL" meta-data.
 */
public class AdServerClient {
    private static String serverUrl;

    public static synchronized String url(Context context, String path, Map<String, String> params) {
        // The package manager is read on the first call only. Later calls reuse the cached
        // address, whatever context they pass.
        if (serverUrl == null) {
            try {
                serverUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("com.telveza.ads.SERVER_URL");
            } catch (PackageManager.NameNotFoundException e) {
                // Turns the checked lookup failure into an unchecked one, so callers need not
                // declare it.
                throw new IllegalStateException(e);
            }
        }
        Uri.Builder builder = Uri.parse(serverUrl + path).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are dropped rather than sent as text. For example, {app=k, market=null}
            // gives just "?app=k".
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * @returns the answer's body; call it off the main thread
     */
    public static String get(Context context, String path, Map<String, String> params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(context, path, params)).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new NetworkException(connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            // "\\A" matches only the start of input, so the one token is the whole body. An empty
            // body has no token and yields "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            // Runs on the error path too, after the status check throws.
            connection.disconnect();
        }
    }

    /**
     * Sends the call off the main thread.
     */
    public static void send(final Context context, final String path, final Map<String, String> params) {
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected Object doInBackground() throws Throwable {
                return get(context, path, params);
            }

            @Override
            protected void onCompleted(Object result) {
            }

            @Override
            protected void onFailed(Throwable throwable) {
                Logger.error(AdServerClient.class.getName(), throwable);
            }
        });
    }
}

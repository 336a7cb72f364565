/*
 * Fetches a URL with a plain GET over HttpURLConnection and parses the whole response body as one
 * JSON object. Network failures and parse failures both become a null result.
 */
package com.elrelix.iptvplayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser {

    // GET the url and read its body as a JSON object; null when no server answers or the body is no JSON object.
    // params: every caller passes null, so no parameters are sent.
    public JSONObject getJSONFromUrl(String url, Object params) {
        try {
            // openConnection does not connect yet. getInputStream sends the request, and for an
            // unreachable host or an error status such as 404 it throws an IOException, which
            // reaches the catch below.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // The bytes are collected first and decoded once, so a UTF-8 character split
                // across two 4096-byte reads still decodes correctly.
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}

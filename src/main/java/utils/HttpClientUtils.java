/*
 * Performs the app's HTTP calls with HttpURLConnection and returns each reply body parsed as a
 * JSONObject. Both public methods open the connection through open, which sets the timeouts and
 * turns caching off. POST builds its body with encode or writeMultipart, and GET puts encode's
 * output in the query. readReply then checks the status, buffers the whole body and decodes it. An
 * I/O failure becomes a NetConnectionException naming the url, a body that is not a JSON object
 * surfaces as JSONException, and the connection is always disconnected. The class holds no state
 * between calls.
 */
package utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP calls of BaseDataService. Every reply is a JSON object. Fields are UTF-8; a null value is
 * sent as an empty string.
 */
public class HttpClientUtils {

    private static final String TAG = "HttpClientUtils";
    /**
     * 15 seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static final String CHARSET = "UTF-8";

    /**
     * POST as a form, or as multipart/form-data when any pair is a file.
     */
    public static JSONObject requestByPost(String url, List<NameValuePairEx> pairs) throws NetConnectionException, JSONException {
        // A single file pair anywhere in the list switches the whole request to multipart.
        boolean multipart = false;
        for (NameValuePairEx pair : pairs) {
            if (pair.getType() == NameValuePairEx.TYPE_FILE) {
                multipart = true;
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (multipart) {
                // Derived from the current time, so the boundary differs from one request to the
                // next.
                String boundary = "----dudu" + System.currentTimeMillis();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = conn.getOutputStream();
                writeMultipart(out, boundary, pairs);
                // Closing the stream completes the body before readReply asks for the response.
                out.close();
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                OutputStream out = conn.getOutputStream();
                // For example, pairs (a, "x y") and (b, null) are sent as a=x+y&b=.
                out.write(encode(pairs).getBytes(CHARSET));
                out.close();
            }
            return readReply(conn, url);
        } catch (IOException e) {
            Log.e(TAG, url + " " + e);
            throw new NetConnectionException(url + ": " + e.getMessage(), e);
        } finally {
            // Runs on every path, including a JSONException thrown by readReply.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET with the pairs appended to the url as a query.
     */
    public static JSONObject requestByGet(String url, List<NameValuePairEx> pairs) throws NetConnectionException, JSONException {
        String fullUrl = url;
        if (!pairs.isEmpty()) {
            fullUrl = url + (url.contains("?") ? "&" : "?");
        }
        HttpURLConnection conn = null;
        try {
            // This sits inside the try because encode declares IOException, which is then reported
            // like a network failure.
            fullUrl = fullUrl + encode(pairs);
            conn = open(fullUrl);
            conn.setRequestMethod("GET");
            return readReply(conn, fullUrl);
        } catch (IOException e) {
            Log.e(TAG, fullUrl + " " + e);
            throw new NetConnectionException(fullUrl + ": " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static String encode(List<NameValuePairEx> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePairEx pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Both name and value are form-encoded, so a space becomes + and a non-ASCII character
            // becomes its UTF-8 percent escapes.
            sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=')
                    .append(URLEncoder.encode(valueOf(pair), CHARSET));
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream out, String boundary, List<NameValuePairEx> pairs) throws IOException {
        for (NameValuePairEx pair : pairs) {
            out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
            if (pair.getType() == NameValuePairEx.TYPE_FILE) {
                // The value is read as a file path. A missing file throws here, and requestByPost
                // turns that into a NetConnectionException.
                File file = new File(pair.getValue());
                out.write(("Content-Disposition: form-data; name=\"" + pair.getName() + "\"; filename=\""
                        + file.getName() + "\"\r\n").getBytes(CHARSET));
                out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(CHARSET));
                InputStream in = new FileInputStream(file);
                try {
                    // The file is copied in 8 KB chunks, so it is never held in memory whole.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // The CRLF ends the part's content before the next boundary line.
                out.write("\r\n".getBytes(CHARSET));
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n\r\n").getBytes(CHARSET));
                out.write((valueOf(pair) + "\r\n").getBytes(CHARSET));
            }
        }
        // The boundary with a trailing -- closes the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
    }

    private static String valueOf(NameValuePairEx pair) {
        return pair.getValue() == null ? "" : pair.getValue();
    }

    private static JSONObject readReply(HttpURLConnection conn, String url) throws IOException, NetConnectionException, JSONException {
        int status = conn.getResponseCode();
        // Any status outside 200 to 299, such as 404 or 500, fails without reading the body.
        if (status < 200 || status >= 300) {
            Log.e(TAG, url + " HTTP " + status);
            throw new NetConnectionException(url + ": HTTP " + status);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoding happens only after all bytes are buffered, so a multi-byte UTF-8 character
        // split across two reads still decodes correctly.
        String reply = new String(bytes.toByteArray(), CHARSET);
        Log.d(TAG, url + " -> " + reply);
        // A body that is a JSON array or HTML throws JSONException to the caller.
        return new JSONObject(reply);
    }
}

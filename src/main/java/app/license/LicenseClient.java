/*
 * Sends the license handshake to the server and turns its JSON reply into a LicenseResult.
 * requestHandshake encrypts the code, package name and product with AesEncryptor and form-encodes
 * them. It then passes them to post, which configures a POST connection, writes the body, reads
 * the possibly gzipped reply and parses it only on HTTP 200. Every failure is printed and yields
 * null rather than an exception. Callers use isNetworkAvailable as a separate check before the
 * request.
 */
package app.license;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class LicenseClient {

    /**
     * The Content-Encoding header is read once, before either stream is opened, so the same gzip
     * decision applies to the normal stream and the error stream.
     */
    private static InputStream getResponseStream(HttpURLConnection connection) throws IOException {
        // check if stream is GZIPed
        String contentEncodingHeader = connection.getHeaderField("Content-Encoding");
        boolean streamIsGzipped = (contentEncodingHeader != null && contentEncodingHeader.toLowerCase().contains("gzip"));
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
            if (streamIsGzipped) {
                inputStream = new BufferedInputStream(new GZIPInputStream(inputStream));
            } else {
                inputStream = new BufferedInputStream(inputStream);
            }
        } catch (FileNotFoundException e) {
            // 404 results in FileNotFoundException

            inputStream = connection.getErrorStream();
            // Only a 404 reaches this branch; the error stream is wrapped the same way as the
            // normal one, so the server's body can still be read.
            if (streamIsGzipped) {
                inputStream = new BufferedInputStream(new GZIPInputStream(inputStream));
            } else {
                inputStream = new BufferedInputStream(inputStream);
            }

        }
        return inputStream;
    }

    /**
     * Returns the stream so that post can close it in its finally block. The fixed-length
     * streaming mode set in configure expects exactly bytes.length bytes.
     */
    private static OutputStream writeBody(HttpURLConnection connection, byte[] bytes) throws IOException {
        OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
        outputStream.write(bytes);
        outputStream.flush();
        return outputStream;
    }

    private static String stripUrl(String url) {
        return url.replace("https://", "").replace(".", "").replace("/", "");
    }

    /**
     * Reads the whole body line by line and drops the line breaks, which JSON parsing tolerates.
     * The keys result, message and ttl must all be present, or getString and getLong throw
     * JSONException. An unrecognised result label gives a null status.
     */
    private static LicenseResult parseResponse(InputStream in) throws IOException, JSONException {
        InputStream is = in;
        InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuilder sb = new StringBuilder(128);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        String json = sb.toString();
        JSONObject obj = new JSONObject(json);
        LicenseResult licenseResult = new LicenseResult();
        licenseResult.setStatus(LicenseStatus.fromLabel(obj.getString("result")));
        licenseResult.setMessage(obj.getString("message"));
        licenseResult.setTtl(obj.getLong("ttl"));
        reader.close();
        bufferedReader.close();
        return licenseResult;
    }

    /**
     * Null inputs become empty strings, so each value is still encrypted and sent. The debug log
     * prints the values before encryption.
     */
    static LicenseResult requestHandshake(String code, String packageName, String product) {
        DebugLog.log("c = " + code);
        DebugLog.log("pkg = " + packageName);
        DebugLog.log("prd = " + product);
        LicenseResult handshakeResult = null;
        if (code == null) {
            code = "";
        }
        try {
            if (packageName == null) {
                packageName = "";
            }
            if (product == null) {
                product = "";
            }
            // the AES key is the host with scheme, dots and slashes removed
            String domainKey = LicenseClient.stripUrl("https://licensing.example");
            AesEncryptor e = new AesEncryptor(domainKey);
            Uri.Builder stringBuilder = new Uri.Builder();
            stringBuilder.appendQueryParameter("c", e.encrypt(code));
            stringBuilder.appendQueryParameter("pkg", e.encrypt(packageName));
            stringBuilder.appendQueryParameter("prd", e.encrypt(product));
            // A Uri built only from query parameters renders as "?c=...&pkg=...&prd=...".
            // substring(1) drops the leading question mark to leave a form body, and the builder
            // has already percent-encoded the Base64 characters.
            String params = stringBuilder.build().toString().substring(1);
            DebugLog.log("params = " + params);
            // The endpoint can be replaced through the license.url system property; otherwise the
            // built-in handshake URL is used.
            handshakeResult = LicenseClient.post(System.getProperty("license.url", "https://api.licensing.example/handshake.php"), params.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return handshakeResult;
    }

    /**
     * Returns null for any non-200 status and for any exception. The output stream, the input
     * stream and the connection are closed in every case.
     */
    private static LicenseResult post(String url, byte[] body) {
        OutputStream out = null;
        InputStream in = null;
        HttpURLConnection connection = null;

        try {
            // Sets a process-wide system property, so keep-alive is turned off for all
            // HttpURLConnection use in the process, not just this request.
            System.setProperty("http.keepAlive", "false");
            connection = (HttpURLConnection) new URL(url).openConnection();

            configure(connection, body);
            connection.connect();

            // The body is written after connect and before any response call. getResponseStream
            // then waits for the reply to the request just sent.
            out = writeBody(connection, body);
            in = getResponseStream(connection);

            DebugLog.log("connection.getURL() = " + connection.getURL());
            DebugLog.log("connection.getContentType() = " + connection.getContentType());
            DebugLog.log("connection.getContentEncoding() = " + connection.getContentEncoding());
            DebugLog.log("connection.getResponseCode() = " + connection.getResponseCode());
            DebugLog.log("connection.getResponseMessage() = " + connection.getResponseMessage());

            // A non-200 reply, including a 404 read through the error stream, is discarded, and
            // the method falls through to return null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return parseResponse(in);
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * True only when an active network exists and reports being both available and connected. A
     * missing ConnectivityManager gives false.
     */
    static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                isNetworkAvailable = true;
            }
        }
        return isNetworkAvailable;
    }

    /**
     * Fixed-length streaming needs the exact body size before connecting. setDoOutput must be on
     * before connect so that writeBody can obtain an output stream.
     */
    private static void configure(HttpURLConnection connection, byte[] bytes) throws ProtocolException {
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setFixedLengthStreamingMode(bytes.length);

        connection.setConnectTimeout(10000); // 10 seconds
        connection.setReadTimeout(10000); // 10 seconds

        connection.setDoOutput(true);
        connection.setDoInput(true);

        connection.setUseCaches(false);
    }

}

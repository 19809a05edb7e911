// Stand-in for the licence server behind LicenseClient (handshake.php), which can't be had here.
// It reads a handshake as that server does (the form fields c, pkg and prd, each URL-encoded
// Base64 of AES under the key LicenseClient derives from its domain) and always refuses it.
// Run alone: java stubs/LicenseServer.java PORT; the tests start it in-process.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Listens only on the loopback address at /handshake.php and fixes its reply: when c, pkg and prd
 * all decode and decrypt, it answers invalid_code with ttl 3600, naming the decrypted product and
 * package; a missing or unreadable field gives error with ttl 0. The JSON is gzipped whenever
 * Accept-Encoding mentions gzip.
 */
public final class LicenseServer {

    // "https://licensing.example" with scheme, dots and slashes removed, as LicenseClient does
    private static final byte[] KEY = "licensingexample".getBytes(StandardCharsets.UTF_8);

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("licence server stand-in: http://127.0.0.1:" + server.getAddress().getPort() + "/handshake.php");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/handshake.php", LicenseServer::handshake);
        server.start();
        return server;
    }

    private static void handshake(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String json;
        try {
            decrypt(form.get("c"));
            String packageName = decrypt(form.get("pkg"));
            String product = decrypt(form.get("prd"));
            json = answer("invalid_code", "The purchase code is not valid for " + product + " in " + packageName + ".", 3600);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            json = answer("error", "The licence request could not be read.", 0);
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decrypt(String field) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(field)), StandardCharsets.UTF_8);
    }

    private static String answer(String result, String message, long ttl) {
        String quoted = message.replace("\\", "\\\\").replace("\"", "\\\"");
        return "{\"result\": \"" + result + "\", \"message\": \"" + quoted + "\", \"ttl\": " + ttl + "}";
    }

}

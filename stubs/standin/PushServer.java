/*
 * start() launches an HttpsServer and a plain socket proxy; the proxy answers each CONNECT, then
 * pipes bytes both ways to that server. The TLS context is made once per JVM by running keytool
 * and becomes the default HttpsURLConnection socket factory. Device registration needs appKey and
 * registrationId, and the same pair always gets the same userKey. Stats and location bodies are
 * kept in the public lists, and rn/details returns the messages given to addMessage. An app key is
 * known once it registers or gets a message. Answers with an error field become 400, and unknown
 * paths or mids become 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the push service's server, which can't be had here: device registration, statistics,
 * location updates and the rich notifications of each app key, on 127.0.0.1. It speaks TLS with a
 * self-signed certificate for the push hosts, made by the JDK's keytool, which start() has this JVM's
 * https connections trust. The SDK's fixed https:// URLs reach it through its proxy when the JVM
 * properties https.proxyHost=127.0.0.1 and https.proxyPort=port() are set. It keeps what it received
 * for a run to read back.
 */
public class PushServer {

    public final List<JSONObject> registrations = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> stats = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> locations = new CopyOnWriteArrayList<JSONObject>();
    private final Map<String, List<JSONObject>> messages = new HashMap<String, List<JSONObject>>();
    private int lastMid;
    private HttpsServer server;
    private ServerSocket proxy;
    private static SSLContext tls;

    public void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                JSONObject answer;
                try {
                    answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                            exchange.getRequestURI().getRawQuery(), exchange.getRequestBody());
                } catch (FileNotFoundException e) {
                    answer = error(e.getMessage());
                    status = 404;
                } catch (JSONException e) {
                    answer = error(e.getMessage());
                }
                if (status == 200 && answer.has("error")) {
                    status = 400;
                }
                byte[] body = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        proxy = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        tunnel(proxy.accept());
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        }).start();
    }

    /** The port of its proxy, for https.proxyPort. */
    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** A new key and certificate for the push hosts; this JVM's https connections trust them from now on. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File file = File.createTempFile("pushserver", ".p12");
            file.delete();
            char[] password = "standin".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storepass", "standin", "-keyalg", "RSA", "-dname", "CN=pushservice.example",
                    "-ext", "SAN=dns:notify.pushservice.example,dns:api.pushservice.example").inheritIO().start();
            keytool.waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new FileInputStream(file), password);
            file.delete();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        return tls;
    }

    /** Answers the client's CONNECT, then carries the bytes between it and the TLS server both ways. */
    private void tunnel(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        for (int last = 0, c = 0; last != 0x0d0a0d0a && c != -1; last = last << 8 | c) {
            c = in.read();
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
        Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
        pipe(in, target, client);
        pipe(target.getInputStream(), client, target);
    }

    private static void pipe(final InputStream from, final Socket to, final Socket other) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    for (int n = from.read(buffer); n != -1; n = from.read(buffer)) {
                        to.getOutputStream().write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // the other side closed
                }
                try {
                    to.close();
                    other.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }).start();
    }

    /** Puts a rich notification on the server for the app key; gives it a mid and date when it has none. */
    public synchronized String addMessage(String appKey, JSONObject message) throws JSONException {
        if (!message.has("mid")) {
            message.put("mid", "m" + (++lastMid));
        }
        if (!message.has("date")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            message.put("date", format.format(new Date()));
        }
        messagesOf(appKey).add(message);
        return message.getString("mid");
    }

    private List<JSONObject> messagesOf(String appKey) {
        if (!messages.containsKey(appKey)) {
            messages.put(appKey, new ArrayList<JSONObject>());
        }
        return messages.get(appKey);
    }

    private synchronized JSONObject answer(String request, String query, InputStream in)
            throws IOException, JSONException {
        if (request.equals("GET /1.2/rn/details")) {
            return details(parameters(query));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        JSONObject json = new JSONObject(body.toString("UTF-8"));
        if (request.equals("POST /api/1.2/device/register")) {
            if (json.optString("appKey").length() == 0 || json.optString("registrationId").length() == 0) {
                return error("appKey and registrationId are needed");
            }
            registrations.add(json);
            messagesOf(json.getString("appKey"));
            String userKey = UUID.nameUUIDFromBytes((json.getString("appKey") + "/" + json.getString("registrationId"))
                    .getBytes("UTF-8")).toString();
            return new JSONObject().put("userKey", userKey);
        }
        if (request.equals("POST /api/1.2/stats/update")) {
            stats.add(json);
            return new JSONObject().put("response", "SUCCESS").put("received", json.getJSONArray("events").length());
        }
        if (request.equals("PUT /api/1.2/loc/update")) {
            if (!json.has("lat") || !json.has("lon")) {
                return error("lat and lon are needed");
            }
            locations.add(json);
            return new JSONObject().put("response", "SUCCESS");
        }
        throw new FileNotFoundException(request);
    }

    /** The app's messages, or with a mid the one message. */
    private JSONObject details(Map<String, String> parameters) throws IOException, JSONException {
        String appKey = parameters.get("appKey");
        if (!messages.containsKey(appKey)) {
            return error("unknown appKey " + appKey).put("response", "FAILURE");
        }
        List<JSONObject> list = messages.get(appKey);
        String mid = parameters.get("mid");
        if (mid == null) {
            // one message comes as an object, more as an array
            Object found = list.size() == 1 ? list.get(0) : new JSONArray(list);
            return new JSONObject().put("response", "SUCCESS").put("messages", found);
        }
        for (JSONObject message : list) {
            if (mid.equals(message.getString("mid"))) {
                return new JSONObject().put("message-response", new JSONObject().put("ver", "1.2").put("messages", message));
            }
        }
        throw new FileNotFoundException("no message " + mid);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", String.valueOf(message));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> parameters(String query) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            parameters.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return parameters;
    }
}

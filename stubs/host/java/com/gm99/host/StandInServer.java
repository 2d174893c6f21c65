package com.gm99.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the game's servers (login-sdk, svc-*, pay, api, social, fbapps and the sdkvendor
 * hosts): one HTTPS server on 127.0.0.1:443 that the hosts file points every name at. Each
 * service registers its endpoints by host and path; answers are computed from what the request
 * carries and the state the services keep in memory.
 */
public class StandInServer {

    /** One request: its host, path, form / query fields and uploaded files. */
    public static class Call {
        public String host;
        public String path;
        public String method;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** Answers a call with a JSONObject (sent as JSON) or a byte[] (sent as it is). */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** The game's secret key (SDKConfig.SECRETKEY) that the client signs its requests with. */
    static final String SECRET = "YOUR_SECRET_KEY";

    private static StandInServer running;

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /**
     * Every call received, in order: its fields with "_host" and "_path". Tests run in Robolectric's
     * own class loader, so the list is handed to them as the system property "standin.calls".
     */
    private final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer server;

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer s = new StandInServer();
            LoginService.install(s);
            PayService.install(s);
            SocialService.install(s);
            PushService.install(s);
            ApiService.install(s);
            FloatService.install(s);
            s.listen(System.getProperty("standin.keystore"));
            System.getProperties().put("standin.calls", s.calls);
            running = s;
        }
        return running;
    }

    public void on(String hostAndPath, Endpoint endpoint) {
        endpoints.put(hostAndPath, endpoint);
    }

    /** {"result":1,"msg":"success","data":data} */
    public static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("result", 1).put("msg", "success").put("data", data == null ? new JSONObject() : data);
    }

    /** {"result":0,"msg":msg} */
    public static JSONObject refuse(String msg) throws Exception {
        return new JSONObject().put("result", 0).put("msg", msg);
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes, as the client signs. */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private void listen(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        Call call = new Call();
        call.host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        call.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        call.method = ex.getRequestMethod();
        parseForm(ex.getRequestURI().getRawQuery(), call.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
        Map<String, String> record = new HashMap<>(call.params);
        record.put("_host", call.host);
        record.put("_path", call.path);
        calls.add(record);
        System.out.println("[stand-in server] " + call.method + " " + call.host + "/" + call.path + " " + call.params.keySet());
        byte[] answer;
        int status = 200;
        Endpoint endpoint = endpoints.get(call.host + "/" + call.path);
        try {
            Object result = endpoint == null ? null : endpoint.answer(call);
            if (result == null) {
                status = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = result instanceof byte[] ? (byte[]) result : result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                call.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                call.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}

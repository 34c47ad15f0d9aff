/*
 * Stand-in for the vendor's eKYC server (which can't be had), for tests and local runs.
 * It implements the contract the eKYC SDK talks to: the JSON envelope, the /api/Inquiry and /api/media
 * endpoints, and the RSA-signed result token. Sessions live in memory; the callers and their permitted
 * steps come from a properties file (system property "ekyc.callers", default stubs/server/callers.properties).
 */
package stubs.ekycserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EkycServer {

    /** Texts handed out by GetRandomText for the user to read aloud in the video step. */
    private static final String[] SENTENCES = {
        "\u0627\u0645\u0631\u0648\u0632 \u0647\u0648\u0627 \u0622\u0641\u062a\u0627\u0628\u06cc \u0627\u0633\u062a",
        "\u0644\u0637\u0641\u0627 \u0627\u06cc\u0646 \u062c\u0645\u0644\u0647 \u0631\u0627 \u0628\u0644\u0646\u062f \u0628\u062e\u0648\u0627\u0646\u06cc\u062f",
        "\u0628\u0627\u0631\u0627\u0646 \u067e\u0627\u06cc\u06cc\u0632\u06cc \u062e\u06cc\u0627\u0628\u0627\u0646 \u0631\u0627 \u0634\u0633\u062a",
        "\u0635\u0628\u062d \u0632\u0648\u062f \u0627\u0632 \u062e\u0648\u0627\u0628 \u0628\u06cc\u062f\u0627\u0631 \u0634\u062f\u0645",
        "\u0627\u06cc\u0646 \u0634\u0647\u0631 \u067e\u0627\u0631\u06a9 \u0628\u0632\u0631\u06af\u06cc \u062f\u0627\u0631\u062f",
        "\u062f\u0631 \u0628\u0627\u063a \u0645\u0627 \u062f\u0631\u062e\u062a \u0633\u06cc\u0628 \u0647\u0633\u062a",
        "\u062f\u0648\u0633\u062a\u0645 \u0641\u0631\u062f\u0627 \u0628\u0647 \u062f\u06cc\u062f\u0646 \u0645\u0627 \u062e\u0648\u0627\u0647\u062f \u0622\u0645\u062f",
        "\u06a9\u062a\u0627\u0628 \u0631\u0627 \u0631\u0648\u06cc \u0645\u06cc\u0632 \u06af\u0630\u0627\u0634\u062a\u0645",
    };
    private static final String RESULT_HEADER = "{\"alg\":\"RS256\",\"typ\":\"JWT\"}";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Base64.Encoder URL64 = Base64.getUrlEncoder().withoutPadding();

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Last random text issued per bearer value ("" when the request had no Authorization header). */
    private final Map<String, String> issuedTexts = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Properties callers;
    private final KeyPair keyPair;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    private EkycServer(int port) throws IOException, GeneralSecurityException {
        callers = loadCallers(Path.of(System.getProperty("ekyc.callers", "stubs/server/callers.properties")));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        keyPair = generator.generateKeyPair();
        routes.put("/api/Inquiry/GenerateAuthorizationToken", new Route("POST", this::generateAuthorizationToken));
        routes.put("/api/Inquiry/GetTokenProviderProperties", new Route("POST", this::getTokenProviderProperties));
        routes.put("/api/Inquiry/SetToken", new Route("POST", this::setToken));
        routes.put("/api/Inquiry/SetClientInfo", new Route("POST", this::setClientInfo));
        routes.put("/api/Inquiry/SaveSignature", new Route("POST", this::saveSignature));
        routes.put("/api/Inquiry/SendProbImageByToken", new Route("POST", this::sendProbImage));
        routes.put("/api/media/GetRandomText", new Route("GET", this::getRandomText));
        routes.put("/api/Inquiry/SendProbVideoByToken", new Route("POST", this::sendProbVideo));
        routes.put("/api/Inquiry/GetResultToken", new Route("POST", this::getResultToken));
        routes.put("/api/Inquiry/SetAbortToken", new Route("POST", this::setAbortToken));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static EkycServer start(int port) {
        try {
            return new EkycServer(port);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot start the eKYC server stand-in: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String address() {
        return "http://127.0.0.1:" + port();
    }

    /** The key that signs result tokens and TokenSignature values. */
    public PublicKey publicKey() {
        return keyPair.getPublic();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        EkycServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println(server.address());
        Thread.currentThread().join();
    }

    // ---- endpoints ----

    private Object generateAuthorizationToken(Request request) {
        requireCaller(str(request.body(), "callerCode"));
        return UUID.randomUUID().toString().replace("-", "");
    }

    private Object getTokenProviderProperties(Request request) {
        String caller = requireCaller(str(request.body(), "callerCode"));
        return map("SignaturePermission", permitted(caller, "signature"), "SelfiePermission", permitted(caller, "selfie"),
                "VideoPermission", permitted(caller, "video"), "AdmittancePermission", permitted(caller, "admittance"));
    }

    private Object setToken(Request request) {
        String token = str(request.body(), "tokenValue");
        String[] parts = token == null ? new String[0] : token.split("\\.", -1);
        if (parts.length != 3) {
            throw new Failure(1, "tokenValue is not a JWT of three parts");
        }
        JsonObject claims;
        try {
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(1, "token payload is unreadable");
        }
        if (!claims.has("exp")) {
            throw new Failure(1, "token has no exp");
        }
        long exp = claims.get("exp").getAsLong();
        if (exp < Instant.now().getEpochSecond()) {
            throw new Failure(1, "token expired");
        }
        long iat = claims.has("iat") ? claims.get("iat").getAsLong() : Instant.now().getEpochSecond();
        String caller = requireCaller(str(claims, "callerCode"));
        Session session = sessions.computeIfAbsent(token, key -> new Session(caller, str(claims, "orderId"),
                str(claims, "nationalCode"), exp));
        session.bearer = request.bearer();
        return map("CallerCode", caller, "OrderID", session.orderId, "Status", 0,
                "CallbackURL", str(claims, "callbackURL"),
                "CallbackType", claims.has("callbackType") ? claims.get("callbackType").getAsLong() : 0,
                "RequestDateTime", Instant.ofEpochSecond(iat).toString(),
                "ExpirationDateTime", Instant.ofEpochSecond(exp).toString());
    }

    private Object setClientInfo(Request request) {
        session(request);
        return null;
    }

    private Object saveSignature(Request request) {
        Session session = session(request);
        requireImage(request.body(), "signature");
        session.signatureDone = true;
        return null;
    }

    private Object sendProbImage(Request request) {
        Session session = session(request);
        requireImage(request.body(), "selfie");
        session.selfieDone = true;
        return null;
    }

    private Object getRandomText(Request request) {
        int count = 1;
        if (request.query().containsKey("count")) {
            try {
                count = Integer.parseInt(request.query().get("count"));
            } catch (NumberFormatException e) {
                throw new Failure(1, "count is not a number");
            }
        }
        List<String> pool = new ArrayList<>(Arrays.asList(SENTENCES));
        Collections.shuffle(pool, random);
        List<String> picked = pool.subList(0, Math.max(1, Math.min(count, pool.size())));
        issuedTexts.put(request.bearer(), String.join(" ", picked));
        return new ArrayList<>(picked);
    }

    private Object sendProbVideo(Request request) {
        Session session = session(request);
        if (decode(content(request.body())).length == 0) {
            throw new Failure(2, "video is empty");
        }
        String issued = issuedTexts.get(session.bearer);
        if (issued == null || !issued.equals(str(request.body(), "randomText"))) {
            throw new Failure(2, "randomText is not the text issued for this session");
        }
        session.videoDone = true;
        return null;
    }

    private Object getResultToken(Request request) throws GeneralSecurityException {
        return resultToken(session(request));
    }

    private Object setAbortToken(Request request) throws GeneralSecurityException {
        Session session = session(request);
        session.aborted = true;
        return resultToken(session);
    }

    // ---- result token ----

    private Map<String, Object> resultToken(Session session) throws GeneralSecurityException {
        boolean complete = (session.signatureDone || !permitted(session.callerCode, "signature"))
                && (session.selfieDone || !permitted(session.callerCode, "selfie"))
                && (session.videoDone || !permitted(session.callerCode, "video"));
        int code = session.aborted ? 2 : complete ? 0 : 1;
        String message = session.aborted ? "aborted by user" : complete ? "successful" : "steps not completed";
        Map<String, Object> payload = map("ResultCode", code, "ResultMessage", message,
                "CallerCode", session.callerCode, "OrderID", session.orderId);
        if (session.nationalCode != null) {
            payload.put("NationalCode", session.nationalCode);
        }
        payload.put("iat", Instant.now().getEpochSecond());
        String signed = URL64.encodeToString(RESULT_HEADER.getBytes(StandardCharsets.UTF_8)) + "."
                + Base64.getEncoder().encodeToString(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        String token = signed + "." + URL64.encodeToString(sign("SHA256withRSA", signed.getBytes(StandardCharsets.UTF_8)));
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(token.getBytes(StandardCharsets.UTF_16LE));
        return map("Token", token, "TokenSignature", Base64.getEncoder().encodeToString(sign("SHA1withRSA", digest)));
    }

    private byte[] sign(String algorithm, byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(keyPair.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    // ---- helpers ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, envelope(1, "no such endpoint: " + path, null));
                return;
            }
            if (!route.method().equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, envelope(1, path + " takes " + route.method(), null));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String bearer = auth == null ? "" : auth.trim().replaceFirst("^(?i)bearer\\s+", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject reply;
            try {
                JsonObject json = route.method().equals("GET") ? new JsonObject() : parseObject(body);
                Object result = route.action().call(new Request(json, bearer, query(exchange.getRequestURI().getRawQuery())));
                reply = envelope(0, "ok", result);
            } catch (Failure e) {
                reply = envelope(e.code, e.getMessage(), null);
            } catch (IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
                reply = envelope(1, "malformed request: a field has the wrong type or value", null);
            } catch (Exception e) {
                send(exchange, 500, envelope(1, "server error: " + e, null));
                return;
            }
            send(exchange, 200, reply);
        } finally {
            exchange.close();
        }
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // reported below
        }
        throw new Failure(1, "malformed JSON body");
    }

    private static JsonObject envelope(int code, String message, Object result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ResponseCode", code);
        reply.addProperty("ResponseMessage", message);
        reply.add("Result", result == null ? JsonNull.INSTANCE : GSON.toJsonTree(result));
        JsonObject exception = new JsonObject();
        exception.addProperty("ErrorMessage", message);
        reply.add("Exception", code == 0 ? JsonNull.INSTANCE : exception);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private Session session(Request request) {
        String token = str(request.body(), "tokenValue");
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new Failure(1, "unknown tokenValue");
        }
        if (session.exp < Instant.now().getEpochSecond()) {
            throw new Failure(1, "token expired");
        }
        return session;
    }

    private String requireCaller(String caller) {
        String prefix = "caller." + caller + ".";
        if (caller == null || callers.stringPropertyNames().stream().noneMatch(name -> name.startsWith(prefix))) {
            throw new Failure(1, "unknown callerCode: " + caller);
        }
        return caller;
    }

    private boolean permitted(String caller, String step) {
        return Boolean.parseBoolean(callers.getProperty("caller." + caller + "." + step, "false").trim());
    }

    private static void requireImage(JsonObject body, String what) {
        try {
            if (ImageIO.read(new ByteArrayInputStream(decode(content(body)))) != null) {
                return;
            }
        } catch (IOException | RuntimeException e) {
            // reported below
        }
        throw new Failure(2, what + " image does not decode");
    }

    private static String content(JsonObject body) {
        JsonElement fileData = body.get("fileData");
        return fileData != null && fileData.isJsonObject() ? str(fileData.getAsJsonObject(), "content") : null;
    }

    /** Decodes Base64 as Android sends it (Base64.DEFAULT wraps lines); anything unreadable counts as empty. */
    private static byte[] decode(String base64) {
        try {
            return base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Properties loadCallers(Path path) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    // ---- types ----

    private interface Action {
        Object call(Request request) throws Exception;
    }

    private record Route(String method, Action action) {
    }

    private record Request(JsonObject body, String bearer, Map<String, String> query) {
    }

    private static final class Session {
        final String callerCode;
        final String orderId;
        final String nationalCode;
        final long exp;
        volatile String bearer = "";
        volatile boolean signatureDone;
        volatile boolean selfieDone;
        volatile boolean videoDone;
        volatile boolean aborted;

        Session(String callerCode, String orderId, String nationalCode, long exp) {
            this.callerCode = callerCode;
            this.orderId = orderId;
            this.nationalCode = nationalCode;
            this.exp = exp;
        }
    }

    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

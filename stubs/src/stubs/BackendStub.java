// Stand-in for the app's backend (the "service-proxy"), for tests and local runs on loopback only.
// It serves the calls of network/RestApi under /service-proxy with real state kept in memory:
// sign-in against stubs/accounts.json, per-user measurements, contact messages and export requests.
// HTTP is spoken over a plain ServerSocket, because com.sun.net.httpserver rewrites header names
// ("Content-Type" goes out as "Content-type"), and the app's RetrofitErrorHandler only reads a 401
// body when the header name is exactly "Content-Type".
package stubs;

import com.google.gson.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStub {

    public static final String DEFAULT_ACCOUNTS_FILE = "stubs/accounts.json";
    public static final int DEFAULT_PORT = 18080;

    private static final String BASE_PATH = "/service-proxy";
    private static final String API_PATH = "/diabetes/api/v2";
    private static final Pattern MEASUREMENT_PATH = Pattern.compile("/data/(\\d+)");
    private static final String REGISTERED = "Registered";
    private static final long TOKEN_VALID_FOR_SECONDS = 1800;

    private record Account(String user, String password, String status, String authCode, JsonObject settings) {}

    private record Request(String method, String path, Map<String, String> headers, String body) {}

    private record Response(int status, JsonElement body) {}

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> userByToken = new HashMap<>();
    private final Map<String, List<JsonObject>> measurementsByUser = new HashMap<>();
    private final List<JsonObject> contacts = new ArrayList<>();
    private final List<JsonObject> exports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "backend-stub");
        thread.setDaemon(true);
        return thread;
    });
    private final ServerSocket serverSocket;
    private long nextMeasurementId = 1;

    /** Starts serving at once on 127.0.0.1:port (0 picks a free port), with stubs/accounts.json. */
    public BackendStub(int port) throws IOException {
        this(port, Path.of(DEFAULT_ACCOUNTS_FILE));
    }

    public BackendStub(int port, Path accountsFile) throws IOException {
        for (JsonElement element : JsonParser.parseString(Files.readString(accountsFile)).getAsJsonArray()) {
            JsonObject o = element.getAsJsonObject();
            Account account = new Account(o.get("user").getAsString(), o.get("password").getAsString(),
                    o.get("status").getAsString(), o.has("authCode") ? o.get("authCode").getAsString() : null,
                    o.has("settings") ? o.getAsJsonObject("settings") : new JsonObject());
            accounts.put(account.user(), account);
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);  // so a test can stop and start again on the same port
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        executor.execute(this::acceptConnections);
    }

    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public void stop() {
        try (serverSocket) {
            executor.shutdownNow();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + BASE_PATH;
    }

    // ---- accessors for tests; all return copies ----

    public synchronized List<JsonObject> measurements(String user) {
        requireAccount(user);
        return copies(measurementsByUser.getOrDefault(user, List.of()));
    }

    public synchronized List<JsonObject> contacts() {
        return copies(contacts);
    }

    public synchronized List<JsonObject> exports() {
        return copies(exports);
    }

    /** Seeds a measurement; keeps its "id" if it has one, else assigns a new one. Returns the id. */
    public synchronized long addMeasurement(String user, JsonObject measurement) {
        requireAccount(user);
        JsonObject stored = measurement.deepCopy();
        if (stored.has("id") && !stored.get("id").isJsonNull()) {
            nextMeasurementId = Math.max(nextMeasurementId, stored.get("id").getAsLong() + 1);
        } else {
            stored.addProperty("id", nextMeasurementId++);
        }
        measurementsOf(user).add(stored);
        return stored.get("id").getAsLong();
    }

    /** Issues a session token without an HTTP sign-in, for tests that start signed in. */
    public synchronized String issueToken(String user) {
        requireAccount(user);
        return newToken(user);
    }

    // ---- request handling ----

    private synchronized Response handle(Request request) {
        if (!request.path().startsWith(BASE_PATH + "/")) return status(404);
        String path = request.path().substring(BASE_PATH.length());
        if (request.method().equals("GET")
                && (path.equals("/participant/DIABETES") || path.equals("/participant/DIABETES/keepalive"))) {
            return signIn(request.headers().get("authorization"));
        }
        if (!path.startsWith(API_PATH + "/")) return status(404);
        String user = userByToken.get(request.headers().get("x-auth-token"));
        if (user == null) return status(401);
        JsonObject body = parseObject(request.body());
        String route = path.substring(API_PATH.length());
        switch (request.method() + " " + route) {
            case "GET /setting": return new Response(200, accounts.get(user).settings().deepCopy());
            case "GET /data": return new Response(200, dataList(measurementsOf(user)));
            case "POST /data": return createMeasurements(user, body);
            case "POST /data/delete": return deleteMeasurements(user, body);
            case "POST /contact": return record(contacts, body);
            case "POST /password": return checkPassword(user, body);
            case "POST /export": return export(body);
            default: break;
        }
        Matcher matcher = MEASUREMENT_PATH.matcher(route);
        if (matcher.matches() && request.method().equals("PUT")) {
            return updateMeasurement(user, Long.parseLong(matcher.group(1)), body);
        }
        if (matcher.matches() && request.method().equals("DELETE")) {
            return deleteMeasurements(user, List.of(Long.parseLong(matcher.group(1))));
        }
        return status(404);
    }

    /** 401 bodies are TokenDTOs too: the app reads accountStatus from them (none = generic error). */
    private Response signIn(String authorization) {
        Account account = authenticate(authorization);
        if (account == null) return new Response(401, tokenJson(null, 0, null));
        if (!account.status().equals(REGISTERED)) return new Response(401, tokenJson(null, 0, account.status()));
        return new Response(200, tokenJson(newToken(account.user()), TOKEN_VALID_FOR_SECONDS, REGISTERED));
    }

    /** Accepts "Basic base64(user:password)" and "Basic base64(OAuthAuthorizationCode:code)". */
    private Account authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String login;
        try {
            login = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = login.indexOf(':');
        if (colon < 0) return null;
        String name = login.substring(0, colon);
        String secret = login.substring(colon + 1);
        if (name.equals("OAuthAuthorizationCode")) {
            return accounts.values().stream().filter(a -> secret.equals(a.authCode())).findFirst().orElse(null);
        }
        Account account = accounts.get(name);
        return account != null && account.password().equals(secret) ? account : null;
    }

    private Response createMeasurements(String user, JsonObject body) {
        if (body == null || !body.has("data") || !body.get("data").isJsonArray()) return status(400);
        JsonArray data = body.getAsJsonArray("data");
        for (JsonElement entry : data) {
            if (!entry.isJsonObject()) return status(400);
        }
        List<JsonObject> created = new ArrayList<>();
        for (JsonElement entry : data) {
            JsonObject stored = entry.getAsJsonObject().deepCopy();
            stored.addProperty("id", nextMeasurementId++);
            measurementsOf(user).add(stored);
            created.add(stored);
        }
        return new Response(200, dataList(created));
    }

    private Response updateMeasurement(String user, long id, JsonObject body) {
        if (body == null) return status(400);
        List<JsonObject> list = measurementsOf(user);
        int index = indexOf(list, id);
        if (index < 0) return status(404);
        JsonObject stored = body.deepCopy();
        stored.addProperty("id", id);  // the app sends the id only in the path
        list.set(index, stored);
        return new Response(200, stored.deepCopy());
    }

    private Response deleteMeasurements(String user, JsonObject body) {
        if (body == null || !body.has("measurementIds") || !body.get("measurementIds").isJsonArray()) return status(400);
        List<Long> ids = new ArrayList<>();
        try {
            for (JsonElement id : body.getAsJsonArray("measurementIds")) {
                ids.add(Long.parseLong(id.getAsString()));  // the app sends the ids as strings
            }
        } catch (RuntimeException e) {
            return status(400);
        }
        return deleteMeasurements(user, ids);
    }

    /** Deletes all the given ids, or nothing at all when one of them is unknown (404). */
    private Response deleteMeasurements(String user, List<Long> ids) {
        List<JsonObject> list = measurementsOf(user);
        for (long id : ids) {
            if (indexOf(list, id) < 0) return status(404);
        }
        list.removeIf(m -> ids.contains(m.get("id").getAsLong()));
        return status(200);
    }

    private Response checkPassword(String user, JsonObject body) {
        if (body == null || !body.has("password") || !body.get("password").isJsonPrimitive()) return status(400);
        return status(body.get("password").getAsString().equals(accounts.get(user).password()) ? 200 : 403);
    }

    /** ExportDTO: from and to are epoch seconds; from must not be after to. */
    private Response export(JsonObject body) {
        try {
            if (body.get("from").getAsLong() > body.get("to").getAsLong()) return status(400);
        } catch (RuntimeException e) {  // no body, a missing bound or not a number
            return status(400);
        }
        return record(exports, body);
    }

    private static Response record(List<JsonObject> into, JsonObject body) {
        if (body == null) return status(400);
        into.add(body.deepCopy());
        return status(200);
    }

    // ---- helpers ----

    private static Response status(int status) {
        return new Response(status, null);
    }

    private List<JsonObject> measurementsOf(String user) {
        return measurementsByUser.computeIfAbsent(user, u -> new ArrayList<>());
    }

    private String newToken(String user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        userByToken.put(token, user);
        return token;
    }

    private static JsonObject tokenJson(String token, long validFor, String accountStatus) {
        JsonObject json = new JsonObject();
        if (token != null) json.addProperty("token", token);
        json.addProperty("validFor", validFor);
        if (accountStatus != null) json.addProperty("accountStatus", accountStatus);
        return json;
    }

    // Like a typed backend, answers an empty list for a list the client left out.
    private static JsonObject dataList(List<JsonObject> measurements) {
        JsonArray data = new JsonArray();
        for (JsonObject m : measurements) {
            JsonObject copy = m.deepCopy();
            for (String list : new String[] {"insulinPenTypes", "insulinTabletTypes", "keywords"}) {
                if (!copy.has(list) || copy.get(list).isJsonNull()) copy.add(list, new JsonArray());
            }
            data.add(copy);
        }
        JsonObject json = new JsonObject();
        json.add("data", data);
        return json;
    }

    private static int indexOf(List<JsonObject> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("id").getAsLong() == id) return i;
        }
        return -1;
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> copies = new ArrayList<>();
        list.forEach(m -> copies.add(m.deepCopy()));
        return copies;
    }

    private void requireAccount(String user) {
        if (!accounts.containsKey(user)) throw new IllegalArgumentException("no account " + user);
    }

    // ---- minimal HTTP/1.1: one request per connection, answered with "Connection: close" ----

    private void acceptConnections() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> serve(socket));
            } catch (IOException | RuntimeException e) {
                // closed by stop(), or the connection failed before it was handed over
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(10_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] requestLine = String.valueOf(readLine(in)).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            Response response;
            if (requestLine.length < 3 || headers.containsKey("transfer-encoding")) {
                response = status(requestLine.length < 3 ? 400 : 411);  // request bodies need Content-Length
            } else {
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
                    out.flush();
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String path = requestLine[1].replaceFirst("\\?.*", "");
                response = handle(new Request(requestLine[0], path, headers, new String(body, UTF_8)));
            }
            byte[] body = response.body() == null ? new byte[0] : gson.toJson(response.body()).getBytes(UTF_8);
            String head = "HTTP/1.1 " + response.status() + " " + reasonPhrase(response.status()) + "\r\n"
                    + (response.body() == null ? "" : "Content-Type: application/json; charset=UTF-8\r\n")
                    + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something unreadable; the connection is closed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) return line.size() == 0 ? null : line.toString(ISO_8859_1);
            if (b != '\r') line.write(b);
        }
        return line.toString(ISO_8859_1);
    }

    private static String reasonPhrase(int status) {
        return switch (status) {
            case 200 -> "OK";
            case 400 -> "Bad Request";
            case 401 -> "Unauthorized";
            case 403 -> "Forbidden";
            case 404 -> "Not Found";
            case 411 -> "Length Required";
            default -> "Error";
        };
    }

    /** Usage: BackendStub [port, default 18080] [accounts file, default stubs/accounts.json] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path accountsFile = Path.of(args.length > 1 ? args[1] : DEFAULT_ACCOUNTS_FILE);
        BackendStub stub = new BackendStub(port, accountsFile);
        System.out.println("Backend stub running at " + stub.url());
        Thread.currentThread().join();
    }
}

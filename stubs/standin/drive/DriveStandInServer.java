/*
 * Requests are never checked for an Authorization header, and files.list ignores q, pageSize and
 * pageToken and never returns nextPageToken, unlike Drive, which filters, pages and rejects
 * unauthenticated calls.
 */
package standin.drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Drive v3 REST service: a small HTTP server on 127.0.0.1 that keeps files
 * in memory. It answers the requests DriveServiceHelper sends: files.list (GET drive/v3/files),
 * files.create with metadata only (POST drive/v3/files) and files.delete (DELETE
 * drive/v3/files/{id}), in Drive v3's JSON shape, honouring the fields parameter. Point a Drive
 * client at it with Drive.Builder(...).setRootUrl(getRootUrl()).
 */
public class DriveStandInServer {
    private static final String FILES_PATH = "/drive/v3/files";
    private static final List<String> DEFAULT_FILE_FIELDS = Arrays.asList("kind", "id", "name", "mimeType");

    private final HttpServer server;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private int nextId = 1;

    /**
     * Starts the server on a free port of 127.0.0.1.
     */
    public DriveStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(FILES_PATH, this::handle);
        server.start();
    }

    /**
     * The root URL for Drive.Builder.setRootUrl, e.g. "http://127.0.0.1:40123/".
     */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String fields = getQueryParam(ex, "fields");
            if (path.equals(FILES_PATH) && method.equals("GET")) {
                send(ex, 200, list(fields));
            } else if (path.equals(FILES_PATH) && method.equals("POST")) {
                send(ex, 200, create(readJson(ex), fields));
            } else if (path.startsWith(FILES_PATH + "/") && method.equals("DELETE")) {
                String id = path.substring(FILES_PATH.length() + 1);
                boolean removed;
                synchronized (files) {
                    removed = files.remove(id) != null;
                }
                if (removed) send(ex, 204, null);
                else send(ex, 404, error(404, "File not found: " + id + "."));
            } else {
                send(ex, 404, error(404, "Not handled by the Drive stand-in: " + method + " " + path));
            }
        } catch (Exception e) {
            send(ex, 400, error(400, e.toString()));
        } finally {
            ex.close();
        }
    }

    private JsonObject list(String fields) {
        // fields is like "files(id,name)"; without it Drive answers kind, id, name and mimeType.
        List<String> fileFields = DEFAULT_FILE_FIELDS;
        JsonObject res = new JsonObject();
        if (fields == null) {
            res.addProperty("kind", "drive#fileList");
            res.addProperty("incompleteSearch", false);
        } else {
            // Only the files(...) part of fields is read, so kind or nextPageToken asked for are
            // dropped, and a bare "files" gives empty file objects where Drive gives full ones.
            int open = fields.indexOf("files(");
            fileFields = open < 0 ? new ArrayList<>()
                    : splitFields(fields.substring(open + "files(".length(), fields.indexOf(')', open)));
        }
        JsonArray arr = new JsonArray();
        synchronized (files) {
            for (JsonObject f : files.values()) arr.add(select(f, fileFields));
        }
        if (fields == null || fields.contains("files")) res.add("files", arr);
        return res;
    }

    private JsonObject create(JsonObject metadata, String fields) {
        JsonObject f = new JsonObject();
        f.addProperty("kind", "drive#file");
        synchronized (files) {
            // Ids come from a counter (standin1, standin2, ...), unlike Drive's opaque ids.
            f.addProperty("id", "standin" + (nextId++));
        }
        f.addProperty("name", metadata.has("name") ? metadata.get("name").getAsString() : "Untitled");
        f.addProperty("mimeType", metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : "application/octet-stream");
        if (metadata.has("description")) f.addProperty("description", metadata.get("description").getAsString());
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.addProperty("createdTime", rfc3339.format(new Date()));
        f.addProperty("trashed", false);
        synchronized (files) {
            files.put(f.get("id").getAsString(), f);
        }
        // Fields are split on commas only, so a nested selection such as permissions(id) is not
        // understood as Drive understands it.
        return select(f, fields == null ? DEFAULT_FILE_FIELDS : splitFields(fields));
    }

    private static JsonObject select(JsonObject f, List<String> fields) {
        JsonObject res = new JsonObject();
        for (String name : fields) {
            if (f.has(name)) res.add(name, f.get(name));
        }
        return res;
    }

    private static List<String> splitFields(String s) {
        List<String> res = new ArrayList<>();
        for (String each : s.split(",")) {
            if (each.trim().length() > 0) res.add(each.trim());
        }
        return res;
    }

    private static String getQueryParam(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        // The Google client gzips request bodies unless told not to.
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        JsonElement e = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /**
     * Error bodies carry only code and message, without the errors array and status Drive adds.
     */
    private static JsonObject error(int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject res = new JsonObject();
        res.add("error", err);
        return res;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

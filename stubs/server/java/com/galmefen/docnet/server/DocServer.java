// Replaces the document-management server that the app talks to (stubs/server; see README). It
// answers every request the app sends, over HTTPS with the certificate kept beside it, computing
// each answer from the data in data.json and keeping what actions change while it runs.
package com.galmefen.docnet.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves an HTTPS API on the loopback address, answering from data.json loaded at construction.
 * /auth matches a login and Base64 password against its users and returns a random session key,
 * which every other path needs as session_signature. /runList sends its first request, by entity
 * and method, to selects, cards, Mobile ID and favourite calls, or actions, which change the data
 * only in memory and are appended to executed. Requests past the session check run under the
 * instance lock. A Mobile ID request reports signed from its third status poll unless the user
 * lists its phone as unsigned.
 */
public class DocServer {

    /** Polls of a Mobile ID request answered "not signed" before it reports signed. */
    static final int MOBILE_ID_POLLS_BEFORE_SIGNED = 2;

    private static final File HOME = findHome();
    private final JsonObject data;
    private final Map<String, JsonObject> sessions = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    private final Map<String, JsonObject> mobileIdRequests = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    /** Every action the server ran, with the execParams it received, oldest first. */
    public final List<JsonObject> executed = Collections.synchronizedList(new ArrayList<JsonObject>());
    private HttpsServer server;

    public DocServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(HOME, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        DocServer docServer = new DocServer();
        docServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("DocNet server replacement listening on https://127.0.0.1:" + docServer.getPort());
    }

    private static File findHome() {
        File dir = new File("stubs/server");
        return dir.isDirectory() ? dir : new File(".");
    }

    public void start(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "changeit".toCharArray());
        // The JDK's own TLS, whatever provider the JVM that hosts the server prefers.
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's data as it stands, for looking at what actions changed. */
    public JsonObject data() {
        return data;
    }

    /** How many times Mobile ID statuses were asked for. */
    public synchronized int mobileIdPolls() {
        int polls = 0;
        for (JsonObject request : mobileIdRequests.values()) {
            polls += request.get("polls").getAsInt();
        }
        return polls;
    }

    /** Whether the session key is one the server knows. */
    public boolean hasSession(String sessionKey) {
        return sessions.containsKey(sessionKey);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/auth")) {
                sendJson(exchange, 200, auth(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
                return;
            }
            JsonObject user;
            synchronized (this) {
                user = sessions.get(query.get("session_signature"));
            }
            if (user == null) {
                sendJson(exchange, 401, error("Session is not valid"));
                return;
            }
            synchronized (this) {
                switch (path) {
                    case "/logout":
                        sessions.remove(query.get("session_signature"));
                        JsonObject ok = new JsonObject();
                        ok.addProperty("success", true);
                        sendJson(exchange, 200, ok);
                        break;
                    case "/getFolders":
                        sendJson(exchange, 200, getFolders());
                        break;
                    case "/getDocument":
                        byte[] file = getDocument(query);
                        if (file == null) {
                            sendJson(exchange, 404, error("No such document"));
                        } else {
                            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                            exchange.sendResponseHeaders(200, file.length);
                            try (OutputStream out = exchange.getResponseBody()) {
                                out.write(file);
                            }
                        }
                        break;
                    case "/runList":
                        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                                .getAsJsonArray().get(0).getAsJsonObject();
                        try {
                            JsonArray answer = new JsonArray();
                            answer.add(runList(request, user));
                            sendJson(exchange, 200, answer);
                        } catch (IllegalArgumentException e) {
                            sendJson(exchange, 400, error(e.getMessage()));
                        }
                        break;
                    default:
                        sendJson(exchange, 404, error("Unknown method " + path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    /** Sends JSON with every non-ASCII character escaped, so that ASCII readers get it whole. */
    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        StringBuilder text = new StringBuilder();
        for (char c : new Gson().toJson(json).toCharArray()) {
            text.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("success", false);
        error.addProperty("errMsg", message);
        return error;
    }

    // ---- sessions ----

    private synchronized JsonObject auth(JsonObject request) {
        String login = string(request, "login");
        String password = new String(Base64.getDecoder().decode(string(request, "password")), StandardCharsets.UTF_8);
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("login").getAsString().equalsIgnoreCase(login) && user.get("password").getAsString().equals(password)) {
                String key = UUID.randomUUID().toString().replace("-", "");
                sessions.put(key, user);
                JsonObject result = new JsonObject();
                result.addProperty("success", true);
                result.addProperty("sessionKey", key);
                result.addProperty("employeeID", user.get("employeeID").getAsString());
                return result;
            }
        }
        return error("Невірне ім'я користувача або пароль");
    }

    // ---- folders and documents ----

    private JsonObject getFolders() {
        JsonArray result = new JsonArray();
        for (JsonElement folder : data.getAsJsonArray("folders")) {
            result.add(folderJson(folder.getAsJsonObject(), 0));
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.addProperty("errMsg", "");
        envelope.addProperty("errcode", "");
        envelope.add("result", result);
        return envelope;
    }

    private JsonObject folderJson(JsonObject folder, int level) {
        String name = folder.get("name").getAsString();
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("title", folder.get("title").getAsString());
        json.addProperty("level", level);
        json.addProperty("icon", folder.get("icon").getAsString());
        json.add("backgroundColor", folder.get("backgroundColor"));
        json.addProperty("countBackgroundColor", "#FFFAFA");
        json.addProperty("isForceRefresh", folder.has("isForceRefresh") && folder.get("isForceRefresh").getAsBoolean());
        json.addProperty("runparamsRegister", registerParams(name, null));
        json.addProperty("runparamsCard", cardParams());
        JsonArray subFolders = new JsonArray();
        int count = 0;
        if (folder.has("subFolders")) {
            for (JsonElement sub : folder.getAsJsonArray("subFolders")) {
                JsonObject subJson = folderJson(sub.getAsJsonObject(), level + 1);
                count += subJson.get("count").getAsInt();
                subFolders.add(subJson);
            }
        } else {
            count = documentsOf(name, null).size();
        }
        json.addProperty("count", count);
        json.add("subFolders", subFolders);
        JsonArray tabs = new JsonArray();
        if (folder.has("tabs")) {
            for (JsonElement element : folder.getAsJsonArray("tabs")) {
                JsonObject tab = element.getAsJsonObject();
                String tabName = tab.get("name").getAsString();
                JsonObject tabJson = new JsonObject();
                tabJson.addProperty("name", tabName);
                tabJson.addProperty("title", tab.get("title").getAsString());
                tabJson.addProperty("count", documentsOf(name, tabName).size());
                tabJson.addProperty("isForceRefresh", false);
                tabJson.addProperty("isDefault", tab.has("isDefault") && tab.get("isDefault").getAsBoolean());
                tabJson.addProperty("runparamsRegister", registerParams(name, tabName));
                tabJson.addProperty("runparamsCard", cardParams());
                tabs.add(tabJson);
            }
        }
        json.add("tabs", tabs);
        return json;
    }

    private static String registerParams(String folder, String tab) {
        JsonObject params = new JsonObject();
        params.addProperty("entity", "s_class_docdoc");
        params.addProperty("method", "select");
        params.addProperty("folder", folder);
        if (tab != null) {
            params.addProperty("tab", tab);
        }
        JsonArray array = new JsonArray();
        array.add(params);
        return array.toString();
    }

    private static String cardParams() {
        return "[{\"entity\":\"s_class_docdoc\",\"method\":\"getCard\",\"needIITSign\":false}]";
    }

    /** Documents of a folder, or of one tab of it; a tab named "all" holds all of them. */
    private List<JsonObject> documentsOf(String folder, String tab) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("documents")) {
            JsonObject doc = element.getAsJsonObject();
            if (doc.get("folder").getAsString().equals(folder) && (tab == null || tab.equals("all")
                    || (doc.has("tabs") && doc.getAsJsonArray("tabs").contains(new JsonPrimitive(tab))))) {
                result.add(doc);
            }
        }
        return result;
    }

    private JsonObject document(long id) {
        for (JsonElement element : data.getAsJsonArray("documents")) {
            if (element.getAsJsonObject().get("ID").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No document " + id);
    }

    private JsonObject documentRow(JsonObject doc) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"ID", "status", "header", "content", "deadline", "delegation", "isFavorite"}) {
            if (doc.has(key)) row.add(key, doc.get(key));
        }
        row.addProperty("docID", doc.get("ID").getAsLong());
        JsonArray details = new JsonArray();
        JsonObject detail = new JsonObject();
        detail.addProperty("content", doc.has("detail") ? doc.get("detail").getAsString() : "");
        details.add(detail);
        row.add("details", details);
        row.add("actions", actions(doc, doc.getAsJsonArray("actions")));
        return row;
    }

    /** The action objects of a document, built from the action definitions it names. */
    private JsonArray actions(JsonObject doc, JsonArray keys) {
        JsonArray result = new JsonArray();
        if (keys == null) return result;
        long id = doc.get("ID").getAsLong();
        for (JsonElement key : keys) {
            JsonObject def = data.getAsJsonObject("actions").getAsJsonObject(key.getAsString());
            JsonObject action = new JsonObject();
            for (String field : new String[]{"action", "title", "alertText", "icon", "needForm"}) {
                action.addProperty(field, def.has(field) ? def.get(field).getAsString() : "");
            }
            action.add("disabledFields", new JsonArray());
            String entity = def.get("entity").getAsString();
            JsonObject execParams = new JsonObject();
            long targetId = id;
            if (def.has("target") && def.get("target").getAsString().equals("resolutionItem")) {
                targetId = doc.get("resolutionItemID").getAsLong();
            }
            execParams.addProperty("ID", targetId);
            execParams.addProperty("entity", entity);
            execParams.addProperty("needIITSign", def.has("needIITSign") && def.get("needIITSign").getAsBoolean());
            JsonObject params = new JsonObject();
            params.addProperty("entity", entity);
            params.addProperty("method", def.get("method").getAsString());
            if (targetId != id) {
                params.addProperty("ID", targetId);
            }
            params.add("execParams", execParams);
            JsonArray runparams = new JsonArray();
            runparams.add(params);
            action.add("runparams", runparams);
            if (def.has("addResolutionMethod")) {
                JsonObject add = new JsonObject();
                add.addProperty("entity", "doc_resolutionitem");
                add.addProperty("method", def.get("addResolutionMethod").getAsString());
                JsonObject addExec = new JsonObject();
                addExec.addProperty("docID", id);
                add.add("execParams", addExec);
                JsonArray addParams = new JsonArray();
                addParams.add(add);
                action.addProperty("runparamsForAddResolution", addParams.toString());
            }
            result.add(action);
        }
        return result;
    }

    private JsonObject card(long id) {
        JsonObject doc = document(id);
        JsonObject card = new JsonObject();
        card.add("header", doc.get("header"));
        card.add("status", doc.get("status"));
        JsonArray blocks = new JsonArray();
        if (doc.has("blocks")) {
            for (JsonElement element : doc.getAsJsonArray("blocks")) {
                JsonObject def = element.getAsJsonObject();
                JsonObject block = new JsonObject();
                block.add("text", def.get("text"));
                block.add("actions", actions(doc, def.getAsJsonArray("actions")));
                blocks.add(block);
            }
        }
        card.add("blocks", blocks);
        card.add("actions", actions(doc, doc.getAsJsonArray("actions")));
        card.add("subActions", actions(doc, doc.getAsJsonArray("subActions")));
        JsonArray attachments = new JsonArray();
        if (doc.has("attachments")) {
            for (JsonElement element : doc.getAsJsonArray("attachments")) {
                JsonObject def = element.getAsJsonObject();
                JsonObject attachment = new JsonObject();
                attachment.add("ID", def.get("ID"));
                attachment.add("caption", def.get("caption"));
                attachment.addProperty("entity", "doc_attachment");
                attachment.addProperty("attribute", "document");
                attachments.add(attachment);
            }
        }
        card.add("attachments", attachments);
        return card;
    }

    /** An attachment's bytes, asked for as the card names it or through the document content service. */
    private byte[] getDocument(Map<String, String> query) throws IOException {
        if (!("doc_attachment".equals(query.get("entity")) && "document".equals(query.get("attribute")))
                && !("KSM2_edmContent".equals(query.get("entity")) && "DOCUMENT".equals(query.get("attribute")))) {
            return null;
        }
        long id = Long.parseLong(query.get("ID"));
        for (JsonElement docElement : data.getAsJsonArray("documents")) {
            JsonObject doc = docElement.getAsJsonObject();
            if (!doc.has("attachments")) continue;
            for (JsonElement element : doc.getAsJsonArray("attachments")) {
                JsonObject attachment = element.getAsJsonObject();
                if (attachment.get("ID").getAsLong() == id) {
                    return Files.readAllBytes(new File(HOME, attachment.get("file").getAsString()).toPath());
                }
            }
        }
        return null;
    }

    /** The content that the entity's record of a document is signed over. */
    private static byte[] contentForSign(String entity, JsonObject doc) {
        return (entity + " of document " + doc.get("ID").getAsLong() + ": " + doc.get("header").getAsString()).getBytes(StandardCharsets.UTF_8);
    }

    // ---- runList ----

    private JsonObject runList(JsonObject request, JsonObject user) throws Exception {
        String entity = string(request, "entity");
        String method = string(request, "method");
        JsonObject answer = new JsonObject();
        answer.addProperty("entity", entity);
        answer.addProperty("method", method);
        if ("select".equals(method)) {
            answer.add("resultData", select(entity, request));
        } else if ("getCard".equals(method)) {
            JsonArray cards = new JsonArray();
            cards.add(card(request.get("ID").getAsLong()));
            answer.add("resultData", cards);
        } else if ("docmobile_api".equals(entity) || "iit_signature".equals(entity)) {
            mobileApi(method, request, user, answer);
        } else {
            execute(entity, method, request.getAsJsonObject("execParams"), user);
            answer.addProperty("success", true);
        }
        return answer;
    }

    private JsonElement select(String entity, JsonObject request) {
        switch (entity) {
            case "s_class_docdoc": {
                List<JsonObject> docs = documentsOf(string(request, "folder"), string(request, "tab"));
                JsonArray rows = new JsonArray();
                for (JsonObject doc : page(docs, request)) {
                    rows.add(documentRow(doc));
                }
                return rows;
            }
            case "ubm_enum": {
                String group = request.getAsJsonObject("whereList").getAsJsonObject("group")
                        .getAsJsonObject("values").get("eGroup").getAsString();
                return dataset(new String[]{"code", "name"}, data.getAsJsonObject("enums").getAsJsonArray(group));
            }
            case "doc_resolutionmaintemplate":
                return captions(data.getAsJsonArray("resolutionTemplates"));
            case "doc_executorstemplate":
                return captions(data.getAsJsonArray("executorTemplates"));
            case "doc_resolutionitem": {
                long id = whereValue(request, "ID");
                JsonArray rows = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("resolutionItems")) {
                    JsonObject item = element.getAsJsonObject();
                    if (item.get("ID").getAsLong() == id) {
                        rows.add(row(item, "ID", "resolutionID", "executionTerm", "executionDate", "shortText", "taskType", "forMyControl"));
                    }
                }
                return dataset(new String[]{"ID", "resolutionID", "executionTerm", "executionDate", "shortText", "taskType", "forMyControl"}, rows);
            }
            case "doc_executor":
                return executors(data.getAsJsonArray("resolutionItems"), whereValue(request, "execItemID"), true);
            case "doc_executorfortemplate":
                return executors(data.getAsJsonArray("executorTemplates"), whereValue(request, "executorsTemplateID"), false);
            case "org_staffunit": {
                String like = "";
                if (request.has("whereList")) {
                    like = request.getAsJsonObject("whereList").getAsJsonObject("captionLike")
                            .getAsJsonObject("values").get("caption").getAsString().toLowerCase(Locale.ROOT);
                }
                List<JsonObject> units = new ArrayList<>();
                for (JsonElement element : data.getAsJsonArray("staffUnits")) {
                    if (element.getAsJsonObject().get("caption").getAsString().toLowerCase(Locale.ROOT).contains(like)) {
                        units.add(element.getAsJsonObject());
                    }
                }
                JsonArray rows = new JsonArray();
                for (JsonObject unit : page(units, request)) {
                    rows.add(row(unit, "ID", "parentID", "caption"));
                }
                return dataset(new String[]{"ID", "parentID", "caption"}, rows);
            }
            default:
                throw new IllegalArgumentException("Unknown entity " + entity);
        }
    }

    private static <T> List<T> page(List<T> list, JsonObject request) {
        if (!request.has("options")) return list;
        JsonObject options = request.getAsJsonObject("options");
        int start = Math.min(list.size(), options.get("start").getAsInt());
        return list.subList(start, Math.min(list.size(), start + options.get("limit").getAsInt()));
    }

    private static long whereValue(JsonObject request, String field) {
        JsonObject where = request.getAsJsonObject("whereList").entrySet().iterator().next().getValue().getAsJsonObject();
        return where.getAsJsonObject("values").get(field).getAsLong();
    }

    private static JsonArray row(JsonObject source, String... fields) {
        JsonArray row = new JsonArray();
        for (String field : fields) {
            row.add(source.has(field) ? source.get(field) : JsonNull.INSTANCE);
        }
        return row;
    }

    private static JsonObject dataset(String[] fields, JsonArray rows) {
        JsonObject dataset = new JsonObject();
        JsonArray names = new JsonArray();
        for (String field : fields) names.add(field);
        dataset.add("fields", names);
        dataset.add("data", rows);
        return dataset;
    }

    private static JsonObject captions(JsonArray items) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : items) {
            rows.add(row(element.getAsJsonObject(), "ID", "caption"));
        }
        return dataset(new String[]{"ID", "caption"}, rows);
    }

    /** The executors of a resolution item or of an executors template, with their staff captions. */
    private JsonObject executors(JsonArray owners, long ownerId, boolean withItemId) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : owners) {
            JsonObject owner = element.getAsJsonObject();
            if (owner.get("ID").getAsLong() != ownerId) continue;
            for (JsonElement executorElement : owner.getAsJsonArray("executors")) {
                JsonObject executor = executorElement.getAsJsonObject();
                JsonArray row = new JsonArray();
                row.add(executor.get("ID"));
                if (withItemId) row.add(ownerId);
                row.add(executor.get("orgUnitID"));
                row.add(staffUnit(executor.get("orgUnitID").getAsLong()).get("caption"));
                row.add(executor.get("execRole"));
                rows.add(row);
            }
        }
        return dataset(withItemId ? new String[]{"ID", "execItemID", "orgUnitID", "orgUnitID.caption", "execRole"}
                : new String[]{"ID", "orgUnitID", "orgUnitID.caption", "execRole"}, rows);
    }

    private JsonObject staffUnit(long id) {
        for (JsonElement element : data.getAsJsonArray("staffUnits")) {
            if (element.getAsJsonObject().get("ID").getAsLong() == id) return element.getAsJsonObject();
        }
        throw new IllegalArgumentException("No staff unit " + id);
    }

    // ---- Mobile ID, favourites, content for signing ----

    private void mobileApi(String method, JsonObject request, JsonObject user, JsonObject answer) {
        switch (method) {
            case "setFavorite": {
                JsonObject execParams = request.getAsJsonObject("execParams");
                document(execParams.get("docID").getAsLong())
                        .addProperty("isFavorite", Boolean.parseBoolean(execParams.get("isFavorite").getAsString()));
                answer.addProperty("success", true);
                break;
            }
            case "getMobileIdConfig": {
                JsonArray phones = new JsonArray();
                for (JsonElement phone : user.getAsJsonArray("phones")) {
                    JsonObject value = new JsonObject();
                    value.add("value", phone);
                    phones.add(value);
                }
                answer.addProperty("result", phones.toString());
                break;
            }
            case "getContentsForSign": {
                JsonObject execParams = request.getAsJsonObject("execParams");
                JsonObject doc = document(execParams.get("ID").getAsLong());
                JsonObject content = new JsonObject();
                content.add("ID", doc.get("ID"));
                content.addProperty("content", Base64.getEncoder().encodeToString(contentForSign(string(execParams, "entity"), doc)));
                JsonArray contents = new JsonArray();
                contents.add(content);
                answer.addProperty("resultData", contents.toString());
                answer.add("execParams", execParams);
                break;
            }
            case "signByMobileID": {
                JsonObject execParams = request.getAsJsonObject("execParams");
                String requestId = UUID.randomUUID().toString();
                JsonObject mobileRequest = new JsonObject();
                mobileRequest.add("phone", execParams.get("MSISDN"));
                mobileRequest.add("ID", execParams.get("ID"));
                mobileRequest.addProperty("polls", 0);
                mobileRequest.addProperty("signed", false);
                mobileIdRequests.put(requestId, mobileRequest);
                answer.addProperty("requestID", requestId);
                break;
            }
            case "getMobileIdSignatureStatus": {
                JsonObject mobileRequest = mobileIdRequests.get(string(request, "requestID"));
                boolean signed = false;
                if (mobileRequest != null) {
                    int polls = mobileRequest.get("polls").getAsInt() + 1;
                    mobileRequest.addProperty("polls", polls);
                    JsonArray unsigned = user.has("unsignedPhones") ? user.getAsJsonArray("unsignedPhones") : new JsonArray();
                    signed = polls > MOBILE_ID_POLLS_BEFORE_SIGNED && !unsigned.contains(mobileRequest.get("phone"));
                    mobileRequest.addProperty("signed", signed);
                }
                JsonObject result = new JsonObject();
                result.addProperty("success", signed);
                answer.add("result", result);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    // ---- actions ----

    private JsonObject actionDefinition(String entity, String method) {
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("actions").entrySet()) {
            JsonObject def = entry.getValue().getAsJsonObject();
            if (def.get("entity").getAsString().equals(entity) && def.get("method").getAsString().equals(method)) {
                return def;
            }
        }
        if ("doc_resolutionitem".equals(entity) && "addByTemplate".equals(method)) {
            return new JsonObject();
        }
        throw new IllegalArgumentException("Unknown action " + entity + "." + method);
    }

    /** Runs an action: checks its signatures where it needs them and applies its effect. */
    private void execute(String entity, String method, JsonObject execParams, JsonObject user) throws Exception {
        if (execParams == null) {
            throw new IllegalArgumentException("No execParams");
        }
        JsonObject def = actionDefinition(entity, method);
        JsonObject record = new JsonObject();
        record.addProperty("entity", entity);
        record.addProperty("method", method);
        record.addProperty("user", user.get("login").getAsString());
        record.add("execParams", execParams);
        if (execParams.has("needIITSign") && execParams.get("needIITSign").getAsBoolean()) {
            record.addProperty("signatureVerified", verifySignatures(entity, execParams));
        }
        switch (method) {
            case "createResolution":
            case "updateResolution":
                saveResolution(execParams, method.equals("updateResolution"));
                break;
            case "addByTemplate":
                addResolutionByTemplate(execParams);
                break;
            case "movement": {
                JsonObject doc = document(execParams.get("ID").getAsLong());
                doc.addProperty("delegation", staffUnit(execParams.get("whomID").getAsLong()).get("caption").getAsString());
                break;
            }
            case "addRecParticipant": {
                JsonObject doc = document(execParams.get("ID").getAsLong());
                if (!doc.has("participants")) doc.add("participants", new JsonArray());
                doc.getAsJsonArray("participants").add(execParams.get("staffUnitID"));
                break;
            }
            default:
                break;
        }
        if (def.has("moveTo")) {
            JsonObject doc = document(execParams.get("ID").getAsLong());
            doc.addProperty("folder", def.get("moveTo").getAsString());
            if (def.has("status")) doc.add("status", def.get("status"));
        }
        executed.add(record);
    }

    /**
     * A key signature must verify against the document's content with its certificate; a Mobile ID
     * one must name a request that reported signed.
     */
    private boolean verifySignatures(String entity, JsonObject execParams) throws Exception {
        if (!execParams.has("signatures")) {
            throw new IllegalArgumentException("The task needs a qualified signature");
        }
        JsonArray signatures = JsonParser.parseString(execParams.get("signatures").getAsString()).getAsJsonArray();
        for (JsonElement element : signatures) {
            JsonObject signature = element.getAsJsonObject();
            JsonObject doc = document(Long.parseLong(signature.get("ID").getAsString()));
            boolean ok;
            if (signature.has("needMobileIDSign") && signature.get("needMobileIDSign").getAsBoolean()) {
                JsonObject request = mobileIdRequests.get(signature.get("requestID").getAsString());
                ok = request != null && request.get("signed").getAsBoolean();
            } else {
                CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(contentForSign(entity, doc)),
                        Base64.getMimeDecoder().decode(signature.get("signatureID").getAsString()));
                SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
                X509CertificateHolder certificate = new X509CertificateHolder(
                        Base64.getMimeDecoder().decode(signature.get("certificateID").getAsString()));
                ok = signer.getSID().match(certificate)
                        && signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate));
            }
            if (!ok) {
                throw new IllegalArgumentException("The signature is not valid");
            }
        }
        return true;
    }

    private void saveResolution(JsonObject execParams, boolean update) {
        JsonArray items = data.getAsJsonArray("resolutionItems");
        JsonObject item = null;
        if (update) {
            for (JsonElement element : items) {
                if (element.getAsJsonObject().get("ID").getAsLong() == execParams.get("ID").getAsLong()) {
                    item = element.getAsJsonObject();
                }
            }
        }
        if (item == null) {
            item = newResolutionItem(execParams.get("ID").getAsLong());
        }
        for (String field : new String[]{"taskType", "executionTerm", "shortText", "forMyControl"}) {
            if (execParams.has(field)) item.add(field, execParams.get(field));
        }
        JsonArray executors = new JsonArray();
        if (execParams.has("executors")) {
            for (JsonElement element : JsonParser.parseString(execParams.get("executors").getAsString()).getAsJsonArray()) {
                JsonObject executor = new JsonObject();
                executor.addProperty("ID", nextId());
                executor.add("orgUnitID", element.getAsJsonObject().get("ID"));
                executor.add("execRole", element.getAsJsonObject().get("role"));
                executors.add(executor);
            }
        }
        item.add("executors", executors);
    }

    private void addResolutionByTemplate(JsonObject execParams) {
        long templateId = execParams.get("templateID").getAsLong();
        for (JsonElement element : data.getAsJsonArray("resolutionTemplates")) {
            JsonObject template = element.getAsJsonObject();
            if (template.get("ID").getAsLong() == templateId) {
                JsonObject item = newResolutionItem(execParams.get("docID").getAsLong());
                item.add("shortText", template.get("caption"));
                item.add("taskType", template.get("taskType"));
                item.addProperty("templateID", templateId);
                item.add("executors", template.get("executors").deepCopy());
                return;
            }
        }
        throw new IllegalArgumentException("No template " + templateId);
    }

    private JsonObject newResolutionItem(long docId) {
        JsonObject item = new JsonObject();
        item.addProperty("ID", nextId());
        item.addProperty("resolutionID", nextId());
        item.addProperty("docID", docId);
        item.addProperty("forMyControl", 0);
        data.getAsJsonArray("resolutionItems").add(item);
        return item;
    }

    private long nextId() {
        long next = data.get("nextID").getAsLong();
        data.addProperty("nextID", next + 1);
        return next;
    }

    private static String string(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }
}

// The replacement server: the app's own backend cannot be had here, so this small server does its
// work on this machine. It keeps its data in memory, seeded from stubs/resources/seed.json, and
// answers the routes the app calls: /discovery and /config, the API under /api/, sign-up and log-in
// under /authentication/, images under /storage/, the website's pages under /web/, and the S3
// uploads. What the app changes stays changed while it runs.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

    private static ReplacementServer sRunning;

    private final HttpServer mServer;
    private final String mBase;
    private final List<Route> mRoutes = new ArrayList<>();
    private JsonObject mData;
    private final Map<String, byte[]> mObjects = new HashMap<>();

    private ReplacementServer(int port) throws IOException {
        mBase = "http://127.0.0.1:" + port;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::handle);
        reset();
        routes();
        mServer.start();
        new S3Storage(port + 1, mObjects);
    }

    /**
     * Starts the server on the port, and the S3 storage on the next one, once per process and gives
     * it back.
     */
    public static synchronized ReplacementServer start(int port) throws IOException {
        if (sRunning == null) {
            sRunning = new ReplacementServer(port);
        }
        return sRunning;
    }

    /**
     * Starts the server on the port of the app's api_host, read from src/main/res/values/strings.xml
     * unless a port is given.
     */
    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            Matcher host = Pattern.compile("name=\"api_host\"[^>]*>[^<]*:(\\d+)<").matcher(strings);
            if (!host.find()) throw new IllegalStateException("no api_host in strings.xml");
            port = Integer.parseInt(host.group(1));
        }
        start(port);
        System.out.println("Replacement server on 127.0.0.1:" + port);
    }

    /**
     * The stored object under the key, such as an uploaded step photo.
     */
    public byte[] object(String key) {
        synchronized (mObjects) {
            return mObjects.get(key);
        }
    }

    /**
     * The records, for a look at what the app changed.
     */
    public synchronized JsonObject data() {
        return mData;
    }

    /**
     * Puts every record back as seeded.
     */
    public synchronized void reset() {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/seed.json")) {
            mData = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (mObjects) {
                mObjects.clear();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        route("GET", "/discovery", r -> discovery());
        route("GET", "/(images|static|cdn)/.*", r -> {
            // Image addresses end in the stored object's key, e.g. .../images/guides/g1/s1/f1.jpg;
            // pictures that nobody uploaded show as a plain placeholder.
            String path = r.exchange.getRequestURI().getPath();
            int key = path.lastIndexOf("/images/");
            byte[] stored = key < 0 ? null : object(path.substring(key + 1));
            return stored != null ? stored : Placeholder.PNG;
        });
        route("GET", "/web/([a-z]+)", r -> {
            // The website's pages that the app opens, each a small HTML file under /web/.
            try (InputStream in = ReplacementServer.class.getResourceAsStream("/web/" + r.group(1) + ".html")) {
                if (in == null) throw new HttpError(404, "No page " + r.group(1));
                return new String(readAll(in), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        route("GET", "/config", r -> {
            if (!mData.has("config")) throw new HttpError(503, "Configuration unavailable");
            return mData.get("config");
        });
        route("GET", "/api/guides/featured", r -> guides(r, published(true), null));
        route("GET", "/api/guides/trending", r -> guides(r, published(false), "stats.numberOfLikes DESC"));
        route("GET", "/api/guides", r -> guides(r, published(false), null));
        route("GET", "/api/guides/drafts", r -> {
            String userId = r.requireUser();
            List<JsonObject> drafts = new ArrayList<>();
            for (JsonObject guide : owns(list("guides"), userId)) {
                if (guide.get("state").getAsInt() != 100) drafts.add(guide);
            }
            return guides(r, drafts, "updatedAt DESC");
        });
        route("POST", "/api/guides", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject guide = new JsonObject();
            guide.addProperty("id", newId("g"));
            guide.addProperty("userId", r.requireUser());
            guide.add("title", body.get("title"));
            guide.add("language", body.get("language"));
            for (String list : new String[]{"category", "tags", "stepList", "supplyList"}) guide.add(list, new JsonArray());
            JsonObject stats = new JsonObject();
            stats.addProperty("numberOfLikes", 0);
            guide.add("stats", stats);
            guide.addProperty("state", 0);
            guide.addProperty("featured", false);
            guide.addProperty("updatedAt", java.time.Instant.now().toString());
            mData.getAsJsonArray("guides").add(guide);
            return guideView(guide, false);
        });
        route("PATCH", "/api/guides/([^/]+)", r -> {
            JsonObject guide = owned(r, find("guides", r.group(1)), "userId");
            JsonObject patched = guide.deepCopy();
            JsonPatch.apply(patched, r.json().getAsJsonArray());
            // New steps get their ids and the id of the file their photo is uploaded as.
            for (JsonElement step : patched.getAsJsonArray("stepList")) {
                if (!step.getAsJsonObject().has("id")) {
                    step.getAsJsonObject().addProperty("id", newId("s"));
                    step.getAsJsonObject().addProperty("fileId", newId("f"));
                }
            }
            patched.addProperty("updatedAt", java.time.Instant.now().toString());
            for (Map.Entry<String, JsonElement> field : patched.entrySet()) guide.add(field.getKey(), field.getValue());
            for (String removed : new ArrayList<>(guide.keySet())) if (!patched.has(removed)) guide.remove(removed);
            return guideView(guide, false);
        });
        route("DELETE", "/api/guides/([^/]+)", r -> {
            mData.getAsJsonArray("guides").remove(owned(r, find("guides", r.group(1)), "userId"));
            return null;
        });
        route("POST", "/api/guides/([^/]+)/submit", r -> {
            JsonObject guide = owned(r, find("guides", r.group(1)), "userId");
            JsonArray roles = user(guide.get("userId").getAsString()).getAsJsonArray("roles");
            boolean publishes = contains(roles, "trusted") || contains(roles, "publisher");
            guide.addProperty("state", publishes ? 100 : 80);
            guide.addProperty("updatedAt", java.time.Instant.now().toString());
            return guideView(guide, false);
        });
        route("GET", "/api/guides/([^/]+)", r -> guideView(guide(r.group(1)), r.includes("user")));
        route("GET", "/api/guides/([^/]+)/related", r -> related(r, guide(r.group(1))));
        route("GET", "/api/comments", r -> {
            JsonArray result = new JsonArray();
            for (JsonObject comment : Query.apply(list("comments"), r.filter())) {
                result.add(r.includes("user") ? withUser(comment) : comment);
            }
            return result;
        });
        route("POST", "/api/comments", r -> {
            String userId = r.requireUser();
            JsonObject body = r.json().getAsJsonObject();
            String content = body.has("content") ? body.get("content").getAsString() : "";
            if (content.trim().isEmpty()) throw new HttpError(422, "A comment needs content");
            JsonObject comment = new JsonObject();
            comment.addProperty("id", newId("c"));
            comment.addProperty("guideId", guide(body.get("guideId").getAsString()).get("id").getAsString());
            comment.addProperty("userId", userId);
            comment.addProperty("content", content);
            comment.addProperty("createdAt", java.time.Instant.now().toString());
            mData.getAsJsonArray("comments").add(comment);
            return withUser(comment);
        });
        route("DELETE", "/api/comments/([^/]+)", r -> {
            JsonObject comment = owned(r, find("comments", r.group(1)), "userId");
            mData.getAsJsonArray("comments").remove(comment);
            return null;
        });
        route("GET", "/api/users/([^/]+)/activity/stats", r -> {
            r.requireUser();
            int unseen = 0;
            for (JsonObject activity : list("activity")) {
                if (activity.get("userId").getAsString().equals(r.group(1)) && !activity.get("seen").getAsBoolean()) unseen++;
            }
            JsonObject total = new JsonObject();
            total.addProperty("total", unseen);
            JsonObject count = new JsonObject();
            count.add("unseen", total);
            return count;
        });
        route("GET", "/api/users", r -> users(Query.apply(list("users"), r.filter())));
        route("GET", "/api/users/([^/]+)/followers", r -> {
            String followed = user(r.group(1)).get("id").getAsString();
            List<JsonObject> followers = new ArrayList<>();
            for (JsonObject other : list("users")) {
                if (contains(other.getAsJsonArray("following"), followed)) followers.add(other);
            }
            return users(Query.apply(followers, r.filter()));
        });
        route("GET", "/api/users/([^/]+)/following", r -> {
            List<JsonObject> following = new ArrayList<>();
            for (JsonElement id : user(r.group(1)).getAsJsonArray("following")) {
                JsonObject followed = find("users", id.getAsString());
                if (followed != null) following.add(followed);
            }
            return users(Query.apply(following, r.filter()));
        });
        route("PUT", "/api/users/([^/]+)/followers", r -> {
            JsonArray following = user(r.requireUser()).getAsJsonArray("following");
            JsonElement id = user(r.group(1)).get("id");
            if (!following.contains(id)) following.add(id);
            return null;
        });
        route("DELETE", "/api/users/([^/]+)/followers", r -> {
            user(r.requireUser()).getAsJsonArray("following").remove(user(r.group(1)).get("id"));
            return null;
        });
        route("GET", "/api/users/([^/]+)", r -> userView(user(r.group(1)), r.group(1).equals(r.userOrNull())));
        route("PATCH", "/api/users/([^/]+)", r -> {
            JsonObject user = self(r);
            JsonObject changes = r.json().getAsJsonObject();
            if (changes.has("username")) unique("username", changes.get("username").getAsString(), user);
            if (changes.has("email")) unique("email", changes.get("email").getAsString(), user);
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                if (change.getValue().isJsonObject() && user.has(change.getKey()) && user.get(change.getKey()).isJsonObject()) {
                    for (Map.Entry<String, JsonElement> inner : change.getValue().getAsJsonObject().entrySet()) {
                        user.getAsJsonObject(change.getKey()).add(inner.getKey(), inner.getValue());
                    }
                } else {
                    user.add(change.getKey(), change.getValue());
                }
            }
            return userView(user, true);
        });
        route("DELETE", "/api/users/([^/]+)", r -> {
            JsonObject user = self(r);
            mData.getAsJsonArray("users").remove(user);
            JsonObject tokens = mData.getAsJsonObject("tokens");
            for (Map.Entry<String, JsonElement> token : new ArrayList<>(tokens.entrySet())) {
                if (token.getValue().getAsString().equals(r.group(1))) tokens.remove(token.getKey());
            }
            return null;
        });
        route("GET", "/api/users/([^/]+)/activity", r -> {
            self(r);
            JsonArray result = new JsonArray();
            for (JsonObject activity : list("activity")) {
                if (!activity.get("userId").getAsString().equals(r.group(1))) continue;
                JsonObject view = activity.deepCopy();
                JsonObject from = find("users", activity.get("fromUserId").getAsString());
                if (from != null) view.add("fromUser", userView(from, false));
                result.add(view);
                activity.addProperty("seen", true);
            }
            return result;
        });
        route("POST", "/storage/images/users/([^/]+)/profile", r -> {
            JsonObject user = self(r);
            String imageId = newId("p");
            byte[] picture = Multipart.part(r.exchange, r.body, "image");
            synchronized (mObjects) {
                mObjects.put("images/users/" + r.group(1) + "/profile/" + imageId + ".jpg", picture);
            }
            user.addProperty("profileImageId", imageId);
            JsonObject image = new JsonObject();
            image.addProperty("id", imageId);
            return image;
        });
        route("POST", "/authentication/signup", r -> {
            JsonObject form = r.json().getAsJsonObject();
            for (String field : new String[]{"fullName", "username", "email", "password"}) {
                if (!form.has(field) || form.get(field).getAsString().isEmpty()) throw new HttpError(422, field + " is required");
            }
            unique("username", form.get("username").getAsString(), null);
            unique("email", form.get("email").getAsString(), null);
            return session(r, newUser(form));
        });
        route("POST", "/authentication/signup/provider", r -> {
            JsonObject form = r.json().getAsJsonObject();
            String provider = form.get("provider").getAsString(), providerId = form.get("id").getAsString();
            for (JsonObject user : list("users")) {
                if (user.has(provider) && user.get(provider).getAsString().equals(providerId)) return session(r, user);
            }
            JsonObject account = new JsonObject();
            String name = form.get("name").getAsString();
            account.addProperty("fullName", name);
            account.addProperty("username", freeUsername(name));
            if (form.has("email") && !form.get("email").getAsString().isEmpty()) account.add("email", form.get("email"));
            if (form.has("location") && !form.get("location").getAsString().isEmpty()) account.add("location", form.get("location"));
            account.addProperty(provider, providerId);
            r.status = 201;
            return session(r, newUser(account));
        });
        route("POST", "/authentication/login", r -> {
            JsonObject form = r.json().getAsJsonObject();
            String field = form.has("email") ? "email" : "username";
            String name = form.has(field) ? form.get(field).getAsString() : "";
            for (JsonObject user : list("users")) {
                if (user.has(field) && user.get(field).getAsString().equalsIgnoreCase(name) && user.has("password")
                        && user.get("password").getAsString().equals(form.get("password").getAsString())) {
                    return session(r, user);
                }
            }
            throw new HttpError(401, "login failed: wrong " + field + " or password");
        });
        route("POST", "/authentication/reset", r -> {
            String email = r.json().getAsJsonObject().get("email").getAsString();
            for (JsonObject user : list("users")) {
                if (user.has("email") && user.get("email").getAsString().equalsIgnoreCase(email)) {
                    mData.getAsJsonArray("resetEmails").add(email);
                    return null;
                }
            }
            throw new HttpError(404, "no account with email " + email);
        });
        route("POST", "/authentication/logout", r -> {
            String token = r.exchange.getRequestHeaders().getFirst("Authorization");
            if (token != null) mData.getAsJsonObject("tokens").remove(token);
            return null;
        });
        route("GET", "/api/users/([^/]+)/likes", r -> {
            List<JsonObject> liked = new ArrayList<>();
            for (JsonElement id : user(r.group(1)).getAsJsonArray("guideLikes")) {
                JsonObject guide = find("guides", id.getAsString());
                if (guide != null) liked.add(0, guide);
            }
            return guides(r, liked, null);
        });
        route("PATCH", "/api/users/([^/]+)/likes", r -> {
            JsonObject user = self(r);
            JsonObject guide = guide(r.json().getAsJsonObject().get("id").getAsString());
            if (!contains(user.getAsJsonArray("guideLikes"), guide.get("id").getAsString())) {
                user.getAsJsonArray("guideLikes").add(guide.get("id"));
                addLikes(guide, 1);
            }
            return null;
        });
        route("DELETE", "/api/users/([^/]+)/likes", r -> {
            JsonObject user = self(r);
            JsonObject guide = guide(r.query.get("id"));
            if (user.getAsJsonArray("guideLikes").remove(guide.get("id"))) addLikes(guide, -1);
            return null;
        });
        route("GET", "/api/users/([^/]+)/earnings", r -> {
            self(r);
            return Query.toArray(owns(list("earnings"), r.group(1)));
        });
        route("GET", "/api/users/([^/]+)/cashouts", r -> {
            self(r);
            return Query.toArray(Query.apply(owns(list("cashouts"), r.group(1)), r.filter()));
        });
        route("POST", "/api/users/([^/]+)/cashouts", r -> {
            self(r);
            float pending = 0;
            for (JsonObject earnings : owns(list("earnings"), r.group(1))) {
                if (earnings.get("state").getAsInt() != 70) pending += earnings.getAsJsonObject("earnings").get("pending").getAsFloat();
            }
            JsonObject cashout = new JsonObject();
            cashout.addProperty("userId", r.group(1));
            cashout.addProperty("amount", pending);
            cashout.addProperty("state", 60);
            cashout.addProperty("updatedAt", java.time.Instant.now().toString());
            mData.getAsJsonArray("cashouts").add(cashout);
            return cashout;
        });
        route("GET", "/api/users/([^/]+)/social", r -> {
            JsonObject user = user(r.group(1));
            JsonObject social = new JsonObject();
            social.add("guideLikes", user.get("guideLikes"));
            social.add("following", user.get("following"));
            return social;
        });
    }

    private void unique(String field, String value, JsonObject except) throws HttpError {
        for (JsonObject user : list("users")) {
            if (user != except && user.has(field) && user.get(field).getAsString().equalsIgnoreCase(value)) {
                throw new HttpError(422, "the " + field + " " + value + " is taken");
            }
        }
    }

    private String freeUsername(String name) {
        String base = name.toLowerCase().replaceAll("[^a-z0-9]", ""), username = base;
        for (int n = 2; ; n++) {
            boolean taken = false;
            for (JsonObject user : list("users")) taken |= user.get("username").getAsString().equals(username);
            if (!taken) return username;
            username = base + n;
        }
    }

    private JsonObject newUser(JsonObject fields) {
        JsonObject user = fields.deepCopy();
        user.addProperty("id", newId("u"));
        user.add("profileLinks", new JsonObject());
        user.add("roles", new JsonArray());
        user.add("guideLikes", new JsonArray());
        user.add("following", new JsonArray());
        mData.getAsJsonArray("users").add(user);
        return user;
    }

    /**
     * A new access token for the user: {"id": token, "userId", "userProfile"}.
     */
    private JsonObject session(Request r, JsonObject user) {
        String token = java.util.UUID.randomUUID().toString();
        mData.getAsJsonObject("tokens").addProperty(token, user.get("id").getAsString());
        JsonObject session = new JsonObject();
        session.addProperty("id", token);
        session.addProperty("userId", user.get("id").getAsString());
        session.add("userProfile", userView(user, true));
        return session;
    }

    private JsonObject guide(String id) throws HttpError {
        JsonObject guide = find("guides", id);
        if (guide == null) throw new HttpError(404, "Unknown guide " + id);
        return guide;
    }

    /**
     * The user of the path, who must be the one signed in.
     */
    private JsonObject self(Request r) throws HttpError {
        if (!r.requireUser().equals(r.group(1))) throw new HttpError(403, "Not allowed");
        return user(r.group(1));
    }

    /**
     * The record, which must exist and belong to the signed-in user.
     */
    private JsonObject owned(Request r, JsonObject record, String ownerField) throws HttpError {
        if (record == null) throw new HttpError(404, "Not found");
        if (!r.requireUser().equals(record.get(ownerField).getAsString())) throw new HttpError(403, "Not allowed");
        return record;
    }

    private JsonObject withUser(JsonObject record) {
        JsonObject view = record.deepCopy();
        JsonObject author = find("users", record.get("userId").getAsString());
        if (author != null) view.add("user", userView(author, false));
        return view;
    }

    private static void addLikes(JsonObject guide, int change) {
        JsonObject stats = guide.getAsJsonObject("stats");
        stats.addProperty("numberOfLikes", stats.get("numberOfLikes").getAsInt() + change);
    }

    private String newId(String prefix) {
        int next = mData.has("nextId") ? mData.get("nextId").getAsInt() : 1;
        mData.addProperty("nextId", next + 1);
        return prefix + "-" + next;
    }

    /**
     * The guides related to one: the other published guides of its categories, most liked first,
     * then the rest. The app asks at a random offset, so the list is read as a ring from there.
     */
    private JsonArray related(Request r, JsonObject guide) {
        List<JsonObject> sameCategory = new ArrayList<>(), others = new ArrayList<>();
        for (JsonObject each : published(false)) {
            if (each == guide) continue;
            boolean shared = false;
            for (JsonElement category : each.getAsJsonArray("category")) {
                shared |= guide.getAsJsonArray("category").contains(category);
            }
            (shared ? sameCategory : others).add(each);
        }
        Comparator<JsonObject> byLikes = Comparator.comparingInt(g -> -g.getAsJsonObject("stats").get("numberOfLikes").getAsInt());
        sameCategory.sort(byLikes);
        others.sort(byLikes);
        sameCategory.addAll(others);
        JsonObject filter = r.filter();
        int skip = filter.has("skip") ? filter.get("skip").getAsInt() : 0;
        int limit = filter.has("limit") ? filter.get("limit").getAsInt() : sameCategory.size();
        JsonArray result = new JsonArray();
        for (int i = 0; i < Math.min(limit, sameCategory.size()); i++) {
            result.add(guideView(sameCategory.get((skip + i) % sameCategory.size()), r.includes("user")));
        }
        return result;
    }

    private static List<JsonObject> owns(List<JsonObject> records, String userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : records) {
            if (record.get("userId").getAsString().equals(userId)) result.add(record);
        }
        return result;
    }

    private JsonArray users(List<JsonObject> users) {
        JsonArray result = new JsonArray();
        for (JsonObject user : users) result.add(userView(user, false));
        return result;
    }

    private JsonObject user(String id) throws HttpError {
        JsonObject user = find("users", id);
        if (user == null) throw new HttpError(404, "Unknown user " + id);
        return user;
    }

    private JsonElement discovery() {
        JsonObject services = new JsonObject();
        services.add("api", service(mBase, "/api"));
        services.add("authentication", service(mBase, "/authentication"));
        services.add("storage", service(mBase, "/storage"));
        services.add("assets", service(mBase + "/static", ""));
        services.add("cdn", service(mBase + "/cdn", ""));
        services.add("cloudimage", service(mBase, "/images"));
        JsonObject website = service(mBase + "/web", "");
        JsonObject pages = new JsonObject();
        for (String page : new String[]{"faq", "privacy", "terms", "guidelines", "acceptable"}) {
            pages.addProperty(page, "/" + page);
        }
        website.add("pages", pages);
        services.add("website", website);
        JsonObject buckets = new JsonObject();
        buckets.addProperty("filesystem", "guides");
        JsonObject storage = new JsonObject();
        storage.add("buckets", buckets);
        JsonObject discovery = new JsonObject();
        discovery.add("services", services);
        discovery.add("storage", storage);
        return discovery;
    }

    private static JsonObject service(String url, String basePath) {
        JsonObject service = new JsonObject();
        service.addProperty("url", url);
        service.addProperty("basePath", basePath);
        JsonObject headers = new JsonObject();
        headers.addProperty("Version", "2.0");
        service.add("headers", headers);
        return service;
    }

    /**
     * The published guides, or only the featured ones.
     */
    private List<JsonObject> published(boolean featuredOnly) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject guide : list("guides")) {
            if (guide.get("state").getAsInt() == 100 && (!featuredOnly || guide.get("featured").getAsBoolean())) {
                result.add(guide);
            }
        }
        return result;
    }

    /**
     * Guides through the request's filter, with a default order when the filter gives none.
     */
    private JsonArray guides(Request r, List<JsonObject> guides, String defaultOrder) {
        JsonObject filter = r.filter();
        if (defaultOrder != null && !filter.has("order")) filter.addProperty("order", defaultOrder);
        JsonArray result = new JsonArray();
        for (JsonObject guide : Query.apply(guides, filter)) {
            result.add(guideView(guide, r.includes("user")));
        }
        return result;
    }

    private JsonObject guideView(JsonObject guide, boolean includeUser) {
        JsonObject view = includeUser ? withUser(guide) : guide.deepCopy();
        view.remove("featured");
        return view;
    }

    /**
     * A user as others see it, or as the user sees themselves, with counts worked out from the data.
     */
    private JsonObject userView(JsonObject user, boolean self) {
        JsonObject view = user.deepCopy();
        String id = user.get("id").getAsString();
        view.remove("password");
        view.remove("guideLikes");
        view.remove("following");
        if (!self) {
            view.remove("email");
            view.remove("paymentProviders");
        }
        int guides = 0, drafts = 0, followers = 0;
        for (JsonObject guide : list("guides")) {
            if (guide.get("userId").getAsString().equals(id)) {
                if (guide.get("state").getAsInt() == 100) guides++;
                else drafts++;
            }
        }
        for (JsonObject other : list("users")) {
            if (contains(other.getAsJsonArray("following"), id)) followers++;
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("numberOfGuides", guides);
        stats.addProperty("numberOfDrafts", drafts);
        stats.addProperty("numberOfLikes", user.getAsJsonArray("guideLikes").size());
        stats.addProperty("numberOfFollowers", followers);
        stats.addProperty("numberOfFollowings", user.getAsJsonArray("following").size());
        view.add("stats", stats);
        return view;
    }

    // ---------------------------------------------------------------- data helpers

    private List<JsonObject> list(String collection) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement each : mData.getAsJsonArray(collection)) result.add(each.getAsJsonObject());
        return result;
    }

    private JsonObject find(String collection, String id) {
        for (JsonObject each : list(collection)) {
            if (each.has("id") && each.get("id").getAsString().equals(id)) return each;
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement each : array) {
            if (each.getAsString().equals(value)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- HTTP

    private interface Handler {
        Object answer(Request request) throws HttpError;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void route(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, path, handler));
    }

    final class Request {
        final HttpExchange exchange;
        final Matcher match;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        int status = 200;
        private JsonObject filter;

        Request(HttpExchange exchange, Matcher match, byte[] body) {
            this.exchange = exchange;
            this.match = match;
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0) query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }

        String group(int index) {
            return match.group(index);
        }

        /**
         * The "filter" JSON, with filter[include] and filter[order] folded in, read once a request.
         */
        JsonObject filter() {
            if (filter == null) {
                filter = query.containsKey("filter")
                        ? new JsonParser().parse(query.get("filter")).getAsJsonObject() : new JsonObject();
                if (query.containsKey("filter[include]")) filter.addProperty("include", query.get("filter[include]"));
                if (query.containsKey("filter[order]")) filter.addProperty("order", query.get("filter[order]"));
            }
            return filter;
        }

        boolean includes(String relation) {
            JsonElement include = filter().get("include");
            return include != null && include.getAsString().equals(relation);
        }

        JsonElement json() {
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        }

        /**
         * The id of the user whose token came in the Authorization header.
         */
        String requireUser() throws HttpError {
            String id = userOrNull();
            if (id == null) throw new HttpError(401, "Authorization required");
            return id;
        }

        String userOrNull() {
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject tokens = mData.getAsJsonObject("tokens");
            return token != null && tokens.has(token) ? tokens.get(token).getAsString() : null;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            return text;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Object answer = null;
            Request request = null;
            synchronized (this) {
                for (Route route : mRoutes) {
                    Matcher match = route.path.matcher(path);
                    if (route.method.equals(exchange.getRequestMethod()) && match.matches()) {
                        request = new Request(exchange, match, body);
                        answer = route.handler.answer(request);
                        break;
                    }
                }
            }
            if (request == null) throw new HttpError(404, "Not found: " + exchange.getRequestMethod() + " " + path);
            if (answer instanceof String) {
                send(exchange, request.status, ((String) answer).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            } else if (answer instanceof byte[]) {
                send(exchange, request.status, (byte[]) answer, "application/octet-stream");
            } else {
                send(exchange, request.status, new Gson().toJson(answer == null ? new JsonObject() : answer).getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } catch (HttpError e) {
            JsonObject message = new JsonObject();
            message.addProperty("message", e.getMessage());
            message.addProperty("statusCode", e.status);
            JsonObject error = new JsonObject();
            error.add("error", message);
            send(exchange, e.status, error.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, ("{\"error\":{\"message\":\"" + e + "\"}}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
        return out.toByteArray();
    }
}

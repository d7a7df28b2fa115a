// Part of the replacement server (the app's backend cannot be had here): applies a LoopBack-style
// "filter" (where with equality, inq, like, and; order; skip; limit) to records in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

final class Query {

    private Query() {
    }

    /**
     * The records that match the filter's where, in its order, from skip, at most limit of them.
     */
    static List<JsonObject> apply(List<JsonObject> records, JsonObject filter) {
        List<JsonObject> result = new ArrayList<>();
        JsonObject where = filter.has("where") ? filter.getAsJsonObject("where") : new JsonObject();
        for (JsonObject record : records) {
            if (matches(record, where)) result.add(record);
        }
        if (filter.has("order")) {
            String[] parts = filter.get("order").getAsString().trim().split("\\s+");
            // LoopBack also takes order as an array of several fields, but here only one field and
            // its direction are read, through getAsString.
            result.sort(byField(parts[0], parts.length > 1 && parts[1].equalsIgnoreCase("DESC")));
        }
        int skip = filter.has("skip") ? filter.get("skip").getAsInt() : 0;
        int from = Math.min(Math.max(skip, 0), result.size());
        int to = filter.has("limit") ? Math.min(result.size(), from + Math.max(filter.get("limit").getAsInt(), 0)) : result.size();
        return new ArrayList<>(result.subList(from, to));
    }

    static boolean matches(JsonObject record, JsonObject where) {
        for (String key : where.keySet()) {
            JsonElement condition = where.get(key);
            // LoopBack also knows or and operators such as gt and neq. Here an or key is looked up
            // as a field of that name, and an operator object such as {"gt": 5} is compared as a
            // plain value.
            if (key.equals("and")) {
                for (JsonElement each : condition.getAsJsonArray()) {
                    if (!matches(record, each.getAsJsonObject())) return false;
                }
            } else if (!fieldMatches(field(record, key), condition)) {
                return false;
            }
        }
        return true;
    }

    private static boolean fieldMatches(JsonElement value, JsonElement condition) {
        if (condition.isJsonObject() && condition.getAsJsonObject().has("inq")) {
            for (JsonElement allowed : condition.getAsJsonObject().getAsJsonArray("inq")) {
                if (equalOrContains(value, allowed)) return true;
            }
            return false;
        }
        if (condition.isJsonObject() && condition.getAsJsonObject().has("like")) {
            JsonObject like = condition.getAsJsonObject();
            if (value == null || !value.isJsonPrimitive()) return false;
            boolean ignoreCase = like.has("options") && like.get("options").getAsString().contains("i");
            return pattern(like.get("like").getAsString(), ignoreCase).matcher(value.getAsString()).find();
        }
        return equalOrContains(value, condition);
    }

    private static Pattern pattern(String like, boolean ignoreCase) {
        int flags = ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        try {
            return Pattern.compile(like, flags);
        } catch (PatternSyntaxException e) {
            return Pattern.compile(Pattern.quote(like), flags);
        }
    }

    private static boolean equalOrContains(JsonElement value, JsonElement wanted) {
        if (value == null || value.isJsonNull()) return wanted == null || wanted.isJsonNull();
        if (value.isJsonArray()) {
            for (JsonElement each : value.getAsJsonArray()) {
                if (same(each, wanted)) return true;
            }
            return false;
        }
        return same(value, wanted);
    }

    private static boolean same(JsonElement a, JsonElement b) {
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
            if (x.isNumber() && y.isNumber()) return x.getAsDouble() == y.getAsDouble();
            return x.getAsString().equals(y.getAsString());
        }
        return a.equals(b);
    }

    /**
     * The value at a dotted path such as "stats.numberOfLikes", or null.
     */
    static JsonElement field(JsonObject record, String path) {
        JsonElement current = record;
        for (String part : path.split("\\.")) {
            if (current == null || !current.isJsonObject()) return null;
            current = current.getAsJsonObject().get(part);
        }
        return current;
    }

    private static Comparator<JsonObject> byField(final String path, final boolean descending) {
        return (a, b) -> {
            JsonElement x = field(a, path), y = field(b, path);
            boolean xNull = x == null || x.isJsonNull(), yNull = y == null || y.isJsonNull();
            if (xNull || yNull) return xNull == yNull ? 0 : xNull ? 1 : -1;
            int compared;
            if (x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber()) {
                compared = Double.compare(x.getAsDouble(), y.getAsDouble());
            } else {
                compared = x.getAsString().compareToIgnoreCase(y.getAsString());
            }
            return descending ? -compared : compared;
        };
    }

    static JsonArray toArray(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records) array.add(record);
        return array;
    }
}

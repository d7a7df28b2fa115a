// Part of the replacement server: applies JSON Patch operations (add, replace, remove) to a guide,
// with paths such as "/title", "/stepList/-" and "/supplyList/2".
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

final class JsonPatch {

    private JsonPatch() {
    }

    static void apply(JsonObject target, JsonArray operations) throws ReplacementServer.HttpError {
        for (JsonElement each : operations) {
            JsonObject operation = each.getAsJsonObject();
            String op = operation.get("op").getAsString();
            // Segments keep ~0 and ~1 as written, while JSON Pointer would unescape them.
            String[] path = operation.get("path").getAsString().substring(1).split("/");
            JsonElement value = operation.has("value") ? operation.get("value") : JsonNull.INSTANCE;
            JsonElement parent = target;
            for (int i = 0; i < path.length - 1; i++) {
                parent = child(parent, path[i]);
            }
            String last = path[path.length - 1];
            if (parent.isJsonArray()) {
                JsonArray array = parent.getAsJsonArray();
                int index = last.equals("-") ? array.size() : index(last, array.size() + (op.equals("add") ? 1 : 0));
                if (op.equals("add")) {
                    insert(array, index, value);
                } else if (op.equals("replace")) {
                    array.set(index, value);
                } else if (op.equals("remove")) {
                    array.remove(index);
                } else {
                    // JSON Patch's move, copy and test ops are unknown here and are answered with
                    // a 400.
                    throw new ReplacementServer.HttpError(400, "unknown op " + op);
                }
            } else if (parent.isJsonObject()) {
                // Unlike JSON Patch, replace here also adds a missing member, and removing a
                // missing member is no error.
                if (op.equals("add") || op.equals("replace")) {
                    parent.getAsJsonObject().add(last, value);
                } else if (op.equals("remove")) {
                    parent.getAsJsonObject().remove(last);
                } else {
                    throw new ReplacementServer.HttpError(400, "unknown op " + op);
                }
            } else {
                throw new ReplacementServer.HttpError(400, "no such path " + operation.get("path"));
            }
        }
    }

    private static JsonElement child(JsonElement parent, String key) throws ReplacementServer.HttpError {
        JsonElement child = null;
        if (parent.isJsonObject()) child = parent.getAsJsonObject().get(key);
        else if (parent.isJsonArray()) child = parent.getAsJsonArray().get(index(key, parent.getAsJsonArray().size()));
        if (child == null) throw new ReplacementServer.HttpError(400, "no such path " + key);
        return child;
    }

    private static int index(String key, int size) throws ReplacementServer.HttpError {
        try {
            int index = Integer.parseInt(key);
            if (index >= 0 && index < size) return index;
        } catch (NumberFormatException e) {
            // falls through to the error
        }
        throw new ReplacementServer.HttpError(400, "no index " + key);
    }

    private static void insert(JsonArray array, int index, JsonElement value) {
        JsonArray copy = new JsonArray();
        for (int i = 0; i < array.size(); i++) {
            if (i == index) copy.add(value);
            copy.add(array.get(i));
        }
        if (index == array.size()) copy.add(value);
        while (array.size() > 0) array.remove(0);
        array.addAll(copy);
    }
}

package com.valdemex.android.net.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * A GsonResponseHandler for replies whose entities are kept in LitePal: every object key "id" (the
 * server id) is renamed "uid" before parsing, because LitePal keeps "id" for its own row id.
 */
public abstract class IDGsonResponseHandler<T> extends GsonResponseHandler<T> {

    @Override
    String prepare(String body) {
        JsonElement json = new JsonParser().parse(body);
        renameId(json);
        return json.toString();
    }

    private static void renameId(JsonElement json) {
        if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                renameId(element);
            }
        } else if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("id")) {
                object.add("uid", object.remove("id"));
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                renameId(entry.getValue());
            }
        }
    }
}

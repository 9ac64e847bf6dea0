/*
 * Turns the text of a JSON array into a list of beans of one class, converting each element with
 * Gson, and reads a whole asset file into a UTF-8 string; failures to parse, to find an array or
 * to read come back as null or "" instead of exceptions.
 */
package com.valdemex.android.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class JsonUtils {

    /**
     * The elements of a JSON array text as beans; null when the text is not a JSON array.
     */
    public static <T> ArrayList<T> getEntityFromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        JsonElement element;
        try {
            element = new JsonParser().parse(json);
        } catch (JsonParseException e) {
            return null;
        }
        // A JSON object or primitive is turned away here: "{}" gives null, while "[]" gives an
        // empty list.
        if (!element.isJsonArray()) {
            return null;
        }
        Gson gson = new Gson();
        ArrayList<T> list = new ArrayList<>();
        for (JsonElement item : element.getAsJsonArray()) {
            // Each element is converted on its own, so a JSON null element becomes a null entry in
            // the list.
            list.add(gson.fromJson(item, clazz));
        }
        return list;
    }

    /**
     * The text of an asset file; "" when it cannot be read.
     */
    public String getAddressJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are gathered whole before decoding, so a multi-byte UTF-8 character split
            // across two 8192-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

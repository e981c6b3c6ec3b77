/*
 * Converts String values for Gson. On read, any JSON primitive becomes its text, so the number 12
 * becomes "12". On write, null and the text "{}" become an empty string.
 */
package com.lantetia.tirisfirebasesdk.module.net;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
    @Override
    public String deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // getAsJsonPrimitive throws IllegalStateException for an object or array, such as {"a":1}.
        return jsonElement.getAsJsonPrimitive().getAsString();
    }

    @Override
    public JsonElement serialize(String value, Type type, JsonSerializationContext context) {
        if (value == null || value.equals("{}")) {
            return new JsonPrimitive("");
        }
        return new JsonPrimitive(value);
    }
}

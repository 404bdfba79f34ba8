/*
 * Stand-in for the fastjson library (com.alibaba.fastjson): only the members this app calls.
 * Parsing and writing hand on to Gson; beans are written through their getters, as fastjson does,
 * with null values left out.
 */
package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public abstract class JSON {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static JSONObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return (JSONObject) wrap(JsonParser.parseString(text));
        } catch (RuntimeException e) {
            // text that is not a JSON object, as fastjson reports it
            throw new JSONException("parse " + text + " failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        if (Map.class.isAssignableFrom(clazz) && clazz.isAssignableFrom(JSONObject.class)) {
            return (T) parseObject(text);
        }
        // Typed parsing is Gson's: fields are filled by exact name and setters are not used,
        // whereas fastjson goes through setters and matches keys loosely.
        return GSON.fromJson(text, clazz);
    }

    public static String toJSONString(Object object) {
        return GSON.toJson(toTree(object));
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    static Object wrap(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.put(en.getKey(), wrap(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JSONArray a = new JSONArray();
            for (JsonElement item : e.getAsJsonArray()) {
                a.add(wrap(item));
            }
            return a;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        BigDecimal d = p.getAsBigDecimal();
        try {
            long l = d.longValueExact();
            // Any integral value becomes Integer or Long, even when written with a fraction: 1.0
            // gives Integer 1 here, where fastjson keeps BigDecimal 1.0. Integers beyond the long
            // range stay BigDecimal, where fastjson gives BigInteger.
            return l == (int) l ? (Object) (int) l : (Object) l;
        } catch (ArithmeticException notIntegral) {
            return d;
        }
    }

    static JsonElement toTree(Object o) {
        if (o == null) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (o instanceof JsonElement) {
            return (JsonElement) o;
        }
        if (o instanceof String || o instanceof Character) {
            return new JsonPrimitive(o.toString());
        }
        if (o instanceof Number) {
            return new JsonPrimitive((Number) o);
        }
        if (o instanceof Boolean) {
            return new JsonPrimitive((Boolean) o);
        }
        if (o instanceof Enum) {
            return new JsonPrimitive(((Enum<?>) o).name());
        }
        if (o instanceof Map) {
            JsonObject obj = new JsonObject();
            for (Map.Entry<?, ?> en : ((Map<?, ?>) o).entrySet()) {
                if (en.getValue() != null) {
                    obj.add(String.valueOf(en.getKey()), toTree(en.getValue()));
                }
            }
            return obj;
        }
        if (o instanceof Collection || o.getClass().isArray()) {
            JsonArray arr = new JsonArray();
            if (o instanceof Collection) {
                for (Object item : (Collection<?>) o) {
                    arr.add(toTree(item));
                }
            } else {
                for (int i = 0; i < Array.getLength(o); i++) {
                    arr.add(toTree(Array.get(o, i)));
                }
            }
            return arr;
        }
        // A bean: its public getters, sorted by property name.
        Map<String, Object> props = new TreeMap<>();
        // Only getters are read; public fields and @JSONField settings, which fastjson honours,
        // are ignored here.
        for (Method m : o.getClass().getMethods()) {
            String n = m.getName();
            if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                    || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String prop;
            if (n.startsWith("get") && n.length() > 3) {
                prop = n.substring(3);
            } else if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                prop = n.substring(2);
            } else {
                continue;
            }
            prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
            try {
                m.setAccessible(true);
                props.put(prop, m.invoke(o));
            } catch (Exception e) {
                throw new JSONException("get " + prop + " failed", e);
            }
        }
        return toTree(props);
    }
}

package com.example.yinleme.zhuanzhuandashi.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reply of an order: data is the payment text the pay SDK takes.
 */
public class BuyPackBean extends BaseSocketBean {
    @JsonAdapter(RawJson.class)
    Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Keeps data as text: a JSON string as its plain value (the Alipay order string), anything
     * else as its JSON text (the WeChat Pay parameters), so that data.toString() serves both.
     */
    public static class RawJson extends TypeAdapter<Object> {
        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.toString());
            }
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            if (element.isJsonNull()) {
                return null;
            }
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                return element.getAsString();
            }
            return element.toString();
        }
    }
}

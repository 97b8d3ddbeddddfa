/*
 * Gson TypeAdapter that writes a SparseArray as a JSON object keyed by its int keys and reads such
 * an object back, with each value converted through its own default Gson instance and the given
 * value class.
 */
package com.gallerex.common;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter for a SparseArray: written as a JSON object whose names are the int keys.
 */
public class SparseArrayTypeAdapter<T> extends TypeAdapter<SparseArray<T>> {

    private final Gson gson = new Gson();
    private final Class<T> valueClass;

    public SparseArrayTypeAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public void write(JsonWriter out, SparseArray<T> array) throws IOException {
        if (array == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        for (int i = 0; i < array.size(); i++) {
            // Keys become names in the array's key order: key 3 holding "a" is written as
            // {"3":"a"}.
            out.name(String.valueOf(array.keyAt(i)));
            gson.toJson(array.valueAt(i), valueClass, out);
        }
        out.endObject();
    }

    @Override
    public SparseArray<T> read(JsonReader in) throws IOException {
        // JSON null round-trips to a null array.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        SparseArray<T> array = new SparseArray<T>();
        in.beginObject();
        while (in.hasNext()) {
            // A name that is not an integer throws NumberFormatException.
            int key = Integer.parseInt(in.nextName());
            T value = gson.fromJson(in, valueClass);
            array.put(key, value);
        }
        in.endObject();
        return array;
    }
}

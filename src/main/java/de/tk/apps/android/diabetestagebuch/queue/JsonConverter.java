/*
 * Adapts a Gson instance to tape's FileObjectQueue converter. Each stored entry's bytes are read
 * as JSON of the fixed type given at construction, and each queued object is written out as JSON
 * text.
 */
package de.tk.apps.android.diabetestagebuch.queue;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class JsonConverter<T> implements com.squareup.tape.FileObjectQueue.Converter<T> {
    /**
     * The gson.
     */
    private Gson gson;
    /**
     * The type.
     */
    private Class<T> type;

    /**
     * Ctor.
     */
    public JsonConverter(final Gson pGson, final Class<T> pType) {
        gson = pGson;
        type = pType;
    }

    @Override
    public final T from(final byte[] pBytes) {
        // Bytes are decoded with the platform default charset, the same one the writer in toStream
        // uses.
        final InputStreamReader inputStreamReader = new InputStreamReader(new ByteArrayInputStream(pBytes));
        return gson.fromJson(inputStreamReader, type);
    }

    @Override
    public final void toStream(final T pObject, final OutputStream pBytes) throws IOException {
        final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(pBytes);
        Gson gson1 = gson;
        Writer writer = outputStreamWriter;
        if (pObject == null) {
            gson1.toJson(JsonNull.INSTANCE, writer);
        } else {
            // Written by the object's runtime class rather than type; a null object goes out as
            // JsonNull.INSTANCE.
            gson1.toJson(pObject, pObject.getClass(), writer);
        }
        // Closing flushes the writer's buffered characters into pBytes and also closes pBytes;
        // without it, part of the JSON could stay in the writer's buffer.
        outputStreamWriter.close();
    }
}

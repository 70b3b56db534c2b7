/*
 * Runs one request asynchronously and turns the JSON envelope into a listener callback. Each
 * execute overload derives the Gson target type from the listener's generic argument, send
 * enqueues the call, handle parses on the OkHttp thread, and post hands results to the main
 * thread. A successful body is stored in a per-request cache file that serveCache replays through
 * handle on network or HTTP failure. The canceled flag is shared across threads and checked again
 * just before each callback.
 */
package com.lanlalix.data.Lemon;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanlalix.data.Lemon.listener.OnRequestArrayListener;
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener;
import com.lanlalix.data.Lemon.listener.OnRequestNullListener;
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener;
import com.lanlalix.data.base.RYApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * 一次请求: execute(listener) 发出, cancel() 取消并丢弃回调.
 */
public class Request {
    private static final Gson gson = new Gson();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final okhttp3.Request request;
    private final String cacheKey;
    private Call call;
    /**
     * Volatile because cancel runs on the caller's thread while the OkHttp callback and the posted
     * runnables read it.
     */
    private volatile boolean canceled;

    Request(okhttp3.Request request, String cacheKey) {
        this.request = request;
        this.cacheKey = cacheKey;
    }

    /**
     * The listener's type argument becomes the data type directly; when it cannot be resolved,
     * Gson parses into Object.
     */
    public void execute(OnRequestObjectListener<?> listener) {
        send(listener, typeArgument(listener, OnRequestObjectListener.class, null));
    }

    public void execute(OnRequestFlowListener<?> listener) {
        execute(listener, null);
    }

    /** itemClass 用于列表项类型是泛型变量的情况 */
    public void execute(OnRequestFlowListener<?> listener, Class<?> itemClass) {
        // The item type is wrapped as FlowDataEntity<item>. A listener typed with a concrete class
        // needs no itemClass, while one whose argument is a type variable falls back to itemClass.
        send(listener, TypeToken.getParameterized(FlowDataEntity.class, typeArgument(listener, OnRequestFlowListener.class, itemClass)).getType());
    }

    public void execute(OnRequestArrayListener<?> listener) {
        send(listener, TypeToken.getParameterized(List.class, typeArgument(listener, OnRequestArrayListener.class, null)).getType());
    }

    public void execute(OnRequestNullListener listener) {
        send(listener, null);
    }

    public void cancel() {
        canceled = true;
        if (call != null) call.cancel();
    }

    /** 取监听器实现的接口上的泛型实参, 取不到时用 fallback */
    private static Type typeArgument(Object listener, Class<?> face, Class<?> fallback) {
        // Walks the concrete class and its superclasses, looking only at interfaces each class
        // declares directly; e.g. new OnRequestObjectListener<User>(){} yields User on the first
        // class.
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == face) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    // Type variables and wildcards are skipped, so a generic subclass declaring
                    // <T> falls through to the fallback.
                    if (arg instanceof Class || arg instanceof ParameterizedType) return arg;
                }
            }
        }
        return fallback != null ? fallback : Object.class;
    }

    private void send(final Object listener, final Type dataType) {
        call = Lemon.client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!serveCache(listener, dataType)) deliverError(listener, Lemon.ERROR_NETWORK, "网络连接失败");
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // The body is read fully before closing; a missing body becomes "", which handle
                // reports as ERROR_JSON.
                String body = response.body() != null ? response.body().string() : "";
                response.close();
                // Non-2xx responses never reach handle; e.g. a 500 replays the cache or reports
                // onError(500, ...).
                if (!response.isSuccessful()) {
                    if (!serveCache(listener, dataType))
                        deliverError(listener, response.code(), "服务器错误(" + response.code() + ")");
                    return;
                }
                // The cache is written on this worker thread after the success runnable is posted,
                // and only when code was 0 and the data parsed.
                if (handle(listener, dataType, body)) writeCache(body);
            }
        });
    }

    /** 解析返回并回调, 成功时返回 true */
    private boolean handle(Object listener, Type dataType, String body) {
        final Object data;
        try {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            // A missing code counts as success. For example, {"code":3,"message":"x"} calls
            // onError(3, "x"), and an absent or JSON-null message gives "".
            int code = root.has("code") ? root.get("code").getAsInt() : 0;
            if (code != 0) {
                JsonElement msg = root.get("message");
                deliverError(listener, code, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
                return false;
            }
            JsonElement element = root.get("data");
            // Absent or JSON-null data gives the typed listeners null.
            data = dataType == null || element == null || element.isJsonNull() ? null : gson.fromJson(element, dataType);
        } catch (RuntimeException e) {
            // Any runtime failure while parsing ends here, such as a non-object root, a
            // non-integer code or a Gson type mismatch.
            deliverError(listener, Lemon.ERROR_JSON, "数据解析失败");
            return false;
        }
        post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // The listener's interface picks the callback; anything that is not one of the
                // first three is cast to OnRequestNullListener.
                if (listener instanceof OnRequestObjectListener) ((OnRequestObjectListener<Object>) listener).onSuccess(data);
                else if (listener instanceof OnRequestFlowListener) ((OnRequestFlowListener<Object>) listener).onSuccess((FlowDataEntity<Object>) data);
                else if (listener instanceof OnRequestArrayListener) ((OnRequestArrayListener<Object>) listener).onSuccess((List<Object>) data);
                else ((OnRequestNullListener) listener).onSuccess();
            }
        });
        return true;
    }

    private void deliverError(final Object listener, final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof OnRequestObjectListener) ((OnRequestObjectListener<?>) listener).onError(code, message);
                else if (listener instanceof OnRequestFlowListener) ((OnRequestFlowListener<?>) listener).onError(code, message);
                else if (listener instanceof OnRequestArrayListener) ((OnRequestArrayListener<?>) listener).onError(code, message);
                else ((OnRequestNullListener) listener).onError(code, message);
            }
        });
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs on the main thread, so a cancel issued after
                // posting still drops the callback.
                if (!canceled) r.run();
            }
        });
    }

    private File cacheFile() {
        // There is no file without a cache key, or before RYApplication.onCreate has set the
        // instance.
        if (cacheKey == null || RYApplication.getInstance() == null) return null;
        // The key is hashed to MD5 hex, so any URL and parameter text maps to a 32-character name
        // under cacheDir/lemon.
        return new File(new File(RYApplication.getInstance().getCacheDir(), "lemon"), ByteString.encodeUtf8(cacheKey).md5().hex() + ".json");
    }

    private void writeCache(String body) {
        File file = cacheFile();
        if (file == null) return;
        try {
            // The lemon directory is created on first write; write failures are ignored and the
            // request still counts as delivered.
            file.getParentFile().mkdirs();
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeUtf8(body);
            }
        } catch (IOException ignored) {
        }
    }

    /** 网络失败时用缓存的上一次成功返回 */
    private boolean serveCache(Object listener, Type dataType) {
        File file = cacheFile();
        // A canceled request never uses the cache, so its failure goes to deliverError, where post
        // drops it.
        if (canceled || file == null || !file.exists()) return false;
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return handle(listener, dataType, source.readUtf8());
        } catch (IOException e) {
            return false;
        }
    }
}

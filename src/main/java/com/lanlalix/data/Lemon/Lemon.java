/*
 * Turns a fluent Builder into an OkHttp request wrapped in Request. The get, post and upload
 * factories only fix the method string, and the setters collect the url, parameters, files and
 * flags. build resolves the address, encodes the parameters for the method and derives the cache
 * key.
 */
package com.lanlalix.data.Lemon;

import com.lanlalix.data.constant.ApiConfig;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * 网络请求入口: Lemon.get()/post()/upload() -> url/params/... -> build() -> Request.execute(listener)
 * 返回格式: {"code":0,"message":"","data":...}, code 为 0 表示成功, 其它值交给 onError(code, message);
 * 分页(flow)的 data 为 {"items":[...],"isMore":true}, 数组的 data 为 [...].
 * 本地错误码: -1 网络失败, -2 数据解析失败, 其它为 HTTP 状态码.
 * GET 参数拼在 url 上, POST 为表单, upload 为 multipart. 回调在主线程.
 */
public class Lemon {
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_JSON = -2;

    /**
     * One client for every request, so the connection pool and dispatcher are shared; Request.send
     * uses it directly.
     */
    static final OkHttpClient client = new OkHttpClient();

    public static Builder get() {
        return new Builder("GET");
    }

    public static Builder post() {
        return new Builder("POST");
    }

    public static Builder upload() {
        return new Builder("UPLOAD");
    }

    public static class Builder {
        private final String method;
        private String url = "";
        /**
         * Insertion order is kept, so parameters are encoded, and appear in the cache key, in the
         * order they were added.
         */
        private final Map<String, Object> params = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();
        private boolean cache;
        private boolean useDataHost;

        Builder(String method) {
            this.method = method;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * A null map is ignored; a key that is already present is overwritten by the later value.
         */
        public Builder params(Map<String, ?> params) {
            if (params != null) this.params.putAll(params);
            return this;
        }

        /** 缓存最近一次成功的返回, 网络失败时使用 */
        public Builder cache(boolean cache) {
            this.cache = cache;
            return this;
        }

        /** 调用方只用来关闭进度框, 默认就不显示 */
        public Builder showProgress(boolean show) {
            return this;
        }

        public Builder setUseDataHost(boolean useDataHost) {
            this.useDataHost = useDataHost;
            return this;
        }

        /**
         * A second file under the same name replaces the first; GET and POST builders ignore
         * files.
         */
        public Builder addFile(String name, File file) {
            files.put(name, file);
            return this;
        }

        public Request build() {
            String full = url.startsWith("http") ? url : (useDataHost ? ApiConfig.INSTANCE.getDataHost() : ApiConfig.INSTANCE.getHost()) + url;
            okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
            if ("GET".equals(method)) {
                HttpUrl.Builder ub = HttpUrl.get(full).newBuilder();
                // Null values are dropped in every branch; others go through String.valueOf.
                for (Map.Entry<String, Object> e : params.entrySet())
                    if (e.getValue() != null) ub.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                rb.url(ub.build()).get();
            } else if ("POST".equals(method)) {
                FormBody.Builder fb = new FormBody.Builder();
                for (Map.Entry<String, Object> e : params.entrySet())
                    if (e.getValue() != null) fb.add(e.getKey(), String.valueOf(e.getValue()));
                rb.url(full).post(fb.build());
            } else {
                // Any method other than GET or POST, here UPLOAD, becomes a multipart form.
                MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, Object> e : params.entrySet())
                    if (e.getValue() != null) mb.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
                for (Map.Entry<String, File> e : files.entrySet()) {
                    // The content type is guessed from the file name, e.g. "a.png" gives
                    // image/png, and falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(e.getValue().getName());
                    mb.addFormDataPart(e.getKey(), e.getValue().getName(),
                            RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), e.getValue()));
                }
                rb.url(full).post(mb.build());
            }
            return new Request(rb.build(), cache ? method + " " + full + " " + params : null);
        }
    }
}

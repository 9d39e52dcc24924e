// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils): HttpURLConnection on a worker thread, callbacks on the main thread; no cache.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts a new thread for every request instead of using the thread pool of xUtils 2; onStart is
 * posted before that thread starts, so it runs on the main thread ahead of the one onSuccess or
 * onFailure that follows.
 */
public class HttpUtils {
    private static final AtomicInteger pending = new AtomicInteger();
    private final String userAgent;
    private long currentRequestExpiry;

    public HttpUtils(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * The expiry is stored but never read by execute, whereas xUtils 2 uses it as the cache
     * lifetime of GET responses.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        this.currentRequestExpiry = currRequestExpiry;
        return this;
    }

    /** requests sent whose answer is not yet posted to the main thread (tests wait for them between tests) */
    public static int pending() {
        return pending.get();
    }

    /**
     * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler that can cancel the
     * request; here a started request cannot be stopped.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        pending.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable done;
                try {
                    final ResponseInfo<T> info = execute(method, url, params);
                    done = new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    };
                } catch (HttpException e) {
                    done = failure(callBack, e, e.getMessage());
                } catch (Exception e) {
                    done = failure(callBack, new HttpException(e), e.getMessage());
                }
                try {
                    main.post(done);
                } finally {
                    pending.decrementAndGet();
                }
            }
        }).start();
    }

    private static <T> Runnable failure(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
        return new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> ResponseInfo<T> execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
        boolean post = method == HttpRequest.HttpMethod.POST;
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (String[] p : params.getQueryParams()) {
                appendPair(query, p[0], p[1]);
            }
            if (!post) { // a GET or DELETE has no body: its body parameters go into the query
                for (Object[] p : params.getBodyParams()) {
                    appendPair(query, (String) p[0], p[1]);
                }
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(query.length() == 0 ? url : url + "?" + query)
                .openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (params != null) {
                for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (post) {
                byte[] body = params == null ? new byte[0] : body(params.getBodyParams(), conn);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status, conn.getResponseMessage());
            }
            String text = new String(readAll(conn.getInputStream()), "UTF-8");
            return new ResponseInfo<T>(status, (T) text);
        } finally {
            conn.disconnect();
        }
    }

    // form body, or multipart/form-data when a File is among the parameters; sets the Content-Type
    private static byte[] body(List<Object[]> params, HttpURLConnection conn) throws IOException {
        boolean multipart = false;
        for (Object[] p : params) {
            multipart |= p[1] instanceof File;
        }
        if (!multipart) {
            StringBuilder form = new StringBuilder();
            for (Object[] p : params) {
                appendPair(form, (String) p[0], p[1]);
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            return form.toString().getBytes("UTF-8");
        }
        String boundary = "----HttpUtilsBoundary" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : params) {
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
            if (p[1] instanceof File) {
                File file = (File) p[1];
                head.append("; filename=\"").append(file.getName())
                        .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                out.write(readAll(new FileInputStream(file)));
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(p[1] == null ? "" : p[1]);
                out.write(head.toString().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static void appendPair(StringBuilder sb, String name, Object value) throws IOException {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}

// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils): the answer to a request; result is the body text.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}

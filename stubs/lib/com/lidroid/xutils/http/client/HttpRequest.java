// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils): only holds the HTTP method enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        /**
         * Only three methods here; xUtils also has PUT, HEAD, OPTIONS and others.
         */
        GET, POST, DELETE
    }
}

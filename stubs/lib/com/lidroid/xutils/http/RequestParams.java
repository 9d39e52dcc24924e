// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils): headers, query and body parameters of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private Map<String, String> headers = new LinkedHashMap<String, String>();
    private List<String[]> queryParams = new ArrayList<String[]>();
    // values are String or File
    private List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[] { name, value });
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[] { name, file });
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public List<String[]> getQueryParams() {
        return queryParams;
    }

    public List<Object[]> getBodyParams() {
        return bodyParams;
    }
}

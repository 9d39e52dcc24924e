// Replacement for the app's REST backend (the real server can't be had), in memory: one parsed request
// (query string, x-www-form-urlencoded or multipart/form-data body, all UTF-8; file parts kept in memory).
package com.mibezo.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Req {
    static class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    final Map<String, String> params = new HashMap<String, String>();
    final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
    final String token;
    final String host;

    Req(HttpExchange ex) throws IOException {
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll("(?i)^.*boundary=\"?([^\";]+)\"?.*$", "$1"));
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        host = ex.getRequestHeaders().getFirst("Host");
    }

    String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    Upload file() {
        return files.isEmpty() ? null : files.values().iterator().next();
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher n = NAME.matcher(head);
            Matcher f = FILENAME.matcher(head);
            if (n.find()) {
                if (f.find()) files.put(n.group(1), new Upload(f.group(1), data));
                else params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

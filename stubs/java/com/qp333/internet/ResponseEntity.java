// Replacement for qp333's ResponseEntity: the answer to a FastHttp request (status 0 = HTTP 200, 2 = failure with the error text as content).
package com.qp333.internet;

public class ResponseEntity {
    private final String url;
    private final int key;
    private final int status;
    private final String content;

    ResponseEntity(String url, int key, int status, String content) {
        this.url = url;
        this.key = key;
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public int getKey() {
        return key;
    }

    public String getContentAsString() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}

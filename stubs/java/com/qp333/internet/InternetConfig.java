// Replacement for qp333's InternetConfig: carries the caller's request key back in the ResponseEntity.
package com.qp333.internet;

public class InternetConfig {
    private int key;

    public void setKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}

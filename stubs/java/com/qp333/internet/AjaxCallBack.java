// Replacement for qp333's AjaxCallBack: receives a FastHttp answer on the main thread.
package com.qp333.internet;

public interface AjaxCallBack {
    void callBack(ResponseEntity response);

    /** True drops the answer instead of calling callBack. */
    boolean stop();
}

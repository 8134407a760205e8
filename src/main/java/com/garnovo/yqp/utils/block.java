/*
 * Handler run with the query parameters parsed from an internal URL.
 */
package com.garnovo.yqp.utils;

import java.util.HashMap;

//注册的内部处理函数
interface block {
    void run(HashMap map);
}

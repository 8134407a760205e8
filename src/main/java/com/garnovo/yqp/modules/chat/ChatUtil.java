/*
 * Declares an empty public class that has no fields or methods.
 */
package com.garnovo.yqp.modules.chat;

public class ChatUtil {
}

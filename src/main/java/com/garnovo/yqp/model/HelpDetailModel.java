package com.garnovo.yqp.model;

/**
 * Reply of "help_detail". Nothing reads it.
 */
public class HelpDetailModel {
}

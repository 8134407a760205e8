/*
 * Exposes one permission name string through a nested permission class.
 */
package com.garnovo.yqp;

public final class Manifest {
  public static final class permission {
    public static final String yqp="getui.permission.GetuiService.com.garnovo.yqp";
  }
}

/*
 * Holds one public constant, _all, whose value is zero.
 */
package com.pelratro.ddzzs;

public class BR {
  public static final int _all = 0;
}

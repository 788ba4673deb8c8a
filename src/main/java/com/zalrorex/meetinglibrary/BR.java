/*
 * Assigns each bindable property name a fixed integer id, with _all at 0, matching
 * DataBinderMapperImpl's name table.
 */
package com.zalrorex.meetinglibrary;

public class BR {
  public static final int _all = 0;

  public static final int countDownTips = 1;

  public static final int entity = 2;

  public static final int remind = 3;

  public static final int time = 4;

  public static final int title = 5;

  public static final int topTipsStr = 6;
}

/*
 * Null-tolerant blank checks on one or several strings. Blank means null or only whitespace after
 * trim().
 */
package com.garlavo.common.util;

public class StringUtil {

  @Deprecated
  public static boolean isBlankSpace(String text) {
    return text == null || text.trim().length() == 0;
  }

  /**
   * Returns true for an empty argument list and stops at the first string that is not blank.
   */
  public static boolean isAllBlankSpace(String... strings) {
    boolean flag = true;
    if (strings.length != 0) {
      for (String string : strings) {
        flag &= isBlankSpace(string);
        if (!flag) {
          return flag;
        }
      }
    }
    return flag;
  }

  /**
   * 主字符串或者任意一个子字符串为空 则返回true
   */
  public static boolean hasBlankSpace(String str, String... strs) {
    // 目标字符串为空 直接返回true
    boolean flag = true;
    // A blank main string skips the loop and returns true. For example, ("a", "b", " ") is true,
    // while ("a") and ("a", "b") are false.
    if (!isBlankSpace(str)) {
      if (strs.length > 0) {
        for (String c : strs) {
          // 如果是数组 循环检测 如果有一个为空就返回
          if (isBlankSpace(c)) {
            return flag;
          }
        }

      }
      flag = false;
    }
    return flag;
  }


  /**
   * Maps null to the empty string and returns any other value unchanged.
   */
  public static String ignoreNull(String str) {
    return str == null ? "" : str;
  }

}

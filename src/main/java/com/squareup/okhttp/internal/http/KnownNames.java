/*
 * Tests names for exact, case-sensitive equality against two groups of four decoded constants, and
 * collects eight decoded constants into an insertion-ordered set. Each test decodes its constants
 * on every call, while the set is decoded once during class initialization. Any duplicate
 * constants collapse into one entry in the set.
 */
package com.squareup.okhttp.internal.http;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class KnownNames {
  public static boolean matchesPrimary(String name) {
    return name.equals(AesStrings.decryptString(""))
        || name.equals(AesStrings.decryptString(""))
        || name.equals(AesStrings.decryptString(""))
        || name.equals(AesStrings.decryptString(""));
  }

  public static boolean matchesSecondary(String name) {
    return name.equals(AesStrings.decryptString(""))
        || name.equals(AesStrings.decryptString(""))
        || name.equals(AesStrings.decryptString(""))
        || name.equals(AesStrings.decryptString(""));
  }

  public static final Set<String> names = new LinkedHashSet<>(Arrays.asList(
      AesStrings.decryptString(""), AesStrings.decryptString(""), AesStrings.decryptString(""),
      AesStrings.decryptString(""), AesStrings.decryptString(""), AesStrings.decryptString(""),
      AesStrings.decryptString(""), AesStrings.decryptString("")));
}

package com.squareup.okhttp.internal.http;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class KnownNames {
  public static boolean matchesPrimary(String name) {
    return name.equals(StringCipher.decrypt(""))
        || name.equals(StringCipher.decrypt(""))
        || name.equals(StringCipher.decrypt(""))
        || name.equals(StringCipher.decrypt(""));
  }

  public static boolean matchesSecondary(String name) {
    return name.equals(StringDecoder.decrypt(""))
        || name.equals(StringDecoder.decrypt(""))
        || name.equals(StringDecoder.decrypt(""))
        || name.equals(StringDecoder.decrypt(""));
  }

  public static final Set<String> names = new LinkedHashSet<>(Arrays.asList(
      StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
      StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
      StringCipher.decrypt(""), StringCipher.decrypt("")));
}

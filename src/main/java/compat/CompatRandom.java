package compat;

import kotlin.random.Random;

public class CompatRandom extends o4.a_2 {
  /**
   * An unknown level (null) counts as new enough, so every check passes when it is unknown.
   */
  private final boolean isSdkAtLeast(int level) {
    Integer sdkInt = SdkVersion.sdkInt;
    return sdkInt == null || sdkInt >= level;
  }

  @Override
  public Random b() {
    // From level 34, or when the level is unknown, a w4.a_2 is returned instead of the superclass
    // result.
    if (isSdkAtLeast(34)) {
      return new w4.a_2();
    }
    return super.b();
  }

  private static final class SdkVersion {
    public static final SdkVersion INSTANCE = new SdkVersion();

    public static final Integer sdkInt;

    static {
      Integer value = null;
      try {
        Object field = Class.forName("android.os.Build$VERSION")
            .getField("SDK_INT").get(null);
        value = field instanceof Integer ? (Integer)field : null;
      } catch(Throwable ignored) {
      }
      // Zero, negative or non-Integer values are all treated as unknown.
      sdkInt = (value != null && value > 0) ? value : null;
    }
  }
}

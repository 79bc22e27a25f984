/*
 * Chooses which Kotlin default Random implementation to use by reading the Android SDK level
 * through reflection. The SdkVersion static initializer reads Build.VERSION.SDK_INT once, and
 * defaultPlatformRandom compares that cached value through isSdkAtLeast on every call.
 */
package compat;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

public class CompatRandom extends JDK7PlatformImplementations {
  /**
   * A null level counts as new enough, so on a JVM without the Android Build class the check
   * passes.
   */
  private final boolean isSdkAtLeast(int level) {
    Integer sdkInt = SdkVersion.sdkInt;
    return sdkInt == null || sdkInt >= level;
  }

  @Override
  public Random defaultPlatformRandom() {
    // From level 34, or when the level is unknown, a PlatformThreadLocalRandom is returned instead
    // of the superclass result.
    if (isSdkAtLeast(34)) {
      return new PlatformThreadLocalRandom();
    }
    return super.defaultPlatformRandom();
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
      // A zero, negative, non-Integer or unreadable value becomes null, which means the level is
      // unknown.
      sdkInt = (value != null && value > 0) ? value : null;
    }
  }
}

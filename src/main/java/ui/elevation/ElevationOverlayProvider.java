/*
 * Computes the color a background shows at a given elevation. It blends a stored theme color over
 * the background with an alpha that grows with the logarithm of elevation divided by display
 * density. All inputs are fixed at construction, either passed in directly or read from theme
 * attributes by the Context constructor. approximateElevatedSurfaceCompositedOverlays decides
 * whether to blend, compositeOverlay does the blending, and overlayAlpha supplies the fraction.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import resources.AttrIds;

/** 提供海拔覆盖颜色的类 */
public class ElevationOverlayProvider {
  /**
   * Math.round gives 5, the alpha out of 255 that compositeOverlay gives overlayColor for the
   * extra tint.
   */
  private static final int ALPHA_VALUE = (int) Math.round(5.1000000000000005);
  private final int surfaceColor;
  private final int surfaceAlpha;
  private final int overlayColor;
  private final float displayDensity;
  private final boolean isEnabledFlag;

  /**
   * Theme lookups fall back to false and 0. Arguments go in by position: overlayColor fills
   * surfaceColor, overlayAccentColor fills overlayColor, and the surfaceColor attribute fills
   * surfaceAlpha.
   */
  public ElevationOverlayProvider(@NonNull Context context) {
    this(MaterialAttributes.resolveBoolean(context, AttrIds.overlayEnabled, false),
            MaterialColors.getColor(context, AttrIds.overlayColor, 0),
            MaterialColors.getColor(context, AttrIds.overlayAccentColor, 0),
            MaterialColors.getColor(context, AttrIds.surfaceColor, 0),
            context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlayProvider(
          boolean enabled,
          int surfaceColor,
          int overlayColor,
          int surfaceAlpha,
          float displayDensity) {
    this.isEnabledFlag = enabled;
    this.surfaceColor = surfaceColor;
    this.overlayColor = overlayColor;
    this.surfaceAlpha = surfaceAlpha;
    this.displayDensity = displayDensity;
  }

  /**
   * 启用海拔覆盖时返回 {@code true}
   */
  public boolean isEnabled() {
    return isEnabledFlag;
  }

  /**
   * 如果此提供程序启用，请为 {@code elevation} 上提供的视图的背景合成覆盖。
   */
  @ColorInt
  public int approximateElevatedSurfaceCompositedOverlays(@ColorInt int backgroundColor, float elevation) {
    // The color is changed only when the provider is enabled and the color matches the stored one;
    // otherwise it is returned as given.
    if (isEnabledFlag && isThemedElevationOverlayColor(backgroundColor)) {
      backgroundColor = compositeOverlay(backgroundColor, elevation);
    }
    return backgroundColor;
  }

  @ColorInt
  public int compositeOverlay(@ColorInt int backgroundColor, float elevation) {
    float overlayAlphaFraction = overlayAlpha(elevation);
    int bgAlpha = Color.alpha(backgroundColor);
    // Layers onto an opaque copy of the background, then puts the original alpha back in the
    // return line.
    int opaqueBg = ColorUtils.setAlphaComponent(backgroundColor, 255);
    int compositeBg = MaterialColors.layer(opaqueBg, surfaceColor, overlayAlphaFraction);
    // Color.TRANSPARENT is 0, so only an overlayColor that is exactly 0 skips the tint.
    if (overlayAlphaFraction > 0.0f && overlayColor != Color.TRANSPARENT) {
      compositeBg = MaterialColors.layer(compositeBg, ColorUtils.setAlphaComponent(overlayColor, ALPHA_VALUE));
    }
    return ColorUtils.setAlphaComponent(compositeBg, bgAlpha);
  }


  /**
   * 根据构造函数提供的屏幕密度计算 {@code elevationDp} 的覆盖 alpha。
   */
  @FloatRange(from = 0f, to = 1f)
  public float overlayAlpha(float elevationDp) {
    // A zero or negative density or elevation gives 0, so compositeOverlay adds nothing and skips
    // the tint.
    if (displayDensity <= 0 || elevationDp <= 0) {
      return 0f;
    }

    // Example: elevation 8 at density 2 gives log1p(4) ≈ 1.609. Multiplied by 4.5 and plus 2, that
    // is ≈ 9.24 percent, so the method returns ≈ 0.092.
    float elevationDpIntensityPercentage = (float) Math.log1p(elevationDp / displayDensity);
    float translucentOverlayFraction = elevationDpIntensityPercentage * ELEVATION_TO_ALPHA_MULTIPLIER
            + ELEVATION_TO_ALPHA_BASE;
    return Math.min(translucentOverlayFraction / 100, 1f);
  }




  private boolean isThemedElevationOverlayColor(@ColorInt int color) {
    // Ignores the alpha of the input color. A stored value with alpha below 255 therefore never
    // matches.
    return ColorUtils.setAlphaComponent(color, 255) == surfaceAlpha;
  }



  static final float ELEVATION_TO_ALPHA_MULTIPLIER = 4.5f;

  static final float ELEVATION_TO_ALPHA_BASE = 2f;

}

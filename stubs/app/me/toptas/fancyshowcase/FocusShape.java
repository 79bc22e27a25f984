package me.toptas.fancyshowcase;

/** Stand-in for FancyShowCaseView (not served here): the shape of the highlight. */
public enum FocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}

package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight (the chart library is not served by any registry here):
 * the highlighted value handed to a marker. The app reads none of its members.
 */
public class Highlight {
}

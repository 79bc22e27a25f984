/*
 * Builds a one-line user-agent string for this client, together with audio and video flags. Both
 * constructors compute the string at once from the app label and versionName and from the Build
 * manufacturer, model, SDK level, OS release and security patch. They therefore need a Context
 * whose own package can be looked up. getDeviceInfo and capitalize shape the device name, and
 * userAgent joins all parts in a fixed order. After construction, the string changes only through
 * setDevice.
 */
package com.jalronex.core.entity.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class Device {
    private boolean audio;
    private String device;
    private boolean video;

    public Device(boolean audio, boolean video, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.audio = audio;
        this.video = video;
        this.device = userAgent(getAppDetails(context), getDeviceDetails(), context);
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged; null or empty input
     * returns an empty string. For example, acme becomes Acme, and Acme is returned as is.
     */
    private final String capitalize(String text) {
        String result;
        if (text == null || text.length() == 0) {
            return "";
        }
        char first = text.charAt(0);
        if (!Character.isUpperCase(first)) {
            char upperCase = Character.toUpperCase(first);
            String rest = text.substring(1);
            Intrinsics.checkNotNullExpressionValue(rest, "this as java.lang.String).substring(startIndex)");
            result = upperCase + rest;
        } else {
            result = text;
        }
        return result;
    }

    private final ApplicationDetails getAppDetails(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intrinsics.checkNotNullExpressionValue(packageManager, "context.packageManager");
        PackageInfo packageInfo;
        try {
            // Flags 0 requests no extra package data. If the lookup fails, the stack trace is
            // printed and packageInfo becomes null, so the checkNotNull below throws and
            // construction fails.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        Intrinsics.checkNotNull(packageInfo);
        String appVersion = packageInfo.versionName;
        Intrinsics.checkNotNullExpressionValue(appVersion, "appVersion");
        // The second argument is the four-character literal text null, not a null reference.
        return new ApplicationDetails(appVersion, "null");
    }

    private final DeviceDetails getDeviceDetails() {
        return new DeviceDetails(getDeviceInfo(), String.valueOf(Build.VERSION.SDK_INT), Build.VERSION.RELEASE, Build.VERSION.SECURITY_PATCH);
    }

    private final String getDeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String modelLabel = "model";
        Intrinsics.checkNotNullExpressionValue(model, modelLabel);
        String manufacturerLabel = "manufacturer";
        Intrinsics.checkNotNullExpressionValue(manufacturer, manufacturerLabel);
        // Case-sensitive prefix test. When the model already begins with the manufacturer, only
        // the model is used, so the brand does not appear twice. For example, manufacturer acme
        // with model acme X1 gives Acme X1, and with model Z3 gives Acme Z3.
        if (StringsKt.startsWith(model, manufacturer, false)) {
            Intrinsics.checkNotNullExpressionValue(model, modelLabel);
            return capitalize(model);
        }
        Intrinsics.checkNotNullExpressionValue(manufacturer, manufacturerLabel);
        String capitalizedManufacturer = capitalize(manufacturer);
        Intrinsics.checkNotNullExpressionValue(model, modelLabel);
        return capitalizedManufacturer + ' ' + model;
    }

    private final String userAgent(ApplicationDetails applicationDetails, DeviceDetails deviceDetails, Context context) {
        // Order of parts: app name, app version, device name, OS version, then release and patch
        // inside parentheses, the (Android) marker, and finally the library version.
        return "AppName/" + getAppName(context) + " AppVersion/" + applicationDetails.getAppVersion() + " Device/" + deviceDetails.getDeviceName() + " Version/" + deviceDetails.getOsVersion() + "(" + deviceDetails.getOsVersionRelease() + " - " + deviceDetails.getOsPatch() + ")(Android) Library_Version/" + applicationDetails.getLibVersion();
    }

    /**
     * Returns the app's label from its ApplicationInfo, resolved through the PackageManager, as
     * plain text.
     */
    public final String getAppName(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    public final boolean getAudio() {
        return this.audio;
    }

    public final String getDevice() {
        return this.device;
    }

    public final boolean getVideo() {
        return this.video;
    }

    public final void setAudio(boolean audio) {
        this.audio = audio;
    }

    public final void setDevice(String device) {
        Intrinsics.checkNotNullParameter(device, "<set-?>");
        this.device = device;
    }

    public final void setVideo(boolean video) {
        this.video = video;
    }

    /**
     * Same as the three-argument constructor with audio and video both true.
     */
    public Device(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.audio = true;
        this.video = true;
        this.device = userAgent(getAppDetails(context), getDeviceDetails(), context);
    }
}

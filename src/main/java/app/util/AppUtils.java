/*
 * Gathers static helpers for an Android app: preference lookups, logout, time and digit
 * formatting, themed alert dialogs, and bitmap and screen-size lookups. The only persistent state
 * is in SharedPreferences files, and logout wipes three of them before returning to the login
 * screen. Each dialog helper picks a device-default dark or light theme from isDarkMode, shows the
 * dialog and then restyles its buttons and message. The two call dialogs send their positive
 * button through onCallPositive or onDialPositive to start a call.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.common.ConnectionResult;

import om.gov.moh.phr.activities.LoginActivity;

public abstract class AppUtils {

    /**
     * Reads the biometrics flag from its own preference file, giving false when the flag was never
     * stored.
     */
    public static boolean isShowBiometrics(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("PREFS_BIOMETRICS", Context.MODE_PRIVATE);
        return sp.getBoolean("PARAM_IS_SHOW_BIOMETRICS", false);
    }

    public static boolean isPlayServicesAvailable(Context ctx) {
        // A null context returns false before the Play Services check is reached.
        if(ctx == null) return false;
        // Only SUCCESS counts, so statuses such as an outdated or disabled service also give
        // false.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
    }

    public static boolean isNotSupported(Context context) {
        return false;
    }

    /**
     * Replaces the three known English visit types with Arabic labels. Matching is exact, so any
     * other value (for example "Emergency" with a capital letter) comes back unchanged, and a null
     * argument throws from the string switch.
     */
    public static String localizeVisitType(String visitType) {
        switch(visitType) {
            case "emergency":
                visitType = "الطوارئ";
                break;
            case "outpatient":
                visitType = "العيادات الخارجية";
                break;
            case "inpatient":
                visitType = "العيادات الداخلية";
                break;
        }
        return visitType;
    }

    /**
     * Starts an ACTION_CALL intent for the number with "+968" prefixed, so 12345678 becomes
     * tel:+96812345678. The number is concatenated as a long, so leading zeros are lost.
     */
    private static void dialPhoneNumber(Context context, long phoneNumber) {
        Uri numberUri = Uri.parse("tel:+968" + phoneNumber);
        Intent dialIntent = new Intent(Intent.ACTION_CALL, numberUri);
        context.startActivity(dialIntent);
    }

    /**
     * Builds the same tel: URI and ACTION_CALL intent as dialPhoneNumber, and is reached from the
     * confirmation dialog's positive button.
     */
    private static void callPhoneNumber(Context context, long phoneNumber) {
        Uri numberUri = Uri.parse("tel:+968" + phoneNumber);
        Intent callIntent = new Intent(Intent.ACTION_CALL, numberUri);
        context.startActivity(callIntent);
    }

    public static boolean isDarkMode(Context context) {
        // Keeps only the night bits of uiMode, so both undefined and not-night modes count as
        // light.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }


    /**
     * Each of the three preference files is cleared with commit, which writes synchronously, so
     * the token, user and device-registration data are gone before the login screen starts.
     */
    public static void logout(Context context) {
        // Clear the session preferences
        SharedPreferences preferences =
                context.getApplicationContext().getSharedPreferences("api_auth_token", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        SharedPreferences currentUser =
                context.getApplicationContext().getSharedPreferences("current_user", Context.MODE_PRIVATE);

        SharedPreferences.Editor currentUserEditor = currentUser.edit();
        currentUserEditor.clear();
        currentUserEditor.commit();

        SharedPreferences deviceRegistration =
                context.getApplicationContext().getSharedPreferences("api_register_device", Context.MODE_PRIVATE);

        SharedPreferences.Editor deviceRegistrationEditor = deviceRegistration.edit();
        deviceRegistrationEditor.clear();
        deviceRegistrationEditor.commit();

        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so Back cannot return to signed-in
        // screens. CLEAR_TASK only takes effect alongside NEW_TASK, which also lets a non-Activity
        // context start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String formatTime(long timeInMillis) {
        // Twelve-hour clock with an AM/PM marker in the default locale, so 13:05 becomes "01:05
        // PM" in an English locale. A new formatter per call means no SimpleDateFormat instance is
        // shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return sdf.format(new Date(timeInMillis));
    }

    /**
     * Keeps today's date in the default time zone and replaces the time of day: (9, 30, 0) gives
     * today at 09:30:00.000. The lenient Calendar rolls out-of-range values, so hour 24 lands on
     * tomorrow's midnight.
     */
    public static long timeInMillisOf(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String toEnglishDigits(String inputString) {
        // Splitting on the empty pattern yields one single-character string per char of the input,
        // so each character is matched on its own.
        String[] inputCharacters = inputString.split("");
        StringBuilder stringBuilder = new StringBuilder();
        for (String inputCharacter : inputCharacters) {
            // Only Arabic-Indic digits and '.' are kept, and every other character, ASCII digits
            // included, is dropped. So "٣.٥" becomes "3.5", while "12ab" becomes an empty string.
            switch (inputCharacter) {
                case "٠":
                    stringBuilder.append("0");
                    break;
                case "١":
                    stringBuilder.append("1");
                    break;
                case "٢":
                    stringBuilder.append("2");
                    break;
                case "٣":
                    stringBuilder.append("3");
                    break;
                case "٤":
                    stringBuilder.append("4");
                    break;
                case "٥":
                    stringBuilder.append("5");
                    break;
                case "٦":
                    stringBuilder.append("6");
                    break;
                case "٧":
                    stringBuilder.append("7");
                    break;
                case "٨":
                    stringBuilder.append("8");
                    break;
                case "٩":
                    stringBuilder.append("9");
                    break;
                case ".":
                    stringBuilder.append(".");
                    break;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * These dismiss helpers and the two positive-button bridges below match the
     * DialogInterface.OnClickListener signature, and none of them reads the which argument.
     */
    private static void dismissCancelDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private static void dismissAlertDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private static void dismissNeutralDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Positive-button bridge for showCallWarning that places the call through dialPhoneNumber.
     */
    private static void onDialPositive(Context context, long phoneNumber, DialogInterface dialogInterface, int which) {
        AppUtils.dialPhoneNumber(context, phoneNumber);
    }

    /**
     * Positive-button bridge for showCallConfirmation that places the call through
     * callPhoneNumber.
     */
    private static void onCallPositive(Context context, long phoneNumber, DialogInterface dialogInterface, int which) {
        AppUtils.callPhoneNumber(context, phoneNumber);
    }

    private static void dismissCallDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Asks before calling. The message is prefix + " { " + number + " }." + suffix, so 12345678
     * gives "<prefix> { 12345678 }.<suffix>". Confirm calls callPhoneNumber and Cancel only
     * dismisses.
     */
    public static void showCallConfirmation(Context context, long phoneNumber) {
        AlertDialog.Builder builder;
        // The device-default theme is picked explicitly to match the current night mode.
        if (AppUtils.isDarkMode(context)) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        // Set up the alert builder.
        builder.setMessage(context.getString(R.string.call_number_prefix) + " { " + phoneNumber + " }."
                + context.getResources().getString(R.string.call_confirmation_suffix));
        // Cancelable, so Back or a tap outside closes the dialog without placing a call.
        builder.setCancelable(true);

        // Set the positive and negative buttons for the popup.
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_confirm),
                (dialogInterface, which) -> AppUtils.onCallPositive(context, phoneNumber, dialogInterface, which));

        builder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel),
                (dialogInterface, which) -> AppUtils.dismissCallDialog(dialogInterface, which));

        // Create and show the alert popup.
        AlertDialog alertDialog = builder.create();
        // show() must come before getButton and findViewById, because the button and message views
        // do not exist until the dialog is created.
        alertDialog.show();
        TextView yesBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        yesBtn.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.dialog_positive_text));
        yesBtn.setTextAppearance(context, R.style.dialog_button_text);
        TextView noBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        noBtn.setTextAppearance(context, R.style.dialog_button_text);
        noBtn.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.dialog_negative_text));
        // android.R.id.message reaches the framework's message view so it can take the app's text
        // style.
        TextView msgTxt = alertDialog.findViewById(android.R.id.message);
        msgTxt.setTextAppearance(context, R.style.dialog_message_text);
    }

    /**
     * Shows a message with one OK button that only dismisses. Styling follows the same
     * show-then-restyle order as the call dialogs.
     */
    public static void showMessageDialog(String message, Context context) {
        AlertDialog.Builder builder;
        if(AppUtils.isDarkMode(context)) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        // Set up the alert builder.
        builder.setMessage(message);
        builder.setCancelable(true);

        // Set the positive button for the popup.
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_ok),
                (dialogInterface, which) -> AppUtils.dismissAlertDialog(dialogInterface, which));

        // Create and show the alert popup.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView yesBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        yesBtn.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.dialog_positive_text));
        yesBtn.setTextAppearance(context, R.style.dialog_button_text);
        TextView msgTxt = alertDialog.findViewById(android.R.id.message);
        msgTxt.setTextAppearance(context, R.style.dialog_message_text);
    }

    /**
     * Same layout as showCallConfirmation but with the warning suffix, and Confirm goes through
     * onDialPositive to dialPhoneNumber.
     */
    public static void showCallWarning(Context context, long phoneNumber) {
        AlertDialog.Builder builder;
        if(AppUtils.isDarkMode(context)) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        // Set up the alert builder.
        builder.setMessage(context.getString(R.string.call_number_prefix) + " { " + phoneNumber + " }."
                + context.getResources().getString(R.string.call_warning_suffix));
        builder.setCancelable(true);

        // Set the positive and negative buttons for the popup.
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_confirm),
                (dialogInterface, which) -> AppUtils.onDialPositive(context, phoneNumber, dialogInterface, which));

        builder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel),
                (dialogInterface, which) -> AppUtils.dismissCancelDialog(dialogInterface, which));

        // Create and show the alert popup.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView yesBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        yesBtn.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.dialog_positive_text));
        yesBtn.setTextAppearance(context, R.style.dialog_button_text);
        TextView noBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        noBtn.setTextAppearance(context, R.style.dialog_button_text);
        noBtn.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.dialog_negative_text));
        TextView msgTxt = alertDialog.findViewById(android.R.id.message);
        msgTxt.setTextAppearance(context, R.style.dialog_message_text);
    }
    /**
     * OK is a neutral rather than a positive button, so the restyling looks it up with
     * BUTTON_NEUTRAL. Cancelability is left at the builder's default.
     */
    public static void showNeutralMessageDialog(Context context, String message) {
        AlertDialog.Builder builder;
        if(AppUtils.isDarkMode(context)) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        // Set up the alert builder.
        builder.setMessage(message);
        builder.setNeutralButton(context.getResources().getString(R.string.dialog_ok),
                (dialogInterface, which) -> AppUtils.dismissNeutralDialog(dialogInterface, which));

        // Create and show the alert popup.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView okBtn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        okBtn.setTextAppearance(context, R.style.dialog_button_text);
        okBtn.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.dialog_positive_text));
        TextView msgTxt = alertDialog.findViewById(android.R.id.message);
        msgTxt.setTextAppearance(context, R.style.dialog_message_text);
    }

    /**
     * Decodes the logo and scales x by -1 to flip it left to right, with filtering enabled for the
     * transformed copy.
     */
    public static Bitmap getMirroredLogo(Context context) {
        Bitmap original = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo);
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                original.getHeight(), matrix, true);
    }

    public static Bitmap getGenderIcon(Context context, String gender) {
        // Only "m" in either case selects the male icon. Any other value, including an empty
        // string, gets the female icon, and null throws.
        if(gender.equalsIgnoreCase("m")) {
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.gender_icon_male);
        }
        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.gender_icon_female);
    }

    public static Bitmap getGenderAvatar(Context context, String gender) {
        // Same rule as getGenderIcon: "m" or "M" gives the male avatar, and anything else gives
        // the female one.
        if(gender.equalsIgnoreCase("m")) {
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.avatar_male);
        }
        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.avatar_female);
    }

    public static String getCurrentLanguage() {
        // Returns the default locale's language code, such as "en" or "ar".
        return Locale.getDefault().getLanguage();
    }

    public static int getTileSizePx(Context context) {
        // Converts 128 dp to pixels, truncating the fraction: density 2.0 gives 256 and density
        // 1.33 gives 170.
        return (int)(128 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Last millisecond of today in the default time zone, 23:59:59.999. Together with
     * getStartOfDayMillis it bounds today inclusively.
     */
    public static long getEndOfDayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * First millisecond of today in local time, 00:00:00.000.
     */
    public static long getStartOfDayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getSelectedLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("language_prefs", Context.MODE_PRIVATE);
        // Falls back to the device's current language when no choice has been saved under the key.
        return sp.getString("LANGUAGE_SELECTED", getCurrentLanguage());
    }

    /**
     * The context must be an Activity, since any other Context throws ClassCastException at the
     * cast.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}

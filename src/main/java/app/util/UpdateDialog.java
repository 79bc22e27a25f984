package app.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import resources.StringRes;

/**
 * The forced-update prompt: shown as soon as it is created, it cannot be dismissed, and its button
 * opens the app's store page.
 */
public class UpdateDialog {

    public UpdateDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(StringRes.updateTitle)
                .setMessage(StringRes.updateMessage)
                .setCancelable(false)
                .setPositiveButton(StringRes.updateButton, (dialog, which) -> openStore(context))
                .show();
    }

    private static void openStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}

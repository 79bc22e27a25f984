/*
 * Shows a logo and loading indicator for one second, then opens the main screen if the
 * "api_auth_token" preferences hold an "access_token" key, or the login screen otherwise. The
 * constructor seeds `language` from the device. `onCreate` and `onResume` then apply the stored
 * selection through `applyLanguage`, which changes the default locale and the resources
 * configuration. The delayed navigation runs on a main-looper handler that `onDestroy` clears.
 */
package om.gov.moh.phr.activities;

import app.resources.AppLayouts;
import app.resources.AppResourceIds;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;

import app.util.AppUtils;

import java.util.Locale;

public final class Splash extends AppCompatActivity {
   public ImageView logoView;
   public AVLoadingIndicatorView indicatorView;
   /**
    * Never null: it starts as the device language and is replaced by each `applyLanguage` call.
    */
   @NonNull
   private String language;
   private Handler handler;

   public Splash() {
      // Reading the device language here needs no Context, which is not yet attached when an
      // activity is constructed.
      String deviceLanguage = AppUtils.getCurrentLanguage();
      language = deviceLanguage;
   }

   /**
    * When `recreateNeeded` is true, the screen restarts itself with the same intent so views
    * inflate in the new language; both calls in this class pass false.
    */
   private void applyLanguage(String lang, boolean recreateNeeded) {
      language = lang;
      Locale locale = new Locale(lang);
      // `Locale.setDefault` is process-wide, so later formatting anywhere in the app uses this
      // language.
      Locale.setDefault(locale);
      // make our configuration for Resources
      Configuration config = new Configuration();
      config.locale = locale;
      config.setLocale(locale);
      // update the resources' configuration
      getResources().updateConfiguration(
              config,
              getResources().getDisplayMetrics()
      );
      if (recreateNeeded) {
         Intent intent = getIntent();
         finish();
         startActivity(intent);
      }
   }

   public final AVLoadingIndicatorView getIndicatorView() {
      return this.indicatorView;
   }

   public final void setIndicatorView(@NonNull AVLoadingIndicatorView view) {
      this.indicatorView = view;
   }

   public final void setLogoView(@NonNull ImageView view) {
      this.logoView = view;
   }

   @Override
   protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String stored = AppUtils.getSelectedLanguage(getApplicationContext());
      // The stored language is applied before `setContentView`, so the layout inflates with
      // strings in the chosen language.
      this.applyLanguage(stored, false);
      setContentView(AppLayouts.activity_splash);
      final ImageView logo = this.findViewById(AppResourceIds.logo);
      this.setLogoView(logo);
      final AVLoadingIndicatorView indicator = this.findViewById(AppResourceIds.splash_indicator);
      this.setIndicatorView(indicator);
      this.getIndicatorView().show();
      // Only the key's presence is checked, not its value.
      final Intent nextIntent = this.getApplicationContext().getSharedPreferences("api_auth_token", Context.MODE_PRIVATE).contains("access_token") ? new Intent(this, MainActivity.class) : new Intent(this, LoginActivity.class);
      final Splash splash = this;
      // The handler is kept in a field so `onDestroy` can remove the pending task.
      handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new Runnable() {
         public void run() {
            // Finishing before the next screen starts keeps the splash out of the back stack.
            splash.finish();
            splash.startActivity(nextIntent);
         }
      }, 1000L);

   }

   protected void onResume() {
      super.onResume();
      String stored = AppUtils.getSelectedLanguage(getApplicationContext());
      // Re-applies the stored language each time the screen returns to the foreground, without
      // recreating it.
      this.applyLanguage(stored, false);
   }

   protected void onSaveInstanceState(@NonNull Bundle outState) {
      super.onSaveInstanceState(outState);
      // Clearing after `super` discards all saved state, including view state, so a recreated
      // splash starts fresh.
      outState.clear();
   }

   @Override
   protected void onDestroy() {
      if (handler != null) {
         // Passing null removes every pending message, so a splash destroyed within the second
         // never launches the next screen.
         handler.removeCallbacksAndMessages(null);
      }
      super.onDestroy();
   }
}

/*
 * Decides whether the running app may use this library by checking its package name against a
 * fixed list, built once when the class initializes. Companion holds the check.
 */
package com.jalronex.core.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Used to check whether if library supports to the client calling it
 *
 * @property Companion to hold static functions
 */
public final class LibrarySupport {
   private static final List<String> appList;
   public static final Companion Companion = new Companion();

   private final String TAG = "LibrarySupport";


   public static final class Companion {
      private Companion() {
      }

      /**
       * Returns true only when the package name equals an entry exactly and in the same case, so a
       * prefix or suffix variant of a listed name is rejected.
       */
      public final boolean checkClientValidity(@NotNull Context context) {
         return LibrarySupport.appList.contains(context.getPackageName());
      }

      @NotNull
      public final String libraryVersion() {
         return "null";
      }
   }

   static {
      // This is a fixed-size list, so adding an app means editing this call; calling add on it
      // throws.
      appList = Arrays.asList("com.jalronex.vconsol",
              "com.vc.alpha",
              "com.vconsol.beta",
              "com.vc.cag",
              "com.vconsol.meity",
              "com.vc.barc",
              "com.vc.eck",
              "com.vc.kseb",
              "com.vc.mppolicevc",
              "com.vc.bangabandhu",
              "com.jalronex.vmeet",
              "com.vc.hckerala.alpha",
              "com.vc.hckerala",
              "com.vc.hckerala.beta",
              "com.vc.mphc", "com.vc.court.demo", "com.vc.hckarnataka", "com.vc.hc.karnataka", "com.lakshyaclasses.vconsol",
              "com.vc.judex", "com.em.pro", "com.vc.gmeet", "com.vc.techsariga", "com.jalronex.vconsoldemo"
              , "om.gov.moh.phr","com.techgentsia.konsult"
              );
   }
}

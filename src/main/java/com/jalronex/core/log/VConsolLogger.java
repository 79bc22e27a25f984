/*
 * Sends each message to android.util.Log under one fixed tag as "label : msg", with debug, error,
 * info and warning variants. The three-argument printe also logs the exception's stack trace.
 */
package com.jalronex.core.log;

import android.util.Log;

public class VConsolLogger {

   private static final String TAG = "VConsolLogger";

   public static void print(String label, String msg) {
      Log.d(TAG, label + " : " + msg);
   }

   public static void printe(String label, String msg) {
      Log.e(TAG, label + " : " + msg);
   }

   public static void printi(String label, String msg) {
      Log.i(TAG, label + " : " + msg);
   }

   public static void printw(String label, String msg) {
      Log.w(TAG, label + " : " + msg);
   }

   public static void printe(String label, String msg, Exception e) {
      Log.e(TAG, label + " : " + msg, e);
   }
}

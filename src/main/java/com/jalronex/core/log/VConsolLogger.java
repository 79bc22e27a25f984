package com.jalronex.core.log;

import android.util.Log;

/**
 * Every message is logged under one tag, in the form "label : message", with the caller's label in
 * front.
 */
public class VConsolLogger {

   private static final String TAG = "VConsolLogger";

   public static void print(String str, String msg) {
      Log.d(TAG, str + " : " + msg);
   }

   public static void printe(String str, String msg) {
      Log.e(TAG, str + " : " + msg);
   }

   public static void printi(String str, String msg) {
      Log.i(TAG, str + " : " + msg);
   }

   public static void printw(String str, String msg) {
      Log.w(TAG, str + " : " + msg);
   }

   /**
    * The exception is passed on, so its stack trace is logged with the error.
    */
   public static void printe(String str, String msg, Exception e) {
      Log.e(TAG, str + " : " + msg, e);
   }
}

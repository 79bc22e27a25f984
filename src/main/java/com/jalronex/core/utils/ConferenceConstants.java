package com.jalronex.core.utils;

/**
 * Constants related to conference
 *
 * @property ROLE_MODERATOR to set role to moderator
 * @property ROLE_GUEST to set role to guest
 */
public class ConferenceConstants {

   private static final String TAG = "ConferenceConstants";

   /**
    * These are the two role values as plain lowercase strings.
    */
   public static final String ROLE_MODERATOR = "moderator";

   public static final String ROLE_GUEST = "guest";
}

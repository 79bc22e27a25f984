package com.stfalcon.chatkit.commons.models;

/**
 * Stand-in for ChatKit's IUser (the library is not served by any registry here): the author of a
 * message. Only the members the app and the stand-in list call.
 */
public interface IUser {

    String getId();

    String getName();

    /** The avatar's address for the ImageLoader; null or empty shows no avatar. */
    String getAvatar();
}

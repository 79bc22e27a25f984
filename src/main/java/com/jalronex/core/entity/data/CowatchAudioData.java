/*
 * Holds an id, a URL and a time value for cowatch audio.
 */
package com.jalronex.core.entity.data;

/**
 * Cowatch Audio data
 *
 * */
public final class CowatchAudioData {
    private String id;
    private String url;
    private Double time;
}

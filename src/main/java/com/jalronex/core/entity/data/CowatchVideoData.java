/*
 * Shared video playback state: id, provider, url and a playback time, all starting null. The time
 * is a boxed Double, so a missing value is null rather than 0.0 and must be checked before
 * unboxing.
 */
package com.jalronex.core.entity.data;

/**
 * Cowatch Video data
 *
 * */
public final class CowatchVideoData {
    private String id;
    private String provider;
    private Double time;
    private String url;

    public final String getId() {
        return this.id;
    }

    public final String getProvider() {
        return this.provider;
    }

    public final Double getTime() {
        return this.time;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setProvider(String provider) {
        this.provider = provider;
    }

    public final void setTime(Double time) {
        this.time = time;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}

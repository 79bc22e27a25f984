/*
 * Shared image view state: a url and a zoom that stays null until set, because it is a boxed
 * Double.
 */
package com.jalronex.core.entity.data;

/**
 * Cowatch Image data
 *
 * */
public final class CowatchImageData {
    private String url;
    private Double zoom;

    public final String getUrl() {
        return this.url;
    }

    public final Double getZoom() {
        return this.zoom;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setZoom(Double zoom) {
        this.zoom = zoom;
    }
}

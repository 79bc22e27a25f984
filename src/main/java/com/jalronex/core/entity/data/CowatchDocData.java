/*
 * Shared PDF view state: document url, an optional password, and page and zoom as boxed Double
 * values.
 */
package com.jalronex.core.entity.data;

/**
 * Cowatch PDF data
 * */
public final class CowatchDocData {
    /**
     * Boxed, so null means no page was given, which differs from 0.0; unboxing a null here throws
     * NullPointerException.
     */
    private Double page;
    private String password;
    private String url;
    private Double zoom;

    public final Double getPage() {
        return this.page;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getUrl() {
        return this.url;
    }

    public final Double getZoom() {
        return this.zoom;
    }

    public final void setPage(Double page) {
        this.page = page;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setZoom(Double zoom) {
        this.zoom = zoom;
    }
}

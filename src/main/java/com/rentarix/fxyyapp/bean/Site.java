package com.rentarix.fxyyapp.bean;

/**
 * A web page the server names: its url and the query parameters it takes.
 */
public class Site {
    private String url;
    /**
     * Kept as the server sends it; nothing here parses or encodes it.
     */
    private String params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}

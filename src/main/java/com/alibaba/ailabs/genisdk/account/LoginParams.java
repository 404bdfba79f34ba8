package com.alibaba.ailabs.genisdk.account;

/**
 * The login token and the short URL of the QR sign-in now on screen.
 */
public class LoginParams {
    private String lgToken;
    private String shortUrl;

    public String getLgToken() {
        return lgToken;
    }

    public void setLgToken(String lgToken) {
        this.lgToken = lgToken;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }
}

package com.yunos.tv.kernel.protocol;

/**
 * What the result views report about a result: the foreground package, the question/answer JSON
 * and the search id.
 */
public class ProtocolUIData {
    private String packageName;
    private String protocol;
    private String searchId;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    @Override
    public String toString() {
        return "ProtocolUIData{packageName=" + packageName + ", protocol=" + protocol + ", searchId=" + searchId + "}";
    }
}

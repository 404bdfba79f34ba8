/*
 * Plain holder for the ai_cloud section of the config JSON, filled by Config.init: server, port,
 * SSL flag, protocol version and CA path.
 */
package com.alibaba.ailabs.genisdk.config;

public class ServerConfig {


    private  String server;
    private  int port;
    private  boolean useSsl;
    private  String protocolVer;
    private  String caPath;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public String getProtocolVer() {
        return protocolVer;
    }

    public void setProtocolVer(String protocolVer) {
        this.protocolVer = protocolVer;
    }

    public String getCaPath() {
        return caPath;
    }

    public void setCaPath(String caPath) {
        this.caPath = caPath;
    }

    public String getServer() {
        return server;
    }

    /**
     * The url parameter is stored unchanged as the server value that getServer returns.
     */
    public void setServer(String url) {
        this.server = url;
    }
}

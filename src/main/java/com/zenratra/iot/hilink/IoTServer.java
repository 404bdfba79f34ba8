/*
 * Holds what discovery learned about one gateway server, mainly its base apps URL and its
 * device-description XML. It talks to the server with HTTP POSTs whose URL is that base with an
 * endpoint name appended. HilinkService calls getStatus for status and list queries and
 * sendOperation for commands, while the XML helpers pull single tag values by plain string search.
 */
package com.zenratra.iot.hilink;

import com.zenratra.iot.hilink.util.HilinkLog;
import com.zenratra.iot.utils.Http;
import com.zenratra.iot.utils.HttpRespone;

import java.util.HashMap;
import java.util.Map;

public class IoTServer {

    private String m_ipAddr;
    private String m_macAddr;
    private String m_location;
    private String m_appsUrl;
    private String m_ddxml;
    /**
     * True after the full constructor; the no-argument constructor leaves it false until setFound
     * is called.
     */
    private boolean found;
    private String m_stopEndPoint;
    private int m_wakeUpTimeout;

    /**
     * Command kinds passed as sendCommand's typ; ON and OFF (0 and 3) add one extra header with an
     * empty value.
     */
    private final int COMMAND_ON = 0;
    private final int COMMAND_STATUS = 1;
    private final int COMMAND_DELETE = 2;
    private final int COMMAND_OFF = 3;

    /**
     * Returns the text between the first <UDN> and the first </UDN>, with no trimming or XML
     * parsing. It returns null when the XML is null or empty, or when either tag is missing.
     */
    public String getUuid() {
        String UUID = null;
        if (null == this.m_ddxml || this.m_ddxml.isEmpty()) {
            HilinkLog.e("m_ddxml is null");
            return UUID;
        }

        int end, begine;
        begine = this.m_ddxml.indexOf("<UDN>");
        if (begine < 0) {
            HilinkLog.e("Cannot find UDN");
            return UUID;
        }
        begine += "<UDN>".length();

        end = this.m_ddxml.indexOf("</UDN>");
        if (end < 0) {
            HilinkLog.e("Cannot find </UDN>");
            return UUID;
        }

        UUID = this.m_ddxml.substring(begine, end);
        return UUID;
    }

    /**
     * Extracts friendlyName by the same string search; unlike getUuid, an empty XML string is not
     * rejected up front and simply fails the tag search.
     */
    public String getFriendlyName() {
        String friendlyName = null;

        if (null == this.m_ddxml) {
            HilinkLog.e("xml content");
            return friendlyName;
        }

        int friendlyNameTagPos = 0;
        friendlyNameTagPos = this.m_ddxml.indexOf("<friendlyName>");
        if (friendlyNameTagPos < 0) {
            HilinkLog.e("Cannot find friendlyName tag");
            return friendlyName;
        }

        int endPos = friendlyNameTagPos;
        endPos = this.m_ddxml.indexOf("</friendlyName>");
        if (endPos < 0) {
            HilinkLog.e("cannot find friendlyName end tag");
            return friendlyName;
        }

        friendlyName = this.m_ddxml.substring(friendlyNameTagPos + "<friendlyName>".length(),
                endPos);
        return friendlyName;
    }

    public String getLocation() {
        return m_location;
    }

    public String getIpAddress() {
        return m_ipAddr;
    }

    public String getAppsUrl() {
        return this.m_appsUrl;
    }

    public String getMacAddress() {
        return this.m_macAddr;
    }

    /**
     * POSTs content to url through Http.Post and returns the response as is; the header map stays
     * null unless typ is 0 or 3.
     */
    public HttpRespone sendCommand(String url, int typ, String content) {

        Map<String, String> header = null;

        if (typ == COMMAND_ON || typ == COMMAND_OFF) {
            header = new HashMap<String, String>();
            header.put("Expect:", "");
        }

        HilinkLog.d("<IoTServer>[sendCommand] url : " + url + " payload : " + content);
        HttpRespone respose = Http.Post(url, content, header);
        HilinkLog.d("<IoTServer> [sendCommand] " + respose);
        return respose;

    }

    /**
     * Builds the URL by plain concatenation, e.g. the apps URL + "command", so m_appsUrl must
     * already end where the endpoint name begins. It always sends typ 0 and returns 0 whatever the
     * response.
     */
    public int sendOperation(String device, String payload) {

        String device_url = "";
        device_url += this.m_appsUrl;
        device_url += device;
        sendCommand(device_url, 0, payload);
        return 0;
    }

    public IoTServer(String location, String appsUrl, String dd_xml, String macAddr,
            int wake_up_timeout) {
        m_location = location;
        m_appsUrl = appsUrl;
        found = true;
        m_ddxml = dd_xml;
        this.m_macAddr = macAddr;
        this.m_wakeUpTimeout = wake_up_timeout;
    }

    public IoTServer() {

    }

    public void setFound(boolean b) {
        found = b;
    }

    public boolean isFound() {
        return found;
    }

    /**
     * Sends an empty POST body with typ 1 to the apps URL + device, e.g. "status" or "list" from
     * HilinkService.
     */
    public HttpRespone getStatus(String device) {

        String device_url = "";
        String payLoad = "";
        device_url += this.m_appsUrl;
        device_url += device;
        HilinkLog.d("<IoTServer>[getStatus] deviceUrl : " + device_url);
        HttpRespone res = sendCommand(device_url, 1, payLoad);
        return res;
    }
}

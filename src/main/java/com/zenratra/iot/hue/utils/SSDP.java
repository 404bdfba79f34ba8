/*
 * Finds a device on the local network by SSDP: it multicasts an M-SEARCH request over UDP and
 * turns the first matching reply's LOCATION header into a base URL ending in "/api". ssdpDiscover
 * drives the whole exchange. ssdpInit builds a context holding the socket and search settings,
 * ssdpSend transmits the request, ssdpRecv reads replies and records the result in the context,
 * and ssdpDestroy closes the socket. The context is shared mutable state: ssdpSend raises its
 * timeout, and ssdpRecv sets its location and state, which ssdpDiscover polls to decide when to
 * stop retrying.
 */
package com.zenratra.iot.hue.utils;

import android.os.SystemClock;

import com.zenratra.iot.utils.Strings;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public final class SSDP {

    /**
     * Placeholder state and timeout for a context before ssdpInit fills it in.
     */
    public static final int UNKOWN = -1;
    /**
     * Receive buffer size; DatagramPacket drops any bytes of a longer datagram beyond this length.
     */
    public static final int BUF_SZ = 1536;
    public static final int LOC_SZ = 256;
    /**
     * Values of ssdp_ctx_t.ssdp_state: ssdpInit sets DISCOVERING, and ssdpRecv switches to
     * DISCOVERED once it stores a location.
     */
    public static final int DISCOVERING = 0;
    public static final int DISCOVERED = 1;
    public static final int SSDP_PORT = 1900;
    public static final int SSDP_BIND_PORT = 50061;
    public static final String UPNP_MCAST_ADDR = "239.255.255.250";

    public final static byte[] UPNP_MCAST_ADDR1 = new byte[]{-17,-1,-1,-6};

    public static final int SSDP_OK = 0;
    public static final int SSDP_ERR = -1;

    /**
     * Per-search state passed between the SSDP methods; as a non-static inner class it can only be
     * created through an SSDP instance, which is what ssdpInit does.
     */
    public final class  ssdp_ctx_t {
        public int ssdp_state;
        public DatagramSocket socket;
        /**
         * Receive timeout in milliseconds; it also sets the MX seconds of the request.
         */
        public int rx_timeout;
        public String dev_type;
        /**
         * Text a reply must contain to be accepted by ssdpRecv.
         */
        public String dev_tag;
        /**
         * Set by ssdpRecv to the discovered URL ending in "/api".
         */
        public String location;

        public ssdp_ctx_t() {
            this.ssdp_state   = UNKOWN;
            this.socket       = null;
            this.rx_timeout   = UNKOWN;
            this.dev_type     = "";
            this.dev_tag      = "";
            this.location     = "";
        }

        @Override
        public String toString() {
            // Returns an empty string while no socket is open.
            String info = "";
            if (this.socket == null) {
                HueLog.e("<ssdp_ctx_t>[toString] socket is null");
            } else {
                info = "ssdp_state:" + this.ssdp_state + " socket info :( " +  this.socket.getChannel() + ",," +
                        this.socket.getPort() + ") rx_timeout: " + this.rx_timeout + ", dev_type: " + this.dev_type +
                        ",dev_tag: " + this.dev_tag + ",location: " + this.location;
            }

            return info;
        }
    }

    /**
     * Creates a DISCOVERING context bound to a fresh UDP socket, or returns null if the socket
     * cannot be opened; ssdpSend treats a null context as a failed send.
     */
    public ssdp_ctx_t ssdpInit(int rx_timeout, String dev_type, String dev_tag) {

        HueLog.d("<SSDP>[ssdpInit] begin");

        DatagramSocket lSocket = null;
        ssdp_ctx_t ctx = new ssdp_ctx_t();

        ctx.socket = null;

        ctx.rx_timeout = rx_timeout;
        ctx.dev_type   = dev_type;
        ctx.dev_tag    = dev_tag;
        ctx.ssdp_state = DISCOVERING;

        try {
            // An ephemeral port: the hilink listener holds SSDP_BIND_PORT, and replies come back to
            // the port the search was sent from.
            lSocket = new DatagramSocket();
        } catch (SocketException e) {
            HueLog.e("<SSDP>[ssdpInit]Can't open socket :" + e.getMessage());
            return null;
        }

        ctx.socket = lSocket;

        HueLog.d("<SSDP>[ssdpInit] end");
        HueLog.d("<SSDP>[ssdpInit] ctx: " + ctx.toString());

        return ctx;
    }

    /**
     * Multicasts one M-SEARCH for ctx.dev_type and returns SSDP_OK, or SSDP_ERR for a null context
     * or socket. On an address or send failure it also closes the socket, so the context cannot be
     * used again.
     */
    public int ssdpSend(ssdp_ctx_t ctx) {
        HueLog.d("<SSDP>[ssdpSend] begin");

        int ret = SSDP_ERR;
        String packet;
        InetAddress ip ;
        DatagramPacket sendPacket;

        if (ctx != null && ctx.socket != null) {

            // MX is given in whole seconds, so the timeout is raised to at least one second: 500
            // ms becomes 1000 and gives MX 1, while 2500 ms gives MX 2 by integer division. The
            // raised value is also what ssdpRecv uses as the socket timeout.
            if (ctx.rx_timeout < 1000) {
                ctx.rx_timeout = 1000;
            }

            packet = "M-SEARCH * HTTP/1.1\r\n" +
                "HOST: 239.255.255.250:1900\r\n" +
                "ST: " + ctx.dev_type + "\r\n" +
                "MAN: \"ssdp:discover\"\r\n" +
                "MX: " + (ctx.rx_timeout / 1000) + "\r\n\r\n";

            try {
                // A system property can send the search to another host; by default the standard
                // SSDP multicast address is used.
                ip = InetAddress.getByName(SystemInfo.getSystemProperty("persist.sys.iot.hue.ssdp.host", UPNP_MCAST_ADDR));
            } catch (Exception e) {
                HueLog.e("<SSDP>[ssdpSend]ssdpSend ip :" + e.getMessage());
                ctx.socket.close();
                return SSDP_ERR;
            }

            byte data[] = packet.getBytes();
            // The target port can be overridden the same way and defaults to SSDP_PORT.
            int port = Integer.parseInt(SystemInfo.getSystemProperty("persist.sys.iot.hue.ssdp.port", String.valueOf(SSDP_PORT)));
            sendPacket = new DatagramPacket(data, data.length, ip, port);

            try {
                ctx.socket.send(sendPacket);
                HueLog.d("<SSDP>[ssdpSend] packet:" + packet);
            } catch (IOException e) {
                HueLog.e("<SSDP>[ssdpSend]ssdpSend failed :" + e.getMessage());
                ctx.socket.close();
                return SSDP_ERR;
            }

            HueLog.d("<SSDP>[ssdpSend] end");
            ret = SSDP_OK;
        }
        return ret;
    }

    public String ssdpParseMsearchReply(String reply) {
        String prefix = "LOCATION: ";

        String suffix = "/description.xml";
        String location;

        if (reply == null) {
            HueLog.d("<SSDP>[ssdpParseMsearchReply] reply null");
            location = "";
        } else {
            HueLog.d("<SSDP>[ssdpParseMsearchReply] reply:\n"+reply);
            location = reply.substring(reply.indexOf(prefix)+prefix.length(), reply.indexOf(suffix)+suffix.length());
            HueLog.d("<SSDP>[ssdpParseMsearchReply] location is: "+ location + " len is :" + location.length());
        }

        return location;
    }

    /**
     * Waits for one datagram. If the context is not yet DISCOVERED and the text contains dev_tag,
     * it stores the "/api" URL and marks the context DISCOVERED. It returns BUF_SZ for any
     * datagram received, matching or not, and -1 for a null context or a receive error or timeout;
     * ssdpDiscover keeps reading while the result is positive.
     */
    public int ssdpRecv(ssdp_ctx_t ctx) {

        int ret = SSDP_ERR;

        if (ctx == null || ctx.socket == null) {
            HueLog.e("<SSDP>[ssdpRecv] ctx or socket null");
            return -1;
        }

        HueLog.d("<SSDP>[ssdpRecv] begin ctx:(" + ctx.toString() + ")");

        byte[] rx_buffer = new byte[BUF_SZ];
        DatagramPacket revp;

        try {
            revp = new DatagramPacket(rx_buffer, rx_buffer.length);
            // A value of zero or less keeps the socket's existing timeout; after ssdpSend has run,
            // the value is always at least 1000.
            if (ctx.rx_timeout > 0) {
                ctx.socket.setSoTimeout(ctx.rx_timeout);
            }
            ctx.socket.receive(revp);
        } catch (IOException e) {
            HueLog.e("<SSDP>[ssdpRecv] recv n < 0");
            return ret;
        }

        // getData hands over the full BUF_SZ array, so the received length is not used when
        // decoding.
        byte[] buff = revp.getData();
        String rx = Strings.bytesToString(buff);
        HueLog.d("<SSDP>[ssdpRecv] rx is :\r\n" + rx);

        // indexOf > 0 requires the tag to appear after the first character, and once the context
        // is DISCOVERED, later replies are only logged.
        if(ctx.ssdp_state != DISCOVERED && rx.indexOf(ctx.dev_tag) > 0) {
            String tmp;
            String location = ssdpParseMsearchReply(rx);
            int locationsize = location.length();

            if (locationsize > 0 && location != null) {
                if (locationsize > LOC_SZ) {
                    HueLog.d("<SSDP>[ssdpRecv] locationsize = " + locationsize + ", too large!");
                    locationsize = LOC_SZ;
                }

                String tail = "/description.xml";

                HueLog.d("<SSDP>[ssdpRecv] locationsize = " + String.valueOf(locationsize) + ", tail = " + tail.length());
                tmp = location.substring(0, location.length() - tail.length());
                tmp = tmp + "/api";
                HueLog.d("<SSDP>[ssdpRecv] hue bridge, tmp = " + tmp);
                ctx.location = tmp;
                ctx.ssdp_state = DISCOVERED;
                HueLog.d("<SSDP>[ssdpRecv] hue bridge, location = " + ctx.location);

                ret = buff.length;
                return ret;
            }
        }

        ret = buff.length;

        return ret;
    }

    /**
     * Each round sends a search, then reads replies until one matches, a read fails or times out,
     * or timeout_ms has passed since the send, and then sleeps 3 s. It returns ctx.location after
     * the round that finds it, null after 20 rounds without a match, and null as soon as a send
     * fails.
     */
    public String  ssdpDiscover(int timeout_ms, String dev_type, String dev_tag) {

        String location;
        int ssdp_retry = 20;
        int n;
        ssdp_ctx_t ctx = ssdpInit(timeout_ms, dev_type,dev_tag);
        double timeout = timeout_ms;
        double diff ;

        long start;
        long current;

        // ssdpSend returns SSDP_ERR for a null context, so a failed ssdpInit ends the search here
        // without ctx being dereferenced.
        while (ssdpSend(ctx) >= 0) {
            start = SystemClock.elapsedRealtime();

            do {
                n = ssdpRecv(ctx);

                if (ctx.ssdp_state == DISCOVERED) {
                    // location found, stop retrying after this round
                    ssdp_retry = 1;
                    break;
                }

                current = SystemClock.elapsedRealtime();
                diff = (double) (current - start);

                // This elapsed-time check only runs after a reply arrives; when there is no
                // traffic, the socket timeout in ssdpRecv ends the wait instead.
                if (diff >= timeout) {
                    HueLog.d("<SSDP>[ssdpDiscover] timeout for :" + timeout);
                    break;
                }
            } while (n > 0);

            // After a discovery, ssdp_retry was set to 1, so this brings it to 0 and the check
            // below returns after the 3 s pause.
            ssdp_retry--;

            try{
                Thread.sleep(3000);
            } catch(Exception e) {
                HueLog.d("%s : <SSDP>[ssdpDiscover] Thread failed :" + e.getMessage());
            }

            if (ssdp_retry <= 0){

                if (ctx.ssdp_state == DISCOVERED) {
                    HueLog.d("<SSDP>[ssdpDiscover] hue bridge location = " + ctx.location);
                    ssdpDestroy(ctx);
                    return ctx.location;

                } else {
                    HueLog.d("<SSDP>[ssdpDiscover] hue bridge location is not found");
                    ssdpDestroy(ctx);
                    return null;
                }
            }
        }

        HueLog.d("<SSDP>[ssdpDiscover] send failed");
        ssdpDestroy(ctx);

        return null;
    }

    /**
     * Closes the context's socket; a null context or socket is ignored.
     */
    public void ssdpDestroy(ssdp_ctx_t ctx) {
        if (ctx != null && ctx.socket != null) {
            ctx.socket.close();
        }
    }
}

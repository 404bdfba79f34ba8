/*
 * Assembles a LoginNotifyReq describing this device and sends it as one UDP datagram per attempt.
 * The request carries names, version and device id from SystemProUtils, the local IPv4 address,
 * and the caller's port and module id. The public sendDataByUdp makes COUNT attempts, rebuilding
 * the packet and re-reading the target-host property each time, and pauses after every attempt.
 * Each datagram goes out on its own short-lived socket.
 */
package com.alibaba.ailabs.tg.udp;

import android.content.Context;
import android.util.Log;

import com.alibaba.ailabs.tg.rmcs.utils.SystemProUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Broadcasts the login notification over UDP to the limited broadcast address (or the host the
 * setting names) on a fixed port.
 */
public class Scan {

    private static final String TAG = "Scan";
    /**
     * Default target, used when the host property is not set.
     */
    private static final String IP = "255.255.255.255";
    // Setting (system property) that points the announcement elsewhere, e.g. 127.0.0.1 in tests.
    private static final String IP_PROP = "tg.announce.host";
    private static final int PORT = 12500;
    private static final String CLIENT_TYPE = "Magicbox";
    /**
     * Pause in milliseconds between attempts; it is not a socket timeout.
     */
    private static final int TIMEOUT = 500;

    private static final int COUNT = 3;

    /**
     * Returns true only if send completes without throwing. Any error, including a host name that
     * cannot be resolved, is printed and yields false. The socket is closed in the finally block
     * on both paths.
     */
    private static boolean sendDataByUdp(String ip, int port, byte[] data, int offset, int length) {
        boolean result = false;
        Log.e(TAG, "send data length = " + length + ", host = " + ip + ", port = " + port);

        DatagramSocket senddataSocket = null;
        try {
            senddataSocket = new DatagramSocket();
            InetAddress serverAddress = InetAddress.getByName(ip);
            DatagramPacket senddataPacket = new DatagramPacket(data, offset, length, serverAddress, port);
            senddataSocket.send(senddataPacket);
            result = true;
            Log.e(TAG, "send data success");
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != senddataSocket) {
                try {
                    senddataSocket.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "send data end ");
		return result;
    }

    private static byte[] getLoginReqData(Context context, int port, int module_id) {
        LoginNotifyReq notify = new LoginNotifyReq();
        notify.dev_name = SystemProUtils.getDeviceName(context);
        notify.name = SystemProUtils.getAppName(context);
        notify.version = SystemProUtils.getAppVersionCode(context);
        notify.uuid = SystemProUtils.getDeviceID(context);
        notify.type = CLIENT_TYPE;
        notify.ip = getLocAddress();
        notify.port = port;
        notify.module_id = module_id;

        Log.d(TAG, "request data = " + notify.toString());
        // array() returns the buffer's whole backing array, so its full length is what gets sent.
        ByteBuffer buff = notify.encode();
        buff.rewind();
        return buff.array();
    }

    public static boolean sendDataByUdp(Context context, int port, int module_id) {
        Log.e(TAG, "sendDataByUdp.");
        boolean isSend = false;
        // i takes the values 2, 1 and 0, giving three rounds. The sleep follows every round,
        // including the last, so the call blocks the calling thread for at least 1.5 s. The result
        // is true if any round sent successfully.
        for (int i = COUNT; --i >= 0; ) {
            byte[] data = getLoginReqData(context, port, module_id);
            if (null != data && data.length > 0) {
                // The property is read on every round, so a changed host takes effect on the next
                // attempt.
                if (sendDataByUdp(SystemProUtils.getSystemProperties(IP_PROP, IP), PORT, data, 0, data.length)) {
                    isSend = true;
                }
            }
            try {
                Thread.sleep(TIMEOUT);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return isSend;
    }

	/**
	 * Walks every interface and each of its addresses, keeping the last non-loopback IPv4 address
	 * it meets. The choice therefore depends on enumeration order. Returns "" when no such address
	 * exists or when enumeration throws.
	 */
	private static String getLocAddress()
	{
		String ipaddress = "";
		try
		{
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements())
			{
				NetworkInterface networks = en.nextElement();
				Enumeration<InetAddress> address = networks.getInetAddresses();

				while (address.hasMoreElements())
				{
					InetAddress ip = address.nextElement();

					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress()))
					{
						ipaddress = ip.getHostAddress();
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ipaddress;
	}

}

/*
 * Finds servers over SSDP and keeps them in a map keyed by their LOCATION URL. send_mcast picks a
 * local IPv4 address, sends the M-SEARCH from port 50061 and starts a thread that clears every
 * found flag and then reads replies. Each reply that carries the bridge marker is parsed for
 * LOCATION, MAC and Timeout. updateServerList either fetches details over HTTP for a new location
 * or marks a known one as found. handl_mcast separately listens forever and calls statusReport on
 * marked packets. The receive thread reaches this object through the static instance, so a
 * ServerDiscovery must be constructed before any search.
 */
package com.zenratra.iot.hilink;

import com.zenratra.iot.hilink.util.HilinkLog;
import com.zenratra.iot.utils.Http;
import com.zenratra.iot.utils.HttpRespone;
import com.zenratra.iot.utils.Strings;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServerDiscovery {
	/**
	 * Each constructor call overwrites this, so instance() returns the newest object, or null
	 * before any exists.
	 */
	private static ServerDiscovery sDiscovery = null;
	/**
	 * The HOST header stays fixed even when the host or port settings redirect where the packet is
	 * sent.
	 */
	private static String ssdp_msearch = "M-SEARCH * HTTP/1.1\r\n" +
			"HOST: 239.255.255.250:1900\r\n" +
			"MAN: \"ssdp:discover\"\r\n" +
			"MX: 10\r\n" +
			"ST: urn:zenratra:iotdevice:service\r\n\r\n";
	private static String SSDP_SERVER_IP = "239.255.255.250";
	// settings that point the search and the listener elsewhere (a unicast address joins no group)
	private static final String SSDP_HOST_SETTING = "persist.sys.iot.hilink.ssdp.host";
	private static final String SSDP_PORT_SETTING = "persist.sys.iot.hilink.ssdp.port";

	/**
	 * Reads need no lock, while mServrLock keeps check-then-insert in updateServerList and the
	 * flag reset in resetDiscovery from interleaving.
	 */
	private Map<String, IoTServer> mServermap = new ConcurrentHashMap<String, IoTServer>();
	/**
	 * Default only; send_mcast prefers SSDP_PORT_SETTING.
	 */
	private int SSDP_PORT = 1900;
	private Lock mServrLock = new ReentrantLock();

	public ServerDiscovery() throws IOException{
		sDiscovery = this;
	}

	/**
	 * Returns null instead of propagating an IOException from the constructor.
	 */
	public static ServerDiscovery create()
	{
		ServerDiscovery ins = null;
		try {
			ins = new ServerDiscovery();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ins;
	}

	public static ServerDiscovery instance(){
	    return sDiscovery;
    }

    static String getDeviceURL(String tmp) {
        String res = null;
        String[] szBuf = tmp.split("\r\n");
        for (int i = 0; i < szBuf.length; i++) {
            HilinkLog.d("<ServerDiscovery>[getDeviceURL] szBuf " + szBuf[i]);
            int index = szBuf[i].indexOf("Device-URL");
            if (index >= 0) {
                res = szBuf[i].substring(index + 11, szBuf[i].length() - 1);
                break;
            }
        }
        HilinkLog.d("<ServerDiscovery>[getDeviceURL] " + res);
        return res;
    }

    static String getLocation(String tmp) {
        String res = null;
        String[] szBuf = tmp.split("\r\n");
        for (int i = 0; i < szBuf.length; i++) {
            int index = szBuf[i].indexOf("LOCATION: ");
            if (index >= 0) {
                res = szBuf[i].substring(index + 10);
                break;
            }
        }
        return res;
    }

    /**
     * Returns a fresh snapshot, so callers may change the list without touching the map; order
     * follows map iteration.
     */
    public List<IoTServer> getServerList(){
		List<IoTServer> list = new ArrayList<IoTServer>();
		list.clear();
		for (IoTServer server : mServermap.values()) {
			list.add(server);
		}
		HilinkLog.d("<ServerDiscovery>[getServerList] list size: " + list.size());
		return list;
	}

    /**
     * Matches the friendly name case-insensitively and returns the first hit or null; the found
     * flag is not checked, so servers that missed the last search are still returned.
     */
    public IoTServer getServer(String serverName){
        Iterator<IoTServer> iterator = mServermap.values().iterator();

        while (iterator.hasNext()){
			IoTServer server = iterator.next();
			String name = server.getFriendlyName();
			if (name == null){
				HilinkLog.e("<ServerDiscovery>[getServer] name is null");
				continue;
			}
			HilinkLog.d("<ServerDiscovery>[getServer] name is :(" + name + " )serverName: (" + serverName + ")");
			if(name.equalsIgnoreCase(serverName)){
				HilinkLog.e("<ServerDiscovery>[getServer] server is founded: " + server.isFound());
				return server;
			}
        }

        HilinkLog.e("<ServerDiscovery>[getServer] server map cannot find server" + serverName);
		return null;
	}
    /**
     * Works on the text after the first "WAKEUP:"; e.g. "WAKEUP:MAC=aa:bb;Timeout=30\r\n" gives
     * "aa:bb"; any missing marker yields "".
     */
    static String getMac(String tmp) {
        String res = "";
        int startPos = 0;
        String subStr = "";
        startPos = tmp.indexOf("WAKEUP:");
        if (startPos >= 0) {
            subStr = tmp.substring(startPos + 7);
            startPos = subStr.indexOf("MAC=");
            if (startPos < 0) {
                HilinkLog.d("Cannot find mac tag");
            } else {
                startPos = startPos + 4;
                // The ';' is looked up from the start of the WAKEUP text, not from after "MAC=".
                int endPos = subStr.indexOf(";");
                if (endPos <= 0) {
                    HilinkLog.d("Cannot find end ;");
                } else {
                    res = subStr.substring(startPos, endPos);
                }
            }
        }
        return res;
    }

    /**
     * Same scan as getMac but ends at the first CRLF, so the example there gives 30; missing
     * markers give 0, and non-numeric text throws NumberFormatException.
     */
    static int getTimeout(String tmp) {
        int timeOut = 0;
        int startPos = 0;
        startPos = tmp.indexOf("WAKEUP:");
        if (startPos >= 0) {
            String subStr = tmp.substring(startPos + 7);
            startPos = subStr.indexOf("Timeout=");
            if (startPos < 0) {
                HilinkLog.d("Cannot find timeout tag");
            } else {
                startPos = startPos + 8;
                int endPos = subStr.indexOf("\r\n");
                if (endPos <= 0) {
                    HilinkLog.d("Cannot find end ;");
                } else {
                    timeOut = Integer.parseInt(subStr.substring(startPos, endPos));
                }
            }
        }
        return timeOut;
    }


	/**
	 * Bytes are decoded with the platform charset; replies without the bridge marker are ignored,
	 * and a null location is rejected later in updateServerList.
	 */
	void processServer(byte[] response) {
	    String tmp = new String(response);
        if (tmp.indexOf("zenratra:iotdevice:bridge") >= 0) {
            String location = this.getLocation(tmp);
            String server = location;
            HilinkLog.d("ServerDiscovery::FOUND server:" + server);
            String mac = getMac(tmp);
            int timeOut = getTimeout(tmp);
            updateServerList(server, mac, timeOut);
        }
    }

	/**
	 * appUrl comes from the response's Device-URL header and ddxml from the body; a null server
	 * returns null.
	 */
	static HilinkServerInfo getServerInfo(String server) {
        HilinkServerInfo serInfo = null;
        if (server == null) {
            HilinkLog.e("[getServerInfo ] param error");
        } else {
            serInfo = new HilinkServerInfo();
            HttpRespone res = Http.getResopne(null, server, null);
            String header = res.Header2String();
            if (header == null) {
                HilinkLog.e("[getServerInfo :]header is null");
            } else {
                HilinkLog.d("header is " + header);
                serInfo.appUrl = getDeviceURL(header);
            }
            serInfo.ddxml = res.getResponseBody();

            HilinkLog.d("<ServerDiscovery>[getServerInfo] serInfo appUrl :" + serInfo.appUrl + "+serInfo.ddxml :" + serInfo.ddxml);
        }
        return serInfo;
    }

    protected void updateServerList(String server, String mac, int timeOut) {
        HilinkServerInfo serInfo = null;
        if (server == null) {
            HilinkLog.e("<ServerDiscovery>[updateServerList] server location is null");
            return;
        }
        // Holding the lock across the check and the insert means two receive threads cannot both
        // fetch and add the same location; the HTTP request runs inside the lock, so
        // resetDiscovery waits for it.
        mServrLock.lock();
        try {
            boolean isFound = mServermap.containsKey(server);
            if (isFound == false) {
                serInfo = getServerInfo(server);
                mServermap.put(server, new IoTServer(server, serInfo.appUrl, serInfo.ddxml, mac, timeOut));
            } else {
                // Known servers only get their flag set; a new MAC or timeout in the reply is not
                // stored.
                mServermap.get(server).setFound(true);
            }
        } finally {
            mServrLock.unlock();
        }
    }
	
	void resetDiscovery() {
		mServrLock.lock();
 		for(IoTServer server:mServermap.values()) {
 			server.setFound(false);
 		}
 		mServrLock.unlock();
	}

    /**
     * retryCnt never resets, so the loop ends after five failed receives in total, including the
     * one-second timeouts set in send_mcast; a steady stream of replies keeps it running.
     */
    protected void receiveResponses(MulticastSocket s) {
        byte[] buf = new byte[1024];
        DatagramPacket dataPacket = new DatagramPacket(buf, buf.length);
        int retryCnt = 0;

        while (retryCnt < 5) {
            try {
                // receive shrinks the length to the last packet, so it must be widened again
                // before each call.
                dataPacket.setLength(buf.length);
                s.receive(dataPacket);
                String data = new String(dataPacket.getData(), 0, dataPacket.getLength());
                HilinkLog.d("qlq receiveResponses " + data);
                // Copying only the received length keeps bytes from an earlier, longer packet out
                // of the parse.
                ServerDiscovery.instance().processServer(Arrays.copyOf(dataPacket.getData(), dataPacket.getLength()));
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                retryCnt++;
                HilinkLog.d("receive retry cnt " + retryCnt);
            }
        }

    }

	
	/**
	 * Blocks forever, so it needs its own thread; receive errors and timeouts just loop, and only
	 * setup or processing exceptions end it and close the socket.
	 */
	public void handl_mcast(HilinkService hilinkservice){
		MulticastSocket multiSock = null;
		try {
			InetAddress inetAddress = InetAddress.getByName(SystemInfo.getSystemProperty(SSDP_HOST_SETTING, SSDP_SERVER_IP));
			NetworkInterface.getByName("net4");
			multiSock = new MulticastSocket(50061);
			multiSock.setReuseAddress(true);
			// TTL 1 keeps traffic on the local subnet; setLoopbackMode(true) asks the socket not
			// to loop back its own multicast.
			multiSock.setTimeToLive(1);
			multiSock.setLoopbackMode(true);
			multiSock.setSoTimeout(1000);
			// A unicast override joins no group and the socket just listens on the port.
			if (inetAddress.isMulticastAddress()) {
				multiSock.joinGroup(inetAddress);
			}

			byte[] buf = new byte[4096];
			DatagramPacket dataPacket = new DatagramPacket(buf, buf.length);

			while (true) {
				try {

					dataPacket.setLength(buf.length);
					multiSock.receive(dataPacket);
				} catch (IOException e) {
					continue;
				}
				if (dataPacket.getLength() < 0){
					HilinkLog.e("<ServerDiscovery>[handl_mcast] data lenghth < 0");
				}
				byte []szBuf = Arrays.copyOf(dataPacket.getData(), dataPacket.getLength());
				String recvPack = Strings.bytesToString(szBuf);

				// Any packet with the bridge marker triggers a status report; a null service skips
				// it without ending the loop.
				if(recvPack.indexOf("zenratra:iotdevice:bridge") >= 0){
					if(hilinkservice == null) {
						HilinkLog.e("<ServerDiscovery>[handl_mcast] hilinkservice null");
						continue;
					}
					hilinkservice.statusReport();
				}else{
					HilinkLog.e("<ServerDiscovery>[handl_mcast] recv packet is " + recvPack);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (multiSock != null) {
				multiSock.close();
			}
		}
	}


    public void send_mcast() {
		HilinkLog.d("<ServerDiscovery>[send_mcast]send_mcast");

        try {
            InetAddress inetAddress = InetAddress.getByName(SystemInfo.getSystemProperty(SSDP_HOST_SETTING, SSDP_SERVER_IP));
            // A non-numeric port setting throws here and is caught by the outer handler, so
            // nothing is sent.
            int port = Integer.parseInt(SystemInfo.getSystemProperty(SSDP_PORT_SETTING, String.valueOf(SSDP_PORT)));
            InetAddress findAddr = null;
			Enumeration<NetworkInterface> net_interfaces = NetworkInterface.getNetworkInterfaces();

			// Pick the first non-loopback IPv4 address to send the search from
			while(net_interfaces.hasMoreElements()){
				HilinkLog.d("<ServerDiscovery>[send_mcast] hasMoreElements");
				NetworkInterface temp = net_interfaces.nextElement();
				Enumeration<InetAddress>  NifAddrs = temp.getInetAddresses();

				while (NifAddrs.hasMoreElements()) {
					InetAddress addr = NifAddrs.nextElement();
					if(!(addr instanceof Inet4Address)){
						HilinkLog.d("<ServerDiscovery>[send_mcast] inet 6 address " + addr.getHostAddress() + " " + addr.getHostName());
						continue;
					}

                    HilinkLog.d("<ServerDiscovery>[send_mcast] local address " + addr.getHostAddress()+ " " + addr.getHostName());

					if(!addr.getHostAddress().equals("127.0.0.1")){
						findAddr = addr;
					}
					break;
				}
				if(findAddr != null){
					HilinkLog.d("<ServerDiscovery>[send_mcast] local address " + findAddr.getHostAddress());
					break;
				}
			}
			// With no usable address the method returns without sending or starting a thread.
			if (findAddr == null) {
				HilinkLog.d("<ServerDiscovery>[send_mcast] netif null");
				return;
			}

            MulticastSocket multiSocket = new MulticastSocket(50061);
			// Until the thread starts, this method owns the socket and closes it in finally;
			// afterwards the thread closes it.
			boolean started = false;
			try {
			multiSocket.setInterface(findAddr);
			multiSocket.setReuseAddress(true);
			multiSocket.setTimeToLive(1);
			multiSocket.setSoTimeout(1000);
			if (inetAddress.isMulticastAddress()) {
				multiSocket.joinGroup(inetAddress);
			}
			DatagramPacket dataPacket = new DatagramPacket(ssdp_msearch.getBytes(), ssdp_msearch.getBytes().length, inetAddress, port);
			try {
				String buffer = new String(dataPacket.getData());
	                    	HilinkLog.d("<ServerDiscovery>[send_mcast] send ssdp " + buffer);
				// A failed send is only logged, and the receive thread still starts.
				multiSocket.send(dataPacket);
			} catch (IOException e) {
				e.printStackTrace();
			}


			Thread th = new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						// Flags are cleared first, so after this round only servers that answered
						// again are marked found.
						ServerDiscovery.instance().resetDiscovery();
						receiveResponses(multiSocket);
					} finally {
						multiSocket.close();
					}
				}
			};
			th.start();
			started = true;
			} finally {
				if (!started) {
					multiSocket.close();
				}
			}


        } catch (Exception e) {
        	e.printStackTrace();
        }

    }
	
	/**
	 * Starts one search round and returns once the thread is running; results fill the map
	 * asynchronously.
	 */
	public void init() {
        this.send_mcast();
	}
}

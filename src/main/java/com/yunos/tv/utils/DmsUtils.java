/*
 * Broadcasts Wi-Fi credentials, a user id and a token over UDP by carrying each payload byte in
 * the length of a datagram rather than in its contents. startProvision stores the four strings and
 * schedules SenderTimerTask every 410 ms. Each run rebuilds sendDataByte through packetData, which
 * packs the SSID through packSSID and sets flags through getFlagByte. It then sends start frames,
 * one frame per payload byte, and sync frames. startReceiving polls a socket on the same port
 * every 40 ms and logs received lengths. The single instance holds the sockets, timers and
 * frameBuffer that all of these share.
 */
package com.yunos.tv.utils;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class DmsUtils {
	
	/**************************Send  part**************************/
	private static String UDP_ADDR = "255.255.255.255";  //Broadcast mode.255.255.255.255
	/**
	 * Port used both as the broadcast destination and as the local port the receiver binds.
	 */
	private static int UDP_PORT = 50000; //The destination port
	private final String TAG = "#DmsUtils#";
	private static DmsUtils instance = null; 
	private DatagramSocket sendSocket;
	/**
	 * Guards startProvision so a second call while sending is ignored until stopProvision clears
	 * it.
	 */
	private Boolean isProvisioning = false;
	private Timer sendTimer = null;
	private Timer receiveTimer = null;
	private String ssid;
	private String password;
	private String usrId;
	private String token;
	
	/**************************Receive part************************/
	private DatagramSocket receiverSocket;
	//Open the frame
	private final int FRAME_START = 1248; 
	//Send the SYN frame
	private final int SYN_FRAME_START = 992; 
	//Send cache data
	private byte[] sendDataByte = new byte[200];
	//Frame buffer used for sending and receiving; the data is carried by the frame length
    private byte frameBuffer[] =  new byte[1500];
    /**
     * Set by packSSID and read by getFlagByte, so packSSID must run before the flag byte is
     * written.
     */
    private boolean isChinessSSID = false;
	
	/**
	 * get singleton instance for DmsUtils.
	 * @return instance for DmsUtils.
	 */
	public static DmsUtils getInstance(){
		// Not synchronized, so the lazy check assumes callers reach it from one thread.
		if (instance == null){
			instance = new DmsUtils();
		}
		return instance;
	}
	
	private DmsUtils(){
	}
	
	/**
	 * stop DMS provision.
	 */
	public void stopProvision(){
		Log.d(TAG, "stopProvision()");
		// Cancelling and nulling the timer makes startProvision create a fresh Timer, because a
		// cancelled Timer cannot schedule again.
		if (sendTimer != null) {
			sendTimer.cancel();
			sendTimer = null;
		}
		if(sendSocket != null){
			// The closed socket is replaced on the next sender run, which checks isClosed.
			sendSocket.close();
		}
		isProvisioning = false;	
	}
	
	/**
	 * start DMS provision.
	 * @param ssid -- SSID for that you want DMS to connect
	 * @param password -- password for that you want DMS to connect
	 * @param usrId -- user id
	 * @param token -- token
	 */
	public void startProvision(String ssid, String password, String usrId, String token){
		Log.d(TAG, "startProvision ssid = " + ssid + " ;password = ***" + " ;usrId = " + usrId + " ;token = ***");
		if(isProvisioning){
			return;
		}
		if(ssid == null || password == null || usrId == null || token == null) {
			throw new IllegalArgumentException("Some of the arguments used for WiFi config is null.");
		}
		Log.d(TAG, "startProvision()");
		isProvisioning = true;
		this.ssid = ssid;
		this.password = password;
		this.usrId = usrId;
		this.token = token;
		if (sendTimer == null) {
			sendTimer = new Timer();
		}
		// The first run starts at once and then repeats every 410 ms, resending the whole packet
		// each time.
		sendTimer.schedule(new SenderTimerTask(), 0, 410);
	}
	
	
	/**
	 * stop receive data .
	 */
	public void stopReceiving(){
		Log.d(TAG, "stopReceive()");
		if (receiveTimer != null) {
			receiveTimer.cancel();
			receiveTimer = null;
		}
		if(receiverSocket != null){
			receiverSocket.close();
		}
	}
	
	/**
	 * start receive data .
	 */
	public void startReceiving(){
		Log.d(TAG, "startReceive()");
		if (receiveTimer == null) {
			receiveTimer = new Timer();
		}
		// Each run blocks in receive until a datagram arrives, so later runs wait behind it on the
		// same timer thread.
		receiveTimer.schedule(new ReceiverTimerTask(),0,40);
	}
	
	
	private class SenderTimerTask extends TimerTask{
		@Override
		public void run() {
			packetData(ssid, password, usrId, token);
			
			InetAddress host = null;
			try {
				host = InetAddress.getByName(UDP_ADDR);
			} catch (UnknownHostException e1) {
				Log.d(this.getClass().getSimpleName(), " InetAddress.getByName() Exception.");
				e1.printStackTrace();
			}
			Log.d(this.getClass().getSimpleName(), " Host: " + host.getHostAddress().toString() + ", InetAddress " + host.toString());
			
			try {
				if (sendSocket == null || sendSocket.isClosed()) {
					sendSocket = new DatagramSocket();
				}
				sendSocket.setBroadcast(true);
				sendSocket.setReuseAddress(true);
			} catch (SocketException e1) {
				Log.d(this.getClass().getSimpleName(), " new DatagramSocket() Exception.");
				e1.printStackTrace();
			}
			
			// Three frames of length 1248 mark the start of a packet; that length lies outside the
			// data range used below.
			sendUDPFrame(FRAME_START, host);
			sendUDPFrame(FRAME_START, host);
			sendUDPFrame(FRAME_START, host);
			
			int i;
			// each data byte is encoded in the frame length, offset by a rotating index 2..9
			int sendIndex = 2;
			int sendFrameLen;
			int ndxSynBt = 0;
			// The first packet byte holds the total packet length, so the loop sends header,
			// payload and both checksum bytes; if packetData zeroed it, no data frames are sent.
			for(i = 0; i < sendDataByte.length && i < (sendDataByte[0] & 0xFF); i ++)
			{
				// Each length is slot*128 plus the byte, with the slot cycling 2..9, giving
				// lengths 256..1279; e.g. value 65 at i=0 gives 2*128+65=321, and at i=8 the slot
				// is back to 2.
				sendFrameLen = sendIndex * 128 + (sendDataByte[i] & 0xFF);	
				sendUDPFrame(sendFrameLen, host);
				
				// After every eighth byte two identical frames of 992 plus a running group count
				// are sent, e.g. 993 after bytes 0..7 and 994 after bytes 8..15.
				if(i%8 == 7)
				{
					ndxSynBt = ndxSynBt + 1;
					sendFrameLen = SYN_FRAME_START + ndxSynBt;
					sendUDPFrame(sendFrameLen, host);
					sendUDPFrame(sendFrameLen, host);
				}
				
				sendIndex++;
				if(sendIndex == 10)
					sendIndex = 2;
			}
		}
		}
	
	
	private void sendUDPFrame(int frameLen, InetAddress host){
		// Only the length matters; the first frameLen bytes of frameBuffer are sent whatever they
		// contain.
		DatagramPacket sendPacket1 = new DatagramPacket(frameBuffer, frameLen, host, UDP_PORT);
		try {
			sendSocket.send(sendPacket1);
		} catch (IOException e1) {
			Log.d("SenderTimerTask", " Socket.send() Exception.");
			e1.printStackTrace();
		}
		Log.d("SenderTimerTask", "send->" + frameLen);
	}
	
	private boolean unpacketData(byte[] msgBytes, String ssidStr, String passwordStr)
	{	
		boolean resultbool;
		byte checksum1; 
		byte checksum2; 
		
		short sum = 0;
		// Sums the first length-2 bytes of sendDataByte and compares the two 7-bit halves with the
		// last two bytes of msgBytes.
		for(int i = 0; i < msgBytes.length - 2; i++)
		{
			sum += (sendDataByte[i] & 0xFF);
		}
		checksum1 = (byte)(sum >> 7 & (0x7F));
		checksum2 = (byte)(sum & (0x7F));
		
		boolean checksum1OK = false;
		boolean checksum2OK = false;
		if(msgBytes[msgBytes.length - 2] == checksum1)
			checksum1OK = true;
		if(msgBytes[msgBytes.length - 1] == checksum2)
			checksum2OK = true;
		
		if(checksum1OK && checksum2OK)
		{
			resultbool = true;
			byte tmpFlag = msgBytes[0];
			// Bit 0 of byte 1 says whether an SSID length precedes the password length, matching
			// the flag set by getFlagByte.
			byte tmpSSdIdent = (byte)(msgBytes[1] & 0x00000001);
			if(tmpSSdIdent != 0)
			{
				int ssidLength = msgBytes[2]; 
				int passwordLength = msgBytes[3]; 
				byte[] ssid_byte = Arrays.copyOfRange(msgBytes, 4, 4 + ssidLength);
				byte[] password_byte = Arrays.copyOfRange(msgBytes, 4 + ssidLength, 4 + ssidLength + passwordLength);
				
				for(int i = 0; i < ssidLength; i++)
					ssid_byte[i] = (byte) (ssid_byte[i] + 0x20); 
				for(int j = 0; j < passwordLength; j++)
					password_byte[j] = (byte) (password_byte[j] + 0x20); 
				
				String ssidStr1 = new String(ssid_byte, 0, ssidLength);
				String passwordStr1 = new String(password_byte, 0, passwordLength);
				Log.d("ReceiverTimerTask"," ssid:" + ssidStr1 + ", password:" + passwordStr1);
			}
			else
			{
				int passwordLength = msgBytes[2]; 
				byte[] password_byte = Arrays.copyOfRange(msgBytes, 3, 3 + passwordLength);
				
				for(int j = 0; j < passwordLength; j++)
					password_byte[j] = (byte)(password_byte[j] + 0x20); 
				
				String passwordStr1 = new String(password_byte, 0, passwordLength);
				Log.d("ReceiverTimerTask"," ssid:null, password:" + passwordStr1);
			}
		}
		else
		{
			resultbool = false;
		}
		
		return resultbool;
	}
	
	private void packetData(String ssidStr, String passwordStr, String usrIdStr, String token) {
		int nBytestart = 0;
		try {

			byte[] passwordByte = passwordStr.getBytes("UTF-8");
			byte[] usrIdByte = usrIdStr.getBytes("UTF-8");
			byte[] tokenByte = token.getBytes("UTF-8");
			if (ssidStr == null || ssidStr.length() <= 0) {
				// The length byte counts 5 header bytes plus 2 checksum bytes, hence +7; e.g.
				// password 8, user id 4, token 6 gives 25.
				sendDataByte[nBytestart++] = ((byte) (passwordByte.length + 7 + usrIdByte.length + tokenByte.length));
				sendDataByte[nBytestart++] = (getFlagByte(false));
				sendDataByte[nBytestart++] = ((byte) passwordByte.length);
				sendDataByte[nBytestart++] = ((byte) usrIdByte.length);
				sendDataByte[nBytestart++] = ((byte) tokenByte.length);
				for (int i = 0; i < passwordByte.length; i++) {
					// Subtracting 0x20 maps printable ASCII 0x20..0x7E to 0..0x5E, so each value
					// fits the 128-wide slot of a frame length.
					sendDataByte[nBytestart++] = ((byte) ((passwordByte[i] & 0xFF) - 0x20));
				}
				for (int i = 0; i < usrIdByte.length; i++) {
					sendDataByte[nBytestart++] = ((byte) ((usrIdByte[i] & 0xFF) - 0x20)); 
				}
				for (int i = 0; i < tokenByte.length; i++) {
					sendDataByte[nBytestart++] = ((byte) ((tokenByte[i] & 0xFF) - 0x20));
				}

			} else {
				byte[] ssid = ssidStr.getBytes("UTF-8");
				byte[] netStrip = packSSID(ssid);
				// With an SSID the header has 6 bytes, so header plus checksum adds 8.
				sendDataByte[nBytestart++] = ((byte) (netStrip.length + 8 + passwordByte.length + usrIdByte.length + tokenByte.length));
				sendDataByte[nBytestart++] = (getFlagByte(true));
				sendDataByte[nBytestart++] = ((byte) netStrip.length);
				sendDataByte[nBytestart++] = ((byte) passwordByte.length);
				sendDataByte[nBytestart++] = ((byte) usrIdByte.length);
				sendDataByte[nBytestart++] = ((byte) tokenByte.length);
				for (int i = 0; i < netStrip.length; i++) {
					sendDataByte[nBytestart++] = netStrip[i];
				}
				for (int i = 0; i < passwordByte.length; i++) {
					sendDataByte[nBytestart++] = ((byte) ((passwordByte[i] & 0xFF) - 0x20));
				}
				for (int i = 0; i < usrIdByte.length; i++) {
					sendDataByte[nBytestart++] = ((byte) ((usrIdByte[i] & 0xFF) - 0x20));
				}
				for (int i = 0; i < tokenByte.length; i++) {
					sendDataByte[nBytestart++] = ((byte) ((tokenByte[i] & 0xFF) - 0x20));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			sendDataByte[0] = 0;
			return;
		}

		try {
			short sum = 0;
			for (int i = 0; i < nBytestart; i++) {
				sum += (sendDataByte[i] & 0x00FF);
			}
			// Sum 300 gives (300>>7)&0x7F=2 and 300&0x7F=44; both halves stay below 128.
			sendDataByte[nBytestart++] = ((byte) ((sum >> 7) & (0x7f)));
			sendDataByte[nBytestart++] = ((byte) (sum & (0x7f)));
			Log.d(TAG, "packetData() ok");
			
		} catch (Exception e) {
			e.printStackTrace();
			sendDataByte[0] = 0;
		}
	}

	/**
	 * show specified packed array in log file.
	 * @param tag 
	 * @param packedByteArray -- packed byte array which would be shown in log file.
	 */
	private void logPackedByteArray(String tag, byte[] packedByteArray){
		StringBuilder sb = new StringBuilder();
		sb.append("start");
		for (int i = 0; i < packedByteArray.length; i++) {
			// Bytes are printed as signed values, so 0xFF shows as -1.
			sb.append("-" + packedByteArray[i] + "-");
		}
		sb.append("end");
		Log.d(tag, sb.toString());
	}
	
	/**
	 * pack SSID and return it.
	 * @param ssidData -- SSID need to packed
	 * @return packed SSID
	 */
	private byte[] packSSID(byte[] ssidData) {
		byte ssid_out[] = null;
		// Returns null for an empty SSID, though packetData only calls this when the SSID is
		// non-empty.
		if (ssidData == null || ssidData.length == 0) {
			return ssid_out;
		}
		if (isSSidDataASCII(ssidData)) 
		{
			this.isChinessSSID = false;
			ssid_out = new byte[ssidData.length];
			for (int i = 0; i < ssidData.length; i++) {
				// Printable SSIDs are shifted down by 0x20 like the other fields; any other byte
				// sends the SSID to 6-bit packing.
				ssid_out[i] = (byte) ((ssidData[i] & 0x000000FF) - 0x20);
			}
		} 
		else 
		{
			this.isChinessSSID = true;
			
			// Bits are stored least significant first; the 7 extra zero entries pad the last 6-bit
			// group, e.g. 2 bytes give 16 bits, read as 3 groups using indices 0..17.
			byte[] bit8Arr = new byte[ssidData.length * 8 + 7];
			int bit8Ndx = 0;
			for (int i = 0; i < ssidData.length; i++)
			{
				bit8Arr[bit8Ndx++] = (byte)((ssidData[i]) & 0x01);
				bit8Arr[bit8Ndx++] = (byte)((ssidData[i] >> 1) & 0x01);
				bit8Arr[bit8Ndx++] = (byte)((ssidData[i] >> 2) & 0x01);
				bit8Arr[bit8Ndx++] = (byte)((ssidData[i] >> 3) & 0x01);
				bit8Arr[bit8Ndx++] = (byte)((ssidData[i] >> 4) & 0x01);
				bit8Arr[bit8Ndx++] = (byte)((ssidData[i] >> 5) & 0x01);
				bit8Arr[bit8Ndx++] = (byte)((ssidData[i] >> 6) & 0x01);
				bit8Arr[bit8Ndx++] = (byte)((ssidData[i] >> 7) & 0x01);
			}
			
			// Rounds 8*len/6 up, so 3 bytes become 4 values, each below 64.
			int nLength = (ssidData.length * 8 + 5) / 6;
			ssid_out = new byte[nLength];
		
			for(int i = 0; i < nLength; i++)
			{
				ssid_out[i] = 0x00;
				
				ssid_out[i] = (byte) (bit8Arr[i * 6 + 0] | (bit8Arr[i * 6 + 1] << 1) | (bit8Arr[i * 6 + 2] << 2) | (bit8Arr[i * 6 + 3] << 3) | (bit8Arr[i * 6 + 4] << 4) | (bit8Arr[i * 6 + 5] << 5));
			}
		}
		return ssid_out;
	}
	
	/**
	 * judge SSID data is printable ASCII or not
	 * @param ssidData -- need to be judged.
	 * @return printable ASCII or not
	 */
	private boolean isSSidDataASCII(byte[] ssidData) {
		boolean result = true;
		if (ssidData == null || ssidData.length == 0) {
			return result;
		}
		for (int i = 0; i < ssidData.length; i++) {
			int tmpb = ssidData[i] & 0x000000FF;
			if (tmpb < 0x20 || tmpb > 0x7E) {
				return false;
			}
		}
		return result;
	}
	
	private byte getFlagByte(boolean isStatickingFlag) {
		byte flag = new Byte((byte) 0);
		if (isStatickingFlag)
		{
			// Bit 0 marks that an SSID field is present; bit 0x20 marks that the SSID was packed
			// into 6-bit values.
			flag = (byte) (flag | 0x00000001);
		}
		if (isChinessSSID)
		{
			flag = (byte) (flag | 0x00000020);
		}
		return flag;
	}
	
	private class ReceiverTimerTask extends TimerTask{
		private int lastFrameLen = -1;
		private boolean isConnect = false;
		private String ssid = null;
		private String password = null;
		
		@Override
		public void run() {
			int currentFrameLen = 0;
			try {
				if (receiverSocket == null || receiverSocket.isClosed()) {
					// Binds the fixed port on the first run and again after stopReceiving closes
					// the socket; a bind failure skips this run.
					receiverSocket = new DatagramSocket(UDP_PORT);
				}
				receiverSocket.setBroadcast(true);
				receiverSocket.setReuseAddress(true);
			} catch (SocketException e1) {
				Log.d("ReceiverTimerTask", " new DatagramSocket()");
				e1.printStackTrace();
				return;
			}
			
			DatagramPacket recvPacket = new DatagramPacket(frameBuffer, frameBuffer.length);
			try {
				receiverSocket.receive(recvPacket);
			} catch (IOException e) {
				Log.d("ReceiverTimerTask", " Socket.receive()");
				e.printStackTrace();
			}
			// If receive threw, the packet keeps its initial length, so the logged value is the
			// full 1500-byte buffer size.
			currentFrameLen = recvPacket.getLength();
			Log.d("ReceiverTimerTask", " Got from "+ recvPacket.getAddress() + " : " + recvPacket.getPort() + " -> " + currentFrameLen );
		}
	}
}

/*
 * Drives one Bluetooth LE link to mesh nodes. Scanning, GATT connection, service discovery, login
 * and provisioning all go through a policy object, and characteristic reads, writes and
 * notification changes run one at a time. Two slots hold devices: mBondDevice for a node that
 * still shows the policy's default mesh name, and mMasterDevice for one whose name matches the
 * account-derived name; wherever both are set, the bond slot wins. Control flows from scan or
 * connectGatt through connect, onConnectionStateChange, onServicesDiscovered and a posted login
 * message to startLogin, then to the policy's onLogin or onUpdateMeshResult. Every disconnect or
 * link loss runs clear, which empties all command queues and both slots.
 */
package com.zenratra.iot.btmesh;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenratra.iot.btmesh.intf.IGattManagerCallback;
import com.zenratra.iot.btmesh.intf.IOemPolicyCallback;
import com.zenratra.iot.btmesh.intf.LeScanCallback;
import com.zenratra.iot.btmesh.utils.BTDevice;
import com.zenratra.iot.btmesh.utils.Command;
import com.zenratra.iot.btmesh.utils.MeshInfo;
import com.zenratra.iot.btmesh.utils.MeshLog;
import com.zenratra.iot.core.IoTServiceBase;
import com.zenratra.iot.utils.Arrays;
import com.zenratra.iot.utils.Strings;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Serves as its own GATT callback, LE scan callback and policy callback, so link events, scan
 * results and login or provisioning results all arrive on this one object and share its fields.
 */
public class BTGattManager extends BluetoothGattCallback implements IOemPolicyCallback,LeScanCallback {
	
	/**
	 * How long updateMesh waits for onUpdateMeshResult before the posted timeout message sets the
	 * mode back to MODE_AUTO_CONNECT.
	 */
	private static final int UPDATE_MESH_TIMEOUT_MS = 15000;
	
	/**
	 * Message codes that this class posts through mCallback.notifySendMessage and handles in
	 * HandlerMessage. Command codes sit just above the base and notification codes ten higher, so
	 * 1001 starts a scan and 1012 is the provisioning timeout.
	 */
	private static final int MSG_GATTMGR_BASE     = 1000;
	private static final int MSG_GATTMGR_CMD_START_SCAN         = (MSG_GATTMGR_BASE + 1);
	private static final int MSG_GATTMGR_CMD_SERVICE_DISCOVER   = (MSG_GATTMGR_BASE + 2);
	private static final int MSG_GATTMGR_CMD_LOGIN              = (MSG_GATTMGR_BASE + 3);
	private static final int MSG_GATTMGR_NOTIFY_OFFLINE_DEV     = (MSG_GATTMGR_BASE + 11);
	private static final int MSG_GATTMGR_UPDATE_MESH_TIMEOUT    = (MSG_GATTMGR_BASE + 12);
	
	private static final int GATT_PROCESS_NEXT_CMD_DELAY_MS     = 100 ;
	
	/**
	 * Provisioning progress kept in mBondStatus. onLeScan ignores default-named results while it
	 * is BST_NEW_DEVICE_SCAN_END, startScan reopens it with BST_NEW_DEVICE_SCAN_BEGIN, and clear
	 * and disconnectGatt reset it to idle.
	 */
	private static final int BST_STATE_IDLE      = 0;
	private static final int BST_NEW_DEVICE_SCAN_BEGIN = 1;
	private static final int BST_NEW_DEVICE_SCAN_END   = 2;
	private static final int BST_CONNECT_BEGIN   = 3;
	private static final int BST_CONNECTTED      = 4;
	private static final int BST_LOGIN_BEGIN     = 5;
	private static final int BST_LOGIN_SUCCESS   = 6;
	private static final int BST_LOGIN_FAILED    = 7;
	private static final int BST_REQUEST_TO_SERVER    = 8;
	private static final int BST_BOND_BEGIN   = 9;
	private static final int BST_BOND_SUCCESS = 10;
	private static final int BST_BOND_FAILED  = 11;
	
	/**
	 * Coarse link and login progress values written through setStatus.
	 */
	private static final int ST_DISCONNECTED = 0;
	private static final int ST_CONNETTING   = 1;
	private static final int ST_CONNECTED    = 2;
	private static final int ST_LOGIN_BEGIN     = 3;
	private static final int ST_LOGIN_END       = 4;
	private static final int ST_WAIT_SERVER_TO_BOND = 5;
	private static final int ST_BOND_BEGIN     = 6;
	private static final int ST_BOND_END       = 7;
	
	private IoTServiceBase mGattService;
	/**
	 * Policy object that every login, provisioning and control call below is delegated to, and
	 * that receives notified data through onNotify.
	 */
	private BTGattOemPolicy mPolicy;
	
    private BTDevice mMasterDevice;      //登陆成功的设备
    private BTDevice mBondDevice;        //当前正在配网设备
	
	private int mStatus;                   //记录当前状态
	private int mBondStatus;
	
	/**
	 * MODE_AUTO_CONNECT or MODE_BOND_LOGIN. In onLeScan it decides whether a scan result is
	 * connected as the account's node or taken for provisioning.
	 */
	private int mOpMode;
	
	private boolean mbGattProcessing = false;
	/**
	 * Set only when startScan reports that LeBluetooth started scanning. stopScan asks LeBluetooth
	 * to stop only while this is set.
	 */
	private boolean mbScanning = false;
	
	private List<BluetoothGattService> mServices;
	
	private IGattManagerCallback mCallback = null;
	private Context mContext;
	
	/**
	 * Guards mConnState. connect moves it from IDLE to CONNECTING, onConnectionStateChange to
	 * CONNECTED, and disconnect to DISCONNECTING or CLOSED; it returns to IDLE when the link
	 * drops. The next connect turns CLOSED back into IDLE. The values are bit flags but are only
	 * compared with == and !=.
	 */
	private final Object mStateLock = new Object();
	private static final int CONN_STATE_IDLE = 1;
	private static final int CONN_STATE_CONNECTING = 2;
	private static final int CONN_STATE_CONNECTED = 4;
	private static final int CONN_STATE_DISCONNECTING = 8;
	private static final int CONN_STATE_CLOSED = 16;
	
	/**
	 * Starts idle; connect opens a link only from IDLE or CLOSED.
	 */
	private int mConnState = CONN_STATE_IDLE;
	
	/**
	 * Guards processing, which is true while a read or write waits for its GATT callback, so
	 * postCommand and commandCompleted do not start a second one.
	 */
	private final Object mProcessLock = new Object();
	private Boolean processing = false;
	/**
	 * Time in ms of the last command success, error or timeout. A value of 0 means no pacing, and
	 * connect resets it so the first paced command on a new link runs at once.
	 */
	private long lastTime = 0;
	/**
	 * How long a read or write may wait for its callback before CommandTimeoutRunnable fires; a
	 * value of 0 or less disables the timeout.
	 */
	private int commandTimeoutMill = 10000;
	
	/**
	 * Commands waiting to run, taken one at a time by processCommand().
	 */
	private final Queue<CommandContext> mInputCommandQueue = new ConcurrentLinkedQueue<CommandContext>();
	/**
	 * Commands sent to the device and awaiting a result. Each read or write callback, and each
	 * synchronous failure, takes the head of this queue, so results are matched to commands purely
	 * by order.
	 */
	private final Queue<CommandContext> mOutputCommandQueue = new ConcurrentLinkedQueue<CommandContext>();;
	/**
	 * Commands held back by pacing; each post of mCommandDelayRunnable releases one.
	 */
	private final Queue<CommandContext> mDelayedCommandQueue = new ConcurrentLinkedQueue<CommandContext>();
	
	/**
	 * Both handlers use the main looper, so delayed commands and timeouts execute on the main
	 * thread.
	 */
	private final Handler mDelayHandler = new Handler(Looper.getMainLooper());;
	private final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());;
	
	private final Runnable mCommandDelayRunnable = new CommandDelayRunnable();
	private final Runnable mCommandTimeoutRunnable = new CommandTimeoutRunnable();
	
	/**
	 * Enabled notifications keyed by generateHashKey, so onCharacteristicChanged can find the
	 * command that enabled them and read its UUIDs and tag.
	 */
	private final Map<String, CommandContext> mNotificationCallbacks = new ConcurrentHashMap<String, CommandContext>();
	
	/**
	 * Starts disconnected, idle in bonding and in MODE_AUTO_CONNECT. It then creates the policy,
	 * makes this object the policy's callback and registers this object for LeBluetooth scan
	 * results.
	 */
	public BTGattManager(Context context,IGattManagerCallback cb,IoTServiceBase gattService){
		mCallback = cb;
		mContext = context;
		mMasterDevice = null;
		mBondDevice = null;
		mbGattProcessing = false;
		mbScanning = false;
		mGattService = gattService;
		mStatus     = BTGattManager.ST_DISCONNECTED;
		mBondStatus = BTGattManager.BST_STATE_IDLE;
		mOpMode = BTDevice.MODE_AUTO_CONNECT;
		
		MeshLog.d("<BTGattManager>[construtor]");

		mPolicy = new TelinkPolicy(this);
		mPolicy.setCallback(this);
		LeBluetooth.getInstance(context).setLeScanCallback(this);
	}
	
	/**
	 * Handles the codes this class posts through notifySendMessage and returns false for any other
	 * code, so the caller can pass the message on.
	 */
	public boolean HandlerMessage(Message msg){
		boolean bHandled = true;
		switch(msg.what){
		case BTGattManager.MSG_GATTMGR_CMD_START_SCAN:
			startScan(msg.arg1);
			break;
			
		case BTGattManager.MSG_GATTMGR_CMD_LOGIN:
			startLogin((BTDevice)msg.obj);
			break;

		case BTGattManager.MSG_GATTMGR_CMD_SERVICE_DISCOVER:
			// the retry that onServicesDiscovered posts when no or not all services were found
			if(((BTDevice)msg.obj).gatt != null){
				((BTDevice)msg.obj).gatt.discoverServices();
			}
			break;
			
		// Reported only while a node is logged in as master.
		case BTGattManager.MSG_GATTMGR_NOTIFY_OFFLINE_DEV:
			if(mMasterDevice != null){
				mCallback.OfflineDevNotify();
			}
			break;
			
		// Fires only if onUpdateMeshResult has not removed it within UPDATE_MESH_TIMEOUT_MS. It
		// only restores the scan mode and leaves the connection as it is.
		case BTGattManager.MSG_GATTMGR_UPDATE_MESH_TIMEOUT:

			MeshLog.e(TAG+"[HandlerMessage] MSG_GATTMGR_UPDATE_MESH_TIMEOUT");
			
			setOpMode(BTDevice.MODE_AUTO_CONNECT);
			break;

		default:
			bHandled = false;
			break;
		}
		
		MeshLog.d(TAG+"[HandlerMessage] msg=("+msg.what+"),bHandled="+bHandled);		
		return bHandled;
	}
	

	
	/**
	 * Restarts scanning in newMode. Any running scan is stopped first. If a node being provisioned
	 * still has a gatt, it is disconnected and the actual start is posted 3000 ms later; otherwise
	 * the start is posted with no delay. In the first case MODE_BOND_LOGIN is applied at once,
	 * before the posted start.
	 */
	public void scan(int newMode){
		final int CONNECT_DISCONNECT_GAP = 3000;
		if(LeBluetooth.getInstance(mContext).isScanning()){
			LeBluetooth.getInstance(mContext).stopScan();
			MeshLog.d(TAG+"[scan]already scanning,stop first");
		}
		
		if(mBondDevice != null && mBondDevice.gatt != null){
			
		    if(newMode == BTDevice.MODE_BOND_LOGIN){
		    	setOpMode(newMode);
		    }
		    disconnect(mBondDevice);
			MeshLog.d(TAG+"[scan]disconnectGatt mBondDevice");
			
			mCallback.notifySendMessage(MSG_GATTMGR_CMD_START_SCAN, newMode, 0, null, CONNECT_DISCONNECT_GAP);
		}
		else
		{
			MeshLog.d(TAG+"[scan]notifySendMessage MSG_GATTMGR_CMD_START_SCAN");
			mCallback.notifySendMessage(MSG_GATTMGR_CMD_START_SCAN, newMode, 0, null, 0);
		}
	}
	
	/**
	 * Runs from the posted start-scan message. The mode is set even if LeBluetooth fails to start,
	 * but mbScanning follows the result. In MODE_BOND_LOGIN the bond state goes to
	 * BST_NEW_DEVICE_SCAN_BEGIN, so onLeScan accepts default-named results again.
	 */
	private boolean startScan(int newMode){
		MeshLog.d(TAG+"[startScan] start newMode "+newMode);
		boolean ret = LeBluetooth.getInstance(mContext).startScan(null);
		setOpMode(newMode);
		
		if(mOpMode == BTDevice.MODE_BOND_LOGIN){
			setBondState(BST_NEW_DEVICE_SCAN_BEGIN);
		}
		MeshLog.d(TAG+"[startScan]-->ret="+ret+",mode="+mOpMode);
		mbScanning = ret?true:false;
		return ret;
	}
	
	/**
	 * Always returns 0.
	 */
	public int stopScan(){
		int ret = 0;
		if(mbScanning){
			MeshLog.d(TAG+"[stopScan] mbScanning");
			LeBluetooth.getInstance(mContext).stopScan();
		}
		
		MeshLog.d(TAG+"[stopScan]");
	
		mbScanning = false;
		return ret;
	}
	
	/**
	 * Chooses the slot for dev before connecting. A node with the default mesh name goes into
	 * mBondDevice unless the policy's mBMaterDeviceUnBonded flag is set. Any other node is
	 * connected as mMasterDevice only if its name equals the account-derived name and no different
	 * master is held. Returns -1 for a null dev or a conflicting master, and 0 otherwise,
	 * including when a name mismatch skips the connection.
	 */
	public int connectGatt(BTDevice dev){
		int ret = 0;
		if(dev == null)
		{
			MeshLog.e(TAG+"[connectGatt]error:dev is null");
			ret = -1;
		}
		else
		{
			MeshLog.d(TAG+"[connectGatt]"+"("+dev.device.getAddress()+","+(new String(dev.getMeshName()))+", opmode:"+getOpMode()+")");
			
			dev.setGattCallBack(this);
			if(mPolicy.isDefaultMeshName(dev.getMeshName())
				&& !mPolicy.mBMaterDeviceUnBonded)
			{ //未配网的灯
				mBondDevice = dev;
				connect(mContext,dev);
			}
			else
			{
				if(mMasterDevice != null && !mMasterDevice.equals(dev)){
					MeshLog.e(TAG+"[connectGatt]warning:mMasterDevice connectted,skip connectGatt");
					ret = -1;
				}
				else
				{
					MeshInfo meshInfo = getLoginNamePasswd();
					if( Arrays.equals(meshInfo.meshname, dev.getMeshName()))
					{
						mMasterDevice = dev;
						connect(mContext,dev);
					}
					else
					{
						MeshLog.d(TAG+"[connectGatt]error:skip connect invalid dev("+dev.getDeviceToken()+","+Arrays.bytesToHexString(dev.getMeshName(),",")+")");	
					}
				}
			}
		}

		return ret;
	}
	
	/**
	 * Tears down dev's link and resets the provisioning state so a later bonding scan can accept a
	 * node again; returns -1 only for a null dev.
	 */
	public int disconnectGatt(BTDevice dev){
		int ret = 0;
		
		if(dev != null){
			disconnect(dev);
			setBondState(BST_STATE_IDLE);
		}
		else
		{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Asks the policy to move the connected node dev onto the account's mesh name and password.
	 * The mode switches to MODE_BOND_LOGIN first. A zero first byte in the derived name or
	 * password aborts with only a log. Otherwise a timeout message is posted, which
	 * onUpdateMeshResult removes when the policy answers.
	 */
	public void updateMesh(BTDevice dev){
		MeshLog.d(TAG+"[updateMesh] start");

		setOpMode(BTDevice.MODE_BOND_LOGIN);
		
		MeshInfo meshInfo = getLoginNamePasswd();

    	if( meshInfo.meshname[0] == 0 ||
    		meshInfo.meshpasswd[0] == 0)
    	{
			MeshLog.e(TAG+"[updateMesh]error:get name failed");
    	}
    	else
    	{
    		setStatus(BST_LOGIN_SUCCESS);
    		MeshLog.d(TAG+"[updateMesh] step start: "+meshInfo.toString());
    		mPolicy.updateMesh(dev, meshInfo.meshname, meshInfo.meshpasswd);
    		mCallback.notifySendMessage(MSG_GATTMGR_UPDATE_MESH_TIMEOUT, 0, 0, null, UPDATE_MESH_TIMEOUT_MS);
    	}
		
	}
	
	public int unbondDevice(int meshAddr){
		return mPolicy.unbondDevice(meshAddr);
	}
	
	public int controlOnOff(int meshAddr,int on){
		return mPolicy.controlOnOff(meshAddr, on);
	}
	
	public int controlColor(int meshAddr,int rgb){
		return mPolicy.controlColor(meshAddr, rgb);
	}
	
	public int controlBrightness(int meshAddr,byte brightness){
		return mPolicy.controlBrightness(meshAddr, brightness);
	}
	
	//Get the login device
	public BTDevice getMasterDevice(){
		return mMasterDevice;
	}
	
	public BTDevice getBondDevice(){
		return mBondDevice;
	}

	/**
	 * The node being provisioned takes precedence over the logged-in one; returns null when
	 * neither slot is set.
	 */
	public BluetoothGatt getBluetoothGatt(){
		if(mBondDevice != null) { 
			return mBondDevice.gatt;
		}
		else if(mMasterDevice != null) { 
			return mMasterDevice.gatt;
		}
		return null;
	}
	
	/**
	 * Uses the same precedence as getBluetoothGatt, so commands and disconnects aim at the bond
	 * node while one is held.
	 */
	public BTDevice getBtDevice(){
		if(mBondDevice != null) { 
			return mBondDevice;
		}
		else if(mMasterDevice != null) { 
			return mMasterDevice;
		}
		return null;
	}
	 
	/**
	 * Returns null when no service was given; getLoginNamePasswd derives the mesh credentials from
	 * this id.
	 */
	public String getUserAccountId(){
		if( mGattService != null )
		    return mGattService.getUserAccountId();
		else
			return null;
	}
	
	public int getOpMode(){
		return mOpMode;
	}
	
	public void setOpMode(int newOpMode){
		mOpMode = newOpMode;
	}
	
	public void setStatus(int status){
		mStatus = status;
	}
	
	public int getBondState(){
		return mBondStatus;
	}
	
	public void setBondState(int bondState){
		mBondStatus = bondState;
	}
	
	public boolean isScanning(){
		return mbScanning;
	}
	
	///////////////////////////////////////////////////////////////
	//////////////////////IOemPolicy callback
	//////////////////////////////////////////////////////////////
	//login result
	@Override
	public void onLogin(BTDevice dev, int status){
		// Branches on the device's mesh name. A default-named node must be mBondDevice: with
		// status 0 it is reported as found, and with any other status its link is dropped. Any
		// other node must be mMasterDevice; then online-state notifications are enabled and the
		// master login is reported. A device matching neither slot is only logged.
		MeshLog.d(TAG+"[onLogin]begin");
		if( dev == null){
			MeshLog.e(TAG+"[onLogin]error:dev is null");
			return;
		}
		else if( mPolicy.isDefaultMeshName(dev.getMeshName()) ) //配网请求
		{
			if( !dev.equals(mBondDevice) )
			{
				MeshLog.e(TAG+"[onLogin]error:not equals mBondDevice["+ Arrays.bytesToString(dev.getMacBytes())+"]");
				return;
			}
			else
			{
				if( status == 0 )
				{
					MeshLog.d(TAG+"[onLogin]notifyDeviceFound");
					mCallback.notifyDeviceFound(dev);
				}else
				{
					MeshLog.d(TAG+"[onLogin]disconnectGatt");
					disconnectGatt(dev);
				}
			}
		}
		else
		{ //auto login mode
			if( !dev.equals(mMasterDevice) )
			{
				MeshLog.e(TAG+"[onLogin]error:not equals mMasterDevice["+
								Arrays.bytesToHexString(dev.getMacBytes(), ":"));
				return;
			}

			setStatus(ST_LOGIN_END);
			MeshLog.d(TAG+"[onLogin]enableOnlineStateNotify");
			MeshLog.d(TAG+"[onLogin] dev meshaddr is :"+ dev.toInt(dev.getMeshAddr()) +"mMasterDevice meshaddr is :"+ dev.toInt(mMasterDevice.getMeshAddr()));
			mPolicy.enableOnlineStateNotify();
			mCallback.notifyMasterDeviceLogined();
		}
	}
	
	//update mesh reply
	@Override
	public void onUpdateMeshResult(BTDevice dev ,int status){
    	// Ends a provisioning attempt in every case: the timeout message is removed, the mode
    	// returns to MODE_AUTO_CONNECT and the caller gets the result. With status 0 and no master
    	// yet, dev becomes master over the same link and logs in again. In every other case the
    	// link to dev is closed.
    	MeshLog.d(TAG+"[onUpdateMeshResult] status= "+status+" dev addr is :" + dev.toInt(dev.getMeshAddr()));
    	
    	mCallback.notifyRemoveMessage(MSG_GATTMGR_UPDATE_MESH_TIMEOUT);
    	setStatus(ST_BOND_END);
    	setOpMode(BTDevice.MODE_AUTO_CONNECT);
    	mCallback.notifyBondResult(dev,status);
    	MeshLog.d(TAG+"[onUpdateMeshResult] 11 dev add is :" +  dev.toInt(dev.getMeshAddr()));
    	if( status == 0 ){
    		if(mMasterDevice == null){
    			MeshLog.d(TAG+"[onUpdateMeshResult] mMasterDevice is NULL ,set mMasterDevice=mBondDevice");
    			mMasterDevice = dev;
    			mMasterDevice.gatt = dev.gatt;
    	    	mMasterDevice.device = dev.device;
    	    	mMasterDevice.copyDevice(dev);
    	    	mMasterDevice.setMeshAddr(dev.getMeshAddr());
    	    	
    	    	
    	    	// The node now carries the account name, so the policy's bond slot is emptied and
    	    	// a fresh login runs on the open link instead of reconnecting.
    	    	mPolicy.mBMaterDeviceUnBonded = false;
    			mPolicy.setMasterDevice(dev);
    			mBondDevice = null;
    			mPolicy.setBondDevice(null);
    			mPolicy.login(dev);
    			
    	    	return;
    		}
    		else
    		{
    			MeshLog.d(TAG+"[onUpdateMeshResult] mMasterDevice is "+ mMasterDevice.getDeviceToken()+" keep it");
    		}
    	}
    	
		disconnectGatt(dev);	
	}

	//online status notify
	@Override
	public void onlineStateNotify(int meshAddr,boolean bOnline,byte brightness){
		mCallback.notifyOnlineStateChange(meshAddr,bOnline,brightness);
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	
	public void onGattInitCallback(int clientIf){
		// Called by connect with -1 once a gatt object exists; the call is passed on to the
		// callback unchanged.
		MeshLog.d(TAG+"[onGattInitCallback]");
		mCallback.onGattInitCallback(clientIf);
	}
	
	/**
	 * Acts on a scan result only when the policy's matchFilter turns it into a device. In
	 * MODE_AUTO_CONNECT the node must carry the account-derived name; scanning then stops and the
	 * node is reported as found. In MODE_BOND_LOGIN only default-named nodes count: the bond state
	 * is set to BST_NEW_DEVICE_SCAN_END, scanning stops, the held device is dropped and, after one
	 * second, dev is connected for provisioning.
	 */
	@Override
    public void onLeScan(BluetoothDevice device, int rssi,byte[] scanRecord) {
    	MeshLog.d(TAG+"[onLeScan] Mac is :"+device.getAddress() );
    	if(device != null && scanRecord != null){
			BTDevice dev = (BTDevice) mPolicy.matchFilter(device,rssi,scanRecord);
	    	
	    	if(dev != null ){
		    	MeshLog.d(TAG+"[onLeScan] mOpMode is "+ mOpMode);
		    	switch(mOpMode){
			    	case BTDevice.MODE_AUTO_CONNECT:
			    	MeshLog.d(TAG+"[onLeScan] MODE_AUTO_CONNECT ");	
		                MeshInfo meshInfo = getLoginNamePasswd();
		            	if(meshInfo.meshname[0] == 0 
		            		|| !Arrays.equals(meshInfo.meshname, dev.getMeshName())){
		            		MeshLog.d(TAG+"[onLeScan]error:name("+
		            			Arrays.bytesToHexString(meshInfo.meshname,",")+
		            			") not match:");
		            						
		            		return;
		            	}
		            	
		            	stopScan();
		            	
		            	mCallback.notifyDeviceFound(dev);
		            	
		            	break;

			    	case BTDevice.MODE_BOND_LOGIN:
			    		
		            		if(!mPolicy.isDefaultMeshName(dev.getMeshName())){
		            			MeshLog.d(TAG+"[onLeScan] default name not match.");
		            			return ;
		            		}
		            		else if(mBondStatus == BST_NEW_DEVICE_SCAN_END){
		            			MeshLog.d(TAG+"[onLeScan] mBondStatus is BST_NEW_DEVICE_SCAN_END,skip");
		            			return;
		            		}
		            	
		            		
		            	// Setting this before anything else makes later results of this scan
		            	// return early while the state holds.
		            	setBondState(BST_NEW_DEVICE_SCAN_END);
		            	
		            	stopScan();
		            	
		                // With a null argument this returns -1 and does nothing. If a device is
		                // held, disconnectGatt also sets the bond state back to idle.
		                disconnectGatt(getBtDevice());
		            	
			        	 // Blocks the scan callback's thread for one second between dropping the
			        	 // old link and connecting dev.
			        	 try {   
			        		 Thread.sleep(1000);   
			        	 } catch (Exception e) {   
			        		 MeshLog.d(TAG+"[onLeScan] Thread Exception :"+e.getMessage() );
		        	}   
			        	 
		            	connectGatt(dev);

		            	break;

			    	default:
			    		MeshLog.d(TAG+"[onLeScan]error:invalid status= "+mOpMode);
			    		break;		    	
		    	}
	    	}
    	}else{
    		MeshLog.e(TAG+"[onLeScan] error: device or scanRecord is null");
    	}
    }

	/**
	 * Scan failures are only logged; mbScanning is not changed here.
	 */
	@Override
	public void onScanFail(int errorCode){
		  MeshLog.d(TAG+"[onScanFail] errorCode:"+errorCode);
	  }
  
	@Override
	public void onStartedScan(){
		MeshLog.d(TAG+"[onStartedScan]");
	  }
  
	@Override 
	public void onStoppedScan(){
		MeshLog.d(TAG+"[onStoppedScan]");
	  }
	
	/**
	 * Derives the mesh credentials from the MD5 of the account id bytes. The 16-byte name is the
	 * two ASCII bytes 'A' and 'I' followed by MD5 bytes 0 to 11, which leaves bytes 14 and 15
	 * zero. The 16-byte password holds MD5 bytes 12 to 15 in its first four bytes and zeros after.
	 * The same id gives the same pair, which connectGatt, onLeScan and startLogin compare against.
	 */
	public MeshInfo getLoginNamePasswd(){
		byte[] name = new byte[16];
		byte[] passwd = new byte[16];
		MeshLog.d(TAG+"[getLoginNamePasswd] getUserAccountId : " + getUserAccountId());
		String ai = "AI";
		byte[] id = Strings.stringToBytes(getUserAccountId(), 16);
		MeshLog.d(TAG+"[getLoginNamePasswd] UserAccountId len: " +id.length + " id="+Arrays.bytesToHexString(id,":"));
		byte[] md5 = DigestUtils.md5(id); 
		MeshLog.d(TAG+"[getLoginNamePasswd] md5 len: " +md5.length);
		
		if(name != null){
			System.arraycopy( ai.getBytes(Charset.defaultCharset()), 0, name, 0, ai.length());
			// Copies 12 of MD5's 16 bytes; together with the two prefix bytes this fills positions
			// 0 to 13.
			System.arraycopy(md5, 0,name, ai.length(), 12);
		
		}
		
		if(passwd != null)
			System.arraycopy(md5, 12,passwd, 0, 4);
		
		MeshLog.d(TAG+"[getLoginNamePasswd] name : " + Arrays.bytesToHexString(name,":"));
		MeshLog.d(TAG+"[getLoginNamePasswd] passwd len: " + passwd.length);
		return new MeshInfo(name,passwd);
	}

	 /**
	  * Opens a GATT link to device only from IDLE or CLOSED; in any other state the call does
	  * nothing. autoConnect is false, so Android makes a direct connection attempt. If connectGatt
	  * returns null, disconnect runs clear, which also empties both device slots, and the state
	  * returns to idle.
	  */
	 public void connect(Context context, BTDevice device) {
		 MeshLog.d(TAG+"[connect] mConnState :"+mConnState);
		 synchronized(mStateLock){
			 MeshLog.d(TAG+"[connect] mStateLock ");
			 // Resets pacing so the first delayed command on the new link is not held back.
			 lastTime = 0;
			 if(mConnState == CONN_STATE_CLOSED){
		         mConnState = CONN_STATE_IDLE;
		     }
			 if(mConnState == CONN_STATE_IDLE){
				MeshLog.d(TAG+"[connect] "+device.getDeviceName()+" -- " + device.device.getAddress());
		        mConnState = CONN_STATE_CONNECTING;
		        device.gatt = device.device.connectGatt(context, false, this);
		        if(device.gatt == null){
		            // The state is CONNECTING here, so disconnect does not return early; it runs
		            // clear, finds no gatt and sets the state to idle.
		            disconnect(device);
		            mConnState = CONN_STATE_IDLE;
		            MeshLog.d(TAG+"[connect]gatt NULL onDisconnect:"+device.getDeviceName()+" -- " + device.device.getAddress());
		            onDisconnect();
		        }
		        else {
		        	onGattInitCallback(-1);
		        }
		     }
		 }
	 }

	 /**
	  * Does nothing unless a link is connecting or connected. clear runs first, outside the lock,
	  * and drops queued commands and both device slots, while the device argument is still held
	  * locally. A connected link is only asked to disconnect and is closed later in
	  * onConnectionStateChange. A link that is still connecting is closed at once and marked
	  * CLOSED.
	  */
	 public void disconnect(BTDevice device) {
		 MeshLog.d(TAG+"[disconnect] disconnect mConnState :"+mConnState);
		 synchronized (mStateLock) {
			 MeshLog.d(TAG+"[disconnect] disconnect mStateLock 1");
		     if (mConnState != CONN_STATE_CONNECTING && mConnState != CONN_STATE_CONNECTED) {
		     	return;
		     }
		 }
		 
		 MeshLog.d(TAG+"[disconnect] clear" );
		 clear();
		 synchronized (mStateLock) {
			 MeshLog.d(TAG+"[disconnect] disconnect mStateLock 2");
		     if (device.gatt != null ) {
		         if (mConnState == CONN_STATE_CONNECTED) {
		             device.gatt.disconnect();
		             mConnState = CONN_STATE_DISCONNECTING;
		         }
		         else {
		        	 device.gatt.disconnect();
		             device.gatt.close();
		             mConnState = CONN_STATE_CLOSED;

		         }
		     }
		     else{
		    	 mConnState = CONN_STATE_IDLE;
		     }
		 }
	 }
	 
	 /**
	  * The status argument is only logged; only newState decides. On connect, service discovery
	  * starts on getBluetoothGatt, and if there is no gatt or discovery does not start, the link
	  * is dropped. Any other state closes gatt, runs clear and ends in idle.
	  */
	 @Override
	 public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		 MeshLog.d(TAG+"[onConnectionStateChange] status :" + status + " state : " + newState); 
	     if (newState == BluetoothProfile.STATE_CONNECTED) {
	    	 MeshLog.d(TAG+"[onConnectionStateChange] mConnState:" + mConnState);
	    	 synchronized(mStateLock) {
	    		 MeshLog.d(TAG+"[onConnectionStateChange] mStateLock 1");
	    		 mConnState = CONN_STATE_CONNECTED;
	    	 }
	    	 MeshLog.d(TAG+"[onConnectionStateChange] 111");
	    	 if(null == getBluetoothGatt() || !getBluetoothGatt().discoverServices()) {
	                MeshLog.d(TAG+"[onConnectionStateChange]remote service discovery has been stopped status = " + newState);
	                disconnect(getBtDevice());
	    	 	} else {
	    	 		onConnect();
	    	 	}
	     } 
	     else {
	    	 synchronized(mStateLock) {
	    		 MeshLog.d(TAG+"[onConnectionStateChange] mStateLock 2");
	    		 MeshLog.d(TAG+"[onConnectionStateChange] mConnState: " + mConnState);
		         if(null !=  gatt ){
	                	 gatt.close();
	                 mConnState = CONN_STATE_CLOSED;
	              }
	             
	             clear();
	             
	             mConnState = CONN_STATE_IDLE;
	             onDisconnect();
	    	 }
	     }
	 }
	 
	 /**
	  * On success keeps the list in mServices and hands it to the overload below; on failure the
	  * current device is disconnected.
	  */
	 @Override
	 public void onServicesDiscovered(BluetoothGatt gatt, int status) {
	     super.onServicesDiscovered(gatt, status);
	     MeshLog.d(TAG+"[onServicesDiscovered]");
	     if(status == BluetoothGatt.GATT_SUCCESS) {
	            List<BluetoothGattService> services = gatt.getServices();
	            mServices = services;
	            onServicesDiscovered(services);
	     }
	     else {
	            MeshLog.d(TAG+"[onServicesDiscovered]Service discovery failed");
	            if(getBtDevice() != null){
	                disconnect(getBtDevice());
	            }
	     }
	 }
	 
	 /**
	  * Ends the in-flight read. The timeout is cancelled, the value or an error goes to the head
	  * of mOutputCommandQueue, and commandCompleted starts the next queued command.
	  */
	 @Override
	 public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	     super.onCharacteristicRead(gatt, characteristic, status);
	     cancelCommandTimeoutTask();
	     MeshLog.d(TAG+"[onCharacteristicRead] newStatus : " + status); 
	     if(status == 0) {
	           byte[] data = characteristic.getValue();
	           MeshLog.d(TAG+"[onCharacteristicRead] data : " + Arrays.bytesToHexString(data,","));
	           commandSuccess(data);
	     }
	     else {
	           commandError("read characteristic failed");
	     }
	     commandCompleted();
	 }
	
	
	 /**
	  * Follows the same flow as reads; a successful write reports null data to the callback.
	  */
	 @Override
	 public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	     super.onCharacteristicWrite(gatt, characteristic, status);
	     cancelCommandTimeoutTask();
	     if(status == 0) {
	           commandSuccess(null);
	     }
	     else {
	           commandError("write characteristic fail");
	     }
	     MeshLog.d(TAG+"[onCharacteristicWrite] newStatus : " + status); 
	     commandCompleted();
	 }
	
	 /**
	  * Routes a notification to the policy only if its characteristic was enabled through
	  * enableNotification; other notifications are dropped. Each new value overwrites the enabling
	  * command's data field.
	  */
	 @Override
	 public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
	     super.onCharacteristicChanged(gatt, characteristic);
	     MeshLog.d(TAG+"[onCharacteristicChanged] begin" );
	     String key = generateHashKey(characteristic);
	     CommandContext commandContext = mNotificationCallbacks.get(key);
	     if (commandContext != null) {
	    	 	commandContext.command.data = characteristic.getValue();
	    	 	onNotify(characteristic.getValue(),commandContext.command.serviceUUID,commandContext.command.characteristicUUID, commandContext.command.tag);
	     }
	     
	 }
	 
	 /**
	  * These hooks only log here. onConnect runs after discovery has started, and onDisconnect
	  * runs after a failed connect or a lost link.
	  */
	 protected void onConnect() {
		 MeshLog.d(TAG+"[onConnect]");
	 }

	 protected void onDisconnect() {
		 MeshLog.d(TAG+"[onDisconnect]");
	 } 
	 
	 /**
	  * Hands the notified bytes, with the enabling command's UUIDs and tag, to the policy.
	  */
	 public void onNotify(byte[] data,UUID serviceUUID, UUID characteristicUUID, Object tag) {
		 MeshLog.d(TAG+"[onNotify]");
		 mPolicy.onCharacteristicChanged(data,serviceUUID, characteristicUUID, tag);
	 }
	 
	 /**
	  * Works out which slot the discovered link belongs to by comparing each slot's own service
	  * count with the list size, bond slot first, and tells the policy which device is active. An
	  * empty or incomplete list is retried by posting a discover message 500 ms later. Once the
	  * policy accepts the services, a login message is posted for the chosen device.
	  */
	 protected void onServicesDiscovered(List<BluetoothGattService> services) {
		    MeshLog.d(TAG+"[onServicesDiscovered] begin services size "+services.size());
			if(services != null && mPolicy != null){
				BTDevice dev = null;
				Manufacture manufacture = Manufacture.getDefault();
				
				manufacture.getUUID(Manufacture.UUIDType.SERVICE);
				
				// A set slot must have a gatt here, since its service list is read without a null
				// check.
				if(mBondDevice != null && mBondDevice.gatt.getServices().size() == services.size()){
					MeshLog.d(TAG+"[onServicesDiscovered] using mBondDevice ");
					dev = mBondDevice;
					mPolicy.setBondDevice(dev);
				}
				else if(mMasterDevice != null && mMasterDevice.gatt.getServices().size() == services.size()){
					MeshLog.d(TAG+"[onServicesDiscovered] using mMasterDevice "); 
					dev = mMasterDevice;
					mPolicy.setMasterDevice(dev);
				}
				
				if(dev == null){
					MeshLog.e(TAG+"[onServicesDiscovered] error:dev is null");
					return;
				}
				
				if( services.size() <= 0){
					MeshLog.e(TAG+"[onServicesDiscovered]count is 0,retry 500ms later");
					mCallback.notifySendMessage(MSG_GATTMGR_CMD_SERVICE_DISCOVER, 0, 0, dev, 500);
					return;
				}
				
				if( !mPolicy.checkServiceDiscoverySuccess(services) )
				{
					MeshLog.e(TAG+"[onServicesDiscovered]count="+services.size()+",but not compeleted,retry 500ms later");
					mCallback.notifySendMessage(MSG_GATTMGR_CMD_SERVICE_DISCOVER, 0, 0, dev, 500);
					return;
				}
				
				
				// A non-zero result from the policy stops the sequence here, with no login and no
				// disconnect.
				if( mPolicy.onDiscoverService(services) !=  0)
				{
					MeshLog.e(TAG+"[onServicesDiscovered] mPolicy->onDiscoverService failed");
					return;
				}
				
				
				//notify login
				mCallback.notifySendMessage(MSG_GATTMGR_CMD_LOGIN, 0, 0, dev, 0);
				
			}
			else{
				 MeshLog.e(TAG+"[onServicesDiscovered] services or mPolicy is null"); 
			}
	 }
	 
	 /**
	  * Accepts a command only while the link is CONNECTED and returns false otherwise. A true
	  * result only means the command was queued; its outcome arrives through callback.
	  */
	 public boolean sendCommand(Command.Callback callback,Command command) {
	        
		 MeshLog.e(TAG+"[sendCommand] mConnState : " +mConnState);
		 
	        synchronized(mStateLock) {
	        	MeshLog.e(TAG+"[sendCommand] mStateLock");
	            if (mConnState != CONN_STATE_CONNECTED) {
	                return false;
	            }
	        }
	        CommandContext commandContext = new CommandContext(callback,command);
	        postCommand(commandContext);
	        return true;
	 }
	 
	 /**
	  * A negative delay skips the input queue: the command goes straight into mOutputCommandQueue
	  * and runs at once, without checking or setting processing, so it is not serialised behind a
	  * command in flight. Other commands are queued, and processing starts only when nothing is in
	  * flight.
	  */
	 private void postCommand(CommandContext commandContext) {
		 MeshLog.d(TAG+"[postCommand]");
		 if(commandContext.command.delay < 0){
	    	 synchronized(mOutputCommandQueue) {
	    		 mOutputCommandQueue.add(commandContext);
	    		 MeshLog.d(TAG+"[postCommand] mOutputCommandQueue add "+commandContext.command.toString() );
	    		 processCommand(commandContext);
	    	 }
		}
		else {
			MeshLog.d(TAG+"[postCommand] mInputCommandQueue add :"+commandContext.command.toString());
			mInputCommandQueue.add(commandContext);
			synchronized(mProcessLock) {
				if(!processing) {
					MeshLog.d(TAG+"[postCommand] processing false processCommand");
					processCommand();
				}
			}
		}
	 }
	 
	 /**
	  * Takes the next input command. Reads and writes move to the output queue and set processing
	  * until their callback arrives. Notification changes do not, because enableNotification and
	  * disableNotification finish synchronously. A positive delay is a minimum gap after lastTime.
	  */
	 private void processCommand() {
		 
		 MeshLog.d(TAG+"[processCommand]processing : " + processing);
		 CommandContext commandContext = null;
		 synchronized(mInputCommandQueue) {
			 if(mInputCommandQueue.isEmpty()) return;
			 commandContext = mInputCommandQueue.poll();
		 }
		 
		 if (commandContext == null) return;
		 
		 Command.CommandType commandType= commandContext.command.type;
		 if(commandType != Command.CommandType.ENABLE_NOTIFY && commandType != Command.CommandType.DISABLE_NOTIFY){
			 synchronized(mOutputCommandQueue) {
				 MeshLog.d(TAG+"[processCommand]mOutputCommandQueue add : " + commandContext.command.tag);
				 mOutputCommandQueue.add(commandContext);
			 }
			
			 synchronized(mProcessLock) {
				 if(!processing){
					 MeshLog.d(TAG+"[processCommand]processing set true ");
					 processing = true;
				 }
			 }
		 }
		 int delay = commandContext.command.delay;
	     if (delay > 0) {
	        long currentTime = System.currentTimeMillis();
	        // If the gap has not passed, the command waits the full delay, not the remainder. For
	        // example, with delay 100 and the last result 40 ms ago, it runs about 100 ms from
	        // now, not 60.
	        if (lastTime == 0 || currentTime - lastTime >= delay) {
	        	MeshLog.d(TAG+"[processCommand] delayed ");
	        	processCommand(commandContext);
	        }
	        else {
	        	MeshLog.d(TAG+"[processCommand]postDelayed "+ delay +" M");
	        	mDelayedCommandQueue.add(commandContext);
	        	mDelayHandler.postDelayed(mCommandDelayRunnable, delay);
	        }
	     }
	     else {
	    	 processCommand(commandContext);
	     }
	 }
	 
	 /**
	  * Executes one command against the current gatt. Only reads and writes arm the timeout, since
	  * they are the only types completed by a GATT callback.
	  */
	 private synchronized void processCommand(CommandContext commandContext) {
		 Command command = commandContext.command;
		 Command.CommandType commandType= command.type;
		 MeshLog.d(TAG+"[processCommand] commandType " +commandType);
		 switch(commandType) {
		 	case READ:
	            	postCommandTimeoutTask();
	            	readCharacteristic(commandContext, command.serviceUUID, command.characteristicUUID);
	            	break;
	                
	        case WRITE:
	            	postCommandTimeoutTask();
	            	writeCharacteristic(commandContext, command.serviceUUID, command.characteristicUUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, command.data);
	            	break;
	                
	        case WRITE_NO_RESPONSE:
	                postCommandTimeoutTask();
	                writeCharacteristic(commandContext, command.serviceUUID, command.characteristicUUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, command.data);
	                break;
	                
	        case ENABLE_NOTIFY:
	        		enableNotification(commandContext, command.serviceUUID, command.characteristicUUID);
	                break;
	                
	        case DISABLE_NOTIFY:
                	disableNotification(commandContext, command.serviceUUID, command.characteristicUUID);
	                break;
	            
	        default:
	                break;
		 }
	 }
	 
	/**
	 * Results carry no command identity, so the oldest in-flight command is taken as the one that
	 * finished.
	 */
	private void commandSuccess(Object data) {
		CommandContext commandContext = mOutputCommandQueue.poll();
		commandSuccess(commandContext, data);
	}

	/**
	 * Records the completion time for pacing. The context is cleared before the callback runs,
	 * which is why the command and callback are read into locals first. A null context, as after
	 * clear, only updates lastTime.
	 */
	private void commandSuccess(CommandContext commandContext, Object data) {
		MeshLog.d("commandSuccess");
		lastTime = System.currentTimeMillis();
		if (commandContext != null) {
			Command command = commandContext.command;
			Command.Callback callback = commandContext.callback;
			commandContext.clear();
			if (callback != null) {
				callback.success(this, command, data);
			}
		}
	}
	
	private void commandError(String errorMsg) {
		CommandContext commandContext = mOutputCommandQueue.poll();
		commandError(commandContext, errorMsg);
	}
	
	/**
	 * Mirrors commandSuccess, but reports errorMsg through callback.error.
	 */
	private void commandError(CommandContext commandContext, String errorMsg) {
		MeshLog.d("commandError:" + errorMsg);
		
		lastTime = System.currentTimeMillis();
		if (commandContext != null) {
			Command command = commandContext.command;
			Command.Callback callback = commandContext.callback;
			commandContext.clear();
			if (callback != null) {
				callback.error(this, command, errorMsg);
			}
		}
	}
	
	/**
	 * Frees the single in-flight slot and starts the next input command; with an empty input queue
	 * nothing more happens.
	 */
	private void commandCompleted() {
		
		MeshLog.d(TAG+"[commandCompleted]");
		
		synchronized(mProcessLock) {
			if(processing){
		        processing = false;
			}
		}
		
		processCommand();
	}
	
	/**
	 * Returns the callback's answer on whether to retry, or false when there is no context or
	 * callback; the context is cleared either way.
	 */
	private boolean commandTimeout(CommandContext commandContext) {
		MeshLog.d(TAG+"[commandTimeout]");
		
		lastTime = System.currentTimeMillis();
		if (commandContext != null) {
			Command command = commandContext.command;
			Command.Callback callback = commandContext.callback;
			commandContext.clear();
			if (callback != null) {
				return callback.timeout(this, command);
			}
		}
		return false;
	}
	
	/**
	 * Removing all callbacks first keeps at most one timeout pending on this handler and restarts
	 * the full period for each read or write.
	 */
	private void postCommandTimeoutTask() {
        if (commandTimeoutMill > 0) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            mTimeoutHandler.postDelayed(mCommandTimeoutRunnable, commandTimeoutMill);
        }
    }
	
	/**
	 * Starts a read on the current gatt; the result arrives in onCharacteristicRead. If the
	 * service or characteristic is missing, or the read cannot start, the error goes to the head
	 * of the output queue and the next command starts at once.
	 */
	private void readCharacteristic(CommandContext commandContext, UUID serviceUUID, UUID characteristicUUID) {
	
		boolean success = true;
        String errorMsg = "";

        BluetoothGattService service = getBluetoothGatt().getService(serviceUUID);
        if(service != null) {
        	BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        	if(characteristic != null) {
        		if(!getBluetoothGatt().readCharacteristic(characteristic)) {
        			success = false;
                	errorMsg = "read characteristic error";
             }
             }
             else {
            	 success = false;
                 errorMsg = "read characteristic error: characteristic-null ";
            }
        }
        else {
        		success = false;
            	errorMsg = "service is not offered by the remote device";
        }
        
        if(!success) {
        		commandError(errorMsg);
        		commandCompleted();
        }	
	}
	
	/**
	 * Works like readCharacteristic, but the characteristic must also advertise the property that
	 * matches writeType. The data and write type are set on it before writing, and the result
	 * arrives in onCharacteristicWrite.
	 */
	private void writeCharacteristic(CommandContext commandContext, UUID serviceUUID, UUID characteristicUUID, int writeType, byte[] data) {
		
        boolean success = true;
        String errorMsg = "";

        BluetoothGattService service = getBluetoothGatt().getService(serviceUUID);
        if(service != null) {
        		BluetoothGattCharacteristic characteristic = findWritableCharacteristic(service, characteristicUUID, writeType);
                if(characteristic != null) {
                        characteristic.setValue(data);
                        characteristic.setWriteType(writeType);
                    if(!getBluetoothGatt().writeCharacteristic(characteristic)) {
                    	success = false;
                    	errorMsg = "write characteristic error";
                    }
                    else {
                    	 MeshLog.d(TAG+"[writeCharacteristic] write data success:"+ Arrays.bytesToHexString(data,":"));
                    }
             }
             else {
            	 	success = false;
                    errorMsg = "no characteristic";
             }
        }
        else {
        		success = false;
                errorMsg = "service is not offered by the remote device";
        }

        if(!success) {
        		commandError(errorMsg);
        	commandCompleted();
        }	
	}
	
	/**
	 * Returns the first characteristic in service with the given UUID that has
	 * write-without-response when writeType asks for it, or plain write otherwise; returns null
	 * when none matches.
	 */
	private BluetoothGattCharacteristic findWritableCharacteristic(BluetoothGattService service, UUID characteristicUUID, int writeType) {
		
		BluetoothGattCharacteristic characteristic = null;
        int writeProperty = BluetoothGattCharacteristic.PROPERTY_WRITE;
        if(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE == writeType) {
        		writeProperty = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        }
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        for(BluetoothGattCharacteristic c : characteristics) {
        		if((c.getProperties() & writeProperty) != 0 && characteristicUUID.equals(c.getUuid())) {
        			characteristic = c;
        			break;
            }
        }
        return characteristic;
	}
	
	/**
	 * Turns on notification delivery for the characteristic on the local gatt and records
	 * commandContext under its hash key. No descriptor is written here and no GATT callback is
	 * awaited, so commandCompleted runs straight away. Only failures reach the callback, and they
	 * go to this context, not the output queue head. On success the context keeps its command,
	 * because onCharacteristicChanged reads its UUIDs and tag.
	 */
	private void enableNotification(CommandContext commandContext, UUID serviceUUID, UUID characteristicUUID) {
		
        boolean success = true;
        String errorMsg = "";

        BluetoothGattService service = getBluetoothGatt().getService(serviceUUID);
        if(service != null) {
        	BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(service, characteristicUUID);
            if(characteristic != null) {
            	if(!getBluetoothGatt().setCharacteristicNotification(characteristic, true)) {
            			 success = false;
                	errorMsg = "enable notification error";
                }
                else {
                    String key = generateHashKey(serviceUUID, characteristic);
                    mNotificationCallbacks.put(key, commandContext);
                }
            }
            else {
            	success = false;
                errorMsg = "no characteristic";
            }
        }
        else {
        		success = false;
            errorMsg = "service is not offered by the remote device";
        }

        if(!success) {
           commandError(commandContext, errorMsg);
        }
        commandCompleted();	
	}
	
	/**
	 * The map entry is removed before the gatt call, so later notifications are dropped even if
	 * turning them off fails. Completion follows the same synchronous path as enableNotification.
	 */
	private void disableNotification(CommandContext commandContext, UUID serviceUUID, UUID characteristicUUID) {
		
		boolean success = true;

        String errorMsg = "";

        BluetoothGattService service = getBluetoothGatt().getService(serviceUUID);
        if(service != null) {
        		BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(service, characteristicUUID);
                if(characteristic != null) {
                    String key = generateHashKey(serviceUUID, characteristic);
                    mNotificationCallbacks.remove(key);
                    if(!getBluetoothGatt().setCharacteristicNotification(characteristic, false)) {
                        success = false;
                        errorMsg = "disable notification error";
                    }
                }
                else {
                	success = false;
                    errorMsg = "no characteristic";
                }
        }
        else {
        		success = false;
                errorMsg = "service is not offered by the remote device";
        }

        if(!success) {
        		commandError(commandContext, errorMsg);
        }
        commandCompleted();	
	}
	
	/**
	 * Prefers a characteristic with the notify property and falls back to one with indicate;
	 * either way the UUID must match.
	 */
	private BluetoothGattCharacteristic findNotifyCharacteristic(BluetoothGattService service, UUID characteristicUUID) {
		
		BluetoothGattCharacteristic characteristic = null;
        // Check for Notify first
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        for(BluetoothGattCharacteristic c : characteristics) {
        		if((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && characteristicUUID.equals(c.getUuid())) {
        			characteristic = c;
                	break;
            }
        }

        if(characteristic == null) {
            // If there wasn't Notify Characteristic, check for Indicate
            for(BluetoothGattCharacteristic c : characteristics) {
                if((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 && characteristicUUID.equals(c.getUuid())) {
            		characteristic = c;
            		break;
                }
            }
        }

        return characteristic;
	}
	
	/**
	 * Uses the characteristic's own service UUID, so lookups from onCharacteristicChanged match
	 * the keys built at enable time from the requested service UUID.
	 */
	private String generateHashKey(BluetoothGattCharacteristic characteristic) {
        return generateHashKey(characteristic.getService().getUuid(), characteristic);
    }
	
	/**
	 * Joins service UUID, characteristic UUID and instance id with '|', so two characteristics
	 * sharing a UUID in one service stay distinct by instance id.
	 */
	private String generateHashKey(UUID serviceUUID, BluetoothGattCharacteristic characteristic) {
        return new StringBuilder().append(serviceUUID).append("|").append(characteristic.getUuid()).append("|").append(characteristic.getInstanceId()).toString();
    }
	
	/**
	 * Sets the password dev will log in with, based on its advertised name. The account-derived
	 * name gets the derived password and the default name gets the policy's default password; any
	 * other name returns -1 without a login. Otherwise returns the policy's login result, or -1
	 * when dev or its gatt is null.
	 */
	private int startLogin(BTDevice dev)
	{
		int ret = -1;
		if( dev != null && dev.gatt != null )
		{	
			MeshInfo info = getLoginNamePasswd();
			
			MeshLog.d(TAG+"[startLogin]:getLoginNamePasswd meshname ("+new String(info.meshname)+" )");
			
			if( Arrays.equals(info.meshname,dev.getMeshName()) )
			{
				dev.setMeshPassword(info.meshpasswd);
			}
			else if(mPolicy.isDefaultMeshName(dev.getMeshName())){
				dev.setMeshPassword(mPolicy.getDefaultPassword());
			}
			else
			{
				MeshLog.e(TAG+"[startLogin]error:invalid mMasterDevice("+
						Arrays.bytesToString(dev.getMeshName())+","+
						Arrays.bytesToString(info.meshname)+")");
				return ret;
			}
			
			ret = mPolicy.login(dev);
		}
		else
		{
			MeshLog.e(TAG+"[startLogin]error:dev or gatt is null");
		}
		
		return ret;
	}
	
	/**
	 * Runs on the main looper for the oldest in-flight command. If the callback asks for a retry,
	 * the same command runs again, and a read or write re-arms the timeout. Without a retry, the
	 * command is removed and the next one starts.
	 */
	private final class CommandTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            synchronized(mOutputCommandQueue) {
                CommandContext commandContext = mOutputCommandQueue.peek();
                if (commandContext != null) {
                	Command command = commandContext.command;
                	Command.Callback callback = commandContext.callback;
                	boolean retry = commandTimeout(commandContext);
                	if (retry) {
                		// commandTimeout nulled these fields; restoring them lets the same context
                		// run again.
                		commandContext.command = command;
                		commandContext.callback = callback;
                		processCommand(commandContext);
                	}else {
                		mOutputCommandQueue.poll();
                		commandCompleted();
                	}
                	
                }
            }
        }
	 }
	
	/**
	 * Releases one paced command per post, in arrival order, and runs it directly without another
	 * pacing check.
	 */
	private final class CommandDelayRunnable implements Runnable {
        @Override
        public void run() {
        	synchronized(mOutputCommandQueue) {
               CommandContext commandContext = mDelayedCommandQueue.poll();
               if (commandContext != null) {
                   processCommand(commandContext);
               }
            }
        }
	}
	
	private void cancelCommandTimeoutTask() {
        mTimeoutHandler.removeCallbacksAndMessages(null);
    }
	
	/**
	 * Resets everything tied to one link: the in-flight flag, both timers, all three queues,
	 * notification routes, both device slots, the provisioning state and the policy's devices,
	 * flag and sequence number. After this, a result for a command still in progress finds an
	 * empty queue and only updates lastTime.
	 */
	private void clear() {
		processing = false;
        cancelCommandTimeoutTask();
        mInputCommandQueue.clear();
        mOutputCommandQueue.clear();
        mNotificationCallbacks.clear();
        mDelayHandler.removeCallbacksAndMessages(null);
        mDelayedCommandQueue.clear();

        mMasterDevice = null;
        
        mBondDevice = null;
        setBondState(BTGattManager.BST_STATE_IDLE);
        
        mPolicy.setMasterDevice(null);
        mPolicy.mBMaterDeviceUnBonded = false;
        mPolicy.setBondDevice(null);
        mPolicy.setSeqNumber(0);
	}

	/**
	 * Pairs a command with its callback while it is queued or in flight; clear nulls both once the
	 * result has been delivered.
	 */
	public final class CommandContext {
		public Command.Callback callback;
	    public Command command;
	    public long time;

	    public CommandContext(Command.Callback callback, Command command) {
	        this.callback = callback;
	        this.command = command;
	    }
	    
	    public void clear() {
	    	command = null;
	    	callback = null;
	    }
	}
	
	private final static String TAG = "<BTGattManager>";

}

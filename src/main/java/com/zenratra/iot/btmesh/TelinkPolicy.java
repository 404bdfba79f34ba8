/*
 * Drives a Bluetooth LE mesh lighting network through the shared BTGattManager. It turns
 * advertising records into BTDevice objects and runs an encrypted login handshake that derives
 * mSessionKey. It then builds encrypted 20-byte plaintext control packets for on/off, color,
 * brightness, kick-out and address change. Incoming notifications are decrypted with the same key
 * and routed by opcode to online-state or address handlers. The mIsLogin flag, set under the
 * instance lock, gates notification enabling and reset(). A mesh update runs in order: address
 * change, the notification that confirms it, then name/password/LTK writes and a read-back check
 * reported through mCallback.onUpdateMeshResult.
 */
package com.zenratra.iot.btmesh;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import com.zenratra.iot.btmesh.utils.BTDevice;
import com.zenratra.iot.btmesh.utils.Command;
import com.zenratra.iot.btmesh.utils.MeshLog;
import com.zenratra.iot.btmesh.utils.MeshUtils;
import com.zenratra.iot.btmesh.utils.Opcode;
import com.zenratra.iot.core.IoTDeviceBase;
import com.zenratra.iot.utils.Arrays;
import com.zenratra.iot.utils.Strings;
import com.telink.crypto.AES;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TelinkPolicy extends BTGattOemPolicy {

    /**
     * Equal to the 20-byte packet that sendCommand builds, although that method uses the literal
     * 20 for its buffer.
     */
    public static final int GATT_PAYLOAD_MAX_LEN = 20;
    /**
     * getDefaultMeshName, getDefaultMeshName2 and getDefaultPassword return these strings in
     * 16-byte form, and isDefaultMeshName treats both names as default.
     */
    public static final String DEFAULT_MESHNAME = "Zenratra_iot";
    public static final String OUT_OF_MESHNAME = "out_of_mesh";
    public static final String DEFAULT_PASSWORD= "7501";

    public static final String DEFAULT_MESHNAME1 = "Fulife";
    public static final String DEFAULT_PASSWORD1 = "2846";

    private byte[] mLongTermKey;
    private byte[] mMeshName;
    private byte[] mPassword;
    /**
     * Replaced by the arrays passed to updateMesh; reset() encrypts them and ResetCommandCallback
     * XORs their first 16 bytes, so each must hold at least 16 bytes.
     */
    private byte[] mNewMeshName = new byte[16];
    private byte[] mNewMeshPasswd = new byte[16];
    private byte[] mNewSessionKey = new byte[16];
    /**
     * Holds 16 random bytes from the constructor; reset() sends it as the new LTK and the
     * confirmation check mixes it into the expected value.
     */
    private byte[] mFactoryLtk = new byte[16];
    /**
     * Derived by getSessionKey after a successful login read; sendCommand and
     * onCharacteristicChanged use this one key whether they talk to mBondDevice or mMasterDevice.
     */
    private byte[] mSessionKey = new byte[16];
    /**
     * The ranges below bound mesh addresses; meshAddrNotify rejects any reported address outside
     * 1..255.
     */
    public static final int GROUP_ADDRESS_MIN = 0x8001;  // min group address
    public static final int GROUP_ADDRESS_MAX = 0x80FF;  // max group address
    public static final int DEVICE_ADDRESS_MIN = 0x0001;
    public static final int DEVICE_ADDRESS_MAX = 0xFF;
    /**
     * Passed as Command.delay only for the write in enableOnlineStateNotify.
     */
    private static final int DEFAULT_DELAY_TIME = 320;

    // command tag define
    public static final int TAG_LOGIN_WRITE = 0x01;
    public static final int TAG_LOGIN_READ = 0x02;

    public static final int TAG_NORMAL_COMMAND = 0x3E8;

    public static final int TAG_NOTIFY_ENABLE = 0xC9;
    public static final int TAG_NOTIFY_DISABLE = 0xCB;
    public static final int TAG_NOTIFY_UPDATE = 0xCC;

    /**
     * Only TAG_RESET_MESH_CHECK triggers work in ResetCommandCallback.success; the other reset
     * tags just label the queued writes.
     */
    public static final int TAG_RESET_MESH_NAME = 0x65;
    public static final int TAG_RESET_MESH_PASSWORD = 0x66;
    public static final int TAG_RESET_MESH_LTK = 0x67;
    public static final int TAG_RESET_MESH_CHECK = 0x68;
    public static final int TAG_RESET_MESH_ADDRESS = 0x69;
    public static final int TAG_RESET_MESH_ADDRESS_NOTIFY_ENABLE = 0x6A;
    public static final int TAG_RESET_MESH_ADDRESS_NOTIFY_DATA = 0x6B;

    /**
     * Guarded by the instance lock; set to true in login (when AES.Security is off) and in
     * LoginCommandCallback after a session key is derived.
     */
    private boolean mIsLogin = false;
    /**
     * Eight random bytes sent in every login request from this instance and reused as the client
     * half of the session key derivation.
     */
    private byte[] mLoginRandm = new byte[8];

    /**
     * Created once and reused for every command, so they keep no per-command state.
     */
    private final Command.Callback loginCallback = new LoginCommandCallback();
    private final Command.Callback normalCallback = new NormalCommandCallback();
    private final Command.Callback notifyCallback = new NotifyCommandCallback();
    private final Command.Callback resetCallback = new ResetCommandCallback();

    public TelinkPolicy(BTGattManager mGattManager) {
        super(mGattManager);
        mLoginRandm = MeshUtils.generateRandom(mLoginRandm.length);
        mFactoryLtk = MeshUtils.generateRandom(mFactoryLtk.length);
        // mSeqNumber is inherited; generateSequenceNumber replaces it only when it already exceeds
        // 24 bits.
        mSeqNumber = generateSequenceNumber();
    }

    /**
     * Picks a random value only when mSeqNumber is above 0xFFFFFF: Math.random()*0xFFFFFE lies in
     * [0, 0xFFFFFE), rounding gives at most 0xFFFFFE, and +1 gives 1..0xFFFFFF, which fits the
     * three sequence bytes sendCommand writes. Otherwise it returns the current value unchanged.
     */
    private int generateSequenceNumber() {
        if (mSeqNumber > 0xFFFFFF) {
            mSeqNumber = Math.round((float) Math.random() * 0xFF_FFFE) + 1;
        }
        return mSeqNumber;
    }

    @Override
    public byte[] getDefaultMeshName() {
        return Strings.stringToBytes(DEFAULT_MESHNAME, 16);
    }

    @Override
    public byte[] getDefaultMeshName2() {
        return Strings.stringToBytes(OUT_OF_MESHNAME, 16);
    }

    @Override
    public byte[] getDefaultPassword() {
        return Strings.stringToBytes(DEFAULT_PASSWORD, 16);
    }

    @Override
    public boolean isDefaultMeshName(byte[] meshName) {
        // Compares whole arrays, so meshName matches only if it equals the 16-byte encoded form of
        // either default name byte for byte.
        MeshLog.d("<TelinkPolicy>[isDefaultMeshName] meshName ("+ Arrays.bytesToHexString(meshName, ":") + ")");
        byte[] defaultMeshName = Strings.stringToBytes(DEFAULT_MESHNAME, 16);
        byte[] outofMeshName = Strings.stringToBytes(OUT_OF_MESHNAME, 16);
        boolean ret = (Arrays.equals(meshName, defaultMeshName)
                || Arrays.equals(meshName, outofMeshName));
        MeshLog.d("<TelinkPolicy>[isDefaultMeshName] ret is " + ret);
        return ret;
    }

    /**
     * Walks the scan record as [length][type][data] structures and returns a BTDevice only when
     * the second manufacturer-specific (0xFF) record carries an accepted vendor id. A name record
     * (0x09) whose data is empty or longer than 16 bytes makes the whole record rejected with
     * null.
     */
    @Override
    public IoTDeviceBase matchFilter(BluetoothDevice dev, int rssi, byte[] scanRecord) {
        MeshLog.d("<TelinkPolicy>[matchFilter] " + dev.getName() + "-->" + Arrays.bytesToHexString(scanRecord, ":"));
        byte[] meshName = null;
        int meshAddress = -1;
        int rspData = 0;
        int len = scanRecord.length;
        for (int j = 0; j < len; ) {

            // The length byte is read signed, so values of 0x80 and above turn negative and end
            // the walk, as does a structure whose end would reach len.
            int length = scanRecord[j]; // length
            if (length <= 0 || j + length >= len)
                break;

            int type = scanRecord[++j]; // type
            type = type & 0xFF;
            // After these steps j points at the data and length counts only the data bytes,
            // excluding the type byte.
            ++j;
            --length;

            switch (type) {
                case 0x09:
                    if(length <= 16 && length > 0){
                        // Copied into a zero-filled 16-byte buffer so it has the same shape as the
                        // 16-byte names compared in isDefaultMeshName and login.
                        meshName = new byte [16];
                        System.arraycopy(scanRecord, j, meshName, 0, length);
                        MeshLog.d("<TelinkPolicy>[matchFilter] meshname is " + new String(meshName));
                    }else{
                        return null;
                    }
                    break;
                //Manufacturer Specific data (lighting customized), only the second record is parsed
                case 0xFF:
                    // Counts every 0xFF record but parses only the second, and only when at least
                    // 13 bytes remain from its data start.
                    rspData++;
                    if (rspData == 2 && j + 13 <= len) {
                        int pos = j;
                        // Vendor id is read with the first byte as the high byte.
                        int vendor = (scanRecord[pos++] << 8) + (scanRecord[pos++]);

                        if (vendor == Manufacture.getDefault().getVendorId() || vendor == 0x0211) {
                            // These reads only move pos forward: 2 bytes of device type, 4
                            // skipped, 2 of version and 1 of cmd, so the address is read from
                            // offsets 9 and 10 after j.
                            int type_device = ((scanRecord[pos++] << 8) & 0xFFFF) + (scanRecord[pos++] & 0xFF);
                            // skip 4 bytes
                            pos += 4;
                            int VERSION = (scanRecord[pos++] + (scanRecord[pos++] << 8));
                            int cmd = (scanRecord[pos++] & 0xFF);
                            // Little-endian address: bytes 0x05 0x00 give meshAddress 5.
                            meshAddress = (scanRecord[pos++] & 0xFF) + ((scanRecord[pos++] & 0xFF) << 8);
                            MeshLog.d("<TelinkPolicy>[matchFilter] meshAddress is " + meshAddress);
                            // meshName stays null here if no name record came before this 0xFF
                            // record.
                            BTDevice device = new BTDevice(dev, rssi, meshName, meshAddress);
                            device.setDeviceId("Telink-" + dev.getAddress());
                            MeshLog.d("<TelinkPolicy>[matchFilter] deviceid is " + device.getDeviceId());
                            return device;
                        }
                    }
                    break;
            }
            // Moves j past the data to the next structure's length byte.
            j += length;
        }
        return null;
    }

    @Override
    public int unbondDevice(int meshAddr) {
        if (mMasterDevice == null || mMasterDevice.gatt == null) {
            MeshLog.e("<TelinkPolicy>[unbondDevice]error:mMasterDevice is null");
            return -1;
        }
        MeshLog.d("<TelinkPolicy>[unbondDevice] kickout: " + meshAddr);
        Opcode op = Opcode.BLE_GATT_OP_CTRL_E3;
        byte[] param = new byte[1];
        param[0] = 0x01;// kick out device
        // When the target is the directly connected master, the packet goes to destination 0
        // instead and mBMaterDeviceUnBonded records that the master itself is being removed.
        if(meshAddr == BTDevice.toInt(mMasterDevice.getMeshAddr())){
            meshAddr = 0;
            mBMaterDeviceUnBonded = true;
        }
        sendCommand(normalCallback, mMasterDevice, op, meshAddr, param, true, TAG_NORMAL_COMMAND, 0);
        return 0;
    }


    @Override
    public int controlOnOff(int meshAddr, int on) {
        MeshLog.d("<TelinkPolicy>[controlOnOff] meshAddr: " + meshAddr + "on or off ?:" + on);
        if (mMasterDevice == null || mMasterDevice.gatt == null) {
            MeshLog.e("<TelinkPolicy>[controlOnOff]error:mMasterDevice is null");
            return -1;
        }
        // As in the other control methods, the connected master's own address is replaced by
        // destination 0.
        meshAddr = (BTDevice.toInt(mMasterDevice.getMeshAddr()) == meshAddr ? 0 : meshAddr);
        byte[] parm = new byte[1];
        // Any nonzero value means on, so on=5 sends 0x01.
        parm[0] = (byte) (on != 0 ? 0x01 : 0x00);
        sendCommand(normalCallback, mMasterDevice, Opcode.BLE_GATT_OP_CTRL_D0, meshAddr, parm, true, TAG_NORMAL_COMMAND, 0);
        return 0;
    }

    @Override
    public int controlColor(int meshAddr, int rgb) {
        if (mMasterDevice == null || mMasterDevice.gatt == null) {
            MeshLog.e("<TelinkPolicy>[controlColor]error:mMasterDevice is null");
            return -1;
        }
        // Payload is a leading 4 then red, green and blue taken from 0xRRGGBB; rgb=0x12AB34 gives
        // [0x04, 0x12, 0xAB, 0x34].
        byte[] param = new byte[4];
        param[0] = (byte) 4;
        param[1] = (byte) ((rgb >> 16) & 0xFF);
        param[2] = (byte) ((rgb >> 8) & 0xFF);
        param[3] = (byte) ((rgb) & 0xFF);
        meshAddr = (meshAddr == BTDevice.toInt(mMasterDevice.getMeshAddr()) ? 0 : meshAddr);
        sendCommand(normalCallback, mMasterDevice, Opcode.BLE_GATT_OP_CTRL_E2, meshAddr, param, true, TAG_NORMAL_COMMAND, 0);
        return 0;
    }

    @Override
    public int controlBrightness(int meshAddr, byte brightness) {
        if (mMasterDevice == null || mMasterDevice.gatt == null) {
            MeshLog.e("<TelinkPolicy>[controlBrightness]error:mMasterDevice is null");
            return -1;
        }
        byte[] param = new byte[1];
        param[0] = brightness;
        meshAddr = (meshAddr == BTDevice.toInt(mMasterDevice.getMeshAddr()) ? 0 : meshAddr);
        sendCommand(normalCallback, mMasterDevice, Opcode.BLE_GATT_OP_CTRL_D2, meshAddr, param, true, TAG_NORMAL_COMMAND, 0);
        return 0;
    }

    @Override
    public int login(BTDevice dev) {
        int ret = 0;
        if (dev == null) {
            MeshLog.e("<TelinkPolicy>[login]error:dev is null");
            return -1;
        }
        MeshLog.d("<TelinkPolicy>[login] address is : " + BTDevice.toInt(dev.getMeshAddr()));
        MeshLog.d("<TelinkPolicy>[login] mesh info (" +  Arrays.bytesToHexString(dev.getMeshName(), ",") + ")");
        // With AES.Security off no handshake is sent and the policy counts as logged in at once.
        if (!AES.Security) {
            synchronized (this){
                mIsLogin = true;
            }
            return ret;
        }
        mMeshName = dev.getMeshName();
        mPassword = dev.getMeshPassword();
        byte[] plaintext = new byte[16];
        // XORs the first 16 bytes of name and password, so both must hold at least 16 bytes or
        // this throws.
        for (int i = 0; i < 16; i++) {
            plaintext[i] = (byte) (mMeshName[i] ^ mPassword[i]);
        }

        byte[] encrypted = null;
        // The AES key is the 8 random login bytes followed by 8 zero bytes.
        byte[] sk = new byte[16];
        System.arraycopy(mLoginRandm, 0, sk, 0, mLoginRandm.length);
        try {
          encrypted = AES.encrypt(sk, plaintext);
            MeshLog.d("<TelinkPolicy>[login]login sk :" + Arrays.bytesToHexString(sk, ","));
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException
                | IllegalBlockSizeException | BadPaddingException | NoSuchProviderException e) {
            mGattManager.disconnectGatt(dev);
            return -1;
        }

        final Manufacture manufacture = Manufacture.getDefault();
        UUID serviceUUID = manufacture.getUUID(Manufacture.UUIDType.SERVICE);
        UUID pairCharUUID = manufacture.getUUID(Manufacture.UUIDType.PAIR);

        // Request layout: opcode byte, 8 random bytes at 1..8, then bytes 8..15 of the encrypted
        // block at 9..16.
        byte[] commandData = new byte[17];
        commandData[0] = Opcode.BLE_GATT_OP_PAIR_ENC_REQ.getValue(); // begin login
        MeshLog.d("<TelinkPolicy>[login] commandData0 : " + commandData[0]);
        System.arraycopy(mLoginRandm, 0, commandData, 1, mLoginRandm.length);
        System.arraycopy(encrypted, 8, commandData, 9, 8);

        // getSessionKey performs the matching reversal on the device's reply, so the two ranges
        // must stay in step.
        Arrays.reverse(commandData, 9, 16);
        Command wCmd = Command.newInstance();
        wCmd.type = Command.CommandType.WRITE;
        wCmd.data = commandData;
        MeshLog.d("<TelinkPolicy>[login] wCmd.data : " + Arrays.bytesToHexString(wCmd.data, ","));
        wCmd.serviceUUID = serviceUUID;
        wCmd.characteristicUUID = pairCharUUID;
        wCmd.tag = TAG_LOGIN_WRITE;

        Command rCmd = Command.newInstance();
        rCmd.type = Command.CommandType.READ;
        rCmd.serviceUUID = serviceUUID;
        rCmd.characteristicUUID = pairCharUUID;
        rCmd.tag = TAG_LOGIN_READ;

        // The write and the read go out in this order; only the read's response, tagged
        // TAG_LOGIN_READ, is processed.
        sendCommand(loginCallback, wCmd);
        sendCommand(loginCallback, rCmd);

        return 0;
    }

    @Override
    public int updateMesh(BTDevice dev, byte[] name, byte[] passwd) {
        MeshLog.e("<TelinkPolicy>[updateMesh] name: " +  Arrays.bytesToHexString(name, ","));
        int ret = 0;
        if(dev == null){
            MeshLog.e("<TelinkPolicy>[updateMesh]error:dev is null");
            return -1;
        }

        boolean bRet = resetMeshAddr(dev);
        // Stored before reset() can run, because reset() and ResetCommandCallback read these
        // fields.
        mNewMeshName = name;
        mNewMeshPasswd = passwd;
        if(!bRet){
            ret = reset();
        }
        return ret;
    }

    @Override
    public int enableOnlineStateNotify() {
        byte[] cmd = new byte[1];
        cmd[0] = 0x01;
        if (mMasterDevice == null || mMasterDevice.gatt == null) {
            MeshLog.e("<TelinkPolicy>[enableOnlineStateNotify]error:mMasterDevice is null");
            return -1;
        }
        synchronized (this){
            if(!mIsLogin) {
                return -1;
            }
        }
        final Manufacture manufacture = Manufacture.getDefault();
        UUID serviceUUID = manufacture.getUUID(Manufacture.UUIDType.SERVICE);
        UUID notifyCharUUID = manufacture.getUUID(Manufacture.UUIDType.NOTIFY);

        Command wCmd = Command.newInstance();
        wCmd.type = Command.CommandType.WRITE;
        wCmd.data = cmd;
        wCmd.serviceUUID = serviceUUID;
        wCmd.characteristicUUID = notifyCharUUID;
        wCmd.tag = TAG_NOTIFY_UPDATE;
        wCmd.delay = DEFAULT_DELAY_TIME;
        sendCommand(null, wCmd);
        return 0;
    }

    @Override
    public int onCharacteristicChanged(byte[] data, UUID serviceUUID, UUID characteristicUUID, Object tag) {
        BTDevice dev = null;
        byte[] sessionKey = null;
        // The bond device is preferred over the master, which only changes whose MAC feeds the IV,
        // since the key is the same.
        if(mBondDevice != null && mBondDevice.gatt != null){
            MeshLog.d("<TelinkPolicy>[onCharacteristicChanged]use mBondDevice["+mBondDevice.device.getAddress()+"]");
            dev = mBondDevice;
            sessionKey = mSessionKey;
        }else if(mMasterDevice != null && mMasterDevice.gatt != null){
            MeshLog.d("<TelinkPolicy>[onCharacteristicChanged]use mMasterDevice");
            dev = mMasterDevice;
            sessionKey = mSessionKey;
        }
        if (dev == null) {
            MeshLog.e("<TelinkPolicy>[onCharacteristicChanged] error:dev is null");
            return -1;
        }

        if (data == null) {
            MeshLog.e("<TelinkPolicy>[onCharacteristicChanged] error:data is null");
            return -1;
        }

        // Packets shorter than the 10-byte header are dropped before decryption.
        if (data.length < 10) {
            MeshLog.e("<TelinkPolicy>[onCharacteristicChanged] error:invalid data length=" + data.length);
            return -1;
        }

        byte[] mac_source = dev.getMacBytes();
        // IV is the first 3 MAC bytes followed by received bytes 0..4 at positions 3..7.
        byte[] iv = getSecIVS(mac_source);
        System.arraycopy(data,0,iv,3,5);
        byte[] decrydata = AES.decrypt(sessionKey, iv, data);
        if (decrydata == null || decrydata.length < 10) {
            MeshLog.e("<TelinkPolicy>[onCharacteristicChanged] error:invalid decrypted data");
            return -1;
        }
        MeshLog.d("<TelinkPolicy>[onCharacteristicChanged] decrydata:" +  Arrays.bytesToHexString(decrydata, ","));
        int opcode = decrydata[7] & 0xFF;
        byte[] bdata = new byte[decrydata.length-10];
        System.arraycopy(decrydata,10,bdata,0,decrydata.length-10);

        MeshLog.d("<TelinkPolicy>[onCharacteristicChanged]  opcode="+opcode);

        //online status notify
        switch (opcode) {
            case 0xDC:

                // Length 8 limits processing to two 4-byte entries even if more payload arrived.
                onlineStateNotify(bdata, 8);
                break;
            case 0xE1:
                // This is the reply to the address change sent by resetMeshAddr.
                meshAddrNotify(bdata, 2);
                break;
            default:
                MeshLog.d("<TelinkPolicy>[onCharacteristicChanged] error:unknown opcode="+opcode);
                break;
        }
        return 0;
    }

    @Override
    public boolean checkServiceDiscoverySuccess(List<BluetoothGattService> services) {
        final Manufacture manufacture = Manufacture.getDefault();
        UUID targetServiceUUID = manufacture.getUUID(Manufacture.UUIDType.SERVICE);
        for (int i = 0; i < services.size(); i ++) {
            if (services.get(i).getUuid().equals(targetServiceUUID)) {
                return true;
            }
        }
        MeshLog.d("<TelinkPolicy>[checkServiceDiscoverySuccess] failed");
        return false;
    }

    /**
     * Returns false only when the new address equals a nonzero current address. Otherwise it
     * enables notifications (a no-op if not logged in) and queues two address packets to
     * destination 0, answered via onCharacteristicChanged and meshAddrNotify.
     */
    private boolean resetMeshAddr(BTDevice dev) {
        int newMeshAddr = BTDevice.toInt(dev.getNewMeshAddr());
        int meshAddr = BTDevice.toInt(dev.getMeshAddr());
        if (newMeshAddr == meshAddr && meshAddr != 0){
            MeshLog.e("<TelinkPolicy>[resetMeshAddr]error:(newMeshAddr="+newMeshAddr+",meshAddr="+meshAddr+")");
            return false;
        }
        MeshLog.d("<TelinkPolicy>[resetMeshAddr]start-->(newMeshAddr="+newMeshAddr+",meshAddr="+meshAddr+")");
        enableNotifycation(notifyCallback, TAG_RESET_MESH_ADDRESS_NOTIFY_DATA);

        byte[] params = new byte[2];
        // Little-endian: newMeshAddr 0x0012 gives [0x12, 0x00].
        params[0] = (byte) (newMeshAddr & 0xFF);
        params[1] = (byte) ((newMeshAddr >> 8) & 0xFF);
        MeshLog.d("<TelinkPolicy>[resetMeshAddr] params " + Arrays.bytesToHexString(params, ":"));
        sendCommand(normalCallback, dev, Opcode.BLE_GATT_OP_CTRL_E0, 0, params, false, TAG_RESET_MESH_ADDRESS, 0);
        // Reusing params is possible because sendCommand copies the bytes into its own packet
        // before returning.
        params[0] = (byte) (0xFF);
        params[1] = (byte) (0xFF);
        sendCommand(normalCallback, dev, Opcode.BLE_GATT_OP_CTRL_E0, 0, params, false, TAG_NORMAL_COMMAND, 0);
        return true;
    }
    /**
     * Handles the address reply: reads a two-byte address, ignores a repeat of the address already
     * stored, reports -1 for an address outside 1..255 or a missing bond device, and otherwise
     * stores it and continues with reset().
     */
    private int meshAddrNotify(byte[] data, int len) {
        if (data == null || data.length < 2) {
            MeshLog.e("<TelinkPolicy>[meshAddrNotify] error,invalid data");
            return -1;
        }
        int address = (data[0] & 0xFF) | (data[1] << 8);
        MeshLog.d("<TelinkPolicy>[meshAddrNotify]new meshAddr="+address);
        if (mBondDevice != null) {
            MeshLog.d("<TelinkPolicy>[meshAddrNotify]old meshAddr="+BTDevice.toInt(mBondDevice.getMeshAddr()));
        }
        // already reset,and send cmd twice,but update meshAddr only prcessed once
        if (mBondDevice != null && BTDevice.toInt(mBondDevice.getMeshAddr()) == address) {
            MeshLog.d("<TelinkPolicy>[meshAddrNotify] mMeshAddr is seted,skip reset");
            return 0;
        }
        if (address < DEVICE_ADDRESS_MIN || address > DEVICE_ADDRESS_MAX) {
            MeshLog.e("<TelinkPolicy>[meshAddrNotify] error,invlid meshAddr="+address);
            mCallback.onUpdateMeshResult(mBondDevice, -1);
            return -1;
        }
        if (mBondDevice == null) {
            MeshLog.e("<TelinkPolicy>[meshAddrNotify]  error,mBondDevice is null");
            mCallback.onUpdateMeshResult(mBondDevice, -1);
            return -1;
        }
        byte[] add = new byte[2];
        add[0] = (byte) (address & 0xff);
        add[0] = (byte) (address & 0xff);
        mBondDevice.setMeshAddr(add);
        reset();
        return 0;
    }

    /**
     * 获取sessionkey
     */
    private byte[] getSessionKey(byte[] name, byte[] pwd, byte[] priData, byte[] pubData, byte[] pubKey) throws Exception {
        // Checks the device reply, then derives the key. It encrypts name XOR password under the
        // device's 8 public bytes plus zeros, reverses bytes 8..15 and compares the 16 bytes with
        // pubKey; a mismatch returns null. Otherwise it forms our 8 random bytes plus the device's
        // 8 bytes and encrypts them with name XOR password as the key, then reverses the result.
        // priData and pubData must be 8 bytes each.
        MeshLog.d("<TelinkPolicy>[getSessionKey] begin");
        byte[] key = new byte[16];
        System.arraycopy(pubData, 0, key, 0, pubData.length);
        byte[] plaintext = new byte[16];
        for (int i = 0; i < 16; i++) {
            plaintext[i] = (byte) (name[i] ^ pwd[i]);
        }
        byte[] encrypted = AES.encrypt(key, plaintext);

        byte[] buf = new byte[16];
        System.arraycopy(pubData, 0, buf, 0, pubData.length);
        System.arraycopy(encrypted, 0 + 8, buf, 0 + 8, 8);
        Arrays.reverse(buf, 8, 15);

        if (!Arrays.equals(buf, pubKey)) {
            return null;
        }

        System.arraycopy(priData, 0, key, 0, priData.length);
        System.arraycopy(pubData, 0, key, 8, pubData.length);

        // Argument order is swapped compared with the check above: plaintext is the AES key here
        // and the random pair is the data.
        encrypted = AES.encrypt(plaintext, key);
        Arrays.reverse(encrypted, 0, encrypted.length-1);
        MeshLog.d("<TelinkPolicy>[getSessionKey] end");
        return encrypted;
    }

    /**
     * Silently does nothing before login, so callers get no signal that notifications stayed off.
     */
    private void enableNotifycation(Command.Callback callback, Object tag) {

        MeshLog.d("<TelinkPolicy>[enableNotifycation]  tag " + tag);

        synchronized (this){
            if(!mIsLogin) {
                return;
            }
        }
        MeshLog.d("<TelinkPolicy>[enableNotifycation] 2 tag " + tag);
        final Manufacture manufacture = Manufacture.getDefault();
        UUID serviceUUID = manufacture.getUUID(Manufacture.UUIDType.SERVICE);
        UUID notifyCharUUID = manufacture.getUUID(Manufacture.UUIDType.NOTIFY);

        Command wCmd = Command.newInstance();
        wCmd.type = Command.CommandType.ENABLE_NOTIFY;
        wCmd.serviceUUID = serviceUUID;
        wCmd.characteristicUUID = notifyCharUUID;
        wCmd.tag = tag;
        sendCommand(callback, wCmd);
        return;
    }

    /**
     * Only the read response of the login pair is processed; success of the login write is
     * ignored.
     */
    private final class LoginCommandCallback implements Command.Callback {

        @Override
        public void success(BTGattManager peripheral, Command command, Object response) {

            if (command.tag.equals(TAG_LOGIN_READ)) {
                byte[] data = (byte[]) response;
                MeshLog.d("<LoginCommandCallback>[success] data:" + Arrays.bytesToHexString(data, ":"));


                // A short reply or a fail opcode in byte 0 ends the connection instead of
                // retrying.
                if (data == null || data.length < 17
                        || data[0] == Opcode.BLE_GATT_OP_PAIR_ENC_FAIL.getValue()) {
                    mGattManager.disconnectGatt(mGattManager.getBtDevice());
                } else {
                    byte[] pubData;
                    byte[] pubKey ;
                    pubKey = new byte[16];
                    pubData = new byte[8];
                    // pubKey is reply bytes 1..16 and pubData its first 8 bytes, so the check in
                    // getSessionKey compares those 8 bytes with themselves and really tests only
                    // bytes 9..16.
                    System.arraycopy(data, 1, pubKey, 0, 16);
                    System.arraycopy(data, 1, pubData, 0, 8);

                    MeshLog.d("<LoginCommandCallback>[success] data len:"+data.length);

                    try {
                        // Name and password come from the manager's current BTDevice, not from the
                        // mMeshName/mPassword fields login stored.
                        mSessionKey = getSessionKey(mGattManager.getBtDevice().getMeshName(),
                                mGattManager.getBtDevice().getMeshPassword(),
                                mLoginRandm, pubData, pubKey);

                        if (mSessionKey == null) {

                            mGattManager.disconnectGatt(mGattManager.getBtDevice());
                        } else {
                            // Locks the outer instance so it pairs with the synchronized(this)
                            // blocks in the policy methods.
                            synchronized (TelinkPolicy.this){
                                mIsLogin = true;
                            }
                            //login success
                            mCallback.onLogin(mGattManager.getBtDevice(), 0);
                            // Called after mIsLogin is set, since enableNotifycation returns early
                            // while it is false.
                            enableNotifycation(notifyCallback, TAG_NOTIFY_ENABLE);
                        }
                    } catch (Exception e) {
                        MeshLog.e("<LoginCommandCallback>[success] Exception "  + e.getMessage());
                        mGattManager.disconnectGatt(mGattManager.getBtDevice());
                    }
                }
            }
        }

        @Override
        public void error(BTGattManager peripheral, Command command, String reason) {

            MeshLog.d("<LoginCommandCallback>[error] command error  : " + reason);
            // Any failed login write or read drops the connection.
            mGattManager.disconnectGatt(mGattManager.getBtDevice());
        }

        @Override
        public boolean timeout(BTGattManager peripheral, Command command) {

            MeshLog.d("<LoginCommandCallback>[timeout] command timeout");
            return false;
        }
    }

    /**
     * Builds the send IV from the MAC copied into bytes 0.., then overwrites byte 4 with 0x01 and
     * bytes 5..7 with the sequence number, little-endian. A 6-byte MAC thus keeps only its first 4
     * bytes; seq 0x010203 gives bytes 5..7 = 03 02 01. A MAC longer than 8 bytes would throw.
     */
    private byte[] getSecIVM(byte[] mac_source, int num) {
        byte[] iv = new byte[8];
        System.arraycopy(mac_source, 0, iv, 0, mac_source.length);
        iv[4] = 0x01;
        iv[5] = (byte) (num & 0xff);
        iv[6] = (byte) ((num >> 8) & 0xff);
        iv[7] = (byte) ((num >> 16) & 0xff);
        return iv;
    }

    /**
     * Receive IV: first 3 MAC bytes, rest zero until the caller copies packet bytes into 3..7.
     */
    private byte[] getSecIVS(byte[] mac_source) {
        byte[] iv = new byte[8];
        iv[0] = mac_source[0];
        iv[1] = mac_source[1];
        iv[2] = mac_source[2];
        return iv;
    }

    /**
     * Builds, encrypts and queues one control packet. Layout: 3-byte sequence, 2 zero source
     * bytes, 2-byte little-endian destination, opcode|0xC0, 0xFF, 0x01, then params from index 10.
     * It returns false without sending for an unknown device or params longer than 10 bytes.
     */
    private boolean sendCommand(Command.Callback callback,
                          BTDevice dev, Opcode opcode, int meshAddr, byte[] param,
                          boolean noResponse, int tag, int delay) {
        MeshLog.d("<TelinkPolicy>[sendCommand] opcode is :" + opcode.getInfo());
        // Incremented before any check, so a rejected packet still consumes a sequence number;
        // only the low 24 bits are written.
        mSeqNumber ++;

        byte[] cmd = new byte[20]; // 20byte
        int index = 0;

        byte[] sessionKey = null;
        // dev must equal the bond or master device, though both branches select the same key.
        if(mBondDevice != null && mBondDevice.equals(dev)){
            sessionKey = mSessionKey;
            MeshLog.d("<TelinkPolicy>[sendCommand] sessionKey 1");
        }else if(mMasterDevice != null && mMasterDevice.equals(dev)){
            sessionKey = mSessionKey;
            MeshLog.d("<TelinkPolicy>[sendCommand] sessionKey 2");
        }else{
            MeshLog.e("<TelinkPolicy>[sendCommand]error:sessionKey is null");
            return false;
        }

        // sno
        cmd[index++] = (byte) (mSeqNumber & 0xff);
        cmd[index++] = (byte) ((mSeqNumber >> 8) & 0xff);
        cmd[index++] = (byte) ((mSeqNumber >> 16) & 0xff);

        // _src
        cmd[index++] = 0;
        cmd[index++] = 0;

        // _dst
        cmd[index++] = (byte) (meshAddr & 0xff);
        cmd[index++] = (byte) ((meshAddr >> 8) & 0xff);

        // opcode
        cmd[index++] = (byte) (opcode.getValue() | 0xC0);
        cmd[index++] = (byte) 0xFF;
        cmd[index++] = (byte) 0x01;

        // cmd data
        if ((index + param.length) > 20) {
            MeshLog.e("<TelinkPolicy>[sendCommand]error:invalid param size=" + param.length);
            return false;
        }
        System.arraycopy(param, 0, cmd, index, param.length);
        MeshLog.d("<TelinkPolicy>[sendCommand] No encrypt cmd is:" + Arrays.bytesToHexString(cmd, ":"));

        // AES ENC
        byte[] mac_source = dev.getMacBytes();
        // The IV depends on the target's MAC and the sequence number just written into the packet.
        byte[] iv = getSecIVM(mac_source, mSeqNumber);
        byte[] cmdencryed = AES.encrypt(sessionKey, iv, cmd);

        final Manufacture manufacture = Manufacture.getDefault();
        UUID targetServiceUUID = manufacture.getUUID(Manufacture.UUIDType.SERVICE);
        UUID targetCharUUID = manufacture.getUUID(Manufacture.UUIDType.COMMAND);

        Command command = Command.newInstance();
        command.type = noResponse ? Command.CommandType.WRITE_NO_RESPONSE : Command.CommandType.WRITE;
        command.data = cmdencryed;
        MeshLog.d("<TelinkPolicy>[sendCommand] encrypt cmd is:" + Arrays.bytesToHexString(cmdencryed, ":"));
        command.serviceUUID = targetServiceUUID;
        command.characteristicUUID = targetCharUUID;
        command.tag = tag;
        command.delay = delay;
        // This check only logs, and it dereferences mMasterDevice even for commands to the bond
        // device.
        if (opcode.getValue() == Opcode.BLE_GATT_OP_CTRL_E3.getValue()
                && BTDevice.toInt(mMasterDevice.getMeshAddr()) == BTDevice.toInt(dev.getMeshAddr())) {
            MeshLog.d("<TelinkPolicy>[sendCommand] kick out mMasterDevice");
        }

        return sendCommand(callback, command);
    }

    /**
     * Requires login. It encrypts the new name, password and factory LTK with the session key,
     * reverses each and prefixes its opcode into 17-byte pair writes. It queues them in order,
     * followed by a read of the confirmation. Returns 0 once queued; the result comes through
     * ResetCommandCallback.
     */
    public int reset() {
        MeshLog.d("prepare update mesh info");
        synchronized (this) {
            if (!mIsLogin) {
                return -1;
            }
        }

        byte[] neme_data = null;
        byte[] pwd_data = null;
        byte[] flk_data = null;

        try {
            neme_data = AES.encrypt(mSessionKey, mNewMeshName);
            pwd_data = AES.encrypt(mSessionKey, mNewMeshPasswd);
            flk_data = AES.encrypt(mSessionKey, mFactoryLtk);

            Arrays.reverse(neme_data, 0, neme_data.length-1);
            Arrays.reverse(pwd_data, 0, pwd_data.length-1);
            Arrays.reverse(flk_data, 0, flk_data.length-1);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException
                | IllegalBlockSizeException | BadPaddingException | NoSuchProviderException e) {

            return -1;
        }

        byte[] neme_cmd = new byte[17];
        neme_cmd[0] = Opcode.BLE_GATT_OP_PAIR_NETWORK_NAME.getValue();
        // Assumes each AES result is 16 bytes so it fills bytes 1..16 of the 17-byte packet.
        System.arraycopy(neme_data, 0, neme_cmd, 1, neme_data.length);

        byte[] pwd_cmd = new byte[17];
        pwd_cmd[0] = Opcode.BLE_GATT_OP_PAIR_PASS.getValue();
        System.arraycopy(pwd_data, 0, pwd_cmd, 1, pwd_data.length);

        byte[] ltk_cmd = new byte[17];
        ltk_cmd[0] = Opcode.BLE_GATT_OP_PAIR_LTK.getValue();
        System.arraycopy(flk_data, 0, ltk_cmd, 1, flk_data.length);

        final Manufacture manufacture = Manufacture.getDefault();
        UUID targetServiceUUID = manufacture.getUUID(Manufacture.UUIDType.SERVICE);
        UUID targetCharUUID = manufacture.getUUID(Manufacture.UUIDType.PAIR);

        Command nameCommand = new Command(
                targetServiceUUID,
                targetCharUUID,
                Command.CommandType.WRITE,
                neme_cmd,
                TAG_RESET_MESH_NAME
        );

        Command pwdCommand = new Command(
                targetServiceUUID,
                targetCharUUID,
                Command.CommandType.WRITE,
                pwd_cmd,
                TAG_RESET_MESH_PASSWORD
        );

        Command ltkCmd = new Command(
                targetServiceUUID,
                targetCharUUID,
                Command.CommandType.WRITE,
                ltk_cmd,
                TAG_RESET_MESH_LTK
        );

        Command checkCommand = new Command(
                targetServiceUUID,
                targetCharUUID,
                Command.CommandType.READ,
                null,
                TAG_RESET_MESH_CHECK

        );
        // Order matters: the final read must follow all three writes, so the confirmation reflects
        // them.
        sendCommand(resetCallback, nameCommand);
        sendCommand(resetCallback, pwdCommand);
        sendCommand(resetCallback, ltkCmd);
        sendCommand(resetCallback, checkCommand);

        return 0;
    }

    /**
     * Acts only on the confirmation read, but any error on the four reset commands reports -1.
     */
    private final class ResetCommandCallback implements Command.Callback {

        @Override
        public void success(BTGattManager peripheral, Command command, Object response) {

            MeshLog.d("<ResetCommandCallback>[success] command data: " + Arrays.bytesToHexString(command.data, ","));
            if (command.tag.equals(TAG_RESET_MESH_CHECK)) {
                byte[] data = (byte[]) response;
                // Success needs the confirm opcode and reply bytes 1..16 equal to the reversed AES
                // of name XOR password XOR LTK under the current session key.
                if (data != null && data.length >= 17
                        && data[0] == Opcode.BLE_GATT_OP_PAIR_CONFIRM.getValue()) {// reset  ok
                    try {
                        byte[] plaintext = new byte[16];
                        for (int i = 0; i < 16; i++) {
                            plaintext[i] = (byte) (mNewMeshName[i] ^
                                    mNewMeshPasswd[i] ^
                                    mFactoryLtk[i]);
                        }
                        plaintext = Arrays.reverse(AES.encrypt(mSessionKey, plaintext));
                        byte[] pin_st = new byte[16];
                        System.arraycopy(data, 1, pin_st, 0, 16);
                        if (!Arrays.equals(plaintext, pin_st)) {

                            mCallback.onUpdateMeshResult(mBondDevice, -1);
                            return;
                        }

                    } catch (InvalidKeyException | IllegalBlockSizeException
                            | BadPaddingException | NoSuchAlgorithmException
                            | NoSuchPaddingException | NoSuchProviderException | UnsupportedEncodingException e) {

                        mCallback.onUpdateMeshResult(mBondDevice, -1);
                        return;
                    }
                    //reset success
                    mBondDevice.setMeshName(mNewMeshName);
                    mBondDevice.setMeshPassword(mNewMeshPasswd);
                    mCallback.onUpdateMeshResult(mBondDevice, 0);
                } else { // reset failure.
                    mCallback.onUpdateMeshResult(mBondDevice, -1);
                }
            }
        }

        @Override
        public void error(BTGattManager peripheral, Command command, String reason) {
            MeshLog.d("<ResetCommandCallback>[error] reason :" + reason);
            mCallback.onUpdateMeshResult(mBondDevice, -1);
        }

        @Override
        public boolean timeout(BTGattManager peripheral, Command command) {
            MeshLog.d("<ResetCommandCallback>[timeout] command timeout");
            return false;
        }
    }

    /**
     * Only logs outcomes; notification enabling has no follow-up on success or failure.
     */
    private final class NotifyCommandCallback implements Command.Callback {
        @Override
        public void success(BTGattManager peripheral, Command command, Object data) {
            MeshLog.d("<NotifyCommandCallback>[success] command data: " + Arrays.bytesToHexString(command.data, ","));
        }

        @Override
        public void error(BTGattManager peripheral, Command command, String reason) {
            MeshLog.d("<NotifyCommandCallback>[error] reason: " + reason);

            if (command.tag.equals(TAG_RESET_MESH_ADDRESS_NOTIFY_ENABLE)) {
            } else if (command.tag.equals(TAG_RESET_MESH_ADDRESS_NOTIFY_DATA)) {
            }
        }

        @Override
        public boolean timeout(BTGattManager peripheral, Command command) {
            MeshLog.d("<NotifyCommandCallback>[timeout]");
            return false;
        }
    }

    /**
     * Ignores every outcome, so control commands never report success or failure to callers.
     */
    private final class NormalCommandCallback implements Command.Callback {
        @Override
        public void success(BTGattManager peripheral, Command command, Object data) {
        }

        @Override
        public void error(BTGattManager peripheral, Command command, String reason) {

        }

        @Override
        public boolean timeout(BTGattManager peripheral, Command command) {
            return false;
        }
    }

    /**
     * Reads 4-byte entries (address, online flag, brightness, reserved) within the first min(len,
     * data.length) bytes. An entry with address 0 is skipped. Example: len 8 and data [05 01 64 00
     * 00 00 00 00] produce one callback (5, true, 0x64).
     */
    private int onlineStateNotify(byte[] data, int len) {
        MeshLog.d("<TelinkPolicy>[onlineStateNotify] data :"+Arrays.bytesToHexString(data, ":"));
        if (data == null) {
            return -1;
        }
        len = Math.min(len, data.length);
        // each entry is 4 bytes: address, online flag, brightness, reserved
        for (int i = 0; (i + 3) < len; i += 4) {
            int address = (data[i]) & 0xff;
            if (address != 0) {
                boolean bOnline = (data[i + 1] != 0);
                byte brightness = data[i + 2];
                MeshLog.d("<TelinkPolicy>[onlineStateNotify] bOnline :"+bOnline);
                mCallback.onlineStateNotify(address, bOnline, brightness);
            }
        }
        return 0;
    }

    /**
     * When run, drops the connection if login has not completed by then, checking under the same
     * lock that guards mIsLogin.
     */
    private final class ConnectionRunnable implements Runnable {

        @Override public void run() {
            synchronized (TelinkPolicy.this) {
                if (!mIsLogin) {
                    // login failed
                    MeshLog.d("<TelinkPolicy:ConnectionRunnable>[run] Timeout");
                    mGattManager.disconnectGatt(mGattManager.getBtDevice());
                }
            }
        }
    }

    private final class SetDeviceAddressRunnable implements Runnable {

        @Override
        public void run() {

        }
    }

    /**
     * Always hands the command to the manager; the return value only reflects mIsLogin, which lets
     * login queue its own commands before the flag is set.
     */
    private boolean sendCommand(Command.Callback callback, Command cmd) {
        boolean ret = true;
        synchronized (this) {
            if (!mIsLogin) {
                ret = false;
            }
        }
        mGattManager.sendCommand(callback, cmd);
        return ret;
    }

}

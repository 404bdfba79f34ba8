/*
 * Singleton wrapper around Android BLE scanning that forwards results, start, stop and failures to
 * one LeScanCallback. It uses BluetoothLeScanner on Lollipop and later, and
 * BluetoothAdapter.startLeScan before that. setLeScanCallback builds the platform callback, and
 * getAdapter (also reached through isSupport or enable) caches the adapter. startScan needs both:
 * it refuses to run without an enabled adapter, and it hands scan() the prepared callback. On
 * Marshmallow and later with location off, no scan starts; instead a delayed task reports
 * SCAN_FAILED_LOCATION_DISABLE unless a result arrives first or stopScan cancels it.
 */
package com.zenratra.iot.btmesh;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.zenratra.iot.btmesh.intf.LeScanCallback;
import com.zenratra.iot.btmesh.utils.MeshLog;

import java.util.UUID;

public final class LeBluetooth {
    // iot error msg
    public static final int SCAN_FAILED_FEATURE_UNSUPPORTED = 4;
    /**
     * LocationCheckTask reports this once the location delay expires; code 4 is used for every
     * other start or scan failure.
     */
    public static final int SCAN_FAILED_LOCATION_DISABLE = 8;

    /**
     * Delay in milliseconds (10000 = 10 s) before a scan blocked by disabled location is reported
     * as failed.
     */
    private static final long LOCATION_CHECK_PERIOD = 10000;

    private BluetoothAdapter mAdapter;
    private LeScanCallback mCallback;

    private BluetoothLeScanner mScanner;
    private HandlerThread mHandlerThread;
    private Handler mDelayHandler;
    private LocationCheckTask mLocationCheckTask;
    private ScanCallback mScanCallback;
    
    /**
     * mStarted means a scan was requested and not yet cleared by stopScan, a failed start or the
     * location path; mScanning means the platform scan is running. Either flag makes startScan
     * return true at once.
     */
    private volatile  boolean mStarted = false;
    private volatile  boolean mScanning = false;
    
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    private Context mContext;
    
    /** Singleton pattern **/
    private static LeBluetooth mThis = null;

    /**
     * Only the first call's context is kept, and later calls return the same instance whatever
     * context they pass; isSupport can still replace the stored context.
     */
    public static LeBluetooth getInstance(Context context) {
        synchronized (LeBluetooth.class) {
            if (mThis == null) {
                mThis = new LeBluetooth(context);
            }
        }
        return mThis;
    }

    /**
     * The handler thread only runs the delayed LocationCheckTask, so the location failure reaches
     * the callback on that thread rather than on the caller's.
     */
    private LeBluetooth(Context context) {
    	mContext = context;
    	mHandlerThread = new HandlerThread("iot-mesh-scan");
    	mHandlerThread.start();
    	mDelayHandler = new Handler(mHandlerThread.getLooper());
    	mLocationCheckTask = new LocationCheckTask();
    }

    public boolean isScanning() {
    	synchronized(this) {
    		return mScanning;
    	}
    }
    
    /**
     * Passing null clears mCallback but leaves any previously built platform callback in place;
     * that callback then forwards nothing, because it checks mCallback first.
     */
    public void setLeScanCallback(final LeScanCallback callback) {
        mCallback = callback;
        if (mCallback == null) {
            return;
        }

        if (isSupportLollipop()) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (isSupportLollipop()) {
                        byte[] scanRecord = null;
                        // When the result carries no scan record, onLeScan receives null for it.
                        if (result.getScanRecord() != null) {
                            scanRecord = result.getScanRecord().getBytes();
                        }
                        if (mCallback != null) {
                            mCallback.onLeScan(result.getDevice(), result.getRssi(),
                                    scanRecord);
                        }
                    }
                    // results arrive although location is off: cancel the pending location failure
                    if (isSupportM() && !isLocationEnable(mContext)) {
                        mDelayHandler.removeCallbacks(mLocationCheckTask);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // ALREADY_STARTED is not reported and leaves the flags as they are; every
                    // other platform code collapses into SCAN_FAILED_FEATURE_UNSUPPORTED (4), so
                    // the listener never sees the platform's own code.
                    if (errorCode != SCAN_FAILED_ALREADY_STARTED) {
                        if (mCallback != null) {
                            mCallback.onScanFail(SCAN_FAILED_FEATURE_UNSUPPORTED);
                        }
                    }
                }
            };
        } else {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (mCallback != null) {
                        mCallback.onLeScan(device, rssi, scanRecord);
                    }
                    // results arrive although location is off: cancel the pending location failure
                    if (isSupportM() && !isLocationEnable(mContext)) {
                        mDelayHandler.removeCallbacks(mLocationCheckTask);
                    }
                }
            };
        }
    }


    /**
     * Returns true without scanning again once mStarted is set. scan() clears mStarted
     * when it only schedules the location check or when starting fails.
     */
    public synchronized boolean startScan(final UUID[] uuids) {
    	synchronized(this) {
	    	// A repeated call while a scan is requested or running does nothing and still reports
	    	// success.
	    	if (mScanning || mStarted) {
	    		return true;
	    	}
    	}
        
    	MeshLog.d("<LeBluetooth>[StartScan]");
        // mAdapter is assigned only in getAdapter, so this fails until getAdapter, isSupport or
        // enable has run, as well as whenever Bluetooth is off.
        if (!isEnabled()) {
        	MeshLog.e("<LeBluetooth>[StartScan] is bot Enabled");
            return false;
        }

    	synchronized(this) {
    		mStarted = true;
			MeshLog.e("<LeBluetooth>[StartScan] started");

    		scan(uuids);
    	}
    	
        // True is returned even when scan() only scheduled the location check or reported a
        // failure, so the outcome must be read from the callback, not from this value.
        return true;
    }

    private void scan(final UUID[] uuids) {

        // Nothing is started here; any pending check is removed first so only one failure report
        // is queued, and mStarted is cleared so the next startScan tries again. For example,
        // startScan at t=0 with location off yields onScanFail(8) at about t=10 s.
        if (isSupportM() && !isLocationEnable(mContext)) {
            // SCAN_FAILED_LOCATION_DISABLE
            mDelayHandler.removeCallbacks(mLocationCheckTask);
            mDelayHandler.postDelayed(mLocationCheckTask, LOCATION_CHECK_PERIOD);
            mStarted = false;
        } else if (isSupportLollipop()) {
        	MeshLog.d("<LeBluetooth>[StartScan] is Support Lollipop scan");

            mScanner = mAdapter.getBluetoothLeScanner();
            // A missing scanner is reported as unsupported (4), and both flags are cleared.
            if (mScanner == null) {
            	synchronized(this) {
        			mScanning = false;
        			mStarted = false;
            	}
            	
            	if (mCallback != null) {
            		mCallback.onScanFail(SCAN_FAILED_FEATURE_UNSUPPORTED);
            	}

            } else {
                MeshLog.d("<LeBluetooth>[StartScan] start scaned");
                // startScan returns nothing and later failures arrive through onScanFailed, so
                // onStartedScan here means the request was issued, not that scanning succeeded.
                mScanner.startScan(mScanCallback);
        		synchronized(this) {
        			mScanning = true;
        		}
                if (mCallback != null) {
                    mCallback.onStartedScan();
                }
            }
        } else {
			MeshLog.d("<LeBluetooth>[StartScan] is not Support Lollipop scan");
            // Only this legacy call applies the UUID filter; the Lollipop branch scans without
            // filters and ignores uuids.
            boolean scanResult = mAdapter.startLeScan(uuids, mLeScanCallback);
            if (!scanResult) {
            	synchronized(this) {
        			mScanning = false;
        			mStarted = false;
            	}
            	
            	if (mCallback != null) {
            		mCallback.onScanFail(SCAN_FAILED_FEATURE_UNSUPPORTED);
            	}
            } else {
        		synchronized(this) {
        			mScanning = true;
        		}
            	
            	if (mCallback != null) {
            		mCallback.onStartedScan();
            	}
            }
        }
    }

    public void stopScan() {
    	synchronized(this) {
        	MeshLog.d("<LeBluetooth>[stopScan]");
        	// Drops any pending location check and clears mStarted; returns early when no scan is running.
        	mDelayHandler.removeCallbacks(mLocationCheckTask);
        	mStarted = false;
        	if (! mScanning) {
        		return;
        	}
            // Errors raised while stopping are logged and swallowed; the flags are still cleared
            // and onStoppedScan still fires.
            try {
                if (isSupportLollipop()) {
                    if (mScanner != null) {
                        mScanner.stopScan(mScanCallback);
                    }
                } else {
                    if (mAdapter != null) {
                        mAdapter.stopLeScan(mLeScanCallback);
                    }
                }
            } catch (Exception e) {
				MeshLog.d("<LeBluetooth>[stopScan] bluetooth exception");
            }
            
            synchronized(this) {
                mStarted = false;
            	mScanning = false;
            }
            
            // onStoppedScan fires only when a scan was running; cancelling a pending location
            // check sends nothing.
            if (mCallback != null) {
                mCallback.onStoppedScan();
            }
    	}    	
    }

    public boolean isEnabled() {
        return (mAdapter != null && mAdapter.isEnabled());
    }

    public boolean isSupport(@NonNull final Context context) {

        // Also replaces the context used for location checks.
        this.mContext = context;
        return getAdapter(context) != null;
    }

    public boolean enable(final Context context) {
        if (context == null) {
			MeshLog.e("<LeBluetooth>[enable] context is null");
        }

        final BluetoothAdapter adapter = getAdapter(context);
        // True when Bluetooth is already on or the enable request is accepted; enabling completes
        // asynchronously, so isEnabled may still be false right afterwards.
        return adapter != null && ((adapter.isEnabled()) || adapter.enable());
    }

    public BluetoothAdapter getAdapter(Context context) {
        synchronized (this) {
            // Once an adapter is cached, any context passed later is ignored.
            if (mAdapter == null) {
                BluetoothManager bluetoothManager = (BluetoothManager) context
                        .getSystemService(Context.BLUETOOTH_SERVICE);
                mAdapter = bluetoothManager.getAdapter();
            }
        }
        return mAdapter;
    }

    public boolean isSupportLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isSupportM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // LocationManager.GPS_PROVIDER or LocationManager.NETWORK_PROVIDER
    public static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True if either the GPS or the network provider is on; scan() and both result callbacks
        // use this to decide on the location-failure path.
        return gpsProvider || networkProvider;
    }

    /** Location detection **/
    private class LocationCheckTask implements Runnable {
        @Override
        public void run() {
            // Runs on the scan handler thread after LOCATION_CHECK_PERIOD unless stopScan, a newer
            // location check or an arriving result removed it.
            if (mCallback != null) {
                mCallback.onScanFail(SCAN_FAILED_LOCATION_DISABLE);
            }
        }
    }

}

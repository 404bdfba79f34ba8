package com.yunos.tv.remoteassistant.daemon.connector;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.alibaba.ailabs.genisdk.utils.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Packaged copy loaded when the framework class is absent. run() keeps a connection to the
 * daemon's local socket (/dev/socket/<socket>; the property debug.daemon.socket.path, when set,
 * names a file-system socket instead) and reconnects when it drops. A command goes out as
 * "<number> <cmd> <args...>\0"; the daemon answers with coded lines ending in \0 (see
 * NativeDaemonEvent). Unsolicited lines go to the callbacks, responses back to execute().
 */
public class NativeDaemonConnector implements Runnable {
    private static final int RECONNECT_DELAY_MS = 5000;
    private static final int RESPONSE_TIMEOUT_MS = 60 * 1000;

    private final INativeDaemonConnectorCallbacks mCallbacks;
    private final String mSocket;
    private final String mTag;
    private final BlockingQueue<NativeDaemonEvent> mResponseQueue;
    private final Object mWriteLock = new Object();
    private OutputStream mOutputStream;
    private int mSequenceNumber;

    NativeDaemonConnector(INativeDaemonConnectorCallbacks callbacks, String socket, int responseQueueSize,
                          String logTag, int maxLogSize) {
        mCallbacks = callbacks;
        mSocket = socket;
        mTag = logTag;
        mResponseQueue = new LinkedBlockingQueue<>(responseQueueSize);
    }

    @Override
    public void run() {
        while (true) {
            try {
                listenToSocket();
            } catch (Exception e) {
                Log.e(mTag, "Error in NativeDaemonConnector: " + e);
            }
            try {
                Thread.sleep(RECONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private LocalSocketAddress getAddress() {
        String path = SystemInfo.getSystemProperty("debug.daemon.socket.path", "");
        if (path.isEmpty()) {
            return new LocalSocketAddress(mSocket, LocalSocketAddress.Namespace.RESERVED);
        }
        return new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM);
    }

    private void listenToSocket() throws IOException {
        LocalSocket socket = new LocalSocket();
        try {
            socket.connect(getAddress());
            InputStream in = socket.getInputStream();
            synchronized (mWriteLock) {
                mOutputStream = socket.getOutputStream();
            }
            mCallbacks.onDaemonConnected();

            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != 0) {
                    line.write(b);
                    continue;
                }
                String raw = line.toString("UTF-8");
                line.reset();
                try {
                    NativeDaemonEvent event = NativeDaemonEvent.parse(raw);
                    if (event.isUnsolicited()) {
                        mCallbacks.onEvent(event.getCode(), event.getRawEvent(), event.getCooked());
                    } else if (!mResponseQueue.offer(event)) {
                        Log.e(mTag, "response queue full, dropped: " + raw);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(mTag, e.getMessage());
                }
            }
        } finally {
            synchronized (mWriteLock) {
                mOutputStream = null;
            }
            socket.close();
        }
    }

    /**
     * Sends one command and waits for its final response. Commands run one at a time, so every
     * response in the queue belongs to the command in flight or to an earlier one that timed out.
     */
    public synchronized NativeDaemonEvent execute(String cmd, Object... args) throws Exception {
        int number = ++mSequenceNumber;
        StringBuilder sb = new StringBuilder().append(number).append(' ').append(cmd);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        sb.append('\0');
        synchronized (mWriteLock) {
            if (mOutputStream == null) {
                throw new IOException("daemon " + mSocket + " not connected");
            }
            mOutputStream.write(sb.toString().getBytes("UTF-8"));
            mOutputStream.flush();
        }
        long deadline = System.currentTimeMillis() + RESPONSE_TIMEOUT_MS;
        while (true) {
            NativeDaemonEvent event = mResponseQueue.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (event == null) {
                throw new TimeoutException("no response to " + cmd);
            }
            if (event.getCmdNumber() == number && event.isFinal()) {
                return event;
            }
        }
    }
}

/*
 * Runs the one selector loop that all NIO devices share. Other threads do not arm or drop devices
 * directly: commit and forget queue a task in mCmds and wake the selector, and the loop runs those
 * tasks before each select. After a select, ready keys finish their armed ops, and then every
 * armed op whose deadline has passed finishes as a timeout. finish calls the device's performNioOp
 * on this thread and posts the result to the main looper, unless the device has re-armed the same
 * op.
 */
package com.alibaba.ailabs.tg.share.all.nioasynsock;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The module's one selector thread. It arms the committed requests, waits for readiness or the
 * nearest timeout, performs each request through its device and posts the result to the main
 * looper: one result per request, never inside the committing call. A device may re-commit the
 * same op from performNioOp (partial send/recv); then that request goes on.
 */
class NioSelector extends Thread {
    /**
     * Ready ops of one key are finished in this order. Each op is a single bit, so idx gives it
     * its own slot in mDeadlines; OP_ACCEPT = 16 gives index 4, hence five slots.
     */
    private static final int[] OPS = {SelectionKey.OP_ACCEPT, SelectionKey.OP_CONNECT,
            SelectionKey.OP_READ, SelectionKey.OP_WRITE};

    private final Selector mSelector;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled from any thread and drained only by run.
     */
    private final ConcurrentLinkedQueue<Runnable> mCmds = new ConcurrentLinkedQueue<>();
    /**
     * Devices with at least one armed op, scanned for deadlines; used only on this thread.
     */
    private final HashSet<NioDev> mArmed = new HashSet<>();
    private volatile boolean mQuit;

    private String tag() { return LogEx.tag(this); }

    NioSelector() throws IOException {
        super("NioSelector");
        mSelector = Selector.open();
    }

    void commit(final NioDev dev, final int nOp, int timeout) {
        // A deadline of 0 means no limit; timeout 5 at nanoTime T gives T + 5000000000. Deadlines
        // are compared by difference, so a wrap of nanoTime still orders them correctly.
        final long deadline = (timeout > 0) ? System.nanoTime() + TimeUnit.SECONDS.toNanos(timeout) : 0;
        // A re-commit from inside performNioOp arrives here on this thread and is armed at once.
        // finish then sees the op armed again and posts nothing.
        if (Thread.currentThread() == this) {
            arm(dev, nOp, deadline);
        } else {
            runOnSelector(new Runnable() {
                @Override
                public void run() {
                    arm(dev, nOp, deadline);
                }
            });
        }
    }

    /**
     * Drops a closed device. Waits until its key is deregistered, so that a closed server
     * socket has given its port back when this returns.
     */
    void forget(final NioDev dev) {
        // A FutureTask, so the calling thread can block until the task has run on the selector.
        FutureTask<Void> task = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                mArmed.remove(dev);
                dev.mArmedOps = 0;
                if (dev.mKey != null) {
                    // cancel only queues the key; selectNow processes the cancelled set, so the
                    // channel is deregistered before forget returns.
                    dev.mKey.cancel();
                    try {
                        mSelector.selectNow();
                    } catch (IOException ex) {
                        LogEx.e(tag(), "selectNow failed: " + ex);
                    }
                }
            }
        }, null);
        // Waiting on the task from this thread would block the thread that must run it, so the
        // task runs directly.
        if (Thread.currentThread() == this) {
            task.run();
            return;
        }
        runOnSelector(task);
        try {
            // If the task has not run within one second, the wait is logged and forget returns
            // anyway.
            task.get(1, TimeUnit.SECONDS);
        } catch (Exception ex) {
            LogEx.w(tag(), "forget: " + ex);
        }
    }

    void quit() {
        // mQuit is read at the top of the loop, and wakeup ends a blocking select so the flag is
        // seen. join then waits up to 2 seconds for the loop to close the selector.
        mQuit = true;
        mSelector.wakeup();
        try {
            join(2000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private void runOnSelector(Runnable r) {
        // The task is added before wakeup. Otherwise the loop could drain an empty queue, consume
        // the wakeup and then block in select with the task left waiting.
        mCmds.add(r);
        mSelector.wakeup();
    }

    @Override
    public void run() {
        while (!mQuit) {
            Runnable cmd;
            while ((cmd = mCmds.poll()) != null) {
                cmd.run();
            }
            try {
                // waitMillis returns 0 when no armed op has a deadline, and select(0) waits
                // without limit.
                mSelector.select(waitMillis());
            } catch (IOException ex) {
                LogEx.e(tag(), "select failed: " + ex);
                break;
            }
            Iterator<SelectionKey> iter = mSelector.selectedKeys().iterator();
            while (iter.hasNext()) {
                SelectionKey key = iter.next();
                // The selector never clears selectedKeys itself, so each key is removed here.
                iter.remove();
                // A key whose channel has been closed is invalid, and reading its readyOps would
                // throw.
                if (!key.isValid()) {
                    continue;
                }
                NioDev dev = (NioDev) key.attachment();
                int ready = key.readyOps() & dev.mArmedOps;
                for (int op : OPS) {
                    if ((ready & op) != 0) {
                        finish(dev, op, false);
                    }
                }
            }
            long now = System.nanoTime();
            // Copied to an array because finish removes devices from mArmed during the scan.
            for (NioDev dev : mArmed.toArray(new NioDev[0])) {
                for (int op : OPS) {
                    long deadline = dev.mDeadlines[idx(op)];
                    // An op finished by readiness above is no longer armed and is skipped. If it
                    // was re-armed, it carries the fresh deadline from its re-commit.
                    if ((dev.mArmedOps & op) != 0 && deadline != 0 && now - deadline >= 0) {
                        finish(dev, op, true);
                    }
                }
            }
        }
        try {
            mSelector.close();
        } catch (IOException ex) {
            LogEx.e(tag(), "close selector failed: " + ex);
        }
        // Wake a forget() that came too late.
        Runnable cmd;
        while ((cmd = mCmds.poll()) != null) {
            cmd.run();
        }
    }

    /**
     * Returns the milliseconds until the earliest deadline, truncated and then increased by 1, and
     * at least 1 so it never turns into select(0). With 2.3 ms left it returns 2 + 1 = 3; an
     * overdue deadline gives 1.
     */
    private long waitMillis() {
        long nearest = 0;
        for (NioDev dev : mArmed) {
            for (int op : OPS) {
                long deadline = dev.mDeadlines[idx(op)];
                if ((dev.mArmedOps & op) != 0 && deadline != 0 && (nearest == 0 || deadline - nearest < 0)) {
                    nearest = deadline;
                }
            }
        }
        if (nearest == 0) {
            return 0; // no timeout: wait for readiness or a wakeup
        }
        return Math.max(1, TimeUnit.NANOSECONDS.toMillis(nearest - System.nanoTime()) + 1);
    }

    private void arm(NioDev dev, int nOp, long deadline) {
        if (!dev.getNioChannel().isOpen()) {
            return; //closed before the request got here: no result
        }
        // initNioOp runs before the pending check below, so a TCP connect has already been started
        // when isConnectionPending is asked.
        dev.initNioOp(nOp);
        dev.mArmedOps |= nOp;
        dev.mDeadlines[idx(nOp)] = deadline;
        mArmed.add(dev);
        // A connect that finished or failed at once is not pending and never gets ready.
        if (SelectionKey.OP_CONNECT == nOp && !((SocketChannel) dev.getNioChannel()).isConnectionPending()) {
            finish(dev, nOp, false);
            return;
        }
        try {
            if (dev.mKey == null) {
                // The channel is registered once, with no interest and the device as attachment;
                // later ops only add or remove interest bits.
                dev.mKey = dev.getNioChannel().register(mSelector, 0, dev);
            }
            dev.mKey.interestOps(dev.mKey.interestOps() | nOp);
        } catch (Exception ex) {
            LogEx.e(tag(), "register failed: " + ex);
            // The request ends with bTimeout true, so it still gets exactly one result.
            finish(dev, nOp, true);
        }
    }

    private void finish(final NioDev dev, final int nOp, boolean bTimeout) {
        // The op is disarmed before performNioOp. A re-commit made inside performNioOp sets the
        // bit again, and the check below reads that as a request that goes on.
        dev.mArmedOps &= ~nOp;
        if (dev.mArmedOps == 0) {
            mArmed.remove(dev);
        }
        // The key can be invalid here, for example after the channel was closed, and changing its
        // interestOps would then throw.
        if (dev.mKey != null && dev.mKey.isValid()) {
            dev.mKey.interestOps(dev.mKey.interestOps() & ~nOp);
        }

        final NioDef.NioOpRet nor = new NioDef.NioOpRet();
        try {
            dev.performNioOp(nOp, bTimeout, nor);
        } catch (Throwable ex) {
            LogEx.e(tag(), "perform nio op failed: " + ex);
            nor.setOpResult(false);
        }
        if ((dev.mArmedOps & nOp) != 0) {
            return; //re-committed
        }
        // The listener is read only when the posted task runs, so a device closed in the meantime,
        // whose mOpListener is null, gets no call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NioDef.INioOpListener listener = dev.mOpListener;
                if (listener != null) {
                    listener.onNioOpFinished(nOp, nor);
                }
            }
        });
    }

    private static int idx(int nOp) {
        return Integer.numberOfTrailingZeros(nOp);
    }
}

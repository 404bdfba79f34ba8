/*
 * Both public methods tag a record with a source, "app" or "asr", and hand it to one daemon
 * thread. That thread writes the record as a single debug line, so records keep their call order
 * and callers never wait on logging. contextInfo becomes text by string concatenation when the
 * task runs, not when it is queued. Changes made to a mutable object in between therefore show up
 * in the line, and null prints as "null".
 */
package com.alibaba.ailabs.genisdk.data;

import com.alibaba.ailabs.genisdk.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Statistics log of the agent (player, asr and gateway records). Records are written to the log
 * on a background thread; nothing is uploaded.
 */
public class STSLogger {
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String CONTEXT_INFO = "contextInfo";

    private static final STSLogger INSTANCE = new STSLogger();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sts-logger");
        // As a daemon, this thread does not keep the process alive, and records still queued at
        // exit may be lost.
        t.setDaemon(true);
        return t;
    });

    public static STSLogger getInstance() {
        return INSTANCE;
    }

    public void uploadLogAsync(String type, String name, Object contextInfo) {
        log(type, name, "app", contextInfo);
    }

    public void uploadLogAsyncWithAsrLogId(String type, String name, Object contextInfo) {
        log(type, name, "asr", contextInfo);
    }

    private void log(final String type, final String name, final String source, final Object contextInfo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TYPE + "=" + type + ", " + NAME + "=" + name + ", source=" + source
                        + ", " + CONTEXT_INFO + "=" + contextInfo, STSLogger.class);
            }
        });
    }
}

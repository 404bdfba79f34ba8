/*
 * Stand-in for the remote-config client (com.taobao.orange). Instead of the config server it reads
 * files/orange.json of the app, {"<namespace>": {"<key>": "<value>", ...}, ...}, at each call, so a
 * changed file is seen by the next getConfigs. A listener registered for a namespace that the file
 * holds is told so on a worker thread, as the client tells of cached configs.
 */
package com.taobao.orange;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrangeConfig {
    private static final String TAG = "OrangeConfig";
    private static final OrangeConfig INSTANCE = new OrangeConfig();
    private final Map<String, OrangeConfigListenerV1> mListeners = new HashMap<>();
    private File mFile;

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OConfig config) {
        mFile = new File(context.getFilesDir(), "orange.json");
    }

    public synchronized void registerListener(String[] namespaces, final OrangeConfigListenerV1 listener) {
        for (final String namespace : namespaces) {
            mListeners.put(namespace, listener);
            if (getConfigs(namespace) != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConfigUpdate(namespace, true);
                    }
                }, TAG).start();
            }
        }
    }

    public synchronized void unregisterListener(String[] namespaces) {
        for (String namespace : namespaces) {
            mListeners.remove(namespace);
        }
    }

    /** The namespace's configs as the file holds them now, or null. */
    public Map<String, String> getConfigs(String namespace) {
        if (mFile == null || !mFile.exists()) {
            return null;
        }
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8));
            JSONObject ns = all.optJSONObject(namespace);
            if (ns == null) {
                return null;
            }
            Map<String, String> ret = new HashMap<>();
            for (Iterator<String> it = ns.keys(); it.hasNext(); ) {
                String key = it.next();
                ret.put(key, ns.getString(key));
            }
            return ret;
        } catch (Exception e) {
            Log.e(TAG, "read " + mFile + " failed: " + e);
            return null;
        }
    }
}

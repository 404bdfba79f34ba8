package com.alibaba.ailabs.tg.share.all.nioasynsock;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;

import java.io.IOException;

/**
 * Starts and stops the selector thread that all async sockets share. Sockets are made, used and
 * closed on the main looper, where their results arrive.
 */
public class AsynSockModule {
    private static NioSelector mSelector;

    public static void initModule() {
        synchronized (AsynSockModule.class) {
            if (mSelector == null) {
                try {
                    mSelector = new NioSelector();
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
                mSelector.start();
            }
        }
    }

    public static void freeModule() {
        NioSelector bak;
        synchronized (AsynSockModule.class) {
            bak = mSelector;
            mSelector = null;
        }
        if (bak != null) {
            bak.quit();
        }
    }

    static NioSelector selector() {
        NioSelector selector = selectorIf();
        AssertEx.logic("module not initialized", selector != null);
        return selector;
    }

    static NioSelector selectorIf() {
        synchronized (AsynSockModule.class) {
            return mSelector;
        }
    }
}

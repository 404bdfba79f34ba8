/*
 * Keeps one process-wide list of permission listeners. It calls each listener once when it
 * registers and again every time notifyChanged is called. The instance lives between createInst
 * and freeInstIf; getInst asserts that it exists, and closing asserts that every listener has
 * already unregistered.
 */
package com.alibaba.ailabs.tg.share.all.permission;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.util.LinkedList;

public class PermissionObserver {
    //----------------------------------------------------------------------------------------------
    private String tag() { return LogEx.tag(this); }

    //----------------------------------------------------------------------------------------------
    private static PermissionObserver mInst;
    public static void createInst() {
        // Calling this twice without freeInstIf in between fails the assertion.
        AssertEx.logic(mInst == null);
        mInst = new PermissionObserver();
    }
    public static void freeInstIf() {
        if (mInst != null) {
            PermissionObserver bak = mInst;
            // Cleared before closeObj runs, so haveInst already reports false during close.
            mInst = null;
            bak.closeObj();
        }
    }
    public static PermissionObserver getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }
    public static boolean haveInst() {
        return (mInst != null) ? true : false;
    }

    private PermissionObserver() {

    }

    private void closeObj() {
        // Logs each listener still registered and fails a logic assertion if any remain.
        AssertEx.checkEmptyArr(mListeners.toArray(), this.getClass().getName());
    }

    //----------------------------------------------------------------------------------------------
    public void registerListener(PermissionDef.IPermissionChangeListener listener) {
        AssertEx.logic(listener != null);
        // contains uses equals, so a listener equal to one already registered counts as a
        // duplicate.
        AssertEx.logic("duplicated register", ! mListeners.contains(listener));
        mListeners.add(listener);

        //Now notify it immediately.
        listener.onPermissionChanged();
    }

    public void unregisterListenerIf(PermissionDef.IPermissionChangeListener listener) {
        AssertEx.logic(listener != null);
        // Removing a listener that is not registered does nothing.
        mListeners.remove(listener);
    }

    //----------------------------------------------------------------------------------------------
    public void notifyChanged() {
        LogEx.i(tag(), "hit");

        // Iterating a snapshot lets a listener register or unregister listeners inside its
        // callback without disturbing this loop.
        Object[] arr = mListeners.toArray();
        PermissionDef.IPermissionChangeListener item;
        for (Object iter : arr) {
            item = (PermissionDef.IPermissionChangeListener) iter;
            item.onPermissionChanged();
        }
    }

    //----------------------------------------------------------------------------------------------
    private LinkedList<PermissionDef.IPermissionChangeListener> mListeners = new LinkedList<>();

}

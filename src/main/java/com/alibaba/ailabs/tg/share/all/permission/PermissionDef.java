/*
 * Declares the callback that PermissionObserver invokes when permissions may have changed.
 */
package com.alibaba.ailabs.tg.share.all.permission;

public class PermissionDef {
    public interface IPermissionChangeListener {
        public void onPermissionChanged();
    }

}

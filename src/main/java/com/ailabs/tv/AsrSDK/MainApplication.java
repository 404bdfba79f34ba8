package com.ailabs.tv.AsrSDK;

import com.yunos.tv.baseui.DialogFactory;
import com.yunos.tv.baseui.ImageLoader.AliyunImageLoader;
import com.yunos.tv.baseui.ImageLoader.ImageLoaderComponent;
import com.yunos.tv.baseui.MainDialogManager;
import com.yunos.tv.kernel.BaseApplication;
import com.yunos.tv.kernel.session.SessionManager;
import com.yunos.tv.kernel.ui.IUIManager;

/**
 * The kernel's application: hands BaseApplication the session manager and the front UI manager,
 * whose dialogs for the TV and the speaker are the X1 dialog manager.
 */
public class MainApplication extends BaseApplication {

    @Override
    protected SessionManager onGetSessionManager() {
        return new SessionManager(this) {
            @Override
            public void onRecordStart(int sessionId) {
            }
        };
    }

    @Override
    protected IUIManager onGetUiManager() {
        DialogFactory.putUiMode(DialogFactory.DIALOG_TYPE_TV_MAIN, "com.yunos.tv.ui.xoneui.X1DialogManager");
        DialogFactory.putUiMode(DialogFactory.DIALOG_TYPE_REMOTE_MAIN, "com.yunos.tv.ui.xoneui.X1DialogManager");
        ImageLoaderComponent.getInstance(this).setmImageLoader(new AliyunImageLoader(this));
        return new MainDialogManager(this);
    }
}

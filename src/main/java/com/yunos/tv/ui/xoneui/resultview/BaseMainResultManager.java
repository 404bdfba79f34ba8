/*
 * Shared base for result managers. It keeps the application context, the reporting fields (domain,
 * page name, properties) and a weakly held dialog listener. View creation, lookup, type,
 * properties and teardown are left to subclasses. A subclass fills mDomain, mPageName and
 * mProperties, then calls customPageHit, which adds a class entry and forwards everything to the
 * core manager's adapter. onPretreatedResult lets every result continue unless a subclass
 * overrides it.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.view.View;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.ui.xoneui.common.interfaces.IMainResultManager;
import com.yunos.tv.ui.xoneui.common.interfaces.OnDialogListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 主识别区结果管理基础类
 */
public abstract class BaseMainResultManager implements IMainResultManager {

    public static final String TAG = "BaseMainResultManager";

    protected String mDomain;
    protected String mPageName;
    protected String mClickPageName;
    protected int mSessionId;
    /**
     * Default view type for a subclass that does not set its own.
     */
    protected int mViewType = 100;
    /**
     * This one map serves every customPageHit call from this manager: entries pile up, and a later
     * put with the same key replaces the earlier value.
     */
    protected HashMap<String, String> mProperties = new HashMap<>();
    protected Context mContext;
    /**
     * Held weakly so this manager does not keep the listener alive; once the listener is
     * collected, getOnDialogListener returns null.
     */
    private WeakReference<OnDialogListener> mOnDialogListener;

    public BaseMainResultManager(Context context) {
        // Only the application context is kept; a null context throws here.
        mContext = context.getApplicationContext();
    }

    /**
     * 获取识别结果布局
     * @param sessionId 会话ID
     * @param protocolData 识别协议数据
     * @param uiStyle 布局风格，如卡片，全屏等
     */
    @Override
    public abstract View createResultView(int sessionId, ProtocolData protocolData, CacheConsants.UIStyle uiStyle);

    /**
     * 获取识别结果布局视图
     */
    @Override
    public abstract View getResultView();

    /**
     * 获取识别结果类型
     */
    @Override
    public abstract int getViewType();

    /**
     * 获取结果属性
     */
    @Override
    public abstract ResultPropertyInfo getResultPropertyInfo();

    /**
     * 预处理业务回包信息
     * @param sessionId 会话ID
     * @param protocolData ASR返回的协议内容
     * @param domain ASR语音识别领域内容
     * @param intent ASR识别结果intent
     * @param slot ASR识别结果解析到的slot
     * @param question 用户语音文本
     * @return 默认返回ReturnCode.CONTINUE
     */
    @Override
    public ReturnCode onPretreatedResult(int sessionId, ProtocolData protocolData, String domain, String intent, JSONObject slot, String question) {
        // CONTINUE lets processing go on; a subclass may override this to return another code.
        return ReturnCode.CONTINUE;
    }

    @Override
    public abstract void destroyManager();

    @Override
    public void setOnDialogListener(OnDialogListener onDialogListener) {
        // The old reference is dropped even when the new listener is null, so passing null
        // detaches the current listener.
        if (mOnDialogListener != null) {
            mOnDialogListener.clear();
            mOnDialogListener = null;
        }

        if (onDialogListener != null) {
            mOnDialogListener = new WeakReference<>(onDialogListener);
        }
    }

    protected OnDialogListener getOnDialogListener() {
        return mOnDialogListener != null ? mOnDialogListener.get() : null;
    }

    public void customPageHit() {
        try {
            // With no domain the class property is an empty string; with domain "weather" it
            // becomes "TVASR_weather".
            mProperties.put("class", mDomain == null ? "" : "TVASR_" + mDomain);
            CoreManager.getCoreManager().getAdapterManager().customPageHit(mContext, "voice_search", mPageName, mProperties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

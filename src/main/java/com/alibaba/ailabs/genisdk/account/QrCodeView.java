/*
 * Shows QR codes in an inflated image view and drives a QR sign-in by polling. init starts a
 * background thread whose WorkHandler makes the network calls and encodes the bitmaps. WorkHandler
 * hands each finished bitmap to mUIHandler, which runs on the thread that built the view and sets
 * the bitmap on the image view. Sign-in fetches a token and a short URL, shows the URL as a code,
 * then polls the check endpoint with that token until success, failure or expiry. The code is
 * regenerated on expiry and every 100 seconds. init must run before showLoginQrCode or quit.
 */
package com.alibaba.ailabs.genisdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.network.NetworkUtils;
import com.alibaba.ailabs.genisdk.network.Request;
import com.alibaba.ailabs.genisdk.network.Response;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.xcode.szxing.WriterException;
import com.taobao.xcode.szxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeView extends LinearLayout {
    private static final String QR_CODE_LOGIN_URL = "https://qrlogin.taobao" +
            ".com/qrcodelogin/generateQRCode4Login.do?shortURL=true&from=tb";
    private static final String QR_CODE_CHECK_LOGIN_URL = "https://qrlogin.taobao" +
            ".com/qrcodelogin/qrcodeLoginCheck.do?lt=m&lgToken=";

    /**
     * Values of the check response's "code" field; only 10004, 10005 and 10006 change the flow
     * below, and every other value keeps polling.
     */
    private static final String QR_CODE_LOGIN_ERR_CODE_0 = "10000"; // 登录开始状态
    private static final String QR_CODE_LOGIN_ERR_CODE_1 = "10001"; // 手机扫码成功
    private static final String QR_CODE_LOGIN_ERR_CODE_2 = "10002"; // 手机扫码失败
    private static final String QR_CODE_LOGIN_ERR_CODE_3 = "10003"; // 手机端取消登录
    private static final String QR_CODE_LOGIN_ERR_CODE_4 = "10004"; // 二维码过期
    private static final String QR_CODE_LOGIN_ERR_CODE_5 = "10005"; // 登录失败
    private static final String QR_CODE_LOGIN_ERR_CODE_6 = "10006"; // 登录成功
    private static final String QR_CODE_LOGIN_ERR_CODE_7 = "10007"; // 手机确认登录请求，等待pc端点击确定登录

    /**
     * Message ids: 0, 3 and 4 go to the worker handler, 1 and 2 go to the UI handler.
     */
    private static final int QR_CODE_LOGIN_MSG = 0;
    private static final int QR_CODE_REFRESH_MSG = 1;
    private static final int QR_CODE_FETCH_URL_FAIL_MSG = 2;
    private static final int QR_CODE_CHEK_LOGIN_MSG = 3;
    private static final int QR_CODE_CHEK_NEW_LOGIN_MSG = 4;

    private ImageView mQrCodeView;
    /**
     * Written on the worker thread or the caller's thread and read by mUIHandler when a refresh
     * message arrives, so the image view gets whatever bitmap is current at that moment.
     */
    private Bitmap mQrCodeBitmap;

    private LoginCallback mLoginCallback;
    /**
     * Text reasons for the check codes; only the failure case 10005 looks one up, to pass to
     * onLoginFailure.
     */
    private Map<String, String> mErrCodeErrReasonMap = new HashMap<>();

    /**
     * Holds the token and short URL from the latest successful fetch; checkLogin appends this
     * token, so polling always targets the most recently shown code.
     */
    private LoginParams mLoginParams = new LoginParams();

    public QrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qrcode_layout, this, true);
        mQrCodeView = (ImageView) findViewById(R.id.qrcode_view);

        mErrCodeErrReasonMap.put(QR_CODE_LOGIN_ERR_CODE_0, "login start state");
        mErrCodeErrReasonMap.put(QR_CODE_LOGIN_ERR_CODE_1, "mobile scan QRCode success");
        mErrCodeErrReasonMap.put(QR_CODE_LOGIN_ERR_CODE_2, "mobile scan QRCode failed");
        mErrCodeErrReasonMap.put(QR_CODE_LOGIN_ERR_CODE_3, "mobile login cancel");
        mErrCodeErrReasonMap.put(QR_CODE_LOGIN_ERR_CODE_4, "QRCode expired");
        mErrCodeErrReasonMap.put(QR_CODE_LOGIN_ERR_CODE_5, "login failed");
        mErrCodeErrReasonMap.put(QR_CODE_LOGIN_ERR_CODE_6, "login success");
        mErrCodeErrReasonMap.put(QR_CODE_LOGIN_ERR_CODE_7, "waitting pc sure to login mobile");
    }

    private HandlerThread mHandlerThread;
    private Handler mWorkerHandler;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the view, where setting the image is allowed.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QR_CODE_REFRESH_MSG:
                    mQrCodeView.setImageBitmap(mQrCodeBitmap);
                    // The bitmap shown until now, if the worker replaced it, is no longer drawn.
                    if (msg.obj != null) {
                        ((Bitmap) msg.obj).recycle();
                    }
                    break;

                case QR_CODE_FETCH_URL_FAIL_MSG:
                    LogUtils.e("fectch login url failed!");
                    break;
            }
        }
    };

    /**
     * Must run once before showLoginQrCode or quit, since both use mWorkerHandler and
     * mHandlerThread created here.
     */
    public void init() {
        mHandlerThread = new HandlerThread("qrcode-login");
        mHandlerThread.start();
        mWorkerHandler = new WorkHandler(mHandlerThread.getLooper());
    }

    public void showLoginQrCode(LoginCallback callback) throws IOException {
        // A null callback keeps any earlier one, so a repeat call without a callback still reports
        // to the first.
        if (callback != null) {
            mLoginCallback = callback;
        }
        if(mQrCodeView != null) {
            mWorkerHandler.sendEmptyMessage(QR_CODE_LOGIN_MSG);
        }
    }

    /**
     * Encodes a device payload rather than a sign-in URL; no polling follows, so no callback
     * fires.
     */
    public void showLoginQrCode() {
        if(mQrCodeView != null) {
            mWorkerHandler.sendEmptyMessage(QR_CODE_CHEK_NEW_LOGIN_MSG);
        }
    }

    public void showCartQrCode() throws WriterException {
        // Encoded on the calling thread at 400 pixels; the refresh carries no old bitmap, so the
        // UI handler recycles nothing.
        mQrCodeBitmap = QRCodeWriter.encode2Bitmap("https://h5.m.taobao" +
                ".com/mlapp/cart.html?&spm=a1z3i.7c.top.dbag", 400);
        mUIHandler.sendEmptyMessage(QR_CODE_REFRESH_MSG);
    }

    public void showUnPayedQrCode() throws WriterException {
        // Same path as showCartQrCode, for the unpaid order list page.
        mQrCodeBitmap = QRCodeWriter.encode2Bitmap("http://h5.m.taobao" +
                ".com/mlapp/olist.html?OrderListType=wait_to_pay", 400);
        mUIHandler.sendEmptyMessage(QR_CODE_REFRESH_MSG);
    }

    /**
     * Pending worker messages are dropped before the thread quits, so no queued poll or refresh
     * runs afterwards. This is also called from the worker thread once login succeeds or fails;
     * the code stays on screen then, so only the call on the view's thread recycles it.
     */
    public void quit() {
        mWorkerHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        if (mQrCodeBitmap != null && Looper.myLooper() == mUIHandler.getLooper()) {
            mQrCodeBitmap.recycle();
        }
    }

    /**
     * The setting debug.account.server (scheme://host[:port]) takes the place of the fixed host of
     * a sign-in or avatar URL; unset, the URL stays as it is.
     */
    static String withServer(String url) {
        String server = SystemInfo.getSystemProperty("debug.account.server", "");
        return server.isEmpty() ? url : server + url.substring(url.indexOf('/', "https://".length()));
    }

    private Response getLoginUrl() throws IOException {
        Request request = new Request();
        request.url = withServer(QR_CODE_LOGIN_URL);
        return NetworkUtils.normalRequest(request);
    }

    private Response checkLogin() throws IOException {
        Request request = new Request();
        // The token is appended as-is after lgToken=.
        request.url = withServer(QR_CODE_CHECK_LOGIN_URL) + mLoginParams.getLgToken();
        return NetworkUtils.normalRequest(request);
    }


    /**
     * Both methods run on the qrcode-login worker thread, not the view's thread, so an
     * implementation that touches views must post back to its own thread.
     */
    interface LoginCallback {
        void onLoginSuccess(String token);

        void onLoginFailure(int errcode, String err_reason);
    }

    class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QR_CODE_LOGIN_MSG: {
                    try {
                        Response response = getLoginUrl();
                        String content = response.responseContent;

                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(content);
                        if(jsonObject != null) {
                            mLoginParams.setLgToken(jsonObject.getString("lgToken"));
                            mLoginParams.setShortUrl(jsonObject.getString("url"));

                            // The old bitmap travels with the refresh message so the UI handler
                            // recycles it only after the image view has switched; recycling it
                            // here, while it may still be drawn, would make the draw fail on a
                            // recycled bitmap.
                            Bitmap shown = mQrCodeBitmap;
                            mQrCodeBitmap = QRCodeWriter.encode2Bitmap(mLoginParams.getShortUrl (), 400);
                            mUIHandler.obtainMessage(QR_CODE_REFRESH_MSG, shown).sendToTarget();

                            // Dropping any queued check first keeps a single polling chain;
                            // without it each refresh would start another 100 ms loop.
                            mWorkerHandler.removeMessages(QR_CODE_CHEK_LOGIN_MSG);
                            mWorkerHandler.sendEmptyMessage(QR_CODE_CHEK_LOGIN_MSG);

                            // refresh the login QR code periodically
                            mWorkerHandler.sendEmptyMessageDelayed(QR_CODE_LOGIN_MSG,
                                    100 * 1000);
                        } else {
                            // A null parse result only logs through the UI handler; no retry is
                            // scheduled, so the previous code stays shown.
                            mUIHandler.sendMessage(mUIHandler.obtainMessage
                                    (QR_CODE_FETCH_URL_FAIL_MSG));
                        }
                    } catch (IOException e) {
                        mUIHandler.sendMessage(mUIHandler.obtainMessage(QR_CODE_FETCH_URL_FAIL_MSG));
                    } catch (WriterException | JSONException e) {
                        mUIHandler.sendMessage(mUIHandler.obtainMessage(QR_CODE_FETCH_URL_FAIL_MSG));
                    }
                }
                break;

                case QR_CODE_CHEK_LOGIN_MSG: {
                    try {
                        Response response = checkLogin();
                        String content = response.responseContent;
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(content);
                        // A missing body or a missing code field leaves code null, which falls to
                        // the keep-polling branch.
                        String code = jsonObject == null ? null : jsonObject.getString("code");
                        if (QR_CODE_LOGIN_ERR_CODE_6.equals(code)) {
                            String token = jsonObject.getString("token");
                            if(mLoginCallback != null) {
                                mLoginCallback.onLoginSuccess(token);
                            }
                            // Ends polling and the periodic refresh on the worker thread; the code
                            // stays displayed.
                            quit();
                        } else if (QR_CODE_LOGIN_ERR_CODE_5.equals(code)) {
                            // code is "10005" here, so errcode becomes 10005 and err_reason
                            // becomes "login failed".
                            int errcode = Integer.parseInt(code);
                            String err_reason = mErrCodeErrReasonMap.get(code);
                            LogUtils.e("errcode=" + errcode + ", errreason=" + err_reason, QrCodeView.class);
                            if(mLoginCallback != null) {
                                mLoginCallback.onLoginFailure(errcode, err_reason);
                            }
                            quit();
                        } else if (QR_CODE_LOGIN_ERR_CODE_4.equals(code)) {
                            LogUtils.e("QRCode expired", QrCodeView.class);
                            // Cancels the pending 100-second refresh before regenerating at once,
                            // so only one refresh stays scheduled.
                            mWorkerHandler.removeMessages(QR_CODE_LOGIN_MSG);
                            mWorkerHandler.sendEmptyMessage(QR_CODE_LOGIN_MSG);
                        } else {
                            LogUtils.e("continue to check", QrCodeView.class);
                            // Any other code, such as 10001 after a scan or 10007 while waiting
                            // for confirmation, polls again in 100 ms on this same worker queue.
                            sendEmptyMessageDelayed(QR_CODE_CHEK_LOGIN_MSG, 100);
                        }
                    } catch (IOException | JSONException e) {
                        LogUtils.e("login check failed, e=" + e, QrCodeView.class);
                        // Network or parse errors also retry after 100 ms, with no limit on
                        // attempts.
                        sendEmptyMessageDelayed(QR_CODE_CHEK_LOGIN_MSG , 100);
                    }
                }
                break;

                case QR_CODE_CHEK_NEW_LOGIN_MSG: {
                    try {
                        // The payload, with ids taken from Config, is encoded straight into the
                        // code; nothing is sent over the network here.
                        JSONObject obj = new JSONObject();
                        obj.put("action", "addDevice");
                        obj.put("bizType", Config.getInstance().getSystemConfig().getBizType());
                        obj.put("bizGroup", Config.getInstance().getSystemConfig().getBizGroup());
                        obj.put("uuid", Config.getInstance().getParamConfig().getUuid());
                        obj.put("version", "1.0");

                        LogUtils.d(obj.toString(), QrCodeView.class);
                        mQrCodeBitmap = QRCodeWriter.encode2Bitmap(obj.toString(), 400);

                        // No old bitmap is attached, so the UI handler does not recycle the
                        // previous one.
                        mUIHandler.sendEmptyMessage(QR_CODE_REFRESH_MSG);
                    } catch (WriterException e) {
                        mUIHandler.sendMessage(mUIHandler.obtainMessage
                                (QR_CODE_FETCH_URL_FAIL_MSG));
                    }
                }
                break;
            }
        }
    }
}

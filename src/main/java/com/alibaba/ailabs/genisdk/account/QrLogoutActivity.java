/*
 * Full-screen screen for a signed-in device that shows the user's round avatar and offers logout.
 * The user id is read from Config once, when the activity object is built. The views are bound in
 * onCreate, and the avatar URL is rebuilt and loaded on every onResume. Logging out calls
 * AccountManager and then closes the activity.
 */
package com.alibaba.ailabs.genisdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.taobao.phenix.compat.effects.CropCircleBitmapProcessor;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.uikit.extend.feature.features.PhenixOptions;
import com.taobao.uikit.extend.feature.view.TUrlImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QrLogoutActivity extends Activity {
    private static final String URL_AVATAR = "https://wwc.alicdn.com/wangwang/headshow.htm?longId=";

    String mNickName;
    TextView mNickNameText;
    TUrlImageView mAvatarImage;

    public QrLogoutActivity() {
        // Read in the constructor, before onCreate, so a later change to the stored user id is
        // seen only by a new activity instance.
        mNickName = Config.getInstance().getParamConfig().getUserId();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.qrlogout_layout);

        mAvatarImage = (TUrlImageView) findViewById(R.id.avatar_image);
        mNickNameText = (TextView) findViewById(R.id.nickname_text);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            mAvatarImage.setPlaceHoldImageResId(R.mipmap.ic_launcher);
            // The id is percent-encoded as GBK bytes after longId=, and withServer may swap the
            // host; the crop processor draws the avatar as a circle.
            mAvatarImage.setImageUrl(QrCodeView.withServer(URL_AVATAR) + URLEncoder.encode(mNickName, "GBK"),
                    new PhenixOptions().bitmapProcessors(new CropCircleBitmapProcessor()));
            mAvatarImage.failListener(new IPhenixListener<FailPhenixEvent>() {
                @Override
                public boolean onHappen(FailPhenixEvent event) {
                    LogUtils.e("userAvatar code: " + event.getResultCode() + ", url: " + event.getUrl());
                    return false;
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void onButtonLogoutClicked(View view) {
        AccountManager.getInstance().doMemberDeviceLogout();
        // Closes this screen right after the logout call returns.
        finish();
    }
}

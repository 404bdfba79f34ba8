/*
 * Answers one screenshot request. On the calling thread, execute records the request id, draws the
 * last sized window view of this process and optionally rescales the bitmap. It then starts a
 * CompressTask, which compresses the bitmap in the background. In new_onPostExecute the task
 * clears mTask and answers through sendResp. cancelIf cancels a pending task and drops the
 * reference to it.
 */
package com.alibaba.ailabs.tg.rmcs.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.alibaba.ailabs.tg.idc.packet.IdcPacket_CmdReqBase;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_ScreenShot_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_ScreenShot_Resp;
import com.alibaba.ailabs.tg.share.all.utils.AsyncTask_fixAndroidBug;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Draws this process's top window (what the app shows; the whole screen needs the system's
 * capture), scales it to resize_w x resize_h, or to resize_ratio percent, and compresses it as
 * JPEG off the main thread. No window gives an empty image.
 */
public class CmdHandler_ScreenShot extends CmdHandlerBase {
    private String tag() {
        return LogEx.tag(this);
    }

    private CompressTask mTask;

    public CmdHandler_ScreenShot(Context context, int cid) {
        super(context, cid);
    }

    @Override
    public void execute(IdcPacket_CmdReqBase reqBase) {
        // Must run first: it stores the request id that getReqID returns for the response.
        super.execute(reqBase);
        IdcPacket_Cmd_ScreenShot_Req req = (IdcPacket_Cmd_ScreenShot_Req) reqBase;
        Bitmap shot = capture();
        if (shot != null) {
            int w = req.mResizeW;
            int h = req.mResizeH;
            // An explicit size wins; the ratio is used only when width or height is non-positive.
            // A 1920x1080 shot at ratio 50 gives 960x540. Integer division truncates, so a 1x1
            // shot at ratio 50 gives 0x0 and is left unscaled.
            if ((w <= 0 || h <= 0) && req.mResizeRatio > 0) {
                w = shot.getWidth() * req.mResizeRatio / 100;
                h = shot.getHeight() * req.mResizeRatio / 100;
            }
            // A ratio above 100 enlarges the shot. When both sizes are still non-positive, the
            // original bitmap is kept.
            if (w > 0 && h > 0) {
                shot = Bitmap.createScaledBitmap(shot, w, h, true);
            }
        }
        // The quality goes to Bitmap.compress unchanged, which accepts 0 to 100 for JPEG.
        mTask = new CompressTask(req.mCompressQuality);
        mTask.execute(shot);
    }

    @Override
    public void cancelIf() {
        if (mTask != null) {
            // true allows the background thread to be interrupted. The reference is dropped so
            // that cancelIf does nothing if called a second time.
            mTask.new_cancel(true);
            mTask = null;
        }
    }

    private Bitmap capture() {
        // Scans from the end of the list and takes the first view with non-zero width and height.
        // Zero-size views, such as windows not yet laid out, are skipped.
        ArrayList<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = views.size() - 1; i >= 0; --i) {
            View v = views.get(i);
            if (v.getWidth() > 0 && v.getHeight() > 0) {
                // ARGB_8888 uses 4 bytes per pixel, so a 1920x1080 window takes about 8.3 MB
                // before scaling.
                Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                // draw renders the view tree in software, so SurfaceView content does not appear
                // in the capture.
                v.draw(new Canvas(bmp));
                return bmp;
            }
        }
        LogEx.w(tag(), "no window to capture");
        return null;
    }

    private class CompressTask extends AsyncTask_fixAndroidBug<Bitmap, Void, byte[]> {
        private final int mQuality;

        CompressTask(int quality) {
            mQuality = quality;
        }

        @Override
        protected byte[] doInBackground(Bitmap... shots) {
            // A null shot means no window was captured; the response then carries null image data.
            if (shots[0] == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            shots[0].compress(Bitmap.CompressFormat.JPEG, mQuality, out);
            return out.toByteArray();
        }

        @Override
        protected void new_onPostExecute(byte[] data) {
            // Cleared before responding, so a cancelIf after completion finds no task to cancel.
            mTask = null;
            IdcPacket_Cmd_ScreenShot_Resp resp = new IdcPacket_Cmd_ScreenShot_Resp();
            resp.mImgData = data;
            sendResp(resp);
        }
    }
}

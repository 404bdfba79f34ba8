/*
 * Coordinates self-update as a lazily created singleton. Construction schedules an alarm that
 * starts UpdateService, builds the install dialog, and fixes the APK path in the app's files
 * directory. checkUpdate takes a config map and asks PackageInstaller whether the offered version
 * applies. It reuses an already downloaded APK whose version and MD5 match, and otherwise starts
 * downloadPackage. The download runs on an IO thread, and its result is handled on the main
 * thread, where a zip is unpacked, the APK's MD5 is checked and the install dialog is requested.
 * mIsDownloading and mExpectedPackageMd5 are the state shared between checkUpdate and the download
 * callbacks.
 */
package com.alibaba.ailabs.genisdk.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.MD5Utils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.taobao.orange.OrangeConfig;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UpdateManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UpdateManager instance;
    private UpdateDialog mUpdateDialog;
    /**
     * Single location of the APK that is verified and installed; both direct APK downloads and zip
     * extraction end up here.
     */
    private String mDownloadedUpdatePackagePath;
    private String mDownloadedUpdateZipPath;
    /**
     * MD5 from the config that triggered the latest download; downloadPackage copies it when it
     * starts.
     */
    private String mExpectedPackageMd5;
    private PendingIntent mPendingIntent;
    private AlarmManager mAlarmManager;
    /**
     * Set when a download subscription starts and cleared on completion or error; while it is
     * true, checkUpdate starts no new download.
     */
    private boolean mIsDownloading;

    private UpdateManager() {
        init();
    }

    private void init() {
        initAlarm();
        // download() writes "update.apk" into the same files directory, so a direct APK download
        // lands here without a copy.
        mDownloadedUpdatePackagePath = SystemInfo.getContext().getFilesDir().getAbsolutePath() + "/update.apk";
        mUpdateDialog = new UpdateDialog(SystemInfo.getContext(),
                SystemInfo.getContext().getString(R.string.self_update_dialog_content),
                SystemInfo.getContext().getString(R.string.self_update_dialog_title),
                SystemInfo.getContext().getString(R.string.self_update_dialog_ok),
                SystemInfo.getContext().getString(R.string.self_update_dialog_cancel)).setOnDiaLogListener(new UpdateDialog.OnDialogListener() {

            @Override
            public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                // Opens the system installer on the downloaded APK. FLAG_ACTIVITY_NEW_TASK lets
                // the activity start from a context that isn't an Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(mDownloadedUpdatePackagePath)),
                        "application/vnd.android.package-archive");
                SystemInfo.getContext().startActivity(intent);
            }

            // Cancel does nothing here, and a later check can request the prompt again.
            @Override
            public void dialogNegativeListener(View v, DialogInterface dialog, int which) {

            }
        });
    }

    private void initAlarm() {
        mAlarmManager = (AlarmManager) SystemInfo.getContext().getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for UpdateService, and
        // FLAG_IMMUTABLE stops whoever fires it from filling in the intent.
        mPendingIntent = PendingIntent.getService(SystemInfo.getContext(), 0,
                new Intent(SystemInfo.getContext(), UpdateService.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first check runs about 10 seconds after the manager is created, and UpdateService
        // reschedules after each run.
        resetAlarm(10000);
    }

    /**
     * The constructor reads SystemInfo's context, so that context must be available before the
     * first call.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }

        return instance;
    }

    public void showUpdateDialog() {
        mUpdateDialog.showDialog();
    }

    public boolean isUpdateDialogShowing() {
        return mUpdateDialog.isShowing();
    }

    /**
     * Cancels any pending check and schedules one delay milliseconds from now on wall-clock time;
     * for example, 21600000 is six hours. RTC alarms don't wake the device. setExact is used from
     * KitKat on, where set() became inexact. The method is synchronized so the cancel-and-set pair
     * isn't interleaved between callers.
     */
    public synchronized void resetAlarm(int delay) {
        mAlarmManager.cancel(mPendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + delay,
                    mPendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay,
                    mPendingIntent);
        }
    }

    /**
     * Pulls the update namespace on demand, so the periodic service doesn't have to wait for a
     * push.
     */
    public Map<String, String> getConfig() {
        Map<String, String> ret = OrangeConfig.getInstance().getConfigs("TmallGenieSDK_update");
        return ret;
    }

    public void checkUpdate(Map<String, String> config) {
        if (config == null) {
            LogUtils.e("checkUpdate->config is null", UpdateManager.class);
            return;
        }

        // Keys read are versionName, md5, biz_type and biz_group, plus downloadUrl once an update
        // is needed.
        String versionName = config.get("versionName");
        String md5 = config.get("md5");
        String bizType = config.get("biz_type");
        String bizGroup = config.get("biz_group");
        LogUtils.d("checkUpdate->versionName=" + versionName, UpdateManager.class);
        LogUtils.d("checkUpdate->md5=" + md5, UpdateManager.class);
        LogUtils.d("checkUpdate->bizType=" + bizType, UpdateManager.class);
        LogUtils.d("checkUpdate->bizGroup=" + bizGroup, UpdateManager.class);
        if (PackageInstaller.isNeedUpdate(versionName, bizType, bizGroup)) {
            String url = config.get("downloadUrl");
            LogUtils.i("checkUpdate->url=" + url);
            File file = new File(mDownloadedUpdatePackagePath);
            // An earlier download is reused only when its embedded versionName equals the offered
            // one and its MD5 matches the config, ignoring case; otherwise it is downloaded again.
            if (file.exists()) {
                String downloadedPackageVersion = null;
                try {
                    downloadedPackageVersion = PackageInstaller.getApkVersion(mDownloadedUpdatePackagePath);
                } catch (Exception e) {
                    LogUtils.e("get downloaded package version failed, e=" + e);
                }
                String downloadedPackageMd5 = MD5Utils.getFileMD5(new File(mDownloadedUpdatePackagePath));
                LogUtils.d("downloadedPackageMd5=" + downloadedPackageMd5,
                        UpdateManager.class);
                // equalsIgnoreCase(null) is false, so a config without md5 never reuses the file.
                if (downloadedPackageVersion != null && downloadedPackageVersion.equals(versionName)
                        && downloadedPackageMd5.equalsIgnoreCase(md5)) {
                    PackageInstaller.installUpdatePackage();
                    return;
                }
            }

            // The MD5 is stored before the download starts, so downloadPackage captures the value
            // that belongs to this url.
            if (!mIsDownloading) {
                mExpectedPackageMd5 = md5;
                getInstance().downloadPackage(url);
            }
        }
    }

    /**
     * The url suffix picks the target file: "zip" is saved as update.zip, "apk" as update.apk at
     * the verified path, and anything else fails without any network use. expectedMd5 is captured
     * at call time, so later checkUpdate calls can't change what this download is checked against.
     */
    public void downloadPackage(final String url) {
        final String expectedMd5 = mExpectedPackageMd5;
        Observable.just(url).map(new Function<String, Boolean>() {
            @Override
            public Boolean apply(@NonNull String s) throws Exception {
                boolean ret;
                if (url.endsWith("zip")) {
                    ret = download(url, SystemInfo.getContext().getFilesDir().getAbsolutePath(), "update.zip");
                } else if (url.endsWith("apk")) {
                    ret = download(url, SystemInfo.getContext().getFilesDir().getAbsolutePath(), "update.apk");
                } else {
                    ret = false;
                    LogUtils.e("Url error:" + url);
                }
                return ret;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Set as the subscription starts, which blocks overlapping downloads from
                // checkUpdate.
                mIsDownloading = true;
            }

            @Override
            public void onNext(@NonNull Boolean aBoolean) {
                // onNext ignores the boolean, so the MD5 check on the APK decides whether to
                // install. A zip is unpacked first, so the hash is taken over the extracted APK,
                // not the archive.
                if (url.endsWith("zip")) {
                    PackageInstaller.UnZipApk(SystemInfo.getContext().getFilesDir().getAbsolutePath() + "/update.zip", mDownloadedUpdatePackagePath);
                }
                if (isDownloadedPackageMd5Matched(expectedMd5)) {
                    PackageInstaller.installUpdatePackage();
                } else {
                    LogUtils.e("downloaded package md5 mismatch, expected=" + expectedMd5);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LogUtils.e("download error, e=" + e);
                mIsDownloading = false;
            }

            @Override
            public void onComplete() {
                mIsDownloading = false;
            }
        });
    }

    /**
     * Returns false when no MD5 was configured or no APK exists; hex case is ignored.
     */
    private boolean isDownloadedPackageMd5Matched(String expectedMd5) {
        File file = new File(mDownloadedUpdatePackagePath);
        if (expectedMd5 == null || !file.exists()) {
            return false;
        }
        String actualMd5 = MD5Utils.getFileMD5(file);
        return expectedMd5.equalsIgnoreCase(actualMd5);
    }

    /**
     * Uses one request to read the status and content length and preallocate the file, then reads
     * the body over a fresh connection. It returns false only on a status other than 200, 301 or
     * 302, or on an exception.
     */
    private boolean download(String fileUrl, String saveDir, String fileName) {
        RandomAccessFile raf = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        long fileLen = 0;
        String filePath = null;
        long done = 0;
        try {
            LogUtils.d("start to download " + fileUrl);
            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3 * 1000);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK
                    || code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                // getContentLength gives -1 when the length is unknown. In that case setLength is
                // skipped, and the final check done >= -1 is always true.
                fileLen = conn.getContentLength();
                LogUtils.d("download->file length=" + fileLen);
                File file = new File(saveDir, fileName);
                filePath = file.getAbsolutePath();
                // Deleting first matters when the length is -1: no setLength truncation happens
                // then, so an older, longer file would keep its tail.
                if (file.exists()) {
                    boolean ret = file.delete();
                    LogUtils.d("delete " + filePath + ", ret=" + ret);
                }
                raf = new RandomAccessFile(file, "rw");
                if (fileLen >= 0) {
                    raf.setLength(fileLen);
                }
                raf.seek(0);

                // The first connection serves only for the status and length; the body is read
                // with a 3-second read timeout.
                conn.disconnect();
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(3 * 1000);
                in = conn.getInputStream();
                byte[] buf = new byte[1024 * 4];
                int len;
                while ((len = in.read(buf)) != -1) {
                    raf.write(buf, 0, len);
                    done += len;
                }

            } else {
                LogUtils.e("url = " + fileUrl + ", response code=" + conn.getResponseCode());
                return false;
            }
        } catch (Exception e) {
            LogUtils.e("download failed, e=" + e);
            return false;
        } finally {
            try {
                if (in != null) {

                    in.close();
                }
                if (raf != null) {
                    raf.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }

            } catch (IOException e) {
                LogUtils.e("close handler failed, e=" + e);
            }
        }
        // For example, a content length of 1000 with 1000 bytes read, or a length of -1 with any
        // count, makes the file readable by all. This lets the system installer, a different app,
        // open it from private storage.
        if (done >= fileLen && filePath != null) {
            LogUtils.d("download " + fileUrl + " successfully!");
            File file = new File(filePath);
            boolean ret = file.setReadable(true, false);
            LogUtils.d("set " + filePath + " readable, ret=" + ret);
        }
        return true;

    }


}

/*
 * Test screen that wires buttons to SDK actions. Most buttons send a fixed phrase as a
 * text-recognition event through GatewayBridge; one runs a cloud speech test on a background
 * thread; one deletes the saved param file and activates the device again. onCreate also logs a
 * uuid read from a content provider and starts the record-audio permission flow. The permission
 * flow goes through an explanation dialog, a request with code 321, the result callback, then,
 * after a permanent denial, the app settings page with code 123, whose return is rechecked until
 * access is granted or the user cancels.
 */
package com.alibaba.ailabs.genisdk.test;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.account.AccountManager;
import com.alibaba.ailabs.genisdk.bridge.CloudASREngineBridge;
import com.alibaba.ailabs.genisdk.bridge.DisplayBridge;
import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.data.STSLogger;
import com.alibaba.ailabs.genisdk.data.command.CommandAttr;
import com.alibaba.ailabs.genisdk.data.command.CommandName;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.data.event.StatusSyncEventParams;
import com.alibaba.ailabs.genisdk.data.event.TextRecognizeEventParams;
import com.alibaba.ailabs.genisdk.update.UpdateDialog;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "MainActivity";
    Button play;
    Button stop;
    Button pause;
    Button resume;
    Button next;
    Button asr;


    Button pcmStart;
    Button pcmStop;

    Button startAutoTest;

    Button stopAutoTest;

    Button infoCollect;
    private static final String AUTHORITY ="com.alibaba.ailabs.genisdk";

    /**
     * The query below reads column 0 of the first row of this content URI.
     */
    private static final Uri UUID_FETCH_URI= Uri.parse("content://"+AUTHORITY+"/uuid");

    /**
     * One entry: index 0 is used for every check, and the whole array is passed to the request.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * Holds the settings dialog so onActivityResult can dismiss it once access is granted.
     */
    private AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookups return null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_main);
        LogUtils.d("onCreate MainActivity");
        play = (Button) findViewById(R.id.playAudio);
        play.setOnClickListener(this);
        pause = (Button) findViewById(R.id.pause);
        pause.setOnClickListener(this);
        resume = (Button) findViewById(R.id.resume);
        resume.setOnClickListener(this);
        stop = (Button) findViewById(R.id.stop);
        stop.setOnClickListener(this);
        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(this);
        ContentResolver resolver = getContentResolver();
        // A missing provider gives a null cursor and an empty result gives false from moveToFirst;
        // both skip the log, and any non-null cursor is still closed.
        Cursor cursor=resolver.query(UUID_FETCH_URI,null,null,null,null);
        if(cursor!=null && cursor.moveToFirst()){
            String uuid = cursor.getString(0);
            LogUtils.d("uuid="+uuid);

        }
        if (cursor != null) {
            cursor.close();
        }

        asr = (Button) findViewById(R.id.asr);
        asr.setOnClickListener(this);

        pcmStart = (Button) findViewById(R.id.pcmstart);
        pcmStart.setOnClickListener(this);
        pcmStop = (Button) findViewById(R.id.pcmstop);
        pcmStop.setOnClickListener(this);
        infoCollect  = (Button) findViewById(R.id.collect);
        infoCollect.setOnClickListener(this);
        // These two buttons are not kept in fields; only their listener is set.
        findViewById(R.id.rebind).setOnClickListener(this);
        findViewById(R.id.start_ras).setOnClickListener(this);

        // Runs on every creation, so recreating the activity while access is still denied shows
        // the dialog again.
        checkAudioPermission();

        getSharedPreferences("com.yunos.tv.asr.CLIENT_CONNECT", 8);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Dispatches by view id; ids not listed fall to default and do nothing.
        switch (id) {
            case R.id.rebind:
                doRebindDevice();
                break;
            case R.id.asr:
                doAsrTest();
                break;
            case R.id.playAudio:
                // Each phrase button sends its fixed text the same way through doTextRecognize.
                doTextRecognize("我要听歌");
                break;
            case R.id.pause:
                doTextRecognize("暂停");
                break;
            case R.id.resume:
                doTextRecognize("继续播放");
                break;
            case R.id.next:
                doTextRecognize("下一首");
                break;
            case R.id.stop:
                doTextRecognize("没事了");
                break;
            case R.id.collect:
                doInfoCollectTest();
                break;
            case R.id.start_ras:
                doTextRecognize("开启远程诊断");
                break;
            default:
                break;

        }
    }

    private void checkAudioPermission() {
        // Below API 23 permissions are granted at install time, so no check is made.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionState = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                // Only explains first; the actual request starts when the user taps the positive
                // button.
                showDialogTipUserRequestPermission();
            }
        }
    }

    private void doInfoCollectTest() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(STSLogger.TYPE, "player");
        data.put(STSLogger.NAME, "audio_playing");
        data.put(STSLogger.CONTEXT_INFO, "CONTEXT_INFO");
    }

    private void connectAutotestServer() {
        try {
            LogUtils.d("Client：Connecting");
            Socket socket = new Socket("127.0.0.1", 40000);
            String message = "Message from Android phone";

            try {
                LogUtils.d("Client Sending: '" + message + "'");
                PrintWriter out = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream())),true);
                out.println(message);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                socket.close();
                LogUtils.d("Client:Socket closed");
            }
        }catch(UnknownHostException e1) {
            e1.printStackTrace();

        }catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the param file before activating again, so activation starts without saved parameters.
     * If the file is missing, delete just returns false.
     */
    private void doRebindDevice(){
        // Path is the app files directory, a slash, and the configured file name, built from the
        // SystemInfo context rather than this activity.
        String paraFile = SystemInfo.getContext().getFilesDir() + "/" + Config.getInstance().getSystemConfig().getParamFileName();
        File para = new File(paraFile);
        para.delete();
        AccountManager.getInstance().doGuestDeviceActive();
    }


    private void doAsrTest() {
        // A worker thread keeps the sleep and the file sending off the UI thread.
        new Thread(){
            @Override
            public void run() {
                DisplayBridge.getInstance().screenStartSpeech();
                try {
                    // Waits 300 ms between starting the speech screen and sending audio; if
                    // interrupted, the trace is printed and sending still goes ahead.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CloudASREngineBridge.getInstance().sendVoiceBinaryFile();
            }
        }.start();
    }

    /**
     * Wraps the text in TextRecognizeEventParams, then a GatewayEvent, and sends it as a user text
     * frame on the caller's thread, the UI thread for button clicks.
     */
    public void doTextRecognize(String content){
        TextRecognizeEventParams paras = new TextRecognizeEventParams();
        paras.setInputText(content);
        GatewayEvent event = new GatewayEvent(paras);
        GatewayBridge.getInstance().sendUserTextFrame(event);
    }

    /**
     * Same wrapping as doTextRecognize, but with a status reason sent as a system text frame.
     */
    public void doStatusSync(String reason){
        StatusSyncEventParams params = new StatusSyncEventParams();
        params.setReason(reason);
        GatewayEvent statusSyncEvent = new GatewayEvent(params);
        GatewayBridge.getInstance().sendSysTextFrame(statusSyncEvent);

    }


    public void updatePackage(){

        // Built with the SystemInfo context; both listeners only log which button was pressed.
        UpdateDialog dialog = new UpdateDialog(SystemInfo.getContext(), "内容", "标题", "确定", "取消")
                .setOnDiaLogListener(new UpdateDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View customView, DialogInterface dialogInterface, int which) {
                        LogUtils.d("ok clicked");
                    }

                    @Override
                    public void dialogNegativeListener(View customView, DialogInterface dialogInterface, int which) {
                        LogUtils.d("cancel clicked");
                    }
                });

        dialog.showDialog();
    }

    private void fakeWakeup() {
        JSONObject wakeup = new JSONObject();
        wakeup.put(CommandAttr.commandDomain.name(), "system");
        wakeup.put(CommandAttr.commandName.name(), CommandName.wakeup.name());
        wakeup.put(CommandAttr.isLast.name(), true);
        wakeup.put(CommandAttr.attachmentCount.name(), 0);
        GatewayBridge.getInstance().getLocalBinder().setDeviceCommand(wakeup.toJSONString());
    }

    /**
     * 提示用户申请权限
     */
    private void showDialogTipUserRequestPermission() {

        // Not cancelable, so Back cannot close it: the user either requests access or the activity
        // finishes.
        new AlertDialog.Builder(this)
                .setTitle("录音权限不可用")
                .setMessage("由于AliGenieSDK需要收音，为你存储个人信息；\n否则，您将无法正常使用AliGenieSDK")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 开始提交请求权限
     */
    private void startRequestPermission() {
        // 321 must match the code checked in onRequestPermissionsResult, or the result is ignored.
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    /**
     * 用户权限 申请 的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            // 请求被中断时grantResults数组为空
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //申请被拒绝
                    boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!b) {
                        // 提示用户去应用设置界面手动开启权限
                        showDialogTipUserGoToAppSettting();
                    } else
                        finish();
                } else {
                    Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();

                }
            }

        }
    }

    /**
     * 提示跳转到应用设置
     */
    private void showDialogTipUserGoToAppSettting() {

        // A new dialog replaces the field each time, so onActivityResult always sees the latest
        // one.
        dialog = new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许支付宝使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面
                        goToAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI with this app's name opens its own details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // 123 must match the code checked in onActivityResult.
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not used; the permission is checked again directly on return.
        if (requestCode == 123) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                // 判断有没有授权
                int permissionState = ContextCompat.checkSelfPermission(this, permissions[0]);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    // 还是没有授权，继续提示用户去开启授权

                    showDialogTipUserGoToAppSettting();
                } else {
                    // A button click normally dismisses the dialog already, so it is only
                    // dismissed if still showing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

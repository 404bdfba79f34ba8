/*
 * Turns binder calls into work. setDeviceCommand queues each command JSON on a private handler
 * thread, where CommandParser builds a BaseCommand and deals it against the DeviceState value.
 * sendMessage wraps an event name, namespace and payload in a GatewayEvent and sends it at once as
 * a system text frame. The handler thread starts in onCreate and its looper quits in onDestroy, so
 * commands posted after that are not run.
 */
package com.alibaba.ailabs.genisdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.alibaba.ailabs.genilibrary.IControlServiceInterface;
import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.data.command.BaseCommand;
import com.alibaba.ailabs.genisdk.data.command.CommandParser;
import com.alibaba.ailabs.genisdk.data.event.CommonEventParams;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.utils.LogUtils;

/**
 * Runs the gateway's commands. Bound by the bridges (explicitly) and by other components through
 * the action alibaba.ailabs.genisdk.android.control.service; both get the same LocalBinder.
 */
public class ControlService extends Service {
    private final LocalBinder mBinder = new LocalBinder();
    /**
     * Set in onCreate; the binder methods rely on it, and Android creates the service before
     * calling onBind.
     */
    private Handler mCommandHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Commands run one after another on this thread, not on the socket thread: a voice
        // broadcast waits here for the attachment that the socket thread delivers.
        HandlerThread thread = new HandlerThread("control-service");
        thread.start();
        mCommandHandler = new Handler(thread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Quitting drops queued commands that have not started; a command already running still
        // finishes.
        mCommandHandler.getLooper().quit();
        super.onDestroy();
    }

    public class LocalBinder extends IControlServiceInterface.Stub {

        /**
         * The JSON is parsed on the command thread, not the caller's. A slow or blocking command
         * therefore delays every later command, but never the binder caller.
         */
        public void setDeviceCommand(final String json) {
            mCommandHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // JSON that parses to null is skipped silently. Any exception from parsing
                        // or dealing is logged with the JSON, and the thread moves on to the next
                        // command.
                        BaseCommand command = CommandParser.getInstance().parse(json);
                        if (command != null) {
                            // The state is read when the command runs, not when it was posted.
                            command.deal(DeviceState.getInstance().getState());
                        }
                    } catch (Exception e) {
                        LogUtils.e("command failed: " + json + ", e=" + e, ControlService.class);
                    }
                }
            });
        }

        @Override
        public void sendMessage(String eventName, String eventNs, String jsonPayload) {
            CommonEventParams params = new CommonEventParams();
            params.setEventName(eventName);
            params.setEventNs(eventNs);
            params.setPayload(jsonPayload);
            GatewayBridge.getInstance().sendSysTextFrame(new GatewayEvent(params));
        }
    }
}

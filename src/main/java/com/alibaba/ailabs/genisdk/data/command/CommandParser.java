/*
 * Turns a JSON command string into the matching BaseCommand subclass by comparing its commandName
 * field with CommandName constants in a single if-else chain. The first matching branch builds the
 * command, and that command's constructor copies the shared fields and reads its own payload.
 * Names with no branch fall through to NoDefineCommand. The parser holds no state besides its
 * single shared instance, so callers take it from getInstance and call parse for each incoming
 * message. Adding a command means adding a CommandName constant and a branch before the final
 * else.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class CommandParser {

    /**
     * Filled on the first getInstance call; later calls return the same object.
     */
    private static CommandParser INSTANCE;

    public static CommandParser getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CommandParser();
        }

        return INSTANCE;
    }

    /***
     * Parse将JSON格式的Command转换为object
     * @param command JSON格式的Command
     * @return 解析得到的Command, 无效时为null
     */
    public BaseCommand parse(String command) {
        // Stays null only if the input parses to null, because every branch below assigns it.
        BaseCommand baseCommand = null;
        // Malformed text makes fastjson throw, and nothing in parse catches the exception, so it
        // reaches the caller.
        JSONObject rawJsonObject = JSONObject.parseObject(command);

        if (rawJsonObject == null) {
            LogUtils.e("It is a invalid command, just return!");
        } else if (CommandName.finishInit.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a finishInit command!");
            // Account and session replies come first in the chain: finishInit, then the guest,
            // member and logout responses.
            baseCommand = new FinishInitCommand(rawJsonObject);
        } else if (CommandName.guestDeviceActiveResp
                .name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a guestDeviceActiveResp command!");
            baseCommand = new GuestDeviceActiveRespCommand(rawJsonObject);
        } else if (CommandName.memberDeviceActiveResp
                .name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a MemberDeviceActive command!");
            baseCommand = new MemberDeviceActiveRespCommand(rawJsonObject);
        } else if (CommandName.memberLogoutResp
                .name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a memberLogoutResp command!");
            baseCommand = new MemberLogoutRespCommand(rawJsonObject);
        } else if (CommandName.success.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a Common Success command, do nothing!");
            // The log says nothing is done, but a SuccessCommand object is still built and
            // returned.
            baseCommand = new SuccessCommand(rawJsonObject);
        } else if (CommandName.error.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            // The error payload is read here only for logging; ErrorCommand receives the whole raw
            // object.
            int errorCode = rawJsonObject.getJSONObject(CommandAttr.payload.name()).getInteger("errorCode");
            String errorMsg = rawJsonObject.getJSONObject(CommandAttr.payload.name()).getString("errorMsg");
            LogUtils.d("It is a ERROR command, errorCode:" + errorCode + ",errorMsg:" + errorMsg);
            baseCommand = new ErrorCommand(rawJsonObject);
        } else if (CommandName.standby.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a standby command!");
            // standby maps to SleepCommand, a class whose name differs from the command name.
            baseCommand = new SleepCommand(rawJsonObject);
        } else if (CommandName.wakeup.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a wakeup command!");
            baseCommand = new WakeUpCommand(rawJsonObject);
        } else if (CommandName.exit.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a exit command!");
            baseCommand = new ExitCommand(rawJsonObject);
        } else if (CommandName.audioPlay.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a audioPlay command!");
            // Regular play: the one-argument constructor keeps the payload for media info and the
            // cover screen.
            baseCommand = new AudioPlayCommand(rawJsonObject);
        } else if (CommandName.audioPlayOneTime.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a audioPlayOneTime command!");
            // audioPlayOneTime shares AudioPlayCommand; the true flag selects the one-shot path
            // and adds 1 to priority.
            baseCommand = new AudioPlayCommand(rawJsonObject, true);
        } else if (CommandName.audioResume.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a audioResume command!");
            baseCommand = new AudioResumeCommand(rawJsonObject);
        } else if (CommandName.audioPause.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a audioPause command!");
            baseCommand = new AudioPauseCommand(rawJsonObject);
        } else if (CommandName.audioSuspend.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a audioSuspend command!");
            baseCommand = new AudioSuspendCommand(rawJsonObject);
        } else if (CommandName.audioSeek.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a audioSeek command!");
            // AudioSeekCommand parses seek mode and time in its constructor and catches and logs a
            // bad payload instead of throwing.
            baseCommand = new AudioSeekCommand(rawJsonObject);
        } else if (CommandName.tvboxSend.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a tvboxSend command!");
            baseCommand = new TvboxSendCommand(rawJsonObject);
        } else if (CommandName.voiceBroadcast.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a voiceBroadcast command!");
            baseCommand = new VoiceBroadcastCommand(rawJsonObject);
        } else if (CommandName.adjustVolume.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a adjustVolume command!");
            // AdjustVolumeCommand also catches payload errors in its constructor, so a bad volume
            // payload still yields a command.
            baseCommand = new AdjustVolumeCommand(rawJsonObject);
        } else if (CommandName.diagnoseOpen.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a diagnoseOpen command!");
            baseCommand = new DiagnoseOpenCommand(rawJsonObject);
        } else if (CommandName.bluetoothPair
                .name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))
                || CommandName.bluetoothSwitch
                .name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a bluetoothPair or bluetoothSwitch command!");
            // Both pairing names build the same command, so pair and switch are handled the same
            // way.
            baseCommand = new BluetoothPairCommand(rawJsonObject);
        } else if (CommandName.guestNoAccess.name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a guestNoAccess command!");
            baseCommand = new GuestNoAccessCommand(rawJsonObject);
        } else if (CommandName.deviceSetting.name().equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a deviceSetting command!");
            baseCommand = new DeviceSettingCommand(rawJsonObject);
        } else if (CommandName.countDown
                .name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a countDown command!");
            // CountDownCommand keeps the payload here and parses the schedule entries later, in
            // deal.
            baseCommand = new CountDownCommand(rawJsonObject);
        } else if (CommandName.setMute
                .name()
                .equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a setMute command!");
            baseCommand = new SetMuteCommand(rawJsonObject);
        } else if (CommandName.subDeviceSearch.name().equals(rawJsonObject.getString(CommandAttr.commandName.name()))
                || CommandName.subDeviceMatch.name().equals(rawJsonObject.getString(CommandAttr.commandName.name()))
                || CommandName.subDeviceUnbind.name().equals(rawJsonObject.getString(CommandAttr.commandName.name()))
                || CommandName.subDeviceDirective.name().equals(rawJsonObject.getString(CommandAttr.commandName.name()))
                || CommandName.subDeviceListResponse.name().equals(rawJsonObject.getString(CommandAttr.commandName.name()))
                || CommandName.subDeviceResponse.name().equals(rawJsonObject.getString(CommandAttr.commandName.name()))) {
            LogUtils.d("It is a subDevice command!");
            // All sub-device commands go to the IoT service, which tells them apart by name.
            baseCommand = new IotCommand(rawJsonObject);
        } else {
            LogUtils.d("It is a no define command!");
            // Any name with no branch ends here, including a missing commandName, because no
            // constant's name equals null.
            baseCommand = new NoDefineCommand(rawJsonObject);
        }
        // A null here means the text parsed to nothing; unknown names come back as
        // NoDefineCommand.
        return baseCommand;
    }
}

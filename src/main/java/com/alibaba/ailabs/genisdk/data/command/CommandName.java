/*
 * Command names as they appear in the commandName field. CommandParser compares each constant's
 * name() with that field to choose the command class, so renaming a constant changes which
 * incoming string it matches.
 */
package com.alibaba.ailabs.genisdk.data.command;

/***
 * Command名称
 * ***/
public enum CommandName {

    success,
    error,

    wakeup,
    standby,
    finishInit,

    guestDeviceActiveResp,
    memberDeviceActiveResp,
    memberLogoutResp,

    audioPlay,
    audioPlayOneTime,

    audioResume,
    audioPause,
    audioSuspend,
    audioSeek,

    setMute,

    voiceBroadcast,
    playLocalPrompt,

    exit,

    countDown,
    adjustVolume,
    adjustLight,
    tvboxSend,
    diagnoseOpen,
    subDeviceSearch,
    subDeviceUnbind,
    subDeviceDirective,
    subDeviceMatch,
    subDeviceListResponse,
    subDeviceResponse,
    bluetoothPair,
    bluetoothSwitch,
    guestNoAccess,

    deviceSetting;
}

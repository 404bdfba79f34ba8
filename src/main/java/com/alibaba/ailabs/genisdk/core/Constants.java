package com.alibaba.ailabs.genisdk.core;

public class Constants {
    /**
     * Writable directory, ending in "/", for the last utterance (speech.pcm) and TTS files; set by
     * MyApplication to the app's files directory.
     */
    public static String localFilePath = "";
}

/*
 * Wraps the platform AudioTrack so that write, play and stop never throw. Each one runs the parent
 * call while holding a lock on this instance, and prints any Throwable instead of passing it on.
 * When Global.enableTTSSaveToFile is set, byte-array writes are also passed to
 * writeToOutputStream, and stop closes the held stream. Short-array writes are never passed on.
 */
package com.yunos.tv.kernel.media;

import android.media.AudioTrack;

import com.yunos.tv.kernel.Global;

import java.io.IOException;
import java.io.OutputStream;

public class AudioTrackEx extends AudioTrack {

	private static final String TAG = "AudioTrackEx";
	/**
	 * Closed and reset to null by closeOutputStream, under the same instance lock that write, play
	 * and stop use.
	 */
	private OutputStream mOutPutStream;
	
	/**
	 * @see AudioTrack#AudioTrack(int streamType, int sampleRateInHz, int
	 *      channelConfig, int audioFormat, int bufferSizeInBytes, int mode, int
	 *      sessionId)
	 */
	public AudioTrackEx(int streamType, int sampleRateInHz, int channelConfig,
			int audioFormat, int bufferSizeInBytes, int mode, int sessionId)
			throws IllegalArgumentException {
		super(streamType, sampleRateInHz, channelConfig, audioFormat,
				bufferSizeInBytes, mode, sessionId);
	}

	/**
	 * @see AudioTrack#AudioTrack(int streamType, int sampleRateInHz, int
	 *      channelConfig, int audioFormat, int bufferSizeInBytes, int mode)
	 */
	public AudioTrackEx(int streamType, int sampleRateInHz, int channelConfig,
			int audioFormat, int bufferSizeInBytes, int mode)
			throws IllegalArgumentException {
		super(streamType, sampleRateInHz, channelConfig, audioFormat,
				bufferSizeInBytes, mode);
	}
	
	@Override
	public int write(short[] audioData, int offsetInShorts, int sizeInShorts) {
		// Stays 0 if the parent write throws, so a failure looks to the caller like zero shorts
		// written.
		int result = 0;
		try{
			synchronized (this) {
				result = super.write(audioData, offsetInShorts, sizeInShorts);
			}
        }catch(Throwable e){
        	e.printStackTrace();
        }
		return result;
	}

	@Override
	public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
		int result = 0;
		try{
			synchronized (this) {
				result = super.write(audioData, offsetInBytes, sizeInBytes);
			}
        }catch(Throwable e){
        	e.printStackTrace();
        }
        
        // Runs after the lock is released and whether or not the write succeeded, so a chunk is
        // still passed on when result is 0.
        if(Global.enableTTSSaveToFile){
        	writeToOutputStream(audioData, offsetInBytes, sizeInBytes);
        }
		
		return result;
	}

	@Override
	public void stop() throws IllegalStateException{
		try{
			synchronized (this) {
				super.stop();
			}
        }catch(Throwable e){
        	e.printStackTrace();
        }
		
		// Runs even when the parent stop threw, so the stream is closed either way.
		if(Global.enableTTSSaveToFile){
        	closeOutputStream();
        }
	}
	
	@Override
	public void play() throws IllegalStateException {
		try{
			synchronized (this) {
				super.play();
			}
        }catch(Throwable e){
        	e.printStackTrace();
        }
	}

    /**
     * Public and non-final, so a subclass can override it to receive every byte chunk given to
     * write.
     */
    public void writeToOutputStream(byte[] audioData, int offsetInBytes, int sizeInBytes){
    	// do nothing
    }
    
    private void closeOutputStream() {
        synchronized (this) {
            if (mOutPutStream != null) {
                try {
                	mOutPutStream.close();
                	// Cleared only after a successful close; if close throws, the reference is
                	// kept and the next stop tries again.
                	mOutPutStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

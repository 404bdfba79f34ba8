/*
 * A MediaPlayer that also carries a numeric player id, fixed at construction, and a data path
 * string that callers set themselves.
 */
package com.alibaba.ailabs.genisdk.bridge.audio;

import android.media.MediaPlayer;

public class GeniMediaPlayer extends MediaPlayer{
	/**
	 * -1 is only the field default, because the constructor always assigns the given id.
	 */
	private int playerId = -1;
	private String dataPath;

	public GeniMediaPlayer(int playerId){
		this.playerId = playerId;
	}

	public int getPlayerId(){
		return playerId;
	}
	
	public String getDataPath(){
		return dataPath;
	}
	
	public void setDataPath(String dataPath){
		this.dataPath = dataPath;
	}
	
}

/*
 * Holds one text-to-speech voice setup as string values, with defaults for speech rate, volume,
 * background music, sample rate, pitch and encoding. isAvailable reports whether the six playback
 * values are all non-null.
 */
package com.yunos.tv.kernel.model;

public class TtsConfigInfo {

	private String id;
	private String name;
	/**
	 * Read through isRec and written through setIsRec; false until set.
	 */
	private boolean isRec;
	private String speechRate = "0";
	private String volume = "50";
	private String bgMusic = "-1";
	private String sampleRate = "16000";
	private String voiceName = "";
	private String pitchRate = "0";
	private String encodeType = "pcm";
	
	public TtsConfigInfo() {
	}

	/**
	 * Sets only these five fields. speechRate "0", volume "50", bgMusic "-1" and pitchRate "0"
	 * keep their defaults, and any of the five arguments may overwrite its default with null.
	 */
	public TtsConfigInfo(String name, String sampleRate, String voiceName, String encodeType, String id) {
		this.name = name;
		this.sampleRate = sampleRate;
		this.voiceName = voiceName;
		this.encodeType = encodeType;
		this.id=id;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getSpeechRate() {
		return speechRate;
	}

	public void setSpeechRate(String speechRate) {
		this.speechRate = speechRate;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getBgMusic() {
		return bgMusic;
	}

	public void setBgMusic(String bgMusic) {
		this.bgMusic = bgMusic;
	}

	public String getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(String sampleRate) {
		this.sampleRate = sampleRate;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public String getPitchRate() {
		return pitchRate;
	}

	public void setPitchRate(String pitchRate) {
		this.pitchRate = pitchRate;
	}
	
	public String getEncodeType() {
		return encodeType;
	}

	public void setEncodeType(String encodeType) {
		this.encodeType = encodeType;
	}

	public boolean isRec() {
		return isRec;
	}

	public void setIsRec(boolean isRec) {
		this.isRec = isRec;
	}

	@Override
	public String toString() {
		return "TtsConfigInfo{" +
		          "id='"+ id + '\'' +
		            ", name='" + name + '\'' +
		            ", speechRate='" + speechRate + '\'' +
		            ", volume='" + volume + '\'' +
		            ", bgMusic='" + bgMusic + '\'' +
		            ", sampleRate='" + sampleRate + '\'' +
		            ", voiceName='" + voiceName + '\''+
		            ", pitchRate='" + pitchRate + '\'' +
		            ", encodeType='" + encodeType + '\'' +
		            ", isRec=" + isRec +
		            '}';
	}

	
	/**
	 * Checks for null only, not for emptiness or number format, and ignores id, name and
	 * encodeType. Example: new TtsConfigInfo("a", null, "v", "pcm", "1") gives false because
	 * sampleRate is null, while an empty voiceName still passes.
	 */
	public boolean isAvailable(){
	    return sampleRate!=null&&voiceName!=null&&speechRate!=null&&volume!=null&&pitchRate!=null&&bgMusic!=null;
	}
	
}

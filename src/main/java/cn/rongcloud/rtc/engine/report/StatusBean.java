/*
 * Per-stream media statistics for one direction, holding frame size, rate, codec, delay, loss and
 * bitrate values.
 */
package cn.rongcloud.rtc.engine.report;

public class StatusBean {
	public boolean isSend;
	public String mediaType;
	public String uid;
	public String id;
	public int frameHeight;
	public int frameWidth;
	public int frameRate;
	public String audioOutputLevel;
	public int googRenderDelayMs;
	public int googJitterReceived;
	public int googFirsReceived;
	public String googPlisReceived;
	public String googNacksReceived;
	public long packetLostRate; // 丢包率
	public long bitRate; // 码率
	/**
	 * The raw loss and packet counts are package-private, so only code in the report package reads
	 * them.
	 */
	long packetsLost; // 丢包数
	long packets; // 总包数
	public int rtt; // 延时
	public String codecName;
	public String codecImplementationName;
	long totalBitRate;
}

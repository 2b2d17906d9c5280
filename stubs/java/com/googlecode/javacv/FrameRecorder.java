/*
 * Stand-in for com.googlecode.javacv.FrameRecorder of JavaCV 0.x (that old package is not served by
 * Maven Central). A plain stand-in: holds the settings MediaRecorderActivity makes and the
 * recording clock; FFmpegFrameRecorder (also a stand-in) does the writing. No native code.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.nio.Buffer;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FrameRecorder {

	public static class Exception extends java.lang.Exception {

		public Exception(String message) {
			super(message);
		}

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}

	protected String format;
	protected int imageWidth;
	protected int imageHeight;
	protected int audioChannels;
	protected int pixelFormat;
	protected int videoCodec;
	protected int audioCodec;
	protected int videoBitrate;
	protected double frameRate = 30;
	protected double videoQuality;
	protected double audioQuality;
	protected Map<String, String> videoOptions = new LinkedHashMap<String, String>();

	/** 当前录制时间（微秒）：下一帧图像的时间戳 */
	protected long timestamp;

	public void setFormat(String format) {
		this.format = format;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public void setPixelFormat(int pixelFormat) {
		this.pixelFormat = pixelFormat;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public void setAudioCodec(int audioCodec) {
		this.audioCodec = audioCodec;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public void setVideoQuality(double videoQuality) {
		this.videoQuality = videoQuality;
	}

	public void setAudioQuality(double audioQuality) {
		this.audioQuality = audioQuality;
	}

	public void setVideoOption(String key, String value) {
		videoOptions.put(key, value);
	}

	public synchronized long getTimestamp() {
		return timestamp;
	}

	public synchronized void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;

	public abstract void release() throws Exception;

	public abstract void record(IplImage image) throws Exception;

	public abstract void record(Buffer... samples) throws Exception;
}

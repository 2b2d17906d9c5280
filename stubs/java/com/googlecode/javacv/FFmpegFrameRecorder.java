/*
 * Stand-in for com.googlecode.javacv.FFmpegFrameRecorder of JavaCV 0.x (FFmpeg through JavaCPP;
 * that old package is not served by Maven Central and its native FFmpeg is not loaded here).
 * A plain stand-in: it encodes nothing with FFmpeg. It writes the frames and audio samples it is
 * given into the named file, in a simple container of its own (not MP4):
 *
 *   header : "JCVSTAND" (8 ASCII bytes), int version (1), UTF format, int width, int height,
 *            int audioChannels, int pixelFormat, double frameRate, int videoCodec, int audioCodec,
 *            int videoBitrate, double videoQuality, double audioQuality,
 *            int optionCount, then optionCount pairs of UTF key, UTF value
 *   records: 'V', long timestamp (microseconds), int rawLength, int packedLength,
 *            packedLength bytes (the image bytes, deflated)
 *            'A', int channel, int sampleCount, sampleCount shorts (16-bit PCM)
 *
 * All numbers are big-endian (DataOutputStream).
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Map;
import java.util.zip.Deflater;

public class FFmpegFrameRecorder extends FrameRecorder {

	private static final byte[] MAGIC = { 'J', 'C', 'V', 'S', 'T', 'A', 'N', 'D' };

	private static final int VERSION = 1;

	private final String mFilename;

	private DataOutputStream mOut;

	private final Deflater mDeflater = new Deflater(Deflater.BEST_SPEED);

	private byte[] mPacked = new byte[0];

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		mFilename = filename;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.audioChannels = audioChannels;
	}

	/**
	 * Creates (or overwrites) the file, writes the header and sets the clock to 0.
	 */
	@Override
	public synchronized void start() throws Exception {
		closeQuietly();
		try {
			mOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mFilename)));
			mOut.write(MAGIC);
			mOut.writeInt(VERSION);
			mOut.writeUTF(format == null ? "" : format);
			mOut.writeInt(imageWidth);
			mOut.writeInt(imageHeight);
			mOut.writeInt(audioChannels);
			mOut.writeInt(pixelFormat);
			mOut.writeDouble(frameRate);
			mOut.writeInt(videoCodec);
			mOut.writeInt(audioCodec);
			mOut.writeInt(videoBitrate);
			mOut.writeDouble(videoQuality);
			mOut.writeDouble(audioQuality);
			mOut.writeInt(videoOptions.size());
			for (Map.Entry<String, String> option : videoOptions.entrySet()) {
				mOut.writeUTF(option.getKey());
				mOut.writeUTF(option.getValue());
			}
		} catch (IOException e) {
			closeQuietly();
			throw new Exception("Could not open file " + mFilename, e);
		}
		timestamp = 0;
	}

	/**
	 * Flushes and closes the file; does nothing when not started.
	 */
	@Override
	public synchronized void stop() throws Exception {
		try {
			closeFile();
		} catch (IOException e) {
			throw new Exception("Could not close file " + mFilename, e);
		}
	}

	@Override
	public synchronized void release() throws Exception {
		stop();
		mDeflater.end();
	}

	/**
	 * Writes the image bytes at the current timestamp, then moves the clock on by one frame
	 * (1 / frameRate s).
	 */
	@Override
	public synchronized void record(IplImage image) throws Exception {
		checkStarted();
		ByteBuffer buffer = image.getByteBuffer();
		byte[] raw = new byte[buffer.remaining()];
		buffer.get(raw);

		mDeflater.reset();
		mDeflater.setInput(raw);
		mDeflater.finish();
		if (mPacked.length < raw.length + 64) {
			mPacked = new byte[raw.length + 64];
		}
		int packedLength = 0;
		while (!mDeflater.finished()) {
			if (packedLength == mPacked.length) {
				byte[] bigger = new byte[mPacked.length * 2];
				System.arraycopy(mPacked, 0, bigger, 0, packedLength);
				mPacked = bigger;
			}
			packedLength += mDeflater.deflate(mPacked, packedLength, mPacked.length - packedLength);
		}
		try {
			mOut.writeByte('V');
			mOut.writeLong(timestamp);
			mOut.writeInt(raw.length);
			mOut.writeInt(packedLength);
			mOut.write(mPacked, 0, packedLength);
		} catch (IOException e) {
			throw new Exception("Could not write frame", e);
		}
		if (frameRate > 0) {
			timestamp += Math.round(1000000L / frameRate);
		}
	}

	/**
	 * Writes 16-bit samples, one buffer per channel, from each buffer's position to its limit.
	 */
	@Override
	public synchronized void record(Buffer... samples) throws Exception {
		checkStarted();
		try {
			for (int channel = 0; channel < samples.length; channel++) {
				if (!(samples[channel] instanceof ShortBuffer)) {
					throw new Exception("Only ShortBuffer samples are supported");
				}
				ShortBuffer buffer = ((ShortBuffer) samples[channel]).duplicate();
				mOut.writeByte('A');
				mOut.writeInt(channel);
				mOut.writeInt(buffer.remaining());
				while (buffer.hasRemaining()) {
					mOut.writeShort(buffer.get());
				}
			}
		} catch (IOException e) {
			throw new Exception("Could not write samples", e);
		}
	}

	private void checkStarted() throws Exception {
		if (mOut == null) {
			throw new Exception("Recorder is not started");
		}
	}

	private void closeFile() throws IOException {
		if (mOut != null) {
			DataOutputStream out = mOut;
			mOut = null;
			out.close();
		}
	}

	private void closeQuietly() {
		try {
			closeFile();
		} catch (IOException e) {
		}
	}
}

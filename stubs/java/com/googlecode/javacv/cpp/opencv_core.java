/*
 * Stand-in for com.googlecode.javacv.cpp.opencv_core of JavaCV 0.x (the JavaCPP binding of OpenCV's
 * core module; that old package is not served by Maven Central). A plain stand-in: no native code.
 * Only what MediaRecorderActivity calls: IPL_DEPTH_8U, IplImage.create and IplImage.getByteBuffer.
 * An IplImage here is just a byte array of width * height * channels * (depth / 8) bytes.
 */
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {

	/** 每个通道 8 位无符号 */
	public static final int IPL_DEPTH_8U = 8;

	public static class IplImage {

		private final byte[] mData;

		private IplImage(int width, int height, int depth, int channels) {
			mData = new byte[width * height * channels * (depth / 8)];
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width, height, depth, channels);
		}

		/**
		 * A new view of the image bytes on each call, positioned at 0 (writes go into the image).
		 */
		public ByteBuffer getByteBuffer() {
			return ByteBuffer.wrap(mData);
		}
	}
}

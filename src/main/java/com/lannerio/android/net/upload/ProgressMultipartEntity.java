package com.lannerio.android.net.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传时统计已写出的字节数并通知 ProgressListener
 */
public class ProgressMultipartEntity extends MultipartEntity {

	private final ProgressListener mListener;

	public interface ProgressListener {
		void transferred(long num);
	}

	public ProgressMultipartEntity(ProgressListener listener) {
		super();
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, mListener));
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener mListener;
		private long mTransferred = 0;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			mListener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			mTransferred += len;
			mListener.transferred(mTransferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			mTransferred++;
			mListener.transferred(mTransferred);
		}
	}
}

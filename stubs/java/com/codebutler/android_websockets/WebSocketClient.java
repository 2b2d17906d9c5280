/*
 * Stand-in for codebutler's android_websockets WebSocketClient (not served by any registry).
 * Only the members the app calls; the socket work is handed on to org.java-websocket.
 */
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketClient {

	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final URI mURI;
	private final Listener mListener;
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	private org.java_websocket.client.WebSocketClient mSocket;

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
		mURI = uri;
		mListener = listener;
		if (extraHeaders != null) {
			for (BasicNameValuePair header : extraHeaders) {
				mHeaders.put(header.getName(), header.getValue());
			}
		}
	}

	public Listener getListener() {
		return mListener;
	}

	public synchronized void connect() {
		if (isConnected()) {
			return;
		}
		mSocket = new org.java_websocket.client.WebSocketClient(mURI, mHeaders) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				mListener.onConnect();
			}

			@Override
			public void onMessage(String message) {
				mListener.onMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				mListener.onMessage(data);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				mListener.onDisconnect(code, reason);
			}

			@Override
			public void onError(Exception ex) {
				mListener.onError(ex);
			}
		};
		mSocket.connect();
	}

	public synchronized void disconnect() {
		if (mSocket != null) {
			mSocket.close();
		}
	}

	public boolean isConnected() {
		return mSocket != null && mSocket.isOpen();
	}

	public void send(String data) {
		mSocket.send(data);
	}
}

// Stand-in for the app's backend (not the real server): the push socket the app opens at
// wss://lws.example:2014/push?uid=<user_id>&userType=account. The client never sends on it; the
// server sends text frames {"group_chat":[chat, ...]} to the sockets of a chat's other members.
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;

import javax.net.ssl.SSLContext;

final class PushSocket extends WebSocketServer {

	private final BackendServer mServer;

	PushSocket(int port, SSLContext tls, BackendServer server) {
		super(new InetSocketAddress(BackendServer.HOST, port));
		mServer = server;
		setReuseAddr(true);
		setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		URI uri = URI.create(handshake.getResourceDescriptor());
		Integer uid = null;
		if ("/push".equals(uri.getPath()) && uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&"))
				if (pair.startsWith("uid="))
					uid = parse(pair.substring(4));
		}
		if (uid == null || !mServer.hasUser(uid)) {
			mServer.log("push socket refused: " + handshake.getResourceDescriptor());
			conn.close(1008, "unknown uid");
			return;
		}
		conn.setAttachment(uid);
		mServer.log("push socket open for uid " + uid);
	}

	/** Sends one text frame to every open socket of the user; returns how many got it. */
	int push(int uid, String json) {
		int sent = 0;
		for (WebSocket conn : getConnections()) {
			Integer owner = conn.getAttachment();
			if (owner != null && owner == uid && conn.isOpen()) {
				conn.send(json);
				sent++;
			}
		}
		return sent;
	}

	boolean isConnected(int uid) {
		for (WebSocket conn : getConnections()) {
			Integer owner = conn.getAttachment();
			if (owner != null && owner == uid && conn.isOpen())
				return true;
		}
		return false;
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		mServer.log("push socket closed for uid " + conn.getAttachment() + " (" + code + ")");
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		// the client sends nothing on this socket
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		mServer.log("push socket error: " + ex);
	}

	@Override
	public void onStart() {
		mServer.log("push socket listening on " + BackendServer.HOST + ":" + getPort());
	}

	private static Integer parse(String s) {
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

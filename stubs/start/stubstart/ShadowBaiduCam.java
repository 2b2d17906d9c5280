// Stands in for the camera device behind com.baidu.baiducam.camapi.BaiduCam's native RTMP channel
// (librtmp, libbdrtmp, libbdrtmp-jni, not here): a Robolectric shadow of BaiduCam's static init,
// which would load those libraries, and of its native sendCommand. Each device id is a plain
// camera holding a block of setting bytes; it does what the cms commands ask and answers in the
// reply form the cms listeners read: {"main_cmd", "sub_cmd", "param_len", "params" (hex)}.
// Use it with @Config(shadows = ShadowBaiduCam.class).
package stubstart;

import com.baidu.baiducam.camapi.BaiduCam;
import com.baidu.baiducam.camapi.BdUserMsg;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(BaiduCam.class)
public class ShadowBaiduCam {

	/** A camera's setting bytes as a 74/40 read returns them: [2] device on 0 / off 3, [3] recording on 0 / off 1. */
	private static final int PARAM_COUNT = 8;

	private static final Map<String, byte[]> sParams = new HashMap<String, byte[]>();
	private static final Map<String, List<String>> sReceived = new HashMap<String, List<String>>();

	@Resetter
	public static synchronized void reset() {
		sParams.clear();
		sReceived.clear();
	}

	/** The native libraries are not loaded: this shadow is the device. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int sendCommand(BdUserMsg msg, BaiduCam.OnCommandResultListener listener, int timeout) {
		String reply;
		try {
			reply = answer(msg.devId, new JSONObject(msg.userData));
		} catch (JSONException e) {
			return -1;
		}
		listener.onCommandCallback(0, reply, msg.devId);
		return 0;
	}

	private static synchronized String answer(String devId, JSONObject cmd) throws JSONException {
		List<String> received = sReceived.get(devId);
		if (received == null) {
			sReceived.put(devId, received = new ArrayList<String>());
		}
		received.add(cmd.toString());
		byte[] params = params(devId);
		int main = cmd.getInt("main_cmd"), sub = cmd.getInt("sub_cmd");
		if (main == 75 && sub == 43) {
			// A write: 0xFF leaves a byte as it is.
			String hex = cmd.getString("params");
			for (int i = 0; i < params.length && 2 * i + 2 <= hex.length(); i++) {
				int b = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				if (b != 0xff) {
					params[i] = (byte) b;
				}
			}
		} else if (main == 72 && (sub == 0x0d || sub == 0x0c)) {
			params[2] = (byte) (sub == 0x0d ? 0 : 3);
		} else if (!(main == 74 && sub == 40) && !(main == 72 && sub == 0x0e)) {
			return "{\"error\":\"unknown command\"}";
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : params) {
			hex.append(String.format("%02X", b & 0xff));
		}
		JSONObject reply = new JSONObject();
		reply.put("main_cmd", main);
		reply.put("sub_cmd", sub);
		reply.put("param_len", params.length);
		reply.put("params", hex.toString());
		return reply.toString();
	}

	/** The camera's setting bytes (all 0 at first: on, recording, normal direction). */
	public static synchronized byte[] params(String devId) {
		byte[] params = sParams.get(devId);
		if (params == null) {
			sParams.put(devId, params = new byte[PARAM_COUNT]);
		}
		return params;
	}

	/** The commands the camera received, as their JSON userData, oldest first. */
	public static synchronized List<String> received(String devId) {
		List<String> received = sReceived.get(devId);
		return received == null ? new ArrayList<String>() : new ArrayList<String>(received);
	}
}

// Stand-in for the app's backend (not the real server), written from the client's calls: HTTPS
// and HTTP on 127.0.0.1 (the app's https://backend.example/api/1403/... and ACRA's
// crash-reports.example, mapped here by the hosts file), uploaded and generated files under
// /files/, notice and article pages under /pages/, camera streams under /streams/, and the push
// socket (PushSocket). HTTPS and the socket present the certificate in stubs/tls/backend.p12,
// which the test JVM is told to trust (pom.xml's argLine).
// State is in memory; seed.json holds what the client cannot create.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	/** where the seed is read from; relative to the working directory (the project root) */
	public static final String SEED = System.getProperty("stubserver.seed", "stubs/server/seed.json");

	/** the address both servers listen on; the hosts file given to the JVM points the app's names at it */
	public static final String HOST = System.getProperty("stubserver.host", "127.0.0.1");

	/** the key and certificate of HTTPS and the socket, and its password */
	public static final String KEYSTORE = System.getProperty("stubserver.keystore", "stubs/tls/backend.p12");
	public static final String KEYSTORE_PASSWORD = System.getProperty("stubserver.keystorePassword", "stand-in");

	private final Store mStore = new Store();
	private final Api mApi = new Api(mStore, this);
	private final Gson mGson = new Gson();
	private final Map<String, String> mCodes = new ConcurrentHashMap<>();
	private volatile boolean mCheckSignatures = true;
	private volatile boolean mReachable = true;
	private final List<String> mUnreached = new CopyOnWriteArrayList<>();
	private final List<String> mPlainApiCalls = new CopyOnWriteArrayList<>();
	private final Map<String, String> mAnswersOnce = new ConcurrentHashMap<>();
	private HttpServer mHttp;
	private HttpsServer mHttps;
	private ExecutorService mPool;
	private PushSocket mPush;

	private BackendServer() {
	}

	public static BackendServer start(int httpPort, int httpsPort, int socketPort) throws IOException {
		BackendServer b = new BackendServer();
		b.mStore.loadSeed(seedPath());
		SSLContext tls = tls();
		b.mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), httpPort), 64);
		b.mHttps = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), httpsPort), 64);
		b.mHttps.setHttpsConfigurator(new HttpsConfigurator(tls));
		b.mPool = Executors.newCachedThreadPool();
		for (HttpServer server : new HttpServer[] { b.mHttp, b.mHttps }) {
			server.setExecutor(b.mPool);
			server.createContext("/", b::handle);
			server.start();
		}
		b.mPush = new PushSocket(socketPort, tls, b);
		b.mPush.start();
		b.log("HTTP listening on " + HOST + ":" + httpPort + ", HTTPS on " + httpsPort + ", seed " + seedPath());
		return b;
	}

	private static SSLContext tls() throws IOException {
		char[] password = KEYSTORE_PASSWORD.toCharArray();
		try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(managers.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public void stop() {
		if (mHttp != null)
			mHttp.stop(0);
		if (mHttps != null)
			mHttps.stop(0);
		if (mPool != null)
			mPool.shutdownNow();
		try {
			if (mPush != null)
				mPush.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		log("stopped");
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(80, 443, 2014);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
	}

	private static Path seedPath() {
		return Paths.get(SEED).toAbsolutePath();
	}

	// ---------------------------------------------------------------- for tests

	/** The last SMS code auth/register made for this mobile (also printed to the log), or null. */
	public String lastCode(String mobile) {
		return mCodes.get(mobile);
	}

	/** ACRA reports received, one "FIELD: value" line per form field each. */
	public List<String> crashReports() {
		return read(s -> new ArrayList<>(s.crashReports));
	}

	public List<Store.User> users() {
		return read(s -> new ArrayList<>(s.users.values()));
	}

	public List<Store.Album> albums() {
		return read(s -> new ArrayList<>(s.albums.values()));
	}

	public List<Store.Chat> chats(long groupId) {
		return read(s -> s.groups.containsKey(groupId) ? new ArrayList<>(s.groups.get(groupId).chats) : new ArrayList<>());
	}

	/** Any other look at the state, taken under the store's lock. */
	public <T> T read(Function<Store, T> reader) {
		synchronized (mStore) {
			return reader.apply(mStore);
		}
	}

	/** Whether the user has an open push socket. */
	public boolean isSocketConnected(int userId) {
		return mPush.isConnected(userId);
	}

	/**
	 * Off, the phone's network is gone: every HTTP request is read and answered 503, and its path
	 * remembered (unreached()); the state is kept for when it is on again.
	 */
	public void setReachable(boolean reachable) {
		mReachable = reachable;
	}

	/** The paths of the requests that came while unreachable, in order. */
	public List<String> unreached() {
		return new ArrayList<>(mUnreached);
	}

	/** The API paths asked for over plain HTTP, not HTTPS, in order. */
	public List<String> plainApiCalls() {
		return new ArrayList<>(mPlainApiCalls);
	}

	/** The next request for this API path (e.g. "qa") is answered 200 with this body instead, as a portal page would be. */
	public void answerOnce(String apiPath, String body) {
		mAnswersOnce.put(apiPath, body);
	}

	/** KS-Sig digests are checked by default; off, only the header's presence and u= count. */
	public void setCheckSignatures(boolean check) {
		mCheckSignatures = check;
	}

	// ---------------------------------------------------------------- internals used by Api / PushSocket

	boolean checkSignatures() {
		return mCheckSignatures;
	}

	void rememberCode(String mobile, String code) {
		mCodes.put(mobile, code);
	}

	boolean hasUser(int uid) {
		return read(s -> s.users.containsKey(uid));
	}

	void push(int uid, String json) {
		int n = mPush.push(uid, json);
		log("push to uid " + uid + ": " + (n > 0 ? "sent on " + n + " socket(s)" : "no socket open"));
	}

	String toJson(Object o) {
		return mGson.toJson(o);
	}

	void log(String line) {
		System.out.println("[stubserver] " + line);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (!mReachable) {
				ex.getRequestBody().readAllBytes();
				mUnreached.add(path);
				log("unreachable: " + ex.getRequestMethod() + " " + path);
				send(ex, 503, "text/plain; charset=utf-8", "unreachable".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/1403/")) {
				if (!(ex instanceof HttpsExchange))
					mPlainApiCalls.add(path);
				api(ex, path.substring("/api/1403/".length()));
			}
			else if (path.startsWith("/files/"))
				file(ex, path.substring("/files/".length()));
			else if (path.startsWith("/pages/"))
				page(ex, path.substring("/pages/".length()), ex.getRequestURI().getQuery());
			else if (path.startsWith("/streams/"))
				stream(ex, path.substring("/streams/".length()));
			else
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			log("error on " + ex.getRequestURI() + ": " + e);
			e.printStackTrace();
			try {
				send(ex, 500, "application/json; charset=utf-8", "{\"code\":\"e1002\"}".getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the client went away
			}
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String path) throws IOException {
		String answer = mAnswersOnce.remove(path);
		if (answer != null) {
			ex.getRequestBody().readAllBytes();
			log(ex.getRequestMethod() + " " + path + " -> answered once: " + answer);
			send(ex, 200, "text/html; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Request r = new Request(ex, path);
		Map<String, Object> reply;
		synchronized (mStore) {
			reply = mApi.handle(r);
		}
		int status = reply == null ? 404 : 200;
		if (reply == null)
			reply = Api.err("e1007");
		log(r.method + " " + path + " " + r.params.keySet() + (r.files.isEmpty() ? "" : " files " + r.files.keySet()) + " -> "
				+ reply.get("code"));
		send(ex, status, "application/json; charset=utf-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** Stored uploads (up/<n>) and generated files (gen/<name>); "<url>_origin.jpg", "<url>_200.jpg"... give the file itself. */
	private void file(HttpExchange ex, String name) throws IOException {
		Store.StoredFile f;
		synchronized (mStore) {
			f = mStore.files.get(name);
			if (f == null && name.matches(".*_(origin|\\d+)\\.jpg"))
				f = mStore.files.get(name = name.substring(0, name.lastIndexOf('_')));
			if (f == null && name.startsWith("gen/") && (f = Generated.make(name)) != null)
				mStore.files.put(name, f);
		}
		if (f == null)
			send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, f.contentType, f.data);
	}

	/** notice/<id> and article/<id>: the pages the app opens in a web view; notice/<id>?u=<uid> marks it read by that user. */
	private void page(HttpExchange ex, String name, String query) throws IOException {
		String title = null, body = null, image = null;
		synchronized (mStore) {
			String[] p = name.split("/");
			long id = p.length == 2 && p[1].matches("\\d+") ? Long.parseLong(p[1]) : -1;
			if (p[0].equals("notice") && mStore.notices.containsKey(id)) {
				Store.Notice n = mStore.notices.get(id);
				title = n.title;
				body = n.body;
				image = n.image_url.startsWith("http") ? n.image_url : null;
				Integer reader = query != null && query.matches("u=\\d+") ? Integer.valueOf(query.substring(2)) : null;
				if (reader != null && mStore.users.containsKey(reader) && mStore.recipientsOf(n).contains(mStore.users.get(reader)))
					n.readers.add(reader);
			} else if (p[0].equals("article") && mStore.cp.has("issue")) {
				for (JsonElement issue : mStore.cp.getAsJsonArray("issue"))
					for (JsonElement a : issue.getAsJsonObject().getAsJsonArray("data")) {
						JsonObject o = a.getAsJsonObject();
						if (o.get("cp_issue_article_id").getAsLong() == id) {
							title = o.get("title").getAsString();
							body = o.get("author").getAsString();
						}
					}
			}
		}
		if (title == null) {
			send(ex, 404, "text/plain; charset=utf-8", "no such page".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + esc(body) + "</p>"
				// a tap on a picture hands the page's pictures and its index to the app's "chjy" bridge
				+ (image == null ? "" : "<p><img src=\"" + esc(image) + "\" onclick=\"chjy.onClickImg('" + esc(image) + ",0')\"></p>")
				+ "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** A seeded camera's live stream: three generated frames as multipart/x-mixed-replace. */
	private void stream(HttpExchange ex, String streamId) throws IOException {
		boolean known = read(s -> {
			for (JsonElement c : s.cameras)
				if (streamId.equals(c.getAsJsonObject().get("stream_id").getAsString()))
					return true;
			return false;
		});
		if (!known) {
			send(ex, 404, "text/plain; charset=utf-8", "no such stream".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
		ex.sendResponseHeaders(200, 0);
		try (OutputStream out = ex.getResponseBody()) {
			for (int i = 0; i < 3; i++) {
				byte[] png = Generated.png(streamId + i, 160, 120);
				out.write(("--frame\r\nContent-Type: image/png\r\nContent-Length: " + png.length + "\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				out.write(png);
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			}
			out.write("--frame--\r\n".getBytes(StandardCharsets.US_ASCII));
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

/*
 * Sends the app's HTTP calls to one fixed backend path prefix, either queued asynchronously on a
 * Volley RequestQueue or made as blocking calls with HttpURLConnection or Apache HttpClient
 * multipart uploads. Each request method signs its request the same way:
 * getHeaderSignValueByParams builds a KS-Sig value from the relative url and the sorted params,
 * and each request also carries api-version 2. GET calls put the params in the query through
 * getRequestUrlByParams. Form POSTs encode them into the body through getBody and
 * encodeParameters, and uploads add them as multipart text parts beside a file part. The blocking
 * methods return the body only for status 200 to 299; on a caught I/O error they print it and
 * return an empty string or null.
 */
package com.lannerio.android.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.net.CustomErrorListener;
import com.lannerio.android.net.CustomResponseListener;
import com.lannerio.android.net.CustomStringRequest;
import com.lannerio.android.net.upload.ProgressMultipartEntity;
import com.lannerio.android.utils.UIUtils;
import com.lannerio.android.utils.URLEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetManager {

	public static final int CONNECTION_TIMEOUT = 5000;// 设置请求连接超时时间为单位毫秒
	public static final int SO_TIMEOUT = 20000;// 设置请求数据超时时间为单位毫秒
	private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
	/**
	 * Used only to read the device uid that goes into the signature header.
	 */
	private Context mContext;
	/**
	 * Created once in the constructor. Every Volley send adds to this same queue, which runs
	 * requests off the caller's thread and hands results to the listeners.
	 */
	private RequestQueue mRequestQueue;

	private static final String HEADER_CONTENT_TYPE = "Content-Type";

	public NetManager(Context mContext) {
		this.mContext = mContext;
		mRequestQueue = Volley.newRequestQueue(mContext);
	}

	/**
	 * Queues an asynchronous GET whose params travel in the query string. The signature header is
	 * built from the same sorted params as the query. Responses go to listeners keyed by the url.
	 */
	public synchronized void sendGetRequest(String url,
			TreeMap<String, String> params) {
		CustomStringRequest request = new CustomStringRequest(
				getRequestUrlByParams(url, params), new CustomResponseListener(
						url), new CustomErrorListener(url));
		request.setHeaders(getRequestHeaderByParams(url, params));
		mRequestQueue.add(request);
	}

	/**
	 * Queues a POST to the prefix plus url with the params as the form body. The signature is
	 * still computed over the params laid out as a query string.
	 */
	public synchronized void sendPostRequest(String url,
			TreeMap<String, String> params) {
		StringBuilder urlbuilder = new StringBuilder("https://backend.example");
		urlbuilder.append("/api/1403/").append(url);

		CustomStringRequest request = new CustomStringRequest(
				Method.POST, urlbuilder.toString(),
				new CustomResponseListener(url), new CustomErrorListener(url));
		request.setHeaders(getRequestHeaderByParams(url, params));
		request.setPostParams(params);
		mRequestQueue.add(request);
	}

	/**
	 * Same as the two-argument GET, except that the action code is passed to both listeners along
	 * with the url.
	 */
	public synchronized void sendGetRequest(String url,
			TreeMap<String, String> params, int action) {
		CustomStringRequest request = new CustomStringRequest(
				getRequestUrlByParams(url, params), new CustomResponseListener(
						url, action), new CustomErrorListener(url, action));
		request.setHeaders(getRequestHeaderByParams(url, params));
		mRequestQueue.add(request);
	}

	/**
	 * Same as the two-argument POST, except that the action code is passed to both listeners along
	 * with the url.
	 */
	public synchronized void sendPostRequest(String url,
			TreeMap<String, String> params, int action) {
		StringBuilder urlbuilder = new StringBuilder("https://backend.example");
		urlbuilder.append("/api/1403/").append(url);
		CustomStringRequest request = new CustomStringRequest(
				Method.POST, urlbuilder.toString(),
				new CustomResponseListener(url, action),
				new CustomErrorListener(url, action));
		request.setHeaders(getRequestHeaderByParams(url, params));
		request.setPostParams(params);
		mRequestQueue.add(request);
	}

	/**
	 * Returns false when getActiveNetworkInfo gives null (no active network) or the network
	 * reports itself unavailable. Returns true otherwise.
	 */
	public static boolean isHasNetwork(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		if (workinfo == null || !workinfo.isAvailable()) {
			return false;
		}
		return true;
	}

	private Map<String, String> getRequestHeaderByParams(String url,
			TreeMap<String, String> params) {
		Map<String, String> headers = new HashMap<String, String>();
		String signvalue = getHeaderSignValueByParams(url, params);
		// KS-Sig is added only when the computed value is non-empty; api-version is set in every
		// case.
		if (!TextUtils.isEmpty(signvalue))
			headers.put("KS-Sig", signvalue);
		headers.put("api-version", "2");

		return headers;
	}

	/**
	 * 用请求路径和参数生成 KS-Sig 请求头的值
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	private String getHeaderSignValueByParams(String url,
			TreeMap<String, String> params) {

		// Lays out the relative path and query the same way getRequestUrlByParams does, and the
		// TreeMap's sorted key order keeps the string the same from call to call. For example, url
		// a/b with params {y=2, x=1} gives the prefix plus a/b?x=1&y=2. Unlike the URL builder,
		// '?' is added only when there are params.
		StringBuilder builder = new StringBuilder("/api/1403/" + url);
		if (params != null && params.size() > 0) {
			builder.append("?");
			Set<String> keys = params.keySet();
			int keyscount = params.size();
			int index = 1;
			for (final String key : keys) {
				try {
					// index starts at 1, so '&' follows every pair except the last. With two keys,
					// index 1 appends '&' and index 2 appends nothing.
					builder.append(key).append("=")
							.append(URLEncoder.encode(params.get(key), "UTF-8"))
							.append(index++ >= keyscount ? "" : "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		String ks_sig = null;
		// The signed string and the account's auth token are passed to UIUtils.hmac_sha1. The
		// result is URL-encoded further down before it goes into the header.
		ks_sig = UIUtils.hmac_sha1(builder.toString(), AppContext
				.getInstance().mAccountManager.getAuthToken());
		StringBuilder headerbuilder = new StringBuilder();
		// The header value is a comma-separated list of key=value fields: d is the device uid, c a
		// fixed client string, u the account uuid and sig the encoded signature.
		headerbuilder.append("d").append("=")
				.append(UIUtils.getPhoneUid(mContext)).append(",");
		headerbuilder.append("c").append("=")
				.append("com.lannerio.androidphone").append(",");
		// u is left out when getUUid returns less than 1, in which case the value carries only d,
		// c and sig.
		if (AppContext.getInstance().mAccountManager.getUUid() >= 1)
			headerbuilder.append("u").append("=")
					.append(AppContext.getInstance().mAccountManager
							.getUUid()).append(",");
		try {
			headerbuilder.append("sig").append("=")
					.append(URLEncoder.encode(ks_sig, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return headerbuilder.toString();
	}

	private String getRequestUrlByParams(String url,
			TreeMap<String, String> params) {
		// The '?' is appended even when there are no params, so an empty or null map gives a URL
		// that ends in '?'.
		StringBuilder builder = new StringBuilder("https://backend.example/api/1403/"
				+ url + "?");
		if (params != null && params.size() > 0) {
			Set<String> keys = params.keySet();
			int keyscount = params.size();
			int index = 1;
			for (final String key : keys) {
				try {
					builder.append(key).append("=")
							.append(URLEncoder.encode(params.get(key), "UTF-8"))
							.append(index++ >= keyscount ? "" : "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Blocking multipart upload of the file at filepath; it holds the calling thread until a
	 * response arrives or a timeout expires. If the file does not exist, nothing is sent and an
	 * empty string is returned.
	 */
	public String uploadMedia(String url, TreeMap<String, String> params,
			String filepath) {
		StringBuilder urlbuilder = new StringBuilder("https://backend.example");
		urlbuilder.append("/api/1403/").append(url);
		String result = "";
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams,
				NetManager.CONNECTION_TIMEOUT);// 设置请求连接超时时间为单位毫秒
		HttpConnectionParams.setSoTimeout(mHttpParams,
				NetManager.SO_TIMEOUT);// 设置请求数据超时时间为单位毫秒
		HttpClient httpclient = new DefaultHttpClient(mHttpParams);
		MultipartEntity reqEntity = new MultipartEntity();
		File file = new File(filepath);
		if (file.exists()) {
			FileBody uploadFilePart = new FileBody(file);
			// The field name of the file part depends on the endpoint: exactly kids/set_avatar
			// uses image, profile/avatar in any letter case uses avatar, and every other url uses
			// file.
			if ("kids/set_avatar".equals(url))
				reqEntity.addPart("image", uploadFilePart);
			else if ("profile/avatar".equalsIgnoreCase(url))
				reqEntity.addPart("avatar", uploadFilePart);
			else
				reqEntity.addPart("file", uploadFilePart);
			HttpPost httpPost = new HttpPost(urlbuilder.toString());

			try {
				httpPost.setHeader("KS-Sig",
						getHeaderSignValueByParams(url, params));
				httpPost.setHeader("api-version", "2");
				// params must be non-null here. Each entry becomes a UTF-8 text part, so the same
				// params are both signed and sent in the body.
				Iterator<Map.Entry<String, String>> iterator = params
						.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();

					reqEntity.addPart(entry.getKey(),
							new StringBody(entry.getValue(), Charset
									.forName("UTF-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			httpPost.setEntity(reqEntity);
			try {
				HttpResponse response = httpclient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				// Only a 2xx response fills result; any other status, or a caught exception,
				// leaves the empty string.
				if (code < 300 && code >= 200)
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager releases the client's connections whether
				// or not execute succeeded.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * Blocking form POST that returns the 2xx response body as text, or an empty string otherwise.
	 */
	public String sendHttpPostRequest(String url,
			TreeMap<String, String> params) {
		String result = "";
		URL connurl = null;
		try {
			connurl = new URL("https://backend.example/api/1403/" + url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) connurl.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] body = null;
		try {
			// A null body (from null or empty params) means nothing is written to the output
			// stream.
			body = getBody(params);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		if (connection != null) {
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.addRequestProperty(HEADER_CONTENT_TYPE,
					getBodyContentType());
			connection.setRequestProperty("KS-Sig",
					getHeaderSignValueByParams(url, params));
			connection.setRequestProperty("api-version", "2");

			// Optional params connection_timeout and so_timeout override the default timeouts, in
			// milliseconds. They are parsed with Integer.valueOf, so a non-numeric value throws
			// NumberFormatException. They are also sent in the body and covered by the signature.
			if (params != null && params.get("connection_timeout") != null)
				connection.setConnectTimeout(Integer.valueOf(params
						.get("connection_timeout")));
			else
				connection
						.setConnectTimeout(NetManager.CONNECTION_TIMEOUT);// 设置请求连接超时时间为单位毫秒

			if (params != null && params.get("so_timeout") != null)
				connection.setReadTimeout(Integer.valueOf(params
						.get("so_timeout")));
			else
				connection.setReadTimeout(NetManager.SO_TIMEOUT);// 设置请求数据超时时间为单位毫秒
			try {
				// The body has to be written and the stream closed before getResponseCode, which
				// waits for the server's reply.
				if (body != null) {
					DataOutputStream out = new DataOutputStream(
							connection.getOutputStream());
					try {
						out.write(body);
					} finally {
						out.close();
					}
				}
				int responsecode = connection.getResponseCode();
				if (responsecode >= 200 && responsecode < 300) {
					InputStream in = connection.getInputStream();
					try {
						result = dealResponseResult(in);
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// disconnect runs after both success and I/O failure, releasing the connection.
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Overriding this changes both the charset named in the Content-Type header and the encoding
	 * of the body bytes.
	 */
	protected String getParamsEncoding() {
		return DEFAULT_PARAMS_ENCODING;
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset="
				+ getParamsEncoding();
	}

	public byte[] getBody(Map<String, String> params) throws AuthFailureError {
		// Returns null for null or empty params, so callers can skip writing a body.
		return (params != null && params.size() > 0) ? encodeParameters(params,
				getParamsEncoding()) : null;
	}

	private byte[] encodeParameters(Map<String, String> params,
			String paramsEncoding) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			// Each pair is followed by '&', including the last, so {a=1, b=2} encodes to a=1&b=2&.
			// Pairs come in the map's iteration order, which for a TreeMap is sorted by key.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				encodedParams.append(URLEncoder.encode(entry.getKey(),
						paramsEncoding));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(entry.getValue(),
						paramsEncoding));
				encodedParams.append('&');
			}
			return encodedParams.toString().getBytes(paramsEncoding);
		} catch (UnsupportedEncodingException uee) {
			// An unsupported charset name becomes an unchecked RuntimeException instead of being
			// printed and ignored like the other errors.
			throw new RuntimeException("Encoding not supported: "
					+ paramsEncoding, uee);
		}
	}

	/**
	 * Reads the stream in 1024-byte chunks until end of stream, then decodes all the bytes with
	 * the platform default charset. If a read fails partway, the bytes read so far are still
	 * returned. The caller closes the stream.
	 */
	public static String dealResponseResult(InputStream inputStream) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		String result = "";
		try {
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] nData = byteArrayOutputStream.toByteArray();
		result = new String(nData);
		return result;
	}

	/**
	 * Blocking GET. Unlike sendHttpPostRequest, it returns null rather than an empty string when
	 * the URL is malformed, the connection fails or the status is not 2xx.
	 */
	public String sendHttpGetRequest(String url,
			TreeMap<String, String> params) {
		String result = null;
		String requestUrl = getRequestUrlByParams(url, params);
		URL connurl = null;
		try {
			connurl = new URL(requestUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection connection = null;
		if (connurl != null) {
			try {
				connection = (HttpURLConnection) connurl.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (connection != null) {
			connection.setUseCaches(false);
			connection.addRequestProperty(HEADER_CONTENT_TYPE,
					getBodyContentType());
			connection.setRequestProperty("KS-Sig",
					getHeaderSignValueByParams(url, params));
			connection.setRequestProperty("api-version", "2");
			if (params != null && params.get("connection_timeout") != null)
				connection.setConnectTimeout(Integer.valueOf(params
						.get("connection_timeout")));
			else
				connection
						.setConnectTimeout(NetManager.CONNECTION_TIMEOUT);// 设置请求连接超时时间为单位毫秒

			if (params != null && params.get("so_timeout") != null)
				connection.setReadTimeout(Integer.valueOf(params
						.get("so_timeout")));
			else
				connection.setReadTimeout(NetManager.SO_TIMEOUT);// 设置请求数据超时时间为单位毫秒
			// Starts the query
			try {
				// A failed connect is only printed. getResponseCode then tries to connect again,
				// and its IOException leaves result null.
				connection.connect();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				int responsecode = connection.getResponseCode();
				if (responsecode >= 200 && responsecode < 300) {
					result = dealResponseResult(connection.getInputStream());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			connection.disconnect();
		}
		return result;
	}

	/**
	 * Works like the file-path upload, but reads the file from the media's local path and wraps
	 * the parts in a ProgressMultipartEntity that reports to listener. The file part is named
	 * avatar for profile/avatar and file for any other url.
	 */
	public String uploadMedia(String url, TreeMap<String, String> params,
			Media media, ProgressMultipartEntity.ProgressListener listener, final Album album) {
		StringBuilder urlbuilder = new StringBuilder("https://backend.example");
		urlbuilder.append("/api/1403/").append(url);
		String result = "";
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams,
				NetManager.CONNECTION_TIMEOUT);// 设置请求连接超时时间为单位毫秒
		HttpConnectionParams.setSoTimeout(mHttpParams,
				NetManager.SO_TIMEOUT);// 设置请求数据超时时间为单位毫秒
		HttpClient httpclient = new DefaultHttpClient(mHttpParams);
		ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
				listener);
		File file = new File(media.getLocalpath());
		if (file.exists()) {
			FileBody uploadFilePart = new FileBody(file);
			if ("profile/avatar".equalsIgnoreCase(url))
				reqEntity.addPart("avatar", uploadFilePart);
			else
				reqEntity.addPart("file", uploadFilePart);
			HttpPost httpPost = new HttpPost(urlbuilder.toString());

			try {
				httpPost.setHeader("KS-Sig",
						getHeaderSignValueByParams(url, params));
				httpPost.setHeader("api-version", "2");
				Iterator<Map.Entry<String, String>> iterator = params
						.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();

					reqEntity.addPart(entry.getKey(),
							new StringBody(entry.getValue(), Charset
									.forName("UTF-8")));
				}
				// The total length of the multipart entity, file plus text parts, is stored in
				// media.filelength before execute, so it is already set while the listener reports
				// progress.
				media.filelength = reqEntity.getContentLength();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			httpPost.setEntity(reqEntity);
			try {
				HttpResponse response = httpclient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				if (code < 300 && code >= 200)
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 上传聊天图片
	 * 
	 * @param url
	 * @param params
	 * @param listener
	 * @param mGroupsChat
	 * @return
	 */
	public String uploadChatMedia(String url, TreeMap<String, String> params,
			ProgressMultipartEntity.ProgressListener listener, GroupsChat mGroupsChat) {
		// The file comes from the chat image's local path and is always sent under the field name
		// image.
		StringBuilder urlbuilder = new StringBuilder("https://backend.example");
		urlbuilder.append("/api/1403/").append(url);
		String result = "";
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams,
				NetManager.CONNECTION_TIMEOUT);// 设置请求连接超时时间为单位毫秒
		HttpConnectionParams.setSoTimeout(mHttpParams,
				NetManager.SO_TIMEOUT);// 设置请求数据超时时间为单位毫秒
		HttpClient httpclient = new DefaultHttpClient(mHttpParams);
		ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
				listener);
		File file = new File(mGroupsChat.image.getLocalpath());
		if (file.exists()) {
			FileBody uploadFilePart = new FileBody(file);
			reqEntity.addPart("image", uploadFilePart);
			HttpPost httpPost = new HttpPost(urlbuilder.toString());

			try {
				httpPost.setHeader("KS-Sig",
						getHeaderSignValueByParams(url, params));
				httpPost.setHeader("api-version", "2");
				Iterator<Map.Entry<String, String>> iterator = params
						.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();

					reqEntity.addPart(entry.getKey(),
							new StringBody(entry.getValue(), Charset
									.forName("UTF-8")));
				}
				// As in the Media upload, the full entity length is recorded on the chat image
				// before the request is sent.
				mGroupsChat.image.filelength = reqEntity.getContentLength();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			httpPost.setEntity(reqEntity);
			try {
				HttpResponse response = httpclient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				if (code < 300 && code >= 200)
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}

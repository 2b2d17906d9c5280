/*
 * Builds and drives one secure WebSocket client whose opening request carries signed headers.
 * initWebClient turns a path and sorted parameters into a query URI, signs that URI with the
 * account's auth token, and creates the client with the server base prefixed. connect, disconnect,
 * retryConnect and isWebSocketConnected all act on that client, so initWebClient must be called
 * first. The Context supplies the device id and the network check.
 */
package com.lannerio.android.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.net.ApiParams;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.UIUtils;
import com.lannerio.android.utils.URLEncoder;
import com.codebutler.android_websockets.WebSocketClient;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;

public class WebSocketManager {
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    /**
     * Null until initWebClient assigns it.
     */
    private WebSocketClient client;
    private Context context;

    public WebSocketManager(Context threadContext) {
        this.context = threadContext;
    }

    /**
     * @see WebSocketClient
     * @param path the path of server will connected, it start with '/'
     * @param params the params exist in the path
     * @param mListener the listener for the socket events
     */
    public void initWebClient(String path, TreeMap<String, String> params, WebSocketClient.Listener mListener) {
        String uri = getSocketUriByParams(path, params);
        // Headers are built from the relative URI, so the signature covers the path and query but
        // not the host that is prefixed below.
        List<BasicNameValuePair> extraHeaders = getWSRequestHeader(uri);

        String reqUri = "wss://lws.example:2014" + uri;
        client = new WebSocketClient(URI.create(reqUri), mListener, extraHeaders);
    }

    private List<BasicNameValuePair> getWSRequestHeader(String uri) {
        List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();
        String signvalue = getSignValue(uri);
        if (!TextUtils.isEmpty(signvalue)) {
            BasicNameValuePair header = new BasicNameValuePair(ApiParams.HEADERSIGN, signvalue);
            extraHeaders.add(header);
        }

        // The device id is sent both as its own header and as the d pair inside the signature
        // header.
        extraHeaders.add(new BasicNameValuePair(ApiParams.DEVICEID, UIUtils.getPhoneUid(context)+""));

        //--------api-version
        String version = "/api/1403/".substring(0, "/api/1403/".length() - 1);
        extraHeaders.add(new BasicNameValuePair(ApiParams.APIVERSION, version));

        return extraHeaders;
    }

    private String getSignValue(String uri) {
        // The signed text is the version prefix plus the relative URI, for example
        // "/api/1403/ws?groupId=5&uid=7", hashed by UIUtils.hmac_sha1 together with the current
        // auth token.
        String hmac_keys = "/api/1403/".substring(0, "/api/1403/".length() - 1) + uri;
        String ks_sig = UIUtils.hmac_sha1(hmac_keys, AppContext.getInstance().mAccountManager.getAuthToken());

        //--------headerSign
        StringBuilder headerbuilder = new StringBuilder();
        headerbuilder.append(ApiParams.DEVICEID).append("=").append(UIUtils.getPhoneUid(context)).append(",");
        headerbuilder.append(ApiParams.CLIENTID).append("=").append("YOUR_CLIENT_ID").append(",");
        // The u pair is added only for a uuid of 1 or more; for 0 or below the value holds only
        // the d, c and sig pairs.
        if (AppContext.getInstance().mAccountManager.getUUid() >= 1) {
            headerbuilder.append(ApiParams.UUID).append("=").append(AppContext.getInstance().mAccountManager.getUUid()).append(",");
        }
        try {
            headerbuilder.append(ApiParams.SIGNATURE).append("=").append(URLEncoder.encode(ks_sig, DEFAULT_PARAMS_ENCODING));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the sig pair is left out and the value ends with a trailing
            // comma.
            e.printStackTrace();
        }
        return headerbuilder.toString();
    }

    public void connect() {
        client.connect();
    }

    public void disconnect() {
        client.disconnect();
    }

    public void retryConnect() {
        // Reconnects only when NetUtils reports a network; otherwise the call does nothing.
        if (NetUtils.hasNetwork(context)) {
            client.connect();
        }
    }

    /**
     * Appends the params to the path as a query string, in key order.
     */
    private String getSocketUriByParams(String path, TreeMap<String, String> params) {
        // The "?" is appended even when params is null or empty, giving for example "/ws?".
        StringBuilder sBuilder = new StringBuilder(path + "?");
        if (params != null && params.size() > 0) {
            Set<String> keyset = params.keySet();
            int keyscount = params.size();
            int keyCount = 1;
            for (String key : keyset) {
                try {
                    // TreeMap iterates its keys in sorted order, so {uid=7, groupId=5} becomes
                    // "groupId=5&uid=7". The "&" is skipped once keyCount reaches the map size.
                    sBuilder.append(key).append("=").append(URLEncoder.encode(params.get(key), DEFAULT_PARAMS_ENCODING)).append(keyCount >= keyscount ? "" : "&");
                    keyCount++;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return sBuilder.toString();
    }

    /**
     * @return returns whether connection is open
     */
    public boolean isWebSocketConnected() {
        return client.isConnected();
    }
}

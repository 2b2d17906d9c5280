package com.baidu.baiducam.camapi;

import java.util.HashMap;
import java.util.Iterator;

public class BaiduCam {

    public interface OnCommandResultListener {

        // 当收到发送回应时的回调函数
        void onCommandCallback(int resStatus,  String userData, String devID);
    }

    public interface OnConnectionErrorListener {

        // 连接错误回调
        void onConnectionError(BaiduCam cam, int code);
    }

    public interface OnCommandListener {

        // 接收外部命令
        String onReceiveCommand(BaiduCam cam, BdUserMsg msg, int timeout);
    }

    /**
     ** for lib load
     **/
    static {
        // All three libraries load once, when the class initialises and before any native method
        // runs. A missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("rtmp");
        System.loadLibrary("bdrtmp");
        System.loadLibrary("bdrtmp-jni");
    }

    private final String TAG = BaiduCam.class.getSimpleName();;

    private String rtmpServer = "";
    private long rtmpHandle   = 0;
    private HashMap<String, String> controlOption = new HashMap<String, String>();  // 操作选项
    private String option = "";       // 连接参数集成
    private OnConnectionErrorListener mOnErrorListener = null;  // 连接错误回调
    private OnCommandListener mOnCommandListener = null;        // 命令监听回调

    /**
     ** 构造函数 初始化相应字段
     **/
    public BaiduCam() {

        // Every connection carries "live=1 " unless setOption("live", ...) replaces this entry.
        // Entries are never removed, so the map is never empty.
        controlOption.put("live",     "live=1 ");      // 直播连接设置
    }

    /**
     *
     * @param type 参数名
     * @return 参数对应的值 若无参数返回0
     * @notice 可用于SDK内部使用
     */
    private String getOption(String type) {

        if( null != type && controlOption.containsKey(type) ) {
            return controlOption.get(type);
        }
        // A null or unknown type gives the string "0", not null.
        return "0";
    }

    /**
     *
     * @param type 参数类型
     * @param value 值
     * @return 是否设置成功
     */
    public int setOption(String type, String value) {

        if( null == type || null == value ) {
            return -1;
        }
        // Each entry must end in one space, because initConnect strips the last character. For
        // example, ("app", "x") stores "conn=NS:app:x ".
        controlOption.put(type, "conn=NS:" + type + ":" + value + " ");
        return 0;
    }

    /**
     *
     * @param type 参数类型
     * @param value 值
     * @return 是否设置成功
     */
    public int setOption(String type, int value) {

        if( null == type ) {
            return -1;
        }
        // The same key replaces any earlier entry of any kind. For example, ("port", 5) stores
        // "conn=NN:port:5 ".
        controlOption.put(type, "conn=NN:" + type + ":" + value + " ");
        return 0;
    }

    /**
     *
     * @param type 参数类型
     * @param value 值
     * @return 是否设置成功
     */
    public int setOption(String type, boolean value) {

        String s_value = value ? "1" : "0";
        if( null == type ) {
            return -1;
        }
        // A boolean is stored as "1" or "0" under the NB tag.
        controlOption.put(type, "conn=NB:" + type + ":" + s_value + " ");
        return 0;
    }

    /**
     *  传入命令监听接口指针
     *  @param listener 命令监听接口指针
     *  @return 无
     */
    public void setCommandListener(OnCommandListener listener) {

        mOnCommandListener = listener;
    }

    /**
     *  传入错误监听接口指针
     *  @param listener 接口指针
     *  @return 无
     */
    public void setOnConnectionErrorListener(OnConnectionErrorListener listener) {

        mOnErrorListener = listener;
    }

    /**
     *  设置Rtmp连接服务器地址
     *  @param rtmpServer Rtmp服务器地址
     *  @return 无
     */
    public void setRtmpServer(String rtmpServer) {

        this.rtmpServer = rtmpServer;
    }

    /**
     *  获取当前设置的RTMP服务器地址
     *  @return RTMP服务器地址
     */
    public String getRtmpServer() {

        return rtmpServer;
    }

    /**
     *
     * @param resStatus 返回状态
     * @param userData 返回数据
     * @param errorInfo 错误信息
     * @return 无
     */
    public void commandResult(int resStatus, String userData, String errorInfo) {

    }

    /**
     *  错误回调
     *  @param code 错误号
     *  @return 无
     */
    public void onNativeError(int code) {

        // This is called from the native side. Without a listener the error is dropped.
        if( mOnErrorListener != null ) {
            mOnErrorListener.onConnectionError(this, code);
        }
    }

    /**
     *
     * @param cmd    命令类型
     * @param userData 命令内容
     * @param devType 用户类型
     * @param devId  用户的id
     * @param timeout 命令超时时间
     * @return 回应内容
     * @notice  当收到控制命令时的控制端回调函数
     */
    public String listener(String cmd, String userData, String devType, String devId, int timeout) {

        // This text goes back to the native caller when no command listener is set.
        String resUserData = "app donot register listener to hanlde this message";
        if( mOnCommandListener != null ) {
            BdUserMsg pMsg = new BdUserMsg();
            pMsg.cmd      = cmd;
            pMsg.userData = userData;
            pMsg.devType  = devType;
            pMsg.devId    = devId;
            // The listener's reply is returned unchanged, including null.
            resUserData = mOnCommandListener.onReceiveCommand(this, pMsg, timeout);
        }
        return resUserData;
    }

    // native interface

    /**
     *  创建连接
     *  @param option 服务器地址及连接参数
     */
    private native int initConnectNative(String option);

    /**
     *  发送命令
     *  @param pMsg 命令内容
     *  @param sendState 回应监听接口指针
     *  @param timeout 发送命令超时时间
     */
    public native int sendCommand(BdUserMsg pMsg, OnCommandResultListener sendState, int timeout);

    /**
     *  检查连接状态
     */
    public native int checkState();

    /**
     *  释放RTMP连接
     */
    public native int destroyConnect();

    /**
     *
     * @notice  连接参数可上层设置
     */
    public int initConnect() {

        StringBuffer option = new StringBuffer();
        Iterator it = controlOption.keySet().iterator();

        // The leading space separates the server address from the first entry.
        option.append(" ");

        // HashMap iteration order decides the entry order, not the order in which setOption was
        // called.
        while (it.hasNext()) {

            String key = (String) it.next();
            option.append(controlOption.get(key));
        }
        String myoption = option.toString();

        // 去掉末尾多余的空格
        return initConnectNative(rtmpServer + myoption.substring(0, myoption.length() - 1));
    }
}

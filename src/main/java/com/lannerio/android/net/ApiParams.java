/*
 * Groups the string keys the client uses for request headers and request parameters, with one
 * nested interface per feature or endpoint. Interface fields are implicitly public, static and
 * final, so callers read them as ApiParams.Group.KEY. Nested interfaces can extend one another to
 * share keys. Many groups repeat the same literal, such as "kid_id", "type" or "name", and each
 * group keeps its own copy.
 */
package com.lannerio.android.net;

public interface ApiParams {

    //================HEADER PARAMS=================
    public static final String APIVERSION = "api-version";
    /**
     * CLIENTID, DEVICEID, UUID and SIGNATURE are the short keys of the key=value pairs that
     * WebSocketManager joins with commas into the value of the HEADERSIGN header.
     */
    public static final String CLIENTID = "c";
    /**
     * DEVICEID is also sent on its own as a WebSocket header, and Stats.DEVICEID repeats the same
     * "d" key.
     */
    public static final String DEVICEID = "d";
    public static final String HEADERCLASS = "KS-Class";
    /**
     * HEADERSIGN and APIVERSION name whole headers, while the short keys around them name fields
     * inside the HEADERSIGN value.
     */
    public static final String HEADERSIGN = "KS-Sig";
    public static final String SIGNATURE = "sig";
    public static final String UUID = "u";

    //================HTTP REQUEST PARAMS=================
    public interface HttpRequest {

        /**
         * 请求连接超时
         */
        public static final String CONNECTION_TIMEOUT = "connection_timeout";

        /**
         * 请求超时指定
         */
        public static final String SO_TIMEOUT = "so_timeout";

        /**
         * 表示传入的URL是个完整URL或分页URL,不需要做任何修改即可请求
         */
        public static final String IS_WHOLEURL = "is_wholeurl";
    }

    /**
     * app_version (String) APP版本
     * device_model (String) 终端设备型号
     * device_os (String) 终端系统版本
     */
    public interface Stats {
        public static final String DEVICE_OS = "device_os";
        public static final String DEVICE_MODEL = "device_model";
        public static final String APP_VERSION = "app_version";
        public static final String DEVICEID = "d";
    }

    public interface ChatGroupsInfo {
        /**
         * Holds the same "cgroup_id" literal as GROUP_CHAT.GROUP_ID.
         */
        public static final String CGROUP_ID = "cgroup_id";
    }

    /**
     * 上传头像接口
     */
    public interface PROFILE_AVATAR_UPLOAD {

        public static final String AVATAR = "avatar";
        public static final String TIMESTAMP = "timestamp";
    }

    public interface GROUP_CHAT_FILTER {
        // 过滤的参数字段
        public static final String NAME = "name";

        /**
         * NAME carries the same "name" literal as PROFILE.NAME and PASSWORD_SET.NAME.
         */
        public static final String FILTER_WORD_ID = "filter_word_id";
    }

    /**
     * 用户信息参数
     */
    public interface PROFILE {

        public static final String NAME = "name";
    }

    /**
     * 通知消息接口
     */
    public interface NOTIFY {
        /**
         * The same "new" and "old" literals appear in GROUP_CHAT, while AlbumWall uses the
         * prefixed "album_new" and "album_old".
         */
        public static final String NEW = "new";
        public static final String OLD = "old";
    }

    /**
     * 贝比的照片墙
     */
    public interface AlbumWall {
        public static final String NEW = "album_new";
        public static final String OLD = "album_old";
    }

    //================API REQUEST PARAMS ===============//

    /**
     * mobile  手机号
     */
    public interface AUTH_REQUEST {

        public static final String MOBILE = "mobile";
        /**
         * MOBILE and RP are inherited by AUTH_LOGIN and AUTH_TOKEN, which extend this interface,
         * so login and token requests share them.
         */
        public static final String RP = "rp";
    }

    /**
     * password  密码
     */
    public interface AUTH_LOGIN extends AUTH_REQUEST {

        public static final String PASSWORD = "password";

        /**
         * OS and DEVICE are declared in both AUTH_LOGIN and AUTH_TOKEN with equal values; neither
         * extends the other, so reading them through either name is unambiguous.
         */
        public static final String OS = "os";
        public static final String DEVICE = "device";
        /**
         * DEVICE_ID uses the long form "device_id" instead of the "d" key used in headers.
         */
        public static final String DEVICE_ID = "device_id";
    }

    /**
     * code 验证码
     */
    public interface AUTH_TOKEN extends AUTH_REQUEST {

        public static final String CODE = "code";
        public static final String OS = "os";
        public static final String DEVICE = "device";
    }

    public interface INVITED_SCHOOLS {

        /**
         * Same "mobile" literal as AUTH_REQUEST.MOBILE, declared separately because this group
         * does not extend it.
         */
        public static final String MOBILE = "mobile";
    }

    public interface PROFILE_SETTING {

        /**
         * The constant names end in _SET, while the keys they send end in _sw.
         */
        public static final String GROUP_CHAT_PUSH_SET = "group_chat_push_sw";
        public static final String GROUP_KID_CHAT_PUSH_SET = "kid_chat_push_sw";
    }

    /**
     * name (string) 姓名
     * password (string) 密码
     */
    public interface PASSWORD_SET {

        public static final String NAME = "name";
        public static final String PASSWORD = "password";

    }

    /**
     * gtid（string）推送的唯一码
     */
    public interface GTID_UPLOAD {

        public static final String GTUI_ID = "gtid";
    }

    public interface SETKID {

        public static final String G_MEDIA_ID = "g_media_id";
        public static final String TYPE = "type";
        public static final String T = "t";
    }

    public interface MEDIA_UPLOAD {

        public static final String FILE = "file";
        public static final String CLIENT_MEDIA_ID = "client_media_id";
        public static final String CLIENT_ALBUM_ID = "client_album_id";
        public static final String CLIENT_CREATE_AT = "client_created_at";

        public static final String TEXT = "text";
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String SCOPE = "scope";
        public static final String KID_ID = "kid_id";
        /**
         * KID_AVATAR maps to "image", the same literal as GROUP_CHAT.IMAGE.
         */
        public static final String KID_AVATAR = "image";
    }


    /**
     * ver APP版本号
     */
    public interface CHECK_UPDATE {

        public static final String VERSION = "ver";
    }

    public interface ALBUM_PUBLISH {

        public static final String G_ALBUM_ID = "g_album_id";
    }

    /**
     * g_media_id
     * content (String)
     * type (int) 媒体类型
     */
    public interface ALBUM_DISCUSS {

        /**
         * MEDIA_ID holds the "g_media_id" literal that SETKID and ALBUM_MEDIA_DELETE expose as
         * G_MEDIA_ID.
         */
        public static final String MEDIA_ID = "g_media_id";
        public static final String DISCUSSION_ID = "discussion_id";
        public static final String CONTENT = "content";
        public static final String TYPE = "type";
    }

    public interface CREATE_CHILD {

        public static final String INVITE_MOBILE = "invite_mobile";
        public static final String INVITE_ROLE = "invite_role";
        public static final String KID_ID = "kid_id";
        public static final String OPTIONAL = "kid_id";
        public static final String NICK = "nick";
        public static final String NAME = "name";

        public static final String ETHNIC = "ethnic";
        public static final String BIRTHDAY = "birth";
        public static final String HEALTH = "health";
        public static final String GENDER = "gender";
        public static final String ROLE = "role";
    }

    public interface LEAVE {

        public static final String LEAVEID = "leave_id";

        public static final String KID_ID = "kid_id";
        public static final String DATE = "date";
        /**
         * YEAR and MONTH use the one-letter keys "y" and "m", the same as ProfileMeasurable.
         */
        public static final String YEAR = "y";
        public static final String MONTH = "m";
        public static final String CLASSID = "clase_id";
    }

    public interface CONFIRMED {

        public static final String CONFIRMID = "confirm_ids";
    }

    /**
     * cgroup_id 群组ID
     * g_chat_id 消息ID
     * old 老消息
     * new 新消息
     */
    public interface GROUP_CHAT {

        public static final String GROUP_ID = "cgroup_id";
        public static final String G_CHAT_ID = "g_chat_id";
        public static final String IMAGE = "image";
        public static final String MESSAGE = "message";

        public static final String NEW = "new";
        public static final String OLD = "old";
        public static final String OPTION = "option";
    }


    public interface NOTIFY_DISCUSS {

        public static final String MESSAGE_ID = "message_id";
        public static final String CONTENT = "content";
        public static final String DISCUSSION_ID = "discussion_id";
    }

    /**
     * WebSocket
     */
    public interface WebSocket {
        /**
         * If these are passed in the TreeMap given to WebSocketManager.initWebClient, the query
         * lists them in sorted key order: groupId, uid, userType.
         */
        public static final String UID = "uid";
        public static final String GROUPID = "groupId";
        public static final String USERTYPE = "userType";
    }

    public interface Push {
        public static final String TOKEN = "token";
        public static final String TIMESTAMP = "timestamp";
    }

    public interface SchoolRequest {
        public static final String SCHOOL_NAME = "school_name";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String CONTACT_NAME = "contact_name";
        public static final String ADDRESS = "address";
    }

    public interface Cameras {
        public static final String TIME = "time";
        public static final String CAMERA_ID = "camera_id";
    }

    public interface JoinSchool {
        /**
         * SEARCH uses the one-letter "q" key, as QA.SEARCH_Q does.
         */
        public static final String SEARCH = "q";
        public static final String SCHOOL_ID = "school_id";
        public static final String CLASSED_ID = "class_id";
        public static final String KID_ID = "kid_id";
    }

    /**
     * 信息增长
     * m (int) Month
     * y (int) Year
     */
    public interface ProfileMeasurable {
        public static final String MONTH = "m";
        public static final String YEAR = "y";
        public static final String KID_ID = "kid_id";
        public static final String TYPE = "type";
        public static final String VALUE = "value";
    }

    public interface ShraedAlbum {
        public static final String SITE = "site";
        public static final String ALBUM_ID = "album_id";
    }

    public interface QA {

        public static final String QA_POST_ID = "qa_post_id";

        /**
         * PAGE_NUMBER uses the short "p" key, and LAST_ID has the same literal as CP.LAST_ID.
         */
        public static final String PAGE_NUMBER = "p";
        public static final String LAST_ID = "last_id";
        public static final String SEARCH_Q = "q";

        public static final String OWNED = "owned";
        public static final String KID_ID = "kid_id";

        public static final String TEXT = "text";
        public static final String TITLE = "title";
    }

    public interface CP {

        /**
         * HOMEWORK_CATEGORY sends the generic "category" key, and MEDIA_TYPE repeats
         * ALBUM_MEDIA_DELETE.MEDIA_TYPE.
         */
        public static final String HOMEWORK_CATEGORY = "category";
        public static final String MEDIA_TYPE = "media_type";
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String LAST_ID = "last_id";
        public static final String LAST_TIME = "last_time";
    }

    public interface ALBUM_MEDIA_DELETE {

        /**
         * G_MEDIA_ID and G_ALBUM_ID reuse the literals of SETKID.G_MEDIA_ID and
         * ALBUM_PUBLISH.G_ALBUM_ID.
         */
        public static final String MEDIA_TYPE = "media_type";
        public static final String G_MEDIA_ID = "g_media_id";
        public static final String G_ALBUM_ID = "g_album_id";
    }
}

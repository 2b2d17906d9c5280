/*
 * Central table of compile-time constants for the app: the server host, websocket and push
 * locations, endpoint paths, server response codes, and the string keys used for Bundles, Intents,
 * SharedPreferences and in-app notifications. The only runtime state here is two mutable static
 * flags, IS_CP and isTeacher, which act as process-wide globals. A key only works when the writer
 * and the reader use the identical string, so several groups share a value with another group, and
 * NOTIFY takes two of its values directly from BundleKey. Most fields are constant expressions, so
 * javac copies their values into every class that uses them, and changing one requires recompiling
 * those users.
 */
package com.lannerio.android;

/**
 * Holds no instance state: every member is static or a nested interface, so it is always used
 * through the class name.
 */
public class Config {
    //app name
    public static final String APP_NAME = "CaiHongHomeTeacher";
    /**
     * Not final, unlike everything around it, so it is not inlined into callers; a write at run
     * time is seen by later reads anywhere in the process. Like isTeacher below, it starts as
     * false until some code sets it.
     */
    public static boolean IS_CP = false;
    //distinguish the teacher and parent
    public static boolean isTeacher = false;

    /**
     * Each suffix carries its own leading underscore and the .jpg extension, so a caller joins it
     * to a base name without adding either.
     */
    public static final String IMAGESIZE_100 = "_100.jpg";
    public static final String IMAGESIZE_150 = "_150.jpg";
    public static final String IMAGESIZE_200 = "_200.jpg";
    public static final String IMAGESIZE_300 = "_300.jpg";

    /**
     * Fields of an interface are implicitly public, static and final, so each nested interface
     * here is only a namespace of constants. DEFAULT_PAGE_SIMPLE is grouped with the two media
     * types but holds a different kind of value.
     */
    public interface MediaType {
        String MEDIA_TYPE_VIDEO = "video";
        String MEDIA_TYPE_PHOTO = "photo";

        String DEFAULT_PAGE_SIMPLE = "default_simple";
    }

    public static final String USERTYPE = "account";
    public static final String APPCLIENT_ID = "com.lannerio.androidphone";
    public static final String API_TOKEN = "";
    public static final String API_KEY = "";
    /**
     * The value has both a leading and a trailing slash. API_PORT has no trailing slash and no
     * path in API starts with a slash, so the three join into a full request path without doubled
     * or missing separators.
     */
    public static final String API_VERSION = "/api/1403/";

    //主机地址
    public static final String API_PORT = "https://hi.kidsapp.example";
    /**
     * Uses the wss scheme and names its port explicitly. WS_PUSH below is only a path beginning
     * with a slash, meant to follow a host such as this one.
     */
    public static final String WS_PORT = "wss://lws.kidsapp.example:2014";
    /**
     * A complete URL with its own versioned path, so unlike the entries in API it is not combined
     * with API_VERSION.
     */
    public static final String API_PUSH = "https://cpns.kidsapp.example/api/1114/cpns/fetch";
    public static final String WS_PUSH = "/push";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * The two values are plain identifiers for kinds of measurement. Callers compare them with
     * equals, not ==.
     */
    public interface Measurable {
        String TEMPERATURE = "temperature";
        String WEIGHT = "weight";
    }

    public interface SearchSchoolTag {
        String TAG_FROM_FIRST_REGIST = "first_regist";
        String TAG_FROM_KID_INFO = "kid_info";
    }

    public interface CameraTag {
        String NOTICETAG = "SendNoticeActivity";
    }

    /**
     * The values are written as Unicode escapes. javac turns these into the actual characters
     * before compiling, so at run time they are ordinary display strings.
     */
    public interface TimeUnit {
        String DAY = "\u5929";
        String HOUR = "\u5c0f\u65f6";
        String MINUTES = "\u5206";
        String SECOND = "\u79d2";
    }

    /**
     * The values are the keys actually saved on the device. Renaming a constant is harmless, but
     * changing a value leaves entries saved under the old key unreachable.
     */
    public interface SharedPreferenceKey {
        String CALENDAR_IS_FIRST_OPEN = "calendar_first_open";
        String CAT_TEMP_IS_OPNE = "cat_temp";
        String CAT_WEIGHT_IS_OPNE = "cat_weight";
        String CH_FILTER_ALERT = "ch_filter_alter";
        String IS_FIRST_START = "is_first_start";
    }

    /**
     * Each value names a separate preferences file. Changing one opens a new, empty file, and data
     * already written stays in the old file.
     */
    public interface SharedPreferenceFileName {
        String CAIHONG = "caihong";
        String HOMEWORKARTICLE = "homeworkarticle";
    }

    /**
     * Values are Unicode escapes resolved at compile time. Code that matches a category compares
     * against these exact strings, so any edit must be made in one place here.
     */
    public interface HomeworkCategory {
        String HABIT = "\u4e60\u60ef";
        String LIFE = "\u7231\u751f\u6d3b";
        String OUTDOOR = "\u5927\u81ea\u7136";
    }

    /**
     * MEDIAALBUM holds the same literal as BundleKey.MEDIA_ALBUM and IntentKey.MEDIA_ALBUM, so any
     * of the three finds the same entry when compared with equals.
     */
    public interface CPTYPE {
        String ESR_HOMEWORK = "esr_homework";
        String ISSUE = "issue";
        String MEDIAALBUM = "media_album";
    }

    public interface FromWhichKey {
        String KEY_REGIST = "key_regist";
        String KEY_SETTING = "key_setting";
    }

    /**
     * These flags tell which field of a kid's record is meant. They travel as a String extra under
     * IntentKey.KID_FLAG.
     */
    public interface KidFlag {
        String KIDFLAG_BIRTH = "birth";
        String KIDFLAG_ETHNIC = "ethnic";
        String KIDFLAG_HEALTH = "health";
        String KIDFLAG_NAME = "name";
        String KIDFLAG_NICK = "nick";
        String KIDFLAG_RELATION = "relation";
    }

    /**
     * A preferences file name kept apart from SharedPreferenceFileName. Its value is distinct from
     * the two there, so it is a separate file.
     */
    public interface SPFILENAME {
        String COMMON = "sp_common";
    }


    /**
     * Each value names one kind of in-app notification, and sender and receiver must agree on the
     * exact string. Within NOTIFY every value is distinct, but some equal values in other groups:
     * LOGIN_OUT equals IntentKey.LOGINOUT, and QA_SEARCH and SEARCH_SCHOOL equal their BundleKey
     * namesakes.
     */
    public interface NOTIFY {
        String CHECK_UPDATE = "check_update";
        String SIGNATURE_ERROR = "signature_error";//签名过期

        String MYBABY_REFRSSH = "mybaby_refresh";
        String ADDLOCAL_ALBUM = "addlocal_album";//refresh
        String PROFILE = "profile";
        String PROFILE_WEIGHT = "profile_weight";
        String CREATE_CHILDREN_SUCCESS = "create_child_success";

        String AUTH_REQUESTAUTHCODE = "auth_request_authcode";
        String AUTH_CHECK_AUTHCODE = "auth_check_authcode";
        String AUTH_LOGIN = "auth_login";

        String ACTIVE_SUCCESS = "active_success";
        String PASSWORD_SETTING = "password_setting";
        String PERMISSION_DENIED = "permission_denied";

        String SHARED_ALBUM = "shared_album";
        String SHARED_ALBUMWALL = "shared_album_wall";
        String SHARED_WEIXIN_FALSE = "shared_weixin_false";

        String WHITCH_ACTIVITY = "whitch_activity";

        String ALBUMWALL_REFRSSH = "albumwall_refresh";
        String ALBUMWALL_UPDATE = "albumwall_update";
        String ALBUMWALL_REFRSSH_COMMENTCOUNT = "albumwall_refresh_commentcount";

        String SEND_ALLBUM = "send_allbum";
        String MEDIA_UPLOAD_SUCCESS = "media_upload_success";

        String APPLYCLASS_CLOSEBEFORE = "applyclass_closebefore";

        /**
         * Takes its value from BundleKey, so this notification name and that bundle key stay equal
         * even if the BundleKey value is edited. The reference to an interface declared further
         * down is legal because it is a constant in another type.
         */
        String REFREH_MEDIA = BundleKey.REFREH_MEDIA;

        String COLLECT_ALBUM = "collect_album";
        String COLLECT_VIDEO = "collection_video";
        String COLLECT_VIDEO_ID = "collection_video_id";

        String ALBUMWALL_VIDEO_DELETE = "albumwall_video_delete";

        String NOTICE = "notice";
        String QA_SEARCH = "qa_search";
        String QA_DETAIL = "qa_detail";

        String LOGIN_OUT = "login_out";

        String COMMIT_SCHOOL_SUCCESS = "commit_school_success";

        String KIDINFO_UPLOAD = "kidinfo_upload";

        String SWITCH_CLASSES = "switch_classes";
        String ACCOUNT_HAS_NO_CLASS = "account_has_no_class";
        String SEARCH_SCHOOL = "search_school";

        /**
         * Same literal as BundleKey.ALBUM_DISCUSS_KEY, but each is written out separately, so
         * editing one does not change the other.
         */
        String ALBUM_DISCUSS = "album_discuss";
        /**
         * Differs from BundleKey.MESSAGE_REFRESH, whose value has a key_ prefix, so the two are
         * not interchangeable.
         */
        String MESSAGE_REFRESH = "message_refresh";
        /**
         * Same literal as BundleKey.MESSAGE_REFRESH_DISCUSS, typed out on its own. Unlike
         * REFREH_MEDIA, it does not follow edits made there.
         */
        String MESSAGE_REFRESH_DISCUSS = "message_refresh_discuss";
        String POLLMESSAGE_REFRESH = "pollmessage_refresh";
        String SEND_MESSAGE = "send_message_success";
        String ALBUM_UPLOAD_SUCCESS = "album_upload_success";
        String ALBUM_SAVE = "album_save";
        /**
         * Like REFREH_MEDIA, it is bound to BundleKey.NOTIFYKEY_DISCUSS, so the notification name
         * and the bundle key are always the same string.
         */
        String NOTIFY_DISCUSS = BundleKey.NOTIFYKEY_DISCUSS;

        String NOTIFY_DISCUSS_POST = "notify_discuss_post";
        String SEND_ALBUM_DELETE_ALL_PHOTO = "send_album_delete_all_photo";
        String REFRESH_HOMEWORK = "refresh_homework";
        String GET_CHAT_GROUPS_INFO = "get_chat_groups_info";
        String CHAT_GROUPS = "chat_groups";

        String PUSH_GROUPSCHAT = "push_groupschat";
        String GROUPCHAT_MESSAGE = "groupchat_message";
        String GROUPCHAT_REFRESH = "groupchat_refresh";
        String UPDATE_GROUPS_SESSION = "update_groups_session";
        String CHATSESSION_CLEAR_UNREADER = "chatsession_clear_unreader";
        String REMOVE_GROUP = "remove_group";
        String CROSS_PROCESS_SWITCHCLASS = "cross_process_switchclass";
        String RESET_PASSWORD_SETTING = "reset_password_setting";
        String DISPLAY_AUDIOPANEL = "display_audiopanel";
        String DISPLAY_AUDIOPANEL_FRAGMENT = "display_audiopanel_fragment";
        String MAINTAB_CLEAR_GROUPSCHAT_UNREAD_TAG = "maintab_clear_groupschat_unread_tag"; //clear session unread datas
        String MAINTAB_UPDATE_PUSH_SETTING = "maintab_update_push_setting"; //update push setting

        String CACHE_CLEAR = "cache_clear";

        //video
        String UPDATE_VIDEOALBUM_UPLOADPERCENT = "update_videoalbum_uploadpercent";
        //filechat
        String  UPDATE_FILECHAT_UPLOADPERCENT = "update_filechat_uploadpercent";
        //class kids
        String CLASS_KIDS = "class_kids";

        String CAMERA_EMPTY = "camera_empty";


        String HAS_INVITED_SCHOOLS = "has_invited_schools";

    }

    /**
     * Codes arrive as strings, so they must be compared with equals. Every value in this set is
     * distinct, so one code maps to exactly one constant. The explicit public static final
     * modifiers repeat what an interface field already has.
     */
    public interface ServerResponseCode {
        public static final String RESPONSE_CODE_NOT_FOUND = "e1007";

        public static final String RESPONSE_CODE_ACCOUNT_DISABLED = "e1003";


        public static final String RESPONSE_CODE_ACCOUNT_NOT_FOUND = "e1009";
        public static final String RESPONSE_CODE_GENERIC_ERROR = "e1001";
        public static final String RESPONSE_CODE_INVALID_RESPONSE = "e1008";

        public static final String RESPONSE_CODE_GROUPSCHAT_DENY = "e2025";

        public static final String RESPONSE_CODE_PERMISSION_DENIED = "e1006";

        public static final String RESPONSE_CODE_SERVER_ERROR = "e1002";

        public static final String RESPONSE_CODE_INVALID_KS_SIGNATURE = "e1000";

        public static final String RESPONSE_CODE_MOBILE_NOT_FOUND = "e2000";

        public static final String RESPONSE_CODE_MOBILE_ACTIVITED = "e2001";

        /**
         * The only value with the e0000 pattern. Every other code here starts with e1 or e2.
         */
        public static final String RESPONSE_CODE_OK = "e0000";

        public static final String RESPONSE_CODE_KID_NOT_FOUND = "e1004";
        
        public static final String RESPONSE_CODE_INVALID_ACTIVATION_CODE = "e2002";
        
        public static final String RESPONSE_CODE_MOBILE_NOT_AVAILABLE = "e2003";
        
        public static final String RESPONSE_CODE_INVALID_PASSWORD = "e2004";
        
        //后续没有消息了
        public static final String RESPONSE_CODE_NO_MORE_MESSAGE = "e2006";

        public static final String RESPONSE_CODE_MESSAGE_NOT_AVAILABLE = "e2007";


        public static final String RESPONSE_CODE_NO_MORE_STATUSES = "e2008";

        public static final String RESPONSE_CODE_NO_SPACE = "e2009";

        public static final String RESPONSE_CODE_PHOTO_FORMAT_NOT_RECOGNIZED = "e2010";

        public static final String RESPONSE_CODE_PHOTO_NOT_AVAILABLE = "e2011";

        public static final String RESPONSE_CODE_ALBUM_NOT_FOUND = "e2012";

        public static final String RESPONSE_CODE_NOT_CHAT_GROUPS = "e2013";

        public static final String RESPONSE_CODE_CHAT_GROUP_NOT_FOUND = "e2014";

        public static final String RESPONSE_CODE_HAS_COLLECTED = "e2016";
        public static final String RESPONSE_CODE_NOT_JOINED_CHAT_GROUP = "e2015";

        public static final String  RESPONSE_CODE_ACCOUNT_HAS_NO_CLASS = "e2024";
        //judge the word is exists in the chat group
        public static final String RESPONSE_CODE_FILTER_WORD_EXISTS = "e2026";

        public static final String RESPONSE_CODE_NOT_RELATED_TO_KID = "e1005";// 亲子关系不存在，对宝宝无管理权限
    }

    /**
     * The states run from 1 to 5 and are distinct. Zero is not used, so an int field that has
     * never been set matches none of them.
     */
    public interface AppTipsState {

        public static final int STATE_IN_LOADING = 1;
        public static final int STATE_NETWORK_ERROR = 2;
        public static final int STATE_NO_DATA = 3;
        public static final int STATE_DISMISS = 4;
        public static final int STATE_SERVIER_ERROR = 5;
    }

    /**
     * CLASS_ID equals IntentKey.Class_ID, and GROUPSCHAT and MEDIA_ALBUM equal their IntentKey
     * namesakes. A value stored under one of these names can therefore be read back under the
     * other.
     */
    public interface BundleKey {
        String CLASS_ID = "class_id";


        //bundle info key
        String SHARED_INFO = "shared_info";
        String PASSWORD_SET = "password_set";
        String QA_SEARCH = "qa_search";
        String SEARCH_SCHOOL = "search_school";
        String PROFILE = "account_profile";
        String UPDATEINFO = "updateinfo";

        // notify
        String NOTIFYKEY = "notify";
        String AUTHREULSTKEY = "authresult";
        String ALBUMSKEY = "albums";

        String ALBUM_ID = "album_id";
        String ALBUM_MEDIA = "album_media";

        String GROUPS_ID = "groups_id";


        String ALBUMBROWER_DELETE_MEDIA = "albumbrower_delete_media";

        String IS_FORCE_ANIMATION = "is_force_animation"; //当前动画是否需要强行执行

        String IS_COMPLETED = "is_completed";

        /**
         * The key_ prefix keeps this key different from NOTIFY.MESSAGE_REFRESH, unlike
         * MESSAGE_REFRESH_DISCUSS just below, which matches its NOTIFY counterpart.
         */
        String MESSAGE_REFRESH = "key_message_refresh";
        String MESSAGE_REFRESH_DISCUSS = "message_refresh_discuss";
        String REFRESH_VIDEOALBUM_LIST = "refresh_videoalbum_list";
        String REFRESH_FILECHAT_LIST = "refresh_filechat_list";

        String ALBUM_DISCUSS_KEY = "album_discuss";
        /**
         * NOTIFY.NOTIFY_DISCUSS reads this value, so changing it renames that notification too.
         */
        String NOTIFYKEY_DISCUSS = "notify_discuss";

        String RESULTCODE = "result_code";
        /**
         * NOTIFY.REFREH_MEDIA is defined as this constant, so an edit here changes both the bundle
         * key and the notification name.
         */
        String REFREH_MEDIA = "refresh_media";



        String QA_REPLIES = "qa_replies";

        String MEDIA_ALBUM = "media_album";

        String COLLECT_ALBUM = "collect_album";

        String COLLECT_VIDEO = "collect_video";

        String PV_HOMEWORK = "pv_homework";

        String GROUPSCHAT = "groupschat";
        String GROUPCHAT_UNREADS = "groupchat_unreads";
        String CHAT_GROUPS_KEY = "chat_groups_key";
        String CHAT_GROUPS_INFO = "chat_groups_info";
        String CHAT_GROUPS_ID = "chat_groups_id";

        String GROUP_MESSAGE = "group_message";

        String GROUPSCHAT_PUSH_DATAS = "groupschat_push_datas";

        String UPLAOD_SUCCESS_MEDIA = "uplaod_success_media";
        String UPLAOD_SUCCESS_ALBUMID = "upload_success_albumid";

        String UPLAOD_SUCCESS_GLOBAL_ALBUMID = "upload_success_global_albumid";

        String WEBSOCKETSERVICE_HELPER = "websocketservice_helper";

        //获取班级下所有童童信息
        String CLASS_KIDS_KEY = "class_kids_key";

        String CREATE_SUCCESS_KID = "create_success_kid";

        //is audio the same for transition
        String IS_AUDIO_SAME = "is_audio_same";

        //is need to display audio panel
        String IS_DISPLAY_AUDIOPANEL = "is_display_audiopanel";

        //refresh kid weight
        String KID_WEIGHT = "kid_weight";

        //track vaule
        String MEDIA_TRACK = "mediatrack";
    }

    /**
     * Extras put into an Intent are read back by these exact strings. Class_ID, GROUPSCHAT and
     * MEDIA_ALBUM hold the same literals as BundleKey entries. LOGINOUT holds the same literal as
     * NOTIFY.LOGIN_OUT.
     */
    public interface IntentKey {
        String CAMERA_TAG = "camera_tag";
        String CAMERA_ALREADY_HAS_PHOTO = "camera_already_has_photo"; //camera already has photo count
        String CAMERA_PHOTO_COUNT = "camera_photo_count";
        String CAMERAINFO = "camerainfo";
        String ARTICLE_CONTENT_URL = "article_content_url";
        String HOMEWORK = "homework";

        String KID = "kid";
        String RELATIONSHIP = "relationship";
        String QA_ID = "qa_id";

        String ISRESETPWD = "isresetpassword";

        String NOTICE_ID = "notice_id";

        String NOTICE_URL = "notice_url";

        String ALBUM = "album";

        String ALBUM_DESCRIBE = "album_describe";
        String ALBUM_TITLE = "album_title";

        String ALBUM_VIDEO_PATH = "album_media_video_path";
        String ALBUM_VIDEO_CAPTURE = "album_media_video_capture";
        String ALBUM_MEDIA_VIDEO = "album_media_video";

        String ALBUM_STATUS = "album_status";


        String INFORMATION_DETAIL_URL = "information_detail_url";

        String MEDIAS = "medias";

        String VIDEO = "album_video";
        String ISLOCALALBUM = "is_localalbum";

        String ALBUM_POSITION = "album_position";
        String ALBUM_COMMENT_TYPE = "album_comment_type";

        String ALBUM_COMMENT_MEDIA = "album_comment_media";

        String CLASSES_ID = "classes_id";
        String CLASSES_NAME = "classed_name";

        String LOGINOUT = "login_out";

        String SCHOOL_LOG = "school_log";
        String SCHOOL_NAME = "school_name";
        String SCHOOL_ID = "school_id";

        String CURRENT_POSSITION = "current_possition";

        String SEARCH_SCHOOL_TAG = "search_shcool_tag";

        String START_KIDINFO_TAG = "start_kidinfo_tag";
        String START_CREATEKIDACTIVITY_FROM_WHICH = "from_which";
        String FROM_SETTING = "from_setting";

        String ALBUM_SEND_FLAG = "album_send_flag";

        String GROUP_P2P = "group_p2p";

        String GROUP_NAME = "group_name";
        String GROUP_ID = "group_id";

        String GROUP_CLASS_ID = "group_class_id";

        String GROUPSCHAT = "groupschat";

        String ALLPICS = "allpics";

        String IMAGES = "images";

        String CURRENT_CHAT_IMAGE_POSITION = "current_chat_image_position";

        String VIDEOPATH = "video_path";

        String IMAGE = "image";

        String KID_AVATAR_URL = "kid_avatar_url";

        String KID_NAME = "kid_name";

        String ISCANOPERATE = "is_canperate"; //区分是否拥有编辑权限

        String SEARCH_TYPE = "search_type";

        //IM
        String Class_ID = "class_id";

        /**
         * KID_ID, KID_FLAG and KID_PARENT_ROLE are separate extras. KID_FLAG carries one of the
         * KidFlag values.
         */
        String KID_ID = "kid_id";

        String KID_FLAG = "kid_flag";

        String KID_PARENT_ROLE = "kid_parent_role";

        String MEDIA_ALBUM = "media_album";

        String PROFESSIONAL_MEDIAALBUM = "professional_mediaalbum";

    }
    /**
     * Two distinct int codes that do not overlap AppTipsState, which uses 1 to 5, or
     * RequestAction, which starts at 1048582.
     */
    public interface SearchType{
        int TYPE_BY_CLASSID = 17;
        int TYPE_BY_SCHOOL = 18;
    }
    //request http action
    public interface RequestAction {
        /**
         * Values repeat across names. 1048582 is shared by POST_REPLES, NOTIFY_NEW, QA_SEARCH,
         * ALBUM_NEW, ALBUM_DISCUSS_GET, SETTING_POST_USERNAME and SHARE_ALBUM_QQ, so a received
         * value alone does not say which name was used. A single switch cannot list two names with
         * equal values, because Java rejects duplicate case labels.
         */
        int POST_REPLES = 1048582;
        int NOTIFY_NEW = 1048582;
        int NOTIFY_OLD = 1048583;
        int QA_SEARCH = 1048582;
        int QA_SEARCH_NEXTPAGE = 1048583;

        int ALBUM_NEW = 1048582;
        int ALBUM_OLD = 1048583;

        int ALBUM_DISCUSS_GET = 1048582;
        int ALBUM_DISCUSS_POST = 1048583;

        /**
         * 1048583 is also NOTIFY_OLD, QA_SEARCH_NEXTPAGE, ALBUM_OLD, ALBUM_DISCUSS_POST and
         * SHARE_ALBUM_QZONE. The next two match SHARE_ALBUM_WEIXIN and SHARE_ALBUM_FRENDS.
         */
        int GET_REPLES = 1048583;
        int GET_MESSAGE = 1048584;
        int POST_MESSAGE = 1048585;

        //set user name
        int SETTING_POST_USERNAME = 1048582;

        int SHARE_ALBUM_QQ = 1048582;
        int SHARE_ALBUM_QZONE = 1048583;
        int SHARE_ALBUM_WEIXIN = 1048584;
        int SHARE_ALBUM_FRENDS = 1048585;
    }

    /**
     * All paths are relative, with no leading slash, so each one follows API_VERSION directly. A
     * new entry should keep that form to avoid a doubled slash.
     */
    public interface API {
        // auth
        String API_AUTH_TOKEN = "auth/token";
        String API_NOTIFY = "messages";
        String API_LOGIN = "auth/login";
        String API_REQUEST = "auth/register";
        String API_ALBUM_PUBLISH = "album/publish";
        String API_ALBUM_PUBLISH_NEW = "album/publish_new";

        String API_ALBUMS = "albums";

        //discuss
        String API_NOTIFY_DISCUSS = "messages/discussions";
        String API_ALBUM_DISCUSS = "album/discussions";

        //media upload
        String API_MEDIA_UPLOAD = "album/upload";

        //app stats
        String API_APP_STATS = "app_stats";

        //submit app log
        String API_LOG = "app_log";

        //masked notify
        String API_NOTIFY_MESSAGE = "notification/message";
        String API_MESSAGES_REFRESH = "messages/refresh";


        String API_ALBUM_MEDIA_DELETE = "album/media/delete";

        //leave
        String API_CREATELEAVE = "profile/leave";
        /**
         * Same path string as API_CREATELEAVE, so the path alone does not tell the create and
         * query requests apart.
         */
        String API_QUERYLEAVE = "profile/leave";
        String API_DELETELEAVE = "profile/delete_leave";


        String API_KIDS_CREATERELATON = "kids";

        /**
         * Differs from API_KIDS only by the public/ prefix, so the two constants point at
         * different endpoints.
         */
        String API_My_KID = "statuses";

        String API_KIDS = "public/statuses";

        String API_KIDS_SET_AVATAR = "kids/set_avatar";

        String API_KIDS_CONFIRMED = "kids/confirmed";

        String API_KIDS_UNCONFIRMED = "kids/unconfirmed";

        String API_KIDS_ADD_PARENT = "kids/invite";

        String API_AUTH_LOGOUT = "auth/logout";

        //update igt id
        String API_UPLOAD_IGTID = "profile/getui_id";

        String API_APK_UPDATA = "current_version";

        String API_PROFILE = "profile";
        String API_QA = "qa";

        //公告
        String API_CP = "cp";

        String API_PROFILE_SETTING = "profile/settings";
        String API_SCHOOL_SERACH = "school/search";

        String API_SCHOOL_REQUEST = "school/request";

        String API_SCHOOL_CLASSES="school/classes";

        String API_SCHOOL_REGISTER = "school/register";

        String API_SCHOOL_INVITED_SCHOOLS = "school/invited_schools";


        String API_QA_SEARCH = "qa/search";

        String API_QA_RELIES = "qa/replies";

        String API_QA_REPORT = "qa/report";

        //班级童童列表
        String API_CLASS_KISDS = "class/kids";

        //头像
        String API_PROFILE_AVATAR = "profile/avatar";

        String API_SET_PASSWORD = "profile/set_password";
        String API_PROFILE_MEASURABLE = "profile/measurable";

        //相册分享
        String API_SHARED_ALBUM = "share/album";

        String API_PROFILE_WEIGHT = "profile/weight";

        String API_SET_KID = "album/set_kid";

        //发布照片权限
        String API_PUBLISH_SCOPE = "profile/publish_scope";

        //摄像头
        String API_CAMERA_LIST = "cameras";

        String API_CAMERA_STREAM = "cameras/stream";

        //chat groups add fiter word alert
        String API_CHAT_GROUPS="chat_groups";

        String API_CHAT_GROUPS_ALERT="chat_groups/filter_chat_alert";

        String API_CHAT_GROUPS_MSG="chat_groups/chats";

        /**
         * Same path as API_CHAT_GROUPS_MSG. Fetching and posting chats share the string, and only
         * the constant name differs.
         */
        String API_CHAT_GROUPS_POST_MSG="chat_groups/chats";

        String API_CHAT_GROUPS_INFO="chat_groups/info";

        String API_CHAT_GROUPS_APPROVE="chat_groups/approve";

        String API_CP_ADD_PV="cp/add_pv";

        /**
         * The filter_word, del_filterword and filter_words paths differ only in their last
         * segment, so a typo here reaches a different endpoint rather than failing to compile.
         */
        String API_CHAT_GROUPS_FILTER_WORD="chat_groups/filter_word";

        String API_CHAT_GROUPS_DEL_FILTERWORD="chat_groups/del_filterword";

        String API_CHAT_GROUPS_FILTER_WORDS="chat_groups/filter_words";

    }

}

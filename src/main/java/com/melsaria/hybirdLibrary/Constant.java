package com.melsaria.hybirdLibrary;

public class Constant {
	
	public static final String ENV_TEST = "env_test";
	public static final String ENV_DEV = "env_dev";
	public static final String ENV_RELEASE = "env_release";
	/**
	 * Picks one of the three ENV_ values above at compile time. These strings differ from those in
	 * the nested ENV class.
	 */
	public static final String CUR_ENV=ENV_DEV;

	public static final String TRUE = "true";
	public static final String WEBROOT = "webroot";
	public static final String TEMP = "temp";
	public static final String INDEX_HTML = "index.html";
	public static final String NO_WIFI_HTML = "loan_nowifi.html";
	public static final String PERSONAL_CENTER_HTML = "personal_center.html";
	public static final String NO_WIFI_PNG = "loan_no_wifi.png";
	public static final String CHARSET_UTF8 = "UTF-8";
	/**
	 * Connect and read timeouts share the same value; changing one does not change the other.
	 */
	public static final long NET_CONNECT_TIMEOUT = 20000;
	public static final long NET_READ_TIMEOUT = 20000;
	public static final String VERSION = "0.9.0";

    public static final String ONLINE_H5_PAGE_BASE_URL = "http://support.example";
	/**
	 * 网络请求指令定义
	 */
	public static final class Method {

		/**
		 * Command names that identify each network request.
		 */
		public static final String USER_PASSWORD_VERIFY_METHOD = "qihoo.sdk.user.auth.verify";
		public static final String GET_REGISTER_SMS_VERIFY_CODE_METHOD = "qihoo.app.user.sms.send";
		public static final String NEW_CUST_LOGIN_METHOD = "qihoo.app.user.info.login";
		public static final String NEW_CUST_REGISTER_METHOD = "qihoo.app.user.info.register";
		public static final String USER_PASSWORD_CHANGE_METHOD = "qihoo.sdk.user.password.change";
		public static final String USER_PASSWORD_SETTING_METHOD = "qihoo.sdk.user.password.set";
		public static final String USER_EVENT_ANALYSIS_METHOD = "qihoo.sdk.user.event.analysis";

	}
	// 模块的版本信息
	public static final class Json {
		/**
		 * APP_VERSION and APP_APPVERSION are the same key "appVersion". MODULES and LOCAL_MODULES
		 * are both "modules". Renaming one constant's value does not change its twin.
		 */
		public static final String APP_VERSION = "appVersion";
		// 模块名cname
		public static final String MODULE_NAME = "cname";
		// 包名 name
		public static final String MODULE_ID = "name";
		// 版本号
		public static final String MODULE_VERSION = "version";
		public static final String MODULES = "modules";
		public static final String APP_APPDOWNLOADURL = "updateUrl";
		public static final String APP_APPVERSION = "appVersion";
		public static final String APP_APPSIZE = "appSize";
		public static final String APP_LASTAPPVERSION = "lastVersion";
		public static final String APP_UPDATEFLAG = "flag";
		public static final String APP_UPDATEMSG = "updateMessage";
		public static final String APP_MD5 = "md5";
		public static final String ANDROID = "Android";
		public static final String DATA = "data";
		/**
		 * Module id that marks the core module.
		 */
		public static final String COREMODULE_ID = "core";
		public static final String MODULE_RESPONSEBODY = "responseBody";//模块的信息
		public static final String PLATFORM = "platform";
		public static final String LOCAL_MODULES = "modules";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String NO_NAVAGINATION = "whiteList"; //定义列表中的页面没有导航栏
		public static final String TRANSPARENT_NAVAGINATION = "transparent";
		public static final String TETILE_INTO = "mapping";
	}

	public static final class Config {
		// 单一SDK版本号
		public static final String SDK_VERSION = "sdk_version";
		// SDK升级检查的地址
		public static final String APP_CHECK_UPGRADE = "url_apk_check_upgrade";
		// 模块升级检查的地址
		public static final String MODULE_CHECK_UPGRADE = "url_module_check_upgrade";
		// RSA 公钥
		public static final String RSA_PUBLIC_KEY = "RSA_PUBLIC_KEY";
		/**
		 * Name of a second public-key config entry, separate from RSA_PUBLIC_KEY.
		 */
		public static final String SERVICE_PUBLIC_KEY = "SERVICE_RSA_PUBLIC_KEY";
		// RSA_EXPONENT
		public static final String RSA_EXPONENT = "rsa_exponent";
		// RSA_MODULUS
		public static final String RSA_MODULUS = "rsa_modulus";
		// 模块总配置信息
		public static final String MODULE_MANIFEST = "module_manifest";
		public static final String APP_NAME = "app_name";
		public static final String WEBVIEW_USER_AGENT = "webview_user_agent";
		// 配置每个模块内部文件
		public static final String WEB_RESOURCE = "webresource";
		public static final String PREFERENCES_CALLBACK = "callback.preferences";
		public static final String PREF_KEY_SETTING_PWD_CALLBACK = "settingPwd";
		public static final String PREF_KEY_CHECK_CONTACT_CALLBACK = "checkContact";
		public static final String CALL_LOGS_FILE = "callLogs";
		public static final String CANTACTS_LIST_FILE = "contactsList";
		public static final String APP_LIST_FILE = "appList";
		public static final String IMAGE_CAPTUTR_IMAGE_FRONT = "ImageCaptureFront";
		public static final String IMAGE_CAPTUTR_IMAGE_BACK = "ImageCaptureBack";
		public static final String LIVENESS_DETECTION_IMAGE_FULL = "imagefull";
		/**
		 * Keys of each entry under the "webresource" config.
		 */
		public static final String WEB_RESOURCE_ITEM_PATH		= "path";
		public static final String WEB_RESOURCE_ITEM_ISMODULE	= "isModule";
		/**
		 * An entry counts as a module only when isModule equals exactly "Y".
		 */
		public static final String WEB_RESOURCE_ITEM_ISMODULE_VALUE	= "Y";
		public static final String WEB_RESOURCE_ITEM_NAME		= "name";
		public static final String WEB_RESOURCE_ITEM_VERSION = "version";
		/**
		 * The three file names above, grouped so callers can loop over them.
		 */
		public static final String[] TYPE_ARRAY_LIST = {CALL_LOGS_FILE, CANTACTS_LIST_FILE,APP_LIST_FILE};
		public static final String NAVIGATION_CONFIG = "module_navigation";
	}
	
	public static final class Manifest{
		/**
		 * 文件的
		 */
		public static final String ACTION = "action";// 文件对应的操作
		/**
		 * These keys name the fields of each file map built by ManifestManager.getFileList().
		 * There STATE and ACTION start as "0", and VERSION is the version passed in.
		 */
		public static final String VERSION = "version";// 文件版本
		public static final String STATE = "state";// 该文件状态
		public static final String URL = "url";// 该文件下载的地址
		public static final String PATH = "path";// 该文件存储的相对路径
		public static final String IS_FOLDER = "isFolder";// 是否为文件夹
		public static final String LAST_MODIFIED = "lastModified";// 文件最后一次修改时间
	}

    /** 目录常量 */
    public static final String CACHE_DIR = "cache_dir";

    /**
     * 调用H5页面前的argflag
     */
    public static class Flag {
        /**
         * Request codes and message flags. Each value must stay unique so a single switch can tell
         * them apart.
         */
        public static final int CONTACTS_FLAG = 1001;
        public static final int FACE_PLUGIN_REQUEST_CODE = 1002;
        public static final int SETTING_PWD_REQUEST_CODE = 1003;
        public static final int GET_ID_PHOTO_REQUEST_CODE = 1004;

        public static final int SETTING_PWD_REQUEST_FLAG = 1005;
        public static final int VERIFY_PWD_REQUEST_FLAG = 1006;
        public static final int ON_EVENT_TO_LPS			= 1007;
		public static final int HOME_WORK_DELAY_FLAG	= 10008;
		public static final int HOME_UPDATE_PROGRESS_FLAG	= 10009;
		public static final int HOME_UPDATE_OVER_FLAG	= 10010;
		public static final int RESOURCE_MODIFY_UPDATE_PROGRESS_FLAG = 10011;
		public static final int RESOURCE_MODIFY_UPDATE_OVER_FLAG = 10012;
    }

	/**
	 * Server environment names, separate from the ENV_ constants at the top.
	 */
	public static class ENV {
		public static final String ENV_DEV = "DEV";
		public static final String ENV_STG2 = "STG2";
		public static final String ENV_STG = "STG";
		public static final String ENV_PRD = "PRD";
	}
	
}

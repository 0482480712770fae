/*
 * Hosts H5 pages for a module in a WebView, supplying the user agent, the JS bridge object,
 * toolbar styling and error handling to the base hybrid activity. The first page comes from the
 * launch intent: a scheme-less name resolves into the module's local H5 package, anything else
 * loads as is. When started from the launcher it first has storage permission asked for if
 * missing, then initializes paths and the QiHooLoanLib SDK before checking for an APK update.
 * After the first page load of a URL-less launch it upgrades the local H5 package once and reloads
 * on success.
 */
package com.qihoo.billkeeper.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.listener.BaseStatuListener;
import com.qihoo.billkeeper.R;
import com.qihoo.billkeeper.h5.BillKeeperH5UpgradeHelper;
import com.qihoo.billkeeper.http.download.ApkUpdateHelper;
import com.qihoo.billkeeper.model.BillKeeperJsInterface;
import com.qihoo.billkeeper.model.BillKeeperJsInterfaceImpl;
import com.qihoo.billkeeper.model.BillKeeperWebInterface;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.billkeeper.utils.PathUtils;
import com.qihoo.tjhybrid_android.Utils.ArgumentHelper;
import com.qihoo.tjhybrid_android.webview.base.common.CommonBaseWebAcivity;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.BaseWebChromeClient;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.BaseWebViewClient;
import com.qihoo.tjhybrid_android.webview.h5.H5ResourceManager;
import com.qihoo.tjhybrid_android.widgets.header.TJToolBarNormalConfigs;

import javax.inject.Inject;

import org.json.JSONObject;

public class BillKeeperWebActivity extends CommonBaseWebAcivity<BillKeeperJsInterface>
        implements BillKeeperWebInterface {

    private static final String PARAM_KEY_URL = "param_key_url";
    private static final String PARAM_KEY_MODULE_NAME = "param_key_module_name";
    /**
     * Request code for CheckPermissionActivity; any return with it counts as passed, whatever the
     * result.
     */
    private static final int REQUEST_CHECK_PERMISSION = 0x67;

    @Inject
    BillKeeperJsInterface jsInterface;

    /**
     * Set before the upgrade starts, so the reload triggered by a successful upgrade does not
     * start another one.
     */
    private boolean hasBeenUpgradeLocalH5 = false;
    private String moduleName;

    @Override
    protected String getUserAgentString() {
        String versionName = "PDLApp_1.0.5";
        String env = "PRD";
        // Appends app tokens to the WebView's default agent, giving "<default agent> WebView
        // PDLApp_1.0.5 PDLH5ENV_PRD", which page script can read from navigator.userAgent.
        return getWebView().getSettings().getUserAgentString() + " WebView " + versionName + " PDLH5ENV_" + env;
    }

    @Override
    protected void setupDi() {
        // Assigns the field directly, passing the toolbar and this activity; getPageJsInterface
        // hands this same object to the base class.
        jsInterface = new BillKeeperJsInterfaceImpl(getToolbar(), this);
    }

    @Override
    protected void onInitializeFinish() {
        callEventListener("onAppReady");
        // 从桌面启动时：缺存储权限先去申请，回来后（或已有权限时）建目录、检查升级
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, CheckPermissionActivity.class), REQUEST_CHECK_PERMISSION);
            } else {
                onStartChecksPassed();
            }
        }
    }

    /**
     * SDK先初始化（首次启动时解压内置的qihooloan包），无论结果如何再检查apk和H5更新，
     * 以免之后SDK的首次解压覆盖掉检查装好的新包
     */
    private void onStartChecksPassed() {
        PathUtils.initPath();
        QiHooLoanLib.getInstance().setup(new JSONObject(), this, new BaseStatuListener() {
            @Override
            public void initComplete(int result) {
                // Runs whatever the result value is, and the update check is posted to the UI
                // thread so it starts there regardless of which thread reports completion.
                runOnUiThread(() -> ApkUpdateHelper.checkApkUpdate(BillKeeperWebActivity.this, false));
            }

            @Override
            public void onUpgradeProgress(float progress) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored: startup continues even if the user refused, and
        // super is not called for this request code.
        if (requestCode == REQUEST_CHECK_PERMISSION) {
            onStartChecksPassed();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void loadFirstPage(Intent launchIntent) {
        moduleName = ArgumentHelper.getString(launchIntent, PARAM_KEY_MODULE_NAME);
        String url = ArgumentHelper.getString(launchIntent, PARAM_KEY_URL);
        // No URL extra means index.html; "index.html" has no scheme and is resolved via
        // H5ResourceManager against getModuleName(), while a value with a scheme such as https or
        // file is loaded unchanged.
        if (TextUtils.isEmpty(url)) {
            url = "index.html";
        }

        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            //html filename
            getWebView().loadUrl(H5ResourceManager.getLocalH5Url(getModuleName(), url));
        } else {
            getWebView().loadUrl(url);
        }
    }

    /**
     * 从桌面启动（没有指定url）时安装/升级本地H5离线包，装好后刷新页面
     */
    @Override
    protected void onPageLoaded() {
        // Checks the intent's URL extra, not the defaulted value, so only launches without a URL
        // upgrade; the callback reloads only on success.
        if (!hasBeenUpgradeLocalH5 && TextUtils.isEmpty(ArgumentHelper.getString(getIntent(), PARAM_KEY_URL))) {
            hasBeenUpgradeLocalH5 = true;
            new BillKeeperH5UpgradeHelper(DebugConfigs.getBaseUrl(), isSucceed -> {
                if (isSucceed) {
                    refreshPage();
                }
            }).upgrade(this);
        }
    }

    @Override
    public String getModuleName() {
        // Falls back to "billkeeper" when the extra was absent or empty, which also covers the
        // launch(Context, String) overload.
        if (!TextUtils.isEmpty(moduleName)) {
            return moduleName;
        }
        return "billkeeper";
    }


    @Override
    protected TJToolBarNormalConfigs getToolbarConfig() {
        return new TJToolBarNormalConfigs() {
            @Override
            public int backBtn() {
                return R.drawable.nav_back_blue;
            }

            @Override
            public int closeBtn() {
                return R.drawable.nav_close_blue;
            }

            @Override
            public int backgroundColor() {
                return R.color.white;
            }

            @Override
            public int textColor() {
                return R.color.black;
            }
        };
    }


    @Override
    protected void setupWebViewClientImplDelegates(BaseWebViewClient webViewClient) {
        webViewClient.setOnReceivedErrorDelegate((view, errorCode, description, failingUrl) -> {
            Uri uri = Uri.parse(failingUrl);
            String scheme = uri.getScheme();
            // The scheme comparison is case-insensitive, so FILE and file both go to the
            // local-page hook; every other failure shows the network error view.
            if (!TextUtils.isEmpty(scheme) && scheme.toLowerCase().equals("file")) {
                onLocalPageNotFound(failingUrl);
            } else {
                showNetworkError();
            }
        });
    }

    // 本地页面加载失败
    protected void onLocalPageNotFound(String url) {
        showNetworkError();
    }

    @Override
    protected void setupWebChromeClientImpDelegates(BaseWebChromeClient webChromeClientImplDelegates) {
    }


    @Override
    protected BillKeeperJsInterface getPageJsInterface() {
        return jsInterface;
    }

    @Override
    public void launchNewWebActivity(String url) {
        launch(this, url);
    }

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, BillKeeperWebActivity.class);
        intent.putExtra(PARAM_KEY_URL, url);
        context.startActivity(intent);
    }

    public static void launch(Context context, String moduleName, String url) {
        Intent intent = new Intent(context, BillKeeperWebActivity.class);
        intent.putExtra(PARAM_KEY_URL, url);
        intent.putExtra(PARAM_KEY_MODULE_NAME, moduleName);
        context.startActivity(intent);
    }
}

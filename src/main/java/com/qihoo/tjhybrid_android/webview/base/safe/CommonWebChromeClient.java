/*
 * Extends the app's base chrome client for a WebView: page titles go to a toolbar, geolocation
 * prompts are answered after a coarse-location permission check, and HTML file inputs are served
 * by an image picker or the camera. Both file-chooser entry points store the page's callback in a
 * field, ask for camera and storage permissions, then start an activity with one fixed request
 * code. onActivityResult hands the picked or captured URI to whichever callback is pending and
 * clears every pending field. Before each launch a FileProvider URI is made for a timestamped jpg,
 * under a DCIM subfolder or the app cache. Only one chooser request is tracked at a time, and a
 * new call overwrites the stored callback.
 */
package com.qihoo.tjhybrid_android.webview.base.safe;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qihoo.tjhybrid_android.application.TJAppScopeComponents;
import com.qihoo.tjhybrid_android.base.ActivityResultCaseDelegate;
import com.qihoo.tjhybrid_android.base.Callback;
import com.qihoo.tjhybrid_android.permissions.PermissionsHelper;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.BaseWebChromeClient;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.WebChromeClientImplDelegate;
import com.qihoo.tjhybrid_android.widgets.header.TJToolBarNormal;

import java.io.File;
import java.util.List;

public class CommonWebChromeClient extends BaseWebChromeClient implements ActivityResultCaseDelegate {
    /**
     * Pending single-URI callback from openFileChooser; it is set when that method is called and
     * cleared once it is answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending array callback from onShowFileChooser; onActivityResult checks it before
     * uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Used for both launches and reported by caseRequestCode.
     */
    private final static int FILE_CHOOSER_REQUEST_CODE = 10000;
    private TJToolBarNormal toolbar;
    private Activity activity;
    /**
     * Where the camera is told to write its photo; it is set on every launch, used when a
     * successful result carries no data URI, and cleared after each result.
     */
    private Uri imageCapturedUri;

    /**
     * The activity must be non-null because it is used for permissions, FileProvider and
     * launching; a null toolbar only drops titles.
     */
    public CommonWebChromeClient(TJToolBarNormal toolbar, Activity activity) {
        this.toolbar = toolbar;
        this.activity = activity;
        setupDelegates();
    }

    /**
     * Called once from the constructor to register the title and geolocation delegates with the
     * base class.
     */
    private void setupDelegates() {
        setOnReceivedTitleDelegate(new WebChromeClientImplDelegate.OnReceivedTitleDelegate() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (toolbar != null) {
                    toolbar.updateTitle(title, null);
                }
            }
        });

        setOnGeolocationPermissionsShowPromptDelegate(new WebChromeClientImplDelegate.OnGeolocationPermissionsShowPromptDelegate() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

                // Only coarse location is requested; on grant the origin is allowed, otherwise
                // denied, and the last argument false means the decision is not retained.
                PermissionsHelper.get(activity).ensurePermissionsAndDo(null, new Callback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> res) {
                        callback.invoke(origin, true, false);
                    }

                    @Override
                    public void onFailed(List<String> res) {
                        callback.invoke(origin, false, false);
                    }
                }, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        });
    }

    /**
     * A non-empty capture string opens the camera alone; an empty or null one opens the picker
     * with the camera offered as an extra choice.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        uploadMessage = valueCallback;
        PermissionsHelper.get(activity).ensurePermissionsAndDo(null, new Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> res) {
                openImageChooserActivity(!TextUtils.isEmpty(capture));
            }

            @Override
            public void onFailed(List<String> res) {
                // Denial still answers null so the page is not left waiting, then the field is
                // cleared.
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returning true tells the WebView this client owns filePathCallback and will call it, on the
     * permission-denied path or later in onActivityResult.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
        uploadMessageAboveL = filePathCallback;
        PermissionsHelper.get(activity).ensurePermissionsAndDo(null, new Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> res) {
                // isCaptureEnabled exists from Lollipop; older versions fall back to the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    openImageChooserActivity(fileChooserParams.isCaptureEnabled());
                } else {
                    openImageChooserActivity(false);
                }
            }

            @Override
            public void onFailed(List<String> res) {
                // 拒绝授权也要答复页面，否则之后的文件选择都不再响应
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return true;
    }

    private void openImageChooserActivity(boolean isCaptureEnable) {
        if (!isCaptureEnable) {
            Intent iChooseImage = new Intent(Intent.ACTION_GET_CONTENT);
            iChooseImage.addCategory(Intent.CATEGORY_OPENABLE);
            iChooseImage.setType("image/*");

            Intent iImageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority is the package name plus ".provider" and must match the declared
            // FileProvider, and the path must be covered by its configured paths, or getUriForFile
            // throws.
            imageCapturedUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(getImageCaptureCachePath()));
            iImageCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageCapturedUri);

            Intent iChooser = Intent.createChooser(iChooseImage, "选取图片");
            iChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{iImageCapture});
            activity.startActivityForResult(Intent.createChooser(iChooser, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE);
        } else {
            Intent iImageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageCapturedUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(getImageCaptureCachePath()));
            iImageCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageCapturedUri);
            activity.startActivityForResult(Intent.createChooser(iImageCapture, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE);
        }
    }

    /**
     * Reports the one request code this client launches with, so results can be matched to it.
     */
    @Override
    public int caseRequestCode() {
        return FILE_CHOOSER_REQUEST_CODE;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // With nothing pending, for example after a permission denial already answered the page,
        // the result is ignored.
        if (uploadMessage == null && uploadMessageAboveL == null) return;
        // Non-null only for an OK result whose intent carries a data URI.
        final Uri result = (data != null && resultCode == Activity.RESULT_OK) ? data.getData() : null;
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        } else if (uploadMessage != null) {
            // No data URI on OK means the camera wrote to imageCapturedUri; a cancel answers null.
            if (result==null) {
                uploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK ? imageCapturedUri : null);
            } else {
                uploadMessage.onReceiveValue(result);
            }
        }
        // Clearing all three lets the next chooser start fresh and makes a late duplicate result
        // hit the early return.
        uploadMessage = null;
        uploadMessageAboveL = null;
        imageCapturedUri = null;
    }

    /**
     * A cancel answers null; OK with no data URI answers the camera URI as a one-element array;
     * otherwise the array is built from the clip data, then replaced by the data string when one
     * is present.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (uploadMessageAboveL == null) return;
        if (resultCode != Activity.RESULT_OK) {
            uploadMessageAboveL.onReceiveValue(null);
            return;
        }
        if (intent == null || intent.getData() == null) {
            uploadMessageAboveL.onReceiveValue(new Uri[]{imageCapturedUri});
            return;
        }
        Uri[] results = null;
        String dataString = intent.getDataString();
        ClipData clipData = intent.getClipData();
        // Multiple selections arrive as clip data, and each item's URI is copied in order.
        if (clipData != null) {
            results = new Uri[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                results[i] = item.getUri();
            }
        }
        // A non-null data string wins, so a result with two clip items plus a data string yields a
        // one-element array.
        if (dataString != null)
            results = new Uri[]{Uri.parse(dataString)};
        uploadMessageAboveL.onReceiveValue(results);
    }

    private String getImageCaptureCachePath() {
        // A clock reading of 123456 gives ".../123456.jpg"; two calls in the same millisecond
        // produce the same name.
        return getImageCaptureCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Prefers a "taojin" folder under public DCIM, creating it if needed; if DCIM is unusable or
     * mkdirs fails, it returns an "imageCaptureCache" path under the app cache dir, which is not
     * created here.
     */
    private String getImageCaptureCacheDir() {
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String cacheDir = null;
        if (dcimDir != null && dcimDir.exists() && dcimDir.isDirectory()) {
            File imageCaptureCacheDir = new File(dcimDir.getAbsolutePath() + File.separator + "taojin");
            // Starts true so that an existing folder is used without calling mkdirs.
            boolean isDcimCacheDirAvailable =true;
            if (!imageCaptureCacheDir.exists()) {
                isDcimCacheDirAvailable = imageCaptureCacheDir.mkdirs();
            }
            if (isDcimCacheDirAvailable) {
                cacheDir = imageCaptureCacheDir.getAbsolutePath();
            } else {
                cacheDir = TJAppScopeComponents.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "imageCaptureCache";
            }
        } else {
            cacheDir = TJAppScopeComponents.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "imageCaptureCache";
        }
        return cacheDir;
    }
}

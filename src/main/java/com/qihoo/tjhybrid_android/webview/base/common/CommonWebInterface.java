/*
 * The contract a web activity offers to helper code: its host Activity and current URL, page
 * control (refresh, load inside, open a new web activity, back, network error), results sent back
 * to JavaScript through callJs, and registration of RxJava Disposables.
 */
package com.qihoo.tjhybrid_android.webview.base.common;

import android.app.Activity;

import com.qihoo.tjhybrid_android.base.ActivityResultCaseDelegate;
import com.qihoo.tjhybrid_android.webview.UrlResumable;

import io.reactivex.disposables.Disposable;

public interface CommonWebInterface extends UrlResumable{
    Activity getActivityContext();

    void addActivityResultCaseDelegate(ActivityResultCaseDelegate activityResultCaseDelegate);

    String getCurrentUrl();

    void launchNewWebActivity(String url);

    void addDisposable2Stop(Disposable disposable);

    void refreshPage();

    void loadInside(String url);

    void callJs(String callback, String content);

    void handleBackPressed();

    void showNetworkError();
}

/*
 * Builds an AlertDialog around a layout inflated once at creation and offers chained setters that
 * reach views in that layout by id through a CacheViewAccessor. The view and the cancelable flag
 * are handed to the dialog only in show, so setCancelable must come before show to take effect.
 * show and dismiss do nothing when the dialog is already in the requested state.
 */
package com.qihoo.tjhybrid_android.Utils;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

@SuppressWarnings("unused")
public class CustomDialogHelper {

    // 自定义的对话框
    private AlertDialog dialog;

    // 获取自定义对话框内容布局根视图
    private View rootView;

    // 缓存View的访问器
    private CacheViewAccessor accessor;

    // 是否可取消
    private boolean cancelable;

    private Activity activity;

    private CustomDialogHelper(@NonNull Activity activity, @LayoutRes int dialogLayoutId) {

        this.activity = activity;

        // 生成整个自定义Dialog对应的view
        rootView = activity.getLayoutInflater().inflate(dialogLayoutId, null);

        dialog = new AlertDialog.Builder(activity).create();

        // 缓存包含的View
        accessor = CacheViewAccessor.create(rootView);

        // 默认是可以被取消的
        cancelable = true;
    }

    public static CustomDialogHelper create(@NonNull Activity activity, @LayoutRes int dialogLayoutId) {
        return new CustomDialogHelper(activity, dialogLayoutId);
    }

    public CustomDialogHelper setCancelable(boolean cancelable){
        this.cancelable = cancelable;
        return this;
    }

    public CustomDialogHelper show() {

        if (dialog != null && !dialog.isShowing()) {
            dialog.setView(rootView);
            dialog.setCancelable(cancelable);
            dialog.show();
        }
        return this;
    }

    public CustomDialogHelper dismiss() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return this;
    }

    public CustomDialogHelper setText(@IdRes int viewId, CharSequence text) {

        accessor.setText(viewId, text);
        return this;
    }

    public CustomDialogHelper setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        accessor.setOnClickListener(viewId, listener);
        return this;
    }

    /**
     * The given listener runs first and the dialog closes after it returns, only when thenDismiss
     * is true; listener must be non-null because it is called without a check.
     */
    public CustomDialogHelper setOnClickListener(@IdRes int viewId, View.OnClickListener listener, boolean thenDismiss) {

        accessor.setOnClickListener(viewId, v -> {
            listener.onClick(v);
            if (thenDismiss) {
                this.dismiss();
            }
        });
        return this;
    }

    public CustomDialogHelper setVisibility(@IdRes int viewId, int visibility) {
        accessor.setVisibility(viewId, visibility);
        return this;
    }

    public CacheViewAccessor getAccessor() {
        return accessor;
    }

}

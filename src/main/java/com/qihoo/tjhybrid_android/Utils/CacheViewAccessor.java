/*
 * Wraps a root view and caches findViewById results by id in a SparseArray, so repeated lookups of
 * the same id skip the tree search. Setters fetch through getView and return this, allowing calls
 * such as setText(...).setVisibility(...) to chain.
 */
package com.qihoo.tjhybrid_android.Utils;

import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * findViewById 缓存，设置方法可链式调用
 */
public class CacheViewAccessor {
    /**
     * Lookups search only below this view, and cached views stay referenced for as long as the
     * accessor lives.
     */
    private final View root;
    private final SparseArray<View> views = new SparseArray<>();

    private CacheViewAccessor(View root) {
        this.root = root;
    }

    public static CacheViewAccessor create(View root) {
        return new CacheViewAccessor(root);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        // A cached view is returned even if it has since been removed from root.
        View view = views.get(id);
        if (view == null) {
            // An id that is not found stores null, so that id is searched again on every call.
            view = root.findViewById(id);
            views.put(id, view);
        }
        // Unchecked: a wrong target type surfaces as ClassCastException where the caller assigns
        // the result, as in the setters below when the id is not a TextView or ImageView.
        return (T) view;
    }

    public CacheViewAccessor setText(@IdRes int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public CacheViewAccessor setText(@IdRes int id, CharSequence text, @ColorRes int color) {
        TextView view = getView(id);
        view.setText(text);
        // The color is a resource id resolved through ResHelper, not an ARGB value.
        view.setTextColor(ResHelper.getColor(color));
        return this;
    }

    public CacheViewAccessor setOnClickListener(@IdRes int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    public CacheViewAccessor setVisibility(@IdRes int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    public CacheViewAccessor setImageUri(@IdRes int id, Uri uri) {
        ImageView view = getView(id);
        view.setImageURI(uri);
        return this;
    }

    public CacheViewAccessor setImage(@IdRes int id, @DrawableRes int drawable) {
        ImageView view = getView(id);
        view.setImageResource(drawable);
        return this;
    }
}

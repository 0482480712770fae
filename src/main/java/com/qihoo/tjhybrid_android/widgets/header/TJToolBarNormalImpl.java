/*
 * A FrameLayout title bar that inflates a fixed layout and fills its title, left, right and close
 * slots through a CacheViewAccessor call chain. Each left or right update shows either the text
 * view or the image view of that side and hides the other, with the click listener placed on the
 * side's container area. A default close icon and colors are set at construction and can be
 * replaced by setupToobarConfigs. Text color is read at each text update, so configs should be
 * applied before the update calls to affect those texts.
 */
package com.qihoo.tjhybrid_android.widgets.header;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.tjhybrid_android.R;
import com.qihoo.tjhybrid_android.Utils.CacheViewAccessor;
import com.qihoo.tjhybrid_android.Utils.ResHelper;
import com.qihoo.tjhybrid_android.Utils.ViewHelper;

public class TJToolBarNormalImpl extends FrameLayout implements TJToolBarNormal {
    /**
     * Icon shown by showCloseButton; it is read only when that method runs, so a config change
     * takes effect on the next call.
     */
    @DrawableRes
    private int closeBtnResId;
    @ColorRes
    private int backgroundColorResId;
    /**
     * Passed to each setText call; nothing here reapplies it to text that was set earlier.
     */
    @ColorRes
    private int textColorResId;
    public TJToolBarNormalImpl(@NonNull Context context) {
        this(context, null);
    }

    public TJToolBarNormalImpl(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so the layout is inflated and defaults are set whether the
     * view is built in code or from XML.
     */
    public TJToolBarNormalImpl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.tool_bar_normal, this);
        accessor = CacheViewAccessor.create(this);
        initWithDefaultConfigs();
    }

    /**
     * Defaults used until setupToobarConfigs replaces them; only the fields are set here, and the
     * view's own background color is left untouched.
     */
    private void initWithDefaultConfigs() {
        closeBtnResId = R.drawable.nav_close_blue;
        backgroundColorResId = R.color.white;
        textColorResId = R.color.black;
    }

    private CacheViewAccessor accessor;

    /**
     * Recreates the accessor if it is null, so update calls never dereference a null accessor; the
     * constructor normally sets it already.
     */
    private CacheViewAccessor getAccessor() {
        if (accessor == null) {
            accessor = CacheViewAccessor.create(this);
        }
        return accessor;
    }

    @Override
    public void updateTitle(CharSequence title, View.OnClickListener titleClickListener) {
        getAccessor()
                .setVisibility(R.id.tv_title, VISIBLE)
                .setText(R.id.tv_title, title, textColorResId)
                .setOnClickListener(R.id.tv_title, titleClickListener)
        ;
    }

    @Override
    public void updateLeft(CharSequence textLeft, OnClickListener leftClickListener) {
        // The listener goes on title_area_left rather than tv_left, so the whole left area stays
        // clickable whichever of text or icon is visible.
        getAccessor()
                .setVisibility(R.id.tv_left, VISIBLE)
                .setVisibility(R.id.iv_left, GONE)
                .setText(R.id.tv_left, textLeft, textColorResId)
                .setOnClickListener(R.id.title_area_left, leftClickListener)
        ;
    }

    @Override
    public void updateLeft(Uri imgLeftUri, OnClickListener leftClickListener) {
        getAccessor()
                .setVisibility(R.id.iv_left, VISIBLE)
                .setVisibility(R.id.tv_left, GONE)
                .setImageUri(R.id.iv_left, imgLeftUri)
                .setOnClickListener(R.id.title_area_left, leftClickListener)
        ;
    }

    @Override
    public void updateRight(CharSequence textRight, OnClickListener rightClickListener) {
        getAccessor()
                .setVisibility(R.id.tv_right, VISIBLE)
                .setVisibility(R.id.iv_right, GONE)
                .setText(R.id.tv_right, textRight, textColorResId)
                .setOnClickListener(R.id.title_area_right, rightClickListener)
        ;
    }

    @Override
    public void updateRight(Uri imgRightUri, OnClickListener rightClickListener) {
        getAccessor()
                .setVisibility(R.id.tv_right, GONE)
                .setVisibility(R.id.iv_right, VISIBLE)
                .setImageUri(R.id.iv_right, imgRightUri)
                .setOnClickListener(R.id.title_area_right, rightClickListener)
        ;
    }

    @Override
    public void updateLeft(@DrawableRes int drawableRes, OnClickListener leftClickListener) {
        getAccessor()
                .setVisibility(R.id.iv_left, VISIBLE)
                .setVisibility(R.id.tv_left, GONE)
                .setImage(R.id.iv_left, drawableRes)
                .setOnClickListener(R.id.title_area_left, leftClickListener)
        ;
    }

    @Override
    public void updateRight(@DrawableRes int drawableRes, OnClickListener rightClickListener) {
        getAccessor()
                .setVisibility(R.id.tv_right, GONE)
                .setVisibility(R.id.iv_right, VISIBLE)
                .setImage(R.id.iv_right, drawableRes)
                .setOnClickListener(R.id.title_area_right, rightClickListener)
        ;
    }

    @Override
    public void showCloseButton() {
        getAccessor()
                .setImage(R.id.iv_close, closeBtnResId)
                .setVisibility(R.id.iv_close, VISIBLE)
                .setOnClickListener(R.id.iv_close, v -> {
                    // Finishes the Activity resolved from the clicked view; if none is found, the
                    // click does nothing.
                    Activity activity = ViewHelper.getActivityFromView(v);
                    if (activity != null) {
                        activity.finish();
                    }
                });
    }

    @Override
    public void hideCloseButton() {
        getAccessor().setVisibility(R.id.iv_close, GONE);
    }

    @Override
    public void showBackButton() {
        // Toggles the same iv_left view that the icon overloads of updateLeft fill, so hiding the
        // back button also hides a custom left icon, and showing it reveals whatever image iv_left
        // last held.
        getAccessor().setVisibility(R.id.iv_left, VISIBLE);
    }

    @Override
    public void hideBackButton() {
        getAccessor().setVisibility(R.id.iv_left, GONE);
    }

    @Override
    public void setupToobarConfigs(TJToolBarNormalConfigs configs) {
        this.closeBtnResId = configs.closeBtn();
        this.backgroundColorResId = configs.backgroundColor();
        this.textColorResId = configs.textColor();
        // The background color is resolved from the config and applied at once, unlike the text
        // color and close icon, which wait for later calls.
        setBackgroundColor(ResHelper.getColor(configs.backgroundColor()));
    }
}

package com.qihoo.tjhybrid_android.widgets.header;

import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.view.View;

/**
 * Contract for the plain toolbar. Each side slot holds either text or an icon: every updateLeft or
 * updateRight overload shows its own form and hides the other. The click listener is attached to
 * the whole side area, not just the text or icon.
 */
public interface TJToolBarNormal {
    /**
     * 标题设置
     * @param title 标题文字
     * @param titleClickListener 标题点击事件
     */
    void updateTitle(CharSequence title, View.OnClickListener titleClickListener);
    /**
     * 标题左侧文字设置
     * @param textLeft 文字
     * @param leftClickListener 点击事件
     */
    void updateLeft(CharSequence textLeft, View.OnClickListener leftClickListener);
    /**
     * 标题左侧图标设置
     * @param imgLeftUri 图标uri
     * @param leftClickListener 点击事件
     */
    void updateLeft(Uri imgLeftUri, View.OnClickListener leftClickListener);
    /**
     * 标题左侧图标设置
     * @param drawableRes 图标资源
     * @param leftClickListener 点击事件
     */
    void updateLeft(@DrawableRes int drawableRes, View.OnClickListener leftClickListener);

    /**
     * 标题右侧文字设置
     * @param textRight 文字
     * @param rightClickListener 点击事件
     */
    void updateRight(CharSequence textRight, View.OnClickListener rightClickListener);

    /**
     * 标题右侧图标设置
     * @param imgRightUri 图标uri
     * @param rightClickListener 点击事件
     */
    void updateRight(Uri imgRightUri, View.OnClickListener rightClickListener);

    /**
     * 标题右侧图标设置
     * @param drawableRes 图标资源
     * @param rightClickListener 点击事件
     */
    void updateRight(@DrawableRes int drawableRes, View.OnClickListener rightClickListener);

    /**
     * 设置Configs
     * @param configs 配置
     */
    void setupToobarConfigs(TJToolBarNormalConfigs configs);

    /**
     * 显示关闭按钮
     */
    void showCloseButton();

    /**
     * 隐藏关闭按钮
     */
    void hideCloseButton();

    /**
     * 显示回退按钮
     */
    void showBackButton();

    /**
     * 隐藏回退按钮
     */
    void hideBackButton();
}

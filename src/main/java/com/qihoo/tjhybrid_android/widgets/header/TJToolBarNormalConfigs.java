package com.qihoo.tjhybrid_android.widgets.header;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

/**
 * Every method returns a resource id. The toolbar resolves the id itself when the configs are
 * applied.
 */
public interface TJToolBarNormalConfigs {
    /**
     * TJToolBar 回退按钮
     * @return 图标资源
     */
    @DrawableRes
    int backBtn();
    /**
     * TJToolBar 关闭按钮
     * @return 图标资源
     */
    @DrawableRes
    int closeBtn();
    /**
     * TJToolBar 背景色
     * @return 颜色资源
     */
    @ColorRes
    int backgroundColor();

    /**
     * TJToolBar 文字颜色
     * @return 颜色资源
     */
    @ColorRes
    int textColor();

}

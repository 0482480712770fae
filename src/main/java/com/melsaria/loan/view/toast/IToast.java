package com.melsaria.loan.view.toast;

import android.view.View;

/***
 * Toast工具模块接口
 *<p>
 */
public interface IToast {

    /**
     * 显示toast
     */
    void show();

    /**
     * toast的持续时间
     */
    IToast setDuration(long duration);

    /**
     * Setters return IToast, so calls can chain, e.g. setText(msg).setGravity(g, 0, 0).show().
     * show and cancel return nothing and end a chain.
     */
    void cancel();

    /**
     * 显示内容
     */
    IToast setText(String text);

    /**
     * @param gravity the global position in which you'd like the toast to appear (in an activity parent)
     * @param xOffset the X-axis offset that will be applied after gravity to position the Toast view
     * @param yOffset the Y-axis offset that will be applied after gravity to position the Toast view
     */
    IToast setGravity(int gravity, int xOffset, int yOffset);

    /**
     * {@link HorizontalMargin} and {@link VerticalMargin} specify where the Toast should be
     * displayed within the parent activity's window.
     * <p/>
     * Gravity.Left {@code -->} HorizontalMargin = 0
     * <br />Gravity.Right {@code -->} HorizontalMargin = 1
     * <p/>
     * Gravity.Top {@code -->} VerticalMargin = 0
     * <br />Gravity.Bottom {@code -->} VerticalMargin = 1
     * <p/>
     * @param horizontalMargin the horizontal margin, relative to a left and right gravity
     * @param verticalMargin the vertical margin, relative to a top and bottom gravity
     *
     * @see {@link Toast#setMargin(float,float)}
     */
    IToast setMargin(float horizontalMargin, float verticalMargin);

    /**
     * 请求toast显示的布局
     */
    IToast setView(View view);
}

// Stand-in for the pull-to-refresh library's PullToRefreshLayout (com.jingchen.pulltorefresh), which
// no Maven Central artifact serves: a layout around one Pullable content view that reports a pull
// down past REFRESH_DIST as onRefresh and a pull up past it as onLoadMore. It draws no head or foot
// and has no refreshing state: it is back at rest as soon as the finger is lifted.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jingchen.pulltorefresh.pullableview.Pullable;

public class PullToRefreshLayout extends FrameLayout {
    /** Pull distance in pixels that counts as a refresh or load-more gesture. */
    public static final float REFRESH_DIST = 200;

    private OnRefreshListener mListener;
    private float downY;
    private boolean pullDownAllowed;
    private boolean pullUpAllowed;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the content decides at the start of the gesture whether it is at an edge
                Pullable pullable = findPullable();
                downY = ev.getY();
                pullDownAllowed = pullable != null && pullable.canPullDown();
                pullUpAllowed = pullable != null && pullable.canPullUp();
                break;
            case MotionEvent.ACTION_UP:
                float distance = ev.getY() - downY;
                if (mListener != null && pullDownAllowed && distance > REFRESH_DIST) {
                    mListener.onRefresh(this);
                } else if (mListener != null && pullUpAllowed && -distance > REFRESH_DIST) {
                    mListener.onLoadMore(this);
                }
                pullDownAllowed = false;
                pullUpAllowed = false;
                break;
            default:
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    private Pullable findPullable() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Pullable) {
                return (Pullable) child;
            }
        }
        return null;
    }

    public interface OnRefreshListener {
        /** The content was pulled down past the refresh distance. */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** The content was pulled up past the refresh distance. */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}

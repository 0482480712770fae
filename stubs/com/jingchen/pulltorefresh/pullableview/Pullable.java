// Stand-in for the pull-to-refresh library's Pullable (com.jingchen.pulltorefresh.pullableview),
// which no Maven Central artifact serves: the content view tells the layout whether it may be pulled.
package com.jingchen.pulltorefresh.pullableview;

public interface Pullable {
    /** True when the content may be pulled down (it is scrolled to its top). */
    boolean canPullDown();

    /** True when the content may be pulled up (it is scrolled to its bottom). */
    boolean canPullUp();
}

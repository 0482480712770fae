package com.qihoo.tjhybrid_android.base;

import android.content.Intent;

/**
 * 若一个Activity有多个子fragment，那么多个fragment均需要
 * 在回调中做出处理的话，需要使用到这个接口来将Activity结果进行分发。
 */

public interface ActivityResultCaseDelegate {
    /**
     * 用该方法区别不同的fragment，若你的fragment拥有唯一请求码，那么也可以用
     * 其来实现。
     * @return activity须知道的该容器所拥有的case数目。
     *          for example:
     *          if case is 0,there will be no one executing the method,
     *          if case is 1,there will be one!
     */
    int caseRequestCode();

    /**
     * 提供fragment与其容器交换信息的通道。fragment可以在这里对接收到的
     * 请求码或者结果码进行分发
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

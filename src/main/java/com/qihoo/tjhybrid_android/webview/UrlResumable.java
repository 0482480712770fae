/*
 * Implemented by web activities that the stack walk can return to: each reports its module,
 * matches a URL and keeps the data for its next resume.
 */
package com.qihoo.tjhybrid_android.webview;

/**
 * web容器恢复栈中指定url的路由请求的activity需要继承此接口
 * */

public interface UrlResumable {

    String getModuleName();

    //路径相同则认为恢复成功
    boolean isContainTargetUrl(String url);

    //注册恢复后的回调
    void registerResumeCallback(ResumeCallbackParamBundle paramBundle);


    public interface ResumeCallbackParamBundle{
        String fromUrl();
        String params();
    }
}

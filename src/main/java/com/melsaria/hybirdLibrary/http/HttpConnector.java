/*
 * Queues asynchronous HTTP requests in one waiting list and hands them to small pools of worker
 * threads, one pool per request kind (action, download, upload); it also offers a synchronous call
 * that runs on the caller's thread. An async request goes from sendHttpRequest to
 * excuteHttpRequest, which merges or drops duplicates and enqueues it under queueLock.
 * requestThread then wakes an idle worker of that kind, or starts a new one while fewer than three
 * exist. Workers pull work through their HttpThreadListener, which moves a request from the
 * waiting list to the running list and removes it on finish. A lazily created singleton holds both
 * lists, the thread list and an optional filter listener.
 */
package com.melsaria.hybirdLibrary.http;

import com.melsaria.hybirdLibrary.http.listener.HttpFilterListener;
import com.melsaria.loan.utils.LogControler;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HttpConnector {
    private final static String TAG = "HttpConnector";
    private HttpFilterListener mHttpFilterListener;
    /**
     * Created on first use by init, sendHttpRequest or either filter accessor; clearRequest does
     * nothing until it exists.
     */
    private static HttpConnector instance;

    /**
     * Per-kind cap, checked in requestThread against the number of threads in mThreadList bound to
     * that kind's listener.
     */
    private final static int MAX_THREAD_DOWN = 3;//每类请求的最大线程数

    private final static int MAX_THREAD_UPLOAD = 3;//每类请求的最大线程数
    private final static int MAX_THREAD_ACTION = 3;//每类请求的最大线程数

    private HttpConnector(){

    }


    public static void init(){
        if (instance == null) {
            instance = new HttpConnector();
        }
    }
    /**
     * Static monitor guarding the compound read-modify-write steps on mRequestQueue and
     * mRequestQueueCurr.
     */
    private static Object queueLock = new Object();



    public static void sendHttpRequest(final HttpRequest request) {
        LogControler.i(TAG,"httpFrame  "+(request != null ? request.getClass().getSimpleName() : null)+" sendHttpRequest  新建一个任务 ");
        // Incomplete requests never reach the queue; they get a STATE_CREATE_REQUEST_ERROR
        // response through HttpThread.postHttpFinish. A null request is only logged.
        if (request != null&&request.isComplete()) {
            if (instance == null) {
                instance = new HttpConnector();
            }
            instance.excuteHttpRequest(request);
        } else if(request!=null){
            try {
                HttpThread.postHttpFinish(request, request.createErrorResponse(HttpResponse.STATE_CREATE_REQUEST_ERROR, request));
            } catch (HttpOperateException e) {
                e.printStackTrace();
                // If the error response cannot be posted, the failure reaches the caller as an
                // unchecked RuntimeException.
                throw new RuntimeException("程序崩溃");
            }
        }
    }

    /**
     * Runs the request on the calling thread and skips the queues, duplicate handling and worker
     * pools. Returns null for a null request, after logging it.
     */
    public static HttpResponse sendSynHttpRequest(final HttpRequest request){
        LogControler.i(TAG,"httpFrame  "+(request != null ? request.getClass().getSimpleName() : null)+"  threadName:"+Thread.currentThread().getName()+" sendSynHttpRequest  新建一个任务 ");
        HttpResponse response = null;
        if (request != null&&request.isComplete()) {

            response =  HttpCore.excuteHttp(request);


        } else if(request!=null){
            response = request.createErrorResponse(HttpResponse.STATE_CREATE_REQUEST_ERROR, request);
        }else {
            LogControler.e(TAG, "httpFrame  " + request + "  threadName:" + Thread.currentThread().getName() + " sendSynHttpRequest  新建一个任务   HttpRequest  不能为null");
        }
        return response;
    }


    /**
     * Locks the kind's listener, the same monitor its workers wait on in requestWait, so no worker
     * of that kind can start or finish waiting between enqueue and notify. requestThread runs only
     * when handleHttpRequest reports a newly queued request, so merged or repeated requests start
     * or wake no thread.
     */
    private void excuteHttpRequest(HttpRequest request) {
        if(request.getRequestType()==HttpRequest.REQUEST_TYPE_ACTION){
            synchronized (mHttpThreadAction) {
                if (handleHttpRequest(request)) {
                    this.requestThread(request.getRequestType());
                }
            }
        } else  if(request.getRequestType()==HttpRequest.REQUEST_TYPE_DOWNLOAD){
            synchronized (mHttpThreadDown) {
                if (handleHttpRequest(request)) {
                    this.requestThread(request.getRequestType());
                }
            }
        }else if(request.getRequestType()==HttpRequest.REQUEST_TYPE_UPLOAD){
            synchronized (mHttpThreadUpload) {
                if (handleHttpRequest(request)) {
                    this.requestThread(request.getRequestType());
                }
            }


        }else{
            // An unrecognised type is logged and dropped; the caller receives no error response.
            LogControler.e(TAG,"httpframe  "+request.getClass().getSimpleName()+" 无法识别的getRequestType："+request.getRequestType());
        }

    }
    /* 处理HttpRequest */
    private boolean handleHttpRequest(HttpRequest request) {
        boolean result  = true;
        // This lock guards both queues together with getHttpRequest and finishHttpRequest. Callers
        // already hold the type's listener monitor, so the lock order here is listener first, then
        // queueLock.
        synchronized (queueLock) {
            // Type 1 jumps to the front of the queue, while type 2 and unknown types go to the
            // back. Type 4 replaces instead: with waiting [X(4), Y(4), Z(other)], adding W(4)
            // leaves [Z, W] and returns true, with no duplicate check.
            switch (request.getRequestType()) {
                case 1:
                    result = addHttpRequest(false, request);
                    break;
                case 2:
                    result = addHttpRequest(true, request);
                    break;
                case 4:
                    int size = mRequestQueue.size();
                    for(int i = 0;i<size;i++){

                        HttpRequest hr = mRequestQueue.get(i);
                        if(hr.getRequestType()==request.getRequestType()){
                            mRequestQueue.remove(hr);
                            // Decrementing i and size keeps the index on the element that shifted
                            // into the removed slot.
                            i--;
                            size--;
                        }

                    }
                    mRequestQueue.add(request);
                    break;
                default:
                    result = addHttpRequest(true, request);

            }
            return result;
        }

    }
    /* 将HttpRequst添加到Vector中去 */
    private boolean addHttpRequest(boolean bottom, final HttpRequest request) {
        // Returns true only when the request was actually added to mRequestQueue.
        List<HttpRequest> sameRequestList = getAllSameRequestList(request);
        boolean result = false;
        // If any equal request, waiting or running, reports the new one as a repeat, the new one
        // is dropped and false is returned.
        if (isRepeatRequest(sameRequestList, request)) {
            LogControler.w(TAG,"httpFrame  "+request.getClass().getSimpleName()+" isRepeatRequest  存在重复请求  "+request.getClass().getSimpleName());
        } else if (sameRequestList != null && sameRequestList.size() > 0) {
            LogControler.w(TAG,"httpFrame  "+request.getClass().getSimpleName()+" 出现相同请求  进行累加监听");
            for (int i = 0; i < sameRequestList.size(); i++) {
                sameRequestList.get(i).addSameRequest(request);
            }
            if (sameRequestList.size() > 1) {
                LogControler.e(TAG,"httpFrame  "+request.getClass().getSimpleName()+" 程序出现BUG,为什么出现两个相同请求存在队列中?");
            }
        } else {
            LogControler.i(TAG, "httpFrame  " + request.getClass().getSimpleName() + " 成功添加请求：" +request.getClass().getSimpleName());
            result = true;
            // With bottom false the request goes to index 0, so the next getHttpRequest of its
            // kind takes it first.
            if (bottom) {
                mRequestQueue.add(request);
            } else {
                mRequestQueue.add(0, request);
            }
        }
        return result;
    }
    /* 判断是否重复请求 */
    private boolean isRepeatRequest(List<HttpRequest> sameRequestList, HttpRequest request) {
        // Stops at the first item that reports a repeat; null items are logged and skipped.
        boolean result  = false;
        if (sameRequestList != null) {
            for (int i = 0; i < sameRequestList.size(); i++) {
                HttpRequest requestItem = sameRequestList.get(i);
                if(requestItem!=null) {
                    if (requestItem.isRepeatRequest(request)) {
                        result = true;
                        break;
                    }
                }else{
                    LogControler.e(TAG,"httpFrame  "+request.getClass().getSimpleName()+" isRepeatRequest  请求队列中存在为空的请求");
                }
            }
        }
        return result;
    }
    /* 判断是否相同请求 */
    private List<HttpRequest> getSameRequestListFromList(HttpRequest request,Vector<HttpRequest> list) {
        // Matches by HttpRequest.equals and returns null, not an empty list, when nothing matches.
        List<HttpRequest> sameList = null;
        for (int i = 0; i < list.size(); i++) {
            HttpRequest requestItem = list.get(i);
            if(requestItem!=null) {
                if (requestItem.equals(request)) {
                    if (sameList == null) {
                        sameList = new ArrayList<>();
                    }
                    sameList.add(requestItem);
                }
            }else{
                LogControler.e(TAG,"httpFrame  "+request.getClass().getSimpleName()+" getSameRequestListFromList  请求队列中存在为空的请求");
            }
        }
        return sameList;
    }
    /* 获得正在执行的和正在等待执行的相同请求 */
    private List<HttpRequest> getAllSameRequestList(HttpRequest request){
        // The merged result is never null: waiting matches come first, then running ones.
        List<HttpRequest> sameWaitRequestList = getSameRequestListFromList(request,mRequestQueue);
        List<HttpRequest> sameDoingRequestList = getSameRequestListFromList(request,mRequestQueueCurr);
        List<HttpRequest> sameRequstList = new ArrayList<>();
        if (sameWaitRequestList!=null&&sameWaitRequestList.size()>0){
            sameRequstList.addAll(sameWaitRequestList);
        }
        if (sameDoingRequestList!=null&&sameDoingRequestList.size()>0){
            sameRequstList.addAll(sameDoingRequestList);
        }
        if(sameRequstList.size()>1){
            LogControler.w(TAG,"httpFrame  "+request.getClass().getSimpleName()+" getAllSameRequestList  相同的任务出现了"+sameRequstList.size()+"个    其中正在处理的任务"+sameDoingRequestList.size()+"个    等待处理的任务"+sameWaitRequestList.size()+"个");
        }
        return sameRequstList;
    }

    /* 唤醒一个等待中的同类线程，没有时在上限内新建线程 */
    private synchronized void requestThread(int requestType) {
        if (requestType == HttpRequest.REQUEST_TYPE_ACTION) {
            ArrayList<HttpThread> threadList = mThreadList;
            int tSize = threadList.size();
            HttpThread ht;
            int tAliveSize = 0;
            for (int i = 0; i < tSize; i++) {
                ht = threadList.get(i);
                // A thread's kind is recognised by the identity of the listener it was built with.
                if (ht.getHttpThreadListener() == mHttpThreadAction) {
                    synchronized (mHttpThreadAction) {
                        // Idle action workers are detected with isWaitForWorking, while download
                        // and upload workers are detected by Thread.State.WAITING.
                        if (ht.isWaitForWorking()) {
                            // notify wakes one arbitrary waiter on this monitor, not necessarily
                            // ht. Any idle worker of this kind will do, since they all pull from
                            // the same queue.
                            mHttpThreadAction.notify();
                            LogControler.i(TAG, "httpFrame Thread : " + ht.getName() + " 已经唤醒...");
                            return;
                        }
                    }

                    // Counts every thread of this kind in the list, whatever its state. With three
                    // busy action threads the count reaches 3, no thread is started, and the
                    // request stays queued for an existing worker's next getHttpRequest.
                    tAliveSize++;
                }
            }
            if (tAliveSize < MAX_THREAD_ACTION) {
                ht = new HttpThread(mHttpThreadAction);
                ht.start();
                threadList.add(ht);
            }
        } else if (requestType == HttpRequest.REQUEST_TYPE_DOWNLOAD) {
            ArrayList<HttpThread> threadList = mThreadList;
            int tSize = threadList.size();
            HttpThread ht;
            int tAliveSize = 0;
            for (int i = 0; i < tSize; i++) {
                ht = threadList.get(i);
                if (ht.getHttpThreadListener() == mHttpThreadDown) {
                    // getState is only a snapshot and may have changed by the time notify runs.
                    if (ht.getState() ==Thread.State.WAITING) {
                        synchronized (mHttpThreadDown) {
                            mHttpThreadDown.notify();
                        }
                        LogControler.i(TAG, "httpFrame Thread : " + ht.getName() + " 已经唤醒...");

                        return;

                    }
                    tAliveSize++;
                }
            }
            if (tAliveSize < MAX_THREAD_DOWN) {
                ht = new HttpThread(mHttpThreadDown);
                ht.start();
                threadList.add(ht);

            }
        } else if (requestType == HttpRequest.REQUEST_TYPE_UPLOAD) {
            ArrayList<HttpThread> threadList = mThreadList;
            int tSize = threadList.size();
            HttpThread ht;
            int tAliveSize = 0;
            for (int i = 0; i < tSize; i++) {
                ht = threadList.get(i);
                if (ht.getHttpThreadListener() == mHttpThreadUpload) {
                    if (ht.getState() ==Thread.State.WAITING) {
                        synchronized (mHttpThreadUpload) {
                            mHttpThreadUpload.notify();
                        }
                        LogControler.i(TAG, "httpFrame Thread : " + ht.getName() + " 已经唤醒...");
                        return;
                    }
                    tAliveSize++;
                }
            }
            if (tAliveSize < MAX_THREAD_UPLOAD) {
                ht = new HttpThread(mHttpThreadUpload);
                ht.start();
                threadList.add(ht);
            }


        }
    }
    /**
     * Takes the first waiting ACTION request in queue order, moves it to the running list and
     * returns it, or returns null when none is waiting.
     */
    private HttpThreadListener mHttpThreadAction = new HttpThreadListener(){
        @Override
        public HttpRequest getHttpRequest() {
            synchronized (queueLock) {
                if(mRequestQueue.size()>0){
                        for (HttpRequest request : mRequestQueue) {
                            if (request.getRequestType() == HttpRequest.REQUEST_TYPE_ACTION) {
                                // Removing inside the for-each works only because the method
                                // returns at once; continuing the loop would make the Vector
                                // iterator throw ConcurrentModificationException.
                                mRequestQueue.remove(request);
                                mRequestQueueCurr.add(request);
                                return request;

                            }
                        }


                }
                return null;
            }
        }

        @Override
        public void finishHttpRequest(HttpRequest request) {
            synchronized (queueLock) {
                LogControler.i(TAG,"httpFrame  "+request.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " finishHttpRequest 当前正在处理的任务总共有" + mRequestQueueCurr.size());
                // Removes by equals; a request not in the running list leaves it unchanged.
                mRequestQueueCurr.remove(request);
                LogControler.i(TAG,"httpFrame  "+request.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " finishHttpRequest 处理完此任务还剩下" + mRequestQueueCurr.size());
            }
        }

        @Override
        public void requestWait(HttpThread ht) {
            // Waits with no timeout until requestThread notifies this monitor. An interrupt is
            // printed and the method returns as if woken.
            synchronized (mHttpThreadAction) {
                try {
                    LogControler.i(TAG, "httpFrame  threadName:" + Thread.currentThread().getName() + " p1 正在等待中...");
                    mHttpThreadAction.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Same protocol as the action listener, restricted to DOWNLOAD requests and using its own
     * monitor for idle waiting.
     */
    private HttpThreadListener mHttpThreadDown = new HttpThreadListener(){
        @Override
        public HttpRequest getHttpRequest() {
            synchronized (queueLock) {
                if(mRequestQueue.size()>0){
                    for (HttpRequest request : mRequestQueue) {
                        if (request.getRequestType() == HttpRequest.REQUEST_TYPE_DOWNLOAD) {
                            mRequestQueue.remove(request);
                            mRequestQueueCurr.add(request);
                            return request;

                        }
                    }


                }
                return null;
            }
        }

        @Override
        public void finishHttpRequest(HttpRequest request) {
            synchronized (queueLock) {
                mRequestQueueCurr.remove(request);
            }
        }

        @Override
        public void requestWait(HttpThread ht) {
            synchronized (mHttpThreadDown) {
                try {
                    LogControler.i(TAG,"httpFrame  threadName:"+Thread.currentThread().getName()+" p2 正在等待中...");
                    mHttpThreadDown.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Same protocol as the action listener, restricted to UPLOAD requests and using its own
     * monitor for idle waiting.
     */
    private HttpThreadListener mHttpThreadUpload = new HttpThreadListener(){
        @Override
        public HttpRequest getHttpRequest() {
            synchronized (queueLock) {
                if(mRequestQueue.size()>0){
                    for (HttpRequest request : mRequestQueue) {
                        if (request.getRequestType() == HttpRequest.REQUEST_TYPE_UPLOAD) {
                            mRequestQueue.remove(request);
                            mRequestQueueCurr.add(request);
                            return request;

                        }
                    }


                }
                return null;
            }
        }

        @Override
        public void finishHttpRequest(HttpRequest request) {
            synchronized (queueLock) {
                mRequestQueueCurr.remove(request);
            }
        }

        @Override
        public void requestWait(HttpThread ht) {
            synchronized (mHttpThreadUpload) {
                try {
                    LogControler.i(TAG,"httpFrame  threadName:"+Thread.currentThread().getName()+" p3 正在等待中...");
                    mHttpThreadUpload.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * getHttpRequest moves a request from this list to mRequestQueueCurr, and finishHttpRequest
     * removes it from there. Duplicate checks scan both lists.
     */
    private Vector<HttpRequest> mRequestQueue = new Vector<>(); //HttpRequest等待队列
    private Vector<HttpRequest> mRequestQueueCurr = new Vector<>(); //HttpRequest正在执行的队列
    /**
     * requestThread appends each thread it starts; the shown code never removes one.
     */
    private ArrayList<HttpThread> mThreadList = new ArrayList<>();//执行队列总线程数

    /**
     * 清空所有请求
     * */
    public static void clearRequest(){
        // Type 0 means every kind.
        clearRequest(0);
    }
    /**
     * 根据类型去排除请求任务
     * */
    public static void clearRequest(int requestType) {
        if (instance != null) {

            // Only the waiting list is cleared; running requests and those merged through
            // addSameRequest are untouched. removeAllElements is a single Vector call.
            if (requestType == 0) {
                instance.mRequestQueue.removeAllElements();
            } else {
                // Under the same lock as the workers' getHttpRequest, so the queue cannot shrink
                // or be iterated by them meanwhile.
                synchronized (queueLock) {
                    Vector<HttpRequest> requestQueue = instance.mRequestQueue;
                    int size = requestQueue.size();
                    // Example: for waiting [A(3), B(3), C(1)] and type 3, A is removed and i goes
                    // back to 0, B is removed the same way, and C is kept.
                    for (int i = 0; i < size; i++) {

                        HttpRequest hr = requestQueue.get(i);
                        if (hr.getRequestType() == requestType) {
                            requestQueue.remove(hr);
                            i--;
                            size--;
                        }
                    }
                }
            }
        }

    }

    /**
     * 设置网络层一个拦截器
     * */
    public static void setHttpFilterListener(HttpFilterListener filter) {
        if (instance == null) {
            instance = new HttpConnector();
        }
        // Stored on the singleton; in this class only getHttpFilterListener reads it.
        instance.mHttpFilterListener = filter;
    }
    /**
     * 获取网络层一个拦截器
     * */
    public static HttpFilterListener getHttpFilterListener() {
        if (instance == null) {
            instance = new HttpConnector();
        }
        return instance.mHttpFilterListener;
    }




}

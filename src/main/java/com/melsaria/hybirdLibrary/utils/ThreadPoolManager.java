package com.melsaria.hybirdLibrary.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPoolManager {

    private static ThreadPoolManager sInstance;
    private ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolManager();
        }
        return sInstance;
    }

    public void addTask(Runnable task) {
        mExecutor.execute(task);
    }
}

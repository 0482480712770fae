/*
 * Lets a Handler pass messages to a listener it holds only weakly, so a pending message does not
 * keep the listener, or an optional Context, alive; once either is collected, messages are
 * dropped. generateId hands out ids from one shared static counter.
 */
package com.melsaria.loan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler工具类，通过弱引用持有消息监听者
 */
public class UHandlerUtils {

    /**
     * Pre-incremented from 0x01000000, so the first id returned is 0x01000001; the counter is
     * shared by every caller in the process.
     */
    private static int mId = 0x01000000;

    public static final int generateId() {
        return ++mId;
    }

    public static class StaticHandler extends Handler {

        /**
         * Stays null when the no-argument constructor is used.
         */
        WeakReference<MessageListener> listener;
        /**
         * Set only by the listener-and-Context constructor; when present, delivery also requires
         * the Context to still be reachable.
         */
        WeakReference<Context> contextWeakReference;

        /**
         * 在当前线程的Looper中处理
         */
        public StaticHandler(MessageListener listener) {
            this.listener = new WeakReference<MessageListener>(listener);
        }

        /**
         * context被回收后不再分发消息
         */
        public StaticHandler(MessageListener listener, Context context) {
            this.listener = new WeakReference<MessageListener>(listener);
            this.contextWeakReference = new WeakReference<Context>(context);
        }

        /**
         * 在指定的Looper中处理
         */
        public StaticHandler(Looper loop, MessageListener listener) {
            super(loop);
            this.listener = new WeakReference<MessageListener>(listener);
        }

        /**
         * Neither reference is set, so every message this handler receives is dropped.
         */
        public StaticHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // A handler made without a listener has nobody to deliver to.
            MessageListener l = listener == null ? null : listener.get();
            // With a Context reference, a collected Context drops the message even while the
            // listener is still alive.
            if (contextWeakReference != null) {
                Context context = contextWeakReference.get();
                if (context != null) {
                    if (l != null) {
                        l.handleMessage(msg);
                    }
                }
            } else {
                if (l != null) {
                    l.handleMessage(msg);
                }
            }

        }
    }

    public interface MessageListener {
        void handleMessage(Message msg);
    }
}

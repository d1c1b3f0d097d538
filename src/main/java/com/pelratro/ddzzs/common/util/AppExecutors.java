/*
 * Keeps one process-wide pair of executors, built on the first getInstance call: an unbounded
 * cached thread pool for blocking work and an executor that posts each runnable to the main
 * looper.
 */
package com.pelratro.ddzzs.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: networkIO for blocking downloads, mainThread to post back to the UI.
 */
public class AppExecutors {
    /**
     * Each task gets an idle thread or a new one, so blocking calls run at once instead of waiting
     * behind each other.
     */
    private final ExecutorService networkIO = Executors.newCachedThreadPool();
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static AppExecutors getInstance() {
        return Holder.INSTANCE;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    private static final class Holder {
        /**
         * The JVM initializes Holder once, safely across threads, at the first getInstance call.
         */
        static final AppExecutors INSTANCE = new AppExecutors();
    }
}

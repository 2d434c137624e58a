/*
 * Runs each accepted client connection on a fixed-size thread pool whose size is three times the
 * CPU core count plus two, so a 4-core device gets 14 threads.
 */
package com.ym.weltero.zmx.module.webService;

import com.ym.weltero.zmx.commons.ThreadManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池调度
 */
public class ThreadPoolAsync implements NanoHTTPD.AsyncRunner {
    /**
     * 默认根据手机性能调整线程池大小
     */
    final int mThreadPoolSize = ThreadManager.getCpuCoreCount() * 3 + 2;

    ExecutorService mThreadPool = Executors.newFixedThreadPool(mThreadPoolSize);

    @Override
    public void closeAll() {
        try{
            // shutdown lets queued and running handlers finish but refuses new ones.
            mThreadPool.shutdown();
        }catch(Exception e){
            e.getMessage();
        }
    }

    @Override
    public void closed(NanoHTTPD.ClientHandler clientHandler) {
        // nothing to do
    }

    @Override
    public void exec(NanoHTTPD.ClientHandler clientHandler) {
        mThreadPool.execute(clientHandler);
    }
}

/*
 * Declares the queue operations a task scheduler must provide, around one LinkedList of upload
 * tasks that subclasses such as Uploader share.
 */
package com.ym.weltero.zmx.module.uploader.oss;

import java.util.LinkedList;

abstract class UploaderFactory {
    /**
     * The head is the next task to run; new tasks are appended at the tail.
     */
    LinkedList<UploadRequestTask> mQueue = new LinkedList<>();

    public abstract void addTask(UploadRequestTask taskPointer);

    abstract void iterator();

    abstract void removeTask(UploadRequestTask taskPointer);

    abstract void executeTask(UploadRequestTask taskPointer);

    abstract void next();

    abstract void check();
}

/*
 * Runs a task on the render thread and then notifies exitLock, so the thread blocked in
 * quitLooper() resumes only after the task has finished.
 */
package com.tencent.rtmp.video;

final class SyncRunTask implements Runnable {
    final GLRenderThread thread;
    final Runnable task;

    SyncRunTask(GLRenderThread gLRenderThread, Runnable runnable) {
        this.thread = gLRenderThread;
        this.task = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.task.run();
        synchronized (this.thread.exitLock) {
            this.thread.exitLock.notify();
        }
    }
}

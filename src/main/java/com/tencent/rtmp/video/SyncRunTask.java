/*
 * Runs a task on the render thread and then notifies exitLock, so the thread blocked in
 * quitLooper() resumes only after the task has finished.
 */
package com.tencent.rtmp.video;

final class SyncRunTask implements Runnable {
    final GLRenderThread thread;
    final Runnable task;

    SyncRunTask(GLRenderThread thread, Runnable task) {
        this.thread = thread;
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.run();
        synchronized (this.thread.exitLock) {
            this.thread.exitLock.notify();
        }
    }
}

/*
 * Builds the executor's worker as an EventThread and stores it in EventThread.runnerThread, the
 * thread that isCurrent compares against.
 */
package com.github.nkzawa.thread;

import java.util.concurrent.ThreadFactory;

final class EventThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable runnable) {
        EventThread.runnerThread = new EventThread(runnable);
        EventThread.runnerThread.setName(StringDecoder.decryptString(""));
        return EventThread.runnerThread;
    }

}

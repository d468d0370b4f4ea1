/*
 * Resets and then refreshes the owner of the given ReadHistoryTask, in that order, each time it
 * runs.
 */
package com.CyleRia.RashidElMajid;

final class DeferredRefreshRunnable implements Runnable {
    final ReadHistoryTask task;

    DeferredRefreshRunnable(ReadHistoryTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.owner.reset();
        task.owner.refresh();
    }
}

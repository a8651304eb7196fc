/*
 * Runs a shared list of deferred tasks in one pass: callers add tasks to tasksList, and each
 * executeTasks call gives every listed task another try, with completed tasks doing nothing.
 */
package com.callara.displaysdk.util.deferredtask;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SASDeferredTaskExecutor {
    @NonNull
    public final ArrayList<SASDeferredTask> tasksList = new ArrayList<>();

    public final void executeTasks() {
        // iterate over a copy so tasks may be added while executing
        List<SASDeferredTask> tasksListCopy = CollectionsKt.toList(tasksList);
        for (SASDeferredTask task : tasksListCopy) {
            task.executeIfPossible();
        }
    }
}

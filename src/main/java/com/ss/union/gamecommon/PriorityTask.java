/*
 * Base for work items that all go to one static TaskScheduler, which the first submit() in the
 * process starts. Each task instance can be submitted only once. Submitting stamps the task with a
 * global sequence number, and tasks are ordered by priority first and submission order second.
 * cancel() only sets a flag, which isCancelled() exposes.
 */
package com.ss.union.gamecommon;

import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.TaskScheduler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PriorityTask implements Comparable, Runnable {
    private static TaskScheduler scheduler = new TaskScheduler();
    private static AtomicBoolean schedulerStarted = new AtomicBoolean(false);
    private static AtomicInteger sequence = new AtomicInteger();
    private int sequenceNumber;
    private final AtomicBoolean submitted = new AtomicBoolean(false);
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final String name;

    @Override
    public int compareTo(Object object) {
        return this.comparePriority((PriorityTask) object);
    }

    protected PriorityTask(String name, Priority priority) {
        this.priority = priority;
        this.name = StringUtils.isEmpty(name) ? getClass().getSimpleName() : name;
    }

    protected PriorityTask() {
        this(null, Priority.NORMAL);
    }

    public void cancel() {
        cancelled.compareAndSet(false, true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public String getName() {
        return name;
    }

    public boolean isBlocking() {
        return false;
    }

    public boolean isRetryable() {
        return false;
    }

    @Override
    public void run() {
    }

    public final void submit() {
        // A second submit of the same task is ignored. The sequence number is set before the task
        // reaches the scheduler, so comparisons already see it.
        if (submitted.compareAndSet(false, true)) {
            sequenceNumber = sequence.incrementAndGet();
            // Only the first thread to get here starts the scheduler.
            if (schedulerStarted.compareAndSet(false, true)) {
                scheduler.start();
            }
            scheduler.submit(this);
        }
    }

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }
    private final Priority priority;

    private Priority getPriority() {
        return priority;
    }

    // Higher priority sorts first; equal priorities keep submission order.
    public int comparePriority(PriorityTask another) {
        Priority myPriority = this.getPriority();
        Priority anotherPriority = another.getPriority();
        if (myPriority == null) {
            myPriority = Priority.NORMAL;
        }
        if (anotherPriority == null) {
            anotherPriority = Priority.NORMAL;
        }
        // Ordinals run from LOW at 0 to IMMEDIATE at 3. This HIGH (2) against LOW (0) gives 0 - 2
        // = -2, so this task sorts first. Equal priorities with sequence numbers 5 and 9 give -4,
        // so the earlier submission comes first.
        return (myPriority == anotherPriority) ? (this.sequenceNumber - another.sequenceNumber)
                : ((anotherPriority.ordinal() - myPriority.ordinal()));
    }
}

/*
 * Starts four daemon threads that each take the head of one shared priority queue and run it, in a
 * loop. submit only enqueues, so tasks submitted before start wait until it is called, and calling
 * start twice makes eight workers. Order follows PriorityTask's natural ordering, because
 * PriorityBlockingQueue hands out its least element first.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.PriorityTask;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Runs submitted PriorityTasks on a few worker threads, highest priority first. Cancelled tasks
 * are skipped.
 */
public class TaskScheduler {

    private static final int WORKER_COUNT = 4;

    private final PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<>();

    public void start() {
        for (int i = 0; i < WORKER_COUNT; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        PriorityTask task;
                        try {
                            // take blocks while the queue is empty, and an interrupt ends this
                            // worker.
                            task = queue.take();
                        } catch (InterruptedException e) {
                            return;
                        }
                        // Cancellation is checked when a task is taken, so a task cancelled while
                        // queued never runs.
                        if (!task.isCancelled()) {
                            try {
                                task.run();
                            } catch (Throwable e) {
                                // Any failure is logged and swallowed, so one failing task does
                                // not end the worker.
                                LogUtil.e("TaskScheduler", "task " + task.getName() + " failed: " + e);
                            }
                        }
                    }
                }
            }, "lg-task-" + i);
            // Daemon threads do not keep the process alive.
            worker.setDaemon(true);
            worker.start();
        }
    }

    public void submit(PriorityTask task) {
        if (task != null) {
            queue.offer(task);
        }
    }
}

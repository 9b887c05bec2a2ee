/*
 * Wraps an Executable in a runnable task and returns a handle for cancelling it.
 */
package com.ss.union.gamecommon.api.task;

public interface TaskFactory {
  Cancelable create(Executable task);
}

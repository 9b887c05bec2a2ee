/*
 * Handle for stopping work; BaseGameApi and its task runner implement it.
 */
package com.ss.union.gamecommon.api.task;

public interface Cancelable {
  void cancel();
}

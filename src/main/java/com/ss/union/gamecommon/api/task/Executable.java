/*
 * Unit of work run by a task runner; BaseGameApi performs its call here.
 */
package com.ss.union.gamecommon.api.task;

public interface Executable {
  void execute();
}

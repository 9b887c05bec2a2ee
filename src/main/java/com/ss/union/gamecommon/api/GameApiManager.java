/*
 * Tracks submitted API calls so they can be cancelled together; cancelAll keeps going past a
 * failing cancel, then forgets every task.
 */
package com.ss.union.gamecommon.api;

import java.util.ArrayList;
import java.util.List;

public class GameApiManager {
  private List<BaseGameApi> tasks = new ArrayList<>();

  public <T extends BaseGameApi> T addTask(T task) {
    tasks.add(task);
    task.submit();
    return task;
  }

  public void cancelAll() {
    for (BaseGameApi task : tasks) {
      try {
        task.cancel();
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }
    }
    tasks.clear();
  }
}

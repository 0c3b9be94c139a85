/*
 * Base for runnables run on one static ScheduledThreadPoolExecutor with three core threads,
 * created on first scheduling. scheduleWithId records each future under an integer id, so
 * isScheduled and cancelScheduled can find it later. scheduleAfter and runNow schedule without
 * recording anything. nextTaskId hands out increasing ids starting at 1.
 */
package com.lorrovio.calltoolboxpro.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ScheduledTask implements Runnable {
  /**
   * An entry stays after its task finishes until cancelScheduled removes it or another
   * scheduleWithId call overwrites it.
   */
  private static final Map<Integer, ScheduledFuture<?>> futures = new HashMap<Integer, ScheduledFuture<?>>();
  private static int idCounter = 0;

  public static ScheduledThreadPoolExecutor executor = null;

  public static final int nextTaskId() {
    return ++idCounter;
  }
  public static final boolean isScheduled(final int id) {
    final ScheduledFuture<?> future = futures.get(id);

    return (future != null) && !future.isDone();
  }

  private void createExecutor() {
    executor = new ScheduledThreadPoolExecutor(3);
  }

  public static final boolean cancelScheduled(final int id) {
    final ScheduledFuture<?> future = futures.remove(id);

    // An unknown id counts as successfully cancelled. cancel(false) lets a task that has already
    // started run to completion.
    return (future != null) ? future.cancel(false) : true;
  }

  public final void scheduleAfter(final int delay) {
    if (executor == null) {
      createExecutor();
    }
    executor.schedule(this, delay, TimeUnit.MILLISECONDS);
  }

  public final void scheduleWithId(final int id, final int delay) {
    // Rescheduling an id cancels the pending run first. Scheduling id 4 at 500 ms and then at 1000
    // ms runs it once, at 1000 ms, unless the first run had already begun.
    final ScheduledFuture<?> previous = futures.get(id);
    if (previous != null) {
      previous.cancel(false);
    }
    if (executor == null) {
      createExecutor();
    }
    futures.put(id, executor.schedule(this, delay, TimeUnit.MILLISECONDS));
  }

  public final void runNow() {
    scheduleAfter(0);
  }
}

// Stand-in for 1C's com.e1c.chassis.gears library, which can't be had here: only the members this project calls.
package com.e1c.chassis.gears.time;

import java.time.temporal.ChronoUnit;

/**
 * Measures the time between its start and its stop.
 */
public final class StopWatch
{
  private final ChronoUnit unit;
  private final long start;
  private long stop;

  private StopWatch(ChronoUnit unit)
  {
    this.unit = unit;
    this.start = System.nanoTime();
  }

  /**
   * @param unit the unit of {@link #getElapsed()}
   * @return a running stop watch
   */
  public static StopWatch newStartedInstance(ChronoUnit unit)
  {
    return new StopWatch(unit);
  }

  /**
   * Stops the watch.
   */
  public void stop()
  {
    stop = System.nanoTime();
  }

  /**
   * @return the time from the start to the stop, in the unit of the watch
   */
  public long getElapsed()
  {
    return (stop - start) / unit.getDuration().toNanos();
  }
}

/*
 * Hooks the stats tables into the shared cache-update scheduling by giving the base receiver a
 * stats retrieval action to run.
 */
package ws.cactus.alarmamundial.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ScheduledExecutorService;

import ws.cactus.alarmamundial.models.Stats;
import ws.cactus.alarmamundial.receiver.actions.StatsRetrievalAction;

public class StatsUpdaterReceiver extends UpdateCacheReceiver<Stats> {

  public StatsUpdaterReceiver(ScheduledExecutorService executor) {
    super(executor);
  }

  /**
   * A new action is built on each call, and the intent's contents play no part in it.
   */
  @Override
  protected Runnable getRunnable(Context context, Intent intent) {
    return new StatsRetrievalAction(context);
  }

}

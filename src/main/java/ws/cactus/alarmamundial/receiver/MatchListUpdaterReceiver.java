/*
 * Hooks the match list into the shared cache-update scheduling by giving the base receiver a match
 * list retrieval action to run.
 */
package ws.cactus.alarmamundial.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ScheduledExecutorService;

import ws.cactus.alarmamundial.models.MatchList;
import ws.cactus.alarmamundial.receiver.actions.MatchListRetrievalAction;

public class MatchListUpdaterReceiver extends UpdateCacheReceiver<MatchList> {

  public static final String MATCH_ID_PARAM = "MatchID";

  public MatchListUpdaterReceiver(ScheduledExecutorService executor) {
    super(executor);
  }

  /**
   * The intent is not used. A new action is built on each call, so no state carries over from one
   * scheduled task to the next.
   */
  @Override
  protected Runnable getRunnable(Context context, Intent intent) {
    return new MatchListRetrievalAction(context);
  }
}

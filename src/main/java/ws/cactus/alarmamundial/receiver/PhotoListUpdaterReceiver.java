/*
 * Hooks the photo list into the shared cache-update scheduling by giving the base receiver a photo
 * retrieval action to run.
 */
package ws.cactus.alarmamundial.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ScheduledExecutorService;

import ws.cactus.alarmamundial.models.PhotoList;
import ws.cactus.alarmamundial.receiver.actions.PhotoListRetrievalAction;

public class PhotoListUpdaterReceiver extends UpdateCacheReceiver<PhotoList> {

  public PhotoListUpdaterReceiver(ScheduledExecutorService executor) {
    super(executor);
  }

  /**
   * Builds a new action on each call, which also rereads the current language at that moment. The
   * intent is not used.
   */
  @Override
  protected Runnable getRunnable(Context context, Intent intent) {
    return new PhotoListRetrievalAction(context);
  }

}

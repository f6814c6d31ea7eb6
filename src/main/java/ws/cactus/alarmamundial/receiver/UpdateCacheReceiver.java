/*
 * Turns local broadcasts into work on an executor owned by the service. StartUpdate runs the
 * subclass's task at once and then repeatedly, UpdateOnce runs it once, and any other action that
 * arrives, such as StopUpdate, only cancels what was scheduled. Subclasses supply just the task,
 * through getRunnable. One task at a time is tracked, in scheduledTask, and every scheduling
 * intent replaces it.
 */
package ws.cactus.alarmamundial.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class UpdateCacheReceiver<D extends Serializable> extends BroadcastReceiver {

  /**
   * Seconds from the end of one repeated run to the start of the next, used when the intent has no
   * Delay extra.
   */
  public static final long DEFAULT_DELAY = 15;
  public static final String EXTRA_DELAY = "Delay";

  private static final String TAG = "Update Cache Receiver";

  private ScheduledExecutorService executor;
  /**
   * Handle of the last scheduled task. It is cancelled before a new one is stored, so an earlier
   * repeating task is not rescheduled alongside the new one.
   */
  private ScheduledFuture<?> scheduledTask;

  public UpdateCacheReceiver(ScheduledExecutorService executor) {
    this.executor = executor;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i(TAG, "Received intent.");
    Log.i(TAG, "Action: " + intent.getAction());
    Log.i(TAG, "Categories: " + intent.getCategories());

    // A broadcast queued before the service unregistered this receiver still arrives after the
    // service has shut the executor down; there is nothing left to run it on.
    if (executor.isShutdown()) {
      return;
    }

    if (scheduledTask != null) {
      Log.i(TAG, "Stoping current scheduled task.");
      // Passing true also interrupts a run in progress, besides dropping future runs.
      scheduledTask.cancel(true);
    }

    if ("StartUpdate".equals(intent.getAction())) {
      Log.i(TAG, "Starting new scheduled task.");
      // An initial delay of 0 starts the task at once. With no Delay extra, each later run starts
      // 15 seconds after the previous one finishes.
      scheduledTask = executor.scheduleWithFixedDelay(getRunnable(context, intent), 0, intent.getLongExtra(EXTRA_DELAY, DEFAULT_DELAY), TimeUnit.SECONDS);
    }
    
    if ("UpdateOnce".equals(intent.getAction())) {
      Log.i(TAG, "Start a update task.");
      scheduledTask = executor.schedule(getRunnable(context, intent), 0, TimeUnit.SECONDS);
    }


  }


  /**
   * Called once per scheduling intent, and the result is handed straight to the executor.
   */
  protected abstract Runnable getRunnable(Context context, Intent intent);
}

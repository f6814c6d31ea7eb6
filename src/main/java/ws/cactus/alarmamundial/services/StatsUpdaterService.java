/*
 * Runs the stats refresh as a started service. onCreate sets up a two-thread scheduled executor
 * and a stats receiver bound to it, onStartCommand registers the receiver for local StartUpdate,
 * StopUpdate and UpdateOnce broadcasts, and onDestroy unregisters the receiver and then shuts the
 * executor down. The receiver reads the executor's shutdown state to decide whether it may still
 * schedule work.
 */
package ws.cactus.alarmamundial.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import ws.cactus.alarmamundial.models.Stats;
import ws.cactus.alarmamundial.receiver.StatsUpdaterReceiver;
import ws.cactus.alarmamundial.receiver.UpdateCacheReceiver;

public class StatsUpdaterService extends Service {

  private static final String TAG = "Cache Service";
  private LocalBroadcastManager localBroadcastManager;
  private UpdateCacheReceiver<Stats> statsUpdateReceiver;
  private ScheduledExecutorService executor;

  @Override
  public void onCreate() {
    super.onCreate();

    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    executor = Executors.newScheduledThreadPool(2);
    // Built after the executor because the receiver keeps a reference to it.
    statsUpdateReceiver = new StatsUpdaterReceiver(executor);

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i(TAG, "Registering broadcast receiver to retrieve updates to the match event list.");

    IntentFilter intentFilter = new IntentFilter();

    intentFilter.addAction("StartUpdate");
    intentFilter.addAction("StopUpdate");
    intentFilter.addAction("UpdateOnce");
    // A broadcast matches only when each of its categories is listed, so it must carry Stats or no
    // category at all.
    intentFilter.addCategory(Stats.class.getSimpleName());

    // Registration happens on every start command, using the receiver created in onCreate.
    localBroadcastManager.registerReceiver(statsUpdateReceiver, intentFilter);

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // No binding interface is offered; the service is only started and stopped.
    return null;
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "Destroying cache service.");

    super.onDestroy();
    // Unregistering before the shutdown keeps new broadcasts from reaching a receiver whose
    // executor is about to close.
    localBroadcastManager.unregisterReceiver(statsUpdateReceiver);
    // Stops the repeating update and lets the pool's threads end.
    executor.shutdown();

  }
}

/*
 * Runs the photo list refresh as a started service. onCreate creates a two-thread scheduled
 * executor and the photo receiver that schedules onto it, onStartCommand registers that receiver
 * for local StartUpdate, StopUpdate and UpdateOnce broadcasts, and onDestroy unregisters it and
 * shuts the executor down. The receiver checks whether the executor is shut down, and that is how
 * late broadcasts get ignored.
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

import ws.cactus.alarmamundial.models.PhotoList;
import ws.cactus.alarmamundial.receiver.PhotoListUpdaterReceiver;
import ws.cactus.alarmamundial.receiver.UpdateCacheReceiver;

public class PhotoListUpdaterService extends Service {

  private static final String TAG = "Cache Service PhotoList";
  private LocalBroadcastManager localBroadcastManager;
  private UpdateCacheReceiver<PhotoList> photoListUpdateReceiver;
  private ScheduledExecutorService executor;

  @Override
  public void onCreate() {
    super.onCreate();

    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    executor = Executors.newScheduledThreadPool(2);
    // The receiver is handed this executor, so the executor must be created first.
    photoListUpdateReceiver = new PhotoListUpdaterReceiver(executor);

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i(TAG, "Registering broadcast receiver to retrieve updates to photo list.");

    IntentFilter intentFilter = new IntentFilter();

    intentFilter.addAction("StartUpdate");
    intentFilter.addAction("StopUpdate");
    intentFilter.addAction("UpdateOnce");
    // Every category on a broadcast must appear here, so senders may tag it PhotoList or leave it
    // without categories, but must not add any other.
    intentFilter.addCategory(PhotoList.class.getSimpleName());

    // Registration happens on each start command, with the receiver created in onCreate.
    localBroadcastManager.registerReceiver(photoListUpdateReceiver, intentFilter);

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind. The service is only started and stopped.
    return null;
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "Destroying cache service.");

    super.onDestroy();
    // The receiver is unregistered before the shutdown so that no new broadcast can schedule work
    // on an executor that is being closed.
    localBroadcastManager.unregisterReceiver(photoListUpdateReceiver);
    // Stops the repeating update and lets the pool's threads end.
    executor.shutdown();

  }
}

/*
 * Downloads the stats tables through a ToFileParser named tablas, then broadcasts a
 * RefreshListIntent for Stats that carries an error flag. Unlike the photo action, it sends no
 * request parameters and uses a new empty Bundle on each run.
 */
package ws.cactus.alarmamundial.receiver.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ws.cactus.alarmamundial.intent.RefreshListIntent;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.APIDataAccessStrategy;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.request.ModelRequestBuilder;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response.ToFileParser;
import ws.cactus.alarmamundial.models.Stats;

public class StatsRetrievalAction implements Runnable {

  private static final String TAG = "Model List Retrieval Action";
  public static final String ID_PARAM = "id";
  public static final String PARAM_LAST_UPDATE = "lastUpdate";
  private LocalBroadcastManager localBroadcastManager;
  private APIDataAccessStrategy<Boolean> strategy;

  public StatsRetrievalAction(Context context) {
    localBroadcastManager = LocalBroadcastManager.getInstance(context);
    strategy = new APIDataAccessStrategy<Boolean>(new ModelRequestBuilder("http://data.matchday-app.example/tablas.json"), new ToFileParser(context,  "tablas"));
  }

  @Override
  public void run() {
    // Set to false only after getData returns without throwing. Its return value is not used.
    boolean error = true;

    try {
      strategy.getData(new Bundle());
      error = false;

    } catch (Exception e) {
      Log.e(TAG, "The following exception occurred while retrieving the data.", e);
    }

    // The broadcast goes out after failures too, so listeners learn of every run and read the
    // error flag to tell the cases apart.
    localBroadcastManager.sendBroadcast(getIntentToBroadcast(error));
  }

  protected Intent getIntentToBroadcast(boolean withError) {
    return new RefreshListIntent(Stats.class, withError);
  }
}

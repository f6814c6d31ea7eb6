/*
 * Refreshes the cached match list from the remote API, writes the result back to the cache file,
 * updates match alarms from it, and then sends a local broadcast saying whether the refresh
 * failed. run reads the cached list first, fetches the new one, merges them, and saves only when
 * the fetch returned matches. Each instance builds its own broadcast manager, cache and alarm
 * helpers, strategy and parser in the constructor.
 */
package ws.cactus.alarmamundial.receiver.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import ws.cactus.alarmamundial.intent.RefreshListIntent;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.APIDataAccessStrategy;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.request.ModelRequestBuilder;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response.ModelResponseParser;
import ws.cactus.alarmamundial.models.Match;
import ws.cactus.alarmamundial.models.MatchList;
import ws.cactus.alarmamundial.utils.AlarmHelper;
import ws.cactus.alarmamundial.utils.CacheHelper;
import ws.cactus.alarmamundial.utils.ServiceLocator;

public class MatchListRetrievalAction implements Runnable {

  private static final String TAG = "Model List Retrieval Action";
  public static final String ID_PARAM = "id";
  public static final String PARAM_LAST_UPDATE = "lastUpdate";
  private LocalBroadcastManager localBroadcastManager;
  private CacheHelper cache;
  private AlarmHelper alarms;
  private APIDataAccessStrategy<MatchList> strategy;
  private ModelResponseParser<MatchList> parser;
  /**
   * When true, run ends with a RefreshListIntent broadcast. setNoBroadcast turns it off for good
   * on this instance.
   */
  private boolean broadcast;


  public MatchListRetrievalAction(Context context) {
    localBroadcastManager = LocalBroadcastManager.getInstance(context);
    strategy = new APIDataAccessStrategy<MatchList>(new ModelRequestBuilder("http://data.matchday-app.example/actualizar.json"), new ModelResponseParser<MatchList>(MatchList.class));
    parser = new ModelResponseParser<MatchList>(MatchList.class);
    cache = new CacheHelper(context);
    alarms = new AlarmHelper(context);
    broadcast = true;
  }

  @Override
  public void run() {
    String cacheKey = "partidos";

    // Stays true unless every step in the try block completes. An empty fetch still counts as
    // success, even though nothing is saved.
    boolean error = true;

    try {
      // The cached copy is read before the fetch, so if reading or parsing it throws, no request
      // is made and the run reports an error.
      MatchList localData = parser.parse(cache.get(cacheKey));
      MatchList newData = strategy.getData(new Bundle());
      // An empty fetched list leaves the cache file and the alarms untouched.
      if (!newData.lista.isEmpty()) {
        Log.v(TAG, "Broadcast");

        MatchList dataToSave = merge(localData, newData);

        FileOutputStream bos;
        // Opening the stream this way replaces the file's previous contents instead of appending
        // to them.
        bos = new FileOutputStream(cache.getFile(cacheKey));

        ServiceLocator.get().getJsonObjectMapper().writeValue(bos, dataToSave);

        bos.flush();

        // Alarms are updated only after the write and flush succeed, and from the same list that
        // was saved.
        alarms.updateAlarms(dataToSave.lista);
      }
      error = false;

    } catch (Exception e) {
      Log.e(TAG, "The following exception occurred while retrieving the data.", e);
    }

    if (broadcast) {
      localBroadcastManager.sendBroadcast(getIntentToBroadcast(error));
    }
  }



  protected Intent getIntentToBroadcast(boolean withError) {
    return new RefreshListIntent(MatchList.class, withError);
  }

  /**
   * Indexes the fetched matches by pid, with a later duplicate pid replacing an earlier one. Then,
   * for each cached match whose pid also appears, it calls actualizeMatch on the fetched match,
   * passing the cached one. Cached matches with no fetched counterpart are left as they are. For
   * example, fetched pids 1 and 2 with cached pids 2 and 3 lead to one actualizeMatch call, on
   * fetched match 2.
   */
  protected MatchList merge(MatchList localData, MatchList newData) {
    Map<Integer, Match> newMatches = new HashMap<Integer, Match>();

    for(Match data : newData.lista){
      newMatches.put(data.pid, data);
    }

    for(Match oldData : localData.lista){
      if(newMatches.containsKey(oldData.pid)){
        newMatches.get(oldData.pid).actualizeMatch(oldData);
      }
    }

    return localData;
  }

  public void setNoBroadcast() {
    this.broadcast = false;
  }
}

/*
 * Downloads the photo list for the app's current language through a ToFileParser given a
 * per-language name, then broadcasts whether the download failed. The language is read once, in
 * the constructor, so an instance keeps it for every run. The downloaded value itself is never
 * read here.
 */
package ws.cactus.alarmamundial.receiver.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.intent.RefreshListIntent;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.APIDataAccessStrategy;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.request.ModelRequestBuilder;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response.ToFileParser;
import ws.cactus.alarmamundial.models.PhotoList;

public class PhotoListRetrievalAction implements Runnable {

  private static final String TAG = "Model List Retrieval Action";
  public static final String ID_PARAM = "id";
  public static final String PARAM_LAST_UPDATE = "lastUpdate";
  private LocalBroadcastManager localBroadcastManager;
  private APIDataAccessStrategy<Boolean> strategy;
  /**
   * Request parameters built once and reused for every run. They carry the language under the key
   * idioma.
   */
  private Bundle bundle;


  public PhotoListRetrievalAction(Context context) {
    String currentLanguage = context.getResources().getString(R.string.current_language);
    localBroadcastManager = LocalBroadcastManager.getInstance(context);
    bundle = new Bundle();
    bundle.putString("idioma", currentLanguage);
    // For a language value of es, the parser gets the name imagenes.es, so each language has its
    // own name.
    strategy = new APIDataAccessStrategy<Boolean>(new ModelRequestBuilder("http://data.matchday-app.example/imagenes.json"), new ToFileParser(context,  "imagenes." + currentLanguage));
  }

  @Override
  public void run() {
    boolean error = true;

    try {
      // The returned value is ignored. Success means only that getData did not throw.
      strategy.getData(bundle);
      error = false;

    } catch (Exception e) {
      Log.e(TAG, "The following exception occurred while retrieving the data.", e);
    }

    // Sent whether or not the download failed, so listeners hear about every run.
    localBroadcastManager.sendBroadcast(getIntentToBroadcast(error));
  }

  protected Intent getIntentToBroadcast(boolean withError) {
    return new RefreshListIntent(PhotoList.class, withError);
  }
}

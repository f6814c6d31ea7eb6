/*
 * Refreshes the saved match list when its broadcast arrives and then checks the alarms. The
 * refresh runs on a one-off single-thread executor with broadcasting turned off.
 */
package ws.cactus.alarmamundial.alarms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ws.cactus.alarmamundial.receiver.actions.MatchListRetrievalAction;
import ws.cactus.alarmamundial.utils.AlarmHelper;

@SuppressLint("NewApi")
public class AlarmUpdaterReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AlarmUpdater", "Updating alarms");
		MatchListRetrievalAction retrieval = new MatchListRetrievalAction(
				context);
		retrieval.setNoBroadcast();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(retrieval);
		// Its thread ends once the refresh has run.
		executor.shutdown();
		// execute() returns at once, so this check runs while the refresh may still be in progress
		// rather than after it.
		AlarmHelper.checkAlarmUpdate(context);
	}
}

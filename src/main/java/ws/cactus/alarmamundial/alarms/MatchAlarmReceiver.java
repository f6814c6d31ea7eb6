/*
 * Turns a match alarm broadcast into an AlarmActivity launch, passing on the alarm pid and sending
 * the "alarmTone" extra under the key "tone".
 */
package ws.cactus.alarmamundial.alarms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import ws.cactus.alarmamundial.activities.AlarmActivity;

@SuppressLint("NewApi")
public class MatchAlarmReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(getClass().getSimpleName(), "onReceive");

		Intent i = new Intent(context, AlarmActivity.class);
		// A receiver's context is not an activity, so the activity has to be started in a new
		// task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int pid = intent.getExtras().getInt("alarm_pid");
		i.putExtra("alarm_pid", pid);
		i.putExtra("tone", intent.getExtras().getInt("alarmTone"));
		context.startActivity(i);
	}
}

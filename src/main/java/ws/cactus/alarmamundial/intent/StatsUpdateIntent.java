/*
 * Builds an explicit intent for MatchListUpdaterReceiver, the same receiver the match-list intent
 * targets, with one of the three update actions. Its Stats category is the only thing that tells
 * the two apart.
 */
package ws.cactus.alarmamundial.intent;

import android.content.Context;
import android.content.Intent;

import ws.cactus.alarmamundial.models.Stats;
import ws.cactus.alarmamundial.receiver.MatchListUpdaterReceiver;

public class StatsUpdateIntent extends Intent
{
	public static final String ACTION_START_UPDATING = "StartUpdate";
	public static final String ACTION_STOP_UPDATING = "StopUpdate";
	public static final String ACTION_ONE_UPDATE = "UpdateOnce";

	public StatsUpdateIntent(Context context, String action)
	{
		super(context, MatchListUpdaterReceiver.class);

		this.setAction(action);
		this.addCategory(Stats.class.getSimpleName());
	}
}

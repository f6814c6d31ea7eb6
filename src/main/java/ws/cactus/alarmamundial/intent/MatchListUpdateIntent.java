/*
 * Builds an explicit intent for MatchListUpdaterReceiver that carries one of the three update
 * actions below and a category naming the match list.
 */
package ws.cactus.alarmamundial.intent;

import android.content.Context;
import android.content.Intent;

import ws.cactus.alarmamundial.models.MatchList;
import ws.cactus.alarmamundial.receiver.MatchListUpdaterReceiver;

public class MatchListUpdateIntent extends Intent
{
	public static final String ACTION_START_UPDATING = "StartUpdate";
	public static final String ACTION_STOP_UPDATING = "StopUpdate";
	public static final String ACTION_ONE_UPDATE = "UpdateOnce";

	public MatchListUpdateIntent(Context context, String action)
	{
		super(context, MatchListUpdaterReceiver.class);

		this.setAction(action);
		// The other update intents use the same action strings, so this category is what tells
		// them apart.
		this.addCategory(MatchList.class.getSimpleName());
	}
}

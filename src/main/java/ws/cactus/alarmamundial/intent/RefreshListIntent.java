/*
 * Implicit refresh intent whose category is the simple name of the refreshed type. The error flag
 * is a plain Java field, not an extra.
 */
package ws.cactus.alarmamundial.intent;

import android.content.Intent;

public class RefreshListIntent extends Intent
{
	public static final String ACTION_REFRESH = "Refresh";
	public final static String EXTRA_EVENTS = "Events";

	private boolean hasError;

	public RefreshListIntent(Class<?> type, boolean hasError)
	{
		super(ACTION_REFRESH);
		this.addCategory(type.getSimpleName());
		this.hasError = hasError;
	}

	public boolean hasError()
	{
		return hasError;
	}
}

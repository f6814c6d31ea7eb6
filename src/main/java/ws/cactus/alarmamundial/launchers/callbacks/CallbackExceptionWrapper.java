package ws.cactus.alarmamundial.launchers.callbacks;

/**
 * Holds the exception that a FootballCrunchLoader caught, until the callback reads and cleans it.
 */
public class CallbackExceptionWrapper
{
	private Exception exception;

	public void setException(Exception exception)
	{
		this.exception = exception;
	}

	public boolean hasExceptionBeenThrown()
	{
		return exception != null;
	}

	public Exception getException()
	{
		return exception;
	}

	public void clean()
	{
		exception = null;
	}
}

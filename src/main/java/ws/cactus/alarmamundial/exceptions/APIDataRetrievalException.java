/*
 * An unchecked exception that wraps the cause of a failed API data retrieval.
 */
package ws.cactus.alarmamundial.exceptions;

public class APIDataRetrievalException extends RuntimeException {

	private static final long serialVersionUID = -3324435309370729966L;

	public APIDataRetrievalException(Throwable e) {
		super(e);
	}

}

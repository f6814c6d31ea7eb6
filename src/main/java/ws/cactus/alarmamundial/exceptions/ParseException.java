/*
 * An unchecked wrapper around the exception raised while parsing; it is separate from
 * java.text.ParseException.
 */
package ws.cactus.alarmamundial.exceptions;

public class ParseException extends RuntimeException {

	private static final long serialVersionUID = -2634156985320572354L;

	public ParseException(Exception e) {
		super(e);
	}

}

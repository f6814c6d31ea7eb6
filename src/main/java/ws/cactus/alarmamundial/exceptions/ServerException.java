/*
 * An unchecked exception whose message is "Server returned:" followed directly by the text of the
 * server's HTTP status line.
 */
package ws.cactus.alarmamundial.exceptions;

import org.apache.http.StatusLine;

public class ServerException extends RuntimeException {
	private static final long serialVersionUID = -2219438496670977937L;

	public ServerException(StatusLine responseStatus) {
		super("Server returned:" + responseStatus.toString());
	}
}

/*
 * An unchecked exception whose message ends with the id of a loader that was already destroyed.
 */
package ws.cactus.alarmamundial.exceptions;

public class LoaderDestroyedException extends RuntimeException {
	private static final long serialVersionUID = -2219438496670977937L;

	public LoaderDestroyedException(int id) {
		super("Loader already destroyed " + id);
	}
}

/*
 * An unchecked exception with a fixed message, thrown when the file parameter is missing.
 */
package ws.cactus.alarmamundial.exceptions;

public class FileNotExpecifiedException extends RuntimeException {
	private static final long serialVersionUID = -2219438496670977937L;

	public FileNotExpecifiedException() {
		super("File param is missing");
	}
}

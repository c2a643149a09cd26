/*
 * Checked exception that carries only a message string.
 */
package unnamed;

public class ProtocolException extends Exception {

	
	public ProtocolException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1769791954830228558L;

}

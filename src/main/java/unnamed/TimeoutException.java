/*
 * Checked exception declared by the message buffer's send and write methods.
 */
package unnamed;

public class TimeoutException extends Exception
{
	public static final long serialVersionUID = -1796079655059175323L;
}

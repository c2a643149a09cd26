/*
 * Input filter contract: key acceptance, text ignoring, an activity flag and a priority.
 */
package unnamed;

public interface InputFilter {
	public boolean isAccepted(int keyCode);

	public boolean isIgnored(String text);

	public boolean isActive();
	
	public int getPriority();
}

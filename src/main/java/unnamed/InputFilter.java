package unnamed;

public interface InputFilter {
	public boolean isAccepted(int arg0);

	public boolean isIgnored(String arg0);

	public boolean isActive();
	
	public int getTimeout();
}

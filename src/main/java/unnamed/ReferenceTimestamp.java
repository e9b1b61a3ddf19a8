/*
 * Declares a connector-type session and a long position, each with a getter and setter.
 */
package unnamed;

public interface ReferenceTimestamp{
	
	public ConnectorType getSession();
	
	public void setSession(ConnectorType state);
	
	public long getPosition();
	
	public void setPosition(long position);
}

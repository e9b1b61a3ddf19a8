/*
 * Checked exception whose public constructors take either no argument or a cause, while the
 * constructors that take a message are private.
 */
package unnamed;

public final class ConfigException extends Exception{
    public ConfigException(){}
    private ConfigException(String msg){
	super(msg);
    }
    public ConfigException(Throwable t){
	super(t);
    }
    private ConfigException(String msg, Throwable t){
	super(msg, t);
    }
    private static final long serialVersionUID = 3880083985432780508L;
}

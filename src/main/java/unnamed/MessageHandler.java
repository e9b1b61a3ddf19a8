package unnamed;

/**
 * Declares one call for reporting a message and one that takes a source, a heading and options and
 * returns an int.
 */
public interface MessageHandler {

	void report(String message) ;
	
	int handle(Object source, String aheading, String[] options);

}

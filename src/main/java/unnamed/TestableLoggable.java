package unnamed;

/**
 * Adds a label and a summary to Loggable, as supplied by TestLoggable.
 */
public interface TestableLoggable extends Loggable {

	String getLabel();

	String getSummary();

}

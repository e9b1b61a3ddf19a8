package unnamed;

/**
 * Checked exception carrying a message; its private constructor lets only this class create
 * instances.
 */
public final class ValidationException extends Exception
{

	/**
	 * Constructor for ValidationException.
	 */
	private ValidationException(String message)
	{
		super(message);
	}

	private static final long serialVersionUID = 2560576228104874403L;

}

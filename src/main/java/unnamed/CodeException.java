/*
 * Checked exception that pairs a message with an integer code, which only its constructor sets.
 */
package unnamed;

public final class CodeException extends Exception
{
	private static final long serialVersionUID = -5279084290659451536L;
	private int code = 0;

	private CodeException(String s, int c)
	{
		super(s);
		code = c;
	}

	private int getCode()
	{
		return code;
	}

	private static void doNothing()
	{
	}
}

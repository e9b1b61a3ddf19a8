package unnamed;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Basically just prepends formatted text with the name of a class.
 */
public final class ClassNameFormatter extends Formatter
{

	private String className;

	private ClassNameFormatter( Object o )
	{
		this.className = o.getClass().getName();
	}

	/**
	 * Adds no separator between class name and message and no trailing newline.
	 */
	public final String format( LogRecord r )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( this.className ).append(
			r.getMessage() );
		return sb.toString();
	}

}

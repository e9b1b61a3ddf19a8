package unnamed;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** Outputs source class, method, level, the source's summary if available, and the message,
 * one record per line. */
public final class DetailedFormatter extends Formatter
{
	private static final String SPACE = " ";
	private TestableLoggable source;
	private String newline = "\n";

	public DetailedFormatter( Object source )
	{
		// A summary is printed only for TestableLoggable sources.
		if ( source instanceof TestableLoggable)
			this.source = (TestableLoggable)source;
	}

	public final String format( LogRecord r )
	{
		StringBuffer sb = new StringBuffer();

		// contextual information
		String sourceClassName;
		// Assumes the record has a source class name. The part after the last dot is kept, so
		// "a.b.C" becomes "C", and a name without a dot stays whole.
		sb
			.append( (sourceClassName = r.getSourceClassName())
				.substring( sourceClassName.lastIndexOf( '.' ) + 1, sourceClassName
					.length() ) )
			.append( SPACE )
			.append( r.getSourceMethodName() )
			.append( SPACE )
			.append( r.getLevel() )
			.append( SPACE );
		if ( this.source != null )
			sb.append( this.source.getSummary() ).append(
				SPACE );
		sb.append( r.getMessage() ).append( this.newline );

		return sb.toString();
	}

	private static Object simpleName( String name )
	{
		String className = name.substring( name
			.lastIndexOf( '.' ) + 1, name
			.length() );
		return className;
	}
}

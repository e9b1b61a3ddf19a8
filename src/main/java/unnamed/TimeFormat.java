/*
 * Formats log records as the level name, space padding, then the message and a newline. It also
 * offers a date-time string in the default locale for a millisecond timestamp.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public final class TimeFormat extends
	SimpleFormatter
{

	private static final String NEWLINE = "\n";

	/** <p>Outputs level and message.
	 * Pads so that the actual message always starts at the same position on the line.
	 * */
	public final synchronized String format(
		LogRecord r )
	{
		StringBuffer sb = new StringBuffer();

		sb.append( r.getLevel() ).append(
			padding( r.getLevel() ) );

		// message
		sb.append( r.getMessage() ).append(
			NEWLINE );

		return sb.toString();
	}

	private static String padding( Level
		fromLevel )
	{
		StringBuffer sb = new StringBuffer();

		int fromTo = 8;
		// Pads the level name to eight characters: WARNING (7) gets one space and INFO (4) gets
		// four. A name of eight or more characters gets none, since the loop then never runs.
		int paddingLength = fromTo
			- fromLevel.toString().length();
		for (int i = 0; i < paddingLength; i++)
		{
			sb.append( " " );
		}

		return sb.toString();
	}

	public static String formatTimestamp(
		long millis )
	{
		Date r = new Date( millis );
		Locale l = Locale.getDefault();
		DateFormat dateFormat = DateFormat
			.getDateInstance( DateFormat.SHORT, l );

		DateFormat timeFormat = DateFormat
			.getTimeInstance( DateFormat.MEDIUM, l );

		String x = dateFormat.format( r );
		String y = timeFormat.format( r );
		StringBuffer sb = new StringBuffer();
		// Joins the default locale's short date style and medium time style with a single space.
		sb.append( x ).append( " " ).append( y );
		return sb.toString();
	}
}

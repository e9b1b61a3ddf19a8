/*
 * A logging filter that lets every record through, whatever its level or content.
 */
package unnamed;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public final class AcceptAllFilter implements Filter
{
	public final boolean isLoggable( LogRecord record )
	{
		return true;
	}

}

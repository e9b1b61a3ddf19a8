package unnamed;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * A simple filter used to block the publishing of records by the contexted
 * logger.
 * 
 */
public final class NullLogFilter implements Filter {

	private NoteRegistry settings;

	private NullLogFilter(final NoteRegistry registry) {
	}

	/**
	 * Rejects every record, so a logger using this filter publishes nothing.
	 */
	@Override
	public final boolean isLoggable(LogRecord loggerEvent) {
		return false;
	}
}

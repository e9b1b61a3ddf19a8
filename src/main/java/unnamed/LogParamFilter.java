/*
 * A logging filter that prints every parameter of a record to standard output and accepts every
 * record, with or without parameters.
 */
package unnamed;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

final class LogParamFilter implements Filter {

	private LogConfig owner;

	LogParamFilter(LogConfig config) {
	}

	@Override
	public final boolean isLoggable(LogRecord record) {
		Object[] pa = record.getParameters();
		if (pa != null) {
			for (Object oo : pa) {
				System.out.println("logrecord param: " + String.valueOf(oo));
			}
			return true;
		}
		return true;
	}
}

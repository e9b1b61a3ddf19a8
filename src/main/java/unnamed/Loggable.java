package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implemented by objects that expose their own logger and its level.
 */
public interface Loggable
{

	/**
	 * @param level
	 *            Java logging level
	 */
	void setLogLevel( Level level );

	Level getLogLevel();

	Logger getLogger();
}

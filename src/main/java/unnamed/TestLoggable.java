package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TestableLoggable stub: setLogLevel does nothing, the level and logger are null, and the label
 * and summary are both testLoggable.
 */
public final class TestLoggable implements TestableLoggable {

	@Override
	public final void setLogLevel(Level level) {
	}

	@Override
	public final Level getLogLevel() {
		return null;
	}

	@Override
	public final java.lang.String getLabel() {
		return "testLoggable";
	}

	@Override
	public final Logger getLogger() {
		return null;
	}

	@Override
	public final String getSummary() {
		return getLabel();
	}

}

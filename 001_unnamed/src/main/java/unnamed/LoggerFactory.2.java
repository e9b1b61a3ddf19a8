package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that create loggers for objects.
 * */
public final class LoggerFactory
{
	private static String LEVEL_KEY = "log-level";

	public static Logger getLogger( Object
		loggable, boolean useGlobal )
	{
		// Keyed by simple class name, so all instances of one class share one logger.
		Logger logger = Logger
			.getLogger( loggable
				.getClass().getSimpleName() );
		Level level = Level.OFF;
		new DetailedFormatter( loggable );
		return logger;
	}

	public static Logger getLoggerFor(
		Identifiable identifiable )
	{
		// Each call creates a new anonymous logger.
		Logger logger = Logger.getAnonymousLogger();
		Level level = Level.OFF;
		DetailedFormatter formatter = new DetailedFormatter(
			identifiable );
		return logger;
	}

	public static void configure( Logger logger,
		Level level, boolean add )
	{
	}

	private static void setUpLogging()
	{
		Level level = Level.ALL;

		LogSupport.createLogger( new TestLoggable() );

		Level lvl2 = Level.WARNING;
	}

}

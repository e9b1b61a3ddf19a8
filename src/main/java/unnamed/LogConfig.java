/*
 * Holds one logging setup, shared through a single instance built when the class loads. That
 * instance owns a TimeFormat formatter and a filter built with a reference back to it, while
 * static code keeps an anonymous logger that can be swapped for a new one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * Holds a single logging configuration.
 */
public final class LogConfig
{
	private static Logger logger = Logger
		.getAnonymousLogger();
	private FileHandler fileHandler;
	private StreamHandler streamHandler;
	private static LogConfig instance = new LogConfig();
	private Filter filter;
	private TimeFormat formatter;

	static
	{
		// Runs after the field initialisers, so logger is replaced here by a second anonymous
		// logger.
		logger = Logger
			.getAnonymousLogger();
	}

	private LogConfig()
	{
		// The filter is handed this config while the constructor is still running, before
		// formatter has been assigned.
		this.filter = new LogParamFilter( this );
		this.formatter = new TimeFormat();
	}

	private static void createInstance()
	{
		new LogConfig();
		Level level = Level.FINEST;
	}

	private static Logger getLogger()
	{
		return logger;
	}

	private static void printHandlerCount()
	{
		System.out.println( "logger har "
			+ logger.getHandlers().length + " handlers" );
		Level level = Level.WARNING;
		Level level2 = Level.FINE;
	}

	private static void applyFileLevel(
		Level level )
	{
	}

	private static void applyStreamLevel(
		Level level )
	{
	}

	private static void resetLoggers(
		Level level )
	{
		LogManager lm = LogManager
			.getLogManager();
		Enumeration<String> names = lm
			.getLoggerNames();
		while (names.hasMoreElements())
		{
			names.nextElement();
		}
	}

	private static void applyLevel(
		Logger targetLogger, Level newLevel )
	{
		if ( targetLogger == null )
			return;
	}

	private static void resetLogger()
	{
		// Callers that kept the previous logger from getLogger still hold the old one; only later
		// reads see the replacement.
		logger = Logger
			.getAnonymousLogger();
	}

	private static void clearLoggers()
	{
		LogManager lm = LogManager
			.getLogManager();
		Enumeration<String> names = lm
			.getLoggerNames();
		while (names.hasMoreElements())
		{
			names.nextElement();
		}
	}

	private Formatter getFormatter()
	{
		return this.formatter;
	}

	private Filter getFilter()
	{
		return this.filter;
	}
}

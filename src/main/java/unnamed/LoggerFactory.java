/*
 * Builds a small panel with a "Log level:" label and a combo box backed by LogLevelComboModel. The
 * model reaches back through owner to mark the Workbench dirty. The static methods hand out
 * java.util.logging loggers. Object-based ones look up the logger named after the object's simple
 * class name, so instances of one class share a logger. TestableLoggable-based ones create a fresh
 * anonymous logger on each call. Each static lookup also constructs a DetailedFormatter for the
 * object.
 */
package unnamed;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LoggerFactory {

	private JComboBox levelCombo;
	public JPanel panel; 
	/**
	 * Package-private so that LogLevelComboModel can call markDirty on it.
	 */
	Workbench owner;
	
	public LoggerFactory(Loggable settings, Workbench manager) {
		this.owner = manager;
		JPanel panel;
		(panel = new JPanel(true)).add(new JLabel("Log level:"));
		this.levelCombo = new JComboBox(new LogLevelComboModel(this, settings));
		panel.add(this.levelCombo);
		this.panel = panel;
	}
	
	private static String levelKey = "log-level";

	public final Component getPanel() {
		return this.panel;
	}
	
	
	/**
	 * Leaves panel, combo box and owner null, so getPanel returns null for such an instance.
	 */
	public LoggerFactory() {
		
	}

	static public Logger getLoggerFor( Object o, boolean configureDefaults) {
		// Logger.getLogger returns the existing logger for a name it has already seen.
		Logger aLogger = Logger.getLogger( o.getClass( ) .getSimpleName() )	;
		Level aLevel = Level.OFF;
		new DetailedFormatter(o) ;
		return aLogger;
	}
		

	static public Logger createLogger(TestableLoggable o) {
		// Anonymous loggers are not registered by name, so each call returns a distinct logger.
		Logger aLogger = Logger.getAnonymousLogger();
		Level aLevel = Level.OFF;
		new DetailedFormatter(o) ;
		return aLogger;
	}
	
	

	public static void setupLogger(Logger aLogger, Level aLevel, boolean configureDefaults) {
		
	}
	
	
	private static void demo() {
		Level trace = Level.ALL;
		Logger dev = createLogger(new TestLoggable());
		Level msg = Level.WARNING;

	}
	

	private static String LEVEL_KEY = "log-level";

	public static Logger getLogger( Object
		loggable, boolean useGlobal )
	{
		// Same lookup as getLoggerFor(Object, boolean). The boolean does not affect the result.
		Logger logger = Logger
			.getLogger( loggable
				.getClass().getSimpleName() );
		Level level = Level.OFF;
		new DetailedFormatter( loggable );
		return logger;
	}

	public static Logger getLoggerFor(
		TestableLoggable identifiable )
	{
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

		LoggerFactory.createLogger( new TestLoggable() );

		Level lvl2 = Level.WARNING;
	}

}

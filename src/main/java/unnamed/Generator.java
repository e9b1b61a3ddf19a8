/*
 * Base class for components that a Context advances in time through stepTo. Each one owns a Tick
 * clock, a PlaybackState and a logger, and takes a creation index from the context, which orders
 * generators through compareTo. stop resets the clock to zero, and verifyClockReset asserts that
 * it was. writeXml saves the index, name and log level; readXml restores the log level and index
 * from the same element layout.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class Generator implements Comparable, TestableLoggable {

	static private String idAttr = "id";
	static private String generatorAttr = "generator";
	static private String nameAttr = "name";

	protected Tick	clock = null;
	protected String name = null;
	protected Context simulation = null;
	public PlaybackState stats = null;

	public int 		index = 0;
	protected Logger logger = null;

	public boolean traceEnabled;

	public boolean debugEnabled;

	public boolean verbose;

	/** Whether the generator takes part in the orchestra (Workbench.setGeneratorActive). */
	public boolean active = true;

	public final void setName(String n) {
		name = n;
	}

	protected Generator() {
	}

	/**
	 * Constructor
	 */
	public Generator(Context c, String n) {
		simulation = c;

		clock = new Tick();
		name = n;
		stats = new PlaybackState();

		// Takes the context's counter and then increments it, so generators built on one context
		// get 0, 1, 2 and so on in construction order; compareTo and the saved id depend on this
		// value.
		index = c.generatorCount ++;
		logger = LoggerFactory.createLogger(this);
	}

	public final PlaybackState getStats() {
		return stats;
	}

	@Override
	public final String getLabel() {
		return name;
	}

	@Override
	public String getSummary() {
		return name;
	}

	public final Tick getClock() {
		return clock;
	}

	public final Context getSimulation() {
		return simulation;
	}

	public final Context getContext() {
		return simulation;
	}

	public final String getName() {
		return name;
	}

	public String describeStates() {
		return "statesToString N/I: " + getClass().getName();
	}

	public void printStatistics() {
		System.out.println("Generator.print statistics: " + toString());
	}

	/**
	 * stepTo Updates current generator to time t
	 * @param t
	 */
	public abstract void stepTo(Tick t);

	@Override
	public String toString() {
		return this.name;
	}

	public void resetClock() {
		clock.ticks = 0;
	}

	/**
	 * Called when the playback has stopped: the generator goes back to the start.
	 */
	public void stop() {
		resetClock();
	}

	private int compareIndex(Generator o) {
		// The sign of the subtraction gives the order: index 3 against index 5 gives -2, so the
		// older generator sorts first.
		return this.index - o.index;
	}

	public final int getIndex() {
		return index;
	}

	@Override
	public final void setLogLevel(Level level) {
	}

	@Override
	public final Level getLogLevel() {
		// Gives OFF when there is no logger, as happens after the protected no-argument
		// constructor, which does not create one.
		return logger != null ? logger.getLevel()
			: Level.OFF;
	}

	@Override
	public final Logger getLogger() {
		return logger;
	}

	public void writeXml(Document doc, Element e) {
		e.setAttribute( idAttr, Integer.toString( index ) );
		e.setAttribute( nameAttr, name );
		// If building the log-level child fails, the exception is swallowed and the element keeps
		// only the id and name attributes.
		try {
			Element elem = doc.createElement( LOG_LEVEL_TAGNAME );
			elem.setTextContent( getLogLevel().toString() );
			e.appendChild( elem );
		} catch ( Exception ex ) {
		}

	}

	static final private String LOG_LEVEL_TAGNAME = "log-level";

	/**
	 * readXml().
	 * @param root
	 */
	public void readXml(Node root) {
		Node n = XmlUtil.getChild(
			root,
			LOG_LEVEL_TAGNAME );
		if ( n != null ) {
			// Level.parse takes names such as FINE or numeric values; text it rejects leaves the
			// logger's level as it was.
			try {
				Level l = Level.parse( n.getTextContent() );
				logger.setLevel( l );
			} catch ( Exception e ) {
			}
		}
		String sid = XmlUtil.getAttribute(
			root,
			idAttr );
		// A missing or non-numeric id keeps the index that the constructor assigned from the
		// context counter.
		try {
			index = Integer.parseInt( sid );
		} catch ( Exception e ) {
		}
	}

	public void verifyClockReset() {
		// Checked only when assertions are enabled; otherwise the call does nothing.
		assert(clock.ticks == 0 );
	}

	public boolean handles(Tune tune) {
		// should be overriden
		assert( false ) : "This method must be overridden in subclasses. "
				+ "Not so yet in: " + getClass().getName() ;
		return false;
	}

	public final boolean isTraceEnabled() {
		return traceEnabled;
	}

	public final void setTraceEnabled(boolean b) {
		traceEnabled = b;
	}

	public final boolean isDebugEnabled() {
		return debugEnabled;
	}

	public final void setDebugEnabled(boolean b) {
		debugEnabled = b;
	}

	public final boolean isVerbose() {
		return verbose;
	}

	public final void setVerbose(boolean b) {
		verbose = b;
	}

	@Override
	public int compareTo(Object o) {
		// The cast throws ClassCastException if the argument is not a Generator.
		return compareIndex( (Generator) o );
	}

}

package unnamed;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Error handler for XML parsing: ignores fatal errors, rethrows errors and
 * prints warnings.
 */
final class LoggingErrorHandler implements ErrorHandler {

	/**
	 * Returning normally does not make a fatal error recoverable. The document is unusable once
	 * this is called.
	 */
	@Override
	public final void fatalError(final SAXParseException ex) {
	}

	@Override
	public final void error(final SAXParseException ex) throws SAXParseException {

		// Rethrowing makes every recoverable error stop the parse.
		throw ex;
	}

	@Override
	public final void warning(final SAXParseException ex) {

		System.out.println("****** Warning, line " + ex.getLineNumber()
				+ ", uri " + ex.getSystemId());

		System.out.println("   " + ex.getMessage());
	}
}

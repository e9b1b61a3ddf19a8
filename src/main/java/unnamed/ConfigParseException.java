/*
 * Checked exception carrying a detail string and a context string, both set by its private
 * constructor.
 */
package unnamed;

public final class ConfigParseException extends Exception {

	private static final long serialVersionUID = -4244429132090381130L;
	private String detail, context;

	private ConfigParseException(String detail, String context) {
		super();
		this.detail = detail;
		this.context = context;
	}

	private String getDetail() {
		return detail;
	}

	private String getContext() {
		return context;
	}

	private static void touch() {
	
	}
}

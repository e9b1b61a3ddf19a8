/*
 * Extends PitchSetException with the ThemeSettings that mark where the admin error lies.
 * getMessage wraps the text in HTML followed by a hint to follow the yellow marks.
 */
package unnamed;

public final class TuneAdminException extends PitchSetException {
	private static final long serialVersionUID = 3040174065827148324L;

	public ThemeSettings[] errorTypes;

	private String htmlOpen = "<html>";
	private String hintHtml = "<br>Follow the <font size=\"+1\" color=\"yellow\">yellow</font> marks</html>";

	public TuneAdminException(final String title, String mess, ThemeSettings[] errorTypes) {
		super(title, mess);

		this.errorTypes = errorTypes;
	}

	public TuneAdminException(final String title, String mess, ThemeSettings errorType) {
		super(title, mess);

		errorTypes = new ThemeSettings[1];
		errorTypes[0] = errorType;
	}

	@Override
	public final String getMessage() {
		return htmlOpen + super.getMessage() + hintHtml;
	}

	public final ThemeSettings[] getErrorTypes() {
		return errorTypes;
	}

	/**
	 * Returns null for null and passes an existing TuneAdminException through unchanged. Any other
	 * exception is rebuilt with its title and its full getMessage text, including any appended
	 * cause details, under the given error type.
	 */
	public static TuneAdminException fromTuneException(final PitchSetException tune,
			final ThemeSettings errorType) {
		if (tune == null) {
			return null;
		}
		if ((tune instanceof TuneAdminException)) {
			return (TuneAdminException) tune;
		}

		return new TuneAdminException(tune.title, tune.getMessage(),
				errorType);
	}
}

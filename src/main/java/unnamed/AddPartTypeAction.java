package unnamed;

/**
 * Adds a part of the given player type through the engine.
 */
public final class AddPartTypeAction extends ThemeEditAction {
	
	private PlayerType file;
	
	public AddPartTypeAction(final PlayerType kind) {
		super(PartTypePane.partTypeName(kind), 0);
		this.file = kind;
	}
	
	@Override
	public final void execute() {
		try {
			final ProjectContext engine = getEngine();
			// A PitchSetException is reported through the application instead of propagating from
			// execute.
			engine.add(file, getHost().getPartPanel(file));
		} catch (PitchSetException e) {
			getApplication().showException(e);
		}
	}
}

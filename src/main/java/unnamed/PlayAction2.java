package unnamed;

/**
 * Plays the given player type through the engine.
 */
public final class PlayAction2 extends ThemeEditAction {
	
	private PlayerType file;
	
	public PlayAction2(final PlayerType kind) {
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

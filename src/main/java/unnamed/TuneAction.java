/*
 * Menu action labelled with a tune's name that opens that tune in the editor.
 */
package unnamed;

public final class TuneAction extends MenuAction {
	private Tune tune;

	public TuneAction(Tune tune) {
		super(tune.name, -99);
		this.tune = tune;
	}

	@Override
	public final void execute() {
		getApplication().editTune(tune);
	}
}

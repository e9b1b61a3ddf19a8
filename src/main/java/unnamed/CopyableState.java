/*
 * A concrete note gene set that starts from zero and duplicates itself through its private copy
 * constructor.
 */
package unnamed;

public final class CopyableState extends NoteGeneSet {

	public CopyableState() {
		super(0);
	}

	private CopyableState(CopyableState copy) {
		super(copy);
	}

	@Override
	public AbstractTrailSpace copy() {
		AbstractTrailSpace copy = new CopyableState(this);
		return copy;
	}

	private static void dump() {
	}
}

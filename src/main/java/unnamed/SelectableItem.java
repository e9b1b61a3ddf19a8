package unnamed;

/**
 * An option that displays a chord.
 */
public final class SelectableItem extends Option {
	private ScaleChord item;
	private int index;

	/*
	 * Get the displayable value
	 */
	@Override
	public final String describeValue() {
		return item.toString();
	}

	private int weightString() {
		return index;
	}

	private ScaleChord getDescription() {
		return item;
	}

	private void setItem(ScaleChord b) {
		this.item = b;
	}

	private void setIndex(int b) {
		this.index = b;
	}

}

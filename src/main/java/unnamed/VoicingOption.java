/*
 * Wraps its own copy of a TransType as a weighted option, ordered by the TransType's compareTo;
 * equals checks the type first, so any other object compares as unequal.
 */
package unnamed;

public final class VoicingOption extends Option implements Comparable {
	public TransType transType = null;

	public VoicingOption(TransType transType) {
		super();
		this.transType = new TransType(transType);
	}

	public final int compareTo(Object o) {
		VoicingOption that = (VoicingOption) o;
		return this.transType.compareTo(that.transType);
	}

	public final boolean equals(Object o) {
		if (o instanceof VoicingOption && compareTo(o) == 0) {
			return true;
		}
		return false;
	}

	public final String describeValue() {
		return transType.toString();
	}

	public final TransType getDescription() {
		return transType;
	}

	private static void weightString() {
		
	}
}

package unnamed;

/**
 * The mode of the section dialog: split one section, merge several, or the advanced edit.
 */
public enum OperationType {
	SPLIT, MERGE, ADVANCED
}

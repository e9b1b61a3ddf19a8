package unnamed;

/**
 * How a NumericField holds and shows its value: whole numbers, or fractions shown as decimals.
 */
public enum NumberMode {
	intMode,
	floatMode
}

package unnamed;

/**
 * How a key spells its notes outside the natural ones: with sharps, with flats, or neither (C).
 */
public enum Accidental {
	Sharp, Flat, Even
}

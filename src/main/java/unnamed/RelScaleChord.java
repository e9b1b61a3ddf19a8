package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A chord of a scale named by its degree, counted from the scale root: 0 is the chord on the
 * root, 6 the chord on the seventh degree.
 */
public final class RelScaleChord {

	private static final int DEGREES = 7;

	public final int degree;

	public RelScaleChord(int degree) {
		this.degree = degree;
	}

	/** The chords on every degree of a seven-tone scale, root first. */
	public static List all() {
		List chords = new ArrayList(DEGREES);
		for (int d = 0; d < DEGREES; d++)
			chords.add(new RelScaleChord(d));
		return chords;
	}

	@Override
	public String toString() {
		return Integer.toString(degree);
	}
}

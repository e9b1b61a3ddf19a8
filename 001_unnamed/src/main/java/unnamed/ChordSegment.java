package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One segment of a tune's chord track: the chord symbols written in it, in order.
 */
public class ChordSegment {
	public final List symbols = new ArrayList();
}

/*
 * An event type table whose constructor fills one row of five cells at counter with TickValue,
 * MChord, IndexCounter, SegBounds and TrailPair at fixed slots. copy() duplicates the table
 * through the superclass.
 */
package unnamed;

public class SoundingTrailSpace extends EventTypeTable {

	private static int slotCount = 5;
	private static int headSlot = 0;
	private static int bodySlot = 1;
	private static int tailSlot = 2;
	private static int markSlot = 3;
	private static int echoSlot = 4;

	double volume;

	public SoundingTrailSpace() {
		this(0);
	}
	public SoundingTrailSpace(int copiesCount) {
		super(1 + copiesCount);
		// counter is advanced only after all five cells are set, so every setCell call here
		// targets this same row.
		cells[counter] = new ValueBase[slotCount];
		setCell(new MChord(counter, bodySlot));
		setCell(new TickValue(counter, headSlot));

		setCell(new IndexCounter(counter, tailSlot));
		setCell(new SegBounds(counter, markSlot));
		setCell(new TrailPair(counter, echoSlot));

		counter++;
	}
	public SoundingTrailSpace(SoundingTrailSpace orig) {
		super(orig);
	}
	@Override
	public AbstractTrailSpace copy() {
		return new SoundingTrailSpace(this);
	}
	@Override
	public final String getTypeName() {
		return "SoundingTrailSpace";
	}

	public final double getVolume() {
		return volume;
	}

	public final void setVolume(double volume) {
		this.volume = volume;
	}
}

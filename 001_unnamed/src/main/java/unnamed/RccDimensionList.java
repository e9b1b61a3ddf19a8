package unnamed;

public final class RccDimensionList extends NoteGeneSet
{

	public RccDimensionList()
	{
		super(1);
		OnRccDimension onRcc;
		OffsetRccDimension offsetRcc;
		// One slot row of two: onset index at 0, offset index at 1. slotCount rises only after
		// both are added, since each constructor reads it as its row.
		slots[slotCount] = new AbstractDimension[2];
		onRcc = new OnRccDimension(slotCount, 0);
		addSlot(onRcc);
		offsetRcc = new OffsetRccDimension(slotCount, 1);
		addSlot(offsetRcc);
		super.slotCount += 1;
	}

	private RccDimensionList(RccDimensionList copy)
	{
		super(copy);
	}

	public final TrackPart copy()
	{
		return new RccDimensionList(this);
	}

	private void addSlotPair()
	{
		slots[slotCount] = new AbstractDimension[2];
		addSlot(new OnRccDimension(slotCount, 0));
		addSlot(new OffsetRccDimension(slotCount, 1));
		super.slotCount += 1;
	}
}

package unnamed;

public final class RccDimensionList extends NoteGeneSet
{

	public RccDimensionList()
	{
		super(1);
		OnRccDimension onRcc;
		OffsetRccDimension offsetRcc;
		// One slot row of two: onset index at 0, offset index at 1. counter rises only after
		// both are added, since each constructor reads it as its row.
		cells[counter] = new AbstractDimension[2];
		onRcc = new OnRccDimension(counter, 0);
		setCell(onRcc);
		offsetRcc = new OffsetRccDimension(counter, 1);
		setCell(offsetRcc);
		super.counter += 1;
	}

	private RccDimensionList(RccDimensionList copy)
	{
		super(copy);
	}

	public final AbstractTrailSpace copy()
	{
		return new RccDimensionList(this);
	}

	private void addSlotPair()
	{
		cells[counter] = new AbstractDimension[2];
		setCell(new OnRccDimension(counter, 0));
		setCell(new OffsetRccDimension(counter, 1));
		super.counter += 1;
	}
}

/*
 * Lays out a sonority part's cells: row 0 holds one VReal, and row 1 holds twelve dimensions at
 * slots 0 to 11.
 */
package unnamed;

public class SonTypeTable extends NoteGeneSet{
	public SonTypeTable(int ct) {
		super(3);
		// counter is advanced after each row, so each constructor gets the current row index.
		cells[counter]= new ScoreDimension[1];
		setCell(new VReal(counter,0));
		counter++;
		cells[counter]= new ScoreDimension[12];
		setCell(new SosSet(counter, 0));
		setCell(new SuperSet(counter, 3));
		setCell(new PrSuperSet(counter, 1));
		setCell(new IndexedStruckSet(counter, 2));
		setCell(new NoteAccumulator(counter, 4));
		setCell(new VDelta(counter, 5));
		setCell(new ValueVector(counter, 6));
		// LsStrFlag, PrSuperSet and TransType ignore this slot argument and use their own fixed
		// slot, so the two numbers must stay equal.
		setCell(new LsStrFlag(counter, 7));
		setCell(new SlInterval(counter, 8));
		setCell(new SlDelta(counter, 9));
		setCell(new TransType(counter, 10));
		setCell(new StcSet(counter, 11));
		counter++;
	}

	public SonTypeTable(SonTypeTable st) {
		super(st);
	}
	@Override
	public AbstractTrailSpace copy(){return new SonTypeTable(this);}
}

package unnamed;

public class SonTypeTable extends NoteGeneSet{
	/**
	 * Row 0 holds one gene and row 1 holds twelve. Each column must match the index the dimension
	 * passes to createDimension, such as TransType 10 and LsStrFlag 7.
	 */
	public SonTypeTable(int ct) {
		super(3);
		rows[currentRow]= new ScoreDimension[1];
		addGene(new VReal(currentRow,0));
		currentRow++;
		rows[currentRow]= new ScoreDimension[12];
		addGene(new SosSet(currentRow, 0));
		addGene(new SuperSet(currentRow, 3));
		addGene(new PrSuperSet(currentRow, 1));
		addGene(new StruckSet2(currentRow, 2));
		addGene(new NoteAccumulator(currentRow, 4));
		addGene(new VDelta(currentRow, 5));
		addGene(new ValueVector(currentRow, 6));
		addGene(new LsStrFlag(currentRow, 7));
		addGene(new SlInterval(currentRow, 8));
		addGene(new SlDelta(currentRow, 9));
		addGene(new TransType(currentRow, 10));
		addGene(new StcSet(currentRow, 11));
		currentRow++;
	}

	public SonTypeTable(SonTypeTable st) {
		super(st);
	}
	@Override
	public TrailSpace2 copy(){return new SonTypeTable(this);}
}

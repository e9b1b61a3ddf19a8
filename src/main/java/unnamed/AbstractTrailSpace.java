package unnamed;

import java.util.Iterator;

/**
 * Grid of ScoreDimension cells whose rows may differ in length; iteration goes row by row.
 */
public abstract class AbstractTrailSpace implements Iterable {

	// two dimensions, irregular rows
	public ScoreDimension[][] cells = null ;
	public static int counter = 0 ;
	public AbstractTrailSpace(int length) {
		cells = new ScoreDimension[length][] ;
		// Static, so constructing any space resets it for all of them.
		counter = 0 ;
		
		
	}

	
	
	private AbstractTrailSpace(final ScoreDimension[][] cells) {
		this.cells = cells ;
		assert false ;
		
	}



	/**
	 * Copies each row into a new array of the same length; every row of other must already be
	 * allocated.
	 */
	public AbstractTrailSpace(AbstractTrailSpace other) {
		this(other.cells.length) ;
		for (int p = 0 ; p < cells.length ; p++) {
			final ScoreDimension[] source = other.cells[p] ;
			assert (source != null) : "" ;
			cells[p] = new ScoreDimension[source.length] ;
			ScoreDimension.copyInto(source,cells[p]) ;
		}
		assert (this != other) : "TrailSpace: copyconstructor, strange shit!" ;
	}
	
	public abstract AbstractTrailSpace copy() ;
	public final ScoreDimension[] getRow(int index) {
		return cells[index] ; 
	}
	
	public final ScoreDimension[][] getCells() {
		return cells ;
	}

	@Override
	public String toString() {
		String answer = "" ;
		for (int p = 0 ; p < cells.length ; p++) {
			final ScoreDimension[] pitchList = getRow(p) ;
			answer += Positioned.joinToString(pitchList) ;
		}
		return answer ;
	}
	
	public final String toDetailedString() {
		String answer = "" ;
		for (int p = 0 ; p < cells.length ; p++) {
			final ScoreDimension[] pitchList = getRow(p) ;
			answer += Positioned.joinClassNames(pitchList) ;
		}
		return answer ;
	}

	public String describe() {
		DebugUtil.stopWithMessage("N/I"+getClass());
		return null ;
	}
	
	@SuppressWarnings("unused")
	private static String trailToStringUnsupported() {
		return "TrailSpace: trailToString N/I" ;
	}
	


	/**
	 * Placed by the cell's own X as row and Y as column; that row must already exist and be long
	 * enough.
	 */
	public final void setCell(final ScoreDimension scoreDimension) {
		cells[scoreDimension.getX()][scoreDimension.getY()] = scoreDimension ;
		
	}
	
	public Iterator iterator() {
		return new TrailSpaceIterator(this) ;
	}
	
	/**
	 * Resets every cell in row order.
	 */
	public final void refreshAll() {
		for (ScoreDimension cell : (Iterable<ScoreDimension>) this) {
			cell.reset() ;
		}
	}
	
	private void dump() {
		for (ScoreDimension cell : (Iterable<ScoreDimension>) this) {
			System.out.println("SDimension: "+cell.getClass().getName()+":"+cell.toString()) ;
		}
	}


}

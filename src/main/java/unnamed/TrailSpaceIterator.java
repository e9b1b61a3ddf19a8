/*
 * Iterates over the cells of an AbstractTrailSpace's two-dimensional array row by row, left to
 * right; rows may differ in length.
 */
package unnamed;

import java.util.Iterator;

public final class TrailSpaceIterator implements Iterator {

	private AbstractTrailSpace trail ;
	private int row ;
	private int column ;
	
	public TrailSpaceIterator(AbstractTrailSpace trail) {
		this.trail = trail ;
	}
	
	public final boolean hasNext() {
		boolean answer = true ;
		
		// classic nested loop
		while ((row < trail.getCells().length) && (column >= trail.getRow(row).length)) {
			row++ ;
			column = 0 ;
		}
		if (row >= trail.getCells().length) {
			return false ;
		}
	
		return answer ;
	}

	private ScoreDimension advance() {
		final ScoreDimension[][] cells = trail.getCells() ;
		final ScoreDimension point = cells[row][column] ;
		column++ ;
		if (cells[row].length == column) {
			row++ ;
			column = 0 ;
		}
		return point ;
	}
	
	/**
	 * Does nothing, so a call to remove leaves the cells unchanged.
	 */
	public final void remove() {
		// Operation not supported
	}

	public final Object next() {
		final ScoreDimension[][] cells = this.trail.getCells() ;
		final ScoreDimension point = cells[this.row][this.column] ;
		this.column++ ;
		if (cells[this.row].length == this.column) {
			this.row++ ;
			this.column = 0 ;
		}
		return point ;
	}
	
}

package unnamed;

/**
	CsNote holds the information concerning a single note relative to a chord space.
*/
public final class CsNote
{
	/**
	 * The pitch argument is stored as the distance from the chord root. rccValue starts at 99, the
	 * marker isRccDefault tests.
	 */
	public CsNote(int pitch, boolean inChord, boolean inScale)
	{
	this.inChord=inChord;
	this.inScale=inScale;
	this.rootDistance = pitch;
	rccValue=99;
	}
	/**
	 * Field initialisers run before the constructor body, so these defaults are overwritten;
	 * rccValue ends up 99, not 0.
	 */
	public int rootDistance=0;
	public boolean inChord=false;
	public boolean inScale=false;
	/** Max consonance category in context.
	*/
	public ConsonanceCategory maxCC;
	public int rccValue=0;
	public ScFunc scaleFunction;
	public ScaleChordPair chordFunction;
    public  boolean flagged;

	/**
	Get the max consonant category of this key in this cs/model context.
	*/
	public final ConsonanceCategory getMaxCC()
	{
		return maxCC;
	}
	public final ScaleChordPair getChordFunction()
	{
		return chordFunction;
	}
	private ConsonanceCategory peekMaxCC()
	{
		return maxCC;
		
	}

	/**
	Return how far this key is from the chord root.
	*/
	public final int getRootDistance()
	{
		return rootDistance;
	}

	public final int getRcc()
	{
		return rccValue;
	}
		
	public final ScFunc getScaleFunction()
	{
		return scaleFunction;
	}
	public final boolean isInChord()
	{
		return inChord;
	}
	public final boolean isInScale()
	{
		return inScale;
	}
	public final boolean hasValidRcc()
	{
		return RootCodes.isSmall(rccValue);
	}
	public final boolean isRccDefault()
	{
		if(rccValue==99)
			return true;		
		return false;
	}
	
	public final boolean lacksScaleFunction()
	{
		if(scaleFunction==null)
			return true;
		return false;
	}
	/**
	* Get a textual description of this note including Relative chord code and scale function.
	*/
	public final String describe(int rootPitchClass)
	{
		// Adds rootDistance to the given root pitch class before naming. For example, root 7 with
		// distance 4 passes 11.
		return PitchClass.nameOf(rootPitchClass+rootDistance)+" "+maxCC+" "+scaleFunction+" "+RootCodes.toLabel(rccValue);
	}

	public final void setRcc(int ca)
	{
		rccValue=ca;
	}

	/**
	 * Uses the current scaleFunction and maxCC, so assignMaxCC must run first. ScaleChordPair
	 * asserts the category is not null.
	 */
	public final void buildChordFunction()
	{
		chordFunction= new ScaleChordPair(scaleFunction,maxCC);
	}

	public final void assignMaxCC()

	{
		// Checks run in priority order: a small rcc beats chord membership, which beats scale
		// membership. Anything else is NON_SCALE.
		if(RootCodes.isSmall(rccValue))	maxCC= ConsonanceCategory.TRIAD;
		else if (this.inChord)			maxCC= ConsonanceCategory.CHORD;
		else if (this.inScale)			maxCC= ConsonanceCategory.SCALE;
		else							maxCC= ConsonanceCategory.NON_SCALE;
	}

	public final void setScaleFunction(
			int degree, int scaleCode)
	{
		scaleFunction=new ScFunc(degree, scaleCode);
	}
	public final String toString()
	{
		return "CSNote [rootDistance=" + this.rootDistance + ", inChord=" + this.inChord + ", inScale=" + this.inScale + ", maxCC=" + this.maxCC
				+ ", rcc=" + rccValue + ", scFunc=" + scaleFunction
				+ ", chFunc=" + chordFunction + "]";
	}

	public final boolean isFlagged()
	{
		return flagged;
	}

	public final void setFlagged(boolean isFlagged)
	{
		flagged=isFlagged;
	}
}

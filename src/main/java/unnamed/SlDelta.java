/*
 * Stores how far the highest and lowest pitches moved from the previous boundary point to this
 * one, as hi and lo. The int constructor sets the class-wide Position that fromContext uses.
 * buildTrailPoint fills the deltas, with 999999 marking undefined when the point has no pitches.
 */
package unnamed;

public final class SlDelta extends TransBase {
	private static String label="SLD ";
	private static Position type;
	private static final double UNDEF_VALUE=999999;
	/** Dimension fields: */
	double lo=UNDEF_VALUE, hi=UNDEF_VALUE;

	public SlDelta(int pos, int val){
		type = newPosition(pos,9);
		lo = 0;
		hi = 0;
	}
	public SlDelta(SlDelta orig) {
		lo = orig.lo;
		hi = orig.hi;	}
	public final ScoreDimension getCopy() {
		ScoreDimension o = new SlDelta(this);
		return o;
	}
	public final int compareTo(Object arg0) {
		SlDelta other= (SlDelta)arg0;
		int compared=0;
 		// Orders by lo, then hi; signum keeps a gap such as 2.5 against 3.0 from truncating to 0,
 		// giving -1 instead.
 		if ((compared=(int)Math.signum(lo - other.lo)) != 0) {
			return compared;
		}else{
			// lows equal
			return (int)Math.signum(hi - other.hi);
		}						
	}
	public static SlDelta fromContext(TrailPoint source) {
		return (SlDelta) dimensionAt(source,type);	}
	public final String getLabel() 	{	return label;}
 	public final Position getPosition() 	{	return type;}
	final double isDebug() 	{	return lo;	}
	final double collectTimeOption()	{	return hi;}
 	
	public final String describeValue() {
		if (lo==UNDEF_VALUE)
			return "UNDEF";
		else
			return "loDel "+Double.toString(lo)+", hiDel "+Double.toString(hi);
	}

	public final void buildTrailPoint(TrailPoint source) {
		PitchList pitchList	=PitchList.fromSegment(source); 

		if (pitchList.pitches.isEmpty())	{	lo = UNDEF_VALUE; hi = UNDEF_VALUE; }
		else{
			TrailPoint prev	=PartOTrail.findPreviousBoundary(source);

			double pp	=PitchList.fromSegment(prev).maxPitch();
			// E.g. a max pitch of 67 here and 64 at the previous boundary gives hi 3; lo uses
			// minimum pitches the same way.
			hi	=	PitchList.fromSegment(source).maxPitch() -pp;

			pp	=PitchList.fromSegment(prev).minPitch();
			lo	=	PitchList.fromSegment(source).minPitch() -pp;
		}// emptylist
	} // end buildPoint
	public final void setLo(double lo) 	{	this.lo = lo;}
	public final void setHi(double hi) 	{	this.hi = hi;}
	private static void init2() {}

}

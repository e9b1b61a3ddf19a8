/*
 * Records the lowest and highest pitch of a trail point as lo and hi, ordered by lo, then hi. The
 * int constructor sets the class-wide Position that fromContext uses to find a point's instance.
 */
package unnamed;

public final class SlInterval extends TransBase {
	private static String label="SL ";
	private static Position type;
	/** Dimension fields: */ 
	double lo, hi;

	public SlInterval(int pos, int val){
		type = newPosition(pos,8);
		lo = 0;
		hi = 0;
	}
	public SlInterval(SlInterval orig) {
		lo = orig.lo;
		hi = orig.hi;
	}
	public final ScoreDimension getCopy() {
		ScoreDimension o = new SlInterval(this);
		return o;
	}
	public static SlInterval fromContext(TrailPoint source) {
		return (SlInterval) dimensionAt(source,type);
	}
	
	public final String getLabel() {	return label;}
 	public final Position getPosition() {	return type;}
 	final double isDebug() {	return lo;	}
	final double collectTimeOption() {	return hi;	}
 	
	public final String describeValue() 
	{ return "lo "+Double.toString(lo)+", hi "+Double.toString(hi) ;	}
	public final int compareTo(Object arg0) {
		SlInterval other= (SlInterval)arg0;
		int compared=0;
 		if ((compared=(int)Math.signum(lo - other.lo)) != 0) {
			return compared;
		}else{
			// lows equal
			return (int)Math.signum(hi - other.hi);
		}						
	}

	public final void buildTrailPoint(TrailPoint source) 
	{ Strike strike 	=Strike.strikeAt(source);
	  // Without a strike, lo and hi keep their earlier values: 0 from the int constructor, or
	  // those copied by the copy constructor.
	  if(strike.value) {
	  	hi= PitchList.fromSegment(source).maxPitch();
	  	lo= PitchList.fromSegment(source).minPitch();
	  }
	}
}

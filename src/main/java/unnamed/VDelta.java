/*
 * Records, for a struck point, the change in VReal value since the nearest earlier struck point.
 * The int constructor sets the class-wide Position, and -5 marks undefined.
 */
package unnamed;

public final class VDelta extends TransBase {
	private static Position type=null;
	private static int unsetValue=-5;

	public VDelta(){ delta = 0; }
	public VDelta(int pos, int val) {type=newPosition(pos,5);}
	private VDelta(VDelta vr) { delta = vr.delta; }

	public final ScoreDimension getDefault() { return new VDelta(); }
	public final ScoreDimension getCopy() {  return new VDelta(this);	}      
	public final String getLabel() { return label; }
	private double isDebug() { return delta;	}
	
	public final Position getPosition() { return type;}
	public int compareTo(Object o) { return Double.compare(delta, ((VDelta) o).delta); }
	public static VDelta fromContext(TrailPoint t1) {return (VDelta) dimensionAt(t1,type);	}

	private static String label="V: ";
 	public final boolean isUndef(){if (delta==unsetValue) return true; else return false; }
 	public final String describeValue() {
 	    String m=(isUndef()?"U":Double.toString(delta));
 	    m=DebugUtil.padLeft(m,3);
	    return m;
	    } 		

 	private double delta;
	private void setDelta(double new_value) { delta  = new_value; 	}

	private static void assignDeltaFromContext(TrailPoint abw,double value){
		fromContext(abw).delta = value;
	}
	public final void buildTrailPoint(TrailPoint source){
		Strike strike=Strike.strikeAt(source);
		// Points without a strike leave delta unchanged.
		if (strike.value){
			double thisVal=VReal.fromContext(source).value;
			// The walk starts at the previous point, so the source itself never counts. E.g. a
			// VReal of 0.8 here and 0.5 at the last struck point gives a delta of 0.3.
			TrailPoint lastStrike=source.getPrevPoint();
			while (!(strike = Strike.strikeAt(lastStrike)).value){
				lastStrike=lastStrike.getPrevPoint();
			}
			double last=VReal.fromContext(lastStrike).value;
		    	delta=	thisVal - last;
		    	}
	}
}

/*
 * Holds one double per trail point, which VDelta reads through fromContext. The int constructor
 * sets the class-wide Position with slot 0. A new default instance holds 0, and -5 marks
 * undefined.
 */
package unnamed;

public final class VReal extends TransBase {
	private static Position type=null;
	private static int unsetValue=-5;

	public VReal(){ 		value = 0; 	}
	public VReal(int pos, int val) {type=newPosition(pos,0);}
	private VReal(VReal vr) { value = vr.value; }

	public final ScoreDimension getDefault() { 	return new VReal(); 	}
	public final ScoreDimension getCopy() {  	return new VReal(this);	}      
	public final String getLabel() {
		return label; }
	public final double isDebug() {
		return value;	}
	
	public final Position getPosition() 	{	return type;}
	public static VReal fromContext(TrailPoint t1) 	{return (VReal) dimensionAt(t1,type);	}

	private static String label="V: ";
 	/**
 	 * The double is compared exactly, so only a value of -5.0 counts as undefined.
 	 */
 	public final boolean isUndef(){if (value==unsetValue) return true; else return false;	}
 	public final String describeValue() {
 	    String m=(isUndef()?"U":Double.toString(value));
 	    m=DebugUtil.padLeft(m,3);
	    return m;
	    } 		

 	double value;
	public final void setValue(double new_value) { this.value  = new_value; 	}

}// end Value

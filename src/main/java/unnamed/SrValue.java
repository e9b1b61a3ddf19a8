/*
 * Holds a double from Interpolation.inverseLerp of lo, hi and val, and orders instances by it.
 * type is only ever null, so getPosition returns null.
 */
package unnamed;

public final class SrValue extends TransBase {
	private static String label="SR: ";
	private static Position type=null;
	/** Dimension fields: */
	double value;



	public SrValue(double lo,double hi, int val) {
		this.value = Interpolation.inverseLerp(lo,hi,val);
	}
	public final int compareTo(Object o){
		SrValue other=(SrValue)o;
		double diff,
		ourvalue=this.value,
		theirvalue=other.value;
		int result=0;
		
		// A NaN on either side fails both tests and yields 1.
		if ((diff=ourvalue-theirvalue) < 0) {
			result=-1;
		} else if (diff == 0) {
			result=0;
		}else{
			result=1;
		}
		return result;
	}
	
	public final String getLabel()	{return label;}
 	public final Position getPosition()	{return type;	}
 	final double isDebug() 	{
 		return value;	}
	private void setValue(double v) 	{	this.value=v;}

}// end SR

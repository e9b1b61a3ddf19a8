/*
 * Pairs a scale function with a consonance category and compares pairs first by scale function,
 * then by category level.
 */
package unnamed;

public class ScaleChordPair
{
	public ScaleChordPair(ScFunc scaleFunction, ConsonanceCategory cc)
	{
		assert cc!=null:"CC is null";
		this.scaleFunction = scaleFunction;
		this.cc = cc;
	}
	public ScFunc scaleFunction;
	public ConsonanceCategory cc;
	/**
	 * Zero means equal, and equals relies on this; an argument that is not a ScaleChordPair throws
	 * ClassCastException.
	 */
	public final int compareKeys(Object value)
	{
		ScaleChordPair cf=(ScaleChordPair)value;
		int diff=scaleFunction.compareTo(cf.scaleFunction);
		if(diff!=0)
			return diff;
		return this.cc.compareLevel(cf.cc);			
	}
	public boolean equals(Object obj)
	{
		if(compareKeys(obj)==0)
			return true;
		return false;
	}
	public final ScFunc getScaleFunction()
	{
		return scaleFunction;
	}
	public final ConsonanceCategory getCc()
	{
		return cc;
	}
	public String toString()
	{
		return "("+scaleFunction.toString()+", "+cc.toString()+")";
	}
	private static void noop(){}
}

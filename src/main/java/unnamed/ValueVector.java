/*
 * Stores, per struck trail point, each voiced note's velocity placed relative to two values of
 * that point, as an array of doubles. Every instance shares one static position, set by the
 * two-int constructor, which fromNode uses to find the dimension on a point. The copy constructor
 * shares the array, while the double[] constructor copies it. compareTo orders by length and then
 * element by element, and init renders the values as a padded, bracketed list.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// dimension holding an array of doubles
public final class ValueVector extends TransBase
{
	/**
	 * Static, so creating one ValueVector(x, y) changes the position for all instances; null until
	 * then.
	 */
	private static Position type = null;
	private static String prefix = "V: ";

	double[] values;

	final double[] isDebug()
	{ return values; }

	/**
	 * Zero when no array has been set.
	 */
	public int collectTimeOption()
	{ return values != null ? values.length : 0; }

	@Override
	public String getLabel()
	{ return prefix; }

	@Override
	public Position getPosition()
	{ return type; }

	public static ValueVector fromNode(TrailPoint s)
	{ return (ValueVector) ScoreDimension.dimensionAt(s, type); }

	/**
	 * Largest pitch-list size over every point of every SonSet in the list; 0 for an empty list.
	 */
	public static int maxLength(List sList)
	{
		int maxLength = 0;
		Iterator it = sList.iterator();
		while(it.hasNext())
		{
			SonSet ss = (SonSet) it.next();
			Iterator it2 = ss.iterator();
			while(it2.hasNext())
			{
				TrailPoint t = (TrailPoint) it2.next();
				int len = PitchList.fromSegment(t).pitches.size();
				if(maxLength < len)
					maxLength = len;
			}
		}
		return maxLength;
	}

	@Override
	public String init()
	{
		if(values != null)
		{
			String ret = "[";
			for(int i = 0; i < values.length; i++)
			{
				if(i != 0)
					ret += ", ";
				ret += DebugUtil.padLeft(Double.toString(values[i]), 5);
			}
			ret += "]";
			return ret;
		}
		return "no array";
	}

	public ValueVector()
	{ }

	public ValueVector(int x, int y)
	{ type = newPosition(x, 6); }

	/**
	 * Shares the array rather than copying it, so changes made through one copy show in the other.
	 */
	private ValueVector(ValueVector s)
	{ values = s.values; }

	@Override
	public ScoreDimension getDefault()
	{ return new ValueVector(); }

	@Override
	public ScoreDimension getCopy()
	{ return new ValueVector(this); }

	private void setValues(double[] t)
	{ values = t; }

	public ValueVector(double[] t)
	{
		values = new double[t.length];
		for(int i = 0; i < t.length; i++)
			values[i] = t[i];
	}

	@Override
	public int compareTo(Object o)
	{
		ValueVector s2 = (ValueVector) o;
		// Length decides first: a 2-element vector sorts before a 3-element one. Both arrays must
		// be non-null.
		int c = values.length - s2.values.length;
		if(c != 0)
			return c;
		for(int i = 0; i < values.length; i++)
		{
			// signum keeps small differences: 0.3 - 0.5 = -0.2 would cast to 0, but signum gives
			// -1.
			c = (int) Math.signum(values[i] - s2.values[i]);
			if(c != 0)
				return c;
		}
		return 0;
	}

	// one value per note with a set velocity, placed between the low and high bounds of the point
	@Override
	public void buildTrailPoint(TrailPoint t)
	{
		Strike s = Strike.strikeAt(t);
		// Unstruck points keep whatever values they already had.
		if(!s.value)
			return;

		double lo = VReal.fromContext(t).value;
		double hi = ValueGene.fromNote(t).value;

		PitchList pl = PitchList.fromSegment(t);
		MidiNote[] notes = pl.toArray();
		Vector v = new Vector();
		for(int i = 0; i < notes.length; i++)
		{
			MidiNote n = notes[i];
			int vel = n.velocity;
			// Notes with velocity -1 are skipped, so the array can be shorter than the note list.
			if(vel == -1)
				continue;
			// Places vel relative to lo and hi through Interpolation.inverseLerp.
			double inv = Interpolation.inverseLerp(lo, hi, vel);
			v.add(new Double(inv));
		}
		Double[] doubs = (Double[]) v.toArray(new Double[v.size()]);
		double[] doubs2 = new double[doubs.length];
		for(int i = 0; i < doubs2.length; i++)
			doubs2[i] = doubs[i].doubleValue();
		this.setValues(doubs2);
	}

}

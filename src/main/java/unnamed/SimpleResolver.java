/*
 * Fallback Resolver that keeps no state between calls. From the segment it reads the accent pitch,
 * last off category, next direction and hpr value, and branches on the category. With no movement
 * it returns psvt.complement. With movement it takes a single semitone or the next scale pitch,
 * and for a triad it uses transposition or inversion chosen by hpr. A result outside 0..127 is
 * replaced by computeWith from the nearer end.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SimpleResolver implements Resolver
{
	private ChordPlayerPart owner;
	private static final String RULES_LIST_TAG = "rules-list";
	private static String RULE_TAG = "rule";
	private static String RAND_TAG = "rand";
	private static String REG_LO_BOUND_TAG = "reg-lo-bound";
	private static String REG_HI_BOUND_TAG = "reg-hi-bound";
	private static String LAST_DIR_TAG = "last-dir";
	private static String LAST_OFF_CC_TAG = "last-off-cc";
	private static String LAST_ON_CC_TAG = "last-on-cc";

	private static String NEW_CC_TAG = "new-cc";
	private static String NEW_DIR_TAG = "new-dir";

	private static String RESOLVE_TAG = "resolve";
	private static String STAY_TAG = "stay";
	private static String STEP_TAG = "step";
	private static String TRY_NEXT_TAG = "try-next";
	
	private int lowerRegister;
	private int upperRegister;

	private List rules = new ArrayList(1);

	private static int DIR_NONE = 0;
	private static int DIR_UP_FIRST = 1;
	private static int DIR_DOWN_SECOND = 2;
	private static int DIR_UP = 3;

	private ResolverRule getRule(int i)
	{
		assert rules.size() > i;
		return (ResolverRule) rules.get(i);
	}

	private void writeRules(Document doc, Element par)
	{
		Element rl = doc.createElement(RULES_LIST_TAG);
		par.appendChild(rl);
		Iterator it = rules.iterator();
		while(it.hasNext())
		{
			ResolverRule r = (ResolverRule) it.next();
			r.writeXml(doc, rl);
		}
	}

	/**
	 * Same arithmetic as ResolverRuleSet.setRegisterBounds: lower (int)d1 / 2, at least 7; upper
	 * the midpoint of d2 and 127, at most 120.
	 */
	private void setRegisterBounds(double d1, double d2)
	{
		lowerRegister = (int) d1 / 2;
		upperRegister =
			(int) ((d2 + ((127 - d2) / 2)));

		if(lowerRegister < 7)
			lowerRegister = 7;
		if(upperRegister > 120)
			upperRegister = 120;
	}

	/**
	 * Moves from i one semitone at a time in dir, stopping at the first pitch whose compareLevel
	 * against SCALE is not negative. i itself is never returned. SAME is excluded because stepFor
	 * maps it to 0.
	 */
	private int findNextInScale(Direction dir, int i, PitchOps psvt)
	{
		assert !dir.equals(Direction.SAME) : "Same";

		int step = stepFor(dir);
		int np = i + step;

		while(true)
		{
			int c = psvt.categoryAt(np).compareLevel(ConsonanceCategory.SCALE);
			if(c < 0)
			{
				np += step;
				continue;
			}
			break;
		}

		assert !psvt.categoryAt(np).equals(ConsonanceCategory.NON_SCALE) : "Still non-scale";
		return np;
	}

	/**
	 * DOWN gives -1, UP gives +1 and anything else gives 0.
	 */
	private static int stepFor(Direction dir)
	{
		int step = 0;
		if(dir.equals(Direction.DOWN))
			step = -1;
		else
			if(dir.equals(Direction.UP))
				step = 1;
		return step;
	}

	/**
	 * parent is not stored, so owner stays null.
	 */
	public SimpleResolver(ChordPlayerPart parent)
	{
	}

	@Override
	public final ResolverMode getType()
	{
		return ResolverMode.Simple;
	}

	@Override
	public final void reset()
	{}

	@Override
	public final int resolve(TrailPoint cg, TrailPoint seg, PolyPlayer pl, PitchOps psvt)
	{
		int pivot = AccentPosition.forBeat(seg).strike.semitones;
		ConsonanceCategory lastOnCC = OnCcDimension.read(seg).data;
		ConsonanceCategory lastOffCC = OffCcValue.forBeat(seg).value;
		Direction nextDirection = Direction.forBeat(seg);

		TrailPoint lastStrike = cg.previousStrike();
		assert(AccentPosition.forBeat(lastStrike).strike.semitones == pivot);

		HprDimension hpr = HprDimension.read(seg);
		double v = hpr.value;
		// Stays -1 if no category branch matches, which the final range check then replaces
		// through computeWith from 0.
		int newP = -1;

		String s = "last Note off CC: ";
		if(lastOffCC.equals(ConsonanceCategory.NON_SCALE))
		{
			if(nextDirection.equals(Direction.SAME))
			{
				newP = psvt.complement(pivot);
			} else
			{
				// An off-scale last note moves by a plain semitone with no scale search: pivot 61
				// moving UP gives 62.
				newP = pivot + stepFor(nextDirection);
				s += "non scale";
			}
		} else
		if(lastOffCC.equals(ConsonanceCategory.SCALE))
		{
			// SCALE and CHORD behave the same; only the label text differs.
			if(nextDirection.equals(Direction.SAME))
			{
				newP = psvt.complement(pivot);
			} else
			{
				newP = findNextInScale(nextDirection, pivot, psvt);
			}
			s += "in scale";
		} else
		if(lastOffCC.equals(ConsonanceCategory.CHORD))
		{
			if(nextDirection.equals(Direction.SAME))
			{
				newP = psvt.complement(pivot);
			} else
			{
				newP = findNextInScale(nextDirection, pivot, psvt);
			}
			s += "in chord";
		} else
		if(lastOffCC.equals(ConsonanceCategory.TRIAD))
		{
			// low hpr transposes, high hpr inverts, in between chosen at random
			if(v < 0.3)
			{
				newP = psvt.transpose(pivot);
			} else
				if(v > 0.7)
				{
					newP = psvt.invert(pivot);
				} else
				{
					// Below 0.2 or from 0.6 up transposes and 0.2 to 0.6 inverts, so transposition
					// comes about 60% and inversion about 40% of the time.
					double rand = Math.random();
					if(rand < 0.2)
						newP = psvt.transpose(pivot);
					else
						if(rand < 0.6)
							newP = psvt.invert(pivot);
						else
							newP = psvt.transpose(pivot);
				}
			s += "in triad";
		} else
		{
			assert(false) : "OOOOOOOOOOH";
		}

		// The low end starts computeWith from 0 moving up and the high end from 127 moving down.
		if(newP < 0)
			newP = psvt.computeWith(0, 1, ConsonanceCategory.TRIAD, 0);
		else
			if(newP > 127)
				newP = psvt.computeWith(127, -1, ConsonanceCategory.TRIAD, 0);
		return newP;
	}
}

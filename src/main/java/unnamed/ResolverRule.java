/*
 * Weighting rule with optional conditions on the last direction, the last on and off categories,
 * an hpr range and a random draw. When all the set conditions pass, it picks a pitch in one of
 * three ways: keep it, map it through psvt to a category, or step until a pitch of the required
 * category level. It then adds weight for that pitch in factors, counts the hit and notifies its
 * owning set. A rule is built with defaults or from an XML rule element, and writeXml writes the
 * same attribute names back.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ResolverRule
{
	public ConsonanceCategory lastOnCc;
	public ConsonanceCategory lastOffCc;
	public Direction lastDirection;
	private static String LAST_DIR_TAG = "last-dir";
	private static String LAST_OFF_CC_TAG = "last-off-cc";
	private static String LAST_ON_CC_TAG = "last-on-cc";
	private static String NEW_CC_TAG = "new-cc";
	private static String NEW_DIR_TAG = "new-dir";
	private static String RAND_TAG = "rand";
	private static String REG_HI_BOUND_TAG = "reg-hi-bound";
	private static String REG_LO_BOUND_TAG = "reg-lo-bound";
	private static String RESOLVE_TAG = "resolve";
	private static String STAY_TAG = "stay";
	private static String STEP_TAG = "step";
	private static String TRY_NEXT_TAG = "try-next";
	private static String RULE_TAG = "rule";
	private static final String RULES_LIST_TAG = "rules-list";

	/**
	 * Read in apply only when step is zero: 0, or 2 paired with an upward move, give a step of +1;
	 * every other value gives -1.
	 */
	public int newDirection;

	/**
	 * Used only when applyRandom is set: the rule passes when Math.random() is below it, so 0.5
	 * passes about half the time.
	 */
	public double randomThreshold;

	// whether to continue trying after this rule applies
	public boolean tryNextRule;

	private static int DIR_DOWN_SECOND = 2;
	private static int DIR_UP_FIRST = 1;
	private static int DIR_UP = 3;
	private static int DIR_NONE = 0;

	/**
	 * Unlike the XML constructor, this one sets the last direction and both last categories to
	 * concrete values, so they constrain matching until set to null.
	 */
	public ResolverRule(ResolverRuleSet set, int idx)
	{
		super();
		owner = set;
		lastOnCc = ConsonanceCategory.SCALE;
		lastOffCc = ConsonanceCategory.SCALE;
		lastDirection = Direction.SAME;
		newDirection = 0;
		randomThreshold = 0.5d;
		tryNextRule = false;

		regLoBound = 0.0d;
		regHiBound = 1.0d;

		applyRandom = false;
		applyRegLoBound = false;
		applyRegHiBound = false;

		this.newCC = ConsonanceCategory.SCALE;

		ruleId = -1;
		this.index = idx;
	}

	/**
	 * Open bounds on hpr, each tested only when its apply flag is set.
	 */
	public double regLoBound;
	public double regHiBound;
	public boolean applyRandom;
	public boolean applyRegLoBound;
	public boolean applyRegHiBound;
	public ConsonanceCategory newCC;
	public boolean stay;
	public boolean resolve;
	/**
	 * Semitone increment for the non-resolve search; zero makes apply derive a sign and store it
	 * here, so later calls and writeXml see the derived value.
	 */
	public int step;
	/**
	 * Incremented on each match that placed a weight; nothing here resets it.
	 */
	public int hitCount;
	public int lastInterval;
	private ResolverRuleSet owner;
	public int index;
	/**
	 * Passed to the owner's listeners on a hit; stays -1 unless assigned elsewhere.
	 */
	public int ruleId;

	/**
	 * Builds a rule from a rule element, starting from the same defaults as the other constructor
	 * before reading attributes.
	 */
	ResolverRule(ResolverRuleSet set, Node par, int idx)
	{
		owner = set;
		Node n = par;
		lastOnCc = ConsonanceCategory.SCALE;
		lastOffCc = ConsonanceCategory.SCALE;
		lastDirection = Direction.SAME;
		newDirection = 0;
		randomThreshold = 0.5d;
		tryNextRule = false;

		regLoBound = 0.0d;
		regHiBound = 1.0d;

		applyRandom = false;
		applyRegLoBound = false;
		applyRegHiBound = false;

		this.newCC = ConsonanceCategory.SCALE;

		ruleId = -1;
		this.index = idx;

		String s = XmlUtil.getAttribute(n, RAND_TAG);
		// A present attribute both enables its test and supplies its value; an absent one leaves
		// the test off and the default value in place.
		applyRandom = s != null;
		if(applyRandom)
			this.randomThreshold = Double.parseDouble(s);

		s = XmlUtil.getAttribute(n, REG_HI_BOUND_TAG);
		applyRegHiBound = s != null;
		if(applyRegHiBound)
			this.regHiBound = Double.parseDouble(s);

		s = XmlUtil.getAttribute(n, REG_LO_BOUND_TAG);
		applyRegLoBound = s != null;
		if(applyRegLoBound)
			this.regLoBound = Double.parseDouble(s);

		s = XmlUtil.getAttribute(n, LAST_DIR_TAG);
		// A missing attribute becomes null, which apply treats as matching any value.
		lastDirection = (s != null) ? Direction.fromString(s) : null;
		s = XmlUtil.getAttribute(n, LAST_OFF_CC_TAG);
		lastOffCc = (s != null) ? ConsonanceCategory.fromName(s) : null;
		s = XmlUtil.getAttribute(n, LAST_ON_CC_TAG);
		lastOnCc = (s != null) ? ConsonanceCategory.fromName(s) : null;

		s = XmlUtil.getAttribute(n, NEW_CC_TAG);
		if(s != null)
			this.newCC = ConsonanceCategory.fromName(s);

		s = XmlUtil.getAttribute(n, NEW_DIR_TAG);
		if(s != null)
			this.newDirection = Integer.parseInt(s);

		// Boolean.parseBoolean(null) is false, so a missing resolve, stay or try-next attribute
		// reads as false. step has no default: if it is missing, Integer.parseInt throws
		// NumberFormatException.
		this.resolve = Boolean.parseBoolean(XmlUtil.getAttribute(n, RESOLVE_TAG));
		this.stay = Boolean.parseBoolean(XmlUtil.getAttribute(n, STAY_TAG));
		this.step = Integer.parseInt(XmlUtil.getAttribute(n, STEP_TAG));
		this.tryNextRule = Boolean.parseBoolean(XmlUtil.getAttribute(n, TRY_NEXT_TAG));
	}

	// returns true when the next rule should be tried: the rule did not match,
	// or it matched and tryNextRule is set
	public boolean apply(Direction newDir, int actPitch, ConsonanceCategory lastOnCc,
		ConsonanceCategory lastOffCc, double hpr, PitchOps psvt, OptionLeg[] factors)
	{
		boolean match = true;

		// Captured before matching and returned on a match, so the caller keeps scanning only when
		// this rule chains.
		boolean chainTest = this.tryNextRule;

		// A null condition field is a wildcard, otherwise the incoming value must equal it. The
		// lastOnCc and lastOffCc parameters shadow the fields, which is why the fields are reached
		// through this.
		match = (match && ( !(this.lastDirection != null && !this.lastDirection.equals(newDir)) ));
		match = (match && ( !(this.lastOnCc != null && !this.lastOnCc.equals(lastOnCc)) ));
		match = (match && ( !(this.lastOffCc != null && !this.lastOffCc.equals(lastOffCc)) ));

		// Both bounds are strict: with regLoBound 0.2, an hpr of 0.2 fails and 0.21 passes.
		match = match && ((regLoBound < hpr) || !applyRegLoBound);
		match = match && (applyRegHiBound && (hpr < regHiBound) || !applyRegHiBound);
		// Because of && short-circuiting, the random draw happens only when every earlier test
		// passed.
		match = match && (!applyRandom || (Math.random() < this.randomThreshold));

		if(!match)
			return true;

		int pitch = -1;

		// stay takes precedence over resolve, and resolve over the stepping search.
		if(this.stay)
			pitch = actPitch;
		else if(resolve)
			pitch = psvt.applyCategory(actPitch, newCC);
		else
		{
			// Example: with newDirection 3 the step becomes -1 whatever the move; with
			// newDirection 2 and newDir UP it becomes +1.
			if(this.step == 0)
				this.step = (this.newDirection == DIR_DOWN_SECOND && newDir.equals(Direction.UP)) ||
					this.newDirection == DIR_NONE ? 1 : -1;
			assert(this.step != 0) : "step=" + step;
			// The search starts one step past actPitch, so actPitch itself is never chosen here.
			int np = actPitch + step;

			while(true)
			{
				// Steps on while compareLevel against newCC is negative and stops at the first
				// pitch where it is zero or above.
				int c = psvt.categoryAt(np).compareLevel(newCC);
				if(c < 0)
				{
					np += step;
					continue;
				}
				break;
			}
			pitch = np;
		}

		// An out-of-range pitch is replaced by computeWith, started from 0 with direction 1 or
		// from 127 with direction -1. This keeps the factors index within 0..127 as long as
		// computeWith returns a value in that range.
		if(pitch < 0)
			pitch = psvt.computeWith(0, 1, ConsonanceCategory.TRIAD, 0);
		else
			if(pitch > 127)
				pitch = psvt.computeWith(127, -1, ConsonanceCategory.TRIAD, 0);

		// factors is indexed directly by pitch, so it needs an entry for every pitch that can come
		// out above.
		factors[pitch].addAmount(true, 1.0d);
		hitCount++;
		owner.fireRuleApplied(1, pitch, this.ruleId);

		return chainTest;
	}

	/**
	 * Optional tests and wildcard conditions are written only when set, so reading the element
	 * back disables them or restores null; the remaining attributes are always written.
	 */
	public void writeXml(Document doc, Element par)
	{
		Element r = doc.createElement(RULE_TAG);
		par.appendChild(r);
		// rand only written if tested during match
		if(this.applyRandom)
			r.setAttribute(RAND_TAG, Double.toString(this.randomThreshold));

		if(this.applyRegHiBound)
			r.setAttribute(REG_HI_BOUND_TAG, Double.toString(this.regHiBound));
		if(this.applyRegLoBound)
			r.setAttribute(REG_LO_BOUND_TAG, Double.toString(this.regLoBound));

		if(this.lastDirection != null)
			r.setAttribute(LAST_DIR_TAG, this.lastDirection.toString());
		if(this.lastOnCc != null)
			r.setAttribute(LAST_ON_CC_TAG, this.lastOnCc.toString());
		if(this.lastOffCc != null)
			r.setAttribute(LAST_OFF_CC_TAG, this.lastOffCc.toString());

		r.setAttribute(NEW_CC_TAG, this.newCC.toString());
		r.setAttribute(NEW_DIR_TAG, Integer.toString(this.newDirection));
		r.setAttribute(RESOLVE_TAG, Boolean.toString(this.resolve));
		r.setAttribute(STAY_TAG, Boolean.toString(this.stay));
		r.setAttribute(STEP_TAG, Integer.toString(this.step));
		r.setAttribute(TRY_NEXT_TAG, Boolean.toString(this.tryNextRule));
	}

	@Override
	public String toString()
	{
		return "ResolverRule [lastOnCC=" + lastOnCc + ", lastOffCC=" +
			lastOffCc + ", lastDirection=" + lastDirection + ", newDirection=" + newDirection + ", randomThreshold=" +
			randomThreshold + ", tryNextRule=" + tryNextRule + ", regLoBound=" + regLoBound + ", regHiBound=" + regHiBound +
			", lastInterval=" + lastInterval + ", applyRandom=" + applyRandom + ", applyRegLoBound=" + applyRegLoBound +
			", applyRegHiBound=" + applyRegHiBound + ", newCC=" + newCC + ", stay=" + stay + ", resolve=" + resolve + ", step=" +
			step + "]";
	}
}

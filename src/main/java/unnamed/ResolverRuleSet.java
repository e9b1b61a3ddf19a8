/*
 * Ordered list of ResolverRules for a chord player part, plus a fallback Resolver chosen by mode.
 * resolve reads the pivot pitch, last categories, direction and hpr from the segment and offers
 * them to each rule in turn. If every rule passes on, the fallback resolver's pitch gets the
 * weight instead. Rule hits and fallbacks are reported to registered ValueListeners by id.
 * writeXml stores the mode as an attribute and the rules under a rules-list child, which is the
 * layout the node constructor reads back.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ResolverRuleSet
{
	private ChordPlayerPart owner = null;
	/**
	 * resolve holds this list's monitor while scanning it.
	 */
	public List rules = new ArrayList(1);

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

	private static int DIR_NONE = 0;
	private static int DIR_UP_FIRST = 1;
	private static int DIR_DOWN_SECOND = 2;
	private static int DIR_UP = 3;

	public int lowerRegister;
	public int upperRegister;

	public Resolver resolver;

	private static final String LAST_LINE_ALGO_TAG = "last-line-algo";

	public ResolverMode type;

	/**
	 * The mode goes on par itself, not on the rules-list child; type must be set, as checked by
	 * the assertion.
	 */
	public void writeXml(Document doc, Element par)
	{
		assert(type != null) : "no type";
		par.setAttribute(LAST_LINE_ALGO_TAG, type.toString());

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
	 * A null node keeps the defaults from the base constructor. Rules get indices 0, 1, 2 in
	 * document order.
	 */
	private void readRules(Node n)
	{
		if(n == null)
			return;

		Node rl = XmlUtil.getChild(n, ResolverRuleSet.RULES_LIST_TAG);

		Iterator it = XmlUtil.getChildren(rl, RULE_TAG).iterator();
		int idx = 0;
		while(it.hasNext())
		{
			Node n2 = (Node) it.next();

			ResolverRule r = new ResolverRule(this, n2, idx++);
			rules.add(r);
		}

		String s = XmlUtil.getAttribute(n, LAST_LINE_ALGO_TAG);
		// Comparing from the constant side makes a missing attribute choose SimpleResolver rather
		// than throw.
		if(ResolverMode.Derived.toString().equals(s))
			resolver = new HiPiResolver(owner);
		else
			resolver = new SimpleResolver(owner);
		type = resolver.getType();
	}

	public ResolverRuleSet(ChordPlayerPart parent)
	{
		owner = parent;
		resolver = new SimpleResolver(parent);
		type = ResolverMode.Simple;
	}

	public ResolverRuleSet(ChordPlayerPart parent, Node n)
	{
		// Defaults come first, so a missing node still leaves a Simple resolver and mode.
		this(parent);
		readRules(n);
	}

	/**
	 * Always builds a new resolver instance, even when the mode is unchanged.
	 */
	public void setType(ResolverMode type)
	{
		this.type = type;
		resolver = this.type == ResolverMode.Derived ? new HiPiResolver(owner) : new SimpleResolver(owner);
		System.out.println("new resolver type: " + type.toString());
	}

	/**
	 * The cast binds before the division: d1 = 15.9 gives 15 / 2 = 7. The upper bound is the
	 * midpoint of d2 and 127: d2 = 100 gives 113.5, truncated to 113. The results are then held to
	 * at least 7 and at most 120.
	 */
	public void setRegisterBounds(double d1, double d2)
	{
		lowerRegister = (int) d1 / 2;
		upperRegister =
			(int) ((d2 + ((127 - d2) / 2)));

		if(lowerRegister < 7)
			lowerRegister = 7;
		if(upperRegister > 120)
			upperRegister = 120;
	}

	public void resolve(TrailPoint cg, TrailPoint seg, PolyPlayer pl, PitchOps psvt, OptionLeg[] factors)
	{
		int pivot = AccentPosition.forBeat(seg).strike.semitones;
		ConsonanceCategory lastOnCC = OnCcDimension.read(seg).data;
		ConsonanceCategory lastOffCC = OffCcValue.forBeat(seg).value;
		Direction nextDirection = Direction.forBeat(seg);

		TrailPoint lastStrike = cg.previousStrike();
		// With assertions on, checks that the previous strike before cg has the same accent pitch
		// as the segment.
		assert(AccentPosition.forBeat(lastStrike).strike.semitones == pivot);

		HprDimension hpr = HprDimension.read(seg);
		double v = hpr.value;
		// a rule that applied without asking for the next one ends the resolution
		synchronized(rules)
		{
			Iterator it = rules.iterator();
			while(it.hasNext())
			{
				ResolverRule r = (ResolverRule) it.next();
				// apply returns false only for a match that does not chain.
				if(!r.apply(nextDirection, pivot, lastOnCC, lastOffCC, v, psvt, factors))
					return;
			}
		}
		// all rules passed on: fall back to the resolver
		int np = resolver.resolve(cg, seg, pl, psvt);
		assert(np >= 0 && np < 128) : "Adding weight to newP:" + np;
		// factors needs 128 entries, since the fallback pitch indexes it directly.
		factors[np].addAmount(true, 1.0d);
		// Only ruleId reaches listeners, so a fallback shows as id -1, the same as a rule whose id
		// was never assigned.
		this.fireRuleApplied(0, np, -1);
	}

	public void fireRuleApplied(int type, int newp, int ruleId)
	{
		if(listeners != null)
		{
			Iterator it = listeners.iterator();
			while(it.hasNext())
			{
				ValueListener l = (ValueListener) it.next();
				l.onIndex(ruleId);
			}
		}
	}

	public void fireReset()
	{
		if(listeners != null)
		{
			Iterator it = listeners.iterator();
			while(it.hasNext())
			{
				ValueListener l = (ValueListener) it.next();
				l.onReset();
			}
		}
	}

	public void addListener(ValueListener l)
	{
		if(listeners == null)
			listeners = new ArrayList(1);
		listeners.add(l);
	}

	/**
	 * The list is dropped once it is empty, so the fire methods' null check covers the case with
	 * no listeners.
	 */
	public void removeListener(ValueListener l)
	{
		if(listeners != null)
		{
			listeners.remove(l);
			if(listeners.size() == 0)
				listeners = null;
		}
	}

	public ArrayList listeners;

	private static int STATE_NONE = 0;
	private static int STATE_ACTIVE = 1;

	/**
	 * Resets only the resolver; the rules' hitCount and any derived step values stay as they are.
	 */
	public void reset()
	{
		assert resolver != null : "no resolver";
		resolver.reset();
	}

	public ResolverMode getType()
	{
		return this.type;
	}
}

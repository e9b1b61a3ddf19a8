/*
 * A melodic part that builds seven TreeRoot rule trees in initRules, each pairing a pattern of
 * score dimensions with an operator, and all sharing sonSet. Each public method asks one tree to
 * add weights for a trail point into an accumulator or options list. The trees are null until
 * initRules runs, so it must come before any of these calls. Most methods skip when the part state
 * is not positive and stop at the first cycle signature that yields weight. thin, stretch and
 * applyTimbre try level 2 across all signatures before they fall back to level 1.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class SonNode extends MelodicPart {
	public SonSet sonSet;
	public TreeRoot fillOp, thinOp, sanitizeOp;
	private TreeRoot pruneOp, spreadOp, compactOp, stretchOp;

	private StcSet ruleSet = new StcSet();
	public SonNode(Tune t, String fn, Node np, MidiOutManager mo) {
		super(t, fn, np, mo);
	}
	/**
	 * Skipped when the part state is not positive. Tries each cycle signature in order until the
	 * accumulator is full. With assertions on, it must end full.
	 */
	public final void fill(Player w, TrailPoint tMp, WeightedAccumulator wa) {
		if (state.value <= 0){
			return;
		}
		long[] signatures = getCycleSignatures();
		// Clearing first makes hasWeight reflect only what this call adds.
		wa.reset();
		for (int i = 0; i < signatures.length; i++) {
			if (wa.hasWeight())
				break;
			fillOp.addWeights(w, this, getTrack(), tMp, 2, signatures[i], false, wa);
		}
		assert wa.hasWeight() : "Nothing added"; 
	}
	public final void thin(Player w, TrailPoint tMp, WeightedAccumulator wa) {
		if (state.value <= 0){
			return;
		}
		long[] signatures = getCycleSignatures();
		wa.reset();
		// Level 2 is tried with every signature, and level 1 only if level 2 added nothing.
		for (int j = 2; j > 0; j--) {
			if (wa.hasWeight())
				break;
			for (int i = 0; i < signatures.length; i++) {
				if (wa.hasWeight())
					break;
				thinOp.addWeights(w, this, getTrack(), tMp, j, signatures[i], false, wa);
			}
		}
	}
	/**
	 * No state check and no reset here, so weight already in wa stops the loop before any tree
	 * call.
	 */
	public final void spread(TrailPoint tMp, WeightedAccumulator wa) {
		long[] signatures = getCycleSignatures();
		for (int i = 0; i < signatures.length; i++) {
			if (wa.hasWeight())
				break;
			spreadOp.addWeights(null, this, track, tMp, 1, signatures[i], false, wa);
		}
	}
	/**
	 * Same as spread, but with the offset bounds operator.
	 */
	public final void compact(TrailPoint tMp, WeightedAccumulator wa) {
		long[] signatures = getCycleSignatures();
		for (int i = 0; i < signatures.length; i++) {
			if (wa.hasWeight())
				break;
			compactOp.addWeights(null, this, track, tMp, 1, signatures[i], false, wa);
		}
	}
	/**
	 * Adds this part's transition-type votes to the list through sanitizeOp. Skipped when the part
	 * state is not positive; only the first cycle signature is used.
	 */
	public final void addTransOptions(Player w, TrailPoint tMp, OptionsList ol) {
		if (state.value <= 0){
			return;
		}
		long[] signatures = getCycleSignatures();
		// An empty signature array would throw at index 0.
		sanitizeOp.addWeights(w, this, track, tMp, 1, signatures[0], false, ol);
	}
	public final void stretch(Player w, TrailPoint tMp, WeightedAccumulator wa) {
		if (state.value <= 0){
			return;
		}
		long[] signatures = getCycleSignatures();
		wa.reset();
		for (int j = 2; j > 0; j--) {
			if (wa.hasWeight())
				break;
			for (int i = 0; i < signatures.length; i++) {
				if (wa.hasWeight())
					break;
				stretchOp.addWeights(w, this, track, tMp, j, signatures[i], false, wa);
			}
		}
	}

	@Override public final void applyTimbre(Player w, TrailPoint tMp, 
											AverageAccumulator res) {
		if (state.value <= 0){
			return;
		}
		res.reset();
		long[] signatures = getCycleSignatures();
		// Same level-2-then-level-1 search as thin, written with the stop test in the loop
		// conditions.
		for (int j = 2; !res.hasWeight() && j > 0; j--) {
			for (int i = 0; !res.hasWeight() && i < signatures.length; i++) {
				pruneOp.addWeights(w, this, track, tMp, j, signatures[i], false, res);
			}
		}
	}

	@Override
	public void saveState(Document doc, Element parent) {
		super.saveState(doc, parent);
	}

	private static void runSelfTest() {
		DebugUtil.stop();
	}

	private SonSet assertInvariants() {
		return sonSet;
	}

	@Override
	public void initRules() {
		super.initRules();
		// The trees receive whatever sonSet holds at this moment, so it should be assigned before
		// initRules.
		SonSet ms  = sonSet;
		// pruneOp and thinOp share the velocity-then-pedal pattern and differ only in operator.
		pruneOp = new TreeRoot(new PatternSequence(new ScoreDimension[]{velocityProcessor, pedalProcessor},
				new ScoreDimension[]{}), 1, 2, new FscOperator(),
				getTune(), ms);
		thinOp = new TreeRoot(new PatternSequence(new ScoreDimension[]{velocityProcessor, pedalProcessor},
				new ScoreDimension[]{}), 1, 2, new FeLimitOperator(),
				getTune(), ms);
		// The fill pattern lists pedal before velocity, and its first integer argument is 2
		// instead of 1.
		fillOp = new TreeRoot(new PatternSequence(new ScoreDimension[]{pedalProcessor, velocityProcessor},
				new ScoreDimension[]{}), 2, 2, new FeOperator(),
				getTune(), ms);
		sanitizeOp = new TreeRoot(new PatternSequence(new ScoreDimension[]{noteProcessor},
				new ScoreDimension[]{}), 1, 1, new HarmonicStepStrategy(),
				getTune(), ms);
		spreadOp = new TreeRoot(new PatternSequence(new ScoreDimension[]{pedalProcessor},
				new ScoreDimension[]{}), 1, 1, new BoundsNode(),
				getTune(), ms);
		compactOp = new TreeRoot(new PatternSequence(new ScoreDimension[]{pedalProcessor},
				new ScoreDimension[]{}), 1, 1, new BoundsOffsetNode(),
				getTune(), ms);
		// stretchOp reads this part's own ruleSet, a fresh StcSet, instead of a shared processor.
		stretchOp = new TreeRoot(new PatternSequence(new ScoreDimension[]{ruleSet, pedalProcessor},
				new ScoreDimension[]{}), 1, 2, new ArrayValueNode(),
				getTune(), ms);

	}
	private static void noOp() {

	}
}

/*
 * Builds ScaleStep transitions between chords and scale chords for the tune held in a
 * ProjectContext, and attaches strike timings taken from the tune's chord sequence part. populate
 * pairs every library chord with every scale chord, filters each pair through the placement rule's
 * interval, count and repeat checks, and adds the survivors to a modulation interval.
 * applySelection does the same for one pair picked in a TransitionChooser. The no-argument
 * constructor leaves context null, so it must be assigned before the other methods run.
 */
package unnamed;

import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

public class PlacementController
{
	public ProjectContext context;
	public PlacementController() {
		super();
	}
	public PlacementController(ProjectContext ctx) {
		this();
		this.context = ctx;
	}
	public String formatFirst(ScaleStep seg) {
		List<Integer> first = this.getContext().findPlacements(seg.weightString(), seg.getDescription());
		// Only the first placement is shown; an empty result gives an empty string.
		if (first.size() > 0) {
			return first.get(0).toString();  
		}
		return "";
	}
	public void applySelection(ModulationMapManager modMap, TransitionChooser chooser) {
		// Both combo selections are cast directly, so the boxes must hold ScaleChoice and
		// ChordEntry items.
		ScaleChoice toChord = (ScaleChoice)chooser.toBox.getSelectedItem();
		ScaleChord sc = toChord.chord;
		ChordEntry fromChord = (ChordEntry)chooser.fromBox.getSelectedItem();
		ScaleStep step = new ScaleStep(fromChord.chord, sc);
		long[] timingPattern = this.getStore().csPart.strikesFor(step.getDescription(), true);
		step.timingPattern = timingPattern;
		modMap.addVamp(step, true);
		this.context.tune.setContextFlag(true);
	}
	public Tune getStore() {
		return this.context.tune;
	}
	public MainFrame getOptions() {
		return this.context.frame;
	}
	/**
	 * One ScaleChoice per library scale chord, in library order, all sharing the given tonality.
	 */
	public JComboBox createComboBox(ModalTonality tone) {
		Vector<ScaleChoice> list = new Vector<ScaleChoice>();
		for(final ScaleChord sc : (List<ScaleChord>) ChordScaleLibrary.getScaleChords()) {
			list.add(new ScaleChoice(sc, tone, this.context));
		}
		final JComboBox box = new JComboBox(list);
		return box;
	}
	public void addIfAbsent(Chord chord, ScaleChord sc, ModulationInterval modCase, boolean requireAuthenticOnset) {
		final ScaleStep step = new ScaleStep(chord, sc);
		// Timings and the onset flag are set only on a newly added step; an equal step already
		// present keeps its own values.
		if (!(modCase.steps.contains(step))) {
			modCase.addStep(step);
			long[] timingPattern = this.getStore().csPart.strikesFor(step.getDescription(), true);
			step.timingPattern = timingPattern;
			step.requireAuthenticOnset = requireAuthenticOnset;
		}
	}
	public boolean hasPlacements(Chord chord, boolean noModulation) {
		final long[] placements = getStore().csPart.strikesFor(chord, noModulation);
		// A null array and an empty array both count as no placements.
		if ((placements == null) || placements.length <= 0) {
			return false;
		} else {
			return true;
		}
	}
	public ProjectContext getContext() {
		return this.context;
	}
	public void populate(ModulationInterval modCase) {
		final ChordPlacementRule rule = getDefaults();
		final ProjectContext ctx = getContext();
		for (Chord chord: (List<Chord>) ChordScaleLibrary.getChords()) {
			for (ScaleChord sc: (List<ScaleChord>) ChordScaleLibrary.getScaleChords()) {
				List<Integer> ends = ctx.findPlacements(chord, sc);
				boolean allowed = true;
				if (rule.modCheck) {
					// Adding 24 keeps the sum non-negative before the modulo; for example, roots 2
					// and 9 with interval 0 give (24+2-9)%12 = 5, which passes.
					final int interval = (24 + chord.root - sc.chord.root - modCase.interval) % 12;
					allowed = (5 <= interval) && (interval <= 7); 
				}
				if (allowed && rule.countCheck) {
					allowed = ctx.findPlacements(chord, sc).size() > 0;
				}
				if (allowed && rule.repeatCheck) {
					allowed = repeatCheck(ctx, sc, chord);
				}
				if (allowed) {
					// When countCheck is on, this flag is always true, since ends holds the same
					// placements that check required.
					addIfAbsent(chord, sc, modCase, ends.size() > 0);
				}
			}
		}
	}
	/**
	 * true when a struck occurrence of the scale chord starts after an occurrence
	 * of the chord ends, both at the same position within one of the cycles
	 */
	private boolean repeatCheck(final ProjectContext ctx, final ScaleChord fromChord, final Chord toChord) {
		Tune tune = ctx.tune;
		final ChordSequencePart csPart = tune.csPart;
		final ScaleChordTrack seqChords = csPart.oTrail;
		final long[] cycles = csPart.getCycleSignatures();
		// Every point whose chord matches toChord is compared against every point of the same
		// track.
		for (TrailPoint starting: (Iterable<TrailPoint>) seqChords) {
			if (ChordIndex.readFrom(starting).index == toChord.id) {
				for (TrailPoint fromLoop: (Iterable<TrailPoint>) seqChords) {
					ScaleChordValue vScale = ScaleChordValue.fromParam(fromLoop);
					if ((vScale.chord == fromChord) && Strike.strikeAt(fromLoop).value) {
						final long onsetPos = OnsetPosition.fromSegment(fromLoop).ticks.ticks;
						final long offsetSPos = OffsetPosition.fromSegment(starting).ticks.ticks;
						for (final long firstPulse: cycles) {
							// With a cycle of 16, an onset at 40 and an offset at 8 both leave 8,
							// and since 8 < 40 the check returns true.
							if ((onsetPos % firstPulse) == (offsetSPos % firstPulse)) {
								if (offsetSPos < onsetPos) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	public ChordPlacementRule getDefaults() {
		Workbench settings = this.context.workbench;
		// The rule comes from a static Workbench factory on each call.
		return Workbench.createChordPlacementRule();
	}
}

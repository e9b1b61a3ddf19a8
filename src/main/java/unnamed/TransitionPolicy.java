/*
 * Placement controller that decides which chord-to-scale steps a modulation interval offers and
 * records the user's choice of one. populate walks every chord against every scale chord, applies
 * the checks enabled in the default placement rule, and passes survivors to addIfAbsent, which
 * adds each step at most once and attaches its timing from the tune's chord sequence part.
 * applySelection turns the chooser's two selections into a step and hands it to the manager.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

public final class TransitionPolicy extends PlacementController
{

	private ProjectContext sessionCore;

	public TransitionPolicy(ProjectContext sessionCore2) {
		// Stores the session in the inherited context field that every getter here reads.
		context = sessionCore2;
	}

	@Override
	public final String formatFirst(ScaleStep step) {
		String itemName = "";
		List placements = getContext().findPlacements(step.weightString(),
				step.getDescription());
		if (placements.size() > 0) {
			itemName = ((Integer) placements.get(0)).toString();
		}
		return itemName;
	}

	/**
	 * Both boxes must have a selection of the expected type. Timing is looked up with the strict
	 * flag set before the step is added, and the store's context flag is then set to true.
	 */
	@Override
	public final void applySelection(ModulationMapManager manager,
			TransitionChooser chooser) {
		{
			ScaleChoice toItem = (ScaleChoice)
					chooser.toBox.getSelectedItem();
			ScaleChord toScale =
					toItem.getChord();
			
			ChordEntry selected = 
					(ChordEntry) chooser.fromBox.getSelectedItem();
			Chord fromChord =
					selected.chord;		
			ScaleStep step = 
					new ScaleStep(fromChord, toScale);
			step.timingPattern =
					getStore().csPart.strikesFor(
							step.getDescription(), true);		
			manager.addVamp(step, true);
			getStore().setContextFlag(true);
		}
	}
	@Override
	public final Tune getStore() {
		return getContext().tune;
	}
	@Override
	public final MainFrame getOptions() {
		return getContext().frame;
	}
	@Override
	public final JComboBox createComboBox(ModalTonality key) {
		Vector scaleEntries = new Vector();
		List d = ChordScaleLibrary.getScaleChords();
		for (Iterator it = d.iterator(); it.hasNext();) {
			scaleEntries.add(
					new ScaleChoice((ScaleChord) it.next(),
							key, context));
		}
		JComboBox scaleBox = new JComboBox(scaleEntries);
		return scaleBox;
	}

	/**
	 * Relies on ScaleStep equality to find duplicates; timing and the authentic-onset flag are set
	 * only on a newly added step.
	 */
	@Override
	public final void addIfAbsent(Chord intRep, ScaleChord normalForm,
			ModulationInterval interval, boolean hasPlacements) {
		ScaleStep derivedStep = new ScaleStep(intRep,
				normalForm);
		if (!interval.steps.contains(derivedStep)) {
			interval.addStep(derivedStep);
			derivedStep.timingPattern =
					getStore().csPart.strikesFor(
							derivedStep.getDescription(), true);				
			derivedStep.requireAuthenticOnset = hasPlacements;
		}
	}
	@Override
	public final boolean hasPlacements(Chord chord, boolean strict) {
		long[] timing = getStore().csPart.strikesFor(chord, strict);
		if (timing != null && timing.length > 0)
			return true;
		else
			return false;
	}
	@Override
	public final ProjectContext getContext() {
		return context;
	}
	@Override
	public final void populate(ModulationInterval interval) {
		ChordPlacementRule policy = getDefaults();
		ProjectContext context = getContext();
		List chords = ChordScaleLibrary.getChords();
		for (Iterator iter = chords.iterator(); iter
				.hasNext();) {
			Chord intRep =
					(Chord)
							iter.next();
			List scaleChords =
					ChordScaleLibrary.getScaleChords();
			for (Iterator iterator =
					scaleChords.iterator(); iterator.hasNext();) {
				ScaleChord normalForm =
						(ScaleChord) iterator
								.next();
				boolean doAdd;
				List placements = context
						.findPlacements(intRep, normalForm);
				doAdd  = true;
				// Keeps a pair only when the chord root lies 5 to 7 semitones above the scale
				// chord root plus the interval. Example: chord root 2, scale root 9, interval 0
				// gives 2+24-9-0=17, and 17%12=5, which is kept. The added 24 keeps the remainder
				// non-negative while the scale root and interval together stay at most 24.
				if (policy.modCheck) {
				    int offset =
							intRep.root + 24;
					offset -= normalForm.chord.root;
					offset -= interval.interval;
					offset = offset % 12;
					doAdd = 5 <= offset
							&& offset <= 7;
				}
				// Repeats the placement lookup already held in placements.
				if (policy.countCheck)
					doAdd = doAdd
							&& context
									.findPlacements(intRep, normalForm).size() > 0;
				// Passes only when some trail point for this chord is followed by a struck point
				// for this scale chord. The struck point must come after the source's offset and
				// share its phase modulo at least one cycle length. Example: base 480, target
				// 1440, cycle 960 gives 480 on both sides, so it matches.
				if (policy.repeatCheck) {
                    Tune store = context
							.tune;
					long[] beats =
							store.csPart.getCycleSignature().cycles;
					ChordSequencePart part = store.csPart; 
					ScaleChordTrack entries = part.oTrail;
					boolean sourcePlaced = false;
					{
						for (Iterator iterator1 = entries
								.iterator(); iterator1
								.hasNext();) {
							TrailPoint source =
									(TrailPoint) iterator1
											.next();
							{
								if (ChordIndex
										.readFrom(source).index == intRep.id) {
									for (Iterator targetIter =
											entries.iterator(); targetIter
											.hasNext();) {
										TrailPoint target =
												(TrailPoint) targetIter
														.next();
										ScaleChordValue scaleChordValue =
												ScaleChordValue.fromParam(target);
										// Scale chords are compared by identity, so the library
										// must hand out the same instances that the trail points
										// resolve to.
										if (scaleChordValue.chord == normalForm) {
											Strike value =
													Strike.strikeAt(target);
											if (value.value) {
												OnsetPosition targetPos =
														OnsetPosition
																.fromSegment(target);

												long upperPos =
														targetPos.ticks.ticks;
												long basePos
												=
														OffsetPosition
																.fromSegment(source).ticks.ticks;
												boolean fromEarlier =
														basePos < upperPos;
												boolean phaseMatch =
														false;
												long[] arr =
														beats;
												for (int j =
														0, e =
																arr.length; j < e; j++) {
													long cyc =
															arr[j];
													if (upperPos
															% cyc == basePos
															% cyc)
														phaseMatch =
																true;
													if (phaseMatch)
														break;
												}
												if (fromEarlier
														&& phaseMatch) {
													sourcePlaced =
															true;
													break;
												}
											}
										}
									}
									// Stops scanning sources once any one of them matches.
									if (sourcePlaced)
										break;
								}
							}
						}
					}
					doAdd = doAdd && sourcePlaced;
				}
				// hasPlacements comes from the lookup made before the checks, whatever countCheck
				// decided.
				if (doAdd) {
					addIfAbsent(intRep, normalForm, interval,
							placements.size() > 0);
				}
			}
		}
	}

	private ChordPlacementRule getPolicy() {
		ChordPlacementRule policy;
		policy = Workbench.createChordPlacementRule();
		return policy;
	}
}

/*
 * Builds, for one chord and one scale, a table of twelve CsNote degrees, one per pitch class, and
 * marks each degree with a scale function, a root-connection code (RCC), a maximum consonance
 * category, a chord function and a neighbour flag. Each of the three public constructors ends by
 * calling init, which runs its passes in a fixed order because each pass reads what the earlier
 * ones set: scale functions from ScFunc.groups relative to the chord root, then fillRemaining for
 * RCCs, then assignMaxCC, then buildChordFunction, then the flags. The chord and generic scale are
 * either registered with ChordScaleLibrary or looked up there, and the accessors read the degree
 * table by pitch class. Instances compare, and are equal, by chord first and generic scale second;
 * writeXml stores only the index, chord id and scale id, which the Node constructor reads back.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A ScaleChord represents
 * a harmonic context and a scale to complete
 * it.
 */
public class ScaleChord implements Countable, Comparable {


	private static double toleranceG = 0.999, toleranceH = 0.999;

	private static final int MAX_PITCH = 127, MIN_PITCH = 0, NO_PITCH = -99999;

	/**
	 * Name of the element that writeXml creates.
	 */
	private static String TAG = "scale-chord";

    /**
     * XML attribute for the id of the chord
     */
    private static final String CHORD_ATTR = "chord";

	/**
	 * XML attribute for the id of the scale.
	 */
	private static final String
			SCALE_ATTR = "scale";

    /**
     * XML attribute for the index of the ScaleChord in the library.
     */
    private static final String
			ID_ATTR = "id";

	/**
	 * True when the JVM runs without assertions for this class; the checks below are written as
	 * !assertionsDisabled && condition, so they throw AssertionError only when assertions are
	 * enabled.
	 */
	static final boolean assertionsDisabled = !ScaleChord.class.desiredAssertionStatus();

	/**
	 * Chord this scale chord is built around; its root is the offset that turns the root-relative
	 * entries of ScFunc.groups and RootCodes.connections into absolute pitch classes.
	 */
	public Chord chord;

    /**
     * Index of the ScaleChord in the library.
     */

    public int index = -1;

	    /**
	     * Degree table with one CsNote per pitch class; init annotates it in place, and the
	     * accessors index pitches.degrees directly with a pitch class from 0 to 11.
	     */
	    public HfScale pitches;
	/**
	 * Scale in generic form; compareScaleChord compares it only when the chords compare equal, and
	 * writeXml stores its scaleId.
	 */
	public IdentifiedScale genericScale;
	public boolean valid;


	private void assignVoices(CsNote[] notes) {
		final int[][] groups=ScFunc.groups;

        CsNote[] degrees = notes;
		// keep track of the note registered for each scale function:
		CsNote[] roots = new CsNote[notes.length];
		if (!assertionsDisabled && chord == null)
			throw new AssertionError("no HF!");
		final int FCValue = chord.root;

		// find chord tones, set scale functions and register them as roots;
		// failing that, use tones in scale or in the chromatic scale
		for (int f = 0; f < 7; f++) {
			for (int p = 0; p < groups[f].length; p++) {
				int at = (groups[f][p] + FCValue) % 12;

					if (degrees[at].inChord)
					if (degrees[at].lacksScaleFunction())
						if (roots[f] == null) {
							degrees[at].setScaleFunction(f, 0);
							roots[f] = degrees[at];
						}
			}

			if (roots[f] == null) {
				for (int p = 0; p < groups[f].length; p++) {
					int at = (groups[f][p] + FCValue) % 12;
					if (degrees[at].inScale)
							if (degrees[at].lacksScaleFunction())
							if (roots[f] == null) {
								degrees[at].setScaleFunction(f, 0);
								roots[f] = degrees[at];
							}
				}

				if (roots[f] == null) {
					for (int p = 0; p < groups[f].length; p++) {
						int at = (groups[f][p] + FCValue) % 12;
						{
							if (degrees[at].lacksScaleFunction())
								if (roots[f] == null) {
									degrees[at].setScaleFunction(f, 0);
									roots[f] = degrees[at];
								}
						}
					}
				}
			}
		}

		for (int p = 0; p < 12; p++)
			if (degrees[p].lacksScaleFunction()) {
				// Each space inherits from the closest root
				// above or below
				boolean found = false;
				for (int depth = 0; depth < 4; depth++)
					if (  (!found)  )
						for (int grp = 0; grp < 7 && !found; grp++)
							{
								int gIndex = groups[grp].length - 1;
									gIndex = Math.min(gIndex, depth);

								int Vertex = (groups[grp][gIndex] + FCValue) % 12;
								if (p == Vertex)
									{
										{


                                            int unsignedDist = (p - ((roots[grp].rootDistance + FCValue) % 12));
                                            int signedDist = unsignedDist;

                                            if (Math.abs(unsignedDist) >= Math.abs(unsignedDist - 12) )
                                                signedDist = unsignedDist - 12;
                                            notes[p].setScaleFunction(grp, signedDist);

                                            found = true;
                        }


									}
							}
			}
		}

    /**
     * Copies only the chord and the same HfScale reference, so both objects share one degree
     * table; genericScale stays null, index stays -1, and init is not run again.
     */
    private ScaleChord(ScaleChord that) {
        super();

        chord= that.chord;
        pitches = that.pitches;

    }

	/**
	 * The chord root is the generic pitch of StrikeInfoPanel.minimum(harmPitches) in tonality T.
	 * Both pitch sets are converted to generic pitches, and the fields then hold whatever
	 * instances ChordScaleLibrary.addChord and addScale return.
	 */
	public ScaleChord(ModalTonality T, int[] harmPitches, int[] scalePitches) {
		super();

		{
			// start from tonality!
			int rtOfHP = T.genericPitchOf(StrikeInfoPanel.minimum(harmPitches));

			int[] genericHarmPitches = T.toGenericPitches(harmPitches);
			chord = new Chord(rtOfHP, genericHarmPitches);

			chord=ChordScaleLibrary.addChord(chord);

			genericScale = new IdentifiedScale(T
					.toGenericPitches(scalePitches));
			genericScale=ChordScaleLibrary.addScale(genericScale);

			// HfScale is built from the chord the library returned, so this step has to follow
			// addChord; init then annotates the degrees it creates.
			pitches = new HfScale(T, chord, scalePitches);

			init();
		}

	}

    /**
     * Must run once, after chord and pitches are set, because every pass indexes degrees by
     * (offset + chord.root) % 12.
     */
    private void init() {
        CsNote[] degrees = pitches.degrees;
        // keep track of the note registered for each scale function:
		CsNote[] roots = new CsNote[degrees.length];
		if (!assertionsDisabled && chord == null)
			throw new AssertionError("no HF!");

		// For each function f, up to three passes over groups[f] look, in this order, for a chord
		// tone, then a scale tone, then any tone; the first candidate that still lacks a scale
		// function becomes roots[f], at distance 0.
		final int[][] groups = ScFunc.groups;
		final int FCValue = chord.root;

		// find chord tones, set scale functions and register them as roots;
		// failing that, use tones in scale or in the chromatic scale
		for (int f = 0; f < 7; f++) {
			for (int p = 0; p < groups[f].length; p++) {
				// Example: with chord root 7 and a group entry of 9, the candidate pitch class is
				// (9 + 7) % 12 = 4.
				int at = (groups[f][p] + FCValue) % 12;
				{


						if (degrees[at].inChord)
							{
								// The lacksScaleFunction test stops one tone from being claimed by
								// two functions, and the roots[f] == null test stops f from taking
								// a second tone.
								if (degrees[at].lacksScaleFunction())
									if (roots[f] == null) {
										degrees[at].setScaleFunction(f, 0);
										roots[f] = degrees[at];
									}
							}
					}
			}

			// No free chord tone was found for f, so scale tones are tried next.
			if (roots[f] == null) {
				for (int p = 0; p < groups[f].length; p++) {
					int at = (groups[f][p] + FCValue) % 12;
						{

							if (degrees[at].inScale)
								{
									if (degrees[at].lacksScaleFunction())
										if (roots[f] == null) {
											degrees[at]
													.setScaleFunction(f, 0);
											roots[f] = degrees[at];
										}
								}

							}
				}
				// Last resort: any free pitch class among the candidates in groups[f].
				if (roots[f] == null) {
					for (int p = 0; p < groups[f].length; p++) {
						int at = (groups[f][p] + FCValue) % 12;
						{
							if (degrees[at].lacksScaleFunction())
								if (roots[f] == null) {
									degrees[at].setScaleFunction(f, 0);
									roots[f] = degrees[at];
								}
						}
					}
				}
			}
		}

		// Second stage: each pitch class still without a function is matched against the group
		// entries from shallow to deep. At depth d, function grp checks its entry at min(d, last
		// index), and functions are tried in order 0 to 6; the first match over depths 0 to 3
		// gives the tone that function, plus a signed offset from that function's registered tone.
		for (int p = 0; p < 12; p++)
			if (degrees[p].lacksScaleFunction()) {
				// Each space inherits from the closest root
				// above or below
				boolean found = false;
				for (int depth = 0; depth < 4; depth++)
					if (  (!found)  )
						for (int grp = 0; grp < 7 && !found; grp++)
							{
								int gIndex = groups[grp].length - 1;
									gIndex = Math.min(gIndex, depth);

                                int Vertex = (groups[grp][gIndex] + FCValue) % 12;
								if (p == Vertex)
									{
										{
                                            // The chord root is added to the registered tone's
                                            // rootDistance to get its pitch class. A positive
                                            // difference is then turned negative when going down
                                            // is at least as short: p = 11 against 1 gives 10, and
                                            // |10| >= |-2|, so the offset is -2; p = 6 against 0
                                            // ties at 6, so the offset is -6.
                                            int unsignedDist = (p - ((roots[grp].rootDistance + FCValue) % 12));
                                            int signedDist = unsignedDist;

                                            if (Math.abs(unsignedDist) >= Math.abs(unsignedDist - 12) )
                                                signedDist = unsignedDist - 12;
                                            degrees[p].setScaleFunction(grp, signedDist);

                                            found = true;
                                        }


									}
							}
			}

        // RCC assignment has to come after the scale-function stage and before assignMaxCC and
        // buildChordFunction; the closing assertion loop requires every degree to end with an
        // rccValue other than 99.
        fillRemaining();   // assigns RCCs

        // Generate maxCCs
        for (CsNote x : degrees) {
            x.assignMaxCC();
        }

        // Generate FCs
        for (int i = 0; i < 12; i++) {
            degrees[i].buildChordFunction();
        }

        // Generate flags
        for (int i = 0; i < 12; i++) {
            // A degree is flagged when its maxCC has compareLevel below zero against at least one
            // neighbour and the two neighbours do not compare equal. Example by level: prev 2,
            // current 1, next 3 is flagged; prev 2, current 1, next 2 is not.
            final ConsonanceCategory prev,
                    current,
                    next;
            // Neighbours wrap around the octave: for i = 0, (0 + 11) % 12 = 11, and for i = 11,
            // next is (11 + 13) % 12 = 0.
            prev = degrees[(i + 12 - 1) % 12].maxCC;
            next = degrees[(i + 12 + 1) % 12].maxCC;
            current = degrees[i].maxCC;


            boolean result = false;
                    {
                            if (current.compareLevel(prev) < 0 || current.compareLevel(next) < 0) {

                            if (prev.compareLevel(next) == 0) {

                            result= false;

                        } else {

                            result= true;
                        }
                    }

            }
            degrees[i].flagged = result;
        }

        // assertion:
        int i = 0;
        for (CsNote x : degrees) {
            // The message treats an rccValue of 99 as undefined; describe(i) reports which pitch
            // class it is.
            if (!assertionsDisabled && x.rccValue == 99)
                throw new AssertionError("Undef rcc in CSNote: "
                        + x.describe(i)
                        + " in  ScaleChord:\n" + ScaleChord.this);

            i++;
        }

    }

    /**
     * Rebuilds from an element written by writeXml: the chord and the scale are found in
     * ChordScaleLibrary by the ids in their attributes, and index comes from the id attribute.
     * Integer.parseInt throws NumberFormatException when an attribute value is not an integer.
     */
    public ScaleChord(Node child) {

		final int c=Integer.parseInt(XmlUtil.getAttribute(child, CHORD_ATTR));
		chord= ChordScaleLibrary.findChord(c);

		final int s=Integer.parseInt(XmlUtil.getAttribute(child, SCALE_ATTR));
		genericScale= ChordScaleLibrary.findScale(s);
        final int idx = Integer.parseInt(XmlUtil.getAttribute(child, ID_ATTR));
        index= idx;

		pitches = new HfScale(chord, genericScale);

		init();
	}

	/**
	 * Uses the given chord and scale as they are, without registering either with the library;
	 * index stays -1.
	 */
	public ScaleChord(Chord c, IdentifiedScale transposedScale) {
		super();
		chord = c;
		genericScale = transposedScale;

		pitches = new HfScale(chord, genericScale);

		init();
	}

	/**
	 * Orders by chord and uses the scale only to break ties; equals and compareTo both delegate
	 * here, so two instances with the same chord and scale are equal whatever their index.
	 */
	public final int compareScaleChord(ScaleChord that) {

		int hf = this.chord.compareChords(that.chord);
		if (hf != 0)
			return hf;
		{
			int sc = this.genericScale.compareScales(that.genericScale);
			return sc;
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof ScaleChord))
			return false;

		if (compareScaleChord((ScaleChord) o) == 0)
			return true;

		return false;
	}

	/**
	 * p is an interval above the chord root, and transpose turns it into an absolute degree.
	 * Example: root 7 and p = 7 give (7 + 7) % 12 = 2.
	 */
	public final ScaleChordPair noteAt(int p) {
		if (!assertionsDisabled && p >= 12)
			throw new AssertionError("to big argument: " + p);
		if (!assertionsDisabled && pitches == null)
			throw new AssertionError("no scale");
		if (!assertionsDisabled && chord == null)
			throw new AssertionError("no HF");
		HfScale s = pitches;

		final int pIdx = (transpose(p, chord.root)) % 12;

		return s.degrees[pIdx].chordFunction;
	}

	static int transpose(int rel, int root) {
		return (rel + root) % 12;
	}

	/**
	 * Linear search over the degrees: returns the maxCC of the first degree whose scaleFunction
	 * equals sf, or null when no degree matches.
	 */
	public final ConsonanceCategory degreeOf(ScFunc sf) {

		for (CsNote v : pitches.degrees) {
			final CsNote nv = v;
			if (nv.scaleFunction.equals(sf))
				return nv.maxCC;
		}
		return null;
	}

	/**
	 * Returns the RCC that fillRemaining gave to absolute pitch class p, which must be from 0 to
	 * 11.
	 */
	int functionAt(int p) {

		return pitches.degrees[p].rccValue;

	}

	int findPitch(int target, int pitchI, int pitchE) {
		if (!assertionsDisabled)
			throw new AssertionError("not used");
		boolean found = false;
		int res = NO_PITCH;

		if (pitchI < pitchE)
			for (int p = pitchI; p <= pitchE && !found; p++) {

				found = RootCodes.allowsTransition(functionAt(p), target);
				if (found)
					res = p;
			}
		else
			for (int p = pitchI; p >= pitchE && !found; p--) {

				found = RootCodes.allowsTransition(functionAt(p), target);
				if (found)
					res = p;
			}

		return res;
	}

	public final int resolvePitch(PitchClass note, int prelPitch,
			int targetRCC, int min, int max) {
		if (!assertionsDisabled)
			throw new AssertionError("not used??");
		int res;
		int trace;
		if (prelPitch > max) {

			// search downwards while trying to
			// resolve RCC
			res = findPitch(targetRCC, max, min);
			trace = 1;
			// if no result, search from top
			if (res == NO_PITCH)
				res = findPitch(targetRCC, max, MAX_PITCH);
			// if no result, search from bottom
			if (res == NO_PITCH)
				res = findPitch(targetRCC, min, MIN_PITCH);
		} else if (prelPitch < min) {
			// search upwards
			trace = 2;
			res = findPitch(targetRCC, min, max);
			if (res == NO_PITCH)
				res = findPitch(targetRCC, min, MIN_PITCH);
			if (res == NO_PITCH)
				res = findPitch(targetRCC, max, MAX_PITCH);
		} else {
			// within range - use nearest
			// equally functional tone
			trace = 3;
			int res1, res2;
			res1 = findPitch(targetRCC, prelPitch, max);
			res2 = findPitch(targetRCC, prelPitch, min);
			{

				if (res1 == NO_PITCH && res2 == NO_PITCH) {
					// no corresp. tone in range: search
					// pitches outside range and take the
					// one with lowest distance to the range
					trace = 4;
					int xres1, xres2;

					xres1 = findPitch(targetRCC, max, MAX_PITCH);
					xres2 = findPitch(targetRCC, min, MIN_PITCH);
					if (!assertionsDisabled
							&& xres1 == NO_PITCH
							&& xres2 == NO_PITCH)
						throw new AssertionError(
								"Should never happen if chords have root");
					if (xres1 == NO_PITCH)
						res = xres2;
					else if (xres2 == NO_PITCH)
						res = xres1;
					else {
						// Now we have a valid pitch
						// both above and below range.
						// Take the one closer to the range
						trace = 5;
						int d1 = xres1 - max;
						int d2 = min - xres2;
						if (d1 == d2)
							res = xres2;
						else if (d1 < d2)
							res = xres1;
						else
							res = xres2;
					}
				} else if (res1 != NO_PITCH) {

					if (res2 == NO_PITCH)
						res = res1;
					else {
						// found functionally similar
						// tones above and below:
						// return the closer one!
						trace = 6;
						int d1, d2;
						d1 = res1 - prelPitch;
						d2 = prelPitch - res2;
						if (d1 == d2) {

							// seek the most influential
							// neighbor
							trace = 7;
							if (functionAt(res1) < functionAt(res2))
								res = res1;
							else
								res = res2;

						} else if (d1 < d2)
							res = res1;
						else
							res = res2;
					}
				} else // (res1==NOPITCH , res2 != NOPITCH)
					res = res2;
			}
		}

		if (!assertionsDisabled && res == NO_PITCH)
			throw new AssertionError(
					"res == NOPITCH: min "
							+ Interval.nameOf(min)
							+ ", max "
							+ Interval.nameOf(max)
							+ ", res "
							+ res
							+ ", targetRCC "
							+ RootCodes.toLabel(targetRCC)
							+ ", prelPitch "
							+ Interval.nameOf(prelPitch) + ", chord "
							+ unusedTag()
									+ ", trace " + trace);

		return res;
	}

	private static String unusedTag() {
		return null;
	}

	final void setIndex(int idx) {

		this.index = idx;
	}

	private static void runDemo() {
		for (int n = 0; n < 12; n++) {

			System.out.println("n: " + n + " next: " + previousPitch(n));
		}

		System.out.println("rottDistToGen (" + 2 + ", " + 2 + ")=" + ((2+2)%12));

		DebugUtil.log("TooT");

		ModalTonality T = new ModalTonality(PitchClass.G,
				Mode.MAJOR);
		int[] hp = { 12, 5,
				9 };
		int[] sp = { 0, 2, 4, 5, 7, 9, 11 };

		DebugUtil.log("Tonality:"
				+ T.describe(false));
		try {
			ScaleChord rsc1 = new ScaleChord(T, hp, sp);

			DebugUtil.log("rsc1: " + rsc1.toString());

		} catch (Exception e) {

		}

	}

	private static void setToleranceH(double val) {
		toleranceH = val;
	}

	private static void setToleranceG(double val) {
		toleranceG = val;
	}

	private static double getToleranceG() {
		return toleranceG;
	}

	private static double getToleranceH() {
		return toleranceH;
	}

    public final HfScale getPitches() {
		return pitches;
	}

	/**
	 * Gives each RCC at most one tone, in three rounds that get less strict: chord tones
	 * (chord.pitchClasses), then tones in pitches.getActiveFlags(), then tones in
	 * RootCodes.enabled. hasRcc is shared by all rounds, so an RCC taken by a chord tone is not
	 * handed out again. A tone keeps its first RCC, because assignPitch writes only to tones still
	 * at the default.
	 */
	private void fillRemaining() {
		// already assigned ones can shield tones that haven't
		// yet been assigned.

		CsNote[] tones = pitches.degrees;
		// links[rcc] lists candidate intervals above the chord root for that RCC.
		final int[][] links = RootCodes.connections;
		// keep track of the tone registered for each RCC:
		CsNote[] hasRcc = new CsNote[links.length];

		final int fcValue = chord.root;

		// First assign RCCs for chord tones

		for (int rcc = 0; rcc < links.length; rcc++)
			assignPitch(rcc, links, chord.pitchClasses, tones, hasRcc, fcValue);

		// now assign RCCs for other scale tones
		for (int rcc = 0; rcc < links.length; rcc++) {
			assignPitch(rcc, links, pitches.getActiveFlags(), tones, hasRcc,
					fcValue);
		}


		// assign RCCs for other tones
		for (int rcc = 0; rcc < links.length; rcc++) {
			assignPitch(rcc, links, RootCodes.enabled, tones, hasRcc, fcValue);
		}
	}

	/**
	 * For one RCC, walks its candidate intervals in order and turns each into a pitch class using
	 * the chord root. The RCC goes to the first pitch that passes transMask and still has the
	 * default RCC; once hasRcc[rccV] is set, later candidates are skipped. Example: root 2 and
	 * candidate 10 give pitch class 0.
	 */
	private static void assignPitch(int rccV, int[][] links, boolean[] transMask,
			CsNote[] tones, CsNote[] hasRcc, int fcValue) {

		for (int p = 0; p < links[rccV].length; p++)

		{
			int pV = (links[rccV][p] + fcValue) % 12;

			if (transMask[pV])

			{
				if (tones[pV].isRccDefault()
						&& hasRcc[rccV] == null) {
					tones[pV].rccValue = rccV;
					hasRcc[rccV] = tones[pV];

				}
			}
		}
	}

	public final Chord getChord() {
		return chord;
	}

	/**
	 * Prints a console line for each missing part; returns true only when both chord and pitches
	 * are set.
	 */
	public final boolean isComplete() {
		if (chord == null)
			System.out.println("No HF");
		if (pitches == null)
			System.out.println("no scale");
		if (chord != null && pitches != null)
			return true;
		return false;
	}

	public final int getScaleIndex() {
		return genericScale.scaleId;
	}

	public final IdentifiedScale getGenericScale() {
		return genericScale;
	}

	/**
	 * Shows only the chord id and the scale id, the same pair that writeXml stores.
	 */
	public String toString() {

		return "FScaleChord [fChord=" + chord.id + ", genericScale="
				+ genericScale.scaleId + "]";
	}

	/**
	 * Returns the maxCC that init set for absolute pitch class i.
	 */
	public final ConsonanceCategory getDegree(int i) {
		return pitches.degrees[i].maxCC;
	}

	/**
	 * Returns whether pitch class pV ended up with a valid RCC after fillRemaining.
	 */
	public final boolean hasTone(int pV) {

		return pitches.degrees[pV].hasValidRcc();
	}

	/**
	 * Collects the scale functions of the given pitch classes into a TreeNodeSet; each entry of
	 * data must be from 0 to 11.
	 */
	public final SortedNodeSet pitchSetOf(int[] data) {

		SortedNodeSet res = new TreeNodeSet();
		for (int v : data) {
			CsNote nv = pitches.degrees[v];
			res.add(nv.scaleFunction);
		}
		return res;
	}

	public final CsNote getPitch(int value) {


		return pitches.degrees[value];
	}

	private int searchPitch(int target, int pitchI, int pitchE) {
		if (!assertionsDisabled)
			throw new AssertionError("not used");
		boolean found = false;
		int res = NO_PITCH;

		if (pitchI < pitchE)
			for (int p = pitchI; p <= pitchE && !found; p++) {
				if (hasPitch(p)
						&& (found = RootCodes.allowsTransition(
								functionAt(p), target)))
					res = p;
			}
		else
			for (int p = pitchI; p >= pitchE && !found; p--) {
				if (hasPitch(p)
						&& (found = RootCodes.allowsTransition(
								functionAt(p), target)))
					res = p;
			}

		return res;
	}

	private int nearestPitch(int prelPitch, int targetRCC) {
		if (!assertionsDisabled)
			throw new AssertionError("not used??");
		int res;
		int up, down;
		int upOff, downOff;
		up = down = Math.round(prelPitch);
		upOff = downOff = 1000; // larger than any offset
		for (int p = up; p <= MAX_PITCH && upOff != 0; p++)
			if (hasPitch(p)) {
				int f = functionAt(p);
				int fOff = Math.abs(f - targetRCC);
				if (fOff < upOff) {
					up = p;
					upOff = fOff;
				}
			}
		double dUp = up;
		for (int p = down; p >= 0 && downOff != 0; p--)
			if (hasPitch(p)) {
				int f = functionAt(p);
				int fOff = Math.abs(f - targetRCC);
				if (fOff < downOff) {
					down = p;
					downOff = fOff;
				}
			}
		double dDown = down;
		if (upOff != downOff)
			if (upOff < downOff)
				res = up;
			else
				res = down;
		else if (dUp - prelPitch < prelPitch - dDown)
			res = up;
		else
			res = down;

		return res;
	}

	/**
	 * Only 0 to 11 pass. An out-of-range note throws AssertionError when HfScale assertions are
	 * on, and ArrayIndexOutOfBoundsException otherwise. The result is whether that pitch class is
	 * a chord tone, not whether it is in the scale.
	 */
	private boolean hasPitch(int note) {
		{
			final boolean res = note >= 0 && note < 12;

			if (!HfScale.assertionsDisabled && !res)
				throw new AssertionError("Out of bounds: " + note);

			if (!res)
				throw new ArrayIndexOutOfBoundsException(
						"Pitch out of bounds: " + note);

			{

				return pitches.degrees[note].inChord;
			}

		}
	}

	public final String describe() {
		return this.toString();
	}

	/**
	 * Absolute pitch class of the chord root, the offset that init uses for every lookup.
	 */
	public final int getChordKey() {
		return chord.root;
	}

	public final double getChordWeight() {
		return chord.noteCount;
	}

	/**
	 * Counts the degrees with inScale set by iterating the HfScale itself; the cast throws
	 * ClassCastException unless HfScale implements Iterable.
	 */
	public final double countMarked() {
		double res = 0;
		for (CsNote tone : (Iterable<CsNote>) pitches) {
			if (tone.inScale)
				res += 1.0d;
		}
		return res;
	}

	/**
	 * Returns whether the pitch at the given index is in the scale.
	 */
	public final boolean isMarked(int i) {
		return pitches.degrees[i].inScale;
	}

	private int findStep(int pitch, int targetRCC, ConsonanceCategory minBezug,
			int direction, int maxSteps) {
		if (!assertionsDisabled)
			throw new AssertionError("not used??");
		int pV = pitch;
		for (int step = 0; step < 12 && maxSteps != 0; step++, maxSteps--) {
			final int rcc = functionAt(pV);
			final ConsonanceCategory bz = getDegree(pV);
			if (RootCodes.allowsTransition(rcc, targetRCC)) {
				if (bz.compareLevel(minBezug) >= 0) {
					return step;
				}
			}
			pV = stepPitch(direction, pV);
		}
		return NO_PITCH;
	}

	private static int stepPitch(int direction, int pVOld) {
		int pV = pVOld;
		if (!assertionsDisabled && direction != 1 && direction != -1)
			throw new AssertionError("Bad value!");
		if (direction == 1) {
			pV++;
			if (pV == 12)
				pV = 0;
		} else {
			pV--;
			if (pV == -1)
				pV = 11;
		}

		return pV;
	}

	private int findLastStep(int pitch, int targetRCC, ConsonanceCategory minBez) {
		int res = -1;
		int pV = pitch;
		for (int step = 0; step < 12; step++) {
			final int rcc = functionAt(pV);
			final ConsonanceCategory bz = getDegree(pV);
			if (RootCodes.allowsTransition(rcc, targetRCC)) {
				if (bz.compareLevel(minBez) >= 0) {
					res = step;
				}
			}
			pV = nextPitch(pV);
		}
		return res;
	}

	private static int nextPitch(int p) {
		p++;
		if (p == 12)
			p = 0;
		return p;
	}

	private static int previousPitch(int p) {
		p--;
		if (p < 0)
			p += 12;
		return p;
	}

	private void setValid(boolean b) {
		valid = b;
	}

	/**
	 * Returns the library index, not a tally; it is -1 until an index is set.
	 */
	@Override
	public final int count() {
		return index;
	}

	/**
	 * Write XML: appends an own element holding the index,
	 * the chord id and the scale id.
	 *
	 * @param doc  the owning Document
	 * @param submEl the element into which the new element is appended
	 */
	public final void writeXml(Document doc, Element submEl) {
		// Only the index, chord.id and genericScale.scaleId are written; the Node constructor
		// rebuilds everything else by looking these up and running init.
		final Element rccEl = doc.createElement(TAG);
        submEl.appendChild(rccEl);

			// attribute of the ScaleChord is index
			rccEl.setAttribute(ID_ATTR, Integer.toString(index));

			// HF
			rccEl.setAttribute(CHORD_ATTR, Integer.toString(chord.id));

			// index of scalechord genericScale:
			rccEl.setAttribute(SCALE_ATTR, Integer.toString(genericScale.scaleId));

	}

	public final boolean isValid() {
		return valid;
	}

	/**
	 * Renders the chord symbol and the scale's note name in tonality t, joined by a colon.
	 */
	public final String formatWith(ModalTonality t) {
		return chord.toSymbol(t) + ":" + genericScale.noteName(t);
	}

	private static void reset() {
	}

	private static String placeholderTag() {
		return null;
	}

	/**
	 * Returns the neighbour flag computed in init, not whether the pitch is the chord root.
	 */
	public final boolean isRoot(int at) {
		return pitches.degrees[at].flagged;
	}

	/**
	 * Casts without a type check, so an argument that is not a ScaleChord throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return compareScaleChord((ScaleChord) o);
	}

}

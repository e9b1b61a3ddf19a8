/*
 * Base for a rhythm part that decides, strike by strike, whether to add a strike or no-strike
 * weight into a ToggleOptions sink, using the part's cycle signature, state weight and flags. The
 * constructor creates cycleSignature and state before loadState fills them from XML, and saveState
 * writes the same attributes and child elements back. playWithOptions compares clock positions
 * against cycleCopy, which initRules builds from the strike onsets of partOTrail, so initRules
 * must run with partOTrail set before strikes are played. applyToCycles passes each cycle of a
 * signature to a TreeRoot until one of them adds a weight.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base for one rhythm part of a theme. It holds the cycle signature, the state weight and the
 * flags, and it decides for each strike what to accumulate into a ToggleOptions.
 */
public abstract class RhythmPart implements TestableLoggable {

	public final PitchSetException getFault() {
		return fault;
	}

	/**
	 * Delegates to the theme's csPart, so acceptance is decided per theme, not per part.
	 */
	public boolean accepts(Progress progress) {
		return theme.csPart.accepts(progress);
	}

	private static final String strikePositionFilterAttr = "strike-position-filter";
	private static final String nonAuthenticRepeatAttr = "allow-non-authentic-repeat-at-down-beat";
	private static final String forceStrikeAttr = "force-strike-at-oob";
	private static final String droneAttr = "drone";
	private static String selectedAttr = "selected";
	private static String typeAttr = "type";
	private static final String stateWeightAttr = "state-weight";
	private static String defPartNameAttr = "defPartName";
	/**
	 * The constructor replaces this default with the rhythm name it is given.
	 */
	public String name = "defPartName";
	private static double noLimit = 999999999;

	public CycleSignature cycleSignature;
	private Logger logger;
	private static Duration duration = new Duration();
	public static OnsetPosition strikeDimension = new OnsetPosition();
	public static OnsetPosition onset = new OnsetPosition();
	public static OffsetPosition offsetPosition = new OffsetPosition();
	public static SegmentOffset offsetSegment = new SegmentOffset();
	private static Segment segment = new Segment();
	/**
	 * A value of -1 means not yet set; getShortestStrike asserts that it is positive.
	 */
	public long shortestStrike = -1;

	public boolean selected = true;
	public Tune theme;
	public PartOTrail partOTrail;
	public long startTime;
	/**
	 * playWithOptions clears this on every pass that gets past the drone shortcut, and clearDirty
	 * clears it as well.
	 */
	private boolean dirty;
	private TreeRoot treeRoot;

	public Flags flags;

	public StateVariable state;

	public boolean faulted;

	public PitchSetException fault;

	public boolean strikePositionFilter = true;

	public Player strikeGenerator;

	public boolean allowNonAuthenticRepeat;

	public ToggleOptions sink;

	private TreeRoot buildTree;

	private boolean locked;

	boolean flagMarked;

	private static final double epsilon = 1.000000001e-9;

	public boolean drone;

	/**
	 * Onset ticks of the strike-carrying trail points, in trail order; it stays null until
	 * initRules runs, and hasCycleMatch and hasDelayedMatch iterate it.
	 */
	private long[] cycleCopy;

	private static void init() {
	}

	private static boolean initialized = false;

	private void clearDirty(boolean performSubmit) {
		dirty = false;
	}

	public StrikeOobFlags oobFlags;

	private static int instanceCount;

	public final boolean isDirty() {
		return dirty;
	}

	public final void setStrikePositionFilter(boolean newFilter) {
		this.strikePositionFilter = newFilter;
	}

	/**
	 * Gives true only while allowNonAuthenticRepeat is on and the clock sits on a multiple of the
	 * last cycle; with a last cycle of 480, tick 960 gives true and tick 1000 gives false.
	 */
	public final boolean isOnDownBeat() {

		if (allowNonAuthenticRepeat) {

			long tick = getClock().getPosition();
			if (tick % cycleSignature.cycles[cycleSignature.cycles.length - 1] == 0) {
				return true;
			}
		}
		return false;
	}

	public final boolean isAllowNonAuthenticRepeat() {
		return allowNonAuthenticRepeat;
	}

	/**
	 * Also raises the theme's context flag, so the theme sees that the setting changed.
	 */
	public final void setAllowNonAuthenticRepeat(boolean allowNonAuthenticRepeat) {
		this.allowNonAuthenticRepeat = allowNonAuthenticRepeat;
		setContextFlag(true);
	}

	public final boolean isFaulted() {
		return faulted;
	}

	private void setFaulted(boolean faulted) {
		this.faulted = faulted;
	}

	public final boolean isDrone() {
		return drone;
	}

	public final void setDrone(boolean drone) {
		this.drone = drone;
	}

	/**
	 * The base version reports no strike as out of bounds, so playWithOptions then treats a strike
	 * as oob only when its caller passes oob as true.
	 */
	public boolean isOob(long strEla, TrailPoint segment, ModalTonality rule) {
		return false;
	}

	/**
	 * Returning false here means the drone shortcut in playWithOptions is taken only by subclasses
	 * that override this.
	 */
	public boolean isAllowed(Player engine, TrailPoint segment) {
		return false;
	}

	public final void markFlag(boolean flag) {
		flagMarked = flag;
	}

	private boolean isFlagMarked() {
		return flagMarked;
	}

	public RhythmPart(Tune channelInfo, String rhythmName, Node el) {

		oobFlags = StrikeOobFlags.createFor(this);
		logger = LoggerFactory.createLogger(this);
		assert channelInfo != null : "no theme!";

		this.theme = channelInfo;
		cycleSignature = new CycleSignature(this);
		flags = new Flags();
		this.sink = new ToggleOptions();

		this.name = rhythmName;

		Level logLevel = Level.WARNING;

		// A part named after the CHORDS attribute shares the theme's state variable, so its weight
		// changes along with the theme's; every other part gets its own.
		if (Attribute.CHORDS.toString().equals(this.name)) {
			state = channelInfo.getVariable(Attribute.CHORDS);
		} else {
			this.state = new StateVariable(this);
		}

		// loadState writes into cycleSignature and state, so this call must stay after
		// both are created.
		if (el != null) {
			loadState(el);
		}
	}

	public RhythmPart() {
	}

	public final boolean isStrikePositionFilter() {
		return strikePositionFilter;
	}

	/**
	 * Used in messages as theme label, a dot, then the part name.
	 */
	public final String getQualifiedName() {
		return theme.getLabel() + "." + name;
	}

	/**
	 * Apply strike event: emits into the sink depending on whether the strike
	 * is out of bounds and whether the strike position filter lets it pass.
	 */
	public final void playWithOptions(Player engine,
			TrailPoint beatPosition, long tick, ToggleOptions sink,
			PitchOps scale, boolean oob, boolean noPositionCheck, ModalTonality rule,
			boolean free, boolean enforceStrike) {

		// A drone that is allowed adds a no-strike weight equal to the state value and skips all
		// position checks, without resetting the sink first.
		if (drone && isAllowed(engine, beatPosition)) {
			sink.addWeight(false, this.state.value);
			return;
		}
		dirty = false;
		MetricPosition cursor = getClock();
		// A free strike always counts with strength 1; otherwise a zero or negative state weight
		// returns before the sink is reset, so the sink keeps whatever it already held.
		double strength = free ? 1 : state.value;
		if (strength <= 0) {
			return;
		}
		oob = oob || isOob(tick, beatPosition, rule);
		// The reset happens only after the early exits, so only strikes that are actually
		// evaluated clear earlier weights.
		sink.reset();

		final long themeLength = theme.getLength();
		final long tick1 = cursor.getPosition();
		// ticks since the last strike, wrapped into the theme length
		long ticksSinceLastStrike = tick1 - tick;
		while (ticksSinceLastStrike < 0) {
			ticksSinceLastStrike += themeLength;
		}

		long[] cycles = this.cycleSignature.cycles;
		// The last cycle is the beat length; with a beat of 480, tick1 1000 gives nowPos 40.
		final long beatDuration = this.cycleSignature.cycles[cycles.length - 1];
		final long nowPos = tick1 % beatDuration;
		final long prevPos = ticksSinceLastStrike % beatDuration;

		// The window check is skipped whenever the caller asks for no position check or the filter
		// is off.
		final boolean windowCheck = !noPositionCheck && strikePositionFilter
				&& checkWindow(nowPos, tick, beatDuration, prevPos);

		new StringBuilder("free:").append(free)
				.append(", oob:").append(oob).append(", cpf:")
				.append(windowCheck).append(", prevPos:").append(prevPos)
				.append(", nowPos:").append(nowPos).append(", strEla:")
				.append(tick).append(", sc:").append(beatDuration);

		if (oob) {

			if (!windowCheck) {
				// Outside the window an oob strike is allowed when some onset lands on tick1
				// within the beat; enforceStrike emits even a disallowed strike, as a no-strike
				// weight.
				boolean allowed = hasCycleMatch(tick1, beatDuration);
				if (allowed || enforceStrike) {
					emit(sink, allowed, strength);
				}
				return;

			} else {
				// Inside the window, prevPos has to match an onset and the gap from that onset's
				// predecessor has to equal tick; when neither this nor enforceStrike applies,
				// nothing is emitted and the sink stays reset.
				if (hasCycleMatch(prevPos, beatDuration)) {
					boolean allowed = (hasDelayedMatch(tick1, beatDuration,
							tick));
					if (allowed || enforceStrike) {
						emit(sink, allowed, strength);
						return;
					}
				}

			}

		} else if (!windowCheck) {

			// A strike that is not oob and has no window check is matched modulo the whole theme
			// length, so only an exact onset position counts; it always emits, true or false.
			emit(sink, hasCycleMatch(tick1, themeLength), strength);
			return;

		} else {

			// Cycles are tried in order and the first one under which ticksSinceLastStrike hits an
			// onset decides; if none does, nothing is emitted.
			int i = 0;
			for (long cycle : cycles) {
				new StringBuilder("n:").append(i++)
						.append(", cycle:").append(cycle);
				if (hasCycleMatch(ticksSinceLastStrike, cycle)) {
					emit(sink, hasDelayedMatch(tick1, cycle, tick), strength);
					return;
				}
			}
			return;
		}
	}

	/**
	 * Runs checkWindow on fixed cases, and these checks work only with assertions enabled. For
	 * example, case (10, 5, 100, 5) passes because 5 is below 100 and prevPos 5 lies strictly
	 * between 0 and 10.
	 */
	private static void selfTest() {
		assert 10 != 30 : "Same pos";
		assert 10 < 50 : "prev: " + 10 + ", beat: " + 50;
		assert 30 < 50 : "now: " + 30 + ", beat: " + 50;
		assert !checkWindow(0, 150, 100, 50);
		assert !checkWindow(0, 100, 100, 0);
		assert !checkWindow(0, 200, 100, 0);
		assert checkWindow(0, 50, 100, 50);
		assert !checkWindow(5, 90, 100, 15);
		assert !checkWindow(5, 10, 100, 95);
		assert !checkWindow(5, 5, 100, 0);
		assert !checkWindow(5, 105, 100, 0) : "Long ago should be false";
		assert checkWindow(10, 5, 100, 5);
		System.out.println("All good");
	}

	/**
	 * @return true if the elapsed ticks are shorter than the beat and either
	 *         the current position is on the beat or the previous position
	 *         lies strictly before the current one.
	 */
	private static boolean checkWindow(long nowPos, long tick,
			long beatDuration, long prevPos) {
		assert prevPos >= 0 : "prevPos=" + prevPos;
		assert prevPos < beatDuration : "prevPos=" + prevPos
				+ ", beatDuration=" + beatDuration;
		assert nowPos < beatDuration : "nowPos=" + nowPos + ", beatDuration="
				+ beatDuration;
		assert prevPos == computeDistance(nowPos, tick, beatDuration) : "prevPos: "
				+ prevPos
				+ ", buildPrevPos: "
				+ computeDistance(nowPos, tick, beatDuration);

		boolean free = tick < beatDuration;
		boolean nowBeat = nowPos == 0;
		// nowPos serves as the upper bound here, so prevPos has to fall strictly between 0 and the
		// current position.
		boolean past = isWithin(prevPos, nowPos);
		return free && (nowBeat || past);
	}

	/**
	 * Unlike checkWindow it first wraps prevPos into the range 0 to length, so -30 with length 100
	 * becomes 70, and it has no on-beat case.
	 */
	public static boolean isInWindow(long nowPos, long strEla, long length,
			long prevPos) {

		while (prevPos < 0) {
			prevPos += length;
		}
		prevPos %= length;

		assert prevPos >= 0;
		assert prevPos < length;
		assert nowPos < length;
		assert prevPos == computeDistance(nowPos, strEla, length) : "prevPos: "
				+ prevPos
				+ ", buildPrevPos: "
				+ computeDistance(nowPos, strEla, length);

		boolean free = strEla < length;
		boolean past = isWithin(prevPos, nowPos);
		return free && past;
	}

	/**
	 * Adds whole beats to nowPos - tick until the result is non-negative; nowPos 5, tick 10 and
	 * beat 100 give 95. A non-negative difference is returned as it is.
	 */
	private static long computeDistance(long nowPos, long tick, long beatDuration) {

		assert nowPos >= 0 : "nowPos: " + nowPos;
		assert beatDuration > 0 : "beat: " + beatDuration;

		long prevPos = nowPos - tick;
		while (prevPos < 0) {
			prevPos += beatDuration;
		}
		return prevPos;
	}

	/**
	 * Both bounds are strict, so 0 and the upper bound itself give false.
	 */
	private static boolean isWithin(long prevPos, long beatDuration) {
		boolean prevPos_0 = 0 < prevPos;
		boolean prevPos_beat = prevPos < beatDuration;
		return prevPos_0 && prevPos_beat;
	}

	/**
	 * An overridable hook through which every position-checked outcome of playWithOptions passes;
	 * the drone shortcut writes to the sink directly instead.
	 */
	public void emit(ToggleOptions sink, boolean isStrike, double stateWeight) {
		sink.addWeight(isStrike, stateWeight);
	}

	/**
	 * True if any strike onset shares this position modulo cycle. For example, 250 with cycle 100
	 * gives 50, which onset 150 matches. cycleCopy comes from initRules, and an empty
	 * cycleCopy gives false.
	 */
	private boolean hasCycleMatch(long ticksSinceLastStrike, long cycle) {
		long moduloPos = ticksSinceLastStrike % cycle;
		for (long n : cycleCopy) {
			if (n % cycle == moduloPos) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each onset that shares tick's position within cycle, the gap from the onset before it is
	 * measured, with index 0 wrapping to the last onset and negative gaps wrapping by the theme
	 * length. With onsets 100 and 400 and theme length 1000, onset 100 gets the gap 100 - 400 +
	 * 1000 = 700.
	 */
	private boolean hasDelayedMatch(long tick, long cycle, long strEla) {
		long localTick = tick % cycle;
		int n = 0;
		for (long absoluteTime : cycleCopy) {
			if (absoluteTime % cycle == localTick) {
				int ai = (n == 0 ? cycleCopy.length - 1 : n - 1);
				long d = absoluteTime - cycleCopy[ai];
				d += (d < 0 ? theme.getLength() : 0);
				assert d > 0 : "d:" + d;
				if (d == strEla) {
					return true;
				}
			}
			n++;
		}
		return false;
	}

	/**
	 * Produces "cySign: " followed by each value and a comma separator, including one after the
	 * last value.
	 */
	private static String describeCycles(long[] cycles2) {
		String s = "cySign: ";
		for (int n = 0; n < cycles2.length; n++) {
			s += Long.toString(cycles2[n]) + ", ";
		}
		return s;
	}

	public abstract String getKind();

	public final Flags getSequence() {
		return flags;
	}

	public final ToggleOptions getSink() {
		return sink;
	}

	public final long[] getCycleSignatures() {
		return cycleSignature.cycles;
	}

	public final void setName(String id) {
		this.name = id;
	}

	@Override
	public final String getLabel() {
		return name;
	}

	@Override
	public final String getSummary() {
		return theme.getLabel() + "." + name;
	}

	public final Player getStrikeGenerator() {
		return strikeGenerator;
	}

	@Override
	public String toString() {
		return name;
	}

	public abstract MetricPosition getClock();

	/**
	 * Callers must set shortestStrike before calling this, or the assert fails when assertions are
	 * on.
	 */
	public final long getShortestStrike() {
		assert shortestStrike > 0 : "shortestStrike has not been set in "
				+ theme.name + ", " + this.name;
		return shortestStrike;
	}

	public final StateVariable getStateWeightHolder() {
		return state;
	}

	public double getStateWeight() {
		return state.value;
	}

	public final Tune getTune() {
		return theme;
	}

	public final long getThemeLength() {
		return theme.getLength();
	}

	public final void applyToCycles(
			Player engine, MetricPosition cursor,
			TrailPoint themeStart, TreeRoot treeRoot, int debugFlag,
			long[] cycles, OptionsList flagList) {

		// Returns early only when the engine's flags are inactive and the weight is not positive;
		// an active engine still visits cycles with a zero weight.
		if (!engine.flags.active && state.value <= 0) {
			return;
		}

		int lastIndex = cycles.length - 1;
		flagList.reset();

		// Cycles are visited in order, and only the last one is passed as final. Visiting ends
		// early once flagList reports a weight added.
		for (int n = 0; !flagList.isWeightAdded() && n < cycles.length; n++) {
			assert cycles[n] != 0 : "Cycle is 0";
			treeRoot.addWeights(engine, this, cursor, themeStart,
					debugFlag, cycles[n],
					n == lastIndex,
					flagList);
		}
	}

	/**
	 * The last step fills cycleCopy from partOTrail, and playWithOptions depends on it.
	 */
	public void initRules() {

		ScoreDimension[] m = new ScoreDimension[] { onset, new Segment() };
		ScoreDimension[] e = new ScoreDimension[] {};
		new PatternSequence(m, e);

		AbstractTrailNode builder = new StrikeBuilder(theme.getLabel());
		builder.active = false;
		PartOTrail trail = this.partOTrail;
		builder.active = false;

		m = new ScoreDimension[] { onset };
		e = new ScoreDimension[] {};
		PatternSequence existingNotes = new PatternSequence(m, e);
		new TreeRoot(existingNotes, 1, 1, new ExistingStrike(theme), theme,
				trail);

		m = new ScoreDimension[] { new LongSegment() };
		e = new ScoreDimension[] {};
		PatternSequence p = new PatternSequence(e, m);
		new TreeRoot(p, 1, 1, new StrikeOnce(theme), theme, trail);

		this.cycleCopy = collectCycles(trail);
	}

	/** Onset ticks of all segments of the trail that carry a strike. */
	private static long[] collectCycles(AbstractTrail trail2) {

		List<Long> posRef = new ArrayList<Long>();

		for (TrailPoint p : (Iterable<TrailPoint>) trail2) {
			Strike ss = Strike.strikeAt(p);
			if (ss.value) {
				posRef.add(OnsetPosition.fromSegment(p).ticks.ticks);
			}
		}
		long[] cyclesArr = new long[posRef.size()];
		int k = 0;
		for (long pos : posRef) {
			cyclesArr[k++] = pos;
		}
		return cyclesArr;
	}

	public abstract void applyNote(Tick tick);

	/**
	 * Writes the four boolean attributes, a cycle-signature child with divisors and bar and beat
	 * indices, ex-divisors only when present, and the state weight as text.
	 */
	public void saveState(Document doc, Element el) {
		el.setAttribute(selectedAttr, Boolean.toString(selected));
		el.setAttribute(strikePositionFilterAttr,
				Boolean.toString(strikePositionFilter));
		el.setAttribute(nonAuthenticRepeatAttr,
				Boolean.toString(allowNonAuthenticRepeat));
		el.setAttribute(droneAttr, Boolean.toString(drone));

		CycleSignature cs = this.cycleSignature;
		Element csEl = doc.createElement("cycle-signature");
		el.appendChild(csEl);
		CycleSignature.writeDivisors(doc, csEl, cs.divisors);
		csEl.setAttribute("bar", Integer.toString(cs.barIndex));
		csEl.setAttribute("beat", Integer.toString(cs.beatIndex));

		if (cs.exDivisors != null) {
			Element exEl = doc.createElement("ex-divisors");
			csEl.appendChild(exEl);
			CycleSignature.writeDivisors(doc, exEl, cs.exDivisors);
		}

		Element stateWeightEl = doc.createElement(stateWeightAttr);
		el.appendChild(stateWeightEl);
		stateWeightEl.setTextContent(Double.toString(state.value));

		try {

			// The log-level element is appended before its text is set; a logger without its own
			// level returns null from getLevel, the exception is swallowed, and the element stays
			// empty.
			Element levelEl = doc.createElement("log-level");
			el.appendChild(levelEl);
			levelEl.setTextContent(this.logger.getLevel().toString());

		} catch (Exception e) {

		}
	}

	public final void loadState(Node n) {
		String aval = XmlUtil.getAttribute(n, selectedAttr);

		// A missing attribute keeps selected true, and any other value is compared with "TRUE"
		// ignoring case.
		this.selected = aval == null ? true : "true".toUpperCase().equals(
				aval.toUpperCase());

		try {
			aval = XmlUtil.getAttribute(n, strikePositionFilterAttr);
			// Boolean.parseBoolean gives false for a missing attribute, so an absent filter
			// attribute turns the filter off even though the field defaults to true.
			this.strikePositionFilter = Boolean.parseBoolean(aval);
			aval = XmlUtil.getAttribute(n, nonAuthenticRepeatAttr);
			this.allowNonAuthenticRepeat = Boolean.parseBoolean(aval);

		} catch (Exception e) {

		}
		
		try {
			aval = XmlUtil.getAttribute(n, forceStrikeAttr);
			Boolean.parseBoolean(aval);

		} catch (Exception e) {

		}
		
		try {
			aval = XmlUtil.getAttribute(n, droneAttr);
			this.drone = Boolean.parseBoolean(aval);

		} catch (Exception e) {

		}


		Node csEl = XmlUtil.getChild(n, "cycle-signature");
		CycleSignature cs = this.cycleSignature;
		List<Node> divisors = XmlUtil.getChildren(csEl, "divisor");
		cs.setDivisors(CycleSignature.parseDivisors(divisors));

		// If bar or beat is missing or not a number, both fall back to the index of the last
		// cycle.
		try {
			cs.barIndex = Integer.parseInt(XmlUtil.getAttribute(csEl, "bar"));
			cs.beatIndex = Integer.parseInt(XmlUtil.getAttribute(csEl, "beat"));
		} catch (Exception e) {

			cs.barIndex = cs.cycles.length - 1;
			cs.beatIndex = cs.barIndex;
		}

		// An empty ex-divisors element becomes null, so saveState will leave the element out.
		Node exEl = XmlUtil.getChild(csEl, "ex-divisors");
		if (exEl != null) {
			List<Node> exDivisors = XmlUtil.getChildren(exEl, "divisor");
			cs.exDivisors = CycleSignature.parseDivisors(exDivisors);
			if (cs.exDivisors.length == 0) {
				cs.exDivisors = null;
			}
		}

		else {
			cs.exDivisors = null;
		}

		// validate runs only when assertions are enabled for this class.
		if (RhythmPart.class.desiredAssertionStatus()) {
			cs.validate();
		}

		Node stateWeightEl = XmlUtil.getChild(n, stateWeightAttr);
		if (stateWeightEl != null) {
			// An unparseable weight leaves the current state value unchanged.
			try {
				double w = Double.parseDouble(stateWeightEl.getTextContent());
				this.state.value = w;
			} catch (Exception e) {
			}
		}

		Node logLevelEl = XmlUtil.getChild(n, "log-level");
		if (logLevelEl != null) {
			try {
				logLevelEl.getTextContent();
			} catch (Exception e) {

			}
		}
	}

	private static List splitCycles(long tick, long[] is) {
		List set = new ArrayList();
		long t = is[0];
		assert t == tick || tick == -1;
		for (int n = 0; n < is.length - 1; n++) {
			long dif = t / is[n + 1];
			set.add(dif);
			t /= dif;
		}
		return set;
	}

	public double getStateWeightValue() {
		return this.state.value;
	}

	/**
	 * A non-null fault is printed to standard output along with the part name.
	 */
	public final void setFault(PitchSetException mod) {
		this.fault = mod;
		if (mod != null) {
			System.out.println("new myFault in " + name + ":\n" + "");
		}
	}

	public abstract void setSelected(boolean playing);

	public final void setStrikeGenerator(Player rhythm2) {
		this.strikeGenerator = rhythm2;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final CycleSignature getCycleSignature() {
		return cycleSignature;
	}

	public abstract void performWith(SessionController evt);

	public PartOTrail getPartOTrail() {
		assert partOTrail != null;
		return partOTrail;
	}

	@Override
	public final Level getLogLevel() {
		return logger.getLevel();
	}

	@Override
	public final void setLogLevel(Level level) {
		theme.setContextFlag(true);
	}

	@Override
	public final Logger getLogger() {
		return logger;
	}

	public boolean isNotFaulted() {
		return fault == null;
	}

	public final void setContextFlag(boolean flag) {
		theme.setContextFlag(flag);
	}

	public final void debugFlag(boolean flag) {
		String s = getClock().toString() + "." + flag;
	}

	/** The longest strike duration of the trail, in ticks. */
	public final long getPartLength() {
		// Takes the largest duration over the trail points, and an empty trail gives 0.
		long longest = 0;
		for (Object point : getPartOTrail()) {
			longest = Math.max(longest, Duration.from((TrailPoint) point).counter.ticks);
		}
		return longest;
	}

	/** True if fewer than strEla ticks have passed since the last strike. */
	private boolean isRecent(long strEla) {
		long tick = getClock().getPosition();
		assert partOTrail != null : "no partOTrail";
		TrailPoint p = partOTrail.locateSegment(tick);
		long lastStrike = LongSegment.fromSegment(p).value;
		if (tick < lastStrike) {
			tick += getThemeLength();
		}
		assert tick >= lastStrike : "There you are!! tick: " + tick
				+ ", lastStrike: " + lastStrike;
		long lastElapsed = tick - lastStrike;

		return lastElapsed < strEla;
	}

	/**
	 * The strike flag depends on isRecent only when strikeElapseOob is set; otherwise the weight
	 * is always added as a no-strike.
	 */
	public final void emitStrike(long strEla, ToggleOptions sink) {
		double stateWeight = getStateWeight();

		if (oobFlags.strikeElapseOob) {
			sink.addWeight(isRecent(strEla), stateWeight);
			return;
		}
		sink.addWeight(false, stateWeight);
	}

	public final StrikeOobFlags getOobFlags() {
		return oobFlags;
	}

	public final void setOobFlags(StrikeOobFlags oFlags) {
		this.oobFlags = oFlags;
	}

}

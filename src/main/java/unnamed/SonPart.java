/*
 * An abstract rhythm part that plays one MIDI track of a tune. It holds the track's clock and
 * TrackPart data and builds four weighted rule trees in initRules. The playing methods (playFrom,
 * playNotes and the tail variants) each reset an OptionsList and try rule levels and cycle
 * signatures until a weight is added. Other methods add the part's state value to an
 * AverageAccumulator, paired with a rank, note count, articulation or duration. Settings go to and
 * from XML child elements, and selection changes attach the part to or detach it from its
 * SoundingMusician player; initRules must run before any playing method, and performWith calls it
 * first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class SonPart extends RhythmPart implements Loggable {

  /**
   * Written by loadSettings from the midi-track element and by setMidiTrack, both of which also
   * set the tune's MIDI channel; saveState writes it back.
   */
  public int midiTrack = 0; // starts from 0
  private static final int NONE = -1;
  private static String SOUNDING_PARTS_TAG = "sounding-parts";
  private static String SOUNDING_PART_TAG = "sounding-part";
  /**
   * Names of the child elements that saveState writes and loadSettings reads, so both sides must
   * keep using the same constants.
   */
  private static final String MIDI_TRACK_TAG = "midi-track";
  private static final String PLAYER_NAME_TAG = "player-name";
  private static final String PART_NAME_TAG = "part-name";
  private static final String RANK_TAG = "rank";
  private static final int DEFAULT_VOLUME = 100;

  /**
   * Starts as the kind given to the constructor and may be replaced from XML; getPlayerName
   * returns it only while the part has no strike generator.
   */
  private String playerName = null;
  /**
   * Clock whose position the playing methods read to find the current trail point; playSequence
   * moves it for the length of one call and then puts it back.
   */
  public RepositionTimer track;
  public TrackPart partInfo;
  /**
   * Static, so one instance of each processor is shared by every SonPart and used as a score
   * dimension in the rules that initRules builds.
   */
  public static SegBounds noteProcessor = new SegBounds();
  public static TrailPair velocityProcessor = new TrailPair();
  public static IndexCounter pedalProcessor = new IndexCounter();
  /**
   * The four rules are null until initRules runs, and playFrom, playNotes and the tail methods
   * dereference them.
   */
  private TreeRoot strikeRule = null;
  private TreeRoot offsetRule;
  /**
   * Paired with the state value in writeState and saved as decimal text under the rank element.
   */
  public double rank;
  public int pendingCount = 0;
  public int activeCount = 0;
  // volume ranges from 0 to 127
  int volume = DEFAULT_VOLUME;
  /**
   * Raw list filled by addEvent; checkEvents asserts that it holds nothing.
   */
  private List events;
  private TreeRoot sustainRule;
  private TreeRoot releaseRule;
  public DurationFilter endingPolicy;
  private static String PLAYER_ID_TAG = "player-id";
  private static String ENDING_POLICY_TAG = "ending-policy";
  // some checks only run while assertions are enabled
  private static final boolean ASSERTIONS_ENABLED = SonPart.class.desiredAssertionStatus();

  // position of name among the entries of list, 0 if it is absent
  private static double positionIn(String name, String list) {
    // Entries are compared exactly, so in "a, b" the second entry is " b" and does not match "b".
    // positionIn("b", "a,b,c") counts a as 0 and returns 1.0, and a missing name also gives 0.0,
    // the same as the first entry.
    String[] entries = list.split(",");
    double pos = 0.0;
    for (String entry : entries) {
      if (entry.equals(name))
        return pos;
      pos += 1.0;
    }
    return 0.0;
  }

  public final void setRank(double rank) {
    this.rank = rank;
  }

  public SonPart(Tune channelInfo, String kind, Node ns)  {
    super(channelInfo, kind, ns);
    playerName = kind;
    // The event list is created before the early return, so a part made without XML has one too; a
    // null node keeps the kind as player name, track 0 and rank 0.0.
    events = new ArrayList();
    // the argument ns is null if a new part is made.
    if (ns == null)  
      return;

    loadSettings(ns);
  }

  @Override
  public void saveState(Document doc, Element element) {
    // After the superclass's own elements come part name, player name, the optional player id,
    // MIDI track, rank and ending policy, each as a child of element.
    super.saveState(doc, element);
    Element child = doc.createElement(PART_NAME_TAG);
    child.setTextContent(getLabel());
    element.appendChild(child);

    child = doc.createElement(PLAYER_NAME_TAG);
    String name = getPlayerName();
    child.setTextContent(name);
    element.appendChild(child);

    child = doc.createElement(PLAYER_ID_TAG);
    // A part that has no player yet (a part just added) is saved without a player id.
    Player currentPlayer = getStrikeGenerator();
    if (currentPlayer != null) {
      // The id is the player's index as decimal text, for example "3".
      String id = Integer.toString(currentPlayer.getIndex());
      child.setTextContent(id);
      element.appendChild(child);
    }

    child = doc.createElement(MIDI_TRACK_TAG);
    child.setTextContent(Integer.toString(midiTrack));
    element.appendChild(child);

    child = doc.createElement(RANK_TAG);
    child.setTextContent(Double.toString(rank));
    element.appendChild(child);

    child = doc.createElement(ENDING_POLICY_TAG);
    // The ending-policy element is attached first and then filled by the policy itself, so
    // endingPolicy must be set before saving.
    element.appendChild(child);
    this.endingPolicy.appendXml(doc, child);
  }

  private void loadSettings(Node ns) {
    // The part-name, midi-track and rank elements are read without a null check, so the node must
    // contain them; only player-name may be missing.
    Node child = XmlUtil.getChild(ns, PART_NAME_TAG);
    String partName = child.getTextContent();
    if (partName != null) 
      this.name = partName;
    assert ((getLabel() != null) ) : "no partName";

    child = XmlUtil.getChild(ns, PLAYER_NAME_TAG);
    if (child != null) {
      playerName = child.getTextContent();
    }
    else {
      // fall back to the part name
      playerName = getLabel();
    }

    child = XmlUtil.getChild(ns, MIDI_TRACK_TAG);
    String text = child.getTextContent();
    try {
      // If the text does not parse, for example "abc", the exception is swallowed and both the
      // tune's channel and midiTrack keep their old values; on success the channel goes to the
      // tune before the field.
      int channel = Integer.parseInt(text);
      getTune().setMidiChannel(channel);
      midiTrack = channel;
    } catch (Exception e) {
    }
    child = XmlUtil.getChild(ns, RANK_TAG);
    text = child.getTextContent();
    try {
      // An unparseable rank likewise leaves the current value, which is 0.0 unless setRank was
      // called.
      double rank = Double.parseDouble(text);
      this.rank = rank;
    } catch (Exception e) {
    }
  }

  private void addEvent(Object e) {
    events.add(e);
  }

  /** Adds the amplitude and the rank of this part to the sounding. */
  public final void writeState(AverageAccumulator s) {
    // A silent part, with a state value of 0 or less, adds nothing and so has no share in the
    // weighted result.
    if (state.value <= 0.0)
      return;
    s.add(state.value, rank);
  }

  public final void playNotes(Player player, TrailPoint lb, OptionsList options) {
    if (state.value <= 0.0)
      return;
    options.reset();
    long[] signatures = getCycleSignatures();
    TreeRoot rule = offsetRule;
    // Repetitions 2 and then 1 are tried against each cycle signature in order, stopping once the
    // options report an added weight, so offsetRule is called at most twice per signature.
    for (int rep = 2; !options.isWeightAdded() && rep > 0; --rep) {
      for (int sig = 0; !options.isWeightAdded() && sig < signatures.length; ++sig) {
	rule.addWeights(player, this, track, lb, rep, signatures[sig], true, options);
      }
    }
  }

  public final void applyAmplitude(AverageAccumulator sounding, boolean online) {
    double a = state.value;
    // In online mode the amplitude is forced to 1.0, so even a part whose state value is 0 adds an
    // entry with its note count.
    if (online)
      a = 1.0;
    if (a <= 0.0)
      return;
    double dif = 0.0;
    // Drone parts add a note count of 0. Other parts add the count that the TrackPart constructor
    // stored on the current point's chord.
    if (this.drone == false) {
      MChord space = MChord.parse(partInfo.locateSegment(track.getPosition()));
      dif = space.cardinality;
    }
    sounding.add(a, dif);
  }

  public void applyTimbre(Player player, TrailPoint lb, AverageAccumulator sounding) {
    if (state.value <= 0.0)
      return;
    long tp = track.getPosition();
    // The chord is looked up at the clock's current position, and its articulation becomes the
    // value paired with the state value.
    TrailPoint chordPos = partInfo.locateSegment(tp);
    MChord chord = MChord.parse(chordPos);
    double weight = chord.articulation;
    sounding.add(state.value, weight);
  }

  /**
   * @param latencyOffset subtracted from the tick's position in the cycle
   */
  public final void playFrom(Player player, TrailPoint chordPos, long latencyOffset, OptionsList options) {
    // In the old beat position mode, the tail logic in playTail takes over completely.
    if (getTune().getThemeSettings().beatPosition == BeatPosition.OLD) {
      playTail(player, chordPos, latencyOffset, options);
      return;
    }
    // A player flagged active plays this part even when its state value is 0 or less; the method
    // returns here only for an inactive player with a silent part.
    if (!player.flags.active && state.value <= 0.0) {
      return;
    }
    TreeRoot rule = strikeRule;
    WaitTimeRule waitRule = (WaitTimeRule) rule.visitor;
    long[] signatures = getCycleSignatures();
    // The last signature is the period, so the array must not be empty. Example: position 120 with
    // period 100 gives cycleOffset 20, and latency 10 then gives modded 10.
    long ovfl = signatures[signatures.length - 1];
    long cycleOffset = track.getPosition() % ovfl;
    long modded = cycleOffset - latencyOffset;
    if (modded < 0) {
      modded += getThemeLength();
    }
    // In that example the shift stays in the cycle, so onTheBeat is true and only level 2 is
    // tried. With offset 10, latency 20 and theme length 100, modded wraps to 90, onTheBeat is
    // false and levels 2 then 1 are tried.
    boolean onTheBeat = isWithinPeriod(cycleOffset, latencyOffset, ovfl, modded % ovfl);
    int mostDivs;
    if (onTheBeat) {
      mostDivs = 2;
    } else {
      mostDivs = 1;
    }
    OffsetPosition pos1 = OffsetPosition.fromSegment(chordPos);
    pos1.ticks.ticks = latencyOffset;

    options.reset();
    for (int level = 2; level >= mostDivs && !options.isWeightAdded(); --level) {
      for (int sig = 0; sig < signatures.length && !options.isWeightAdded(); ++sig) {
	// The flag passed last is true only for the final signature, and both loops stop once a weight
	// has been added.
	rule.addWeights(player, this, track, chordPos, level, signatures[sig], sig == signatures.length - 1, options);
	if (options.isWeightAdded())
	  break;
      }
    }
  }

  private void playTail(Player player, TrailPoint chordPos, long latencyOffset, OptionsList options) {
    boolean active = player.flags.active;
    long tick = track.getPosition();
    if (!active && state.value <= 0.0) {
      return;
    }
    long[] signatures = getCycleSignatures();
    long ovfl = signatures[signatures.length - 1];
    long modded = tick % ovfl - latencyOffset;
    if (modded < 0) {
      modded += getThemeLength();
    }
    // Several signatures go to playSequence with sustainRule. A single one goes to playPattern
    // with releaseRule, which uses the cycles of getCycleSignature rather than the signatures
    // array.
    if (signatures.length > 1) {
      // we play up to the end of the loop
      playSequence(player, chordPos, latencyOffset, options, signatures, sustainRule);
      return;
    } else {
      playPattern(player, chordPos, options, getCycleSignature().cycles);
      return;
    }
  }

  private void playPattern(Player player, TrailPoint chordPos, OptionsList options, long[] signatures) {
    // Only a single signature is expected here, and the rule is tried at level 1.
    assert (signatures.length == 1);
    TreeRoot rule = releaseRule;
    for (int sig = 0; sig < signatures.length && !options.isWeightAdded(); ++sig) {
      rule.addWeights(player, this, track, chordPos, 1, signatures[sig], true, options);
      if (options.isWeightAdded())
	break;
    }
  }

  // with possible repetitions
  private void playSequence(Player player, TrailPoint chordPos, long acc, OptionsList options, long[] signatures, TreeRoot rule) {
    assert rule != null;
    long tick = track.getPosition();
    OffsetCycleRule cycleRule = (OffsetCycleRule) rule.visitor;
    // sustainRule's visitor must be an OffsetCycleRule, as initRules builds it; the rule's offset
    // is set to the unshifted tick.
    cycleRule.setOffset(tick);
    long start = tick - acc;
    // The start wraps by the theme length when it reaches 0 or below. With theme length 100, tick
    // 5 and latency 5 give start 100, while tick 30 and latency 10 give 20.
    if (start <= 0) {
      start += getThemeLength();
    }
    // play from the shifted tick, then restore it
    track.setPosition(start);
    options.reset();
    for (int sig = 0; sig < signatures.length && !options.isWeightAdded(); ++sig) {
      rule.addWeights(player, this, track, chordPos, 1, signatures[sig], sig == signatures.length - 1, options);
      if (options.isWeightAdded())
	break;
    }
    // The clock goes back to the tick it had on entry, so callers see no change in position.
    track.setPosition(tick);
  }

  private static void runSelfTest() {
    // These checks run only with assertions enabled, and "ok" is printed either way.
    assert !isWithinPeriod(0, 10, 100, 90);
    assert !isWithinPeriod(10, 20, 100, 90);
    assert isWithinPeriod(20, 10, 100, 10);
    assert isWithinPeriod(20, 10, 100, 10);
    System.out.println("ok");
  }

  private static void assertInvariants() {
    assert false;
  }

  /**
   * True when the tick's offset in the cycle, moved back by the latency, stays in the same cycle,
   * so that the wrapped position equals the plain difference. Offset 20 with latency 10 gives 10
   * and is within; offset 10 with latency 20 wraps to 90 and is not.
   */
  private static boolean isWithinPeriod(long cycleOffset, long latencyOffset, long period, long wrapped) {
    long shifted = cycleOffset - latencyOffset;
    return shifted >= 0 && shifted < period && shifted == wrapped;
  }

  private void reportStrike(long tick, ToggleOptions tu) {
    double a = state.value;
    if (a <= 0.0)
      return;
    long i = track.getPosition();
    assert (partOTrail != null) : "no partOTrail";
    TrailPoint pos1 = partOTrail.locateSegment(i);
    LongSegment segment = LongSegment.fromSegment(pos1);
    long lastStrike = segment.value;
    // When the clock has wrapped past the loop end, the theme length is added. With length 100,
    // position 10 and last strike 90, i becomes 110, so 20 ticks have elapsed; the weight is true
    // when that is less than tick.
    if (i < lastStrike) {
      i = i + getThemeLength();
    }
    assert (i >= lastStrike) : "There you are!! tick: " + i + ", lastStrike: " + lastStrike;
    long mine = i - lastStrike;
    boolean ok = mine < tick;
    String msg = "mine=" + mine + ", strElapse=" + tick;
    tu.addWeight(ok, a);
  }

  @Override
  public void initRules() {
    super.initRules();

    // The strike rule's visitor is a WaitTimeRule and the sustain rule's is an OffsetCycleRule,
    // matching the casts in playFrom and playSequence. Every rule takes partInfo, so it must be
    // set first; the offset rule gets no theme.
    strikeRule = new TreeRoot(new PatternSequence(new ScoreDimension[] { noteProcessor, strikeDimension }, new ScoreDimension[] {}), 1, 2, new WaitTimeRule(), theme, partInfo);
    sustainRule = new TreeRoot(new PatternSequence(new ScoreDimension[] { onset }, 
	new ScoreDimension[] {}), 1, 1, new OffsetCycleRule(), theme, partInfo);
    releaseRule = new TreeRoot(new PatternSequence(new ScoreDimension[] { noteProcessor }, new ScoreDimension[] {}), 1, 1, new FixedDelayRule(), theme, partInfo);
    offsetRule = new TreeRoot(new PatternSequence(new ScoreDimension[] { velocityProcessor, pedalProcessor }, new ScoreDimension[] {}), 1, 2, new WeightedAverageRule(), null, partInfo);
  }
  // end initRules

  public final String getKind() {
    return partInfo.getTrackName();
  }

  public abstract PartMidiTargets getTimbreSpec();

  protected final void checkEvents() {
    // Any stored event fails the assertion, so with assertions enabled the list must stay empty.
    Iterator oit = events.iterator();
    while (oit.hasNext()) {
      oit.next();
      assert false : "never happens??";
    }
  }

  private TreeRoot getOffsetRule() {
    return offsetRule;
  }

  public double getEnd() {
    return (partInfo.getEnd());
  }

  public double getStart() {
    return (partInfo.getStart());
  }

  public final RepositionTimer getTrack() {
    return track;
  }

  private TreeRoot getStrikeRule() {
    return strikeRule;
  }

  public final TrackPart getPartInfo() {
    return partInfo;
  }

  public final int getMidiTrack() {
    return midiTrack;
  }

  public abstract void playWith(boolean addState, SessionController dest) throws PitchSetException;

  public final void seek(long pos) {
    track.advance(pos);
  }

  @Override
  public void applyNote(Tick ticks) {
    track.setFromTicks(ticks);
  }

  private static void unreachable() {
    assert false: "if this is ever called, uncomment next line";
  }

  public void setMidiTrack(int ch) {
    // Sets the tune's channel and the field together, then marks the tune selected.
    getTune().setMidiChannel(ch);
    this.midiTrack = ch;
    getTune().setSelected(true);
  }

  // true if one of the first count lists holds a point at tick
  private static boolean containsTick(long tick, List ticks, int count) {
    // The list must hold at least count ArrayLists of TrailPoints, and each point's onset tick is
    // compared with tick.
    for (int ii = 0; ii < count; ++ii) {
      ArrayList al = (ArrayList) ticks.get(ii);
      Iterator ait = al.iterator();
      while (ait.hasNext()) {
	TrailPoint tb = (TrailPoint) ait.next();
	if (tick == OnsetPosition.fromSegment(tb).ticks.ticks) {
	  return true;
	}
      }
    }
    return false;
  }

  public final String getPlayerName() {
    // Once a strike generator is set, its label wins over the stored name; saveState writes this
    // result.
    if (getStrikeGenerator() == null) {
      return this.playerName;
    } else {
      return getStrikeGenerator().getLabel();
    }
  }

  public final int getActiveCount() {
    return this.activeCount;
  }

  public final int getPendingCount() {
    return this.pendingCount;
  }

  public final double getRank() {
    return rank;
  }

  final int getVolume() {
    return volume;
  }

  public final void setVolume(int volume) {
    // The range 0 to 127 is checked only with assertions enabled; otherwise any value is stored.
    assert volume >= 0 && volume <= 127 : "bad volume: " + volume;
    this.volume = volume;
    Iterator evit = events.iterator();
    while (evit.hasNext()) {
      evit.next();
    }
  }

  private boolean isStateBound() {
    // removeFromPlayer clears the group, so a part removed from its player reports false.
    return state.group != null;
  }

  @Override
  public String toString() {
    return this.getTune().getName() + "." + getLabel();
  }

  /** Prints the part's selection, player and fault state, for tracing. */
  public final void reportState() {
    System.out.println(this + ": selected " + isSelected() + ", player " + getPlayer()
        + ", not faulted " + isNotFaulted() + ", timbre on " + isTimbreOn());
  }

  private int timbreDepth() {
    return getTimbreSpec().depth();
  }

  private void syncMidiTrack() {
    // Only the tune's channel is reset to its default; midiTrack keeps its value.
    getTune().channel = getTune().defaultChannel();
  }

  public final void addToPlayer()   {
    Player p = getStrikeGenerator();
    // Casting null gives null, so the null check after the cast still catches a missing player; a
    // player of another type throws ClassCastException here.
    SoundingMusician lpl = (SoundingMusician) p;
    if (lpl == null || !isSelected())   {
      System.out.println("SonInPart.addToPlayer, player: " + lpl + ", isSelected():" + isSelected());
      return;
    }
    lpl.addPart(this);
  }

  @Override
  public final void setSelected(boolean flag) {
    boolean old = isSelected();
    // The field is set before addToPlayer, which returns early unless isSelected() is true.
    // Setting the same value again does nothing more.
    this.selected = flag;
    // Only a real change of selection does work. False to true adds the part to its player and
    // true to false removes it; both refresh the tune's active count.
    if (!old && selected) {
      addToPlayer();
      getTune().refreshActiveCount();
    } else if (old && !selected) {
      removeFromPlayer();
      getTune().refreshActiveCount();
    }
  }

  public final void removeFromPlayer() {
    Player p = getStrikeGenerator();
    SoundingMusician lpl = (SoundingMusician) p;
    if (lpl != null) {
      lpl.removePart(this);
      // Clearing the group is what checkPlayer and hasNoStateGroup expect of a part that is no
      // longer playing.
      state.group = null;
      System.out.println("sonPart.removeFromPlayer");
    } else {
      System.out.println("Nothing removed. No player in " + getLabel());
      return;
    }
  }

  public abstract Score createPanel();

  @Override
  public final void performWith(SessionController cb) {
    // The rules are rebuilt on every call, before the strike generator plays; that generator must
    // be set.
    initRules();
    Player p = getStrikeGenerator();
    p.playEvent(cb);
  }

  public final SoundingMusician getPlayer() {
    return (SoundingMusician) getStrikeGenerator();
  }

  public final boolean checkPlayer() {
    assert getStrikeGenerator() != null : "No player in " +getTune().getName() +"." +getLabel();
    // A running, selected, unfaulted part is activated only when assertions are enabled, and a
    // stopped or unselected part must have no state group. A running, selected but faulted part is
    // not checked, and the result is always true.
    if (getTune().getThemeSettings().running && isSelected() && isNotFaulted()) {
      if (ASSERTIONS_ENABLED)
        activate();
    } else if (!getTune().getThemeSettings().running || !isSelected()) {
      assert state.group == null : "I have a stateGroup in my variable: "
          + getTune().getName() + "." + getLabel();
    }
    return true;
  }

  private boolean hasNoStateGroup() {
    assert state.group == null : "I have a stateGroup in my variable: "
        + getTune().getName() + "." + getLabel();
    return true;
  }

  // for subclasses to activate their sonpart
  public boolean activate() {
    assert state.group != null : "No stategroup in " + getLabel();
    MidiTarget ms = getTimbreSpec().getActiveTarget();
    // A target without a parent only prints a warning, and its state check runs only with
    // assertions enabled.
    if (ms.parent == null) {
      System.out.println("&&&&&&&&&&&& WARNING: no timbre parent in " 
	  + getQualifiedName());
    }
    if (ASSERTIONS_ENABLED)
      getTimbreSpec().getActiveTarget().checkState();
    return true;
  }

  public final int getTimbreDepth() {
    return getTimbreSpec().depth();
  }

  public abstract PlayerType createRenderer();

  public final void resetTimbre() {
    getTimbreSpec().deactivate();
  }

  public final void closeTimbre() {
    getTimbreSpec().getActiveTarget().remove();
  }

  /**
 * Returns true if the timbre target is open
 */
  public final boolean isTimbreOn() {
    return getTimbreSpec().getActiveTarget().isSelected();
  }

  @Override
  public final boolean isNotFaulted() {
    // The part also counts as faulted whenever the tune's chord sequence part is.
    return super.isNotFaulted() && getTune().csPart.isNotFaulted();
  }

  public final DurationFilter getEndingPolicy() {
    return endingPolicy;
  }

  public final Interval findSoundingSpan() {
    PartOTrail trail = getPartOTrail();
    TrailPoint lb;
    // Walks from the head to the first point with a strike, stopping at the tail; the tail is then
    // tested again, so a trail with no strike gives null.
    for (lb = trail.getHead(); !Strike.strikeAt(lb).value && lb != trail.getTail(); lb = lb.getNextPoint()) {
    }
    lb = Strike.strikeAt(lb).value ? lb : null;
    if (lb != null) {
      // lb is the tick where the phrase is first heard
      AccentPosition accent = AccentPosition.forBeat(lb);
      Interval interval1 = accent.strike;
      return interval1;
    } else
      return null;
  }

  @Override
  public boolean isOob(long tick, TrailPoint point, ModalTonality tonality3) {
    if (super.isOob(tick, point, tonality3))
      return true;
    else
      return false;
  }

  public final void checkStrike(ToggleOptions ssx, double strIndex, long time) {
    double a = getStateWeightValue();
    if (a <= 0.0)
      return;
    PartOTrail trail = getPartOTrail();
    TrailPoint pos = trail.locateSegment(track.getPosition());
    PitchList asm = PitchList.fromSegment(pos);
    // is the strIndex'th note elapsed?
    if (strIndex < asm.pitches.size()) {
      ssx.addWeight(true, a);
    } else {
      if (getPartOTrail().getStartTick() <= time) {
	ssx.addWeight(true, a);
      } else {
	ssx.addWeight(false, a);
      }
    }
  }

  public final void renderDuration(AverageAccumulator sounding) {
    // There is no check for a silent part here, so a weight of 0 is still passed to sounding along
    // with the loop tick.
    long dur = getPartOTrail().getLoopTick();
    sounding.add(getStateWeightValue(), dur);
  }

  /**
   * Returns the zero tick of the tune's chord sequence part.
   */
  public final long getFirstTick() {
    return getTune().csPart.getPartOTrail().getStartTick();
  }

  /** The tick at which this part's trail ends. */
  public final long getEndTick() {
    return getPartOTrail().getEndTick();
  }

  @Override
  public final RepositionTimer getClock() {
    return track;
  }
}

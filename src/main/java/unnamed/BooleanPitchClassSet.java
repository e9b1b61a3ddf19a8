package unnamed;

/*
 * Pitch class set stored as a boolean array of pitch classes relative to a base pitch class.
 */
public final class BooleanPitchClassSet implements Comparable {
  boolean[] pitchClasses;
  public double cardinality = 0.0;

  private static void demonstrate() {
    int[] pcs = new int[5];
    pcs[0] = 0; pcs[1] = 4; pcs[2] = 7; pcs[3] = 9; pcs[4] = 11;
    SortedPitchClassSet pcSet3 = new SortedPitchClassSet(pcs);
    BooleanPitchClassSet pcSet4 = new BooleanPitchClassSet(pcSet3, PitchClass.C);
    DebugUtil.log(pcSet4.toNoteNames(PitchClass.C));
  }

  public BooleanPitchClassSet(SortedPitchClassSet p_pcSet3, PitchClass base) {
    this.pitchClasses = new boolean[12];  // initialized to false
    int[] pcs = p_pcSet3.pitches;
    int basePcValue = base.getValue();
    for (int i=0; i<pcs.length; i++) {
      // Rotates so index 0 is the base: base 4, pc 0 lands at 8. Duplicates share a slot, so
      // cardinality is recounted below.
      pitchClasses[(pcs[i]-basePcValue + 12) % 12] = true;
    }
    this.cardinality = 0;
    for (int i=0; i<12; i++) {
      if (this.pitchClasses[i]) {
        cardinality += 1;
      }
    }
  }

  public BooleanPitchClassSet() {
    DebugUtil.stop();
  }

  // Distance to a note, counts the shortest distance either up or down.
  private int distanceTo(int myPitchClass, int target) {
    DebugUtil.checkBounds(myPitchClass, 0, 11);
    DebugUtil.checkBounds(target, 0, 127);
    int up = target;
    int upResult = 0;
    // Both searches stop only at a present class, so an empty set never returns. Stepping past 127
    // or below 0 moves an octave back, keeping the class sequence; the result is at most 6.
    while (!isPresent(myPitchClass, up)) {
      upResult += 1;
      if (++up > 127)
        up -= 12;
    }
    int down = target;
    int downResult = 0;
    while (!isPresent(myPitchClass, down)) {
      downResult += 1;
      if (--down < 0)
        down += 12;
    }
    return Math.min(upResult, downResult);
  }

  // Average of weight raised to the distance from each of our pitch classes to the other set
  final public double weightedDistanceSum(BooleanPitchClassSet other, int includePc,
      double weight) {
    boolean[] myPcs = this.pitchClasses;
    double psum = 0;
    for (int i=0; i<12; i++)
      if (myPcs[i]) {
        // i is passed as a pitch with includePc as the other set's tonic. Weight 0.5 with
        // distances 0, 1, 2 gives 1.75 / 3, about 0.583; an empty set gives NaN.
        psum += Math.pow(weight, other.distanceTo(includePc, i));
      }
    psum /= cardinality;
    return psum;
  }

  final public double getCardinality() {
    return cardinality;
  }

  // Compares array lengths first, then the first differing pitch class
  final public int compareTo(Object b) {
    boolean[] mine = this.pitchClasses;
    boolean[] other = ((BooleanPitchClassSet) b).pitchClasses;
    int myLen = mine.length;
    int otherLen = other.length;
    if (myLen != otherLen)
      return myLen - otherLen;
    for (int i=0; i<myLen; i++) {
      if (mine[i] != other[i])
        if (mine[i])
          return 1;  // we have a note that was not in the set; we are larger
        else
          return -1; // they had a note that we didn't have; we are smaller
    }
    return 0;
  }
  public final boolean equals(Object b) {
    if (!(b instanceof BooleanPitchClassSet))
      return false;
    return this.compareTo(b) == 0;
  }
  public final int hashCode() {
    return java.util.Arrays.hashCode(pitchClasses);
  }
  final public String toString() {
    return toNoteNames(PitchClass.C);
  }
  public final String toNoteNames(PitchClass basePc) {
    String result = "{";
    boolean hasStarted = false;
    for (int i=0; i<12; i++) {
      if (pitchClasses[i]) {
        if (hasStarted) {
          result += ", ";
        }
        result += PitchClass.nameOf(i+basePc.getValue());
        hasStarted = true;
      }
    }
    result += "}";
    return result;
  }
  final public boolean isPresent(int tonic, int pc) {
    DebugUtil.checkBounds(tonic, 0, 11);
    DebugUtil.checkBounds(pc, 0, 127);
    // pc may be a MIDI pitch; tonic 2, pc 62 gives index 0.
    return pitchClasses[(pc-tonic + 12) % 12];
  }
  final public boolean hasPitchAt(PitchClass tonic, int pc) {
    return isPresent(tonic.getValue(), pc);
  }
  private boolean hasPitchOf(PitchClass tonic, Interval pc) {
    return isPresent(tonic.getValue(), pc.semitones);
  }
  /**
   * Writes through the returned array change membership but not cardinality.
   */
  final public boolean[] getPitchClasses() {
    return pitchClasses;
  }

}

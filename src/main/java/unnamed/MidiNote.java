/*
 * Holds one note's pitch (as an Interval) with its note-on and note-off velocities, where -1 marks
 * a missing velocity and prints as "B". compareTo reverses the order given by
 * Interval.compareSemitones. The copy constructor builds a new Interval from the source pitch
 * rather than sharing the field reference.
 */
package unnamed;

public final class MidiNote implements Comparable {
  /**
   * Sentinel for "no velocity"; hasVelocity and toString both compare against it.
   */
  private static int noVelocity = -1;
  public Interval pitch = null;
  public int velocity = 0;
  public int offVelocity = 0;

  public MidiNote(int p_pitch, int p_velocity) {
    super();
    this.pitch = new Interval(p_pitch);
    this.velocity = p_velocity;
  }

  /**
   * The two-argument constructor leaves offVelocity at 0, not at the -1 sentinel, so toString
   * prints "oVel 0" for such notes.
   */
  public MidiNote(int p_pitch, int p_velocity, int p_offVelocity) {
    super();
    this.pitch = new Interval(p_pitch);
    this.velocity = p_velocity;
    this.offVelocity = p_offVelocity;
  }

  // copyconstr
  public MidiNote(MidiNote p) {
    super();
    this.pitch = new Interval(p.pitch);
    this.velocity = p.velocity;
    this.offVelocity = p.offVelocity;
  }

  final public int compareTo(Object b) {
    // Casting throws ClassCastException when b is not a MidiNote.
    MidiNote bb = (MidiNote) b;
    return -pitch.compareSemitones(bb.pitch);
  }

  final public boolean equals(Object b) {
    DebugUtil.stop();
    return false;
  }

  final public int getOffVelocity() {
    return offVelocity;
  }

  final public Interval getPitch() {
    return pitch;
  }

  final public int getVelocity() {
    return velocity;
  }

  final public boolean hasVelocity() {
    return velocity != noVelocity;
  }

  final public String toString() {
    String result = "";
    result += pitch.toString()+", ";
    // The on-velocity is padded by DebugUtil.padRight to width 3; the off-velocity is not padded.
    result += "vel "+DebugUtil.padRight((velocity==noVelocity) ? "B" : Integer.toString(velocity), 3)+", ";
    
    result += "oVel ";
    
    if (offVelocity==noVelocity) {
      result += "B";
    } else {
      result += Integer.toString(offVelocity);
    }
    return result;
  }

  final public void setOffVelocity(int p_velocity) {
    this.offVelocity = p_velocity;
  }
  
  final public void setVelocity(int p_velocity) {
    this.velocity = p_velocity;
  }
  
  private static void noop() {
    return;
  }
  
}

/*
 * Holds a directed interval between two pitch classes as a value from 0 to 11, taken as the first
 * pitch class minus the second, modulo 12. Every write goes through setPitchClass, which checks
 * bounds before storing, and getPitchClass checks them again on each read.
 */
package unnamed;

public class RelPitchClass {
	/**
	 * Shared mutable instance returned by getDefault; demonstrate overwrites it through
	 * intervalInto, so every holder sees the change.
	 */
	private static RelPitchClass defaultInstance = new RelPitchClass();
	public static final RelPitchClass zero = new RelPitchClass(0);

	public RelPitchClass() {
		this.pitchClass = 0;
	}
	
  private RelPitchClass(int p_pitchClass) {
		super();
		DebugUtil.checkBounds(0, 0, 11);
		setPitchClass(p_pitchClass);
	}
	// copy constr
  public RelPitchClass(RelPitchClass p) {
    super();
    assert p != null : "RelPitchClass, copyconstr. null-argument";
    this.setPitchClass(p.getPitchClass());
  }
	private RelPitchClass(int from_pc, int to_pc) {
		super();
		setInterval(from_pc, to_pc);
	}
  public RelPitchClass(PitchClass from, PitchClass to) {
    super();
    setInterval(from.getValue(), to.getValue());
  }

  /**
   * Returns the plain difference, e.g. 7 against 3 gives 4, so the sign gives the order.
   */
  final public int compareTo(Object b) {
		RelPitchClass bb = (RelPitchClass) b;
		return (this.getPitchClass() - bb.getPitchClass());
		
	}
	public boolean equals(Object b) {
		return this.compareTo(b) == 0 ? true : false;
	}

	public static RelPitchClass getDefault() {
		return defaultInstance;
	}
	public final int getPitchClass() {
		DebugUtil.checkBounds(this.pitchClass, 0, 11);
		return pitchClass;
	}
	
	/**
	 * Yields 12, not 0, for a zero interval, since no modulo is applied.
	 */
	private int getComplement() {
		return 12 - getPitchClass();
	}

	// static method
	public static void intervalInto(PitchClass pc1, 
	    PitchClass pc2, RelPitchClass result) {

	  // Adding 12 before the modulo keeps the sum non-negative: pc1 = 0, pc2 = 5 gives (0 + 12 -
	  // 5) % 12 = 7.
	  result.setPitchClass(
				(pc1.getValue() + 12 - 
				pc2.getValue()) % 12);
	// OBS, note the reverse order in the method argument list!!!!
	}
	
	// static method
	private static void addInto(PitchClass fromPc, RelPitchClass rel, RelPitchClass result) {
	  // Transposes upward and wraps: 7 plus 7 gives 14 % 12 = 2.
	  result.setPitchClass(
        (fromPc.getValue() + rel.getPitchClass()) % 12);
  }

	public String toString() {
		return IntervalController.intervalName(getPitchClass());
	}
	private String toInvertedString() {
		return Integer.toString(12 - getPitchClass());
	}
	
	public final void setInterval(int pc1, int pc2) {
		DebugUtil.checkBounds(pc1, 0, 11);
		DebugUtil.checkBounds(pc2, 0, 11);
		// The PitchClass constructor thus stores from minus to, so demonstrate's F-to-C interval
		// is 5.
		setPitchClass(((pc1 + 12 - (pc2 % 12)) % 12));
	}
	protected final void setPitchClass(int p_pc) {
		DebugUtil.checkBounds(p_pc, 0, 11);
		this.pitchClass = p_pc % 12;
	}
  public final void setFrom(RelPitchClass p_source) {
    this.setPitchClass(p_source.getPitchClass());
  }
  public final void setValue(int p_pitchClass) {
    this.setPitchClass(p_pitchClass);
  }

  private int pitchClass = 0;
	
	private static void demonstrate() {
		
		PitchClass pc1 = new PitchClass(0);  // C
		PitchClass pc2 = new PitchClass(5);  // F
		RelPitchClass rpc = RelPitchClass.getDefault();
		RelPitchClass.intervalInto(pc1, pc2, rpc);
		DebugUtil.log("rpc: " + rpc);
		RelPitchClass fromtest = new RelPitchClass(pc2, pc1);
		System.out.println("Rel pc 2/1: " 
				+ fromtest);
	}

}

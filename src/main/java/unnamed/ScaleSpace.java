/*
 * Declares a type that brings together the pitch, interval, category and set operations of
 * PitchOps under one name, without adding any method of its own. Every member is redeclared with
 * @Override, so the compiler rejects any declaration that PitchOps no longer has. Any concrete
 * class implementing this interface must supply all of them.
 */
package unnamed;

public interface ScaleSpace extends PitchOps
{
    /**
     * scoreDim is a ScFunc, whose equals and compareTo depend only on its index and octave. Two
     * separately built instances with the same pair therefore count as equal.
     */
    @Override
    public ConsonanceCategory categoryOf(ScFunc scoreDim);
    @Override
    public ConsonanceCategory categoryOfInterval(Interval interval);
    @Override
    public ConsonanceCategory categoryAt(int i);
    @Override
    public ScaleChordPair chordAt(int i);
    @Override
    public int distance(int of_key, int to_key);
    @Override
    public Range rangeOf(int of_key, int to_key);
    @Override
    public PitchClass getPitchClass();
    @Override
    public int pitchAt(int i);
    @Override
    public int trailToStringUnsupported();
    
    @Override
    public SortedNodeSet fromArray(int[] scale_functions);
    @Override
    public SortedNodeSet combine(SortedNodeSet a, SortedNodeSet b);
    /**
     * Returns ScFunc, the same type that categoryOf accepts.
     */
    @Override
    public ScFunc elementAt(int i);

    @Override
    public boolean containsPitch(int i);
    @Override
    public boolean containsPitchClass(PitchClass pitch_class);
    @Override
    public boolean containsInterval(Interval interval);
    
    @Override
    public boolean hasFlag(int flag);
    @Override
    public boolean isValid(int to_validate);
    @Override
    public int transpose(int to_transpose);

    @Override
    public int invert(int i);
    @Override
    public String dump();
    
    @Override
    public int complement(int i);
      
    @Override
    public int applyCategory(int categories, ConsonanceCategory cc);
    @Override
    public int computeWith(int i, int a, ConsonanceCategory relative_category, int b);

    @Override
    public int scaleIndex(double c_x, int noteFrequency);
    
    @Override
    public int computeFull(int i, int a, int b, ConsonanceCategory category, int c, int d, boolean flag);
    
    @Override
	public String getLabel();
    
    @Override
    public int countBetween(int a, int b);
    
    @Override
    public double getRatio();
    
    @Override
    public double getWeight();
  
    @Override
    public String getTitle();
    @Override
    public int getLevel();
    
    @Override
    public int getOrder();
    
    @Override
    public Chord getPattern();
    @Override
    public boolean isEmpty();
    @Override
    public int shift(int a, int b);
    @Override
    public ModalTonality getSpan();
    @Override
    public int mix(int collection_key, int addr);
    @Override
    public boolean matches(int key);

    @Override
    public int getCount();

}

/*
 * Wraps one boolean as a score dimension; getDefault gives a false instance, getCopy duplicates
 * the flag, and describeValue prints it as Y or N.
 */
package unnamed;

/**
 * Boolean dimension. Only the private two-int constructor sets its static type.
 */
public final class LosFlag extends TransBase {
    public LosFlag(){ flag = false; }
    public LosFlag(boolean b){ flag = b; }
    private LosFlag(LosFlag f) { flag = f.flag; }
    /**
     * Replacing the shared static type changes getPosition for every instance, since all of them
     * read the same field.
     */
    private LosFlag(int a,int b){ this(); type=newPosition(a,b); }
    public final ScoreDimension getDefault() { return new LosFlag(); }
    public final ScoreDimension getCopy() {  return new LosFlag(this); }    
    /**
     * Orders false before true.
     */
    public final int compareTo(Object arg0) {
	LosFlag b = (LosFlag) arg0;
	if (flag == b.flag)
	    return 0;
	if (flag) return 1;
	return -1;
    }
    private static LosFlag fromContext(TrailPoint t) {
	// Fetches the instance stored at the trail point under that shared type.
	return (LosFlag) dimensionAt(t,type);
    }
    // methods
    protected final boolean isDebug() {	return flag;	}
    public final String getLabel() 	{	return label;}
    public final Position getPosition() 	{	return type;}
    public final String describeValue() { if (flag) return "Y"; return "N"; }
    private void setDebug(boolean d){ flag=d; }
    
    private static String label="LOS ";
    private static Position type=null;
    boolean flag;
};

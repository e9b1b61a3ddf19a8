/*
 * Strategy that picks a pitch for a segment, can be reset and reports its mode.
 */
package unnamed;

public interface Resolver
{
	public int resolve(TrailPoint cg, TrailPoint seg, PolyPlayer pl, PitchOps psvt);
	
	public void reset();
	
	public ResolverMode getType();
}

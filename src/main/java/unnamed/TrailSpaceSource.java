/*
 * Supplies pitch spaces by tick or by id and reports which ticks it supports.
 */
package unnamed;

public interface TrailSpaceSource extends Updatable {
    
    PitchOps getSpaceFor(Tick tick);
    
    PitchOps getSpaceById(long version);

    boolean supports(Tick tick);
    
}

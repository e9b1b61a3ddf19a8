/*
 * Wraps ChordScaleLibrary entries in objects tied to the owning ProjectContext: chords become
 * ChordEntry, scale chords become TrackEvent or ScaleChoice, and scales become ChordChoice. Each
 * wrap method reads the tonality from the owner's tune and builds a new Vector in the library's
 * iteration order.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

public class EventWrapperFactory{
 
    public EventWrapperFactory(ProjectContext owner){
        this.owner = owner;
    }
    
    /**
       Wrap all chords in the chord library in ChordEntry instances.
     */
    public final Vector wrapEvents(){
        ModalTonality tonality = getTonality();
        Vector events = new Vector();
        Iterator iterator = ChordScaleLibrary.getChords().iterator();
        while(iterator.hasNext()){
            Chord chord = (Chord)iterator.next();
            events.add(new ChordEntry(chord, tonality, owner));
        }
        return events;
    }
    /**
     * Reads owner.tune.csPart.tonality afresh on each call, so every wrap uses the current
     * tonality.
     */
    private ModalTonality getTonality(){
        ModalTonality tonality = 
            owner.tune.csPart.tonality;
        return tonality;
    }
    /**
     * Pairs each scale chord with the tonality alone; wrapStates wraps the same scale chords but
     * also passes the owner.
     */
    private Vector wrapSegments(){
        ModalTonality tonality = getTonality();
        Vector r = new Vector();
        Iterator iterator = ChordScaleLibrary.getScaleChords().iterator();
        while(iterator.hasNext()){
            ScaleChord sc = (ScaleChord)iterator.next();
            r.add(new TrackEvent(sc, tonality));
        }
        return r;
    }
    /**
     * Each scale is wrapped with the owner only.
     */
    private Vector wrapOverlays(){
        ModalTonality tonality = getTonality();
        Vector r = new Vector();
        Iterator iterator = ChordScaleLibrary.getScales().iterator();
        while(iterator.hasNext()){
            IdentifiedScale is = (IdentifiedScale)iterator.next();
            r.add(new ChordChoice(is, owner));
        }
        return r;
    }
    public final Vector wrapStates(){
        ModalTonality tonality = getTonality();
        Vector r = new Vector();
        Iterator iterator = ChordScaleLibrary.getScaleChords().iterator();
        while(iterator.hasNext()){
            ScaleChord sc = (ScaleChord)iterator.next();
            r.add(new ScaleChoice(sc, tonality, owner));
        }
        return r;
    }
    
    /**
     * Leaves owner null, so any wrap method then fails in getTonality.
     */
    public EventWrapperFactory(){}
    
    private ProjectContext owner;
}

/*
 * Holds one chord with its start and end times and a tonality field, and builds Swing labels that
 * show the chord, its symbol or its scale's note name in a given tonality. Times are stored as
 * long, but getStart and getEnd return them narrowed to int. The constructor that takes a tonality
 * stores only the chord and leaves context null.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;

public class TrackEvent {
    //The chord
    public ScaleChord info;
    public long start;
    public long end;
    public ModalTonality context;
    
    public TrackEvent() {
	
    }
    
    public TrackEvent(ScaleChord o, ModalTonality p) {
	info = o;
    }

    public TrackEvent(ScaleChord o, long t1, long t2) {
	info = o;
	start = t1;
	end = t2;
    }

    /**
     * Integer division: a start of 960 scaled by 480 becomes 2 and any remainder is dropped; dx
     * must not be zero.
     */
    public void scaleStart(long dx) {
	start = start / dx;
	
    }

    public int getStart() {
	return (int)start;
    }
    
    public Component createLabel(ModalTonality a) {
	return new JLabel(info.formatWith(a));
    }

    public JLabel createNameLabel(ModalTonality a) {
	return new JLabel(info.chord.toSymbol(a));
    }

    
    public JLabel createValueLabel(ModalTonality a) {
	return new JLabel(info.genericScale.noteName(a));
    }
    
    public IdentifiedScale getDetails() {
	return info.genericScale;
    }

    public int getEnd() {
	return (int) end;
    }

    public ScaleChord getInfo() {
	return info;
    }

    public Chord getConfig() {
	return info.chord;
    }

}

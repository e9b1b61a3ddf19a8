/*
 * Menu action that opens a MIDI player panel and provides the load, play, stop, rewind and
 * text-dump operations that panel calls. loadFile must run first: it reads the file into sequence
 * and opens the default system sequencer on it. startPlayback, isPlaying, rewind and
 * showSequenceText then use that shared sequencer and sequence. The other static helpers build
 * lists, text or a test window.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Action to explore and play a midi file.
 */
public final class ExploreMidiFileAction extends MenuAction {

	/**
	 * Null until loadFile succeeds; startPlayback, isPlaying and rewind need it set.
	 */
	public Sequencer sequencer;
	private MidiPlayerPanel display;
    public Sequence sequence;
	
	public ExploreMidiFileAction () {
		super("Explore midi file", KeyEvent.VK_P);
	}
	
	@Override
	public final void execute() {
    	// The session's own playback is stopped first so two sources do not play at once.
    	getSession().stopPlayback();
    	display = new MidiPlayerPanel(this, getApplication());
    	getApplication().showInfo(display, 
    			"Explore midi file");
    	
    	// Stops this action's sequencer, if one was loaded, after the panel has been shown.
    	stopPlayback();
	}
	
	private static List listSequencers() {
		List sequencerInfo = new ArrayList();
        Sequencer sequencer;
        MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
        for (MidiDevice.Info info : infos) { 
        	try {
        		// Devices that cannot be obtained throw and are skipped, so the list holds only
        		// the sequencers that were reachable.
        		MidiDevice device = MidiSystem.getMidiDevice(info);
                if (device instanceof Sequencer) {
                    sequencer = (Sequencer) device;
                    sequencerInfo.add(sequencer);
                }
        	} catch (Exception e) {
        		// for example device not found
        	}
        }
        return sequencerInfo;
    }
	
	public final void startPlayback() {
				sequencer.start();
	}

    public final void loadFile(File file) throws IOException, InvalidMidiDataException, MidiUnavailableException {
		// The file is parsed before the old sequencer is closed, so a bad file leaves the previous
		// sequencer in place.
		sequence = MidiSystem.getSequence(file);
		if (sequencer != null) {
			sequencer.close();
		}
		// Each load opens a fresh default sequencer; the previous one was closed just above.
		sequencer = MidiSystem.getSequencer();
		System.out.println("def sequencer: " + sequencer);
		sequencer.open();
		sequencer.setSequence(sequence);
    }
    
    public final void stopPlayback() {
        if (sequencer != null) {
            sequencer.stop();
        }
    }	
    
    public final boolean isPlaying() {
    	return sequencer.isRunning();
    }
    public final void rewind(long l) {
    	// Playback restarts from the first tick, tick 0.
    	sequencer.setTickPosition(0);
    }
	public final void showSequenceText() {
		// Needs a loaded sequence; the text is shown read-only inside a scroll pane.
		String text = MidiFormatter.sequenceToString(sequence);
		JTextArea area = new JTextArea();
        area.setText(text);
        area.setEditable(false);
        ScrollablePanel panel 
        	= new ScrollablePanel(0.5, 0.8, false, false);
        panel.add(area);
        
        JScrollPane scroller =  
        	new JScrollPane(panel);
        getApplication().showMessage(null, scroller, "Midi file display");
	}
            
	private static int countLines(String text) {
		int lines = 0;
        // Counts newline characters one by one, so "a\nb\n" gives 2 and text without a trailing
        // newline does not count its last line.
        for (int i1 = 0; i1 < text.length(); i1++) {
        	if (text.substring(i1, i1 + 1).equals("\n")) {
        		lines++;
        	}
        }
		return lines;
	}
	
	private static String repeatTestText(int i) {
        int a =0;StringBuffer errorLog = new StringBuffer();
        // The post-increment runs the loop i times: i = 3 gives "test test test ", with a trailing
        // space.
        while (a++ < i)
        	errorLog.append("test ");
        return errorLog.toString();
	}
	
	private static void showLoadedMessage() {
        String errorLog = 
        "\n\nRecorded sequence loaded to default system sequencerxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx:\n";
        
        JPanel panel = new JPanel(true);
        JTextArea textArea = new JTextArea(errorLog);
        textArea.setEditable(false);
        panel.add(textArea);
        
        JScrollPane scroller = new JScrollPane(panel);
        scroller.getViewport().setMaximumSize(new Dimension(400, 400));
        System.out.println(errorLog);
        // The modal dialog blocks until closed; only then is the same scroller moved into a new
        // frame.
        JOptionPane.showMessageDialog(null, scroller);
        JFrame frame = new JFrame();
        frame.setContentPane(scroller);
        // Closing this frame ends the whole JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
	}
}

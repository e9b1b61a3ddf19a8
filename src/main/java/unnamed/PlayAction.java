/*
 * Drives the play button and its menu item. When the sequencer is idle, execute starts all tunes.
 * When it is active, execute stops production, exports what was recorded, has the user save it as
 * a MIDI file and loads that file back for a check. Playback callbacks set the label to Stop and
 * start a thread that blinks the button colours. stopped clears the shared volatile flag that
 * thread polls.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
* Implements the action behind the play button and lets the
* button twinkle while playing.
*/

public class PlayAction extends ButtonAction
                   implements Runnable, Action {
	
	/**
	 * Backs isEnabled and setEnabled of the Action interface only; the button's own enabled state
	 * is left alone.
	 */
	private boolean enabled = true;
	/**
	 * Written by startTwinkle and stopped on the caller's thread and read by the loop in run on
	 * the twinkle thread, hence volatile so each side sees the other's writes.
	 */
	private volatile boolean twinkling;
	/**
	 * Identity of the newest twinkle thread; a run loop whose thread no longer matches it stops,
	 * so starting a new thread retires the old one.
	 */
	private volatile Thread twinkleThread;
	/**
	 * The button and menu item text names what the next press does: Play while idle, Stop while
	 * the sequencer runs.
	 */
	private static final String PLAY_LABEL = "Play";
	private static final String STOP_LABEL = "Stop";

    public PlayAction() {
        super(PLAY_LABEL, KeyEvent.VK_P);
        this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
            InputEvent.CTRL_DOWN_MASK));
    }
    
	/**
	 * Branches on whether the session sequencer is active. The stop, export, save and verify steps
	 * share one try, so any failure ends in a dialog, and the labels return to Play either way.
	 */
	@Override
	public final void execute() {
		   if (getSession().getSequencer().isActive()) {
			   try {
		        assert session.isSequencerPlaying();
		        SessionSettings current = session.getSessionSettings();
		        // reset the client if it was started together with the orchestra
		        if (current.clientApplication != null && current.startClientAtOrchestraPlay) {
		        	current.clientApplication.reset();
		        }

		        // The producer is stopped before exportSequence runs, so the export happens after
		        // generation has ended.
		        session.session.producer.stop();

		        Sequence sequence = session.getSequencer().exportSequence();
		        getApplication().refreshWindow();

		        if(sequence != null) {
		        	// saveSequence returns null when the user cancels or gives up after a write
		        	// error, and then no verification runs.
		        	File file = saveSequence(sequence);
		        	if(file != null) {
		        		verifyRecording(file);
		        	}
		        }
			   } catch(InvalidMidiDataException e) {
				// Invalid MIDI data from export or writing gets its own message; any other
				// exception, runtime ones included, is reported as a save failure below.
				getApplication().showInfo("Could not obtain sequence from recorded data:\n" + e.getMessage(),
						"Midi error");
			} catch(Exception e) {
				getApplication().showInfo("Could not save sequence:\n" + e, "Unexpected error");
			}
		        if (menuItem != null) 
		            menuItem.setText(PLAY_LABEL);
		
		        assert getButton() != null;
		        getButton().setText(PLAY_LABEL);	        
		   } else {		   
		       assert !getSession().getSequencer().isPlaying();
		       getSession().playTunesAll();
		       // A refused play (no tunes, none selected, no players) leaves the labels at Play.
		       if (getSession().getSequencer().isActive()) {
	           menuItem.setText(STOP_LABEL);
	           getButton().setText(STOP_LABEL);
		       }
		    }
	}

	/**
	 * Repeats the stop branch of execute step for step: client reset, producer stop, export, save,
	 * verify, then both labels back to Play.
	 */
	private void finishRecording() {
		   try {
		        assert session.isSequencerPlaying();
		        SessionSettings current = session.getSessionSettings();
		        // reset the client if it was started together with the orchestra
		        if (current.clientApplication != null && current.startClientAtOrchestraPlay) {
		        	current.clientApplication.reset();
		        }

		        session.session.producer.stop();

		        Sequence sequence = session.getSequencer().exportSequence();
		        getApplication().refreshWindow();

		        if(sequence != null) {
		        	File file = saveSequence(sequence);
		        	if(file != null) {
		        		verifyRecording(file);
		        	}
		        }
			   } catch(InvalidMidiDataException e) {
				getApplication().showInfo("Could not obtain sequence from recorded data:\n" + e.getMessage(),
						"Midi error");
			} catch(Exception e) {
				getApplication().showInfo("Could not save sequence:\n" + e, "Unexpected error");
			}
	        if (menuItem != null) 
	            menuItem.setText(PLAY_LABEL);
	
	        assert getButton() != null;
	        getButton().setText(PLAY_LABEL);	        
	}

	private boolean isPlaying() {
		return getSession().getSequencer().isPlaying();
	}

    
	/**
	 * Checks in order and stops at the first failure: at least one tune, at least one active tune,
	 * then at least one active player in the producer. A failed check shows a message and calls
	 * stopPlayback; a failing restart shows the error dialog and hides the play view.
	 */
	private void startPlayback() {
		assert !getSession().getSequencer().isPlaying();
	    Workbench wb = getSession();
	    MainFrame gm = wb.gui;
	    // The cast selects the String overload of onStatusChange for the null argument.
	    gm.onStatusChange((String) null);
	    assert wb.session != null : "no session";

	    MainFrame gui = wb.gui;
	    Session current = gui.workbench.getSession();

	    boolean er = true;
	    ThemeManager tunes = current.themes;
	    if (tunes.themes.size() == 0) {
	        gm.showFormattedMessage(null, "I can't play without music.\nCreate a tune at\n" +
	            "menu Edit > New Tune.\nActually, you should create at least two tunes,\n" +
	            "since I cannot morph between tunes with only one tune.", "No tunes, no play", false);
	        er = false;
	    } else {
	        if (current.getActiveThemes().length == 0) { 
	            gm.showFormattedMessage(null, "Select at least one tune in the tune list",
	                "No tune selected", false);
	            er = false;
	        }
	    }
	    if (er == false) { // our condition isn't met
	        wb.stopPlayback(); 
	    
	    } else {
	    	Zendador zendador = wb.session.producer;
	        boolean er2 = true;
	        // Zero active players means no player has a part, so there is nothing to produce.
	        if (zendador.producer.getActivePlayers().size() == 0) {
	            er2 = false;
	            wb.stopPlayback();
	            wb.gui.showFormattedMessage(null, "Can not start Zendador.\n" +
	                "Found no player with at least one part.\n" +
	                "Edit your themes and try again.",
	                "No player with parts", false);
	        }
	        if (er2 == true) {
	            try {
	                // Any exception from restart is caught here, so a build failure reaches the
	                // user as a dialog instead of propagating to the caller.
	                wb.restart();
	            } catch(Exception e) {
	        	wb.gui.showErrorDialog(
	                    "Sorry!\n" +
	                    "An unknown error has occured when building the Zendador:\n" +
	                    e.toString() + "\n" +
	                    "An error log has been written to " +
	                    "zendadorRoot/ZendadorErrorLog.txt\n" +
	                    "You are more than welcome to mail it to us at:\n" +
	                    "support@company.example",
	                    "Unknown error");
	                 Environment.mainWindow.showPlayView(false);
	            }
	            wb.stopPlayback(); 
	        }
	    }
	    menuItem.setText(STOP_LABEL);
	    getButton().setText(STOP_LABEL);	
}

        

          /**
           * These Action property methods only log, and only when Environment.debugLogging is
           * false; no listener is kept and putValue stores nothing, so getValue returns null for
           * every key.
           */
          @Override
          public void addPropertyChangeListener(PropertyChangeListener listener) {
                if(!Environment.debugLogging) DebugUtil.log( "ZendadorPlay.add...." );
          }

          @Override
          public void removePropertyChangeListener(PropertyChangeListener listener){
                if(!Environment.debugLogging) DebugUtil.log( "ZendadorPlay.remove...." );
          }
          @Override
          public boolean isEnabled() {
          	return enabled;
          }
         @Override
         public void setEnabled(boolean b) {
        	 this.enabled = b;
         }
          @Override
          public void putValue(String key, Object value) {
                if(!Environment.debugLogging) DebugUtil.log( "ZendadorPlay.putValue" );
          }
          @Override
          public Object getValue(String key){
                  return null;
          }

        /**
         * The playing argument is ignored: each call sets Stop and starts a new twinkle thread,
         * which makes any earlier one exit at its next check.
         */
        @Override
        public final void playStateChanged(boolean playing) {
        	getButton().setText(STOP_LABEL);
        	startTwinkle();
        }
        
        private void startTwinkle() {
            twinkling = true;
            // twinkleThread holds only the latest thread. Every running one ends once twinkling is
            // false or a newer thread replaces it.
            twinkleThread = new Thread(this);
            // Both fields are written before start(), so the new thread sees twinkling true and
            // twinkleThread equal to itself; starting first could let it read the previous thread
            // and quit at once.
            twinkleThread.start();        	
        }

        /**
         * Clearing the flag ends the twinkle loop after at most the one-second sleep it is in; the
         * colours set here match the passive phase that run restores on exit.
         */
        @Override
        public final void stopped(){
        	twinkling = false;
			getButton().setForeground(activeColor);
        	getButton().setBackground(passiveColor);
			getButton().setText(PLAY_LABEL);
        }

	  /**
	   * Loads the saved file into a player panel and shows it; the explorer's playback is stopped
	   * once showInfo returns. Any of the three checked loading errors is kept in ia and reported
	   * once.
	   */
	  private void verifyRecording(File file) {
			ExploreMidiFileAction explorer = new ExploreMidiFileAction();
			final MidiPlayerPanel panel = new MidiPlayerPanel(explorer, getApplication());
			Exception ia = null;
			try {
				panel.loadMidiFile(file);
				getApplication().showInfo(panel, "Post recording file check");
				explorer.stopPlayback();
			} catch(InvalidMidiDataException e) {
				ia = e;
			} catch(IOException e) {
				ia = e;
			} catch(MidiUnavailableException e) {
				ia = e;
			}
			if(ia != null) {
				getApplication().showErrorDialog("Could not perform post recording check\nFile " + file + 
						" seems corrupt:\n" + ia, "Failed post recording chenck");
			}
		}

		/**
		 * Loops on the save dialog until the user picks a name that does not exist, confirms
		 * overwriting one, or cancels. Writing starts at MIDI file type 1 and can step up on
		 * request. Returns the written file, or null after cancel or giving up.
		 */
		private File saveSequence(Sequence sequence)  {		
			boolean otherType = true;
			File selected = null;
			SafeFileChooser chooser = createFileChooser(selected);
			while(otherType) {
				int result = chooser.showSaveDialog(Environment.mainWindow.frame);
				if(result == JFileChooser.APPROVE_OPTION) {
				   selected = chooser.getSelectedFile();
				   // The extension is applied before the existence check, so the file tested is
				   // the one written: typing song checks song.MID.
				   if(selected != null) selected = withMidiExtension(selected);
				   System.out.println("User selected: " + selected);
				   // Declining the overwrite leaves otherType true and reopens the dialog;
				   // accepting deletes the old file before writing. An approve with no selected
				   // file also loops.
				   if(selected != null && selected.exists()) {
				   	otherType = !getApplication().confirmAction("File '" + selected + "' exists!\nOverwrite?", "File exists");
				   	if(!otherType) selected.delete();
				   } else if(selected != null) {
				   	otherType = false;
				   }
				} else {
					selected = null;
					otherType = false;
				}
			}
			// After withMidiExtension the name already ends in an accepted extension, so this
			// block leaves it unchanged.
			if(selected != null) { //we have a filename
				File parent = selected.getParentFile();
				String name = selected.getName();
				int length = name.length();
				int start = name.lastIndexOf(".");
				if(start == -1) { 
					selected = new File(parent, name + ".MID");
				} else {
					String ext = name.substring(start, length);
					if(ext.equals(".mid") || ext.equals(".MID") ||
					   ext.equals(".midi") || ext.equals(".MIDI")) {
						//ok
					} else {
						selected = new File(parent, name + ".MID");
					}
				}
			}
			
			File outFile = selected;
            if (selected != null) {
            	DebugUtil.log("Will try to save to : " +  outFile);
	            int suffix = 1;
	            boolean success = false;
	            while(!success) {
	            	try {
						System.out.println("Type: " + suffix);
						int bytesWritten = MidiSystem.write(sequence, suffix, outFile);
		                getApplication().showInfo((Object) ("Wrote " + bytesWritten + " bytes to " + outFile),
		                		"Save successful");
		                success = true;
					} catch(IOException e) {
						// handle returns the chosen option index: 0, Try again, leaves success
						// false and writes again; any other choice ends the loop with outFile
						// null, so the method returns null.
						String[] retryOptions = { "Try again", "Cancel" };
						success = getApplication().handle("Cannot save to " + outFile + 
								"\nIf the file is used by another application," +
								"\nclose that appliction and try again.", "Could not save",
								retryOptions) != 0;
						if(success) outFile = null;
					} catch(IllegalArgumentException e) {
						// The message increments suffix while it is built, so it changes whatever
						// the answer: after type 1 fails the user is asked about type 2, and Yes,
						// index 0, retries with 2, while No sets outFile to null.
						String localeSpecificOK = "Yes";
						String localeSpecificCancel = "No";
						String[] options = { localeSpecificOK, localeSpecificCancel };
						success = getApplication().handle("Could not save to MIDI file, type " + suffix +".\n" +
												"Would you like to try and save to MIDI file, type" +
												++suffix + "?",
												"Could not save",
												options) != 0;
						if(success) outFile = null;
					}
	            }
            } 
            return outFile;
		}

		/**
		 * Returns f unchanged when its name ends in .mid, .MID, .midi or .MIDI, else a sibling
		 * with .MID appended; the match is exact, so tune.Mid becomes tune.Mid.MID and notes.txt
		 * becomes notes.txt.MID.
		 */
		private static File withMidiExtension(File f) {
			String name = f.getName();
			int start = name.lastIndexOf(".");
			String ext = start == -1 ? "" : name.substring(start);
			if(ext.equals(".mid") || ext.equals(".MID") ||
			   ext.equals(".midi") || ext.equals(".MIDI")) {
				return f;
			}
			return new File(f.getParentFile(), name + ".MID");
		}

		/**
		 * Same dialog loop as saveSequence, but the extension rule is applied only after the loop,
		 * so the overwrite prompt uses the name as chosen in the dialog. Returns null on cancel.
		 */
		private File chooseSaveFile(File file) {
			boolean otherType = true;
			File selected = null;
			SafeFileChooser chooser = createFileChooser(selected);
			while(otherType) {
				int result = chooser.showSaveDialog(Environment.mainWindow.frame);
				if(result == JFileChooser.APPROVE_OPTION) {
					selected = chooser.getSelectedFile();
					System.out.println("User selected: " + selected);
					if(selected != null && selected.exists()) {
						otherType = !getApplication().confirmAction("File '" + selected + "' exists!\nOverwrite?", "File exists");
						if(!otherType) selected.delete();
					} else if(selected != null) {
						otherType = false;
					}
				} else {
					selected = null;
					otherType = false;
				}
			}
			if(selected != null) { //we have a filename
				File parent = selected.getParentFile();
				String name = selected.getName();
				int length = name.length();
				int start = name.lastIndexOf(".");
				if(start == -1) { 
					selected = new File(parent, name + ".MID");
				} else {
					String ext = name.substring(start, length);
					if(ext.equals(".mid") || ext.equals(".MID") ||
					   ext.equals(".midi") || ext.equals(".MIDI")) {
						//ok
					} else {
						selected = new File(parent, name + ".MID");
					}
				}
			}
			return selected;
		}
		/**
		 * The only filter accepts the four extension spellings, and the all-files filter is turned
		 * off, so other files are hidden from the list.
		 */
		private static SafeFileChooser createFileChooser(File file) {
			SafeFileChooser chooser = new SafeFileChooser(file);
			chooser.updateUI();
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			chooser.setApproveButtonText("Save midi file");
			chooser.setApproveButtonToolTipText("Save generated sequence to std midi file");
			chooser.setDialogTitle("Save generated sequence");
			chooser.setAcceptAllFileFilterUsed(false);
			ExtensionFileFilter filter = new ExtensionFileFilter();
			filter.addExtension("MID");
			filter.addExtension("mid");
			filter.addExtension("MIDI");
			filter.addExtension("midi");
			filter.setDescription("Midi files");
			chooser.setFileFilter(filter);
			return chooser;
		}

		/**
		 * Opens the default system sequencer, starts it on the sequence and shows its text form in
		 * a scroll pane whose viewport is capped at 400 by 400 pixels. Either MIDI failure ends in
		 * an info message, not an exception.
		 */
		private static void previewSequence(Sequence outSeq) {
			String info = "\n\n" +
					"Recorded sequence loaded to default system sequencer:\n" + 
					MidiFormatter.sequenceToString(outSeq);
			try {
				Sequencer seq = MidiSystem.getSequencer();
				seq.open();
				seq.setSequence(outSeq);
				seq.start();
				JTextArea txt = new JTextArea(info);
				txt.setEditable(false);
				JScrollPane sc = new JScrollPane(txt);
				sc.getViewport().setMaximumSize(new Dimension(400, 400));
				System.out.println(info);
    	    		getApplication().showInfo(sc, "Midi check in progress");
			} catch(MidiUnavailableException e) {
				getApplication().showInfo("Could not obtain sequencer from MidiSystem:\n" + e.getMessage(),
						"Midi check failed");
			} catch(InvalidMidiDataException e) {
				getApplication().showInfo("Bad midi data in recorded sequence",
						"Bad data in recording");
			}
		}

		/**
		 * Waits delay milliseconds, then reads the file back and reports its track count. Every
		 * failure, an interrupted sleep included, is shown as a message and leaves the result
		 * null.
		 */
		private static Sequence readSequenceFile(File f, long delay) {
			Sequence reRead = null;
			try {
				Thread.sleep(delay);
				reRead = MidiSystem.getSequence(f);
				getApplication().showInfo((Object) ("outSeq retreived from file no of tracks: " + reRead.getTracks().length),
						"Midi file check successful");
			} catch(InterruptedException e) {
				getApplication().showInfo("Sleep interupted in file check. \nCannot say if save was successful.",
						"Check interrupted");
			} catch(InvalidMidiDataException e) {
				getApplication().showInfo("Invalid midi data in saved file: " + f + ":\n" + e.getMessage(),
						"Save error");
			} catch(IOException e) {
				getApplication().showInfo("Input error.\n" + "Could not read the file I just saved: " + f +
						" error:\n" + e.getMessage(),
						"Save error");
			} catch(Exception e) {
				getApplication().showInfo("Could not save file:\n" + f + "\n" +
						"Unexpected error: " + e.getMessage(),
						"Save error");
			}
			return reRead;
		}


    @Override
    public void run() {
    	// This runs on the twinkle thread and alternates background and foreground between active
    	// and passive each second, the foreground always in the other colour.
    	JButton b = getButton();
    	
        // Colours are copied once, so a colour change during twinkling only affects the next
        // thread.
        Color passive = passiveColor;
        Color active  = activeColor;
    	System.out.println("Play-stop twinkle, active=" 
    			+ active + ", passive=" + passive);
        Thread me = Thread.currentThread();
        // Each pass is two one-second phases, and the condition is checked again between them, so
        // a stop or newer thread during the first second skips the second. Sleep exceptions,
        // interrupts included, are ignored and only shorten a phase.
        while(twinkling && twinkleThread == me) {
        	b.setBackground(active);
        	b.setForeground(passive);
    		try {
    			Thread.sleep(1000);
    		} catch(Exception e) {
        	}
        	if(twinkling && twinkleThread == me) {
        		b.setBackground(passive);
        		b.setForeground(active);
        		try {
        			Thread.sleep(1000);
        		} catch(Exception e) {
            	}
        	}
        }
    	// The loop may end in either phase, so the passive phase is set again here.
    	b.setBackground(passive);
    	b.setForeground(active);
    }
}

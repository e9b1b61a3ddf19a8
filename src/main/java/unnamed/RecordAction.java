/*
 * Starts a recording run. execute returns early when the session has no sequencer or is already
 * recording. Otherwise it stops current playback, gives every stream from getStreams a fresh
 * sequence at the tunes' resolution, raises the sequencer's playing flag and restarts the session.
 * Playback callbacks tint the button with the active colour while playing and restore the passive
 * one on stop. Enabled state lives on the button itself.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
* Implements the action behind the record button.
*/

public final class RecordAction extends ButtonAction
                   implements Action {

	public RecordAction() {
	    super("Record", KeyEvent.VK_R);
	    this.setAccelerator(
	        KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.SHIFT_DOWN_MASK));

	    this.activeColor = Color.RED;
	}
        
	  @Override
	  public final void execute() {
	  	if (session.getSequencer() == null ||
	  	       (session.getSequencer().isPlaying() && 
	               session.getSequencer().playing)) {
	  		return; // no sequencer, or only one recording at a time
	  	}
	  	session.stopIfPlaying();
	  	Zendador zendador = session.getSequencer();		
	  	GenStream[] channels = zendador.sequencer.getStreams();
	  	// Every stream starts recording a sequence at the resolution of the producer's tunes.
	  	for(GenStream channel : channels) {
	  		ThemeManager tune = zendador.producer.themes;
	  		channel.createSequence(tune.resolution);
	  	}
	  	// The guard at the top returns when this flag and isPlaying are both true, so raising it
	  	// here blocks a second recording once playback runs.
	  	zendador.playing = true;
	  	MainFrame f = Environment.mainWindow;
	  	session.restart();
	  }        

        @Override
        public final void addPropertyChangeListener(PropertyChangeListener listener) {
                if(!Environment.debugLogging) DebugUtil.log( "ZendadorRecord.add...." );
        }

        @Override
        public final void removePropertyChangeListener(PropertyChangeListener listener){
                  if(!Environment.debugLogging) DebugUtil.log( "ZendadorRecord.remove...." );
        }
        /**
         * Enabled state is read from and written to the button, so these calls create it through
         * getButton on first use.
         */
        @Override
        public final boolean isEnabled() {
            return getButton().isEnabled();
        }
        @Override
        public final void setEnabled(boolean b) {
            getButton().setEnabled(b);
        }
        @Override
        public final void putValue(String key, Object value) {
                if(!Environment.debugLogging) DebugUtil.log( "ZendadorRecord.putValue" );
        }
        @Override
        public final Object getValue(String key){
                return null;
        }
        /**
         * Only a true argument changes the colour; the passive background comes back through
         * stopped.
         */
        @Override
        public final void playStateChanged(boolean playing) {
            if(playing == true) {
                getButton().setBackground(activeColor);
            }
        }
        @Override
        public final void stopped() {
            getButton().setBackground(passiveColor);
        }
}

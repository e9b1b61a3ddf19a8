/*
 * Shows in a label the MIDI program number used by one track. It scans every event of the chosen
 * track and keeps the data byte of the last program change message. The label shows the bare
 * prefix when there is none and an error text when the index is past the end. It is left unchanged
 * when the track array is null.
 */
package unnamed;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class TrackPrgPane extends JPanel {


  private static final long serialVersionUID = 1928729551975762907L;
  private static final String PRG_PREFIX = "Track prg: ";
  private JLabel label;

  TrackPrgPane() {
    super(true);
    this.label = new JLabel("I'm the TrackPrgPane!");

    this.add(this.label);

  }

  private void updatePrgLabel(Track[] tracks, String selectedMidiTrack) {

    if (tracks != null) {
      // The track is given as a decimal string, and text that is not a number throws
      // NumberFormatException.
      int selectedIndex = Integer.parseInt(selectedMidiTrack);


      if (selectedIndex < tracks.length) {
        Track midiTrack = tracks[selectedIndex];
        int prg = -1;
        // Counts program changes so that "none found" can be told apart from a real program value.
        int prgCounter = 0;

        for (int j = 0; j < midiTrack.size(); ++j) {
          MidiEvent event = midiTrack.get(j);
          MidiMessage msg = event.getMessage();


          if (msg instanceof ShortMessage) {
            ShortMessage sm = (ShortMessage) msg;
            // getCommand drops the channel bits, so a program change on any channel matches.
            int status = sm.getCommand();

            if (status == ShortMessage.PROGRAM_CHANGE) {
              // A later change overwrites an earlier one, so programs 5 then 40 leave 40.
              prg = sm.getData1();
              ++prgCounter;
            }
          }
        }



        this.label.setText(PRG_PREFIX + ((prgCounter == 0) ? "" : Integer.toString(prg)));
      } else {
        this.label.setText(PRG_PREFIX + " Error: no such track: " + selectedIndex);
      }
    }
  }

}

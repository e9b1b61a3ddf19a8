/*
 * Swing panel that loads a MIDI file into the shared ExploreMidiFileAction and controls playback.
 * Browse opens a chooser, and loadMidiFile parses the sequence, replaces the player's sequencer
 * with a newly opened default one, and attaches the sequence. Play, Stop/Rewind and Display then
 * work on that player state. Each button event is re-posted with invokeLater to handleAction,
 * which tells the buttons apart by source. The three playback buttons start disabled, are enabled
 * when a load begins, and are disabled again if loading fails.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public final class MidiPlayerPanel extends JPanel implements ActionListener {
  private static final long serialVersionUID = -1243191029562620302L;

  private static final String STOP_LABEL = " Stop ";
  private static final String REWIND_LABEL = "Rewind";

  JTextField fileField;
  JButton browseButton;
  JButton playButton;
  JButton stopButton;
  ExploreMidiFileAction player;
  JButton displayButton;
  MainFrame controller;

  public MidiPlayerPanel(
    final ExploreMidiFileAction player,
    final MainFrame controller
    )
  {
    this.player = player;
    this.controller = controller;
    this.setLayout(new GridBagLayout());
    // One constraints object is reused for both rows: row 0 holds the path field and Browse, and
    // row 1 holds a sub-panel with Play, Stop and Display, both rows starting at column 0.
    GridBagConstraints gbc;
    {
      gbc = new GridBagConstraints();
      gbc.gridy = 0;
      gbc.gridx = 0;
      {
        fileField = new JTextField();
        fileField.setColumns(50);
        fileField.setEditable(false);
        this.browseButton = new JButton("Browse");
        this.add(fileField, gbc);
        gbc.gridx++;
        this.add(browseButton, gbc);
      }
      gbc.gridy++;
      gbc.gridx = 0;
      {
        final JPanel pnl = new JPanel(true);
        this.playButton = new JButton("Play");
        this.stopButton = new JButton(STOP_LABEL);
        this.displayButton = new JButton("Display");
        pnl.add(this.playButton);
        pnl.add(this.stopButton);
        pnl.add(this.displayButton);
        this.add(pnl, gbc);
      }
    }
    browseButton.addActionListener(this);
    playButton.addActionListener(this);
    stopButton.addActionListener(this);
    displayButton.addActionListener(this);

    // The playback buttons stay disabled until a file loads, because their handlers use
    // player.sequencer, which loadMidiFile sets.
    setControlsEnabled(false);
  }


  private Component createButtonPanel() {
    final JPanel pnl = new JPanel(true);
    playButton = new JButton("Play");
    stopButton = new JButton(STOP_LABEL);
    displayButton = new JButton("Display");
    pnl.add(playButton);
    pnl.add(stopButton);
    pnl.add(displayButton);
    return pnl;
  }


  private void handleAction(final ActionEvent e) {
    final Object src = e.getSource();
    if (src == this.browseButton) {
      // The three checked exceptions from loading are collected into one variable so a single
      // error path handles them. A cancelled chooser returns null, and nothing happens.
      Exception ex = null;
      final File midiFile = chooseMidiFile();
      if (midiFile != null) {
        try {
          loadMidiFile(midiFile);
        } catch (final MidiUnavailableException e1) {
          ex = e1;
        } catch (final InvalidMidiDataException e1) {
          ex = e1;
        } catch (final IOException e1) {
          ex = e1;
        }
        if (ex != null) {
          // Undoes the path and enabled buttons that loadMidiFile set before it failed.
          this.fileField.setText(null);
          setControlsEnabled(false);
          controller.showInfo(
            "Could not load midi file"+"\n"+
            midiFile+"\n"+
            ex,
            "Could not load midi file"
            );
          return;
        }
      }

    } else if (src == this.playButton) {
      player.sequencer.start();

    } else if (src == this.stopButton) {
      // Stop acts as a toggle. While playing, it stops playback and relabels the button Rewind.
      // When stopped, the next press moves the sequencer to tick 0 and sets the text back to Stop.
      if (player.sequencer.isRunning()) {
        player.stopPlayback();
        this.stopButton.setText(REWIND_LABEL);
      } else {
        player.sequencer.setTickPosition(0);
        this.stopButton.setText("Stop");
      }

    } else if (src == this.displayButton) {
      player.showSequenceText();
    }
  }


  public final void loadMidiFile(final File midiFile) throws
    IOException,
    InvalidMidiDataException,
    MidiUnavailableException
  {
    // The path and enabled buttons are set before parsing, so a failure leaves them set; the
    // browse branch of handleAction clears them.
    fileField.setText(midiFile.getAbsolutePath());
    this.setControlsEnabled(true);
    // The file is parsed before the old sequencer is closed, so a bad file throws here and leaves
    // the previous sequencer untouched.
    player.sequence = MidiSystem.getSequence(midiFile);
    if (player.sequencer != null) {
      // The previous sequencer is closed before the default one is fetched. The new one must be
      // opened before setSequence, and before Play or Stop use it.
      player.sequencer.close();
    }
    player.sequencer = MidiSystem.getSequencer();
    System.out.println("def sequencer: "+player.sequencer);
    player.sequencer.open();
    player.sequencer.setSequence(player.sequence);
  }


  private void setControlsEnabled(final boolean enabled) {
    this.playButton.setEnabled(enabled);
    this.stopButton.setEnabled(enabled);
    this.displayButton.setEnabled(enabled);
  }
  private MainFrame getController() {
    return controller;
  }
  private File chooseMidiFile() {
    File midiFile = null;
    {
      final File openingDir;
      // When session settings exist, the session's MIDI directory is the starting folder;
      // otherwise the working directory is used.
      final SessionSettings session = getSession().getSessionSettings();
      if (session != null) {
        openingDir = session.getMidiDirectory();
      } else {
        openingDir = new File("foo").getAbsoluteFile().getParentFile();
      }
      System.out.println(
        "ExploreMidiFilePane.getMidiFileChooser openingDir: "+openingDir
      );
      final SafeFileChooser fc = new SafeFileChooser(openingDir);
      fc.setDialogType(JFileChooser.OPEN_DIALOG);
      fc.setApproveButtonText("Load file");
      fc.setApproveButtonToolTipText("Load midi file");
      fc.setDialogTitle("Load midi file");
      // Turning off accept-all leaves the MIDI filter, with both cases of the .mid and .midi
      // extensions, as the only choice.
      fc.setAcceptAllFileFilterUsed(false);
      {
        final ExtensionFileFilter fileFilter = new ExtensionFileFilter();
        fileFilter.addExtension("MID");
        fileFilter.addExtension("mid");
        fileFilter.addExtension("MIDI");
        fileFilter.addExtension("midi");
        fileFilter.setDescription("Midi files");
        fc.setFileFilter(fileFilter);
      }
      // The dialog is parented to the controller's frame. Any result other than approve leaves the
      // returned file null.
      final int ok = fc.showOpenDialog(this.getController().getFrame());
      if (ok == JFileChooser.APPROVE_OPTION) {
        midiFile = fc.getSelectedFile();
      }
    }
    return midiFile;
  }
  private SafeFileChooser createFileChooser(
      ) {
    final File openingDir;
    final SessionSettings session = getSession().getSessionSettings();
    if (session != null) {
      openingDir = session.getMidiDirectory();
    } else {
      openingDir = new File("foo").getAbsoluteFile().getParentFile();
    }
    System.out.println(
        "ExploreMidiFilePane.getMidiFileChooser openingDir: "+openingDir
    );
    final SafeFileChooser fc = new SafeFileChooser(openingDir);
    fc.setDialogType(JFileChooser.OPEN_DIALOG);
    fc.setApproveButtonText("Load file");
    fc.setApproveButtonToolTipText("Load midi file");
    fc.setDialogTitle("Load midi file");
    fc.setAcceptAllFileFilterUsed(false);
    {
      final ExtensionFileFilter fileFilter = new ExtensionFileFilter();
      fileFilter.addExtension("MID");
      fileFilter.addExtension("mid");
      fileFilter.addExtension("MIDI");
      fileFilter.addExtension("midi");
      fileFilter.setDescription("Midi files");
      fc.setFileFilter(fileFilter);
    }
    return fc;
  }

  private Workbench getSession() {
    return this.controller.workbench;
  }

  public final void actionPerformed(final ActionEvent evt) {
    // Handling is deferred to a later turn of the Swing event queue rather than run inside the
    // listener call.
    SwingUtilities.invokeLater(
      new Runnable() {
        public final void run() {
          handleAction(evt);
        }
      }
      );
  }

  private JButton getStopButton() {
    return this.stopButton;
  }
}

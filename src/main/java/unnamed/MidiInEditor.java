/*
 * Shows a tune's midi file path, transpose and time transform in a titled panel, and edits them
 * through a modal dialog opened by the Edit button. actionPerformed builds the dialog content with
 * createOptionPanel and reopens the dialog in a loop. "Browse files" replaces the candidate file
 * and reopens the dialog. "Load file" hands the field values, the file and a changed flag to the
 * session in one call. The fields, midiFile and isNumberFieldChanged are shared between the dialog
 * loop and the valueChanged callback. checkFileReload compares a file's modification time with the
 * load time of the tune's sequence and shows a notice.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows the midi-in settings of a tune (midi file, transpose and time transform)
 * and opens a dialog for changing them.
 */
public final class MidiInEditor implements NumericFieldListener, ActionListener, ThemeListener {
	/**
	 * Source of the session and tune read by every label update and dialog; refreshControls is
	 * called on it after each action event.
	 */
	TrackEditorPanel midiInPanel;
	JPanel panel;
	private JLabel midiFileLabel;
	private JLabel transposeLabel;
	private JLabel timeTransformLabel;
	private JButton editButton;
	private NumericField transposeField;
	private NumericField timeNumeratorField;
	private NumericField timeDenominatorField;
	private JLabel timeSummaryLabel;
	private JLabel midiPathLabel;
	/**
	 * Candidate midi file for the dialog: reset from the tune on each Edit, replaced by Browse,
	 * and passed on by Load.
	 */
	private File midiFile;
	private JDialog optionDialog;
	/**
	 * Set by valueChanged and cleared at the start of each edit, so it reports only changes made
	 * in the current dialog session.
	 */
	private boolean isNumberFieldChanged = false;
	
	public MidiInEditor(TrackEditorPanel midiPanel) {
		this.midiInPanel = midiPanel;
		// The tune's midiFile must be non-null here, because updateLabels calls getAbsolutePath on
		// it.
		this.midiFile = midiInPanel.session.tune.midiFile;
		panel = new JPanel(true);
		panel.setBorder(BorderFactory.createTitledBorder("Midi In") );
		panel.setLayout(new GridBagLayout());
		
		GridBagConstraints cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.WEST;
		cc.gridy = 0;
		cc.gridx = 0;
		panel.add(new JLabel("Midi File: "), cc);
		midiFileLabel = new JLabel();
		cc.gridx++;
		panel.add(midiFileLabel,cc);
		
		cc.gridx = 0;
		cc.gridy++;
		// This local shadows the field of the same name; the field is assigned through this at the
		// next label.
		JLabel transposeLabel = new JLabel("Pitch transpose: ");
		transposeLabel.setToolTipText("Transpose all non-percussion parts (semitones +/-)");
		panel.add(transposeLabel, cc);
		cc.gridx++;
		this.transposeLabel = new JLabel();
		panel.add(this.transposeLabel, cc);
		
		cc.gridx = 0;
		cc.gridy++;
		panel.add(new JLabel("Time transform"), cc);
		cc.gridx++;
		timeTransformLabel = new JLabel();
		panel.add(timeTransformLabel, cc);
		cc.gridx++;
		this.editButton = new JButton("Edit");
		panel.add(editButton, cc);
		editButton.addActionListener(this);
		// Called last, because it needs all three value labels to exist.
		updateLabels();
	}

	/**
	 * Re-reads every value from the tune, so call it after the tune changes; revalidating
	 * midiInPanel lets the layout reflow for a longer path.
	 */
	final void updateLabels() {
		midiFileLabel.setText(midiInPanel.session.tune.midiFile.getAbsolutePath());
		this.transposeLabel.setText(Integer.toString(midiInPanel.session.tune.transpose) + " semitones");
		timeTransformLabel.setText(midiInPanel.session.tune.timeTransform.toString());
		midiInPanel.revalidate();
	}

	Tune getTune() {
		return midiInPanel.session.tune;
	}

	public final Component getComponent() {
		return panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Events from other sources skip the dialog but still reach refreshControls at the end.
		if (e.getSource() == editButton) {
			isNumberFieldChanged = false;
			this.midiFile = midiInPanel.session.tune.midiFile;
			// The panel is built once and reused on every loop pass, so values typed before
			// browsing survive when the dialog reopens.
			JPanel panel1 = createOptionPanel();
			Object[] options = {"Load file", "Browse files", "Cancel", "Help"};
			Object[] dialogOptions = options;
			boolean cancelled = false;
			// reopen the dialog until the file is loaded or the dialog is cancelled
			while (!cancelled) {
				int messageType = JOptionPane.PLAIN_MESSAGE;
				// With a custom options array, getValue returns the chosen array element; closing
				// the window sets the value to null, which matches no branch, so the loop shows
				// the dialog again.
				JOptionPane optionPane = new JOptionPane(panel1, messageType, JOptionPane.OK_CANCEL_OPTION, null, dialogOptions);
				optionDialog = optionPane.createDialog(panel, "Alter Midi input");
				optionDialog.pack();
				optionDialog.setVisible(true);
				Object value = optionPane.getValue();
				optionDialog.dispose();
				// Identity comparison works because the pane returns the same object it was given
				// in options.
				if (options[3] == value) {
					JOptionPane.showMessageDialog(this.panel, "The values in the dialog will be applied \nwhen the midi-file is loaded.", "Alter Midi-in help\t", JOptionPane.PLAIN_MESSAGE);
					continue;
				}
				else if (options[2] == value) {
					// cancel
					cancelled = true;
					continue;
				}
				else if (options[0] == value) {
					// These fields were created by createOptionPanel for this edit, so they hold
					// the user's current entries.
					final int timeNominator = this.timeNumeratorField.getIntValue();
					final int timeDenominator = timeDenominatorField.getIntValue();
					final int transpose = transposeField.getIntValue();
					midiInPanel.session.applyMidiInSettings(this, timeNominator, timeDenominator, transpose, midiFile, isNumberFieldChanged);
					// Leaving the loop after one load means the dialog is not shown again.
					cancelled = true;
					System.out.println("MidiInEditor.done processing");
					continue;
				}
				else if (options[1] == value) {
					final TrackEditorPanel editorPanel = midiInPanel;
					Component parent = this.panel;
					String tuneName = getTune().name;
					File midiFile = this.midiFile;
					ProjectContext session = editorPanel.session;
					Session workspace = session.getSession();
					File directory = workspace.directory;
					// The default start directory is "midi" under the workspace directory, and it
					// is created if it is missing.
					File startingPath = new File(directory, "midi");
					String title = "Choose midi file for tune \"" + tuneName + "\"";
					File result = null;
					if (!startingPath.exists()) {
						startingPath.mkdir();
					}
					File dir = midiFile;
					// The chooser prefers the candidate file's own folder; for example, a
					// candidate of /songs/a.mid opens the chooser in /songs.
					startingPath = (dir == null || dir.getParentFile() == null) ? startingPath : dir.getParentFile();
					final SafeFileChooser fileChooser = new SafeFileChooser(startingPath);
					fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
					fileChooser.setApproveButtonText("Choose midi file");
					fileChooser.setApproveButtonToolTipText(title);
					fileChooser.updateUI();
					ExtensionFileFilter extFilter = new ExtensionFileFilter();
					extFilter.addExtension("mid");
					extFilter.addExtension("midi");
					extFilter.addExtension("MID");
					extFilter.addExtension("MIDI");
					extFilter.setDescription("Midi files");
					fileChooser.setFileFilter(extFilter);
					fileChooser.setDialogTitle(title);
					int dialogResult = fileChooser.showOpenDialog(parent);
					if (dialogResult == JFileChooser.APPROVE_OPTION) {
						// A cancelled chooser leaves result null, so the previous candidate file
						// is kept.
						result = WorkingDirectory.canonicalFile(fileChooser.getSelectedFile());
					}
					if (result != null) {
						this.midiFile = result;
					}
					File midifile = this.midiFile;
					// Updates the label inside the reused panel, so the reopened dialog shows the
					// newly chosen path.
					midiPathLabel.setText(midifile==null?"":midifile.getAbsolutePath());
					optionDialog.pack();
					optionDialog.dispose();
					System.out.println("Done, midiFile was non null");
				}
			}
		}
		// Runs for every action event, including ones that did not open the dialog.
		midiInPanel.refreshControls();
	}

	
	/**
	 * Shows a notice when the given file is the tune's midi file and has not been
	 * modified since it was last loaded.
	 */
	final void checkFileReload(File file, boolean force) {
		// A forced reload, a null file or a missing file produces no notice.
		if (force || file == null || !file.exists()) {
			return;
		}
		final File currentFile = getTune().midiFile;
		// A file other than the tune's current one returns silently; the tune's midiFile must be
		// non-null for this equals call.
		if (!currentFile.equals(file)) {
			System.out.println("new file!");
			return;
		}
		final long fileModified = file.lastModified();
		LoadedFileState currentSequence = getTune().sequence;
		// -1 marks a tune with no loaded sequence.
		long wasModified = (currentSequence==null?-1:currentSequence.creationTime);
		if (wasModified == -1) {
			// not loaded
			return;
		}
		// A notice appears only when the file is older than the load; for example, modified at
		// 1000 and loaded at 2000 shows it, while modified at 3000 shows nothing.
		if (fileModified < wasModified) {
			String lastModifiedString = TimeFormat.formatTimestamp(fileModified);
			String lastLoadedString = TimeFormat.formatTimestamp(wasModified);
			String message = new StringBuilder()
					.append("The file")
					.append('\n')
					.append(file.getAbsolutePath())
					.append('\n')
					.append("has not been modified since last loaded.")
					.append('\n')
					.append("Last modified: ")
					.append(lastModifiedString)
					.append('\n')
					.append("Last loaded: ")
					.append(lastLoadedString)
					.append('\n')
					.append("It will now be reloaded anyway...")
					.toString();
			// The message is only informational; this method itself starts no load.
			getDialogService().showFormattedMessage(this.panel, message, null, false);
		}
	}

	/**
	 * Returns the main frame used for showing dialogs.
	 */
	private MainFrame getDialogService() {
		return midiInPanel.getFileModel();
	}

	/**
	 * Return the Project Context.
	 */
	private ProjectContext getSession() {
		return midiInPanel.session;
	}

	/**
	 * Show help message in a dialog.
	 */
	private static void showHelpMessage(Component panel1) {
		String message = "The values in the dialog will be applied \nwhen the midi-file is loaded.";
		final String title = "Alter Midi-in help\t";
		JOptionPane.showMessageDialog(panel1, message, title, JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Shows the given panel in a modal dialog with the given options and returns the chosen option.
	 */
	private Object showOptionDialog(JPanel panel2, Object[] options) {
		JPanel panel1 = panel2;
		Object[] dialogOptions = options;
		int messageType = JOptionPane.PLAIN_MESSAGE;
		JOptionPane optionPane = new JOptionPane(panel1, messageType, JOptionPane.OK_CANCEL_OPTION, null, dialogOptions);
		// The dialog is kept in optionDialog and not disposed here, so the caller must dispose it.
		this.optionDialog = optionPane.createDialog(panel, "Alter Midi input");
		optionDialog.pack();
		optionDialog.setVisible(true);
		return optionPane.getValue();
	}

	/**
	 * Create a panel with options for altering notetimings from midi-file.
	 */
	private JPanel createOptionPanel() {
		JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.WEST;
		cc.insets = new Insets(0,5,0,0);
		cc.gridy = 0;
		cc.gridx = 0;
		panel.add(new JLabel("Midi file: "), cc);
		cc.gridx++;
		// A width of four lets the path span the numeric columns in the rows below.
		cc.gridwidth = 4;
		this.midiPathLabel = new JLabel("Midi Path");
		midiPathLabel.setText(getTune().midiFile.getAbsolutePath());
		panel.add(midiPathLabel, cc);
		cc.gridwidth = 1;
		
		cc.gridy++;
		cc.gridx = 0;
		cc.gridwidth = 1;
		JLabel transposeLabel = new JLabel("Transpose: ");
		transposeLabel.setToolTipText("Transpose all non-percussion parts (semitones +/-)");
		panel.add(transposeLabel, cc);
		cc.gridx++;
		// Transpose is limited to -127..127 and starts from the tune's current value.
		this.transposeField = new NumericField().
				setColumns(3).
				setMax(127).
				setMin(-127).
				setValue(getTune().transpose).
				setCtrlStep(12).
				setShiftStep(7);
		panel.add(transposeField.textField, cc);
		// Column 4 lines up "semitones" with the time summary label in the next row.
		cc.gridx = 4;
		panel.add(new JLabel("semitones"), cc);
		// time transform
		cc.gridy++;
		cc.gridwidth = 1;
		cc.gridx = 0;
		panel.add(new JLabel("Time transform:"), cc);
		cc.gridx++;
		TimeTransform timeTransform = getTune().timeTransform;
		// Numerator and denominator are both limited to 1..9, so ratios range from 1/9 to 9/1.
		this.timeNumeratorField = new NumericField().
				setColumns(3).
				setMin(1).
				setMax(9).
				setValue(timeTransform.nominator);
		this.timeDenominatorField = new NumericField().
				setColumns(3).
				setValue(timeTransform.denominator).
				setMin(1).
				setMax(9);
		panel.add(timeNumeratorField.textField, cc);
		cc.gridx++;
		panel.add(new JLabel("/"), cc);
		cc.gridx++;
		panel.add(timeDenominatorField.textField, cc);
		cc.gridx++;
		timeSummaryLabel = new JLabel();
		panel.add(timeSummaryLabel, cc);
		// Listeners are added only after both time fields and the summary label exist, because
		// valueChanged reads all three.
		timeNumeratorField.addListener(this);
		timeDenominatorField.addListener(this);
		transposeField.addListener(this);
		updateTimeSummary();
		return panel;
	}

	private void updateTimeSummary() {
		timeSummaryLabel.setText("alters all timestamps in midi-file with " + timeNumeratorField.value + "/" + timeDenominatorField.value );
	}
	
	@Override
	public final void valueChanged(NumericField f) {
		// Any field sets the flag, the transpose field included.
		isNumberFieldChanged = true;
		System.out.println("number changed, isNumberFieldChanged=" + isNumberFieldChanged);
		// Only the two time fields affect the summary text.
		if (f == this.timeNumeratorField || f == timeDenominatorField) {
			updateTimeSummary();
		}
	}
	@Override
	public final void setTrackColor(Color variantColor,
			ThemeSettings themeSettings) {
		// Only the Edit button takes the theme colour.
		editButton.setBackground(variantColor);
	}

	@Override
	public final void valueCommitted() {}

}

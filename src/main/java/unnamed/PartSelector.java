/*
 * An "Include" checkbox for one SonPart. A click stops playback, applies the selection (selecting
 * the tune when including), and reverts with an alert if the part has no MIDI target. It then
 * registers or removes the player as an orchestra generator according to its part count, resumes
 * playback and refreshes the editor controls. Afterwards the box is always resynced from the part,
 * and refresh enables it only for a part that is not faulted and has its timbre on.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class PartSelector implements ActionListener, Refreshable {

	private static final long serialVersionUID = -7556305774527900374L;
	JCheckBox includeBox ;
	private TrackEditorPanel controller;
	private SonPart part;
	
	/**
	 * Initial state comes from the part. The listener is added afterwards, and setSelected fires
	 * no ActionEvent in any case.
	 */
	PartSelector(TrackEditorPanel controller2, SonPart p) {
		this.part = p;
		this.controller = controller2;
		this.includeBox = new JCheckBox() ;
		refresh();
		includeBox.addActionListener(this);
	}
		
	@Override
	public final void actionPerformed(ActionEvent e) {
			TrackEditorPanel tuneController = this.controller;
			ProjectContext session = tuneController.session;
			SonPart part = this.part;
			boolean include = this.includeBox.isSelected();
			
			{
				final SonPart p = part;
				final ProjectContext cc = session;
				final boolean b = include;

				System.out.println("TuneController.partSetSelected. top");
				
				cc.workbench.checkStateConsistency();
				p.reportState();
				new StringBuilder().append(p).append(", ").append(b);
				// Records whether playback was running. The flag is handed to resumePlayback below
				// so the earlier playback state is restored.
				boolean restartPlayback = cc.workbench.stopIfPlaying();
				
				p.reportState();
		
				// Including a part also selects its tune if the tune was not selected yet.
				if (b) {
					if (!cc.tune.selected) {
						cc.tune.setSelected(true);
					}
				}
				
				// Applied first and undone just below if the MIDI check fails.
				p.setSelected( b) ;
				p.reportState();
		
				// we can only include parts with valid connection to midi target
				if (b && !( ProjectContext.hasMidiTarget(p) ) ) {
					// revert state but notify user 
					p.setSelected( !b) ;
					final String playerName = p.getPlayer().getLabel();
					final String alert = "Can not add part to player. " +
							"<br>Score of player '" + playerName + "' lacks selected midi target of part"+p+
							"<br>Try a midi target used by another part of player'"+ playerName +"'."
							;
					cc.frame.showFormattedMessage(cc.frame.frame, alert, "No valid connection", true);
				}
						
				{
					// A player left without parts goes to the bench (it is no longer stepped); one with
					// parts comes off it.
					SoundingMusician performer = p.getPlayer();
					// After an exclusion leaves a player with 0 parts, it is removed from the
					// generators. Otherwise it is registered again.
					int playerNum = performer.getPartCount();
					if (playerNum == 0) {
						cc.workbench.getOrchestra().removeGenerator(performer);
					} else {
						// The contains check prevents registering the same performer twice.
						if (!cc.workbench.getOrchestra().generators.contains(performer)) {
							cc.workbench.getOrchestra().registerGenerator(performer);
						}
					}
					p.getPlayer().printStatistics();
				}
				
				cc.workbench.resumePlayback(restartPlayback);
				TrackEditorPanel cScoreController = cc.getEditor();
				cScoreController.controls.update();
				// Runs after the controls update, once the part and player changes are complete.
				cc.tune.setContextFlag(true);
				cc.workbench.checkStateConsistency();
				System.out.println("TuneController.partSetSelected. bottom");
			}
			
			
			// Resync from the part, so a reverted include unticks the box again.
			boolean B = this.part.isSelected();
			this.includeBox.setSelected(B);
	}
	
	
	private ProjectContext getTuneController() {
		return this.controller.session;
	}

	/**
	 * doClick runs actionPerformed, so a programmatic change takes the same path as a user click.
	 * It does nothing if the box already matches.
	 */
	final void setIncluded(boolean b) {
		System.out.println("Move this to tuneController");
		if ( b != this.includeBox.isSelected()) {
			this.includeBox.doClick();
		}
		
	}

	
	/**
	 * Mutates the caller's constraints. Label and box go into consecutive columns, and gridx ends
	 * one past the box for the next component.
	 */
	public final void addTo(JPanel panel, GridBagConstraints gridBagConstraints2) {
		panel.add(new JLabel("Include: "), gridBagConstraints2) ;
		gridBagConstraints2.gridx++;
		panel.add(this.includeBox, gridBagConstraints2) ;
		gridBagConstraints2.gridx++;
	}
	

	
	@Override
	public final void refresh() {
		this.includeBox.setSelected(this.part.isSelected());
		// Enabled only when the part is not faulted and its timbre is on.
		this.includeBox.setEnabled( this.part.isNotFaulted() && part.isTimbreOn() );
	}
	
}

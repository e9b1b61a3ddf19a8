/*
 * Offers the choice of player for one part. It keeps the part, its type and the editor panel, and
 * builds a ten-wide combo whose PlayerComboModel reads them. addToPanel places a label and the
 * combo in two cells, advancing gridx by two.
 */
package unnamed;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PlayerChooser {

	/**
	 * Dropdown to select the player of the part.
	 */
	JComboBox playerCombo;
	TrackEditorPanel session;
	PlayerType partType;
	private SonPart part;
	
	public PlayerChooser(TrackEditorPanel inParent, PlayerType partType, SonPart inPart) {
		session = inParent;
		this.partType = partType;
		
		
		// The part must not be null; getPart asserts the same.
		assert (inPart != null);
		part = inPart;
		
		PlayerComboModel model = new PlayerComboModel(this);
		playerCombo = new SizedComboBox(model, 10);
		
	}
	
	private ProjectContext getController() {
		return session.session;
	}
	
	public final SonPart getPart() {
		assert (part != null);
		return part;
	}
	
	public final void addToPanel(JPanel panel, GridBagConstraints gb) {
		panel.add(new JLabel("Player: "),gb);
		gb.gridx++;
		panel.add(playerCombo, gb);
		gb.gridx++;

	}
}

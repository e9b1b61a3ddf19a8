package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The list of tunes in the main window, one row per tune: a check box that selects the tune for
 * playing, and a button with the tune's name that opens the tune editor.
 */
public class TuneListPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** One TrackRow per tune, in list order. */
	public List rows = new ArrayList();
	private final MainFrame app;
	private final Workbench bw;

	public TuneListPanel(List tunes, MainFrame app, Workbench bw) {
		super(new GridBagLayout());
		this.app = app;
		this.bw = bw;
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_START;
		for (Object item : tunes) {
			final Tune tune = (Tune) item;
			JPanel selectorPanel = new JPanel();
			final JCheckBox selectBox = new JCheckBox();
			selectBox.setSelected(tune.isSelected());
			selectBox.setToolTipText("Play this tune");
			selectBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TuneListPanel.this.bw.setAtTrackSelectAndTune(tune, selectBox.isSelected());
					selectBox.setSelected(tune.isSelected());
				}
			});
			selectorPanel.add(selectBox);
			JPanel namePanel = new JPanel();
			JButton nameButton = new JButton(tune.getName());
			nameButton.setToolTipText("Edit this tune");
			nameButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TuneListPanel.this.bw.editTune(tune);
					TuneListPanel.this.app.updateTuneColors(tune);
				}
			});
			namePanel.add(nameButton);
			c.gridx = 0;
			add(selectorPanel, c);
			c.gridx = 1;
			add(namePanel, c);
			c.gridy++;
			rows.add(new TrackRow(tune, selectorPanel, namePanel));
		}
	}
}

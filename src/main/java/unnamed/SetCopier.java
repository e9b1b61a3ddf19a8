package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The last section of the tune editor: a "Copy" button that copies the edited tune into the
 * session under a new name (Workbench.copyTune).
 */
public class SetCopier implements ActionListener {
	public JPanel panel;
	private final Tune tune;

	public SetCopier(Tune tune) {
		this.tune = tune;
		panel = new JPanel(true);
		JButton copyButton = new JButton("Copy");
		copyButton.addActionListener(this);
		panel.add(copyButton);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Environment.mainWindow.workbench.copyTune(tune);
	}
}

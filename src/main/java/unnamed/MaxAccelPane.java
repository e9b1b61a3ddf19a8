/*
 * Panel showing the maximum accelerando/ritardando value in a label; its package-private fields
 * are shared with the click and Enter listeners, which add the text field for editing and remove
 * it on commit.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class MaxAccelPane extends JPanel
{
	private static final long serialVersionUID = -6235135776624905629L;

	private MaxAccelPane(final JFrame frame)
	{
		super(true); // double buffer
		setBorder(TrackEditorPanel.paddingBorder);
		setAlignmentX(JComponent.LEFT_ALIGNMENT);

		// Placeholder shown until a value is entered; accelValue stays 0 until then.
		valueText = "no value from old props";
		label = new JLabel("Max accelerando/ritardando: " + valueText + " BPM per quarter note");
		label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		add(label);

		textField = new JTextField();
		textField.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		textField.addKeyListener(new MaxAccelEnterListener(this));
		label.addMouseListener(new MaxAccelClickListener(this, frame));
		addKeyListener(new MaxAccelKeyLogger(this));
	}
	JLabel label;
	JTextField textField;
	double accelValue = 0d;
	String valueText;
	private static void initDefaults()
	{
	}
	/**
	 * Fallback used when the entered value is blank or not positive.
	 */
	double maxAccel = 5d;
	private String pendingText;
	private String savedText;
	private String savedProps;
}

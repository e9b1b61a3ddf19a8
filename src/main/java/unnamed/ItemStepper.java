/*
 * A horizontal row of <<, <, > and >> buttons with a caption and a label, stepping an index
 * through parallel values and labels arrays. Single arrows move by 1 and double arrows by 5,
 * clamped to the ends. After each move the label is updated. When the owner's send-on-click box is
 * ticked, the owner also sends its message at once.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ItemStepper extends JPanel implements ActionListener {

	private static final long serialVersionUID = -5146635099382576427L;

	int index = 0;

	private ShortMessagePanel owner;

	private int[] values;

	String[] labels;
	
	private JButton previousButton, nextButton, firstButton, lastButton;

	private JLabel valueLabel;

	/**
	 * startPos must be a valid index into labels, and labels must be at least as long as values,
	 * since the index is clamped to values.length - 1.
	 */
	ItemStepper(ShortMessagePanel owner, String caption, int[] values, String[] defaultLabels, int startPos ) {
		super(true);
		this.index = startPos;
		this.owner = owner;
		setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		setAlignmentX(0f);
		
		firstButton = new JButton( "<<" );
		add( firstButton );
		firstButton.setAlignmentX( 0f );
		previousButton = new JButton("<");
		add(previousButton);
		nextButton = new JButton(">");
		add(nextButton);
		lastButton = new JButton( ">>" );
		add( lastButton );

		add(new JLabel(caption));
		valueLabel = new JLabel();
		add(valueLabel);

		previousButton.addActionListener(this);
		nextButton.addActionListener(this);
		firstButton.addActionListener( this );
		lastButton.addActionListener( this );

		this.values = values;
		this.labels = defaultLabels;

		valueLabel.setText(labels[index]);

	}

	final int getValue() {
		return values[index];
	}

	final String getLabel() {
		return labels[index];
	}

	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == previousButton || source == firstButton) {
			int amount = 1;
			
			if ( source == firstButton ) {
				amount = 5;
			}
			
			index -= amount;
			if (index < 0) {
				index = 0;
			}
		} else {
			int amount = 1;

			if ( source == lastButton ) {
				amount = 5;
			}
			
			// Example: with 8 values at index 5, >> gives 10, which is clamped to 7.
			index += amount;
			if (index > values.length - 1) {
				index = values.length - 1;
			}
		}

		valueLabel.setText(labels[index]);
		if (owner.sendOnClickCheckBox.isSelected()) {
			owner.sendMessage();
		}

	}

}

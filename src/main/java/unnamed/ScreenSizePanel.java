/*
 * Builds a settings panel with two integer NumericFields for the maximum window size as a
 * percentage of the screen: width 30 to 100 and height 20 to 100. It also has a checkbox that
 * switches tool-tips for all NumericFields. The constructor builds the panel once and stores it.
 * Any change in either field rescales the GUI, then repacks and repaints the frame. buildPanel,
 * buildSizePanel and buildTooltipPanel repeat parts of the constructor's layout.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ScreenSizePanel implements NumericFieldListener, ActionListener {

	private JCheckBox tooltipCheckBox;
	private NumericField widthField;
	private NumericField heightField;
	/**
	 * Workbench whose gui holds the scale factors and the frame that gets resized.
	 */
	private Workbench settings;
	public Component panel;
	
	public ScreenSizePanel(Workbench s) {
		this.settings = s;
		final JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());
		
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		
		{
			// Alias for this. The block could use this directly.
			final ScreenSizePanel screenSizePanel2 = this;
	{
		final JPanel sizePanel = new JPanel();
		sizePanel.add(new JLabel("Max size, % of screen, width:"));
		
		// Ctrl steps by 10 and a plain step by 1, and the text is centred in 3 columns.
		screenSizePanel2.widthField = new NumericField().setMin(30).setMax(100).setMode(NumericField.intMode).setPlainStep(1).setCtrlStep(10).setColumns(3).setValue(1).setHorizontalAlignment(JTextField.CENTER);
		screenSizePanel2.widthField.addListener(screenSizePanel2);
		// Scale is stored as a fraction. Multiplying by 100 and rounding gives the percentage, so
		// 0.75 becomes 75.
		screenSizePanel2.widthField.setValue(Math.round(screenSizePanel2.settings.gui.scaleX*100.0));
		sizePanel.add(screenSizePanel2.widthField.textField);
		sizePanel.add(new JLabel(", height:"));

		screenSizePanel2.heightField = new NumericField().setMin(20).setMax(100).setHorizontalAlignment(JTextField.CENTER).setMode(NumericField.intMode).setPlainStep(1).setCtrlStep(10).setColumns(3).setValue(1);
		screenSizePanel2.heightField.addListener(screenSizePanel2);
		screenSizePanel2.heightField.setValue(Math.round(screenSizePanel2.settings.gui.scaleY*100.0));
	
		sizePanel.add(screenSizePanel2.heightField.textField);
		panel.add(sizePanel, gridBagConstraints);
	}
		}
		
	// Next grid row, below the size fields, for the tool-tip checkbox.
	gridBagConstraints.gridy++;

	// buildTooltipPanel
	{
		final ScreenSizePanel screenSizePanel4 = this;
	{
		screenSizePanel4.tooltipCheckBox = new JCheckBox("Show number-field tool-tips");
		screenSizePanel4.tooltipCheckBox.setSelected(NumericField.areTooltipsEnabled());
		screenSizePanel4.tooltipCheckBox.addActionListener(screenSizePanel4);
		final JPanel tooltipPanel = new JPanel();
		tooltipPanel.add(screenSizePanel4.tooltipCheckBox);
		panel.add(tooltipPanel, gridBagConstraints);
	}
	}
		
		this.panel = panel;
	}
	
	
	/**
	 * Builds the same layout as the constructor. It reassigns widthField, heightField and
	 * tooltipCheckBox, so widgets from an earlier build stop matching the identity checks in
	 * valueChanged and actionPerformed.
	 */
	private Component buildPanel() {
		final JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());
		
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		
		{
	{
		final JPanel sizePanel = new JPanel();
		sizePanel.add(new JLabel("Max size, % of screen, width:"));
		// Rebuilding registers this as a listener on the new field as well.
		this.widthField = new NumericField().setMin(30).setMax(100).setMode(NumericField.intMode).setPlainStep(1).setCtrlStep(10).setColumns(3).setValue(1).setHorizontalAlignment(JTextField.CENTER);
		this.widthField.addListener(this);
		this.widthField.setValue(Math.round(this.settings.gui.scaleX*100.0));
		sizePanel.add(this.widthField.textField);
		sizePanel.add(new JLabel(", height:"));
		this.heightField = new NumericField().setMin(20).setMax(100).setHorizontalAlignment(JTextField.CENTER).setMode(NumericField.intMode).setPlainStep(1).setCtrlStep(10).setColumns(3).setValue(1);
		this.heightField.addListener(this);
		this.heightField.setValue(Math.round(this.settings.gui.scaleY*100.0));
		sizePanel.add(this.heightField.textField);
		
		panel.add(sizePanel, gridBagConstraints);
	}
		}
		
	gridBagConstraints.gridy++;

	// buildTooltipPanel
	{
	{
		this.tooltipCheckBox = new JCheckBox("Show number-field tool-tips");
		this.tooltipCheckBox.setSelected(NumericField.areTooltipsEnabled());
		this.tooltipCheckBox.addActionListener(this);
		final JPanel tooltipPanel = new JPanel();
		tooltipPanel.add(this.tooltipCheckBox);
		panel.add(tooltipPanel, gridBagConstraints);
	}
	}
		
	return panel;
	}
	
	
	private Component buildTooltipPanel() {
		// Reassigns tooltipCheckBox, so a box from an earlier build no longer matches the check in
		// actionPerformed.
		tooltipCheckBox = new JCheckBox("Show number-field tool-tips");
		tooltipCheckBox.setSelected(NumericField.areTooltipsEnabled());
		tooltipCheckBox.addActionListener(this);
		final JPanel tooltipPanel = new JPanel();
		tooltipPanel.add(tooltipCheckBox);
		return tooltipPanel;
	}
	
	
	/**
	 * Replaces both field references. Only fields built last are acted on in valueChanged.
	 */
	private JPanel buildSizePanel() {
		final JPanel panel = new JPanel();
		panel.add(new JLabel("Max size, % of screen, width:"));
		
		this.widthField = new NumericField().setMin(30).setMax(100).setMode(NumericField.intMode).setPlainStep(1).setCtrlStep(10).setColumns(3).setValue(1).setHorizontalAlignment(JTextField.CENTER);
		this.widthField.addListener(this);
		this.widthField.setValue(Math.round(settings.gui.scaleX*100.0));
		panel.add(this.widthField.textField);
		
		panel.add(new JLabel(", height:"));

		this.heightField = new NumericField().setMin(20).setMax(100).setHorizontalAlignment(JTextField.CENTER).setMode(NumericField.intMode).setPlainStep(1).setCtrlStep(10).setColumns(3).setValue(1);
		this.heightField.addListener(this);
		heightField.setValue(Math.round(settings.gui.scaleY*100.0));
		panel.add(this.heightField.textField);
		return panel;
	}
	
	
	
	public final Component getPanel() {
		// Returns the panel from the constructor, not one produced by the build methods.
		return panel;
	}


	@Override
	public final void actionPerformed(ActionEvent e) {
		// The tool-tip switch is set on the NumericField class, so it applies to every NumericField,
		// not only these two.
		if (e.getSource() == tooltipCheckBox) {
			NumericField.setTooltipsEnabled(tooltipCheckBox.isSelected());
		}
	}
	
	
	@Override
	public final void valueChanged(NumericField f) {
		// Both fields are read on each change, so editing one also writes the other's current
		// scale.
		if ( f == widthField || f == heightField ) {
		// Percent back to fraction, so 75 becomes 0.75. The 100.0 forces floating-point division.
		double w = widthField.getLongValue()/100.0;
		double h = heightField.getLongValue()/100.0;
		
		settings.gui.setScaleX(w);
		settings.gui.setScaleY(h);
		settings.gui.setMaxSize(w, h);
		// Packing and repainting after the new limits are set lets the frame's size and drawing
		// follow them.
		settings.gui.frame.pack();
		settings.gui.frame.repaint();
		}
		
		
	}
	
	
	@Override
	public final void valueCommitted() {
		// Nothing is pending at commit, because every change is already applied in valueChanged.
		; // do nothing
	}
	
	
}

/*
 * Ties one ChainEntry to its editing controls: createPanel builds an event combo box backed by
 * EventComboModel and a duration field that starts at the entry's current duration.
 */
package unnamed;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class EntryEditor implements NumericFieldListener {
	
	public EntryEditor(ChainEntry entry, Workbench chain){
		this.entry = entry;
		this.chain = chain;
	}
	
	private StateEventManager getEventList()
	{
		return chain.getStateEvents();
	}
	
	public final Object createPanel(){
		JPanel testPanel = new JPanel();
		JComboBox comboBox = new JComboBox(new EventComboModel(this, chain.getStateEvents()));
		testPanel.add(comboBox);
		durationSpinner = new NumericField().setColumns(5).setMin(0).setCtrlStep(10).setShiftStep(100).setAltStep(1000);
		durationSpinner.setValue(entry.duration);
		durationSpinner.addListener(this);
		testPanel.add(durationSpinner.textField);
		return testPanel;
	}
	
	
	ChainEntry entry;
	Workbench chain;

	/**
	 * Each reported value goes straight into the entry through setDuration, which notifies the
	 * owning chain; there is no separate commit step.
	 */
	@Override
	public final void valueChanged(NumericField sender){
		entry.setDuration(sender.getLongValue());
	}
	NumericField durationSpinner;
	
	@Override
	public final void valueCommitted(){}


}

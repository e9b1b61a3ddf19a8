/*
 * Panel with a labelled millisecond field that edits ResponseSection's shared sleep interval: it
 * starts from the current value, and each change is written straight back through setSleepMillis.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class EventFrameDurationPanel implements NumericFieldListener{
    public EventFrameDurationPanel(){
	panel.add(new JLabel("Event frame-duration:"));
	// The range is 2 to 1000 ms, and the Ctrl, Shift and Alt steps are 10, 100 and 500.
	durationEditor = new NumericField().setMin(2).setMax(1000).
	    setCtrlStep(10).setShiftStep(100).setAltStep(500).
	    setColumns(3);          
	durationEditor.addListener(this);
	panel.add(durationEditor.textField);
	panel.add(new JLabel("ms."));
	durationEditor.setValue(ResponseSection.getSleepMillis());
    }

    public JPanel panel = new JPanel(true);
    private NumericField durationEditor;
    
    public final Component getComponent(){ return panel; }


	  
    public final void valueChanged(NumericField f){
	int newDuration = f.getIntValue();
	ResponseSection.setSleepMillis(newDuration);
    }

    
    public final void valueCommitted(){ }

}

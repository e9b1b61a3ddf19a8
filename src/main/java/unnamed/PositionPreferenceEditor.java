/*
 * Builds a small Swing panel for choosing a chord sequence part's position preference. The combo
 * box model is given this editor, so it can reach the part through the settings field.
 */
package unnamed;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PositionPreferenceEditor{
    private static final long serialVersionUID = 7920101633325064700L;
    
    public ChordSequencePart settings;
    
    public PositionPreferenceEditor(ChordSequencePart settingsArg){
        settings=settingsArg;
    }

    public final JPanel buildPanel() {
        JPanel panel=new JPanel(true);
        panel.add(new JLabel("Position preference"));
        // The 7 is passed to SizedComboBox together with the model built from this editor.
        panel.add(new SizedComboBox(new PositionComboModel(this), 7));
        return panel;
    }

    PositionPreferenceEditor(){
    }

    private static int debugProbe() {
        DebugUtil.stopForTraceCall();
        return 0;
    }

    private static void doNothing() {
    }
}

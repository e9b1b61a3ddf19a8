/*
 * A Swing panel that shows and edits how the MidiTarget supplied by the PartOptionsPane is bound
 * to its MIDI connection: a channel number or a program number, depending on whether the
 * connection is in program mode, plus an instrument name. build lays out a mode label, a combo box
 * backed by InstrumentComboModel and an InputField, and refresh simply reruns it. Choosing a combo
 * entry stores the number and then reloads the name shown in the field. Typing in the field writes
 * the name back to the connection through textChanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

class ConnectionPanel extends JPanel implements TextChangeListener, ActionListener{
    
    private static final long serialVersionUID = 5520704127170088127L;
    
    /**
     * Every lookup of the target and the controller goes through this pane, so each call sees
     * whatever track the pane currently holds.
     */
    private PartOptionsPane context;
    
    private static String chaMode="Cha";
    private static String prgMode="Prg";
    /**
     * Set only by build, and only when a connection exists; actionPerformed compares it with the
     * two constants to decide between a channel update and a program update.
     */
    private String mode;
    
    private JLabel modeLabel;
    
    private JComboBox selector;
    
    private Logger logger;
    private InputField editor;
    private InstrumentComboModel model;

    ConnectionPanel(PartOptionsPane tpdp) {
        this.context = tpdp;
        
        // The model and the selector's listener are created once here, not in build, so later
        // rebuilds reuse them and never register the listener twice.
        model=new InstrumentComboModel(myMidiTarget());
        selector= new JComboBox(model);
        selector.addActionListener(this);
        
        build();
    }
    
    private boolean isProgramMode(){
        return myMidiTarget().getMidiConnection().isProgramMode();
    }
    
    /**
     * Gives the program number when the connection is in program mode, otherwise the channel
     * number.
     */
    private int currentNumber(){
        MidiTarget myFT=myMidiTarget();
        MidiDeviceConnection myMC=myFT.getMidiConnection();
        return myMC.isProgramMode() ? myFT.getProgramNumber() : myFT.getChannelNumber();
    }
    
  
    final void build (){
        // Clearing first means a refresh replaces the components instead of adding a second set.
        this.removeAll();
        MidiTarget myMidiTarget=myMidiTarget();
        MidiDeviceConnection myMC = myMidiTarget.getMidiConnection();
        
        // With no connection a placeholder is shown and the method returns early, leaving mode,
        // model and editor as they were.
        if (myMC==null) {
            System.out.println("myMC was null");
            JPanel dummy=new JPanel(true);
            dummy.add(new JLabel("no connection for ChAltPrNoPane"));
            add(dummy);
            revalidate();
            return;
        }
        if (myMC.isProgramMode()){
            mode=prgMode;
        }
        else{
            mode=chaMode;
        }
        model.rebuild(myMidiTarget);
        modeLabel=new JLabel(mode);
        add(modeLabel);
        add(selector);
        
        // A new field is made on each build, so the text listener is attached again to each new
        // instance.
        editor=new InputField();
        editor.setColumns(15);
        editor.setEditable(false);
        
        MidiDeviceConnection mc2=myMC;
        
        boolean available=mc2.instrMap.isEditable();

        // The name can be edited only when the connection's instrument map allows it.
        editor.setEditable(available);
        
        editor.addTextListener(this);
        
        this.add(editor.field);
        editor.setText(myMC.getInstrNameFor(myMidiTarget()));
        revalidate();
    }

    private MidiDeviceConnection myMC() {
        return myMidiTarget().getMidiConnection();
    }

    
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source=e.getSource();
        if (source==selector){
            // The selected item is cast to a Pair whose first element must be an Integer, which
            // holds the channel or program number.
            Pair selectedPair=(Pair)selector.getSelectedItem();
            int value=(Integer)selectedPair.first;
            if (chaMode.equals(mode)){                
                userController().setChannel(myMidiTarget(), value);
            }
            else if (prgMode.equals(mode)){
                myMidiTarget().setProgramNumber(value);
            }
            else{
                assert false : "";
            }
            // The name is read again because the new number may map to a different instrument
            // name.
            MidiDeviceConnection myMC=myMC();
            String name=myMC.getInstrNameFor(myMidiTarget());
            editor.setText(name);
        }
        else
            assert false : "Unknown sorce: "+source;
    }

    private ProjectContext userController() {
        return context.getController();
    }

    private MidiTarget myMidiTarget() {
        return context.getTrackInfo();
    }

    public final void refresh() {
        build();
    }

    @Override
    public final void textChanged(InputField source) {
        MidiTarget myFT=myMidiTarget();
        MidiDeviceConnection myMC=myFT.getMidiConnection();
        // The full text is stored as the instrument name for this target on every change the field
        // reports.
        myMC.setInstrNameFor(myFT, source.getText());
    }
    
    
}

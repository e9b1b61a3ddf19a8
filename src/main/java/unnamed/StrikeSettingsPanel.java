/*
 * Provides a "Strikes" button that opens a dialog for editing when a part is forced to strike at
 * out-of-bounds events. The same object listens to the button and to every check box it creates. A
 * button press builds a new panel, so the boxes are recreated with the current flag values. The
 * box fields always hold the latest boxes, which lets actionPerformed tell event sources apart by
 * identity. Box changes go straight into the part's StrikeOobFlags object, or into the
 * ChordSequencePart tonality field, with no apply step.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/*** Button and dialog for editing the strike settings of a part. **/
public class StrikeSettingsPanel implements ActionListener
  { 
    /**
     * The cast succeeds only for a ChordSequencePart. The tonality box, which leads to the only
     * calls, is created only when the target is one.
     */
    private ChordSequencePart getTarget()
      { return (ChordSequencePart) this.target; }
    
  	public StrikeSettingsPanel(RhythmPart part, Workbench context)
  	  { this.target = part;
  	    this.context = context;
  	    
  	    // settings refers to the part's own flags object, so changes made through the boxes reach
  	    // the part at once.
  	    StrikeOobFlags f = part.oobFlags;
  	    this.settings = f;
  	    
  	    this.strikesButton = new JButton("Strikes");
  	    // The button and all boxes share this listener, and actionPerformed separates them by
  	    // comparing the event source.
  	    this.strikesButton.addActionListener(this);
  	  }
  	
    /*** Creates the settings panel that shows the strike specs. This is shown in 
     * Swing dialog. ***/
    private JPanel createPanel()
      { JPanel p = new JPanel(true);
      	// The outer layout is a single column filled horizontally. Each section goes one gridy
      	// lower: options, separator, metric filter, separator, drone toggle, separator, info.
      	GridBagConstraints c = new GridBagConstraints();
    	c.anchor = GridBagConstraints.WEST;
    	c.gridy = 0;
    	c.gridx = 0;
    	c.fill = GridBagConstraints.HORIZONTAL;
        p.setLayout(new GridBagLayout());
        
        // options on target part
        {    
          StrikeOobFlags f = this.settings;
          JPanel optionsPanel = new JPanel();
          optionsPanel.setLayout(new GridBagLayout());
          GridBagConstraints c2 = new GridBagConstraints();
          c2.anchor = GridBagConstraints.WEST;
          c2.gridy = 0;
          c2.gridx = 0;
          // The heading takes row 0 of the options panel, and each box created below moves down
          // one row, so rows stay packed whichever boxes exist.
          optionsPanel.add(new JLabel("Force strike at out-of-bounds at"), c2);
  
          c2.gridy++;
          this.strikeElapseBox = new JCheckBox("strike elapse out-of-bounds");
          // Each box starts from the flag's current value, which is why the panel is rebuilt
          // rather than reused.
          this.strikeElapseBox.setSelected(f.strikeElapseOob);
          this.strikeElapseBox.addActionListener(this);
          optionsPanel.add(this.strikeElapseBox, c2);
  
          // Which boxes exist depends on the part type. Cardinal, consonance and register are only
          // for ChordPlayerPart, pitch is also for SoundingBassPart, and tonality is only for
          // ChordSequencePart. Boxes that are not created stay null, and a null never matches an
          // event source.
          if (this.target instanceof ChordPlayerPart)
            { // ChordPlayerPart options
              c2.gridy++;
              this.cardinalBox = new JCheckBox("cardinal out-of-bounds");
              this.cardinalBox.setSelected(f.cardOob);
              this.cardinalBox.addActionListener(this);
              optionsPanel.add(this.cardinalBox, c2);

              c2.gridy++;
              this.conconanceBox =
                  new JCheckBox("conconance out-of-bounds");
              this.conconanceBox.setSelected(f.ccOob);
              this.conconanceBox.addActionListener(this);
              optionsPanel.add(this.conconanceBox, c2);

              c2.gridy++;
              this.registerBox = new JCheckBox("top note register out-of-bounds");
              this.registerBox.setSelected(f.regOob);
              this.registerBox.addActionListener(this);
              optionsPanel.add(this.registerBox, c2);
            }
          
          // The pitch box is created for both ChordPlayerPart and SoundingBassPart targets.
          if (this.target instanceof ChordPlayerPart || this.target instanceof SoundingBassPart)
            { c2.gridy++;
              this.pitchBox = new JCheckBox("top note pitch out-of-bounds");
              this.pitchBox.setSelected(f.topNotePitchOob);
              this.pitchBox.addActionListener(this);
              optionsPanel.add(this.pitchBox, c2);
            }

          if (this.target instanceof ChordSequencePart)
            { c2.gridy++;
              this.tonalityBox = new JCheckBox("tonality out-of-bounds");
              // The tonality state is read from the part's own field, not from the StrikeOobFlags.
              this.tonalityBox.setSelected(this.getTarget().forceStrikeAtOobTonality);
              this.tonalityBox.addActionListener(this);
              optionsPanel.add(this.tonalityBox, c2);
            }
          
          p.add(optionsPanel, c);
          
        }
        
        c.gridy++;
        JSeparator sep = new JSeparator();
        p.add(sep, c);
        
        // metric filter
        c.gridy++;
        // Only the control's check box is placed here, and this object is not added as a listener
        // to it, so its events are not handled by actionPerformed.
        MetricFilterControl filterControl = new MetricFilterControl(this.target);
        p.add(filterControl.checkBox, c);
        
        c.gridy++;
        JSeparator sep_2 = new JSeparator();
        p.add(sep_2, c);
        c.gridy++;
        DroneToggle droneToggle = new DroneToggle(this.target);
        p.add(droneToggle.checkBox, c);
        
        c.gridy++;
        JSeparator sep_3 = new JSeparator();
        p.add(sep_3, c);
          
        // info
        c.gridy++;
        // The info panel is replaced by one label giving the part length. The text is computed
        // once when the dialog is built and is not updated while it stays open.
        StrikeInfoPanel info = new StrikeInfoPanel(this.target);
        {    
          JPanel p_info = new JPanel(true);
          p_info.add(new JLabel("Longest strike duration: "
              + info.sequence.getPartLength()));
          info.panel = p_info;
        }
        p.add(info.panel, c);

        return p;
      }

    /*** Creates the panel with the out-of-bounds check boxes for the target part. ***/
    private JPanel createOptionsPanel()
      { JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new GridBagLayout());
        GridBagConstraints c2 = new GridBagConstraints();
        c2.anchor = GridBagConstraints.WEST;
        c2.gridy = 0;
        c2.gridx = 0;
        optionsPanel.add(new JLabel("Force strike at out-of-bounds at"), c2);

        c2.gridy++;
        this.strikeElapseBox = new JCheckBox("strike elapse out-of-bounds");
        this.strikeElapseBox.setSelected(this.settings.strikeElapseOob);
        this.strikeElapseBox.addActionListener(this);
        optionsPanel.add(this.strikeElapseBox, c2);

        if (this.target instanceof ChordPlayerPart)
          { c2.gridy++;
            this.cardinalBox = new JCheckBox("cardinal out-of-bounds");
            this.cardinalBox.setSelected(this.settings.cardOob);
            this.cardinalBox.addActionListener(this);
            optionsPanel.add(this.cardinalBox, c2);

            c2.gridy++;
            this.conconanceBox = new JCheckBox("conconance out-of-bounds");
            this.conconanceBox.setSelected(this.settings.ccOob);
            this.conconanceBox.addActionListener(this);
            optionsPanel.add(this.conconanceBox, c2);

            c2.gridy++;
            this.registerBox = new JCheckBox("top note register out-of-bounds");
            this.registerBox.setSelected(this.settings.regOob);
            this.registerBox.addActionListener(this);
            optionsPanel.add(this.registerBox, c2);
          }

        if (this.target instanceof ChordPlayerPart || this.target instanceof SoundingBassPart)
          { c2.gridy++;
            this.pitchBox = new JCheckBox("top note pitch out-of-bounds");
            this.pitchBox.setSelected(this.settings.topNotePitchOob);
            this.pitchBox.addActionListener(this);
            optionsPanel.add(this.pitchBox, c2);
          }

        if (this.target instanceof ChordSequencePart)
          { c2.gridy++;
            this.tonalityBox = new JCheckBox("tonality out-of-bounds");
            this.tonalityBox.setSelected(this.getTarget().forceStrikeAtOobTonality);
            this.tonalityBox.addActionListener(this);
            optionsPanel.add(this.tonalityBox, c2);
          }
        return optionsPanel;
      }

    private JCheckBox cardinalBox;
    private JCheckBox conconanceBox;
    private JCheckBox registerBox;
    private JCheckBox pitchBox;
    private JPanel settingsPanel;
    /**** Shows the settings dialog for the button and applies check box changes to the settings. ***/
    public void actionPerformed(ActionEvent act)
      { 
        Object source = act.getSource();
        // Stays false for the button; only check box events read a selection.
        boolean selected = false;
        if (source instanceof JCheckBox)
          { JCheckBox box = (JCheckBox)source;
        	selected = box.isSelected();
          }
        
        // Each press builds a new panel and new boxes, so earlier dialogs' boxes no longer match
        // the fields.
        if (source == this.strikesButton)
          { JPanel p = this.createPanel();
            this.context.gui.showPanelDialog(this.strikesButton, p, "Strike settings", null);
          }
        else if (act.getSource() == this.strikeElapseBox)
        	this.settings.strikeElapseOob = selected;
        else if (source == this.tonalityBox)
          { ChordSequencePart cs = this.getTarget();
          	// Checking or unchecking tonality always raises the theme's context flag before the
          	// flag is stored.
          	cs.setContextFlag(true);
          	cs.forceStrikeAtOobTonality = selected;
          }
        else if (source == this.cardinalBox)
        	this.settings.cardOob = selected;
        else if (source == this.conconanceBox)
        	this.settings.ccOob = selected;
        else if (source == this.registerBox)
        	this.settings.regOob = selected;
        else if (source == this.pitchBox)
          this.settings.topNotePitchOob = selected;
        else
          assert false: "Unknown source";
      }

    /**
     * Does the same as a button press: it builds a new panel and shows it in the dialog.
     */
    private void rebuildPanel()
      { JPanel p = this.createPanel();
        
        this.context.gui.showPanelDialog(this.strikesButton, p, "Strike settings", null);
      }
    
    /**
     * The button is the only component handed out; the dialog is opened relative to it.
     */
    public Component getComponent()
      { return strikesButton; }
    
    public JButton strikesButton;
  private StrikeOobFlags settings;
  private RhythmPart target;
  private JCheckBox strikeElapseBox;
  private JCheckBox tonalityBox;
  private Workbench context;
 }

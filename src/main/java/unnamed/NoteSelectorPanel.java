/*
 * Builds a Swing panel with a label, a root combo box and a scale combo box for choosing a
 * tonality, backed by its own ModalTonality made from the one passed in. Both combo box models are
 * built with a reference to this panel. updateControls redraws the controls from the current
 * model, and notifyListeners calls refresh on every registered Refreshable. The listener list is
 * created on the first addListener.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NoteSelectorPanel
  { public NoteSelectorPanel(ModalTonality model,
                             String labelText,
                             boolean labeled,
                             boolean enabled)
      { 
    	// The panel keeps a new ModalTonality built from the argument. Callers should read it back
    	// through getModel rather than keep using the one they passed in.
    	this.model = new ModalTonality(model);
        // With showLabel false, refreshLabel makes no change to any label.
        this.showLabel = false;
        
        this.panel = new JPanel();
        this.panel.setLayout(new GridBagLayout());
        
        // All controls sit on row 0, and gridx is advanced after each add, so the label, root box
        // and scale box fill columns 0, 1 and 2 from left to right.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        this.panel.add(new JLabel(labelText), c);
        c.gridx++;
        
        this.firstCombo = new JComboBox(new TonalityRootBoxModel(this, 0));
        this.panel.add(this.firstCombo, c);
        c.gridx++;

        this.secondCombo = new JComboBox(new ScaleBoxModel(this));
        this.panel.add(this.secondCombo, c);
        
        // Both boxes share one enabled state; setControlsEnabled changes it later.
        this.firstCombo.setEnabled(enabled);
        this.secondCombo.setEnabled(enabled);
      }

    
    /** Listener API **/
    public void notifyListeners()
      { if (this.listeners != null)
          { Iterator i = this.listeners.iterator();
            // Listeners are refreshed in the order they were added, and a line is printed for each
            // one.
            while (i.hasNext())
              { Refreshable l = (Refreshable) i.next();
                l.refresh();
          	  System.out.println("called one tonalityEditorListener");
              }
          }
        else
          System.out.println("no listeners");
      }
    
    /** Shows the model's current root and mode again in the label and both combo boxes. **/
    static void updateControls(NoteSelectorPanel owner)
      { owner.refreshLabel();
        // Repainting makes each box draw its model's current selection again; the selection itself
        // is not changed here.
        owner.firstCombo.repaint();
        owner.secondCombo.repaint();
      }

    private void refreshLabel()
      { if (this.showLabel)
          this.label.setText(this.model.getGenericRoot().toString());
      }
    
    public JPanel getPanel()
      { return this.panel; }
    
    public ModalTonality getModel()
      { return this.model; }
    
    public void addListener(Refreshable l)
      { if (this.listeners == null)
          this.listeners = new ArrayList(2);
        this.listeners.add(l);
      }
    
    /**
     * Removes only the first matching entry and returns whether one was found.
     */
    private boolean removeListener(Refreshable l)
      { return this.listeners.remove(l); }

     public void setControlsEnabled(boolean val)
       { this.firstCombo.setEnabled(val);
         this.secondCombo.setEnabled(val);
         this.panel.repaint();
         }
     
  	/**
  	 * Leaves every field null and showLabel false, so getPanel and getModel return null.
  	 */
  	public NoteSelectorPanel()
	  { }
 
    /**
     * Unboxes the elements in iteration order, for example [3, 5] gives {3, 5}; an empty list
     * gives an empty array, and a null element throws NullPointerException at longValue.
     */
    public static long[] toLongArray(List<Long> list)
      { long[] array = new long[list.size()];
        int i = 0;
        Iterator<Long> it = list.iterator();
        while (it.hasNext())
          { long n = it.next().longValue();
            array[i++] = n;
          }
        return array;
      }
    
    
    /**
     * Stays null until the first addListener.
     */
    public ArrayList listeners;
    
    boolean showLabel;
    /** The model of this view. **/
    public ModalTonality model;
    private JComboBox firstCombo;
    private JComboBox secondCombo;
    public JPanel panel;
    JLabel label;
 }

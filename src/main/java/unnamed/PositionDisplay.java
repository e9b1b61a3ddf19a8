package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;

/*** A Panel for displaying the cycle signature of a given RhythmicSequence. ***/
public class PositionDisplay implements SegmentVisitor, Task
{ PositionDisplay(ChordSequencePart seq)
    { seq.tableSpace.addListener(this);
      this.model = seq;
      
      this.panel = new JPanel();
      this.durationPanel = new JPanel(true);
      this.fields = new ArrayList(5);
      this.positionField = new JTextField(6);
      this.positionField.setEnabled(false);
      // This must run after fields and durationPanel exist, because it adds fields into the panel.
      this.updateDurations();
      
      this.panel.add(this.positionField);
      this.panel.add(this.durationPanel);
      seq.getCycleSignature().addListener(this);
    }

  /** Sets the durations array to the current length of a cycle to be displayed.
    * Also updates the number of fields that are shown, if necessary. **/
  private void updateDurations()
    { CycleSignature sig = this.model.getCycleSignature();
	  List divisors = sig.getDivisorList(true);
      long[] durations = new long[divisors.size()];
      long interval = sig.part.getThemeLength();
      for (int n = 0; n < durations.length; n++)
        { interval = interval / ((Long) divisors.get(n)).longValue();
          durations[n] = interval;
        }
     
      this.durations = durations;
      System.out.println("durations: " + Arrays.toString(this.durations));
      
      // One text field is kept for each duration level, so fields are added or removed when the
      // divisor list changes length.
      while (this.fields.size() < this.durations.length) // Create enough fields
           { JTextField f = new JTextField(2);
             f.setEditable(false);
             f.setHorizontalAlignment(JTextField.RIGHT);
             this.fields.add(f);
             this.durationPanel.add(f);
           }
      while (this.fields.size() > this.durations.length) // Remove too many fields
           { JTextField f = (JTextField) this.fields.get(this.fields.size() - 1);
             this.fields.remove(f);
             this.durationPanel.remove(f);
           }
    }

  private static JTextField createField()
    { JTextField f = new JTextField(2);
      f.setEditable(false);
      f.setHorizontalAlignment(JTextField.RIGHT);
      return f;
    }
    
  public JPanel getPanel()
    { return this.panel; }
  
  /** Refreshes the duration displays to the given cycle position. **/
  public void handle(MetricPosition pos)
    {
      // The table space listener is added before this field is set, so a notification can arrive
      // while the display is still incomplete.
      if (this.positionField == null)
        { return; } // not initialized yet for the first time
      
      long duration = pos.getPosition();
      long remainder = duration;
      this.positionField.setText(Long.toString(remainder));
      for (int n = 0; n < this.durations.length; n++)
        { long span = this.durations[n];
          long count = 0;
          // Each level counts whole spans of its duration and passes the rest to the next, finer
          // level. The fields are 1-based, so they show count + 1. For durations [24, 12, 4] and
          // position 30: 30 > 24 leaves 6 and shows 2, 6 is not over 12 and shows 1, and 6 > 4
          // leaves 2 and shows 2.
          while (remainder > span)
            { remainder = remainder - span; count++; }

          if (n < this.fields.size())
            ((JTextField)this.fields.get(n)).setText
            									(Long.toString(count + 1));
          else
            System.out.println("WARNING: Index OOB in PositionDisplay");
        }
        
      assert this.fields.size() != this.durations.length
               || checkPosition(duration);
    }
  
  /** Checks that the displayed fields do not exceed the given position; used in assertions. **/
  private boolean checkPosition(long cyclePosition)
    { if (this.fields.size() != this.durations.length)
        return true; // number of durations changed, we could be on a different position
      
      assert this.fields.size() == this.durations.length;
      long acc = 0;
      Iterator fields = this.fields.iterator();
      int n = 0;
      while (fields.hasNext())
        { JTextField f = (JTextField) fields.next();
          // This rebuilds a position from the displayed counts. For fields (2, 1, 2) and durations
          // [24, 12, 4]: 1*24 + 0*12 + 1*4 = 28, which must not exceed the real position (30).
          acc += (Long.parseLong(f.getText()) - 1) * this.durations[n];
          n++;
        }
      
      assert acc <= cyclePosition : "acc=" + acc
                                    + ", pos=" + cyclePosition
                                    + ", " + describeFields()
                                    + ", " + Arrays.toString(this.durations);
      return true;
    }
  
  private String describeFields()
    { Iterator fields = this.fields.iterator();
      String s = "(";
      int n = 0;
      while (fields.hasNext())
        { JTextField f = (JTextField) fields.next();
          s += f.getText();
          if (n++ < this.fields.size() - 1)
            s += ", ";
        }
      s += ")";
      return s;
    }

  /** Remove this object from the model and event listener lists. **/
  public void unregister()
    { this.model.
        tableSpace.removeListener(this);
      // This undoes both registrations made in the constructor.
      this.model.getCycleSignature().removeListener(this);
    }
  
  /** Recomputes the durations and refreshes the displayed position. **/
  public void execute()
    { this.updateDurations();
      // The table space is passed in as the current position.
      this.handle(this.model.
      				tableSpace);
    }

  private ArrayList fields;
  public ChordSequencePart model;
  private long[] durations;
  
  JPanel panel;
  private JPanel durationPanel;
  private JTextField positionField;
 }

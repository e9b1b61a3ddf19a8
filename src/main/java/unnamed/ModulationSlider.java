/*
 * Builds the Swing views for one ScaleStep parameter: description labels, a percent field that
 * edits its scaling, and selected, active and enabled check boxes. Box toggles reach the
 * ModulationListener with the box's new state. Each edit of the field writes the scaling back to
 * the parameter before asking the listener to refresh.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class ModulationSlider implements NumericFieldListener, ActionListener
{
  private ModulationListener listener;
  public PlacementController target;
  public ScaleStep param;
  private ModalTonality depthSource;
  private ModalTonality rateSource;
  /**
   * The three box fields stay null until their create methods run, and actionPerformed matches
   * event sources against them by identity.
   */
  private JCheckBox activeBox;
  private JCheckBox selectedBox;
  public JCheckBox enabledBox;

  public ModulationSlider(ModulationListener listener, ScaleStep param, ModalTonality depthSource, ModalTonality rateSource, PlacementController target)
  {
    this.listener = listener;
    this.param = param;
    this.depthSource = depthSource;
    this.rateSource = rateSource;
    this.target = target;
  }

  public final Component createSliderView()
  {
    ChordEntry cb = new ChordEntry(param.weightString(), depthSource, target.getContext());
    Component scb = cb.createLabel();
    return scb;
  }

  public final Component createLabelView()
  {
    ScaleChoice chooser = new ScaleChoice(param.getDescription(), rateSource, target.getContext());
    boolean supported = chooser.core.isScalePlaced(chooser.chord);
    JLabel sl = new JLabel(chooser.toString());
    // Green marks a scale already placed and yellow one that is only a candidate; otherwise the
    // label keeps its default border.
    if (supported)
      sl.setBorder(SwingStyles.createBorder(Color.green));
    else if (chooser.core.isScaleCandidate(chooser.chord))
      sl.setBorder(SwingStyles.createBorder(Color.yellow));
    return sl;
  }

  public final Component createSelectedBox()
  {
    selectedBox = new JCheckBox();
    selectedBox.addActionListener(this);
    return selectedBox;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    Object src = e.getSource();
    if (selectedBox == src)
    {
      listener.onSelectionChanged(this, selectedBox.isSelected());
    }
    else if (src == activeBox)
    {
      listener.onActiveChanged(this, activeBox.isSelected());
    }
    else if (src == enabledBox)
    {
      listener.onEnabledChanged(this, enabledBox.isSelected());
    }
  }

  public final ScaleStep getParam()
  {
    return param;
  }

  public final Component createActiveBox()
  {
    activeBox = new JCheckBox();
    activeBox.addActionListener(this);
    // The box starts checked or unchecked according to the parameter's current active flag.
    activeBox.setSelected(param.isActive());
    return activeBox;
  }

  public final Component createKnob()
  {
    NumericField w = new NumericField();
    w.setColumns(4).setMin(0).setMax(100);
    w.setCtrlStep(5).setShiftStep(10).setAltStep(20);
    w.setHorizontalAlignment(JTextField.CENTER);
    w.addListener(this);
    // Shows scaling as a percent, so 0.35 shows as 35. The value is rounded to the nearest whole
    // percent, so 0.359 shows as 36.
    w.setValue(Math.round(this.param.scaling * 100));
    return w.textField;
  }

  @Override
  public final void valueChanged(NumericField w)
  {
    double value = w.getDouble();
    // Reverses the percent display of createKnob, so an entry of 35 stores a scaling of 0.35.
    param.setScaling(value / 100d);
    // Every edit, not only a commit, asks the listener for a refresh with threaded set to true,
    // which leaves valueCommitted nothing to do.
    listener.onRefresh(true);
  }

  @Override
  public final void valueCommitted()
  {
  }

  public final Component createEnabledBox()
  {
    enabledBox = new JCheckBox();
    enabledBox.addActionListener(this);
    boolean supported = target.getContext().isPlaceable(param);
    // A parameter the context cannot place has requireAuthenticOnset forced to false and its box
    // disabled, so the box shows unchecked and cannot be toggled.
    if (!supported)
    {
      param.requireAuthenticOnset = false;
      enabledBox.setEnabled(false);
    }
    enabledBox.setSelected(param.requireAuthenticOnset);
    return enabledBox;
  }

  public ProjectContext getTargetRule()
  {
    return target.getContext();
  }

  public final Component createValuesLabel()
  {
    ProjectContext Preferences = target.getContext();
    // The list holds the Integer placements found for the parameter's weight string and
    // description.
    List array = Preferences.findPlacements(param.weightString(), param.getDescription());
    if (array.size() > 0)
    {
      // build string
      StringBuffer description = new StringBuffer();
      int i = 0;
      for (Iterator items = array.iterator(); items.hasNext(); )
      {
        Integer integer = (Integer) items.next();
        description.append(integer.intValue());
        // A separator follows every value but the last, so placements 3, 7 and 12 read as "3, 7,
        // 12".
        if (i < array.size() - 1)
        {
          description.append(", ");
        }
        i++;
      }
      JLabel label = new JLabel(description.toString());
      return label;
    }
    else
    {
      // With no placements the method returns an empty label rather than null, so callers still
      // receive a component.
      return new JLabel();
    }
  }
}

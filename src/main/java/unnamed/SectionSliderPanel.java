/*
 * Panel that edits one block's response section in the currently selected StateRampEvent. The
 * constructor creates a SliderBlockController and registers it in the model. It then builds a
 * summary area with a players label, an Include checkbox, a duration field in milliseconds and one
 * slider row per eligible tune. Ticking Include adds a ResponseSection built from the block's
 * slider values to the selected event, and unticking removes it, which may remove the event
 * itself. updateFromEvent copies an event's state back into the controls and sets the shared
 * controller.response.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("boxing")
public class SectionSliderPanel extends JPanel
    implements ActionListener, FocusListener
{

    public SectionSliderPanel(ItemGridPanel player, ComparableSet block, EventController model)
    {
        super(true);
        assert block != null;
        controller = new SliderBlockController(model, block, this);
        model.sliders.add(controller);
        rowPanels = new ArrayList();
        JPanel summaryPanel = new JPanel(true);
        summaryPanel.setLayout(new GridBagLayout());
        // The label reads TUTTI when the block's elements equal the layout's elements; otherwise
        // the players are listed by describePlayers.
        String playersNote = controller.model.project.getSessionSettings().getLayout().elements().equals(controller.block.getElements())
                ? "TUTTI" : describePlayers(block);
        if(playersNote.length() > 60)
            playersNote = (new StringBuilder(String.valueOf(playersNote.substring(0, 20)))).append("...").toString();
        GridBagConstraints gcStatic = new GridBagConstraints();
        // The players label spans the whole row.
        gcStatic.fill = GridBagConstraints.BOTH;
        gcStatic.gridx = 0;
        gcStatic.gridy = 0;
        gcStatic.anchor = GridBagConstraints.WEST;
        gcStatic.weighty = 1.0D;
        gcStatic.weightx = 1.0D;
        gcStatic.gridwidth = GridBagConstraints.REMAINDER;
        JComponent comp = new JLabel((new StringBuilder("Players: ")).append(playersNote).toString());
        summaryPanel.add(comp, gcStatic);
        gcStatic.gridy++;
        gcStatic.gridwidth = 1;
        includeBox = new JCheckBox("Include");
        assert player != null;
        includeBox.addActionListener(this);
        summaryPanel.add(includeBox, gcStatic);
        gcStatic.gridx++;
        gcStatic.weightx = 0.10000000000000001D;
        gcStatic.anchor = GridBagConstraints.EAST;
        comp = new JLabel("Duration: ");
        summaryPanel.add(comp, gcStatic);
        durationSlider = new NumericField();
        // The setters chain, so every setting applies to the same field; the ctrl, shift and alt
        // steps are set to 10, 100 and 1000.
        durationSlider.addListener(controller).setMin(0).setColumns(4).setEditable(true);
        durationSlider.setCtrlStep(10L).setShiftStep(100L).setAltStep(1000L);
        gcStatic.gridx++;
        summaryPanel.add(comp = durationSlider.textField, gcStatic);
        gcStatic.gridx++;
        summaryPanel.add(comp = new JLabel(" ms"), gcStatic);
        gcStatic.anchor = GridBagConstraints.WEST;
        gcStatic.gridx = 0;
        gcStatic.gridwidth = GridBagConstraints.REMAINDER;
        // Only tunes that are selected and accept the block's elements get a row; each row's
        // SliderController is added to controller.targets, and the row panel is built around that
        // controller.
        for(Iterator iterator = player.app.getSession().getSessionTunes().iterator(); iterator.hasNext();)
        {
            Tune p = (Tune)iterator.next();
            if(p.selected && p.validateSelection(block.getElements()))
            {
                SliderController sc = new SliderController(p, block, controller);
                controller.targets.add(sc);
                SliderPanel row = new SliderPanel(p, sc);
                rowPanels.add(row);
                gcStatic.gridy++;
                comp = row;
                summaryPanel.add(comp, gcStatic);
            }
        }

        // This runs after the loop, so the weights are computed over the complete target list.
        controller.updateWeights();
        // Focus changes on the inner summary panel recolor this outer panel through focusGained
        // and focusLost.
        summaryPanel.addFocusListener(this);
        setLayout(new GridBagLayout());
        GridBagConstraints gcSummary = new GridBagConstraints();
        gcStatic.gridy = 0;
        gcSummary.gridx = 0;
        gcSummary.insets = new Insets(5, 5, 5, 5);
        gcSummary.fill = GridBagConstraints.BOTH;
        gcSummary.weightx = 100D;
        gcSummary.weighty = 100D;
        add(summaryPanel, gcSummary);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        boolean isEnabled = includeBox.isSelected();
        System.out.println((new StringBuilder("OnIncludeClick: ")).append(isEnabled).toString());
        // The field is disabled before the branch for the untick path, so the Cancel case below
        // has to enable it again.
        durationSlider.setEnabled(isEnabled);
        if(isEnabled)
        {
            long dur = durationSlider.getLongValue();
            System.out.println((new StringBuilder("got dur from evDur: ")).append(dur).toString());
            ComparableSet block = controller.block;
            // The new section is built from this block's current slider responses and the
            // session's state events, then takes the field's duration.
            Collection sliders = controller.findResponses(block);
            ResponseSection r = new ResponseSection(sliders, controller.model.project.getSessionSettings().stateEvents);
            r.duration = dur;
            System.out.println((new StringBuilder("SliderBlockController.addResponse, Adding response: \n")).append(r).toString());
            StateRampEvent curEvent = controller.model.editor.getSelectedEvent();
            assert curEvent != null;
            StateRampEvent currentEvent = curEvent;
            ResponseSection response = r;
            // The section is appended to the selected event, which must exist, and applyEvent then
            // pushes the changed event through the controller.
            curEvent.responseSections.add(response);
            System.out.println((new StringBuilder("SliderBlockController.addedResponse, currentEvent:\n")).append(currentEvent).toString());
            controller.applyEvent(currentEvent);
        } else
        {
            StateRampEvent currentEvent = controller.model.editor.getSelectedEvent();
            // Removing the only section would leave an empty event, so the user is asked first;
            // option index 1 is Cancel, which ticks the box again and enables the field without
            // touching the event.
            if(currentEvent.getResponseSectionCount() == 1)
            {
                String s = "Current event has only one response section ";
                String msgType = "Remove event";
                String options[] = {
                    msgType, "Cancel"
                };
                int menuResponse = controller.model.project.gui.handle(s, "Remove event?", options);
                if(menuResponse == 1)
                {
                    includeBox.setSelected(true);
                    durationSlider.setEnabled(true);
                    return;
                }
            }
            System.out.println((new StringBuilder("SliderBlockController.removeResponse.top:\n")).append(controller.model.editor.getSelectedEvent()).toString());
            currentEvent = controller.model.editor.getSelectedEvent();
            ComparableSet block = controller.block;
            System.out.println((new StringBuilder("Removing: ")).append(block).toString());
            currentEvent.removeSection(block);
            // An event with no sections left is removed from the project before the current event
            // is reapplied.
            boolean allUnassigned = currentEvent.responseSections.size() == 0;
            if(allUnassigned)
                controller.model.project.removeSelectedEvent();
            System.out.println((new StringBuilder("SliderBlockController.removeResponse.end:\n")).append(controller.model.editor.getSelectedEvent()).toString());
            controller.model.reapplyCurrentEvent();
        }
    }

    private static String describePlayers(ComparableSet block)
    {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for(Iterator iterator = block.iterator(); iterator.hasNext();)
        {
            Generator p = (Generator)iterator.next();
            sb.append(p);
            // The test i++ < size-1 adds a separator after every item but the last, giving for
            // example "A, B, C".
            if(i++ < block.size() - 1)
                sb.append(", ");
        }

        String result = sb.toString();
        // A result longer than 43 characters becomes its first 40 characters plus "...", so the
        // result never exceeds 43 characters.
        if(result.length() > 43)
            result = (new StringBuilder(String.valueOf(result.substring(0, 40)))).append("...").toString();
        return result;
    }

    public final void setMouseListening(boolean isListening)
    {
        // Each row panel is itself the mouse listener for its slider; AWT does not filter
        // duplicate listeners, so a second call with true registers the panel twice.
        for(Iterator iterator = rowPanels.iterator(); iterator.hasNext();)
        {
            SliderPanel panel = (SliderPanel)iterator.next();
            if(isListening)
                panel.slider.addMouseListener(panel);
            else
                panel.slider.removeMouseListener(panel);
        }
    }

    public final void updateFromEvent(StateRampEvent e)
    {
        // With no event, every control is unticked, cleared and disabled, the same as
        // disableControls.
        if(e == null)
        {
            includeBox.setSelected(false);
            includeBox.setEnabled(false);
            durationSlider.clear();
            durationSlider.setEnabled(false);
            setBorder(controller.getBorder(null));
            return;
        }
        ComparableSet block = controller.block;
        assert block != null;
        ResponseSection response = e.findSection(block);
        // The found section, possibly null, is stored in controller.response, state shared with
        // the controller.
        controller.response = response;
        includeBox.setEnabled(true);
        // With no section for this block, the box stays enabled so the user can tick Include to
        // add one.
        if(response == null)
        {
            setBorder(controller.getBorder(null));
            includeBox.setSelected(false);
            includeBox.setEnabled(true);
            durationSlider.clear();
            durationSlider.setEnabled(false);
        } else
        {
            setBorder(controller.getBorder(response.collectParts()));
            // The box is ticked only when matchesBlock accepts this block; the field then shows
            // the section's duration, and otherwise 0.
            boolean isAffected = response.matchesBlock(block);
            includeBox.setSelected(isAffected);
            durationSlider.setEnabled(isAffected);
            if(isAffected)
                durationSlider.setValue(response.duration);
            else
                durationSlider.setValue(0L);
        }
    }

    @SuppressWarnings("unused")
	private void resetControls()
    {
        // Sets the same state as an event that has no section for this block.
        setBorder(controller.getBorder(null));
        includeBox.setSelected(false);
        includeBox.setEnabled(true);
        durationSlider.clear();
        durationSlider.setEnabled(false);
    }

    private void disableControls()
    {
        includeBox.setSelected(false);
        includeBox.setEnabled(false);
        durationSlider.clear();
        durationSlider.setEnabled(false);
        setBorder(controller.getBorder(null));
    }

    public final void updateFromEventChecked(StateRampEvent eb)
    {
        // With assertions enabled this throws AssertionError before any update; without them it
        // simply delegates to updateFromEvent.
        assert false : "";
        updateFromEvent(eb);
    }

    @Override
    public void focusGained(FocusEvent focusevent)
    {
        System.out.println("SectionSlider gained Focus");
        // Focus on the summary panel paints this panel white, and losing focus turns it gray.
        setBackground(Color.WHITE);
        setForeground(Color.WHITE);
    }

    @Override
    public void focusLost(FocusEvent focusevent)
    {
        System.out.println("SectionSlider lost Focus");
        setBackground(Color.GRAY);
        setForeground(Color.GRAY);
    }

    public final boolean isIncluded()
    {
        return includeBox.isSelected();
    }

    private long getDuration()
    {
         return durationSlider.getLongValue();
    }

    private static final long serialVersionUID = 1L;
    private SliderBlockController controller;
    private NumericField durationSlider;
    /**
     * includeBox and rowPanels are package-visible; rowPanels holds the SliderPanel rows added in
     * the constructor.
     */
    JCheckBox includeBox;
    ArrayList rowPanels;
}

/*
 * A titled panel that lays out four modulation views in one row: a ModulationEditor, a swappable
 * steps area, a BridgeStepsPanel list and the chord display settings. One IntervalController links
 * them and holds this panel, so it can replace the steps area through setStepsContent. After
 * layout, the constructor selects in the editor the chord sequence part's currently selected
 * modulation interval, if there is one. repack, which setStepsContent also calls, packs the whole
 * application frame.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class ModulationsPanel extends ItemListPanel
{
    private ProjectContext context;
    private JPanel bodyPanel;
    public ChordDisplayPanel stepsPanel;
    public ModulationEditor bridgesPanel;
    public BridgeStepsPanel bridgeListPanel;

    /**
     * The csPart argument goes only to the ModulationEditor; the other views use the tune's chord
     * sequence part from the context.
     */
    ModulationsPanel(final ProjectContext ctx, final ChordSequencePart csPart)
    {
        // context must be set before setStepsContent runs below, because repack reads the frame
        // from it.
        context = ctx;
        Border modAndBridgesBorder = BorderFactory.createTitledBorder(
        "Modulations and Bridges");
        this.setBorder(modAndBridgesBorder);
        JPanel midPanel = new JPanel(true);
        midPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridc = new GridBagConstraints();
        gridc.gridy = 0;
        gridc.gridx = 0;
        gridc.weighty = 1.0;
        gridc.weightx = 1.0;
        gridc.anchor = GridBagConstraints.NORTHWEST; 
        gridc.fill = GridBagConstraints.BOTH; 

        // Create the main panels
        IntervalController ic = new IntervalController(context, this);
        // The editor and the chord display share the same controller, ic.
        bridgesPanel = new ModulationEditor(csPart, null, context, false, ic);
        JPanel editorPanel = bridgesPanel.panel;
        JLabel blabla = new JLabel("No modulation interval selected");
        Tune tune= context.tune; 
        ChordSequencePart ctxCsPart = tune.csPart;
        bridgeListPanel = new BridgeStepsPanel(ctx, ctxCsPart, null, false);
        JPanel bridgeListPanelPanel = bridgeListPanel.panel;
        stepsPanel = new ChordDisplayPanel(ctxCsPart, ctx, ic);
        JPanel stepsEditorPanel = stepsPanel.createSettingsPanel(ctxCsPart);

        // Now add them with weights 4, 10, 20 and 15, separated by vertical separators
        gridc.weightx = 4.0;
        midPanel.add(editorPanel, gridc);
        gridc.gridx++;
        gridc.weightx = 0.0;
        gridc.fill = GridBagConstraints.VERTICAL;
        midPanel.add(SwingStyles.createSeparator(), gridc);
        gridc.gridx++;
        gridc.weightx = 10.0;
        gridc.fill = GridBagConstraints.BOTH;
        // bodyPanel has to exist before setStepsContent, which clears it and fills it with the
        // placeholder label.
        bodyPanel = new JPanel(true);
        this.setStepsContent(blabla, "Modulation steps");
        midPanel.add(bodyPanel, gridc);

        gridc.gridx++;
        gridc.weightx = 0.0;
        gridc.fill = GridBagConstraints.VERTICAL;
        midPanel.add(SwingStyles.createSeparator(), gridc);
        gridc.gridx++;
        gridc.weightx = 20.0;
        gridc.fill = GridBagConstraints.BOTH;
        midPanel.add(bridgeListPanelPanel, gridc);

        gridc.gridx++;
        gridc.weightx = 0.0;
        gridc.fill = GridBagConstraints.VERTICAL;
        midPanel.add(SwingStyles.createSeparator(), gridc);
        gridc.gridx++;
        gridc.weightx = 15.0;
        gridc.fill = GridBagConstraints.BOTH;
        midPanel.add(stepsEditorPanel, gridc);
        // midPanel fills this panel's single grid cell in both directions.
        this.setLayout(new GridBagLayout());
        gridc.gridy = 0;
        gridc.gridx = 0;
        gridc.weighty = 1.0;
        gridc.weightx = 1.0;
        gridc.fill = GridBagConstraints.BOTH; 
        this.add(midPanel, gridc);
        Tune tuneFromContext = ctx.tune;
        ChordSequencePart tuneCsPart = tuneFromContext.csPart;
        // Show current modulation interval
        ModulationInterval selectedInterval = 
            tuneCsPart.modMap.findSelected();
        // With a selection, the editor view is synced first: in table mode by selecting the row at
        // the interval's position in modulationIntervals, otherwise by checking that row's radio
        // button. Then selectStep is called with false. Without a selection, only a repack is
        // done, since the placeholder is already shown.
        if (selectedInterval != null)
        {
            if (bridgesPanel.tableMode)
            {
                int index = bridgesPanel.modulationMap.modulationIntervals.indexOf(selectedInterval);
                bridgesPanel.table.setRowSelectionInterval(index, index);
            }
            else
            {
                bridgesPanel.findRow(selectedInterval).activeRadio.setSelected(true);
            }
            bridgesPanel.selectedStep = selectedInterval;
            bridgesPanel.selectStep(selectedInterval, false);
        }
        else
        {
            this.repack();
        }
    }

    public final void repack()
    {
		// Packs the application frame, not just this panel, so the whole window resizes to fit the
		// new content.
		context.frame.frame.pack();
    }

    /**
     * @param component the content of the steps panel
     * @param header the title of the steps panel border
     */
    public final void setStepsContent(final Component component, final String header)
    {
        // Each call replaces the border title and removes earlier content, so the body always
        // holds exactly one component that fills its cell.
        bodyPanel.setBorder(BorderFactory.createTitledBorder(
        header));
        bodyPanel.removeAll();
        bodyPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridc = new GridBagConstraints();
        gridc.gridy = 0;
        gridc.gridx = 0;
        gridc.weighty = 1.0;
        gridc.weightx = 1.0;
        gridc.fill = GridBagConstraints.BOTH; 
        bodyPanel.add(component, gridc);
        repack();
    }

    @Override
    public final void refresh() 
    {
        // Detaches the steps panel as a listener from the part's cycle signature.
        this.stepsPanel.song.getCycleSignature().removeListener(this.stepsPanel);
    }

    private static void initStatic()
    {
    }

    /**
     * @return the stepsPanel
     */
    public final ChordDisplayPanel getStepsPanel() 
    {
        return stepsPanel;
    }

    /**
     * @return the bridgesPanel
     */
    public final ModulationEditor getBridgesPanel() 
    {
        return bridgesPanel;
    }

    /**
     * @return the bridgeListPanel
     */
    public final BridgeStepsPanel getBridgeListPanel() 
    {
        return bridgeListPanel;
    }
}

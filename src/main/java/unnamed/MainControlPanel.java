/*
 * Builds the main window's control area. A left column stacks, in a GridBagLayout, the transport
 * panel, the chain-run panel, the shared chord, scale and key status labels, a State view button,
 * a scrolling tune list and a glue filler. A centre panel holds one item list view at a time,
 * which setSectionView replaces. getCurrentView and getSelectedSection read back the first
 * component of that centre panel, so their result depends on what setSectionView last put there.
 * setTunes swaps the tune list inside the scroll pane that the constructor creates, so it can only
 * run once that pane exists.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class MainControlPanel extends JPanel implements ActionListener {
    public JPanel sectionPanel;
    public TuneListPanel tuneList;
    public TransportPanel chordPanel;
    private Workbench bw;
    private MainFrame app;
    public ChainRunPanel tuneDetailPanel;
    public JButton stateViewButton;
    private JScrollPane tuneScroll;
    private static final long serialVersionUID = 1L;

    public final JButton getStateViewButton() {
        return stateViewButton;
    }

    public final ChainRunPanel getDetailPanel() {
        return tuneDetailPanel;
    }

    public final TransportPanel getChordPanel() {
        return chordPanel;
    }

    
    
    public MainControlPanel(PlayAction playAction, RecordAction recordAction, MainFrame app, Workbench workbench) {
        this.app = app;
        bw = workbench;
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel leftPanel = new JPanel(true);
        leftPanel.setLayout(new GridBagLayout());
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 1.0D;
        constraints.weightx = 1.0D;
        // The outer panel is a BorderLayout, so the string places leftPanel on the West side and
        // the GridBagConstraints are not used for this add.
        add(leftPanel, "West");
        sectionPanel = new JPanel(true);
        constraints.weighty = 25D;
        constraints.weightx = 25D;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx++;
        add(sectionPanel, "Center");
        // These values overwrite the ones set above before any GridBag add. Each row of leftPanel
        // therefore starts in column 0, fills its width and has no vertical weight, and each later
        // add moves down one row via gridy++.
        constraints.weightx = 1.0D;
        constraints.weighty = 0.0D;
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        chordPanel = new TransportPanel(recordAction, playAction, bw);
        leftPanel.add(chordPanel, constraints);
        constraints.gridy++;
        tuneDetailPanel = new ChainRunPanel(bw);
        // The ChainRunPanel exposes its Swing component as the panel field, and that component is
        // what goes into the column.
        leftPanel.add(tuneDetailPanel.panel, constraints);
        constraints.gridy++;
        // The status labels live on the application and are created on first use, so later
        // MainControlPanel instances reuse them; adding a label here removes it from any earlier
        // parent.
        if (app.statusPanel == null)
            app.statusPanel = new StatusPanel();
        StatusPanel status = app.statusPanel;
        boolean borderUsed = true;
        // The boolean constructor argument turns on double buffering; the titled border is set
        // separately on the next lines.
        JPanel statusPanel = new JPanel(borderUsed);
        statusPanel.setLayout(new GridBagLayout());
        statusPanel.setBorder(BorderFactory.createTitledBorder("Chord Sequence Status"));
        GridBagConstraints statusConstraints = new GridBagConstraints();
        statusConstraints.anchor = GridBagConstraints.NORTHWEST;
        statusConstraints.gridy = 0;
        statusConstraints.gridx = 0;
        statusConstraints.weightx = 1.0D;
        statusConstraints.weighty = 0.0D;
        statusConstraints.fill = GridBagConstraints.NONE;
        statusConstraints.insets = new Insets(2, 2, 0, 2);
        statusPanel.add(new JLabel("Chord:"), statusConstraints);
        statusConstraints.gridx++;
        statusPanel.add(status.chordLabel, statusConstraints);
        statusConstraints.gridx = 0;
        statusConstraints.gridy++;
        statusPanel.add(new JLabel("Scale:"), statusConstraints);
        statusConstraints.gridx++;
        statusPanel.add(status.scaleLabel, statusConstraints);
        statusConstraints.gridx = 0;
        statusConstraints.gridy++;
        statusPanel.add(new JLabel("Key:"), statusConstraints);
        statusConstraints.gridx++;
        statusPanel.add(status.keyLabel, statusConstraints);
        // gridx stays at 1 here, so the glue goes into the second column of a fourth row. Its
        // weighty of 10 takes the spare height and keeps the three label rows at the top.
        statusConstraints.gridy++;
        statusConstraints.fill = GridBagConstraints.BOTH;
        statusConstraints.weighty = 10D;
        statusPanel.add(Box.createGlue(), statusConstraints);
        leftPanel.add(statusPanel, constraints);
        constraints.gridy++;
        stateViewButton = new JButton("State view");
        stateViewButton.addActionListener(this);
        JPanel p = new JPanel();
        p.add(stateViewButton);
        // An empty title still draws the etched frame, so the button gets a box like the other
        // sections.
        p.setBorder(BorderFactory.createTitledBorder(""));
        leftPanel.add(p, constraints);
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        tuneScroll = new JScrollPane();
        // The tune list never scrolls sideways.
        tuneScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tuneScroll.setBorder(BorderFactory.createTitledBorder("Tunes"));
        // This call needs app, bw and tuneScroll to be set already. Passing an empty list gives
        // the scroll pane a view from the start.
        setTunes(java.util.Collections.EMPTY_LIST);
        leftPanel.add(tuneScroll, constraints);
        constraints.gridy++;
        // GridBag gives each row spare height in proportion to its weight. With only the tune list
        // at 1 and this glue at 100, the tune list gets about 1/101 of the extra height.
        constraints.weighty = 100D;
        constraints.fill = GridBagConstraints.BOTH;
        leftPanel.add(Box.createVerticalGlue(), constraints);
    }

    
	/**
	 * Only the newest view is kept, because removeAll drops the previous one. With scroll true the
	 * view is wrapped in a new JScrollPane, which getCurrentView unwraps again.
	 */
	public final void setSectionView(ItemListPanel view, boolean scroll) {
        sectionPanel.removeAll();
        sectionPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weighty = 1.0D;
        constraints.weightx = 1.0D;
        if (scroll) {
            JScrollPane pane = new JScrollPane(view);
            sectionPanel.add(pane, constraints);
        } else {
            sectionPanel.add(view, constraints);
        }
    }

   

	/**
	 * The tuneList field is replaced by a new panel built from the given list, and the new panel
	 * becomes the viewport view in place of the old one.
	 */
	public final void setTunes(List tunes) {
        tuneList = new TuneListPanel(tunes, app, bw);
        tuneScroll.setViewportView(tuneList);
    }
	
	private MainFrame getApp() {
        return app;
    }

	private Workbench getBw() {
        return bw;
    }

    

    /**
     * Only valid after setSectionView was given a StateSliderPanel with scroll false; a scroll pane or
     * an empty centre panel here throws.
     */
    public final ItemGridPanel getSelectedSection() {
    	Component component = sectionPanel.getComponent(0);
        StateSliderPanel sp = (StateSliderPanel) component;
        return sp.sliderView;      
    }
         
    public final TuneListPanel getTuneList() {
        return tuneList;
    }

    public final ChainRunPanel getTuneDetailPanel() {
        return tuneDetailPanel;
    }

   

    /**
     * This mirrors setSectionView: it returns the view itself or the view inside its scroll pane.
     * It returns null only when no section view has been set yet.
     */
    public final ItemListPanel getCurrentView() {
        int count = sectionPanel.getComponentCount();
        if (count == 0)
            return null;
        Component component = sectionPanel.getComponent(0);
        if (component instanceof JScrollPane) {
            JScrollPane pane = (JScrollPane) component;
            return (ItemListPanel) pane.getViewport().getView();
        } else {
            return (ItemListPanel) component;
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The source is compared by identity with the button. In this class the State view button
        // is the only component that registers this panel as its listener.
        if(source == stateViewButton) {
            app.showPlayView(false);
        }
    }
}

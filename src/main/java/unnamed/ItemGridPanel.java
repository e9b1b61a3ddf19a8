/*
 * Builds a scrollable grid of section slider panels from the session settings' layout partition,
 * with one SectionSliderPanel per set in the partition. The constructor registers this panel on
 * the controller as sliderPane and builds the inner grid through populate. It then wraps the grid
 * in a scroll pane and enables the main frame's state action. populate can be called again to
 * rebuild the grid from another partition, and items holds the panels from the latest rebuild,
 * which setMouseListenersEnabled walks to attach or detach each slider's mouse listener.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ItemGridPanel extends JPanel {
	/**
	 * Section panels created by the last populate call, in insertion order; cleared and refilled
	 * on each rebuild.
	 */
	private Collection items;
	private static final long serialVersionUID = 1L;
	private StateEventPanel sessionView;

    private JPanel gridPanel;
    public MainFrame app;
    private unnamed.EventController session;
    /**
     * True when assertions are disabled for this class, so the checks guarded by it run only when
     * assertions are enabled.
     */
    private static boolean assertionsDisabled = !ItemGridPanel.class
            .desiredAssertionStatus();
    
    public ItemGridPanel(MainFrame app, EventController session) {
    	this.session = session;
        session.sliderPane = this;
        this.app = app;

        // Created before populate runs, because populate clears and refills it.
        items = new ArrayList();
        // The busy cursor is shown only while Environment.licenseAccepted is false; the cursor is
        // reset on Environment.mainWindow's frame at the end of construction.
        if (!Environment.licenseAccepted)
            app.frame.setCursor(MainFrame.busyCursor);
        if (!assertionsDisabled && session.project.getSessionSettings() == null)
            throw new AssertionError("no session");
        // populate adds the section panels to this inner panel, so it must exist before the call
        // below.
        gridPanel = new JPanel();
        gridPanel.setLayout(new GridBagLayout());
        populate(session.project.getSessionSettings().getLayout(), this.session);
        JScrollPane pane = new JScrollPane(gridPanel);
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        // Equal non-zero weights with BOTH fill let the single scroll pane take all of this
        // panel's space.
        constraints.weighty = 10D;
        constraints.weightx = 10D;
        constraints.gridy = 0;
        constraints.gridx = 0;
        add(pane, constraints);
        app.stateAction.setEnabled(true);

        if (!Environment.licenseAccepted)
            Environment.mainWindow.frame
                    .setCursor(MainFrame.defaultCursor);
        // Runs last, after the grid and its sliders have been built.
        this.session.project.getSessionSettings().stopControllers();
    }

    
    public final void onSessionChanged(StateEventPanel session) {
    }
    
    /**
     * Each SliderPanel is itself the mouse listener of its own slider. Calls should alternate,
     * because enabling twice registers the same listener twice and its handlers then run twice per
     * event.
     */
    public final void setMouseListenersEnabled(boolean enabled) {
        for (Iterator i = items.iterator(); i.hasNext();) {
            SectionSliderPanel sectionPanel = (SectionSliderPanel) i.next();
            for (Iterator j = sectionPanel.rowPanels.iterator(); j.hasNext();) {
                SliderPanel slider = (SliderPanel) j.next();
                if (enabled)
                    slider.slider.addMouseListener(slider);
                else
                    slider.slider.removeMouseListener(slider);
            }

        }

    }
    
    private static Collection createEmptyItems() {
        if (!assertionsDisabled)
            throw new AssertionError("N/I");
        return null;
    }
    
    
    /**
     * Delegates to the main frame's session data rather than to the controller passed to the
     * constructor.
     */
    public final Session getContext() {
        return app.getSessionData();
    }
    
    
    
    /**
     * Rebuilds the grid from the partition's sets, placing them row by row with ceil(sqrt(n))
     * columns for n blocks; for example, 5 blocks give 3 columns, so row 0 holds three panels and
     * row 1 holds two.
     */
    final void populate(Partition partition, EventController session) {
        // lay the sections out in a roughly square grid
        int octaves = partition.blocks.size();
        octaves = (int) Math.ceil(Math.sqrt(octaves));
        // Old panels are removed from both the grid and items, so repeated calls replace the grid
        // rather than append to it.
        gridPanel.removeAll();
        items.clear();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 10D;
        constraints.weightx = 10D;
        // The controller's colors and slider list are reset before the new section panels are
        // created with this controller.
        session.resetColors();
        session.sliders.clear();
        for (Iterator i = partition.iterator(); i.hasNext();) {
            ComparableSet set = (ComparableSet) i.next();
            SectionSliderPanel sliderPanel = new SectionSliderPanel(
                    this, set, session);
            items.add(sliderPanel);
            gridPanel.add(sliderPanel, constraints);
            constraints.gridx++;
            // Wraps to the next row once the column count is reached.
            if (constraints.gridx == octaves) {
                constraints.gridx = 0;
                constraints.gridy++;
            }
        }


    }
    
    private void applyFilter(StateRampEvent ev) {
        for (Iterator i = items.iterator(); i.hasNext();) {
            SectionSliderPanel panel = (SectionSliderPanel) i.next();
            if (!assertionsDisabled)
                throw new AssertionError("");
            panel.updateFromEvent(ev);
        }

        if (!assertionsDisabled) {
            throw new AssertionError("NI");
        }
    }
    
    
}

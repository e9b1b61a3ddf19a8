/*
 * Builds a state view with a PlayerPanel on the left and a vertical split pane on the right; the
 * split pane holds a StateEventPanel above an ItemGridPanel. The constructor registers
 * themeListener with the session's state event manager. It also restores the divider from
 * globalSettings.eventFrameDuration, which propertyChange keeps current. attachToFrame and refresh
 * form a pair: attachToFrame sets context.state, adds context as an event observer and disables
 * the state view button, and refresh re-enables the button, clears context.state and unregisters
 * themeListener.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public final class StateSliderPanel extends ItemListPanel
implements PropertyChangeListener, AncestorListener
{
	ItemGridPanel sliderView;
	
	private JSplitPane splitPane;

	private Workbench context;

	public EventTableController themeListener;
	
	public EventController controller;

	private JPanel panel;

	public StateSliderPanel(Workbench context)
	{
		this.context = context;
		// themeListener is built first because EventController takes it; the same instance is then
		// registered with the manager and handed to StateEventPanel.
		themeListener = new EventTableController(context);
		controller = new EventController(context, themeListener);
		
		SessionSettings project = context.getSessionSettings();
		MainFrame gui = context.gui;
		{
			StateEventManager stateManager = project.stateEvents;
			EventTableModel tableModel = new EventTableModel(stateManager);
			{
				EventTableController listener = themeListener;
				// The list is created only when absent, and refresh sets it back to null once it
				// is emptied, so null means no listeners.
				if (stateManager.listeners == null) {
					stateManager.listeners = new ArrayList();
				}
				stateManager.listeners.add(listener);
			}
			
			themeListener.tableModel = tableModel;
		}
		
		ItemGridPanel mainPanel = sliderView = new ItemGridPanel(gui, controller);
		
		MidiPort.getAll();
		
		StateEventPanel left = new StateEventPanel(themeListener);
		
		controller.reapplyCurrentEvent();
		{
			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			
			splitPane.addAncestorListener(this);
			// The listener is added before the divider is set, so each setDividerLocation call
			// below that changes the location fires propertyChange and rewrites
			// eventFrameDuration.
			splitPane.addPropertyChangeListener(
					JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
			splitPane.setBorder(BorderFactory.createEmptyBorder());
			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerSize(10);
			splitPane.setDividerLocation(context.globalSettings.eventFrameDuration);
			splitPane.setLeftComponent(left);
			splitPane.setRightComponent(mainPanel);
			// A negative location tells JSplitPane to place the divider by the preferred size of
			// the top component.
			splitPane.setDividerLocation(-1);
			left.table.requestFocus();
		}
		
		controller.reapplyCurrentEvent();
		{
			setLayout(new GridBagLayout());
			{
				GridBagConstraints c;
				// c and c1 are one object, so c1.gridx = 0 puts the player panel in column 0.
				// Reusing c works because GridBagLayout copies the constraints on add. Only the
				// split pane in column 1 gets weightx 1, so only it takes extra width.
				final GridBagConstraints c1 =
					c = new GridBagConstraints();
				c.gridy = 0;
				c1.gridx = 0;
				c.weightx = 0;
				c.weighty = 0;
				c.anchor = GridBagConstraints.NORTHWEST;
				c.fill = GridBagConstraints.HORIZONTAL;
				{
					panel = new JPanel(true);
					add(panel, c);
					panel.add(new PlayerPanel(gui, context, true));
				}
				c.gridx++;
				c.weightx = 1;
				c.weighty = 0;
				add(splitPane, c);
			}
		}
	}

	public final EventController getController()
	{
		return controller;
	}

	@Override
	public final void ancestorAdded(AncestorEvent event) {
	}

	@Override
	public final void ancestorRemoved(AncestorEvent event) {
	}

	@Override
	public final void ancestorMoved(AncestorEvent event) {
		Object source = event.getSource();
		if (source instanceof JSplitPane) {
			int dividerLocation = splitPane.getDividerLocation();
		}
	}

	/**
	 * Registered only for DIVIDER_LOCATION_PROPERTY, so each call stores the divider position for
	 * the next constructor to restore.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();

		int dividerLocation = splitPane.getDividerLocation();
		GlobalSettings globalSettings = context.globalSettings;
		globalSettings.eventFrameDuration = dividerLocation;
	}

	public final ItemGridPanel getSliderView() {
		return sliderView;
	}

	@Override
	public final void attachToFrame(JFrame frame)
	{
		super.attachToFrame(frame);
		
		context.state = this;
		StateEventManager stateEvents = context.getSessionSettings().stateEvents;
		if (stateEvents.eventObservers == null) {
			stateEvents.eventObservers = new ArrayList();
		}
		stateEvents.eventObservers.add(context);
		
		StateRampEvent currentEvent;
		// The selected event is fetched only when the setting is on, because && stops at a false
		// flag.
		if (context.globalSettings.triggerCurrentEventAtShowStatePanel
			&& null != (currentEvent = context.getSelectedEvent()))
		{
			currentEvent.reset();
		}
		
		context.gui.mainPanel.stateViewButton.setEnabled(false);
	}

	@Override
	public final void refresh()
	{
		context.gui.mainPanel.stateViewButton.setEnabled(true);
		
		context.state = null;
		context.getSessionSettings().detach(context);
		
		{
			StateEventManager stateView = context.getStateEvents();
			EventTableController listener = themeListener;
			
			// Expects the list to exist, since the constructor registered themeListener; an
			// emptied list goes back to null, matching the lazy creation.
			stateView.listeners.remove(listener);
			if (stateView.listeners.size() == 0)
			{
				stateView.listeners = null;
			}
		}
	}

	public final EventTableController getThemeListener() {
		return themeListener;
	}

}

/*
 * Shows the current chain's name on a button that opens the chain manager, next to a Run/Stop
 * button that blinks while the chain runs. updateState reads the session's current chain, sets
 * labels and enablement, and passes the chain's running flag to setRunning. When that flag turns
 * true, setRunning starts a thread executing run(), which alternates the button colors while the
 * volatile running field stays set. Clearing the flag ends the loop and restores the default
 * colors. register() adds the panel as a listener on the manager.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class ChainRunPanel implements ManagedPanel, ActionListener, Runnable
	{
	private static final int LABEL_LENGTH = 12;
	public Workbench app;
	public JPanel panel;
	public JButton runButton;
	public JButton stopButton;
	private Thread worker;
	private Color defaultBackground;
	private Color highlightColor;
	/**
	 * Volatile so the blink thread sees the changes setRunning makes from the calling thread.
	 */
	private volatile boolean running;
	private Color defaultForeground;
	
	public ChainRunPanel(Workbench app)
		{
		this.app = app;
		
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;

		c.weightx = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The label is LABEL_LENGTH "X" characters; fixing the preferred size from it lets chain
		// names of up to 12 characters replace it without relayout.
		runButton = new JButton(makeLabel(LABEL_LENGTH));
		runButton.setPreferredSize(runButton.getPreferredSize());
		panel.add(runButton, c);
		runButton.addActionListener(this);
		c.gridx++;
		stopButton = new JButton("Stop");
		Dimension stopSize = stopButton.getPreferredSize();
		stopButton.setPreferredSize(stopSize);
		stopButton.setMaximumSize(stopSize);
		
		stopButton.addActionListener(this);
		panel.add(stopButton, c);

		defaultBackground = stopButton.getBackground();
		defaultForeground = stopButton.getForeground();
		highlightColor = Color.GREEN;
		
		panel.setBorder(BorderFactory.createTitledBorder("Event chain"));
		}

	private static String makeLabel(int n)
		{
		String s = "X";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LABEL_LENGTH; i++)
			{
			sb.append(s);
			}
		return sb.toString();
		}
	
	public void refresh()
		{
		updateState();
		}
	
	public void updateState()
		{
		EventChain chain = app.getSession().controllers.getCurrentJumbler();
		String name = "<empty>";
		if (chain != null)
			{
			// Long names are cut to LABEL_LENGTH; for example, a 20-character name shows only its
			// first 12 characters.
			name = chain.name.substring(0, Math.min(chain.name.length(), LABEL_LENGTH));
			}
		runButton.setText(name);
		boolean running = chain != null ? chain.running : false;
		
		String stopButtonLabel = running ? "Stop" : "Run"; 
		stopButton.setText(stopButtonLabel);
		boolean stopEnabled = chain != null && chain.size() > 0;
		stopButton.setEnabled(stopEnabled);

		setRunning(running);
		}
	
	private void setRunning(boolean running)
		{
		if (this.running != running)
			{
			this.running = running;
			// A new thread starts only when none is alive, so a thread that is still pausing from
			// an earlier run is not duplicated.
			if (running & (worker == null || !worker.isAlive()))
				{
				worker = new Thread(this);
				worker.start();
				}
			else
				{	
				// Reached when running turns false, or when it turns true while an old thread is
				// still alive; either way the colors are reset to the defaults.
				stopButton.setBackground(defaultBackground);
				stopButton.setForeground(defaultForeground);
				}
			}
		}

	public JumblerManager getChainManager()
		{
		return app.getSession().controllers;
		}

	public final Component getComponent()
		{
		return panel;
		}

	public final void actionPerformed(ActionEvent ev)
		{
		Object src = ev.getSource();
		if (src == runButton)
			{
			app.showEventChainManager();
			}
		else if (src == stopButton)
			{
			// The button calls start() on the current chain, and the updateState that follows
			// relabels it from the chain's running flag.
			getCurrentChain().start();
			}
		updateState();		
		}
	
	private EventChain getCurrentChain()
		{
		return app.getSession().controllers.getCurrentJumbler();
		}
	
	// Blinks the stop button while the chain is running
	@Override
	public final void run()
		{
		while (running)
			{
			stopButton.setBackground(highlightColor);
			// Foreground and background both take the highlight color, so the text blends into the
			// button during the lit phase.
			stopButton.setForeground(highlightColor);
			pause(1000);
			// Rechecking after the pause skips the second half-cycle once stopped, since
			// setRunning has already restored the defaults.
			if (running)
				{
				stopButton.setBackground(defaultBackground);
				stopButton.setForeground(defaultForeground);
				pause(1000);
				}
			}
		}

	private static void pause(long l)
		{
		try
			{
			Thread.sleep(1000);
			}
		catch (InterruptedException e)
			{
			}
		}

	public final void register()
		{
		app.getSession().controllers.addListener(this);
		}

	public final void setEnabled(boolean enabled)
		{
		runButton.setEnabled(enabled);
		stopButton.setEnabled(enabled);
		}
	}

/*
 * Transport bar holding the record and play buttons side by side; both actions are registered as
 * session listeners. As a playback listener, each play-state change starts a low-priority monitor
 * thread. MIDI events received while running update the message field and turn the indicator
 * green. The monitor clears the indicator after 200 ms without events and blanks the fields after
 * 10 s. running and monitorThread are volatile because the monitor thread reads them while
 * listener calls write them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextField;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class TransportPanel extends JPanel implements Runnable, PlaybackListener, RrHandler {

	private static final long serialVersionUID = -6812520970731719982L;
	private TextField indicator;
	private volatile Thread monitorThread;
	private volatile boolean running;
	private MyMidiEvent lastMessage;
	private Color defaultColor;
	private TextField messageField;
	private TextField timeField;
	private long lastUpdateMillis;
	private RecordAction firstControl;
	private PlayAction secondControl;

	public TransportPanel
	(RecordAction firstControl
	,PlayAction secondControl
	,Workbench session
	) {
		super(true);
		
		this.firstControl = firstControl;
		this.secondControl = secondControl;
		setLayout(new GridBagLayout());

		int gridy = 0;
		GridBagConstraints c;
		c = new GridBagConstraints();
		c.gridy = gridy;
		c.gridx = 0;
		// Both buttons get weightx 5 with horizontal fill, so they split any extra width equally.
		c.weightx = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		add(firstControl.getButton(), c);
		c.gridx += 1;
		add(secondControl.getButton(),c);

		setBorder(BorderFactory.createTitledBorder("Transport"));

		session.addListener(secondControl);
		session.addListener(firstControl);

		// second row
		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = 3;

		secondControl.getButton().setToolTipText("<ctrl+space>");
	}
	
	private Component
	createStatusPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;
		indicator = new TextField(1);
		// The field's starting background is kept so clearIndicator can return to it.
		defaultColor = indicator.getBackground(); 
		indicator.setEditable(false);
		panel.add(indicator,c);
		c.gridx += 1;
		messageField = new TextField(15);
		panel.add(messageField,c);
		c.gridx += 1;
		timeField = new TextField(2);
		panel.add(timeField,c);
		return panel;
	}

	@Override
	final public void
	handle(MyMidiEvent event) {
		if(running) {
			lastMessage = event;
			// This timestamp is what the monitor measures silence from.
			lastUpdateMillis = System.currentTimeMillis();
			messageField.setText(MidiFormatter.messageShortName(event.getMessage()));
			this.resetIndicator();
		}
	}

	private void
	resetIndicator() {
		// Background and foreground both turn green, so the one-column field shows as a solid
		// block.
		this.indicator.setBackground(Color.GREEN);
		this.indicator.setForeground(Color.GREEN);
	}

	@Override
	public final void
	playStateChanged(boolean songStarted) {
		// Each call makes a new thread and stores it in monitorThread. An older thread then sees
		// it is no longer current and leaves its loop, so only the newest monitor keeps going.
		monitorThread = new Thread(this);
		monitorThread.setPriority(Thread.MIN_PRIORITY);
		running = true;
		monitorThread.start();
	}

	@Override
	public final void
	stopped() {
		// Clearing running ends the monitor loop within about one 200 ms sleep, and handle ignores
		// events from then on.
		running = false;
	}

	@Override
	public void
	run() {
		assert false : "top";
		// The loop ends once stopped, or once a newer monitor thread has replaced this one.
		while(running && monitorThread == Thread.currentThread()) {
			assert false : "inside";
			System.out.println("trsp monitor is running");
			try {Thread.sleep(200);} catch(InterruptedException e) {}
			long time = System.currentTimeMillis();
			// Example: last event at t; at t+250, timdiff is 250, which is over 200, so the
			// indicator is cleared; at t+3500 the time field shows 3; past 10000 both fields are
			// blanked.
			long timdiff = time - lastUpdateMillis;
			if(lastMessage != null && timdiff > 200) {
				clearIndicator();
				lastMessage = null;
			}
			if(timdiff > 10000) {
				messageField.setText(null);
				timeField.setText(null);
			}
			else {
				// Integer division truncates, so 1999 ms shows as 1.
				long secs = timdiff / 1000;
				timeField.setText(Long.toString(secs));
			}
		}
		
		// Clean up
		try {Thread.sleep(1000);} catch(InterruptedException e) {}
		// Runs once the loop ends, after the one-second pause, whichever condition ended the loop.
		clearIndicator();
	}

	private void
	clearIndicator() {
		indicator.setBackground(defaultColor);
		indicator.setForeground(defaultColor);
	}
	
	public final void
	setControlsEnabled
	(boolean b
	) {
		secondControl.getButton().setEnabled(b);
		firstControl.getButton().setEnabled(b);
	}

}

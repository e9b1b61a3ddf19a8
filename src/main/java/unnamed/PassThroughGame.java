/*
 * Runs a small Swing game in which a keyboard-steered ball moves on a PassingThroughPanel while a
 * worker thread drives workbench tracks from the ball's position. open builds the frame and ball,
 * then calls close to reset all state; setDocked starts the worker. Each pass of the worker's run
 * loop moves the ball, recomputes the pass marker, pullCount, started and target, and repaints;
 * every tenth tick it also shifts track 2 by a delay picked from target. close stops the worker by
 * clearing running and waiting for active to drop, then restores the start position. The settings
 * dialog's combo boxes and check box report back through actionPerformed to change the board font
 * and the orchestra flag.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PassThroughGame extends MaiClient implements ActionListener, Runnable
{

    private static final int LEVEL_HIGH	= 2;
    private static final int LEVEL_MID 	= 1;
    private static final int LEVEL_LOW	= 0;
	
	/**
	 * The worker shifts track 2 only on ticks that are multiples of this, so at 30 frames per
	 * second roughly every 330 ms.
	 */
	private static final long STEP_INTERVAL = 10;
	private static int instanceCount = 0;

	private JFrame frame;
	
	private double speed = 5;
	/**
	 * Initial heading for the ball; close resets the heading to this value.
	 */
	private double fullTurn = Math.PI;
	/**
	 * Largest heading change per update allowed to the ball.
	 */
	private double angleStep = Math.PI/40;

	PassingThroughPanel board;
	/**
	 * Set in open to 30, giving frameDelay = 1000/30 = 33 ms of sleep per loop pass by integer
	 * division.
	 */
	private long fps;
	private long frameDelay;
	/**
	 * Distance of the ball from the pass marker; started is true while it is below the ball
	 * radius.
	 */
	private int pullCount;
	private boolean started;
	/**
	 * 0 until track 1 has been updated after started turns true, then 1; close sets it back to 0,
	 * so that update happens once per reset.
	 */
	private int phase;
	private int zone;
	/**
	 * Horizontal offset of the ball from board.topLeft.x, set while the ball is in the middle
	 * region; values from 1 to 199 make the worker shift track 2.
	 */
	private int target = 200;
	/**
	 * Volatile because the worker reads it while close and setDocked write it on other threads.
	 */
	private volatile boolean running;
	private long ticks;
	private int counter;
	/**
	 * Text x position consumed by getPosition, which lowers it by step on each call.
	 */
	int position;
	int step;
	private float scale;
	JComboBox fontBox;
	JComboBox sizeBox;
	JComboBox styleBox;
	private Thread worker;
	JCheckBox orchestraBox;
	boolean orchestraEnabled;

	/**
	 * Builds the green ball at startPoint, heading fullTurn, with the turn limit and move distance
	 * from the fields above; open installs it as the board's model and as the frame's key
	 * listener.
	 */
	private CarKeyController createBall ()
	{
		CarKeyController am = new CarKeyController (startPoint(board), centerOffset(board), fullTurn, Color.GREEN);
		am.setMaxAlphaDelta (angleStep);
		am.setMoveDistance (speed);
		return am;
	}

	/**
	 * Places the ball halfway between the right edge of the centre bar and the board's right edge,
	 * vertically centred; with width 600, centerX 300 and barWidth 20, px is 310, the span is 290
	 * and x = 600 - 145 = 455.
	 */
	private static PlanePoint startPoint (PassingThroughPanel board)
	{
		double px = board.centerX + board.barWidth/2;
		double boardSpan = board.width - px;
		double x = board.width - boardSpan/2.0;
		double y = board.height/2;
		return new PlanePoint (x, y);
	}

	private static int centerOffset (PassingThroughPanel board)
	{
		return board.blockSize/2 - board.barGap;
	}
	
	/**
	 * DO_NOTHING_ON_CLOSE leaves the window's close button without effect unless open switches it
	 * to EXIT_ON_CLOSE for a standalone run.
	 */
	private JFrame buildFrame (PassingThroughPanel panel)
	{
		JFrame frame = new JFrame ();
		frame.setName(getName());
		frame.setContentPane(panel);
		frame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
		JMenuBar bar = new JMenuBar ();
		frame.setJMenuBar (bar);

		JMenu menu = new JMenu ("File");
		JMenuItem item = new JMenuItem ("Settings");
		item.addActionListener (new SettingsAction(this));
		menu.add (item);

		item = new JMenuItem ("Start");
		item.addActionListener (new ForwardingListener(this));
		menu.add (item);

		item = new JMenuItem ("Reset");
		item.addActionListener (new ResetAction(this));
		menu.add (item);

		bar.add (menu);
		assert workbench != null;
		frame.setIconImage (SessionController.createIcon ());
		return frame;
	}

	/**
	 * Builds the same three File items as buildFrame, each wired to a listener that receives this
	 * game.
	 */
	private JMenu buildFileMenu ()
	{
		JMenu menu = new JMenu ("File");
		JMenuItem item = new JMenuItem ("Settings");
		item.addActionListener (new SettingsAction(this));
		menu.add (item);
		item = new JMenuItem ("Start");
		item.addActionListener (new ForwardingListener(this));
		menu.add (item);
		item = new JMenuItem ("Reset");
		item.addActionListener (new ResetAction(this));
		menu.add (item);
		return menu;
	}
	
	private JMenuItem buildStartItem()
	{
		JMenuItem item = new JMenuItem ("Start");
		item.addActionListener (new ForwardingListener(this));
		return item;
	}

	private JMenuItem buildResetItem()
	{
		JMenuItem item = new JMenuItem ("Reset");
		item.addActionListener (new ResetAction(this));
		return item;
	}
	
	private JMenuItem buildSettingsItem()
	{
		JMenuItem item = new JMenuItem ("Settings");
		item.addActionListener (new SettingsAction(this));
		return item;
	}
	
	/**
	 * Each call builds new components and replaces fontBox, sizeBox, styleBox and orchestraBox
	 * before showing them in a modal dialog over the board.
	 */
	protected final void showSettings ()
	{
		System.out.println ("showSettings top");
		JPanel panel = buildSettingsPanel();
		JOptionPane.showMessageDialog (board, panel);
	}

	private JPanel buildSettingsPanel ()
	{
		System.out.println ("BuildSettingsPanel top");
		JPanel panel = new JPanel (true);
		GridBagConstraints cons = SwingLayoutUtils.initGridBagLayout (panel);

		JCheckBox cb = new JCheckBox ("Start at dispay");
		panel.add (cb, cons);
		
		cons.gridy++;
		panel.add (buildFontSelector(), cons);

		cons.gridy++;
		orchestraBox = new JCheckBox ("Start orchestra at start");
		orchestraBox.addActionListener (this);
		panel.add (orchestraBox, cons);

		System.out.println ("Returning settings panel");
		return panel;
	}

	/**
	 * The listeners are added after the initial setSelectedIndex calls, so building the panel does
	 * not trigger actionPerformed.
	 */
	private Component buildFontSelector()
	{
		JPanel panel = new JPanel (true);
		GridBagConstraints cons = SwingLayoutUtils.initGridBagLayout (panel);

		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font[] fonts = env.getAllFonts();

		fontBox = new JComboBox(fonts);
		fontBox.setSelectedIndex (0);
		panel.add (fontBox, cons);

		cons.gridx++;
		sizeBox = new JComboBox(sizeRange (20, 60));
		sizeBox.setSelectedIndex (0);
		panel.add (sizeBox, cons);

		cons.gridx++;
		styleBox = new JComboBox(integerRange (0, 10));
		styleBox.setSelectedIndex (0);
		panel.add (styleBox, cons);
		fontBox.addActionListener (this);
		sizeBox.addActionListener (this);
		styleBox.addActionListener (this);

		System.out.println ("Returning font selector");
		return panel;
	}

	/**
	 * Returns the Integers 0 through 10, eleven entries, used as style values.
	 */
	static Vector integerRange(int lower, int upper)
	{
		Vector<Integer> out = new Vector();
		for (int ii = 0;  ii <= 10;  ii++)
			out.add (Integer.valueOf (ii));
		return out;
	}

	/**
	 * Returns the Floats 20.0 through 60.0 in steps of 1, 41 entries, used as point sizes.
	 */
	static Vector sizeRange(int lower, int upper)
	{
		Vector<Float> out = new Vector();
		for (float ff = 20;  ff <= 60;  ff += 1f)
			out.add (Float.valueOf (ff));
		return out;
	}
	
	/**
	 * The worker is not started here; close resets the state and paints the first frame before the
	 * frame is packed and shown, and setDocked later starts the loop.
	 */
	@Override
	public final void open (SessionController session, Point location, boolean runAlone)
	{
		super.open (session, location, runAlone);

			fps =  30;
			frameDelay = 1000/fps;
			
			board = new PassingThroughPanel (this, 600, 600, 100, 20, 200);
			frame = buildFrame (board);
			CarKeyController ball = createBall();
			board.setModel (ball);
			frame.addKeyListener (ball);

			counter = 0;
			position = board.width;
			step = 3;
			
			board.font = new Font ("Century Schoolbook", Font.ITALIC, 53);
	
		frame.setLocation (location);
		if (runAlone) frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		close(); // calculate and paint initial state
        frame.pack();
        frame.setVisible (true);
	}

	/**
	 * Disposes the frame, releasing its window.
	 */
	@Override
	public final void show()
	{
		frame.dispose();
	}

	/**
	 * Ignores the request; the frame is placed only in open.
	 */
	@Override
	public void setLocation (Point location)
	{		
	}

	@Override
	public final void addWindowListener (WindowListener lis)
	{
	}

	/**
	 * Key input reaches the ball only while the frame has focus, hence the requestFocus at the
	 * end.
	 */
	@Override
	public final void setDocked (final boolean inTrack)
	{
		SessionController session = workbench;
		dispatchStep (0);

		if (inTrack && !session.getSequencer().isActive())
			session.restart();
		
		// A call starts a new worker running run(), unless one is already running.
		if (!running)
		{
			running = true;
			worker = new Thread (this);
			worker.start();
		}

			// Set after the thread starts; close waits on this flag, which run clears when its
			// loop ends.
			active = true;
			frame.requestFocus();
	}

	@Override
	public String getName ()
	{
		return	"Passing through...";
	}

	/**
	 * Standalone start: opens at the screen origin with EXIT_ON_CLOSE, and setDocked(false) starts
	 * the worker while skipping the session restart.
	 */
	private static void launch()
	{
		SessionController session = new SessionController();
		new DialogController (session);
		MaiClient client = (MaiClient) new PassThroughGame();
		client.open (session, new Point (0, 0), true);
		client.setDocked (false);		
	}

	@Override
	public void run()
	{
		System.out.println ("passing through run top");
		while (running)
		{
    		updateBall();
    		// Updates track 1 once, on the first frame after started turns true.
    		if (started && phase == 0)
    		{
    			workbench.getTrack (1).updateState();
    			phase = 1;
    		}

    		long delay = target;
    		
    		// Track 2 is shifted only on every tenth tick and only while target is between 1 and
    		// 199; target 120 on tick 30 gives delayFor 800. A negative target instead ensures
    		// track 1 on every frame.
    		if ((ticks % STEP_INTERVAL != 0)
    				|| delay <= 0
    				|| delay >= 200)
    		{
    			if (delay < 0)
    				dispatchStep (1);
    		}
    		else
    		{
       			delay = delayFor (target);
       			runStep (2, delay);
    		}
    		
    		board.repaint();
    		// sleepFrame swallows interrupts, so the loop ends only through running.
    		sleepFrame();
    	
    		ticks++;
		}
		active = false;
	}

	/**
	 * A missing track is created on demand by ensureTrack.
	 */
	private void dispatchStep (int id)
	{
   		workbench.ensureTrack (id);
	}
	
	/**
	 * Performs the same track step as the body of run, without moving the ball, repainting or
	 * advancing ticks.
	 */
	private void tick()
	{
		if (started && phase == 0)
		{
			workbench.getTrack (1).updateState();
			phase = 1;
		}

		long delay = target;
		
		if ((ticks % STEP_INTERVAL != 0)
				|| delay <= 0
				|| delay >= 200)
		{
			if (delay < 0)
				dispatchStep (1);
		}
		else
		{
   			delay = delayFor (target);
   			runStep (2, delay);
		}
	}

	private void runStep(int track, long delay)
	{
		// the track parameter is not used; track 2 is always approved
		StateRampEvent request = workbench.getTrack (2);
		request.shiftTime (delay);
		request.getContext().getSupervisor().setRunning (request.getContext().getSupervisor().isRunning());
    }

	/**
	 * Bands: below 50 gives 100, below 150 gives 800, below 200 gives 1500, anything else 10000;
	 * run calls it only for targets from 1 to 199.
	 */
	private static long delayFor (int target)
	{
		long out;
		if (target < 50)
			out =  100;
			
		else if (target < 150)
			out =  800;
			
		else if (target < 200)
			out =  1500;
	
		else
			out =  10000;
		return out;
	}

	private void updateBall()
	{
		CarKeyController ball = ball();

		if (!started && ball.isInputActive())
			ball.update (board.width, board.height, true);

		PlanePoint pos = new PlanePoint(ball.getPosition());
		
		int x = pos.cellX;
		int y = pos.cellY;
		
		// Right of the top-right corner, inside the notch between midRight.y and lowRight.y, the
		// marker snaps to the nearer corner and pullCount is the distance to it; elsewhere the
		// marker follows y on the right edge and pullCount is the horizontal overshoot.
		if (x > board.topRight.x)
		{
			if (board.midRight.y < y && y < board.lowRight.y)
			{
				if (y < board.midY)
					board.passMarker.moveTo (board.midRight.x, board.midRight.y);
				else
					board.passMarker.moveTo (board.lowRight.x, board.lowRight.y);
				pullCount = (int) board.passMarker.center.distanceToPoint (pos);
			}
			else
			{
				board.passMarker.moveTo (board.topRight.x, y);
				pullCount = x - board.topRight.x;
			}
		}
		else if (board.midLeft.x < x && x < board.midRight.x)
		{
			// Between midLeft.x and midRight.x the marker slides along the upper or lower wall at
			// x, and pullCount is the vertical gap to that wall.
			if (y < board.midY)
			{
				board.passMarker.moveTo (x, board.midRight.y);
				pullCount = y - board.midRight.y;
			}
			else
			{
				board.passMarker.moveTo (x, board.lowRight.y);
				pullCount = board.lowLeft.y - y;
			}
			target = x - board.topLeft.x;
		}

		// When neither region matched, pullCount keeps its previous value; after close it is
		// 100000, so started stays false until the ball enters a region.
		started = pullCount < ball().getRadius();
	
		int middle = x;
		// Zone 2 lies right of topRight.x, zone 1 right of topLeft.x, otherwise 0; in zone 1, x
		// 250 with topLeft.x 200 gives target 50.
		zone = (board.topRight.x < middle) ? 2 :
		(board.topLeft.x < middle) ? 1 : 0;

		if (zone == 1)
			target = middle - board.topLeft.x;
	}
	
	private int zoneOf (int x)
	{
		return (board.topRight.x < x) ? 2 :	(board.topLeft.x < x) ? 1 : 0;
	}
	
	/**
	 * Same marker and pullCount placement as updateBall, but without moving the ball or updating
	 * started and zone.
	 */
	private void updateBallBounds()
	{
		CarKeyController ball = ball();
		PlanePoint pos = new PlanePoint(ball.getPosition());
		
		int x = pos.cellX;
		int y = pos.cellY;
		
		if (x > board.topRight.x)
		{
			if (board.midRight.y < y && y < board.lowRight.y)
			{
				if (y < board.midY)
					board.passMarker.moveTo (board.midRight.x, board.midRight.y);
				else
					board.passMarker.moveTo (board.lowRight.x, board.lowRight.y);
				pullCount = (int) board.passMarker.center.distanceToPoint (pos);
				return;
			}
			else
			{
				board.passMarker.moveTo (board.topRight.x, y);
				pullCount = x - board.topRight.x;
			}
		}
		else if (board.midLeft.x < x && x < board.midRight.x)
		{
			if (y < board.midY)
			{
				board.passMarker.moveTo (x, board.midRight.y);
				pullCount = y - board.midRight.y;
			}
			else
			{
				board.passMarker.moveTo (x, board.lowRight.y);
				pullCount = board.lowLeft.y - y;
			}
			target = x - board.topLeft.x;
		}

	}

	private CarKeyController ball()
	{
		return board.getModel();
	}
	
	/**
	 * Any exception from the sleep, including an interrupt, is ignored.
	 */
	private void sleepFrame()
	{
		try
		{
			Thread.sleep (frameDelay);
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	public final void close()
	{
		// Waits in 5 ms joins until run clears active, so the reset below never races the worker.
		running = false;

		try
		{
			while (active)
				worker.join (5);
		}
		catch (InterruptedException e)
		{
		}
	
		position = board.width + 10;
		counter = 0;
		started = false;
		phase = 0;
		zone = 0;
		ticks = 0;
		// Large values keep started false and keep target out of the 1 to 199 step range until
		// updateBall recomputes them.
		target = 100000;
		pullCount = 100000;
		ball().heading = fullTurn;
		ball().setPosition (startPoint (board));

		dispatchStep (0);
		updateBall();
		board.repaint();
		sleepFrame();

		System.out.println ("passing through reset end");
	}

	public final int getOffset()
	{
		return 0;
	}

	/**
	 * Each call moves the text left by step, so repeated calls keep moving it; from 600 with step
	 * 3 they return 597, 594 and so on.
	 */
	public final float getPosition()
	{
		position -= step;
		return position;
	}

	public final float getLimit()
	{
		return board.midY+15;
	}

	@Override
	public void actionPerformed (ActionEvent event)
	{
		Object source = event.getSource();
		// Rebuilds the font from the selected face, then sets the size with deriveFont(float) and
		// the style with deriveFont(int), and restarts the text at the right edge.
		if (source == fontBox || source == sizeBox || source == styleBox)
		{
			Font font = (Font) fontBox.getSelectedItem();
			font = font.deriveFont (((Float) sizeBox.getSelectedItem()).floatValue());
			font = font.deriveFont (((Integer) styleBox.getSelectedItem()).intValue());
			board.font = font;
			position = board.width;
			System.out.println ("Font=" + font);
		}
		else if (source == orchestraBox)
		{
			orchestraEnabled = orchestraBox.isSelected();
		}
	}
}

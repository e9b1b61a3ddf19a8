/*
 * Runs a find-the-red-ball round. open builds one ball per session track, scatters the balls,
 * links each ball to the mouse listener through a Network tracker with that ball's tune, and shows
 * the board under a score panel. A click is scored by how far it lands from the red ball.
 * onRedBallFound and restart scatter the balls again, choose a new red ball and play its tune.
 * Together, phase and the panel's paintEnabled flag decide whether a click is scored, reveals the
 * board, or starts the next round.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A little game: every ball has its own tune. The player hears the tune of the red ball
 * and has to find the red ball and click it.
 */
public final class TuneGame extends MaiClient implements ActionListener, Runnable {
	/*
	 * Game phases: playing, or red ball found.
	 */
	private static final int PHASE_PLAYING=0, PHASE_FOUND=1;

	public TuneGame() {
	}

	BoardPanel panel;

	JFrame frame;
	private boolean running;
	private int ticks;
	private long delay=40L;
	private Color background;

	Turtle redBall;
	
	// State
	
	Network tracker;
	private BallMouseListener mouseListener;
	private CircleHandle state;
	private SparseNetwork timer;
	private int hits;
	/**
	 * Tune of the current red ball; chooseRedBall keeps it matched to redBall, and playRedBallTune
	 * plays it.
	 */
	private Tune redTarget;
	private boolean muted;
	private Tune[] targets;
	ArrayList balls;
	int width;
	int height;
	/**
	 * Points a click earns at distance zero; each whole pixel of distance from the red ball's
	 * centre takes away one.
	 */
	long threshold = 100;
	long totalPoints;
	ScoreDisplay scoreDisplay;
	/**
	 * Starts at -1, which no random pick can equal, so the first choice may be any index.
	 */
	private int redIndex = -1;
	private long pauseMillis = 100;
	boolean tuneEnabled = true;

	/*
	 * A control variable for the playing state (as opposed to the variable tuneEnabled).
	 */
	int phase;
	


	/**
	 * Create a new instance of the game.
	 */
	@Override
 public final void open(SessionController sessionController, Point location, boolean docked) {
		super.open(sessionController, location, docked);
		width=600;
		height=600;
		delay=33L;
		this.background=Color.BLACK;

		mouseListener=new BallMouseListener(this);
		balls=new ArrayList();
		targets=sessionController.getTracks();
		// Balls and targets share indexes: ball i is linked to targets[i] below, and chooseRedBall
		// pairs them the same way.
		createBalls(balls, targets);
		// Must follow createBalls because it indexes into balls; panel is still null here, so no
		// repaint happens.
		chooseRedBall(true);
		PointDistributor.scatterPoints(balls, width, height, width / 10);
		hits=0;
		tracker=new Network(false, "Distances", sessionController);
		int length = balls.size();
		for (int i=0;i < length; i++) {
			tracker.addEdge((Endpoints) balls.get(i), mouseListener, targets[i]);
		}
		tracker.relax();
		panel=new BoardPanel(	width, height, mouseListener, balls);
		scoreDisplay = new ScoreDisplay(this);
		frame = new JFrame();
		frame.setTitle(getName());

		JPanel p = new JPanel(true);
		p.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		p.add(scoreDisplay.panel, gbc);
		gbc.gridy++;
		p.add(panel, gbc);
		frame.setContentPane(p);

		frame.setLocation(location);
		frame.pack();
		frame.setVisible(true);
		
		// The balls start hidden, so a click in PHASE_PLAYING is scored while no ball is visible.
		panel.setPaintEnabled(false);
		panel.repaint();
	}
	
	public final void handleClick(final int mouseX,final int mouseY){
		// Red ball already found and the board is shown: go on to the next round.
		if (phase == PHASE_FOUND && panel.isPaintEnabled()) {
			onRedBallFound();
			return;
		}
		long pointsLost;
		// Distance in pixels from the red ball's centre, cut down to a whole number.
		pointsLost = (long)Math.sqrt(
				redBall.center.squaredDistanceTo(mouseX, mouseY)
			);
		// With threshold 100, a click 30 pixels away scores 70, and one 180 pixels away scores
		// -80.
		long points = threshold - pointsLost;
		long oldPoints = totalPoints;
		totalPoints += points;
		// The total never drops below 0.
		totalPoints = Math.max(0, totalPoints);
		scoreDisplay.setScore(totalPoints);
		System.out.println("Threshold:" + threshold + ", Distance=" + pointsLost + ", Points:" + points + ", Total points=" + totalPoints);
		// In PHASE_FOUND with the balls hidden, the click is scored and only reveals the board;
		// the following click then takes the first branch of this method.
		if (phase == PHASE_FOUND) {
			/* Red ball already found: show the board again. */
			panel.setPaintEnabled(true);
			panel.repaint();
			return;
		}
		String message;
		// The four bands are: above 50, 0 to 50, -49 to -1, and -50 or below.
		if (points > 50) {
			message = "Well done!";
		} else if (points >= 0) {
			message = "Not bad!";
		} else if (points > -50) {
			message = "Not close";
		} else {
			message = "Way off!";
		}
		if (points > 0) {
			message += "<br>You scored " + points + " points!";
		} else if (points < 0 && totalPoints > 0) {
			message += "<br>You lost " + (-points) + " points!";
		} else if (totalPoints == 0 && oldPoints > 0) {
			message += "<br>You lost it all!";
		}

		showMessage(frame, message);	
	}
	private void showHtmlMessage(String message) {
		message = "<html><p align=center>" + message + "</p>";
		JLabel messageLabel = new JLabel(message, SwingConstants.CENTER);
		messageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		messageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		
		JOptionPane.showMessageDialog(frame, messageLabel);
	}
		
	
	private static int indexOfTarget(Tune[] targets, Tune target) {
		for (int i = 0; i < targets.length; i++) {
			if (target == targets[i]) {
				return i;
			}
		}
		return -1;
	}

	private List createBalls(List list, Tune[] tunes) {
		for (Tune thisTune : tunes) {
			// All balls are made the same way; only the number of tunes matters here, not the
			// tunes themselves.
			list.add(
				new Turtle(new PlanePoint(0,0), 10, 0, background)
			);
		}
		return list;
	}
	private List placeBalls(Network tracker, BallMouseListener mouseListener, List list, Tune[] targets) {
		int redBallIndex = (int)Math.floor(Math.random() * targets.length);
		System.out.println("Treasure at " + redBallIndex);
		int i = 0;
		for (Tune target : targets) {
			Turtle lastBall = new Turtle(new PlanePoint(0, 0), 10, 0, background);
			tracker.addEdge(lastBall, mouseListener, target);
			list.add(lastBall);
			if (i++ == redBallIndex) {
				redBall = lastBall;
				lastBall.setColor(Color.RED);
				System.out.println("### Red ball");
			}
		}
		return list;
		
	}

	private JFrame createFrame(final JPanel panel, final JPanel scorePanel) {
		JFrame frame = new JFrame();
		frame.setTitle(getName());

		JPanel p = new JPanel(true);
		p.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		p.add(scorePanel, gbc);
		gbc.gridy++;
		p.add(panel, gbc);

		frame.setContentPane(p);
		return frame;
	}
	

	@Override
	public final void show() {
		frame.setVisible(true);
	}

	@Override
	public final void setLocation(Point where) {
	}

	@Override
	public final void addWindowListener(WindowListener w) {
	
	}

	@Override
	public final void setDocked(boolean snapPositions) {
		System.out.println("Start top");
	}
	
	@Override
	public final void close() {
		running = false;
		frame.dispose();
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
	}
	
	/*
	 * Repaints the board until stopped.
	 */
	@Override
	public final void run() {
		System.out.println("passing through run top");
		running=true;
		// Repaints every delay milliseconds (33 after open) and counts ticks until close clears
		// running; then it clears active.
		while (running) {
			panel.repaint();
			
			pause();
			ticks++;
	
		}
		active = false;
	}
	
	
	private void pause() {
		try {
			Thread.sleep(this.delay);
		} catch (Exception exc) {
		}
	}
	
		
	private static void doNothingJ(){}


	
	private static void doNothingK(){}

	private static void doNothingL(){}

	@Override
	public final String getName() {
		return "The tune of the red ball";
	}

	
	
	public final void setTuneEnabled(boolean configureWhenOverTurtle) {
		this.tuneEnabled = configureWhenOverTurtle;
		panel.repaint();
	}

	/*
	 * Plays the red ball tune, shows the instructions, then plays the second event.
	 */
	public final void playRedBallTune() {
		final Session session = workbench.getSession();
		final StateRampEvent p;
		final StateRampEvent e;
		// p carries the red ball's tune and is applied before the instructions; e is applied after
		// the dialog is closed.
		p = session.stateEvents.buildWithState(redTarget);
		e = session.stateEvents.createEvent(session, null);
		workbench.stopPlayback();
		p.updateState();
		sleep(pauseMillis);
		workbench.restart();
		
		// The dialog blocks until OK is pressed, so e takes effect only after the player dismisses
		// the instructions.
		showMessage(frame, "Each ball has a different tune<br>Find the Red Ball and click it!<br>This is what the Red Ball Tune sounds like!");
		workbench.stopPlayback();
		e.updateState();
		sleep(pauseMillis);
		workbench.restart();
	}

	private void showInstructions() {
		showMessage(frame, "Each ball has a different tune<br>Find the Red Ball and click it!<br>This is what the Red Ball Tune sounds like!");
	}
	
	private static void sleep(long pauseMillis) {
		try {
			Thread.sleep(pauseMillis);
		} catch (Exception exc) {
		}
	}
	/**
	 * Wraps the text in an HTML paragraph so callers can use <br> line breaks; the modal dialog
	 * with a single OK option blocks the caller until it is closed.
	 */
	static void showMessage(Component parent, String html) {
		html = "<html><p align=center>" + html + "</p>";
		JLabel messageLabel = new JLabel(html, SwingConstants.CENTER);
		messageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		messageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		String okText = "OK";
		
		JOptionPane.showOptionDialog (
            parent,
            messageLabel,
            "The tune of the red ball",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.PLAIN_MESSAGE,
            null,
            new Object[] {okText},
            okText
		);
	}
	
	/**
	 * Sets PHASE_FOUND and hides the balls before scattering them again, so the new layout stays
	 * unseen until a later click reveals it.
	 */
	public final void onRedBallFound() {
		phase = PHASE_FOUND;
		panel.setPaintEnabled(false);
		PointDistributor.scatterPoints(balls, width, height, width / 10);
		// With tuneEnabled off, the red ball and its tune stay the same and only the positions
		// change.
		if (tuneEnabled) {
			chooseRedBall(false);
		}
		panel.repaint();
		playRedBallTune();
	}
	/**
	 * The loop picks a different index from the last round when there is more than one tune. The old red ball gets the
	 * background colour back, and redTarget stays in step with redBall.
	 */
	public final void chooseRedBall(boolean resume) {
		int lastRedIndex;
		lastRedIndex = redIndex;
		// Draws from 0 to targets.length - 1; with three targets and lastRedIndex 1, it draws
		// again until it gets 0 or 2.
		do {
			redIndex = (int)Math.floor(Math.random() * targets.length);
		} while (lastRedIndex == redIndex && targets.length > 1);
		
		if (redBall != null) {
			redBall.setColor(background);
		}
		System.out.println("Treasure at " + redIndex);
		redBall = (Turtle)balls.get(redIndex);
		redBall.setColor(Color.red);
		redTarget = targets[redIndex];
		// onRedBallFound and restart pass false and repaint the panel themselves.
		if (resume && panel != null) {
			panel.repaint();
		}
	}
	
	
	
	/**
	 * Goes back to PHASE_PLAYING with the balls showing and the score at zero, then scatters the
	 * balls and plays the new red tune.
	 */
	public final void restart() {
		phase = PHASE_PLAYING;
		panel.setPaintEnabled(true);
		if (tuneEnabled) {
			chooseRedBall(false);
		}
		scoreDisplay.setScore(0);
		totalPoints = 0;
		PointDistributor.scatterPoints(balls, width, height, width / 10);
		panel.repaint();
		playRedBallTune();
	}
}

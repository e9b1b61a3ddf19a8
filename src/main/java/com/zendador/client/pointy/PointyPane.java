/*
 * Runs a small Swing game on its own thread and turns what happens in it into numbered events
 * played through a session controller. run() steps through a fixed cycle of states (before play,
 * play, die, approach, dance, leave, resurrect). Each stage updates the sprites and then calls
 * waitFrame, which repaints and paces the loop at about 30 frames per second. Play frames pick an
 * event id from collisions, hits and the nearest foe's distance. fireEvent throttles these ids
 * with a frame budget and records the last id per slot. The foe and pointer lists are shared with
 * the painting thread and the launch ball, so removals and painting lock them. open must run
 * before setDocked starts the thread, because events need the controller.
 */
package com.zendador.client.pointy;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import unnamed.PointyPaneWindowListener;
import unnamed.ExitOnCloseListener;
import unnamed.GameState;
import unnamed.PauseAction;
import unnamed.ResetAction;
import unnamed.ResumeButton;
import unnamed.SkipStateAction;
import unnamed.AngleUtil;
import unnamed.ColoredSwatch;
import unnamed.SessionController;
import unnamed.FloatingWindow;
import unnamed.SessionWriter;
import unnamed.ItemListPanel;
import unnamed.DialogController;
import unnamed.SectionMenu;
import unnamed.OffsetComparator;
import unnamed.MovingSprite;
import unnamed.Session;
import unnamed.FoeBall;
import unnamed.Turn;
import unnamed.ChordIcons;
import unnamed.HelpOverlay;
import unnamed.TrackEvent;
import unnamed.PointyKeyListener;
import unnamed.NoSuchEventException;
import unnamed.PlanePoint;
import unnamed.PointLike;
import unnamed.LaunchBall;

public class PointyPane
   extends ItemListPanel
   implements FloatingWindow, MouseListener, Runnable {

   private static final long serialVersionUID = 3665647321774696508L;
   
   
   /**
    * Shared by every pane and handed out through getLabelFont.
    */
   private static final Font labelFont = new Font("arial",Font.PLAIN,20);
   
   /**
    * Sprites moved each play frame and drawn by paintComponent. The same list is given to the
    * LaunchBall, and both painting and removal lock on it.
    */
   private List pointers;
   
   /**
    * Sprites listed here are dropped from pointers by removeDeadFoes on the next update.
    */
   private List deadPointers;
   
   /**
    * Written by the game thread and read on the event thread by paintComponent and mousePressed.
    */
   public GameState state = GameState.A_BEFORE_PLAY;
   
   /**
    * Integer division gives 33 ms, so waitFrame targets roughly 30 frames per second.
    */
   private static long frameDelay = 1000/30;
   
   private SessionController controller;

   private JFrame frame;

   private static int width = 700;

   private static int height = 700;

   private static int maxLives = 5;

   /**
    * Ends the current stage loop in run(). It is cleared by mouse presses, the stop methods and
    * the update methods once a stage's goal is met.
    */
   public boolean running;

   /**
    * Ends the whole game thread. Every stage loop also checks it, so clearing it stops the thread
    * within about one frame.
    */
   private boolean loopActive;
   
   private Thread gameThread;
   
   /**
    * Static, so a newly built pane replaces the list that any other pane was using. Removal and
    * painting lock on it.
    */
   private static List foes;
   
   private Font scoreFont;
   
   private int score;
   
   /**
    * Counts hits taken, starting at 0. Play ends once it reaches 5, and livesText shows 5 minus
    * this value.
    */
   private int lives;
   
   /**
    * sqrt(245000) ≈ 495 px, the distance from the swatch centre at which spawnFoes places new
    * foes.
    */
   private double foeRadius;
   
   /**
    * A circle centred at (350, 350) with radius arenaRadius, built in the static block below.
    */
   public static final ColoredSwatch swatch;
   
   private LaunchBall field;
   
   /**
    * Given to each new FoeBall. removeDeadFoes deletes the listed foes from foes and then empties
    * it.
    */
   private Collection removedFoes;

   /**
    * (int)(700 / 2.5) = 280.
    */
   private static int arenaRadius = (int)(Math.min(width, height) / 2.5);

   /**
    * 700 / 3 = 233 through integer division. It becomes the swatch radius when the approach stage
    * starts.
    */
   private static final int innerRadius = Math.min(width, height) / 3;

   /**
    * Angle in radians at which center is placed around the swatch centre.
    */
   private static double startAngle = -0.5;

   /**
    * Target point for foes that circle toward a centre. It lies innerRadius along startAngle from
    * (350, 350), which is about (554.5, 238.3).
    */
   private static PlanePoint center;

   /**
    * Public and static. This class only clears and reads it; the die stage waits until its size
    * equals the number of foes.
    */
   public static List polygon;
   
   /**
    * Wave number, reset to 0 at the start of play. Wave n spawns n foes.
    */
   private int waves;
   
   private int bonusCount;
   
   /**
    * Copy of the field's centre, taken when play starts and at the end of each play frame.
    */
   private PlanePoint trailPoint = new PlanePoint();
   
   public static Comparator pointComparator = new OffsetComparator();
   
   /**
    * The dance loop runs while i++ < 200, which is 201 frames or about 6.6 s at 33 ms each.
    */
   private int danceFrames = 200;
   
   /**
    * Set by markStarted and read only through isStarted.
    */
   private boolean started;

   /**
    * While true, waitFrame spins instead of advancing.
    */
   private boolean paused;

   /**
    * Absolute time in ms for the end of the current frame. setDocked and resumeGame reset it so
    * time spent paused is not caught up afterwards.
    */
   private long nextFrameTime;
   
   /**
    * -1 means nothing has played yet. triggerEvent skips the play when the id equals this value.
    */
   private int pendingEventId = -1;

   /**
    * Loaded lazily through Toolkit. It is drawn with fading alpha during the leave and resurrect
    * stages.
    */
   private Image graveImage;

   /**
    * Drawn and clickable only in the before-play state.
    */
   private HelpOverlay helpPanel;

   private static double helpScale = 4.0;

   private static double spinRate = 0.05;

   /**
    * Pick distance factor. mousePressed multiplies it by the sprite's scale.
    */
   private static final double PICK_RANGE = 4.0;
   
   private static final double LAUNCH_RATE = 0.2;
   
   /**
    * Passed to foes as their maximum alpha change during play.
    */
   private static double dropRate = 0.01;

   /**
    * Move distance per frame given to foes spawned during play.
    */
   private static final double FOE_SPEED = 1.7;

   private static final double DIE_RANGE = 4.0;
   
   private static double dieScale = 4.0;

   private static final double DIE_RATE = 0.025;

   private static final double FADE_RATE = 0.01;

   /**
    * Opacity of the grave image, from 0 to 1. paintComponent changes it once per paint, so the
    * fade speed follows the repaint rate.
    */
   private float fadeAlpha;

   /**
    * The die stage tops the foe list up to this count.
    */
   private static int foeCount = 6;
   
   public static double foeSpeed = 0.02;

   /**
    * Added to the foes' polar phase once per dance frame.
    */
   private static final double DANCE_SPEED = 0.5;
   
   /**
    * Event ids sent to the session. State changes use 0, 6, 7, 8, 9 and 2 on slot 0. Play frames
    * use 14–20 on slot 0 by distance band, and 1, 4, 5 and 21 on slot 1.
    */
   private static final int EVENT_ID_NONE = 0;

   private static int EVENT_ID_0 = EVENT_ID_NONE;
   
   private static int EVENT_ID_1 = 1;
   
   private static final int EVENT_ID_2 = 2;

   private static final int EVENT_ID_3 = 3;

   private static int EVENT_ID_4 = 4;

   private static int EVENT_ID_5 = 5;

   private static final int EVENT_ID_6 = 6;

   private static final int EVENT_ID_7 = 7;

   private static final int EVENT_ID_8 = 8;

   private static final int EVENT_ID_9 = 9;

   private static final int EVENT_ID_14 = 14;
   
   private static final int EVENT_ID_15 = 15;
   
   private static final int EVENT_ID_16 = 16;

   private static final int EVENT_ID_17 = 17;

   private static final int EVENT_ID_18 = 18;   

   private static final int EVENT_ID_19 = 19;   

   private static final int EVENT_ID_20 = 20;

   /**
    * Each CLOSE_LEVEL_k equals (70·(k+1))², giving 4900, 19600, 44100, 78400, 122500, 176400 and
    * 240100. Play frames compare nearestFoeDist against them in that order.
    */
   private static final double CLOSE_BASE = 70.0;

   private static final double CLOSE_LEVEL_0 = CLOSE_BASE*CLOSE_BASE;
   
   private static final double CLOSE_LEVEL_1 = CLOSE_BASE*CLOSE_BASE*4;

   private static final double CLOSE_LEVEL_2 = CLOSE_BASE*CLOSE_BASE*9;

   private static final double CLOSE_LEVEL_3 = CLOSE_BASE*CLOSE_BASE*16;

   private static final double CLOSE_LEVEL_4 = CLOSE_BASE*CLOSE_BASE*25;

   private static final double CLOSE_LEVEL_5 = CLOSE_BASE*CLOSE_BASE*36;

   private static final double CLOSE_LEVEL_6 = CLOSE_BASE*CLOSE_BASE*49;

   private static final int EVENT_ID_21 = 21;

   /**
    * Ids reported by checkEvents when a session opens if the session does not define them.
    */
   private int[] eventIds = new int[]{
         EVENT_ID_0,
         EVENT_ID_1,
         EVENT_ID_2,
         EVENT_ID_4,
         EVENT_ID_5,
         EVENT_ID_6,
         EVENT_ID_7,
         EVENT_ID_8,
         EVENT_ID_9};
   
   /**
    * Slot (0 or 1) of the last event that fireEvent played. resumeGame replays executedIds at this
    * index.
    */
   private int currentEventId;
   
   /**
    * Last id played per slot: index 0 holds state and distance events, index 1 holds play-outcome
    * events. A non-forced id equal to its slot's entry is not played again.
    */
   private int[] executedIds = new int[2];
   
   /**
    * Recomputed each play frame, starting from searchLimit.
    */
   private double nearestFoeDist;
   
   /**
    * Frame budget. While it is positive, each fireEvent call without needDelay only decrements it
    * and returns, and each delay passed in adds to it.
    */
   private int holdFrames;
   
   /**
    * Scratch buffer sized to the foe count when the die stage begins. advanceFoeAngles writes one
    * entry per polygon element, so polygon must not hold more elements than this buffer has.
    */
   private double[] angles;

   /**
    * Starting value for the nearest-foe search. A foe at or beyond it is never chosen as nearest.
    */
   private double searchLimit;

   private TrackEvent trackEvent;
   
   private DialogController dialogs;
   
   static {

      // Must be created before center, which is derived from swatch.center.
      swatch = new ColoredSwatch(new PlanePoint(width / 2, height / 2), arenaRadius, Color.CYAN);
      
      center = new PlanePoint(
            swatch.center.x + innerRadius * Math.cos(startAngle), 
            swatch.center.y + innerRadius * Math.sin(startAngle));

   }
   
   /**
    * Opens the session from the writer's directory, builds the frame through open, then starts the
    * game thread with setDocked. That order matters because run()'s first setState call reaches
    * the controller that open stores. An IOException goes to a dialog if one exists, and is
    * printed otherwise.
    */
   public static void main(String[] args) {
      
      PointyPane pane = new PointyPane();

      // Declared outside the try so the catch block can use it.
      DialogController dialogs = null;

      try {
         
         SessionController controller = new SessionController();
         // Separate from the DialogController that open creates for the pane itself.
         dialogs = new DialogController(controller);
         
         File dir = pane.getFile();
         System.out.println("session dir: " + dir.getAbsolutePath());
         
         dialogs.openSession(dir);
         // A null location is ignored by setLocation, so the frame keeps its default position.
         pane.open(controller, null, false);

         pane.markStarted(true);
         
         // The flag is ignored; the call stops any earlier game thread and starts a new one.
         pane.setDocked(false);
      } catch (IOException iox) {

         if (dialogs != null) {

            dialogs.showException(iox);

         } 

         else {

            System.out.println("Error: " + iox);

         }
      }

      
   }
   
   /**
    * Sets started to true whatever flag is.
    */
   private void markStarted(boolean flag) {
      
      this.started = true;
      
   }

   /**
    * Uniform point in [0, 700) × [0, 700).
    */
   public static PlanePoint randomPoint() {

      double x = Math.random() * width;
      double y = Math.random() * height;

      return new PlanePoint(x, y);
   }

   /**
    * On a new pane gameThread is still null, so the join loop does nothing. The collections are
    * created before the LaunchBall because the ball is handed these same lists. foes and polygon
    * are static, so this also replaces any other pane's lists.
    */
   public PointyPane() {

      addKeyListener(new PointyKeyListener(this));
      
      
      while (this.gameThread != null && gameThread.isAlive()) {
         this.loopActive = false;
         
         try { gameThread.join(10); } catch (InterruptedException ix) {}
      }

      searchLimit = 980000.0;
      foeRadius = Math.sqrt(245000); 
      pointers = new ArrayList();
      deadPointers = new ArrayList();
      foes = new LinkedList();
      removedFoes = new ArrayList();
      polygon = new LinkedList();

      this.setBackground(Color.WHITE);
      
      scoreFont = new Font("arial",Font.PLAIN,50);
      
      helpPanel = new HelpOverlay(this,new PlanePoint(350,466));
      
      graveImage = Toolkit.getDefaultToolkit().getImage("icons/PointysGrave.JPG");
      
      // An existing LaunchBall is kept, so it keeps referring to the lists it was built with.
      if (field == null) {
         
         field = new LaunchBall(new PlanePoint(width/2,height/3),foes,pointers,deadPointers,this);
  
      }
      
      field.setColor(Color.BLUE);

      printCloseLevels();

   }

   /**
    * Prints the seven distance thresholds, 4900 through 240100.
    */
   private static void printCloseLevels() {

      System.out.println("Close_0=" + CLOSE_LEVEL_0);
      System.out.println("Close_1=" + CLOSE_LEVEL_1);
      System.out.println("Close_2=" + CLOSE_LEVEL_2);
      System.out.println("Close_3=" + CLOSE_LEVEL_3);
      System.out.println("Close_4=" + CLOSE_LEVEL_4);
      System.out.println("Close_5=" + CLOSE_LEVEL_5);
      System.out.println("Close_6=" + CLOSE_LEVEL_6);
   }

   /**
    * Builds a window titled "Pointy " with a Commands menu holding pause, resume, skip-state and
    * reset actions. The pane becomes the content pane, and keyboard and mouse input is taken from
    * the frame.
    */
   private void createFrame() {

      BufferedImage image = ChordIcons.createChordIcon(100);
      frame = new JFrame("Pointy ");
      frame.setIconImage(image);

      final java.util.List actions = new ArrayList();

      actions.add(new PauseAction(this));
      actions.add(new ResumeButton(this));
      actions.add(new SkipStateAction(this));
      actions.add(new ResetAction(this));

      final SectionMenu menu = new SectionMenu("Commands", actions);
      // Makes the menu reachable with the A mnemonic key.
      menu.setMnemonic(KeyEvent.VK_A);
      menu.setEnabled(true);

      final JMenuBar menuBar = new JMenuBar();
      menuBar.add(menu);
      frame.setJMenuBar(menuBar);

      frame.setContentPane(this);
      // Sizes the window to getPreferredSize, 700 × 700 plus decorations.
      frame.pack();
      
      frame.addKeyListener(new PointyKeyListener(this));
      frame.addMouseListener(this);
      frame.addKeyListener(field);
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.setVisible(true);
      frame.addWindowListener(new PointyPaneWindowListener(this));
      frame.addWindowListener(new ExitOnCloseListener(this));
      

   }
   
   
   /**
    * Moves the frame rather than the pane, and ignores null. The frame must already exist, so this
    * works only after open or createFrame.
    */
   @Override
   public void setLocation(Point location) {

      if (location != null) {

         frame.setLocation(location);
         
      }
   }

   /**
    * Stops a running game thread by clearing loopActive and joining in 10 ms steps, then rebuilds
    * the same state the constructor builds. Each call registers one more PointyKeyListener on the
    * pane.
    */
   private void reset() {

      this.addKeyListener(new PointyKeyListener(this));

      while (this.gameThread != null && gameThread.isAlive()) {
         this.loopActive = false;

         try { gameThread.join(10); } catch (InterruptedException ix) {}
      }

      searchLimit = 980000.0;
      foeRadius = Math.sqrt(245000); 
      pointers = new ArrayList();
      deadPointers = new ArrayList();
      foes = new LinkedList();
      removedFoes = new ArrayList();
      polygon = new LinkedList();

      this.setBackground(Color.WHITE);

      scoreFont = new Font("arial",Font.PLAIN,50);

      helpPanel = new HelpOverlay(this,new PlanePoint(350,466));

      graveImage = Toolkit.getDefaultToolkit().getImage("icons/PointysGrave.JPG");

      if (field == null) {

         field = new LaunchBall(new PlanePoint(width/2,height/3),foes,pointers,deadPointers,this);

      }

      field.setColor(Color.BLUE);

   }

   
   /**
    * One before-play frame: the field and the help overlay animate, foes circle toward center, and
    * pending removals are applied.
    */
   private void advanceFoes() {
      
      field.advance(width,height);
      helpPanel.advance(width, height);
      
      for (Iterator it = foes.iterator(); it.hasNext();) {
         
         FoeBall ball = (FoeBall)it.next();
         ball.doCircle(swatch, center, width,height);
         
      }
      
      removeDeadFoes();
      
   }


   /**
    * One play frame. When no foe is active, a new wave of waves+1 foes spawns. Pointer sprites
    * then move, collisions cost lives, hits add to score, and the nearest active foe sets the
    * distance event. A single outcome event goes to slot 1. Each fireEvent call here uses up one
    * hold frame, so a hold can drain by two per frame.
    */
   private void updateFrame(double foeSpeed, double dropRate) {
   
      int active = 0;
      
      for (Iterator it = foes.iterator(); it.hasNext();) {
         
         FoeBall ball = (FoeBall)it.next();
         if (ball.active) {
            
            active++;
            
         }
         
      }
      if (active == 0) {
         
         spawnFoes(foes,++waves,FOE_SPEED,dropRate);
         
      }
      
      LaunchBall launchBall = field;
      // Pointer sprites move 20 px per frame along their heading.
      double launchRate = 20.0;
 
      launchBall.update(width, height, true);
      
         Iterator it = pointers.iterator();
         while (it.hasNext()) {
            
            MovingSprite sprite = (MovingSprite)it.next();
            // A sprite is skipped on its first frame and moved from its second frame on. A sprite
            // at (100, 100) with heading 0 moves to (120, 100). One at (690, 100) would reach x =
            // 710 > 696, so it is added to its escaped collection instead of moving.
            if (sprite.hasMoved) {
               
               int ax1 = (int)Math.round(sprite.center.x + launchRate * Math.cos(sprite.heading));
               int ay1 = (int)Math.round(sprite.center.y + launchRate * Math.sin(sprite.heading));
               if ((ax1 < 0) || (ax1 > width-4) || (ay1 < 0) || (ay1 > height-4)) {
                  
                  sprite.escaped.add(sprite);
                  
               }
               
               else {
                  
                  sprite.moveTo(ax1, ay1);
                  
               }
               
            }
            
            sprite.hasMoved = true;
            
         }
      
         
         Iterator it2 = foes.iterator();
         
         boolean hit =false;
         try {
            while (it2.hasNext()) {
               
               FoeBall foe = (FoeBall)it2.next();
               foe.alphaFor(width,height);
               // Collisions count only while lives < 5. Each active overlapping foe is deactivated
               // once, raises lives, and asks the field to launch with the new count out of 5.
               if (lives < 5 && field.overlaps(foe)) {
                  
                  if (foe.active) {
                     
                     foe.active = false;
                     field.launch(++lives, 5);
                     System.out.println("Foe: pointy hit by foe");
                     hit = true;
                     
                  }
                  
               }
               
            }
            
         }
         catch (ConcurrentModificationException cmx) {
            
            
            // A concurrent change to foes ends this loop early; only the instance count is printed
            // and the frame goes on.
            System.out.println(FoeBall.getInstanceCount());
            
         }
         
        
         
         removeDeadFoes();
         
         nearestFoeDist = searchLimit;
         FoeBall nearest = null;
         Iterator it3 = foes.iterator();
         while (it3.hasNext()) {
            
            FoeBall foe = (FoeBall)it3.next();
            
            double dist;
            // Only active foes qualify, and the distance must be strictly below the current best.
            if ((dist = foe.center.distanceTo((PointLike) launchBall.center)) < nearestFoeDist && foe.active) {
               
               nearestFoeDist = dist;
               nearest = foe;
               
            }
            
         }
         
         int hits = countHits();
         score += hits;
         boolean allLivesLost = (lives == 5);
         boolean approachAlert = (nearest != null && nearest.reversed);
         
         // The first band that matches wins. A distance of 30000 is not below 4900 or 19600 but is
         // below 44100, so id 16 fires. At 240100 or more, no distance event fires.
         if (this.nearestFoeDist < CLOSE_LEVEL_0) {

            fireEvent(0, EVENT_ID_14, 0, false, false);

         }

         else if (this.nearestFoeDist < CLOSE_LEVEL_1) {

            fireEvent(0, EVENT_ID_15, 0, false, false);

         }

         else if (this.nearestFoeDist < CLOSE_LEVEL_2) {

            fireEvent(0, EVENT_ID_16, 0, false, false);

         }

         else if (this.nearestFoeDist < CLOSE_LEVEL_3) {

            fireEvent(0, EVENT_ID_17, 0, false, false);

         }

         else if (this.nearestFoeDist < CLOSE_LEVEL_4) {

            fireEvent(0, EVENT_ID_18, 0, false, false);

         }

         else if (this.nearestFoeDist < CLOSE_LEVEL_5) {

            fireEvent(0, EVENT_ID_19, 0, false, false);

         }

         else if (this.nearestFoeDist < CLOSE_LEVEL_6) {

            fireEvent(0, EVENT_ID_20, 0, false, false);

         }

         
         // Priority for slot 1 is all lives lost, then a collision, then foe hits, then an
         // approach alert, then the idle id 21.
         if (allLivesLost) {
         
            triggerEvent(EVENT_ID_NONE, 60);
         
         }
         
         else if (hit) {
            
            // The delay grows with lives lost. On the third collision lives is 3, so 120 hold
            // frames are added.
            fireEvent(1, EVENT_ID_1, 40*lives, true, false);
            bonusCount++;
            
         }
         
         
         
         else if (hits > 0) {
            
            this.fireEvent(1, EVENT_ID_4, 50, true, false);
            
         }
         
         else if (approachAlert) {
            
            this.fireEvent(1, EVENT_ID_5, 0, false, false);
            
         }
         
         else {
            
            this.fireEvent(1, EVENT_ID_21, 0, false, false);               
            
         }
      
      trailPoint.copyFrom(field.center);
      
   }
   
   
   
   /**
    * Maps each non-play state to its event id and forces it onto slot 0. B_PLAY has no case: with
    * assertions off it falls to the default and fires id 0. force does not bypass holdFrames, so a
    * pending hold swallows the transition event and only decrements.
    */
   private void setState(GameState gameState) {
      
      int idVar = 0;
      assert gameState != GameState.B_PLAY;
      
      switch (gameState) {
      
      case A_BEFORE_PLAY:
         
         idVar = EVENT_ID_0;
         break;
         
      case C_DIE:
         
         idVar = EVENT_ID_6;
         break;
         
      case D_APPROACH:
         
         idVar = EVENT_ID_7;
         break;
         
      case E_DANCE:
         
         idVar = EVENT_ID_8;
         break;
         
      case F_LEAVE:
         
         idVar = EVENT_ID_9;
         break;
         
      case G_RESURRECT:
         
         idVar = EVENT_ID_2;
         break;
      
      default:
         
         assert false : "unknown state: " + gameState;
         break;
         
      }
      
      fireEvent(0, idVar, 0, true, false);
      
   }
   
   /**
    * Makes the same decision as the end of updateFrame, but from values passed in. The finished
    * branch does the same work as triggerEvent, with id 0 and a 60-frame hold.
    */
   private void triggerStateEvent(int numFoesHit, boolean approachAlert, boolean hit, boolean finished, double dist) {
      
      

      int idVar = 0;
      
      if (dist < CLOSE_LEVEL_0) {

         fireEvent(0, EVENT_ID_14, 0, false, false);

      }

      else if (dist < CLOSE_LEVEL_1) {

         fireEvent(0, EVENT_ID_15, 0, false, false);

      }

      else if (dist < CLOSE_LEVEL_2) {

         fireEvent(0, EVENT_ID_16, 0, false, false);

      }

      else if (dist < CLOSE_LEVEL_3) {

         fireEvent(0, EVENT_ID_17, 0, false, false);

      }

      else if (dist < CLOSE_LEVEL_4) {

         fireEvent(0, EVENT_ID_18, 0, false, false);

      }

      else if (dist < CLOSE_LEVEL_5) {

         fireEvent(0, EVENT_ID_19, 0, false, false);

      }

      else if (dist < CLOSE_LEVEL_6) {

         fireEvent(0, EVENT_ID_20, 0, false, false);

      }
      
      
      if (finished) {
         
         int neededDelayFrames = 60;
         
         idVar = EVENT_ID_NONE; 
         
         holdFrames += neededDelayFrames;
         
         // idVar is always 0 here, so the event plays unless pendingEventId is already 0. After a
         // successful play it becomes 0, and later calls skip until the counters are reset to -1.
         if (idVar != pendingEventId) {

            try {

               this.controller.getSession().controllers.playById(idVar);
               this.pendingEventId = EVENT_ID_NONE;
               System.out.println("PointyPane.executed event id: " + idVar);

            }

            catch (NoSuchEventException nx) {

               // On a missing event pendingEventId is left unchanged, so the next call tries
               // again.
               System.out.println("PointyPane. EventChain not implemented in session: id=" + idVar);

            }
         }
         
      }

      else if (hit) {

         fireEvent(1, EVENT_ID_1, 40*lives, true, false);
         this.bonusCount++;

      }

      else if (numFoesHit > 0) {

         this.fireEvent(1, EVENT_ID_4, 50, true, false);

      }

      else if (approachAlert) {

         this.fireEvent(1, EVENT_ID_5, 0, false, false);

      }

      else {

         this.fireEvent(1, EVENT_ID_21, 0, false, false);               

      }
   }
   

   /**
    * Adds the hold before trying to play, so the hold applies even when the play is skipped or
    * fails. A successful play marks id 0 as pending, whatever id was played.
    */
   private void triggerEvent(int idVar, int neededDelayFrames) {
      
      holdFrames += neededDelayFrames;
      
      if (idVar != pendingEventId) {

         try {

            this.controller.getSession().controllers.playById(idVar);
            this.pendingEventId = EVENT_ID_NONE;
            System.out.println("PointyPane.executed event id: " + idVar);

         }

         catch (NoSuchEventException nx) {

            System.out.println("PointyPane. EventChain not implemented in session: id=" + idVar);

         }
      }
      
   }

   /**
    * Deactivates and counts every active foe that overlaps the field. Deactivating a foe keeps it
    * from being counted again in later frames.
    */
   private int countHits() {
      
      int hits = 0;
      Iterator it = foes.iterator();
      while (it.hasNext()) {
         
         FoeBall foe = (FoeBall)it.next();
         if (foe.overlaps(field)) {
            
            if (foe.active) {
               
               foe.active = false;
               hits++;
               
            }
         }
      }
      
      return hits;
      
   }

   /**
    * Takes the same locks that paintComponent holds while iterating, so removals cannot change a
    * list during painting.
    */
   private void removeDeadFoes() {
      
      synchronized(pointers) {

         pointers.removeAll(deadPointers);

      }
      
      if (removedFoes.size() > 0) {
         
         synchronized(foes) {

            foes.removeAll(removedFoes);
            
         }
         removedFoes.clear();
         
      }
      
   }

   
   /**
    * Returns the number of foes whose active flag is set.
    */
   private static int countFoesHit() {
      int hits;
      hits = 0;
      for (Iterator it = foes.iterator(); it.hasNext();) {
         
         FoeBall ball = (FoeBall)it.next();
         if (ball.active) {
            
            hits++;
            
         }
      }
      return hits;
      
   }

   
   /**
    * One die frame: foes circle with no target point, and the field updates its alpha.
    */
   private void updateFoesAndField() {
      
      for (Iterator it = foes.iterator(); it.hasNext();) {
         
         FoeBall ball = (FoeBall)it.next();
         ball.doCircle(swatch, null, width, height);
      }

      field.alphaFor(width, height);


   }
   
   /**
    * One approach frame: every foe takes one circling step with no target point.
    */
   private static void updateFoesOnly() {
      for (Iterator it = foes.iterator(); it.hasNext();) {
         
         FoeBall ball = (FoeBall)it.next();
         ball.doCircle(swatch, null, width, height);
      }
      
   }

   /**
    * One dance frame, moving the foes the same way as the approach frame.
    */
   private static void updateDance() {
      
      for (Iterator it = foes.iterator(); it.hasNext();) {
         
         FoeBall ball = (FoeBall)it.next();
         ball.doCircle(swatch, null, width, height);
      }
      
   }
   
   /**
    * The leave stage ends once the field is within 10 of LaunchBall.START_POINT.
    */
   private void updateLeave() {
      
      field.chase(width, height);
      for (Iterator it = foes.iterator(); it.hasNext();) {
         
         FoeBall ball = (FoeBall)it.next();
         ball.doCircle(swatch, center, width, height);
      }
      if (field.containsPoint(LaunchBall.START_POINT, 10.0)) {
         
         this.running = false;
         
      }
      
   }

   /**
    * The resurrect stage ends once the field is within 3 of the swatch centre, after which run()
    * starts the cycle again.
    */
   private void updateResurrect() {
      
      field.follow(width, height);
      for (Iterator it = foes.iterator(); it.hasNext();) {
         
         FoeBall ball = (FoeBall)it.next();
         ball.doCircle(PointyPane.swatch, PointyPane.center, width, height);
      }
      if (field.containsPoint(swatch.center, 3.0)) {
         
         this.running = false;
         
      }
      
   }

   @Override
   public Dimension getPreferredSize() {
      return new Dimension(width,height);
   }
   

   

   public static Font getLabelFont() {
      return labelFont;
   }

   public final GameState getState() {
      return state;
   }

   /**
    * Spaces numFoes foes evenly on a circle of radius foeRadius around the swatch centre, starting
    * at angle 0. Four foes land at about (845, 350), (350, 845), (−145, 350) and (350, −145). All
    * foes start with heading π. The container is locked because painting iterates foes.
    */
   private void spawnFoes(Collection container, int numFoes, double foeSpeed, double dropRate) {
   
      // With assertions on, the controller must already be set, or getSession fails.
      assert this.getSession() != null;
      
      double deltaAngle = 2.0*Math.PI/numFoes;
         
         synchronized(container) {
                     
               for (int i=0; i<numFoes; i++) {
                  
                  PlanePoint start = new PlanePoint(swatch.center.x + foeRadius*Math.cos(i*deltaAngle), swatch.center.y + foeRadius * Math.sin(i*deltaAngle));
                  FoeBall ball = new FoeBall(start, Math.PI, field, removedFoes, this, i);
                  ball.setMoveDistance(foeSpeed);
                  ball.setMaxAlphaDelta(dropRate);
                  container.add(ball);

                  
               }
            
         }
      
   }

   /**
    * Requires open to have stored the controller.
    */
   private Session getSession() {
      
      return this.controller.getSession();
   }

   public final void stopRunning() {
      this.running = false;
      
   }

   private String scoreText() {
      
      return Integer.toString(this.score);
      
   }

   /**
    * Shows lives remaining: with lives at 2 it shows "3".
    */
   private String livesText() {
      
      return Integer.toString(5-lives);
      
   }

   /**
    * Runs on the event thread. Lives and score are drawn in 50-point magenta at (50, 50) and (600,
    * 50). The grave fades in during leave and out during resurrect. Foes and pointers are drawn
    * while holding the same locks the game thread takes to remove from those lists.
    */
   @Override
   public void paintComponent(Graphics g) {
      
      Graphics2D g2 = null;
      
      g2 = (Graphics2D)g;

      super.paintComponent(g2);
      
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON);

      g2.setColor(Color.MAGENTA);
      g2.setFont(scoreFont);
      g2.drawString(livesText(), 50, 50);
      g2.drawString(scoreText(), 600, 50);
      
      if (state == GameState.F_LEAVE) {
         
         if (fadeAlpha < 1.0) {
            
            fadeAlpha += 0.005;
            
         }
         
         // Clamped after each step, because AlphaComposite rejects alpha values above 1.
         if (fadeAlpha > 1.0) {
            
            fadeAlpha = 1.0f;
            
         }
         g2.setComposite(alphaComposite(fadeAlpha));
         // Drawn at (−147, 195), partly past the left edge, with no image observer.
         g.drawImage(this.graveImage,-147,195,null);
         // Restores full opacity so everything drawn afterwards is opaque.
         g2.setComposite(alphaComposite(1.0f));
         
      }
      
      else if (state == GameState.G_RESURRECT) {
         
         if (fadeAlpha > 0.0) {
            
            fadeAlpha -= 0.007;
            
         }
         
         // Clamped for the same reason: alpha below 0 is rejected.
         if (fadeAlpha < 0.0) {
            
            fadeAlpha = 0.0f;
            
         }
         
         g2.setComposite(alphaComposite(fadeAlpha));
         g.drawImage(this.graveImage,-147,195,null);
         g2.setComposite(alphaComposite(1.0f));
         
      }
      
      if (this.state == GameState.A_BEFORE_PLAY) {
         
         helpPanel.draw(g2);
         
      }
      synchronized(foes) {

         for (Iterator it = foes.iterator(); it.hasNext();) {

            FoeBall ball = (FoeBall)it.next();
            ball.draw(g2);
         }

      }
      field.draw(g2);

      synchronized(pointers) {

         for (Iterator it = pointers.iterator(); it.hasNext();) {

            MovingSprite sprite = (MovingSprite)it.next();
            sprite.draw(g2);

         }

      }
   }

   /**
    * SRC_OVER blending. alpha must be within 0 to 1.
    */
   private static AlphaComposite alphaComposite(float alpha) {
      
      AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
      
      return ac;
      
   }

   /**
    * Body of the game thread; one pass of the outer loop runs every stage once. Each stage sets
    * its state, fires its event, sets running to true, and loops until running or loopActive is
    * cleared. Once loopActive is false, each remaining stage skips its loop but still runs its
    * setup lines before run returns.
    */
   @Override
   public void run() {

      System.out.println("PPane run top");
      
      int count;

      loopActive = true;
      
      while (loopActive) {
      
      this.state = GameState.A_BEFORE_PLAY;

      this.setState(state);
      
      this.running = true;

      // Adding the listener needs the frame, so open must have run first.
      if (field == null) {
         
         field = new LaunchBall(new PlanePoint(width/2,height/3),foes,pointers,deadPointers,this);
         frame.addKeyListener(field);
      }
      
      // A pendingEventId of -1 lets the first triggerEvent call play.
      score = lives = holdFrames = bonusCount = 0;
      this.pendingEventId = -1;
      
      field.restart();
      field.setRange(PICK_RANGE);
      field.setMaxAlphaDelta(spinRate);
      this.helpPanel.setMaxAlphaDelta(spinRate);
      this.helpPanel.setRange(helpScale);

      System.out.println("do tempt");
      
      // Ends when mousePressed hits the field or a stop method clears running.
      while (loopActive && running) {
         
         advanceFoes();

         waitFrame();
         
      }
      
      System.out.println("prepare b_play");

      this.state = GameState.B_PLAY;
      
      this.running = true;

      // Cleared under the painting lock. With waves at 0 and no active foes, the first play frame
      // spawns wave 1 with a single foe.
      synchronized(foes) {

         foes.clear();

      }
      polygon.clear();
      removedFoes.clear();

      waves = 0;

      field.setRange(DIE_RANGE);
      field.setMaxAlphaDelta(LAUNCH_RATE);

      for (Iterator it = foes.iterator(); it.hasNext();) {

         FoeBall ball = (FoeBall)it.next();
         ball.setMoveDistance(FOE_SPEED);
         ball.setMaxAlphaDelta(dropRate);

      }

      FoeBall.enablePolar();

      System.out.println("do play");

      // Forced distance event 20 on slot 0 to open play.
      this.fireEvent(0, EVENT_ID_20, 0, true, false);
      
      trailPoint.copyFrom(field.center);
      
      while (running && loopActive) {

         updateFrame(FOE_SPEED, dropRate);
      
         waitFrame();
         
         // Play ends in the frame where lives reaches 5.
         this.running = running && 5 > lives;
         
      }
      
      this.state = GameState.C_DIE;
      
      this.setState(state);

      this.running = true;

      
      // Tops the foes up to six at speed 4. With three left, three more spawn at indices 0 to 2.
      if ((count = (foeCount - foes.size())) > 0) {
         
         this.spawnFoes(foes, count, 4.0, 0.025);
         
      }
      
      for (Iterator it = foes.iterator(); it.hasNext();) {

         FoeBall ball = (FoeBall)it.next();
         ball.setMoveDistance(4.0);
         ball.setMaxAlphaDelta(0.025);
         ball.circleState = Turn.turnRound;

      }

      // Sized before the loop, because advanceFoeAngles writes into it each frame.
      this.angles = new double[foes.size()];
      
      FoeBall.enablePolar();
      field.setMaxAlphaDelta(0.01);
      field.setTrail(Color.BLACK,250);
      field.step = 0;

      System.out.println("do die");
      
      while (running && loopActive) {
         
         updateFoesAndField();

         this.waitFrame();
         
         double deltaScale;
         // advanceFoeAngles runs every frame because it is the first operand. The stage ends when
         // the largest spacing change is below 0.05, the field is finished, and polygon holds
         // every foe.
         if ((deltaScale = advanceFoeAngles(polygon)) < 0.05 && field.isFinished() && polygon.size() == foes.size()) {
            
            this.running = false;
            
         }
         
      }
      
      this.state = GameState.D_APPROACH;
      
      this.setState(state);

      // Shrinks the shared swatch to 233.
      swatch.setRadius(innerRadius);
      
      this.running = true;
      polygon.clear();
      for (Iterator it = foes.iterator(); it.hasNext();) {

         FoeBall ball = (FoeBall)it.next();
         ball.circleState = Turn.turnRound;

      }
      
      while (running && loopActive) {
         
         System.out.println("<pointypane.approach");
         
         this.updateFoesOnly();
        
         this.waitFrame();
         
         // Ends once every foe's circleState equals polarTurn.
         this.running = running && !allFoesTurned(foes, Turn.polarTurn);
         
      }
      
      this.state = GameState.E_DANCE;
      
      this.setState(state);

      this.running = true;

      int i = 0;

      System.out.println("do dance");
      
      while (running && loopActive) {
         
         this.updateDance();
         
         this.waitFrame();
         
         // Sets running to false on the 201st frame, when i reaches 200.
         this.running = (i++ < this.danceFrames);
         
         FoeBall.advancePolarPhase(DANCE_SPEED);
         
      }

      FoeBall.enablePolar();
      
      this.state = GameState.F_LEAVE;
      
      this.setState(state);
      
      this.running = true;
      
      // RGB (1, 1, 1) with alpha 1 out of 255 makes the trail almost fully transparent.
      field.setTrail(new Color(1,1,1,1),150);
      field.step = 0;
      
      System.out.println("leave starts");
      while (running && loopActive) {
         
         this.updateLeave();
         
         this.waitFrame();
         
      }
      
      // The state is set directly rather than through setState. Id 0 fires with needDelay set, so
      // any hold in holdFrames does not swallow it.
      this.state = GameState.G_RESURRECT;
      
      this.fireEvent(0, EVENT_ID_0, 0, true, true);

      this.running = true;
      
      // Heading 3π/2.
      field.heading = 3.0*Math.PI/2.0;
      field.setTrail(Color.BLUE,250);
      field.step = 0;
      
      System.out.println("resurect starts");

      while (running && loopActive) {
         
         this.updateResurrect();
         
         this.waitFrame();
         
      }
      
      }
      
   }
   
   
   /**
    * Sets the same values that run() resets at the start of each cycle.
    */
   private void resetScores() {
      this.score = 0;
      this.lives = 0;
      this.holdFrames = 0;
      this.bonusCount = 0;
      this.pendingEventId = -1;
   }

   /**
    * Evens out the angular spacing of the foes in polygon. Each foe's angle is unwrapped above its
    * predecessor's, and its successor's above its own. The difference of the two gaps, clamped to
    * ±0.5, is scaled and added to the foe's angle. With foes at 0, 1 and 3 rad, the middle one has
    * gaps 1 and 2, so phaseDiff is 1, clamped to 0.5. Returns the largest unclamped change, or 0
    * when polygon is empty.
    */
   private double advanceFoeAngles(List polygon) {
      
      int size = polygon.size();
      double largestChange = 0.0;
      double limit = 0.5;
      double approachScale = FoeBall.getPaneScale();
      
      for (int i=0; i<size; i++) {

         // Indices wrap around, so the first foe's predecessor is the last one. A single foe is
         // its own neighbour and gets a change of 0.
         int cyclicLeftPrev2 = (i == 0) ? size-1 : i-1;
         int cyclicRightNext2 = (i == size-1) ? 0 : i+1;
         FoeBall prev2 = (FoeBall)polygon.get(cyclicLeftPrev2);
         double prev2Angle = prev2.theta;
         FoeBall foe = (FoeBall)polygon.get(i);
         double a = foe.theta;
         while (a < prev2Angle) {

            a += 2.0*Math.PI;

         }
         double next2Angle = ((FoeBall)polygon.get(cyclicRightNext2)).theta;
         while (next2Angle < a) {

            next2Angle += 2.0*Math.PI;

         }
         double neighbourDiff1 = a - prev2Angle;
         double neighbourDiff2 = next2Angle - a;
         double phaseDiff = neighbourDiff2 - neighbourDiff1;

         largestChange = Math.max(largestChange, Math.abs(phaseDiff));

         if (phaseDiff < -limit) {

            phaseDiff = -limit;
         }

         else if (phaseDiff > limit) {

            phaseDiff = limit;
         }

         assert i < size : "i: " + i + ", size: " + size + ", polSize: " + PointyPane.polygon.size() + ", foeSize: " + foes.size();

         // Results are staged in angles so that every foe in this pass reads the old angles.
         angles[i] = AngleUtil.normalize(a + approachScale * phaseDiff);

      }

      for (int i=0; i<size; i++) {

         FoeBall element = (FoeBall)polygon.get(i);
         element.theta = angles[i];

      }


      return largestChange;   
      
   }
   
   /**
    * Returns true for an empty list.
    */
   private static boolean allFoesTurned(List foes, Turn turn) {
      
      for (Iterator it = foes.iterator(); it.hasNext();) {
         
         FoeBall foe = (FoeBall)it.next();
         if (!foe.circleState.equals(turn)) {
            
            return false;
            
         }
         
      }
      
      return true;
      
   }

   /**
    * While paused, this spins and prints without sleeping or checking loopActive. Otherwise it
    * requests a repaint and sleeps until the next 33 ms mark, so update time counts toward the
    * frame. If the target is 1033 and the clock reads 1010, it sleeps 23 ms. If the clock reads
    * 1050, it does not sleep, and the next target is still 1066.
    */
   private void waitFrame() {

      while (paused) {

         synchronized(this) {

            System.out.println("sleepRepaint, waiting.....");
         }
      
      }
      
      repaint();
      
      nextFrameTime += frameDelay;
      
      long realDelay = nextFrameTime - System.currentTimeMillis();
      if (realDelay > 0) {

         try {

            Thread.sleep(realDelay);

         }

         catch (InterruptedException e) {
         }
      }
      
   }
   
   
   /**
    * Attaching to a frame resumes the game.
    */
   @Override
   public final void attachToFrame(JFrame frame) {
   
      super.attachToFrame(frame);
      this.resumeGame();
   
   }

   @Override
   public final void refresh() {
      this.pauseGame();
   }
   
   /**
    * Sets the flag that waitFrame spins on, and toggles the field's pause, which resumeGame
    * toggles again.
    */
   public final void pauseGame() {
      paused = true;
      field.togglePause();
   
   }
   
   /**
    * The flag is ignored. Any current game thread is stopped by clearing loopActive and joining in
    * 50 ms steps. The frame schedule is then reset to now, and a new thread is started at priority
    * NORM_PRIORITY + 3.
    */
   @Override
   public final void setDocked(boolean flag) {
   
      System.out.println();
      
      
      loopActive = false;
      while (gameThread != null && gameThread.isAlive()) {
   
         try {
            gameThread.join(50);
         } catch (InterruptedException e) {
         }
      
      }
      
      nextFrameTime = System.currentTimeMillis();
      
       gameThread = new Thread(this);
      
      gameThread.setPriority(Thread.NORM_PRIORITY+3);
      loopActive = true;
      gameThread.start();
      
   }
   
   /**
    * Replays the last event of the current slot with force set, though a pending hold still
    * swallows it. Resetting nextFrameTime keeps waitFrame from trying to make up the paused time.
    */
   public final void resumeGame() {
      
      this.fireEvent(currentEventId, executedIds[currentEventId], 0, true, false);
      
      field.togglePause();
      

      paused = false;
      nextFrameTime = System.currentTimeMillis();
      synchronized(this) {
   
      }
   
   }

   /**
    * Valid for indices 0 and 1 only.
    */
   private int getEventId(int ix) {
      
      return executedIds[ix];
      
   }

   /**
    * Builds the same window as createFrame, then stores the controller and creates the pane's own
    * DialogController. It then positions the frame and reports event ids the session lacks before
    * restarting the session. Key and mouse input comes from the frame, not from the pane.
    */
   @Override
   public final void open(SessionController controller, Point location, boolean preserveSession) {
      
      System.out.println("setSession.top, controller: " + controller);
      
      BufferedImage image = ChordIcons.createChordIcon(100);
      frame = new JFrame("Pointy ");
      frame.setIconImage(image);

      final java.util.List actions = new ArrayList();

      actions.add(new PauseAction(this));
      actions.add(new ResumeButton(this));
      actions.add(new SkipStateAction(this));
      actions.add(new ResetAction(this));

      final SectionMenu menu = new SectionMenu("Commands", actions);
      menu.setMnemonic(KeyEvent.VK_A);
      menu.setEnabled(true);

      final JMenuBar menuBar = new JMenuBar();
      menuBar.add(menu);
      frame.setJMenuBar(menuBar);

      frame.setContentPane(this);
      frame.pack();
      
      frame.addKeyListener(new PointyKeyListener(this));
      frame.addMouseListener(this);
      frame.addKeyListener(field);
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.setVisible(true);
      frame.addWindowListener(new PointyPaneWindowListener(this));
      frame.addWindowListener(new ExitOnCloseListener(this));
      
      this.controller = controller;
      this.dialogs = new DialogController(controller);

      this.setLocation(location);
   
      // The result is ignored; checkEvents returns true in every case.
      checkEvents(getSession(), eventIds);
      
      this.dialogs.getSession().restart();
      
   }
   
   
   private DialogController getGameManager() {
      
      return dialogs;
      
   }

   /**
    * Asks the session which ids in the array it lacks and lists them, separated by spaces, in one
    * message. If 6 and 9 are missing, the text ends with "6 9 ". No message appears when nothing
    * is missing.
    */
   private boolean checkEvents(Session session, int[] eventIds) {

      assert session != null : "no session!";
      assert eventIds != null : "No event id array!";
      
      System.out.println("check events, session: " + session + ", eventIdArray. " + eventIds);
      
      List undefList = session.stateEvents.findMissingIds(eventIds);
      StringBuffer undefBuffer = new StringBuffer();
      boolean missing = false;
      for (Iterator it = undefList.iterator(); it.hasNext();) {
         
         Integer id = (Integer)it.next();
         undefBuffer.append(id.intValue()).append(" ");
         missing = true;
         
      }
      
      if (missing) {
         
         this.dialogs.showFormattedMessage(
               null, 
               "The following events id:s are triggered in game " + getName() 
               + ",\nbut undefined in the current session:\n"
               + undefBuffer.toString(), 
               "Undefined events in current session", 
               false);
         
      }
      
      return true;
      
   }

   @Override
   public String getName() {
      
      return "Pointy";
      
   }

   /**
    * Acts only before play. The point is converted to pane coordinates because the listener sits
    * on the frame, whose origin includes the menu bar and insets. A press on the field ends the
    * before-play stage, and a press on the help overlay opens the help dialog.
    */
   @Override
   public void mousePressed(MouseEvent arg0) {
    
      if (state != GameState.A_BEFORE_PLAY) {
         
         return;

      }


      Point point = SwingUtilities.convertPoint(arg0.getComponent(), arg0.getPoint(), this);

      if (field.containsPoint(point,PICK_RANGE * field.getScale())) {

         running = false;
         return;
         
      }
      
      else if (helpPanel.containsPoint(point,PICK_RANGE*helpPanel.getScale())) {
         
         JOptionPane.showMessageDialog(this, HelpOverlay.getHelpText(), "How to play Pointy", JOptionPane.INFORMATION_MESSAGE);
         
         
      }
      
   }
   
   /**
    * When a hold is pending and needDelay is false, the call only uses up one hold frame, and its
    * delay is not added. Otherwise the id plays if forced or different from its slot's last id,
    * and delay is added either way. If slot 1 last played 21, a non-forced 21 does nothing. A
    * forced 4 with delay 50 plays, and the next 50 throttled calls are swallowed.
    */
   private void fireEvent(int player, int eventId, int delay, boolean force, boolean needDelay) {
      
      if (this.holdFrames > 0 && !needDelay) {
         
         this.holdFrames--;
         return;
         
      }
      
      if (force || getEventId(player) != eventId) {
            // ensureTrack creates an event the session lacks, so the id always plays.
            this.controller.ensureTrack(eventId);
            executedIds[player] = eventId;
            this.currentEventId = player;
            System.out.println("PointyPane.executed event id: " + eventId);
            

         
         
      }
      
      holdFrames += delay;

   }

   @Override
   public void mouseClicked(MouseEvent arg0) {

   }

   @Override
   public void mouseEntered(MouseEvent arg0) {

   }

   @Override
   public void mouseExited(MouseEvent arg0) {

   }

   @Override
   public void mouseReleased(MouseEvent arg0) {

   }
   
   /**
    * Size of the static list, shared by all panes.
    */
   public static int getFoeCount() {
      return foes.size();
   }
   
   public static String foesToString() {
      
      return foes.toString();
      
   }

   /**
    * Resuming lets a paused thread leave waitFrame's spin, because that spin does not check
    * loopActive.
    */
   public final void disposeWindow() {
      loopActive = false;
      this.resumeGame();
      frame.dispose();
   }

   private SessionController getController() {
      return controller;
   }

   /**
    * Forwards to the frame, so it needs the frame to exist.
    */
   @Override
   public final void addWindowListener(WindowListener listener) {
      
      frame.addWindowListener(listener);
      
   }

   private void bringToFront() {
      frame.toFront();
   }

   @Override
   public final File getFile() throws IOException {

      File file = new SessionWriter().getFile();
      return file;

   }

   /**
    * Resumes first so a paused thread can leave waitFrame, then waits for the thread to end. The
    * foes are cleared, and setDocked(false) then starts a fresh game thread.
    */
   @Override
   public final void close() {

      if (paused) {

         this.resumeGame();
         
      }
      
      frame.pack();
      loopActive = false;

      try {
         
         while (gameThread != null && gameThread.isAlive()) {
            
            this.gameThread.join(50);
            
         }
         
      }
      catch (InterruptedException ix) {}
      
      assert gameThread == null || !gameThread.isAlive() : "thread still alive";

      foes.clear();
      this.setDocked(false);

   }

   @Override
   public final boolean isDocked() {
      // Returns false in every case.
      return false;
   }
   
   /**
    * The flag is ignored; this always ends the current stage.
    */
   public final void setRunning(boolean flag) {

      this.running = false;

   }

   private int getCurrentEventId() {
      return currentEventId;
   }

   private void setCurrentEventId(int id) {
      this.currentEventId = id;
   }
   
   public static DialogController getDialogControllerOf(PointyPane pane) {
      
      return pane.dialogs;
   }

   public static boolean isStarted(PointyPane pane) {

      return pane.started;
   }

   
}

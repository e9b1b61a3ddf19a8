/*
 * Builds and runs the application's main window: a menu bar of SectionMenu groups filled with
 * MenuAction items, a ClampedMainFrame whose content pane is a MainControlPanel, and a BlockerPane
 * glass pane. showPanel is the central path: every show method builds an ItemListPanel and hands
 * it to showPanel, which enables or disables menus by panel type, swaps the panel into
 * mainPanel.sectionPanel, then packs, shows and raises the frame. showSession registers this
 * object, the status panel and the chain panel as listeners on the loaded session, and
 * clearSession removes the status panel and chain listener again, so the two must pair. Window
 * position and size ratios are read from a "gui" XML node in the constructor and written back in
 * the same shape by saveGuiState. The remaining helpers wrap JOptionPane dialogs, mostly with the
 * frame as their parent.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves as the parent for dialogs through DialogController, and as the MessageHandler and
 * Enableable that other code calls back into.
 */
public class MainFrame extends DialogController implements MessageHandler, Enableable {

	private static String titlePrefix="Zendador: ";
	private static final String NO_SESSION_LABEL = "(No session)";
	/**
	 * Tag and attribute names shared by loadGuiState and saveGuiState; both sides must use the
	 * same names for a saved layout to be restored.
	 */
	private static final String POSITION_TAG = "position";
	private static final String X_ATTR = "x";
	private static final String Y_ATTR = "y";
	private static final String FRAME_HEIGHT_RATIO_TAG = "frame-height-ratio";
	private static final String FRAME_BOUNDS_TAG = "frame-bounds";
	private static final String FRAME_WIDTH_RATIO_TAG = "frame-width-ratio";

	public static Color highlightColor=Color.blue;

	public LogWindow logView;
	public JFrame frame;
	private Border border;
	public JMenuBar menuBar;
	private SectionMenu fileMenu;
	private SectionMenu sessionMenu;
	public SectionMenu orchestraMenu;
	public SectionMenu viewMenu;
	private SectionMenu logMenu;
	private SectionMenu responseMenu;
	private SectionMenu helpMenu;
	private SectionMenu eventMenu;
	private Color selectedColor;
	private Color unselectedColor;
	/**
	 * These ratios go to the float Color constructor, which throws IllegalArgumentException
	 * outside 0.0 to 1.0; the constructor also passes 1 minus the red and green ratios, which stay
	 * in range only while the ratios themselves do.
	 */
	private float redRatio = 1.0f;
	private float greenRatio = 1.0f;
	private float blueRatio = 0f;
	private float alphaRatio = 1.0f;
	private Color fillColor;
	private Color textColor;
	public OpenSessionAction openSessionAction;
	private ExitAction exitAction;
	private KillItAction killItAction;
	private GlobalSettingsAction globalSettingsAction;
	public StateAction stateAction;
	private EditTuneMenu editTuneMenu;
	private CoupleAction coupleAction;
	private AllNotesOffAction allNotesOffAction;
	private RecordAction recordAction;
	/**
	 * Starts as inside; when it is floating, showSession makes the secondary frame visible.
	 */
	public PlacementMode placementMode;
	public JFrame secondaryFrame;
	/**
	 * Stored by showPanel so that refreshPanel can replay the same choice when it re-shows the
	 * current view.
	 */
	private boolean useMainTitle;
	private InsideTransportListener sessionTask;
	private FloatingTransportListener noteTask;
	private NoneTransportListener tuneTask;
	public MainControlPanel mainPanel;
	public SaveStateAction saveStateAction;
	/**
	 * Last panel passed to showPanel; showPlayView checks it to skip rebuilding a slider view that
	 * is already shown.
	 */
	public ItemListPanel currentPanel;
	public Workbench workbench;
	private SectionMenu logTool;
	public ThemeView themeView;

	/**
	 * Called at the end of showSession; clearSession passes null to the same themeView.applyState.
	 */
	private void applyTheme(SessionSettings themes) {
		themeView.applyState(themes);
	}
	/**
	 * Holds the play and record actions and is handed to the workbench in the constructor.
	 */
	private List sessionListeners;
	/**
	 * The hook lists are filled only through the add*Hook methods; showPlayView passes
	 * enabledHooks to showPanel to be enabled and activeHooks to be disabled, and showSession
	 * enables every frozenHooks entry.
	 */
	public List enabledHooks;
	public List disabledHooks;
	public List activeHooks;
	public List stoppedHooks;
	public List frozenHooks;
	public List loopHooks;
	public List midiHooks;
	public List channelHooks;
	public BlockerPane glassPane;
	/**
	 * Created lazily by getContentInsets.
	 */
	private Insets contentInsets;
	public StatusPanel statusPanel;
	private int insetTop;
	private int insetLeft;
	private SectionMenu tuneEditMenu;
	/**
	 * Set by onStatusChange and closed by onClose.
	 */
	private ProgressMonitorDialog progressTask;
	private PlayAction playAction;

	public BlockerPane getBlocker() {
		return glassPane;
	}

	/**
	 * Entry for the play/record shortcut: true runs recordAction, false runs playAction, and with
	 * no session loaded only a console message is printed.
	 */
	public void triggerTool(boolean record) {
		if (workbench.session == null) {
			System.out.println("no session");
			return;
		}
		if (record) {
			recordAction.execute();
			return;
		}
		playAction.execute();
	}

	private List getSessionListeners() {
		return sessionListeners;
	}

	/**
	 * Order matters here: the actions come first, the menus are built from them, then the frame is
	 * created hidden, saved GUI state is read, and mainPanel is installed before setMaxSize, which
	 * calls mainPanel.invalidate.
	 */
	public MainFrame(Workbench session2_,
			Node globalNode) {
		super(session2_);
		new Color(redRatio,greenRatio,0f,alphaRatio);
		new Color(1f - redRatio,1f - greenRatio,1f,alphaRatio);
		placementMode = PlacementMode.inside;
		sessionListeners = new ArrayList();
		enabledHooks = new ArrayList();
		disabledHooks = new ArrayList();
		activeHooks = new ArrayList();
		stoppedHooks = new ArrayList();
		frozenHooks = new ArrayList();
		loopHooks = new ArrayList();
		midiHooks = new ArrayList();
		channelHooks = new ArrayList();
		// Default of 90% of the screen in each direction; loadGuiState replaces them when saved
		// values parse, and setMaxSize at the end of the constructor applies whichever values are
		// current.
		scaleX = 0.9f;
		scaleY = 0.9f;
		this.playAction = new PlayAction();

		// Static registration with MenuAction happens before the menu actions below are built.
		MenuAction.setApplication(this);
		this.workbench=session2_;
		BorderFactory.createEmptyBorder(5,5,5,5);
		menuBar=new JMenuBar();
		MenuAction.setSession(this.workbench);
		{
			// The same list h1 is cleared and refilled before each SectionMenu is built, so the
			// list contents at each SectionMenu call decide that menu's items.
			java.util.List h1=new ArrayList();
			{
				h1.add(new NewSessionAction());
				openSessionAction=new OpenSessionAction();
				h1.add(openSessionAction);
				h1.add(new SaveAction());
				h1.add(new SaveAsAction());
				new KillItAction();
				h1.add(exitAction=new ExitAction());
				fileMenu=new SectionMenu("File",h1);
				fileMenu.setMnemonic('F');

				{
					h1.clear();
					h1.add(new MidiOutConnectionsAction());
					h1.add(new NewTuneAction());
					h1.add(editTuneMenu=new EditTuneMenu());
					h1.add(new SortTunesAction());
					h1.add(new SessionSettingsAction());
					sessionMenu=new SectionMenu("Session edit",h1);
					sessionMenu.setMnemonic('E');
				}
				{
					h1.clear();
					logTool=new DummyMenu("State Ctrl");
					logTool.setMnemonic('C');
					h1.clear();
					h1.add(new NewEventAction());
					h1.add(new DeleteEventAction());
					h1.add(new ClearAllAction());
					h1.add(new SortByIdAction());
					h1.add(new RemoteMidiAssignAction());
					h1.add(new ClearSelectedAction("Remove current remote midi note-on control"));
					h1.add(new ClearMappingsAction("Remove all remote midi note-on controls"));
					h1.add(new NamedAction("EventChain"));
					h1.add(new ResetHitCountAction());
					eventMenu=new SectionMenu("Event", h1);
					eventMenu.setMnemonic('V');
				}
				{
					h1.clear();
					saveStateAction=new SaveStateAction();
					h1.add(saveStateAction);
					coupleAction=new CoupleAction();
					h1.add(coupleAction);
					h1.add(new NormalizeAction());
					h1.add(new MergeSectionsAction());
					h1.add(new SplitSectionAction());
					responseMenu=new SectionMenu("Response",h1);
					responseMenu.setMnemonic('R');
				}
				{
					h1.clear();
					h1.add(new ClearLogAction());
					h1.add(new SaveLogAction());
					logMenu=new SectionMenu("Log",h1);
					logMenu.setMnemonic('L');
				}
				SectionMenu toolsMenu;
				{
					h1.clear();
					h1.add(new ExploreMidiOutAction());
					h1.add(new ExploreMidiInAction());
					h1.add(new ExploreMidiFileAction());
					toolsMenu = new SectionMenu("Tools", h1);
					toolsMenu.setMnemonic('T');
					{
						h1.clear();
						{
							// Only playAction and recordAction are in sessionListeners when the
							// list is handed to the workbench at the next step.
							sessionListeners.add(this.playAction);
							h1.add(playAction);
							h1.add(allNotesOffAction=new AllNotesOffAction());
							recordAction = new RecordAction();
							sessionListeners.add(recordAction);
							h1.add(recordAction);
							session2_.addListeners(sessionListeners);
							// debugging actions only outside release builds
							if(!Environment.debugLogging){
								h1.add(new DumpStatesAction());
								h1.add(new PrintHeaviestSccTreeAction());
								h1.add(new PrintHeaviestPositionTreesAction());
							}
							orchestraMenu=new SectionMenu("Orchestra", h1);
							orchestraMenu.setMnemonic('O');
							orchestraMenu.getBackground();
							orchestraMenu.getForeground();
							orchestraMenu.setOpaque(true);
						}
						h1.clear();
						{
							h1.add(new DeleteAction());
							h1.add(new ClearSliderControllerAction());
							h1.add(new IncludeAllAction());
							h1.add(new ExcludeAllAction());
							h1.add(new AddPartMenuAction());
							h1.add(new ReloadTrackAction());
							h1.add(new RemovePartAction2());
							h1.add(new PrintPcvAction());
							tuneEditMenu = new SectionMenu("Tune edit",h1);
							tuneEditMenu.setMnemonic('E');
						}
						h1.clear();
						h1.add(stateAction=new StateAction());
						h1.add(new OrchestraAction());
						h1.add(new LogAction());
						{
							// The theme view is an item of the View menu and also receives session
							// themes through applyTheme and applyState.
							themeView = new ThemeView();
						}
						h1.add(themeView);
						{
							globalSettingsAction = new GlobalSettingsAction();
						}
						h1.add(globalSettingsAction);
						viewMenu = new SectionMenu("View",h1);
						viewMenu.setMnemonic('V');
					}
				}
				{
					h1.clear();
					h1.add(new QuickStartAction());
					// File.toURI resolves the relative name against the current working directory,
					// so the manual is looked up next to where the program was started.
					h1.add(new UrlAction("User manual", new File("manual.html").toURI().toString(),'M'));
					h1.add(new UrlAction("Zendador home page", "http://www.product-home.example",'M'));
					h1.add(new UrlAction("LoopMIDI home page","http://www.virtual-midi.example/software/loopmidi.html",'L'));
					h1.add(new UrlAction("Java home page","http://java.com/",'J'));
					{
						h1.add(new LicenceAgreementAction());
						h1.add(new AboutAction());
					}
					helpMenu = new SectionMenu("Help",h1);
					helpMenu.setMnemonic('H');
				}
				// The order of these calls sets the left-to-right order of the menus in the bar.
				menuBar.add(fileMenu);
				menuBar.add(sessionMenu);
				menuBar.add(viewMenu);
				menuBar.add(orchestraMenu);
				menuBar.add(eventMenu);
				menuBar.add(responseMenu);
				menuBar.add(logMenu);
				menuBar.add(toolsMenu);
				menuBar.add(tuneEditMenu);
				menuBar.add(helpMenu);
			}
		}
		{
			logView=new LogWindow();
		}
		{
			{
				// The frame stays hidden until the first showPanel call, and setParent passes it
				// to DialogController.
				frame=createMainFrame();
				frame.setVisible(false);
				setParent(frame);
			}
			// blockWindows and unblockWindows show and hide this glass pane over the frame's
			// content.
			glassPane=new BlockerPane();{
				frame.setGlassPane(glassPane);
			}
			frame.setIconImage(Workbench.createIcon());
			// defaultCursor is the frame's cursor at construction; onClose puts it back.
			busyCursor=new Cursor(Cursor.WAIT_CURSOR);
			defaultCursor=frame.getCursor();{
				frame.setLocation(0,0);{
					frame.setJMenuBar(menuBar);{
						// Closing the window does nothing on its own; the WindowCloseAdapter
						// decides what happens.
						frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);{
							frame.addWindowListener(new WindowCloseAdapter(this));{
								// Runs after setLocation(0,0) so a saved position overrides it,
								// and before setMaxSize so saved ratios are the ones applied.
								loadGuiState(globalNode);{
									KeyShortcutDispatcher dispatcher;
									KeyboardFocusManager fm;
									{
										// The dispatcher is added to the global
										// KeyboardFocusManager, so it receives key events before
										// they reach the focused component, in every window of the
										// application.
										dispatcher=new KeyShortcutDispatcher(this);{
											fm=KeyboardFocusManager.getCurrentKeyboardFocusManager();{
												fm.addKeyEventDispatcher(dispatcher);
												{
													mainPanel=new MainControlPanel(playAction,recordAction,this,workbench);
													{
														frame.setContentPane(mainPanel);{
															setMaxSize(scaleX,scaleY);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Returns early on a null node or when there is no "gui" child, leaving position (0,0) and the
	 * default ratios. A position that fails to parse is ignored. For the bounds, height is set
	 * before width is parsed, so a bad width still keeps a good height; a saved ratio of "85"
	 * passes through setScaleY and becomes 0.85.
	 */
	private void loadGuiState(Node globalNode) {
		if(globalNode==null){
			return;
		}
		Node child=XmlUtil.getChild(globalNode, "gui");
		if(child!=null){
			new LookAndFeelComboModel(frame);
			LookAndFeelComboModel.loadFromXml(child);
		}else{
			return;
		}
		Node ourNode;
		// ourNode keeps the "gui" node so the bounds lookup below searches the same parent as the
		// position lookup.
		child = XmlUtil.getChild(ourNode=child, "position");{
			if(child!=null){
				{
					String x=XmlUtil.getAttribute(child,X_ATTR);{
						String y=XmlUtil.getAttribute(child,Y_ATTR);{
							try{
								int xCoord=Integer.parseInt(x);{
									int yCoord;yCoord=Integer.parseInt(y);{
										frame.setLocation(xCoord,yCoord);
									}
								}
							}
							catch(Exception ex){}
						}
					}
				}
			}
		}
		child=XmlUtil.getChild(ourNode,FRAME_BOUNDS_TAG);
		try{
			// A missing bounds node or attribute makes the parse throw, and the catch leaves the
			// ratio values that were already in place.
			float ratioHeight=Float.parseFloat(XmlUtil.getAttribute(child, FRAME_HEIGHT_RATIO_TAG));{
				this.setScaleY(ratioHeight);{
					float ratioWidth=Float.parseFloat(XmlUtil.getAttribute(child, FRAME_WIDTH_RATIO_TAG));{
						this.setScaleX(ratioWidth);
					}
				}
			}
		}
		catch(Exception ex){}
	}
	/**
	 * The initial title is the same text composeTitle builds with no session, the session-name
	 * flag set and a null message.
	 */
	private JFrame createMainFrame(){return new ClampedMainFrame(this, "Zendador: (No session)");}
	private void setSession(Workbench workbench) {this.workbench=workbench;}

	/**
	 * Switches the three transport actions together.
	 */
	private void setEditingEnabled(boolean b) {
		this.playAction.setEnabled(b);
		this.allNotesOffAction.setEnabled(b);
		this.recordAction.setEnabled(b);
	}
	/**
	 * Size of the default screen in pixels, as reported by the AWT Toolkit.
	 */
	private static Dimension getScreenSize() {
		Toolkit k;
		Dimension screen;
		screen = (k = Toolkit.getDefaultToolkit()).getScreenSize();
		Dimension screenSize = screen;
		return screenSize;
	}
	/**
	 * Menu actions in enabled are switched on and those in disabled switched off, and a null list
	 * is skipped. adjustMenu2 only chooses whether composeTitle includes the session name, and
	 * overwrite2 false keeps the current title. The section panel is then rebuilt to hold just the
	 * new panel in a single grid cell that fills both directions, wrapped in a scroll pane when
	 * requested, before the frame is packed, shown and raised.
	 */
	public void showPanel(String title, boolean overwrite2, boolean adjustMenu2, JMenuBar menuBar2, ItemListPanel panel,
			boolean useMainTitle2, List enabled, List disabled,
			boolean useScrollPane) {
		if (enabled != null) {
			for (MenuAction item : (List<MenuAction>) enabled) {
				item.setEnabled(true);
			}
		}
		if (disabled != null) {
			for (MenuAction item : (List<MenuAction>) disabled) {
				item.setEnabled(false);
			}
		}
		ItemListPanel old;
		currentPanel = panel;
		// The view mainPanel reports as current is refreshed before it is replaced.
		if ((old = mainPanel.getCurrentView()) != null) {
			old.refresh();
		}
		boolean hasSession = workbench.session != null;
		// Response and Event menus are enabled only for a StateSliderPanel, Log only when the
		// panel is logView itself, Tune edit only for a TrackEditorPanel, and Orchestra and
		// Session edit follow whether a session is loaded.
		responseMenu.setEnabled(mainPanel != null && panel instanceof StateSliderPanel);
		{
			logMenu.setEnabled(logView != null && panel == logView);
			orchestraMenu.setEnabled(hasSession);
			sessionMenu.setEnabled(hasSession);
			eventMenu.setEnabled(panel instanceof StateSliderPanel);
			// Listeners registered on MenuRegistry.state are told whether the slider view is the
			// one being shown.
			MenuRegistry.state.fire(panel instanceof StateSliderPanel);
			viewMenu.setEnabled(true);
			tuneEditMenu.setEnabled(panel instanceof TrackEditorPanel);
		}
		if (overwrite2) {
			this.setTitle(composeTitle(title, adjustMenu2));
		}
		frame.setJMenuBar(menuBar2);
		useMainTitle = useMainTitle2;
		{
			mainPanel.sectionPanel.removeAll();
			mainPanel.sectionPanel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.gridy = 0;
			c.gridx = 0;
			c.weighty = 1.0;
			c.weightx = 1.0;
			if (useScrollPane) {
				JScrollPane pane = new JScrollPane(panel);
				mainPanel.sectionPanel.add(pane, c);
			} else {
				mainPanel.sectionPanel.add(panel, c);
			}
			// The panel is attached before pack, so the frame is sized to the new content.
			panel.attachToFrame(frame);
			frame.pack();
			frame.setVisible(true);
			frame.toFront();
		}
	}
	/**
	 * With a session in folder "jazz", withSessionName true and message "Log", this gives
	 * "Zendador - jazz - Log". Without the session name it gives "Zendador - Log". A null message
	 * adds nothing.
	 */
	private String composeTitle(String userMessage, boolean withSessionName) {
		// The prefix depends on whether a session exists, not on withSessionName: with no session,
		// false and "Log" the result is "Zendador: Log".
		String title = workbench.session == null ? "Zendador: " : "Zendador - ";
		if (withSessionName) {
			if (workbench.session != null) {
				title = title + workbench.session.directory.getName();
			} else {
				title = title + NO_SESSION_LABEL;
			}
		}
		if (userMessage != null) {
			if (withSessionName) {
				title = title + " - ";
			}
			title = title + userMessage;
		}
		return title;
	}
	/**
	 * Re-shows the current view with the current title and menu bar; overwrite false keeps the
	 * title, and no menu actions are toggled.
	 */
	public void refreshPanel() {
		ItemListPanel view = mainPanel.getCurrentView();
		Environment.mainWindow.showPanel(frame.getTitle(),false, false,frame.getJMenuBar(), view, useMainTitle, null,null,true);
	}
	/**
	 * Shows the PlayerPanel under the title "Orchestra" with the session name included.
	 */
	@Override
	public void reportError() {
		PlayerPanel panel;
		panel=new PlayerPanel(this, workbench,false);
		viewMenu.setEnabled(true);
		showPanel("Orchestra",true, true, menuBar, panel, true, null, null,true);{
			// A null tune resets every tune row to the default background.
			updateTuneColors(null);
		}
	}
	/**
	 * Shows the global settings tabs; the title "Global settings" leaves out the session name.
	 */
	@Override
	public void handleError(){
		TabbedSettingsPanel settings;
		settings=new TabbedSettingsPanel(this,frame,workbench);{
			showPanel("Global settings", true, false,menuBar, settings,true,null,null,true);{
				updateTuneColors(null);
			}
		}
	}
	public void showHistoryPanel() {
		AboutPanel about;
		about=new AboutPanel(this);{
			// A null message with the session-name flag set gives only the prefix and the session
			// name, for example "Zendador - jazz".
			showPanel(null, true,true,menuBar, about,false,null,null,true);
		}
	}
	/**
	 * The dialog is queued with invokeLater, so callers off the event dispatch thread can use it,
	 * and it appears after pending events are processed.
	 */
	public void showErrorLater(final String title,final String message) {
		SwingUtilities.invokeLater(
				new ErrorDialogTask(this,this,title, message)
		);
	}
	/**
	 * Opens "mai.jar" relative to the working directory. If opening throws IOException,
	 * Environment.mainJar keeps the previous jar, which stays open; otherwise the previous jar is
	 * closed only after the new one is in place.
	 */
	public void showLicense() throws IOException {
		{
			JarFile previousJar=Environment.mainJar;
			Environment.mainJar=new JarFile("mai.jar");{
				if(previousJar!=null){
					previousJar.close();
				}
				JarFileTab source;
				source=new JarFileTab(this, Environment.mainJar, "License_agreement.txt");
				showPanel("License agreement", true,false,menuBar, source,false,null,null,true);{
					updateTuneColors(null);
				}
			}
		}
	}
	public void showLog()  {
		showPanel("Log", true,true,menuBar, logView, false,null,null,true);{
			updateTuneColors(null);
		}
	}
	/**
	 * Hands the tune list to the Edit Tune submenu.
	 */
	public void updateEventList(List tunes) {editTuneMenu.refreshTunes(tunes);}
	/**
	 * Does nothing when a slider view is already current and forcePanel is false. Otherwise a new
	 * StateSliderPanel is built. Adding menus that are already in the bar moves them to the end,
	 * so after this the order is File, Session edit, Event, Response, Log, Tools, Tune edit,
	 * Orchestra, View, Help.
	 */
	public void showPlayView(final boolean forcePanel) {
		if(currentPanel instanceof StateSliderPanel && ! forcePanel){
		}
		else{
			StateSliderPanel slider;
			{
				slider=new StateSliderPanel(workbench);
				responseMenu.setEnabled(true);
				eventMenu.setEnabled(true);
				menuBar.add(orchestraMenu);
				menuBar.add(viewMenu);
				menuBar.add(helpMenu);
				frame.setJMenuBar(menuBar);
				// A non-null empty message still gets the separator, so with session "jazz" the
				// title becomes "Zendador - jazz - ".
				showPanel("",true, true, menuBar, slider,true,enabledHooks,activeHooks,true);
				updateTuneColors(null);
			}
		}
	}
	public Workbench getSessionHolder() {return workbench;}
	/**
	 * Prints the number of key listeners on the given frame and then each listener's toString.
	 */
	private static void dumpKeyListeners(JFrame mainWindow) {
		{
			KeyListener[] listeners=mainWindow.getKeyListeners();
			{
				new KeyEvent(mainWindow,0,0,0,0,'a');{
					System.out.println("main frame has "+listeners.length+" key listeners");
				}
			}
			KeyListener[] listeners2=listeners;{
				int len4=listeners2.length;
				for(int i=0;i<len4;i++){
					KeyListener lst=listeners2[i];{
						System.out.println(lst.toString());
					}
				}
			}
		}
	}
	public ItemListPanel getCurrentPanel() {return currentPanel;}
	public JFrame getFrame() {return frame;}
	public Session getSessionData() {return workbench.session;}
	/**
	 * Prints the class name of each key listener on the main frame.
	 */
	public void logKeyListeners() {
		{
			KeyListener [] listeners = getFrame().getKeyListeners();
			{
				KeyListener [] listeners2 = listeners;{
					int len = listeners2.length;
					for (int i = 0; i < len; i++) {
						KeyListener l = listeners2[i];{
							System.out.println("MainFrame keyListener: " + l.getClass().getName());
						}
					}
				}
			}
		}
	}
	/**
	 * With no sections a new ComparableSet named after title is returned without asking; otherwise
	 * a list dialog is shown and cancelling falls back to the first section. The chosen object is
	 * cast, so every element of sections must be a ComparableSet.
	 */
	private ComparableSet askSection(Object[] sections,String title) {
		Object next;
		if(sections.length==0){
			next=new ComparableSet(title);
		}
		else{
			next = JOptionPane.showInputDialog(frame, "Select section/block for " + title, "Select section/block", JOptionPane.PLAIN_MESSAGE, null, sections, null);{
				if(next==null){
					next = sections[0];
				}
			}
		}
		return (ComparableSet)next;
	}
	public void packFrame() {frame.pack();}
	private void setContentPanel(MainControlPanel controlPanel) {frame.setContentPane(controlPanel);}
	public MainControlPanel getMainPanel() {return mainPanel;}
	/**
	 * Repeats the dialog until it is confirmed with a valid selection or dismissed. For MERGE, OK
	 * with zero or one section selected adds a "Select at least two sections" label at grid row 2
	 * and shows the dialog again. Cancel or closing clears the selections, and the panel is
	 * returned in every case so the caller reads the choice from it.
	 */
	public SectionSelectPanel showSplitMergeDialog(final StateRampEvent themeEvent, OperationType what, final ColorStore themePanel2) {
		String dialogTitle = null;
		final OperationType final_what = what;
		final SectionSelectPanel panel = new SectionSelectPanel(themeEvent, what, themePanel2);
		{
			switch (what) {
			case SPLIT:dialogTitle = "Split single section";break;
			case MERGE: dialogTitle = "Merge sections";break;
			case ADVANCED: dialogTitle = "Advanced edit";break;
			default: assert false;
			}
			boolean applyChoices = false;
			while (!applyChoices) {
				int choice=JOptionPane.showOptionDialog(frame, panel, dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);{
				switch (choice) {
				case JOptionPane.OK_OPTION:
					if (!(final_what.equals(OperationType.MERGE) && panel.countSelected() <= 1)) {
						applyChoices = true;
					} else {
						GridBagConstraints c;
						JLabel warn = new JLabel("Select at least two sections");{
							c = new GridBagConstraints();{
								c.gridx = 0;
								c.gridy = 2;
								panel.add(warn, c);
							}
						}
					}
					break;
				default:
					panel.clearSelections();
					applyChoices = true;
				}
				}

			}
			return panel;
		}
	}
	/**
	 * Only Cancel gives ABORT; OK and closing the dialog (CLOSED_OPTION, -1) both give AVARAGE.
	 */
	private MergeTargetChoice askMergeTargets(int sections) {
		final String q1;
		String q2;
		int a;
		MergeTargetChoice result;
		q1 = "The given set of players spans " + sections + " sections in the current event.\n"
				+ "Targets in the new section will be the avarage of those in the covered sections."
				+ "\nOld remaining sections will be left unchanged.\nChoose 'OK' to confirm or 'Cancel' to abort.";
		q2 = "Merge target values in new section?";
		a = JOptionPane.showOptionDialog(frame, q1, q2, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);{
			result = MergeTargetChoice.AVARAGE;
			if (a == JOptionPane.CANCEL_OPTION) {
				result = MergeTargetChoice.ABORT;
			}
			return result;
		}
	}
	/**
	 * Each of these texts must match a menu item label exactly, or the assert fails; all five are
	 * enabled only while currentEvent is not null.
	 */
	public void updateMenuItems(StateRampEvent currentEvent) {
		Set h2=new TreeSet();{
			h2.add("Save state to current event");{
				h2.add("Delete current event");{
					h2.add("Merge sections");{
						h2.add("Split section");{
							h2.add("Clear all");{
								for(String name:(Set<String>)h2){
									JMenuItem item=findMenuItem(name);
									assert item!=null:"No such menuItem: "+name;
									item.setEnabled(currentEvent!=null);
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Searches the menus left to right and returns the first item whose text matches, or null.
	 */
	private JMenuItem findMenuItem(String name) {
		JMenuItem r;
		int count;
		JMenuBar bar;
		bar=menuBar;
		{
			count=bar.getMenuCount();{
				for(int i=0;i<count;i++){
					if((r=findSubMenuItem(bar.getMenu(i),name))!=null){
						return r;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Depth-first match on the exact label text. A JMenu reports its popup menu as its
	 * sub-element, so the JPopupMenu branch is what reaches the items inside each menu.
	 */
	private JMenuItem findSubMenuItem(JMenuItem menu,String name) {
		JMenuItem menu2;
		if(menu.getText().equals(name)){
			return menu;
		}
		MenuElement[] subs=menu.getSubElements();{
			for(int i=0;i<subs.length;i++){
				if(subs[i] instanceof JMenuItem){
					if((menu2=findSubMenuItem((JMenuItem)(subs[i]),name))!=null){
						return menu2;
					}
				}
				else if(subs[i] instanceof JPopupMenu){
					for(MenuElement e:((JPopupMenu)(subs[i])).getSubElements()){
						JMenuItem subItem;
						if((e instanceof JMenuItem) && (subItem=findSubMenuItem((JMenuItem)e,name))!=null){
							return subItem;
						}
					}
				}
			}
		}
		return null;
	}
	public JMenuBar getMenuBar() {
		return menuBar;
	}
	/**
	 * Each call replaces progressTask with a new dialog, and onClose closes only the latest one.
	 */
	@Override
	public void onStatusChange(final String message) { progressTask = new ProgressMonitorDialog(null,null,true); }
	/**
	 * Puts back the cursor saved at construction and closes the progress dialog if one was opened.
	 */
	@Override
	public void onClose() {
		frame.setCursor(defaultCursor);
		if(progressTask!=null){
			progressTask.close();
		}
	}
	/**
	 * statusPanel is only created by createStatusPanel, so that must have run before a session
	 * is shown. The generator check keeps statusPanel from being registered twice across
	 * sessions.
	 */
	public void showSession(SessionSettings session) {
		frame.setTitle("Zendador - " + session.directory.getName());
		coupleAction.coupleItem.setSelected(session.slidersCoupled);
		stateAction.setEnabled(true);
		this.updateEventList(session.themes.themes);
		// In floating mode secondaryFrame must already exist, since it is shown here.
		if(this.placementMode==PlacementMode.floating){
			Environment.mainWindow.secondaryFrame.setVisible(true);
		}
		for(MenuAction hook:(List<MenuAction>)this.frozenHooks){
			hook.setEnabled(true);
		}
		MenuRegistry.sessionLoad.fire(true);
		mainPanel.setTunes(this.getSessionData().themes.themes);
		// true forces a new slider view even if one is showing, so it reflects the new session.
		showPlayView(true);
		// Enables or disables the event menu items according to the workbench's selected event.
		updateMenuItems(Environment.mainWindow.workbench.getSelectedEvent());
		this.applyTheme(session);
		session.listeners.add(this);
		this.statusPanel.clearLabels();
		Context gen=this.getSessionData().producer.producer;
		TcsGenerator generator = gen.tcs;
		if(!generator.listeners.contains(this.statusPanel)){
			generator.listeners.add(this.statusPanel);
		}
		ChainRunPanel player=mainPanel.tuneDetailPanel;
		// clearSession removes this same listener from the event chains.
		workbench.getEventChains().addListener(player);
		setControlsEnabled(true);
		// After the controls are enabled, so the chain's Run button stays disabled on an empty chain.
		player.updateState();
	}
	public static void showPlainMessage(Component parent,Object message,String title){JOptionPane.showMessageDialog(parent, message, title, JOptionPane.PLAIN_MESSAGE);}
	/**
	 * Returns null when the user cancels.
	 */
	public String askInput(Object message,String title) {
		return 
				JOptionPane.showInputDialog(frame, message, title, JOptionPane.QUESTION_MESSAGE);
	}
	/**
	 * A null parent falls back to the frame. Returns 0 when Close is pressed and -1 when the
	 * dialog is closed.
	 */
	public int showCloseDialog(Component parent,Object panel,String title) {
		Object [] options = { "Close" };
		String initialValue="Close";{
			int selectedValue;
			if(parent==null){
				parent=frame;
			}
			selectedValue = JOptionPane.showOptionDialog(parent,panel,title,JOptionPane.OK_OPTION,JOptionPane.PLAIN_MESSAGE,null,options,initialValue); {
				return selectedValue;
			}
		}
	}
	/**
	 * YES_OPTION and OK_OPTION are both 0, so Yes returns true; No or closing the dialog returns
	 * false.
	 */
	public boolean confirmAction(String text, String title2) {
		int selected = JOptionPane.showConfirmDialog(frame, text, title2, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);{
			if (selected == JOptionPane.OK_OPTION) {
				return true;
			}
			return false;
		}
	}
	/**
	 * Returns the chosen element of choices, or null on cancel.
	 */
	public Object askInputWithChoices(Object prompt,String title,final Object[] choices, Object defaultChoice) {
		Object value;
		value = JOptionPane.showInputDialog(frame, prompt, title, JOptionPane.QUESTION_MESSAGE, null, choices, defaultChoice);{
			return value;
		}
	}
	/**
	 * Returns the index of the chosen option in options, or -1 if the dialog is closed.
	 */
	@Override
	public int handle(Object panel,String title,String [] options) {
		Object initialValue=null;
		int v = JOptionPane.showOptionDialog(frame, panel, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
				null, options, initialValue);{
			return v;
		}
	}
	public void addEnabledHook(MenuAction menuAction) {enabledHooks.add(menuAction);}
	public void addDisabledHook(MenuAction menuAction) {disabledHooks.add(menuAction);}
	public void addActiveHook(MenuAction menuAction) {activeHooks.add(menuAction);}
	public void addStoppedHook(MenuAction menuAction) {stoppedHooks.add(menuAction);}
	public void addFrozenHook(MenuAction menuAction) {frozenHooks.add(menuAction);}
	public void addLoopHook(MenuAction menuAction) {loopHooks.add(menuAction);}
	/**
	 * Writes the "gui" node that loadGuiState reads: look-and-feel data, a position element with
	 * integer x and y, and a bounds element with the width and height ratios. The ratios are
	 * written as double strings and read back with Float.parseFloat.
	 */
	public void saveGuiState(Document doc, Element child) {
		Element guiNode;
		child.appendChild(guiNode=doc.createElement("gui"));{
			LookAndFeelComboModel.saveToXml(doc,guiNode);{
				Element ourNode=doc.createElement(POSITION_TAG);
				guiNode.appendChild(ourNode);{
					ourNode.setAttribute(X_ATTR, Integer.toString(this.frame.getLocation().x));{
						ourNode.setAttribute(Y_ATTR, Integer.toString(this.frame.getLocation().y));{
							ourNode=doc.createElement(FRAME_BOUNDS_TAG);
							guiNode.appendChild(ourNode);{
								ourNode.setAttribute(FRAME_WIDTH_RATIO_TAG, Double.toString(this.scaleX));{
									ourNode.setAttribute(FRAME_HEIGHT_RATIO_TAG, Double.toString(this.scaleY));
								}
							}
						}
					}
				}
			}
		}
	}
	public void addMidiHook(MenuAction menuAction) {midiHooks.add(menuAction);}
	public void addChannelHook(MenuAction menuAction) {channelHooks.add(menuAction);}
	/**
	 * Returns the raw JOptionPane code, YES_OPTION, NO_OPTION or CLOSED_OPTION.
	 */
	public int askYesNo(String question, String title2) {
		int selected = JOptionPane.showConfirmDialog(frame, question, title2, JOptionPane.YES_NO_OPTION);{
			return selected;
		}
	}
	@Override
	public void report(String message) {
		showInfo(message, "Fatal zendador error");
	}
	public void applyState(SessionSettings appData) {themeView.applyState(appData);}
	/**
	 * Undoes the registrations made in showSession. The session must still be set, because the
	 * generator is reached through getSessionData.
	 */
	public void clearSession() {
		themeView.applyState(null);
		MenuRegistry.sessionClose.fire(true);
		NumericField.clearInstances();{
			ChainRunPanel p=mainPanel.tuneDetailPanel;{
				(p.app.getEventChains()).removeListener(p);{
					Context gen=this.getSessionData().producer.producer;{
						TcsGenerator generator = gen.tcs;{
							generator.listeners.remove(this.statusPanel);
						}
					}
				}
			}
		}
	}
	/**
	 * Top-right corner of the frame on screen: a frame at (100,50) that is 800 wide gives
	 * (900,50).
	 */
	public Point getRightEdge() {
		java.awt.Point loc;
		loc=frame.getLocation();{
			Dimension size=frame.getSize();{
				Point p=new Point((int)(loc.x+size.getWidth()),loc.y);{
					return p;
				}
			}
		}
	}
	public void showSessionSettings() {
		{
			SessionSettingsPanel settings;
			settings=new SessionSettingsPanel(workbench,this);{
				showPanel("Session settings",true,true,menuBar,settings,true,null,null,true);{
					updateTuneColors(null);
				}
			}
		}
	}
	/**
	 * Shows a single Close button and ignores which way the dialog ended.
	 */
	public void showInfoDialog(Object message,String title) {
		String[] options = { "Close" };{
			JOptionPane.showOptionDialog(
					frame,
					message,
					title,
					JOptionPane.OK_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null,
					options,
					"Close");
		}
	}
	/**
	 * Prefers the session's "midi" folder, creating it if missing, and falls back to
	 * sessionDirectory when it still does not exist. Only .mid and .midi files in either case are
	 * listed. Returns the canonical form of the approved file, or null when the dialog is
	 * cancelled.
	 */
	public File chooseMidiFile(final String tuneName,File sessionDirectory) {
		File d;
		d=new File(sessionDirectory,"midi");{
			String title="Choose midi file for "+"new tune";{
				if(!d.exists()){
					try{
						d.mkdirs();
					}
					catch(Exception ex){}
				}
				File d2=sessionDirectory;
				if(d.exists()){
					d2=d;
				}
				SafeFileChooser chooser;
				{
					chooser=new SafeFileChooser(d2);{
						chooser.setDialogType(SafeFileChooser.OPEN_DIALOG);{
							chooser.setApproveButtonText("Choose midi file");{
								chooser.setApproveButtonToolTipText(title);{
									chooser.updateUI();{
										ExtensionFileFilter filter;
										filter=new ExtensionFileFilter();{
											filter.addExtension("mid");{
												filter.addExtension("midi");{
													filter.addExtension("MID");{
														filter.addExtension("MIDI");{
															filter.setDescription("Midi files");{
																chooser.setFileFilter(filter);{
																	chooser.setDialogTitle(title);{
																		int selected;
																		selected=chooser.showOpenDialog(frame);{
																			if(selected==SafeFileChooser.APPROVE_OPTION){
																				File f;
																				f=WorkingDirectory.canonicalFile(chooser.getSelectedFile());{
																					return f;
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				return null;
			}
		}
	}
	/**
	 * Loops until the name is new to the session or the user cancels; a name already in use shows
	 * a message and prompts again. Returns null on cancel.
	 */
	public String copyTheme(Tune t, Session data) {
		String name=null;
		boolean b=false;
		{
			while (!b) {
				if ((name = 
						askInput("Enter new name:", "Copy theme " + t.name))
						==null
						||data.findTheme(name) == null) {
					b = true;
				} else {
					showFormattedMessage(
							null,
							"A theme named \""
									+ name
									+ "\" already exists in the current session.\nChoose"
									+ " another name","File exists: " + name
									+ ".mu",
							false);
				}

			}
			return name;
		}
	}
	/**
	 * Cancel or an empty name returns null; a name that already exists under "sessions" in the
	 * working directory shows a message and prompts again. The returned File is only a path, and
	 * no directory is created here.
	 */
	public static File createSession() {
		boolean b=false;
		String value=null;{
			while(b==false){
				if(     (    value=(String)
						JOptionPane.showInputDialog(
								Environment.mainWindow.frame,
								"Enter name for new session: ",
								"Create new session",
								JOptionPane.QUESTION_MESSAGE,
								null,
								null,
								"New Session Name...")
				)==null
						||value.length()==0){
					return null;
				}
				else if(         (    new File("sessions",value)
				).exists()){

					JOptionPane.showMessageDialog(Environment.mainWindow.frame,"Session '"+value+"' already exists\nChoose another name!");
				}
				else{
					b=true;
				}
			}
		}
		return new File("sessions",value);
	}
	/**
	 * mkdir creates only the last folder level, so the session directory must already exist. The
	 * chooser opens on that folder whether or not it was created.
	 */
	private File chooseThemeMidiFile(Component parent,final String tuneName) {
		{
			File d=new File(getSessionData().directory,"midi");{
				String title="Choose midi file for theme \""+tuneName+"\"";{
					if(!d.exists()){
						d.mkdir();
					}
					SafeFileChooser chooser;{
						chooser=new SafeFileChooser(d);{
							chooser.setDialogType(SafeFileChooser.OPEN_DIALOG);{
								chooser.setApproveButtonText("Choose midi file");{
									chooser.setApproveButtonToolTipText(title);{
										chooser.updateUI();{
											ExtensionFileFilter filter;
											filter=new ExtensionFileFilter();{
												filter.addExtension("mid");{
													filter.addExtension("midi");{
														filter.addExtension("MID");{
															filter.addExtension("MIDI");{
																filter.setDescription("Midi files");{
																	chooser.setFileFilter(filter);{
																		{
																			chooser.setDialogTitle(title);{
																				int selected;
																				selected=chooser.showOpenDialog(parent);{
																					if(selected==SafeFileChooser.APPROVE_OPTION){
																						File f;
																						f=WorkingDirectory.canonicalFile(chooser.getSelectedFile());{
																							return f;
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Returns false with a message when the session has no tunes at all, or when it has tunes but
	 * none is active; true otherwise.
	 */
	public boolean canPlay() {
		Tune[] themes;
		List h2;
		Session data=workbench.getSessionSettings();
		if((h2=data.themes.themes).size()==0){
			showFormattedMessage(null,"I can't play without music.\nCreate a tune at\nmenu Edit > New Tune.\nActually, you should create at least two tunes,\nsince I cannot morph between tunes with only one tune.","No tunes, no play",false);{
				return false;
			}
		}
		else{
			if((themes=data.getActiveThemes()).length==0){
				showFormattedMessage(null,"Select at least one tune in the tune list","No tune selected",false);{
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Shows the wait cursor while the editor is built and shown, then puts back whatever cursor
	 * the frame had before.
	 */
	public void editTune(Tune tune) {
		TrackEditorPanel panel;
		ProjectContext themeEditor;
		{
			Cursor had;
			had=frame.getCursor();{
				Cursor busy;
				busy=Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);{
					frame.setCursor(busy);{
						themeEditor=new ProjectContext(tune,this,getSessionData(),workbench);{
							panel=themeEditor.getEditor();{
								showPanel("Tune editor: "+tune.name,true,true,menuBar,panel,true,null,null,true);{
									viewMenu.setEnabled(true);{
										themeEditor.activate();{
											updateTuneColors(tune);{
												frame.setCursor(had);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Saves the glass pane's cursor before showing the wait cursor, and unblockWindows puts it
	 * back, so calls must pair.
	 */
	public void blockWindows() {
		BlockerPane blocker=glassPane;
		System.out.println("windowsBlocker.block, top");
		blocker.savedCursor=blocker.getCursor();
		blocker.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		blocker.setVisible(true);
	}
	public void unblockWindows() {
		BlockerPane blocker=glassPane;
		System.out.println("windowsBocker.unBlock, top");
		blocker.setCursor(blocker.savedCursor);
		blocker.setVisible(false);
	}
	/**
	 * Cancel returns null, which also repeats the prompt, so the method returns only with a name
	 * of two or more characters.
	 */
	public String askPlayerName(String instrumentClass) {
		String name=null;
		while(name==null||name.length()<2){
			name=JOptionPane.showInputDialog(frame, "Choose name for the new "+instrumentClass+" player:");
		}
		return name;
	}
	/**
	 * Lists the score's instruments in a message dialog titled with the player's label.
	 */
	public void showInstruments(JComponent parent,Score scoreCtx) {
		ItemListPanel list=new ItemListPanel(scoreCtx);{
			JOptionPane.showMessageDialog(
					parent,
					list,
					"Instruments of "+scoreCtx.player.getLabel(),
					JOptionPane.PLAIN_MESSAGE);}
	}
	public void showInfo(Object message,String title2) {JOptionPane.showMessageDialog(frame, message,title2, JOptionPane.PLAIN_MESSAGE);}
	/**
	 * The status labels are cleared only when the global clearChordSequenceAtStop setting is on.
	 */
	public void refreshWindow() {
		if (mainPanel != null) {
			for (TrackRow row : (List<TrackRow>) mainPanel.tuneList.rows) {
			}
		}
		if (workbench.globalSettings.clearChordSequenceAtStop) {
			statusPanel.clearLabels();
		}
	}
	public void setVisibleMain(boolean visible) {frame.setVisible(visible);}
	public void setTitle(String title) {frame.setTitle(title);}
	/**
	 * Shows the output port's player description as text in a message dialog.
	 */
	public void showChannelUsers(MidiDeviceConnection outPort,final Component parent) {
		JPanel panel;
		{
			panel = new JPanel(true);{
				panel.setLayout(new GridBagLayout());{
					{
						new GridBagConstraints();{
							String name;
							{
								String channelUsage=outPort.describePlayers().toString();{
									name = "Channel users of " + outPort;{
										JOptionPane.showMessageDialog(
												parent,
												channelUsage,name,JOptionPane.PLAIN_MESSAGE);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Calls must pair up. Enabling appends a "*" to the title, and disabling drops the last
	 * character of the title, whatever it is. For "Zendador - jazz", true gives "Zendador - jazz*"
	 * and a later false gives back "Zendador - jazz".
	 */
	@Override
	public void setModifiedMark(boolean enabled) {
		String title;
		{
			title = this.frame.getTitle();{
				if (enabled) {
					title = title + "*";
				} else {
					title = title.substring(0, title.length() - 1);
				}
				this.frame.setTitle(title);
			}
		}
	}
	/**
	 * Disables the chord panel's controls.
	 */
	public void resetLayer() {
		TransportPanel panel;
		{
			panel = mainPanel.getChordPanel();{
				panel.setControlsEnabled(false);
			}
		}
	}
	/**
	 * The same Insets object is returned on every call, and its fields are public, so a caller
	 * that changes it changes it for everyone.
	 */
	public Insets getContentInsets() {
		Insets i;
		if (contentInsets == null) {
			contentInsets = new Insets(0, 0, 2, 5);
		}
		i = contentInsets;
		return i;
	}
	/**
	 * Etched border with black highlight and gray shadow.
	 */
	public static JSeparator createSeparator() {
		JSeparator sep;
		{
			sep = new JSeparator();
			{
				sep.setBorder(BorderFactory.createEtchedBorder(Color.black, Color.gray));
			}
		}
		return sep;
	}
	/**
	 * Returns OK_OPTION, CANCEL_OPTION or CLOSED_OPTION.
	 */
	public static int showConfirm(Component parent,Object message,String title0) {return JOptionPane.showConfirmDialog(parent, message, title0, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);}
	/**
	 * The chord, scale and key labels belong to the single shared StatusPanel. A Swing
	 * component has only one parent, so a second call moves them into the newer panel.
	 */
	public JPanel createStatusPanel() {
		{
			if (this.statusPanel == null) {
				this.statusPanel = new StatusPanel();
			}
			StatusPanel d = this.statusPanel;
			int w = 1;
			{
				javax.swing.JPanel p;
				p = new JPanel(true);{
					p.setLayout(new GridBagLayout());{
						p.setBorder(BorderFactory.createTitledBorder("Chord Sequence Status"));{
							GridBagConstraints c = new GridBagConstraints();{
								{
									c.anchor = GridBagConstraints.NORTHWEST;
									c.gridy = 0;
									c.gridx = 0;
									c.weightx = 1;
									c.weighty = 0;
									c.fill = GridBagConstraints.NONE;
									c.insets = new Insets(2, 2, 0, 2);{
										p.add(new JLabel("Chord:"), c);{
											c.gridx++;
											p.add(d.chordLabel, c);{
												c.gridx = 0;{
													c.gridy++;
													p.add(new JLabel("Scale:"), c);{
														c.gridx++;
														p.add(d.scaleLabel, c);{
															c.gridx = 0;{
																c.gridy++;
																p.add(new JLabel("Key:"), c);{
																	c.gridx++;
																	p.add(d.keyLabel, c);{
																		// The glue in a fourth row has the only large
																		// vertical weight, so it takes the extra height and
																		// keeps the three label rows at the top.
																		c.gridy++;
																		c.fill = GridBagConstraints.BOTH;
																		c.weighty = 10f;
																		p.add(Box.createGlue(), c);{
																			return p;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	private StatusPanel getStatusPanel() {return this.statusPanel;}
	/**
	 * Highlights only the row whose tune is the same object as the argument, and gives every other
	 * row the default background; null clears every row.
	 */
	public void updateTuneColors(Tune tune) {
		assert mainPanel != null;
		assert mainPanel.tuneList != null;
		assert mainPanel.tuneList.rows != null;
		TuneListPanel l;
		l=mainPanel.tuneList;{
			for(int i=0;i<l.rows.size();i++){
				TrackRow r;
				boolean b;
				{
					r=(TrackRow)l.rows.get(i);{
						b=tune!=null&&r.tune==tune;
						Color bg;
						bg=b?SwingStyles.getHighlightColor():SwingStyles.getDefaultBackground();{
							r.selectorPanel.setBackground(bg);{
								r.namePanel.setBackground(bg);
							}
						}
					}
				}
			}
		}
	}

	public static void showSimpleMessage(Component parent,final String message,final String title) {JOptionPane.showMessageDialog(parent, message, title, JOptionPane.PLAIN_MESSAGE);}
	/**
	 * Returns the index of the chosen option, or -1 when the dialog is closed.
	 */
	public static int showPanelDialog(Component parent, final JPanel panel,String title,final Object[] options) {
		Object initialValue = null;
		int choice2 = JOptionPane.showOptionDialog(parent, panel, title,JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
				null, options, initialValue);{
			return choice2;
		}
	}
	/**
	 * Reloads the tune list from the session's themes.
	 */
	public void refreshDisplay() {
		mainPanel.setTunes(getSessionData().themes.themes);
	}
	/**
	 * Static, so these cursors are shared by every MainFrame instance.
	 */
	public static Cursor busyCursor;
	public static Cursor defaultCursor;
	/**
	 * Fractions of the screen size in the range 0 to 1, applied as the frame's maximum size by
	 * setMaxSize and saved by saveGuiState.
	 */
	public double scaleX;
	public double scaleY;

	/**
	 * Clearing the maximum first makes getMaximumSize return the frame's computed default instead
	 * of an earlier clamp, so a new ratio can widen the limit as well as narrow it.
	 */
	public void setMaxSize(double ratioX, double ratioY) {
		assert 0.0<ratioX &&ratioX<=1.0;
		assert 0.0<ratioY &&ratioY<=1.0;
		frame.setMaximumSize(null);{
			Dimension size=frame.getMaximumSize();{
				Dimension maxSize2=clampSize(size,ratioX,ratioY);{
					frame.setMaximumSize(maxSize2);{
						mainPanel.invalidate();{
							mainPanel.revalidate();{
								frame.revalidate();
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Each dimension is capped on its own, and if neither exceeds its cap the same Dimension
	 * object is returned. With a 1920x1080 screen and ratios of 0.9, available 3000x800 gives
	 * 1728x800, the cap truncated to an int.
	 */
	public static Dimension clampSize(Dimension available, double ratioX, double ratioY) {
		assert 0.0<ratioX &&ratioX<=1.0;
		assert 0.0<ratioY &&ratioY<=1.0;
		Dimension result2;
		Dimension screen = getScreenSize();{
			double maxWidth = screen.getWidth()*ratioX;
			double maxHeight = screen.getHeight()*ratioY;{
				double w = available.getWidth();
				double h = available.getHeight();{
					Dimension result = available;
					boolean adjusted = w>maxWidth||h>maxHeight;{
						if(adjusted){
							result = new Dimension((int)Math.min(maxWidth,w),(int)Math.min(maxHeight,h));
						}
						result2 = result;
						return result2;
					}
				}
			}
		}
	}
	public double getScaleX() {return scaleX;}
	public double getScaleY() {return scaleY;}
	/** Accepts either a ratio or a percentage above 1. */
	public void setScaleX(double scaleX) {
		// Exactly 1 counts as a ratio; 90 becomes 0.9 and 150 becomes 1.5, which the asserts in
		// setMaxSize and clampSize reject when assertions are on.
		if(scaleX>1){
			scaleX/=100;
		}
		this.scaleX = scaleX;
	}
	/** Accepts either a ratio or a percentage above 1. */
	public void setScaleY(double scaleY) {
		// Same rule as setScaleX: 85 becomes 0.85 and 0.5 is kept.
		if(scaleY>1){
			scaleY/=100;
		}
		this.scaleY = scaleY;
	}
	private TransportPanel getChordPanel() {
		MainControlPanel mainPanel;
		return (mainPanel=this.mainPanel).chordPanel;
	}
	private ChainRunPanel getPlayerPanel() {
		MainControlPanel mainPanel2;
		return (mainPanel2=this.mainPanel).tuneDetailPanel;
	}
	private JButton getStateViewButton() {
		MainControlPanel mainPanel2;
		return (mainPanel2=this.mainPanel).stateViewButton;
	}
	/**
	 * Switches the chord panel controls, the chain's run and stop buttons and the state-view
	 * button together.
	 */
	public void setControlsEnabled(boolean enabled) {
		MainControlPanel mainPanel;
		(mainPanel=this.mainPanel).chordPanel.setControlsEnabled(enabled);{
			ChainRunPanel controller;
			controller=this.mainPanel.tuneDetailPanel;{
				controller.runButton.setEnabled(enabled);
				controller.stopButton.setEnabled(enabled);
				this.mainPanel.stateViewButton.setEnabled(enabled);
			}
		}
	}
	/**
	 * Returns the workbench, which holds the session, not a Session itself.
	 */
	@Override
	public Workbench getSession() {
		return workbench;
	}
	private static void noopStaticTwo() {
	}
	private static void noopStatic() {
	}
}

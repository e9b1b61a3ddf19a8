package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.sound.midi.MidiDevice;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Java applet for the Virtual Orchestra.
 * It contains a small GUI with a status log, a combo box where Midi devices can be selected and tested,
 * and a combo box for the sessions available in the sessions jar.
 */
public class VirtualOrchestraApplet extends JApplet {

	private static final long serialVersionUID = 2539196294009039221L;
	private static final String newline = "\n";
	private static final String pathSeparator = "/";
	private static final String sessionsPrefix = "sessions/";
	private static final String coupledLabel = "Coupled";
	private static final String decoupledLabel = "Decoupled";


	//==============    Instance variables =================
	List sessionEntries = new ArrayList();
	private MidiDeviceConnection midiConnection;
	JarFile sessionsJar;
	private JarEntry currentEntry;
	JTextArea log;
	private JLabel statusLabel;
	JComboBox midiDeviceBox;
	private JButton testButton;
	private JButton connectButton;
	JComboBox sessionBox;
	private JButton loadButton;
	JPanel sliderPanel;
	Workbench player;

	/**
	 * Multi-line text placed at the top of the status log; the release and build code come from
	 * Environment.
	 */
	private static String buildInfoText() {
		StringBuilder sb = new StringBuilder("Sampleco Virtual Orchestra Applet");
		sb.append(newline);
		sb.append(Environment.getCurrentRelease()).append(newline).append(Environment.buildCode);
		sb.append(newline).append("Copyright");
		sb.append(newline).append("Alex Example").append(newline).append("and");
		sb.append(newline).append("Sampleco Ltd");
		sb.append(newline).append("www.sampleco.example");
		return sb.toString();
	}
	
	@Override
	public String getAppletInfo() {
		// Needs init to have run first, because log is created there.
		log.append("\ngetAppletInfo called");
		return "<html><p align=center>Sampleco Virtual Orchestra Applet<br>v.1.0<br>Copyright<br>Alex Example<br>and<br>Demo Sound Works Ltd<br>www.sampleco.example";
	}


	/**
	 * Here we setup all the Panels in the Applet.
	 * @see java.applet.Applet#init()
	 */
	@Override
	public void init() { 
		// Reset here as well as in the field initializer, so every run of init starts with an
		// empty list.
		sessionEntries = new ArrayList();

		// Makes the default button follow keyboard focus in look and feels that honour this key.
		UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
		// Marks the license as accepted without asking the user.
		Environment.licenseAccepted = true;
		DebugUtil.disableErrorLog(false);

		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets(0,10,5,0);
		c.anchor = GridBagConstraints.WEST;

		// set up status log. 
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		log = new JTextArea();
		log.setColumns(33);
		log.setRows(5);
		log.setBackground(Color.white);
		log.setEditable(false);
		log.setLineWrap(true);
		log.setWrapStyleWord(true);
		log.append(buildInfoText());
		JScrollPane logPane = new JScrollPane(log);
		logPane.setViewportBorder(BorderFactory.createLineBorder(Color.gray));
		logPane.setMinimumSize(new Dimension(500, 200));
		// clear log button
		JButton clearLogButton = new JButton("Clear");
		clearLogButton.addActionListener(new ClearLogListener(this));

		JPanel statusPanel = new JPanel(true);
		statusPanel.setBorder(BorderFactory.createTitledBorder("Status"));

		// add main panel to applet
		this.add(statusPanel, c);
		// statusPanel keeps its default flow layout, so the log and the Clear button sit side by
		// side.
		statusPanel.add(logPane);
		statusPanel.add(clearLogButton);

		//----Setup session access
		URL sesUrl = null;
		// get sessions from archive:
		try {
			// Gives a URL of the form jar:<codebase>sessionsConfig.jar!/. The trailing "!/" names
			// the archive root, so the connection hands back the whole JarFile.
			sesUrl = new URL("jar:"+getCodeBase() + "sessionsConfig.jar!/");
		} catch (MalformedURLException e) {
			log.append("\n" + e.toString() );
		}
		try {
			JarURLConnection jarConnection = (JarURLConnection) sesUrl.openConnection();
			sessionsJar = jarConnection.getJarFile(); 
		} catch (IOException e) { 
			log.append("\nCould not get JarFile. \nError:\n" + e.toString() );
		}
		// Created before the slider-mode panel below, which reads its session settings.
		ProgressMonitorDialog progress = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		player = new Workbench(progress);
		progress.close();

		//---midiDevicePanel---
		JPanel midiDevicePanel = new JPanel(true);
		midiDevicePanel.setLayout(new GridBagLayout());
		midiDevicePanel.setBorder(BorderFactory.createTitledBorder("Midi Connection"));

		GridBagConstraints workingC = new GridBagConstraints();
		workingC.gridx = 0; workingC.gridy = 0;
		workingC.weightx = 1.0;
		workingC.weighty = 0.0;
		workingC.insets = new Insets(0,10,5,0);
		workingC.anchor = GridBagConstraints.WEST;
		workingC.gridwidth = GridBagConstraints.REMAINDER; // end row

		// Status text label for midi conection.
		statusLabel = new JLabel();
		midiConnection = null; 
		// Every applet starts out disconnected; nothing here opens a device.
		statusLabel.setText("Not connected");

		midiDevicePanel.add(statusLabel, workingC);

		workingC.gridy = 1;
		workingC.gridwidth = 1;
		// Midi device selection combo box
		midiDevicePanel.add(new JLabel("Choose:"), workingC);
		// display name of javax.sound.midi.MidiDevice.Info Objects, identify by object.
		MidiDevice.Info [] device_infos = MidiOutManager.getAvailableDeviceInfos();
		// The box holds the MidiDevice.Info objects themselves. TestMidiListener casts the
		// selected item back to MidiDevice.Info, so the item type must stay the same.
		midiDeviceBox = new JComboBox(device_infos);
		workingC.gridx = 1; 
		midiDevicePanel.add(midiDeviceBox, workingC);

		// Test Midi button
		testButton = new JButton("Test");
		workingC.gridx = 2; 
		midiDevicePanel.add(testButton, workingC);
		testButton.addActionListener(new TestMidiListener(this));

		// Connect to midi button
		connectButton = new JButton("Connect");
		connectButton.addActionListener(new ConnectListener(this));
		workingC.gridx = 3; 
		midiDevicePanel.add(connectButton, workingC);

		// add midiDevicePanel to main panel
		c.gridx = 0; c.gridy = 1;
		this.add(midiDevicePanel, c);

		//----------Session selection Panel
		JPanel sessionSelectionPanel = new JPanel(true);
		sessionSelectionPanel.setLayout(new GridBagLayout());
		sessionSelectionPanel.setBorder( BorderFactory.createTitledBorder("Session"));
		GridBagConstraints d = new GridBagConstraints();
		d.gridx = 0; d.gridy = 0;
		d.weightx = 1.0;
		d.weighty = 0.0;
		d.insets = new Insets(0,10,5,0);
		d.anchor = GridBagConstraints.WEST;
		// label
		sessionSelectionPanel.add(new JLabel("Choose:"), d);
		// combo box
		d.gridx = 1;
		// find directories under sessions dir
		List sessionDirs = new ArrayList();
		// Collects the first directory name below "sessions/" as a session, e.g.
		// "sessions/jazz/Zendador.config" gives "jazz". Files lying directly in sessions/ are
		// skipped, and each name is listed once, in jar order.
		if (sessionsJar != null) for (Enumeration e = sessionsJar.entries(); e.hasMoreElements();) {
			JarEntry entry = (JarEntry)e.nextElement(); 
			String name = entry.getName();
			if (name.startsWith(sessionsPrefix) && !name.equals(sessionsPrefix)) {
				int begDirInx = sessionsPrefix.length();
				int endDirInx = name.indexOf(pathSeparator, begDirInx);
				if (endDirInx > -1) {
					String sessionName = name.substring(begDirInx, endDirInx);  
					if (!sessionDirs.contains(sessionName)){ 
						sessionDirs.add(sessionName);
					}
				}
			}
		}
		// An archive without session directories yields an empty box.
		String [] combArray = new String[sessionDirs.size()];
		combArray = (String[]) sessionDirs.toArray(combArray);
		sessionBox = new JComboBox(combArray);
		sessionSelectionPanel.add(sessionBox, d);

		// Load session button
		d.gridx = 2;
		loadButton = new JButton("Load");
		// Hands over the applet-level constraints c. On a click the listener sets gridx 0 and
		// gridy 3 on this same object, placing the slider panel below rows 0 to 2 built here.
		loadButton.addActionListener(new LoadSessionListener(this,c));
		sessionSelectionPanel.add(loadButton, d);


		//======transport panel=================================
		JPanel transportPanel = new JPanel(true);
		transportPanel.setBorder(BorderFactory.createTitledBorder("Transport"));
		// Play-button
		JButton playButton = new JButton("Play");
		playButton.addActionListener(new PlayListener(this));
		transportPanel.add(playButton);
		// Stop-button
		JButton stopButton = new JButton("Stop");
		stopButton.addActionListener(new StopListener(this));
				transportPanel.add(stopButton);

		//----SliderMode Panel
		JPanel sliderModePanel = new JPanel(true);
		sliderModePanel.setBorder(BorderFactory.createTitledBorder("Slider mode"));

		SessionSettings ss = this.player.getSessionSettings();
		// The label shows the coupled setting as it was at startup; Decoupled while the player has no session.
		String label = ss != null && ss.coupledSliders ? coupledLabel : decoupledLabel;
		JButton sliderModeButton = new JButton(label);
		sliderModePanel.add(sliderModeButton);
		sliderModeButton.addActionListener(new SliderModeListener(this));

		// add session panels to main panel
		JPanel sessPan = new JPanel(true);
		sessPan.setLayout(new GridBagLayout());
		GridBagConstraints e = new GridBagConstraints();
		e.gridx = 0; e.gridy = 0;
		e.weightx = 1.0;
		e.weighty = 0.0;
		e.insets = new Insets(0,0,5,0);
		e.anchor = GridBagConstraints.WEST;
		sessPan.add(sessionSelectionPanel, e);

		e.gridx = 1;
		e.insets = new Insets(0,10,5,0);
		sessPan.add(transportPanel, e);

		e.gridx = 2;
		sessPan.add(sliderModePanel, e);

		c.gridx = 0;
		c.gridy = 2;
		this.add(sessPan, c);

	}

	private boolean isCoupled() {
		SessionSettings ss = player.getSessionSettings();
		boolean coupled = ss.coupledSliders;
		return coupled;
	}

	/**
	 * Called by the Java VM when the applet is ready for use.
	 */
	@Override
	public void start() {
		System.out.println("Applet starting.");
		log.append("\nApplet starting.");
	}

	/**
	 * Called by the Java VM when the applet is no longer
	 * visible or active.
	 */
	@Override
	public void stop() {
		System.out.println("Applet stopping.");
		log.append("\nApplet stopping.");
	}

	/**
	 * Called by the Java VM when the applet is destroyed.
	 */
	@Override
	public void destroy() {
		System.out.println("Destroy method called.");
		log.append("\nDestroy method called.");
		// Closing the player's session here releases what playback holds when the applet goes
		// away; a player that never loaded one has none to close.
		if (player.getSessionSettings() != null) player.closeSession();
	}


	/**
	 * Returns null if Zendador.config cannot be read; the error goes to the status log. songJar
	 * must not be null, which is checked only when assertions are on.
	 */
	private PropertyStore loadZendadorConfig(JarFile songJar) {
		assert songJar != null : "getZendadorProps, no jarfile for config: " + songJar;
		PropertyStore result;

		ZipEntry entry = songJar.getEntry("Zendador.config");
		if (entry == null) {
			log.append("\nMVO Applet error: Could not load Zendador.config" + "\nError: entry not found");
			return null;
		}
		try {
			InputStream is = songJar.getInputStream(entry);
			result = new PropertyStore(is);
		} catch (IOException ioe) {
			log.append("\nMVO Applet error: Could not load Zendador.config" + "\nError: " + ioe.toString() );
			result = null; 
		}
		return result;
	}


}

/*
 * Builds the panel that lists a song's bridge steps (the vamps held in its modulation map) and
 * lets the user add, delete, enable and re-weight them. With useTable set, a JTable backed by
 * BridgeStepsTableModel shows the steps, and every mouse or key event on it re-reads the row
 * selection to enable Delete. Otherwise buildRows lays out one ModulationSlider row per step, and
 * the slider callbacks fill selectedItems. New and Delete both change bridgeSteps first, then
 * refresh the view (handing the chord renderers a fresh row list in table mode) and repack the
 * dialog or the main frame.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The bridge steps settings dialog.
 */
public class BridgeStepsPanel implements ModulationListener,
	NumericFieldListener,
	ActionListener,
	KeyListener,
	MouseListener,
	MouseMotionListener,
	MouseWheelListener{

	private static int COLUMN_ACTIVE = 0;
	private static int COLUMN_FROM = 1;
	private static int COLUMN_TO = 2;
	private static int COLUMN_SCALE = 3;
	private static int COLUMN_WEIGHT = 4;
	/**
	 * Dialog option labels; runDialog compares the dialog's result against these same objects with
	 * equals.
	 */
	private static final Object HELP_OPTION = "Help";
	private static final Object CLOSE_OPTION = "Close";
	private static final Object CHORDS_OPTION = "Chords and Scales";
	public JPanel panel;
	private ChordSequencePart song;
	/**
	 * The song's modulation map; BridgeStepsTableModel reads it through this package-private
	 * field, and every add or remove of a step goes through it.
	 */
	ModulationMapManager bridgeSteps;
	public  ScrollablePanel stepsContainer;
	private JButton newButton;
	private JButton deleteButton;
	private DialogHelper dialog;
	private Component parent;
	private PlacementController stepController;
	/**
	 * ModulationSlider rows ticked in row-layout mode, filled by onSelectionChanged and emptied
	 * once removeSelected has deleted their steps.
	 */
	private List selectedItems = new ArrayList();

	private ProjectContext app;
	public boolean useTable; 


	public BridgeStepsTableModel tableModel;
	private JTable table;
	private ChordCellRenderer toRenderer;
	private ChordCellRenderer fromRenderer;

	public BridgeStepsPanel(ProjectContext context,ChordSequencePart song,JButton parent, boolean dialogMode){
		this.stepController = new PlacementController(context);
		this.song= song;
		this.parent= parent;
		this.app= context;
		bridgeSteps = this.song.modMap;
		panel = new JPanel(true);
		panel.setBorder(BorderFactory.createTitledBorder("Bridge steps"));
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST; c.gridy=0;c.gridx=0;
		
		useTable = true;
		if (useTable) {
			initTable(c);
		}else {
			initScrollLayout(c);
		}
		// initTable puts the header on row 0 and the scroll pane on row 1, so the button panel
		// lands on row 2.
		c.gridy++;
		c.weighty = 0; c.weightx=0;c.fill= GridBagConstraints.HORIZONTAL;
		panel.add( createButtonPanel(),c);
	
		// Nothing is selected yet, so Delete starts disabled until the table handlers or
		// onSelectionChanged enable it.
		deleteButton.setEnabled(false);
		
		// In dialog mode the constructor does not return until runDialog's loop gets Close.
		if(dialogMode){
			assert false;
			Object[] options = { CHORDS_OPTION,CLOSE_OPTION, HELP_OPTION };
			dialog = new DialogHelper(parent, panel, "Vamps manager", options);
			runDialog();
		}
	}


	/**
	 * Row-layout view: the rows panel takes all spare space and is rebuilt by buildRows whenever
	 * steps change.
	 */
	private void initScrollLayout(GridBagConstraints c) {
		c.weighty=1; c.weightx=1;c.fill= GridBagConstraints.BOTH;
		c.insets = new Insets(0,5,5,5);
		stepsContainer = new ScrollablePanel(1,1,true,false);
		stepsContainer.setLayout(new GridBagLayout());
		buildRows(stepsContainer);
		panel.add( new JScrollPane(stepsContainer),c);
	}
	
	private void initTable(GridBagConstraints g) {
		tableModel = new BridgeStepsTableModel(this);
		table = new JTable(tableModel);
		
		SwingLayoutUtils.fitAllColumns(table,20);
		SwingLayoutUtils.fitColumnToContent(table, 0,25);
		
		g.weightx=1; g.weighty =0;g.fill= GridBagConstraints.HORIZONTAL;
		
		// The header is added by hand because the table sits inside a ScrollablePanel rather than
		// directly in the JScrollPane viewport, so the scroll pane would not show it as its column
		// header.
		this.panel.add(table.getTableHeader(),g);
		g.weighty=1; g.weightx=1;g.fill= GridBagConstraints.BOTH;
		this.stepsContainer = new ScrollablePanel(1,1,true,false);
		this.stepsContainer.setLayout(new GridBagLayout());
		this.stepsContainer.add(table,g);
		g.gridy++;
		this.panel.add(new JScrollPane(this.stepsContainer), g);
		table.setRowHeight(SwingLayoutUtils.getDefaultPadding());
		table.addKeyListener(this);
		table.addMouseListener(this);
		table.addMouseWheelListener(this);
		table.addMouseMotionListener(this);

		// Editor for the Weight column (index 4), which takes whole percents from 0 to 100 with
		// steps of 5, 10 or 20 under Ctrl, Shift or Alt; the table model divides by 100 when
		// storing.
		final NumericField nf = new NumericField().setColumns(4).setMin(0).setMax(100)
		.setCtrlStep(5).setShiftStep(10).setAltStep(20).setHorizontalAlignment(JTextField.CENTER);

		TableColumnModel cm = table.getColumnModel();
		TableColumn tc = cm.getColumn(4);
		tc.setCellEditor(new SliderCellEditor(nf,NumberMode.intMode));
	
		DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
		
		// Center the numbers.
		cellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		tc.setCellRenderer(cellRenderer);

		// Both chord renderers keep this list object, so after an add or delete the code hands
		// them a new getAllVamps result before firing the table change.
		List vamps =bridgeSteps.getAllVamps();
		fromRenderer = new ChordCellRenderer(StepType.FROM,vamps,app);
		cm.getColumn(1).setCellRenderer(fromRenderer);
		toRenderer = new ChordCellRenderer(StepType.TO,vamps,app);
		cm.getColumn(2).setCellRenderer(toRenderer);
		// The Scale column reuses the TO renderer.
		cm.getColumn(3).setCellRenderer(toRenderer);
	}


	private static void setColumnWidths(TableColumnModel tcm){

		SwingLayoutUtils.setColumnWidths(tcm,0, 45,45);
		SwingLayoutUtils.setColumnWidths(tcm,1, 45,45);
		SwingLayoutUtils.setColumnWidths(tcm,2, 45,45);
		SwingLayoutUtils.setColumnWidths(tcm,3, 45,60);
		SwingLayoutUtils.setColumnWidths(tcm,4, 45,50);
	}

	/**
	 * Shows the dialog again after each Help or Chords action and leaves only when the result
	 * equals CLOSE_OPTION.
	 */
	private void runDialog() {
		Object result = dialog.show();
		while (!CLOSE_OPTION.equals(result)) {
			if (HELP_OPTION.equals(result)) {
				showHelp();
				result = dialog.show();
			}else if (CHORDS_OPTION.equals(result)) {
				openEditor(dialog.parent,app);
				result = dialog.show();
			}
		}
		System.out.println("Run end");
	}

	private ProjectContext getApp() {
		return this.app;
	}
	
	
	private static void openEditor(Component comp,ProjectContext app) {
		new ChordScaleManagerPanel(app).showDialog();
	}
	
	private void showHelp() {
		JLabel helpLabel = new JLabel("<html>this is the help message<br>Second row</html>");
		JOptionPane.showMessageDialog(parent, helpLabel);
		System.out.println("Show help end");
	}

	/**
	 * Both buttons report to actionPerformed, which tells them apart by event source.
	 */
	private Component createButtonPanel() {
		JPanel bp = new JPanel(true);
		this.newButton = new JButton("New");
		newButton.addActionListener(this);
		bp.add(newButton) ;
		deleteButton = new JButton("Delete"); 
		deleteButton.addActionListener(this);
		bp.add(deleteButton);
		return bp;
	}

	/**
	 * Clears rp and rebuilds it from bridgeSteps: a header row of five labels, then one row per
	 * step with a select box, active box, slider, label, a 0 to 100 percent field and trailing
	 * glue. Each row's widgets come from one ModulationSlider, which also listens to that row's
	 * field.
	 */
	public void buildRows(JPanel rp){
		rp.removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy=0;c.gridx=0;
		c.weighty=1; c.weightx=1;
		c.weightx=500;

		c.insets = new Insets(0,5,5,5);
		rp.add(new JLabel("Select"),c);c.gridx++;
		rp.add(new JLabel("Active"),c);c.gridx++;
		rp.add(new JLabel("From"),c);c.gridx++;
		rp.add(new JLabel("To"),c);c.gridx++;
		rp.add(new JLabel("Scaling"),c);c.gridy++;

		ModalTonality scaleModel =  getScaleModel();

		for (Iterator iter = bridgeSteps.getAllVamps().iterator(); iter.hasNext();) {
			c.gridx=0;
			ScaleStep s = (ScaleStep) iter.next();
			ModulationSlider c1 = new ModulationSlider(this,s,scaleModel,scaleModel,stepController);

			rp.add(c1.createSelectedBox(),c);c.gridx++;
			rp.add(c1.createActiveBox(),c);c.gridx++;
			rp.add(c1.createSliderView(),c);
			// The label cell keeps its natural size; fill goes back to HORIZONTAL for the numeric
			// field.
			c.fill= GridBagConstraints.NONE;
			c.gridx++;
			rp.add(c1.createLabelView(),c);c.gridx++;
			c.fill= GridBagConstraints.HORIZONTAL;
			NumericField nf = new NumericField().setColumns(4).setMin(0).setMax(100)
			.setCtrlStep(5).setShiftStep(10).setAltStep(20).setHorizontalAlignment(JTextField.CENTER);
			nf.addListener(c1);
			// Scaling is stored as a fraction and shown as a truncated percent, e.g. 0.255 gives
			// 25.
			nf.setValue((long) (c1.param.scaling * 100.0));
			rp.add(nf.textField,c);c.gridx++;
			
			//add glue to push toward north
			c.fill= GridBagConstraints.NONE;
			rp.add(Box.createGlue(),c);
			c.gridy++;
		}	
		
	}
	
	/**
	 * Returns the tonality of the project's current tune, not of this panel's song; chord and note
	 * names in both views are built against it.
	 */
	final ModalTonality getScaleModel(){
		return this.app.tune.csPart.tonality;
	}

	private ModulationMapManager getBridgeModel(){
		return this.song.modMap;
	}
	public final Component getPanel() {
		return panel;
	}
	//to process new mod steps
	@Override
	public void actionPerformed(ActionEvent ev) {
		// New shows a TransitionChooser in a confirm dialog and, on YES, lets stepController add
		// the chosen step to bridgeSteps; Delete goes to removeSelected.
		Object src = ev.getSource();
		if (src == newButton) {
			TransitionChooser p = new TransitionChooser(app);
			int yes = getMixer().showConfirm(panel, p.panel, "New bridge step");
			System.out.println(String.valueOf(yes));
			if (yes == JOptionPane.YES_OPTION) {
				stepController.applySelection(bridgeSteps,p);
				if(useTable) {
					this.fromRenderer.rows= bridgeSteps.getAllVamps();
					this.toRenderer.rows= bridgeSteps.getAllVamps();
					this.tableModel.fireTableDataChanged();
					
				}else {
					
					buildRows(this.stepsContainer);
				}
				
				
				// Inside the dialog its helper refreshes the layout; when embedded, the main frame
				// is packed so new rows get room.
				if (this.dialog!= null) {
					
					this.dialog.refresh();
				}else {
					
					getMixer().frame.pack();
				}
			}
			// Runs whether or not the user confirmed: New stays enabled only while the map reports
			// free intervals, so a size of 0 disables it.
			newButton.setEnabled(bridgeSteps.getAvailableIntervals().size()>0);

		}else if (src == deleteButton) {
		
			removeSelected();
		}
	}

	private  void removeSelected() {
		if(useTable) {
			int[] selectedRows = table.getSelectedRows();
			// Steps are collected by row index first and removed afterwards, because removing
			// while indexing would shift later rows: with rows 1 and 3 selected, both objects are
			// fetched before either is removed.
			List ri= new ArrayList();
			List vamps = bridgeSteps.getAllVamps();
			for (int k : selectedRows) {
				ri.add(vamps.get(k));
			}
			for (Iterator iterator = ri.iterator(); iterator.hasNext();) {
				ScaleStep ss = (ScaleStep) iterator.next();
				bridgeSteps.removeVamp(ss);
			}
			// The renderers get the updated list before the table repaints, so their row lookups
			// match the model's rows.
			List model = bridgeSteps.getAllVamps();
			fromRenderer.rows= model;toRenderer.rows= model;
			tableModel.fireTableDataChanged();
		}else {
		
		for (Iterator iter = selectedItems.iterator(); iter.hasNext();) {
			ModulationSlider item = (ModulationSlider) iter.next();
			bridgeSteps.removeVamp(item.param);
		}
		selectedItems.clear();
		buildRows(stepsContainer);
		if (this.dialog!= null) {
			this.dialog.refresh();
		}else {
			getMixer().frame.pack();
		}
		}
			// Both modes end with no selection: Delete is disabled, New is enabled again and the
			// tune's context flag is set.
			deleteButton.setEnabled(false);
			newButton.setEnabled(true);
			this.app.tune.setContextFlag(true);
	}


	private  void packDialog() {
		if (this.dialog!= null) {
			this.dialog.refresh();
		}else {
			getMixer().frame.pack();
		}
	}
	
	private void addStep() {
		TransitionChooser p = new TransitionChooser(app);
		int yes = getMixer().showConfirm(panel, p.panel, "New bridge step");
		System.out.println(String.valueOf(yes));
		if (yes == JOptionPane.YES_OPTION) {
			stepController.applySelection(bridgeSteps,p);
			if(useTable) {
				this.fromRenderer.rows= bridgeSteps.getAllVamps();
				this.toRenderer.rows= bridgeSteps.getAllVamps();
				this.tableModel.fireTableDataChanged();
			}else {
				
				buildRows(this.stepsContainer);
			}
			if (this.dialog!= null) {
				this.dialog.refresh();
			}else {
				getMixer().frame.pack();
			}
		}
				
	}
	
	private PlacementController getStepController() {
		
		return this.stepController;
		
	}

	private Vector getBridgeVector() {
		return this.bridgeSteps.getAvailableIntervals();
	}

	private MainFrame getMixer(){
		return this.app.frame;
	}

	@Override
	public final void valueChanged(NumericField f) {
		
		// The field's value becomes the map's single position factor, and the tune is then marked
		// changed.
		bridgeSteps.setPosFac(f.getDouble());
		song.getTune().setContextFlag(true);
	}
	@Override
	public final void valueCommitted() { 	}
	
	@Override
	public final void onSelectionChanged(ModulationSlider s, boolean selected) {
		// Row-layout selection tracking: the list mirrors the checked boxes, and Delete is enabled
		// while it holds at least one slider.
		if(selected) selectedItems.add(s);
		else selectedItems.remove(s);
		int nSel = selectedItems.size();
		deleteButton.setEnabled(nSel > 0);
	}
	@Override
	public final void onActiveChanged(ModulationSlider s, boolean active) {
		// Toggling a row's Active box enables or disables that step in the map.
		bridgeSteps.setVampEnabled(s.param, active);
	}
	@Override
	public final void onEnabledChanged(ModulationSlider s, boolean b) {
		assert(false);		
	}




	private static void checkAssertions() {
		assert (false);		
	}


	@Override
	public final void onRefresh(boolean x) {
		// The argument is ignored, and the song is always marked changed.
		this.song.getTune().setContextFlag(true);
	}




	/**
	 * Refreshes the steps view.
	 */
	public final void refresh() {
		// Table mode only fires a full data change; row mode rebuilds every row widget.
		if(useTable) {
			this.tableModel.fireTableDataChanged();
			
		}else {
			buildRows(this.stepsContainer);
		}
	}
	//to handle delete activation
	@Override
	public void mouseClicked(MouseEvent e) {
		updateDeleteButton();
	}
	private void updateDeleteButton() {
		// Reads the table's selection, so it relies on initTable having created the table; the
		// table is the only component these mouse and key handlers are attached to.
		int[] selectedRows = table.getSelectedRows();
		deleteButton.setEnabled(selectedRows.length>0);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		updateDeleteButton();
	}
	@Override
	public void mouseReleased(MouseEvent e) {		updateDeleteButton();	}
	@Override
	public void mouseEntered(MouseEvent e) {		updateDeleteButton();	}
	@Override
	public void mouseExited(MouseEvent e) {		updateDeleteButton();	}




	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		updateDeleteButton();

	}
	@Override
	public void mouseDragged(MouseEvent e) {
		updateDeleteButton();
	}
	@Override
	public void mouseMoved(MouseEvent e) {
		updateDeleteButton();
	}


	@Override
	public void keyTyped(KeyEvent e) {
		// Keyboard selection changes such as arrows with Shift reach Delete through these key
		// handlers, as clicks and drags do through the mouse ones.
		updateDeleteButton();

	}
	@Override
	public void keyPressed(KeyEvent e) {		updateDeleteButton();	}
	@Override
	public void keyReleased(KeyEvent e) {		updateDeleteButton();	}
}

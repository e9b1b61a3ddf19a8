/*
 * Builds a Swing panel for viewing and editing the steps of one ModulationInterval, pairing a
 * source chord named in a key shifted down by the modulation interval with a destination chord in
 * the current key. The constructor always takes the table path, since tableMode is set to true
 * just before the branch, and the table routes every mouse, wheel and key event to
 * updateButtonStates. New, Edit and Delete go through actionPerformed, which changes the step
 * list, clears the marked selection, refreshes the table or widget rows, resizes the dialog or
 * main frame and sets the store's context flag. Selection lives in two places: the table's
 * selected rows, and selectedSteps, which onSelectionChanged fills for the widget-row layout.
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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * ModulationEditor: editing panel for the steps of a
 * ModulationInterval. The steps are shown either in a table
 * or as rows of step widgets, optionally inside a dialog.
 */
public class ModulationStepEditor extends ChordPanelBase implements ModulationListener, ActionListener,
    KeyListener, MouseListener, MouseMotionListener, MouseWheelListener
{
    /**
     * Column positions in the table; createTable also uses the literals 2 to 5 for the same
     * columns, so both must change together.
     */
    private static final int SELECT_COLUMN = 0;
    private static final int ACTIVE_COLUMN = 1;
    private static final int AUTHENTIC_COLUMN = 2;
    private static final int FROM_COLUMN = 3;
    private static final int TO_COLUMN = 4;
    private static final int CYCLE_COLUMN = 5;
    
    private static final String SELECT_LABEL = "Select";
    private static final String ACTIVE_LABEL = "Active";
    private static final String AUTHENTIC_LABEL = "Authentic";
    

    public JPanel panel;
    ModulationInterval modulation = null;
    private JButton newButton;
    private JButton editButton;
    private JButton deleteButton;
    /**
     * Stays null unless the constructor shows a dialog; the refresh paths then fall back to
     * packing the main frame.
     */
    private DialogHelper dialog;
    /**
     * Recreated by every showNewStepDialog call and read by actionPerformed and addStep after the
     * user confirms.
     */
    private JComboBox fromCombo;
    private JComboBox toCombo;
    /**
     * The current key transposed down by the modulation interval, used to name the source chords.
     */
    public ModalTonality pitchNames;
    /**
     * ModulationSlider objects marked in the widget-row layout; cleared after every button action.
     */
    private ArrayList selectedSteps;
    PlacementController context;
    private Component owner;
    private JTable table;
    /**
     * Chooses between the table and the widget rows; the constructor sets it to true before its
     * first use.
     */
    private boolean tableMode;
    private StrikeTableModel tableModel;
    private ScrollablePanel stepsPanel;
    
    /**
     * Builds the editor panel for the given modulation and,
     * if requested, shows it in a dialog.
     */
    public ModulationStepEditor( ModulationInterval modulation,
        Component owner, PlacementController context, boolean showDialog )
    {
        this.context = context;
        this.modulation = modulation;
        this.owner = owner;
        selectedSteps = new ArrayList();
        // Fetch pitch names derivative
        Tune store;
        // The shared key is copied first because transpose changes the object it is called on.
        // Shifting up by 12 - interval equals shifting down by interval: interval 7 on stored root
        // 0 gives transpose(5), so stored root 5; interval 0 gives transpose(12), which leaves the
        // root unchanged.
        ModalTonality pr = new ModalTonality( ( store = context.getStore()).csPart.tonality );
        pitchNames = pr.transpose( 12 - modulation.interval );

        panel = new JPanel( true );
        panel.setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();

        // With the flag fixed at true, the else branch never runs from this constructor.
        this.tableMode = true;
        if ( this.tableMode )
        {
            // Add table to GUI
            JTable table = this.createTable();
            this.table = table;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            // table header above the scrolled rows
            c.anchor = GridBagConstraints.NORTH;
            c.fill = GridBagConstraints.BOTH;
            // The header is added by hand because the table sits inside stepsPanel rather than
            // directly in the scroll pane's viewport, where JTable would install its header
            // itself.
            this.panel.add( this.table.getTableHeader(), c );
            this.stepsPanel = new ScrollablePanel(1, 1, true, false);
            this.stepsPanel.setLayout(new GridBagLayout());
            c.weighty = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.BOTH;
            stepsPanel.add( table, c );
            c.gridy++;
            JScrollPane jsp = new JScrollPane(stepsPanel);
            panel.add( jsp, c );

        }
        else
        {
            
            // Add top portion of area
            c.gridy = 0;
            c.gridx = 0;
            c.gridwidth = 6;
            c.weighty = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            int modInterval = this.modulation.interval;
            String intervalName = IntervalController.intervalName( modInterval );
            JLabel modInfoLabel = new JLabel( "Modulate " + 
                modInterval + " semitones " + "(" + intervalName + 
                ")" + " up" );
            panel.add( modInfoLabel, c );

            c.gridwidth = 1;
            c.gridy++;
            c.gridx = 0;
            panel.add( new JLabel( SELECT_LABEL ), c );
            c.gridx++;
            panel.add( new JLabel( ACTIVE_LABEL ), c );
            c.gridx++;
            panel.add( new JLabel( AUTHENTIC_LABEL ), c );
            c.gridx++;
            panel.add( new JLabel( pitchNames.describe( false ) ),
                c );
            c.gridx++;
            panel.add( new JLabel( 
                this.context.getStore().csPart.tonality.describe( false ) ),
                c );
            c.gridx++;
            panel.add( new JLabel( "Cycle" ), c );
            
            
            
            // build the steps panel
            c.gridx = 0;
            c.gridy++;
            c.gridwidth = 6;
            c.insets = new Insets( 0, 0, 0, 0 );
            c.weighty = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.BOTH;
    
            this.stepsPanel = new ScrollablePanel( 1, 1, true, false );
    
            this.stepsPanel.setLayout( new GridBagLayout() );
            // populate
            populateSteps( getSteps(), stepsPanel, 
                pitchNames, getChordSettings().tonality, context );
    
            JScrollPane jsp = new JScrollPane( stepsPanel );
            panel.add( jsp, c );
    
            // Edit & Remove Steps buttons
            c.gridy++;
            c.weighty = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            this.panel.add( createButtonPanel(), c );
    
            updateButtons();
        }
        
        // add button panel
        c.gridy++;
        // The button panel goes one row below the scroll pane; updateButtons then disables both
        // buttons, because selectedSteps is still empty.
        c.weighty = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.panel.add( createButtonPanel(), c );

        updateButtons();

        // The dialog offers only a Close option and is shown after the panel is fully built.
        if ( showDialog )
        {
            Object[] options = new Object[] { "Close" };

            dialog = new DialogHelper(owner, panel, 
                "Modulation chord change", options );
            dialog.show();
        }
    } // constructor

    /**
     * Adds the step table and its header to the panel.
     */
    private void layoutTable( GridBagConstraints c )
    {
        // Same placement as the constructor's table branch: header at row 0 and the scroll pane
        // holding the table at row 1, leaving c.gridy at 1 for whatever follows.
        JTable table = this.createTable();
        this.table = table;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        this.panel.add( this.table.getTableHeader(), c );
        this.stepsPanel = new ScrollablePanel( 1, 1, true, false );
        this.stepsPanel.setLayout( new GridBagLayout() );
        c.weighty = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        stepsPanel.add( this.table, c );
        c.gridy++;
        JScrollPane jsp = new JScrollPane( stepsPanel );
        panel.add( jsp, c );
    }
    
    private JTable createTable()
    {
        // The model is kept in a field so actionPerformed can fire change events on it after
        // edits.
        this.tableModel = new StrikeTableModel(this);
        JTable table = new StepTable( this, this.tableModel );
        SwingLayoutUtils.getDefaultPadding();
        table.setRowHeight( 20 );
        TableColumnModel columnModel = table.getColumnModel();
        
        // set column widths
        final int C_NARROW = 55;
        final int C_MEDIUM = 63;
        final int C_WIDE = 65;
        // Each column gets its width values before fitAllColumns(table, 20) runs; CYCLE_COLUMN
        // uses the same wide value as From and To.
        SwingLayoutUtils.setColumnWidths( columnModel, SELECT_COLUMN,   C_NARROW, C_NARROW );
        SwingLayoutUtils.setColumnWidths( columnModel, ACTIVE_COLUMN,   C_MEDIUM, C_MEDIUM );
        SwingLayoutUtils.setColumnWidths( columnModel, AUTHENTIC_COLUMN,   60, 60 );
        SwingLayoutUtils.setColumnWidths( columnModel, FROM_COLUMN,   C_WIDE, C_WIDE );
        SwingLayoutUtils.setColumnWidths( columnModel, TO_COLUMN,     C_WIDE, C_WIDE );
        SwingLayoutUtils.setColumnWidths( columnModel, CYCLE_COLUMN,  C_WIDE, C_WIDE );
        SwingLayoutUtils.fitAllColumns( table, 20 );
        // table cell renderers
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment( SwingConstants.CENTER );
        // Column 2 is AUTHENTIC_COLUMN, and its values are centred.
        columnModel.getColumn( 2 ).setCellRenderer( centerRenderer );
        TableColumn fromColumn = columnModel.getColumn( 3 );
        ModulationInterval key;
        // Both chord renderers receive the modulation's steps list; the TO renderer instance is
        // shared by column 4 and column 5, CYCLE_COLUMN.
        fromColumn.setCellRenderer( new ChordCellRenderer( 
            StepType.FROM, ( key = this.modulation).steps, context.getContext() ));
        ChordCellRenderer toRenderer = new ChordCellRenderer( StepType.TO,
            ( key = this.modulation).steps, context.getContext() );
        columnModel.getColumn( 4 ).setCellRenderer( toRenderer );
        columnModel.getColumn( 5 ).setCellRenderer( toRenderer );
        
        // register mouse and keyboard listeners
        table.addMouseListener( this );
        // Every mouse, wheel and key event on the table re-evaluates button enablement from the
        // table's own selection.
        table.addMouseMotionListener( this );
        table.addMouseWheelListener( this );
        table.addKeyListener( this );
        return table;
    }
    
    /**
     * Adds the header labels, the rows of step widgets and the
     * button panel to the panel.
     */
    private void layoutFixedRows( GridBagConstraints c )
    {
        // Add top portion of area
        c.gridy = 0;
        // Row 0 holds the interval caption across six columns and row 1 the column labels, with
        // the shifted key above From and the current key above To.
        c.gridx = 0;
        c.gridwidth = 6;
        c.weighty = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        int modInterval = this.modulation.interval;
        String intervalName = IntervalController.intervalName( modInterval );
        JLabel pdeBox = new JLabel( "Modulate " + 
            modInterval + " semitones " + "(" + intervalName + ")" + " up" );
        panel.add( pdeBox, c );

        c.gridwidth = 1;
        c.gridy++;
        c.gridx = 0;
        panel.add( new JLabel( SELECT_LABEL ), c );
        c.gridx++;
        panel.add( new JLabel( ACTIVE_LABEL ), c );
        c.gridx++;
        panel.add( new JLabel( AUTHENTIC_LABEL ), c );
        c.gridx++;
        panel.add( new JLabel( pitchNames.describe( false ) ),
            c );
        c.gridx++;
        panel.add( new JLabel( 
            this .context.getStore().csPart.tonality.describe( false ) ),
            c );
        c.gridx++;
        panel.add( new JLabel( "Cycle" ), c );
        
        
        
        // add steps panel
        {
            c.gridx = 0;
            c.gridy++;
            c.gridwidth = 6;
            c.insets = new Insets( 0, 0, 0, 0 );
            c.weighty = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.BOTH;
            this.stepsPanel = new ScrollablePanel( 1, 1, true, false );
            this.stepsPanel.setLayout( new GridBagLayout() );
            // Fills stepsPanel with one widget row per step, naming source chords in the shifted
            // key and destinations in the current key.
            populateSteps( getSteps(), stepsPanel, 
                pitchNames, getChordSettings().tonality, context );
            JScrollPane jsp = new JScrollPane( stepsPanel );
            panel.add( jsp, c );
        }
        
        // add button panel
        c.gridy++;
        c.weighty = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The buttons must exist before updateButtons runs, because it dereferences them.
        this.panel.add( createButtonPanel(), c );

        this.updateButtons();
    }
    
    private void closeDialog()
    {
        dialog.show();
    }

    private Component createButtonPanel()
    {
        JPanel panel = new JPanel();
        newButton = new JButton( "New" );
        panel.add( newButton );
        editButton = new JButton( "Edit" );
        panel.add( editButton );
        deleteButton = new JButton( "Delete" );
        panel.add( deleteButton );
        // This editor handles all three buttons, and actionPerformed tells them apart by event
        // source.
        newButton.addActionListener( this );
        deleteButton.addActionListener( this );
        editButton.addActionListener( this );
        return panel;
    } // createButtonPanel()

    // <private-helpers>
    private List getSteps()
    {
        return this.modulation.steps;
    }

    private ModulationInterval getModulation()
    {
        return this.modulation;
    }

    private ChordSequencePart getChordSettings()
    {
        return context.getStore().csPart;
    }

    private Tune getSession()
    {
        return context.getStore();
    }


    public final JPanel getPanel()
    {
        return panel;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        Object source;
        // The source is captured once and compared by identity against the button fields, which
        // are replaced whenever createButtonPanel runs; an event from any other source skips the
        // edits but still runs the refresh below.
        if ( ( source = e.getSource() ) == this.newButton )
        {
            // showNewStepDialog rebuilds fromCombo and toCombo, so they are read only after it
            // returns OK.
            if ( showNewStepDialog( (ScaleStep) null ) == JOptionPane.OK_OPTION )
            {
                // Use {from,to} chords to obtain a new modulation step;
                Chord source2 = ( (ChordEntry) this.fromCombo.getSelectedItem()).chord;
                // The destination passes through ChordScaleLibrary.addScaleChord, and addIfAbsent
                // is told whether findPlacements found any placement for the pair.
                ScaleChord destination = 
                    ChordScaleLibrary.addScaleChord( 
                    ( (ScaleChoice) this.toCombo.getSelectedItem()).chord );
                
                List placements = context.getContext().findPlacements( source2, destination );
                this.context.addIfAbsent( source2, destination,
                this.modulation, placements.size() > 0 );
            }
        }
        else if ( source == this.editButton )
        {
            final ScaleStep step;
            if ( this.tableMode )
            {
                // Relies on updateButtonStates keeping Edit enabled only for a single selected
                // row; with assertions off and several rows selected, the first selected row is
                // edited.
                int[] selectedRows = this.table.getSelectedRows();
                
                // Edit requested, though button is inactive with >1 selection
                assert selectedRows.length == 1;
                
                step = 
                    (ScaleStep)
                    this.modulation.steps.get( selectedRows[ 0 ]);
            }
            else
            {
                assert this.selectedSteps.size() == 1;
                step = 
                    ((ModulationSlider)selectedSteps.get( 0 )).param;
            }
            
            // On OK the old step is removed before the replacement, built directly from the two
            // chosen chords, is added.
            if ( showNewStepDialog( step ) == JOptionPane.OK_OPTION )
            {
                // replace the edited step with a new one
                this.modulation.removeStep( step );
                Chord source2 = ( (ChordEntry) this.fromCombo.getSelectedItem()).chord;
                ScaleChord destination = ( (ScaleChoice) this.toCombo.getSelectedItem()).chord;
                ScaleStep step2 = new ScaleStep( source2, destination );
                this.modulation.addStep( step2 );
            }
        }
        else if ( source == this.deleteButton )
        {
            if ( this.tableMode )
            {
                removeSelectedSteps();
            }
            else
            {
                removeMarkedSteps();
            }
        }
        
        // Marked sliders may refer to steps that are now gone, so the selection is cleared after
        // any action.
        selectedSteps.clear();
        if ( this.tableMode )
        {
            // A full data-changed event makes JTable clear its row selection, so
            // updateButtonStates below disables Edit and Delete until rows are selected again.
            this.tableModel.fireTableDataChanged();
            System.out.println( "fire table changed" );  
        }
        else
        {
            List steps = this.getSteps();
            populateSteps( steps, this.stepsPanel, 
                pitchNames, this.getChordSettings().tonality, context );
        }
        
        // updateButtons reads selectedSteps and updateButtonStates reads the table; the table
        // check runs last and decides the final state.
        this.updateButtons();
        this.updateButtonStates();
        table.repaint();
        
        // Resizes whichever window holds the panel: the dialog if one was created, otherwise the
        // main frame.
        if ( this.dialog != null )
        {
            this.dialog.refresh();
        }
        else
        {
            context.getOptions().frame.pack();
            System.out.println( "called gui pack" );
        }
        
        // Marks the store after every button action, whether or not anything changed.
        this.context.getStore().setContextFlag( true ); 
        System.out.println( "actionPerformed end" );  
    } // actionPerformed()

    private ScaleStep getSelectedStep()
    {
        // Same single-row assumption as the Edit branch of actionPerformed.
        int[] selectedRows = this.table.getSelectedRows();
        
        // Edit requested, though button is inactive with >1 selection
        assert selectedRows.length == 1;
        
        return (ScaleStep)
            this.modulation.steps.get( selectedRows[ 0 ]);
        
    }
    
    // Table Support Methods
    /**
     * Fetches the ScaleStep objects of the selected rows and removes
     * them from the ModulationInterval parent.
     */
    private void removeSelectedSteps()
    {
        final List steps = getModulation().steps;
        // can operate directly on the step objects
        final List selections = new ArrayList();
        int[] selected = this.table.getSelectedRows();
        for ( int i = 0, len = selected.length; i < len; i++ )
        {
            selections.add((ScaleStep)
                steps.get( selected[ i ]));
        }
        
        for ( Iterator iter = selections.iterator(); iter.hasNext();)
        {
            ScaleStep element = (ScaleStep) iter.next();
            // List.remove(Object) removes the first element equal to this step.
            steps.remove( element );
        }
    } // removeSelectedSteps()
    
    private void removeMarkedSteps()
    {
        // Each marked slider's step goes through ModulationInterval.removeStep; the caller clears
        // selectedSteps afterwards.
        Iterator iter = selectedSteps.iterator();
        while ( iter.hasNext() )
        {
            ModulationSlider element = (ModulationSlider) iter.next();
            this.modulation.removeStep( element.param );
        }
    }

    /**
     * Asks for a new step and adds it to the modulation.
     */
    private void addStep()
    {
        // Same flow as the New branch of actionPerformed, but without refreshing the view
        // afterwards.
        int retval = showNewStepDialog( (ScaleStep) null );
        if ( retval == JOptionPane.OK_OPTION )
        {
            // Use {from,to} chords to obtain a new modulation step;
            Chord source = ( (ChordEntry) this.fromCombo.getSelectedItem()).chord;
            ScaleChord destination = 
                ChordScaleLibrary.addScaleChord( 
                ( (ScaleChoice) this.toCombo.getSelectedItem()).chord );
            
            List placements = getChordLibrary().findPlacements( source, destination );
            this.context.addIfAbsent( source, destination,
            this.modulation, placements.size() > 0 );
        }
    } // addStep()

    private ProjectContext getChordLibrary()
    {
        return context.getContext();
    }

    private void packWindow()
    {
        // Same window-resize choice as at the end of actionPerformed.
        if ( this.dialog != null )
        {
            this.dialog.refresh();
        }
        else
        {
            context.getOptions().frame.pack();
            System.out.println( "called gui pack" );
        }
    }

    private ModulationMapManager getStepModel()
    {
        return getChordSettings().modMap;
    }
    
    private ScaleStep getSingleSelectedStep()
    {
        // Callers must ensure exactly one slider is marked; with assertions off the first one is
        // used.
        assert this.selectedSteps.size() == 1;
        return ((ModulationSlider)
            selectedSteps.get( 0 )).param;
    }
    
    /**
     * Shows the From/To chord chooser, preset from the given step
     * when it is not null, and returns the dialog result.
     */
    private int showNewStepDialog( ScaleStep preAssignedDestination )
    {
        // Create new ChordEntry-s list with appropriate ModalTonality
        ModalTonality fromPitch = this.pitchNames;
        // Every chord type from the library becomes an entry named in the shifted key; the
        // destination combo comes from the controller for the current key.
        List chordsList = getChordTypes();
        Vector ftv = new Vector();
        
        Iterator it = chordsList.iterator();
        while ( it.hasNext() )
        {
            ftv.add( new ChordEntry((Chord)it.next(), fromPitch, context.getContext() ));
        }
        // Replacing the fields here is what actionPerformed and addStep read later.
        this.fromCombo = new JComboBox( ftv );
        this.toCombo = context.createComboBox( getChordSettings().tonality );


        // initialize combos with original ScaleStep
            if ( preAssignedDestination != null )
            {
            // JComboBox selects a fresh object only when it equals an item already in its list, so
            // presetting relies on ChordEntry and ScaleChoice equality; otherwise the combos keep
            // their default selection.
            Chord weightName = 
                preAssignedDestination.weightString();
            ChordEntry freshItem = new ChordEntry( weightName, this.pitchNames, this.context.getContext() );
            
            fromCombo.setSelectedItem( freshItem );
            
            ScaleChord chosenDestination = preAssignedDestination.getDescription();
                
                ScaleChoice freshChoice = new ScaleChoice( chosenDestination, 
                                            getChordSettings().tonality, context.getContext() );
                toCombo.setSelectedItem( freshChoice );
            }

        JPanel combosPanel = new JPanel();
        combosPanel.setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        // Grid layout: row 0 holds the From and To captions, row 1 the two keys and row 2 the
        // combos.
        c.insets = new Insets( 0, 2, 2, 2 );
        c.gridy = 0;
        c.gridx = 0;
        combosPanel.add( new JLabel( "From" ), c );
        c.gridx++;
        combosPanel.add( new JLabel( "To" ), c );
        c.gridy++;
        c.gridx = 0;
        combosPanel.add( new JLabel( 
            this.pitchNames.describe( false ) ), c );

        c.gridx++;
        JLabel toLabel = new JLabel( 
            this.getChordSettings().tonality.describe( false ) );
        combosPanel.add( toLabel, c );
        c.gridy++;
        c.gridx = 0;
        
        combosPanel.add( fromCombo, c );
        c.gridx++;
        combosPanel.add( toCombo, c );

        String windowTitle = "New modulation step";
		// Returns the host's confirm result, which callers compare with JOptionPane.OK_OPTION.
		return getDialogHost().showConfirm( 
            this .panel, combosPanel, windowTitle );
    } // showNewStepDialog()

    private Component getOwner()
    {
        return this.owner;
    }

    private JComboBox createChordCombo( ModalTonality noteCtx )
    {
        // Builds the same kind of chord list as the From combo, named in the given key.
        List chordsList = getChordTypes();
        Vector chordsVector = new Vector();
        
        Iterator it = chordsList.iterator();
        while ( it.hasNext() )
        {
            chordsVector.add( new ChordEntry(
                (Chord)it.next(), noteCtx, context.getContext() ));
        }

        return new JComboBox( chordsVector );
    }

    private static List getChordTypes()
    {
        return ChordScaleLibrary.getChords();
    }

    
    private MainFrame getDialogHost()
    {
        return context.getOptions();
    }

    final ModalTonality getNoteFormat()
    {
        return getChordSettings().tonality;
    }
    
    // </private-helpers>

    // <ModulationListener>
    @Override
    public final void onSelectionChanged( ModulationSlider source, 
        boolean isSelected )
    {
        // Adds or removes the slider in selectedSteps, then refreshes Delete and Edit from its
        // size.
        if ( isSelected )
        {
            selectedSteps.add( source );
        }
        else
        {
            selectedSteps.remove( source );
        }
        this.updateButtons();
    }

    /**
     * Refresh state from the selection ArrayList
     */
    private void updateButtons()
    {
        // Delete needs at least one marked step and Edit exactly one.
        final int count = selectedSteps.size();
        
        this.deleteButton.setEnabled( count > 0 );
        this.editButton.setEnabled( count == 1 );
    } // updateButtons


    @Override
    public final void onActiveChanged( ModulationSlider source, boolean isActive )
    {
        // Passes the checkbox state for the slider's step to the chord settings' modulation map.
        ModulationMapManager map = getStepModel();
        
        map.setVampEnabled( source.param, isActive );
    } // onActiveChanged()

    @Override
    public final void onEnabledChanged( ModulationSlider source, 
        boolean isEnabled )
    {
        // Same pattern as onActiveChanged, but through setVampFlag.
        ModulationMapManager map = getStepModel();
        ScaleStep first = source.param;
        map.setVampFlag( first, isEnabled );
    } // onEnabledChanged()
    // </ModulationListener>

    
    /**
     * Rebuilds the given panel with one row of widgets per step,
     * followed by glue.
     */
    private void populateSteps( final List stepsSource, JPanel panel_, 
      ModalTonality pitchNames, ModalTonality tonality, PlacementController context )
    {
        // Every call rebuilds all rows from the current list, so calling it again after an edit
        // replaces rows rather than appending them.
        final Iterator it = stepsSource.iterator();
        // Erase old rows
        panel_.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0; c.gridx = 0;
        c.insets = new Insets( 2, 12, 3, 12 );
        
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        
        while ( it.hasNext() )
        {
            // Each row starts again at column 0, while gridy advances once per step.
            c.gridx = 0;
            
            ScaleStep step = (ScaleStep) it.next();

            ModulationSlider slider = new ModulationSlider( this, 
                step, pitchNames, tonality, context );
            panel_.add( slider.createSelectedBox(), c);
            c.gridx++;
            panel_.add( slider.createActiveBox(), c );
            c.gridx++;
            slider.enabledBox = new JCheckBox();
                slider.enabledBox.addActionListener( slider );
            // a step that cannot be placed cannot require an authentic onset
            if ( ! slider.target.getContext().isPlaceable( slider.param ) )
            {
                // The flag is cleared on the step itself before setSelected below, so an
                // unplaceable step shows an unchecked, disabled box.
                slider.param.requireAuthenticOnset = false;
                slider.enabledBox.setEnabled( false );
            }
            slider.enabledBox.setSelected( slider.param.requireAuthenticOnset );
            
            panel_.add( slider.enabledBox, c );
            c.gridx++;
            c.weightx = 1;
            panel_.add( slider.createSliderView(), c );
            c.gridx++;
            c.weightx = 1;
            panel_.add( slider.createLabelView(), c );
            c.gridx++;
            // Only the values label fills its cell; fill goes back to NONE so the next row's cells
            // keep their natural size.
            c.fill = GridBagConstraints.BOTH;
            panel_.add( slider.createValuesLabel(), c );
            c.fill = GridBagConstraints.NONE;
            c.gridy++;
        } // while ( it.hasNext() )

        // Add glue to fill the remaining space
        c.gridy++;
        // The large vertical weight gives the leftover height to the glue, which keeps the rows
        // packed at the top.
        c.weighty = 20;
        c.fill = GridBagConstraints.BOTH;
        panel_.add( Box.createGlue(), c );
        
    } // populateSteps()

    @Override
    public final void onRefresh( boolean release )
    {
    // Sets the context flag whatever the release argument is.
    context.getStore().setContextFlag( true );
    }
    
    
    // ///////////////////////////////////////////////////////////
    // handlers start here
    // ///////////////////////////////////////////////////////////

    @Override
    public void mouseClicked( MouseEvent e )
    {
        // This handler and the other mouse, wheel and key handlers only re-read the table
        // selection.
        updateButtonStates();
    }

    /**
     * Enables Delete for any table selection and Edit for exactly one.
     */
    private void updateButtonStates()
    {
        // Reads the table field, not selectedSteps, so it must only run after createTable has set
        // that field.
        int[] selectedRows = table.getSelectedRows();
        deleteButton.setEnabled( selectedRows.length > 0 );
        editButton.setEnabled( selectedRows.length == 1 );
    } // updateButtonStates()

    @Override
    public void mousePressed( MouseEvent e )
    {
        updateButtonStates();
    }

    @Override
    public void mouseReleased( MouseEvent e )
    {
        updateButtonStates();
    }

    @Override
    public void mouseEntered( MouseEvent e )
    {
        updateButtonStates();
    }

    @Override
    public void mouseExited( MouseEvent e )
    {
        updateButtonStates();
    }
    
    
    /**
     * Listener methods
     */
    @Override
    public void keyTyped( KeyEvent evt )
    {
        updateButtonStates();
    }

    @Override
    public void keyPressed( KeyEvent evt )
    {
        updateButtonStates();
    }

    @Override
    public void keyReleased( KeyEvent evt )
    {
        updateButtonStates();
    }

    @Override
    public void mouseWheelMoved( MouseWheelEvent e )
    {
        updateButtonStates();
    }

    @Override
    public void mouseDragged( MouseEvent e )
    {
        updateButtonStates();
    }

    @Override
    public void mouseMoved( MouseEvent e )
    {
        updateButtonStates();
    }
    
    public final ModalTonality getPitchNames()
    {
        // Returns the shifted key built in the constructor.
        return this.pitchNames;
    }
    
} // ModulationStepEditor class

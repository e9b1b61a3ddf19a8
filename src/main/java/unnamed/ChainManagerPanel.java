/*
 * Presents the session's event chains in a table inside a modal option-pane dialog, with buttons
 * to add, edit, delete and run or stop the current chain. The table reads the same JumblerManager
 * this panel holds, through ChainTableModel. After each change the panel fires a data change on
 * the model, refreshes the run/stop button, repacks the dialog, re-selects the manager's current
 * row and asks the ChainRunPanel to update. open() creates the dialog and registers this panel as
 * a manager listener until the dialog closes; on close, the selected row becomes the current
 * chain.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public final class ChainManagerPanel implements ManagedPanel, ActionListener, MouseListener
	{
	private static final String RUN_LABEL = "Run";
	private static final String STOP_LABEL = "Stop";
	public JPanel panel;
	public Workbench app;
	private ChainRunPanel chainPanel;
	public JumblerManager chains;
	public JTable table;
	private ChainTableModel tableModel;
	private JButton newButton;
	JButton editButton;
	private JButton deleteButton;
	/**
	 * Toggles the current chain through playCurrent; its text switches between Run and Stop to
	 * follow isCurrentEnabled.
	 */
	private JButton clearButton;
	/**
	 * Set only by showDialog, so it stays null until open() runs; updateButtons checks for that
	 * before packing.
	 */
	public JDialog dialog;
	
	public ChainManagerPanel(Workbench app, ChainRunPanel chainPanel)
		{
		this.chains = app.getSession().controllers;
		this.app = app;
		this.chainPanel = chainPanel;
		
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;

		tableModel = new ChainTableModel(app.getSession().controllers);
		table = new JTable(tableModel);
		Dimension dim = new Dimension(350, 200);
		TableColumnModel cm = table.getColumnModel();
		// Minimum widths are set for the first four columns only; the fifth (size) keeps the
		// table's default.
		cm.getColumn(0).setMinWidth(15);
		cm.getColumn(1).setMinWidth(200);
		cm.getColumn(2).setMinWidth(15);
		cm.getColumn(3).setMinWidth(120);
		table.setMinimumSize(dim);
		panel.add(table.getTableHeader(), c);
		c.gridy++;
		panel.add(table, c);
		c.gridy++;
		JPanel b = buildButtons();
		panel.add(b, c);
		table.addMouseListener(this);
		// Highlights the manager's current chain as soon as the table is built.
		selectCurrentRow();
		}
	
	private JPanel buildButtons()
		{
		JPanel p = new JPanel();
		
		newButton = new JButton("New");
		p.add(newButton);
		editButton = new JButton("Edit");
		p.add(editButton);
		deleteButton = new JButton("Delete");
		p.add(deleteButton);
		clearButton = new JButton(STOP_LABEL);
		// Fixing the preferred size while the button shows "Stop" keeps its width steady when the
		// text later changes to "Run".
		clearButton.setPreferredSize(clearButton.getPreferredSize());
		updateButtons();
		p.add(clearButton);
		
		newButton.addActionListener(this);
		editButton.addActionListener(this);
		deleteButton.addActionListener(this);
		clearButton.addActionListener(this);
		return p;
		}

	private void selectCurrentRow()
		{
		// A negative index means there is no current chain, and the table selection is then left
		// as it is.
		int i = chains.getCurrentIndex();
		if (i >= 0)
			{
			table.setRowSelectionInterval(i, i);
			}
		}

	public final Workbench getApp()
		{
		return app;
		}

	public final void actionPerformed(ActionEvent ev)
		{
		Object src = ev.getSource();
		if (src == newButton)
			{
			chains.addJumbler();
			tableModel.fireTableDataChanged();
			updateButtons();
			dialog.pack();
			selectCurrentRow();
			chainPanel.updateState();
			}
		else if (src == editButton)
			{
			boolean ok = validateSelection();
			if (ok)
				{
				EventChainEditor editor = new EventChainEditor(this);
				editor.showDialog();
				updateButtons();
				tableModel.fireTableDataChanged();
				chainPanel.updateState();
				}
			}
		else if (src == deleteButton)
			{
			boolean ok = validateSelection();
			if (ok)
				{
				// The table row is used directly as the manager index, matching how
				// ChainTableModel maps rows to chains. The removed chain is stopped so it does not
				// keep running after it leaves the list.
				EventChain old = chains.removeJumbler(table.getSelectedRow());
				old.stop();
				tableModel.fireTableDataChanged();
				updateButtons();
				chainPanel.updateState();
				dialog.pack();
				}
			}
		else if (src == clearButton)
			{
			chains.playCurrent();
			updateButtons();
			chainPanel.updateState();
			}
		// Runs after every action so the table highlight follows the manager's current index.
		selectCurrentRow();
		}
	
	private void updateButtons()
		{
		EventChain chain = chains.getCurrentJumbler();
		// Run/Stop is enabled only when there is a current chain holding at least one entry.
		boolean hasNotes = chain != null && chain.size() > 0;
		clearButton.setEnabled(hasNotes);
		clearButton.setText(chains.isCurrentEnabled() ? STOP_LABEL : RUN_LABEL);
		if (dialog != null)
			{
			dialog.pack();
			}
		}

	private boolean validateSelection()
		{
		boolean ok = true;
		int i = table.getSelectedRow();
		if (i < 0)
			{
			String msg = "No row selected";
			app.gui.showFormattedMessage(null, msg, msg, false);
			ok = false;
			}
		return ok;
		}
	
	public MainFrame getOwner()
		{
		return app.gui;
		}
	
	private Object showDialog(Object[] options, Object message)
		{
		JOptionPane oper = new JOptionPane(message, 
				JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
				null, options);
		dialog = oper.createDialog(getOwner().frame, "Event Chain Manager"); //$NON-NLS-1$
		dialog.pack();
		// The dialog from createDialog is modal, so this call blocks and showDialog returns only
		// after the dialog closes.
		dialog.setVisible(true);
		return oper.getValue();
		}

	public final void open()
		{
		String[] opt = new String[]{"Close"};
		chains.addListener(this);

		showDialog(opt, panel);
		// Whatever row is selected when the dialog closes becomes the manager's current chain.
		int row = table.getSelectedRow();
		if (row >= 0)
			{
			chains.selectJumbler(row);
			}
		chains.removeListener(this);
		}

	public final JumblerManager getChains()
		{
		return chains;
		}

	public final void mouseClicked(MouseEvent ev)
		{
		int row = table.getSelectedRow();
		// A click makes the clicked row current, and the run panel is refreshed so its label
		// matches.
		chains.selectJumbler(row);
		updateButtons();
		chainPanel.updateState();
		}

	public final void mouseEntered(MouseEvent ev)
		{
		}

	public final void mouseExited(MouseEvent ev)
		{
		}

	public final void mousePressed(MouseEvent ev)
		{
		}

	public final void mouseReleased(MouseEvent ev)
		{
		}

	public final Component getComponent()
		{
		return editButton;
		}

	public final void refresh()
		{
		updateButtons();
		}
	}

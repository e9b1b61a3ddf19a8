/*
 * Builds the state-event table panel and handles its mouse and key input. The constructor wires
 * this panel, the shared table and the table model into the given controller, so the move
 * listeners and the controller work on the same table. Up and down buttons beside the table move
 * the selected event. `updateButtons` keeps them enabled only where a move is possible. Selecting
 * a row by click or arrow key calls `updateState` on that row's event.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumnModel;

public class StateEventPanel extends JPanel implements InputMethodListener, KeyListener, MouseListener
   {
   private static final long serialVersionUID = -548579659006598222L;
   /**
    * `NO_ROW` equals the -1 that JTable returns when nothing is selected; `ROW_UNSET` is left at
    * 0.
    */
   private static int NO_ROW = -1, ROW_UNSET;
   
   JTable table;
   EventTableModel model;
   private ScrollablePanel tableHolder;
   private JScrollPane scrollPane;
   private JLabel emptyLabel;
   private JButton downButton;
   private JButton upButton;
   private EventTableController controller;
   
   static boolean assertionsDisabled = !StateEventPanel.class.desiredAssertionStatus();
   
   public StateEventPanel(final EventTableController controller)
      {
         {
         this.controller = controller;
         // Registers this panel with the controller, which lets the move listeners reach
         // `updateButtons` and `scrollToRow`, and shares the table with both model and controller.
         controller.selectionController = this;
         model = controller.tableModel;
         table = new JTable(model);
         table.addInputMethodListener(this);
         table.getRowHeight();
         model.setTable(table);
         if (!EventTableController.assertionsDisabled && table == null) { throw new AssertionError(); }
         final JTable table = this.table;
         controller.table = table;
         // Selects the first event, if any, so a selected event exists from the start.
         if (controller.tableModel.events.size() > 0)
            {
            controller.table.setRowSelectionInterval(0, 0);
            }
         table.addKeyListener(this);
         table.addMouseListener(this);
         
         // now set column sizes
         final TableColumnModel colMod = table.getColumnModel();
         // Preferred widths per column in display order; the comment column gets the widest share,
         // and the hits column only a minimum width.
         colMod.getColumn(0).setPreferredWidth(50);
         colMod.getColumn(1).setPreferredWidth(50);
         colMod.getColumn(2).setPreferredWidth(100);
         colMod.getColumn(3).setPreferredWidth(60);
         colMod.getColumn(4).setPreferredWidth(50);
         colMod.getColumn(5).setPreferredWidth(300);
         colMod.getColumn(6).setMinWidth(30);
         }
      // The table sits inside this holder rather than directly in the scroll pane, so the holder
      // can also show the empty label beneath it.
      this.tableHolder = new ScrollablePanel(1.0, 1.0, true, false);
      tableHolder.setLayout(new GridBagLayout());
      final GridBagConstraints mainEventPanelConstraints = new GridBagConstraints();
      mainEventPanelConstraints.gridx = 0;
      mainEventPanelConstraints.gridy = 0;
      // The large weights let the table take all spare space in the holder, above the empty label.
      mainEventPanelConstraints.weightx = (10 * 100);
      mainEventPanelConstraints.weighty = (10 * 100);
      mainEventPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
      mainEventPanelConstraints.fill = GridBagConstraints.BOTH;
      tableHolder.add(table, mainEventPanelConstraints);
      emptyLabel = new JLabel("No state events");
      // The empty label shows only when the table has no rows at construction time.
      setEmptyLabelVisible(table.getRowCount() == 0);
      scrollPane = new JScrollPane(tableHolder);
      // Saving is enabled only when an event is selected.
      Environment.mainWindow.saveStateAction.setEnabled(controller.getSelectedEvent() != null);
      this.setBorder(BorderFactory.createTitledBorder("State events"));
      
      this.setLayout(new GridBagLayout());
      mainEventPanelConstraints.gridy = 0;
      mainEventPanelConstraints.weighty = 0;
      mainEventPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
      // The header is added by hand above the scroll pane, because a JTable places its header
      // automatically only when it is the scroll pane's direct view, and here the holder is.
      this.add(table.getTableHeader(), mainEventPanelConstraints);
      
      mainEventPanelConstraints.gridy = 1;
      mainEventPanelConstraints.weightx = 10 * 1.0;
      mainEventPanelConstraints.weighty = 10 * 1.0;
      mainEventPanelConstraints.fill = GridBagConstraints.BOTH;
      mainEventPanelConstraints.gridheight = 2;
      // The scroll pane spans rows 1 and 2 of column 0, so the up button (row 1) and down button
      // (row 2) sit stacked to its right.
      this.add(scrollPane, mainEventPanelConstraints);
      
      final ImageIcon downArrow = new ImageIcon("icons/Arrows/green_arrow_2_down.jpg");
      final ImageIcon upArrow = new ImageIcon("icons/Arrows/green_arrow_2.jpg");
      
      mainEventPanelConstraints.gridheight = 1;
      mainEventPanelConstraints.gridx = 1;
      mainEventPanelConstraints.weightx = 0;
      upButton = new JButton(upArrow);
      upButton.setBorder(BorderFactory.createEmptyBorder());
      this.add(upButton, mainEventPanelConstraints);
      upButton.addActionListener(new MoveUpListener(this, controller));
      
      mainEventPanelConstraints.gridy = 2;
      downButton = new JButton(downArrow);
      downButton.setBorder(BorderFactory.createEmptyBorder());
      this.add(downButton, mainEventPanelConstraints);
      downButton.addActionListener(new MoveDownListener(this, controller));
      
      if (model.events.size() > 0)
         {
         // Matches the initial selection to the buttons: with events, row 0 is selected, which
         // disables the up button; with none, both are disabled.
         table.setRowSelectionInterval(0, 0);
         updateButtons(0);
         }
      else
         {
         updateButtons(StateEventPanel.NO_ROW);
         }
      }
   
   private static void setColumnWidths(final TableColumnModel c)
      {
      c.getColumn(0).setPreferredWidth(50);
      c.getColumn(1).setPreferredWidth(50);
      c.getColumn(2).setPreferredWidth(100);
      c.getColumn(3).setPreferredWidth(60);
      c.getColumn(4).setPreferredWidth(50);
      c.getColumn(5).setPreferredWidth(300);
      c.getColumn(6).setMinWidth(30);
      }
   
   public final void focusTable()
      {
      table.requestFocus();
      }
   
   public final void setEmptyLabelVisible(final boolean visible)
      {
      if (visible)
         {
         final GridBagConstraints c = new GridBagConstraints();
         c.gridy = 1;
         c.gridx = 0;
         c.anchor = GridBagConstraints.ABOVE_BASELINE;
         tableHolder.add(emptyLabel, c);
         }
      else
         {
         tableHolder.remove(emptyLabel);
         }
      }
   
   private void updateBorders()
      {
      tableHolder.setBorder(BorderFactory.createTitledBorder("view"));
      scrollPane.setBorder(BorderFactory.createTitledBorder("scroll"));
      }
   
   @SuppressWarnings("unused")
   public final void scrollToRow(final int rowIndex, final int colIndex)
      {
      final int rowHeight = table.getRowHeight();
      // Scrolls by row height alone, ignoring the column: row 4 at a height of 16 puts the view at
      // y = 64.
      final Point p = new Point(0, rowIndex * rowHeight);
      final JViewport viewPort = scrollPane.getViewport();
      viewPort.setViewPosition(p);
      }
   
   StateRampEvent getSelectedEvent()
      {
      final int rowThatCouldBeNegative = table.getSelectedRow();
      final int rowSelectedInTheTable;
      // A negative row means no selection, which is expected only when there are no events; with
      // assertions enabled, any other case throws.
      if ((rowSelectedInTheTable = rowThatCouldBeNegative) >= 0)
         {
         return model.getEvent(rowSelectedInTheTable);
         }
      else
         {
         if (!assertionsDisabled && model.events.size() != 0) { throw new AssertionError(); }
         return null;
         }
      }
   
   public final void updateButtons(final int rowIndex)
      {
      // -1 disables both buttons. Otherwise up needs a row above and down needs a row below: with
      // 3 events, row 2 enables only up.
      if (rowIndex == StateEventPanel.NO_ROW)
         {
         upButton.setEnabled(false);
         downButton.setEnabled(false);
         }
      else
         {
         upButton.setEnabled(rowIndex > 0);
         downButton.setEnabled(rowIndex < model.events.size() - 1);
         }
      }
   
   public void mouseClicked(final MouseEvent e)
      {
      // The selection after the click decides the buttons; the selected event then updates its
      // state, and a click that leaves no selection does nothing more.
      final int track = table.getSelectedRow();
      updateButtons(track);
      if (track >= 0)
         {
         final EventTableController controller = this.controller;
         final int row = track;
         if (!EventTableController.assertionsDisabled && row < 0) { throw new AssertionError(); }
         controller.tableModel.getEvent(row).updateState();
         }
      }
   
   public void mouseExited(final MouseEvent e)
      {
      }
   
   // give focus to the table when hovering over the table
   public void mouseEntered(final MouseEvent e)
      {
      table.requestFocusInWindow();
      }
   
   public void mousePressed(final MouseEvent e)
      {
      }
   
   public void mouseReleased(final MouseEvent e)
      {
      }
   
   public void keyPressed(final KeyEvent e)
      {
      final int keyCode = e.getKeyCode();
      
      int row = table.getSelectedRow();
      boolean selectCurrentRow = false;
      // Delete removes an event and '+' creates one through their actions; the arrow keys move the
      // selection by hand so that the event's state follows it.
      if (keyCode == KeyEvent.VK_DELETE)
         {
         final DeleteEventAction action = new DeleteEventAction();
         action.execute();
         }
      else if (keyCode == KeyEvent.VK_PLUS)
         { // '+' key
         final NewEventAction action = new NewEventAction();
         action.execute();
         }
      else if (keyCode == KeyEvent.VK_DOWN)
         {
         // Moving down needs a selection and a row below it; moving up needs a row above, so no
         // selection (-1) is ignored as well.
         if (row != -1 && row < model.events.size() - 1)
            {
            row++;
            selectCurrentRow = true;
            }
         }
      else if (keyCode == KeyEvent.VK_UP)
         {
         if (row > 0)
            {
            row--;
            selectCurrentRow = true;
            }
         }
      // Consuming the event keeps the table's own arrow-key handling from moving the selection a
      // second time.
      if (selectCurrentRow)
         {
         final StateRampEvent ev = model.getEvent(row);
         table.setRowSelectionInterval(row, row);
         ev.updateState();
         updateButtons(row);
         e.consume();
         }
      }
   
   public void keyReleased(final KeyEvent e)
      {
      }
   
   @SuppressWarnings("unused")
   public void keyTyped(final KeyEvent event)
      {
      // key events always carry a source, so typed keys are not passed on to the model
      if (event.getSource() != null) { return; }
      final char keyChar = event.getKeyChar();
      final String keyText = KeyEvent.getKeyText(event.getKeyCode());
      Object source;
      if ((source = event.getSource()) instanceof JTable && Character.isLetterOrDigit(keyChar))
         {
         final JTable table = (JTable) source;
         final int row = table.getSelectedRow();
         final int col = table.getSelectedColumn();
         model.setValueAt(keyChar, row, col);
         }
      }
   
   public void caretPositionChanged(final InputMethodEvent event)
      {
      }
   
   public void inputMethodTextChanged(final InputMethodEvent event)
      {
      }
   }

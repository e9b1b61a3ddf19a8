/*
 * Lets the user edit top-note resolver rules in a modal Swing dialog, one rule at a time, through
 * controls bound to fields of the shared controller's rule set. editRule builds a grid of
 * condition columns, each a label over a combo or NumericField over a checkbox, beside action
 * columns and a text summary, then blocks in DialogHelper.show. While the dialog is open, each
 * widget action goes through actionPerformed and each numeric change goes through valueChanged,
 * and both copy all widgets into rule with applyFields and tell the controller. Prev, Next and New
 * point the same widgets at another rule through loadRule, so rule and the widget fields are state
 * shared by every method.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class TopNoteRuleEditor implements NumericFieldListener, ActionListener
{
   /**
    * Supplies the rule set, the combo name arrays, the rule table used for Up/Down enabling, and
    * the host asked to refresh the dialog.
    */
   ResolverRulesPanel controller;
   JButton closeButton;
   JCheckBox lastIntervalCheck;
   JCheckBox lastDirectionCheck;
   JCheckBox lastOffCheck;
   JCheckBox loBoundCheck;
   JCheckBox hiBoundCheck;
   JCheckBox randomizeCheck;
   JComboBox newDirectionCombo;
   JComboBox newMinCombo;
   JCheckBox tryNextCheck;
   JComboBox lastIntervalCombo;
   JComboBox lastDirectionCombo;
   JComboBox lastOnCombo;
   JComboBox lastOffCombo;
   NumericField loSpinner;
   NumericField hiSpinner;
   NumericField randomSpinner;
   /**
    * Rule the widgets currently show and applyFields writes into; Prev, Next and New replace it
    * while the dialog stays open.
    */
   ResolverRule rule;
   JTextArea summaryArea;

   /**
    * Stays null until editRule creates the dialog, which is why updateSummary checks it before
    * refreshing.
    */
   DialogHelper dialog;

   JButton upButton;
   JButton downButton;
   JButton prevButton;
   AbstractButton nextButton;
   AbstractButton lastOnCheck;

   JButton newButton;
   JLabel indexLabel;
   /**
    * Set by loadRule while it fills the widgets, so the action events those changes fire return
    * early instead of running applyFields on a half-loaded form and overwriting the newly chosen
    * rule.
    */
   private boolean suppressEvents;
   JButton resetButton;
   
   public TopNoteRuleEditor(ResolverRulesPanel controller)
   {
      this.controller = controller;
   }


   /**
    * Passing null creates a rule with the lowest free index and adds it to the controller before
    * any widget exists, so the rule stays in the set even if the dialog is dismissed without
    * Close. The return value is the rule passed in or created here, even if Prev, Next or New have
    * since moved rule to another one.
    */
   public final ResolverRule editRule(ResolverRule s)
   {
      boolean isnew = (s == null);
      String title = isnew ? "New top note resolver rule" : "Edit top note resolver rule";
      if (isnew) {
         s = new ResolverRule(controller.ruleSet, freeIndex());
         controller.addRule(s);
      }
      rule = s;

      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new GridBagLayout());
      GridBagConstraints mp = new GridBagConstraints();
      mp.gridy = 0;
      mp.gridx = 0;
      mp.weighty = 5;
      mp.weightx = 5;
      mp.insets = new Insets(5, 5, 5, 5);
      mp.anchor = GridBagConstraints.NORTHWEST;
      mp.fill = GridBagConstraints.VERTICAL;
      // Alias through which the spinner setup below reads the rule's bounds and random settings.
      final ResolverRule ss = rule;

      {
         JPanel p = new JPanel();
         p.setLayout(new GridBagLayout());
         {

            GridBagConstraints leftPanel = new GridBagConstraints();
            leftPanel.gridy = 0;
            leftPanel.gridx = 0;
            leftPanel.weightx = 5;
            leftPanel.weighty = 5;
            leftPanel.insets = new Insets(5, 5, 5, 5);
            // The header spans the three columns of the first conditions; every later cell is one
            // column wide until the summary.
            leftPanel.gridwidth = 3;
            p.add(new JLabel("When selected conditions apply..."), leftPanel);
            leftPanel.gridy++;

            leftPanel.gridwidth = 1;
            // Each condition fills one column: its label in row 1, its combo or field in row 2 and
            // its checkbox in row 3. gridx then advances and gridy returns to 1, giving columns 0
            // to 6 for interval, direction, on CC, off CC, lo bound, hi bound and random.
            p.add(new JLabel("Last interval"), leftPanel);
            leftPanel.gridy++;


            // setSelectedIndex throws IllegalArgumentException unless lastInterval is -1 or a
            // valid index into resolverTypeNames, so the rule's value has to match that array.
            lastIntervalCombo = new JComboBox(controller.resolverTypeNames);
            lastIntervalCombo.setSelectedIndex(s.lastInterval);
            p.add(lastIntervalCombo, leftPanel);
            leftPanel.gridy++;
            // Created unchecked and never set from the rule, so updateEnabled keeps
            // lastIntervalCombo disabled until the user ticks this box.
            lastIntervalCheck = new JCheckBox();
            lastIntervalCheck.addActionListener(this);
            p.add(lastIntervalCheck, leftPanel);
            leftPanel.gridx++;
            leftPanel.gridy = 1;
            p.add(new JLabel("Last direction"), leftPanel);
            leftPanel.gridy++;

            lastDirectionCombo = new JComboBox(new Direction[] { Direction.UP, Direction.DOWN, Direction.SAME });
            // A rule without a last direction passes null, which clears the combo's selection; the
            // checkbox below mirrors that null, and applyFields reads the combo only while the box
            // is checked.
            lastDirectionCombo.setSelectedItem(s.lastDirection);
            lastDirectionCombo.addActionListener(this);
            p.add(lastDirectionCombo, leftPanel);
            leftPanel.gridy++;
            lastDirectionCheck = new JCheckBox();
            lastDirectionCheck.setSelected(s.lastDirection != null);
            lastDirectionCheck.addActionListener(this);
            p.add(lastDirectionCheck, leftPanel);

            leftPanel.gridx++;
            leftPanel.gridy = 1;
            p.add(new JLabel("Last On CC"), leftPanel);
            leftPanel.gridy++;
            // The on and off CC combos follow the same null and checkbox pattern as the direction
            // combo, over all ConsonanceCategory values.
            lastOnCombo = new JComboBox(ConsonanceCategory.values());
            lastOnCombo.setToolTipText("Consonance of last pitch in next segment");
            lastOnCombo.setSelectedItem(s.lastOnCc);
            lastOnCombo.addActionListener(this);
            p.add(lastOnCombo, leftPanel);

            leftPanel.gridy++;
            lastOnCheck = new JCheckBox();
            lastOnCheck.addActionListener(this);
            lastOnCheck.setSelected(s.lastOnCc != null);
            p.add(lastOnCheck, leftPanel);

            leftPanel.gridx++;
            leftPanel.gridy = 1;
            p.add(new JLabel("Last Off CC"), leftPanel);
            leftPanel.gridy++;
            lastOffCombo = new JComboBox(ConsonanceCategory.values());
            lastOffCombo.setToolTipText("Consonance of last pitch in next segment");
            lastOffCombo.setSelectedItem(s.lastOffCc);
            lastOffCombo.addActionListener(this);
            p.add(lastOffCombo, leftPanel);

            leftPanel.gridy++;
            lastOffCheck = new JCheckBox();
            lastOffCheck.addActionListener(this);
            lastOffCheck.setSelected(s.lastOffCc != null);
            p.add(lastOffCheck, leftPanel);


            leftPanel.gridx++;
            leftPanel.gridy = 1;
            p.add(new JLabel("Reg lo bound"), leftPanel);
            leftPanel.gridy++;
            // Starts from the stored lower bound even when that bound is not applied;
            // updateEnabled later clears and disables the field if loBoundCheck is off.
            loSpinner = new NumericField().setColumns(3).setMax(2).setMin(-2)
                    .setMode(NumberMode.floatMode).setValueDouble(ss.regLoBound)
                  .setPlainStep(1).setCtrlStepFraction(1, 10).setAltStepFraction(1, 100);
            loSpinner.addListener(this);

            p.add(loSpinner.textField, leftPanel);
            leftPanel.gridy++;
            loBoundCheck = new JCheckBox();
            loBoundCheck.addActionListener(this);
            loBoundCheck.setSelected(ss.applyRegLoBound);
            p.add(loBoundCheck, leftPanel);

            leftPanel.gridx++;
            leftPanel.gridy = 1;
            p.add(new JLabel("Reg hi bound"), leftPanel);
            leftPanel.gridy++;
            hiSpinner = new NumericField().setColumns(3).setMax(2).setMin(-2)
                    .setMode(NumberMode.floatMode).setValueDouble(ss.regHiBound)
                  .setPlainStep(1).setCtrlStepFraction(1, 10).setAltStepFraction(1, 100);
            hiSpinner.addListener(this);
            p.add(hiSpinner.textField, leftPanel);
            leftPanel.gridy++;
            hiBoundCheck = new JCheckBox();
            hiBoundCheck.setSelected(ss.applyRegHiBound);
            hiBoundCheck.addActionListener(this);
            p.add(hiBoundCheck, leftPanel);


            leftPanel.gridx++;
            leftPanel.gridy = 1;
            p.add(new JLabel("Randomize threshold"), leftPanel);
            leftPanel.gridy++;
            // This field gets no initial value from the builder chain; the branch below fills it
            // only when randomizing is on, and otherwise leaves it empty and disabled.
            randomSpinner = new NumericField().setColumns(3)
                    .setMode(NumberMode.floatMode)
                  .setMinFraction(1, 100).setMaxFraction(99, 100)
                  .setPlainStepFraction(1, 10).setCtrlStepFraction(1, 100);
            randomSpinner.addListener(this);
            if (ss.applyRandom)
               randomSpinner.setValueDouble(ss.randomThreshold);
            else
            {
               randomSpinner.clear();
               randomSpinner.setEnabled(false);
            }

            p.add(randomSpinner.textField, leftPanel);
            leftPanel.gridy++;
            randomizeCheck = new JCheckBox();
            randomizeCheck.setSelected(ss.applyRandom);
            randomizeCheck.addActionListener(this);
            p.add(randomizeCheck, leftPanel);


            // Column 7 holds a separator spanning rows 0 to 3, between the conditions and the
            // action columns 8 to 10.
            leftPanel.gridx++;
            leftPanel.gridy = 0;
            leftPanel.gridheight = 4;
            leftPanel.fill = GridBagConstraints.VERTICAL;
            p.add(SwingStyles.createSeparator(), leftPanel);

            leftPanel.gridx++;
            leftPanel.gridy = 0;
            leftPanel.gridheight = 1;

            p.add(new JLabel("...do this:"), leftPanel);
            leftPanel.gridy++;

            p.add(new JLabel("New direction"), leftPanel);
            leftPanel.gridy++;
            // Same constraint as the interval combo: newDirection must be -1 or a valid index into
            // directionNames.
            newDirectionCombo = new JComboBox(controller.directionNames);
            newDirectionCombo.setSelectedIndex(s.newDirection);
            newDirectionCombo.addActionListener(this);
            p.add(newDirectionCombo, leftPanel);
            leftPanel.gridx++;
            leftPanel.gridy = 1;
            p.add(new JLabel("New minimum CC"), leftPanel);
            leftPanel.gridy++;
            newMinCombo = new JComboBox(ConsonanceCategory.values());
            newMinCombo.setSelectedItem(s.newCC);
            newMinCombo.addActionListener(this);
            p.add(newMinCombo, leftPanel);
            leftPanel.gridx++;
            leftPanel.gridy = 1;
            p.add(new JLabel("Try next rule"), leftPanel);
            leftPanel.gridy++;
            tryNextCheck = new JCheckBox();
            tryNextCheck.addActionListener(this);
            tryNextCheck.setSelected(s.tryNextRule);
            p.add(tryNextCheck, leftPanel);

            // After the Try next checkbox gridy is 3, so the summary sits at row 4, columns 8 to
            // 10, and stretches horizontally.
            leftPanel.gridx = 8;
            leftPanel.gridy ++;
            leftPanel.gridwidth = 3;
            leftPanel.fill = GridBagConstraints.HORIZONTAL;
            summaryArea = new JTextArea();
            summaryArea.setColumns(5);
            summaryArea.setRows(3);
            summaryArea.setWrapStyleWord(true);
            p.add(summaryArea, leftPanel);
            // Must come after every widget it reads and after summaryArea exist, or it hits null
            // fields; false renders the text without changing rule.
            updateSummaryText(false);
            // The index label goes to row 4, column 0, still using the three-column width and
            // horizontal fill set for the summary.
            leftPanel.gridx = 0;
            leftPanel.gridy = 4;
            indexLabel = new JLabel("Index " + s.index);
            p.add(indexLabel, leftPanel);
         }
         {
            mainPanel.add(p, mp);
         }
      }


      closeButton = new JButton("Close");
      upButton = new JButton("Up");
      downButton = new JButton("Down");
      prevButton = new JButton("Prev");
      nextButton = new JButton("Next");
      newButton = new JButton("New");
      resetButton = new JButton("Reset count");
      closeButton.addActionListener(this);
      upButton.addActionListener(this);
      downButton.addActionListener(this);
      prevButton.addActionListener(this);
      nextButton.addActionListener(this);
      newButton.addActionListener(this);
      resetButton.addActionListener(this);
      // Runs only after the buttons exist, because it enables Up and Down from the table's
      // selected row.
      updateEnabled();
      Object[] buttons = new Object[]{prevButton, newButton, closeButton,
          upButton, downButton, nextButton, resetButton};
      // The button objects become the dialog's options, and show returns whichever one ended it.
      this.controller.host.refreshDialog();
      dialog = new DialogHelper(null, mainPanel, title, buttons);
      Object clicked = dialog.show();
      // Closing goes through actionPerformed, which has already applied the fields once, and this
      // applies them again; if the dialog ends any other way the final apply is skipped, but every
      // earlier widget action has already stored its change.
      if (clicked == closeButton)
      {
         System.out.println("ShowRuleEditor after ok clicked");
         applyFields();
      }
      return s;
   }

   /**
    * Copies the whole form into rule and then derives resolve, stay and step from the same widget
    * state through updateSummaryText(true). The tune's context flag is set to true first, on every
    * call.
    */
   void applyFields()
   {
      controller.owner.getTune().setContextFlag(true);
      rule.lastInterval = selectedIndex(lastIntervalCombo);
      // Each unchecked optional condition is stored as null, matching how editRule and loadRule
      // turn null into an unchecked box.
      rule.lastDirection = lastDirectionCheck.isSelected() ? (Direction) lastDirectionCombo.getSelectedItem() : null;
      rule.lastOnCc = lastOnCheck.isSelected() ? (ConsonanceCategory) lastOnCombo.getSelectedItem() : null;
      rule.lastOffCc = lastOffCheck.isSelected() ? (ConsonanceCategory) lastOffCombo.getSelectedItem() : null;
      rule.applyRegHiBound = hiBoundCheck.isSelected();
      // An unapplied bound is stored as 10 for hi and -10 for lo instead of the field's value; for
      // example, an unchecked hi box gives regHiBound = 10.
      rule.regHiBound = rule.applyRegHiBound ? hiSpinner.value.toDouble() : 10d;
      rule.applyRegLoBound = loBoundCheck.isSelected();
      rule.regLoBound = rule.applyRegLoBound ? loSpinner.value.toDouble() : -10d;
      rule.applyRandom = randomizeCheck.isSelected();
      // Copied whether or not randomizing is checked, so the field's value is stored even while it
      // is cleared and disabled.
      rule.randomThreshold = randomSpinner.value.toDouble();
      rule.newDirection = selectedIndex(newDirectionCombo);
      rule.newCC = (ConsonanceCategory) newMinCombo.getSelectedItem();
      rule.tryNextRule = tryNextCheck.isSelected();
      updateSummaryText(true);
   }

   /**
    * Returns -1 when the combo has no selection.
    */
   private static int selectedIndex(JComboBox box)
   {
      return box.getSelectedIndex();
   }

   /**
    * Asks the controller's host to refresh the dialog; the result is always null.
    */
   private Component refresh()
   {
      controller.host.refreshDialog();
      return null;
   }

   /**
    * Lays out the same condition and action grid as the block in editRule, assigning the same
    * widget fields, and returns the panel without adding it anywhere. Calling it repoints the
    * fields that applyFields and updateEnabled read.
    */
   private JPanel buildRulePanel(ResolverRule s)
   {
      final ResolverRule ss = s;
      JPanel p = new JPanel();
      p.setLayout(new GridBagLayout());
      GridBagConstraints leftPanel = new GridBagConstraints();
      leftPanel.gridy = 0;
      leftPanel.gridx = 0;
      leftPanel.weightx = 5;
      leftPanel.weighty = 5;
      leftPanel.insets = new Insets(5, 5, 5, 5);
      leftPanel.gridwidth = 3;
      p.add(new JLabel("When selected conditions apply..."), leftPanel);
      leftPanel.gridy++;

      leftPanel.gridwidth = 1;
      p.add(new JLabel("Last interval"), leftPanel);
      leftPanel.gridy++;


      lastIntervalCombo = new JComboBox(controller.resolverTypeNames);
      lastIntervalCombo.setSelectedIndex(s.lastInterval);
      p.add(lastIntervalCombo, leftPanel);
      leftPanel.gridy++;
      lastIntervalCheck = new JCheckBox();
      lastIntervalCheck.addActionListener(this);
      p.add(lastIntervalCheck, leftPanel);
      leftPanel.gridx++;
      leftPanel.gridy = 1;
      p.add(new JLabel("Last direction"), leftPanel);
      leftPanel.gridy++;

      lastDirectionCombo = new JComboBox(new Direction[] { Direction.UP, Direction.DOWN, Direction.SAME });
      lastDirectionCombo.setSelectedItem(s.lastDirection);
      lastDirectionCombo.addActionListener(this);
      p.add(lastDirectionCombo, leftPanel);
      leftPanel.gridy++;
      lastDirectionCheck = new JCheckBox();
      lastDirectionCheck.setSelected(s.lastDirection != null);
      lastDirectionCheck.addActionListener(this);
      p.add(lastDirectionCheck, leftPanel);

      leftPanel.gridx++;
      leftPanel.gridy = 1;
      p.add(new JLabel("Last On CC"), leftPanel);
      leftPanel.gridy++;
      lastOnCombo = new JComboBox(ConsonanceCategory.values());
      lastOnCombo.setToolTipText("Consonance of last pitch in next segment");
      lastOnCombo.setSelectedItem(s.lastOnCc);
      lastOnCombo.addActionListener(this);
      p.add(lastOnCombo, leftPanel);

      leftPanel.gridy++;
      lastOnCheck = new JCheckBox();
      lastOnCheck.addActionListener(this);
      lastOnCheck.setSelected(s.lastOnCc != null);
      p.add(lastOnCheck, leftPanel);

      leftPanel.gridx++;
      leftPanel.gridy = 1;
      p.add(new JLabel("Last Off CC"), leftPanel);
      leftPanel.gridy++;
      lastOffCombo = new JComboBox(ConsonanceCategory.values());
      lastOffCombo.setToolTipText("Consonance of last pitch in next segment");
      lastOffCombo.setSelectedItem(s.lastOffCc);
      lastOffCombo.addActionListener(this);
      p.add(lastOffCombo, leftPanel);

      leftPanel.gridy++;
      lastOffCheck = new JCheckBox();
      lastOffCheck.addActionListener(this);
      lastOffCheck.setSelected(s.lastOffCc != null);
      p.add(lastOffCheck, leftPanel);


      leftPanel.gridx++;
      leftPanel.gridy = 1;
      p.add(new JLabel("Reg lo bound"), leftPanel);
      leftPanel.gridy++;
      loSpinner = new NumericField().setColumns(3).setMax(2).setMin(-2)
              .setMode(NumberMode.floatMode).setValueDouble(ss.regLoBound)
            .setPlainStep(1).setCtrlStepFraction(1, 10).setAltStepFraction(1, 100);
      loSpinner.addListener(this);

      p.add(loSpinner.textField, leftPanel);
      leftPanel.gridy++;
      loBoundCheck = new JCheckBox();
      loBoundCheck.addActionListener(this);
      loBoundCheck.setSelected(ss.applyRegLoBound);
      p.add(loBoundCheck, leftPanel);

      leftPanel.gridx++;
      leftPanel.gridy = 1;
      p.add(new JLabel("Reg hi bound"), leftPanel);
      leftPanel.gridy++;
      hiSpinner = new NumericField().setColumns(3).setMax(2).setMin(-2)
              .setMode(NumberMode.floatMode).setValueDouble(ss.regHiBound)
            .setPlainStep(1).setCtrlStepFraction(1, 10).setAltStepFraction(1, 100);
      hiSpinner.addListener(this);
      p.add(hiSpinner.textField, leftPanel);
      leftPanel.gridy++;
      hiBoundCheck = new JCheckBox();
      hiBoundCheck.setSelected(ss.applyRegHiBound);
      hiBoundCheck.addActionListener(this);
      p.add(hiBoundCheck, leftPanel);


      leftPanel.gridx++;
      leftPanel.gridy = 1;
      p.add(new JLabel("Randomize threshold"), leftPanel);
      leftPanel.gridy++;
      randomSpinner = new NumericField().setColumns(3)
              .setMode(NumberMode.floatMode)
            .setMinFraction(1, 100).setMaxFraction(99, 100)
            .setPlainStepFraction(1, 10).setCtrlStepFraction(1, 100);
      randomSpinner.addListener(this);
      if (ss.applyRandom)
         randomSpinner.setValueDouble(ss.randomThreshold);
      else
      {
         randomSpinner.clear();
         randomSpinner.setEnabled(false);
      }

      p.add(randomSpinner.textField, leftPanel);
      leftPanel.gridy++;
      randomizeCheck = new JCheckBox();
      randomizeCheck.setSelected(ss.applyRandom);
      randomizeCheck.addActionListener(this);
      p.add(randomizeCheck, leftPanel);


      leftPanel.gridx++;
      leftPanel.gridy = 0;
      leftPanel.gridheight =  4;
      leftPanel.fill = GridBagConstraints.VERTICAL;
      p.add(SwingStyles.createSeparator(), leftPanel);

      leftPanel.gridx++;
      leftPanel.gridy = 0;
      leftPanel.gridheight = 1;

      p.add(new JLabel("...do this:"), leftPanel);
      leftPanel.gridy++;

      p.add(new JLabel("New direction"), leftPanel);
      leftPanel.gridy ++;
      newDirectionCombo = new JComboBox(controller.directionNames);
      newDirectionCombo.setSelectedIndex(s.newDirection);
      newDirectionCombo.addActionListener(this);
      p.add(newDirectionCombo, leftPanel);
      leftPanel.gridx++;
      leftPanel.gridy = 1;
      p.add(new JLabel("New minimum CC"), leftPanel);
      leftPanel.gridy++;
      newMinCombo = new JComboBox(ConsonanceCategory.values());
      newMinCombo.setSelectedItem(s.newCC);
      newMinCombo.addActionListener(this);
      p.add(newMinCombo, leftPanel);
      leftPanel.gridx++;
      leftPanel.gridy = 1;
      p.add(new JLabel("Try next rule"), leftPanel);
      leftPanel.gridy++;
      tryNextCheck = new JCheckBox();
      tryNextCheck.addActionListener(this);
      tryNextCheck.setSelected(s.tryNextRule);
      p.add(tryNextCheck, leftPanel);

      leftPanel.gridx = 8;
      leftPanel.gridy ++;
      leftPanel.gridwidth = 3;
      leftPanel.fill = GridBagConstraints.HORIZONTAL;
      summaryArea = new JTextArea();
      summaryArea.setColumns(5);
      summaryArea.setRows(3);
      summaryArea.setWrapStyleWord(true);
      p.add(summaryArea, leftPanel);
      updateSummaryText(false);
      leftPanel.gridx = 0;
      leftPanel.gridy = 4;
      indexLabel = new JLabel("Index " + s.index);
      p.add(indexLabel, leftPanel);

      return p;
   }

   /**
    * Builds the panel that lets the user choose the stepping action of a rule.
    */
   private JPanel buildDirectionPanel(ResolverRule s)
   {
      JPanel p = new JPanel();
      p.setBorder(BorderFactory.createTitledBorder("...do this:"));
      p.setLayout(new GridBagLayout());
      GridBagConstraints leftPanel = new GridBagConstraints();
      leftPanel.gridy = 0;
      leftPanel.gridx = 0;
      leftPanel.weighty = 5;
      leftPanel.weightx = 5;
      leftPanel.insets = new Insets(5, 5, 5, 5);
      leftPanel.anchor = GridBagConstraints.NORTHWEST;
      p.add(new JLabel("New direction"), leftPanel);
      leftPanel.gridy ++;
      newDirectionCombo = new JComboBox(controller.directionNames);
      newDirectionCombo.setSelectedIndex(s.newDirection);
      newDirectionCombo.addActionListener(this);
      p.add(newDirectionCombo, leftPanel);
      leftPanel.gridx++;
      leftPanel.gridy = 0;
      p.add(new JLabel("New minimum consonance"), leftPanel);
      leftPanel.gridy++;
      newMinCombo = new JComboBox(ConsonanceCategory.values());
      newMinCombo.setSelectedItem(s.newCC);
      newMinCombo.addActionListener(this);
      p.add(newMinCombo, leftPanel);

      leftPanel.gridx++;
      leftPanel.gridy = 0;
      p.add(new JLabel("Try next rule"), leftPanel);
      leftPanel.gridy++;
      tryNextCheck = new JCheckBox();
      tryNextCheck.addActionListener(this);
      tryNextCheck.setSelected(s.tryNextRule);
      p.add(tryNextCheck, leftPanel);

      // Tiles the summary under the three action columns: after the Try next checkbox gridy is 1,
      // so it lands in row 2 across columns 0 to 2.
      leftPanel.gridx = 0;
      leftPanel.gridy ++;
      leftPanel.gridwidth = 3;
      leftPanel.fill = GridBagConstraints.HORIZONTAL;
      summaryArea = new JTextArea();
      summaryArea.setColumns(5);
      summaryArea.setRows(3);
      summaryArea.setWrapStyleWord(true);
      p.add(summaryArea, leftPanel);
      updateSummaryText(false);
      return p;
   }

   /**
    * Builds a summary by matching the selected stepping action by its text ("Resolve", "Continue",
    * "Up", "Down"). Continue after a SAME last direction is worded as a shortest-way move, and the
    * dialog is refreshed only once it exists.
    */
   private void updateSummary()
   {
      Direction lastDir = (Direction) lastDirectionCombo.getSelectedItem();
      String steppingAction = (String) newDirectionCombo.getSelectedItem();
      StringBuffer s = new StringBuffer();
      s.append("Move");
      if (steppingAction.equals("Resolve"))
         s.append(", if necessary, the shortest way");
      else if (steppingAction.equals("Continue"))
         if (lastDir.equals(Direction.SAME))
            s.append(", if necessary, the shortest way");
         else
         s.append(lastDir.toString().toLowerCase() + "wards");
      else if (steppingAction.equals("Up"))
         s.append("upwards");
      else if (steppingAction.equals("Down"))
         s.append("downwards");
      s.append("\nto a note with minimum CC = ");
      s.append(((ConsonanceCategory) newMinCombo.getSelectedItem()).toString());
      if (tryNextCheck.isSelected())
         s.append("\nand apply next rule.");
      else
         s.append("\nand apply no more rules.");
      summaryArea.setText(s.toString());
      if (dialog != null) {
         dialog.refresh();
      }
   }
   /**
    * Builds the three-line summary from the current widgets. When save is true, it also stores the
    * derived resolve, stay and step on rule.
    */
   void updateSummaryText(boolean save) {
      System.out.println("update.top");
      // Optional conditions count only when their boxes are checked, so an unchecked direction or
      // off CC reads as null here, whatever the combo shows.
      boolean lastHasDirection = lastDirectionCheck.isSelected();
      Direction lastDir = lastHasDirection ? (Direction) lastDirectionCombo.getSelectedItem() : null;
      boolean lastHasOff = lastOffCheck.isSelected();
      ConsonanceCategory lastOff = lastHasOff ? (ConsonanceCategory) lastOffCombo.getSelectedItem() : null;
      int newDirectionLevel = newDirectionCombo.getSelectedIndex();
      String newDirection = (String) newDirectionCombo.getSelectedItem();
      ConsonanceCategory newMin = (ConsonanceCategory) newMinCombo.getSelectedItem();
      StringBuffer s = new StringBuffer();
      // Index 2 of the direction combo is treated as continue and index 3 as resolve. Continuing
      // after a checked SAME last direction also counts as resolving, because there is no
      // direction to carry on in.
      boolean continued = (newDirectionLevel == 2);
      boolean resolved = (newDirectionLevel == 3)||
              (continued && lastDir != null && lastDir.equals(Direction.SAME));
      // Staying needs resolving plus either a checked last off CC whose compareLevel against the
      // new minimum is >= 0, or a new minimum of NON_SCALE. For example, continue (index 2) with
      // last direction SAME and minimum NON_SCALE gives continued, resolved and stayed all true,
      // and the text is "Stay on the same note " followed by the apply line.
      boolean stayed = resolved && ((lastHasOff && (lastOff.compareLevel(newMin) >= 0) ||
              newMin.equals(ConsonanceCategory.NON_SCALE)));
      System.out.println("Continue=" + (continued) + ", resolve=" + (resolved) + "(" + newDirectionLevel + "), stay=" + stayed);
      s.append(stayed ? "Stay on the same note " : "Move");
      // A resolving move with no last off CC reads "Move, if necessary shortest way" followed by
      // the minimum consonance line.
      if (resolved && !stayed) {
         if (lastOff == null)
            s.append(", if necessary");
      }
      String base = null;
      if (!stayed) {
         if (resolved) {
            s.append(" shortest way");
         } else {
            System.out.println("up or down");
            String direction;
            // Continuing with a checked last direction of UP gives base "up" and " upwards"; with
            // no checked direction, base stays null and the text says "in the same direction".
            if (continued) {
               if (lastHasDirection) {
                  base = base = lastDir.toString().toLowerCase();
                  direction = " " + base + "wards";
               } else {
                  direction = " in the same direction";
               }
            } else {
               // For an explicit Up or Down choice, base is the lower-cased combo text.
               base = newDirection.toLowerCase();
               direction = " " + base + "wards";
            }
            s.append(direction);
         }
         // Only moves get the minimum consonance line; a stay goes straight to the apply line.
         s.append("\nto a note with minimum consonance " + newMin.toString().toLowerCase());
      }

      if (tryNextCheck.isSelected())
         s.append("\nand apply next rule.");
      else
         s.append("\nand apply no more rules.");
      // Only applyFields passes true, so resolve, stay and step are written back only
      // there. Building a panel just renders the text.
      if (save) {
         rule.resolve = resolved;
         rule.stay = stayed;
         // base is null when staying, when resolving, or when continuing without a checked last
         // direction. step then keeps its previous value.
         if (base != null) {
            System.out.println("base=" + base);
            // Any base other than "up" gives -1; for example, continuing after a DOWN last
            // direction sets step to -1.
            rule.step = base.equals("up") ? 1 : -1;
         }
      }
      summaryArea.setText(s.toString());
   }

   /**
    * Walks up the parents recursively until it finds a JOptionPane. The component must sit inside
    * one, or the walk reaches a null or non-JComponent parent and throws.
    */
   private JOptionPane findOptionPane(JComponent mc)
   {
      return (mc instanceof JOptionPane)
              ? (JOptionPane) mc : findOptionPane((JComponent) mc.getParent());
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Ignores the events fired while loadRule is filling the widgets.
      if (suppressEvents)
         return;
      System.out.println("actionPerformed top");
      Object src = e.getSource();
      if (src == closeButton)
      {
         // Setting the enclosing option pane's value to closeButton ends the dialog, and that
         // value is what dialog.show returns to editRule.
         JOptionPane p = findOptionPane((JComponent) e.getSource());
         p.setValue(closeButton);

         System.out.println("Did close");
      }
      else if (src == lastDirectionCheck)
      {
         // Ticking the box preselects SAME and unticking clears the selection, so the combo always
         // agrees with the null-or-not rule applyFields keeps.
         lastDirectionCombo.setSelectedItem(lastDirectionCheck.isSelected() ? Direction.SAME : null);
      }
      else if (src == lastIntervalCheck)
      {
      }
      else if (src == lastOnCheck)
         lastOnCombo.setSelectedItem(lastOnCheck.isSelected() ? ConsonanceCategory.CHORD : null);
      else if (src == lastOffCheck)
         lastOffCombo.setSelectedItem(lastOffCheck.isSelected() ? ConsonanceCategory.CHORD : null);
      else if (src == randomizeCheck)
      {
         // Turning randomizing on restores the rule's stored threshold, and turning it off empties
         // the field.
         boolean b = randomizeCheck.isSelected();
         randomSpinner.setEnabled(b);
         if (b)
            randomSpinner.setValueDouble(rule.randomThreshold);
         else
            randomSpinner.clear();
         updateEnabled();
      }
      else if (src == hiBoundCheck || src == loBoundCheck || src == lastDirectionCombo
              || src == lastOnCombo
              || src == lastOffCombo
              || src == this.newDirectionCombo
              || src == newMinCombo
              || src == tryNextCheck
              )
      {
         // These sources need no work of their own; the common tail below stores their new state.
         ;
      }
      else if (src == upButton)
      {
         controller.moveRuleUp(rule);
      }
      else if (src == downButton)
      {
         controller.moveRuleDown(rule);
      }
      else if (src == prevButton)
      {
         ResolverRulesPanel r = controller;
         ResolverRule s = rule;
         // Wraps to the last rule when moving back from the first; with 4 rules, index 0 becomes
         // 3. A rule missing from the list gives indexOf -1, then -2, which also wraps to the last
         // rule.
         int p = r.ruleSet.rules.indexOf(s);
         --p;
         if (p < 0)
            p = r.ruleSet.rules.size() - 1;
         rule = (ResolverRule) r.ruleSet.rules.get(p);
         // loadRule fills the widgets before the tail's applyFields, so the tail writes back the
         // new rule's own values instead of the previous rule's form.
         loadRule(rule);
         controller.selectRule(rule);
      }
      else if (src == nextButton)
      {
         ResolverRulesPanel r = controller;
         ResolverRule s = rule;
         // Wraps forward: with 4 rules, index 3 becomes 0, and a rule missing from the list (-1)
         // moves to the first rule.
         int p = r.ruleSet.rules.indexOf(s);
         ++p;
         if (p >= r.ruleSet.rules.size())
            p = 0;
         rule = (ResolverRule) r.ruleSet.rules.get(p);
         loadRule(rule);
         controller.fireRulesChanged(false);
         controller.selectRule(rule);
      }
      else if (src == newButton)
      {
         // Same creation path as editRule with null: lowest free index, added to the controller,
         // then loaded into the form.
         rule = new ResolverRule(controller.ruleSet, freeIndex());
         controller.addRule(rule);
         loadRule(rule);
         controller.fireRulesChanged(false);
         controller.selectRule(rule);
      }
      else if (src == resetButton)
      {
         resetCount();
      }
      else
         assert false;
      // Every handled event ends here: the form is written into rule, listeners are told, the
      // table selection follows rule, and the enabled states are recomputed.
      applyFields();
      controller.fireRulesChanged(false);
      controller.selectRule(rule);
      updateEnabled();
      System.out.println("Action performed end\n" + rule);
   }

   private void resetCount()
   {
       controller.resetCounts();
   }

   /** Returns the lowest index not yet used by any rule. */
   int freeIndex()
   {
      ResolverRulesPanel we = controller;
      int i = 0;
      // Rescans the whole list each time i is taken, because the rules are not sorted by index.
      // For indices {0, 1, 3}, i goes 0 to 1 to 2 and then one clean pass returns 2; an empty set
      // returns 0.
      for (boolean unique = false; !unique; )
      {
         boolean found = false;
         for (ResolverRule rule : (java.util.List<ResolverRule>) we.ruleSet.rules)
         {
            if (rule.index == i)
            {
               found = true;
               ++i;
               break;
            }
         }
         unique = !found;
      }
      return i;
   }

   /**
    * Sets the checkboxes first, then the combos and fields, then clears and disables the fields
    * whose conditions are off. It leaves enabling the combos to updateEnabled, which the
    * actionPerformed tail calls after it.
    */
   private void loadRule(ResolverRule s)
   {
      rule = s;
      suppressEvents = true;
      indexLabel.setText("Index " + rule.index);
      lastDirectionCheck.setSelected(rule.lastDirection != null);
      lastOffCheck.setSelected(rule.lastOffCc != null);
      lastOnCheck.setSelected(rule.lastOnCc != null);
      randomizeCheck.setSelected(rule.applyRandom);
      hiBoundCheck.setSelected(rule.applyRegHiBound);
      loBoundCheck.setSelected(rule.applyRegLoBound);
      lastIntervalCombo.setSelectedIndex(rule.lastInterval);
      lastDirectionCombo.setSelectedItem(rule.lastDirection);
      lastOffCombo.setSelectedItem(rule.lastOffCc);
      lastOnCombo.setSelectedItem(rule.lastOnCc);
      newDirectionCombo.setSelectedIndex(rule.newDirection);
      newMinCombo.setSelectedItem(rule.newCC);
      // Fields get their stored values first and are cleared afterwards when not applied, so
      // applyFields does not read an unchecked bound: it stores ±10 instead.
      randomSpinner.setValueDouble(rule.randomThreshold);
      hiSpinner.setValueDouble(rule.regHiBound);
      loSpinner.setValueDouble(rule.regLoBound);
      if (!rule.applyRandom)
         randomSpinner.clear();
      randomSpinner.setEnabled(rule.applyRandom);
      if (!rule.applyRegHiBound)
         hiSpinner.clear();
      hiSpinner.setEnabled(rule.applyRegHiBound);
      if (!rule.applyRegLoBound)
         loSpinner.clear();
      loSpinner.setEnabled(rule.applyRegLoBound);
      tryNextCheck.setSelected(rule.tryNextRule);
      suppressEvents = false;
   }

   /**
    * Does the same as the randomizeCheck branch of actionPerformed: enables the field, restores or
    * clears the value, then updates enabled states.
    */
   private void setRandomized(boolean value)
   {
      randomSpinner.setEnabled(value);
      if (value)
         randomSpinner.setValueDouble(rule.randomThreshold);
      else
         randomSpinner.clear();
      updateEnabled();
   }


   void updateEnabled()
   {
      if (lastDirectionCheck.isSelected() ||
              lastIntervalCheck.isSelected() ||
              lastOffCheck.isSelected() || hiBoundCheck.isSelected() || loBoundCheck.isSelected())
      {
      }
      // Each condition's combo is editable only while its checkbox is ticked.
      lastDirectionCombo.setEnabled(lastDirectionCheck.isSelected());
      lastIntervalCombo.setEnabled(lastIntervalCheck.isSelected());
      lastOnCombo.setEnabled(lastOnCheck.isSelected());
      lastOffCombo.setEnabled(lastOffCheck.isSelected());
      // A checked bound re-renders its field's text from the stored value; an unchecked one is
      // disabled and emptied.
      if (hiBoundCheck.isSelected())
      {
         hiSpinner.setEnabled(true);
         hiSpinner.updateText();
      }
      else
      {
         hiSpinner.setEnabled(false);
         hiSpinner.clear();
      }
      if (loBoundCheck.isSelected())
      {
         loSpinner.setEnabled(true);
         loSpinner.updateText();
      }
      else
      {
         loSpinner.setEnabled(false);
         loSpinner.clear();
      }
      int selectedRow = controller.ruleTable.getSelectedRow();
      System.out.println("Selected row=" + selectedRow);
      // Up needs a row above the selection and Down a row below it; with 3 rules, row 0 enables
      // only Down, row 2 only Up, and no selection (-1) enables neither.
      upButton.setEnabled(selectedRow > 0);
      downButton.setEnabled(selectedRow >= 0 && selectedRow < controller.ruleSet.rules.size() - 1);
   }

   /**
    * Does nothing; the rule is already updated from valueChanged.
    */
   @Override
   public final void valueCommitted()
   {
   }

   /**
    * Every spinner change applies the whole form and notifies the controller like the
    * actionPerformed tail, but without recomputing enabled states and without checking
    * suppressEvents.
    */
   @Override
   public final void valueChanged(NumericField source)
   {
      applyFields();
      controller.fireRulesChanged(false);
      controller.selectRule(rule);
   }
}

/*
 * Lets the user create or edit a chord template using twelve interval checkboxes and a name field.
 * It is shown through MainFrame.showPanelDialog with custom OK and Cancel buttons. The constructor
 * loops until the dialog is dismissed without OK, no box is ticked, or the name is free or
 * unchanged from the original. result then holds the built template or null. OK is enabled only
 * while more than one box is ticked. The boxes are disabled when the original template is reported
 * in use by ChordScaleLibrary.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ChordTemplateDialog implements ActionListener {
    /* Inputs */
    ChordTemplate original;

    JTextField nameField;

    /* Outputs */
    ChordTemplate result;

    private ProjectContext appContext;
    private Component parentComponent;

    /**
     * Holds twelve checkboxes, where index i is interval i. buildTemplate depends on the order in
     * which buildPanel adds them.
     */
    private ArrayList checkBoxes;

    /* Buttons */
    private JButton okButton;
    private JButton cancelButton;
    
    /**
     * True only when an original exists and the library reports it in use. In that case buildPanel
     * disables every interval box, so only the name can change.
     */
    boolean editing;

    public ChordTemplateDialog(
        ChordTemplate original,
        ProjectContext appContext,
        Component parent
    ) {
        this.original = original;
        this.appContext = appContext;

        boolean isDup;
        if (null == this.original) {
            isDup = false;
        } else {
            isDup = ChordScaleLibrary.isChordTemplateInUse(this.original);
        }

        editing = (null != this.original) && isDup;

        checkBoxes = new ArrayList();

        JPanel panel1;
        panel1 = buildPanel(checkBoxes, this.original);

        okButton = new JButton("OK");
        int count;
        count = countSelected(checkBoxes);
        // OK starts enabled only when the original already has two or more members.
        okButton.setEnabled(count > 1);

        cancelButton = new JButton("Cancel");

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // Each pass shows the same panel again, so the boxes and name the user entered survive a
        // rejected name.
        while (true) {
            MainFrame df;
            df = this.appContext.frame;

            int choice;
            choice = MainFrame.showPanelDialog(
                parent, 
                panel1,
                "Chord template",
                new Object[]{
                    okButton,
                    cancelButton,
                }
            );

            // Any answer other than OK, or zero ticked boxes, ends the loop with result set to
            // null.
            if (choice != JOptionPane.OK_OPTION
            ||  countSelected(checkBoxes) == 0) {
                result = null;

                System.out.println("Result nulled out");

                break;
            }

            result = buildTemplate(checkBoxes, nameField);
            System.out.println("Built result: "+result);

            String name;
            name = result.nameSuffix;

            // Accepts a name no library template uses, or the original's own name. For example,
            // editing a template named "maj7" and keeping "maj7" passes even though the library
            // holds that name.
            if (isNameAvailable(name)
            ||  (null != this.original && name.equals(this.original.nameSuffix))) {
                break;
            }

            // Only OK reaches this point, so this block runs on every name clash. It warns the
            // user, clears result and goes round the loop again.
            if (choice == JOptionPane.OK_OPTION) {
                String prompt;

                prompt = 
                    "There is already a chord template with the name \""
                    + name
                    + "\".\nTry another name"
                    ;

                MainFrame df2;
                df2 = this.appContext.frame;

                MainFrame.showSimpleMessage(parent, prompt/*message*/, "Name exists"/*title*/);

                this.result = null;
            }


        }

    }

    /**
     * Counts ticked boxes. actionPerformed uses this count to gate OK, and the constructor uses it
     * to gate OK and to end the loop.
     */
    private static int countSelected(ArrayList list) {
        int count = 0;
        for (Iterator iter = list.iterator();
            iter.hasNext(); ) {
            JCheckBox box;
            box = (JCheckBox)iter.next();

            if (box.isSelected()) {
                count++;
            }
        }

        return count;
    }

    private MainFrame getDialogFactory() {
        return appContext.frame;
    }

    /**
     * Scans every library template with case-sensitive String.equals. Any match makes the name
     * unavailable.
     */
    private static boolean isNameAvailable(String s) {
        assert null != s;

        List chordTemplates;
        chordTemplates = ChordScaleLibrary.getChordTemplates();
        for (Iterator iterator = chordTemplates.iterator();
            iterator.hasNext();
        ) {
            ChordTemplate ct;
            ct = (ChordTemplate)iterator.next();

            if (s.equals(ct.nameSuffix)) return false;
        }

        return true;
    }

    /**
     * Column i holds checkbox i at row 0 and its interval name at row 1. The name row sits at
     * gridy 2 and spans all twelve columns. Each box is ticked when the template's members contain
     * i, and is registered with this listener so OK can be re-enabled.
     */
    private JPanel buildPanel(ArrayList list, ChordTemplate template) {
        JPanel panel;
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints c;
        c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        for (int i = 0; i < 12; i++) {
            c.gridy = 0;

            JCheckBox box;
            box = new JCheckBox();

            box.setEnabled(!editing);

            boolean selected;
            selected = template != null && template.members.contains(i);

            box.setSelected(selected);
            box.addActionListener(this);
            list.add(box);
            panel.add(box, c);
            c.gridy++;
            panel.add(new JLabel(IntervalController.intervalName(i)), c);
            c.gridx++;
        }

        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 12;
        JPanel p2;
        p2 = new JPanel();

        {
            JLabel label;
            label = new JLabel("Name: ");
            p2.add(label);
        }

        this.nameField = new JTextField(10);
        nameField.setText(template == null? null: template.nameSuffix );

        p2.add(nameField);

        panel.add(p2, c);

        return panel;
    }

    private static ChordTemplate buildTemplate(
            ArrayList list,
            JTextField field
    ) {
        ArrayList intervals = new ArrayList();

        int i1;
        // Reads boxes in index order, so the intervals come out ascending. For example, ticked
        // boxes 0, 4 and 7 give [0, 4, 7].
        for (i1 = 0; i1 < 12; i1++) {
            JCheckBox box;
            box = (JCheckBox)list.get(i1);

            if (box.isSelected()) {
                Integer i2;
                i2 = i1;

                intervals.add(i2);
            }
        }

        String name;
        name = field.getText();

        ChordTemplate template;
        template = new ChordTemplate(intervals, name);

        return template;
    }

    public final ChordTemplate getOriginal() {
        return original;
    }

    public final ChordTemplate getResult() {
        return result;
    }

    public final String getName() {
        String name;
        name = nameField.getText();

        return name;
    }

    public final boolean isEditing() {
        boolean editing1;
        editing1 = editing;

        return editing1;
    }

    /**
     * OK and Cancel hand themselves to the enclosing JOptionPane as its value. Any checkbox toggle
     * re-evaluates whether OK is enabled, using the same more-than-one rule as the constructor.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source;
        source = event.getSource();

        if (source == okButton) {
            JComponent sourceComponent;
            sourceComponent = (JComponent)event.getSource();

            JOptionPane pane;
            pane = findOptionPane(sourceComponent);

            pane.setValue(okButton);

        } else if (source == cancelButton) {
            JComponent sourceComponent;
            sourceComponent = (JComponent)event.getSource();
            JOptionPane pane;
            pane = findOptionPane(sourceComponent);

            pane.setValue(cancelButton);

        } else if (source instanceof JCheckBox) {
            int count;
            count = countSelected(checkBoxes);

            boolean enabled;
            enabled = count>1;

            okButton.setEnabled(enabled);
        }
    }

    /*
     *  Find the JOptionPane that contains the component,
     *  so that setValue(...) can be invoked on it.
     */
    private JOptionPane findOptionPane(JComponent component)
    {
        // Starts at the button's direct parent and climbs one container per pass until it reaches
        // the JOptionPane.
        JComponent parent = (JComponent)component.getParent();

        while (!(parent instanceof JOptionPane))
        {
            parent = (JComponent)parent.getParent();
        }

        return (JOptionPane)parent;
    }

}

/*
 * Builds a dialog where the user picks a root pitch class and a chord template, then turns the two
 * choices into a Chord. The constructor selects the first library template, if there is one, and
 * lays out the combos and the Templates button. It then wraps the panel in a DialogHelper with
 * Create and Cancel options. getResult shows that dialog, and buildChord reads both combos
 * afterwards. The template combo reads its entries through TemplateComboModel, which stores the
 * selection in selectedTemplate. The Templates button opens the template list window and then
 * tells the combo's listeners to re-read the library.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ChordEditor
implements ActionListener {
    private ChordScaleManagerPanel owner;

    DialogHelper dialog;

    /**
     * One of the two options handed to DialogHelper. It is package-visible, unlike CANCEL_OPTION.
     */
    static final Object CREATE_OPTION = "Create";

    private static final Object CANCEL_OPTION = "Cancel";

    private JButton templatesButton;

    /* UI */
    JComboBox rootBox;

    JComboBox templateBox;

    private TemplateComboModel templateModel;

    /**
     * Holds the template combo's selection. TemplateComboModel reads and writes this field
     * directly instead of keeping its own copy.
     */
    ChordTemplate selectedTemplate;

    private PitchClass rootItem;

    private ProjectContext appContext;

    public ChordEditor(
        Component parent,
        ProjectContext appContext,
        ChordScaleManagerPanel owner
    ) {
        new PitchClass(0);
        this.appContext = appContext;
        this.owner = owner;

        List templates;
        templates = ChordScaleLibrary.getChordTemplates();

        int count;
        count = templates.size();

        // With an empty library this field stays null, so the template combo starts with no
        // selection.
        if (count > 0) {
            ChordTemplate first;
            first = (ChordTemplate)templates.get(0);

            selectedTemplate = first;
        }

        JPanel panel;
        panel = new JPanel(true);
        panel.setLayout(new GridBagLayout());

        GridBagConstraints c;
        c = new GridBagConstraints();

        c.gridy = 0;
        c.gridx = 0;
        // These insets apply to every component later added with c, because the same constraints
        // object is reused for each add.
        c.insets = new Insets(3, 3, 3, 3);

        {
            JLabel label;
            label = new JLabel("Root:");

            panel.add(label, c);
        }

        c.gridx++;

        {
            Vector rootItems;
            rootItems = createRootItems();

            rootBox = new JComboBox(rootItems);

            rootBox.addActionListener(this);

            panel.add(rootBox, c);
        }

        c.gridx++;

        {
            JLabel label;
            label = new JLabel("Template:");

            panel.add(label);
        }

        c.gridx++;

        {
            templateModel = new TemplateComboModel(this);

            templateBox = new JComboBox(templateModel);

            templateBox.addActionListener(this);

            panel.add(templateBox, c);
        }

        // Makes the Templates button span the four columns used by row 0, on a new row.
        c.gridwidth = 4;
        c.gridx = 0;
        c.gridy++;

        {
            templatesButton = new JButton("Templates");

            templatesButton.addActionListener(this);

            panel.add(templatesButton, c);
        }

        Object[] opts;
        opts = new Object[]{
            CREATE_OPTION,
            CANCEL_OPTION
        };

        dialog = new DialogHelper(
            parent,
            panel,
            "Chord Editor",
            opts
        );
    }

    /**
     * Builds twelve PitchClass entries in order 0 to 11, so combo index i holds PitchClass(i).
     */
    private static Vector createRootItems() {
        Vector items;
        items = new Vector();

        for (int i = 0; i < 12; i++) {
            PitchClass pc0;
            pc0 = new PitchClass(i);
            items.add(pc0);
        }

        return items;
    }

    /**
     * Shows the dialog and returns exactly what DialogHelper.show returns.
     */
    public final Object getResult() {
        DialogHelper dialog2;
        dialog2 = dialog;

        Object result;
        result = dialog2.show();

        return result;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source;
        source = event.getSource();

        if (source == rootBox) {
            Object selected;
            selected = rootBox.getSelectedItem();

        } else if (source == templatesButton) {
            // Opens the template list window with this dialog's parent, context and owner. It then
            // sends each combo listener a contents-changed event, so the combo re-reads
            // ChordScaleLibrary. These are the same steps as refreshTemplates.
            ChordEditor cer;
            cer = this;

            ChordEditor ce1;
            DialogHelper dh;

            ce1 = cer;
            dh = ce1.dialog;
            Component parent;
            parent = dh.parent;

            ProjectContext ctx;
            ctx = ce1.appContext;

            new ChordTemplateListGui(
                parent,
                ctx,
                ce1.owner
            );

            TemplateComboModel tcm;
            tcm = ce1.templateModel;

            List<ListDataListener> ll;
            ll = tcm.listeners;

            for (ListDataListener l: ll) {
                int count;
                count = tcm.getSize();

                ChordEditor ce2;
                ce2 = tcm.owner;

                JComboBox tb2;
                tb2 = ce2.templateBox;

                ListDataEvent event2;
                // Type 0 is ListDataEvent.CONTENTS_CHANGED. The range runs from 0 to the current
                // library size, which is read again for each listener.
                event2 = new ListDataEvent(tb2, 0,0, count);

                l.contentsChanged(event2);
            }

            System.out.println("after call to onTemplateButtonClick");

        } else if (source == rootBox) {
            System.out.println("Action source rootCB");

        } else if (source == templateBox) {
            System.out.println("Action source templateCB");

        } else {
            // This check only fires when assertions are enabled with -ea.
            assert false : "unknown source" + source.getClass().getName();

        }

    }

    /**
     * Runs the same steps as the Templates-button branch of actionPerformed: it opens the template
     * list window, then sends a contents-changed event to each listener.
     */
    private void refreshTemplates() {
        ChordEditor ce;
        ce = this;
        DialogHelper dialog2;
        dialog2 = ce.dialog;
        Component parent;
        parent = dialog2.parent;

        ProjectContext ctx;
        ctx = ce.appContext;

        new ChordTemplateListGui(
            parent,
            ctx,
            owner
        );

        TemplateComboModel tcm;
        tcm = ce.templateModel;

        List<ListDataListener> ll;
        ll = tcm.listeners;

        for (ListDataListener l: ll) {
            int count;
            count = tcm.getSize();

            ChordEditor ce2;
            ce2 = tcm.owner;

            JComboBox tb2;
            tb2 = ce2.templateBox;

            ListDataEvent event2;
            event2 = new ListDataEvent(tb2, 0,0, count);

            l.contentsChanged(event2);
        }

    }

    /**
     * Combines the selected root with each template offset. The root itself goes through
     * rule.genericPitchOf and is passed as the first Chord argument. Each offset is added to the
     * root modulo 12 and the sum is mapped the same way. The notes array keeps the template's
     * member order.
     */
    public final Chord buildChord(ModalTonality rule) {
        PitchClass pc0;
        pc0 = (PitchClass)rootBox.getSelectedItem();

        int root;
        root = pc0.getValue();

        int top;
        top = rule.genericPitchOf(root);

        ChordTemplate template;
        template = (ChordTemplate)templateBox.getSelectedItem();

        List ints;
        ints = template.members;
        int size;
        size = ints.size();
        int[] notes;
        notes = new int[size];

        int i=0;
        for (Iterator iter = ints.iterator();
                iter.hasNext(); ) {

            Integer itr;
            itr = (Integer)iter.next();

            int offset;
            offset = itr.intValue();

            int h;
            // Wraps past the octave. For example, root 9 with offset 4 gives (9+4) % 12 = 1.
            h = (root+offset) % 12;

            int note;
            note = rule.genericPitchOf(h);

            notes[i++] = note;
        }

        Chord chord;
        chord = new Chord(top, notes);

        return chord;
    }

}

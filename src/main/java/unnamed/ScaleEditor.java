/*
 * Runs a modal dialog that creates a new IdentifiedScale or edits an existing one. The user either
 * picks a library template and a root from two combo boxes, or checks twelve pitch-class boxes and
 * a root radio button. The constructor builds the combo models, and showDialog must run first
 * because it creates the panel that the other methods read. Widget events arrive in
 * actionPerformed and keyReleased, which reset parts of the form and refresh the name label. When
 * the user confirms, showDialog turns the checked boxes into generic pitches, stores the scale in
 * ChordScaleLibrary and tells the manager panel to refresh.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class ScaleEditor implements ActionListener, KeyListener {

    /**
     * Manager panel that supplies the display key; every mapping between boxes and pitches is
     * taken relative to its root and mode.
     */
    ChordScaleManagerPanel context;
    /**
     * Scale being edited, or null when the dialog creates a new one; showDialog and applyForm
     * branch on this.
     */
    private IdentifiedScale scale;
    private Component parent;
    private ProjectContext owner;
    /**
     * Created by showDialog and null until then, so any method that touches widgets needs
     * showDialog to have run.
     */
    TemplateFormPanel panel;
    private ScaleTemplateComboModel templateModel;
    private RootComboModel rootModel;

    /**
     * The context field is set before the models are built, because ScaleTemplateComboModel reads
     * getContext() while it loads. The root model starts at the display key's root.
     */
    public ScaleEditor(ChordScaleManagerPanel chordScaleManagerPanel, IdentifiedScale scale, Component parent, ProjectContext owner) {
        this.context = chordScaleManagerPanel;
        this.scale = scale;
        this.parent = parent;
        this.owner = owner;
        this.templateModel = new ScaleTemplateComboModel(this);
        this.rootModel = new RootComboModel(this, context.getDisplayKey().getRoot().getValue());
    }

    public final void showDialog() {
        // A new panel is built on every call, so widget state from an earlier call is not reused.
        panel = new TemplateFormPanel(scale, parent, context, this, templateModel, rootModel);
        if (scale == null) {
            // The programmatic click fires this editor's actionPerformed, which switches the form
            // to template mode and reloads the template list before the selected template is read.
            panel.byTemplateButton.doClick();
            loadSelectedTemplate();
            TemplateItem localTemplateItem = (TemplateItem) panel.optionCombo.getSelectedItem();
            GenericScaleTemplate template = localTemplateItem.template;
            updateButtons(template);
        } else {
            IdentifiedScale localIdentifiedScale = scale;
            GenericScaleTemplate template = localIdentifiedScale.template;

            template.contentTag();
            template.containsPitch(template.rootFor(context.getDisplayKey()));
            // The existing scale's root offset within the display key decides which root radio and
            // which check marks are set.
            int selRootGen = localIdentifiedScale.offsetOf(context.getDisplayKey());
            ArrayList checkBoxes = panel.checkBoxes;

            updateCheckboxes(checkBoxes, localIdentifiedScale.template, panel.radioButtons, selRootGen);
            List scaleList = ChordScaleLibrary.getScales();
            // The check boxes stay editable only when the scale is one of the library's scales.
            panel.setCheckBoxesEnabled(scaleList.contains(localIdentifiedScale));
            // Works out the matching template, root radio and suffix again from the boxes just
            // checked.
            onPitchClassChecked();
            updateNameLabel();
        }
        JButton okButton = panel.okButton;
        // OK starts enabled when at least one box is checked; later check-box events apply the
        // stricter rule of more than two.
        int checked = 0;
        for (JCheckBox box : (ArrayList<JCheckBox>) panel.checkBoxes) {
            if (box.isSelected()) {
                checked++;
            }
        }
        okButton.setEnabled(checked > 0);
        String title = scale == null ? "New scale" : "Edit scale";
        TemplateFormPanel form = panel;
        Object[] options = {form.okButton, form.cancelButton};
        JButton clickedOkButton;
        DialogHelper dialogHelper = new DialogHelper(form.parent, form.formPanel, title, options);
        // The result is the OK or Cancel button that actionPerformed stored in the option pane;
        // any other result takes the Cancel path.
        if (dialogHelper.show() == form.okButton) {
            if (!assertionsDisabled && form.checkBoxes.size() <= 0) {
                String msg = "Gui should prevent this!: " + form.checkBoxes.size();
                throw new AssertionError(msg);
            }
            System.out.println("user clicked OK");
            clickedOkButton = form.okButton;
        } else {
            clickedOkButton = form.cancelButton;
        }
        if (clickedOkButton == panel.okButton) {
            TemplateFormPanel form2 = panel;
            // The boxes become generic pitches of the display key, in box order.
            ArrayList pitches = collectSelectedPitches(form2.checkBoxes);
            IdentifiedScale scale;
            GenericScaleTemplate template;
            // A new scale is built from the pitches, added to the library and keeps its own
            // template. An existing scale has its pitches replaced in place and its template
            // matched again in the library.
            if ((scale = this.scale) == null) {
                IdentifiedScale newScale = new IdentifiedScale(pitches, true);
                scale = newScale;
                ChordScaleLibrary.addScale(newScale);
                template = newScale.template;
            } else {
                scale.setPitches(pitches);
                template = ChordScaleLibrary.findScaleTemplateMatch(scale).template;
                scale.template = template;
            }
            // Only non-canonical scales get the user's suffix and a stored root.
            if (!scale.isCanonical()) {
                template.suffix = form2.suffixField.getText();
                // Root is the selected root plus the template's rotation, wrapped by 12; for
                // example, root 7 and rotation 7 give 14 % 12 = 2.
                template.root = (getSelectedRootPitch() + template.findRotation(pitches)) % 12;
                if (!assertionsDisabled && (template.root < 0 || template.root > 12 - 1)) {
                    throw new AssertionError();
                }
            }
            // The manager panel's lists are refreshed after the library changes, and then the
            // library and the owner's frame are enabled again.
            context.refreshScales();
            context.refreshScaleChords();
            context.revalidateDialog();
            ChordScaleLibrary.setEnabled(true);
            owner.frame.frame.setEnabled(true);
        }
    }

    /**
     * Does the same as the edit branch of showDialog: it places the root radio and check marks for
     * the given scale and allows editing only for library scales.
     */
    private void selectRootFor(IdentifiedScale selectedScale) {
        GenericScaleTemplate template = selectedScale.template;

        template.contentTag();
        template.containsPitch(template.rootFor(context.getDisplayKey()));
        int selRootGen = selectedScale.offsetOf(context.getDisplayKey());
        updateCheckboxes(panel.checkBoxes, selectedScale.template, panel.radioButtons, selRootGen);
        List scales = ChordScaleLibrary.getScales();
        panel.setCheckBoxesEnabled(scales.contains(selectedScale));
    }

    /**
     * Applies the form as showDialog does on OK: it collects the pitches, creates and registers or
     * updates the scale, and stores suffix and root for non-canonical scales. It does not refresh
     * the manager panel.
     */
    private void applyForm(TemplateFormPanel form) {
        ArrayList pitches = collectSelectedPitches(form.checkBoxes);
        IdentifiedScale scale;
        GenericScaleTemplate template;
        if ((scale = this.scale) == null) {
            IdentifiedScale newScale = new IdentifiedScale(pitches, true);
            scale = newScale;
            ChordScaleLibrary.addScale(newScale);
            template = newScale.template;
        } else {
            scale.setPitches(pitches);
            template = ChordScaleLibrary.findScaleTemplateMatch(scale).template;
            scale.template = template;
        }
        if (!scale.isCanonical()) {
            template.suffix = form.suffixField.getText();
            template.root = (getSelectedRootPitch() + template.findRotation(pitches)) % 12;
            if (!assertionsDisabled && (template.root < 0 || template.root > 12 - 1)) {
                throw new AssertionError();
            }
        }
    }

    /**
     * Redraws the form from the template chosen in the option combo and the root in the root
     * combo. This covers button states, check marks and the suffix field.
     */
    private void loadSelectedTemplate() {
        TemplateItem localTemplateItem = (TemplateItem) panel.optionCombo.getSelectedItem();
        GenericScaleTemplate currentTemplate = localTemplateItem.template;

        System.out.println("currentTemplate: " + currentTemplate);
        System.out.println("TempletBoxChanged, size: " + currentTemplate.pitches.length);
        updateButtons(currentTemplate);
        // The root combo holds a pitch class, and genericPitchOf places it in the display key
        // before the marks are drawn.
        int templateRoot = ((PitchClass) panel.templateCombo.getSelectedItem()).getValue();
        int selRootGen = context.getDisplayKey().genericPitchOf(templateRoot);
        updateCheckboxes(panel.checkBoxes, currentTemplate, panel.radioButtons, selRootGen);
        // The suffix is the template's suffix as spelled in the display key.
        String suffix_template = currentTemplate.suffixFor(context.getDisplayKey());
        panel.suffixField.setText(suffix_template);
    }

    /**
     * In template mode the root comes from the root combo as a generic pitch of the display key.
     * In manual mode the index of the first selected radio is shifted by the mode's semitones; for
     * example, index 3 with 9 semitones gives (3 + 12 + 9) % 12 = 0.
     */
    private int getSelectedRootPitch() {
        if (panel.byTemplateButton != null &&
                panel.byTemplateButton.isSelected()) {
            PitchClass selectedRoot = (PitchClass) panel.templateCombo.getSelectedItem();
            int generic = getContext().genericPitchOf(selectedRoot.getValue());
            return new PitchClass(generic).getValue();
        }
        for (int i = 0; i < 12; i++) {
            if (((JRadioButton) panel.radioButtons.get(i)).isSelected()) {
                int offs = (i + 12 + getContext().mode.semitones) % 12;
                System.out.println("GenericRoot: " + offs);
                return offs;
            }
        }
        // Reached only when no radio button is selected; with assertions off the caller gets -1.
        if (!ScaleEditor.assertionsDisabled) {
            throw new AssertionError("Should never get here!");
        }
        return -1;
    }

    /**
     * Display key of the manager panel, read fresh on every call.
     */
    ModalTonality getContext() {
        return context.getDisplayKey();
    }

    private IdentifiedScale getScale() {
        return scale;
    }

    /**
     * Builds the label from the root, a hyphen and the suffix text. In manual mode, radio index i
     * names the pitch class (display root + i) % 12; for example, root 10 and i 5 give 3. If no
     * radio is selected, the first one is selected and the display root is used. In template mode
     * the root combo's item is used.
     */
    private void updateNameLabel() {
        PitchClass root;
        if (panel.byTemplateButton == null || !panel.byTemplateButton.isSelected()) {
            int i = 0;
            while (true) {
                if (i >= 12) {
                    ((JRadioButton) panel.radioButtons.get(0)).setSelected(true);
                    root = new PitchClass(context.getDisplayKey().getRoot());
                    break;
                }
                if (((JRadioButton) panel.radioButtons.get(i)).isSelected()) {
                    root = new PitchClass((context.getDisplayKey().getRoot().getValue() + i) % 12);
                    break;
                }
                i++;
            }
        } else {
            root = (PitchClass) panel.templateCombo.getSelectedItem();
        }
        String rootName = root + "-" + panel.suffixField.getText();
        System.out.println("Setting name label text: " + rootName);
        panel.nameLabel.setText(rootName);
    }

    /**
     * Chooses the root the same way as updateNameLabel but returns it instead of setting the
     * label, and also selects the first radio when none is selected.
     */
    private PitchClass getSelectedRoot() {
        if (panel.byTemplateButton != null && panel.byTemplateButton.isSelected())
            return (PitchClass) panel.templateCombo.getSelectedItem();
        for (int i = 0; i < 12; i++) {
            if (((JRadioButton) panel.radioButtons.get(i)).isSelected()) {
                return new PitchClass((context.getDisplayKey().getRoot().getValue() + i) % 12);
            }
        }
        ((JRadioButton) panel.radioButtons.get(0)).setSelected(true);
        return new PitchClass(context.getDisplayKey().getRoot());
    }

    /**
     * Routes each widget event by its source, and every branch then falls through to
     * updateNameLabel so the label follows the change. OK and Cancel store their own button as the
     * value of the enclosing option pane, which is the value showDialog compares.
     */
    @Override
    public void actionPerformed(ActionEvent localActionEvent) {
        Object localObject;
        if ((localObject = localActionEvent.getSource()) == panel.suffixField) {
            if (!assertionsDisabled) {
                throw new AssertionError("Ohh....");
            }
            System.out.println("SuffixTextField triggered actionPerformed");
            updateNameLabel();
        } else if (localObject instanceof JCheckBox) {
            onPitchClassChecked();
        }
        else if (localObject == panel.manualButton)
        {
            // Manual mode makes the boxes, radios and suffix editable and locks both combos. It
            // empties the template list and the root list so that no earlier template stays
            // selected. OK needs more than two checked pitches.
            panel.setCheckBoxesEnabled(true);
            panel.setRadioButtonsEnabled(true);
            panel.suffixField.setEnabled(true);
            panel.templateCombo.setEnabled(false);
            panel.optionCombo.setEnabled(false);
            panel.deleteTemplateButton.setText("               ");
            ArrayList selectedPitchClasses = collectSelectedPitches(panel.checkBoxes);
            IdentifiedScale newEntry = new IdentifiedScale(selectedPitchClasses, false);
            GenericScaleTemplate tmpTemplate = new GenericScaleTemplate(newEntry);
            panel.okButton.setEnabled(selectedPitchClasses.size() > 2);
            updateButtons(tmpTemplate);
            List items = templateModel.items;
            items.clear();
            templateModel.setSelectedItem(null);
            rootModel.empty = true;
            rootModel.setSelectedItem(null);
        }
        else if (localObject == panel.byTemplateButton)
        {
            // Template mode locks the boxes, radios and suffix, activates the combos and enables
            // OK. The root list goes back to twelve entries at its base, and the template list is
            // reloaded.
            panel.setCheckBoxesEnabled(false);
            panel.setRadioButtonsEnabled(false);
            panel.suffixField.setEnabled(false);
            panel.templateCombo.setEnabled(true);
            panel.optionCombo.setEnabled(true);
            panel.okButton.setEnabled(true);
            panel.deleteTemplateButton.setText("Delete template");
            rootModel.reset();
            templateModel.reload();
        }
        else if (localObject instanceof JRadioButton)
        {
            System.out.println("RadioButton");
        }
        else if (localObject == panel.deleteTemplateButton)
        {
            // Removes the chosen template from the library list if it is present, then reloads the
            // combo so that it no longer shows.
            TemplateItem localTemplateItem = (TemplateItem) panel.optionCombo.getSelectedItem();
            GenericScaleTemplate template = localTemplateItem.template;
            if (ChordScaleLibrary.getScaleTemplates().remove(template))
                System.out.println("Removed a template: " + template);
            templateModel.reload();
        }
        else if (localObject == panel.templateCombo)
        {
            loadSelectedTemplate();
        }
        else if (localObject == panel.optionCombo)
        {
            loadSelectedTemplate();
        }
        else if (localObject == panel.okButton)
        {
            // Stores this button as the dialog result that showDialog reads.
            JOptionPane pane = panel.getOptionPane((JComponent) localActionEvent.getSource());
            pane.setValue(panel.okButton);
        } else if (localObject == panel.cancelButton)
        {
            JOptionPane pane = panel.getOptionPane((JComponent) localActionEvent.getSource());
            pane.setValue(panel.cancelButton);
        } else {
            if (!assertionsDisabled) {
                throw new AssertionError("unknown source");
            }
        }
        updateNameLabel();
    }

    /**
     * Makes the same switch to template mode as the by-template branch of actionPerformed.
     */
    private void enterDeleteMode()
    {
        panel.setCheckBoxesEnabled(false);
        panel.setRadioButtonsEnabled(false);
        panel.suffixField.setEnabled(false);
        panel.templateCombo.setEnabled(true);
        panel.optionCombo.setEnabled(true);
        panel.okButton.setEnabled(true);
        panel.deleteTemplateButton.setText("Delete template");
        rootModel.reset();
        templateModel.reload();
    }

    /**
     * Does the same removal as the delete branch of actionPerformed; remove returns false when the
     * template is absent, and the combo is reloaded either way.
     */
    private void deleteSelectedTemplate()
    {
        TemplateItem localTemplateItem = (TemplateItem) panel.optionCombo.getSelectedItem();
        GenericScaleTemplate template = localTemplateItem.template;
        if (ChordScaleLibrary.getScaleTemplates().remove(template))
            System.out.println("Removed a template: " + template);
        templateModel.reload();
    }

    /**
     * Makes the same switch to manual mode as the manual branch of actionPerformed.
     */
    private void enterNewTemplateMode()
    {
        panel.setCheckBoxesEnabled(true);
        panel.setRadioButtonsEnabled(true);
        panel.suffixField.setEnabled(true);
        panel.templateCombo.setEnabled(false);
        panel.optionCombo.setEnabled(false);
        panel.deleteTemplateButton.setText("               ");
        ArrayList selectedPitchClasses = collectSelectedPitches(panel.checkBoxes);
        IdentifiedScale newEntry = new IdentifiedScale(selectedPitchClasses, false);
        GenericScaleTemplate tmpTemplate = new GenericScaleTemplate(newEntry);
        panel.okButton.setEnabled(selectedPitchClasses.size() > 2);
        updateButtons(tmpTemplate);
        List items = templateModel.items;
        items.clear();
        templateModel.setSelectedItem(null);
        rootModel.empty = true;
        rootModel.setSelectedItem(null);
    }

    /**
     * Identifies the checked pitches, preferring a library template with the same content and
     * otherwise using a template built from the pitches. The template's rotation within the
     * pitches must lie in 0..11. The scale's root offset moves into radio-button space by
     * subtracting the mode's semitones; for example, offset 2 with 5 semitones gives (2 - 5 + 12)
     * % 12 = 9. The radio is set only for a library match, and the suffix shows that template's
     * suffix or <new>.
     */
    private void onPitchClassChecked()
    {
        ArrayList selectedPitches = collectSelectedPitches(panel.checkBoxes);
        IdentifiedScale newEntry = new IdentifiedScale(selectedPitches, false);
        GenericScaleTemplate template = new GenericScaleTemplate(newEntry);
        GenericScaleTemplate matchingTemplate = ChordScaleLibrary.findScaleTemplate(template);
        GenericScaleTemplate localObject2 = matchingTemplate != null ? matchingTemplate : template;
        newEntry.template = localObject2;
        int templateRoot = newEntry.findRotation(localObject2.asSortedList());
        if (!assertionsDisabled && (templateRoot < 0 || templateRoot > 12 - 1)) {
            throw new AssertionError("Strange value: " + templateRoot);
        }
        ModalTonality context = this.context.getDisplayKey();
        int scaleRoot = newEntry.offsetOf(context);
        int selRootGen = ((scaleRoot - context.mode.semitones + 12) % 12);
        if (matchingTemplate != null) {
            ((JRadioButton) panel.radioButtons.get(selRootGen)).setSelected(true);
        }
        String suffix = matchingTemplate != null ? matchingTemplate.suffixFor(context) : "<new>";
        System.out.println("onPitchClassCheckBoxClicked, suff: " + suffix);
        panel.suffixField.setText(suffix);
        updateButtons(localObject2);
        // OK needs more than two checked pitches.
        panel.okButton.setEnabled(selectedPitches.size() > 2);
    }

    /**
     * Counts the checked boxes, and gives 0 for an empty list.
     */
    private static int countSelected(ArrayList checkBoxes) {
        int checked = 0;
        for (JCheckBox box : (ArrayList<JCheckBox>) checkBoxes) {
            if (box.isSelected()) {
                checked++;
            }
        }
        return checked;
    }

    /**
     * Needs at least twelve boxes. Box i is the pitch class (display root + i) % 12, which
     * genericPitchOf turns into a generic pitch; for example, root 7 and i 8 give 3. Unchecked
     * boxes are skipped, so with none checked the list is empty.
     */
    private ArrayList collectSelectedPitches(List checkBoxes) {
        ArrayList selectedPitchClasses = new ArrayList();
        ModalTonality c = context.getDisplayKey();
        for (int i = 0; i < 12; i++) {
            JCheckBox box = (JCheckBox) checkBoxes.get(i);
            if (box.isSelected()) {
                selectedPitchClasses.add(c.genericPitchOf(
                        (i + c.getRoot().getValue()) % 12));
            }
        }
        System.out.println("returning generic members: " + selectedPitchClasses);
        return selectedPitchClasses;
    }

    // Maps the template's generic pitches onto the check boxes relative to the selected root.
    private void updateCheckboxes(ArrayList checkBoxes, GenericScaleTemplate templ,
                                  List radioButtons, int selRootGen) {
        ModalTonality c = context.getDisplayKey();
        // The radio index is the selected root minus the mode's semitones; for example, selRootGen
        // 2 with 5 semitones selects radio 9.
        int tonBase = c.mode.semitones;
        int disRoot = c.getRoot().getValue();
        ((JRadioButton) radioButtons.get((selRootGen - tonBase + 12) % 12)).setSelected(true);
        // All boxes are cleared first so that only this template's pitches end up checked.
        clearChecks(true, checkBoxes);
        int templRoot = templ.rootFor(c);
        System.out.println("SelRootG: " + selRootGen +
                ", disRoot: " + disRoot +
                ", templRoot: " + templRoot +
                ", tonBase: " + tonBase);
        for (int tmp : templ.asSortedList()) {
            // Each generic pitch is shifted up by the selected root and down by the template root
            // and the mode's semitones. For example, pitch 4, selRootGen 2, template root 0 and 0
            // semitones give (36 + 6) % 12 = 6. The 36 keeps the sum non-negative, because Java's
            // % keeps the sign of a negative dividend.
            int x = (36 + tmp + selRootGen - templRoot - tonBase) % 12;
            System.out.println("gen to box: " + tmp + " --> " + x);
            ((JCheckBox) checkBoxes.get(x)).setSelected(true);
        }
    }

    /**
     * Unchecks every box in the list.
     */
    private static void clearChecks(boolean b, List checkBoxes) {
        for (Object checkBoxe : checkBoxes) {
            ((JCheckBox) checkBoxe).setSelected(false);
        }
    }

    /**
     * A canonical template locks the suffix field and the root radios, while a null template
     * leaves both enabled. Delete is enabled only in template mode, and only for a non-null,
     * non-canonical template that no library scale uses.
     */
    private void updateButtons(GenericScaleTemplate localGenericScaleTemplate) {
        boolean byTemplate = localGenericScaleTemplate != null && localGenericScaleTemplate.isCanonical();
        System.out.println("isStd7: " + byTemplate);
        if (panel.deleteTemplateButton != null) {
            boolean templIsDeletable = panel.byTemplateButton.isSelected() && localGenericScaleTemplate != null && !ChordScaleLibrary.isScaleTemplateUsed(localGenericScaleTemplate) && !byTemplate;
            panel.deleteTemplateButton.setEnabled(templIsDeletable);
        }
        panel.suffixField.setEnabled(!byTemplate);
        panel.setRadioButtonsEnabled(!byTemplate);
    }

    /**
     * True when assertions are off for this class, so every check guarded by it runs only when the
     * JVM enables assertions.
     */
    private static boolean assertionsDisabled = !ScaleEditor.class.desiredAssertionStatus();

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        System.out.print("mmmmm");
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Refreshes the name label after every key release.
        updateNameLabel();
    }

}

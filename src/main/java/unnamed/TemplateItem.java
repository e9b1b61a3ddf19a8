/*
 * Wraps a GenericScaleTemplate for a combo box and shows its suffix in the tonality given at
 * construction; ScaleEditor reads the template field directly.
 */
package unnamed;

public final class TemplateItem
{
    GenericScaleTemplate template;
    private ModalTonality tonalContext;

    public TemplateItem(GenericScaleTemplate template, ModalTonality tonalContext) {
        this.template = template;
        this.tonalContext = tonalContext;
    }

    @Override
    public String toString() {
        return (template.suffixFor(tonalContext));
    }

    public GenericScaleTemplate getTemplate() {
        return template;
    }

}

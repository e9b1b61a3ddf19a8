package unnamed;

/**
 * Base type of the chord and modulation step editors (ModulationEditor2).
 */
public abstract class ChordPanelBase {
}

/*
 * Callbacks from ModulationSlider for toggled check boxes and for refreshes after a scaling
 * change.
 */
package unnamed;

public interface ModulationListener
{
  void onSelectionChanged(ModulationSlider item, boolean enable);

  void onActiveChanged(ModulationSlider item, boolean enable);

  void onEnabledChanged(ModulationSlider item, boolean enable);

  void onRefresh(boolean threaded);
}

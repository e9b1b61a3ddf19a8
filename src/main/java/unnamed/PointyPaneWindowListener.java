/*
 * Window adapter that holds a pane field and overrides no window events.
 */
package unnamed;

import com.zendador.client.pointy.PointyPane;

import java.awt.event.WindowAdapter;

public final class PointyPaneWindowListener extends WindowAdapter
{
  private PointyPane pane;
  public PointyPaneWindowListener (PointyPane pane){}
}

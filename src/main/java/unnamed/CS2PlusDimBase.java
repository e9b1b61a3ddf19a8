/*
 * Abstract dimension base whose private debug helper stops with a message that names the
 * dimension's label.
 */
package unnamed;

public abstract class CS2PlusDimBase extends AbstractDimension2
  {
    private void isDebug () {DebugUtil.stopWithMessage (new StringBuilder ("CS2PlusDim: buildOTrailPoint (TrailPoint tp) N/I: ").append (getLabel ()).toString ());}
    private static void collectTimeOption (){}
  }

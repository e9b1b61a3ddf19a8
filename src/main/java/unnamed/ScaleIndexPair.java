/*
 * A score dimension pairing a chord index (hfIndex) with a scale index (sciIndex), ordered by
 * hfIndex first and then sciIndex. load creates a node in the zone's trail at this node's onset
 * ticks and reads the ChordIndex and ScaleIndex from that node. The position is kept in a static
 * field, and lookups go through dimensionAt.
 */
package unnamed;

public final class ScaleIndexPair 
extends ScoreDimension
{
  public int hfIndex;
  public int sciIndex;

  public ScaleIndexPair(int sawtooth, int scoreLayer)
  {
    this();

    // Each call replaces the static position that every instance shares.
    template = newPosition(sawtooth, 0);
  }

  public ScaleIndexPair() 
  {
    super();
  }

  private
  ScaleIndexPair(ScaleIndexPair orig)
  {
    hfIndex = orig.hfIndex;
    sciIndex = orig.sciIndex;
  }

  public final ScoreDimension
  getCopy()
  {
    return new ScaleIndexPair(this);
  }

  private static Position template;

  public final Position
  getPosition()
  {
    return template;
  }

  public static ScaleIndexPair
  fromTune(TrailPoint node)
  {
    return (ScaleIndexPair) dimensionAt(node, template);
  }

  public final void
  load(TrailPoint node, ChordSequencePart zone)
  {
  	OnsetPosition x = OnsetPosition.fromSegment(node);

    // Places the node at the same tick count as the given node's onset.
    TrailPoint currNode =
      zone.oTrail.createNode(x.ticks);

  	ChordIndex chIdx = ChordIndex.readFrom(currNode);

  	hfIndex = chIdx.index;

  	sciIndex = ScaleIndex.fromTune(currNode).index;
  }

  public final int
  compareTo(Object other)
  {
    ScaleIndexPair cp = (ScaleIndexPair) other;

    int rt = 0;

    // Comparing (2, 5) with (2, 7) gives 0 here, so the result is 5 − 7 = −2.
    rt = hfIndex - cp.hfIndex;

    if (rt != 0)
    {
      return rt;
    }

    return (sciIndex - cp.sciIndex);
  }

  public final void
  readTrailPoint(TrailPoint p)
  {
    // Both fields come from the same instance found at the point, which is looked up twice.
    hfIndex = fromTune(p).hfIndex;
    sciIndex = fromTune(p).sciIndex;
  }

  private int
  isDebug()
  {
    return hfIndex;
  }

  public final void
  setHfIndex(int hfi)
  {
  	hfIndex = hfi;
  }

  private int
  collectTimeOption()
  {
    return sciIndex;
  }

  public final void
  setSciIndex(int sci)
  {
  	sciIndex = sci;
  }

  public final String
  describeValue()
  {
    return toString();
  }

  public final String
  toString()
  {
    StringBuilder sb = new StringBuilder().append("GtCPSCI[");

    sb.append("hfi: ").append(hfIndex);
    sb.append(", sci:").append(sciIndex);
    sb.append("]");

  	return sb.toString();
  }
}

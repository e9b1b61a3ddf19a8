/*
 * Scores a trail point by the generic pitch that the tune's tonality assigns to the semitones of
 * the accent on its previous strike.
 */
package unnamed;

public final class DimensionScore extends ScoreDimension
{
  private static Position position;
  public int score = 0;

  public DimensionScore(TrailPoint state, Tune map)
  {
    TrailPoint beat = state.previousStrike();
    AccentPosition aplot = AccentPosition.forBeat(beat);
    int degree = aplot.strike.semitones;
    score = map.getTonality().genericPitchOf(degree);
  }

  private static DimensionScore dimensionFor(TrailPoint state)
  {
    return (DimensionScore) dimensionAt(state, (Position) null);
  }

  @Override
  public final Position getPosition()
  {
    return null;
  }

  @Override
  public final int compareTo(Object o)
  {
    DimensionScore other = (DimensionScore) o;
    // Subtracting this score from the other's puts higher scores first: a score of 5 against 3
    // gives -2.
    return other.score - score;
  }

  public final int isDebug()
  {
    return score;
  }
}

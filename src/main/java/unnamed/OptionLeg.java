/*
 * Holds one candidate pitch position (the strike) tied to a NoteState model, and scores it in
 * several ways for a Keyboard. Each scoring method multiplies the model's totalExcess and rate by
 * shaping factors that fall off as the strike leaves a range, then writes the result into a
 * caller-supplied Note or Selection. Sums built up through addQuantity and addAmount feed
 * computeValue and getProfit. enterAt or enterAtPrice sends a note-on to the Score, sets the flag
 * and adds the leg to the up queue, and exitAt undoes all three. execute marks the leg done, and
 * reset clears that state. Legs order by strike.
 */
package unnamed;

import java.util.logging.Logger;

public class OptionLeg 
       implements Comparable 
{
	public OptionLeg( Keyboard keyboard ,
	                  Score noteScore , 
	                  int noteStrike ,
	                  NoteState noteState ,		                  
	                  SortedNodeSet up ,
	                  SortedNodeSet down
	                  ) 
	{
		assert( noteScore != null ) : "No score";
		model = noteState;
		manager = keyboard;
		score = noteScore;
		strike = noteStrike;
		flagged = false;
		state_  = STATE_NONE;
		quantity = 0;
		marked = false;
		frozen = false;
		upQueue = up;
		downQueue  = down;
	}
	
	private int compareStrike( OptionLeg o )
	{
		// The sign of the difference orders legs by strike, lowest first.
		return strike - o.strike;
	}
	
	public NoteState model = null;
	public int strike = 0;
	private PitchClass getNoteId()
	{
		return model.noteId;
	}
	private ScFunc getFactor() {
		return model.pitch;
	}
	private ConsonanceCategory getUpperBound() {
		return model.currentConsonance;
	}

	public final int getStrike()
	{
		return strike;
	}
	
	final double value(boolean forceSat )
	{
		assert( manager.context.useStruck );
		return model.totalExcess( true , false );
	}
	
	private Keyboard manager = null;
	
	double quantity = 0;
	
	/**
	 * A done leg is worth zero. Otherwise the leg is marked, and the result is quantity × excess ×
	 * rate; for example, quantity 2, excess 0.5 and rate 3 give 3.
	 */
	public final double computeValue() {
		if ( isDone() )
			return 0;
		marked = true;
		return  quantity * model.totalExcess( true , false ) * model.getRate();
	}
	
	
	boolean marked = false;
	
	public final double getUpside() {
		if ( isDone() )
			return 0;
		// Reading the upside also marks the leg, which execute later reports through its return
		// value and the chord sink.
		marked = true;
		return upside ;
	}

	final NoteState getModel()
	{
		return model;
	}
	
	final boolean inRange( ConsonanceCategory lo , ConsonanceCategory hi , int move )
	{
		ConsonanceCategory prev = model.previousConsonance;
		ConsonanceCategory cur = model.currentConsonance;;		
		// Because && binds tighter than ||, this is true either when prev reaches lo, cur reaches
		// hi and the move is larger than 2 (3 qualifies, 2 does not), or when both prev and cur
		// reach CHORD regardless of move.
		return prev.compareLevel( lo ) >= 0 && cur.compareLevel( hi ) >= 0
			&& Math.abs( move ) > 2 
			|| prev.compareLevel( ConsonanceCategory.CHORD ) >= 0 &&
			   cur.compareLevel( ConsonanceCategory.CHORD ) >= 0
		; 
	}
	
	final Note addContribution(ScFunc f, 
	                             double pow, double limit,  
	                             double low, double high,
	                             Note n )
	{
		assert( low <= high ) : "low=" + low + ", high=" + high ;
		
		// Zero excess short-circuits: the note is reset and returned with no factors computed.
		final double a = model.totalExcess( false, true );
		if ( a== 0.0 ) {
			n.reset();
			return n;
		}


		double pow2 = 1.0;
		final double mix = Interpolation.inverseLerp( low, high, strike );
		double fac = distanceFactor( strike, low, high );
		pow2 = Interpolation.decayPower( mix, pow, limit );
		// Intensity is excess × rate; the amount is the range penalty times the decay power times
		// the pitch distance from f.
		n.start( this , false , a * model.getRate() ,
				fac * pow2 * f.distanceTo( model.pitch ) );
		return n;
	}
		
	private double upside = 0.0;
	private double downside;
	/**
	 * addAmount. Adds amount to the upside or downside
	 * @param isProfit
	 * @param amount
	 */
	public final void addAmount( boolean isProfit , double amount ) 
	{
		final PitchOps w = manager.tuning;
		w.categoryAt( strike );

		getLogger();
		String message = toString() + ": Added, strike=" + isProfit + ", " + amount;
		
		// isProfit chooses which side gets the amount; getProfit later compares the two sides to
		// choose the excess mode.
		if ( isProfit )
			upside +=  amount ;
		else 
		  downside += amount ;
	}

	private Logger getLogger()
	{
		return manager.context.getLogger();
	}
	
	public final Note addPremium( 
	                           ScFunc fj , 
	           final double low , 
	           final double high ,
         		final double mid, 
      		  final boolean useStruck1 , 
	           final double low2 , 
             final double high2 ,
			  final boolean clipped,
			  final double friction,
	        final double resistance,
	        final double weighScale,
	        Note n
	                    ) 
	{
		// The struck flag is inverted for totalExcess, and a zero probability resets the note
		// without further work.
		final double prob = model.totalExcess( false, !useStruck1 );
		if ( prob == 0.0 ) {
			n.reset();
			return n;
		}

		final double mix = Interpolation.inverseLerp( low2 , high2 , strike );
		// The decay power is used when the range is clipped or the strike is at or below high2; an
		// unclipped strike above high2 gets 0, which makes the whole amount 0.
		double pow = clipped || high2 >= strike
		   ? Interpolation.decayPower( mix , low , high )
		   : 0.0
		   ;
		double res = boundaryFactor( strike , flagged , clipped , friction , resistance , weighScale );
		final double dist = fj.distanceTo( model.pitch );
		final double r = model.getRate();
		// With strike 5 and mid 3 the weight is 1 / (1 + 2 × 0.7) ≈ 0.417.
		double wgt = weight( strike , mid , weighScale );
		double fac = distanceFactor( strike , low2, high2 );
		// The second argument is true when struck is requested or when the leg is not currently
		// flagged.
		n.start( this , useStruck1 || !flagged , prob * r ,  pow * wgt * dist * fac * res );
		return n;
	}
	
	public final Selection addSensitivity(
	    MelodicPart mc ,
		final Strategy strategy , 
	    final int targetStrike , 
	    final int originalStrike1,
        final int diff1 ,
        final ConsonanceCategory conUpper1 , 
        final double low , final double high ,
         final double mid,  
		final int lookAhead1 ,
		final double amount ,
		final Selection result ) 
	{
		// Both step strategies count as resolving; this turns off the pitch-distance and rate
		// factors below and is passed on to the Selection.
		final boolean useRes = 
			strategy.equals( Strategy.STEP_RESOLUTION )
			||
			strategy.equals( Strategy.STEP_NO_RESOLUTION )
			;

		double conUpperFac = 1.0;
		NoteState state = model;
		final ConsonanceCategory cc = state.currentConsonance;
		int diff = cc.compareLevel( conUpper1 );
		// The current consonance is below conUpper1. A LEAP then scores zero at once; other
		// strategies are scaled by ccDiff raised to the shortfall, so diff -2 with ccDiff 0.5
		// gives 0.25.
		if ( diff < 0 ) 
		{
			if ( strategy.equals( Strategy.LEAP ) ) {
				result.set( this , 0.0, false, low);
				return result;
			}
			double ccDiff = mc.getCcDiff();
			conUpperFac = Math.pow(ccDiff, -diff);
		}
		
		double parWgtFac = 1.0;
	
		// Staying on the original strike while the intended step diff1 is non-zero is scaled by
		// the non-authentic repeat weight; a weight of zero rejects the leg early.
		if ( diff1 != 0 && originalStrike1 == strike )
		{
			parWgtFac = mc.getNonAuthRepeat();
			if ( parWgtFac == 0.0 ) {
				result.set(this, 0.0, false, low);
				return result;
			}
		}
		
		double a = model.totalExcess( false, false );
		double stmpFac = 1.0;
		// Every strategy except LEAP is scaled by the step count raised to lookAhead1.
		if ( strategy != Strategy.LEAP )
		{ double c = mc.getStepCount();
		  stmpFac = Math.pow( c , lookAhead1 );
		}
		
		double resFac = 1.0;
		// A resolving step that goes the other way from diff1 loses 1%. Staying on the original
		// strike has signum 0, so it also counts as a mismatch when diff1 is non-zero.
		if ( strategy.equals( Strategy.STEP_RESOLUTION ) 
			&& Math.signum( (double) diff1 ) != Math.signum( (double)( strike - originalStrike1 ) )
		)
		  resFac = 0.99;
		double relPitchFac = 1.0;		
		final int nextStrike = originalStrike1 + diff1; 
		// Distance from the intended target: original 60 and diff1 2 give 62, so strike 64 is 2
		// away, and c = 0.5 yields 0.25.
		int distToStrike = Math.abs( nextStrike - strike );
		double c = mc.getRelPitchDiff();
		if ( !useRes ) {
			relPitchFac = Math.pow( c, distToStrike ) ;
			assert( relPitchFac <= 1.0 ) : "relPitchFac:" + relPitchFac ;
		}
		
		double rateFac = 1.0;
		if ( ! useRes ) {
			// Non-resolving strategies weigh the strike against the original strike and multiply
			// by the weight set through setWeight.
			rateFac = weight( strike , originalStrike1 , Math.abs(diff1) );
			rateFac *= getWeight();
		}
		
		// The final score is the product of all factors, each 1.0 unless a branch above changed
		// it, times the caller's amount.
		double r = a * conUpperFac * stmpFac * resFac * relPitchFac * rateFac * parWgtFac * amount ;
		getLogger();
		result.set(this, r, useRes, low);
		return result;
	}
	
   private static double bigValue = 1e9;

	private static double rangeFactor(double x, double low, double high, double slope) {
		double res = 1.0;
		if ( x < low )
			res = 1.0 / ( 1.0 + slope * ( low - x ) );
		else if ( high < x )
			res = 1.0 / ( 1.0 + slope * ( x - high ) );
		return res;
	}

	private static double power( double p, double x) {
	     return Math.pow( x, p );
	  }

	/**
	 * Factor in (0, 1] that shrinks as the strike leaves the bounds;
	 * the lower bound depends on whether the leg is flagged and clipped.
	 */
	private static double boundaryFactor(double value, boolean isFlagged, boolean clipped,
			double friction, double resistance, double support) {
		double res = 1.0;
		// Friction bounds the strike from above in both branches. The lower bound is resistance
		// for an unflagged clipped leg and support otherwise, and the decay arguments are swapped
		// in that last case.
		if ( !isFlagged && clipped ) {
			if ( friction < value )
			  res = Interpolation.decayPower( friction , value , 999 );
			else if ( value < resistance )
			  res = Interpolation.decayPower( resistance , value , 999 );
		}
		else {
			if ( friction < value )
				res = Interpolation.decayPower( friction , value , 999 );
			else if ( value < support )
				res = Interpolation.decayPower( value , support , 999 );
		}
		// The range check runs only when assertions are enabled.
		assert( 0 < res && res <= 1 ) : "res=" + res ;
		return res;
	}

	public final boolean meetsRating( MotionRating min , OptionLeg other )
	{
		ConsonanceCategory prev = other.model.previousConsonance;
		ConsonanceCategory cur = other.model.currentConsonance;
		// A zero move counts as held only while this leg is flagged (sounding); the rating is
		// built from the other leg's consonance history and this leg's current consonance.
		int move = strike - other.strike;
		boolean held = move == 0 && isFlagged();
		return MotionRating.of( prev, cur, held, move, model.currentConsonance ).compareTo( min ) >= 0;
	}

	/**
	 * Like meetsRating, but rates the move from other to this leg as a TransType (the harmonic
	 * context), which must be at least min.
	 */
	public final boolean fitsContext( TransType min , OptionLeg other )
	{
		ConsonanceCategory prev = other.model.previousConsonance;
		ConsonanceCategory cur = other.model.currentConsonance;
		int move = strike - other.strike;
		boolean held = move == 0 && isFlagged();
		return TransType.typeOf( prev, cur, held, move, model.currentConsonance ).compareTo( min ) >= 0;
	}
	
	/**
	 * Gives 1 inside [low, high] and drops by 100 per unit outside; i = 14 with high = 12 gives 1
	 * / 201.
	 */
	public static double distanceFactor(int i, double low, double high) {
		double res = 1.0;
		if (  i < low )
		 res = 1 / ( 1 + (low - i) * 100.0 );
		else if ( high < i )
		 res = 1 / ( 1 + (i - high) * 100.0 );
		
		assert( 0.0 < res && res <= 1.0 ) : "" ;
		return res;
	}
	private static double weight(final int lastStrike, double gMove, double exp) {
		// Only the distance between the first two arguments matters, scaled by 0.7; the exponent
		// argument is not read.
		return 1 / (1 + Math.abs( lastStrike - gMove ) * 0.7 );
	}
	
	private boolean frozen = false;
	
	/**
	 * @return Returns the frozen.
	 */

	private boolean isFrozen() {
		return frozen;
	}
	
	public final double getProfit() 
	{
		if ( isDone() )
			return 0.0;
		// Both sides are summed: upside 3 and downside 1 give 4.
		final double p2 =  downside+  upside;
		if ( p2 == 0.0 )
			return 0.0;
		
		// When upside is strictly larger, the leg is marked and the default excess mode is used.
		// On a tie or a larger downside the mark is cleared and the alternate excess mode is used.
		if ( downside < upside ) {
			marked = true;
			return p2 * model.totalExcess( false, false ) * model.getRate() ;
		} else {
			marked = false;
			return p2 * model.totalExcess( false, true ) * model.getRate();
		}
	}
	

	public final boolean isDone() { return state_ == STATE_DONE; }
	public final boolean isFlagged()
	{
	    return flagged;
	}
	
	 boolean isMarked() {
		return marked;
	}
	 
	boolean flagged = false;
	private SortedNodeSet upQueue, downQueue;
	
	private Score score;
	
	@Override
	public String toString() {
		return Interval.nameOf( strike ) + "; ";
	}
	
	/**
	 * addQuantity. Adds quantity to value
	 * @param q final double to add
	 */
	final void addQuantity( double q) 
	{
	 quantity += q;
	}
	
	final void resetAmounts() {
		upside = downside = 0;
	}
	
	/**
	 * Only NONE (0) and DONE (2) are used; isDone tests for DONE and reset returns to NONE.
	 */
	int state_ = 0;
	private static int STATE_NONE = 0;
	private static int STATE_DONE = 2;
	public final int execute( )
	{
		// The leg is marked done first, so computeValue, getUpside and getProfit return 0 from
		// then on until reset.
		state_ = STATE_DONE;
		NoteState note = model;
		boolean wasMarked = marked;
		 
		// currentCard is read before it is incremented, so only the first executed leg of a note
		// feeds firstSink; every marked leg also feeds chordSink.
		if ( note.currentCard == 0 )
		  note.firstSink.add( note.pitch );
		if ( wasMarked ) 
		  note.chordSink.add( note.pitch );
		note.currentCard += 1;
		++manager.chosenCount ;
		downQueue.add( this );
		// Returns 1 if the leg was marked when executed and 0 otherwise, which lets callers count
		// marked choices.
		return wasMarked ? 1: 0 ;
	}
	
	public final void reset() 
	{
	  state_ = STATE_NONE;
	}
	
	private void setFlagged( boolean c) {
		this.flagged = c;
	}
	
	public final void exitAt( Tick t)
	{
	  // Sends a note-off at fixed velocity 120, then clears the flag and leaves the up queue,
	  // mirroring enterAt.
	  score.noteOff( t, strike, 120 );
	  setFlagged( false );
	  upQueue.remove( this );
	}
	
	final void enterAt( Tick time) {
		DebugUtil.stop();
		score.noteOn( time, strike, 120 );
		setFlagged( true );
		upQueue.add( this );
	}
	
	public final void enterAtPrice( Tick time, double price )
	{
		// The price, rounded, is used as the note-on velocity: 99.6 becomes 100.
		score.noteOn( time, strike , (int)Math.round( price ) );
		setFlagged( true );
		upQueue.add( this );
	}
	
	final void setFrozen(boolean b, boolean flag) {
		// The new value is b, or the old value kept only when flag is false. Frozen true, b false
		// and flag true gives false.
		frozen = frozen && !flag || b;
	}

	public final void clearQuantity() {
		quantity = 0.0;
	}

	/**
	 * setWeight.
	 * @param w
	 */

	public final void setWeight( double w)
	{
	  weight = w;
	}
	private double getWeight()
	{
		return weight;
	}

	double weight;
	
	@Override
	public int compareTo(Object o)
	{
		// The cast requires another OptionLeg, and legs with equal strikes compare as equal.
		return compareStrike( (OptionLeg)o );
	}
	
	private static void runDemo() {
		// Logs i for 0, 1 and 2, then 0.9 raised to exponents from -0.4 upward in steps of 0.05.
		for ( int i = 0; ; ++i ) {
			DebugUtil.log( "i: " + i );
			if ( i == 2 )
				break;
		}
		for (double pw = -.4; pw < 3.4; pw += .05) 
	 { final double wcy = 0.9;
	   DebugUtil.log( wcy + " pow " + pw + " = " + Math.pow( wcy, pw ));
	 }
}
	
}

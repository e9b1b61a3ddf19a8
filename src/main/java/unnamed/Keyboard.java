/*
 * Chooses which of 128 keys to sound for each chord and at what velocities, keeping per-key
 * objects (OptionLeg) and twelve shared pitch-class objects (NoteState) alongside sorted sets of
 * bound, pending, struck and sounding keys and pitches. playNotes, playStrikes and playLiftNotes
 * each clear the chord state, ask the PolyPlayer to refresh weights, then repeat a cycle until
 * chosenCount reaches the requested count or no key has weight. Each cycle picks the heaviest key,
 * executes it and writes the interned struck or sounding pitch set back into the trail point's
 * dimensions. Each play method sets voicingMode first (0, 1 or 2), and that mode selects how
 * voiceStrike spreads weight over candidate keys. playNotes and playStrikes then turn accumulator
 * weights into velocities, enter the chosen keys at those velocities and exit bound keys that were
 * not chosen; lowerBound and upperBound form a pitch window that asserts keep ordered.
 */
package unnamed;

import java.util.Iterator;
import java.util.logging.Logger;

public class Keyboard {
   private static int keyCount = 128;
   /**
    * Indexed 0 to 127 and built with that index, so voiceStrike, findCandidateKey and resolveKey
    * index this array directly with pitch values taken from strike.
    */
   public OptionLeg[] keys;
   /**
    * Two reusable slots filled by addResolveStrikes: slot 0 holds the result of the downward
    * search and slot 1 the result of the upward search.
    */
   private OptionLeg[] firstStrikeCandidates;
   /**
    * Rebuilt at the end of playStrikes, playLiftNotes and playWithVelocity from bound keys that
    * are not done; every key in it is then exited.
    */
   SortedNodeSet soundingKeys;
   public NoteState[] pitchClasses;
   /**
    * Number of keys chosen for the current chord; setTuning, resetChordState and playLiftNotes set
    * it to 0, and each play loop runs until it reaches the requested count.
    */
   int chosenCount;
   /**
    * Shared with every OptionLeg; playStrikes enters its marked keys with velocities, and
    * playNotes takes its last element as topKey.
    */
   SortedNodeSet pendingKeys;
   /**
    * After a chord is played this becomes a copy of boundKeys, so strike-mode voicing in
    * voiceStrike searches around the previous chord's keys.
    */
   public SortedNodeSet struckKeys;
   SortedNodeSet pitchClassSet;
   SortedNodeSet sonorityPitches;
   SortedNodeSet struckPitches;
   SortedNodeSet soundingPitches;
   SortedNodeSet scratchPitches;
   /**
    * Shared with every OptionLeg; first() and last() are read as the lowest and highest bound key
    * when the boundary pitches are recorded.
    */
   public SortedNodeSet boundKeys;
   /**
    * Together with lowerBound this forms the pitch window used for voicing; playNotes sets both
    * from the accumulator, updateVelocityRange clamps them, and playStrikes moves the upper edge
    * to the top key's pitch.
    */
   public double upperBound;
   public OptionLeg topKey;
   public double lowerBound;
   /**
    * This pitch and highestBoundPitch are remembered after each chord and become the starting
    * window for the next updateVelocityRange.
    */
   private double lowestBoundPitch;
   private double highestBoundPitch;
   /**
    * Set only while playStrikes picks a restricted top key; voiceStrike passes it to fitsContext
    * when restricted is true.
    */
   public TransType harmonicContext;
   /**
    * rangeHigh and rangeLow come from the context's peaks in playStrikes and clamp the target
    * pitch in restricted strike voicing.
    */
   public double rangeHigh;
   public double rangeLow;
   public double scaleFactor;
   /**
    * Two Note buffers that voiceStrike swaps between the best and the candidate slot, so a search
    * allocates no new Note objects.
    */
   public Note primaryWeights;
   public Note alternateWeights;
   public PolyPlayer context;
   PitchOps tuning;
   public int voicingMode;
   private static final int VOICING_DIRECT = 0;
   private static final int VOICING_STRIKE = 1;
   private static final int VOICING_LIFT = 2;
   /**
    * True for the first pick of playNotes and while playStrikes chooses a top key without the
    * random draw; cleared right after that pick.
    */
   public boolean restricted;
   /**
    * loVel and hiVel carry over between calls: playNotes sets them, and playStrikes starts from
    * the stored pair before offsetting and clamping it.
    */
   private double loVel;
   private double hiVel;
   /**
    * Counts iterations of the playStrikes loop; an assertion fails when it reaches 100.
    */
   private int playCounter;
   /**
    * Caps how many times the wide search in voiceStrike may improve its best candidate, counted
    * across the upward and downward scans together.
    */
   public int maxChosen;
   /**
    * Used as the curve argument in restricted strike voicing in place of normalCurve.
    */
   public static double maxStrikeWeight;
   public double normalCurve;
   public double liftCurve;
   /**
    * Passed as the curve exponent to decayPower in addResolveStrikes.
    */
   private double resolveWeight;
   /**
    * Each assertion in this class is written as a check of this flag, so none of them run when
    * assertions are disabled for the class.
    */
   static final boolean assertionsDisabled = !Keyboard.class.desiredAssertionStatus();

   static {
      maxStrikeWeight = 200000.0D;
   }

   /**
    * Pitch classes must exist before keys, because each key is wired to one of them; all twelve
    * share the same struckPitches and soundingPitches sets.
    */
   Keyboard(PolyPlayer context, Score score) {
      this.voicingMode = VOICING_DIRECT;
      this.restricted = false;
      this.playCounter = 0;
      this.maxChosen = 20;
      this.normalCurve = 10.5D;
      this.liftCurve = 10.0D;
      this.resolveWeight = 0.5D;
      this.context = context;
      this.pitchClassSet = NodeSetFactory.createSetWithCapacity(12);
      this.sonorityPitches = NodeSetFactory.createSetWithCapacity(50);
      this.struckPitches = NodeSetFactory.createSetWithCapacity(27);
      this.soundingPitches = NodeSetFactory.createSetWithCapacity(27);
      this.scratchPitches = NodeSetFactory.createSetWithCapacity(27);
      this.struckKeys = NodeSetFactory.createSetWithCapacity(128);
      this.boundKeys = NodeSetFactory.createSetWithCapacity(128);
      this.pendingKeys = NodeSetFactory.createSetWithCapacity(128);
      this.soundingKeys = NodeSetFactory.createSetWithCapacity(128);
      this.pitchClasses = new NoteState[12];
      int i;
      for(i = 0; i < 12; ++i) {
         this.pitchClasses[i] = new NoteState(i, this.struckPitches, this.soundingPitches, this.context);
      }

      this.keys = new OptionLeg[128];

      for(i = 0; i < 128; ++i) {
         // Key i gets pitch class i % 12, so keys 0, 12, 24 through 120 all share pitchClasses[0],
         // and key 61 uses pitchClasses[1].
         this.keys[i] = new OptionLeg(this, score, i, this.pitchClasses[i % 12], this.boundKeys, this.pendingKeys);
      }

      this.firstStrikeCandidates = new OptionLeg[2];
      this.context = context;
      this.primaryWeights = new Note();
      this.alternateWeights = new Note();
   }

   /**
    * Lists each done key and tags it "strike" when marked and "bound" otherwise; used only in
    * failure descriptions.
    */
   private String describeChosen() {
      String desc = "Chosen on keyboard:\n";
      OptionLeg[] all;
      int length = (all = this.keys).length;

      for(int i = 0; i < length; ++i) {
         OptionLeg leg = all[i];
         if (leg.isDone()) {
            desc = String.valueOf(desc) + leg.toString();
            if (leg.marked) {
               desc = String.valueOf(desc) + " strike";
            } else {
               desc = String.valueOf(desc) + " bound";
            }

            desc = String.valueOf(desc) + "\n";
         }
      }

      return desc;
   }

   private NoteState[] getPitchClasses() {
      return this.pitchClasses;
   }

   final OptionLeg getTopKey() {
      return this.topKey;
   }

   public final OptionLeg[] getKeys() {
      return this.keys;
   }

   final SortedNodeSet getPitchClassSet() {
      return this.pitchClassSet;
   }

   private String describePitchClasses() {
      String desc = "";
      NoteState[] all;
      int length = (all = this.pitchClasses).length;

      for(int i = 0; i < length; ++i) {
         NoteState pc = all[i];
         desc = String.valueOf(desc) + pc.toString() + "\n";
      }

      return desc;
   }

   private String describeKeys() {
      String desc = "";
      OptionLeg[] all;
      int length = (all = this.keys).length;

      for(int i = 0; i < length; ++i) {
         OptionLeg key = all[i];
         desc = String.valueOf(desc) + key.toString() + "\n";
      }

      return desc;
   }

   /**
    * Adds tExcess to preExcess of each pitch class whose pitch the set contains; classes not in
    * the set are left unchanged.
    */
   public final void addToPitchClasses(SortedNodeSet set, double tExcess) {
      NoteState[] all;
      int length = (all = this.pitchClasses).length;

      for(int i = 0; i < length; ++i) {
         NoteState pc = all[i];
         if (set.contains(pc.pitch)) {
            pc.preExcess += tExcess;
         }
      }

   }

   /**
    * Returns true whenever it does not throw, so it is called for its assertion that lowerBound
    * does not exceed upperBound.
    */
   private boolean checkBounds() {
      if (!assertionsDisabled && !(this.lowerBound <= this.upperBound)) {
         throw new AssertionError("lo=" + this.lowerBound + ", hi=" + this.upperBound);
      } else {
         return true;
      }
   }

   /**
    * Same selection as addToPitchClasses, but the amount goes through addInChordExcess instead of
    * a direct field add.
    */
   public final void applyToPitchClasses(SortedNodeSet set, double tExcess) {
      NoteState[] all;
      int length = (all = this.pitchClasses).length;

      for(int i = 0; i < length; ++i) {
         NoteState pc = all[i];
         if (set.contains(pc.pitch)) {
            pc.addInChordExcess(tExcess);
         }
      }

   }

   /**
    * Adds 1.0 through addInChordExcess to all twelve pitch classes; nothing is zeroed here.
    */
   final void resetPitchClasses() {
      NoteState[] all;
      int length = (all = this.pitchClasses).length;

      for(int i = 0; i < length; ++i) {
         NoteState pc = all[i];
         pc.addInChordExcess(1.0D);
      }

   }

   /**
    * Requires useStruck on both the context and each matching pitch class's config, both checked
    * by assertion, before adding to struckExcess.
    */
   public final void addToStrikeWeights(SortedNodeSet set, double tExcess) {
      if (!assertionsDisabled && !this.context.useStruck) {
         throw new AssertionError();
      } else {
         NoteState[] all;
         int length = (all = this.pitchClasses).length;

         for(int i = 0; i < length; ++i) {
            NoteState pc = all[i];
            if (set.contains(pc.pitch)) {
               if (!assertionsDisabled && !pc.config.useStruck) {
                  throw new AssertionError();
               }

               pc.struckExcess += tExcess;
            }
         }

      }
   }

   /**
    * Updates only the first pitch class whose pitch equals the function's ScFunc and then returns.
    * chordRatio accumulates cardRatio times tExcess and weight accumulates tExcess, so
    * normalizePitchClasses can later form a weighted mean.
    */
   public final void addWeightForFunction(MembershipFunction function, double tExcess) {
      ScFunc scFun = function.getSl();
      NoteState[] all;
      int length = (all = this.pitchClasses).length;

      for(int i = 0; i < length; ++i) {
         NoteState pc = all[i];
         if (scFun.equals(pc.pitch)) {
            pc.chordRatio = pc.chordRatio + function.cardRatio * tExcess;
            pc.weight += tExcess;
            return;
         }
      }

   }

   /**
    * Divides each accumulated chordRatio by its weight and scales by tWeight. Example: calls with
    * (cardRatio 0.5, tExcess 2) and (1.0, 1) give 2.0 / 3 = 0.667, and tWeight 3 makes targetCard
    * 2.0. Classes with zero weight are skipped, which avoids a division by zero; call it once per
    * accumulation, since a second call divides again.
    */
   final void normalizePitchClasses(int tWeight) {
      NoteState[] all;
      int length = (all = this.pitchClasses).length;

      for(int i = 0; i < length; ++i) {
         NoteState pc = all[i];
         if (pc.weight > 0.0D) {
            pc.chordRatio /= pc.weight;
            pc.targetCard = pc.chordRatio * (double)tWeight;
         }
      }

   }

   /**
    * Clears the three fields that addWeightForFunction and normalizePitchClasses build up, ready
    * for the next accumulation.
    */
   final void clearPitchClassValues() {
      NoteState[] all;
      int length = (all = this.pitchClasses).length;

      for(int i = 0; i < length; ++i) {
         NoteState pc = all[i];
         pc.chordRatio = 0.0D;
         pc.weight = 0.0D;
         pc.targetCard = 0.0D;
      }

   }

   final void clearPitchClassStrikes() {
      NoteState[] all;
      int length = (all = this.pitchClasses).length;

      for(int i = 0; i < length; ++i) {
         NoteState pc = all[i];
         pc.struckExcess = 0.0D;
      }

   }

   /**
    * Adds weight for one scale function to candidate keys according to voicingMode. sReg is a
    * position within the current window, tRelPitch an offset from each struck key, and baseVel the
    * amount passed to the winning Note's trigger.
    */
   public final void voiceStrike(ScFunc tSF, ConsonanceCategory tFuOnCC, boolean tStruck, int tRelPitch, ConsonanceCategory tFrkOnCC, ConsonanceCategory tFrOnCC, double sReg, double hpReg, double baseVel) {
      this.context.getLogger();
      new StringBuilder("top. tSF: ").append(tSF).append(", tFuOnCC: ").append(tFuOnCC).append(", tStruck: ").append(tStruck).append(", tRelPitch: ").append(tRelPitch).append(", tFrOnCC: ").append(tFrOnCC);
      // Tracing prints only when the label ends in "-2", the tick is 3840 and the keyboard is
      // restricted.
      boolean isDebug = this.context.policy.getLabel().endsWith("-2") && this.context.getNow().ticks == 3840L && this.restricted;
      if (isDebug) {
         System.out.println(this.context.policy.getLabel() + ", genNow=" + this.context.getNow().ticks + ", partNow=" + this.context.policy.getClock().getPosition() + ", scFunc=" + tSF + ", relPitch=" + tRelPitch + ", hpReg=" + hpReg + ", sReg=" + sReg);
      }

      switch(this.voicingMode) {
      case VOICING_DIRECT:
         this.addResolveStrikes(sReg, tFuOnCC, baseVel);
         return;
      // Restricted voicing measures against rangeLow..rangeHigh, using upperBound's place in that
      // range and maxStrikeWeight as the curve. Otherwise it uses the current bounds, the caller's
      // sReg and normalCurve.
      case VOICING_STRIKE: {
         double lo;
         double hi;
         double pos;
         double curve;
         if (this.restricted) {
            lo = this.rangeLow;
            hi = this.rangeHigh;
            pos = Interpolation.inverseLerp(lo, hi, this.upperBound);
            curve = maxStrikeWeight;
         } else {
            lo = this.lowerBound;
            hi = this.upperBound;
            pos = sReg;
            curve = this.normalCurve;
         }

         // Both buffers are cleared so results from an earlier call cannot win this search.
         this.primaryWeights.reset();
         this.alternateWeights.reset();
         Note firstNote = this.primaryWeights;
         Note secondNote = this.alternateWeights;
         Iterator it = this.struckKeys.iterator();

         while(it.hasNext()) {
            OptionLeg soKey = (OptionLeg)it.next();
            int frkPitch = soKey.strike;
            // Target is the struck key's pitch plus the relative offset. Example: struck 60 with
            // tRelPitch -5 gives 55, and in restricted mode a rangeLow of 57 lifts it to 57.
            double targetPitch = (double)(frkPitch + tRelPitch);
            if (this.restricted) {
               if (targetPitch < this.rangeLow) {
                  targetPitch = this.rangeLow;
               } else if (this.rangeHigh < targetPitch) {
                  targetPitch = this.rangeHigh;
               }
            }

            if (!assertionsDisabled && targetPitch == -1.0D) {
               throw new AssertionError("targetPitch: " + targetPitch + ", relPitch=" + tRelPitch + ", frkPitch=" + frkPitch);
            }

            ConsonanceCategory frCat = soKey.model.previousConsonance;
            ConsonanceCategory frkCat = soKey.model.currentConsonance;
            // consonant sounding keys may be answered anywhere within an octave-wide window, others only nearby
            boolean wideSearch = frCat.compareLevel(tFrOnCC) >= 0 && frkCat.compareLevel(tFrkOnCC) >= 0 && Math.abs(tRelPitch) > 2 || frCat.compareLevel(ConsonanceCategory.CHORD) >= 0 && frkCat.compareLevel(ConsonanceCategory.CHORD) >= 0;
            if (wideSearch) {
               this.context.getLogger();
               int found = 0;
               // The upward scan runs from the target pitch to 36 above it, clamped to 0..127.
               // Example: target 60 scans 60..96, and target 100 scans 100..127.
               int low = (int)targetPitch;
               if (low < 0) {
                  low = 0;
               }

               int high = low + 36;
               if (high > 127) {
                  high = 127;
               }

               for(int i = low; i <= high; ++i) {
                  Note current;
                  // Done keys are skipped, and in restricted mode keys must also fit
                  // harmonicContext and topKey. Each candidate is scored by addPremium, which
                  // receives the spare buffer, and it replaces the best when the result ranks
                  // after it; only this upward scan also requires the result to be active.
                  if (!this.keys[i].isDone() && (!this.restricted || this.keys[i].fitsContext(this.harmonicContext, this.topKey)) && (current = this.keys[i].addPremium(tSF, pos, curve, targetPitch, tStruck, lo, hi, this.restricted, this.rangeHigh, this.rangeLow, this.scaleFactor, secondNote)).isActive() && current.isAfter(firstNote)) {
                     // the previous best becomes the scratch buffer for the next candidate
                     Note tmp = firstNote;
                     firstNote = current;
                     secondNote = tmp;
                     ++found;
                  }

                  // found counts improvements, not keys examined, and its total carries into the
                  // downward scan.
                  if (found == this.maxChosen) {
                     break;
                  }
               }

               // The downward scan runs from one below the target down to 36 below the clamped
               // start. Example: target 60 scans 59..24, while target 0 gives start -1, below
               // bottom 0, so the scan is skipped.
               int bottom = low - 36;
               if (bottom < 0) {
                  bottom = 0;
               }

               int start = Math.min((int)targetPitch - 1, 127);
               if (start >= bottom) {
                  for(int i = start; i >= bottom; --i) {
                     Note current;
                     if (!this.keys[i].isDone() && (!this.restricted || this.keys[i].fitsContext(this.harmonicContext, this.topKey)) && (current = this.keys[i].addPremium(tSF, pos, curve, targetPitch, tStruck, lo, hi, this.restricted, this.rangeHigh, this.rangeLow, this.scaleFactor, secondNote)).isAfter(firstNote)) {
                        Note tmp = firstNote;
                        firstNote = current;
                        secondNote = tmp;
                        ++found;
                     }

                     if (found == this.maxChosen) {
                        break;
                     }
                  }
               }
            } else {
               this.context.getLogger();
               // The narrow window is centred on the struck key's own pitch, not on the target.
               // Example: frkPitch 60 checks keys 58..62, clamped at 0 and 127, and targetPitch is
               // still passed to addPremium.
               int max = Math.min(frkPitch + 2, 127);

               for(int i = Math.max(frkPitch - 2, 0); i <= max; ++i) {
                  Note current;
                  if (!this.keys[i].isDone() && (!this.restricted || this.keys[i].fitsContext(this.harmonicContext, this.topKey)) && (current = this.keys[i].addPremium(tSF, pos, curve, targetPitch, tStruck, lo, hi, this.restricted, this.rangeHigh, this.rangeLow, this.scaleFactor, secondNote)).isAfter(firstNote)) {
                     Note tmp = firstNote;
                     firstNote = current;
                     secondNote = tmp;
                  }
               }
            }
         }

         // One trigger for the whole call, after all struck keys are searched. With no struck keys
         // or no active result nothing is triggered.
         if (firstNote.isActive()) {
            firstNote.trigger(baseVel);
            if (isDebug) {
               System.out.println("NORMAL_STRIKE Adding weight to " + firstNote.key + baseVel);
               this.printKeyWeights();
               return;
            }
         }

         break;
      }
      // Each bound key is scored from its pitch class's rate times its excess, scaled by its
      // distance in the window, a decay curve on its position and the scale function's distance to
      // its pitch. A key with zero excess yields a reset Note instead.
      case VOICING_LIFT: {
         double curve = this.liftCurve;
         this.primaryWeights.reset();
         this.alternateWeights.reset();
         Note firstNote = this.primaryWeights;
         Note secondNote = this.alternateWeights;
         Iterator it = this.boundKeys.iterator();

         while(it.hasNext()) {
            OptionLeg key = (OptionLeg)it.next();
            double lo = this.lowerBound;
            double hi = this.upperBound;
            if (!assertionsDisabled && !(lo <= hi)) {
               throw new AssertionError("low=" + lo + ", high=" + hi);
            }

            double excess;
            if ((excess = key.model.totalExcess(false, true)) == 0.0D) {
               secondNote.reset();
            } else {
               secondNote.start(key, false, key.model.getRate() * excess, OptionLeg.distanceFactor(key.strike, lo, hi) * Interpolation.decayPower(Interpolation.inverseLerp(lo, hi, (double)key.strike), sReg, curve) * tSF.distanceTo(key.model.pitch));
            }

            // Swapping keeps the best in firstNote and leaves the other buffer free for the next
            // key's start call.
            if (secondNote.isAfter(firstNote)) {
               Note tmp = firstNote;
               firstNote = secondNote;
               secondNote = tmp;
            }
         }

         firstNote.trigger(baseVel);
         if (isDebug) {
            this.context.getLogger();
            new StringBuilder("Lift Adding weight for ").append(firstNote.key);
            return;
         }

         break;
      }
      default:
         DebugUtil.stopWithMessage("no such voicing mode: " + this.voicingMode);
      }
   }

   /**
    * strikePoint is the position sReg inside the window, truncated to an int. Each candidate found
    * gets decayPower of its own window position times half of baseVel added to quantity. When
    * keys[strikePoint] qualifies both ways, both searches return it, so it receives the addition
    * twice.
    */
   public void addResolveStrikes(double sReg, ConsonanceCategory strCat, double baseVel) {
      int strikePoint = (int)Interpolation.lerp(this.lowerBound, this.upperBound, sReg);
      this.firstStrikeCandidates[0] = this.findCandidateKey(strikePoint, strCat, false, this.keys, this.tuning);
      this.firstStrikeCandidates[1] = this.findCandidateKey(strikePoint, strCat, true, this.keys, this.tuning);
      double mode = this.resolveWeight;
      OptionLeg[] candidates = this.firstStrikeCandidates;
      int length = candidates.length;

      for(int i = 0; i < length; ++i) {
         OptionLeg candidate = candidates[i];
         if (candidate != null) {
            candidate.quantity += Interpolation.decayPower(Interpolation.inverseLerp(this.lowerBound, this.upperBound, (double)candidate.strike), sReg, mode) * 0.5D * baseVel;
         } else {
            DebugUtil.log("Keyboard.addresolve first strike, key is null in " + this.context);
         }
      }

   }

   /**
    * Walks from strikePoint up to 127 or down to 0 and returns the first key whose tuning category
    * is not below strikeConsCat, that is not done, and that has positive struck value when the
    * context uses struck weights. Returns null when none qualifies. strikePoint must lie in
    * 0..127, or the first array access throws.
    */
   private OptionLeg findCandidateKey(int strikePoint, ConsonanceCategory strikeConsCat, boolean up, OptionLeg[] keys, PitchOps tuning) {
      int i;
      OptionLeg key;
      if (up) {
         for(i = strikePoint; i < 128; ++i) {
            key = keys[i];
            if (strikeConsCat.compareLevel(tuning.categoryAt(key.strike)) <= 0 && (!this.context.useStruck || key.value(true) > 0.0D) && !key.isDone()) {
               return key;
            }
         }
      } else {
         for(i = strikePoint; i >= 0; --i) {
            key = keys[i];
            if (strikeConsCat.compareLevel(tuning.categoryAt(key.strike)) <= 0 && (!this.context.useStruck || key.value(true) > 0.0D) && !key.isDone()) {
               return key;
            }
         }
      }

      return null;
   }

   final void incrementChosen() {
      ++this.chosenCount;
   }

   /**
    * Enters every done key at the given tick, after stopping through DebugUtil.
    */
   private void playKeysWithVelocity(Tick now) {
      DebugUtil.stop();
      DebugUtil.log("What about vel");

      for(int i = 0; i < 128; ++i) {
         if (this.keys[i].isDone()) {
            this.keys[i].enterAt(now);
         }
      }

   }

   /**
    * Picks up to tCount keys for a fresh chord and enters them with velocities; boundKeys must be
    * empty on entry, which is asserted. Zeroing both dimensions before weights are collected means
    * the first pick sees no struck set. Returns how many keys were chosen.
    */
   public final int playNotes(PolyPlayer pl, TrailPoint p, int tCount, PitchOps tuning, WeightedAccumulator acc, Tick now) {
      this.restricted = true;
      if (!assertionsDisabled && !this.boundKeys.isEmpty()) {
         throw new AssertionError("SonKeys not empty");
      } else {
         this.voicingMode = 0;
         this.setTuning(tuning);
         pl.updateStrikeWeights(p);
         IndexedStruckSet.fromContext(p).dimension = 0;
         SuperSet.fromContext(p).dimension = 0;
         acc = pl.collectKeys(acc);
         // The first two normalized accumulator values become the initial window edges.
         double[] bounds = acc.normalizedValues(2);
         this.lowerBound = bounds[0];
         this.upperBound = bounds[1];
         if (!assertionsDisabled && !(this.lowerBound <= this.upperBound)) {
            throw new AssertionError("lo=" + this.lowerBound + ", hi=" + this.upperBound);
         } else {
            int pcd = 0;

            while(this.chosenCount < tCount) {
               try {
                  if (pl.useStruck) {
                     pl.addWeightsStruck(p);
                  }

                  pl.updateFuRaRa(p, tCount, this.soundingPitches);
                  pl.updateVoicing(p, this.sonorityPitches);
                  double max = 0.0D;
                  OptionLeg topKey = null;

                  for(int i = 0; i < 128; ++i) {
                     OptionLeg key = this.keys[i];
                     double val;
                     if (key.isDone()) {
                        val = 0.0D;
                     } else {
                        // Every undecided key is marked during each scan, whether or not it wins.
                        key.marked = true;
                        // A key's value is its quantity times its pitch class's total excess times
                        // that class's rate; keys that are done count as zero.
                        val = key.quantity * key.model.totalExcess(true, false) * key.model.getRate();
                     }

                     // A strict greater-than starting from 0 means a key needs positive value to
                     // win, and ties keep the lower key.
                     if (val > max & !key.isDone()) {
                        max = val;
                        topKey = key;
                     }
                  }

                  if (topKey != null) {
                     topKey.execute();
                     // The struck pitch set is interned to an index and stored in both dimensions,
                     // so the next weight update sees the chord so far; only the first pick runs
                     // restricted.
                     int struckSet = SetIndex.intern(this.struckPitches);
                     SuperSet.fromContext(p).dimension = struckSet;
                     IndexedStruckSet.fromContext(p).dimension = struckSet;
                     this.restricted = false;
                     // Guard that stops through DebugUtil after more than 100 picks.
                     if (pcd++ > 100) {
                        DebugUtil.stopWithMessage("");
                     }
                     continue;
                  }

                  if (!Zendador.enabled) {
                     DebugUtil.log("FstSt. chsn; " + this.chosenCount + ", no hv. Sts: " + pl.describeStates());
                  }
               } catch (NoWeightException e) {
               }
               // Reached when no key has positive value or a NoWeightException is thrown; either
               // way the chord ends with the keys chosen so far.
               break;
            }

            // State weights give the velocity range as two normalized values, then cardinal
            // weights give tCount values spread between loVel and hiVel through lerp.
            pl.addStateWeights(acc);
            double[] velRange = acc.normalizedValues(2);
            this.loVel = velRange[0];
            this.hiVel = velRange[1];
            pl.addCardinalWeights(acc, tCount);
            double[] vels = acc.normalizedValues(tCount);

            for(int i = 0; i < tCount; ++i) {
               vels[i] = Interpolation.lerp(this.loVel, this.hiVel, vels[i]);
            }

            String desc = "";
            int i = 0;
            OptionLeg[] all;
            int length = (all = this.keys).length;

            // Done keys are entered in index order, so velocities are handed out from the lowest
            // chosen key upward; only the first chosenCount values are read.
            for(int k = 0; k < length; ++k) {
               OptionLeg key = all[k];
               if (key.isDone()) {
                  key.enterAtPrice(now, vels[i++]);
                  desc = String.valueOf(desc) + key.toString();
                  key.state_ = 0;
                  key.setFrozen(true, true);
               }
            }

            if (!assertionsDisabled && i != this.chosenCount) {
               throw new AssertionError("i: " + i + ", chosen: " + this.chosenCount);
            } else {
               // Prepares the next chord: the pitch classes now sounding, a copy of the bound keys
               // as struck keys, the boundary pitches and the accent from the highest strike.
               // topKey is updated only when something is bound.
               this.pitchClassSet = collectPitchClasses(this.pitchClasses, this.pitchClassSet);
               this.struckKeys.clear();
               this.struckKeys.addAll(this.boundKeys);
               if (this.boundKeys.size() != 0) {
                  OptionLeg highestAdded = (OptionLeg)this.boundKeys.last();
                  int highStrike = highestAdded.strike;
                  this.highestBoundPitch = (double)highStrike;
                  AccentPosition.assignStrikeValue(p, highStrike);
                  OnCcDimension.read(p).update(p, this.context);
                  OptionLeg lowestAdded = (OptionLeg)this.boundKeys.first();
                  this.lowestBoundPitch = (double)lowestAdded.strike;
                  this.topKey = (OptionLeg)this.pendingKeys.last();
               }

               return this.chosenCount;
            }
         }
      }
   }

   private Player getContext() {
      return this.context;
   }

   /**
    * Clears the given set and refills it with the noteId of each pitch class whose currentCard is
    * positive, then returns that same set.
    */
   private static SortedNodeSet collectPitchClasses(NoteState[] pitchClasses, SortedNodeSet sonPitches) {
      sonPitches.clear();
      NoteState[] all;
      int length = (all = pitchClasses).length;

      for(int i = 0; i < length; ++i) {
         NoteState pc = all[i];
         if (pc.currentCard > 0.0D) {
            sonPitches.add(pc.noteId);
         }
      }

      return sonPitches;
   }

   /**
    * Plays the next chord relative to the previous one. It refreshes weights, weights keys outside
    * the player's bounds, then picks a top key either by weighted random draw or, in restricted
    * mode, as the loudest key with a resolveKey fallback. The top key caps upperBound, further
    * keys are picked until tCount or no weight remains, and velocities are then set. Returns
    * chosenCount.
    */
   public final int playStrikes(PolyPlayer pl, TrailPoint p, PitchOps tuning, int tCount, WeightedAccumulator acc, Tick now, double minLoVel, double maxLoVel, double minHiVel, double maxHiVel) {
      this.context.getLogger();
      new StringBuilder("@@@@@@@@@@@@@@@ top - ").append(tuning.toString());
      boolean isDB = this.context.getNow().ticks == 3840L;
      this.scaleFactor = this.context.maxBound;
      this.rangeHigh = this.context.getMaxPeak();
      this.rangeLow = this.context.getMinPeak();
      this.setTuning(tuning);
      this.sonorityPitches = tuning.combine(this.pitchClassSet, this.sonorityPitches);
      pl.updateExPrStr(p, this.sonorityPitches, this.scratchPitches);
      pl.updateStrikeWeights(p);
      IndexedStruckSet.fromContext(p).dimension = 0;
      SuperSet.fromContext(p).dimension = 0;
      pl.updateFuRaRa(p, tCount, this.soundingPitches);
      if (pl.useStruck) {
         try {
            pl.addWeightsStruck(p);
         } catch (NoWeightException e) {
            this.context.getLogger();
         }
      }

      // The player's bounds are truncated to ints and must lie within 0..127 for setKeyWeights.
      int pcd = (int) pl.minBound;
      int max = (int) pl.maxBound;
      this.setKeyWeights(pcd, max, pl.oobScaling);
      OptionLeg[] all;
      int length = (all = this.keys).length;

      for(int i = 0; i < length; ++i) {
         OptionLeg k = all[i];
         k.resetAmounts();
      }

      boolean firstTry = pl.chooseToggle();
      this.updateVelocityRange(pl, acc);
      this.voicingMode = 1;
      OptionLeg topKey;
      if (firstTry) {
         pl.addWeightPitchMelAlgo(p);
         topKey = pickWeightedKey(this.keys, true);
         if (!assertionsDisabled && topKey == null) {
            throw new AssertionError("No top key! " + pl.getLabel());
         }
      } else {
         this.restricted = true;
         this.harmonicContext = pl.chooseTransType();
         pl.updateVoicing(p, this.sonorityPitches);
         // When no key has positive profit, the top key falls back to resolving the previous
         // chord's highest struck key within upperBound.
         topKey = findLoudestKey(this.keys);
         if (topKey == null) {
            OptionLeg last = (OptionLeg)this.struckKeys.last();
            topKey = this.resolveKey(last, this.keys, tuning, this.upperBound);
            this.context.getLogger();
            new StringBuilder("F\u00f6rl\u00e4nger uppl\u00f6st gamla:").append(last);
         }

         this.restricted = false;
      }

      int topPitch = topKey.strike;
      this.context.getLogger();
      new StringBuilder("Keyboard.playStrike, new topPitch: ").append(Interval.nameOf(topPitch));
      // The window's top moves to the new top key but never below lowerBound. Example: lowerBound
      // 48 with top pitch 72 gives 72, and with top pitch 40 gives 48.
      this.upperBound = (double)topPitch;
      if (this.upperBound < this.lowerBound) {
         this.upperBound = this.lowerBound;
      }

      if (!assertionsDisabled && !(this.lowerBound <= this.upperBound)) {
         throw new AssertionError("lo=" + this.lowerBound + ", hi=" + this.upperBound);
      } else {
         // velIdx totals the execute return values and later sets how many velocities are
         // requested; after this first execute, chosenCount is asserted to be exactly 1.
         int velIdx = 0 + topKey.execute();
         this.topKey = topKey;
         if (isDB) {
            System.out.println("topKey=" + topKey);
         }

         SuperSet.fromContext(p).dimension = SetIndex.intern(this.soundingPitches);
         IndexedStruckSet.fromContext(p).dimension = SetIndex.intern(this.struckPitches);
         if (!assertionsDisabled && this.chosenCount != 1) {
            throw new AssertionError("chosen: " + this.chosenCount + " in " + pl.getLabel() + ". Was going for " + tCount);
         } else {
            boolean firstPass = true;
            this.playCounter = 0;

            while(this.chosenCount < tCount) {
               OptionLeg nextKey;
               try {
                  if (!assertionsDisabled && this.playCounter++ >= 100) {
                     throw new AssertionError("pcd:s 2, now " + now + "\n" + this.describePitchClasses());
                  }

                  pl.updateFuRaRa(p, tCount, this.soundingPitches);
                  if (pl.useStruck) {
                     pl.addWeightsStruck(p);
                  }

                  // Amounts are reset and voicing recomputed on the first pass; later passes do
                  // this only when no key still has positive profit, and the loop ends if a fresh
                  // voicing still finds none.
                  if (firstPass) {
                     OptionLeg[] passKeys;
                     int passLength = (passKeys = this.keys).length;

                     for(int i = 0; i < passLength; ++i) {
                        OptionLeg k = passKeys[i];
                        k.resetAmounts();
                     }

                     pl.updateVoicing(p, this.sonorityPitches);
                     firstPass = false;
                  }

                  if (findLoudestKey(this.keys) == null) {
                     OptionLeg[] retryKeys;
                     int retryLength = (retryKeys = this.keys).length;

                     for(int i = 0; i < retryLength; ++i) {
                        OptionLeg k = retryKeys[i];
                        k.resetAmounts();
                     }

                     pl.updateVoicing(p, this.sonorityPitches);
                  }

                  if ((nextKey = findLoudestKey(this.keys)) == null) {
                     this.context.getLogger();
                     this.describePlayFailure(0, tCount);
                     break;
                  }
               } catch (NoWeightException e) {
                  this.context.getLogger();
                  this.describePlayFailure(1, tCount);
                  this.context.getLogger();
                  new StringBuilder("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% NoWeightException: ").append(e);
                  break;
               }

               velIdx += nextKey.execute();
               SuperSet.fromContext(p).dimension = SetIndex.intern(this.soundingPitches);
               IndexedStruckSet.fromContext(p).dimension = SetIndex.intern(this.struckPitches);
            }

            // Velocity starts from the stored pair, gets optional offsets, then each edge is
            // clamped to its limits and the pair reordered. Example: 0.5 and 0.7 with offsets -0.3
            // and +0.4 give 0.2 and 1.1; minLoVel 0.3 and maxHiVel 1.0 clamp these to 0.3 and 1.0.
            double minVel = this.loVel;
            double maxVel = this.hiVel;
            if (pl.addStrikingWeights(acc)) {
               double[] offsets = acc.normalizedValues(2);
               minVel += offsets[0];
               maxVel += offsets[1];
            }

            if (minVel < minLoVel) {
               minVel = minLoVel;
            } else if (maxLoVel < minVel) {
               minVel = maxLoVel;
            }

            if (maxVel < minHiVel) {
               maxVel = minHiVel;
            } else if (maxHiVel < maxVel) {
               maxVel = maxHiVel;
            }

            this.loVel = Math.min(minVel, maxVel);
            this.hiVel = Math.max(minVel, maxVel);
            if (!assertionsDisabled && !(this.loVel <= this.hiVel)) {
               throw new AssertionError("Error! loVel: " + this.loVel + ", hiVel: " + this.hiVel);
            }

            if (!assertionsDisabled && (this.loVel == 0.0D || this.hiVel == 0.0D)) {
               throw new AssertionError("Error! loVel: " + this.loVel + ", hiVel: " + this.hiVel + " for " + this.context.getLabel());
            }

            pl.addCardinalWeights(acc, velIdx);
            double[] vels = acc.normalizedValues(velIdx);

            for(int i = 0; i < velIdx; ++i) {
               vels[i] = Interpolation.lerp(this.loVel, this.hiVel, vels[i]);
            }

            // Bound keys that were not chosen are collected first and exited in a separate pass,
            // so boundKeys is not being iterated while exitAt runs.
            this.soundingKeys.clear();
            Iterator it = this.boundKeys.iterator();

            while(it.hasNext()) {
               OptionLeg k = (OptionLeg)it.next();
               if (!k.isDone()) {
                  this.soundingKeys.add(k);
                  k.setFrozen(false, velIdx > 0);
               }
            }

            it = this.soundingKeys.iterator();

            while(it.hasNext()) {
               OptionLeg k = (OptionLeg)it.next();
               k.exitAt(now);
            }

            // Marked pending keys take velocities in set order; every pending key has its state
            // reset and is frozen.
            int velIndex = 0;
            it = this.pendingKeys.iterator();

            while(it.hasNext()) {
               OptionLeg k = (OptionLeg)it.next();
               if (k.marked) {
                  k.enterAtPrice(now, vels[velIndex++]);
               }

               k.state_ = 0;
               k.setFrozen(true, velIdx > 0);
            }

            // Only when velocities were requested are the pitch-class set, struck keys, strike
            // flag and dependent dimensions updated for this trail point.
            if (velIdx > 0) {
               this.pitchClassSet = collectPitchClasses(this.pitchClasses, this.pitchClassSet);
               this.struckKeys.clear();
               this.struckKeys.addAll(this.boundKeys);
               Strike.strikeAt(p).value = true;
               AccentPosition.assignStrikeValue(p, topPitch);
               OnCcDimension.read(p).update(p, pl);
               OffsetDimension.read(p).update(p, pl);
               HprDimension.read(p).update(p, pl);
               OffCcValue.forBeat(p).update(p, pl);
               LongSegment.fromSegment(p).setFromTicks(pl.getNow());
            }

            // Boundary pitches are recorded even when no velocity was requested.
            if (!this.boundKeys.isEmpty()) {
               OptionLeg highestAdded = (OptionLeg)this.boundKeys.last();
               this.highestBoundPitch = (double)highestAdded.strike;
               OptionLeg lowestAdded = (OptionLeg)this.boundKeys.first();
               this.lowestBoundPitch = (double)lowestAdded.strike;
            }

            return this.chosenCount;
         }
      }
   }

   /**
    * Keys from pcd to max get the full weight; outside that span the weight shrinks by decay per
    * step away. Example: decay 0.5 and pcd 40 give key 39 about 5e8 and key 38 about 2.5e8. weight
    * is reset before the upward loop, so it also starts from the full value at max + 1.
    */
   private void setKeyWeights(int pcd, int max, double decay) {
      double weight = 9.99999999E8D;

      int i;
      OptionLeg key;
      for(i = pcd - 1; i >= 0; --i) {
         weight *= decay;
         key = this.keys[i];
         key.weight = weight;
      }

      weight = 9.99999999E8D;

      for(i = pcd; i <= max; ++i) {
         key = this.keys[i];
         key.weight = 9.99999999E8D;
      }

      for(i = max + 1; i <= 127; ++i) {
         weight *= decay;
         key = this.keys[i];
         key.weight = weight;
      }

   }

   /**
    * Prints each key with positive profit on standard output.
    */
   public void printKeyWeights() {
      OptionLeg[] all;
      int length = (all = this.keys).length;

      for(int i = 0; i < length; ++i) {
         OptionLeg key = all[i];
         double weight;
         if ((weight = key.getProfit()) > 0.0D) {
            System.out.println("" + key + weight);
         }
      }

   }

   public final Logger getLogger() {
      return this.context.getLogger();
   }

   /**
    * Builds a diagnostic text: caller 0 means no key had positive profit, caller 1 means a
    * NoWeightException. It casts the context's first part to ChordPlayerPart, so that part must be
    * of that type.
    */
   private String describePlayFailure(int caller, int nCh) {
      String callerStr = null;
      switch(caller) {
      case 0:
         callerStr = "PlayStrikes_choosenLoop_no_heavy";
         break;
      case 1:
         callerStr = "PlayStrikes_choosenLoop_assert";
         break;
      default:
         if (!assertionsDisabled) {
            throw new AssertionError("caller: " + caller);
         }
      }

      String desc = "\n" + this.context.getLabel() + ", Keyboard.playNotes, breaking out.\ncaller: " + callerStr + "\nwas going for " + nCh + ", got " + this.chosenCount + "\nat " + ((ChordPlayerPart)this.context.parts.get(0)).getTune().csPart.tableSpace + "\nchosen " + this.describeChosen() + "\npcd:s 3\n" + this.describePitchClasses() + "\nPrStrSonScFuncs: " + this.sonorityPitches + "\nCurrent sounding: " + this.soundingPitches + "\nCurrent struck: " + this.struckPitches;
      return desc;
   }

   /**
    * Sets the pitch window rather than velocities. It starts from the previous chord's lowest and
    * highest bound pitches, adds two offsets when the accumulator has weight, and clamps the low
    * edge to minBound..maxBound and the high edge to the peak range. Example: 48 and 67 with
    * offsets -3 and +5 give 45 and 72, and minBound 50 with maxPeak 70 turn these into 50 and 70.
    */
   void updateVelocityRange(PolyPlayer pl, WeightedAccumulator acc) {
      this.checkBounds();
      acc = pl.collectDurationKeys(acc);
      this.lowerBound = this.lowestBoundPitch;
      this.upperBound = this.highestBoundPitch;
      if (acc.hasWeight()) {
         double[] offsets = acc.normalizedValues(2);
         this.lowerBound += offsets[0];
         this.upperBound += offsets[1];
      }

      double lowMin = pl.minBound;
      double lowMax = pl.maxBound;
      double highMin = pl.getMinPeak();
      double highMax = pl.getMaxPeak();
      if (this.lowerBound < lowMin) {
         this.lowerBound = lowMin;
      } else if (lowMax < this.lowerBound) {
         this.lowerBound = lowMax;
      }

      if (this.upperBound < highMin) {
         this.upperBound = highMin;
      } else if (highMax < this.upperBound) {
         this.upperBound = highMax;
      }

      // Raising the top edge to the lower one keeps the window ordered for the final check.
      if (this.upperBound < this.lowerBound) {
         this.upperBound = this.lowerBound;
      }

      this.checkBounds();
   }

   /**
    * Returns the key with the largest positive getProfit, with ties going to the lowest index.
    * Null means no key has weight above zero, which callers treat as nothing left to choose.
    */
   static OptionLeg findLoudestKey(OptionLeg[] keys) {
      double maxV = 0.0D;
      OptionLeg max = null;
      OptionLeg[] all;
      int length = (all = keys).length;

      for(int i = 0; i < length; ++i) {
         OptionLeg key = all[i];
         double val;
         if ((val = key.getProfit()) > maxV) {
            maxV = val;
            max = key;
         }
      }

      return max;
   }

   /**
    * Roulette selection over getUpside; the total must be positive, which is asserted. Example:
    * upsides 0, 2, 3, 5 total 10, and a fraction of 0.35 gives target 3.5; the running sums 0, 2,
    * 5 stop at index 2, which is chosen.
    */
   private static OptionLeg pickWeightedKey(OptionLeg[] keys, boolean filter) {
      OptionLeg selection = null;
      double maxWt = 0.0D;
      OptionLeg[] all;
      int length = (all = keys).length;

      for(int i = 0; i < length; ++i) {
         OptionLeg key = all[i];
         maxWt += key.getUpside();
      }

      if (!assertionsDisabled && !(maxWt > 0.0D)) {
         throw new AssertionError("acc: " + maxWt);
      } else {
         double target = maxWt * OptionsList.randomFraction();
         double sum = 0.0D;

         int r;
         for(r = 0; sum < target; ++r) {
            sum += keys[r].getUpside();
         }

         r = r - 1;
         selection = keys[r];
         return selection;
      }
   }

   /**
    * Finds the nearest key whose pitch class has positive inChordExcess. It searches upward from
    * the last top pitch itself up to highPitch and downward from one below it. Example: last 60,
    * up hit 64 and down hit 57 give distances 4 and 3, so 57 wins; equal distances also go down.
    * With no hit either way, the tuning's category mapping picks the key.
    */
   private OptionLeg resolveKey(OptionLeg lastTop, OptionLeg[] keys, PitchOps tuning, double highPitch) {
      int lastPitch = lastTop.strike;
      boolean iUpside = false;
      OptionLeg iUpsideKey = null;
      boolean jDownside = false;
      OptionLeg jDownsideKey = null;

      int i;
      NoteState pc;
      for(i = lastPitch; (double)i <= highPitch && !iUpside; ++i) {
         OptionLeg k;
         if ((pc = (k = keys[i]).model).inChordExcess > 0.0D) {
            iUpside = true;
            iUpsideKey = k;
         }
      }

      for(i = lastPitch - 1; i >= 0 && !jDownside; --i) {
         OptionLeg k;
         if ((pc = (k = keys[i]).model).inChordExcess > 0.0D) {
            jDownside = true;
            jDownsideKey = k;
         }
      }

      if (jDownsideKey == null && iUpsideKey == null) {
         i = tuning.applyCategory(lastPitch, ConsonanceCategory.mapCategory(tuning.categoryAt(lastPitch)));
         OptionLeg res = keys[i];
         System.out.println("Keyboard resolve key: down and up is null in " + this.context.getLabel() + " at " + tuning.toString() + ", lastTop=" + lastTop + ", res=" + res);
         return res;
      } else if (iUpsideKey == null) {
         return jDownsideKey;
      } else if (jDownsideKey == null) {
         return iUpsideKey;
      } else {
         return iUpsideKey.strike - lastPitch < lastPitch - jDownsideKey.strike ? iUpsideKey : jDownsideKey;
      }
   }

   private void setRestricted(boolean canSwitch) {
      this.restricted = canSwitch;
   }

   /**
    * Chooses up to tCount lift keys with voicing mode 2, resetting amounts and revoicing before
    * every pick, and stops when no key has positive profit. The window is recomputed only when
    * tCount is positive. Afterwards unchosen bound keys are exited and chosen ones have their
    * state reset; no velocities are assigned, and the count is returned as a double.
    */
   final double playLiftNotes(PolyPlayer pl, TrailPoint p, int tCount, PitchOps tuning, Tick now, WeightedAccumulator acc) {
      this.struckPitches.clear();
      this.soundingPitches.clear();
      this.chosenCount = 0;
      this.pendingKeys.clear();
      this.voicingMode = 2;
      SuperSet.fromContext(p).dimension = 0;
      this.sonorityPitches = tuning.combine(this.pitchClassSet, this.sonorityPitches);
      pl.updateExPrStr(p, this.sonorityPitches, this.scratchPitches);
      pl.updateStrikeWeights(p);
      if (tCount > 0) {
         this.updateVelocityRange(pl, acc);
      }

      this.chosenCount = 0;

      while(this.chosenCount < tCount) {
         pl.updateFuRaRa(p, tCount, this.soundingPitches);
         OptionLeg[] all;
         int length = (all = this.keys).length;

         for(int i = 0; i < length; ++i) {
            OptionLeg k = all[i];
            k.resetAmounts();
         }

         pl.updateVoicing(p, this.sonorityPitches);
         OptionLeg topKey;
         if ((topKey = findLoudestKey(this.keys)) == null) {
            break;
         }

         topKey.execute();
         SuperSet.fromContext(p).dimension = SetIndex.intern(this.soundingPitches);
      }

      this.soundingKeys.clear();
      Iterator it = this.boundKeys.iterator();

      OptionLeg k;
      while(it.hasNext()) {
         k = (OptionLeg)it.next();
         if (!k.isDone()) {
            this.soundingKeys.add(k);
         } else {
            k.state_ = 0;
         }
      }

      it = this.soundingKeys.iterator();

      while(it.hasNext()) {
         k = (OptionLeg)it.next();
         k.exitAt(now);
      }

      return (double)this.chosenCount;
   }

   /**
    * Exits every bound key at the given tick and returns 0.
    */
   final int playWithVelocity(Tick now) {
      this.soundingKeys.clear();
      Iterator it = this.boundKeys.iterator();

      OptionLeg k;
      while(it.hasNext()) {
         k = (OptionLeg)it.next();
         this.soundingKeys.add(k);
      }

      it = this.soundingKeys.iterator();

      while(it.hasNext()) {
         k = (OptionLeg)it.next();
         k.exitAt(now);
      }

      return 0;
   }

   /**
    * Keeps keys 54 through 64 that the tuning contains entered and exits any other flagged key.
    * Example: 60 in the tuning is entered if not flagged, and a flagged 66 is exited.
    */
   private void updateStruckKeys(PitchOps tuning, Tick now) {
      for(int i = 0; i < 128; ++i) {
         OptionLeg k = this.keys[i];
         if (tuning.containsPitch(i) && 53 < i && i < 65) {
            if (!k.flagged) {
               k.enterAt(now);
            }
         } else if (k.flagged) {
            k.exitAt(now);
         }
      }

   }

   /**
    * Resets every pitch class against the new tuning and clears the chord state, whether or not
    * the tuning changed; updateTuning below resets only on a change and keeps the chord state.
    */
   private void setTuning(PitchOps tPitchSet) {
      NoteState[] all;
      int length = (all = this.pitchClasses).length;

      for(int i = 0; i < length; ++i) {
         NoteState pc = all[i];
         pc.reset(tPitchSet);
      }

      this.tuning = tPitchSet;
      this.struckPitches.clear();
      this.soundingPitches.clear();
      this.chosenCount = 0;
      this.pendingKeys.clear();
   }

   private void resetChordState() {
      this.struckPitches.clear();
      this.soundingPitches.clear();
      this.chosenCount = 0;
      this.pendingKeys.clear();
   }

   final void updateTuning(PitchOps tPitchSet) {
      if (!tPitchSet.equals(this.tuning)) {
         NoteState[] all;
         int length = (all = this.pitchClasses).length;

         for(int i = 0; i < length; ++i) {
            NoteState pc = all[i];
            pc.reset(tPitchSet);
         }

         this.tuning = tPitchSet;
      }
   }

   void setVoicingMode(int tVoicingMode) {
      this.voicingMode = tVoicingMode;
   }

   /**
    * Only embrace affects the result, which is 1 / (100 + 99 * embrace). Example: embrace 1 gives
    * 1/199, and embrace -1 gives 1.
    */
   private static double computeCurve(double hpDif, double dist, double embrace) {
      double scale = 99.0D;
      double offset = 100.0D;
      double lr = offset + embrace * scale;
      return 1.0D / lr;
   }

   /**
    * Logs the curve for embrace from -1 in steps of 0.1 until it reaches 5.
    */
   private static void debugCurve() {
      double embrace = -1.0D;

      while(embrace < 5.0D) {
         DebugUtil.log("h: " + Double.toString(embrace) + ": " + Double.toString(computeCurve(0.0D, 0.0D, embrace)));
         embrace += 0.1D;
      }

   }

   /**
    * The same total of getUpside that pickWeightedKey draws against.
    */
   public final double sumKeyWeights() {
      double sum = 0.0D;
      OptionLeg[] all;
      int length = (all = this.keys).length;

      for(int i = 0; i < length; ++i) {
         OptionLeg key = all[i];
         sum += key.getUpside();
      }

      return sum;
   }
}

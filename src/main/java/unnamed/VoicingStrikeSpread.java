/*
 * Records, for each pitch of a chord segment, how it moves to the nearest pitch of the next
 * boundary segment, and later turns those records into weights on keyboard keys. buildFuture grows
 * a fixed chain under the node: Hpr dimension, the onset-space element for the pitch, onset
 * consonance, struck flag, relative pitch, offset consonance, consonance one tick before the
 * onset, then a DoubleLeaf holding register bounds. addWeights walks the same eight levels in the
 * same order and casts each reader to the type buildFuture stored there, so the two must change
 * together. expand forwards a trail point to the child node matching the current dimension value.
 */
package unnamed;

public final class VoicingStrikeSpread
extends AbstractTrailNode
{

	/**
	 * Supplies, through its oTrail, the pitch spaces that buildFuture looks up at the onset tick
	 * and one tick earlier.
	 */
	private ChordSequencePart store;
	
	private static String label = "FV ";
	

	public VoicingStrikeSpread(ChordSequencePart store)
	{
		this.store = store;
	}

	@Override
	public final boolean accepts(TrailPoint point)
	{
		final PitchList pContext = PitchList.fromSegment(point);
		// A segment with no pitches would leave buildFuture no notes to branch on.
		if (pContext.pitches.isEmpty()) return false;
		else return true;
	}

	@Override
	public final String describe()
	{
		return label;
	}

	/**
	 * Binds the dimension to the start point and passes the point on to
	 * the matching next node, creating that node when it is missing.
	 * A PrSuperSet is expanded into one pass per subset.
	 */
	@Override
	public final void expand(
			final TreeNode fromNode,
			TrailPoint startPoint,
			final TrailPoint p2,
			final int depth,
			int endIndex,
			final int limit,
			final Tune tune,

			final TreeNode insertionNode,
			ScoreDimension thisDim,

			SortedNodeSet forwardNodes,
			final PatternSequence p,
			final AbstractTrailNode fromTrail)
	{

		// A PrSuperSet fans out into one child per subset of the set it indexes; any other
		// dimension maps to exactly one child.
		if (thisDim instanceof PrSuperSet)
		{
			DebugUtil.log("Reached??");

			thisDim.readTrailPoint(startPoint);
			final PrSuperSet pContext = (PrSuperSet) thisDim;
			// lSize is read before the loop because pContext.value is overwritten below with each
			// subset's interned index.
			final int lSize = pContext.value;

			for (final SortedNodeSet sc : (Iterable<SortedNodeSet>) SetIndex.getSet(lSize).subsets())
			{
				final int value = SetIndex.intern(sc);
				pContext.value = value;

				// insertionNode serves as a lookup probe: its reader is swapped to the current
				// dimension value so that contains and get find the child with an equal key.
				insertionNode.reader = pContext;
				TreeNode nextNode;

				if (!forwardNodes.contains(insertionNode))
				{
					// thisDim is reread on every call, so the new child is given getCopy() rather
					// than the shared instance.
					nextNode = new ParentNode(fromNode, thisDim.getCopy());
					forwardNodes.add(nextNode);
				}

				else nextNode = (TreeNode) forwardNodes.get(insertionNode);

				nextNode.visit(
						p, 
						startPoint, 
						fromTrail, 
						p2, 
						endIndex, 
						depth+1, 
						limit, 
						tune);
			}
		}

		else
		{
			thisDim.readTrailPoint(startPoint);
			insertionNode.reader = thisDim;
			TreeNode nextNode;

			if (!forwardNodes.contains(insertionNode))
			{
				// Nodes above the last level are ParentNodes and the last is a LinkedNode; with
				// limit 4, depths 0 to 2 create ParentNodes and depth 3 creates a LinkedNode.
				if (depth < limit-1)
				{
					nextNode = new ParentNode(fromNode, thisDim.getCopy());
				}
				else
				{
					nextNode = new LinkedNode(fromNode, 
							thisDim.getCopy());
				}
				forwardNodes.add(nextNode);
			}

			else
			{
				nextNode = (TreeNode) forwardNodes.get(insertionNode);
			}

			// Recursion goes one level deeper with the same start point and end index.
			nextNode.visit(
					p, 
					startPoint, 
					fromTrail,  
					p2,
					endIndex, 
					depth+1, 
					limit, 
					tune);
		}
	}


	@Override
	public final void addWeights(
			Player player, 
			RhythmPart rPart, 
			MetricPosition metricPos, 
			TrailPoint prototype, 
			TreeNode startNode, 
			int quality, 
			boolean forceNotify, 
			OptionsList options,
			long time)
	{
		// sRatio scales the leaf weights, forced comes from the rhythm part flag, and unscaled
		// comes from the player flag.
		final StateVariable saContext = rPart.state;
		final double sRatio = saContext.value;
		final boolean forced = rPart.flags.active;
		final boolean unscaled = player.flags.active;
		
		// Nothing is added when sRatio is zero, negative or NaN, unless unscaled mode, which
		// ignores the ratio, is on.
		if (!(sRatio > 0.0) && !unscaled) return;
		
		/*
		 * In forced mode the options list is only marked as having weight added.
		 */
		if (forced)
		{
			options.setWeightAdded();
			return;
		}

		final SortedNodeSet nsHpr = startNode.getKey();
		// The cast throws for any player that is not a PolyPlayer.
		final Keyboard keyboard = ((PolyPlayer) player).kernel;

		// Each nested loop reads one level of the tree that buildFuture built, from the outermost
		// Hpr branch down to the SrValue leaves, and each leaf drives one pass through the voicing
		// switch below.
		for (final ListBranch hprSet : (Iterable<ListBranch>) nsHpr)
		{
			final HprDimension hContext = (HprDimension) hprSet.reader;
			final double hRatio = hContext.value;

			for (final ListBranch scSet : (Iterable<ListBranch>) hprSet.children)
			{
				final ScFunc scFunc = (ScFunc) scSet.reader;

				for (final ListBranch onSet : (Iterable<ListBranch>) scSet.children)
				{
					final OnCcDimension cContext = (OnCcDimension) onSet.reader;
					final ConsonanceCategory ccOn = cContext.data;

					for (final ListBranch losSet : (Iterable<ListBranch>) onSet.children)
					{
						final LosFlag lContext = (LosFlag) losSet.reader;
						final boolean losFlag = lContext.flag;

						for (final ListBranch relSet : (Iterable<ListBranch>) losSet.children)
						{
							final RpValue rContext = (RpValue) relSet.reader;
							final int relPitch = rContext.rank;

							for (final ListBranch offSet : (Iterable<ListBranch>) relSet.children)
							{
								final OffCcValue oContext = (OffCcValue) offSet.reader;
								final ConsonanceCategory offCc = oContext.value;

								for (final ListBranch ccfSet : (Iterable<ListBranch>) offSet.children)
								{
									final OnCcDimension onDim = (OnCcDimension) ccfSet.reader;
									final ConsonanceCategory onCc = onDim.data;

									for (final DoubleLeaf sr : (Iterable<DoubleLeaf>) ccfSet.children)
									{
										final SrValue sContext2 = (SrValue) sr.reader;
										final double sReg = sContext2.value;

										// Example: a leaf weight of 2.0 with sRatio 0.5 gives 1.0,
										// or 2.0 in unscaled mode.
										double newValue;
										if (unscaled)
										{
											newValue = sr.weight;
										} else 
										{
											newValue = sr.weight*sRatio;
										}

										keyboard.context.getLogger();
										new StringBuilder("top. tSF: ").append(scFunc).append(", tFuOnCC: ")
												.append(ccOn).append(", tStruck: ").append(losFlag)
												.append(", tRelPitch: ").append(relPitch).append(", tFrOnCC: ")
												.append(onCc);

										final RhythmPart track = keyboard.context.policy;
										// Console tracing is limited to a tune name ending in
										// "-2", tick 3840 and restricted mode.
										final boolean trace = track.getTune().getName().endsWith("-2")
												&& keyboard.context.getNow().ticks == 3840L
												&& keyboard.restricted;
										if (trace)
										{
											System.out.println(track.getTune().getName()
													+ ", genNow=" + keyboard.context.getNow().ticks
													+ ", partNow=" + track.getLabel()
													+ ", scFunc=" + scFunc
													+ ", relPitch=" + relPitch
													+ ", hpReg=" + hRatio
													+ ", sReg=" + sReg);
										}

										// voicingMode chooses how the leaf weight reaches the
										// keys: 0 hands it to addResolveStrikes, 1 searches keys
										// around each struck key, 2 scores every bound key once,
										// and any other value is only logged.
										switch(keyboard.voicingMode)
										{
									case 0:

										keyboard.addResolveStrikes(sReg, ccOn, newValue);
										break;

									case 1:
									{
										double low2, high2, reg, scale;
										// When bounded, reg comes from keyboard.upperBound within the
										// min/max pitch range, and the leaf's sReg is not used.
										if (keyboard.restricted)
										{
											low2 = keyboard.rangeLow;
											high2 = keyboard.rangeHigh;
											reg = Interpolation.inverseLerp(low2, high2, keyboard.upperBound);
											scale = Keyboard.maxStrikeWeight;
										}
										else
										{
											low2 = keyboard.lowerBound;
											high2 = keyboard.upperBound;
											reg = sReg;
											scale = keyboard.normalCurve;
										}

										keyboard.primaryWeights.reset();
										keyboard.alternateWeights.reset();

										// best and spare are two reused Note objects; whenever a
										// candidate beats best, the two are swapped, so the former
										// best becomes the scratch note passed to the next
										// addPremium call.
										Note best = keyboard.primaryWeights;
										Note spare = keyboard.alternateWeights;

										for (final OptionLeg o : (Iterable<OptionLeg>) keyboard.struckKeys)
										{
											final int fPitch = o.strike;
											// The struck key plus the stored relative pitch gives
											// the target; for example, strike 60 with relPitch -3
											// targets 57, which is raised to 58 when restricted to
											// a range of 58..72.
											double targetPitch = fPitch + relPitch;

											if (keyboard.restricted)
											{
												if (targetPitch < keyboard.rangeLow)
												{
													targetPitch = keyboard.rangeLow;
												}
												else if (keyboard.rangeHigh < targetPitch)
												{
													targetPitch = keyboard.rangeHigh;
												}
											}

											assert targetPitch != -1.0: "targetPitch: " + targetPitch
												+ ", relPitch=" + relPitch + ", frkPitch=" + fPitch;

											final ConsonanceCategory sUnless = o.model.previousConsonance;
											final ConsonanceCategory cUnless = o.model.currentConsonance;

											// && binds tighter than ||, so this is true when both
											// consonances reach the stored onset and offset
											// categories and the leap exceeds two semitones, or
											// when both reach DEFAULT.
											final boolean direction = sUnless.compareLevel(onCc) >= 0
												&& cUnless.compareLevel(offCc) >= 0
												&& Math.abs(relPitch) > 2
												|| sUnless.compareLevel(ConsonanceCategory.DEFAULT) >= 0
												&& cUnless.compareLevel(ConsonanceCategory.DEFAULT) >= 0;

											if (direction) 
											{
												keyboard.context.getLogger();
												int mDev = 0;

												// A target above 127 puts arrIndex past the capped
												// maxPitch, so the upward loop body never runs.
												int arrIndex = (int) targetPitch;
												if (arrIndex < 0) 
												{
													arrIndex = 0;
												}

												// The wide search covers at most 36 keys above the
												// target, capped at key 127.
												int maxPitch = arrIndex + 36;
												if (maxPitch > 127)
												{
													maxPitch = 127;
												}

												/*
												 * Search upwards from the target pitch.
												 */
												for (int i=arrIndex; i<=maxPitch; i++)
												{
													Note BB;
													// A key counts only if it is not done, fits the
													// harmonic context when restricted, yields an active
													// note from addPremium, and that note isAfter(best).
													if (!keyboard.keys[i].isDone()
															&& (!keyboard.restricted
																|| keyboard.keys[i].fitsContext(keyboard.harmonicContext, keyboard.topKey))
															&& (BB = keyboard.keys[i].addPremium(
																	scFunc,
																	reg,
																	scale,
																	targetPitch,
																	losFlag,
																	low2,
																	high2,
																	keyboard.restricted,
																	keyboard.rangeHigh,
																	keyboard.rangeLow,
																	keyboard.scaleFactor,
																	spare)).isActive()
															&& BB.isAfter(best))
													{
														final Note nc = best;
														best = BB;
														spare = nc;
														// mDev counts replacements of best for this struck
														// key across both scans and ends a scan once it
														// equals keyboard.maxChosen.
														mDev++;
													}
													if (mDev==keyboard.maxChosen) break;
												}

												// The downward scan starts one key below the target, at most 127;
												// a target of 20 scans 19 down to 0.
												int minIndex = arrIndex - 36;
												if (minIndex < 0) minIndex = 0;

												/*
												 * Search downwards below the target pitch.
												 */
												if (Math.min((int) targetPitch-1, 127) >= minIndex) 
												{
													for (int i= Math.min((int)targetPitch-1, 127); i>=minIndex; i--)
													{
														Note BB;
														if (!keyboard.keys[i].isDone()
																&& (!keyboard.restricted
																	|| keyboard.keys[i].fitsContext(keyboard.harmonicContext, keyboard.topKey))
																&& (BB = keyboard.keys[i].addPremium(
																		scFunc, 
																		reg, 
																		scale, 
																		targetPitch, 
																		losFlag, 
																		low2,
																		high2, 
																		keyboard.restricted, 
																		keyboard.rangeHigh,
																		keyboard.rangeLow, 
																		keyboard.scaleFactor,
																		spare)).isAfter(best))
														{
															final Note nc = best;
															best = BB;
															spare = nc;
															mDev++;
														}
														if (mDev==keyboard.maxChosen) break;
													}
												}
											}

											else 
											{ 
												keyboard.context.getLogger();
												// Without the direction condition, only keys within
												// two semitones of the struck key itself are tried,
												// clamped to 0..127; strike 1 tries keys 0 to 3.
												final int max = Math.min (fPitch+2, 127);
												final int min = Math.max (fPitch-2, 0);

												for(int i= min; i <= max; i++)
												{
													Note iBB;
													if (!keyboard.keys[i].isDone()
															&& (!keyboard.restricted
																|| keyboard.keys[i].fitsContext(keyboard.harmonicContext, keyboard.topKey))
															&& (iBB = keyboard.keys[i].addPremium(
																	scFunc, 
																	reg, 
																	scale, 
																	targetPitch,  
																	losFlag,  
																	low2,
																	high2,  
																	keyboard.restricted,  
																	keyboard.rangeHigh, 
																	keyboard.rangeLow, 
																	keyboard.scaleFactor, 
																	spare)).isAfter(best))
													{
														final Note nc = best;
														best = iBB;
														spare = nc;
													}
												}	
											}
										}	//For-pitch option patterns for f

										// The winning note receives the leaf weight only if it is
										// active.
										if (best.isActive())
										{	
											best.trigger(newValue);
											
											if (trace)
											{
												System.out.println("NORMAL_STRIKE Adding weight to " + best.key + newValue);
												keyboard.printKeyWeights();
											}
										}

										break; //Strike case
									}

									case 2:
									{
										// Mode 2 does no search: every bound key is scored once
										// and the highest-ranked one wins.
										final double t1 = keyboard.liftCurve; 

										keyboard.primaryWeights.reset();
										keyboard.alternateWeights.reset();

										Note best = keyboard.primaryWeights;
										Note spare = keyboard.alternateWeights;

										for (final OptionLeg o : (Iterable<OptionLeg>) keyboard.boundKeys)
										{
											final double low2 = keyboard.lowerBound;
											final double high2 = keyboard.upperBound;

											assert low2 <= high2: 
												"low="+low2+", high="+high2;

											final double sign = o.model.totalExcess(false, true);
											// A key with zero total excess resets spare instead of
											// being scored.
											if (sign==0.0)
											{
												spare.reset();
											}
											else
											{
												// The score multiplies the key's distance factor, a
												// decay of its position between the bounds shaped by
												// sReg and liftCurve, and scFunc's distance to the
												// key's model pitch.
												spare.start(
														o, 
														false,
														o.model.getRate() * sign, 
														OptionLeg.distanceFactor(o.strike, low2, high2) *
														Interpolation.decayPower(
																Interpolation.inverseLerp(
																		low2, 
																		high2, 
																		o.strike),
																sReg,
																t1) 
																* 
																scFunc.distanceTo(o.model.pitch)
												);
											}

											if (spare.isAfter(best))
											{
												final Note nc = best;
												best = spare;
												spare = nc;
											}
										}	//For loop 

										// Here best is triggered after the loop without an
										// activity check.
										best.trigger(newValue);	

										if (trace)
										{ 
											keyboard.context.getLogger();
											new StringBuilder("Lift Adding weight for ").append(best.key);
										}
										
										break;
									}

									default: 

										DebugUtil.log
										("no such voicing mode: " + keyboard.voicingMode);											
									}
									}
								}
							}
						}
					}
				}
			}
			
		}
			// Runs once after every leaf; in unscaled mode sRatio is still added to the accumulated weight.
			options.setWeightAdded();
			options.addWeightAcc(sRatio);
	}


	@Override
	public final void buildFuture(
			TreeNode node, 
			final TrailPoint point,
			Tune tune)
	{
		final SortedNodeSet ns = node.getKey();
		// Offset pitches come from the next boundary, whose segment must hold at least one pitch,
		// as asserted below.
		final TrailPoint offsetPoint = PartOTrail.findNextBoundary(point);
		final PitchList pContext= PitchList.fromSegment(point);
		final double leftBound = pContext.minPitch(); 
		final double rightBound = pContext.maxPitch();
		final MidiNote[] src = pContext.toArray();
		final Tick cTick;

		// tt1 is the pitch space at the onset tick and tt2 the one a tick earlier, because cTick
		// is decremented in place between the lookups; an onset of 960 reads 960, then 959.
		cTick = new Tick(OnsetPosition.fromSegment(point).ticks);

		final PitchOps tt1 = store.oTrail.getSpaceFor(cTick);
		cTick.ticks--;
		final PitchOps tt2 = store.oTrail.getSpaceFor(cTick);

		/**
		 * Depth 1, Hpr
		 */
		final HprDimension hd = HprDimension.read(point);

		ListBranch hl = new ListBranch(node, hd);
		// Later levels attach under the node that add returns, not necessarily the one just built,
		// so repeated values share one branch.
		hl = (ListBranch) ns.add(hl);

		SortedNodeSet sc = hl.children;
		final MidiNote[] sourceNotes = src; 

		int i = 0, max = src.length;
		while (i < max)
		{
			final MidiNote sN = sourceNotes[i++];
			int targetPitch = sN.pitch.semitones;
			// The second level is keyed by the onset-space element for the note's pitch, which
			// addWeights reads back as an ScFunc.
			final ListBranch sTop = new ListBranch(node, tt1.elementAt(targetPitch));
			final ListBranch dn1 = (ListBranch) sc.add(sTop);

			/*
			 * On CC dim is bound before pitches iterated
			 */
			final SortedNodeSet on = dn1.children;
			final ConsonanceCategory onCC = tt1.categoryAt(targetPitch);
			final OnCcDimension onDim = new OnCcDimension(onCC);
			ListBranch dn2 = new ListBranch(dn1, onDim);
			dn2 = (ListBranch) on.add(dn2);

			final PitchList pTare = PitchList.fromSegment(offsetPoint);
			assert !pTare.isEmptyList(): "";

			final int ct = pTare.pitches.size();
			// Both scans start from an end element, so with a single offset pitch both limits
			// equal it.
			MidiNote stacktop = ((MidiNote) pTare.pitches.elementAt(0));

			int offInx = stacktop.pitch.semitones;

			/*
			 * Nearest offset pitch, first match scanning upwards
			 */
			for (int j = 0; j < ct; j++)
			{
				stacktop= ((MidiNote)pTare.pitches.elementAt(j));
				int jval= stacktop.pitch.semitones;

				if (Math.abs(targetPitch - jval) 
						< Math.abs(targetPitch - offInx))
				{	
					offInx = jval;
				}
			}
			// Strict < keeps the earliest of equally near pitches on the forward scan and the
			// latest on the backward scan; source 62 against offset pitches [60, 64] gives
			// lowerlim 60 and higherlim 64.
			int lowerlim= offInx;
			stacktop= ((MidiNote)pTare.pitches.elementAt(ct -1));
			offInx= stacktop.pitch.semitones;

			/*
			 * Nearest offset pitch, first match scanning downwards
			 */
			for (int k= ct-1; k>=0; k--)
			{
				stacktop= ((MidiNote)pTare.pitches.elementAt(k));
				int kval= stacktop.pitch.semitones;
				if ( Math.abs(targetPitch - kval) < Math.abs(targetPitch-offInx))
				{
					offInx= kval;
				}
			}
			int higherlim= offInx;

			/*Limits are either both or just one*/
			int[] temp;

			// Differing limits mean a tie, and the count is split as 0.5 on each of two leaves
			// instead of one full increment.
			if (lowerlim == higherlim)
			{
				temp= new int[1];
				temp[0]= lowerlim;
			}

			else {
				temp= new int[2];
				temp[0]= lowerlim;
				temp[1]= higherlim;
			}

			if (temp.length==1)
			{
				addStrikeNode(dn2, sN, targetPitch, temp[0], tt1, tt2, false, 
					leftBound, rightBound); 
			}	
			else if (temp.length==2)	
			{				
				addStrikeNode(dn2, sN, targetPitch, temp[0], tt1, tt2, true, 
					leftBound, rightBound);
				addStrikeNode(dn2, sN, targetPitch, temp[1], tt1, tt2, true, 
					leftBound, rightBound);
			}
			else DebugUtil.stop();
		} 

	}

	/**
	 * Extends the chain below the onset consonance branch with the struck flag, the relative pitch
	 * (source minus offset pitch, so 62 moving to 60 stores 2), the offset pitch's consonance from
	 * tt1, its consonance from tt2 a tick earlier, and an SrValue leaf holding the segment's pitch
	 * bounds and the source pitch.
	 */
	private static void addStrikeNode(ListBranch parent, MidiNote c, 
			int fromPitch, int targetPitch, final PitchOps tt1, 
			final PitchOps tt2, final boolean parallel, 
			double leftBound,	double rightBound)
	{
		ListBranch dn;

		SortedNodeSet ns = parent.children;
		// The struck flag records whether the source note carries a velocity.
		final LosFlag toLos = new LosFlag(c.hasVelocity());
		dn = new ListBranch(parent, toLos);
		dn= (ListBranch) ns.add(dn);

		int relPitch = fromPitch-targetPitch;

		RpValue rpContext = new RpValue(relPitch);
		dn = (ListBranch) dn.children.add(new ListBranch(dn, rpContext));

		OffCcValue ccContext = new OffCcValue
		(tt1.categoryAt(targetPitch));
		dn = (ListBranch) dn.children.add(new ListBranch(dn, ccContext));

		OnCcDimension onDim = new OnCcDimension(tt2.categoryAt(targetPitch));
		dn = (ListBranch) dn.children.add(new ListBranch(dn, onDim));

		SrValue sContext = new SrValue(leftBound, rightBound, fromPitch);
		DoubleLeaf dn2 = (DoubleLeaf) dn.children.add(new DoubleLeaf(dn, sContext));

		if (parallel) dn2.weight +=0.5;
		else dn2.increment();			
	}
	
	private static void noop(){};

}

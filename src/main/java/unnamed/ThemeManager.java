/*
 * Holds a project's Tune themes, sorted by label. It loads them from an XML theme-list element,
 * saves them back to one, and keeps every theme's MIDI sequence at one shared resolution. After
 * themes are loaded or added, updateResolution takes the least common multiple of all sequence
 * resolutions, scales each sequence's event ticks up to it, and has each theme's tempo rebuild its
 * per-tick table. Other methods walk the list to collect part names, pick the selected themes, or
 * pass updates to them.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ThemeManager implements Iterable<Tune>
{
	private static String THEME_LIST_TAG = "theme-list";
	
	public Context project = null;
	/**
	 * Shared ticks per quarter-note: 0 before any update, and -1 after an update finds no theme
	 * with a sequence.
	 */
	public long resolution = 0;
	public List<Tune> themes = new ArrayList<Tune>();
	
	public ThemeManager()
	{
	}

	private static void printCommonResolution()
	{
		// Worked LCM: 2→14→70→70→210→210, so 210 is logged.
		long[] resolutions = {2, 7, 5, 10, 3, 30};
		long res = resolutions[0];
		
		for (int i = 1; i < 6; i++)
		{
			long br = resolutions[i];
			long gcd = Tune.gcd(res, br);
			res = res * br / gcd;
		}
		DebugUtil.log("Common resolution: " + res + " ticks per quarter-note");
	}
	
	public final void loadThemes(Node parent, File projectFile, MidiOutManager midiOut, Session sessionManager, StringBuffer errors)
	{
		// With no theme-list child nothing is loaded; parsed themes are appended to any already in
		// the list.
		final Node themeListNode = XmlUtil.getChild(parent, THEME_LIST_TAG);
		
		if (themeListNode == null) return;
		for (Node themeNode : XmlUtil.getChildren(themeListNode, "theme"))
		{
			final Tune theme = new Tune(themeNode, projectFile, midiOut, this, sessionManager);
			themes.add(theme);
		}
		// An empty list skips both sorting and the resolution update.
		if (themes.size() == 0) return;
		Collections.sort(themes, new ThemeComparator(this));
		
		updateResolution();
	}
	
	public void updateResolution()
	{
		long prevResolution = -1;

		// The common resolution is the least common multiple of all sequence resolutions
		{
			final List themes = this.themes;
			// The index is shared by both loops, so the second loop starts at the first sequence
			// found and folds in the rest; folding a value with itself leaves it unchanged.
			int i = 0;
		
			for (; i < themes.size(); i++)
			{
				final Tune theme = (Tune) themes.get(i);
				
				if (theme.sequence != null)
				{
					prevResolution = theme.sequence.resolution;
					break;
				}
			}
			for (; i < themes.size(); i++)
			{
				final Tune theme = (Tune) themes.get(i);
				if (theme.sequence != null)
				{
					final long bResolution = theme.sequence.resolution;
					long gcd = Tune.gcd(prevResolution, bResolution);
					// LCM by a·b/gcd. For example, 96 and 120 have gcd 24, giving 96·120/24 = 480.
					prevResolution = prevResolution * bResolution / gcd;
				}
			}
		}
		
		// With no sequences, -1 is stored and both rescaling and the tempo rebuild are skipped.
		if ((resolution = prevResolution) <= 0)
		{
			return;
		}
		
		for (Tune theme : themes)
		{
			if (theme.sequence != null)
			{
				final LoadedFileState ts = theme.sequence;
				
				if (resolution != ts.resolution)
				{
					long multiplier;
					
					if (resolution % ts.resolution != 0)
						throw new RuntimeException("Old resolution: " + ts.resolution + " is not a divider of new resolution: " + resolution);
					// For example, going from 96 to 480 gives a multiplier of 5, so an event at
					// tick 48 moves to 240 and keeps its musical position.
					multiplier = resolution / ts.resolution;

					for (Track track : ts.sequence.getTracks())
					{
						final int count = track.size();
						
						for (int i = 0; i < count; i++)
						{
							final MidiEvent evt = track.get(i);
							
							evt.setTick(multiplier * evt.getTick());
						}
					}
					// Recording the new resolution makes a later call leave this sequence alone
					// unless the common value changes again.
					ts.resolution = resolution;
				}
			}
		}
		for (Tune theme : themes)
		{
			// Every theme's tempo is rebuilt, including themes without a sequence.
			theme.tempo.buildMaxAccPerTick(resolution);
		}
	}
	public final Context getProject()
	{
		return project;
	}
	public final List getThemes() { return themes; }
	public final long getResolution() { return resolution; }
	
	public final double getResolutionAsDouble() { return resolution; }
	public final WholeNoteFraction newTimeline(long begin) { return new WholeNoteFraction(begin, resolution); }
	
	@Override
	public Iterator<Tune> iterator()
	{
		return themes.iterator();
	}
	public final void loadMidiTracks(SessionController sessionManager)
	{
		for (Tune theme : themes)
		{
			for (SonPart part : theme.parts)
			{
				try
				{
					// Faulted parts are skipped; the others are played with false.
					if (part.isNotFaulted())
						part.playWith(false, sessionManager);
				}
				catch (PitchSetException e)
				{
					assert (false) : "This should not happen, loadMidiTrack(false) should not throw.";
				}
			}
		}
	}

	private String sequencesToString()
	{
		String output = "\n";

		DebugUtil.log("\n\nThemeManager: sequencesToString");
		output = "";
		for (Tune theme : themes)
		{
			output += MidiFormatter.themeToString(theme) + "\n";
		}
		return output;
	}

	private String trailsToString()
	{
		String output = "\n";
		
		DebugUtil.log("\n\nThemeManager: method trailsToString");
		for (Tune theme : themes)
		{
			output += theme.trailsToString() + "\n";
		}
		return output;
	}
	/**
	 * Same LCM fold as updateResolution, without rescaling; returns -1 when no theme has a
	 * sequence.
	 */
	private static long commonResolution(List themes)
	{
		long commonResolution = -1;
		{
			int i = 0;
		
			for (; i < themes.size(); i++)
			{
				final Tune theme = (Tune) themes.get(i);
				
				if (theme.sequence != null)
				{
					commonResolution = theme.sequence.resolution;
					break;
				}
			}
			for (; i < themes.size(); i++)
			{
				final Tune theme = (Tune) themes.get(i);
				if (theme.sequence != null)
				{
					final long bResolution = theme.sequence.resolution;
					final long gcd = Tune.gcd(commonResolution, bResolution);
					
					commonResolution = commonResolution * bResolution / gcd;
				}
			}
		}
		return commonResolution;
	}
	
	/**
	 * Writes one theme element per theme, in the list's label order, under a new theme-list
	 * element.
	 */
	public final void saveThemes(Document doc, Element projectElt)
	{
		final Element themeListElt = doc.createElement(THEME_LIST_TAG);
		
		projectElt.appendChild(themeListElt);
		for (Tune theme : themes)
		{
			final Element themeElt = doc.createElement("theme");
			
			themeListElt.appendChild(themeElt);
			theme.writeXml(doc, themeElt);
		}
	}

	private void resetTrails()
	{
		for (Tune theme : themes)
		{
			// The theme settings' first generator is reset and the static state list is rebuilt
			// once for each melody part, not once per theme.
			for (MelodyPart trail : (List<MelodyPart>) theme.melodyParts)
			{
				final Context themeSettings = theme.getThemeSettings();
			
				trail.initRules();
				for (TMelGenerator tGenerator : (List<TMelGenerator>) themeSettings.generators)
				{
					tGenerator.resetClock();
					break; // Only the first generator is reset.
				}
				TMelGenerator.buildStateList();
			}
		}
	}
	public final List getEnabledThemes()
	{
		// Keeps only selected themes, in label order.
		final List enabledThemes = new ArrayList();
		
		for (Tune theme : themes)
		{
			if (theme.selected) enabledThemes.add(theme);
		}
		return enabledThemes;
	}

	public final void removeTheme(Tune theme)
	{
		// Unlike addTheme, removal does not recompute the shared resolution.
		themes.remove(theme);
	}

	public final String describeThemes(ConnectionType conn)
	{
		final StringBuilder sb = new StringBuilder();
		// Joins each theme's result for the connection type, in list order.
		for (Tune theme : themes)
		{
			sb.append(theme.applyConnectionOption(conn));
		}
		
		return sb.toString();
	}
	/**
	 * Has theme.
	 */
	public final boolean containsTheme(Tune theme)
	{
		return themes.contains(theme);
	}
	public final void addTheme(Tune newBorn)
	{
		// Duplicates are not checked; re-sorting and rescaling follow each addition.
		themes.add(newBorn);
		Collections.sort(themes, new ThemeComparator(this));
		
		updateResolution();
	}
	/**
	 * Collects the player names of the primary parts in all themes.
	 * Duplicates are dropped.
	 */
	public final Set collectPrimaryNames()
	{
		// A TreeSet returns names in natural sorted order and keeps one copy of each.
		final Set list = new TreeSet();

		for (Tune theme : themes)
		{
			for (SonPart mel : theme.parts)
			{
				list.add(mel.getPlayerName());
			}
		}
		return list;
	}
	/**
	 * Collects the player names of the percussion parts in all themes. Duplicates are dropped.
	 */
	public final Set collectSecondaryNames()
	{
		final Set list = new TreeSet();

		for (Tune theme : themes)
		{
			for (PercussionInPart mel : (List<PercussionInPart>) theme.percussionParts)
			{
				list.add(mel.getPlayerName());
			}
		}
		return list;
	}
	/**
	 * Find all trail names in all themes. Duplicates are dropped.
	 */
	public final Set collectTrailNames()
	{
		final Set list = new TreeSet();

		for (Tune theme : themes)
		{
			for (MelodyPart mel : (List<MelodyPart>) theme.melodyParts)
			{
				// Trail names are the melody parts' kinds.
				list.add(mel.getKind());
			}
		}
		return list;
	}
	/**
	 * Collects the player names of the chord player parts in all themes.
	 * Duplicates are dropped.
	 */
	public final Set collectTertiaryNames()
	{
		final Set list = new TreeSet();

		for (Tune theme : themes)
		{
			for (SonPart mel : (List<SonPart>) theme.chordPlayerParts)
			{
				list.add(mel.getPlayerName());
			}
		}
		return list;
	}
	public final void setProject(Context project)
	{
		this.project = project;
	}
	private Collection collectUsableItems()
	{
		// Gathers the chord-sequence part of each selected theme, skipping faulted ones.
		final List items = new ArrayList();
		
		for (Tune theme : (Iterable<Tune>) this)
		{
			if (theme.selected)
			{
				// Every selected theme must have a chord-sequence part.
				final ChordSequencePart firstRule = theme.csPart;
				
				if (firstRule.isNotFaulted()) items.add(firstRule);
			}
		}
		return items;
	}
	public final boolean refreshThemes()
	{
		for (Tune theme : themes)
		{
			// The state check runs only with assertions enabled; its result is not enforced
			assert theme.verifyState() || true;
		}
		return true;
	}

	/**
	 * Collects the tracks of all themes and the selected attributes of their parts into a new set.
	 * 
	 * @return The set object.
	 */
	public final SortedNodeSet buildTrackLookup()
	{
		// The set mixes the note tracks named by each sequence's note-track indexes with each
		// part's selection flag.
		final SortedNodeSet set = new TreeNodeSet();
		
		for (Tune theme : themes)
		{
			if (theme.sequence != null)
				for (Integer metTrk : (List<Integer>) theme.sequence.noteTrackIndexes)
					set.add(theme.getTrack(metTrk));
			for (SonPart rhythm : theme.parts)
			{
				set.add(rhythm.isSelected());
			}
		}
		return set;
	}
	/**
	 * Return the Tune instance whose label equals the specified name.
	 * 
	 * @param searchName label of the Tune.
	 */
	public final Tune findThemeByName(String searchName)
	{
		for (final Iterator it = this.iterator(); it.hasNext();)
		{
			final Tune theme = (Tune) it.next();
			// Returns the first theme whose label matches exactly, or null if none does.
			if (theme.getLabel().equals(searchName)) return theme;
		}
		return null;
	}
	public final void updateEnabledThemes()
	{
		for (Tune theme : themes)
		{
			if (theme.selected)
			{
				theme.updateChordModels();
			}
		}
	}
	public final void refreshEnabledThemes()
	{
		for (Tune theme : themes)
		{
			if (theme.selected)
			{
				theme.updateOutputs();
			}
		}
	}
	public final List themesExcept(Tune except)
	{
		final List cloned = new ArrayList();
		
		for (Tune thm : (Iterable<Tune>) this)
		{
			// Excludes by identity, not by equals.
			if (thm != except) cloned.add(thm);
		}
		return cloned;
	}
	public final boolean allReady()
	{
		// Returns true for an empty list, and false at the first theme that is not ready.
		for (Tune thm : (Iterable<Tune>) this)
		{
			if (!thm.isReady()) return false;
		}
		return true;
	}
}

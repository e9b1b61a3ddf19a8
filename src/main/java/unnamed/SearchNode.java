/*
 * Grows a search tree of modulation steps by recursion in the constructor. Each new node builds
 * the interval path from itself up to the root and offers it to the ModulationMapManager. Only if
 * the manager accepts it does the node create one child per step in the shared list. The tree
 * stops growing where paths are rejected or the step list is empty.
 */
package unnamed;

import com.sun.media.sound.AudioSynthesizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;

public class SearchNode
{
  public static int nodesCreated = 0;

  private ModulationInterval item;
  private SearchNode parent;
  private ModulationMapManager checker;

  public SearchNode(ModulationInterval item, ModulationMapManager checker, SearchNode parent, List steps)
  {
    // The counter is static and never reset here, so it keeps growing across searches.
    nodesCreated++;  // counts every node created
    this.checker = checker;
    this.item = item;
    this.parent = parent;

    // collect the items from this node up to the root
    List currentPath = new ArrayList();
    SearchNode currentNode = this;
    while (currentNode != null)
    {
      // Because the walk goes from this node toward the root, index 0 holds this node's own item
      // and the root's item comes last.
      currentPath.add(currentNode.getItem());
      currentNode = currentNode.getParent();
    }
    ModulationTarget mtv = new ModulationTarget(currentPath);
    // The entire subtree is built before the outermost constructor returns, so its depth depends
    // wholly on addTarget refusing paths.
    boolean ok = checker.addTarget(mtv);
    if (ok)
    {
      Iterator i = steps.iterator();
      while (i.hasNext())
      {
        ModulationInterval ms = (ModulationInterval) i.next();
        new SearchNode(ms, checker, this, steps);
      }
    }
  }

  private ModulationInterval getItem()
  {
    return item;
  }

  private SearchNode getParent()
  {
    return parent;
  }

  public SearchNode()
  {
  }

  private static void listMidiDevices()
  {
    MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
    for (int i = 0; i < infos.length; i++)
    {
      MidiDevice.Info info = infos[i];
      try
      {
        System.out.println("name: " + info.getName());
        // If getMidiDevice throws MidiUnavailableException, the device is skipped silently after
        // its name has been printed.
        MidiDevice device = MidiSystem.getMidiDevice(info);
        // Only AudioSynthesizer devices print their polyphony, latency and numbered instruments.
        if (device instanceof AudioSynthesizer)
        {
          AudioSynthesizer synth = (AudioSynthesizer) device;
          System.out.println("Is AudioSynth:" + info.getName() + ", maxPoly=" + synth.getMaxPolyphony()
                  + ", latency=" + synth.getLatency());
          Instrument[] instruments = synth.getAvailableInstruments();
          int n = 0;
          for (int j = 0; j < instruments.length; j++)
          {
            Instrument instrument = instruments[j];
            System.out.println((n++) + ":" + instrument.getName());
          }
        }
      }
      catch (ClassCastException e)
      {
        System.out.println("Oupps!");
      }
      catch (MidiUnavailableException e)
      {
      }
    }
  }
}

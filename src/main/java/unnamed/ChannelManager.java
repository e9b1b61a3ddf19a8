/*
 * Tracks which Visitable objects sit on each of the 16 MIDI channels of one MidiDeviceConnection,
 * which channels are kept for percussion, and the last program sent on each channel. Channels are
 * claimed through allocateChannel or addTimbre and released through removeTimbre, which first
 * silences the channel when the connection is open. Percussion flags and their programs are read
 * from XML at construction and written back by writeXml in the same form, so loading re-sends each
 * saved program. sendProgram records the program, sends a PROGRAM_CHANGE through the connection's
 * receiver and then notifies the listeners held by the connection's distributor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final public class ChannelManager
  {
    private static final int UNSET_PROGRAM = -2;
    private static final int NO_CHANNEL = -1;
    private static int counter = 0;
    /** The default percussion channel, if no XML node is given. */
    private static final int PERCUSSION_CHANNEL = 9;
    
    /** For reading and writing XML. */
    private static final String CHANNEL_TAG        = "channel";
    private static final String PROGRAM_TAG        = "program";
    

    /**
     * Indexed by MIDI channel 0..15; a true entry keeps that channel out of allocateChannel and
     * getFreeChannels.
     */
    public boolean[] percussionChannels;
    
    private    boolean initialized = false;
    public  List<List<Visitable>> channels     = null;
    /**
     * Maps channel to the last program recorded by sendProgram, or 0 once getProgram has been
     * asked for a channel with no entry.
     */
    private    Map<Integer, Integer> programs = new TreeMap<Integer, Integer>();
    private List<ProgramListener> listeners = new ArrayList<ProgramListener>();
    final MidiDeviceConnection connection;
    
    
    /**
     * Every channel starts with an empty list. With no XML node only channel 9 is percussion; with
     * a node only the channels listed in it are, and none at all if it has no percussion-channels
     * child.
     */
    public ChannelManager(MidiDeviceConnection  connection, int myID, Node xmlNode)
      {
        // Must be assigned before loadPercussionChannels runs, because that calls sendProgram,
        // which uses this connection.
        this.connection = connection;
        this.channels = new ArrayList<List<Visitable>>(16);
        for (int channel = 0; channel < 16; channel++)
            this.channels.add(new ArrayList<Visitable>());
        this.percussionChannels = new boolean[16];
        if (xmlNode == null)
          percussionChannels[PERCUSSION_CHANNEL] = true;  // default percussion channel
        else
          loadPercussionChannels(xmlNode);
      }

    /**
     * Each channel child holds the channel index as text and the program as an attribute, for
     * example a channel element with program 5 and text 9 marks channel 9 and sends program 5 on
     * it. Any exception in an entry, such as non-numeric text or an index outside 0..15, is
     * swallowed and skips only the rest of that entry.
     */
    private void loadPercussionChannels(final Node xmlNode)
      {
        final Node percNode = XmlUtil.getChild(xmlNode, "percussion-channels");
        if (percNode == null)
          {
            return;
          }

        List<Node> defNodes = XmlUtil.getChildren(percNode, CHANNEL_TAG);
        for (Node defNode : defNodes)
          {
            try {
                    int channel = Integer.parseInt(defNode.getTextContent());
                    // The flag is set before the program is parsed, so a bad or absent program
                    // attribute still leaves the channel marked as percussion.
                    percussionChannels[channel] = true;

                    final String programText  = XmlUtil.getAttribute(defNode, PROGRAM_TAG);
                    int program = Integer.parseInt(programText);
                    this.sendProgram(channel, program);
                }
            catch (Exception xe)
              {
              }
          }
      }
    
    private void init()
      {
      }
    
    /**
     * The channel must be 0..15, or the list lookup throws. A timbre already on the channel trips
     * the assertion when assertions are on and is otherwise left as it is; either way the given
     * channel is returned unchanged.
     */
    public final int addTimbre(Visitable timbre_, int channel_)
      {
        final List<Visitable> contents = 
          channels.get(channel_);
        if (contents.contains(timbre_))
            assert false : "Already present at channel " + channel_ + ": " + timbre_;
        else
          {
            channels.get(channel_).add(timbre_);
            try
              {
                throw new Exception();
              }
            catch (Exception e)
              {
              }
          }

        return channel_;
      }
    
    /**
     * Allocate a free channel for a timbre, skipping the percussion channel.
     */
    public final int allocateChannel(Visitable timbre) throws LoadException
      {
        // Holds the index of the list being checked, so it must advance in step with the loop.
        int channel =  0;

        if (timbre instanceof PercussionNote)
            System.out.println("assert !(timbre instanceof PercTimbre<?>) : percussion timbres should use static");
        
        if (channels.size() == 0) channel = 0;
        else
          {
            // Claims the first empty non-percussion channel by adding the timbre. This checks
            // percussionChannels.
            for (final List<Visitable> contents : channels)
                {
                    // Example: with channel 0 taken and channel 9 percussion, the scan passes 0,
                    // claims 1 and returns 1; channel 9 is skipped even when empty.
                    if ((contents.size() == 0) && (!percussionChannels[channel]))
                    {
                        contents.add(timbre);
                        return channel;
                    }
                    channel++;
                }
        // Reached only when no channel qualified, at which point the counter has run to 16, the
        // list size, so a full set of channels raises LoadException.
        if (channel >= channels.size())
            throw new LoadException(timbre);
          }
        return channel;
      }
    
    /**
     * The channel is taken from timbre_.count(), so that value must match the channel the timbre
     * was added on for the removal to find it.
     */
    public final void removeTimbre(Visitable timbre_)
      {
        final int channel_ = timbre_.count();
        
          {
              if (this.connection.isOpen())
                  this.allNotesOff(channel_);
          }

        channels.get(channel_).remove(timbre_);
      }

    /** 
     * Sends all-notes-off and a note-off for every key on the given channel.
     * @param channel_ the channel to silence
     */
    public void allNotesOff(int channel_)
      {
        // Returns silently when the connection is closed, so callers need not check first.
        if (!connection.isOpen()) return;
        assert connection.isOpen(): "not open!!";
        Receiver r = connection.getReceiver();
        assert r != null : "Error";
        
            ShortMessage m;

            // ControlChange 123: all notes off
            m = new ShortMessage();
            try
                {
                    // Controller 123 with value 0 is the MIDI all-notes-off message; the channel
                    // must be 0..15 for setMessage to accept it.
                    m.setMessage(ShortMessage.CONTROL_CHANGE, channel_, 123, 0);
                }
            catch (javax.sound.midi.InvalidMidiDataException ex)
              {
                DebugUtil.log("MidiConnection.allNotesOff, cought: " + ex);
              }
            // A timestamp of -1 asks the receiver to handle the message without a time stamp.
            r.send(m, -1);

            // NoteOff: for all keys
            for (int i = 0; i < 128; i ++)
                {
                    m = new ShortMessage();
                    try
                      {
                        m.setMessage(ShortMessage.NOTE_OFF, channel_, i, 0);
                      }
                    catch (javax.sound.midi.InvalidMidiDataException ex)
                      {
                        DebugUtil.stop();
                      }
                    r.send(m, -1);
                }
        
      }
    
    public final void setPercussion(int channel_, boolean val)
      {
        percussionChannels[channel_] = val;
      }
    
    public final void writeXml(Document doc, Element midiNode)
      {
        final Element percNode = doc.createElement("percussion-channels");
        midiNode.appendChild(percNode);
        // Writes one channel element per flagged channel, in the form loadPercussionChannels reads
        // back; the attribute name matches PROGRAM_TAG.
        for (int i = 0; i < percussionChannels.length; i ++)
          {
            if (percussionChannels[i] == true)
              {
                final Element thisNode = doc.createElement(CHANNEL_TAG);
                percNode.appendChild(thisNode);
                thisNode.setTextContent(Integer.toString(i));
                // getProgram stores and returns 0 for a channel with no program sent yet, so
                // writing can add entries to the program map.
                final int program = this.getProgram(i);
                thisNode.setAttribute("program", Integer.toString(program));
              }
          }
      }
    
    public final String describe()
      {
        final StringBuffer tdesc = new StringBuffer();
        tdesc.append("Players and instruments using the MidiConnection " + connection.describe() + "\n");
        int channel_ = 0;
        for (final List<Visitable> contents : channels)
          {
            // Channels are shown numbered from 1, so channel index 0 appears as Ch 1.
            tdesc.append("Ch ").append(channel_ + 1).append(": ");
            for (final Iterator<Visitable> cit = contents.iterator(); cit.hasNext(); )
                {
                    final Visitable ci = cit.next();
                    tdesc.append("{").append(ci.label()).append("} ");
                }
            tdesc.append("\n");
            channel_ ++;
          }
        return tdesc.toString();
      }

    /**
     * Lazily records 0 as the program of a channel never set, so later calls return the same
     * value.
     */
    final int getProgram(final int channel_)
      {
        Integer program_ = programs.get(channel_);
        if (program_ == null) 
          {
            programs.put(channel_, 0);
            program_ = 0;
          }
        return program_;
      }
    
    /** Sends a program change on the channel and notifies the program listeners. */
    final void sendProgram(int channel_, int program_)
      {
        // Without a connector nothing is recorded, sent or notified.
        if (this.connection.connector == null) return;

        // Prepare and send the message.
        this.programs.put(channel_, program_);
        ShortMessage sms = new ShortMessage();
        try {
            sms.setMessage(ShortMessage.PROGRAM_CHANGE, channel_, program_, 0);
            final Receiver r = connection.getReceiver();
          
                r.send(sms, -1);
            
        } catch (InvalidMidiDataException err) {
            DebugUtil.log("bad midi data: " + err);
        } catch (IllegalStateException err) {
            DebugUtil.log("Timbre.sendMidiProgram IllegalStateException:\n " + err);
        }
        
          {
            // Listeners come from the connection's distributor, not from this manager's own
            // listeners list, and are called even when sending failed.
            for (Iterator<ProgramListener> dit = connection.distributor.listeners.iterator(); dit.hasNext(); )
              {
                final ProgramListener pl = dit.next();
                pl.programChanged(this.connection, channel_);
              }
          }
      }
    
    public final void clearChannels()
      {
        for (final List<Visitable> contents : channels)
          {
            contents.clear();
          }
      }
    
    public final boolean hasTimbres()
      {
        for (final List<Visitable> contents : channels) 
          if (contents.size() > 0)
            return true;
        return false;
      }
    
    public final List<Integer> getFreeChannels()
      {
        final List<Integer> freeChannels = new ArrayList<Integer>();
        int channel = 0;
        for (final List<Visitable> contents : channels)
          {
            // Uses the same test as allocateChannel but claims nothing, so the result shows which
            // channels allocateChannel could hand out.
            if ((contents.size() == 0) && (!percussionChannels[channel]))
              freeChannels.add(channel);
            channel ++;
          }
        return freeChannels;
      }

    public static boolean isActive(ChannelManager manager) {
        return false;
    }

    /**
     * Returns this manager's own listener list rather than a copy.
     */
    public static List getListeners(ChannelManager manager) {
        return manager.listeners;
    }

    
  }

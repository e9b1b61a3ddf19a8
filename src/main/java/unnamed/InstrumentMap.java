package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The instrument names of one MIDI connection: a name per channel (channel mode), per program
 * (program mode) and per percussion pitch. With defaultGm, programs and percussion pitches without
 * a name of their own get the General MIDI names (programs from the MidiOutManager's GM list).
 */
public class InstrumentMap {
	private static final String INSTRUMENTS_TAG = "instruments";
	private static final String CHANNEL_TAG = "channel-instrument";
	private static final String PROGRAM_TAG = "program-instrument";
	private static final String PITCH_TAG = "pitch-instrument";
	private static final String NUMBER_ATTR = "number";
	private static final String NAME_ATTR = "name";
	private static final String DEFAULT_GM_ATTR = "default-gm";
	private static final String MODE_ATTR = "mode";

	/** General MIDI percussion names for the keys 35 to 81 on channel 10. */
	private static final int GM_FIRST_PERCUSSION = 35;
	private static final String[] GM_PERCUSSION = {
		"Acoustic Bass Drum", "Bass Drum 1", "Side Stick", "Acoustic Snare",
		"Hand Clap", "Electric Snare", "Low Floor Tom", "Closed Hi-Hat",
		"High Floor Tom", "Pedal Hi-Hat", "Low Tom", "Open Hi-Hat",
		"Low-Mid Tom", "Hi-Mid Tom", "Crash Cymbal 1", "High Tom",
		"Ride Cymbal 1", "Chinese Cymbal", "Ride Bell", "Tambourine",
		"Splash Cymbal", "Cowbell", "Crash Cymbal 2", "Vibraslap",
		"Ride Cymbal 2", "Hi Bongo", "Low Bongo", "Mute Hi Conga",
		"Open Hi Conga", "Low Conga", "High Timbale", "Low Timbale",
		"High Agogo", "Low Agogo", "Cabasa", "Maracas",
		"Short Whistle", "Long Whistle", "Short Guiro", "Long Guiro",
		"Claves", "Hi Wood Block", "Low Wood Block", "Mute Cuica",
		"Open Cuica", "Mute Triangle", "Open Triangle"
	};

	public boolean defaultGm = true;
	public InstrumentNameMode mode = InstrumentNameMode.MAPPED_ONLY;

	private final MidiOutManager outManager;
	private final MidiDeviceConnection connection;
	private final Map<Integer, String> channelNames = new TreeMap<Integer, String>();
	private final Map<Integer, String> programNames = new TreeMap<Integer, String>();
	private final Map<Integer, String> pitchNames = new TreeMap<Integer, String>();

	public InstrumentMap(MidiOutManager outManager, MidiDeviceConnection connection) {
		this.outManager = outManager;
		this.connection = connection;
	}

	public final boolean isAllMode() {
		return mode == InstrumentNameMode.ALL;
	}

	public final void setAllMode() {
		mode = InstrumentNameMode.ALL;
	}

	public final void setMappedOnly() {
		mode = InstrumentNameMode.MAPPED_ONLY;
	}

	public final void setNoMapping() {
		mode = InstrumentNameMode.NO;
	}

	/** Names can be edited in the ALL and MAPPED_ONLY modes. */
	public final boolean isEditable() {
		return mode == InstrumentNameMode.ALL || mode == InstrumentNameMode.MAPPED_ONLY;
	}

	/** The name of a channel in channel mode, or of a program in program mode. */
	public final String mapToInstr(int number) {
		return connection.isProgramMode() ? getProgramInstrName(number) : getChannelInstrName(number);
	}

	/** The name of the target's program in program mode, or of its channel in channel mode. */
	public final String mapToInstr(MidiTarget target) {
		return connection.isProgramMode()
			? getProgramInstrName(target.getProgramNumber())
			: getChannelInstrName(target.getChannelNumber());
	}

	public final void setInstrNameFor(String name, MidiTarget target) {
		if (connection.isProgramMode())
			programNames.put(Integer.valueOf(target.getProgramNumber()), name);
		else
			channelNames.put(Integer.valueOf(target.getChannelNumber()), name);
	}

	/** Names the percussion instrument at the target's write pitch. */
	public final void setInstrName(String name, PercussionWriteTarget target) {
		pitchNames.put(Integer.valueOf(target.writePitch), name);
	}

	public final String getPitchInstrNameFor(PercussionWriteTarget target) {
		String name = pitchNames.get(Integer.valueOf(target.writePitch));
		if (name == null && defaultGm) {
			int index = target.writePitch - GM_FIRST_PERCUSSION;
			if (index >= 0 && index < GM_PERCUSSION.length)
				name = GM_PERCUSSION[index];
		}
		return name == null ? "" : name;
	}

	public final String getChannelInstrName(int channel) {
		String name = channelNames.get(Integer.valueOf(channel));
		return name == null ? "" : name;
	}

	private String getProgramInstrName(int program) {
		String name = programNames.get(Integer.valueOf(program));
		if (name == null && defaultGm)
			name = outManager.getGmInstrumentName(program);
		return name == null ? "" : name;
	}

	/** Pairs [number, name] for the given channel numbers. */
	public final List buildNameList(List numbers) {
		List list = new ArrayList();
		for (Iterator it = numbers.iterator(); it.hasNext();) {
			Integer number = (Integer) it.next();
			list.add(new Pair(number, getChannelInstrName(number.intValue())));
		}
		return list;
	}

	/** Reads the instruments element under the connection node; without one the map keeps its defaults. */
	public final void readXml(Node connectionNode) {
		Node instruments = null;
		NodeList children = connectionNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (INSTRUMENTS_TAG.equals(children.item(i).getNodeName()))
				instruments = children.item(i);
		}
		if (instruments == null)
			return;
		NamedNodeMap attributes = instruments.getAttributes();
		Node attr;
		if ((attr = attributes.getNamedItem(DEFAULT_GM_ATTR)) != null)
			defaultGm = Boolean.parseBoolean(attr.getTextContent());
		if ((attr = attributes.getNamedItem(MODE_ATTR)) != null)
			mode = InstrumentNameMode.valueOf(attr.getTextContent());
		NodeList entries = instruments.getChildNodes();
		for (int i = 0; i < entries.getLength(); i++) {
			Node entry = entries.item(i);
			Map<Integer, String> names;
			if (CHANNEL_TAG.equals(entry.getNodeName()))
				names = channelNames;
			else if (PROGRAM_TAG.equals(entry.getNodeName()))
				names = programNames;
			else if (PITCH_TAG.equals(entry.getNodeName()))
				names = pitchNames;
			else
				continue;
			NamedNodeMap entryAttributes = entry.getAttributes();
			int number = Integer.parseInt(entryAttributes.getNamedItem(NUMBER_ATTR).getTextContent());
			names.put(Integer.valueOf(number), entryAttributes.getNamedItem(NAME_ATTR).getTextContent());
		}
	}

	/** Writes the map as an instruments element under the connection node. */
	public final void writeXml(Document doc, Element connectionNode) {
		Element instruments = doc.createElement(INSTRUMENTS_TAG);
		connectionNode.appendChild(instruments);
		instruments.setAttribute(DEFAULT_GM_ATTR, Boolean.toString(defaultGm));
		instruments.setAttribute(MODE_ATTR, mode.toString());
		writeNames(doc, instruments, CHANNEL_TAG, channelNames);
		writeNames(doc, instruments, PROGRAM_TAG, programNames);
		writeNames(doc, instruments, PITCH_TAG, pitchNames);
	}

	private static void writeNames(Document doc, Element parent, String tag, Map<Integer, String> names) {
		for (Map.Entry<Integer, String> entry : names.entrySet()) {
			Element element = doc.createElement(tag);
			element.setAttribute(NUMBER_ATTR, entry.getKey().toString());
			element.setAttribute(NAME_ATTR, entry.getValue());
			parent.appendChild(element);
		}
	}
}

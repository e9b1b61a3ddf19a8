/*
 * Checks MidiOutManager, built either with no saved form or from a parsed midi-out XML element.
 * Each test reads the manager's connection list, its default connection and its lookups. The
 * second test also writes the manager into a fresh DOM and reads it back. Test data enters through
 * midiOut, which wraps an XML fragment in a midi-out root and parses it. It leaves through names,
 * which lists each connection's describe text in list order. Each test builds its own manager, so
 * the tests share no state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The MIDI out plumbing the Tools rest on: MidiOutManager, its direct connections and its saved form. */
public class ToolsMidiOutTest {

	@Test(timeout = 30000)
	public void gervillIsClaimedFirstAsTheOpenDefaultDirectConnection() {
		// With no saved form, the default connection is expected to be Gervill, already open and
		// reached through a DirectConnection.
		MidiOutManager out = new MidiOutManager();
		MidiDeviceConnection dgm = out.getDefaultConnection();
		assertEquals("Gervill", dgm.describe());
		assertTrue(dgm.isOpen());
		assertTrue(dgm.connector instanceof DirectConnection);
		assertSame(dgm, out.findConnectionByName("Gervill"));
		// getFreeReceivers yields plain Objects, so each one is cast to MidiDeviceWrapper to read
		// its device name; neither the claimed Gervill nor the Real Time Sequencer may be among
		// them.
		for (Object free : out.getFreeReceivers()) {
			String name = ((MidiDeviceWrapper) free).getDeviceInfo().getName();
			assertFalse("claimed devices leave the free receivers", name.equals("Gervill"));
			assertFalse("the sequencer is no output", name.equals("Real Time Sequencer"));
		}
	}

	@Test(timeout = 30000)
	public void savedMidiOutComesBackWithItsRemoteConnectionAndDefault() throws Exception {
		// The fragment saves four things: Gervill with delay 40 in CHANNEL mode, a remote
		// destination R with delay 25, a connection to R on bus B1, and the default RB1, which is
		// the destination name followed by the bus.
		MidiOutManager out = new MidiOutManager(midiOut(
				"<direct-connections><direct-connection><midi-device>Gervill</midi-device><delay>40</delay>"
						+ "<distribution-mode>CHANNEL</distribution-mode></direct-connection></direct-connections>"
						+ "<remote-destinations><remote-destination><name>R</name><delay>25</delay>"
						+ "</remote-destination></remote-destinations>"
						+ "<midi-connections><midi-connection><destination><name>R</name><bus>B1</bus></destination>"
						+ "</midi-connection></midi-connections><default-DGM>RB1</default-DGM>"));
		// The expected order puts Gervill first and the remote connection RB1 after it.
		assertEquals(List.of("Gervill", "RB1"), names(out));
		assertEquals("RB1", out.getDefaultConnection().describe());
		assertEquals(25, out.findRemoteDestination("R").delay);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("mvo-workbench");
		doc.appendChild(root);
		// writeTo appends a midi-out element under root, and the manager built further down reads
		// it back from there.
		out.writeTo(doc, root);
		Element direct = (Element) doc.getElementsByTagName("direct-connection").item(0);
		// The element's text joins its children's values, Gervill, 0 and PROGRAM, instead of the
		// saved 40 and CHANNEL.
		assertEquals("Gervill is taken before the saved entry, which is not read",
				"Gervill0PROGRAM", direct.getTextContent());

		MidiOutManager back = new MidiOutManager(XmlUtil.getChild(root, "midi-out"));
		assertEquals(names(out), names(back));
		assertEquals("RB1", back.getDefaultConnection().describe());
	}

	@Test(timeout = 30000)
	public void unknownEntriesAreSkippedAndTheDefaultStaysGervill() throws Exception {
		// Each entry names a device or destination that does not exist: a cable, a remote
		// connection Nowhere on bus --, a direct connection and a default.
		MidiOutManager out = new MidiOutManager(midiOut(
				"<midi-cables><midi-cable><midi-device>No such device</midi-device><delay>0</delay></midi-cable></midi-cables>"
						+ "<midi-connections><midi-connection><destination><name>Nowhere</name><bus>--</bus></destination>"
						+ "</midi-connection><midi-connection><direct-connection>No such synth</direct-connection>"
						+ "</midi-connection></midi-connections><default-DGM>Nowhere--</default-DGM>"));
		assertEquals(List.of("Gervill"), names(out));
		assertEquals("Gervill", out.getDefaultConnection().describe());
		// Nowhere-- is the name the default would have had (destination plus bus), and no such
		// connection may exist.
		assertNull(out.findConnectionByName("Nowhere--"));
	}

	private static Node midiOut(String content) throws Exception {
		String xml = "<midi-out>" + content + "</midi-out>";
		// The fragment is turned into UTF-8 bytes for the parser, and the document element, the
		// midi-out wrapper itself, is returned.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	private static List<String> names(MidiOutManager out) {
		List<String> names = new ArrayList<>();
		// connections holds untyped elements, hence the cast to MidiDeviceConnection.
		for (Object c : out.connections) {
			names.add(((MidiDeviceConnection) c).describe());
		}
		return names;
	}
}

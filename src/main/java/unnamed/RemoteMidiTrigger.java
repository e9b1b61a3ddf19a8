/*
 * Stores the device info name, MIDI channel and pitch of a note trigger. It converts them to and
 * from a remote-midi-trigger XML element with info-name, pitch and midi-channel children. parse
 * and writeXml use the same tag constants, so a written trigger reads back with the same three
 * values.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** RemoteMidiTrigger identifies a MIDI device, channel and pitch used as a remote note-on trigger */
public final class RemoteMidiTrigger
{
	private static final String TRIGGER_TAG="remote-midi-trigger";
	public int getPitch()
	{
		return pitch;
	}
	private void setPitch(int pitch)
	{
		this.pitch = pitch;
	}
	private void setInfoName(String infoName)
	{
		this.infoName = infoName;
	}
	private void setChannel(int channel)
	{
		this.channel = channel;
	}
	public String getInfoName()
	{
		return infoName;
	}
	public int getChannel()
	{
		return channel;
	}
	public RemoteMidiTrigger(String name, int channel,int pitch)
	{
		this.infoName=name;
		this.channel=channel;
		this.pitch=pitch;
	}
	private static String PITCH_TAG="pitch";
	private static String INFO_NAME_TAG="info-name";
	private static String CHANNEL_TAG="midi-channel";
	public String infoName;
	public int channel;
	public int pitch;
	
	/**
	 * Returns null both when the parent has no trigger child and when a child is missing or a
	 * number fails to parse, because every exception in the block is swallowed.
	 */
	public static RemoteMidiTrigger parse(Node parent)
	{
		Node trigger=XmlUtil.getChild(parent, TRIGGER_TAG);
		if(trigger==null)
			return null;//no trigger defined
		RemoteMidiTrigger result=null;
		try{
		// map it as a Remote Midi Trigger
		Node infoNameNode=XmlUtil.getChild(trigger,INFO_NAME_TAG);
		String infoName = infoNameNode.getTextContent();
		Node pitchNode=XmlUtil.getChild(trigger,PITCH_TAG);
		String sPitch=pitchNode.getTextContent();
		int pitch = Integer.parseInt(sPitch);
		Node channelNode=XmlUtil.getChild(trigger,CHANNEL_TAG);
		String sChannel=channelNode.getTextContent();
		int channel = Integer.parseInt(sChannel);
		result=new RemoteMidiTrigger(infoName, channel, pitch);}catch(Exception e){}
		return result;
	}
	/**
	 * Appends a new trigger element to parent on every call. The one local variable is reused for
	 * each of the three child elements.
	 */
	public void writeXml(Document doc, Element parent)
	{
		Element trigger=doc.createElement(TRIGGER_TAG);
		parent.appendChild(trigger);
		Element infoNameNode;
		(infoNameNode=doc.createElement(INFO_NAME_TAG)).setTextContent(this.infoName);
		trigger.appendChild(infoNameNode);
		
		(infoNameNode=doc.createElement(PITCH_TAG)).setTextContent(Integer.toString(this.pitch));
		trigger.appendChild(infoNameNode);
		
		(infoNameNode=doc.createElement(CHANNEL_TAG)).setTextContent(Integer.toString(this.channel));
		trigger.appendChild(infoNameNode);
	}
	public String toString()
	{
		return "RemoteMidiTrigger [infoName=" + infoName + ", channel=" + channel + ", pitch=" + pitch + "]";
	}
}

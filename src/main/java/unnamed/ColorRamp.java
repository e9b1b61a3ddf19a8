/*
 * Steps linearly from a start color to an end color over a fixed number of steps, interpolating
 * all four RGBA components. The constructor precomputes one increment per component. Each
 * nextColor call adds that increment to startColor in place, so the colors depend on how many
 * calls have been made; the index only decides when endColor is returned instead. Two private
 * helpers build a MIDI text meta-message and print its data.
 */
package unnamed;

import java.awt.Color;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;

public class ColorRamp
{
	public float[] step;

	public int steps;
	public ColorRamp()
	{
		
	}
	
	private static void logMetaMessage()
	{
		MetaMessage msg = new MetaMessage();
		byte[] bytes = "Text in meta-message. Nu ska vi se hur långt meddelande som man kan skicka på detta viset!!!!".getBytes();
		try
		{
			// Meta type 1 is the MIDI text event; the bytes come from the platform default
			// charset.
			msg.setMessage(1, bytes, bytes.length);
			System.out
			.println("Created message: " + new String(msg.getData()));
			
		}
		catch (InvalidMidiDataException e)
		{
		}
	}
	private static void logMetaMessageCopy()
	{
		MetaMessage msg = new MetaMessage();
		byte[] bytes = "Text in meta-message. Nu ska vi se hur långt meddelande som man kan skicka på detta viset!!!!".getBytes();
		try
		{
			msg.setMessage(1, bytes, bytes.length);
			System.out
			.println("Created message: " + new String(msg.getData()));
			
		}
		catch (InvalidMidiDataException e)
		{
		}
	}
	public float[] startColor;
	public Color endColor;
	
	public ColorRamp(Color start, Color end, int steps)
	{
		endColor = end;
		this.steps = steps;
		startColor = start.getRGBComponents(null);
		final float[] endComponents = end.getRGBComponents(null);
		step = new float[4];
		
		for (int i = 0; i < 4; i++)
		{
			// Example: a red component going from 0 to 1 in 4 steps gets an increment of 0.25.
			step[i] = (endComponents[i] - startColor[i]) / (float) steps;
		}
		
	}
	public Color nextColor(int index)
	{
		// Once index reaches steps, endColor is returned and startColor stops advancing.
		if (index >= steps) return endColor;
		
		// Advances the current color by one step
		for (int i = 0; i < 4; i++)
			startColor[i] += step[i]; 
		
		// The first call already returns start plus one step. For 0→1 in 4 steps, indexes 0–3 give
		// 0.25, 0.5, 0.75 and 1.0, and index 4 returns endColor.
		Color c = new Color(startColor[0], startColor[1], startColor[2], startColor[3]);
		
		return c;
	}
}

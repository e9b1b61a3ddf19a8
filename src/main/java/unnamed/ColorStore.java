/*
 * Hands out colors from an ordered palette and remembers which color each ComparableSet key was
 * given. next() walks the palette with nextIndex and appends a random color when the list runs
 * out. assign and lookup write and read the key-to-color map, reset rewinds the cursor and clears
 * the map, and release takes a color out of the palette.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class ColorStore {

	private static String paletteName = "PhoneDemo";
	
	/**
	 * This is a sorted map, so keys need a consistent ordering. lookup answers a null key with the
	 * default color before the map is consulted.
	 */
	public Map assigned;
	public List palette;
	public int nextIndex = 0;

	private Random random;

	private Color defaultColor;

	public ColorStore(String paletteName) {

		assigned = new TreeMap();
		palette = new ArrayList();
		defaultColor = Color.LIGHT_GRAY; 
		initPalette(paletteName);
	}

	private void initPalette(String paletteName) {
		// Only the exact name PhoneDemo picks the first ordering. Any other name, including null,
		// gets the second.
		if("PhoneDemo".equals(paletteName)) {
			palette.add(Color.RED);
			palette.add(Color.BLUE);
			palette.add(Color.GREEN);
			palette.add(Color.YELLOW);
			palette.add(Color.CYAN);
			palette.add(Color.MAGENTA);
			palette.add(Color.ORANGE);
			palette.add(Color.PINK);
			palette.add(Color.WHITE);
		} else {
			palette.add(Color.BLUE);
			palette.add(Color.RED);
			palette.add(Color.GREEN);
			palette.add(Color.YELLOW);
			palette.add(Color.WHITE);
			palette.add(Color.CYAN);
			palette.add(Color.MAGENTA);
			palette.add(Color.ORANGE);
			palette.add(Color.PINK);
		}
	}

	public final Color lookup(ComparableSet comparable) {
		if(comparable == null) return defaultColor; 
		// A key that was never assigned yields null, unlike a null key, which yields the default
		// color.
		return (Color)assigned.get(comparable);
	}
	public final void assign(ComparableSet comparable, Color c) {
		assigned.put(comparable, c);
	}
	public final Color next() {
		// At the end of the palette a random color is appended first. For example, on a nine-color
		// palette the tenth call gets a new color, and reset keeps it for later passes.
		if(nextIndex == palette.size()) 
			palette.add(randomColor());
		return (Color)palette.get(nextIndex++);
	}

	public Color randomColor() {
		if(random == null) random = new Random();
		return new Color(random.nextFloat(), random.nextFloat(), random.nextFloat());
	}

	public final void reset() {
		nextIndex = 0;
		assigned.clear();
	}

	/**
	 * Removes c from the palette and returns it. A color not in the palette yields a new random
	 * color. Removal shifts later entries, and nextIndex moves back when a handed-out color is removed.
	 */
	public final Color release(Color c) {
		assert(c != null) : "ColorStore.get, do not accept null value";
		int i = palette.indexOf(c);
		if(i >= 0) {
			palette.remove(i);
			// Keeps the cursor on the same not-yet-handed-out color after the shift. For example,
			// with nextIndex 3, removing index 1 moves the cursor to 2.
			if(i < nextIndex) nextIndex--;
			return c;
		}
		return randomColor();
	}
}

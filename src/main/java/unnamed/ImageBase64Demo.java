/*
 * Reads rose.jpg from C:\, re-encodes it as JPEG into an in-memory buffer, turns those bytes into
 * a Base64 string, decodes the string back to bytes and writes the resulting image as snap.jpg in
 * the same directory.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

/*
 * Round trip of an image through a Base64 string.
 */
public final class ImageBase64Demo {
	private static void roundTripImage() {
		try {
			final String dirName = "C:\\";
			final ByteArrayOutputStream bout = new ByteArrayOutputStream(1000);
			final BufferedImage isf = javax.imageio.ImageIO.read
					(new java.io.File(dirName, "rose.jpg"));
			javax.imageio.ImageIO.write(isf, "jpg", bout);
			bout.flush();
			final byte[] bytes = bout.toByteArray();
			final String encoded = java.util.Base64.getEncoder().encodeToString(bytes);
			
			bout.close();

			final byte[] decoded = java.util.Base64.getDecoder().decode(encoded);
			final BufferedImage isd = javax.imageio.ImageIO.read(
					new java.io.ByteArrayInputStream(decoded));
			javax.imageio.ImageIO.write(isd, "jpg", new java.io.File(dirName,"snap.jpg"));
		}
		catch (Throwable t) {
			// With T inferred as RuntimeException, checked exceptions such as IOException pass
			// through undeclared; sneakyThrow never returns, so the throw here only satisfies the
			// compiler.
			throw sneakyThrow(t);
		}
	}

	/*
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}

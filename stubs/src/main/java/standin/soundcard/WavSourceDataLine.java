// Stand-in sound card (see StandInMixerProvider): a SourceDataLine that takes audio at the pace of
// real time and appends it to the WAV file named by the system property "soundcard.wav".
package standin.soundcard;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class WavSourceDataLine implements SourceDataLine {

	private final StandInMixer mixer;
	private final DataLine.Info info;
	private final java.util.List<LineListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
	private AudioFormat format;
	private int bufferSize;
	private boolean open, running;
	private long framesWritten, startNanos, startFrames;
	private RandomAccessFile wav;
	private long dataBytes;

	WavSourceDataLine(StandInMixer mixer, DataLine.Info info) {
		this.mixer = mixer;
		this.info = info;
	}

	public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		if (open) {
			return;
		}
		if (!AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding()) || format.isBigEndian()
				&& format.getSampleSizeInBits() > 8) {
			throw new IllegalArgumentException("only little-endian signed PCM: " + format);
		}
		this.format = format;
		this.bufferSize = bufferSize > 0 ? bufferSize : (int) (format.getFrameRate() / 2) * format.getFrameSize();
		String path = System.getProperty("soundcard.wav");
		if (path != null && !path.isEmpty()) {
			try {
				wav = new RandomAccessFile(path, "rw");
				dataBytes = wav.length() > 44 ? wav.length() - 44 : 0;
				writeHeader();
				wav.seek(44 + dataBytes);
			} catch (IOException e) {
				throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
			}
		}
		open = true;
		notify(LineEvent.Type.OPEN);
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	public void open() throws LineUnavailableException {
		open(new AudioFormat(44100f, 16, 2, true, false));
	}

	/** Writes the RIFF header for the data written so far. */
	private void writeHeader() throws IOException {
		int channels = format.getChannels(), bits = format.getSampleSizeInBits();
		int rate = (int) format.getSampleRate();
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * format.getFrameSize())
				.putShort((short) format.getFrameSize()).putShort((short) bits).put("data".getBytes())
				.putInt((int) dataBytes);
		wav.seek(0);
		wav.write(b.array());
	}

	public int write(byte[] b, int off, int len) {
		if (!open) {
			throw new IllegalStateException("line is not open");
		}
		// A length that is not a whole number of frames is cut down to whole frames here, whereas
		// SourceDataLine.write throws IllegalArgumentException for it.
		len -= len % format.getFrameSize();
		synchronized (this) {
			if (wav != null) {
				try {
					wav.seek(44 + dataBytes);
					wav.write(b, off, len);
					dataBytes += len;
					writeHeader();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			framesWritten += len / format.getFrameSize();
		}
		// real-time pace: the line plays its frames as time goes; hold the writer while a full buffer waits
		long ahead;
		// The wait happens only while the line is started, so a stopped line takes any amount of
		// data at once, unlike a SourceDataLine, which blocks once its buffer is full.
		while (running && (ahead = framesWritten - playedFrames()) * format.getFrameSize() > bufferSize) {
			try {
				Thread.sleep(Math.max(1, (long) (1000 * (ahead - bufferSize / format.getFrameSize()) / format.getFrameRate())));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return len;
	}

	private long playedFrames() {
		if (!running) {
			return startFrames;
		}
		long played = startFrames + (long) ((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate());
		return Math.min(played, framesWritten);
	}

	public synchronized void start() {
		if (!running) {
			startFrames = playedFrames();
			startNanos = System.nanoTime();
			running = true;
			notify(LineEvent.Type.START);
		}
	}

	public synchronized void stop() {
		if (running) {
			startFrames = playedFrames();
			running = false;
			notify(LineEvent.Type.STOP);
		}
	}

	public void drain() {
		// Returns at once on a stopped line, whereas DataLine.drain blocks on a stopped line with
		// queued data until the line runs and the data is played.
		while (running && playedFrames() < framesWritten) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public synchronized void flush() {
		startFrames = framesWritten;
		startNanos = System.nanoTime();
	}

	public synchronized void close() {
		if (!open) {
			return;
		}
		stop();
		open = false;
		if (wav != null) {
			try {
				wav.close();
			} catch (IOException e) {
				// the data is written; only the close failed
			}
			wav = null;
		}
		notify(LineEvent.Type.CLOSE);
	}

	private void notify(LineEvent.Type type) {
		LineEvent event = new LineEvent(this, type, getLongFramePosition());
		for (LineListener l : listeners) {
			l.update(event);
		}
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isActive() {
		return running;
	}

	public boolean isOpen() {
		return open;
	}

	public AudioFormat getFormat() {
		return format != null ? format : new AudioFormat(44100f, 16, 2, true, false);
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public int available() {
		return open ? (int) Math.max(0, bufferSize - (framesWritten - playedFrames()) * format.getFrameSize()) : 0;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public long getLongFramePosition() {
		return format == null ? 0 : playedFrames();
	}

	public long getMicrosecondPosition() {
		return format == null ? 0 : (long) (playedFrames() * 1e6 / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public DataLine.Info getLineInfo() {
		return info;
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("no controls");
	}

	public void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	public void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}
}

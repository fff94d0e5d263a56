package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Stand-in for the device's media decoder, as Robolectric's MediaPlayer knows no file: a path is
 * read as an AMR-NB file ("#!AMR\n", then 20 ms frames whose size the frame header's type gives)
 * for its duration. A missing or other file throws IOException, as on a device.
 */
@Implements(MediaPlayer.class)
public class ShadowAmrMediaPlayer extends ShadowMediaPlayer {

	private static final byte[] MAGIC = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
	/** Bytes after the frame header, by frame type. */
	private static final int[] FRAME_BYTES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };

	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		byte[] data = Files.readAllBytes(Paths.get(path));
		if (!Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC)) {
			throw new IOException("Not an AMR file: " + path);
		}
		int frames = 0;
		for (int i = MAGIC.length; i < data.length; i += 1 + FRAME_BYTES[(data[i] >> 3) & 0x0f]) {
			frames++;
		}
		addMediaInfo(DataSource.toDataSource(path), new MediaInfo(frames * 20, 0));
		super.setDataSource(path);
	}
}

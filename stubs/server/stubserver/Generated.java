// Stand-in for the app's backend (not the real server): the small media files it serves for
// seeded content (images, audio, the update APK), made by code at request time, nothing fetched.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Generated {

	private Generated() {
	}

	/** /files/gen/<name>: a solid-colour PNG (.png/.jpg), a 2 s tone (.wav), a 2 s MP4 (.mp4) or a tiny APK (.apk). */
	static Store.StoredFile make(String name) {
		if (name.endsWith(".wav"))
			return new Store.StoredFile(wav(2), "audio/wav");
		if (name.endsWith(".mp4"))
			return new Store.StoredFile(mp4(2), "video/mp4");
		if (name.endsWith(".apk"))
			return new Store.StoredFile(apk(name), "application/vnd.android.package-archive");
		if (name.endsWith(".png") || name.endsWith(".jpg"))
			return new Store.StoredFile(png(name, 64, 64), "image/png");
		return null;
	}

	/** A solid PNG whose colour comes from the name, light enough for dark text. */
	static byte[] png(String name, int w, int h) {
		int hash = name.hashCode();
		int rgb = 0x808080 | (hash & 0x7f7f7f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** 8 kHz 8-bit mono PCM, a 440 Hz tone. */
	static byte[] wav(int seconds) {
		int rate = 8000, n = rate * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n);
		b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
		b.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int i = 0; i < n; i++)
			b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
		return b.array();
	}

	/** An MP4 file (ftyp, moov with the movie header, empty mdat) of the given length that holds no frames. */
	static byte[] mp4(int seconds) {
		ByteBuffer b = ByteBuffer.allocate(24 + 116 + 8);
		b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512);
		b.put("isommp41".getBytes(StandardCharsets.US_ASCII));
		b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII));
		b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0);
		b.putInt(1000).putInt(1000 * seconds).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
		b.putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
		b.put(new byte[24]).putInt(1);
		b.putInt(8).put("mdat".getBytes(StandardCharsets.US_ASCII));
		return b.array();
	}

	/** A zip holding one text entry: enough to be downloaded as "the new version". */
	static byte[] apk(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("stand-in update package " + name + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Content type of an uploaded file, from its first bytes. */
	static String sniff(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
			return "image/png";
		if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F')
			return "image/gif";
		if (d.length > 12 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p')
			return "video/mp4";
		return "application/octet-stream";
	}

	/** {width, height} of an image, {0, 0} when it is not one ImageIO reads. */
	static int[] imageSize(byte[] data) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img != null)
				return new int[] { img.getWidth(), img.getHeight() };
		} catch (IOException | RuntimeException e) {
			// not an image
		}
		return new int[] { 0, 0 };
	}
}

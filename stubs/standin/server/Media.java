/*
 * Stand-in for the app's own backend, which can't be had; for development and tests.
 * The files the stand-in hands out: pictures made in memory as small one-colour PNGs (GIFs for
 * expressions), audio as silent MP3 frames, and the content types of what it serves.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    /** Bytes of one MPEG-1 Layer III frame at 128 kbit/s and 44.1 kHz, without padding. */
    private static final int FRAME = 417;

    private Media() {
    }

    /** A zip entry with a fixed time, so each copy of a package the server hands out is the same file. */
    private static ZipEntry entry(String name) {
        ZipEntry e = new ZipEntry(name);
        e.setTime(315576000000L); // 1980-01-02
        return e;
    }

    /** A package file of the app: a zip with a binary AndroidManifest.xml, <manifest package="..."/>, and the name. */
    static byte[] apk(String pkg, String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(entry("AndroidManifest.xml"));
            zip.write(manifest(pkg));
            zip.putNextEntry(entry("assets/version.txt"));
            zip.write(name.getBytes(StandardCharsets.UTF_8));
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Android's binary XML: a string pool ("manifest", "package", pkg), then the element with its one attribute. */
    private static byte[] manifest(String pkg) {
        String[] strings = {"manifest", "package", pkg};
        ByteBuffer pool = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        int offset = 0;
        for (String str : strings) {
            pool.putInt(offset);
            offset += 4 + str.length() * 2;
        }
        for (String str : strings) {
            pool.putShort((short) str.length());
            for (char ch : str.toCharArray()) {
                pool.putChar(ch);
            }
            pool.putShort((short) 0);
        }
        while (pool.position() % 4 != 0) {
            pool.put((byte) 0);
        }
        int poolSize = 28 + pool.position();
        ByteBuffer b = ByteBuffer.allocate(8 + poolSize + 56 + 24).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x0003).putShort((short) 8).putInt(b.capacity()); // XML
        b.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize).putInt(strings.length).putInt(0).putInt(0)
                .putInt(28 + strings.length * 4).putInt(0); // string pool, UTF-16
        b.put(pool.array(), 0, pool.position());
        b.putShort((short) 0x0102).putShort((short) 16).putInt(56).putInt(1).putInt(-1) // start element
                .putInt(-1).putInt(0).putShort((short) 20).putShort((short) 20).putShort((short) 1)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0);
        b.putInt(-1).putInt(1).putInt(2).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(2); // package="pkg"
        b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(0); // end element
        return b.array();
    }

    /** A size×size PNG in one light colour taken from the name, so each name keeps its colour. */
    static byte[] png(String name, int size) {
        int h = name.hashCode();
        int r = 0x70 + (h & 0x7f), g = 0x70 + ((h >> 8) & 0x7f), b = 0x70 + ((h >> 16) & 0x7f);
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(pixels);
            for (int y = 0; y < size; y++) {
                z.write(0); // filter type None
                for (int x = 0; x < size; x++) {
                    z.write(r);
                    z.write(g);
                    z.write(b);
                }
            }
            z.close();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(head);
            d.writeInt(size);
            d.writeInt(size);
            d.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter set, no interlace
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", head.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A size×size GIF in png's colour for the name: one frame of palette index 0, its LZW codes a
     * clear code before every two pixels, so the codes stay 3 bits wide.
     */
    static byte[] gif(String name, int size) {
        int h = name.hashCode();
        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        int bits = 0, count = 0;
        for (int i = 0; i <= size * size / 2 * 3; i++) { // clear, pixel, pixel, ...; then end
            bits |= (i == size * size / 2 * 3 ? 5 : i % 3 == 0 ? 4 : 0) << count;
            for (count += 3; count >= 8; count -= 8, bits >>= 8) {
                codes.write(bits);
            }
        }
        codes.write(bits);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes(StandardCharsets.US_ASCII), 0, 6);
        out.write(new byte[] {(byte) size, (byte) (size >> 8), (byte) size, (byte) (size >> 8), (byte) 0x80, 0, 0,
                (byte) (0x70 + (h & 0x7f)), (byte) (0x70 + ((h >> 8) & 0x7f)), (byte) (0x70 + ((h >> 16) & 0x7f)), 0, 0, 0,
                ',', 0, 0, 0, 0, (byte) size, (byte) (size >> 8), (byte) size, (byte) (size >> 8), 0, 2}, 0, 24);
        byte[] data = codes.toByteArray();
        for (int i = 0; i < data.length; i += 255) { // sub-blocks of at most 255 bytes
            out.write(Math.min(255, data.length - i));
            out.write(data, i, Math.min(255, data.length - i));
        }
        out.write(new byte[] {0, ';'}, 0, 2);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /**
     * Silent mono MP3 of about the given length: every frame has all-zero side information and
     * main data, which decodes to silence.
     */
    static byte[] silence(int seconds) {
        int frames = Math.max(1, Math.min(seconds, 600) * 44100 / 1152);
        byte[] mp3 = new byte[frames * FRAME];
        for (int i = 0; i < mp3.length; i += FRAME) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            mp3[i + 2] = (byte) 0x90; // 128 kbit/s, 44.1 kHz
            mp3[i + 3] = (byte) 0xC0; // mono
        }
        return mp3;
    }

    /** The suffix the bytes' own header names, or the given one when they name none. */
    static String suffix(byte[] data, String fallback) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            return "png";
        }
        if (data.length > 3 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) {
            return "jpg";
        }
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "gif";
        }
        return fallback == null || fallback.isEmpty() ? "bin" : fallback.toLowerCase();
    }

    static String contentType(String path) {
        String s = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (s.equals("png") || s.equals("gif")) {
            return "image/" + s;
        }
        if (s.equals("jpg") || s.equals("jpeg")) {
            return "image/jpeg";
        }
        if (s.equals("mp3")) {
            return "audio/mpeg";
        }
        if (s.equals("aac") || s.equals("mp4")) {
            return (s.equals("aac") ? "audio/" : "video/") + s;
        }
        return s.equals("html") ? "text/html; charset=utf-8" : "application/octet-stream";
    }
}

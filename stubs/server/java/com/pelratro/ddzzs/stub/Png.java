/*
 * Draws filled rectangles, borders and 5x7 dot-font text into an array of 0xRRGGBB pixels, then
 * encode() writes that array as an 8-bit truecolour PNG. Each row gets a leading filter byte of 0,
 * and all rows are deflated into one IDAT chunk between IHDR and IEND, each chunk closed by a
 * CRC32 over its type and data. Drawing calls clip to the raster and return this, so they chain
 * before encode(). A character without a glyph draws as '?'.
 */
package com.pelratro.ddzzs.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the stand-in for the app's own server (see StubServer): a small RGB raster with a
 * 5x7 block font and a tiny PNG encoder (java.util.zip only), used for the images the stub serves.
 * No java.awt, so it draws the same pixels on the plain JVM and inside Robolectric's sandbox.
 */
final class Png {
    private static final Map<Character, String[]> FONT = new HashMap<>();

    static {
        glyph('0', " ### ", "#   #", "#  ##", "# # #", "##  #", "#   #", " ### ");
        glyph('1', "  #  ", " ##  ", "  #  ", "  #  ", "  #  ", "  #  ", " ### ");
        glyph('2', " ### ", "#   #", "    #", "   # ", "  #  ", " #   ", "#####");
        glyph('3', "#####", "   # ", "  #  ", "   # ", "    #", "#   #", " ### ");
        glyph('4', "   # ", "  ## ", " # # ", "#  # ", "#####", "   # ", "   # ");
        glyph('5', "#####", "#    ", "#### ", "    #", "    #", "#   #", " ### ");
        glyph('6', "  ## ", " #   ", "#    ", "#### ", "#   #", "#   #", " ### ");
        glyph('7', "#####", "    #", "   # ", "  #  ", " #   ", " #   ", " #   ");
        glyph('8', " ### ", "#   #", "#   #", " ### ", "#   #", "#   #", " ### ");
        glyph('9', " ### ", "#   #", "#   #", " ####", "    #", "   # ", " ##  ");
        glyph('A', "  #  ", " # # ", "#   #", "#   #", "#####", "#   #", "#   #");
        glyph('B', "#### ", "#   #", "#   #", "#### ", "#   #", "#   #", "#### ");
        glyph('D', "#### ", "#   #", "#   #", "#   #", "#   #", "#   #", "#### ");
        glyph('G', " ### ", "#   #", "#    ", "# ###", "#   #", "#   #", " ####");
        glyph('H', "#   #", "#   #", "#   #", "#####", "#   #", "#   #", "#   #");
        glyph('J', "  ###", "   # ", "   # ", "   # ", "   # ", "#  # ", " ##  ");
        glyph('K', "#   #", "#  # ", "# #  ", "##   ", "# #  ", "#  # ", "#   #");
        glyph('L', "#    ", "#    ", "#    ", "#    ", "#    ", "#    ", "#####");
        glyph('P', "#### ", "#   #", "#   #", "#### ", "#    ", "#    ", "#    ");
        glyph('Q', " ### ", "#   #", "#   #", "#   #", "# # #", "#  # ", " ## #");
        glyph('S', " ####", "#    ", "#    ", " ### ", "    #", "    #", "#### ");
        glyph('T', "#####", "  #  ", "  #  ", "  #  ", "  #  ", "  #  ", "  #  ");
        glyph('W', "#   #", "#   #", "#   #", "# # #", "# # #", "## ##", "#   #");
        glyph('X', "#   #", "#   #", " # # ", "  #  ", " # # ", "#   #", "#   #");
        glyph('F', "#####", "#    ", "#    ", "#### ", "#    ", "#    ", "#    ");
        glyph('?', " ### ", "#   #", "    #", "   # ", "  #  ", "     ", "  #  ");
    }

    private static void glyph(char c, String... rows) {
        FONT.put(c, rows);
    }

    final int width;
    final int height;
    private final int[] rgb;

    Png(int width, int height, int background) {
        this.width = width;
        this.height = height;
        this.rgb = new int[width * height];
        Arrays.fill(rgb, background);
    }

    Png fill(int x, int y, int w, int h, int color) {
        for (int j = Math.max(0, y); j < Math.min(height, y + h); j++) {
            for (int i = Math.max(0, x); i < Math.min(width, x + w); i++) {
                rgb[j * width + i] = color;
            }
        }
        return this;
    }

    /** A frame of the given thickness along the edges. */
    Png border(int thickness, int color) {
        fill(0, 0, width, thickness, color);
        fill(0, height - thickness, width, thickness, color);
        fill(0, 0, thickness, height, color);
        fill(width - thickness, 0, thickness, height, color);
        return this;
    }

    /** Writes text with the 5x7 block font, each font dot a scale x scale square, 1 dot between letters. */
    Png text(String text, int x, int y, int scale, int color) {
        for (char c : text.toCharArray()) {
            String[] rows = FONT.getOrDefault(c, FONT.get('?'));
            for (int r = 0; r < rows.length; r++) {
                for (int col = 0; col < rows[r].length(); col++) {
                    if (rows[r].charAt(col) == '#') {
                        fill(x + col * scale, y + r * scale, scale, scale, color);
                    }
                }
            }
            x += 6 * scale;
        }
        return this;
    }

    static int textWidth(String text, int scale) {
        return text.length() * 6 * scale - scale;
    }

    byte[] encode() {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] line = new byte[1 + width * 3];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int c = rgb[y * width + x];
                        line[1 + x * 3] = (byte) (c >> 16);
                        line[2 + x * 3] = (byte) (c >> 8);
                        line[3 + x * 3] = (byte) c;
                    }
                    z.write(line);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(width);
            d.writeInt(height);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}

/*
 * Draws text, right-aligned numbers and clock times by copying cells out of one font sheet image
 * onto a Graphics that all instances share. Each glyph code indexes three static tables: the
 * cell's left edge, its top edge and its pixel width. Every cell is 17 pixels tall. The
 * constructor creates the string table, loads the sheet and one language's strings, then stores
 * the Graphics, so it must run before any draw method. Text lines are lists of glyph codes read
 * from a data resource, while numbers and times map characters and digits to codes arithmetically.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Stays null if the sheet fails to load. In that case drawText and drawNumber catch and print
     * each failed drawRegion, but drawTime has no catch.
     */
    private Image fontImage = null;
    /**
     * The sheet holds seven cells per row on a 20-pixel pitch, so the static block gives glyphX[c]
     * = (c % 7) * 20. First-column codes keep the default 0, and code 12, for example, gets 5 * 20
     * = 100.
     */
    private static short[] glyphX = new short[111];
    /**
     * Rows are 17 pixels apart, giving glyphY[c] = (c / 7) * 17. Code 12 gets 1 * 17 = 17, and the
     * last code, 110, lands in row 15 at 255.
     */
    private static short[] glyphY = new short[111];
    /**
     * Drawn width of each code. The draw methods advance by this width plus one pixel of spacing,
     * and drawNumber and drawTime rely on codes 2 to 11 being the digits 0 to 9.
     */
    private static byte[] glyphWidth;
    /**
     * Sixteen lines of glyph codes for the current language, shared by all instances. Each
     * constructor replaces the table and each loadLanguage refills its entries.
     */
    private static short[][] strings = null;
    /**
     * Target for all drawing, set last in the constructor and shared, so the most recently
     * constructed font decides where every instance draws.
     */
    private static Graphics graphics = null;

    static {
        glyphX[1] = 20;
        glyphX[2] = 40;
        glyphX[3] = 60;
        glyphX[4] = 80;
        glyphX[5] = 100;
        glyphX[6] = 120;
        glyphX[8] = 20;
        glyphX[9] = 40;
        glyphX[10] = 60;
        glyphX[11] = 80;
        glyphX[12] = 100;
        glyphX[13] = 120;
        glyphX[15] = 20;
        glyphX[16] = 40;
        glyphX[17] = 60;
        glyphX[18] = 80;
        glyphX[19] = 100;
        glyphX[20] = 120;
        glyphX[22] = 20;
        glyphX[23] = 40;
        glyphX[24] = 60;
        glyphX[25] = 80;
        glyphX[26] = 100;
        glyphX[27] = 120;
        glyphX[29] = 20;
        glyphX[30] = 40;
        glyphX[31] = 60;
        glyphX[32] = 80;
        glyphX[33] = 100;
        glyphX[34] = 120;
        glyphX[36] = 20;
        glyphX[37] = 40;
        glyphX[38] = 60;
        glyphX[39] = 80;
        glyphX[40] = 100;
        glyphX[41] = 120;
        glyphX[43] = 20;
        glyphX[44] = 40;
        glyphX[45] = 60;
        glyphX[46] = 80;
        glyphX[47] = 100;
        glyphX[48] = 120;
        glyphX[50] = 20;
        glyphX[51] = 40;
        glyphX[52] = 60;
        glyphX[53] = 80;
        glyphX[54] = 100;
        glyphX[55] = 120;
        glyphX[57] = 20;
        glyphX[58] = 40;
        glyphX[59] = 60;
        glyphX[60] = 80;
        glyphX[61] = 100;
        glyphX[62] = 120;
        glyphX[64] = 20;
        glyphX[65] = 40;
        glyphX[66] = 60;
        glyphX[67] = 80;
        glyphX[68] = 100;
        glyphX[69] = 120;
        glyphX[71] = 20;
        glyphX[72] = 40;
        glyphX[73] = 60;
        glyphX[74] = 80;
        glyphX[75] = 100;
        glyphX[76] = 120;
        glyphX[78] = 20;
        glyphX[79] = 40;
        glyphX[80] = 60;
        glyphX[81] = 80;
        glyphX[82] = 100;
        glyphX[83] = 120;
        glyphX[85] = 20;
        glyphX[86] = 40;
        glyphX[87] = 60;
        glyphX[88] = 80;
        glyphX[89] = 100;
        glyphX[90] = 120;
        glyphX[92] = 20;
        glyphX[93] = 40;
        glyphX[94] = 60;
        glyphX[95] = 80;
        glyphX[96] = 100;
        glyphX[97] = 120;
        glyphX[99] = 20;
        glyphX[100] = 40;
        glyphX[101] = 60;
        glyphX[102] = 80;
        glyphX[103] = 100;
        glyphX[104] = 120;
        glyphX[106] = 20;
        glyphX[107] = 40;
        glyphX[108] = 60;
        glyphX[109] = 80;
        glyphX[110] = 100;

        // Row 0 (codes 0 to 6) keeps the default y of 0, and each following block of seven codes
        // sits one row lower.
        glyphY[7] = 17;
        glyphY[8] = 17;
        glyphY[9] = 17;
        glyphY[10] = 17;
        glyphY[11] = 17;
        glyphY[12] = 17;
        glyphY[13] = 17;

        glyphY[14] = 34;
        glyphY[15] = 34;
        glyphY[16] = 34;
        glyphY[17] = 34;
        glyphY[18] = 34;
        glyphY[19] = 34;
        glyphY[20] = 34;

        glyphY[21] = 51;
        glyphY[22] = 51;
        glyphY[23] = 51;
        glyphY[24] = 51;
        glyphY[25] = 51;
        glyphY[26] = 51;
        glyphY[27] = 51;

        glyphY[28] = 68;
        glyphY[29] = 68;
        glyphY[30] = 68;
        glyphY[31] = 68;
        glyphY[32] = 68;
        glyphY[33] = 68;
        glyphY[34] = 68;

        glyphY[35] = 85;
        glyphY[36] = 85;
        glyphY[37] = 85;
        glyphY[38] = 85;
        glyphY[39] = 85;
        glyphY[40] = 85;
        glyphY[41] = 85;

        glyphY[42] = 102;
        glyphY[43] = 102;
        glyphY[44] = 102;
        glyphY[45] = 102;
        glyphY[46] = 102;
        glyphY[47] = 102;
        glyphY[48] = 102;

        glyphY[49] = 119;
        glyphY[50] = 119;
        glyphY[51] = 119;
        glyphY[52] = 119;
        glyphY[53] = 119;
        glyphY[54] = 119;
        glyphY[55] = 119;

        glyphY[56] = 136;
        glyphY[57] = 136;
        glyphY[58] = 136;
        glyphY[59] = 136;
        glyphY[60] = 136;
        glyphY[61] = 136;
        glyphY[62] = 136;

        glyphY[63] = 153;
        glyphY[64] = 153;
        glyphY[65] = 153;
        glyphY[66] = 153;
        glyphY[67] = 153;
        glyphY[68] = 153;
        glyphY[69] = 153;

        glyphY[70] = 170;
        glyphY[71] = 170;
        glyphY[72] = 170;
        glyphY[73] = 170;
        glyphY[74] = 170;
        glyphY[75] = 170;
        glyphY[76] = 170;

        glyphY[77] = 187;
        glyphY[78] = 187;
        glyphY[79] = 187;
        glyphY[80] = 187;
        glyphY[81] = 187;
        glyphY[82] = 187;
        glyphY[83] = 187;

        glyphY[84] = 204;
        glyphY[85] = 204;
        glyphY[86] = 204;
        glyphY[87] = 204;
        glyphY[88] = 204;
        glyphY[89] = 204;
        glyphY[90] = 204;

        glyphY[91] = 221;
        glyphY[92] = 221;
        glyphY[93] = 221;
        glyphY[94] = 221;
        glyphY[95] = 221;
        glyphY[96] = 221;
        glyphY[97] = 221;

        glyphY[98] = 238;
        glyphY[99] = 238;
        glyphY[100] = 238;
        glyphY[101] = 238;
        glyphY[102] = 238;
        glyphY[103] = 238;
        glyphY[104] = 238;

        glyphY[105] = 255;
        glyphY[106] = 255;
        glyphY[107] = 255;
        glyphY[108] = 255;
        glyphY[109] = 255;
        glyphY[110] = 255;

        // Indexed by glyph code like glyphX and glyphY. Index 12 is the narrow 4-pixel separator
        // that drawTime draws between minutes and seconds.
        glyphWidth = new byte[]{3, 3, 9, 7, 9, 9, 9, 9, 9, 9, 9, 9, 4, 13, 11, 12, 14, 11, 10, 13, 14, 6, 6, 12, 11, 16, 15, 13, 10, 13, 12, 8, 13, 14, 13, 17, 13, 12, 11, 8, 9, 9, 9, 8, 7, 9, 11, 5, 5, 11, 6, 16, 11, 8, 10, 9, 8, 7, 7, 11, 10, 14, 10, 10, 9, 5, 13, 13, 13, 13, 12, 11, 11, 11, 11, 6, 6, 6, 6, 15, 13, 13, 13, 14, 14, 14, 14, 11, 8, 8, 8, 8, 9, 8, 8, 8, 8, 6, 5, 6, 6, 11, 8, 8, 8, 8, 11, 11, 11, 11, 10};
        BitmapFont.strings = null;
        graphics = null;
    }

    /**
     * Allocates the shared sixteen-entry table before loading so loadLanguage has somewhere to
     * store lines. A failed image load is printed and construction carries on.
     */
    public BitmapFont(Graphics graphics) {
        strings = new short[16][];
        try {
            fontImage = Image.createImage("/7s_headingFont.png");
        } catch (Exception exception) {
            System.out.println("ImageFont loading" + exception);
        }
        // A stored language of 0 and one of 1 both load index 0, and higher values shift down by
        // one, so 3 loads index 2.
        if (Records.language == 0) {
            loadLanguage(0);
        } else {
            this.loadLanguage(Records.language - 1);
        }
        BitmapFont.graphics = graphics;
    }

    /**
     * Fills the shared string table from one of five per-language resources chosen by index 0 to
     * 4. The table must already exist, which the constructor ensures.
     */
    public final void loadLanguage(int language) {
        InputStream file = null;
        try {
            // Any index outside 0 to 4 leaves the stream null, so the first read throws and the
            // catch below prints it, leaving the table as it was.
            switch (language) {
                case 0:
                    file = this.getClass().getResourceAsStream("/7s_En_Head.dat");
                    break;
                case 1:
                    file = this.getClass().getResourceAsStream("7s_De_Head.dat");
                    break;
                case 2:
                    file = this.getClass().getResourceAsStream("7s_Fr_Head.dat");
                    break;
                case 3:
                    file = this.getClass().getResourceAsStream("7s_It_Head.dat");
                    break;
                case 4:
                    file = this.getClass().getResourceAsStream("7s_Esp_Head.dat");
                    break;
            }
            DataInputStream stream = new DataInputStream(file);

            // Scratch buffer for one line, so a line may hold at most 35 codes before its
            // terminator. A longer one throws out of the loop, and the remaining lines stay
            // unloaded.
            short[] code = new short[35];

            // each of the 16 strings is a list of glyph codes terminated by -1
            for (int j, i = 0; i < 16; i++) {
                short c;
                // readShort returns signed big-endian shorts, so the terminator is written with a
                // cast to short to match what it returns.
                for (j = 0; (c = stream.readShort()) != (short) 0xFFFF; ++j) {
                    code[j] = c;
                }
                // Copies exactly j codes, so each line's length is its glyph count, which drawText
                // uses as its loop bound. An empty line gives a zero-length array.
                BitmapFont.strings[i] = new short[j];
                System.arraycopy(code, 0, strings[i], 0, j);
            }
            stream.close();
        } catch (Exception exception) {
            System.out.println("loading strings error");
            exception.printStackTrace();
        }
    }

    /**
     * Draws stored line `line` (0 to 15) left to right from x, with y as the top of the 17-pixel
     * cells. Each glyph advances x by its width plus one, so codes of widths 9 and 7 span 9 + 1 +
     * 7 + 1 = 18 pixels.
     */
    public final void drawText(int line, int x, int y) {
        for (int index = 0; index < strings[line].length; ++index) {
            short code = strings[line][index];
            try {
                // A failed draw is printed and skipped while x still advances, so later glyphs
                // keep their place.
                graphics.drawRegion(fontImage, glyphX[code], glyphY[code], glyphWidth[code], 17, 0, x, y, 0);
            } catch (Exception exception) {
                System.out.println("drawRegion   " + exception);
            }
            x += glyphWidth[code] + 1;
        }
    }

    /**
     * Treats x as the right edge and draws digits from last to first, moving left before each one.
     */
    public final void drawNumber(int value, int x, int y) {
        // The leading space makes index 0 a placeholder the loop stops before. Characters map to
        // codes by subtracting 46, so '0' (48) becomes code 2.
        String text = " " + value;
        for (int index = text.length() - 1; index > 0; --index) {
            int code = text.charAt(index) - 46;
            // For 42 the text is " 42". '2' is code 4 of width 9, so x moves 10 left and it is
            // drawn there. Then '4' (code 6, width 9) goes 10 further, 20 pixels in all.
            x -= glyphWidth[code] + 1;
            try {
                graphics.drawRegion(fontImage, glyphX[code], glyphY[code], glyphWidth[code], 17, 0, x, y, 0);
            } catch (Exception exception) {
                System.out.println("drawRegion   " + exception);
            }
        }
    }

    /**
     * Draws a millisecond count as minutes and seconds ending at x. Each digit takes a fixed
     * 10-pixel step and the separator 5, rather than glyph widths, and minutes above 99 show only
     * their last two digits.
     */
    public final void drawTime(int time, int x, int y) {
        // For 125000 ms, seconds = 125 and minutes = 2, and seconds then becomes 5. The digits 5
        // and 0, the separator, then 2 and 0 are drawn at x-10, x-20, x-25, x-35 and x-45.
        int seconds = time / 1000;
        int minutes = seconds / 60;
        seconds %= 60;
        int index = seconds % 10;
        index += 2;
        x -= 10;
        graphics.drawRegion(fontImage, glyphX[index], glyphY[index], glyphWidth[index], 17, 0, x, y, 0);
        {
            index = seconds / 10;
            index %= 10;
            index += 2;
            x -= 10;
            graphics.drawRegion(fontImage, glyphX[index], glyphY[index], glyphWidth[index], 17, 0, x, y, 0);
        }
        x -= 5;
        // Under drawNumber's char-minus-46 mapping, code 12 is ':'.
        index = 12;
        graphics.drawRegion(fontImage, glyphX[index], glyphY[index], glyphWidth[index], 17, 0, x, y, 0);
        {
            index = minutes % 10;
            index += 2;
            x -= 10;
            graphics.drawRegion(fontImage, glyphX[index], glyphY[index], glyphWidth[index], 17, 0, x, y, 0);
        }
        {
            index = minutes / 10;
            index %= 10;
            index += 2;
            x -= 10;
            graphics.drawRegion(fontImage, glyphX[index], glyphY[index], glyphWidth[index], 17, 0, x, y, 0);
        }
    }
}

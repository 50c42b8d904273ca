import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {

   
	private Image fontImage=null;
	private short glyphX[], glyphY[];
	private byte glyphWidth[];
	private static short lines[][] = null;
	private static short largeLines [][]=null;
	private  int charHeight;
	private Graphics graphics = null;
	private int fontVariant=1;
        
        private int lineCount=0;
        
        
	private Random random;

	public ImageFont(Graphics graphics2, String file, int fontVar) {
                
             
		
		fontVariant=fontVar;

		if (fontVariant == 1) {
			//the positions of each character on the font image
			glyphX = new short[]{
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60};
			glyphY = new short[]{
				0, 0, 0, 0, 0, 0, 0, 
				17, 17, 17, 17, 17, 17, 17, 
				34, 34, 34, 34, 34, 34, 34, 
				51, 51, 51, 51, 51, 51, 51, 
				68, 68, 68, 68, 68, 68, 68, 
				85, 85, 85, 85, 85, 85, 85, 
				102, 102, 102, 102, 102, 102, 102, 
				119, 119, 119, 119, 119, 119, 119, 
				136, 136, 136, 136, 136, 136, 136, 
				153, 153, 153, 153, 153, 153, 153, 
				170, 170, 170, 170, 170, 170, 170, 
				187, 187, 187, 187, 187, 187, 187, 
				204, 204, 204, 204, 204, 204, 204, 
				221, 221, 221, 221, 221, 221, 221, 
				238, 238, 238, 238, 238, 238, 238, 
				255, 255, 255, 255, 255, 255, 255, 
				272, 272, 272, 272, 272, 272, 272, 
				289, 289, 289, 289, 289, 289, 289, 
				306, 306, 306, 306, 306, 306, 306, 
				323, 323, 323, 323, 323, 323, 323, 
				340, 340, 340, 340};

			glyphWidth = new byte[]{3, 3, 5, 11, 11, 13, 11, 3, 5, 5, 7, 9, 3, 6, 3, 7, 11, 8, 10, 9, 11, 10, 11, 10, 10, 10, 3, 3, 9, 10, 9, 10, 13, 11, 10, 9, 10, 9, 9, 10, 9, 3, 8, 9, 8, 12, 10, 11, 10, 11, 10, 10, 9, 9, 11, 15, 10, 9, 9, 5, 7, 5, 8, 5, 8, 8, 8, 8, 8, 7, 8, 8, 3, 5, 8, 3, 11, 8, 9, 8, 8, 7, 8, 7, 8, 9, 13, 9, 8, 7, 6, 3, 6, 11, 11, 10, 11, 11, 11, 11, 9, 9, 9, 9, 9, 5, 5, 5, 6, 10, 11, 11, 11, 11, 9, 9, 9, 9, 9, 10, 8, 8, 8, 8, 7, 8, 8, 8, 8, 5, 5, 5, 5, 8, 9, 9, 9, 9, 8, 8, 8, 8, 8, 3};

                        lineCount=129;
                        lines = new short[lineCount][];
			

			charHeight = 17;
			//widen every glyph by one pixel
			for (int i = 0; i < glyphWidth.length; i++) {
				glyphWidth[i] = (byte) (glyphWidth[i] + 1);
                                
				if (i == 2 || i == 41 || i == 72 || i == 75 || i == 87 || i == 85) {
					glyphWidth[i] = (byte) (glyphWidth[i] + 1);//some glyphs get one more pixel
                                }
			}
		} else if (fontVariant == 2) {
			//the positions of each character on the font image
			glyphX = new short[]{
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40, 60, 80, 100, 120, 0, 20, 40, 60, 80, 100, 120, 
				0, 20, 40};
			glyphY = new short[]{
				0, 0, 0, 0, 0, 0, 0, 
				20, 20, 20, 20, 20, 20, 20, 
				40, 40, 40, 40, 40, 40, 40, 
				60, 60, 60, 60, 60, 60, 60, 
				80, 80, 80, 80, 80, 80, 80, 
				100, 100, 100, 100, 100, 100, 100, 
				120, 120, 120, 120, 120, 120, 120, 
				140, 140, 140, 140, 140, 140, 140, 
				160, 160, 160, 160, 160, 160, 160, 
				180, 180, 180, 180, 180, 180, 180, 
				200, 200, 200, 200, 200, 200, 200, 
				220, 220, 220, 220, 220, 220, 220, 
				240, 240, 240, 240, 240, 240, 240, 
				260, 260, 260, 260, 260, 260, 260, 
				280, 280, 280, 280, 280, 280, 280, 
				300, 300, 300, 300, 300, 300, 300, 
				320, 320, 320, 320, 320, 320, 320, 
				340, 340, 340, 340, 340, 340, 340, 
				360, 360, 360, 360, 360, 360, 360, 
				380, 380, 380, 380, 380, 380, 380, 
				400, 400, 400};
			
			glyphWidth = new byte[]{3, 6, 8, 15, 15, 17, 15, 6, 8, 7, 10, 14, 6, 9, 6, 10, 15, 6, 13, 13, 15, 14, 15, 14, 14, 14, 6, 6, 13, 13, 13, 14, 18, 15, 14, 13, 14, 13, 13, 14, 13, 6, 11, 13, 11, 16, 13, 15, 14, 15, 14, 14, 12, 13, 15, 21, 14, 14, 13, 8, 10, 8, 12, 12, 12, 11, 12, 11, 10, 12, 11, 6, 8, 12, 6, 16, 11, 12, 12, 12, 10, 12, 10, 11, 13, 17, 12, 11, 11, 9, 6, 9, 15, 15, 14, 15, 15, 15, 15, 13, 13, 13, 13, 13, 7, 8, 8, 8, 13, 15, 15, 15, 13, 13, 13, 13, 14, 13, 12, 12, 12, 12, 11, 11, 11, 11, 11, 7, 7, 8, 8, 11, 12, 12, 12, 12, 11, 11, 11, 11, 11, 11, 9};

                        lineCount=17;
			largeLines = new short[lineCount][];
			
			charHeight = 19;
			
		}
		random = new Random();
		try {
			fontImage = Image.createImage("/" + file + ".png");
		} catch (Exception e) {
			System.out.println("ImageFont loading" + e);
		}

		if (Records.language == 0) {
			loadLanguage(0);
		} else {
			loadLanguage(Records.language - 1);
		}
		graphics = graphics2;
	}

	/**
	 *Loads the strings of the given language into the lines array of the current font variant
	 *0 English
	 *1 German
	 *2 French
	 *3 Italian
	 *4 Espanol- Spanish
	 *
	 *The data files hold the character indices as shorts.
	 *
	 *The value -1 ends each string
	 *and 300 marks the end of a line
	 */
	public final void loadLanguage(int language) {


		try {
			InputStream is = null;
			if (fontVariant == 1) {
				switch (language) {
					case 0:
						is = getClass().getResourceAsStream("/7s_En.dat");
						break;
					case 1:
						is = getClass().getResourceAsStream("/7s_De.dat");
						break;
					case 2:
						is = getClass().getResourceAsStream("/7s_Fr.dat");
						break;
					case 3:
						is = getClass().getResourceAsStream("/7s_It.dat");
						break;
					case 4:
						is = getClass().getResourceAsStream("/7s_Esp.dat");
						break;
					default:
						break;
				}

			} else if (fontVariant == 2) {
			
				switch (language) {
					case 0:
						is = getClass().getResourceAsStream("/7s_En_Big.dat");
						break;
					case 1:
						is = getClass().getResourceAsStream("/7s_De_Big.dat");
						break;
					case 2:
						is = getClass().getResourceAsStream("/7s_Fr_Big.dat");
						break;
					case 3:
						is = getClass().getResourceAsStream("/7s_It_Big.dat");
						break;
					case 4:
						is = getClass().getResourceAsStream("/7s_Esp_Big.dat");
						break;
					default:
						break;
				}
			}


			DataInputStream dis = new DataInputStream(is);
			short glyph;
			short tmp[] = new short[900];
			int count;
			if (fontVariant == 1) {
				for (int i = 0; i < lineCount; i++) {
					count = 0;
					
					while ((glyph = dis.readShort()) != -1) 
					{
						tmp[count] = glyph;
						count++;
					}

					lines[i] = new short[count];
					System.arraycopy(tmp, 0, lines[i], 0, count);
				}
			}
                         if (fontVariant == 2) {
				for (int i = 0; i < lineCount; i++) {
					count = 0;
					while ((glyph = dis.readShort()) != -1) //Load the dat into a buffer
					{						
						tmp[count] = glyph;
						count++;
					}

					
					//Copy the buffer to the lines array
					largeLines[i] = new short[count];
					System.arraycopy(tmp, 0, largeLines[i], 0, count);
				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("loading strings error");
			e.printStackTrace();
		}

	}

	/**
	 *Draws a string, wrapping words back to x = 5
	 *@param line index of the lines array of the font variant
	 *@param x
	 *@param y
	 */
	public final void drawText(int line, int x, int y) {

            short tmp[][] = null;
            if (fontVariant == 1) {
                tmp = lines;
            }
            if (fontVariant == 2) {
                tmp = largeLines;
            }

            for (int i = 0; i < tmp[line].length; i++) {
		short letter = tmp[line][i];

                try {
                    graphics.drawRegion(fontImage, glyphX[letter], glyphY[letter], glyphWidth[letter], charHeight, 0, x, y, 0);
                } catch (Exception e) {
                    System.out.println("drawRegion   " + e);
                }

				
                x += glyphWidth[letter] + 1;

                if (letter == 0 && !fitsOnLine(line, i + 1, x)) {
                    x = 5;
                    y = y + charHeight;
                }
            }
	}

	/**
	 *Draws a string, wrapping words back to x2
	 *@param line index of the lines array ImageFont.lines[line]
	 *@param x
	 *@param y
	 *@param x2 x position of wrapped lines
	 */
	public final void drawLineWrapped(int line, int x, int y,int x2) {

		short tmp[][] = null;
		if (fontVariant == 1) {
			tmp = lines;
		}
		if (fontVariant == 2) {
			tmp = largeLines;
		}

		for (int z = 0; z < tmp[line].length; z++) {
			short letter = tmp[line][z];

			try {
				graphics.drawRegion(fontImage, glyphX[letter], glyphY[letter], glyphWidth[letter], charHeight, 0, x, y, 0);

			} catch (Exception e) {
				System.out.println("drawRegion   " + e);
			}
			x += glyphWidth[letter] + 1;
			if (letter == 0) {
				if (!fitsOnLine(line, z + 1, x)) {
					y += charHeight;
					x = x2;
				}
			}
		}
	}
	
	
	

	/**
	 *Draws a string as a text block, wrapping words that do not fit.
	 *The char index 300 starts a new line with extra spacing, 301 moves x to x3.
	 *@param line index of the lines array of the font variant
	 *@param x
	 *@param y
	 *@param y2 bottom limit
	 *@param x2 unused
	 *@param x3 x position for the 301 index
	 *@return false if the text ran past the bottom limit
	 */
	public final boolean drawTextBlock(int line, int x, int y, int y2, int x2, int x3) {

		short tmp[][] = null;
		if (fontVariant == 1) {
			tmp = lines;
		}
		if (fontVariant == 2) {
			tmp = largeLines;
		}
		int startX  = x;

		for (int i = 0; i < tmp[line].length; i++) {
			short letter = tmp[line][i];

			if (letter == 300) //If the char index is 300 jump to next y line
			{
				x = startX ;
				y += (10+charHeight);
				if (y2 - 10 < y) {
					return false;
				}
			} else if (letter == 301) {// If the char index is 301 jump to x3
				x = x3;
			} else {

				graphics.drawRegion(fontImage, glyphX[letter], glyphY[letter], glyphWidth[letter], charHeight, 0, x, y, 0);

				x += glyphWidth[letter] + 1;
				if (letter == 0) {
					if (!fitsOnLine(line, i + 1, x)) {
						x = startX ;
						y += charHeight;
						if (y2 - 10 < y) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	

	/**
	 *Draws a string as a text block, skipping the first pageNo lines.
	 *The char index 300 starts a new line, words that do not fit are wrapped.
	 *@param line index of the lines array ImageFont.lines[line]
	 *@param x
	 *@param y
	 *@param y2 bottom limit
	 *@param pageNo number of lines to skip
	 *@return false if the text ran past the bottom limit
	 */
	public final boolean drawTextPaged(int line, int x, int y, int y2, int pageNo) {

		short tmp[][] = null;
		if (fontVariant == 1) {
			tmp = lines;
		}
		if (fontVariant == 2) {
			tmp = largeLines;
		}

		int i = 0;
		int startX = x;


		if (pageNo > 0) {


			for (i = 0; i < tmp[line].length; i++) {
				short letter = tmp[line][i];

				if (letter == 300) //If the char index is 300 jump to next 

				{

					x = startX;

					if (--pageNo <= 0) {

						i++;

						break;
					}
				} else if (letter == 301) //301 takes no space while skipping
				{
				} else {
					x += glyphWidth[letter] + 1;
					if (letter == 0) {
						if (!fitsOnLine(line, i + 1, x)) {
							x = startX;

							if (--pageNo <= 0) {

								i++;
								break;
							}

						}
					}
				}
			}
		}


		for (; i < tmp[line].length; i++) {

			short letter = tmp[line][i];

			if (letter == 300) //If the char index is 300 jump to next
			{

				x = startX;
				y += charHeight;
				if (y2 - 10 < y) {
					return false;
				}
			} else if (letter == 301) {
				x = startX;
			} else {

				graphics.drawRegion(fontImage, glyphX[letter], glyphY[letter], glyphWidth[letter], charHeight, 0, x, y, 0);

				x += glyphWidth[letter] + 1;
				if (letter == 0) {
					if (!fitsOnLine(line, i + 1, x)) {
						x = startX;
						y += charHeight;
						if (y2 < y) {

							return false;
						}
					}
				}
			}
		}


		return true;
	}

	/**
	 *Helper method for the wrapping draw methods
	 *Determines whether the word can fit on current x position
	 */
	private final boolean fitsOnLine(int line, int index, int x) {
		short tmp[][] = null;
		if (fontVariant == 1) {
			tmp = lines;
		}
		if (fontVariant == 2) {
			tmp = largeLines;
		}
		for (int z = index; z < tmp[line].length; z++) {
			if (tmp[line][z] == 0 || tmp[line][z] == 300 || tmp[line][z] == 301) //The end of word, the end of line or a column mark
			{

				break;
			}
			x += glyphWidth[tmp[line][z]] + 1;
		}
		if (x < (Game.screenWidth - 10)) //keep a margin of 10
		{
			return true;
		}
		return false;
	}
	/**Returns the width of the line sepecified
	 * 
	 * @param line Index of the lines array
	 * @return Width of the line
	 */
	public final int getLineWidth(int line) {
		int width = 0;
                short tmp[][] = null;
                if (fontVariant == 1) {
                    tmp = lines;
                }
                if (fontVariant == 2) {
                    tmp = largeLines;
                }
		for (int i = tmp[line].length - 1; i >= 0; i--) {
			width += glyphWidth[tmp[line][i]] + 1;
		}
		return width;
	}

	/**
	 *Draws a number on the screen, right aligned to x
	 *@param number
	 *@param x
	 *@param y
	 */
	public final void drawNumber(int number, int x, int y) {
		String str = " " + number;
		for (int i = str.length() - 1; i > 0; i--) {
			int glyph = str.charAt(i) - 32;
			x -= glyphWidth[glyph] + 1; //offset
			try {
				graphics.drawRegion(fontImage, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], charHeight, 0, x, y, 0);
			} catch (Exception e) {
				System.out.println("drawRegion   " + e);
			}
		}
	}

	/**Determine area needed to print text block
	 * 
	 * @param line Index of lines array
	 * @param xStart Start point of the text block
	 * @return Height of the text block required
	 */
	public final int getBlockHeight(int line, int xStart) {
		short tmp[][] = null;
		if (fontVariant == 1) {
			tmp = lines;
		}
		if (fontVariant == 2) {
			tmp = largeLines;
		}

		int x = xStart;
		int h = charHeight;

		for (int i = 0; i < tmp[line].length; i++) {
			short glyph = tmp[line][i];

			if (glyph == 300) //If the char index is 300 jump to next
			{
				x = xStart;
				h += charHeight;
			} else if (glyph != 301) {
				x += glyphWidth[glyph] + 1;
				if (glyph == 0) {
					if (!fitsOnLine(line, i + 1, x)) {
						x = xStart;
						h += charHeight;
					}
				}
			}
		}
		return h;

	}

	/**Draws the time on the screen
	 * 
	 * @param time Time in ms
	 * @param x x position
	 * @param y y position
	 */
	public final void drawTime(int time, int x, int y) {
		int seconds = time / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		int secondsIndex1 = 16 + seconds % 10;
		int secondsIndex2 = seconds / 10;



		//drawing seconds


		x = x - 10;
		graphics.drawRegion(fontImage, glyphX[secondsIndex1], glyphY[secondsIndex1], glyphWidth[secondsIndex1], 16, 0, x, y, 0);

		secondsIndex2 = 16 + secondsIndex2 % 10;
		x = x - 10;

		graphics.drawRegion(fontImage, glyphX[secondsIndex2], glyphY[secondsIndex2], glyphWidth[secondsIndex2], 16, 0, x, y, 0);
		x = x - 5;
		graphics.drawRegion(fontImage, glyphX[26], glyphY[26], glyphWidth[26], 16, 0, x, y, 0);


		int minutesIndex1 = 16 + minutes % 10;
		int minutesIndex2 = minutes / 10;

		//drawing minutes
		x = x - 10;
		graphics.drawRegion(fontImage, glyphX[minutesIndex1], glyphY[minutesIndex1], glyphWidth[minutesIndex1], 16, 0, x, y, 0);
		minutesIndex2 = 16 + minutesIndex2 % 10;
		x = x - 10;
		graphics.drawRegion(fontImage, glyphX[minutesIndex2], glyphY[minutesIndex2], glyphWidth[minutesIndex2], 16, 0, x, y, 0);



	}

	public final void drawLineNoWrap(int line, int x, int y) {


		short tmp[][] = null;
		if (fontVariant == 1) {
			tmp = lines;
		}
		if (fontVariant == 2) {
			tmp = largeLines;
		}

		for (int z = 0; z < tmp[line].length; z++)
		{
			short letter = tmp[line][z];

			try {
				graphics.drawRegion(fontImage, glyphX[letter], glyphY[letter], glyphWidth[letter], charHeight, 0, x, y, 0);

			} catch (Exception e) {
				System.out.println("drawRegion   " + e);
			}
			x += glyphWidth[letter] + 1;

		}

	}
	
	public final void drawJittered(int line, int x, int y) 
	{

		short tmp[][] = null;
		if (fontVariant == 1) {
			tmp = lines;
		}
		if (fontVariant == 2) {
			tmp = largeLines;
		}

		for (int z = 0; z < tmp[line].length; z++)
		{
			short letter = tmp[line][z];

			try {
				graphics.drawRegion(fontImage, glyphX[letter], glyphY[letter], glyphWidth[letter], charHeight, 0, x, y+ random.nextInt(2) - random.nextInt(2), 0);

			} catch (Exception e) {
				System.out.println(e);
			}
			x += glyphWidth[letter] + 1;

		}

	}
}

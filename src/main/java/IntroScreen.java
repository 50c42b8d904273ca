/*
 * Runs the startup sequence: language choice, sound choice, two timed splash images and a blinking
 * poster, then switches to screen 1. Each stage change is a handshake. Input sets pendingStage and
 * usually starts a TileSlider slide-out. update steps that slide until it ends, then applies
 * pendingStage by setting up that stage's tiles and starting a slide-in. draw reads the same
 * stage, selection and TileSlider positions, so the tiles, the highlight and the spinning tyre
 * marker follow the animation. stage is static, so its value is shared by every instance.
 */
import javax.microedition.lcdui.Image;

public final class IntroScreen extends GameScreen {
	    /**
	     * elapsedMs times the splash stages and runs only while no tiles are shown. waitMs drives
	     * the tyre spin while tiles are shown. tyreSlots holds the value passed to the font for
	     * each tile.
	     */
	    private int elapsedMs = 0, waitMs= 0,
	    			tyreTransform = 0, tyreSlots[];		
		private Image mobiImage = null, logoImage = null,
	    			  posterImage = null, tyreImage = null;
		private int posterTimer = 0;
		private static int stage = 0;
		/**
		 * selected is the highlighted tile row. pendingStage is -1 when nothing is waiting;
		 * otherwise it is the stage to enter once the current slide has finished.
		 */
		private int selected = 0, pendingStage = 0;	
	
    public IntroScreen() {
    	// The arrays are sized 5, the largest tile count any stage sets, because TileSlider writes
    	// into them without allocating.
    	TileSlider.xPos = new int[5]; TileSlider.yPos = new int[5];
    	TileSlider.targetX = new int[5]; TileSlider.speeds = new int[5];

    	tyreSlots = new int[5]; TileSlider.animating = false;
    	waitMs = tyreTransform = 0;
    	try {
    		tyreImage = Image.createImage("/7s_Tyre.png");
            mobiImage = Image.createImage("/7s_Mobi3D.png"); 
            logoImage = Image.createImage("/7s_Logo.png");
            posterImage = Image.createImage("/7s_poster.png");           
            
            // A language saved from earlier skips stage 0, so the intro opens on the sound choice.
            if(Records.language > 0) {pendingStage = 1;}               
        } catch (Exception e) { System.out.println("Image Drawing Problem  :\t"+e);	}
        lastTimeMs = System.currentTimeMillis();
    }

    public final void update() {
    	// While a slide runs, no input or timer is handled, so a new stage is applied only after
    	// the old tiles have left the screen.
    	if (TileSlider.animating) {TileSlider.stepSlide(); 
    	return;
        }

        if (pendingStage != -1) {
            switch (pendingStage) {
                case (0): 
                    // The five language tiles get the values 11 to 15, one for each row that
                    // selected can reach (0 to 4).
                    for (int i = 0; i < 5; i++) {
                        tyreSlots[i] = i + 11;
                    } 
                    TileSlider.count = 5; 
                    TileSlider.startSlide(-1); break;
                case (1): 
                	// The sound stage shows a single tile.
                	tyreSlots[0] = 54; 
                    TileSlider.count = 1;
                    TileSlider.startSlide(-1); break;
                case (2): case (3): 
                // The splash stages have no tiles; count 0 is what lets elapsedMs accumulate
                // below.
                case (4): TileSlider.count = 0; break;      
            }
            // Each stage opens on its first row. The return means the new stage gets no input in
            // the frame it starts.
            selected = 0; stage = pendingStage; pendingStage = -1;
            return;

        } else {
            // With tiles shown, waitMs advances the tyre animation and elapsedMs is held at 0, so
            // splash timing always starts fresh.
            if (TileSlider.count == 0) { elapsedMs += frameTimeMs;
            } else {waitMs += frameTimeMs; elapsedMs = tyreTransform = 0;}
        }
        switch (stage) {
            case (0): 	// ── LANGUAGE SELECTION ────────────────────────────── 
            	// Bits 1 and 2 move the selection up and down with wrap-around: up from row 0 goes
            	// to row 4.
            	if ((Input.keys & 1) != 0) {selected--;
	                            if (selected < 0) selected = 4;
                } else if ((Input.keys & 2) != 0) { selected++;
	                            if (selected > 4) selected = 0;
                }
                if ((Input.keys & 0x10) != 0 
                		|| (Input.keys & 0x40) != 0) { 
                		// The language is stored as selected + 1, so 0 means none was chosen; the
                		// constructor tests this with > 0.
                		Records.language = selected + 1; 
                                  textFont.loadLanguage(selected);
                                  headingFont.loadLanguage(selected);
                                  bannerFont.loadLanguage(selected);

                                  // The tiles slide out first; stage 1 is applied by update once
                                  // the slide ends.
                                  pendingStage = 1; TileSlider.startSlide(1);
                } break;
            case (1): 	//SOUND SELECTION
            	if ((Input.keys & 0x10) != 0
                		|| (Input.keys & 0x40) != 0) {
                	// The 0x10 and 0x40 keys turn sound on and 0x20 turns it off; both then leave
                	// through a slide-out.
                	SoundSettings.soundOn = true;
                    pendingStage = 2;
                    TileSlider.startSlide(1); 
                } else if ((Input.keys & 0x20) != 0) {
                	SoundSettings.soundOn = false;
                    pendingStage = 2; 
                    TileSlider.startSlide(1);
                } break;
            case (2): //SHOW MOBI
            	// A splash ends once summed frame time passes 3000 ms; at 50 ms frames, that
            	// happens on the 61st frame.
            	if (elapsedMs > 3000) { elapsedMs = 0;
                                    pendingStage = 3;} break;
            case (3): //SHOW LOGO
            	if (elapsedMs > 3000) { elapsedMs = 0; pendingStage = 4;} break;
            case (4): //SHOW THE POSTER
            	// Any key at all leaves the poster.
            	if (Input.keys != 0) { elapsedMs = 0; 
                	Game.screenManager.switchTo(1);                                  
                            }
        }
    }

    public final void endFrame() {
        // The 3D target is bound, cleared to the background and released again, so each frame
        // starts from a cleared surface.
        graphics3D.bindTarget(graphics); 
        graphics3D.clear(background); 
        graphics3D.releaseTarget();
    }

    public final void draw() {

        switch (stage) {
            case (0): case(1): //LANGUAGE SELECTION AND SOUND OPTION
            	graphics.setColor(0x362F2D); 
                graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);             
                if (TileSlider.count > 0) {

                    for (int i = 0; i < TileSlider.count; i++) {
                        if (selected == i ) {
                            // The selected row is drawn with highlightFont and the other rows with
                            // textFont.
                            highlightFont.drawText(tyreSlots[i], TileSlider.xPos[i], TileSlider.yPos[i]);
                        } else {
                            textFont.drawText(tyreSlots[i], TileSlider.xPos[i], TileSlider.yPos[i]);
                        }
                    }
                }               
                // waitMs from 0 to 99 gives transform 0, 100 to 199 gives 5, 200 to 299 gives 3,
                // and 300 or more gives 6 and restarts. As MIDP Sprite transforms these are none,
                // 90, 180 and 270 degrees, so the tyre turns a quarter every 100 ms.
                if ((waitMs / 100) == 0) {
                	tyreTransform = 0;               
                } else if ((waitMs / 100) == 1)	{tyreTransform = 5;		
                } else if ((waitMs / 100) == 2)	{tyreTransform = 3;
                } else if ((waitMs / 100) >= 3)	{waitMs = 0; tyreTransform = 6;}                
                // The marker is drawn only once the tiles have settled, at x 0 on the row of the
                // selected tile.
                if (pendingStage == -1 && !TileSlider.animating) {
                	graphics.drawRegion(tyreImage, 0, 0, 16, 16, tyreTransform, 0, TileSlider.yPos[selected],0);
                }            
                break;
            case (2): // SHOW MOBI SPLASH 3D
            				    	
            	graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                // Images are centred by subtracting half the image size from half the screen size;
                // a 100-pixel-wide image on a 240-pixel screen lands at x 70.
                graphics.drawImage(mobiImage, (Game.screenWidth>>1) - (mobiImage.getWidth()>>1), 
                				   (Game.screenHeight>>1)-(mobiImage.getHeight()>>1), 0);            	
                break;
            case (3): // SHOW LOGO
                graphics.setColor(0x000000); 
                graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                graphics.drawImage(logoImage, (Game.screenWidth>>1) - (logoImage.getWidth()>>1), 
                				   (Game.screenHeight>>1)-(logoImage.getHeight()>>1), 0);            	
                break;                
            case (4): // POSTER SCREEN
            	// The banner shows while posterTimer is below 500, is hidden from 500 to 1000, and
            	// the timer resets after 1000, so it blinks about once a second.
            	posterTimer += frameTimeMs;
            	graphics.setColor(0x1C1C45);
            	graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                graphics.drawImage(posterImage, (Game.screenWidth>>1) - (posterImage.getWidth()>>1), 
                				   (Game.screenHeight>>1)-(posterImage.getHeight()>>1), 0);
                if(posterTimer < 500) {
                	// Text that fits on one line is centred horizontally, one eighth of the screen
                	// above the middle (height 320 gives y 120). Otherwise it is wrapped inside
                	// margins of width / 16 and centred vertically using its block height.
                	if (bannerFont.getLineWidth(16) < Game.screenWidth) {
                		bannerFont.drawText(16, (Game.screenWidth>>1) - (bannerFont.getLineWidth(16)>>1), 
                							 (Game.screenHeight>>1) - (Game.screenHeight>>3));
                	} else {
                		int height = bannerFont.getBlockHeight(16, Game.screenWidth >> 4 );
            			bannerFont.drawLineWrapped(16, Game.screenWidth >> 4, 
                                (Game.screenHeight >> 1) - (height >> 1), 
                                                       (Game.screenWidth >> 4)); 
                	} 
                } else if(posterTimer > 1000) posterTimer = 0;  
                break;
        }
        // Draws the frames-per-second count near the bottom right on every stage.
        textFont.drawNumber(framesPerSecond, Game.screenWidth - 1, Game.screenHeight - 75);
        // Stage 1 draws both softkey images and stage 0 only the right one; the splash stages draw
        // none.
        if(stage == 1) { 
        	graphics.drawImage(Game.softkeyLeft, 2, Game.screenHeight - (Game.softkeyLeft.getHeight()+3), 0);
        	graphics.drawImage(Game.softkeyRight, Game.screenWidth - (Game.softkeyRight.getWidth()+2), 
        				Game.screenHeight - (Game.softkeyRight.getHeight()+3), 0);
        } else if(stage == 0) 
        	graphics.drawImage(Game.softkeyRight, Game.screenWidth - (Game.softkeyRight.getWidth()+2), 
        		Game.screenHeight - (Game.softkeyRight.getHeight()+3), 0);
        	
    }

    public final void onStart() { }

    public final void onExit() { 
    	// Drops the image references when the screen is left, so their memory can be reclaimed.
    	mobiImage = logoImage = posterImage = tyreImage = null;
    }
}

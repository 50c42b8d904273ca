/**
 * Moves up to five tiles horizontally using static arrays that IntroScreen allocates and draws
 * from. startSlide sets the row, start, target and speed for the first count entries. stepSlide,
 * called once per update, advances them and clears animating when the last tile stops. Rows stack
 * upward 40 pixels apart, starting 50 above the bottom: count 5 on a 320-pixel screen gives y 70
 * to 230.
 */
public final class TileSlider {
    static int[] xPos, yPos, targetX, speeds; static boolean animating = false;
    static int count = 0;	
	static int[] slots = new int[5];

    public static void startSlide(int direction) {
        animating = true;
        switch (direction) { 
        	case (-1) : for (int i = 0; i < count; i++) {                     
                    yPos[i] = Game.screenHeight - 50 - (40 * (count - i));
                    xPos[i] = Game.screenWidth; targetX[i] = 0;  //Start slide        
                    speeds[i] = -5;
                    // Earlier rows move faster: with count 5, rows 0 to 4 get speeds -10 to -6,
                    // which is 100 to 60 pixels per step.
                    speeds[i] = speeds[i] + (direction * (count - i));
            } 
            break; // STAGE IN from Right to left            
            case (1): for (int i = 0; i < count; i++) {               
                    yPos[i] = Game.screenHeight - 50 - (40 * (count - i));
                    xPos[i] = 50; targetX[i] = Game.screenWidth; // Start slide                                          
                    speeds[i] = direction * 5;
                    speeds[i] = speeds[i] + (direction * (count - i)); // Stage out                     
            } // STAGE OUT from Left to Right
            break;
        }
    }

    public static void stepSlide() {
    	
        for (int i = 0; i < count; i++) {
            xPos[i] = xPos[i] + speeds[i] * 10; // Update position
            if(speeds[i] > 0) { //LEFT TO RIGHT
	            if (xPos[i] > targetX[i]) {
	                xPos[i] = targetX[i]; speeds[i] = 0;
	                if (i == count - 1) animating = false;
	
	            }
            } else {
            	if(xPos[i] < targetX[i]) {
	            	// Passing x 0 going left turns the tile into a rightward crawl of 10 pixels
	            	// per step that stops at x 50.
	            	xPos[i] = targetX[i]; speeds[i] = 1;    
	            	targetX[i] = 50; //Bounce back right to x = 50
	            }
            }
        }
    }
}

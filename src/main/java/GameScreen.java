import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

public abstract class GameScreen {
         public static Graphics graphics = null; //2D
         public static Graphics3D graphics3D = null; //3D
         public static Background background = new Background(); //Global background parameter
         public static int frameTimeMs = 0; //Frame Time in ms
         public static int raceClock = 0;
         public static long lastTimeMs = 0; //Time of the current frame
         private static long previousTimeMs = 0; //Time of the previous frame

         public static ImageFont textFont; //Text Font
         public static ImageFont highlightFont; //Highlight Font
         public static ImageFont bannerFont; //Banner Font
         public static BitmapFont headingFont; //Heading Font
         public static Camera camera;

         public int framesPerSecond = 0; // Frames counted during the last full second
         private int frameCount = 0; // Frames counted in the current second
         private int fpsWindowMs = 0; // Milliseconds elapsed in the current second

         // Abstract method contracts

         public abstract void update(); // Per-frame game logic

         public abstract void endFrame(); // Per-frame 3D rendering

         public abstract void draw(); // Per-frame 2D overlay drawing

         public abstract void onStart(); // Called when the screen becomes active

         public abstract void onExit(); // Called when the screen ends, releases resources

         public final void tickFrame() {
                  this.previousTimeMs = this.lastTimeMs;

                  this.lastTimeMs = System.currentTimeMillis(); //Current Time

                  this.frameTimeMs = (int) (this.lastTimeMs - this.previousTimeMs); // Elapsed ms since the last frame

                  this.fpsWindowMs += this.frameTimeMs; // Over last second
                  this.frameCount++;

                  if (this.fpsWindowMs >= 1000) { // If one second has passed, compute frames per second
                           this.framesPerSecond = this.frameCount;

                           this.fpsWindowMs -= 1000; // Adds up on next loop until one second
                           this.frameCount = 0;
                  }

                  return;
         }

         public static void resetFrameTimer() {
                  lastTimeMs = System.currentTimeMillis(); // Set last time
                  previousTimeMs = lastTimeMs; // Set previous frame time
                  frameTimeMs = 0; // Frame time double check
         }
}

/*
 * Runs a timed one-lap stunt event with a countdown of 100, 120 or 130 seconds depending on the
 * area. Each frame in state 0 it lowers the countdown until the player finishes, and it ends the
 * race as a loss if time runs out. A finish counts as a win only when jumpPoints reaches the
 * area's threshold. While drawing, it blinks the timer in the last ten seconds and blinks the
 * stunt icon while the bike is airborne.
 */
import javax.microedition.lcdui.Image;

public final class StuntLevel extends GameLevel{
  /**
   * Countdown in milliseconds, set per area by onStart and resetRace.
   */
  private int timeLeftMs = 0;
  /**
   * Blink clock for the timer; it grows only under 10 s and before finishing.
   */
  private int blinkMs = 0;
  /**
   * jumpPoints needed to win, indexed directly by Game.currentArea.
   */
  private int[] scoreThresholds = { 200, 250, 300 };
  private Image stuntImage = null;
  /**
   * Milliseconds spent airborne. update clears it on landing, and draw wraps it after 800 ms.
   */
  private int airTimeMs = 0;

  public StuntLevel(int r) {
    super(0);
  }

  /**
   * The track is chosen before super.onStart; the lap count and counters are set after it.
   */
  public final void onStart() {
    if (Game.currentArea == 0) {
      this.timeLeftMs = 100000;
      Game.trackNumber = 1;
    } else if (Game.currentArea == 1) {
      this.timeLeftMs = 120000;
      Game.trackNumber = 3;
    } else {
      this.timeLeftMs = 130000;
      Game.trackNumber = 5;
    }
    super.onStart();
    Game.lapCount = 1;
    this.blinkMs = 0;
    this.airTimeMs = 0;
  }

  /**
   * Repeats the area setup so that a restart gets the full countdown again.
   */
  public final void resetRace() {
    if (Game.currentArea == 0) {
      this.timeLeftMs = 100000;
      Game.trackNumber = 1;
    } else if (Game.currentArea == 1) {
      this.timeLeftMs = 120000;
      Game.trackNumber = 3;
    } else {
      this.timeLeftMs = 130000;
      Game.trackNumber = 5;
    }
    super.resetRace();

    playerBike.rank = 1;

    Game.lapCount = 1;
    this.blinkMs = 0;
    this.airTimeMs = 0;
    // A failed load leaves stuntImage as it was, without any message.
    try
    {
      this.stuntImage = Image.createImage("/7s_StuntImg.png");
    } catch (Exception ex) {
    }
  }

  public final void update() {
    super.update();
    switch (state) {
    case 0:
      // Under one second left counts as time up: the countdown is clamped to 0 and the race ends
      // as a loss.
      if (this.timeLeftMs < 1000) {
        this.timeLeftMs = 0;
        this.playerWon = false;
        Game.audio.start();
        this.state = 4;
      }
      if ((this.timeLeftMs < 10000) && 
        (playerBike.finishTime <= 0)) {
        // Builds the blink clock that draw uses to hide the timer.
        this.blinkMs += frameTimeMs;
      }
      // Any frame on the ground clears airTimeMs, so only continuous airtime is measured.
      if (playerBike.airborne)
        this.airTimeMs += frameTimeMs;
      else {
        this.airTimeMs = 0;
      }

      // A finish is judged once the bike has a finish time and has slowed to at most 1.0.
      if ((playerBike.finishTime >= 0) && (playerBike.speed <= 1.0F)) {
        // A zero countdown or too few jump points is a loss. For example, in area 1, 249 points
        // lose and 250 win.
        if ((this.timeLeftMs == 0) || 
          (this.jumpPoints < this.scoreThresholds[Game.currentArea])) {
          this.playerWon = false;
        } else {
          if (this.jumpPoints >= this.scoreThresholds[Game.currentArea]) {
            this.playerWon = true;
            if (!Game.quickRace) {
              int points = this.trickPoints + this.jumpPoints + Game.eventBonus[Game.currentEvent];
              Game.totalScore += points;
              Records.scores[0] += points;
              if (Game.currentArea == 0) {
                Records.scores[1 + Game.currentEvent] += points;
              } else if (Game.currentArea == 1) {
                Records.scores[7 + Game.currentEvent] += points;
              } else if (Game.currentArea == 2) {
                Records.scores[13 + Game.currentEvent] += points;
              }
            }
          }
        }
        Game.audio.start();
        this.state = 4;
      }

      // The countdown runs only until the player finishes.
      if (playerBike.finishTime <= 0)
      {
        this.timeLeftMs -= frameTimeMs;
      }
      break;
    }
  }

  public final void endFrame() {
    super.endFrame();
    graphics3D.releaseTarget();
  }

  public final void draw() {
    super.draw();
    // The watch, the stunt icon, the timer and jumpPoints are drawn only during the race.
    if (state == 0) {
      graphics.drawImage(watchImage, Game.screenWidth - 75, 21, 
        0);
      // The icon shows for the first 400 ms of airtime and is hidden until 800 ms, when airTimeMs
      // wraps to 0. A long jump therefore blinks it on an 800 ms cycle.
      if (this.airTimeMs <= 400)
      {
        graphics.drawImage(this.stuntImage, Game.screenWidth - 78, 
          43, 0);
      }
      else if (this.airTimeMs > 800) {
        this.airTimeMs = 0;
      }
      // The timer blinks during the last ten seconds
      if ((playerBike.finishTime <= 0) && (this.blinkMs > 500)) {
        // The timer is hidden when blinkMs is above 500 and shown again after the reset at 1000,
        // so it is off for about half of each second.
        if (this.blinkMs >= 1000) {
          this.blinkMs = 0;
        }
      } else {
        GameLevel.drawTime(timeFont, this.timeLeftMs, Game.screenWidth, 23);
      }
      // The current jumpPoints are drawn at the right edge, below the timer.
      highlightFont.drawNumber(this.jumpPoints, Game.screenWidth, 45);
    }
  }

  /**
   * Clears the thresholds and the icon before the base exit.
   */
  public final void onExit() {
    this.scoreThresholds = null;
    this.stuntImage = null;
    super.onExit();
  }
}

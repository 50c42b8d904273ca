/*
 * Runs one race of a motorbike game on an M3G scene: it loads the track, the riders and the HUD
 * art, then drives a state machine from update() and paints each frame from endFrame() for the 3D
 * scene and draw() for the 2D overlay. The state field selects the phase: 2 is the camera fly-in
 * and orbit around the grid, 3 the start-light countdown, 0 racing with fixed 33 ms physics steps,
 * 1 the pause menu, 6 quit confirmation, 4 results, 5 event information and 7 a progress message.
 * onStart must run before update or draw, because it creates trackData, the bikes and the effects
 * that resetRace and every state use. Riders are shared through the static bikes array, where
 * index 0 is the player and 1..opponentCount mirror the opponents array, and onExit drops all of
 * these references.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public class GameLevel extends GameScreen
{

  private Image trackImage;

  /**
   * Orbit camera used while cameraMode is 1 in the pre-race phase; update points it at the player
   * when the fly-in ends, and resetRace re-targets it at the grid.
   */
  static OrbitCamera orbitCamera = new OrbitCamera();

  /**
   * Phase selector read by the switch statements in update() and draw(); resetRace puts it back to
   * 2.
   */
  protected int state;

  /**
   * Pause-menu mode that update() copies from menuCommand once the pending command has been
   * applied; only mode 0 handles input.
   */
  private int menuMode;

  /**
   * Pending pause-menu command, -1 when none; entering the pause menu sets it to 0 so the menu is
   * laid out once, and draw shows the tyre cursor only while it is -1.
   */
  private int menuCommand;

  private Node trackNode;

  private Node environmentNode;

  /**
   * Track spline data; its points array is indexed by a bike's segment, and indices are taken
   * modulo points.length where they can run past one lap.
   */
  Track trackData;

  private Image speedoMeterImage;

  private Image lapImage;

  private Image positionImage;

  private Image speedoFont;

  public Image bigFont;

  private Image smallFont;

  public Image timeFont;

  public Image watchImage;

  private Image playerImage;

  private Image enemyImage;

  private Image finishImage;

  private Image failedImage;

  /**
   * Milliseconds spent on the result screen, counted up by draw(); update ignores confirm keys
   * until it reaches 2000, and draw switches to the summary panel from 3000.
   */
  private int resultTimer;

  private float pi;

  /**
   * Player rider, also stored at bikes[0].
   */
  public static Rider playerBike;

  /**
   * All riders for ranking and collisions; resolveContacts treats index 0 as the player.
   */
  public static Rider[] bikes;

  public int opponentCount;

  /**
   * Computer riders; opponents[i] is the same object as bikes[i + 1].
   */
  public static ComputerRider[] opponents;

  /**
   * Milliseconds since the race started, from GameScreen.raceClock minus startTime.
   */
  private int elapsedTime;

  /**
   * Simulated time already consumed, advanced 33 ms per physics step; stepping continues while
   * elapsedTime is ahead of it.
   */
  private int timeStep;

  /**
   * Value of GameScreen.raceClock when the countdown began; zero point for elapsedTime.
   */
  private int startTime;

  /**
   * Set by resolveContacts when the player is part of a collision; draw consumes it by drawing one
   * burst of sparks and clearing it.
   */
  private boolean collisionSparks;

  /**
   * Screen positions of the current spark burst, rebuilt on each drawSparks call.
   */
  private short[][] sparkPositions;

  /**
   * Per-spark velocity in pixels, decayed one step towards zero before drawing.
   */
  private byte[][] sparkVelocities;

  private Random random;

  /**
   * Track point where the fly-in camera currently sits; it counts down each frame in cameraMode 0.
   */
  private int trackIndex;

  /**
   * 0 while the camera flies along the track towards the grid, 1 once it orbits the player.
   */
  private int cameraMode;

  /**
   * Highlighted pause-menu row, 0..TileSlider.count - 1, wrapping at both ends.
   */
  private int menuSelection;

  private Flare flare;

  private Image tyreImage;

  /**
   * Degrees the current start light has turned so far, 0..180.
   */
  private float turnAngle;

  /**
   * Degrees added to turnAngle in the current frame, applied to the light as an incremental
   * rotation.
   */
  private float turnDelta;

  /**
   * Which of the four start-light children is shown, 0..3.
   */
  private int startLightIndex;

  private Effect startLights;

  public boolean playerWon;

  /**
   * Milliseconds the lap-3 banner has been shown; it stops drawing after 2000.
   */
  private int thirdLapTimer;

  /**
   * Transform code passed to drawRegion for the tyre cursor, stepped every 100 ms of cursorTimer.
   */
  private int tyreTransform;

  /**
   * Milliseconds in the pause menu, wrapped back to 0 after 300 to loop the cursor animation.
   */
  private int cursorTimer;

  /**
   * Blink clock for warnings: visible while at most 500 ms, reset to 0 at 1000 ms.
   */
  private int wrongWayTimer;

  private Image wrongWayImage;

  private Image leftArrowImage;

  private Image rightArrowImage;

  private Effect startGate;

  private Node treesNode;

  private Effect pointer;

  /**
   * Displayed score, which climbs towards trickPoints + jumpPoints by at most 30 per frame.
   */
  private int score;

  private int secondLapTimer;

  /**
   * Milliseconds the bonus digits have been shown; they stop after 1000.
   */
  private int bonusTimer;

  /**
   * Bonus value shown in shaking digits; cleared once the bike is in contact and the display time
   * has passed.
   */
  public int bonusPoints;

  /**
   * Number of snow particles allowed to re-enter at the top; grows by particleSpeed per drawSnow
   * call up to particleCount.
   */
  private int activeParticles;

  /**
   * Number of snow particles, set to the screen width in resetRace.
   */
  private int particleCount;

  /**
   * Limit on horizontal drift and on the random extra fall per frame.
   */
  private int particleSpeed;

  private int[] particleX;

  private int[] particleY;

  /**
   * Horizontal velocity of each particle, clamped to ±particleSpeed and reversed when the particle
   * wraps to the top.
   */
  private int[] particleDrift;

  private int[] particleColor;

  /**
   * Whether a particle is drawn; false until it first falls off the bottom while its index is
   * below activeParticles.
   */
  private boolean[] particleVisible;

  private Image backgroundImage;

  /**
   * Heading in degrees handed to restart() so the bikes face along the grid; chosen per track in
   * resetRace.
   */
  float trackAngle;

  private Image gaugeImage;

  private Image gaugeFillImage;

  private Image gaugeMarkerImage;

  /**
   * Track segment indices that bound the drawable sections: section i covers
   * checkpoints[i]..checkpoints[i + 1] and matches child i of the track, environment and tree
   * groups.
   */
  private int[] checkpoints;

  /**
   * Points of the landed tricks; added to jumpPoints (half of each jump's height) for the target
   * of the rolling score, and listed separately on the result panel.
   */
  int trickPoints;

  int jumpPoints;

  /**
   * Index used by draw to show a reward label and value; -1 when nothing is pending.
   */
  public int rewardIndex;

  /**
   * 1 while a reward message is being shown, 0 otherwise.
   */
  int rewardState;

  /**
   * Time shown on the result panel; in multi-lap races it counts the current lap and resets when a
   * new lap begins.
   */
  private int raceTime;

  /**
   * Best lap time seen so far in multi-lap races.
   */
  private int bestTime;

  /**
   * Current lap number derived from the player's segmentIndex, capped at Game.lapCount after
   * finishing.
   */
  private int lap;

  /**
   * Highest lap already handled, so lap-change bookkeeping runs once per lap.
   */
  private int maxLap;

  private int rewardTimer;

  public boolean hideMessages;

  /**
   * Shared blink clock for prompts: text is drawn for the first 500 ms and the clock restarts
   * after 1000 ms.
   */
  private int animTimer;

  private Image scoreImage;

  /**
   * Result of drawTextPaged on the info page, true once the whole text is shown; update scrolls no
   * further while it holds.
   */
  private boolean allShown;

  private int scrollOffset;

  private Image downArrowImage;

  /**
   * Blink clock for the turn arrows, 500 ms on and reset after 1000 ms.
   */
  private int turnTimer;

  /**
   * Slow motion after the finish, set by the player's bike while it faces along the track: bikes
   * move 0.013 s a step instead of 0.033 and the start gate is not rendered; resetRace clears it.
   */
  boolean slowMotion;

  /**
   * Info page shown in state 5, 1 or 2, wrapping with the left and right keys.
   */
  private int infoPage;

  private Image oopsImage;

  private Image winFlagImage;

  private Image failFlagImage;

  private Image modelImage;

  private Image pointsFont;

  private int bufferWidth;

  private int bufferHeight;

  /**
   * ARGB pixels filled with one constant in onStart and drawn with alpha processing behind the
   * pause and quit screens.
   */
  private int[] frameBuffer;

  /**
   * XZ dot product of the side vector at the player's segment with the forward vector 20 points
   * ahead; its sign picks which turn arrow flashes.
   */
  private static float steering;

  private boolean snowing;

  /**
   * Milliseconds fed to the sine that bobs the pointer above the player.
   */
  private float bobPhase;

  /**
   * X offsets into the big digit strip; glyph k spans offsets[k] to offsets[k + 1], so its width
   * is their difference.
   */
  private int[] bigFontOffsets;

  /**
   * X offsets into the small digit strip, read the same way as bigFontOffsets.
   */
  private int[] smallFontOffsets;

  /**
   * Length of the last number string built, including its leading space; used to place the glyph
   * drawn left of the bonus digits.
   */
  private int textLength;

  /**
   * Screen position returned by Game.project for the opponent labels.
   */
  private int[] screenPosition;

  /**
   * World bounds as minX, minZ, maxX, maxZ, mapped onto the 65-pixel minimap square.
   */
  private int[] trackBounds;

  /**
   * Minimap pixel position per slot, written by updateMinimap just before each marker is drawn.
   */
  private int[][] minimapPositions;

  /**
   * Accumulates a tenth of each completed jump's peak height.
   */
  int totalScore;

  /**
   * Highest height above the jump start reached during the current jump.
   */
  private int peakHeight;

  private int currentHeight;

  private float cycleTime;

  private int gaugeValue;

  private int finishSlide;

  /**
   * Camera yaw in degrees, used to scroll the backdrop image sideways.
   */
  private float heading;

  /**
   * Snow step setting, 4 or 8; drawSnow derives its loop steps and fall speed from it.
   */
  private int snowDensity;

  /**
   * Section the player is in, found each racing frame in endFrame.
   */
  int checkpointIndex;

  /**
   * Identity transform reused for every section render during racing, instead of a new Transform
   * per call.
   */
  private Transform cameraTransform;

  /**
   * True while the wrong-way player waits to be placed back on the track.
   */
  private boolean respawning;

  /**
   * Countdown to the respawn, grown by 30 per frame and acted on above 2000.
   */
  private float respawnTimer;

  /**
   * Set each frame the unfinished player goes the wrong way; draw flashes a warning while it holds and
   * the bike is moving.
   */
  private boolean wrongWay;

  /**
   * Only sets defaults; images, models and track data come from onStart. It releases the current
   * audio, loads audio set 2, stores the opponent count, starts in the fly-in state and registers
   * itself as Game.currentLevel.
   */
  GameLevel(int opponentCount)
  {
    trackImage = null;
    state = 0;
    trackNode = null;
    environmentNode = null;
    trackData = null;
    speedoMeterImage = null;
    lapImage = null;
    positionImage = null;
    speedoFont = null;
    bigFont = null;
    smallFont = null;
    timeFont = null;
    watchImage = null;
    playerImage = null;
    enemyImage = null;
    finishImage = null;
    failedImage = null;
    resultTimer = 0;
    // Used to convert the speedometer needle angle from degrees to radians.
    pi = (float) Math.PI;
    this.opponentCount = 0;
    random = new Random();
    // Overwritten with 20 by resetRace before the fly-in uses it.
    trackIndex = 100;
    cameraMode = 0;
    flare = null;
    tyreImage = null;
    turnAngle = 0.0F;
    turnDelta = 0.0F;
    startLightIndex = 0;
    tyreTransform = 0;
    wrongWayImage = null;
    leftArrowImage = null;
    rightArrowImage = null;
    startGate = null;
    treesNode = null;
    pointer = null;
    bonusPoints = 0;
    backgroundImage = null;
    trickPoints = 0;
    jumpPoints = 0;
    rewardIndex = -1;
    rewardState = 0;
    rewardTimer = 0;
    hideMessages = false;
    animTimer = 0;
    scoreImage = null;
    scrollOffset = 0;
    downArrowImage = null;
    turnTimer = 0;
    slowMotion = false;
    infoPage = 1;
    oopsImage = null;
    winFlagImage = null;
    failFlagImage = null;
    modelImage = null;
    pointsFont = null;
    // Replaced by 150 × 150 in onStart when the buffer is actually allocated.
    bufferWidth = 50;
    bufferHeight = 50;
    frameBuffer = null;
    snowing = false;
    bigFontOffsets = new int[] {
        0, 10, 24, 38, 52
    };
    smallFontOffsets = new int[] {
        0, 9, 21, 33, 46
    };
    textLength = 0;
    screenPosition = new int[2];
    trackBounds = new int[] {
        -2283, -1898, 2269, 1692
    };
    minimapPositions = new int[4][2];
    totalScore = 0;
    peakHeight = 0;
    cycleTime = 0.0F;
    gaugeValue = 0;
    finishSlide = 0;
    snowDensity = 4;
    checkpointIndex = 0;
    cameraTransform = new Transform();
    respawning = false;
    respawnTimer = 0.0F;
    wrongWay = false;
    Game.audio.release();
    Game.audio.load(2);
    this.opponentCount = opponentCount;
    state = 2;
    Game.currentLevel = this;
  }

  /**
   * Loads every resource the race needs and then calls resetRace, which relies on trackData,
   * startGate, startLights and the bikes made here. Images and the gate, tree and pointer models
   * load inside one try block, so the first failing load skips the remaining loads in that block
   * and only prints the exception; the track, bikes and lights load afterwards without a guard.
   */
  public void onStart()
  {
    try
    {
      GameScreen.background.setImage(null);
      Game.audio.stop();
      GameScreen.camera.setPerspective(90F, 1.0F, 800F);
      scoreImage = Image.createImage("/7s_score.png");
      tyreImage = Image.createImage("/7s_Tyre.png");
      wrongWayImage = Image.createImage("/worngWay.png");
      speedoMeterImage = Image.createImage("/7s_SpeedoMeter.png");
      positionImage = Image.createImage("/7s_Pos.png");
      lapImage = Image.createImage("/7s_Lap.png");
      speedoFont = Image.createImage("/7s_SpeedoMeterFont.png");
      bigFont = Image.createImage("/7s_LapPosFontBig.png");
      smallFont = Image.createImage("/7s_LapPosFontSmall.png");
      timeFont = Image.createImage("/7s_TimeFont.png");
      watchImage = Image.createImage("/7s_Watch.png");
      leftArrowImage = Image.createImage("/left.png");
      rightArrowImage = Image.createImage("/right.png");
      // Per-track image, drawn as the minimap in the bottom-left corner.
      trackImage = Image.createImage("/7s_Track" + Game.trackNumber + ".png");
      playerImage = Image.createImage("/7s_PlayerImage.png");
      enemyImage = Image.createImage("/7s_EnemyImage.png");
      finishImage = Image.createImage("/7s_Finish.png");
      failedImage = Image.createImage("/7s_Failed.png");
      TileSlider.animating = false;
      collisionSparks = false;
      startGate = new Effect(Loader.loadNode("/7s_StartGate.m3g"));
      treesNode = Loader.loadNode("/trees" + Game.trackNumber + ".m3g");
      pointer = new Effect(Loader.loadNode("/pointer.m3g"));
      backgroundImage = Image.createImage("/bg" + Game.trackNumber + ".png");
      gaugeImage = Image.createImage("/1.png");
      gaugeFillImage = Image.createImage("/2.png");
      gaugeMarkerImage = Image.createImage("/3.png");
      downArrowImage = Image.createImage("/7s_down.png");
      oopsImage = Image.createImage("/7s_oops.png");
      winFlagImage = Image.createImage("/7s_winFlag.png");
      failFlagImage = Image.createImage("/7s_failFlag.png");
      modelImage = Image.createImage("/7s_model.png");
      pointsFont = Image.createImage("/7s_PointsFont.png");
      // With colour clearing off, the clear in endFrame resets only depth, so the backdrop image
      // drawn before it stays visible behind the 3D scene.
      GameScreen.background.setColorClearEnable(false);
    }
    catch (Exception ex)
    {
      System.out.println("game " + ex);
    }
    bonusPoints = 0;
    trackNode = Loader.loadNode("/track" + Game.trackNumber + ".m3g");
    // Track spline data is read from the ".sp" resource for the same track number as the geometry.
    trackData = new Track(Loader.loadData("/" + Game.trackNumber + ".sp"));
    System.gc();
    // Game.selectedBike counts from 1, so the bike index and texture array are addressed with
    // selectedBike - 1.
    playerBike = new Rider(Game.selectedBike - 1);
    Loader.setTexture(playerBike.model.getChild(0), Game.bikeTextures[Game.selectedBike - 1] + ".png", 1);
    Loader.setTexture(playerBike.model.getChild(1), "/rider/" + Game.selectedBike + ".png", 2);
    // The player and each opponent share one Track instance for segment lookups.
    playerBike.track = trackData;
    environmentNode = Loader.loadNode("/env" + Game.trackNumber + ".m3g");
    startGate.setPosition(trackData.points[0].position.x, trackData.points[0].position.y, trackData.points[0].position.z);
    startGate.rotate(0.0F, 0.0F, 1.0F, 0.0F);
    opponents = new ComputerRider[opponentCount];
    bikes = new Rider[opponentCount + 1];
    System.gc();
    for (int i = 0; i < opponentCount; i++)
    {
      // Opponent models cycle through four variants by index.
      opponents[i] = new ComputerRider(i % 4);
      opponents[i].track = trackData;
      bikes[i + 1] = opponents[i];
    }

    bikes[0] = playerBike;
    int j = 0;
    if (opponentCount > 0)
    {
      // opponents get every bike skin except the one the player picked
      for (int k = 0; k < 4; k++)
      {
        // Example: with selectedBike 2, skins 1, 3 and 4 go to opponents 0, 1 and 2 in that order.
        if (k == Game.selectedBike - 1)
        {
          continue;
        }
        Loader.setTexture(opponents[j].model.getChild(0), "/bike" + (k + 1) + ".png", 1);
        Loader.setTexture(opponents[j].model.getChild(1), "/rider/" + (k + 1) + ".png", 2);
        j++;
      }

    }
    startLights = new Effect(Loader.loadNode("/7s_321go.m3g"));
    startLights.scale(1.5F, 1.5F, 1.5F);
    // Tracks 1–4 use the mud flare image and tracks from 5 up use the snow one, matching the
    // tracks that resetRace marks as snowy.
    if (Game.trackNumber < 5)
    {
      flare = new Flare("/flare_mud.png");
    }
    else
    {
      flare = new Flare("/flare_snow.png");
    }
    // Positions every bike on the grid, picks the track's checkpoints and snow defaults and
    // returns state to 2.
    resetRace();
    rewardTimer = 0;
    animTimer = 0;
    bufferWidth = 150;
    bufferHeight = 150;
    // 150 × 150 = 22500 pixels, each set to the same ARGB value.
    frameBuffer = new int[bufferWidth * bufferHeight];
    for (int n = 0; n < frameBuffer.length; n++)
    {
      frameBuffer[n] = 0x44000088;
    }

    Image.createRGBImage(frameBuffer, bufferWidth, bufferHeight, true);
  }

  /**
   * Advances the current phase once per frame. Racing (0) runs fixed physics steps, then
   * smoothing, camera and HUD bookkeeping; 2 animates the pre-race camera; 3 turns the start
   * lights; 4, 5, 6 and 7 read confirm and back keys on the result and menu screens; 1 runs the
   * pause menu. Key tests use bit masks on Input.keys, with 0x10 or 0x40 acting as confirm on most
   * screens and 0x40 opening pause while racing.
   */
  public void update()
  {
    switch (state)
    {
    default:
      break;

    case 0:
      // raceClock accumulates frame time, giving the race clock that startTime was sampled
      // from.
      GameScreen.raceClock += GameScreen.frameTimeMs;
      elapsedTime = GameScreen.raceClock - startTime;
      float delta = 0.0F;
      // bumped is raised by resolveContacts when the player collides; vibration fires once
      // for it, and the flag is cleared as draw clears collisionSparks.
      if (playerBike.bumped)
      {
        if (Game.vibrationOn)
        {
          MainMIDlet.vibrate();
        }
        playerBike.bumped = false;
      }
      // fixed 33 ms physics steps
      for (; elapsedTime - timeStep > 0; flare.update())
      {
        // Each pass is one 33 ms step for every rider, followed by flare.update() as the loop's
        // increment.
        playerBike.step();
        for (int i = 0; i < opponentCount; i++)
        {
          opponents[i].step();
        }

        // Ranking and collisions stop once the player has a finish time.
        if (playerBike.finishTime <= 0)
        {
          resolveContacts();
        }
        // Example: with timeStep 0 and elapsedTime 70, steps run at 0, 33 and 66, leaving timeStep
        // 99 and delta 0.165.
        timeStep += 33;
        delta += 0.055F;
      }

      // The flare shows only while the player is touching ground, upright and above speed 20.
      if (playerBike.contact && !playerBike.crashed && playerBike.speed > 20F)
      {
        if (!flare.active)
        {
          flare.start();
        }
      }
      else
      {
        flare.stop();
      }
      // Integration and model updates run only on frames that took at least one physics step,
      // using the summed delta.
      if (delta > 0.0F)
      {
        for (int j = 0; j < opponentCount; j++)
        {
          // Opponents steer with the whole bikes array, so they can react to the player and to
          // each other.
          opponents[j].steer(bikes);
          opponents[j].updateLean(delta);
          opponents[j].updateModel();
        }

        playerBike.handleInput();
        playerBike.updateLean(delta);
        playerBike.updateProgress();
        // The follow camera is used during the race and the finish camera after the player
        // finishes.
        if (playerBike.finishTime <= 0)
        {
          playerBike.updateChaseCamera();
        }
        else
        {
          playerBike.updateFinishCamera();
        }
        if (!wrongWay)
        {
          Vec3 side = playerBike.track.points[playerBike.segment].side;
          // The point 20 ahead wraps with modulo so the lookahead crosses the start line.
          Vec3 ahead = playerBike.track.points[(playerBike.segment + 20) % playerBike.track.points.length].forward;
          steering = ahead.x * side.x + ahead.z * side.z;
        }
      }
      // Example: a target of 100 from score 0 shows 30, 60, 90 and then 100 over four frames.
      if (trickPoints + jumpPoints > score)
      {
        if (trickPoints + jumpPoints - score < 30)
        {
          score += (trickPoints + jumpPoints) - score;
        }
        else
        {
          score += 30;
        }
      }
      // Opening pause sets menuCommand 0 so the next pause frame lays out the menu, and resets the
      // menu's animation state.
      if ((Input.keys & 0x40) != 0)
      {
        state = 1;
        menuCommand = 0;
        menuSelection = 0;
        TileSlider.animating = false;
        TileSlider.count = 0;
      }
      // A one-lap race takes its time straight from the player's finish time; longer races track
      // lap time here.
      if (Game.lapCount == 1)
      {
        raceTime = playerBike.finishTime;
      }
      else
      {
        raceTime += GameScreen.frameTimeMs;
        if (playerBike.finishTime <= 0)
        {
          // Example: with 900 track points, segmentIndex 901 gives (900 / 900) + 1 = lap 2.
          lap = ((playerBike.segmentIndex - 1) / trackData.points.length) + 1;
        }
        else
        if (lap > Game.lapCount)
        {
          lap = Game.lapCount;
        }
        if (lap == 1)
        {
          bestTime = raceTime;
        }
        // Runs once per new lap: bestTime keeps the smaller of the two times, and raceTime
        // restarts at 0 while laps remain.
        if (lap > maxLap)
        {
          maxLap = lap;
          if (raceTime > bestTime)
          {
            raceTime = bestTime;
          }
          else
          {
            bestTime = raceTime;
          }
          if (lap - 1 < Game.lapCount)
          {
            raceTime = 0;
          }
        }
      }
      // A wrong-way unfinished player halts the rest of this frame's racing logic until
      // respawned.
      if (playerBike.finishTime <= 0 && playerBike.isGoingWrongWay())
      {
        wrongWay = true;
        respawning = true;
        if (respawning)
        {
          // The timer grows by a fixed 30 per frame, not by frame time, so the respawn comes on
          // the 67th such frame.
          respawnTimer += 30F;
          if (respawnTimer > 2000F)
          {
            // The bike is placed at its current track point, facing along the track's forward
            // direction there.
            Vec3 forward = playerBike.track.points[playerBike.segmentIndex % playerBike.track.points.length].forward;
            float angle = MathUtil.angle(forward.x, forward.z);
            Vec3 position = playerBike.track.points[playerBike.segmentIndex % playerBike.track.points.length].position;
            playerBike.reset(position.x, position.y, position.z, angle);
            respawning = false;
            wrongWay = false;
            // Keys are cleared so input held during the crash does not act on the respawned bike.
            Input.keys = 0;
            playerBike.lean = 0.0F;
            respawnTimer = 0.0F;
          }
        }
        return;
      }
      // Right-way frames clear the warning flag that draw uses.
      wrongWay = false;
      return;

    case 2:
      // Starting is accepted only in orbit mode, with key 0x10, and when the XZ dot product of
      // matrix elements 0 and 8 of the bike and the camera is below -0.95, meaning the two are
      // nearly opposed.
      if (cameraMode == 1 && (Input.keys & 0x10) != 0 && playerBike.matrix[0] * GameScreen.camera.matrix[0] + playerBike.matrix[8] * GameScreen.camera.matrix[8] < -0.95F)
      {
        // The countdown's start time becomes the race clock origin, and simulated time starts at
        // 0.
        startTime = GameScreen.raceClock;
        Game.raceStartTime = startTime;
        timeStep = 0;
        state = 3;
        turnAngle = 0.0F;
        turnDelta = 0.0F;
        Game.audio.start();
        setStartLight(startLightIndex);
        Input.keys = 0;
      }
      // Offsets from the camera's track point to the player, 10 units above the bike, used as the
      // orbit distance.
      Vec3 cameraPoint = trackData.points[trackIndex].position;
      float dx = playerBike.posX - cameraPoint.x;
      float dy = (playerBike.posY - cameraPoint.y) - 10F;
      float dz = playerBike.posZ - cameraPoint.z;
      switch (cameraMode)
      {
      case 0:
        // the camera flies backwards along the track towards the grid
        trackIndex--;
        if (trackIndex == -1)
        {
          trackIndex = trackData.points.length - 1;
        }
        GameScreen.camera.lookAt(cameraPoint.x, cameraPoint.y + 20F, cameraPoint.z, playerBike.posX, playerBike.posY + 10F, playerBike.posZ, 0.0F, 1.0F, 0.0F);
        // Example: with 900 points the camera passes 20..0, wraps to 899 and switches to orbit at
        // 889, so the fly-in lasts about 31 frames.
        if (trackIndex > 300 && trackIndex < trackData.points.length - 10)
        {
          cameraMode = 1;
          // The orbit takes over from the fly-in camera's current offset and distance so the
          // hand-over has no jump.
          orbitCamera.setOffset(cameraPoint.x - playerBike.posX, (cameraPoint.y + 20F) - playerBike.posY, cameraPoint.z - playerBike.posZ);
          orbitCamera.distance = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
          orbitCamera.setTarget(playerBike.posX, playerBike.posY + 10F, playerBike.posZ);
          orbitCamera.setDirection(-playerBike.matrix[2], (-playerBike.matrix[6]) + 0.5F, -playerBike.matrix[10]);
        }
        break;

      case 1:
        // Frame time is passed in seconds.
        orbitCamera.update(GameScreen.frameTimeMs * 0.001F);
        break;
      }
      return;

    case 3:
      // Each light turns 180 degrees about Y at 0.25 degrees per millisecond, so each takes 720 ms
      // and the four together about 2.9 s.
      if (turnAngle <= 180F)
      {
        if (startLightIndex < 4)
        {
          // turnDelta ends as this frame's increment: with 40 ms frames, turnAngle grows by 10 and
          // turnDelta is 10.
          turnDelta = turnAngle;
          turnAngle += GameScreen.frameTimeMs * 0.25F;
          turnDelta -= turnAngle;
          turnDelta = -turnDelta;
          ((Group)startLights.node).getChild(startLightIndex).setTranslation(0.0F, 0.0F, 0.0F);
          ((Group)startLights.node).getChild(startLightIndex).postRotate(turnDelta, 0.0F, 1.0F, 0.0F);
          // After half a turn the next light is shown; the fourth light switching ends the
          // countdown and begins racing.
          if (turnAngle > 180F)
          {
            turnAngle = 0.0F;
            turnDelta = 0.0F;
            if (startLightIndex < 3)
            {
              startLightIndex++;
            }
            else
            {
              state = 0;
            }
            setStartLight(startLightIndex);
          }
        }
      }
      return;

    case 4:
      // The result screen ignores input until it has been drawn for 2000 ms.
      if (resultTimer < 2000)
      {
        break;
      }
      Game.audio.stop();
      if ((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0)
      {
        // rank 1 means the player ranked first in resolveContacts, and playerWon must also be
        // set.
        if (playerBike.rank == 1 && playerWon)
        {
          if (Game.quickRace)
          {
            GarageScreen.state = 0;
            Game.selectedBike = 1;
            Game.screenManager.switchTo(1);
            return;
          }
          // Progress in an area advances only when the furthest unlocked event is won, and it
          // stops at 6.
          if (Game.currentEvent == Game.areaProgress[Game.currentArea])
          {
            if (Game.areaProgress[Game.currentArea] < 6)
            {
              Game.areaProgress[Game.currentArea] = Game.areaProgress[Game.currentArea] + 1;
            }
            Game.progressChanged = true;
          }
          // A multiple of 6 means every event in the area is done, so its six event scores are
          // summed into slot 19 + area.
          if (Game.areaProgress[Game.currentArea] != 0 && Game.areaProgress[Game.currentArea] % 6 == 0)
          {
            if (Game.currentArea == 0)
            {
              Records.scores[19] = Records.scores[1] + Records.scores[2] + Records.scores[3] + Records.scores[4] + Records.scores[5] + Records.scores[6];
            }
            else
            if (Game.currentArea == 1)
            {
              Records.scores[20] = Records.scores[7] + Records.scores[8] + Records.scores[9] + Records.scores[10] + Records.scores[11] + Records.scores[12];
            }
            else
            if (Game.currentArea == 2)
            {
              Records.scores[21] = Records.scores[13] + Records.scores[14] + Records.scores[15] + Records.scores[16] + Records.scores[17] + Records.scores[18];
            }
            // The next area unlocks when the total of the area being unlocked reaches its
            // threshold; the progress message state 7 follows.
            if (Game.unlockedArea < 2)
            {
              if (Records.scores[19 + Game.unlockedArea] >= Game.areaUnlockScores[Game.unlockedArea])
              {
                state = 7;
                System.out.println(Game.currentArea + "    area unlocked    " + Game.unlockedArea);
                Game.unlockedArea = Game.unlockedArea + 1;
                return;
              }
              if (Game.currentArea < Game.unlockedArea)
              {
                System.out.println("repeat");
                GarageScreen.state = 8;
                Game.screenManager.switchTo(1);
                return;
              } else
              {
                state = 7;
                return;
              }
            }
            // Once every area has been unlocked, the first full completion shows the message and
            // later ones return straight to the menu.
            if (Game.allAreasDone)
            {
              GarageScreen.state = 0;
              Game.screenManager.switchTo(1);
              return;
            }
            state = 7;
            Game.allAreasDone = true;
            return;
          } else
          {
            state = 7;
            return;
          }
        } else
        {
          // A loss or a non-first place goes to the event information screen, where confirm
          // restarts the race.
          state = 5;
          return;
        }
      }
      // Key 0x20 leaves a lost race for menu page 0 in quick race or page 9 otherwise.
      if ((Input.keys & 0x20) != 0 && (playerBike.rank != 1 || !playerWon))
      {
        if (Game.quickRace)
        {
          GarageScreen.state = 0;
          Game.selectedBike = 1;
          Game.screenManager.switchTo(1);
          return;
        } else
        {
          GarageScreen.state = 9;
          Game.screenManager.switchTo(1);
          return;
        }
      }
      break;

    case 5:
      // Scrolling applies only on info page 1; up first clears allShown, then lowers the
      // offset while it is above 0.
      if ((Input.keys & 1) != 0)
      {
        if (infoPage == 1)
        {
          if (allShown && scrollOffset > 0)
          {
            allShown = false;
          }
          if (!allShown && scrollOffset > 0)
          {
            scrollOffset--;
          }
        }
      } else
      if ((Input.keys & 2) != 0)
      {
        if (infoPage == 1 && !allShown)
        {
          scrollOffset++;
        }
      }
      // Left and right wrap between pages 1 and 2 and reset the scroll.
      if ((Input.keys & 4) != 0)
      {
        infoPage--;
        if (infoPage < 1)
        {
          infoPage = 2;
        }
        allShown = false;
        scrollOffset = 0;
      } else
      if ((Input.keys & 8) != 0)
      {
        infoPage++;
        if (infoPage > 2)
        {
          infoPage = 1;
        }
        allShown = false;
        scrollOffset = 0;
      }
      // Confirm restarts the same race from the fly-in.
      if ((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0)
      {
        state = 2;
        resetRace();
        return;
      }
      break;

    case 6:
      if ((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0)
      {
        // Quitting runs the menu's exit transition before switching screens.
        TileSlider.startSlide(1);
        if (Game.quickRace)
        {
          GarageScreen.state = 0;
          Game.selectedBike = 1;
          Game.screenManager.switchTo(1);
          return;
        } else
        {
          GarageScreen.state = 9;
          Game.screenManager.switchTo(1);
          return;
        }
      } else
      if ((Input.keys & 0x20) != 0)
      {
        // Key 0x20 returns from the quit prompt to the pause menu.
        state = 1;
      }
      break;

    case 7:
      if ((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0)
      {
        if (Game.quickRace)
        {
          break;
        }
        // The next menu page depends on the progress of the newly unlocked area; this matches the
        // message branches in draw's state 7.
        if (Game.areaProgress[Game.unlockedArea] % 6 == 0)
        {
          if (Game.areaProgress[Game.unlockedArea] == 0 && Game.unlockedArea <= 2)
          {
            GarageScreen.state = 8;
          } else
          if (Game.areaProgress[Game.unlockedArea] == 6 && Game.unlockedArea == 2)
          {
            GarageScreen.state = 0;
          }
          else
          {
            GarageScreen.state = 8;
          }
        } else
        {
          GarageScreen.state = 9;
        }
        Game.screenManager.switchTo(1);
      }
      break;

    case 1:
      // Drives the cursor animation in draw, and audio stays stopped while paused.
      cursorTimer += GameScreen.frameTimeMs;
      Game.audio.stop();
      // While the menu transition runs, no input is handled.
      if (TileSlider.animating)
      {
        TileSlider.stepSlide();
        return;
      }
      if (menuCommand != -1)
      {
        switch (menuCommand)
        {
        // Five rows; rows 2 and 3 pick a different text id depending on whether sound and
        // vibration are on.
        case 0:
          TileSlider.count = 5;
          TileSlider.slots[0] = 44;
          TileSlider.slots[1] = 45;
          TileSlider.slots[4] = 46;
          if (SoundSettings.soundOn)
          {
            TileSlider.slots[2] = 6;
          }
          else
          {
            TileSlider.slots[2] = 9;
          }
          if (Game.vibrationOn)
          {
            TileSlider.slots[3] = 7;
          }
          else
          {
            TileSlider.slots[3] = 10;
          }
          TileSlider.startSlide(-1);
          break;
        }
        // The command is consumed, and menuCommand becomes -1 so the layout is not rebuilt every
        // frame.
        menuMode = menuCommand;
        menuCommand = -1;
      }
      switch (menuMode)
      {
      case 0:
        if ((Input.keys & 1) != 0)
        {
          menuSelection--;
          if (menuSelection < 0)
          {
            menuSelection = TileSlider.count - 1;
          }
        } else
        if ((Input.keys & 2) != 0)
        {
          menuSelection++;
          if (menuSelection >= TileSlider.count)
          {
            menuSelection = 0;
          }
        }
        if ((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0)
        {
          // Row 0 resumes, row 1 restarts, rows 2 and 3 toggle settings in place and row 4 opens
          // the quit prompt.
          if (menuSelection == 0)
          {
            if (SoundSettings.soundOn)
            {
              Game.audio.resume();
            } else
            {
              Game.audio.stop();
            }
            TileSlider.startSlide(1);
            state = 0;
          } else
          if (menuSelection == 1)
          {
            state = 2;
            resetRace();
            flare.reset();
          } else
          if (menuSelection == 2)
          {
            // The assignment flips the setting and the if tests the new value, so the row label
            // shows the new state.
            if (SoundSettings.soundOn = !SoundSettings.soundOn)
            {
              TileSlider.slots[2] = 6;
            } else
            {
              TileSlider.slots[2] = 9;
            }
          } else
          if (menuSelection == 3)
          {
            if (Game.vibrationOn = !Game.vibrationOn)
            {
              TileSlider.slots[3] = 7;
              // Vibrating at once gives feedback that vibration is now on.
              MainMIDlet.vibrate();
            } else
            {
              TileSlider.slots[3] = 10;
            }
          } else
          if (menuSelection == 4)
          {
            state = 6;
          }
        }
        break;
      }
      return;
    }
  }

  /**
   * Ranks every rider and resolves touching pairs in one pass over all pairs. Each rider's rank
   * starts at 1; for every pair, the rider whose trackProgress minus lastDistance is smaller gets
   * rank increased, and on a tie the second one does, so rank ends as 1 plus the comparisons it
   * lost and 1 means first. Pairs closer than 10 units on every axis collide; their force and
   * torque accumulators are zeroed, both collide calls fill them, and the totals divided by
   * Rider.collisionCount are added to linear and angular velocity.
   */
  public void resolveContacts()
  {
    int i;
    for (i = opponentCount + 1; i-- > 0;)
    {
      bikes[i].rank = 1;
    }

    for (i = opponentCount + 1; i-- > 0;)
    {
      Rider rider = bikes[i];
      for (int k = i; k-- > 0;)
      {
        Rider rider2 = bikes[k];
        // race position: the bike with less remaining distance moves up
        if (rider.trackProgress - rider.lastDistance < rider2.trackProgress - rider2.lastDistance)
        {
          rider.rank++;
        }
        else
        {
          rider2.rank++;
        }
        // A box test: each axis distance must be at most 10, so diagonal separations up to about
        // 17 still count as touching.
        if ((rider.posX <= rider2.posX || rider.posX - rider2.posX <= 10F) && (rider.posX >= rider2.posX || rider2.posX - rider.posX <= 10F) && (rider.posY <= rider2.posY || rider.posY - rider2.posY <= 10F) && (rider.posY >= rider2.posY || rider2.posY - rider.posY <= 10F) && (rider.posZ <= rider2.posZ || rider.posZ - rider2.posZ <= 10F) && (rider.posZ >= rider2.posZ || rider2.posZ - rider.posZ <= 10F))
        {
          // Accumulators are cleared per pair so impulses from an earlier pair are not applied
          // again.
          Rider.collisionCount = 0;
          rider2.torqueZ = 0.0F;
          rider2.torqueY = 0.0F;
          rider2.torqueX = 0.0F;
          rider2.forceZ = 0.0F;
          rider2.forceY = 0.0F;
          rider2.forceX = 0.0F;
          rider.torqueZ = 0.0F;
          rider.torqueY = 0.0F;
          rider.torqueX = 0.0F;
          rider.forceZ = 0.0F;
          rider.forceY = 0.0F;
          rider.forceX = 0.0F;
          rider.collide(rider2);
          rider2.collide(rider);
          // Without reported contacts nothing is applied, which also avoids dividing by zero.
          if (Rider.collisionCount > 0)
          {
            rider.velX += rider.forceX / Rider.collisionCount;
            rider.velY += rider.forceY / Rider.collisionCount;
            rider.velZ += rider.forceZ / Rider.collisionCount;
            rider.angularVelX += rider.torqueX / Rider.collisionCount;
            rider.angularVelY += rider.torqueY / Rider.collisionCount;
            rider.angularVelZ += rider.torqueZ / Rider.collisionCount;
            rider2.velX += rider2.forceX / Rider.collisionCount;
            rider2.velY += rider2.forceY / Rider.collisionCount;
            rider2.velZ += rider2.forceZ / Rider.collisionCount;
            rider2.angularVelX += rider2.torqueX / Rider.collisionCount;
            rider2.angularVelY += rider2.torqueY / Rider.collisionCount;
            rider2.angularVelZ += rider2.torqueZ / Rider.collisionCount;
            // k 0 is bikes[0], the player, which triggers the spark flash and the vibration flag.
            if (k == 0)
            {
              collisionSparks = true;
              playerBike.bumped = true;
            }
          }
        }
      }

    }

  }

  /**
   * Paints the 3D part of a frame: a sideways scrolling backdrop, then a depth clear, then
   * scenery, riders, the pointer and the flare. While racing it renders only the player's track
   * section and its two neighbours from the track, environment and tree groups; in other states it
   * renders the whole groups.
   */
  public void endFrame()
  {
    Graphics g = GameScreen.graphics;
    heading = MathUtil.angle(GameScreen.camera.matrix[2], GameScreen.camera.matrix[10]);
    // Each 90 degrees of yaw scrolls one screen width. Example: screen 240 wide, backdrop 480
    // wide, heading 0 gives 180 × 240 / 90 = 480, and 480 mod 480 = 0.
    int x = (int)((heading + 180F) * Game.screenWidth / 90F) % backgroundImage.getWidth();
    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    // One copy is drawn left of x and more are tiled rightwards, so the backdrop covers the screen
    // at any offset below its width.
    g.drawImage(backgroundImage, x - backgroundImage.getWidth(), 0, 20);
    for (; x < Game.screenWidth; x += backgroundImage.getWidth())
    {
      g.drawImage(backgroundImage, x, 0, 20);
    }

    GameScreen.graphics3D.bindTarget(GameScreen.graphics);
    GameScreen.graphics3D.clear(GameScreen.background);
    // The start gate is drawn in the first two and last three sections, where it can be in view.
    if (playerBike.finishTime <= 0 && (checkpointIndex < 2 || checkpointIndex >= checkpoints.length - 3) && !slowMotion)
    {
      startGate.render();
    }
    if (state == 0)
    {
      // while racing only the current track section and its neighbours are drawn
      for (int i = 0; i < checkpoints.length - 1; i++)
      {
        if (playerBike.segment >= checkpoints[i] && playerBike.segment <= checkpoints[i + 1])
        {
          checkpointIndex = i;
          break;
        }
      }

      // wrapIndex joins the last and first sections so scenery is continuous across the start
      // line.
      int current = wrapIndex(checkpointIndex);
      int next = wrapIndex(checkpointIndex + 1);
      int previous = wrapIndex(checkpointIndex - 1);
      GameScreen.graphics3D.render(((Group)trackNode).getChild(current), cameraTransform);
      GameScreen.graphics3D.render(((Group)trackNode).getChild(next), cameraTransform);
      GameScreen.graphics3D.render(((Group)trackNode).getChild(previous), cameraTransform);
      GameScreen.graphics3D.render(((Group)environmentNode).getChild(current), cameraTransform);
      GameScreen.graphics3D.render(((Group)environmentNode).getChild(next), cameraTransform);
      GameScreen.graphics3D.render(((Group)environmentNode).getChild(previous), cameraTransform);
      GameScreen.graphics3D.render(((Group)treesNode).getChild(current), cameraTransform);
      GameScreen.graphics3D.render(((Group)treesNode).getChild(previous), cameraTransform);
      GameScreen.graphics3D.render(((Group)treesNode).getChild(next), cameraTransform);
    }
    else
    {
      GameScreen.graphics3D.render(trackNode, new Transform());
      GameScreen.graphics3D.render(environmentNode, new Transform());
      GameScreen.graphics3D.render(treesNode, new Transform());
    }
    if (state == 3)
    {
      startLights.render();
    }
    playerBike.render();
    for (int k = 0; k < opponentCount; k++)
    {
      opponents[k].render();
    }

    // The pointer sits 14 units above the player, spins 33 degrees about Y each frame and bobs
    // with amplitude 0.25 over roughly 1.26 s.
    pointer.setPosition(playerBike.posX, playerBike.posY + 14F, playerBike.posZ);
    if (state == 0 && opponentCount != 0)
    {
      bobPhase += GameScreen.frameTimeMs;
      float bob = (float)Math.sin(bobPhase / 200F);
      pointer.rotate(33F, 0.0F, -1.0F, 0.0F);
      pointer.translate(0.0F, bob / 4F, 0.0F);
      pointer.render();
    }
    if (state == 0)
    {
      flare.render();
    }
  }

  /**
   * Draws millis as MM:SS ending at x, right to left, with 11 × 14 digit cells taken from the
   * image strip. Example: 83500 ms gives 83 s, so 1 minute 23 seconds is drawn as "01:23". Minutes
   * above 99 keep only their last two digits because each tens value is taken modulo 10.
   */
  public static void drawTime(Image image, int millis, int x, int y)
  {
    int seconds = millis / 1000;
    int minutes = seconds / 60;
    int secondsInMinute = seconds % 60;
    int secondOnes = secondsInMinute % 10;
    int secondTens = secondsInMinute / 10;
    x -= 11;
    GameScreen.graphics.drawRegion(image, secondOnes * 11, 0, 11, 14, 0, x, y, 0);
    int secondTensDigit = secondTens % 10;
    x -= 11;
    GameScreen.graphics.drawRegion(image, secondTensDigit * 11, 0, 11, 14, 0, x, y, 0);
    // The separator glyph sits at x 110 of the strip, right after the ten digit cells.
    x -= 10;
    // separator glyph
    GameScreen.graphics.drawRegion(image, 110, 0, 5, 14, 0, x + 2, y, 0);
    int minuteOnes = minutes % 10;
    int minuteTens = minutes / 10;
    x -= 11;
    GameScreen.graphics.drawRegion(image, minuteOnes * 11, 0, 11, 14, 0, x, y, 0);
    int minuteTensDigit = minuteTens % 10;
    x -= 11;
    GameScreen.graphics.drawRegion(image, minuteTensDigit * 11, 0, 11, 14, 0, x, y, 0);
  }

  /**
   * Draws value right-aligned so the last glyph ends at x; style 1 and 2 use the offset tables
   * with a variable width, style 3 the 11 px time digits and style 4 the 12 px speedometer digits.
   * The leading space makes the loops stop at n > 0, so only the digits are drawn. Example, style
   * 3 with value 250 and x 240: '0' at 229, '5' at 218 and '2' at 207.
   */
  public final void drawNumber(int value, int x, int y, int style)
  {
    int drawX = x;
    String text = " " + value;
    textLength = text.length();
    // digits are drawn right to left, skipping the leading space
    if (style == 1)
    {
      for (int n = text.length() - 1; n > 0; n--)
      {
        // The character minus 49 indexes the offset table, so the glyph for a digit starts at that
        // table entry.
        int digit = text.charAt(n) - 49;
        // One extra pixel per glyph spaces the big digits apart.
        drawX -= bigFontOffsets[digit + 1] - bigFontOffsets[digit] + 1;
        GameScreen.graphics.drawRegion(bigFont, bigFontOffsets[digit], 0, bigFontOffsets[digit + 1] - bigFontOffsets[digit], 20, 0, drawX, y, 0);
      }
    }
    if (style == 2)
    {
      for (int n = text.length() - 1; n > 0; n--)
      {
        int digit = text.charAt(n) - 49;
        drawX -= smallFontOffsets[digit + 1] - smallFontOffsets[digit];
        GameScreen.graphics.drawRegion(smallFont, smallFontOffsets[digit], 0, smallFontOffsets[digit + 1] - smallFontOffsets[digit], 16, 0, drawX, y, 0);
      }
    }
    if (style == 3)
    {
      for (int n = text.length() - 1; n > 0; n--)
      {
        drawX -= 11;
        // Subtracting 48 turns the character into its digit, which times 11 is the glyph's x in
        // the strip.
        GameScreen.graphics.drawRegion(timeFont, (text.charAt(n) - 48) * 11, 0, 11, 14, 0, drawX, y, 0);
      }
    }
    if (style == 4)
    {
      for (int n = text.length() - 1; n > 0; n--)
      {
        drawX -= 12;
        GameScreen.graphics.drawRegion(speedoFont, (text.charAt(n) - 48) * 12, 0, 12, 16, 0, drawX, y, 0);
      }
      return;
    }
  }

  /**
   * Scales world x and z linearly into the 65-pixel minimap square, with the map's top edge 65
   * pixels above the screen bottom where trackImage is drawn. Example: x -2283 maps to 0 and x
   * 2269 to 65.
   */
  private void updateMinimap(int index, float x, float z)
  {
    float minX = trackBounds[0];
    float minZ = trackBounds[1];
    float maxX = trackBounds[2];
    float maxZ = trackBounds[3];
    int mapX = (int)((x - minX) * 65.0F / (maxX - minX));
    int mapY = (int)((z - minZ) * 65.0F / (maxZ - minZ));
    minimapPositions[index][0] = mapX;
    minimapPositions[index][1] = Game.screenHeight - 65 + mapY;
  }

  /**
   * Paints the 2D overlay for the current state on top of endFrame's 3D output: prompts for the
   * pre-race phases, the racing HUD, the result panel and summary, the pause and quit menus, the
   * progress message and the event information pages. Several timers advance here rather than in
   * update, including resultTimer, which update reads before accepting input on the result screen.
   */
  public void draw()
  {
    switch (state)
    {
    case 2:
      wrongWayTimer += GameScreen.frameTimeMs;
      // The text blinks while the same orientation test update uses before the start is met, with
      // a looser -0.9 limit.
      if (cameraMode == 1 && playerBike.matrix[0] * GameScreen.camera.matrix[0] + playerBike.matrix[8] * GameScreen.camera.matrix[8] < -0.9F)
      {
        if (wrongWayTimer <= 500)
        {
          if (GameScreen.bannerFont.getLineWidth(2) < Game.screenWidth)
          {
            GameScreen.bannerFont.drawText(2, (Game.screenWidth >> 1) - (GameScreen.bannerFont.getLineWidth(2) >> 1), Game.screenHeight - 30);
          }
          else
          {
            GameScreen.bannerFont.drawLineWrapped(2, Game.screenWidth >> 4, Game.screenHeight - 30, Game.screenWidth >> 4);
          }
        }
        else
        if (wrongWayTimer >= 1000)
        {
          wrongWayTimer = 0;
        }
      }
      if (snowing)
      {
        drawSnow();
      }
      break;

    case 3:
      if (snowing)
      {
        drawSnow();
      }
      break;

    case 4:
      // The result title slides in from the right by 15 px per frame until it passes the screen
      // centre.
      resultTimer += GameScreen.frameTimeMs;
      GameScreen.graphics.drawImage(Game.resultPanel, 30, (Game.screenHeight >> 1) + 50, 0);
      if (playerWon)
      {
        GameScreen.graphics.drawImage(winFlagImage, 85, (Game.screenHeight >> 1) + 30, 0);
        if (finishSlide <= (Game.screenWidth >> 1) + (finishImage.getWidth() >> 1))
        {
          finishSlide += 15;
        }
        GameScreen.graphics.drawImage(finishImage, Game.screenWidth - finishSlide, (Game.screenHeight >> 1) - 40, 0);
      } else
      {
        GameScreen.graphics.drawImage(failFlagImage, 85, (Game.screenHeight >> 1) + 30, 0);
        if (finishSlide <= (Game.screenWidth >> 1) + (failedImage.getWidth() >> 1))
        {
          finishSlide += 15;
        }
        GameScreen.graphics.drawImage(failedImage, Game.screenWidth - finishSlide, (Game.screenHeight >> 1) - 44, 0);
      }
      // For the first 3000 ms only the panel and sliding title show; after that the whole screen
      // is repainted with the summary.
      if (resultTimer < 3000)
      {
        break;
      }
      GameScreen.graphics.setColor(0x82125);
      GameScreen.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      GameScreen.graphics.drawImage(Game.logoImage, (Game.screenWidth >> 1) - (Game.logoImage.getWidth() >> 1), (Game.screenHeight >> 1) - (Game.logoImage.getHeight() >> 1), 0);
      // The border strip is tiled at 3 px steps, screenWidth / image width times along the bottom
      // and the top.
      for (int n = 0; n < Game.screenWidth / Game.borderImage.getWidth(); n++)
      {
        GameScreen.graphics.drawImage(Game.borderImage, n * 3, Game.screenHeight - Game.borderImage.getHeight(), 0);
      }

      for (int n = 0; n < Game.screenWidth / Game.borderImage.getWidth(); n++)
      {
        GameScreen.graphics.drawImage(Game.borderImage, n * 3, 0, 0);
      }

      GameScreen.graphics.drawImage(Game.softkeyRight, Game.screenWidth - (Game.softkeyRight.getWidth() + 2), Game.screenHeight - (Game.softkeyRight.getHeight() + 4), 0);
      // A first-place win lists its score rows, the event bonus, the total and the race time, 30
      // px apart.
      if (playerBike.rank == 1 && playerWon)
      {
        GameScreen.textFont.drawText(63, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(63) >> 1), 25);
        GameScreen.headingFont.drawText(5, 5, 2);
        for (int n = 0; n < 5; n++)
        {
          GameScreen.textFont.drawText(n + 99, 10, (Game.screenHeight >> 2) - 20 + n * 30);
        }

        // The total adds the event's fixed bonus to the two point counts.
        int total = trickPoints + jumpPoints + Game.eventBonus[Game.currentEvent];
        GameScreen.headingFont.drawNumber(trickPoints, Game.screenWidth - 20, (Game.screenHeight >> 2) - 20);
        GameScreen.headingFont.drawNumber(jumpPoints, Game.screenWidth - 20, ((Game.screenHeight >> 2) - 20) + 30);
        // If row 101's label is too wide to fit, it will wrap, so the bonus figure moves 15 px
        // lower.
        if (GameScreen.textFont.getLineWidth(101) > Game.screenWidth - 40)
        {
          GameScreen.headingFont.drawNumber(Game.eventBonus[Game.currentEvent], Game.screenWidth - 20, ((Game.screenHeight >> 2) - 20) + 75);
        } else
        {
          GameScreen.headingFont.drawNumber(Game.eventBonus[Game.currentEvent], Game.screenWidth - 20, ((Game.screenHeight >> 2) - 20) + 60);
        }
        GameScreen.headingFont.drawNumber(total, Game.screenWidth - 20, ((Game.screenHeight >> 2) - 20) + 90);
        GameScreen.headingFont.drawTime(raceTime, Game.screenWidth - 20, ((Game.screenHeight >> 2) - 20) + 120);
        if (Game.quickRace)
        {
          animTimer += GameScreen.frameTimeMs;
          if (animTimer < 500)
          {
            GameScreen.textFont.drawText(40, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(40) >> 1), (Game.screenHeight >> 1) + (Game.screenHeight >> 2) - 5);
          }
          else
          if (animTimer > 1000)
          {
            animTimer = 0;
          }
        }
        break;
      }
      // Other outcomes show a blinking prompt under a centred message that wraps when it is wider
      // than the screen.
      GameScreen.graphics.drawImage(Game.softkeyLeft, 2, Game.screenHeight - (Game.softkeyLeft.getHeight() + 4), 0);
      GameScreen.headingFont.drawText(4, 5, 2);
      animTimer += GameScreen.frameTimeMs;
      if (GameScreen.textFont.getLineWidth(16) < Game.screenWidth)
      {
        GameScreen.textFont.drawText(16, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(16) >> 1), (Game.screenHeight >> 1) - 18);
      }
      else
      {
        int height = GameScreen.textFont.getBlockHeight(16, Game.screenWidth >> 4);
        GameScreen.textFont.drawLineWrapped(16, Game.screenWidth >> 4, ((Game.screenHeight >> 1) - 18) - (height >> 1), Game.screenWidth >> 4);
      }
      if (animTimer < 500)
      {
        if (GameScreen.textFont.getLineWidth(53) < Game.screenWidth)
        {
          GameScreen.textFont.drawText(53, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(53) >> 1), (Game.screenHeight >> 1) + 20);
        }
        else
        {
          int height = GameScreen.textFont.getBlockHeight(53, Game.screenWidth >> 4);
          GameScreen.textFont.drawLineWrapped(53, Game.screenWidth >> 4, ((Game.screenHeight >> 1) + 20) - (height >> 1), Game.screenWidth >> 4);
        }
      }
      else
      if (animTimer > 1000)
      {
        animTimer = 0;
      }
      break;

    case 1:
      // The buffer is drawn before the menu text to dim the frozen race frame.
      GameScreen.graphics.drawRGB(frameBuffer, 0, 5, 0, 0, Game.screenWidth, Game.screenHeight, true);
      // Every 100 ms the cursor switches to another transform code, and the cycle restarts after
      // 300 ms.
      if (cursorTimer / 100 == 0)
      {
        tyreTransform = 0;
      }
      else
      if (cursorTimer / 100 == 1)
      {
        tyreTransform = 5;
      }
      else
      if (cursorTimer / 100 == 2)
      {
        tyreTransform = 3;
      }
      else
      if (cursorTimer / 100 == 3)
      {
        tyreTransform = 6;
        cursorTimer = 0;
      }
      GameScreen.graphics.drawImage(Game.softkeyRight, Game.screenWidth - (Game.softkeyRight.getWidth() + 2), Game.screenHeight - (Game.softkeyRight.getHeight() + 4), 0);
      if (menuCommand == -1 && !TileSlider.animating)
      {
        GameScreen.graphics.drawRegion(tyreImage, 0, 0, 16, 16, tyreTransform, 0, TileSlider.yPos[menuSelection], 0);
      }
      // The selected row is drawn in highlightFont and the others in textFont.
      for (int n = 0; n < TileSlider.count; n++)
      {
        if (menuSelection == n)
        {
          GameScreen.highlightFont.drawText(TileSlider.slots[n], TileSlider.xPos[n], TileSlider.yPos[n]);
        }
        else
        {
          GameScreen.textFont.drawText(TileSlider.slots[n], TileSlider.xPos[n], TileSlider.yPos[n]);
        }
      }

      break;

    case 6:
      GameScreen.graphics.drawRGB(frameBuffer, 0, 5, 0, 0, Game.screenWidth, Game.screenHeight, true);
      GameScreen.textFont.drawText(38, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(38) >> 1), Game.screenHeight >> 2);
      GameScreen.graphics.drawImage(Game.softkeyRight, Game.screenWidth - (Game.softkeyRight.getWidth() + 2), Game.screenHeight - (Game.softkeyRight.getHeight() + 4), 0);
      GameScreen.graphics.drawImage(Game.softkeyLeft, 2, Game.screenHeight - (Game.softkeyLeft.getHeight() + 4), 0);
      break;

    case 7:
      GameScreen.graphics.drawImage(Game.logoImage, (Game.screenWidth >> 1) - (Game.logoImage.getWidth() >> 1), (Game.screenHeight >> 1) - (Game.logoImage.getHeight() >> 1), 0);
      for (int n = 0; n < Game.screenWidth / Game.borderImage.getWidth(); n++)
      {
        GameScreen.graphics.drawImage(Game.borderImage, n * 3, Game.screenHeight - Game.borderImage.getHeight(), 0);
      }

      for (int n = 0; n < Game.screenWidth / Game.borderImage.getWidth(); n++)
      {
        GameScreen.graphics.drawImage(Game.borderImage, n * 3, 0, 0);
      }

      GameScreen.graphics.drawImage(Game.softkeyRight, Game.screenWidth - (Game.softkeyRight.getWidth() + 2), Game.screenHeight - (Game.softkeyRight.getHeight() + 4), 0);
      // The blinking message text is chosen with the same areaProgress tests update uses to pick
      // the next menu page.
      if (playerBike.rank == 1 && playerWon && !Game.quickRace)
      {
        animTimer += GameScreen.frameTimeMs;
        int height;
        if (animTimer < 500)
        {
          if (Game.areaProgress[Game.unlockedArea] % 6 == 0)
          {
            if (Game.areaProgress[Game.unlockedArea] == 0 && Game.unlockedArea <= 2)
            {
              if (GameScreen.textFont.getLineWidth(105) < Game.screenWidth)
              {
                GameScreen.textFont.drawText(105, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(105) >> 1), Game.screenHeight >> 1);
              }
              else
              {
                height = GameScreen.textFont.getBlockHeight(105, Game.screenWidth >> 4);
                GameScreen.textFont.drawLineWrapped(105, Game.screenWidth >> 4, (Game.screenHeight >> 1) - (height >> 1), Game.screenWidth >> 4);
              }
              if (GameScreen.textFont.getLineWidth(106) < Game.screenWidth)
              {
                GameScreen.textFont.drawText(106, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(106) >> 1), (Game.screenHeight >> 1) + 22);
              }
              else
              {
                height = GameScreen.textFont.getBlockHeight(106, Game.screenWidth >> 4);
                GameScreen.textFont.drawLineWrapped(106, Game.screenWidth >> 4, ((Game.screenHeight >> 1) + 22) - (height >> 1), Game.screenWidth >> 4);
              }
            }
            else
            if (Game.areaProgress[Game.unlockedArea] == 6 && Game.unlockedArea == 2)
            {
              if (GameScreen.textFont.getLineWidth(106) < Game.screenWidth)
              {
                GameScreen.textFont.drawText(106, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(106) >> 1), Game.screenHeight >> 1);
              }
              else
              {
                height = GameScreen.textFont.getBlockHeight(106, Game.screenWidth >> 4);
                GameScreen.textFont.drawLineWrapped(106, Game.screenWidth >> 4, (Game.screenHeight >> 1) - (height >> 1), Game.screenWidth >> 4);
              }
              if (GameScreen.textFont.getLineWidth(98) < Game.screenWidth)
              {
                GameScreen.textFont.drawText(98, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(98) >> 1), (Game.screenHeight >> 1) + 22);
              }
              else
              {
                height = GameScreen.textFont.getBlockHeight(98, Game.screenWidth >> 4);
                GameScreen.textFont.drawLineWrapped(98, Game.screenWidth >> 4, ((Game.screenHeight >> 1) + 22) - (height >> 1), Game.screenWidth >> 4);
              }
            }
            else
            {
              if (GameScreen.textFont.getLineWidth(107) < Game.screenWidth)
              {
                GameScreen.textFont.drawText(107, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(107) >> 1), Game.screenHeight >> 1);
              }
              else
              {
                height = GameScreen.textFont.getBlockHeight(107, Game.screenWidth >> 4);
                GameScreen.textFont.drawLineWrapped(107, Game.screenWidth >> 4, (Game.screenHeight >> 1) - (height >> 1), Game.screenWidth >> 4);
              }
            }
          }
          else
          if (GameScreen.textFont.getLineWidth(52) < Game.screenWidth)
          {
            GameScreen.textFont.drawText(52, (Game.screenWidth >> 1) - (GameScreen.textFont.getLineWidth(52) >> 1), Game.screenHeight >> 1);
          }
          else
          {
            height = GameScreen.textFont.getBlockHeight(52, Game.screenWidth >> 4);
            GameScreen.textFont.drawLineWrapped(52, Game.screenWidth >> 4, (Game.screenHeight >> 1) - (height >> 1), Game.screenWidth >> 4);
          }
        }
        else
        if (animTimer > 1000)
        {
          animTimer = 0;
        }
      }
      break;

    case 5:
      GameScreen.graphics.setColor(0x82125);
      GameScreen.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      GameScreen.graphics.drawImage(Game.logoImage, (Game.screenWidth >> 1) - (Game.logoImage.getWidth() >> 1), (Game.screenHeight >> 1) - (Game.logoImage.getHeight() >> 1), 0);
      for (int n = 0; n < Game.screenWidth / Game.borderImage.getWidth(); n++)
      {
        GameScreen.graphics.drawImage(Game.borderImage, n * 3, Game.screenHeight - Game.borderImage.getHeight(), 0);
      }

      GameScreen.headingFont.drawText(15, 3, 2);
      if (infoPage == 1)
      {
        // The event text scrolls within screen height minus 60; the returned flag tells update
        // whether scrolling may continue.
        allShown = GameScreen.textFont.drawTextPaged(31 + Game.currentEvent, Game.screenWidth >> 4, Game.screenHeight >> 2, Game.screenHeight - 60, scrollOffset);
        int textHeight = GameScreen.textFont.getBlockHeight(31 + Game.currentEvent, Game.screenWidth >> 4);
        // Events 1, 3 and 5 add per-area figures placed from the text's height, one 17 px row
        // each.
        if (Game.currentEvent == 1)
        {
          switch (Game.currentArea)
          {
          case 0:
            GameScreen.textFont.drawTime(100000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 34));
            GameScreen.textFont.drawNumber(200, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 17));
            break;

          case 1:
            GameScreen.textFont.drawTime(120000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 34));
            GameScreen.textFont.drawNumber(250, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 17));
            break;

          case 2:
            GameScreen.textFont.drawTime(130000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 34));
            GameScreen.textFont.drawNumber(300, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 17));
            break;
          }
        } else
        if (Game.currentEvent == 3)
        {
          switch (Game.currentArea)
          {
          case 0:
            GameScreen.textFont.drawTime(33000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 51));
            GameScreen.textFont.drawTime(65000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 34));
            GameScreen.textFont.drawTime(38000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 17));
            break;

          case 1:
            GameScreen.textFont.drawTime(27000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 51));
            GameScreen.textFont.drawTime(41000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 34));
            GameScreen.textFont.drawTime(30000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 17));
            break;

          case 2:
            GameScreen.textFont.drawTime(59000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 51));
            GameScreen.textFont.drawTime(43000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 34));
            GameScreen.textFont.drawTime(30000, Game.screenWidth - 20, (Game.screenHeight >> 2) + (textHeight - 17));
            break;
          }
        } else
        if (Game.currentEvent == 5)
        {
          GameScreen.textFont.drawText(37, Game.screenWidth >> 2, (Game.screenHeight >> 2) + (textHeight + 17));
          switch (Game.currentArea)
          {
          case 0:
            GameScreen.textFont.drawNumber(30, (Game.screenWidth >> 1) + GameScreen.textFont.getLineWidth(37), (Game.screenHeight >> 2) + (textHeight + 17));
            break;

          case 1:
            GameScreen.textFont.drawNumber(35, (Game.screenWidth >> 1) + GameScreen.textFont.getLineWidth(37), (Game.screenHeight >> 2) + (textHeight + 17));
            break;

          case 2:
            GameScreen.textFont.drawNumber(30, (Game.screenWidth >> 1) + GameScreen.textFont.getLineWidth(37), (Game.screenHeight >> 2) + (textHeight + 17));
            break;
          }
        }
        // An up arrow shows when the text has been scrolled, and a down arrow while allShown
        // is false.
        if (scrollOffset != 0)
        {
          GameScreen.graphics.drawRegion(downArrowImage, 0, 0, downArrowImage.getWidth(), downArrowImage.getHeight(), 3, (Game.screenWidth >> 1) - 7, (Game.screenHeight - downArrowImage.getHeight()) - 3, 0);
        }
        if (!allShown)
        {
          GameScreen.graphics.drawImage(downArrowImage, (Game.screenWidth >> 1) + 5, (Game.screenHeight - downArrowImage.getHeight()) - 3, 0);
        }
      }
      else
      if (infoPage == 2)
      {
        GameScreen.textFont.drawTextPaged(30, Game.screenWidth >> 4, (Game.screenHeight >> 2) - 10, Game.screenHeight - 60, scrollOffset);
        GameScreen.textFont.drawTextPaged(51, Game.screenWidth >> 4, Game.screenHeight >> 3, Game.screenHeight - 60, scrollOffset);
      }
      // Page indicator: arrows around the current page number and the count of 2.
      GameScreen.graphics.drawRegion(downArrowImage, 0, 0, downArrowImage.getWidth(), downArrowImage.getHeight(), 4, Game.screenWidth - 35, 26, 0);
      GameScreen.textFont.drawNumber(2, Game.screenWidth - 60, 25);
      GameScreen.textFont.drawText(50, Game.screenWidth - 85, 25);
      GameScreen.textFont.drawNumber(infoPage, Game.screenWidth - 90, 25);
      GameScreen.graphics.drawRegion(downArrowImage, 0, 0, downArrowImage.getWidth(), downArrowImage.getHeight(), 5, Game.screenWidth - 135, 26, 0);
      GameScreen.graphics.drawImage(Game.softkeyRight, Game.screenWidth - (Game.softkeyRight.getWidth() + 2), Game.screenHeight - (Game.softkeyRight.getHeight() + 4), 0);
      break;

    case 0:
      cycleTime += GameScreen.frameTimeMs;
      if (cycleTime > 100F)
      {
        cycleTime -= 100F;
      }
      try
      {
        // The jump gauge is the height above the take-off point times 1.5, clamped to 0..99.
        // Example: 40 units up gives 60, drawing the bottom 60 rows of the gauge image.
        if (playerBike.airborne)
        {
          // jump height gauge
          currentHeight = (int)(playerBike.posY - playerBike.jumpStartY);
          gaugeValue = (int)(currentHeight * 1.5F);
          if (gaugeValue < 0)
          {
            gaugeValue = 0;
          }
          else
          if (gaugeValue > 99)
          {
            gaugeValue = 99;
          }
          GameScreen.graphics.drawRegion(gaugeFillImage, 0, 100 - gaugeValue, 7, gaugeValue, 0, Game.screenWidth - 11, ((Game.screenHeight >> 1) + 50) - gaugeValue, 0);
          // The peak is kept while rising; once the bike reports finished, a tenth of the peak
          // goes into totalScore and the flag is cleared so the jump counts once.
          if (currentHeight > peakHeight)
          {
            peakHeight = currentHeight;
          }
          else
          if (peakHeight > 0 && playerBike.finished)
          {
            totalScore += peakHeight / 10;
            peakHeight = 0;
            playerBike.finished = false;
          }
        }
        GameScreen.graphics.drawImage(gaugeImage, Game.screenWidth - 12, (Game.screenHeight >> 1) - 50, 0);
        GameScreen.graphics.drawImage(gaugeMarkerImage, Game.screenWidth - 17, ((Game.screenHeight >> 1) + 45) - gaugeValue, 0);
        // Reset so the marker sits at its resting place unless the player is airborne next frame.
        gaugeValue = 0;
        // Tracks 5 and 6 have segment ranges with no snow; elsewhere on those tracks it snows.
        switch (Game.trackNumber)
        {
        case 5:
          if ((playerBike.segment >= 19 && playerBike.segment <= 94) || (playerBike.segment >= 151 && playerBike.segment <= 178))
          {
            snowing = false;
          }
          else
          {
            snowing = true;
          }
          break;

        case 6:
          if ((playerBike.segment >= 584 && playerBike.segment <= 612) || (playerBike.segment >= 736 && playerBike.segment <= 776))
          {
            snowing = false;
          }
          else
          {
            snowing = true;
          }
          break;
        }
        if (snowing)
        {
          // Snowfall uses density 4 between 1/8 and 1/6 and between 1/3 and 1/2 of the track, and
          // 8 elsewhere.
          if ((playerBike.segment > trackData.points.length / 8 && playerBike.segment < trackData.points.length / 6) || (playerBike.segment > trackData.points.length / 3 && playerBike.segment < trackData.points.length / 2))
          {
            snowDensity = 4;
          }
          else
          {
            snowDensity = 8;
          }
          drawSnow();
        }
        if (collisionSparks)
        {
          // Two bursts are drawn at the player's projected screen point and 30 px to its left.
          int[] screen = Game.project(playerBike.posX, playerBike.posY, playerBike.posZ);
          drawSparks(screen[0], screen[1], 17, 2, 50);
          drawSparks(screen[0] - 30, screen[1] + 5, 15, 2, 50);
          collisionSparks = false;
        }
        GameScreen.graphics.drawImage(speedoMeterImage, Game.screenWidth - speedoMeterImage.getWidth(), Game.screenHeight - speedoMeterImage.getHeight(), 0);
        int centerX = Game.screenWidth - 35;
        int centerY = Game.screenHeight - (speedoMeterImage.getHeight() >> 1) - 5;
        // The needle angle is 180 degrees plus the speed, radius 12 px. Example: speed 0 points
        // left, and speed 90 gives 270 degrees, which points straight up on screen.
        float needleAngle = 180F + playerBike.speed;
        float needleX = centerX + 12F * (float)Math.cos(needleAngle / 180F * pi);
        float needleY = centerY + 12F * (float)Math.sin(needleAngle / 180F * pi);
        GameScreen.graphics.setColor(255, 0, 0);
        GameScreen.graphics.drawLine(centerX, centerY, (int)needleX, (int)needleY);
        drawNumber((int)playerBike.speed, Game.screenWidth - 40, Game.screenHeight - 23, 4);
        // Place is shown as the player's rank over the number of riders.
        if (opponentCount > 0)
        {
          GameScreen.graphics.drawImage(positionImage, 2, 6, 0);
          drawNumber(playerBike.rank, 64, 3, 1);
          GameScreen.graphics.drawRegion(bigFont, 52, 0, 18, 20, 0, 5 + positionImage.getWidth() + 19, 2, 0);
          drawNumber(opponentCount + 1, (2 * positionImage.getWidth()) + 14, 6, 2);
        }
        if (opponentCount > 0)
        {
          GameScreen.graphics.drawImage(lapImage, 2, 34, 0);
          drawNumber(lap, 64, 30, 1);
          GameScreen.graphics.drawRegion(bigFont, 52, 0, 18, 20, 0, 5 + positionImage.getWidth() + 19, 28, 0);
          drawNumber(Game.lapCount, (2 * positionImage.getWidth()) + 14, 33, 2);
        }
        GameScreen.graphics.drawImage(scoreImage, Game.screenWidth - 75, 2, 0);
        drawNumber(score, Game.screenWidth, 2, 3);
        // Each digit is offset by a random amount from -1 to 1 pixel per frame, making the number
        // shake.
        if (bonusPoints > 0 && bonusTimer <= 1000)
        {
          bonusTimer += GameScreen.frameTimeMs;
          int digitX = (Game.screenWidth >> 1) + 20;
          int digitY = Game.screenHeight >> 2;
          String text = " " + bonusPoints;
          textLength = text.length();
          // the digits shake by a pixel each frame
          for (int n = text.length() - 1; n > 0; n--)
          {
            digitX -= 13;
            GameScreen.graphics.drawRegion(pointsFont, (text.charAt(n) - 48) * 13, 0, 13, 16, 0, digitX, digitY + random.nextInt(2) - random.nextInt(2), 0);
          }
          // This glyph sits left of the digits at textLength × 14 px from the start point.
          GameScreen.graphics.drawRegion(pointsFont, 137, 0, 13, 16, 0, ((Game.screenWidth >> 1) + 20) - textLength * 14, Game.screenHeight >> 2, 0);
        }
        // The bonus clears only once the bike is in contact with something and the display time
        // has passed.
        if (playerBike.contact && (bonusTimer > 1000 || state == 1))
        {
          bonusPoints = 0;
          bonusTimer = 0;
        }
        GameScreen.graphics.drawImage(trackImage, 0, Game.screenHeight - 65, 0);
        // Slot 0 is written for the player, drawn, then reused by opponent 0 in the loop below.
        updateMinimap(0, playerBike.posX, playerBike.posZ);
        GameScreen.graphics.drawImage(playerImage, minimapPositions[0][0], minimapPositions[0][1], 0);
        for (int n = 0; n < opponentCount; n++)
        {
          updateMinimap(n, opponents[n].posX, opponents[n].posZ);
          GameScreen.graphics.drawImage(enemyImage, minimapPositions[n][0], minimapPositions[n][1], 0);
        }

        // The warning blinks while the unfinished player goes the wrong way and still moves.
        if (wrongWay && playerBike.speed > 0.0F)
        {
          wrongWayTimer += GameScreen.frameTimeMs;
          if (wrongWayTimer <= 500)
          {
            GameScreen.highlightFont.drawText(66, (Game.screenWidth >> 1) - (GameScreen.highlightFont.getLineWidth(66) >> 1), Game.screenHeight >> 2);
            GameScreen.graphics.drawImage(wrongWayImage, (((Game.screenWidth >> 1) - (GameScreen.highlightFont.getLineWidth(66) >> 1)) - (Game.screenWidth >> 4)) - 26, (Game.screenHeight >> 2) - 10, 0);
          }
          else
          if (wrongWayTimer >= 1000)
          {
            wrongWayTimer = 0;
          }
        }
        // The lap-2 and lap-3 banners each show for about 2000 ms unless hideMessages is set.
        if (lap == 2 && !hideMessages && playerBike.finishTime <= 0)
        {
          if (secondLapTimer <= 2000)
          {
            secondLapTimer += GameScreen.frameTimeMs;
            GameScreen.bannerFont.drawLineNoWrap(4, (Game.screenWidth >> 1) - (GameScreen.bannerFont.getLineWidth(4) >> 1), (Game.screenHeight >> 3) + 20);
          }
        }
        else
        if (lap == 3 && !hideMessages && playerBike.finishTime <= 0 && thirdLapTimer <= 2000)
        {
          thirdLapTimer += GameScreen.frameTimeMs;
          GameScreen.bannerFont.drawLineNoWrap(3, (Game.screenWidth >> 1) - (GameScreen.bannerFont.getLineWidth(3) >> 1), (Game.screenHeight >> 3) + 20);
        }
        // A dead zone of ±0.1 keeps the arrows hidden on nearly straight track.
        if (steering < -0.1F)
        {
          turnTimer += GameScreen.frameTimeMs;
          if (turnTimer < 500)
          {
            GameScreen.graphics.drawImage(leftArrowImage, (Game.screenWidth >> 1) - 10, Game.screenHeight >> 3, 0);
          }
          else
          if (turnTimer > 1000)
          {
            turnTimer = 0;
          }
        }
        else
        if (steering > 0.1F)
        {
          turnTimer += GameScreen.frameTimeMs;
          if (turnTimer < 500)
          {
            GameScreen.graphics.drawImage(rightArrowImage, (Game.screenWidth >> 1) - 10, Game.screenHeight >> 3, 0);
          }
          else
          if (turnTimer > 1000)
          {
            turnTimer = 0;
          }
        }
        // Each visible opponent gets its place and a name text id n + 12 drawn 20 units above it.
        if (opponentCount > 0)
        {
          for (int n = 0; n < opponentCount; n++)
          {
            if (bikes[n + 1].visible)
            {
              screenPosition = Game.project(bikes[n + 1].posX, bikes[n + 1].posY + 20F, bikes[n + 1].posZ);
              GameScreen.bannerFont.drawNumber(bikes[n + 1].rank, screenPosition[0] - 45, screenPosition[1] - 6);
              GameScreen.graphics.drawRegion(timeFont, 110, 0, 5, 14, 0, screenPosition[0] - 45, screenPosition[1] - 3, 0);
              GameScreen.bannerFont.drawText(n + 12, screenPosition[0] - 40, screenPosition[1] - 6);
            }
          }

        }
        // The value is looked up at rewardIndex - 4, so a shown reward needs rewardIndex of at
        // least 4; after 1000 ms the reward state clears.
        if (rewardState == 1 && rewardIndex > 0)
        {
          rewardTimer += GameScreen.frameTimeMs;
          if (rewardTimer <= 1000)
          {
            GameScreen.graphics.drawImage(modelImage, 30, 70, 0);
            GameScreen.bannerFont.drawText(rewardIndex + 1, 10, 110);
            GameScreen.bannerFont.drawText(11, 10, 130);
            GameScreen.bannerFont.drawNumber(Game.rewardValues[rewardIndex - 4], 70, 130);
          }
          else
          {
            rewardState = 0;
            rewardTimer = 0;
            rewardIndex = -1;
          }
        }
        else
        {
          // A crash shows the oops image while no reward is on screen.
          if (playerBike.crashed)
          {
            GameScreen.graphics.drawImage(modelImage, 30, 70, 0);
            GameScreen.graphics.drawImage(oopsImage, 25, 110, 0);
            rewardState = 0;
          }
        }
      }
      catch (Exception ex)
      {
        System.out.println("exception eeeeee:" + ex);
        ex.printStackTrace();
      }
      break;
    }
    GameScreen.textFont.drawNumber(framesPerSecond, Game.screenWidth - 1, Game.screenHeight - 75);
  }

  /**
   * Returns 0..i-1.
   */
  private int randomPositive(int i)
  {
    return Math.abs(random.nextInt() % i);
  }

  /**
   * Returns -(i-1)..i-1, since Java's remainder keeps the sign of the dividend.
   */
  private int randomSigned(int i)
  {
    return random.nextInt() % i;
  }

  /**
   * Creates count sparks around x, y and draws them in the same call, so each call paints one
   * frame of a burst. Horizontal velocity is -8..8 and vertical 0..-5, so sparks fly up and
   * outward; positions get extra upward scatter of up to about 50 px. After one decay step towards
   * zero, sparks that still move are drawn as a white line and an orange line beside it, each
   * pointing back along the velocity.
   */
  private void drawSparks(int x, int y, int count, int speed, int duration)
  {
    sparkPositions = new short[count][2];
    sparkVelocities = new byte[count][2];
    for (int n = 0; n < count; n++)
    {
      sparkVelocities[n][0] = (byte)randomSigned(9);
      sparkVelocities[n][1] = (byte)-randomPositive(6);
      sparkPositions[n][0] = (short)(x + sparkVelocities[n][0]);
      sparkPositions[n][1] = (short)(y + sparkVelocities[n][1] + (randomSigned(3) - 1 - randomPositive(50)));
    }

    // velocities decay towards zero, moving sparks advance
    for (int n = 0; n < sparkPositions.length; n++)
    {
      if (sparkVelocities[n][0] > 0)
      {
        sparkVelocities[n][0]--;
      }
      else
      if (sparkVelocities[n][0] < 0)
      {
        sparkVelocities[n][0]++;
      }
      if (sparkVelocities[n][1] > 0)
      {
        sparkVelocities[n][1]--;
      }
      else
      if (sparkVelocities[n][1] < 0)
      {
        sparkVelocities[n][1]++;
      }
      // A spark whose speed decayed to zero stays put and is skipped when drawing.
      if (sparkVelocities[n][0] != 0 || sparkVelocities[n][1] != 0)
      {
        sparkPositions[n][0] += sparkVelocities[n][0];
        sparkPositions[n][1] += sparkVelocities[n][1];
      }
    }

    for (int n = 0; n < sparkPositions.length; n++)
    {
      if (sparkVelocities[n][0] == 0 && sparkVelocities[n][1] == 0)
      {
        continue;
      }
      GameScreen.graphics.setColor(0xffffff);
      GameScreen.graphics.drawLine(sparkPositions[n][0], sparkPositions[n][1], sparkPositions[n][0] - sparkVelocities[n][0], sparkPositions[n][1] - sparkVelocities[n][1]);
      GameScreen.graphics.setColor(0xffcc66);
      GameScreen.graphics.drawLine(sparkPositions[n][0], sparkPositions[n][1] + 1, sparkPositions[n][0] - sparkVelocities[n][0], sparkPositions[n][1] - sparkVelocities[n][1]);
    }

  }

  /**
   * Shows only child i of the four start-light nodes and moves the current light's child back to
   * the origin before its turn starts.
   */
  private void setStartLight(int i)
  {
    Group group = (Group)startLights.node;
    for (int j = 0; j < 4; j++)
    {
      Node node = group.getChild(j);
      if (j == i)
      {
        node.setRenderingEnable(true);
      }
      else
      {
        node.setRenderingEnable(false);
      }
    }

    ((Group)startLights.node).getChild(startLightIndex).setTranslation(0.0F, 0.0F, 0.0F);
  }

  /**
   * Animates and draws the snow for one frame. Small flakes are single pixels on every 2nd
   * particle at density 4 or every 9th at density 8; large 3 × 3 flakes are every snowDensity-th
   * particle starting at index 1. Each flake falls snowDensity plus 0..particleSpeed-1 pixels per
   * frame, drifts sideways by a clamped random walk and wraps horizontally. A flake reaching the
   * bottom returns to the top, becoming visible only if its index is below activeParticles, so
   * snow thickens gradually after a reset.
   */
  private void drawSnow()
  {
    int i = 0;
    activeParticles += particleSpeed;
    if (activeParticles > particleCount)
    {
      activeParticles = particleCount;
    }
    // snowDensity is only assigned 4 or 8 in this class, which are the values that give this step
    // a non-zero value.
    if (snowDensity == 4)
    {
      i = snowDensity - 2;
    }
    else
    if (snowDensity == 8)
    {
      i = snowDensity + 1;
    }
    // small flakes
    for (int j = 0; j < particleCount; j += i)
    {
      int k = random.nextInt() % 4;
      particleDrift[j] += k;
      if (particleDrift[j] > particleSpeed)
      {
        particleDrift[j] = particleSpeed;
      }
      else
      if (particleDrift[j] < -particleSpeed)
      {
        particleDrift[j] = -particleSpeed;
      }
      if (particleX != null)
      {
        particleX[j] += particleDrift[j];
      }
      // Adding screenWidth before the modulo keeps x in range when drift made it slightly
      // negative.
      particleX[j] = (particleX[j] + Game.screenWidth) % Game.screenWidth;
      particleY[j] = particleY[j] + snowDensity + Math.abs(random.nextInt() % particleSpeed);
      if (particleY[j] >= Game.screenHeight)
      {
        if (j < activeParticles)
        {
          particleVisible[j] = true;
        }
        else
        {
          particleVisible[j] = false;
        }
        particleY[j] = 0;
        // Reversing drift at the top keeps each flake from moving steadily to one side.
        particleDrift[j] = -particleDrift[j];
      }
      if (particleVisible[j])
      {
        GameScreen.graphics.setColor(particleColor[j]);
        GameScreen.graphics.drawLine(particleX[j], particleY[j], particleX[j], particleY[j]);
      }
    }

    // large flakes
    for (int l = 1; l < particleCount; l += snowDensity)
    {
      int drift = random.nextInt() % 4;
      particleDrift[l] += drift;
      if (particleDrift[l] > particleSpeed)
      {
        particleDrift[l] = particleSpeed;
      }
      else
      if (particleDrift[l] < -particleSpeed)
      {
        particleDrift[l] = -particleSpeed;
      }
      if (particleX != null)
      {
        particleX[l] += particleDrift[l];
      }
      particleX[l] = (particleX[l] + Game.screenWidth) % Game.screenWidth;
      particleY[l] = particleY[l] + snowDensity + Math.abs(random.nextInt() % particleSpeed);
      if (particleY[l] >= Game.screenHeight)
      {
        if (l < activeParticles)
        {
          particleVisible[l] = true;
        }
        else
        {
          particleVisible[l] = false;
        }
        particleY[l] = 0;
        particleDrift[l] = -particleDrift[l];
      }
      if (particleVisible[l])
      {
        GameScreen.graphics.setColor(particleColor[l]);
        GameScreen.graphics.fillRect(particleX[l], particleY[l], 3, 3);
      }
    }

  }

  /**
   * Releases the track data and the flare, then drops the references to images, models and riders,
   * including the static rider fields, so they can be collected after the race screen is left.
   */
  public void onExit()
  {
    if (trackData != null)
    {
      trackData.release();
    }
    trackData = null;
    trackImage = null;
    trackNode = null;
    environmentNode = null;
    speedoMeterImage = null;
    lapImage = null;
    positionImage = null;
    speedoFont = null;
    bigFont = null;
    timeFont = null;
    watchImage = null;
    playerImage = null;
    enemyImage = null;
    finishImage = null;
    failedImage = null;
    tyreImage = null;
    startLights = null;
    wrongWayImage = null;
    leftArrowImage = null;
    rightArrowImage = null;
    startGate = null;
    treesNode = null;
    pointer = null;
    backgroundImage = null;
    if (flare != null)
    {
      flare.release();
    }
    flare = null;
    playerBike = null;
    bikes = null;
    opponents = null;
    scoreImage = null;
    smallFont = null;
    downArrowImage = null;
    winFlagImage = null;
    failFlagImage = null;
    oopsImage = null;
    modelImage = null;
  }

  /**
   * Puts the race back on the grid: clears timers, scores and lap bookkeeping, places the player
   * and opponents, orients the start gate and lights per track, picks the track's section
   * boundaries and snow default, rebuilds the snow particles and returns to state 2 with the
   * fly-in camera. It depends on trackData, startGate, startLights and the bikes from onStart.
   */
  public void resetRace()
  {
    resultTimer = 0;
    thirdLapTimer = 0;
    secondLapTimer = 0;
    bonusTimer = 0;
    collisionSparks = false;
    checkpointIndex = 0;
    score = 0;
    bonusPoints = 0;
    // The grid is 10 points before the end of the track, and the player starts 5 units along the
    // negative side vector.
    Vec3 gridPoint = new Vec3(trackData.points[trackData.points.length - 10].position);
    Vec3 gridSide = trackData.points[trackData.points.length - 10].side.copy();
    int offset = -5;
    Vec3 playerStart = gridPoint.add(gridSide.scale(-5));
    // The gate's transform is rebuilt from scratch so repeated restarts do not stack rotations.
    startGate.resetTransform();
    startGate.scale(1.0F, 0.8F, 1.0F);
    // Each track sets its own gate and light rotation, grid heading, section boundaries and snow
    // default; a track number outside 1–6 keeps the previous checkpoints.
    switch (Game.trackNumber)
    {
    case 1:
      startGate.rotate(180F, 0.0F, 1.0F, 0.0F);
      trackAngle = -90F;
      startLights.rotate(90F, 0.0F, 1.0F, 0.0F);
      checkpoints = (new int[] {
          0, 96, 177, 257, 315, 389, 463, 553, 643, 740, 
          815, 914
      });
      snowing = false;
      break;

    case 2:
      startGate.rotate(0.0F, 0.0F, 1.0F, 0.0F);
      trackAngle = 90F;
      startLights.rotate(270F, 0.0F, 1.0F, 0.0F);
      checkpoints = (new int[] {
          0, 114, 240, 401, 543, 672, 849, 973, 1129, 1263, 
          1391
      });
      snowing = false;
      break;

    case 3:
      startGate.rotate(180F, 0.0F, 1.0F, 0.0F);
      trackAngle = -90F;
      startLights.rotate(90F, 0.0F, 1.0F, 0.0F);
      checkpoints = (new int[] {
          0, 46, 129, 220, 328, 435, 522, 647, 711, 757, 
          823, 890, 970, 1047, 1097
      });
      snowing = false;
      break;

    case 4:
      startGate.rotate(90F, 0.0F, 1.0F, 0.0F);
      trackAngle = 180F;
      startLights.rotate(0.0F, 0.0F, 1.0F, 0.0F);
      checkpoints = (new int[] {
          0, 97, 149, 221, 283, 391, 454, 525, 615, 645, 
          708, 736, 833, 883, 922
      });
      snowing = false;
      break;

    case 5:
      startGate.rotate(120F, 0.0F, 1.0F, 0.0F);
      trackAngle = 210F;
      startLights.rotate(20F, 0.0F, 1.0F, 0.0F);
      checkpoints = (new int[] {
          0, 88, 175, 274, 384, 466, 536, 600, 692, 797, 
          882, 942, 1001, 1072, 1152
      });
      snowing = true;
      break;

    case 6:
      startGate.rotate(0.0F, 0.0F, 1.0F, 0.0F);
      trackAngle = 90F;
      startLights.rotate(-90F, 0.0F, 1.0F, 0.0F);
      checkpoints = (new int[] {
          0, 74, 197, 297, 378, 454, 522, 609, 706, 796, 
          877, 962, 1025, 1104, 1210
      });
      snowing = true;
      break;
    }
    playerBike.restart(playerStart.x, playerStart.y, playerStart.z, trackAngle);
    // The player gets grip 50 and opponents 45.
    playerBike.grip = 50;
    // opponents line up beside the player on the grid
    for (int j = 0; j < opponentCount; j++)
    {
      // Side offsets run -17, 7, 19 and 31 for opponents 0 to 3, leaving the player at -5 between
      // the first two.
      if (j == 0)
      {
        offset -= 12;
      }
      else
      if (j == 1)
      {
        offset += 24;
      } else
      {
        offset += 12;
      }
      Vec3 opponentStart = gridPoint.add(gridSide.scale(offset));
      opponents[j].restart(opponentStart.x, opponentStart.y, opponentStart.z, trackAngle);
      opponents[j].grip = 45;
    }

    // The start lights stand 10 units ahead along the player's Z axis and 15.5 units up.
    startLights.setPosition(playerBike.posX + playerBike.matrix[2] * 10F, playerBike.posY + 15.5F, playerBike.posZ + playerBike.matrix[10] * 10F);
    // The fly-in starts 20 points into the track and walks back through the start line.
    trackIndex = 20;
    tyreTransform = 0;
    turnAngle = 0.0F;
    startLightIndex = 0;
    menuSelection = 0;
    state = 2;
    cameraMode = 0;
    orbitCamera.setTarget(playerBike.posX, playerBike.posY + 10F, playerBike.posZ);
    trickPoints = 0;
    jumpPoints = 0;
    playerBike.airHeight = 0.0F;
    rewardIndex = -1;
    rewardState = 0;
    rewardTimer = 0;
    raceTime = 0;
    bestTime = 0;
    lap = 1;
    maxLap = 0;
    animTimer = 0;
    respawning = false;
    wrongWay = false;
    respawnTimer = 0.0F;
    scrollOffset = 0;
    turnTimer = 0;
    textLength = 0;
    playerBike.mode = 0;
    snowDensity = 4;
    activeParticles = 0;
    // One particle per pixel column of the screen width.
    particleCount = Game.screenWidth;
    particleSpeed = 2;
    particleX = new int[particleCount];
    particleDrift = new int[particleCount];
    particleY = new int[particleCount];
    particleColor = new int[particleCount];
    particleVisible = new boolean[particleCount];
    for (int n = 0; n < particleCount; n++)
    {
      // Drift starts in -2..2 and positions anywhere on the screen, all hidden until recycled.
      particleDrift[n] = Math.abs(random.nextInt() % ((particleSpeed << 1) + 1)) - particleSpeed;
      particleX[n] = Math.abs(random.nextInt() % Game.screenWidth);
      particleY[n] = Math.abs(random.nextInt() % Game.screenHeight);
      // grey shades from 154 to 253
      particleColor[n] = 0xff000000 | 0x10101 * (154 + Math.abs(random.nextInt() % 100));
      particleVisible[n] = false;
    }

    slowMotion = false;
    infoPage = 1;
    finishSlide = 0;
  }

  /**
   * Wraps a section index into 0..checkpoints.length - 2, the number of sections. Example: 12
   * checkpoints give sections 0..10, so -1 becomes 10 and 11 becomes 0.
   */
  private int wrapIndex(int i)
  {
    if (i < 0)
    {
      i = checkpoints.length - 2;
    }
    else
    if (i > checkpoints.length - 2)
    {
      i = 0;
    }
    return i;
  }
}

/*
 * Runs a single-lap race against the clock, split by three checkpoints on the track, each with its
 * own time limit. The area picks the track number, the checkpoint segment indices and the limits
 * in seconds. onStart places a checkpoint model at each of those track points, and resetRace
 * rewinds the countdown to the first segment. Each update counts down the remaining milliseconds
 * and starts the next segment when the bike enters a checkpoint window. It ends the race in state
 * 4 on timeout or once the bike has finished and slowed, and a finish without timeout wins and
 * adds points.
 */
import javax.microedition.lcdui.Image;

public final class CheckpointScene extends GameLevel {

    /**
     * Models for the three checkpoints; endFrame renders them up to the current target.
     */
    private Effect checkpoints[];
    private int[] checkpointPositions;
    private int[] timeLimits;
    /**
     * Whole seconds taken for each segment, recorded when its checkpoint is reached.
     */
    private int[] checkpointTimes;
    private int checkpointIndex = 0;
    /**
     * Countdown in milliseconds for the current segment. It is set from timeLimits times 1000 and
     * reduced by each frame's time while racing.
     */
    private int segmentTimeLimit;
    /**
     * Whole seconds spent in the current segment. elapsedMillis carries the sub-second remainder
     * until it reaches 1000.
     */
    private float elapsedSeconds;
    private float elapsedMillis;
    /**
     * Once set, the next update in state 0 ends the race as a loss even if the limit check itself
     * does not fire.
     */
    private boolean timedOut;
    /**
     * Drives the blinking clock in draw and only advances when under ten seconds remain.
     */
    private int blinkTimer = 0;
    private Image bannerImage = null;
    private boolean showBanner;
    private boolean paused;

    public CheckpointScene(int scene) {
        super(0);
        Game.lapCount = 1;
        blinkTimer = 0;
    }

    public final void onStart() {
        if (Game.currentArea == 0) {
            Game.trackNumber = 2;
            checkpointPositions = new int[]{347, 920, 1392};
            timeLimits = new int[]{33, 65, 38};
        } else if (Game.currentArea == 1) {
            Game.trackNumber = 4;
            checkpointPositions = new int[]{259, 642, 922};
            timeLimits = new int[]{27, 41, 30};
        } else {
            Game.trackNumber = 6;
            checkpointPositions = new int[]{590, 970, 1205};
            timeLimits = new int[]{59, 43, 30};
        }
        blinkTimer = 0;
        super.onStart();
        checkpoints = new Effect[3];
        checkpointTimes = new int[3];
        for (int i = 0; i < 3; i++) {
            checkpoints[i] = new Effect(Loader.loadNode("/checkPoint.m3g"));
            // Each model takes the position of the track point at its checkpoint index, with that
            // point's normal written into transform entries 0, 4 and 8.
            checkpoints[i].setPosition(trackData.points[checkpointPositions[i]].position.x, trackData.points[checkpointPositions[i]].position.y, trackData.points[checkpointPositions[i]].position.z);
            this.checkpoints[i].transform[0] = trackData.points[checkpointPositions[i]].normal.x;
            this.checkpoints[i].transform[4] = trackData.points[checkpointPositions[i]].normal.y;
            this.checkpoints[i].transform[8] = trackData.points[checkpointPositions[i]].normal.z;
        }
        // For area 0 the first segment starts at 33 * 1000 = 33000 ms.
        segmentTimeLimit = timeLimits[checkpointIndex] * 1000;
        elapsedSeconds = 0.0F;
        elapsedMillis = 0.0F;
    }

    public final void update() {
        super.update();
        switch (this.state) {
            case 0:
                if (segmentTimeLimit < 10000) {
                    blinkTimer += GameScreen.frameTimeMs;
                }
                // Compares whole seconds spent against remaining milliseconds. With a 33000 ms
                // limit, after about 33 s the countdown is down to a few tens of ms while the
                // count is 32 or 33, so this fires near the end of the limit.
                if (elapsedSeconds > segmentTimeLimit) {
                    timedOut = true;
                    playerWon = false;
                    Game.audio.start();
                    this.state = 4;
                } else {
                    if (timedOut) {
                        playerWon = false;
                        Game.audio.start();
                        this.state = 4;
                    }
                }
                // The result is settled only once the bike has a finish time and has slowed to
                // speed 1 or less. Every path through here ends in state 4 and skips the rest of
                // the frame's checks.
                if ((GameLevel.playerBike.finishTime >= 0) && (GameLevel.playerBike.speed <= 1.0F)) {
                    if (elapsedSeconds > segmentTimeLimit) {
                        timedOut = true;
                        playerWon = false;
                        Game.audio.start();
                        this.state = 4;
                    } else if (timedOut) {
                        playerWon = false;
                        Game.audio.start();
                        this.state = 4;
                    } else {
                        playerWon = true;
                        if (!Game.quickRace) {
                            // Jump and trick points plus the event bonus go to the running total,
                            // to score slot 0 and to the area's slot. Area slots start at 1, 7 and
                            // 13, so area 1, event 2 adds to slot 9.
                            int points = jumpPoints + trickPoints + Game.eventBonus[Game.currentEvent];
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
                    Game.audio.start();
                    this.state = 4;
                    return;
                }
                // The clock only advances while not paused and before the bike finishes. Leftover
                // milliseconds carry over, so 980 + 40 gives one more second and 20 ms.
                if ((!this.paused) && (GameLevel.playerBike.finishTime < 0)) {
                    elapsedMillis += GameScreen.frameTimeMs;
                    if (elapsedMillis >= 1000.0F) {
                        elapsedSeconds += 1.0F;
                        elapsedMillis -= 1000.0F;
                    }
                }
                // Raises the banner while the bike is from 19 segments before to 21 after the
                // current checkpoint. draw clears the flag, so it must be raised again each frame.
                if ((GameLevel.playerBike.finishTime < 0) && (GameLevel.playerBike.segmentIndex < checkpointPositions[checkpointIndex] + 22) && (GameLevel.playerBike.segmentIndex > checkpointPositions[checkpointIndex] - 20)) {
                    this.showBanner = true;
                }
                // Entering segments pos-1 to pos+11 records the segment time and restarts the
                // clock. After the last checkpoint the index stays at 2, so the recording repeats
                // each frame while the bike is in that window.
                if ((checkpointPositions.length > checkpointIndex) && (GameLevel.playerBike.segmentIndex < checkpointPositions[checkpointIndex] + 12) && (GameLevel.playerBike.segmentIndex > checkpointPositions[checkpointIndex] - 2)) {
                    if (elapsedSeconds > segmentTimeLimit) {
                        timedOut = true;
                    }
                    checkpointTimes[checkpointIndex] = (int) elapsedSeconds;
                    elapsedSeconds = 0.0F;
                    elapsedMillis = 0.0F;
                    // Only three limits exist, so the index stops at 2.
                    if (checkpointIndex < 2) {
                        checkpointIndex += 1;
                        segmentTimeLimit = timeLimits[checkpointIndex] * 1000;
                        blinkTimer = 0;
                    }
                }
                if ((!this.paused) && (GameLevel.playerBike.finishTime < 0)) {
                    // This runs after a checkpoint reload in the same frame, so a new segment
                    // starts one frame's time below its full limit.
                    segmentTimeLimit -= GameScreen.frameTimeMs;
                }
                break;
            default:
                break;
        }
    }

    public final void draw() {
        if ((this.state == 0) && (this.showBanner)) {
            // Centred horizontally at a quarter of the screen height and drawn before super.draw.
            // Clearing the flag leaves update to decide whether it shows next frame.
            GameScreen.graphics.drawImage(bannerImage, (Game.screenWidth >> 1) - (bannerImage.getWidth() >> 1), Game.screenHeight >> 2, 0);
            this.showBanner = false;
        }
        super.draw();
        if (this.state == 0) {
            GameScreen.graphics.drawImage(watchImage, Game.screenWidth - 70, 19, 0);
            // Shows the remaining time while the blink timer is at most 500 ms and hides it until
            // 1000 ms, where it wraps to 0. With ten seconds or more left the timer stays 0, so
            // the clock always shows.
            if (blinkTimer <= 500) {
                drawTime(timeFont, segmentTimeLimit, Game.screenWidth, 21);
            } else {
                if (blinkTimer >= 1000) {
                    blinkTimer = 0;
                }
            }
        }
    }

    public final void endFrame() {
        super.endFrame();
        // Renders every checkpoint passed so far plus the current target, and releases the 3D
        // target only after these renders.
        for (int i = 0; i <= checkpointIndex; i++) {
            checkpoints[i].render();
        }
        GameScreen.graphics3D.releaseTarget();
    }

    /**
     * Reassigns the area's checkpoint indices and limits, then rewinds every per-segment counter
     * so a restarted race begins at the first checkpoint with its full limit.
     */
    public final void resetRace() {
        if (Game.currentArea == 0) {
            Game.trackNumber = 2;
            checkpointPositions = new int[]{347, 920, 1387};
            timeLimits = new int[]{33, 65, 38};
        } else if (Game.currentArea == 1) {
            Game.trackNumber = 4;
            checkpointPositions = new int[]{259, 642, 917};
            timeLimits = new int[]{27, 41, 30};
        } else {
            Game.trackNumber = 6;
            checkpointPositions = new int[]{590, 970, 1205};
            timeLimits = new int[]{59, 43, 30};
        }
        super.resetRace();
        try {
            bannerImage = Image.createImage("/7s_ckpt.png");
        } catch (Exception exception) {
        }
        GameLevel.playerBike.rank = 1;
        checkpointIndex = 0;
        segmentTimeLimit = timeLimits[checkpointIndex] * 1000;
        timedOut = false;
        elapsedSeconds = 0.0F;
        elapsedMillis = 0.0F;
        blinkTimer = 0;
        showBanner = false;
    }

    /**
     * Drops this scene's arrays and banner after the parent's cleanup so they can be collected.
     */
    public final void onExit() {
        super.onExit();
        checkpoints = null;
        checkpointPositions = null;
        timeLimits = null;
        checkpointTimes = null;
        bannerImage = null;
    }
}

import javax.microedition.lcdui.Image;

public final class CheckpointScene extends GameLevel {

    private Effect checkpoints[];
    private int[] checkpointPositions;
    private int[] timeLimits;
    private int[] checkpointTimes;
    private int checkpointIndex = 0;
    private int segmentTimeLimit;
    private float elapsedSeconds;
    private float elapsedMillis;
    private boolean timedOut;
    private int bannerTimer = 0;
    private Image bannerImage = null;
    private boolean showBanner;

    public CheckpointScene(int scene) {
        super(0);
        GameState.sceneId = 1;
        bannerTimer = 0;
    }

    public final void start() {
        if (GameState.track == 0) {
            GameState.trackLaps = 2;
            checkpointPositions = new int[]{347, 920, 1392};
            timeLimits = new int[]{33, 65, 38};
        } else if (GameState.track == 1) {
            GameState.trackLaps = 4;
            checkpointPositions = new int[]{259, 642, 922};
            timeLimits = new int[]{27, 41, 30};
        } else {
            GameState.trackLaps = 6;
            checkpointPositions = new int[]{590, 970, 1205};
            timeLimits = new int[]{59, 43, 30};
        }
        bannerTimer = 0;
        super.start();
        checkpoints = new Effect[3];
        checkpointTimes = new int[3];
        for (int i = 0; i < 3; i++) {
            checkpoints[i] = new Effect(AssetLoader.loadMesh("/checkPoint.m3g"));
            checkpoints[i].setPosition(Effect.points[checkpointPositions[i]].position.x, Effect.points[checkpointPositions[i]].position.y, Effect.points[checkpointPositions[i]].position.z);
            this.checkpoints[i].transform[0] = Effect.points[checkpointPositions[i]].normal.x;
            this.checkpoints[i].transform[4] = Effect.points[checkpointPositions[i]].normal.y;
            this.checkpoints[i].transform[8] = Effect.points[checkpointPositions[i]].normal.z;
        }
        segmentTimeLimit = timeLimits[checkpointIndex] * 1000;
        elapsedSeconds = 0.0F;
        elapsedMillis = 0.0F;
    }

    public final void update() {
        super.update();
        switch (this.state) {
            case 0:
                if (segmentTimeLimit < 10000) {
                    bannerTimer += GameScreen.frameTimeMs;
                }
                if (elapsedSeconds > segmentTimeLimit) {
                    timedOut = true;
                    accelerating = false;
                    GameState.screen.update();
                    this.state = 4;
                } else {
                    if (timedOut) {
                        accelerating = false;
                        GameState.screen.update();
                        this.state = 4;
                    }
                }
                if ((GameLevel.player.remaining >= 0) && (GameLevel.player.progress <= 1.0F)) {
                    if (elapsedSeconds > segmentTimeLimit) {
                        timedOut = true;
                        accelerating = false;
                        GameState.screen.update();
                        this.state = 4;
                    } else if (timedOut) {
                        accelerating = false;
                        GameState.screen.update();
                        this.state = 4;
                    } else {
                        accelerating = true;
                        if (!GameState.frozen) {
                            int points = speedBonus + timeBonus + GameState.bonus[GameState.riderIndex];
                            GameState.score += points;
                            Progress.scores[0] += points;
                            if (GameState.track == 0) {
                                Progress.scores[1 + GameState.riderIndex] += points;
                            } else if (GameState.track == 1) {
                                Progress.scores[7 + GameState.riderIndex] += points;
                            } else if (GameState.track == 2) {
                                Progress.scores[13 + GameState.riderIndex] += points;
                            }
                        }
                    }
                    GameState.screen.update();
                    this.state = 4;
                    return;
                }
                if ((!this.paused) && (GameLevel.player.remaining < 0)) {
                    elapsedMillis += GameScreen.frameTimeMs;
                    if (elapsedMillis >= 1000.0F) {
                        elapsedSeconds += 1.0F;
                        elapsedMillis -= 1000.0F;
                    }
                }
                if ((GameLevel.player.remaining < 0) && (GameLevel.player.trackPos < checkpointPositions[checkpointIndex] + 22) && (GameLevel.player.trackPos > checkpointPositions[checkpointIndex] - 20)) {
                    this.showBanner = true;
                }
                if ((checkpointPositions.length > checkpointIndex) && (GameLevel.player.trackPos < checkpointPositions[checkpointIndex] + 12) && (GameLevel.player.trackPos > checkpointPositions[checkpointIndex] - 2)) {
                    if (elapsedSeconds > segmentTimeLimit) {
                        timedOut = true;
                    }
                    checkpointTimes[checkpointIndex] = (int) elapsedSeconds;
                    elapsedSeconds = 0.0F;
                    elapsedMillis = 0.0F;
                    if (checkpointIndex < 2) {
                        checkpointIndex += 1;
                        segmentTimeLimit = timeLimits[checkpointIndex] * 1000;
                        bannerTimer = 0;
                    }
                }
                if ((!this.paused) && (GameLevel.player.remaining < 0)) {
                    segmentTimeLimit -= GameScreen.frameTimeMs;
                }
                break;
            default:
                break;
        }
    }

    public final void render() {
        if ((this.state == 0) && (this.showBanner)) {
            GameScreen.graphics.drawImage(bannerImage, (GameState.screenWidth >> 1) - (bannerImage.getWidth() >> 1), GameState.screenHeight >> 2, 0);
            this.showBanner = false;
        }
        super.render();
        if (this.state == 0) {
            GameScreen.graphics.drawImage(hudImage, GameState.screenWidth - 70, 19, 0);
            if (bannerTimer <= 500) {
                drawTime(font, segmentTimeLimit, GameState.screenWidth, 21);
            } else {
                if (bannerTimer >= 1000) {
                    bannerTimer = 0;
                }
            }
        }
    }

    public final void stop() {
        super.stop();
        for (int i = 0; i <= checkpointIndex; i++) {
            checkpoints[i].release();
        }
        GameScreen.graphics3D.releaseTarget();
    }

    public final void reset() {
        if (GameState.track == 0) {
            GameState.trackLaps = 2;
            checkpointPositions = new int[]{347, 920, 1387};
            timeLimits = new int[]{33, 65, 38};
        } else if (GameState.track == 1) {
            GameState.trackLaps = 4;
            checkpointPositions = new int[]{259, 642, 917};
            timeLimits = new int[]{27, 41, 30};
        } else {
            GameState.trackLaps = 6;
            checkpointPositions = new int[]{590, 970, 1205};
            timeLimits = new int[]{59, 43, 30};
        }
        super.reset();
        try {
            bannerImage = Image.createImage("/7s_ckpt.png");
        } catch (Exception exception) {
        }
        GameLevel.player.checkpoint = 1;
        checkpointIndex = 0;
        segmentTimeLimit = timeLimits[checkpointIndex] * 1000;
        timedOut = false;
        elapsedSeconds = 0.0F;
        elapsedMillis = 0.0F;
        bannerTimer = 0;
        showBanner = false;
    }

    public final void release() {
        super.release();
        checkpoints = null;
        checkpointPositions = null;
        timeLimits = null;
        checkpointTimes = null;
        bannerImage = null;
    }
}

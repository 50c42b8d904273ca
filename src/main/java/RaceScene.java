import javax.microedition.m3g.Group;

public final class RaceScene extends GameLevel {

    private int highestTier = 1;
    private int tier = 0;
    private int flashTimer;
    private boolean flashing;

    public RaceScene(int scene) {
        super(3);
        GameState.sceneId = 3;
    }

    public final void start() {
        if (GameState.track == 0) {
            GameState.trackLaps = 2;
        } else if (GameState.track == 1) {
            GameState.trackLaps = 4;
        } else {
            GameState.trackLaps = 6;
        }
        super.start();
    }

    public final void reset() {
        this.highestTier = 1;
        this.tier = 0;
        this.flashTimer = 0;
        riderCount = 3;
        this.flashing = false;
        if (GameState.track == 0) {
            GameState.trackLaps = 2;
        } else if (GameState.track == 1) {
            GameState.trackLaps = 4;
        } else {
            GameState.trackLaps = 6;
        }
        GameLevel.riders = null;
        GameLevel.riders = new Rider2[riderCount];
        GameLevel.riderSlots[1] = null;
        GameLevel.riderSlots[2] = null;
        GameLevel.riderSlots[3] = null;
        for (int i = 0; i < riderCount; i++) {
            GameLevel.riders[i] = new Rider2(i % 4);
            GameLevel.riders[i].riderStart = riderStart;
            GameLevel.riderSlots[i + 1] = GameLevel.riders[i];
        }
        super.reset();
        int index = 0;
        if (riderCount > 0) {
            // textures for every bike except the one the player selected
            for (int i = 0; i < 4; i++) {
                if (i != GameState.selected - 1) {
                    AssetLoader.loadTexture((Group) GameLevel.riders[index].model.getChild(0), new StringBuffer().append("/bike").append(i + 1).append(".png").toString(), 1);
                    AssetLoader.loadTexture((Group) GameLevel.riders[index].model.getChild(1), new StringBuffer().append("/rider/").append(i + 1).append(".png").toString(), 2);
                    index++;
                }
            }
        }
        System.gc();
    }

    public final void update() {
        super.update();
        switch (this.state) {
            case 0:
                if ((GameLevel.player.remaining >= 0) && (GameLevel.player.progress <= 1.0F)) {
                    if (GameLevel.player.checkpoint == 1) {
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
                this.tier = ((GameLevel.player.trackPos - 1) / Effect.points.length + 1);
                if (this.tier > 3) {
                    this.tier = 3;
                    return;
                }
                if ((this.tier > this.highestTier) && (this.tier <= 3)) {
                    this.flashing = true;
                    this.highestTier = this.tier;
                    if (GameLevel.player.checkpoint > riderCount) {
                        GameState.screen.update();
                        this.state = 4;
                        return;
                    }
                    // eliminate the rider furthest behind
                    int riderIndex = 0;
                    for (int j = 0; j < riderCount; j++) {
                        if ((GameLevel.riders[riderIndex].finish - GameLevel.riders[riderIndex].position) > (GameLevel.riders[j].finish - GameLevel.riders[j].position)) {
                            riderIndex = j;
                        }
                    }
                    if (riderIndex != riderCount - 1) {
                        GameLevel.riders[riderIndex] = GameLevel.riders[riderCount - 1];
                        GameLevel.riderSlots[riderIndex + 1] = GameLevel.riders[riderIndex];
                    }
                    riderCount -= 1;
                }
                break;
            default:
                break;
        }
    }

    public final void stop() {
        super.stop();
        GameScreen.graphics3D.releaseTarget();
    }

    public final void render() {
        super.render();
        switch (this.state) {
            case 0:
                if (this.flashing) {
                    this.flashTimer += GameScreen.frameTimeMs;
                    if (this.flashTimer < 2000) {
                        GameScreen.bannerFont.drawMessage(1, (GameState.screenWidth >> 1) - (GameScreen.bannerFont.getTextWidth(1) >> 1), GameState.screenHeight >> 2);
                        return;
                    }
                    this.flashing = false;
                    this.flashTimer = 0;
                    break;
                }
                break;
        }
    }

    public final void release() {
        super.release();
    }
}

/**
 * Runs a three-lap elimination race against three computer riders. resetRace builds the opponents,
 * puts them in the shared bike slots and gives them the three bike and rider textures the player
 * did not pick. Each update turns the player's segment count into a lap number. On each new lap
 * the opponent with the least progress is removed, and the race ends in state 4 if the player
 * ranks behind all remaining opponents. Finishing first wins and adds points to the stored scores,
 * and draw flashes a banner for two seconds after each lap change.
 */
public final class RaceScene extends GameLevel {

    /**
     * Lap at which the last elimination happened. It starts at 1, so the first elimination comes
     * when lap 2 is reached.
     */
    private int highestLap = 1;
    private int lap = 0;
    private int flashTimer;
    private boolean flashing;

    public RaceScene(int scene) {
        super(3);
        Game.lapCount = 3;
    }

    public final void onStart() {
        if (Game.currentArea == 0) {
            Game.trackNumber = 2;
        } else if (Game.currentArea == 1) {
            Game.trackNumber = 4;
        } else {
            Game.trackNumber = 6;
        }
        super.onStart();
    }

    public final void resetRace() {
        this.highestLap = 1;
        this.lap = 0;
        this.flashTimer = 0;
        opponentCount = 3;
        this.flashing = false;
        if (Game.currentArea == 0) {
            Game.trackNumber = 2;
        } else if (Game.currentArea == 1) {
            Game.trackNumber = 4;
        } else {
            Game.trackNumber = 6;
        }
        GameLevel.opponents = null;
        GameLevel.opponents = new ComputerRider[opponentCount];
        GameLevel.bikes[1] = null;
        GameLevel.bikes[2] = null;
        GameLevel.bikes[3] = null;
        for (int i = 0; i < opponentCount; i++) {
            // Opponent i uses rider style i % 4 and goes into bike slot i + 1; slot 0 is not
            // touched here.
            GameLevel.opponents[i] = new ComputerRider(i % 4);
            GameLevel.opponents[i].track = trackData;
            GameLevel.bikes[i + 1] = GameLevel.opponents[i];
        }
        super.resetRace();
        int index = 0;
        if (opponentCount > 0) {
            // textures for every bike except the one the player selected
            for (int i = 0; i < 4; i++) {
                // selectedBike counts from 1, so picking bike 2 leaves bikes 1, 3 and 4 for
                // opponents 0, 1 and 2.
                if (i != Game.selectedBike - 1) {
                    Loader.setTexture(GameLevel.opponents[index].model.getChild(0), "/bike" + (i + 1) + ".png", 1);
                    Loader.setTexture(GameLevel.opponents[index].model.getChild(1), "/rider/" + (i + 1) + ".png", 2);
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
                if ((GameLevel.playerBike.finishTime >= 0) && (GameLevel.playerBike.speed <= 1.0F)) {
                    if (GameLevel.playerBike.rank == 1) {
                        playerWon = true;
                        if (!Game.quickRace) {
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
                // segmentIndex keeps counting across laps, so with 1000 track points, index 1500
                // gives 1499 / 1000 + 1 = lap 2.
                this.lap = ((GameLevel.playerBike.segmentIndex - 1) / trackData.points.length + 1);
                if (this.lap > 3) {
                    this.lap = 3;
                    return;
                }
                if ((this.lap > this.highestLap) && (this.lap <= 3)) {
                    this.flashing = true;
                    this.highestLap = this.lap;
                    // Checked before anyone is removed. With three opponents, rank 4 means last
                    // place, which ends the race.
                    if (GameLevel.playerBike.rank > opponentCount) {
                        Game.audio.start();
                        this.state = 4;
                        return;
                    }
                    // eliminate the rider furthest behind
                    int riderIndex = 0;
                    // Picks the opponent with the smallest trackProgress minus lastDistance,
                    // keeping the first on ties. It is removed by moving the last opponent into
                    // its slot and shrinking the count.
                    for (int j = 0; j < opponentCount; j++) {
                        if ((GameLevel.opponents[riderIndex].trackProgress - GameLevel.opponents[riderIndex].lastDistance) > (GameLevel.opponents[j].trackProgress - GameLevel.opponents[j].lastDistance)) {
                            riderIndex = j;
                        }
                    }
                    if (riderIndex != opponentCount - 1) {
                        GameLevel.opponents[riderIndex] = GameLevel.opponents[opponentCount - 1];
                        GameLevel.bikes[riderIndex + 1] = GameLevel.opponents[riderIndex];
                    }
                    opponentCount -= 1;
                }
                break;
            default:
                break;
        }
    }

    public final void endFrame() {
        super.endFrame();
        GameScreen.graphics3D.releaseTarget();
    }

    public final void draw() {
        super.draw();
        switch (this.state) {
            case 0:
                if (this.flashing) {
                    this.flashTimer += GameScreen.frameTimeMs;
                    // The flash lasts 2000 ms of accumulated frame time, then resets so the next
                    // lap change can flash again.
                    if (this.flashTimer < 2000) {
                        GameScreen.bannerFont.drawLineNoWrap(1, (Game.screenWidth >> 1) - (GameScreen.bannerFont.getLineWidth(1) >> 1), Game.screenHeight >> 2);
                        return;
                    }
                    this.flashing = false;
                    this.flashTimer = 0;
                    break;
                }
                break;
        }
    }

    public final void onExit() {
        super.onExit();
    }
}

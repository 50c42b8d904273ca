// Event 0: a three-lap race against three riders on track 1, 3 or 5 (area 0, 1 or 2).
public final class LapRaceLevel extends GameLevel {

    public LapRaceLevel(int scene) {
        super(3);
    }

    public final void onStart() {
        if (Game.currentArea == 0) {
            Game.trackNumber = 1;
        } else if (Game.currentArea == 1) {
            Game.trackNumber = 3;
        } else {
            Game.trackNumber = 5;
        }
        Game.lapCount = 3;
        super.onStart();
    }

    public final void resetRace() {
        if (Game.currentArea == 0) {
            Game.trackNumber = 1;
        } else if (Game.currentArea == 1) {
            Game.trackNumber = 3;
        } else {
            Game.trackNumber = 5;
        }
        Game.lapCount = 3;
        super.resetRace();
    }

    public final void update() {
        super.update();
        switch (this.state) {
            case 0:
                if ((GameLevel.playerBike.finishTime >= 0) && (GameLevel.playerBike.speed <= 1.0F)) {
                    if (GameLevel.playerBike.stage == 1) {
                        playerWon = true;
                        if (!Game.quickRace) {
                            int points = pointsB + pointsA + Game.eventBonus[Game.currentEvent];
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
    }
}

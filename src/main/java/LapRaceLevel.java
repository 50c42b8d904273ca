// Event 0: a three-lap race against three riders on track 1, 3 or 5 (area 0, 1 or 2).
public final class LapRaceLevel extends GameLevel {

    public LapRaceLevel(int scene) {
        super(3);
    }

    public final void onStart() {
        Game.trackNumber = 1 + 2 * Game.currentArea;
        Game.lapCount = 3;
        super.onStart();
    }

    public final void update() {
        super.update();
        // This runs once the player has crossed the line (finishTime is no longer negative) and
        // slowed to 1 or less; setting state to 4 moves it off 0.
        if ((this.state == 0) && (GameLevel.playerBike.finishTime >= 0) && (GameLevel.playerBike.speed <= 1.0F)) {
            if (GameLevel.playerBike.rank == 1) {
                playerWon = true;
                if (!Game.quickRace) {
                    int points = jumpPoints + trickPoints + Game.eventBonus[Game.currentEvent];
                    Game.totalScore += points;
                    Records.scores[0] += points;
                    // Each win adds to the total and to the event's slot: area 1, event 0 gives 1
                    // + 6 + 0 = 7.
                    Records.scores[1 + 6 * Game.currentArea + Game.currentEvent] += points;
                }
            }
            Game.audio.start();
            this.state = 4;
        }
    }

    public final void endFrame() {
        super.endFrame();
        GameScreen.graphics3D.releaseTarget();
    }
}

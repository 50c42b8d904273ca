/*
 * Runs a three-lap race on a track picked at random for the current area. It starts with one
 * opponent, and each time the player reaches a lap higher than any so far, it adds another
 * opponent near the start of the track. While a rider is being added, the normal race update is
 * replaced by a three-phase orbit-camera fly-over that moves from the new rider back to the
 * player, and draw shows a banner for two seconds. A win made while stopped after the finish adds
 * the event's points to the total and to the area's score slot.
 */
import java.util.Random;

public final class RandomLevel extends GameLevel{
        /**
         * Highest lap seen so far; an extra rider is added only when the computed lap goes above
         * it, so each lap spawns at most once.
         */
        private int highestLap = 1;
        private int lap = 0;
        /**
         * Accumulates frame time during the fly-over and is cleared when it ends; the code here
         * does not read it otherwise.
         */
        private int timerMs;
        /**
         * Fly-over step: 0 follows the new rider in, 1 climbs away from it, 2 returns to the
         * player.
         */
        private int phase = 0;
        private Random random;

        /**
         * True while the spawn banner is on screen; draw clears it after 2000 ms.
         */
        private boolean spawning;
        private int spawnTimerMs;

        /**
         * The argument is not used; the fixed value 3 is handed to the base level.
         */
        public RandomLevel(int r) {
                super(3);
        }

        /**
         * Picks the track before super.onStart so that the base level starts on the chosen track.
         */
        public final void onStart() {
                random = new Random();
                // nextInt(2) yields 0 or 1, so area 0 gets track 1 or 2, area 1 gets 3 or 4, and
                // any other area gets 5 or 6.
                if (Game.currentArea == 0) {
                        Game.trackNumber = (1 + random.nextInt(2));
                } else if (Game.currentArea == 1) {
                        Game.trackNumber = (3 + random.nextInt(2));
                } else {
                        Game.trackNumber = (5 + random.nextInt(2));
                }

                super.onStart();

                this.hideMessages = false;
        }

        /**
         * super.resetRace runs first, and then these fields are overwritten so that every race
         * restarts with a single opponent and no fly-over in progress.
         */
        public final void resetRace() {
                super.resetRace();

                // Only opponents[0] races from the start; later laps bring in opponents[1] and
                // upward.
                opponentCount = 1;

                highestLap = 1;
                lap = 0;
                phase = 0;
                this.hideMessages = false;
                this.spawning = false;
                this.spawnTimerMs = 0;

                Game.lapCount = 3;
        }

        /**
         * While hideMessages is set, the base update is skipped entirely and only the camera phase
         * machine below runs, so the race waits until the fly-over ends.
         */
        public final void update() {
                if (!this.hideMessages) {
                        super.update();

                        switch (state) {
                        case 0:
                                // The race result is settled only once the player has a finish
                                // time and has slowed to at most 1.0.
                                if ((playerBike.finishTime >= 0) && (playerBike.speed <= 1.0F)) {
                                        Game.audio.start();
                                        state = 4;
                                        if (playerBike.rank == 1) {
                                                this.playerWon = true;
                                                // Quick races record the win but add no points.
                                                if (Game.quickRace)
                                                        return;
                                                // Scores use slot 0 for the running total plus an
                                                // area slot at offset 1, 7 or 13 from the current
                                                // event.
                                                int points = trickPoints + jumpPoints + Game.eventBonus[Game.currentEvent];
                                                Game.totalScore += points;
                                                Records.scores[0] += points;
                                                if (Game.currentArea == 0) {
                                                        Records.scores[1 + Game.currentEvent] += points;
                                                        return;
                                                }
                                                if (Game.currentArea == 1) {
                                                        Records.scores[7 + Game.currentEvent] += points;
                                                        return;
                                                }
                                                if (Game.currentArea == 2) {
                                                        Records.scores[13 + Game.currentEvent] += points;
                                                        return;
                                                }
                                        }
                                } else if (playerBike.finishTime < 0) {
                                        // Lap number from the player's segment count. For example,
                                        // with 50 track points, segments 1 to 50 give lap 1 and
                                        // segment 51 gives lap 2.
                                        this.lap = ((playerBike.segmentIndex - 1) / trackData.points.length + 1);
                                        // Game.lapCount is 3, so the lap is clamped there and no
                                        // spawn is tried beyond it.
                                        if (this.lap > 3) {
                                                this.lap = 3;
                                                return;
                                        }
                                        // A rider is added only when the lap first exceeds
                                        // highestLap and an unused opponent remains.
                                        if ((this.lap > this.highestLap) && (opponentCount < opponents.length)) {
                                                // Spawn an extra rider and fly the camera over to it
                                                this.spawning = true;
                                                this.hideMessages = true;
                                                this.highestLap = this.lap;
                                                opponents[opponentCount].track = trackData;
                                                // Index 0 of bikes is left to the player, so
                                                // opponent k sits at bikes[k + 1].
                                                bikes[(opponentCount + 1)] = opponents[opponentCount];
                                                // The new rider is placed at track point 10, facing
                                                // trackAngle.
                                                opponents[opponentCount].reset(trackData.points[10].position.x,
                                                                trackData.points[10].position.y,
                                                                trackData.points[10].position.z, trackAngle);
                                                orbitCamera.followRider = false;
                                                // Entries 3, 7 and 11 of the camera matrix are used
                                                // as its position, so the offset starts the orbit
                                                // where the camera is now, 0.5 higher.
                                                orbitCamera.setOffset(
                                                                -opponents[opponentCount].posX + camera.matrix[3],
                                                                -opponents[opponentCount].posY + camera.matrix[7] + 0.5F,
                                                                -opponents[opponentCount].posZ + camera.matrix[11]);
                                                orbitCamera.lookAt(camera.matrix[3], camera.matrix[7],
                                                                camera.matrix[11]);
                                                this.phase = 0;

                                                orbitCamera.setDistance(20.0F);
                                                // Progress and segment put the rider just ahead of
                                                // the start on the player's current lap. For
                                                // example, with 50 points on lap 2, trackProgress is
                                                // 49*10*1+20 = 510 and segmentIndex is 50*1+12 = 62.
                                                opponents[opponentCount].trackProgress = ((trackData.points.length - 1) * 10 * (this.lap - 1)
                                                                + 20);
                                                opponents[opponentCount].segmentIndex = (trackData.points.length * (this.lap - 1) + 12);
                                                // The first rider added gets rank 3, the next rank
                                                // 4, and so on.
                                                opponents[opponentCount].rank = (opponentCount + 2);
                                                opponentCount += 1;
                                        }
                                }
                                break;
                        }
                        return;
                }
                // Reached only while the fly-over is running.
                this.timerMs += frameTimeMs;

                switch (this.phase) {
                // Follows the newest rider until the orbit distance drops under 22, then raises
                // the orbit height to 150 for the climb.
                case 0:
                        opponents[(opponentCount - 1)].updateOrbitCamera();

                        if (orbitCamera.distance < 22.0F) {
                                this.phase = 1;
                                orbitCamera.height = 150.0F;
                                return;
                        }
                        break;
                case 1:
                        opponents[(opponentCount - 1)].updateOrbitCamera();

                        // Once the orbit is more than 140 away, it resets to distance 20 and
                        // retargets the player.
                        if (orbitCamera.distance > 140.0F) {
                                this.phase = 2;

                                orbitCamera.setDistance(20.0F);
                                orbitCamera.setTarget(playerBike.posX, playerBike.posY, playerBike.posZ);
                                return;
                        }
                        break;
                case 2:
                        playerBike.updateOrbitCamera();

                        // When the camera is back within 22 of the player, normal updates resume
                        // and the camera follows the rider again. The phase stays at 2 until the
                        // next spawn sets it to 0.
                        if (orbitCamera.distance < 22.0F) {
                                this.timerMs = 0;
                                this.hideMessages = false;
                                orbitCamera.followRider = true;
                                orbitCamera.lookAt(0.0F, 0.0F, 0.0F);
                                orbitCamera.setFollowSpeed(1.0F);
                        }
                        break;
                }
        }

        public final void endFrame() {
                super.endFrame();
                // The Graphics3D target must be released before the frame's Graphics can be used
                // for 2D drawing or shown.
                graphics3D.releaseTarget();
        }

        public final void draw() {
                super.draw();

                if (this.spawning) {
                        this.spawnTimerMs += frameTimeMs;
                        // The banner lasts 2000 ms of accumulated frame time and is then switched
                        // off.
                        if (this.spawnTimerMs >= 2000) {
                                this.spawning = false;
                                this.spawnTimerMs = 0;
                        } else {
                                bannerFont.drawJittered(0, (Game.screenWidth >> 1)
                                                - (bannerFont.getLineWidth(0) >> 1), Game.screenHeight >> 2);
                        }
                }
        }

        public final void onExit() {
                super.onExit();
        }
}

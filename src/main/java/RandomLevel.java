import java.util.Random;

public final class RandomLevel extends GameLevel{
        private int bestTier = 1;
        private int tier = 0;
        private int timerMs;
        private int phase = 0;
        private Random random;

        private boolean spawning;
        private int spawnTimerMs;

        public RandomLevel(int r) {
                super(3);
        }

        public final void onStart() {
                random = new Random();
                if (MainCanvas.worldIndex == 0) {
                        MainCanvas.stageIndex = (1 + random.nextInt(2));
                } else if (MainCanvas.worldIndex == 1) {
                        MainCanvas.stageIndex = (3 + random.nextInt(2));
                } else {
                        MainCanvas.stageIndex = (5 + random.nextInt(2));
                }

                super.onStart();

                this.busy = false;
        }

        public final void load() {
                super.load();

                riderCount = 1;

                bestTier = 1;
                tier = 0;
                phase = 0;
                this.busy = false;
                this.spawning = false;
                this.spawnTimerMs = 0;

                MainCanvas.levelId = 3;
        }

        public final void update() {
                if (!this.busy) {
                        super.update();

                        switch (state) {
                        case 0:
                                if ((rider.finishTime >= 0) && (rider.speed <= 1.0F)) {
                                        MainCanvas.sound.play();
                                        state = 4;
                                        if (rider.stage == 1) {
                                                this.scored = true;
                                                if (MainCanvas.scoreDisabled)
                                                        return;
                                                int points = timeBonus + score + MainCanvas.bonusTable[MainCanvas.slot];
                                                MainCanvas.totalScore += points;
                                                int[] totals = ScoreTable.totals;
                                                totals[0] = (totals[0] + points);
                                                if (MainCanvas.worldIndex == 0) {
                                                        int index = 1 + MainCanvas.slot;
                                                        totals[index] += points;
                                                        return;
                                                }
                                                if (MainCanvas.worldIndex == 1) {
                                                        int index = 7 + MainCanvas.slot;
                                                        totals[index] += points;
                                                        return;
                                                }
                                                if (MainCanvas.worldIndex == 2) {
                                                        int index = 13 + MainCanvas.slot;
                                                        totals[index] += points;
                                                        return;
                                                }
                                        }
                                } else if (rider.finishTime < 0) {
                                        this.tier = ((rider.segmentIndex - 1) / track.segments.length + 1);
                                        if (this.tier > 3) {
                                                this.tier = 3;
                                                return;
                                        }
                                        if ((this.tier > this.bestTier) && (riderCount < riders.length)) {
                                                // Spawn an extra rider and fly the camera over to it
                                                this.spawning = true;
                                                this.busy = true;
                                                this.bestTier = this.tier;
                                                riders[riderCount].track = track;
                                                riderSlots[(riderCount + 1)] = riders[riderCount];
                                                riders[riderCount].setPose(track.segments[10].center.x,
                                                                track.segments[10].center.y,
                                                                track.segments[10].center.z, startAngle);
                                                chaseCamera.followRider = false;
                                                chaseCamera.setPosition(
                                                                -riders[riderCount].posX + camera.viewMatrix[3],
                                                                -riders[riderCount].posY + camera.viewMatrix[7] + 0.5F,
                                                                -riders[riderCount].posZ + camera.viewMatrix[11]);
                                                chaseCamera.lookAt(camera.viewMatrix[3], camera.viewMatrix[7],
                                                                camera.viewMatrix[11]);
                                                this.phase = 0;

                                                chaseCamera.setDistance(20.0F);
                                                riders[riderCount].trackPenalty = ((track.segments.length - 1) * 10 * (this.tier - 1)
                                                                + 20);
                                                riders[riderCount].segmentIndex = (track.segments.length * (this.tier - 1) + 12);
                                                riders[riderCount].stage = (riderCount + 2);
                                                riderCount += 1;
                                        }
                                }
                                break;
                        }
                        return;
                }
                this.timerMs += frameTimeMs;

                switch (this.phase) {
                case 0:
                        riders[(riderCount - 1)].updateCameraOverview();

                        if (chaseCamera.distance < 22.0F) {
                                this.phase = 1;
                                chaseCamera.height = 150.0F;
                                return;
                        }
                        break;
                case 1:
                        riders[(riderCount - 1)].updateCameraOverview();

                        if (chaseCamera.distance > 140.0F) {
                                this.phase = 2;

                                chaseCamera.setDistance(20.0F);
                                chaseCamera.setTarget(rider.posX, rider.posY, rider.posZ);
                                return;
                        }
                        break;
                case 2:
                        rider.updateCameraOverview();

                        if (chaseCamera.distance < 22.0F) {
                                this.timerMs = 0;
                                this.busy = false;
                                chaseCamera.followRider = true;
                                chaseCamera.lookAt(0.0F, 0.0F, 0.0F);
                                chaseCamera.setFollowSpeed(1.0F);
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

                if (this.spawning) {
                        this.spawnTimerMs += frameTimeMs;
                        if (this.spawnTimerMs >= 2000) {
                                this.spawning = false;
                                this.spawnTimerMs = 0;
                        } else {
                                bannerFont.drawJittered(0, (MainCanvas.screenWidth >> 1)
                                                - (bannerFont.getLineWidth(0) >> 1), MainCanvas.screenHeight >> 2);
                        }
                }
        }

        public final void onExit() {
                super.onExit();
        }
}

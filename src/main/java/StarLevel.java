/*
 * Runs a one-lap star-collecting event for the current area. It loads that area's star positions
 * into a point cloud, collects a star when the player passes near it, and plays a pickup effect
 * each time. A window of star indices, moved forward as checkpointIndex advances, limits both
 * pickup tests and rendering to the stars near the player. The player wins by finishing with at
 * least the area's star goal; the win adds points to the total and to the area's score slot.
 * resetRace must run initStage before the point cloud is built, so that the cloud holds the
 * current area's coordinates.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Mesh;

public final class StarLevel extends GameLevel {
        /**
         * Pickup effect, loaded in onStart and placed over the player by endFrame while it plays.
         */
        private Effect effect = null;

        /**
         * Stars collected in this race, compared with starGoals at the finish.
         */
        private int starCount;

        /**
         * True from a pickup until the effect's advance returns false.
         */
        private boolean effectActive;

        /**
         * Renders one star mesh per coordinate triple. resolveContacts moves collected stars by
         * writing into its coords array.
         */
        private PointCloud starCloud;

        /**
         * Flat x, y, z triples, so star i has its coordinates at indices 3i to 3i+2.
         */
        private float[] starPositions;

        /**
         * Star indices, not coordinate indices, that bound each checkpoint's section of stars;
         * update reads them to move the active window.
         */
        private int[] starThresholds;

        /**
         * Half-open star index window [rangeStart, rangeEnd) used for pickup tests and for
         * setRange.
         */
        private int rangeStart;
        private int rangeEnd;

        /**
         * Stars needed to win, indexed by goalIndex, which initStage sets from the area.
         */
        private int[] starGoals = { 30, 35, 30 };
        private int goalIndex = 0;

        private Image starImage = null;

        /**
         * The argument is not used. If the star icon fails to load, the trace is printed and
         * starImage stays null.
         */
        public StarLevel(int r) {
                super(0);
                Game.lapCount = 1;

                try {
                        this.starImage = Image.createImage("/7s_Star.png");
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        public final void resetRace() {
                // Chooses the area's arrays first, because the cloud below is sized from
                // starPositions and filled from it.
                initStage();

                try {
                        // One point per star, since the triple count is the length divided by 3. A
                        // failed load is printed, and starCloud keeps whatever value it had
                        // before.
                        this.starCloud = new PointCloud((Mesh) Loader.loadNode("/star.m3g"),
                                        this.starPositions.length / 3);
                        this.starCloud.setCoords(this.starPositions);
                } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("initLevel:" + ex);
                }

                // The base reset runs after the cloud is built; the fields set afterwards override
                // anything it changed.
                super.resetRace();

                // The event has no opponents to compare against, so the player is always given
                // rank 1.
                playerBike.rank = 1;
                this.starCount = 0;

                Game.lapCount = 1;

                this.effectActive = false;

                // The starting window runs from star 0 up to the second threshold. In area 0 that
                // is stars 0 to 3.
                this.rangeStart = 0;
                this.rangeEnd = this.starThresholds[1];
        }

        /**
         * Sets the area data before the base start. This method does not build the point cloud;
         * resetRace does.
         */
        public final void onStart() {
                initStage();
                super.onStart();

                // Loads a fresh effect each time the level starts; onExit drops the reference.
                effect = new Effect(Loader.loadNode("/stareffect.m3g"));

                rangeStart = 0;
                rangeEnd = starThresholds[1];

        }

        /**
         * Adds star pickups on top of the base contact handling. At most one star is taken per
         * call because the loop stops at the first hit.
         */
        public final void resolveContacts() {
                super.resolveContacts();


                // i counts stars in the window and j follows the same star's x coordinate, three
                // floats further on each step.
                int i = this.rangeStart;
                boolean found = false;
                for (int j = i * 3; i < this.rangeEnd; j += 3) {
                        float fx = this.starCloud.coords[j] - playerBike.posX;
                        float fy = this.starCloud.coords[(j + 1)] - (playerBike.posY + 10.0F);
                        float fz = this.starCloud.coords[(j + 2)] - playerBike.posZ;
                        // A star is picked up within a radius of 20 units, once
                        if (fx * fx + fz * fz + fy * fy < 400.0F && !this.starCloud.gone(j)) {
                                // Moves the collected star's coordinates to zero. The check above
                                // skips any star for which gone(j) is true.
                                this.starCloud.coords[j] = 0.0F;
                                this.starCloud.coords[(j + 1)] = 0.0F;
                                this.starCloud.coords[(j + 2)] = 0.0F;
                                found = true;
                                break;
                        }
                        i++;
                }

                // Each pickup counts one star and restarts the effect, even if an earlier effect
                // is still playing.
                if (found) {

                        this.starCount += 1;


                        this.effect.start();
                        this.effectActive = true;
                }
        }

        /**
         * Moves the star window with the checkpoint and settles the result at the finish.
         */
        public final void update() {
                super.update();
                switch (state) {
                case 0:
                        // The window starts at the current checkpoint's threshold. For example, in
                        // area 0 at checkpointIndex 1 it starts at star 4.
                        if (checkpointIndex < this.starThresholds.length - 1) {
                                this.rangeStart = this.starThresholds[checkpointIndex];
                        }
                        // The window ends two thresholds on, so with the same example it reaches
                        // star 13, exclusive at 14. Near the last checkpoints the bound checks
                        // leave the previous values in place.
                        if (checkpointIndex + 2 < this.starThresholds.length) {
                                this.rangeEnd = this.starThresholds[(checkpointIndex + 2)];
                        }
                        // The result is decided only after finishing and slowing to at most 1.0.
                        if ((playerBike.finishTime >= 0) && (playerBike.speed <= 1.0F)) {

                                // For example, in area 1 the goal is starGoals[1] = 35, so 34
                                // stars lose and 35 win.
                                if (starCount >= starGoals[goalIndex]) {
                                        playerWon = true;
                                        if (!Game.quickRace) {
                                                int points = trickPoints + jumpPoints + Game.eventBonus[Game.currentEvent];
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
                                } else {
                                        // Too few stars is a loss even though the lap was
                                        // completed.
                                        this.playerWon = false;
                                }
                                Game.audio.start();

                                this.state = 4;
                        }
                        break;
                }
        }

        /**
         * Draws the pickup effect for as long as it is active, then releases the 3D target.
         */
        public final void endFrame() {
                super.endFrame();
                // Renders only the stars in the current window, the same ones resolveContacts
                // tests.
                this.starCloud.setRange(this.rangeStart, this.rangeEnd);

                // Scales the effect by 3 and places it 12 units above the player each frame, so it
                // moves with the bike.
                if (this.effectActive) {
                        Camera.registry.get(effect.handle);
                        this.effect.setScale(3.0F, 3.0F, 3.0F);
                        this.effect.setPosition(playerBike.posX, playerBike.posY + 12.0F, playerBike.posZ);
                        // effectActive takes the value that advance returns, so the effect stops
                        // as soon as advance returns false.
                        this.effectActive = this.effect.advance(1000);
                }

                graphics3D.releaseTarget();
        }

        /**
         * The star counter and the goal are shown only while the race is in state 0.
         */
        public final void draw() {
                super.draw();

                // A region of bigFont, 18 by 20 pixels starting at x 52, is drawn at the right
                // edge next to the collected count.
                if (state == 0) {
                        // Collected stars
                        graphics.drawRegion(bigFont, 52, 0, 18, 20, 0, Game.screenWidth - 35, 22, 0);
                        // The collected count is drawn at screenWidth - 35, on the same line as
                        // the goal.
                        drawNumber(this.starCount, Game.screenWidth - 35, 26, 3);


                        // Star goal
                        GameScreen.highlightFont.drawNumber(this.starGoals[this.goalIndex], Game.screenWidth, 26);
                        // The star icon from the constructor sits at screenWidth - 75, to the left
                        // of the goal number.
                        graphics.drawImage(this.starImage, Game.screenWidth - 75, 25, 0);

                }

        }

        /**
         * Drops the effect, the cloud and the icon after the base exit.
         */
        public final void onExit() {
                super.onExit();
                this.effect = null;
                this.starCloud = null;
                this.starImage = null;
        }



        // Sets the star goal, the progress ranges and the star coordinates of the current world
        private void initStage() {
                // The count and the effect are cleared here as well, so onStart also begins with
                // no stars collected.
                this.starCount = 0;
                this.effectActive = false;
                // Each area sets its goal index, window thresholds, star coordinates and track.
                // Any other area keeps the arrays from the last call.
                switch (Game.currentArea) {
                case 0:
                        // Area 0 needs starGoals[0] = 30 stars.
                        this.goalIndex = 0;
                        // Area 0 section bounds in star indices, from 0 up to 54.
                        this.starThresholds = (new int[] { 0, 4, 10, 14, 18, 21, 25,
                                        32, 38, 45, 51, 54 });
                        // Area 0 star coordinates as x, y, z triples.
                        this.starPositions = (new float[] { -396.0F, 13.0F, -938.5F,
                                        -526.13F, 13.0F, -938.5F, -709.10516F, 42.06197F,
                                        -938.52954F, -773.7103F, 68.17576F, -938.52954F,
                                        -820.91785F, 23.248564F, -938.52954F,
                                        -983.4547F, 50.247463F, -938.52954F, -1031.3694F,
                                        18.86068F, -938.52954F, -1122.8287F, 13.0F,
                                        -938.52954F, -1431.0391F, 13.0F, -821.9394F,
                                        -1452.6061F, 13.0F, -648.0856F, -1386.7637F,
                                        13.0F, -496.55215F, -1196.607F, 13.0F,
                                        -339.18936F, -872.6333F, 44.903652F,
                                        -375.20612F, -787.54626F, 81.17157F,
                                        -386.58008F, -733.62366F, 26.37028F,
                                        -392.3232F, -573.7523F, 65.20455F,
                                        -405.75525F, -533.1111F, 30.086891F,
                                        -409.04022F, -347.1881F, 30.086891F,
                                        -427.75565F, -347.1881F, 30.086891F,
                                        -427.75565F, -0.153506F, 13.0F, -310.55273F,
                                        110.973206F, 13.0F, -32.05001F, -116.76795F,
                                        13.0F, 212.15436F, -356.85654F, 13.0F,
                                        128.46635F, -555.78705F, 13.0F, 109.25926F,
                                        -577.73804F, 13.0F, 312.3056F, -424.08133F,
                                        67.67755F, 498.8887F, -371.1088F,
                                        89.75975F, 560.1382F, -333.36972F,
                                        37.952805F, 594.85516F, -259.25F,
                                        53.031487F, 688.21826F, -219.1657F, 13.0F,
                                        729.1313F, -125.2262F, 13.0F, 835.77875F,
                                        71.6071F, 13.0F, 932.60803F, 198.59633F,
                                        13.0F, 772.2841F, 231.931F, 13.0F,
                                        607.1981F, 381.14334F, 13.0F, 438.9374F,
                                        595.4377F, 13.0F, 377.03015F, 723.36096F,
                                        13.0F, 352.1562F, 807.1221F, 13.0F,
                                        426.4349F, 963.5815F, 13.0F, 453.30167F,
                                        1107.3977F, 13.0F, 603.4395F, 1230.6688F,
                                        13.0F, 775.7029F, 1409.2538F, 13.0F,
                                        804.1501F, 1466.1482F, 13.0F, 597.1179F,
                                        1372.9047F, 38.81579F, 381.34927F,
                                        1363.2484F, 72.25162F, 314.19122F,
                                        1342.2421F, 18.638203F, 259.22287F,
                                        1307.1322F, 43.748028F, 137.74623F,
                                        1271.1847F, 13.0F, -16.598415F, 1213.0487F,
                                        53.61619F, -239.10188F, 1189.527F, 85.68779F,
                                        -319.13596F, 1175.1493F, 30.532183F,
                                        -366.68506F, 1142.394F, 13.0F, -455.35278F,
                                        1055.725F, 13.0F, -727.37854F, 841.716F,
                                        13.0F, -898.16345F, 626.9969F, 13.0F,
                                        -935.18976F });
                        // Area 0 uses track 1.
                        Game.trackNumber = 1;

                        break;
                case 1:
                        // Area 1 needs starGoals[1] = 35 stars.
                        this.goalIndex = 1;
                        // Area 1 section bounds, from 0 up to 64.
                        this.starThresholds = new int[] { 0, 2, 6, 12, 21, 28, 33, 41,
                                        46, 49, 52, 55, 60, 63, 64 };
                        // Area 1 star coordinates as x, y, z triples.
                        this.starPositions = (new float[] { -536.5F, 13.0F, 1566.0F,
                                        -725.3883F, 13.0F, -1565.9485F, -976.1898F,
                                        13.0F, -1565.9485F, -1160.7245F,
                                        88.33598F, -1571.785F, -1235.8284F,
                                        13.0F, -1575.7316F, -1483.4426F, 13.0F,
                                        -1453.0793F, -1486.1317F, 13.0F,
                                        -1172.073F, -1346.081F, 13.0F, -1056.5107F,
                                        -1206.859F, 25.218674F, -990.49457F,
                                        -1102.4147F, 68.32961F, -945.88086F,
                                        -958.0636F, 38.09458F, -876.296F,
                                        -842.6002F, 13.0F, -807.369F, -687.803F,
                                        31.0F, -748.5506F, -638.65656F, 31.0F,
                                        -735.6902F, -554.4986F, 71.012886F,
                                        -687.55853F, -455.71725F, 15.0F, -631.8156F,
                                        -350.13022F, 13.0F, -537.57465F,
                                        -289.06088F, 13.0F, -404.65903F, -362.7033F,
                                        13.0F, -306.7685F, -381.8702F, 28.989803F,
                                        -172.09737F, -436.74057F, 56.952866F,
                                        -78.02168F, -531.4232F, 23.115028F,
                                        116.110176F, -602.05566F, 13.0F, 262.76233F,
                                        -661.01373F, 30.762083F, 367.46185F,
                                        -736.93854F, 96.5993F, 501.8004F,
                                        -793.76294F, 13.0F, 618.35333F, -867.0541F,
                                        60.082363F, 809.5779F, -939.5439F, 15.0F,
                                        915.25977F, -946.1339F, 13.0F, 1077.185F,
                                        -946.3272F, 13.0F, 1220.028F, -880.2739F,
                                        13.0F, 1371.3438F, -738.1053F, 13.0F,
                                        1480.9697F, -506.74078F, 13.0F,
                                        1532.6708F, -429.5229F, 24.182768F,
                                        1532.7057F, -354.59543F, 63.37405F,
                                        1532.7057F, -272.1926F, 30.37333F,
                                        1532.7057F, -111.91804F, 21.85893F,
                                        1532.7057F, 9.825942F, 51.857857F,
                                        1532.7057F, 60.177235F, 13.0F, 1535.4995F,
                                        250.61769F, 13.0F, 1491.2112F, 433.3453F,
                                        13.0F, 1369.4542F, 519.245F, 13.0F,
                                        1111.7552F, 490.47464F, 30.43278F,
                                        974.402F, 490.47464F, 75.22735F, 869.9967F,
                                        473.8475F, 14.994694F, 803.43695F,
                                        472.7633F, 30.610626F, 683.2176F,
                                        471.28802F, 13.0F, 497.89972F, 587.31104F,
                                        13.0F, 299.21744F, 790.14294F, 13.0F,
                                        228.8711F, 940.7545F, 42.46547F, 228.8711F,
                                        1051.8367F, 83.06637F, 232.06004F,
                                        1334.3944F, 13.0F, 230.8876F, 1546.6058F,
                                        13.0F, -31.738697F, 1257.0134F, 13.0F,
                                        -301.39963F, 974.9244F, 80.13978F,
                                        -272.41016F, 875.9222F, 13.0F, -266.9355F,
                                        586.823F, 13.0F, -314.07724F, 471.24777F,
                                        13.0F, -544.91064F, 480.7628F, 34.939037F,
                                        -741.2736F, 490.81024F, 84.44176F,
                                        -843.94006F, 490.81024F, 15.832435F,
                                        -971.07086F, 490.81024F, 29.094965F,
                                        -1131.2266F, 462.38516F, 13.0F,
                                        -1434.4617F, 145.36383F, 13.0F,
                                        -1583.7227F });
                        // Area 1 uses track 3.
                        Game.trackNumber = 3;

                        break;
                case 2:
                        // Area 2 needs starGoals[2] = 30 stars.
                        this.goalIndex = 2;
                        this.starThresholds = new int[] { 0, 3, 7, 11, 14, 17, 21,
                                        25, 30, 34, 37, 41, 43, 47, 52 };
                        // Area 2 star coordinates as x, y, z triples; the section bounds above run
                        // from 0 up to 52.
                        this.starPositions = (new float[] { -380.4222F, 13.0F,
                                        -765.2916F, -197.28679F, 13.0F, -779.97394F,
                                        -6.280228F, 13.0F, -775.31525F, 394.3836F,
                                        13.0F, -757.4719F, 548.4851F, 13.0F,
                                        -397.3611F, 396.78735F, 44.95185F,
                                        -276.69504F, 330.64902F, 55.054897F,
                                        -219.56158F, 145.3112F, 42.516647F,
                                        -72.31668F, -1.842876F, 20.496529F,
                                        26.351261F, -86.12575F, 51.80662F,
                                        89.91551F, -269.4729F, 11.567465F,
                                        258.5842F, -14.416136F, 13.0F, 667.41516F,
                                        315.45688F, 77.73218F, 446.1262F,
                                        453.52704F, 28.186604F, 303.2996F,
                                        678.1777F, 57.043785F, 140.96617F,
                                        824.07794F, 17.535452F, 22.291725F,
                                        1011.3527F, 21.36144F, -136.20021F,
                                        1223.9694F, 13.0F, -159.76952F,
                                        1355.018F, 19.289625F, 69.76039F,
                                        1358.4995F, 47.657913F, 216.31491F,
                                        1356.8508F, 35.923252F, 364.0589F,
                                        1362.6547F, 59.291798F, 466.9993F,
                                        1375.2349F, 14.0F, 583.18713F, 1375.2349F,
                                        54.985886F, 779.6026F, 1157.0604F, 13.0F,
                                        1014.742F, 868.05396F, 34.20813F, 1014.742F,
                                        741.11993F, 67.97881F, 1014.742F,
                                        81.77902F, 92.05046F, 1014.742F,
                                        206.99808F, 32.046455F, 1014.742F,
                                        491.89893F, 54.19269F, 1014.742F,
                                        -165.15111F, 13.0F, 1007.8665F, -419.22812F,
                                        13.0F, 898.8927F, -555.4967F, 13.0F,
                                        702.4041F, -617.89874F, 18.94568F,
                                        501.808F, -636.4741F, 58.066963F,
                                        360.27817F, -677.9092F, 31.689241F,
                                        161.41306F, -691.867F, 51.026848F,
                                        -37.271835F, -866.1168F, 9.933926F,
                                        -245.3443F, -1144.273F, 13.0F,
                                        -93.01098F, -1134.5273F, 53.96067F,
                                        154.99811F, -1134.3284F, 25.542673F,
                                        408.63345F, -1127.6047F, 13.0F,
                                        594.8538F, -1409.9739F, 13.0F, 594.8538F,
                                        -1383.3715F, 77.707504F, 352.90445F,
                                        -1443.9235F, 33.760284F, 59.89998F,
                                        -1425.4924F, 75.56535F, -48.95551F,
                                        -1410.9567F, 13.0F, -219.65204F,
                                        -1410.9567F, 26.770864F, -392.23434F,
                                        -1410.9567F, 38.46719F, -504.80246F,
                                        -1324.3474F, 13.0F, -774.3557F,
                                        -986.96075F, 43.002853F, -774.3557F,
                                        -879.9717F, 81.51679F, -774.3557F });
                        // Area 2 uses track 6.
                        Game.trackNumber = 6;

                        break;
                // Other area values change nothing, so starThresholds and starPositions keep their
                // earlier contents.
                default:
                        break;
                }
        }
}

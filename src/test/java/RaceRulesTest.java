/*
 * Drives events through GameTestBase's frames and EventsTest's helpers to check the pause and
 * result flows, career scoring and unlocking, ranking, collisions, lap progress, time limits, star
 * pickup and the wrong-way reset. Each test begins with EventsTest.start, which zeroes area
 * progress and the unlocked area. Records.scores and Game.totalScore are static and carry over
 * between tests, so they are read before a race and compared afterwards. Some tests write rider
 * fields or private level fields by reflection to reach a case directly instead of riding to it.
 */
import static org.junit.Assert.*;
import org.junit.Test;

/** The pause menu, the result flow and the race rules the events rest on. */
public class RaceRulesTest extends GameTestBase {

	/** Lets the pause menu's rows slide in, so it takes keys. */
	static void settle() {
		// The cap of 100 frames keeps a slider that never stops from hanging the test.
		for (int i = 0; i < 100 && TileSlider.animating; i++) {
			frames(1, 33, 0);
		}
	}

	/** Waits out the 2 s the result screen ignores keys, then presses keys. */
	static void answer(int keys) {
		// 70 frames of 33 ms add up to about 2.3 s, just past the time the result screen ignores
		// keys.
		frames(70, 33, 0);
		press(keys);
	}

	@Test
	public void pauseMenuResumesRestartsAndQuits() throws Exception {
		GameLevel l = EventsTest.start(0, 1, false);
		press(0x40);
		assertEquals("paused", 1, l.state);
		settle();
		// Row 0 resumes, row 1 restarts and row 4 quits; up from row 0 wraps to row 4.
		assertEquals(5, TileSlider.count);
		int clock = GameScreen.raceClock;
		// If the race clock kept running while paused, ten frames of 33 ms would add about 330 ms.
		frames(10, 33, 0);
		assertEquals("the race clock stops", clock, GameScreen.raceClock);
		press(0x10); // row 0: resume
		assertEquals(0, l.state);

		press(0x40);
		settle();
		press(2); // row 1: restart
		press(0x10);
		assertEquals("back to the fly-in", 2, l.state);
		assertEquals(10, GameLevel.playerBike.segmentIndex);

		// The restart returns to the fly-in, so the fly-in and the lights are ridden again before
		// the next pause.
		EventsTest.race(l);
		press(0x40);
		settle();
		press(1); // up wraps to row 4: quit
		press(0x10);
		assertEquals("quit prompt", 6, l.state);
		press(0x20);
		assertEquals("back returns to the menu rows", 1, l.state);
		// The first confirm picks quit again and the second answers the prompt, which leaves the
		// race for garage state 9.
		press(0x10);
		press(0x10);
		assertTrue(screen() instanceof GarageScreen);
		assertEquals("career event list", 9, GarageScreen.state);
	}

	@Test
	public void lossShowsTheEventInfoToRetry() {
		GameLevel l = EventsTest.start(0, 1, false);
		int total = Game.totalScore;
		// 199 jump points from the start leave the stunt lap one point short of area 0's threshold
		// of 200, so the race ends lost and the total does not change.
		l.jumpPoints = 199; // one short of StuntLevel's threshold in area 0
		EventsTest.finish(l);
		assertFalse(l.playerWon);
		assertEquals(total, Game.totalScore);
		answer(0x10);
		assertEquals("event info", 5, l.state);
		press(0x10);
		assertEquals("retry from the fly-in", 2, l.state);
		assertEquals(0, l.jumpPoints);
		assertEquals(0, Game.areaProgress[0]);
	}

	@Test
	public void quickRaceWinReturnsToTheMenuWithoutScoring() throws Exception {
		// A quick race leaves the total and the records unchanged even when it is won, and
		// confirming goes to the main menu.
		GameLevel l = EventsTest.start(0, 0, true);
		int total = Game.totalScore, records = Records.scores[0];
		EventsTest.finish(l);
		assertTrue(l.playerWon);
		assertEquals(total, Game.totalScore);
		assertEquals(records, Records.scores[0]);
		answer(0x10);
		assertTrue(screen() instanceof GarageScreen);
		assertEquals(0, GarageScreen.state);
		assertEquals(0, Game.areaProgress[0]);
	}

	/** Wins the last event of area 0 with the area's event scores summing to sum, then confirms. */
	static GameLevel winLastEventOfArea0(int sum) throws Exception {
		// Progress 5 makes event 5 the furthest open event, and a star count of 30 meets area 0's
		// goal, so the finish is a win.
		GameLevel l = EventsTest.start(0, 5, false);
		Game.areaProgress[0] = 5;
		EventsTest.set(l, "starCount", 30);
		EventsTest.finish(l);
		assertTrue(l.playerWon);
		// The scores are overwritten after the race has added its points, so slots 1 to 5 hold 0
		// and slot 6 holds sum when the result is confirmed.
		for (int i = 1; i <= 6; i++) {
			Records.scores[i] = i == 6 ? sum : 0;
		}
		answer(0x10);
		return l;
	}

	@Test
	public void careerWinCompletesTheAreaAndUnlocksTheNextAtItsThreshold() throws Exception {
		// One point below areaUnlockScores[0] still completes area 0 but unlocks nothing; the
		// exact threshold unlocks area 1, and confirming state 7 opens garage state 8.
		GameLevel l = winLastEventOfArea0(Game.areaUnlockScores[0] - 1);
		assertEquals(6, Game.areaProgress[0]);
		assertEquals(Game.areaUnlockScores[0] - 1, Records.scores[19]);
		assertEquals("still locked", 0, Game.unlockedArea);
		assertEquals(7, l.state);

		l = winLastEventOfArea0(Game.areaUnlockScores[0]);
		assertEquals(1, Game.unlockedArea);
		assertEquals(7, l.state);
		press(0x10);
		assertTrue(screen() instanceof GarageScreen);
		assertEquals("the new area's event list", 8, GarageScreen.state);
	}

	@Test
	public void careerWinAdvancesOnlyTheFurthestEvent() throws Exception {
		// Setting progress to 2 after start() makes event 0 an earlier event, so winning it leaves
		// progress at 2; the second run starts from 0 and ends at 1.
		GameLevel l = EventsTest.start(0, 0, false);
		Game.areaProgress[0] = 2;
		EventsTest.finish(l);
		answer(0x10);
		assertEquals("an earlier event again", 2, Game.areaProgress[0]);
		assertEquals(7, l.state);

		l = EventsTest.start(0, 0, false);
		EventsTest.finish(l);
		answer(0x10);
		assertEquals(1, Game.areaProgress[0]);
		assertEquals(0, Game.unlockedArea);
	}

	@Test
	public void resolveContactsRanksByDistanceCovered() {
		GameLevel l = EventsTest.start(0, 0, false);
		Rider[] b = GameLevel.bikes;
		// Expected order: 300 first, then the two bikes at 200, where 5 left beats 8 left, and 50
		// last.
		float[][] progress = {{200, 5}, {300, 0}, {200, 8}, {50, 0}}; // trackProgress, left to the next point
		for (int i = 0; i < 4; i++) {
			b[i].trackProgress = progress[i][0];
			b[i].lastDistance = progress[i][1];
			// Each bike is raised 50 units above the one before, so no contact pushes them.
			b[i].posY += 50 * i; // apart
		}
		l.resolveContacts();
		assertEquals(2, b[0].rank);
		assertEquals(1, b[1].rank);
		assertEquals(3, b[2].rank);
		assertEquals(4, b[3].rank);
	}

	@Test
	public void ridersSideBySidePushEachOtherApart() {
		GameLevel l = EventsTest.start(0, 0, false);
		frames(30, 33, 0);
		Rider p = GameLevel.playerBike, o = GameLevel.opponents[0];
		// The opponent is put two units to the side along the track's side vector with the
		// player's velocity, so only the contact push can separate them sideways.
		TrackContact c = l.trackData.points[p.segment];
		Vec3 s = c.side;
		o.reset(p.posX + s.x * 2, p.posY, p.posZ + s.z * 2, MathUtil.angle(c.forward.x, c.forward.z));
		o.velX = p.velX;
		o.velY = p.velY;
		o.velZ = p.velZ;
		frames(1, 33, 0);
		assertTrue("the player's collision flag", p.bumped);
		assertTrue((o.velX - p.velX) * s.x + (o.velZ - p.velZ) * s.z > 1);
		frames(3, 33, 0);
		assertTrue((o.posX - p.posX) * s.x + (o.posZ - p.posZ) * s.z > 2.1);
	}

	@Test
	public void opponentsJumpsScoreNothingAndTakeNoTrickKeys() {
		GameLevel l = EventsTest.start(0, 0, false); // track 1 has jumps
		int tricks = 0;
		// Bits 2 and 0x400 hold the brake and trick key 7 for 300 frames; the player stays at
		// speed 0, so any trick or jump points would come from opponents.
		for (int f = 0; f < 300; f++) { // 10 s braking on the grid, trick key 7 pressed
			frames(1, 33, 2 | 0x400);
			for (int i = 0; i < l.opponentCount; i++) {
				tricks += GameLevel.opponents[i].mode == 2 ? 1 : 0;
			}
		}
		assertEquals(0, GameLevel.playerBike.speed, 0.01);
		assertEquals(0, tricks);
		assertEquals(0, l.trickPoints);
		assertEquals(0, l.jumpPoints);
	}

	/** Moves the player two units past point index and lets it count the points passed. */
	static void rideTo(GameLevel l, Rider p, int index) {
		// The index wraps by the point count, so an index past one lap still finds its point; 2
		// units along its forward vector puts the rider past that point.
		TrackContact c = l.trackData.points[index % l.trackData.points.length];
		p.posX = c.position.x + 2 * c.forward.x;
		p.posZ = c.position.z + 2 * c.forward.z;
		p.updateProgress();
	}

	@Test
	public void progressCountsPointsAndFinishesAfterTheLaps() {
		GameLevel l = EventsTest.start(0, 1, false);
		int n = l.trackData.points.length;
		Rider p = EventsTest.place(l, 20);
		// Passing point 23 from index 20 gives segmentIndex 24 and trackProgress 24 × 10 = 240.
		rideTo(l, p, 23);
		assertEquals(24, p.segmentIndex);
		assertEquals(240, p.trackProgress, 0.01);
		assertTrue(p.lastDistance > 0);

		// With two laps, crossing point n ends only the first lap; crossing 2n records the finish
		// time and cuts the velocity (0, -90) to (0, -10) without changing its direction.
		Game.lapCount = 2;
		EventsTest.place(l, n - 1);
		rideTo(l, p, n);
		assertEquals(n + 1, p.segmentIndex);
		assertEquals("one lap of two", -1, p.finishTime);
		EventsTest.place(l, 2 * n - 1);
		p.velX = 0;
		p.velZ = -90;
		rideTo(l, p, 2 * n);
		assertEquals(GameScreen.raceClock - Game.raceStartTime, p.finishTime);
		assertEquals("slowed to 10 along its way", -10, p.velZ, 0.01);
		assertEquals(0, p.velX, 0.01);
	}

	@Test
	public void checkpointLimitsEndTheRaceLostWhenTimeRunsOut() throws Exception {
		// Frames of 500 ms: 20 s, then past the first checkpoint, 40 s more (60 s in all) still
		// race, and 30 s more end the race lost; in the second run 32 s race and 35 s lose.
		GameLevel l = EventsTest.start(0, 3, false); // limits 33, 65, 38 s; first checkpoint at point 347
		frames(40, 500, 2); // 20 s, braking
		EventsTest.place(l, 348);
		frames(80, 500, 2); // 40 s more: the second limit holds
		assertEquals(0, l.state);
		frames(60, 500, 2);
		assertEquals(4, l.state);
		assertFalse(l.playerWon);

		l = EventsTest.start(0, 3, false);
		frames(64, 500, 2);
		assertEquals("before the first limit", 0, l.state);
		frames(6, 500, 2);
		assertEquals("after it", 4, l.state);
		assertFalse(l.playerWon);
	}

	@Test
	public void starIsCollectedOnceWhenTheRiderReachesIt() throws Exception {
		GameLevel l = EventsTest.start(0, 5, false);
		// coords holds three floats per star, so indexes 3 to 5 are star 1; after it is counted
		// its coordinates are expected at the origin, and a second resolveContacts leaves the
		// count at 1.
		float[] stars = ((PointCloud) EventsTest.get(l, "starCloud")).coords;
		Rider p = GameLevel.playerBike;
		p.posX = stars[3];
		p.posY = stars[4] - 10;
		p.posZ = stars[5];
		l.resolveContacts();
		assertEquals(1, EventsTest.get(l, "starCount"));
		assertEquals(0, stars[3] * stars[3] + stars[4] * stars[4] + stars[5] * stars[5], 0);
		l.resolveContacts();
		assertEquals(1, EventsTest.get(l, "starCount"));
	}

	@Test
	public void wrongWayForTwoSecondsPutsTheBikeBackFacingForward() {
		GameLevel l = EventsTest.start(0, 1, false);
		// The bike is reversed at point 100; at least 60 frames of 33 ms (about 2 s) must report
		// wrong way before it is set back on that point, facing along the track.
		Rider p = EventsTest.place(l, 100);
		TrackContact c = l.trackData.points[100];
		p.reset(p.posX, p.posY, p.posZ, MathUtil.angle(c.forward.x, c.forward.z) + 180);
		int wrongWay = 0;
		for (int f = 0; f < 150 && p.matrix[2] * c.forward.x + p.matrix[10] * c.forward.z < 0; f++) {
			frames(1, 33, 0);
			wrongWay += p.isGoingWrongWay() ? 1 : 0;
		}
		assertTrue("about 2 s the wrong way first", wrongWay >= 60);
		assertTrue("facing forward", p.matrix[2] * c.forward.x + p.matrix[10] * c.forward.z > 0.99);
		assertEquals(c.position.x, p.posX, 0.01);
		assertEquals(c.position.z, p.posZ, 0.01);
	}
}

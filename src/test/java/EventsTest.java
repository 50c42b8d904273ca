import static org.junit.Assert.*;
import org.junit.Test;

/** Each of the six events from its fly-in to its result screen, through Game's loop. */
public class EventsTest extends GameTestBase {

	/** Starts event k of area in a career (or quick) race: fly-in, fire in the orbit, the lights. */
	static GameLevel start(int area, int event, boolean quick) {
		Game.currentArea = area;
		Game.currentEvent = event;
		Game.quickRace = quick;
		java.util.Arrays.fill(Game.areaProgress, 0);
		Game.unlockedArea = 0;
		game.switchTo(2 + event);
		GameLevel l = Game.currentLevel;
		race(l);
		return l;
	}

	/** From the fly-in (state 2) to racing (state 0): fire while the camera orbits, then the lights. */
	static void race(GameLevel l) {
		for (int f = 0; l.state == 2 && f < 600; f++) {
			frames(1, 50, f % 10 == 0 && f > 40 ? 0x10 : 0);
		}
		for (int f = 0; l.state == 3 && f < 600; f++) {
			frames(1, 50, 0);
		}
		assertEquals("racing", 0, l.state);
	}

	/** Puts the player at point index (segmentIndex counts from the start, laps included). */
	static Rider place(GameLevel l, int index) {
		Rider p = GameLevel.playerBike;
		TrackContact c = l.trackData.points[index % l.trackData.points.length];
		p.restart(c.position.x, c.position.y + 5, c.position.z, MathUtil.angle(c.forward.x, c.forward.z));
		p.segmentIndex = index;
		p.trackProgress = index * 10;
		return p;
	}

	/** Places the player three points before the line of the last lap and rides to the result. */
	static void finish(GameLevel l) {
		place(l, Game.lapCount * l.trackData.points.length - 3);
		for (int i = 0; i < 3000 && l.state == 0; i++) {
			frames(1, 33, 0);
		}
		assertEquals("result", 4, l.state);
	}

	static Object get(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** A won career event adds trickPoints + jumpPoints + the event bonus to the totals and its slot. */
	static void assertScored(GameLevel l, int total, int slot, int slotBefore) {
		assertTrue("won", l.playerWon);
		int points = l.trickPoints + l.jumpPoints + Game.eventBonus[Game.currentEvent];
		assertEquals(total + points, Game.totalScore);
		assertEquals(slotBefore + points, Records.scores[slot]);
	}

	@Test
	public void lapRaceWonWhenFirstScoresInItsArea() {
		GameLevel l = start(1, 0, false);
		assertEquals(3, Game.trackNumber);
		assertEquals(3, Game.lapCount);
		assertEquals(3, l.opponentCount);
		int total = Game.totalScore, slot = Records.scores[7];
		finish(l);
		assertEquals(1, GameLevel.playerBike.rank);
		assertScored(l, total, 7, slot);
	}

	/** The keys that turn the player toward the track 12 points ahead, as ComputerRider.steer does. */
	static int steerKeys(GameLevel l) {
		Rider p = GameLevel.playerBike;
		Vec3 t = l.trackData.points[(p.segment + 12) % l.trackData.points.length].position;
		float dx = t.x - p.posX, dz = t.z - p.posZ, d = (float) Math.sqrt(dx * dx + dz * dz);
		float side = dx * p.matrix[0] + dz * p.matrix[8];
		return side > d * 0.1F ? 4 : side < -d * 0.1F ? 8 : 0;
	}

	@Test
	public void stuntLapRiddenCleanReachesTheAreaThresholdInTime() {
		for (int area = 0; area < 3; area++) { // tracks 1, 3 and 5; thresholds 200, 250, 300
			GameLevel l = start(area, 1, false);
			int total = Game.totalScore, slot = Records.scores[2 + 6 * area];
			for (int f = 0; f < 6000 && l.state == 0; f++) {
				frames(1, 33, steerKeys(l));
			}
			assertEquals("result", 4, l.state);
			assertScored(l, total, 2 + 6 * area, slot);
		}
	}

	@Test
	public void oneTrickKeyPressInTheAirStartsATrickThatScoresOnACleanLanding() {
		GameLevel l = start(0, 1, false);
		Rider p = GameLevel.playerBike;
		for (int f = 0; f < 3000 && !(p.airborne && p.airHeight > 5F && p.mode == 1); f++) {
			frames(1, 33, steerKeys(l));
		}
		frames(1, 33, 0x80); // key 1, once
		assertEquals("trick started", 2, p.mode);
		for (int f = 0; f < 300 && p.airborne; f++) {
			frames(1, 33, steerKeys(l));
		}
		assertFalse("landed", p.airborne);
		assertEquals("a landing mid-trick crashes", p.crashed ? 0 : Game.rewardValues[4], l.trickPoints);
	}

	@Test
	public void raceSceneDropsTheLastRiderEachLapAndIsWonFirst() {
		GameLevel l = start(0, 2, false);
		int n = l.trackData.points.length, total = Game.totalScore, slot = Records.scores[3];
		assertEquals(2, Game.trackNumber);
		place(l, n + 5);
		for (int i = 0; i < 30 && l.opponentCount == 3; i++) {
			frames(1, 33, 0);
		}
		assertEquals("one rider out at lap 2", 2, l.opponentCount);
		finish(l);
		assertEquals("another out at lap 3", 1, l.opponentCount);
		assertScored(l, total, 3, slot);
	}

	@Test
	public void raceSceneEndsForThePlayerLastAtTheLapLine() {
		GameLevel l = start(0, 2, false);
		for (int i = 0; i < 3; i++) {
			GameLevel.opponents[i].trackProgress = 5000;
		}
		Rider p = place(l, l.trackData.points.length + 5);
		p.trackProgress = 0;
		for (int i = 0; i < 30 && l.state == 0; i++) {
			frames(1, 33, 0);
		}
		assertEquals(4, l.state);
		assertEquals(4, p.rank);
		assertFalse(l.playerWon);
		assertEquals(3, l.opponentCount);
	}

	@Test
	public void checkpointRaceFinishedInTimeIsWon() throws Exception {
		GameLevel l = start(0, 3, false);
		int total = Game.totalScore, slot = Records.scores[4];
		finish(l);
		assertNotNull("the gates are drawn, not released", ((Effect[]) get(l, "checkpoints"))[0].node);
		assertScored(l, total, 4, slot);
	}

	@Test
	public void randomLevelAddsARiderAtANewLapAndIsWonFirst() {
		GameLevel l = start(0, 4, false);
		assertTrue(Game.trackNumber == 1 || Game.trackNumber == 2);
		assertEquals(1, l.opponentCount);
		int total = Game.totalScore, slot = Records.scores[5];
		finish(l);
		assertEquals(2, l.opponentCount);
		assertScored(l, total, 5, slot);
	}

	@Test
	public void starLevelWinNeedsTheStarGoal() throws Exception {
		GameLevel l = start(0, 5, false);
		int total = Game.totalScore, slot = Records.scores[6];
		set(l, "starCount", 30); // area 0's goal
		finish(l);
		assertScored(l, total, 6, slot);
	}

	@Test
	public void starLevelCountsACollectedStarOnce() throws Exception {
		GameLevel l = start(2, 5, false); // track 6, which passes 20 units from the origin
		place(l, 195); // under star 7
		frames(20, 33, 0);
		assertEquals(1, get(l, "starCount"));
		TrackContact c = l.trackData.points[212]; // rides the inner side, past the origin
		GameLevel.playerBike.restart(c.position.x * 0.4F, c.position.y + 5, c.position.z * 0.4F, MathUtil.angle(c.forward.x, c.forward.z));
		frames(20, 33, 0);
		assertEquals("a collected star (put at 0, 0, 0) counts once", 1, get(l, "starCount"));
	}
}

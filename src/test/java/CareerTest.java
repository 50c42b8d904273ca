import static org.junit.Assert.*;
import org.junit.Test;

/** Bike spec to a quick race, and the career: new game, area and event locks, bike select. */
public class CareerTest extends GameTestBase {
	static void openMenu(boolean career) {
		Game.progressChanged = career;
		openMenu();
	}

	@Test
	public void bikeSpecPicksTheBikeAndStartsAQuickRace() throws Exception {
		Game.selectedBike = 1;
		openMenu(false);
		key(0x10);
		assertEquals(1, GarageScreen.state);
		key(4); // wraps from the first bike to the fourth
		key(0x10);
		assertEquals(12, GarageScreen.state);
		assertTrue(Game.quickRace);
		assertEquals(4, Game.selectedBike);
		assertEquals(3, Game.currentEvent);
		key(0x10);
		assertTrue(Game.currentLevel instanceof CheckpointScene);
		assertSame(Game.currentLevel, screen());
	}

	@Test
	public void newGameAsksThenResetsAndSavesTheProgress() {
		Game.areaProgress[0] = 6;
		Game.areaProgress[1] = 2;
		Game.areaProgress[2] = 0;
		Game.unlockedArea = 1;
		Game.allAreasDone = false;
		Records.scores[0] = 900;
		Records.scores[3] = 500;
		Game.progressChanged = true;
		Game.storage.save();
		openMenu(true);
		key(2);
		key(2);
		key(0x10);
		assertEquals(3, GarageScreen.state);
		key(0x20); // no
		assertEquals(0, GarageScreen.state);
		assertEquals(1, Game.unlockedArea);
		assertEquals(500, Records.scores[3]);
		key(0x10); // the menu keeps the new game row
		key(0x10); // yes
		assertEquals(13, GarageScreen.state);
		assertFalse(Game.progressChanged);
		assertEquals(0, Game.unlockedArea);
		assertArrayEquals(new int[3], Game.areaProgress);
		assertArrayEquals(new int[22], Records.scores);
		Records.scores[3] = 7;
		Game.areaProgress[0] = 4;
		Game.progressChanged = true;
		new Records().load();
		assertEquals("the reset was saved", 0, Records.scores[3]);
		assertEquals(0, Game.areaProgress[0]);
		assertFalse(Game.progressChanged);
	}

	@Test
	public void lockedAreasAndEventsCannotBeEntered() {
		Game.areaProgress[0] = 2;
		Game.areaProgress[1] = 0;
		Game.unlockedArea = 0;
		openMenu(true);
		key(2); // the career row
		key(0x10);
		key(0x10); // areas
		assertEquals(8, GarageScreen.state);
		key(2);
		key(0x10); // area 1 is locked
		assertEquals(8, GarageScreen.state);
		key(1);
		key(0x10);
		assertEquals(9, GarageScreen.state);
		assertEquals(0, Game.currentArea);
		key(2); // from the last open event (2) down wraps to the first
		key(0x10);
		assertEquals(12, GarageScreen.state);
		assertEquals(0, Game.currentEvent);
		key(0x20);
		assertEquals(9, GarageScreen.state);
		key(2);
		key(1); // up from the first wraps to the last open event
		key(0x10);
		assertEquals(2, Game.currentEvent);
	}

	@Test
	public void lockedBikesCannotBeSelected() {
		Game.unlockedArea = 0;
		Game.allAreasDone = false;
		Game.selectedBike = 3;
		openMenu(true);
		key(2);
		key(0x10);
		key(2);
		key(0x10); // bike select
		assertEquals(10, GarageScreen.state);
		key(8);
		key(0x10); // bike 2 is locked while only area 0 is open
		assertEquals(10, GarageScreen.state);
		assertEquals(3, Game.selectedBike);
		key(4);
		key(0x10);
		assertEquals(13, GarageScreen.state);
		assertEquals(1, Game.selectedBike);
	}
}

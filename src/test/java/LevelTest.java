import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A run from the title: the intro, a level's start and script, play to its clear, the next
 * level, the ending and game over.
 */
public class LevelTest {
	@BeforeClass
	public static void start() throws Exception {
		Play.start();
	}

	@Test
	public void newGamePlaysTheIntroAndRightSoftSkipsToLevelOne() {
		TitleTest.pick(TitleScreen.ITEM_START);
		Play.frames(10);
		GameScreen s = Play.game();
		assertEquals(10, s.state);
		Play.frames(100);
		// The intro holds state 10 by itself; only the right soft key leaves it.
		assertEquals(10, s.state);
		Play.key(-22);
		assertEquals(1, GameScreen.level);
		while (s.state != 2) {
			Play.frame();
		}
		assertNotNull(s.heroes);
	}

	@Test
	public void levelOneLoadsWaitsWalksInSpeaksTeachesCardsThenBattleMusic() throws Exception {
		GameScreen.level = 1;
		// Setting currentScreen starts the level without going through the title.
		GameView.currentScreen = new GameScreen();
		GameScreen s = Play.game();
		Play.frames(3);
		assertEquals(1, s.state);// the map and its loading bar
		while (s.state == 1) {
			Play.frame();
		}
		Play.frames(5);
		// After loading, the map waits in state 2 for any key.
		assertEquals(2, s.state);// waits for a key
		Play.key(-4);
		assertEquals(10, s.heroes[0].getState());
		int x = s.heroes[0].posX;
		Play.frame();
		assertTrue(s.heroes[0].posX > x);// walks in
		while (s.state == 4) {
			Play.frame();
		}
		assertEquals(6, s.state);
		assertTrue(s.heroes[2].isSpeaking());// level 1 opens with hero 2
		Play.key(-5);// a key ends the line
		assertEquals(5, s.state);// the card tutorial
		// A line ended by a key leads into the card tutorial on level 1.
		assertTrue(s.getCardScreen().selecting);
		Play.key(-22);
		Play.key(-22);
		assertEquals(8, s.state);
		assertTrue(s.heroes[0].isSpeaking());// line 1 plays
		while (s.state == 8) {
			Play.key(-5);
		}
		assertEquals(9, s.state);
		assertEquals(Boolean.TRUE, Play.get(s, "musicStarted"));
		assertEquals(400, BaseCanvas.midiPlayer.getState());// STARTED
	}

	@Test
	public void fromLevelTwoEveryScriptLinePlays() throws Exception {
		GameScreen.level = 2;
		GameView.currentScreen = new GameScreen();
		GameScreen s = Play.game();
		while (s.state != 2) {
			Play.frame();
		}
		Play.key(-5);
		StringBuffer speakers = new StringBuffer();
		while (s.state != 9) {
			Play.frame();
			if (s.state == 8 && s.heroes[((Integer) Play.get(s, "heroIndex")).intValue()].isSpeaking()) {
				speakers.append(Play.get(s, "heroIndex"));
				Play.key(-5);
			}
		}
		assertEquals("021", speakers.toString());// event_2: heroes 0, 2 and 1
	}

	@Test
	public void levelOnePlaysToItsClearThenLevelTwoLoadsAndIsSaved() throws Exception {
		GameScreen s = Play.battle(1);
		for (int turns = 0; s.state != 11; turns++) {
			// A cap of 150 turns makes a stuck run fail instead of hang.
			assertTrue("the level did not end", turns < 150);
			assertTrue("the run was lost", s.state != 12);
			if (s.state == 13 || s.state == 16) {
				Play.key(-5);// a new card, event 102
				continue;
			}
			boolean onScreen = false;
			for (int i = 0; i < s.monsters.size(); i++) {
				onScreen |= s.getMonster(i).posX < BaseCanvas.screenWidth;
			}
			// Attack when a monster is on screen, otherwise march on.
			Play.type(onScreen ? "112" : "111");
			Play.frames(10);
		}
		assertEquals(2, GameScreen.level);
		while (s.state != 2) {
			Play.frame();
		}
		RecordStore rs = RecordStore.openRecordStore("mmorpg", false);
		// Byte 1 of record 1 holds the saved level.
		assertEquals(2, rs.getRecord(1)[1]);
		rs.closeRecordStore();
	}

	@Test
	public void theMapsEndClearsOnlyWithNoMonsterLeft() {
		GameScreen s = Play.battle(1);
		Monster m = new Monster(5, s);
		m.setPosX(300);
		s.monsters.addElement(m);
		s.mapScroll = 20 * 40;// past mapRun_1's 20 columns
		Play.frames(3);
		// A monster is left, so the level stays in play past the map's end.
		assertEquals(9, s.state);
		s.monsters.removeAllElements();
		Play.drop(s, 6);
		Play.frames(3);
		assertEquals(11, s.state);// a card dropped by the last monster waits: the clear card stays
		assertEquals(2, GameScreen.level);
	}

	@Test
	public void afterLevelFiveTheEndingRunsThenTheTitle() {
		GameScreen s = Play.battle(5);
		// Right soft opens the menu; three * # pairs then clear level 5 and start the ending,
		// state 14.
		Play.key(-22);
		for (int i = 0; i < 3; i++) {
			Play.key('*');
			Play.key('#');
		}
		assertEquals(14, s.state);
		// The ending hands over to the title by itself.
		while (GameView.currentScreen == s) {
			Play.frame();
		}
		assertTrue(GameView.currentScreen instanceof TitleScreen);
	}

	@Test
	public void aHeroAtNoHpEndsTheRunAndTheTitleReturns() {
		GameScreen s = Play.battle(1);
		Hero front = s.heroes[s.leadHero];
		front.hp = 5;
		s.bullets.addElement(new Bullet(7, s, front.posX + 50, GameScreen.GROUND_Y, 0));
		// The bullet starts 10 px beyond REACH and hits within a few frames; 10 damage takes 5 hp
		// to 0.
		Play.frames(20);
		Play.drop(s, 6);
		Play.frame();
		assertEquals(12, s.state);// a card item does not take the game over's place
		// The game over gives way to the title within 70 frames.
		Play.frames(70);
		assertTrue(GameView.currentScreen instanceof TitleScreen);
	}
}

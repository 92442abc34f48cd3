/*
 * Each test brings level 1 into play through Play.battle and then steers it only by keys and
 * frames: codes typed with Play.type reach the front hero, and each Play.frame runs one update and
 * paint, which moves monsters, bullets and effects. Card ownership, the beat rings and the sound
 * setting are static, so the setup resets them before every test, and energy is read through
 * reflection.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play on a level: the codes, the beat, monsters, bullets, items, the in-game cards and menu.
 */
public class BattleTest {
	GameScreen s;
	Hero front;

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
	}

	@Before
	public void play() {
		for (int i = 6; i < 12; i++) {
			CardSelectScreen.cardOwned[i] = 0;
		}
		GameScreen.beatLit = new boolean[3];
		BaseCanvas.soundEnabled = true;
		s = Play.battle(1);
		front = s.heroes[s.leadHero];
	}

	Monster monster(int type, int x) {
		Monster m = new Monster(type, s);
		m.setPosX(x);
		s.monsters.addElement(m);
		return m;
	}

	int energy() throws Exception {
		return ((Integer) Play.get(s, "energy")).intValue();
	}

	@Test
	public void marchScrollsTheWorldAndTheMapSpawns() {
		Play.type("111");
		assertEquals(2, front.getState());
		assertTrue(s.scrollSpeed > 0);
		while (front.getState() == 2) {
			Play.frame();
		}
		assertEquals(0, s.scrollSpeed);
		assertTrue(s.mapScroll >= 120);
		assertEquals(s.mapScroll % s.tileWidth, s.scrollX);
		assertEquals(1, s.monsters.size());// mapRun_1 column 8
	}

	@Test
	public void aMonsterInFrontStopsTheMarch() {
		// Placed exactly at the front hero's reach, so the first march update already sees it and
		// stops.
		monster(5, front.posX + Hero.REACH);
		Play.type("111");
		Play.frame();
		assertEquals(0, s.scrollSpeed);
		assertEquals(0, front.getState());
	}

	@Test
	public void attackHitsTheNearestMonsterAheadThenCoolsDown() {
		// Type 77 gives slot 20, so hp is 20 + 20 * 5 = 120 and attack is 7; type 5 gives slot 2,
		// and the nearer one takes the first hit.
		Monster far = monster(77, 220);
		Monster near = monster(5, 180);
		Play.type("112");
		assertEquals(120, far.hp);
		assertTrue(near.hp <= 0);
		assertTrue(front.getCooldown() > 0);
		Play.type("112");
		assertEquals(120, far.hp);// still cooling down
		Play.frames(Hero.COOLDOWN);
		// Once the cooldown is over, a combo of 5 adds 5 * 2 to the base 10, so far loses 20.
		s.messageLevel = 5;
		front.useSpecial();
		assertEquals(120 - (10 + 5 * 2), far.hp);// the combo makes it stronger
	}

	@Test
	public void guardHalvesMonsterHitsAndStopsBullets() {
		monster(77, front.posX + 10);// attack 7
		int hp = front.hp;
		Play.frames(Monster.HIT_INTERVAL);
		assertEquals(hp - 7, front.hp);
		Play.type("121");
		assertEquals(6, front.getState());
		hp = front.hp;
		Play.frames(Monster.HIT_INTERVAL);
		// Guarding halves the 7 to 3 by integer division, and there is no defence bonus to take
		// off.
		assertEquals(hp - 3, front.hp);
		s.monsters.removeAllElements();
		// The bullet moves 4 a frame, so from 60 ahead it reaches the hero in 5 frames and leaves
		// without harm while the hero guards.
		s.bullets.addElement(new Bullet(7, s, front.posX + 60, GameScreen.GROUND_Y, 0));
		Play.frames(10);
		assertEquals(0, s.bullets.size());
		assertEquals(hp - 3, front.hp);
		// Guard ends once its timer passes GUARD_TIME, so the second bullet does its full 10.
		Play.frames(Hero.GUARD_TIME);
		s.bullets.addElement(new Bullet(7, s, front.posX + 60, GameScreen.GROUND_Y, 0));
		Play.frames(10);
		assertEquals(hp - 3 - Bullet.DAMAGE, front.hp);
	}

	@Test
	public void switchNeedsItsCardThenTheHeroWalksToTheFront() {
		CardSelectScreen.cardOwned[5] = 0;
		Play.type("222");
		assertEquals(2, s.heroActive);
		CardSelectScreen.cardOwned[5] = 1;
		Play.type("222");
		assertEquals(0, s.heroActive);
		Play.frames(30);
		assertEquals(0, s.leadHero);
		assertTrue(s.heroes[0].posX > s.heroes[2].posX);
	}

	@Test
	public void specialsNeedTheirCardAndEnergy() throws Exception {
		Monster near = monster(77, 200);
		Monster off = monster(77, 300);
		Play.type("221");// card 9 is not owned
		assertEquals(120, near.hp);
		assertEquals(20, energy());
		CardSelectScreen.cardOwned[8] = 1;
		// The first 221 was refused at 20 energy; this one does the heavy hit of 10 * 4 = 40 and
		// costs 12.
		Play.type("221");
		assertEquals(120 - 40, near.hp);
		assertEquals(8, energy());
		CardSelectScreen.cardOwned[9] = 1;
		Play.type("122");// costs 16
		assertEquals(8, energy());
		boolean told = false;
		for (int i = 0; i < 3; i++) {
			told |= s.heroes[i].isSpeaking() && "气力不够！".equals(s.heroes[i].lines[0]);
		}
		assertTrue(told);
		s.heroes[2].setState(12);// what 122 starts: every monster on screen is hit
		// Each on-screen monster takes (10 + 0) * 2 = 20; the one at 300 is past the screen edge
		// and keeps its hp.
		Play.frame();
		assertEquals(120 - 40 - 20, near.hp);
		assertEquals(120, off.hp);
	}

	@Test
	public void aKeyOnALitRingRaisesTheComboAndIdlingLetsItFall() throws Exception {
		Play.key(-4);// no ring is lit yet
		assertEquals(0, s.messageLevel);
		Play.frames(15);
		// The loop waits up to ten real seconds for slot 0's ring, sleeping between frames instead
		// of counting them.
		long end = System.currentTimeMillis() + 10000;
		while (!GameScreen.beatLit[0]) {
			assertTrue("no beat came", System.currentTimeMillis() < end);
			Play.frame();
			Thread.sleep(5);
		}
		Play.key(-4);
		assertEquals(1, s.messageLevel);
		// After RING_TIME frames the ring's effect clears beatLit; 153 idle frames then drop the
		// combo back to 0.
		Play.frames(Effect.RING_TIME);
		assertFalse(GameScreen.beatLit[0]);
		Play.frames(150 + 3);
		assertEquals(0, s.messageLevel);
	}

	@Test
	public void monstersHitTheFrontHeroDieAndDropAnItem() {
		Monster m = monster(5, 200);
		Play.type("112");
		assertFalse(s.monsters.contains(m));
		boolean dropped = false;
		for (int i = 0; i < s.effects.size(); i++) {
			dropped |= ((Effect) s.effects.elementAt(i)).type == 3;
		}
		assertTrue(dropped);
		// Type 9 walks 1 a frame, so it stops exactly at the hero's reach and hits only
		// HIT_INTERVAL frames after arriving.
		m = monster(9, 200);
		int hp = front.hp;
		while (front.hp == hp) {
			Play.frame();
		}
		assertEquals(front.posX + Hero.REACH, m.posX);
	}

	void pickUp(int item) {
		Play.drop(s, item);
		Play.frame();
	}

	@Test
	public void itemsDoWhatHelpLists() throws Exception {
		// Item 1 adds one power, and item 2 falls through into item 1's case for two, so energy
		// goes 5, 6, 8.
		Play.set(s, "energy", Integer.valueOf(5));
		pickUp(1);
		assertEquals(6, energy());
		pickUp(2);
		assertEquals(8, energy());
		pickUp(3);
		pickUp(4);
		assertEquals(20, front.attackBonus);
		assertEquals(10, front.defenceBonus);
		int hp = front.hp;
		pickUp(5);
		assertEquals(hp + 50, front.hp);
		Play.frames(Effect.BONUS_TIME);
		assertEquals(0, front.attackBonus);
		assertEquals(0, front.defenceBonus);
		pickUp(6);
		assertEquals(13, s.state);// the new card shows
		assertEquals(1, CardSelectScreen.cardOwned[6]);
		Play.frames(20);
		assertEquals(16, s.state);// level 1 plays event 102
		assertTrue(s.heroes[1].isSpeaking());
		for (int i = 7; i < 12; i++) {
			CardSelectScreen.cardOwned[i] = 1;
		}
		pickUp(6);// all owned: energy instead
		assertEquals(9, energy());
	}

	@Test
	public void leftSoftShowsTheCardsRightSoftTheMenu() {
		Play.key(-21);
		assertEquals(17, s.state);
		Play.key(-22);
		assertEquals(9, s.state);
		Play.key(-22);
		assertEquals(15, s.state);
		Play.key(-5);// resume
		Play.frame();
		assertEquals(9, s.state);
		Play.key(-22);
		Play.key(-2);
		Play.key(-2);
		Play.key(-5);// options
		Play.key(-4);
		Play.key(-5);
		assertFalse(BaseCanvas.soundEnabled);
		Play.key(-2);// help
		Play.key(-5);
		Play.key(-22);
		Play.frame();
		assertEquals(15, s.state);
		Play.key(-22);
		Play.frame();
		assertEquals(9, s.state);
		// From the menu, star and hash typed three times clear the level and move on to the next
		// one.
		Play.key(-22);
		int level = GameScreen.level;
		Play.key('*');
		Play.key('#');
		Play.key('*');
		Play.key('#');
		Play.key('*');
		Play.key('#');
		assertEquals(11, s.state);// the level is cleared
		assertEquals(level + 1, GameScreen.level);
	}
}

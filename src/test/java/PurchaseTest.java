/*
 * Each test plays level 1 as a new player until play stops at the trial limit, state 18, and then
 * answers the purchase screen with the soft keys. XConnection.answerPaid picks the purchase's
 * outcome, and because the purchase runs on its own thread the tests poll with sleeps; the save
 * record's first byte holds the class.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trial limit and the purchase screen, begun as a new player (playerClass 0).
 */
public class PurchaseTest {
	GameScreen s;

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
	}

	@After
	public void unpaid() {
		// Resets the class and the save, so the next test again starts as a new player.
		XConnection.answerPaid(false);
		BaseCanvas.playerClass = 0;
		BaseCanvas.saveGame();
	}

	void playToTheLimit() throws Exception {
		assertEquals(0, BaseCanvas.playerClass);
		s = Play.battle(1);
		while (s.state == 9) {
			Play.frame();
		}
		assertEquals(18, s.state);
		assertEquals(2500, Play.get(s, "waitFrames"));
	}

	void waitFor(int state) throws Exception {
		// Polls up to 250 times 20 ms, about five seconds, for the purchase thread to change the
		// state.
		for (int i = 0; i < 250 && s.state != state; i++) {
			Thread.sleep(20);
		}
		assertEquals(state, s.state);
	}

	static int savedClass() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("mmorpg", false);
		int c = rs.getRecord(1)[0];
		rs.closeRecordStore();
		return c;
	}

	@Test
	public void theLimitShowsThePurchaseScreenAndRightSoftLeaves() throws Exception {
		playToTheLimit();
		Play.frame();
		assertNotNull(Play.get(s, "tempImage"));
		Play.key(-22);
		assertTrue(GameView.currentScreen instanceof TitleScreen);
	}

	@Test
	public void thePurchaseFailsWithTheStandInAndNothingChanges() throws Exception {
		playToTheLimit();
		Play.key(-21);
		waitFor(20);// "购买失败，是否重试？"
		assertEquals(0, BaseCanvas.playerClass);
		assertEquals(0, savedClass());
		Play.key(-22);
		assertTrue(GameView.currentScreen instanceof TitleScreen);
	}

	@Test
	public void paidPurchasesRaiseTheClassAndTheSecondResumesPlay() throws Exception {
		playToTheLimit();
		XConnection.answerPaid(true);
		Play.key(-21);
		for (int i = 0; i < 250 && BaseCanvas.playerClass == 0; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);// the purchase thread saves after raising the class
		assertEquals(1, savedClass());
		assertEquals(18, s.state);
		// The first paid purchase raised the class to 1 and kept the limit screen; this second one
		// raises it to 2 and returns to play.
		Play.key(-21);
		waitFor(9);
		assertEquals(2, savedClass());
		Play.frames(10);
		assertEquals(9, s.state);// no limit any more
	}
}

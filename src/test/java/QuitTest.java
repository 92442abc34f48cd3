import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Quit ends the MIDlet, so it runs alone in its own JVM.
 */
public class QuitTest {
	@BeforeClass
	public static void start() throws Exception {
		Play.start();
	}

	@Test
	public void quitFadesAndEndsTheMidlet() {
		TitleTest.pick(TitleScreen.ITEM_QUIT);
		assertEquals(12, TitleScreen.currentScene);
		// The fade takes up to 25 frames before the MIDlet ends.
		Play.frames(25);
		assertFalse(MMORPGMidlet.running);
		// After notifyDestroyed the bridge no longer reports this MIDlet as current.
		assertNotSame(MMORPGMidlet.midlet, MIDletBridge.getCurrentMIDlet());
	}
}

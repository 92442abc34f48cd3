import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleTest {
	@BeforeClass
	public static void start() throws Exception {
		Play.start();
	}

	@Test
	public void startShowsTitleThenMenuWithMusic() {
		assertTrue(GameView.currentScreen instanceof TitleScreen);
		TitleScreen t = Play.menu();
		assertNotNull(t.bgmPlayer);
	}
}

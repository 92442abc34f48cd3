/*
 * Drives the title screen through Play.menu and key presses, reading its static state and scene
 * and the scenes it keeps in private fields. pick saves level 0 first so that start is
 * preselected, then presses right once per item index and then fire. The save and these statics
 * outlive each test, so a test that depends on them sets them first.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The title side: start, menu, help, sound, gallery, about and the save (quit: QuitTest).
 */
public class TitleTest {
	static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_RIGHT = -22;

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
	}

	/** The title menu's item, picked with right and fire. */
	static TitleScreen pick(int item) {
		GameScreen.level = 0;// no saved level: start is preselected
		BaseCanvas.saveGame();
		TitleScreen t = Play.menu();
		for (int i = 0; i < item; i++) {
			Play.key(RIGHT);
		}
		Play.key(FIRE);
		return t;
	}

	@Test
	public void startShowsLogoFadeScrollThenMenuWithMusic() {
		assertSame(Play.view, Display.getDisplay(MMORPGMidlet.midlet).getCurrent());
		GameView.currentScreen = new TitleScreen();
		// The logo starts at state 100, reaches 11 after 25 frames and 0 after 50 more.
		assertEquals(100, TitleScreen.state);
		Play.frames(25);
		assertEquals(11, TitleScreen.state);
		Play.frames(50);
		assertEquals(0, TitleScreen.state);
		TitleScreen t = Play.menu();
		assertEquals(TitleScreen.SCENE_MENU, TitleScreen.currentScene);
		assertNotNull(t.bgmPlayer);
	}

	@Test
	public void menuWrapsBothWays() {
		Play.menu();
		// Left from item 0 wraps to the last item, quit; left then right returns to start.
		Play.key(LEFT);
		Play.key(FIRE);
		assertEquals(12, TitleScreen.currentScene);// 0 - 1 is quit
		Play.menu();
		Play.key(LEFT);
		Play.key(RIGHT);
		Play.key(FIRE);
		assertEquals(TitleScreen.SCENE_EXIT, TitleScreen.currentScene);// 6 + 1 is start
		assertEquals(0, GameScreen.level);
	}

	@Test
	public void helpScrollsAndGoesBack() throws Exception {
		TitleScreen t = pick(TitleScreen.ITEM_HELP);
		assertEquals(TitleScreen.SCENE_HELP, TitleScreen.currentScene);
		Play.frames(13);
		HelpScreen help = (HelpScreen) Play.get(t, "helpScene");
		// Each down moves the first shown line by one, so two downs give 2 and an up gives 1.
		Play.key(DOWN);
		Play.key(DOWN);
		assertEquals(2, Play.get(help, "firstLine"));
		Play.key(UP);
		assertEquals(1, Play.get(help, "firstLine"));
		Play.key(SOFT_RIGHT);
		assertEquals(TitleScreen.SCENE_MENU, TitleScreen.currentScene);
	}

	@Test
	public void settingsTurnSoundOffAndOn() {
		pick(TitleScreen.ITEM_SETTINGS);
		// In the settings, right then fire turns the sound off; fire, left and fire turn it on
		// again.
		Play.key(RIGHT);
		Play.key(FIRE);
		assertFalse(BaseCanvas.soundEnabled);
		Play.key(FIRE);
		Play.key(LEFT);
		Play.key(FIRE);
		assertTrue(BaseCanvas.soundEnabled);
	}

	@Test
	public void galleryPreviewsOwnedCardsOnly() throws Exception {
		TitleScreen t = pick(TitleScreen.ITEM_GALLERY);
		assertEquals(9, TitleScreen.currentScene);
		CardSelectScreen gallery = (CardSelectScreen) Play.get(t, "galleryScene");
		// Right then fire opens card 2, which is owned, and its picture is 210 wide.
		Play.key(RIGHT);
		Play.key(FIRE);
		assertTrue(gallery.selecting);
		assertEquals(210, gallery.preview.getImage().getWidth());// card2
		Play.key(FIRE);
		assertFalse(gallery.selecting);
		// Five more rights reach card 7, which is not owned, so fire opens no preview.
		for (int i = 0; i < 5; i++) {
			Play.key(RIGHT);
		}
		Play.key(FIRE);// card 7 is not owned
		assertFalse(gallery.selecting);
		Play.key(DOWN);// down steps on from card 7: 0,4,6,9,...
		assertEquals(9, Play.get(gallery, "cursor"));
		Play.key(SOFT_RIGHT);
		assertEquals(TitleScreen.SCENE_MENU, TitleScreen.currentScene);
	}

	@Test
	public void previewClosesBeforeTheGalleryIsLeft() throws Exception {
		TitleScreen t = pick(TitleScreen.ITEM_GALLERY);
		CardSelectScreen gallery = (CardSelectScreen) Play.get(t, "galleryScene");
		Play.key(FIRE);
		// Soft right first closes an open preview, and only the second press leaves the gallery.
		Play.key(SOFT_RIGHT);
		assertFalse(gallery.selecting);
		assertEquals(9, TitleScreen.currentScene);
		Play.key(SOFT_RIGHT);
		assertEquals(TitleScreen.SCENE_MENU, TitleScreen.currentScene);
	}

	@Test
	public void aboutShowsAndGoesBack() {
		pick(TitleScreen.ITEM_ABOUT);
		assertEquals(10, TitleScreen.currentScene);
		Play.frames(13);
		Play.key(SOFT_RIGHT);
		assertEquals(TitleScreen.SCENE_MENU, TitleScreen.currentScene);
	}

	@Test
	public void saveIsMadeAtFirstStartAndContinueStartsTheSavedLevel() throws Exception {
		// The save is a single record of 14 bytes.
		RecordStore rs = RecordStore.openRecordStore("mmorpg", false);
		assertEquals(14, rs.getRecord(1).length);
		rs.closeRecordStore();
		// A saved level 3 makes continue the preselected item.
		GameScreen.level = 3;
		BaseCanvas.saveGame();
		Play.menu();
		Play.key(FIRE);// continue is preselected
		Play.frames(10);
		assertTrue(GameView.currentScreen instanceof GameScreen);
		assertEquals(3, GameScreen.level);
	}

	@Test
	public void saveKeepsClassLevelAndCards() {
		BaseCanvas.playerClass = 1;
		GameScreen.level = 4;
		CardSelectScreen.cardOwned[9] = 1;
		BaseCanvas.saveGame();
		BaseCanvas.playerClass = 0;
		CardSelectScreen.cardOwned[9] = 0;
		// A new title screen loads the save back into these statics.
		new TitleScreen();
		assertEquals(1, BaseCanvas.playerClass);
		assertEquals(4, GameScreen.level);
		assertEquals(1, CardSelectScreen.cardOwned[9]);
		GameScreen.level = 6;// past the last level: no usable save
		BaseCanvas.saveGame();
		// With level 6 saved, start is preselected and fire leaves the level at 0.
		Play.menu();
		Play.key(FIRE);
		assertEquals(0, GameScreen.level);
		BaseCanvas.playerClass = 0;
	}
}

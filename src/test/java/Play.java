import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator (headless, memory record store), stops GameView's loop
 * thread and drives frames and keys the way that loop and the device do.
 */
class Play {
	static GameView view;
	static Graphics g;

	static void start() throws Exception {
		if (view == null) {
			// The system class loader lets the test share the MIDlet's statics, such as
			// GameScreen.level.
			Headless.main(new String[] { "--usesystemclassloader", "MMORPGMidlet" });
			while (MMORPGMidlet.midlet == null || Display.getDisplay(MMORPGMidlet.midlet).getCurrent() == null) {
				Thread.sleep(20);
			}
			view = (GameView) Display.getDisplay(MMORPGMidlet.midlet).getCurrent();
			// The loop thread stops so only the tests drive frames; the sleep lets a turn already
			// running end.
			MMORPGMidlet.running = false;
			Thread.sleep(300);
			// An offscreen 240x320 graphics takes every paint.
			g = Image.createImage(240, 320).getGraphics();
		}
	}

	/** One turn of GameView's loop: update, then paint. */
	static void frame() {
		GameView.currentScreen.update();
		// Both steps are needed: Bullet moves only when painted.
		view.paint(g);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	static void key(int code) {
		view.keyPressed(code);
		// Press and release come before one frame, as between two turns on the device.
		view.keyReleased(code);
		frame();
	}

	static TitleScreen title() {
		return (TitleScreen) GameView.currentScreen;
	}

	static GameScreen game() {
		return (GameScreen) GameView.currentScreen;
	}

	/** A new title screen, run until its menu takes keys. */
	static TitleScreen menu() {
		GameView.currentScreen = new TitleScreen();
		while (TitleScreen.state != 2 || title().introTimer < 55) {
			frame();
		}
		return title();
	}

	/**
	 * Level n from its map into play (state 9) as a player gets there: a key on the map, the
	 * walk-in, fire through the script's lines and, on level 1, out of the card tutorial.
	 */
	static GameScreen battle(int level) {
		GameScreen.level = level;
		GameView.currentScreen = new GameScreen();
		GameScreen s = game();
		while (s.state != 2) {
			frame();
		}
		// Fire leaves the map's wait for a key.
		key(-5);
		while (s.state != 9) {
			if (s.state == 5) {
				// Right soft leaves the card tutorial (state 5).
				key(-22);
			} else if (s.state == 6 || s.state == 8) {
				key(-5);
			} else {
				frame();
			}
		}
		return s;
	}

	/** Item n (1..6) dropped where the front hero stands. */
	static void drop(GameScreen s, int item) {
		Hero front = s.heroes[s.leadHero];
		// Dropped at the hero's x, it is within REACH and is used on the next update.
		s.effects.addElement(new Effect(s.itemImages[item - 1], front.posX, GameScreen.GROUND_Y, 3, 1, s.effects, item, s));
	}

	/** Types a code: '1' is right, '2' is left. */
	static void type(String code) {
		for (int i = 0; i < code.length(); i++) {
			// -4 is right and -3 is left, as in TitleTest.
			key(code.charAt(i) == '1' ? -4 : -3);
		}
	}

	/** A field the screen keeps to itself. */
	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}

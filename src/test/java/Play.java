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
			Headless.main(new String[] { "--usesystemclassloader", "MMORPGMidlet" });
			while (MMORPGMidlet.midlet == null || Display.getDisplay(MMORPGMidlet.midlet).getCurrent() == null) {
				Thread.sleep(20);
			}
			view = (GameView) Display.getDisplay(MMORPGMidlet.midlet).getCurrent();
			MMORPGMidlet.running = false;
			Thread.sleep(300);
			g = Image.createImage(240, 320).getGraphics();
		}
	}

	/** One turn of GameView's loop: update, then paint. */
	static void frame() {
		GameView.currentScreen.onStart();
		view.paint(g);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	static void key(int code) {
		view.keyPressed(code);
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

	/** A field the screen keeps to itself. */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}

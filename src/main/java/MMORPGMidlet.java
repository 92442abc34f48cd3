import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏入口：显示 GameView，其循环线程在 running 为 true 时运行。
 */
public class MMORPGMidlet extends MIDlet {
	public static MMORPGMidlet midlet;
	public static boolean running;

	protected void startApp() {
		// startApp 在暂停后会再次调用，只在第一次创建画面
		if (midlet == null) {
			midlet = this;
			running = true;
			Display.getDisplay(this).setCurrent(new GameView());
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Clearing running lets the loop thread end.
		running = false;
	}

	/**
	 * Stops the loop and ends the MIDlet.
	 */
	public static void quitApp() {
		// Running is cleared before notifyDestroyed so the loop stops first.
		running = false;
		midlet.notifyDestroyed();
	}
}

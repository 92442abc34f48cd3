import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bullet from the map (value 25). Only paint is called, so painting moves it: it flies left
 * and hurts the front hero it reaches unless that hero guards, then leaves game.bullets.
 */
public class Bullet {
	static final int SPEED = 4;
	static final int DAMAGE = 10;

	int type;
	int posX;
	int posY;
	GameScreen game;

	public Bullet(int type, GameScreen game, int x, int y, int mode) {
		this.type = type;
		this.game = game;
		posX = x;
		posY = y;
	}

	/**
	 * Each paint moves the bullet and may hurt the front hero, so it must be painted exactly once
	 * per frame.
	 */
	public void paint(Graphics g, boolean flip) {
		Image img = game.itemImages[type - 1];
		// The bullet moves SPEED plus the world's scroll, e.g. 4 + 4 = 8 px per paint while the
		// front hero marches.
		posX -= SPEED + game.scrollSpeed;
		Hero front = game.heroes[game.leadHero];
		if (posX <= front.posX + Hero.REACH) {
			if (front.getState() != 6) {
				front.hurt(DAMAGE);
			}
			// The bullet leaves on contact either way; guarding (state 6) only skips the damage.
			game.bullets.removeElement(this);
		}
		g.drawImage(img, posX, posY - 30, Graphics.LEFT | Graphics.BOTTOM);
	}
}

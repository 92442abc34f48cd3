import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A short-lived picture in the battle; it takes itself out of its owner list when done.
 * Types: 1 a map event picture moving with the world, 2 a hit spark, 3 a dropped item (index
 * 1..6) used when the front hero reaches it, 5 the key just typed (mode 1 or 2) in slot index,
 * 6 the combo popup (index is the combo), 7 img over the energy bar, 8 the beat ring of slot
 * index, which lights GameScreen.beatLit[index] for its short window.
 */
public class Effect {
	static final int LIFE = 8;
	static final int RING_TIME = 8;
	static final int BONUS_TIME = 500;// 20 秒

	Image img;
	int x;
	int y;
	int type;
	int mode;
	int index;
	int timer;
	Vector owner;
	GameScreen game;

	public Effect(Image img, int x, int y, int type, int mode, Vector owner, int index, GameScreen game) {
		this.img = img;
		this.x = x;
		this.y = y;
		this.type = type;
		this.mode = mode;
		this.owner = owner;
		this.index = index;
		this.game = game;
	}

	public void update() {
		timer++;
		switch (type) {
		case 1:
		case 3:
			// Types 1 and 3 move left by the world's scroll each update.
			x -= game.scrollSpeed;
			Hero front = game.heroes[game.leadHero];
			// 过关（11）和战败（12）后不再拾取，新石魂（13）不会盖过它们
			if (type == 3 && game.state != 11 && game.state != 12 && x <= front.posX + Hero.REACH) {
				// The item leaves its list before it is used, so it takes effect once.
				owner.removeElement(this);
				useItem(front);
			} else if (x + img.getWidth() < 0) {
				// It goes once its right edge is past the screen's left edge.
				owner.removeElement(this);
			}
			break;
		case 8:
			// 节拍窗口结束，该位置不再算踩中
			if (timer >= RING_TIME) {
				GameScreen.beatLit[index] = false;
				owner.removeElement(this);
			}
			break;
		default:
			if (timer >= LIFE) {
				owner.removeElement(this);
			}
		}
	}

	/**
	 * What each item does, as Help lists it.
	 */
	void useItem(Hero front) {
		switch (index) {
		// Case 2 falls through into case 1, so item 2 adds power twice and item 1 once.
		case 2:
			game.addPower();
		case 1:
			game.addPower();
			break;
		case 3:
			// A second pick-up sets the same bonus again and restarts its BONUS_TIME, so it does
			// not stack.
			front.attackBonus = 20;
			front.attackTimer = BONUS_TIME;
			break;
		case 4:
			front.defenceBonus = 10;
			front.defenceTimer = BONUS_TIME;
			break;
		case 5:
			// Hp is not capped here, e.g. 100 becomes 150.
			front.hp += 50;
			break;
		case 6:
			// 下一张未拥有的石魂（6..11），全部拥有时加精神力
			for (int i = 6; i < CardSelectScreen.CARD_COUNT; i++) {
				if (CardSelectScreen.cardOwned[i] == 0) {
					game.unlockCard(i);
					return;
				}
			}
			game.addPower();
			break;
		}
	}

	public void paint(Graphics g) {
		switch (type) {
		case 2:
			// The spark shows a new cell every two updates, cycling through four cells.
			g.drawImage(game.hitImages[timer / 2 % 4], x, y, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			g.drawImage(img, x, y, Graphics.LEFT | Graphics.BOTTOM);
			break;
		case 5:
			Image ui = mode == 1 ? game.heroUi : game.heroUi2;
			// Each key slot sits 50 px further right; heroUi holds two cells side by side.
			BaseCanvas.drawImageCell(ui, 1, x + index * 50, y, ui.getWidth() / 2, ui.getHeight(), 0, g);
			break;
		case 6:
			// The popup rises 2 px per update, 16 px over its LIFE of 8.
			g.drawImage(game.levelIcon, x - game.levelIcon.getWidth(), y - timer * 2, Graphics.TOP | Graphics.LEFT);
			BaseCanvas.drawDigits(g, index, x, y - timer * 2, game.digitImage.getWidth() / 10,
					game.digitImage.getHeight(), game.digitImage);
			break;
		case 8:
			// ui4 holds three cells, so index is 0..2 and picks both the cell and the slot's x.
			BaseCanvas.drawImageCell(game.ui4, index, x + index * 50, y, game.ui4.getWidth() / 3, game.ui4.getHeight(), 0, g);
			break;
		default:
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the three heroes. It walks to where setPosX names, walks in (state 10), marches (2),
 * guards (6), does the two specials (9, 12), attacks through useSpecial and speaks in bubbles.
 * The front hero (game.leadHero) scrolls the world while it marches.
 */
public class Hero {
	// 英雄身前的距离：怪物、子弹和道具到这里就碰到英雄
	static final int REACH = 40;
	static final int WALK_SPEED = 2;
	static final int MARCH_SPEED = 4;
	static final int MARCH_TIME = 30;
	static final int GUARD_TIME = 50;
	static final int COOLDOWN = 40;
	static final int ATTACK = 10;

	public int posX;
	public int hp = 100;
	int posY;
	int targetX;
	int state;
	int stateTimer;
	int cooldown;
	int frame;
	int attackBonus;
	int attackTimer;
	int defenceBonus;
	int defenceTimer;
	Image image;
	GameScreen game;

	// 对话
	String[] lines;
	int lineIndex;
	int lineTime;
	int lineTimer;

	public Hero(int id, int x, int y, int sprite, GameScreen game) {
		posX = x;
		targetX = x;
		posY = y;
		this.game = game;
		image = BaseCanvas.loadImage("act" + (sprite + 1));
	}

	/**
	 * Names where the hero walks to over the next updates.
	 */
	public void setPosX(int x) {
		targetX = x;
	}

	public void setState(int s) {
		state = s;
		stateTimer = 0;
		if (s == 10) {
			// 从屏幕外走进来
			targetX = posX + 120;
		}
	}

	public int getState() {
		return state;
	}

	public int getCooldown() {
		return cooldown;
	}

	/**
	 * Code 112: hits the nearest monster ahead when the cooldown is over; the combo makes it
	 * stronger. Then the cooldown starts.
	 */
	public void useSpecial() {
		if (cooldown == 0) {
			Monster m = nearestMonster();
			if (m != null) {
				// With combo 5 and no bonus: 10 + 0 + 5 * 2 = 20 damage.
				m.hurt(ATTACK + attackBonus + game.messageLevel * 2);
			}
			// The cooldown starts even when no monster was hit.
			cooldown = COOLDOWN;
		}
	}

	public void say(String[] lines, int time) {
		this.lines = lines;
		lineIndex = 0;
		lineTime = time;
		lineTimer = 0;
	}

	public boolean isSpeaking() {
		return lines != null;
	}

	/**
	 * Ends the current line; after the last one the hero stops speaking.
	 */
	public void skipDialog() {
		if (lines != null) {
			lineIndex++;
			lineTimer = 0;
			if (lineIndex >= lines.length) {
				lines = null;
			}
		}
	}

	/**
	 * Damage from a monster or a bullet: guarding halves it, the defence bonus lowers it.
	 */
	void hurt(int damage) {
		if (state == 6) {
			// Halving comes before the defence bonus: 7 guarded gives 3 by integer division.
			damage /= 2;
		}
		damage -= defenceBonus;
		// At least 1 damage always lands, however high the defence; hp then floors at 0.
		hp -= damage < 1 ? 1 : damage;
		if (hp < 0) {
			hp = 0;
		}
		game.effects.addElement(new Effect(null, posX, posY - 40, 2, 0, game.effects, 0, game));
	}

	public void update() {
		if (lines != null && ++lineTimer >= lineTime) {
			skipDialog();
		}
		if (cooldown > 0) {
			cooldown--;
		}
		// A bonus lasts until its timer counts down to 0, after BONUS_TIME updates.
		if (attackTimer > 0 && --attackTimer == 0) {
			attackBonus = 0;
		}
		if (defenceTimer > 0 && --defenceTimer == 0) {
			defenceBonus = 0;
		}
		stateTimer++;
		// Only the lead hero stops its march on contact and drives the scroll below.
		boolean front = game.heroes[game.leadHero] == this;
		switch (state) {
		case 2:// 行军：最前面的英雄推动世界
			Monster m = nearestMonster();
			// The march ends after MARCH_TIME updates, or for the front hero once a monster is
			// within REACH.
			if (stateTimer > MARCH_TIME || front && m != null && m.posX <= posX + REACH) {
				state = 0;
			}
			break;
		case 6:// 防御
			if (stateTimer > GUARD_TIME) {
				state = 0;
			}
			break;
		case 9:// 重击最近的怪物
			m = nearestMonster();
			if (m != null) {
				// The heavy hit does four times ATTACK plus bonus, 40 with no bonus, once; then
				// back to state 0.
				m.hurt((ATTACK + attackBonus) * 4);
			}
			state = 0;
			break;
		case 12:// 攻击屏幕上所有怪物
			for (int i = game.monsters.size() - 1; i >= 0; i--) {
				m = game.getMonster(i);
				if (m.posX < BaseCanvas.screenWidth) {
					// Only monsters left of screenWidth are hit, for twice ATTACK plus bonus, 20
					// with no bonus.
					m.hurt((ATTACK + attackBonus) * 2);
				}
			}
			state = 0;
			break;
		}
		if (front) {
			// The scroll is set every update from the front hero's state, so it stops on the
			// update the march ends.
			game.scrollSpeed = state == 2 ? MARCH_SPEED : 0;
			game.mapScroll += game.scrollSpeed;
			// Keeps scrollX equal to mapScroll modulo tileWidth, as long as both started aligned.
			game.scrollX = (game.scrollX + game.scrollSpeed) % game.tileWidth;
		}

		// Moving is decided before the step, so the last step onto the target still animates.
		boolean moving = posX != targetX || state == 2;
		if (posX < targetX) {
			posX = Math.min(posX + WALK_SPEED, targetX);
		} else if (posX > targetX) {
			posX = Math.max(posX - WALK_SPEED, targetX);
		} else if (state == 10) {
			state = 0;
		}
		// Three walking cells, a new one every 4 updates; a standing hero shows cell 0.
		frame = moving ? stateTimer / 4 % 3 : 0;
	}

	/**
	 * The nearest monster ahead of the hero that is on screen, or null.
	 */
	Monster nearestMonster() {
		Monster nearest = null;
		for (int i = 0; i < game.monsters.size(); i++) {
			Monster m = game.getMonster(i);
			// Ahead means posX at or past the hero's; monsters off screen to the right are
			// skipped, and on a tie the first found is kept.
			if (m.posX >= posX && m.posX < BaseCanvas.screenWidth && (nearest == null || m.posX < nearest.posX)) {
				nearest = m;
			}
		}
		return nearest;
	}

	public void paint(Graphics g, boolean flip) {
		int w = image.getWidth() / 3;
		int h = image.getHeight();
		BaseCanvas.drawImageCellFlip(image, frame, posX, posY - h, w, h, g, flip);
		if (lines != null) {
			// 气泡：一行文字，四周是 borderImage 的 16x16 格
			String line = lines[lineIndex];
			// The text width is rounded up to whole 16 px cells, e.g. 40 px gives 3.
			int cols = (g.getFont().stringWidth(line) + 15) / 16;
			// The bubble is cols + 2 cells wide with its border; it is kept on screen, and sits at
			// 0 when wider than the screen.
			int x = Math.max(0, Math.min(posX, BaseCanvas.screenWidth - (cols + 2) * 16));
			int y = posY - h - 48;
			BaseCanvas.drawPanel(x, y, cols, 1, g, true, game.borderImage);
			g.setColor(0xffffff);
			g.drawString(line, x + 16, y + 16, Graphics.TOP | Graphics.LEFT);
		}
	}
}

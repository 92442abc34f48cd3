import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A monster from the map. It moves with the world, walks to the front hero and hits it now and
 * then; when its hp is gone it leaves game.monsters and drops an item.
 */
public class Monster {
	static final int SPEED = 1;
	static final int HIT_INTERVAL = 30;

	public int posX;
	int slot;
	int hp;
	int attack;
	int hitTimer;
	int frame;
	GameScreen game;

	/**
	 * A level's template; strength grows with its slot (the one updateScene computes from a map
	 * value).
	 */
	public Monster(int type, GameScreen game) {
		this.game = game;
		// Types 1..4 get slot 1, then each group of four adds one: type 5 gives 2, type 77 gives
		// 20.
		slot = type <= 4 ? 1 : (type - 1) / 4 + 1;
		// For example, type 77 gives slot 20, hp 120 and attack 2 + 20 / 4 = 7.
		hp = 20 + slot * 5;
		attack = 2 + slot / 4;
	}

	/**
	 * A monster of the template's slot; each of the four map values of a slot adds a little hp.
	 */
	public Monster(Monster template, int mapValue) {
		game = template.game;
		slot = template.slot;
		// This adds 0, 5, 10 or 15 by mapValue's place in its group of four; mapValue 6 adds 5.
		hp = template.hp + (mapValue - 1) % 4 * 5;
		attack = template.attack;
	}

	public void setPosX(int x) {
		posX = x;
	}

	void hurt(int damage) {
		hp -= damage;
		game.effects.addElement(new Effect(null, posX, GameScreen.GROUND_Y - 40, 2, 0, game.effects, 0, game));
	}

	public void update() {
		// The monster moves with the world before the death check, so its drop lands where it is
		// this update.
		posX -= game.scrollSpeed;
		if (hp <= 0) {
			// A monster leaves only at its next update after its hp reaches 0, not in hurt.
			game.monsters.removeElement(this);
			int item = BaseCanvas.randomInt(1, 7);
			game.effects.addElement(new Effect(game.itemImages[item - 1], posX, GameScreen.GROUND_Y, 3, 1, game.effects, item, game));
			return;
		}
		Hero front = game.heroes[game.leadHero];
		// It walks SPEED 1 per update until it stands at REACH in front of the hero, then hits
		// every HIT_INTERVAL updates.
		if (posX > front.posX + Hero.REACH) {
			posX -= SPEED;
			// Twelve steps cycle three cells, as paint draws frame / 4.
			frame = (frame + 1) % 12;
		} else if (++hitTimer >= HIT_INTERVAL) {
			hitTimer = 0;
			front.hurt(attack);
		}
	}

	public void paint(Graphics g, boolean flip) {
		Image img = game.monsterImages[slot];
		int w = img.getWidth() / 3;
		BaseCanvas.drawImageCellFlip(img, frame / 4, posX, GameScreen.GROUND_Y - img.getHeight(), w, img.getHeight(), g, flip);
	}
}

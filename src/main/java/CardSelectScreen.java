/*
 * Shows twelve mini cards at fixed screen spots, drawing only those flagged in the shared static
 * cardOwned array, with a selection border on the cursor card and an optional full-size preview.
 * Left and right step the cursor by card index, while up and down walk cursorOrder, a different
 * visiting order, starting from wherever the cursor currently is. Fire or the left soft key
 * toggles the preview on owned cards, and the right soft key counts down toggleCount and, on odd
 * parity, leaves by setting outcome or switching the title scene. Every constructor runs the
 * no-argument one first, which marks cards 0 to 5 owned, saves, builds the preview and loads the
 * images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardSelectScreen extends BaseCanvas {

	/**
	 * Each card strip image (mini cards and selection borders) is cut into this many equal-width
	 * cells, one per card.
	 */
	public static final int CARD_COUNT = 12;
	private static final int DEFAULT_INDEX = 0;

	private static final String MINI_CARD_IMAGE_NAME = "miniCard";
	private static final String BUTTONS_IMAGE_NAME = "buttons";
	private static final String EFFECT_IMAGE_NAME = "xiaoguo";
	private static final String SELECT_BORDER_IMAGE_NAME = "selectBorder";
	private static final String MINI_CARD_BK_IMAGE_NAME = "miniCardBk";

	private Image buttonsImage;
	private int tickCount;
	private int cardWidth;
	private int cardHeight;
	private Image cardImage;
	private Image cardBackImage;
	private int cursor;
	private Image selectBorderImage;
	/**
	 * Shared by all instances; index is the card number and 1 means owned, which both draws the
	 * card and lets fire open its preview.
	 */
	public static byte[] cardOwned = {0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * MainMenu copies this into its own state on every update, so it stays STATE_CARD_SELECT until
	 * the right soft key path sets STATE_MAIN.
	 */
	public int outcome = MainMenu.STATE_CARD_SELECT;
	public boolean fromMenu;
	int orderIndex;
	private int initialSelect;
	/**
	 * Up/down order over all twelve cards; for example from card 4 (position 1) down goes to
	 * position 2, card 6. The search before the key switch needs every card index present here.
	 */
	int[] cursorOrder = {0,4,6,9,1,5,7,10,2,3,8,11};
	private int startIndex;
	
	// the card coords
	public int cardRects[][] = {
			{8,56,61,78},{52,7,61,78},{105,12,61,78},
			{156,40,61,78},{53,92,61,78},{104,97,61,78},
			{19,165,61,78},{74,170,61,78},{156,123,61,78},
			{20,242,61,78},{94,237,61,78},{160,212,61,78}
	};
	private int margin = BaseCanvas.screenWidth / 10;
	/**
	 * Raised by each fire press on an owned card and lowered by each right soft press; its parity
	 * decides both preview closing and leaving.
	 */
	public int toggleCount;
	/**
	 * Flips between 0 and 1 every 10 updates and picks which left-button cell is drawn.
	 */
	private int blink;
	private int spin;
	private int frames;

	public CardSelectScreen(int startIndex, int initialSelect, boolean fromMenu) {
		this();
		this.startIndex = startIndex;
		this.initialSelect = initialSelect;
		this.fromMenu = fromMenu;
	}
	
	public CardSelectScreen(int startIndex, int initialSelect) {
		this();
		this.startIndex = startIndex;
		this.initialSelect = initialSelect;
	}

	/**
	 * Marks card select as owned and saves; select outside 0..11 throws on the array.
	 */
	public CardSelectScreen(int select) {
		this();
		initialSelect = select;
		cardOwned[select] = 1;
		BaseCanvas. saveGame();
		
		System.out.println("select  = " + select);
	}
	
	public CardSelectScreen(boolean direct) {
		this();
		this.direct = direct;
	}
	
	public CardSelectScreen() {
		super();
		// Cards 0 to 5 are set owned on every construction, so no constructor can leave them
		// unowned.
		cardOwned[0] = 1;
		cardOwned[1] = 1;
		cardOwned[2] = 1;
		cardOwned[3] = 1;
		cardOwned[4] = 1;
		cardOwned[5] = 1;
		BaseCanvas. saveGame();
		
		preview = new CardPreview(cursor, cardOwned);
		preview.setCard(0);
		initialSelect = -1;
		loadResources();

		// A strip 732 pixels wide, for example, gives 61-pixel cells, the width used in cardRects.
		cardWidth = cardImage.getWidth() / CARD_COUNT;
		cardHeight = cardImage.getHeight();
	}

	public void loadResources() {

		cardImage = BaseCanvas.loadImage(MINI_CARD_IMAGE_NAME);
		selectBorderImage = BaseCanvas.loadImage(SELECT_BORDER_IMAGE_NAME);
		cardBackImage = BaseCanvas.loadImage(MINI_CARD_BK_IMAGE_NAME);
		buttonsImage = BaseCanvas.loadImage(BUTTONS_IMAGE_NAME);
	}

	public void release() {
		cardImage = null;
		selectBorderImage = null;
		cardBackImage = null;
		buttonsImage = null;
		
		preview = null;
	}
	public boolean selecting;
	
	public void onKeyEvent(int keyCode) {

	 // up/down step on from the card that left/right reached
	 for (orderIndex = 0; cursorOrder[orderIndex] != cursor; orderIndex++);
	 switch(keyCode) {

		// Example: with the preview never opened, toggleCount goes 0 to -1, and -1 % 2 is -1, so
		// the screen exits; with the preview open, 1 goes to 0 and only the preview closes.
		case keySoftRight:
			if (fromMenu) {
				selecting = false;
				toggleCount--;
				if (getToggleCount() % 2 != 0) {
					outcome = MainMenu.STATE_MAIN;
				}
			} else {

				selecting = false;
				toggleCount--;
				// When direct is set, the right soft key closes the preview but never changes the
				// title scene.
				if (getToggleCount() % 2 != 0 && !direct) {
					TitleScreen.currentScene = TitleScreen.SCENE_MENU;
				}
			}
			break;

		case keySoftLeft:
		case keyFire: {

			// Presses on unowned cards are ignored entirely and leave toggleCount unchanged.
			if (cardOwned[cursor] == 1) {
					preview.setCard(cursor);
					selecting = true;
					toggleCount++;
					// every second press closes the preview again
					if (toggleCount % 2 == 0) {
						selecting = false;
					}
			}
			
			break;
		}
			case keyRight:
			{
				cursor++;
				// Moving right past card 11 wraps to card 0, and left from 0 wraps to 11.
				if (cursor > CARD_COUNT - 1) {
					cursor = 0;
				}
				break;
			}
			case keyLeft:{
				cursor--;
				if (cursor < 0) {
					cursor = 11;
				}
				break;
			}
			case keyDown: {
				orderIndex++;
				// Down past the last entry of cursorOrder wraps to its first; up wraps the other
				// way.
				if (orderIndex > cursorOrder.length - 1) {
					orderIndex = 0;
				}
				cursor = cursorOrder[orderIndex];
				break;
			}

			case keyUp:{
				orderIndex--;
				if (orderIndex < 0) {
					orderIndex = cursorOrder.length - 1;
				}
				cursor = cursorOrder[orderIndex];
				break;
			}

		
		}
	}

	

	public void onCommand(int command) {

		switch(command) {
		
		}
	}

	public void paintScene(Graphics g) {

		g.setColor(0);
		g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);

		drawBackground(g);
		drawCards(g);
		drawCursorAndButtons(g);
		
		if (selecting) {
			drawPreview(g);
		}
	}
	
	public void update() {

		// Counts calls, so the blink advances once per 10 update calls, not per elapsed time.
		if (tickEvery(10)){
			blink = (blink + 1) % 2;
			spin = (spin + 1) % 4;
			frames++;
		}
	}

	private void drawBackground(Graphics g) {

		// 0x14 is Graphics.TOP | Graphics.LEFT, so images are placed by their top-left corner.
		g.drawImage(cardBackImage, 0, 0, 0x14);
	}

	private void drawCards(Graphics g) {

		for (int i = 0; i < CARD_COUNT; i++) {
			if (cardOwned[i] == 1) {
				
				BaseCanvas.drawImageCell(cardImage, i, cardRects[i][0], cardRects[i][1], cardWidth, cardHeight, 0, g);
			}
		}
	}

	private void drawCursorAndButtons(Graphics g) {

		// Picks the border cell matching the cursor card and places it on that card's rectangle.
		BaseCanvas.drawImageCell(selectBorderImage, cursor, cardRects[cursor][0], cardRects[cursor][1], selectBorderImage.getWidth() / CARD_COUNT, selectBorderImage.getHeight(), 0, g);

		// The buttons strip has three cells: the left button alternates cells 0 and 1 with blink,
		// the right one always shows cell 2.
		BaseCanvas.drawImageCell(buttonsImage, blink, 10, BaseCanvas.screenHeight - 20, buttonsImage.getWidth()/3, buttonsImage.getHeight(), 0, g);
		BaseCanvas.drawImageCell(buttonsImage, 2, BaseCanvas.screenWidth - 35, BaseCanvas.screenHeight - 20, buttonsImage.getWidth()/3, buttonsImage.getHeight(), 0, g);

	}

	final int getToggleCount() {
		return toggleCount;
	}

	public int getOutcome() {
		return outcome;
	}

	public boolean isFromMenu() {
		return fromMenu;
	}

	/**
	 * Returns true once every newTicks calls, resetting the counter each time it fires.
	 */
	protected boolean tickEvery(int newTicks) {
		tickCount ++;
		if (tickCount >= newTicks) {
			tickCount = 0;
			return true;
		}
		return false;
	}
	CardPreview preview;
	private boolean direct;
	
	/**
	 * Called only while selecting is true; nothing is drawn if the preview has no image.
	 */
	private void drawPreview(Graphics g){
			
			if(preview.getImage() != null){
			g.drawImage(preview.getImage() , 15,  5, 0x14);	
			}
		}
		
		
}

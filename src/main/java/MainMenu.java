/*
 * Runs the top-level menu as a state machine: state decides which sub-screen receives keys, paints
 * and updates. In the main state, up and down move selectedIndex over five items and fire or the
 * left soft key enters the matching state; the card and help screens are created on first use and
 * reset when reused. update copies the active sub-screen's outcome or result back into state, so a
 * sub-screen returns here by setting STATE_MAIN. The options state picks and applies a sound
 * setting, and the idle and quit states set result to 9 or quit the application.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu extends BaseCanvas  {

	/**
	 * Top-left position of the first menu bar; later bars are stacked below it by a fixed
	 * distance.
	 */
	int originX = 91;
	
	int originY = 114;
	public static final int ITEM_COUNT = 5;
	public static final int SLOT_COUNT = ITEM_COUNT;
	private int selectedIndex;
	private CardSelectScreen cardScreen;
	private GameScreen listener;
	
	/**
	 * Card select (1) and help (3) equal the values those screens report while still active, so
	 * copying their outcome back into state leaves this menu in the same state.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_CARD_SELECT = 1;
	public static final int STATE_OPTIONS = 2;
	public static final int STATE_HELP = 3;
	public static final int STATE_QUIT = 4;
	public static final int STATE_MAIN = 10;
	
	public static final int SOUND_OFF = 1;
	public static final int SOUND_ON = 0;
	/**
	 * Starts as 0, which is SOUND_ON.
	 */
	private int soundSetting;
	
	HelpScreen helpScreen;
	boolean active;
	Image menuBar, selectedMenuBar;
	Image background;
	Image optionsImage;
	int state;
	public int result;
	
	public MainMenu(int result) {
		super();
		this.active = true;
		// Overwritten with the argument at the end, so only the listener constructor keeps 0x000F;
		// this one leaves listener null and options then skip the volume change.
		this.result = 0x000F;
		this.state = STATE_MAIN; 
		loadResources();
		this.result = result;	
	}

	public MainMenu(GameScreen listener) {
		
		super();
		this.active = true;
		this.result = 0x000F;
		this.state = STATE_MAIN; 
		loadResources();
	this.listener = listener;
		
		
	}
	
	/**
	 * Loads every sprite paintScene draws. release() drops them again, so this must run before the
	 * next paint after a release().
	 */
	public void loadResources() {
	     background= loadSprite("image", 51);
	     menuBar = loadSprite("image", 49);
	     selectedMenuBar = loadSprite("image", 50);
	     optionsImage = loadSprite("image", 52);
				
	}
	/**
	 * Releases the sprites. Any paint before loadResources() runs again would have null images.
	 */
	public void release() {
		background=null;
		menuBar = null;
	    selectedMenuBar = null;
		optionsImage = null;
	}

	public void onKeyEvent(int keyCode) {
		// Keys are ignored in STATE_QUIT, since no case handles it.
		switch(state) {
		case STATE_IDLE:
			this.result = 9;
			break;
		case STATE_CARD_SELECT:
			cardScreen.onKeyEvent(keyCode);
			break;

		// Options keys: -4 and -3 only pick a setting. -21 and -5 apply it, the volume to the
		// listener's music if there is a listener, and return to the menu. -22 returns without
		// applying.
		case STATE_OPTIONS: {
			this.state = STATE_OPTIONS;
			
			switch(keyCode) {
			
			case keySoftRight:
				state = STATE_MAIN;
				break;
			case keySoftLeft:
			case keyFire:{
				state = STATE_MAIN;
				switch (soundSetting) {
				 	 case SOUND_ON:
						setSoundEnabled(true);
						if (listener != null)
							listener.setVolume(50);
						break;
					case SOUND_OFF:
					    setSoundEnabled(false);
					    if (listener != null)
					    	listener.setVolume(0);
					break;							    	
			  }

				break;}
			case keyRight:
				soundSetting = SOUND_OFF;
				break;
			case keyLeft:
				soundSetting = SOUND_ON;
				break;
			default:
		break;}
			break;}
		case STATE_HELP:

			helpScreen.onKeyEvent(keyCode);
			break;
		case STATE_MAIN:

			switch(keyCode) {

			// Moving up from item 0 wraps to the last item, ITEM_COUNT - 1 = 4.
			case keyUp:
			{
				this.selectedIndex--;	
				if (this.selectedIndex < 0) {
					this.selectedIndex = ITEM_COUNT - 1;
				}
				break;}

			case keyDown:{
				this.selectedIndex++;
				if (this.selectedIndex > ITEM_COUNT - 1) {
					this.selectedIndex = 0;
				}
				break;}

		case keySoftLeft:
		case keyFire:{
			switch(selectedIndex) {
			case 0:{
				state = STATE_IDLE;
				break;
			}
			// A reused card screen gets its outcome and toggle count reset. Otherwise it would
			// still carry the exit outcome from its last visit and update would leave it at once.
			case 1:{
				if (cardScreen == null) {
					// fromMenu is true, so the card screen's right soft key exit sets outcome to
					// STATE_MAIN instead of changing the title scene.
					cardScreen = new CardSelectScreen(selectedIndex, -1, true);
				}
				else {
					cardScreen.outcome = STATE_CARD_SELECT;
					cardScreen.toggleCount = 0;
				}
				state = STATE_CARD_SELECT;
				break;
			}
			case 2:{
				state = STATE_OPTIONS;
				break;
			}
			case 3:{
				if (helpScreen == null) {
					// Built with standalone true so its right soft key reports STATE_MAIN through
					// getResult.
					helpScreen = new HelpScreen(true);
				}
				else {
					// Without this reset the reused help screen would still report STATE_MAIN and
					// be left on the next update.
					helpScreen.result = STATE_HELP;
				}
				state = STATE_HELP;
				break;
			}
			case 4:
				state = STATE_QUIT;
				break;
			}
			break;}
		case keySoftRight:{
			state = STATE_IDLE;
			break;}
		}

			break;

		default:
			break;
		}
	}

	public void onCommand(int command) {

		switch(command) {

		}
	}

	public void paintScene(Graphics g) {
	   // Vertical spacing between bars; e.g. a 150-pixel bar image gives 150 / 6 + 10 = 35.
	   int distance = menuBar.getHeight()/6+10;
	   // The background is drawn in every state, and sub-screens paint over it.
	   g.drawImage(background, 63, 93, 0x14);

		switch(state) {

		case STATE_CARD_SELECT:

			cardScreen.paintScene(g);
			break;
		case STATE_OPTIONS:
			
			switch (soundSetting) {
			case SOUND_ON:{
			  // Cells are half the options sprite's height; SOUND_ON passes 1 and SOUND_OFF passes
			  // 0 as the last drawImageCell argument.
			  BaseCanvas.drawImageCell(optionsImage, 0, originX, originY + distance*2, optionsImage.getWidth(), optionsImage.getHeight()/2, 1, g);
				break;}
			case SOUND_OFF:{
				  BaseCanvas.drawImageCell(optionsImage, 0, originX, originY + distance*2, optionsImage.getWidth(), optionsImage.getHeight()/2, 0, g);
					break;}

	        }
			break;
		case STATE_HELP:
			helpScreen.paintScene(g);
			break;
		case STATE_MAIN:

			for (int i = 0; i < 5; i++){
				 // The bar image holds five rows, one per item, drawn in order; the selected bar
				 // image is then drawn over the current item.
				 BaseCanvas.drawImageCell(menuBar, 0, originX, originY + distance*i, menuBar.getWidth(), menuBar.getHeight()/5, i, g);
				}
			BaseCanvas.drawImageCell(selectedMenuBar, 0, originX, originY + distance*selectedIndex, selectedMenuBar.getWidth(), selectedMenuBar.getHeight()/5, selectedIndex, g);

			break;
		}
	}
	public void update() {
		// Options and main states have no per-frame work; only keys change them.
		switch(state) {

		case STATE_IDLE:
			result = 9;
			break;
		

		case STATE_CARD_SELECT:
			cardScreen.update();
			// When the card screen reports STATE_MAIN this switches the menu back to its item
			// list.
			state = cardScreen.getOutcome();
		break;
		case STATE_HELP:
			state = helpScreen.getResult();

			break;

		case STATE_QUIT:
			state = STATE_QUIT;
			// Runs on every update while state stays STATE_QUIT.
			MMORPGMidlet.quitApp();
			break;
		}
	}
    
	public int getResult() {
		return result;
	}

}

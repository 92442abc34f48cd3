/*
 * Runs the startup logo, the intro animation and the main menu, and hosts the help, gallery and
 * about screens. Progress depends on two fields: state steps through logo (100), fade-in (11),
 * intro scroll (0) and menu-ready (2), and currentScene selects the menu or a transition. update
 * advances timers and animation. paintScene draws the current state and also moves the fade alpha
 * of transitions. Once a transition's overlay is opaque, painting, updates and keys are forwarded
 * to the chosen sub-screen. Other screens return here by setting the static currentScene back to
 * SCENE_MENU.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class TitleScreen extends BaseCanvas {

    /**
     * SCENE_FADE_IN is used as a value of state, not of currentScene.
     */
    private static final int SCENE_FADE_IN  = 11;
    private static final int SCENE_QUIT     = 12;
    static final int SCENE_EXIT     = 13;
    private static final int SCENE_GALLERY  = 9;
    
    private static final int SCENE_ABOUT    = 10;
    private static final int SLIDE_DISTANCE = 80;

    public static final String MENU_IMAGE_NAME = "menu";//主菜单
    private final static String BACKGROUND_NAME="bk";//开始背景
    private static final String MENU_BACKGROUND_NAME = "menuBk";//菜单背景
    public static final int  ITEM_GALLERY_CODE = 9;
    public static final int STATE_IDLE = 0;
    public static final int  ITEM_START = 0;
    public static final int ITEM_CONTINUE = 1;
    public static final int  ITEM_HELP = 2;
    public static final int ITEM_HELP_SECOND = 2;
    public static final int ITEM_SETTINGS = 3;
    public static final int ITEM_GALLERY = 4;
    public static final int ITEM_ABOUT = 5;
    public static final int ITEM_QUIT = 6;
	public static final int SCENE_MENU = 7;

	private static final int SCENE_MENU_INDEX = 7;
    public static final int SCENE_HELP = 8;

    
    /**
     * This field is static, so the two-argument constructor's this.state assignment writes this
     * shared field too.
     */
    public static int state;	//状态
    
    /**
     * Static, so AboutScreen can set it to SCENE_MENU to return here.
     */
    public static int currentScene;				//画面状态标记
    /**
     * Ranges over 0..6, matching the ITEM_ constants, and also picks the row drawn from the menu
     * image.
     */
    private int selectedItem = 0;				//选择项0：start；1：continue

    private int soundOption;					//音效： 0开，1是关
    private int menuTextY;						//游戏项具体文字高度
    private int cursorX;						//光标所在的x位置
    private int menuX;							//选项位置x
    private int menuY;;							//选项位置
    
    private int figure0X;						//人物1位置
    private int figure0Y;								
    private int figure1X;						//人物2位置
    private int figure1Y;
    private int figure2X;						//人物3位置
    private int figure2Y;
    
    //过渡动画用
    private int currentFrame;							//当前帧序号
    int spriteTick;
    int frameIndex;
	int[] FRAME_SEQUENCE;
    
    private int backgroundY;
    private int dialogX;
    private int dialogY;
    
    private Image figureImages[];							//人物动画图片
    Image animationImages[];								//动画图片
    
    
    private CardSelectScreen galleryScene;
    private HelpScreen helpScene;
    
    private int ticks;
    
    Image backgroundImage; 		//开始背景
    Image logoImage;				//游戏海报
    private Image menuBackground; 		//主菜单
    private Image dialogImage;	//对话框
	private Image wordImage;	//人物对话
    Image sceneImage;	//菜单背景
    
    private boolean soundPanelOpen = false;				//音效开关
    private boolean cursorMovingUp;
    private boolean cursorMovingDown;
    private AboutScreen aboutScene;

 
    /**
     * Counts down from 250 during the fade-in. Each menu transition resets it to 0 and counts it
     * up to 250.
     */
    int fadeAlpha = 250;								
    private int settingsPressCount;
    private int dialogTint = 0;					//对话文字的不透明度(0..10)
	/**
	 * Counts frames in state 2. The menu and its keys become active at 55, and both the key
	 * handler and the painter hold it at 55.
	 */
	int introTimer = 0;
    
    /**
     * 构造函数
     * 把资源加载 载入内存 
     * 如有存档加载存档信息
     */
    public TitleScreen(int state,int selectedItem,Image texture){
        this(state,selectedItem);
    }

    /**
     * this() first runs the full default setup, including loadGame and the level check, and then
     * overrides state and selectedItem.
     */
    public TitleScreen(int state, int selectedItem){
    	this();
    	this.state=state;
        this.selectedItem = selectedItem;
    }    	
    
    public TitleScreen(){
    	menuX=67;
    	menuY=246;
    	// The cursor rest position is menuX+29. Cursor movement in update and handleMenuAction
    	// returns to this same value.
    	cursorX=menuX+29;
    	menuTextY=menuY+20;
    	figure0X=65;
    	figure0Y=screenHeight-20;
    	figure1X=104;
    	figure1Y=screenHeight-30;
    	figure2X=142;
    	figure2Y=screenHeight-15;
    	FRAME_SEQUENCE=new int[]{0,1,2,2,1,0};
    	currentScene=SCENE_MENU;
    	backgroundImage=loadImage(BACKGROUND_NAME);//过渡动画
    	logoImage=loadImage("logo0");
    	state=100;//显示logo
    	soundOption=0;
    	setSoundEnabled(true);
    	loadGame();
    	System.out.println("GameStart lev = "+GameScreen.level);
    	// After loadGame, a level of 0, 1 or 6 and above is treated as a new game and START is
    	// selected. Levels 2 to 5 preselect CONTINUE.
    	if(GameScreen.level ==0||GameScreen.level >=6||GameScreen.level ==1){
    		GameScreen.level=0;
    		selectedItem=ITEM_START;
    	}
    	else
    		selectedItem=ITEM_CONTINUE;
    }
    
    
    /**
     * Called when the fade-in reaches zero. The intro and menu painters use these images from then
     * on.
     */
    public  void loadResources() {
    	figureImages=new Image[3]; 
    	figureImages[0]= loadImage("act1"); 	
    	figureImages[1]= loadImage("act2"); 
    	figureImages[2]= loadImage("act3");
    	wordImage=loadImage("word");
    	sceneImage= loadImage("menuBk");
    	menuBackground=loadImage(MENU_IMAGE_NAME);
    }

    /**
     * Releases this screen's images and music and passes release on to any help or gallery screen
     * created earlier. Call it after loadResources has run, because figureImages must be non-null here.
     */
    public void release(){
    	int i;
    	for (i = 0;i < figureImages.length;i++) {
            figureImages[i] = null;
        }

        figureImages = null;
        backgroundImage=null;
        wordImage=null;
        sceneImage=null;
        menuBackground=null;
        dialogImage=null;
        if (bgmPlayer != null)
            bgmPlayer.close();
        // Only the help and gallery screens are passed on, and only if they were ever created. The
        // about screen is not released here.
        if(helpScene !=null)
            helpScene.release();
        else
        	helpScene=null;
        
        if(galleryScene !=null)
            galleryScene.release();
        else
        	galleryScene=null;
        
    }

    /**
     * 菜单完全显示后才响应按键
     */
    public  void onKeyEvent(int keyCode){
    	keyCode=mapKeyCode(keyCode);
        switch (state) {
            case 2:
            	// Keys are ignored until the menu has fully appeared at introTimer 55.
            	if(introTimer>=55){
	                handleMenuAction(keyCode);
            		introTimer=55;
            	}
                break;
        }         
    }

    public void onCommand(int commandAction){}

    
    public  void paintScene(Graphics g){
        g.setColor(0);
		g.fillRect(0,0,screenWidth, screenHeight);    	
        
        // During the logo, state 100 matches no case of the SCENE_MENU switch below, so only the
        // logo is drawn.
        if(state==100){
        	g.setColor(0xffffff);
        	g.fillRect(0,0,screenWidth, screenHeight);    	
        	g.drawImage(logoImage, (screenWidth-logoImage.getWidth())/2
        			,(screenHeight-logoImage.getHeight())/2, 0);
        }
        
        switch(currentScene){
        case SCENE_MENU:
        	switch(state){
        		case STATE_IDLE:
        			drawBackground(g,backgroundImage);
                    drawMenuFigures(g,selectedItem,menuX,menuY);
                    break;
        		case 2:
        			drawMenuLayer(g,selectedItem,menuX,menuY);
        			break;
        		case SCENE_FADE_IN:
        			// fadeAlpha starts at 250 and drops by 5, so it lands exactly on 0 after 50
        			// frames. A start value that is not a multiple of 5 would never equal 0 and
        			// the fade would not end.
        			fadeAlpha -= 5;
                    drawBackground(g,backgroundImage);
        			fillAlpha(fadeAlpha, screenWidth, screenHeight, g); 	

        			// At zero the intro scroll starts, the menu images load and the first dialog
        			// image is built with tint 0, which clears its alpha.
        			if(fadeAlpha == 0){
        				state=0;
        				loadResources();
        				dialogImage = tintImage( wordImage, dialogTint);
        			}
        			break;
        	}
        	break;
        case SCENE_HELP:
            // Rising by 20 from 0, the overlay reaches 260 on the 13th paint. From then on the
            // help screen paints on top every frame.
            fadeAlpha+=20;
            drawBackground(g,backgroundImage);
            drawMenuFigures(g,selectedItem,menuX,menuY);
            fillAlpha(fadeAlpha, screenWidth, screenHeight, g);
            if(fadeAlpha>=250)
                helpScene.paintScene(g);
            break;
        case SCENE_GALLERY:
            fadeAlpha+=20;
            drawBackground(g,backgroundImage);
            drawMenuFigures(g,selectedItem,menuX,menuY);
            fillAlpha(fadeAlpha, screenWidth, screenHeight, g);
            if(fadeAlpha>=250){
                galleryScene.paintScene(g);
            }
            break;
        case SCENE_ABOUT:
            fadeAlpha+=20;
            drawBackground(g,backgroundImage);
            drawMenuFigures(g,selectedItem,menuX,menuY);
            fillAlpha(fadeAlpha, screenWidth, screenHeight, g);
            if(fadeAlpha>=250){
                aboutScene.paintScene(g);
            }
            break;
            
        case SCENE_QUIT:
            // At 10 per paint, the overlay reaches 250 after 25 paints, and then the application
            // quits.
            fadeAlpha+=10;
            drawBackground(g,backgroundImage);
            drawMenuFigures(g,selectedItem,menuX,menuY);
            fillAlpha(fadeAlpha, screenWidth, screenHeight, g); 
            if(fadeAlpha>=250){
            	MMORPGMidlet.quitApp();
            }
            break;
        case SCENE_EXIT:
            // At 30 per paint, the overlay reaches 270 on the 9th paint. Then a new GameScreen
            // becomes the current screen.
            fadeAlpha+=30;
            drawBackground(g,backgroundImage);
            drawMenuFigures(g,selectedItem,menuX,menuY);
            fillAlpha(fadeAlpha, screenWidth, screenHeight, g);
            if(fadeAlpha >= 250){
            	g.setColor(0);
        		g.fillRect(0,0,screenWidth, screenHeight); 
                // The game screen replaces this canvas first, and then release drops this screen's
                // images.
                GameView.currentScreen = new GameScreen();
                release();
            }
            break;
        }               
    }

    public void update(){
    	if (state==100){
    		// The logo stays up for 25 frames of update.
    		if (tickEvery(25)) {
    			state=SCENE_FADE_IN;
    			logoImage=null;
	    	}
    	}else{
    		// tickEvery shares one counter with the logo timer. frameIndex is incremented before
    		// it is read, so the frames shown cycle 1,2,2,1,0.
    		if(tickEvery(8)){
				frameIndex++;
				currentFrame = FRAME_SEQUENCE[frameIndex];
				if (frameIndex >= FRAME_SEQUENCE.length - 1)
					frameIndex = 0;
	    	}
	        
	        switch(currentScene){
	        case SCENE_MENU:
	        	switch(state){
	        		case STATE_IDLE:
		                // The background moves up 3 pixels per tick until its bottom edge meets
		                // the screen bottom. Example: a 500-pixel image on a 320-pixel screen
		                // stops at -180 after 60 ticks, and the figures rise with it.
		                backgroundY -= 3;
		                if (backgroundY <= screenHeight - backgroundImage.getHeight()) {
		                    backgroundY = screenHeight - backgroundImage.getHeight();
		                    playMidiOnce("4");
		                    state = 2;
		                } else {
		                    figure0Y -= 3;
		                    figure1Y -= 3;
		                	figure2Y -=3;
		                }
		                break;
	        		case 2:
	        			introTimer++;
	        			// The tint rises every second tick and reaches 10 after 20 ticks. The
	        			// dialog image is rebuilt on each tick until the tint is capped.
	        			if (introTimer % 2== 0) {
	        				dialogTint++;
	        			}
	        			
	        			if(dialogTint>10){
	        				dialogTint=10;
	        			}else
	        				dialogImage = tintImage( wordImage, dialogTint);
	        			
	        			// After a key press the cursor starts 80 pixels off its rest position and
	        			// returns 10 pixels per tick, so the slide takes 8 ticks.
	        			if (cursorMovingUp) {
		                        cursorX -= 10;
		                        if (cursorX <= menuX + 29 ) {
		                            cursorMovingUp = false;
		                            cursorX = menuX + 29;
		                        }
	                    } else if (cursorMovingDown) {
	                        cursorX += 10;
	                        if (cursorX >= menuX + 29) {
	                            cursorMovingDown = false;
	                            cursorX = menuX + 29;
	                        }
	                    }
	                    
	        			break;
	        	}
	        	break;
	        case SCENE_HELP:
	            helpScene.update();
	            break;
	        case SCENE_GALLERY:
	            galleryScene.update();
	            break;
	        case SCENE_ABOUT:
	            aboutScene.update();
	            break;
	        }
    	}
    }
    
    /**
     * Returns a new image from the pixels of the source. Each pixel's alpha bits are ANDed with
     * tint*255/10 while RGB is kept. Example: tint 5 gives 127, so an opaque pixel's alpha becomes
     * 0x7F, tint 10 leaves alpha unchanged and tint 0 clears it.
     */
    public static final Image tintImage( Image image, int tint )
    {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB( argb, 0, w, 0, 0, w, h );
        int alpha = ( tint * 255 / 10 ) << 24;
        int mask = 0x00FFFFFF | alpha;
        
        for ( int i = 0; i < argb.length; i++ )
        {
            argb[i] &= mask;
        }
        return Image.createRGBImage( argb, w, h, true );
    }
   
    private void drawFigures(Graphics g){
    	// Each figure sheet is split into three equal-width cells chosen by currentFrame. The
    	// figures are drawn in the order 0, 2, 1, so figure 1 ends up on top.
    	drawImageCell(figureImages[0], currentFrame, figure0X, figure0Y, figureImages[0].getWidth()/3, figureImages[0].getHeight(), 0, g);
        drawImageCell(figureImages[2], currentFrame, figure2X, figure2Y, figureImages[2].getWidth()/3, figureImages[2].getHeight(), 0, g);
        drawImageCell(figureImages[1], currentFrame, figure1X, figure1Y, figureImages[1].getWidth()/3, figureImages[1].getHeight(), 0, g);    
    }

    private void drawBackground(Graphics g, Image img){
        g.drawImage(img, 0, backgroundY, 0);
	}
    
    private void drawSoundButtons(Graphics g, Image menuImage, int menuButtonX,
            int menuTextY) {
            // Drawn only while the sound panel is open. The marker sits at offset 29 for option 0
            // or offset 44 for option 1, using a quarter of the image width.
            if (soundPanelOpen) {
            	drawImageCell(menuImage, 0, menuButtonX,menuTextY, menuImage.getWidth(), menuImage.getHeight() / 9,7, g);
            	int rectX = soundOption == 0?menuButtonX + 29:menuButtonX + 44;
            	drawImageCell(menuImage, soundOption, rectX, menuTextY,
            	        menuImage.getWidth() / 4, menuImage.getHeight() / 9,8, g);
            }
    }
    
    private void drawMenuFigures(Graphics g, int selectedItem, int menuX,
            int menuY) {
    	drawFigures(g);
	}
        
    /**
     * The state-2 painter draws the background, the figures and the dialog. The menu layer is
     * added once introTimer reaches 55 and is placed at cursorX rather than at the parameters, so
     * it slides with the cursor.
     */
    private void drawMenuLayer(Graphics g, int selectedItem,int menuButtonX, int menuTextY) {
    	drawBackground(g,backgroundImage);
		drawImageCell(figureImages[0], currentFrame, figure0X, figure0Y, figureImages[0].getWidth()/3, figureImages[0].getHeight(), 0, g);
        drawImageCell(figureImages[2], currentFrame, figure2X, figure2Y, figureImages[2].getWidth()/3, figureImages[2].getHeight(), 0, g);
        drawImageCell(figureImages[1], currentFrame, figure1X, figure1Y, figureImages[1].getWidth()/3, figureImages[1].getHeight(), 0, g);    
        g.drawImage(dialogImage, dialogX, dialogY, Graphics.LEFT | Graphics.TOP);
    	if(introTimer>=55 ){
    		introTimer=55;
            drawMenuBackdrop(g,sceneImage);
            drawMenuButtons(g, menuBackground, cursorX, this.menuTextY, selectedItem);
            drawSoundButtons(g,menuBackground,cursorX,this.menuTextY);
    	}
    }
    private void drawMenuBackdrop(Graphics g, Image menuSceneImage) {
        g.drawImage(menuSceneImage, 57, 256, Graphics.LEFT | Graphics.TOP);
    }
    
    private void drawMenuButtons(Graphics g, Image menuImage, int menuButtonX,
            int menuTextY, int selectedItem) {
            if(!soundPanelOpen)//如果音效按钮不打开 ,则其他按钮照常操作
            {
            	/*绘制走动光标的中间效果 */
                if(cursorMovingUp)
                	drawImageCell(menuImage, 0, -70+menuButtonX,menuTextY, menuImage.getWidth(), menuImage.getHeight() / 9,(selectedItem + 6) % 7, g);
            	else if (cursorMovingDown)
            		drawImageCell(menuImage, 0, 70+menuButtonX,menuTextY, menuImage.getWidth(), menuImage.getHeight() / 9,(selectedItem +1)%7, g);
            	/*绘制选定的光标*/
            	drawImageCell(menuImage, 0, menuButtonX,menuTextY, menuImage.getWidth(), menuImage.getHeight() / 9,selectedItem, g);
            }
    }
    
    
    private void handleMenuAction(int keyCode) {

        int nextItem;
        switch (currentScene) {
            case SCENE_MENU:
                switch(keyCode){
			        case keySoftRight:
			        	// Soft right closes the sound panel and resets the press count, so the
			        	// next settings press opens it again.
			        	soundPanelOpen =false;
			        	settingsPressCount = 0;
			        	break;
			        case keySoftLeft:
			        case keyFire:{
			            switch (selectedItem) {
			                case ITEM_START:
			                	System.out.println("新游戏=========");
			                	GameScreen.level=0;
			                	fadeAlpha=0;
			                	currentScene=SCENE_EXIT;
			                	System.out.println("=====================================");
			                	break;
			                case ITEM_CONTINUE:{
			                	fadeAlpha=0;
			                	currentScene=SCENE_EXIT;
			                	System.out.println("继续游戏=========");
			                	System.out.println("=====================================");
			                	break;
			                }
			                case ITEM_HELP:
			                {
			                	if(helpScene==null)helpScene=new HelpScreen(selectedItem);
			                	fadeAlpha=0;
			                    currentScene = SCENE_HELP;
			                	System.out.println("游戏帮助==========");
			                	break;
			                }
			                case ITEM_SETTINGS:
			                {
			                	System.out.println("游戏设置========");
			                	settingsPressCount ++;
			                	
			                	// Odd presses open the panel and even presses close it. Both
			                	// branches apply soundOption, with 0 meaning on and 1 meaning off.
			                	if(settingsPressCount % 2 != 0){
			                		soundPanelOpen =true;
			                		if(soundOption == 1){
			                		setSoundEnabled(false);
			                		System.out.println("Sound = "+isSoundEnabled());
			                		}else if(soundOption == 0){
			                		setSoundEnabled(true);
			                		System.out.println("Sound = "+isSoundEnabled());			                			
			                		}
			                	}else{
			                		soundPanelOpen =false;
			                		if(soundOption == 1){
				                		setSoundEnabled(false);
				                		System.out.println("Sound = "+isSoundEnabled());
			                		}else if(soundOption == 0){
				                		setSoundEnabled(true);
				                		System.out.println("Sound = "+isSoundEnabled());			                			
			                		}			                		
			                	}
			                	break;
			                }
			                case ITEM_GALLERY:
			                {	
			                System.out.println("乐谱图鉴========");
			                    // The gallery is created once and reused, and its toggle counter
			                    // is reset on each later visit.
			                    if(galleryScene == null){
			                    	galleryScene = new CardSelectScreen(selectedItem,-1);
			                    }else{
			                    	galleryScene.toggleCount =0;
			                    }
			                    
			                	fadeAlpha=0;
			                    currentScene = SCENE_GALLERY;
			                    break;
			                }
			               case  ITEM_ABOUT:
			                {
			                	System.out.println("about.....");
			                	// Created through AboutScreen's int constructor, and reused on
			                	// later visits.
			                	if(aboutScene ==null) aboutScene=new AboutScreen(selectedItem);
			                	fadeAlpha=0;
			                    currentScene = SCENE_ABOUT;
			                	break;
			                } 
			               case ITEM_QUIT:
			               {
			                System.out.println("退出游戏========");
				            fadeAlpha=0;
				            currentScene = SCENE_QUIT;
				   	    break; 				   
			               }
			             }
			          break;
			        }
			        case keyRight:
			        	if (soundPanelOpen==false){
			                cursorMovingUp = true;
			                cursorMovingDown = false;
			                // The cursor starts offset by SLIDE_DISTANCE and update slides it
			                // back to menuX+29 in steps of 10, which is 8 frames for 80 pixels.
			                cursorX = menuX + 29 + SLIDE_DISTANCE;
			        	nextItem = (selectedItem + 1);
			            // Moving right past item 6 wraps to item 0.
			            selectedItem = nextItem > 6? 0 : nextItem;
			            }
			            if (soundPanelOpen==true){
			            	// With the panel open, left and right only flip soundOption between 0
			            	// and 1. The choice takes effect on the next settings press.
			            	soundOption = (soundOption + 1)%2;
			            }
			            break;
			        case keyLeft:
			        	if (soundPanelOpen==false){
				            cursorMovingDown = true;
				            cursorMovingUp = false;
				            cursorX = menuX + 29 - SLIDE_DISTANCE;
				            nextItem = (selectedItem - 1);
				            // Moving left past item 0 wraps to item 6.
				            selectedItem = nextItem < 0 ? 6 : nextItem;
			        	}
			            if (soundPanelOpen==true){
			            	soundOption = (soundOption + 1)%2;
			            }
			            break;
                }
                break;
            
            case SCENE_HELP:
                helpScene.onKeyEvent(keyCode);
                break;
            case SCENE_GALLERY:
                galleryScene.onKeyEvent(keyCode);
                break;
            case SCENE_ABOUT:
                aboutScene.onKeyEvent(keyCode);
                break;
            default:
                break;
        }
    }
        
	/**
	 * Stops and closes any earlier player, then plays /SFX/<name>.mid once. Failures are only
	 * printed.
	 */
	private void playMidiOnce(String name) {
		try {
			if (bgmPlayer != null) {
				bgmPlayer.stop();
				bgmPlayer.close();
			}
			bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					"/SFX/" + name + ".mid"), "audio/midi");
			bgmPlayer.setLoopCount(1);
			bgmPlayer.prefetch();
			bgmPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	Player bgmPlayer;
	
	/**
	 * Returns true on every nth call and resets the counter shared by all callers.
	 */
	protected boolean tickEvery(int n) {
       ticks++;
       if (ticks >= n) {
           ticks = 0;
           return true;
       } else {
           return false;
       }
	}    


}

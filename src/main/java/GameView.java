/*
 * Owns the MIDP canvas and the game loop thread that drives whichever screen is current in the
 * static currentScreen. The constructor installs the title screen, switches to full screen and
 * starts the thread. Each frame calls update, then repaint with serviceRepaints, then sleeps for
 * the rest of a 40 ms frame. Key presses and releases are forwarded to the same current screen,
 * which screens replace to switch scenes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameView extends Canvas implements Runnable {
	//当前画面gamescreen
	public static BaseCanvas currentScreen  = null;
	//屏幕宽度
	public static int screenWidth;
	//线程时间间隔
	public static int  frameInterval= 40;
	//线程进入睡眠的时间
	public static long sleepMillis;
	//线程开始时间
	static long frameStartMillis;

	GameView() {
		screenWidth=getWidth(); 
		currentScreen = new TitleScreen();
		setFullScreenMode(true);
		System.out.println("getwidth"+getWidth()+"   getHeight "+getHeight());

		new Thread(this).start();
	}



	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected void keyPressed(int keyCode) {
		// While a message or progress overlay is up, a key press only clears the message flag and
		// never reaches the screen.
		if(BaseCanvas.showMessage||BaseCanvas.showProgress){
			BaseCanvas.showMessage=false;				
		}else{
			currentScreen.onKeyEvent(keyCode);
		}
	}
	public void keyReleased(int keyCode){
		currentScreen.onCommand(keyCode);
	}
	

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected void paint(Graphics g) {
		g.setFont(BaseCanvas.font);
		currentScreen.paintScene(g);
		if(BaseCanvas.showMessage) BaseCanvas.updateMessage(g);
		if(BaseCanvas.showProgress) BaseCanvas.drawProgressBar(g);
	}
	
	
 	public void run() {
 		// Any exception from update, painting or sleep ends the loop, and the game stops
 		// advancing.
 		try{
	        while(MMORPGMidlet.running) {
	        	frameStartMillis = System.currentTimeMillis();   
	        	currentScreen.update();
	        	repaint();
	        	// serviceRepaints blocks until paint finishes, so the next update never runs
	        	// during a paint.
	        	serviceRepaints(); 
	        	sleepMillis = System.currentTimeMillis()- frameStartMillis;
	        	// Example: a 15 ms frame sleeps 25 ms, while a 50 ms frame sleeps the 10 ms
	        	// minimum.
	        	if(sleepMillis < frameInterval ) sleepMillis = frameInterval - sleepMillis;
	        	else sleepMillis = 0;
	        	if(sleepMillis > 0)
		    		Thread.sleep(sleepMillis);
		    	else
		    		Thread.sleep(10);
	        }
 		}catch( Exception e){
 			e.printStackTrace();
 		}
 	}


 }

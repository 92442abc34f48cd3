/*
 * Shows the about page, and keeps a word-wrapped line table and scroll position for it. The
 * no-argument constructor splits a heading string into lines by adding up bold-font character
 * widths. It stores each line's start offset and length in two Vectors and then copies them into
 * the lines array. scrollUp and scrollDown move firstLine and scrollOffsetY in steps of lineStep.
 * paintScene draws fixed strings on black and does not read that line table. Soft right hands
 * control back to the title menu by writing TitleScreen's static scene marker.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AboutScreen extends BaseCanvas{
    private int textMarginX=15;  
    private int textMarginY=15;
    private int pageMargin = screenWidth/10;
    private int lineStep;					//每行高度
    private int lineHeight;
    private int lineCount;					//共几行
    private int spareCount;
    private int textWidth;	
    private int firstLine;
    private int scrollTarget;				//滚动到哪一行
    private int visibleLines;				
    private int visibleHeight;
    private int scrollOffsetY;			
	
    private boolean closing;
	private int nextScene=3;
    private String aboutText;
    private String[] lines;
    private Image buttonImage;				//按钮贴图
    private Image aboutImages[]=new Image[6];
    private Image aboutImage; 		//图片
    private Image cachedImage;		//缓存
    private Image titleImage;
	
	private Font boldFont;

	
	

	public AboutScreen(boolean spc) {
		super();

	}
	
    public void loadResources() {
    }
    public void release() {
    	
    	
    	cachedImage=null;
    	aboutText=null;
    }
    
    /**
     * TitleScreen builds the about page with this constructor, which runs no layout, so every
     * sizing and scrolling field keeps its default of zero.
     */
    public AboutScreen(int selectedItem){
    }
    
    public AboutScreen(){
    	loadResources();
    	
    	StringBuffer sb = new StringBuffer();
		sb.append("                 游戏关于");
		
		aboutText=sb.toString();

		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		textWidth =  screenWidth - textMarginX	;
		// One wide glyph's width plus 5 pixels serves as the line height, and also as the slack
		// kept at the right edge when wrapping.
		lineHeight = (boldFont.charWidth('国')+5) ;
		// Example: with screenHeight 320 and a glyph width of 12, lineHeight is 17 and (320-15)/17
		// gives 17 visible lines.
		visibleLines =  (screenHeight -textMarginY) / lineHeight;
		
		
		int length = aboutText.length();
		int point = 0;
		int countLines = 0;
		int countWidth = 0;

		int []line ;
		int []lineWidth ;
		Vector tmpLineVec = new Vector();
		Vector widthVec = new Vector();
		// Each pass of the outer loop starts one display line and records its start offset before
		// scanning its characters.
		while(point < length) {
			tmpLineVec.addElement(new Integer(countLines));
			while(true){
				// A CR or LF skips one character, or two when a second line-break character
				// follows, and closes the current line there.
				if ((aboutText.charAt(point) == '\n') || (aboutText.charAt(point) == '\r'))
				{
					if ((aboutText.charAt(point + 1) == '\n') || (aboutText.charAt(point + 1) == '\r'))
						point += 2;
					else
						++point;
					widthVec.addElement(new Integer(point - countLines - 2));
					countLines = point;
					tmpLineVec.addElement(new Integer(countLines));
					countWidth = 0;
				}
				
				countWidth += boldFont.charWidth(aboutText.charAt(point));
				
				point++;
				// The line ends once its width reaches textWidth minus lineHeight, or when the
				// text runs out.
				if (countWidth < (textWidth -  lineHeight)) {
					if (point < length)
						continue;
				}
				countWidth = 0;
				widthVec.addElement(new Integer(point - countLines));
				countLines = point;
				break;				
			}
			
		}
		line = new int[tmpLineVec.size()];
		lineWidth = new int[widthVec.size()];
	    lines = new String[tmpLineVec.size()];
	    lineCount = tmpLineVec.size();
	    Enumeration  enum1= tmpLineVec.elements();
	    Enumeration  enum2= widthVec.elements();
		int i=0;
		// Offsets and lengths are paired in order, and the loop stops at whichever Vector runs out
		// first.
		while (enum1.hasMoreElements() && enum2.hasMoreElements()) {
			Integer nextID = (Integer)enum1.nextElement();
			Integer nextWidth = (Integer)enum2.nextElement();
			line[i] = nextID.intValue();
			lineWidth[i] = nextWidth.intValue();
			lines[i] = aboutText.substring(line[i], line[i] + lineWidth[i]);
			i+=1;
			
		}			
		// The height left after a 20-pixel allowance is shared among the lines. The result is
		// clamped to 1 so that scrolling always moves.
		lineStep=(screenHeight - 20) / lines.length;
		if (lineStep <= 0) {
			lineStep = 1;
		}
		visibleHeight = lineStep * visibleLines;
    }

	public void onKeyEvent(int keyCode) {
		switch (keyCode) {
        case keySoftRight:
        	if(!(closing)){
        		TitleScreen.currentScene=TitleScreen.SCENE_MENU;
        		}
        	else{
        		release();
        		nextScene=10;
        	}
            break;
        case keyUp:
        	scrollUp();
            break; 
        case keyDown:
        	scrollDown();
            break; 
		}
	}

	public void onCommand(int arg0) {
	}

	public void paintScene(Graphics g) {
        g.setColor(0);
		g.fillRect(0,0,screenWidth, screenHeight); 	
		g.setColor(0xffffff);
		g.drawString("游戏关于", 100, 20, 0);
		g.drawString("游戏名称：阿库亚", 20, 50, 0);
		g.drawString("提供商：  示例工作室", 20, 80, 0);
		g.drawString("版本号：  1.0", 20, 110, 0);
		g.drawString("返回",screenWidth - 50, screenHeight -30, 0);
	}

	public void update() {
	}

	public int getNextScene(){
		return nextScene;
	}
	
	private void scrollDown() {
		// firstLine can advance until one line past the last full page, which is lineCount -
		// visibleLines + 1.
		if (firstLine < lineCount - visibleLines + 1) {
			firstLine++;
		}	
		// The offset grows by lineStep and is then clamped, so offset plus visibleHeight never
		// passes screenHeight - textMarginY.
		if (scrollOffsetY + visibleHeight < screenHeight - textMarginY) {
			scrollOffsetY += lineStep;
			if (scrollOffsetY + visibleHeight > screenHeight - textMarginY) {
				scrollOffsetY = screenHeight - textMarginY - visibleHeight;
			}
		}			
	
	}
	
	private void scrollUp() {
		if ((firstLine > 0)) {
			firstLine --;
		}
		if (scrollOffsetY > 0) {
			scrollOffsetY -= lineStep;
		}						
	}	
}

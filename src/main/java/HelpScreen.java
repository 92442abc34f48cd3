/*
 * Builds a scrollable help page from a hard-coded text, wraps it into lines by pixel width using a
 * small bold system font, and paints the visible lines into a full-screen offscreen image. Marker
 * characters appended after sections ("1", "k", "3" to "9") are read back as the last character of
 * each wrapped line and choose how that line is drawn: header or footer sprites, an item icon
 * beside the text, or plain text without the marker. Up and down move firstLine one line at a
 * time; the right soft key either sets result for MainMenu to read through getResult or switches
 * the title scene, depending on the standalone flag.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen extends BaseCanvas {
   private Font boldFont;
   private String[] lines;  //拆分后的每一行文字
   private String text;
   private int firstLine;
   private int totalLines; //总行数
   /**
    * Computed once in the constructor from the screen height and lineHeight; scrolling and
    * painting both rely on it.
    */
   private int visibleLines; //一屏能显示的行数
   private int contentHeight;
   private int scrollOffset;
   /**
    * Pixels per scroll press, derived from the screen height divided by the number of wrapped
    * lines, at least 1.
    */
   private int scrollStep;
   private int marginX = 15;
   private int marginY = 15;
   private int lineHeight;
   private int textWidth;
   private int sideMargin=BaseCanvas. screenWidth/10;
   Image buffer;
   Image headerImage,footerImage;
   Image[] itemImages = new Image[6]; 
   private Image rowImage;
   private int reserved;
   
   private int mode;
   
   public HelpScreen(int mode) {
	   this();
	   this.mode = mode;
   }
   
   public HelpScreen() {
	   super();
	   loadResources();	
	   StringBuffer ba = new StringBuffer();

	   ba.append("                 游戏帮助");
	   ba.append (" \n游戏讲述的是三位勇敢的少年为父报仇，最终成为领袖的传奇故事。  ") ;
	   ba.append(" \n【按键】  ");
	   ba.append(" \n左软键显示石魂、右软键显示游戏菜单。利用4键/右键 和 6键/左键连续输入三个将会形成一条指令。例如连续按三次6键人物将会向前移动。   \n") ;
	   ba.append("1");
	   ba.append(" \n【技巧】");
	   ba.append(" \n 当蓝色光圈点亮的时候输入指令，将能获得连击数，连击数越高攻击力越强。因此要想顺利通关，除了要熟悉指令外还要在适合的时机输入指令。 \n") ;
	   ba.append("k");
	   ba.append(" \n【道具】");
	   ba.append(" \n游戏中怪物死亡后会掉落一些宝物，人物移动到宝物面前会自动拾取并使用。") ;
	   ba.append("3");
	   ba.append(" \n增加5点精神力");
	   ba.append("4");
	   ba.append(" \n增加10点精神力 ");
	   ba.append("5");
	   ba.append(" \n    增加20点攻击持续时间20秒  ");
	   ba.append("6");
	   ba.append(" \n    增加10点防御力持续时间20秒  ");
	   ba.append("7");
	   ba.append(" \n增加50点生命力  ");
	   ba.append("8");
	   ba.append(" \n增加一个石魂技能");
	   ba.append("9");
	   text=ba.toString();
	   boldFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	   textWidth=BaseCanvas.screenWidth-marginX;
	   // Line height is the width of one wide CJK glyph plus 5 pixels.
	   lineHeight=boldFont.charWidth('国')+5;
	   // For example a 320-pixel screen with lineHeight 17 shows (320 - 15) / 17 = 17 lines.
	   visibleLines = (BaseCanvas.screenHeight- marginY)/ lineHeight;
	   int strLen = text.length();
	   System.out.println("strLen = "+strLen);
	   int index=0;
	   int  start=0;
	   int charW=0;
	   Vector lineStart=new Vector();
	   Vector lineLen=new Vector();
	   
	   // Each outer pass opens a new line at start; the inner loop adds glyph widths until the
	   // limit or the end of the text closes the line and records its length.
	   while(index<strLen){
		   lineStart.addElement(new Integer(start));
		   for(;;){
			 // A line break ends the current line early and starts a new one after it; a pair of
			 // break characters is stepped over as one break.
			 if(text.charAt(index) == '\n'||text.charAt(index) == '\r')
			 { 
				 if(text.charAt(index+1)=='\n'||text.charAt(index+1)=='\r')
				  {
					 index += 2;
				  }else{
                  index++;
				  } 
				 lineLen.addElement(new Integer(index-start-2));
				 start=index;
				 lineStart.addElement(new Integer(start));
				 charW=0;
			}
			
			charW=charW + boldFont.charWidth(text.charAt(index));
			index++;
			// Wraps one wide glyph short of textWidth; e.g. with textWidth 225 and lineHeight 17 a
			// line closes once it reaches 208 pixels.
			if(charW>=(textWidth-lineHeight)||index>=strLen)
			{  
				charW=0;
				lineLen.addElement(new Integer(index-start));
				start=index;
				break;
			}
		   }
	}
	   int lineStartArr[]=new int[lineStart.size()];
	   int lineLenArr[]=new int[lineLen.size()];
	   lines=new String[lineStart.size()];
	   System.out.println("arrStr = "+lines.length);
	   System.out.println("lineLen = "+lineLenArr.length);
       System.out.println("lineStart = "+lineStartArr);
	   // totalLines counts recorded line starts and bounds both painting and scrolling.
	   totalLines=lineStart.size();
	   
	   	 Enumeration e = lineStart.elements();
	   	 Enumeration f = lineLen.elements();
	 	 int counter2=0;
	   	 // Starts and lengths are paired in order until either list runs out, and each pair is cut
	   	 // from text into lines.
	   	 while( e.hasMoreElements() && f.hasMoreElements() ){
	   	       
	   	   		  Integer temp = (Integer)e.nextElement();   
	   	   		  Integer temp2 = (Integer)f.nextElement();  

	   	   		 lineStartArr[counter2] = temp.intValue();   
	   	   		 lineLenArr[counter2] = temp2.intValue();  
	   			 lines[counter2] = text.substring(lineStartArr[counter2], lineStartArr[counter2]+lineLenArr[counter2]);
	   	   		counter2++;
	   	}
	  
		 // Example: a 320-pixel screen and 40 lines give (320 - 20) / 40 = 7 pixels per step.
		 scrollStep=(BaseCanvas. screenHeight - 20)/ lines.length;

	   if(scrollStep<=0)
	   {
		   scrollStep=1;
	   }

	   // contentHeight is what the scroll offset is clamped against in scrollDown.
	   contentHeight=scrollStep*visibleLines;
	}
   
public void loadResources(){
	 // Everything is drawn into this screen-sized image first and then copied to the screen in one
	 // drawImage.
	 buffer = Image.createImage(BaseCanvas. screenWidth, BaseCanvas. screenHeight);
     rowImage = loadSprite("image", 15);
	   headerImage=BaseCanvas.loadImage("ui2");
	   footerImage=BaseCanvas.loadImage("ui4");
	   for (int i = 0; i < itemImages.length; i++) {
		   itemImages[i] = BaseCanvas.loadImage("item_" + (i + 1));
	   }
	}
public void release(){
	
	 buffer = null;
	 text = null;
}
public void onKeyEvent(int keyCode){
	 switch(keyCode) {

		case keySoftRight:
			// standalone is set only by the boolean constructor; in that case MainMenu picks up
			// STATE_MAIN from getResult on its next update and returns to the menu.
			if (standalone) {
				this.result = MainMenu.STATE_MAIN;
			} else {
				TitleScreen.currentScene = TitleScreen.SCENE_MENU;
			}
			break;

		case keyDown:
			scrollDown();
			break;

		case keyUp:
			scrollUp();
			break;
	 
}}
public void onCommand(int command){
	
}
public void paintScene(Graphics g){
		// Without a buffer, drawing goes straight to the screen graphics.
		Graphics b=g;
		if (buffer != null) {
			b = buffer.getGraphics();
		}
		b.setColor(0);
		b.fillRect(0 ,0,BaseCanvas. screenWidth ,BaseCanvas. screenHeight);
        int y=1;
		b.setColor(0xFFFFFF);
		b.setFont(boldFont);
		// the last character of a line selects how the line is drawn
		for (int i = 0; i < visibleLines && (i+firstLine)<totalLines; i++) {
			// Marker "1" and "k" lines draw a row sprite with a header or footer graphic instead
			// of their text and advance y by the row sprite height.
			if(lines[(i+firstLine)].endsWith("1")) {
				b.drawImage(rowImage, 0, y, 0x14);
				BaseCanvas.drawImageCell(headerImage, 0, 10, y, headerImage.getWidth()/2, headerImage.getHeight(), 0, b);
				b.drawImage(headerImage,10+headerImage.getWidth()/2,y, 0x14);
				y += rowImage.getHeight();
			} else  if(lines[(i+firstLine)].endsWith("k")) {
				b.drawImage(rowImage, 0, y, 0x14);
				BaseCanvas.drawImageCell(footerImage, 1, BaseCanvas. screenWidth -100, y, footerImage.getWidth()/3, footerImage.getHeight(), 0, b);
				y += rowImage.getHeight();
			} else  if(lines[(i+firstLine)].endsWith("3")) {
				// Item lines draw text without the marker at x 30 and the icon 20 pixels lower at
				// x 0, then advance y by the icon height rather than lineHeight.
				b.drawImage(itemImages[0], 0, y + 20, 0x14);
			    b.drawString(lines[(i+firstLine)].substring(0, lines[(i+firstLine)].length()-1), 30, y, 0x14);
				y += itemImages[0].getHeight();
			} else  if(lines[(i+firstLine)].endsWith("4")) {
				b.drawImage(itemImages[1], 0, y + 20,0x14);
			    b.drawString(lines[(i+firstLine)].substring(0, lines[(i+firstLine)].length()-1), 30, y, 0x14);
				y += itemImages[1].getHeight();
			} else  if(lines[(i+firstLine)].endsWith("5")) {
				b.drawImage(itemImages[2], 0, y + 20,0x14);
			    b.drawString(lines[(i+firstLine)].substring(0, lines[(i+firstLine)].length()-1), 30, y, 0x14);
				y += itemImages[2].getHeight();
			} else  if(lines[(i+firstLine)].endsWith("6")) {
				b.drawImage(itemImages[3], 0, y + 20, 0x14);
			    b.drawString(lines[(i+firstLine)].substring(0, lines[(i+firstLine)].length()-1), 30, y, 0x14);
				y += itemImages[3].getHeight();
			} else  if(lines[(i+firstLine)].endsWith("7")) {
				b.drawImage(itemImages[4], 0, y + 20, 0x14);
			    b.drawString(lines[(i+firstLine)].substring(0, lines[(i+firstLine)].length()-1), 30, y, 0x14);
				y += itemImages[4].getHeight();
			} else  if(lines[(i+firstLine)].endsWith("8")) {
				b.drawImage(itemImages[5], 0, y + 20, 0x14);
			    b.drawString(lines[(i+firstLine)].substring(0, lines[(i+firstLine)].length()-1), 30, y, 0x14);
				y += itemImages[5].getHeight();
			} else  if(lines[(i+firstLine)].endsWith("9")) {
			    b.drawString(lines[(i+firstLine)].substring(0, lines[(i+firstLine)].length()-1), 30, y, 0x14);
				y += lineHeight;
			} else {
				// Unmarked lines are drawn whole at x 10.
				b.drawString(lines[(i+firstLine)],10, y,0x14);
				y += lineHeight;
			}
		}	

		b.setColor(0);
		// Clears a 20-pixel strip at the bottom for the return label, covering any text that
		// reached it.
		b.fillRect(0 ,BaseCanvas. screenHeight -  20,BaseCanvas. screenWidth , 20);

		b.setColor(0xFFFFFF);
		b.drawString(" 返 回 ", BaseCanvas. screenWidth- 50, BaseCanvas. screenHeight- 16, 0);
		if (buffer != null) {
			g.drawImage(buffer, 0, 0,	0x14);
		}
}
public void update(){
	
}
private boolean standalone;
public int result = MainMenu.STATE_HELP;
public HelpScreen(boolean standalone) {
	this();
	this.standalone = standalone;
}
public int getResult() {
	return result;
}


private void scrollDown() {
	// firstLine may reach totalLines - visibleLines + 1; e.g. 40 lines with 17 visible stop at 24.
	if(firstLine<totalLines-visibleLines+1){
		firstLine++;
	}
	// Moves scrollOffset by one step and then clamps it so scrollOffset + contentHeight stays
	// within screenHeight - marginY.
	if ((scrollOffset + contentHeight) < (BaseCanvas. screenHeight- marginY)) {					
		scrollOffset += scrollStep;
		if ((scrollOffset + contentHeight) > (BaseCanvas. screenHeight - marginY)) {
			scrollOffset = BaseCanvas. screenHeight - marginY - contentHeight;
		}
	} 
}
private void scrollUp() {
	if(firstLine>0){
		firstLine--;
	}
	// scrollOffset steps down while positive, so it can end below zero by less than one step, e.g.
	// 3 - 7 = -4.
	if (scrollOffset >0) {						
		scrollOffset -= scrollStep;
	}
}

}

/*
 * Shared base for the game's screens: each subclass supplies loading, release, input, painting and
 * per-frame update, and the class adds static helpers for drawing cells from sprite strips,
 * digits, framed panels and paged text, plus sound playback and saving. Several statics are shared
 * state across screens. The text counters are advanced by resetFrame and resetState and read by
 * drawTextLines. The message fields are set by showMessage and aged by updateMessage. The music
 * and effect players are replaced on each play call. Save data lives in record 1 of the mmorpg
 * record store, which loadGame creates when absent and saveGame only overwrites.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Abstract screen: a subclass fills in the six abstract lifecycle methods, and everything else
 * here is helpers and static state seen by every screen.
 */
public abstract class BaseCanvas {
    public BaseCanvas() { }
    public abstract void loadResources();
    public abstract void release();
    public abstract void onKeyEvent(int keyCode);
    public abstract void onCommand(int cmd);
    public abstract void paintScene(Graphics g);
    public abstract void update();
    /**
     * Direction of the progress-bar marker: 0 moves right, 1 moves left; drawProgressBar flips it
     * at the ends of its range.
     */
    private static byte barDirection = 0;
    /**
     * Marker offset in pixels from x = 50, kept between 0 and screenWidth - 100.
     */
    private static int barOffset = 0;
    public static String messageText = "";
    /**
     * Calls of updateMessage since showMessage last ran; the message hides when this reaches
     * messageDuration.
     */
    private static int messageTimer = 0;
    private static int messageDuration = 0;
	public static boolean soundEnabled = true;
	/**
	 * Looping music player; static, so every screen shares it, and each playMidi or playMidiBytes
	 * call stops and closes the previous one.
	 */
	public static Player midiPlayer = null;
	/**
	 * Wave effect player that playSfx prepares and startSfx starts later.
	 */
	public static Player soundPlayer =  null;
	/**
	 * Per-instance one-shot player used by playSound, separate from the two static players.
	 */
	Player sfxPlayer;
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Pixel width of one CJK glyph in the small font; drawSpacedString uses it as a fixed slot
     * width, so narrow and wide characters get the same space.
     */
    public static int charWidth = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('科');
	/**
	 * Number of characters of the current page that drawTextLines reveals; resetFrame and
	 * resetState set it to zero.
	 */
	static int textLength;
	/**
	 * Index of the current text page; drawTextLines multiplies it by lineCount * countPerLine to
	 * find the page's first character, and resetFrame advances it by one.
	 */
	static int textPosition;
    public static boolean showProgress = false;
	public static boolean showMessage = false;
	public static  byte dataFlag = 31;
	/**
	 * Saved as the first byte of the record-store entry by saveGame and loadGame.
	 */
	public static byte playerClass;
	/**
	 * Frame count that resetFrame and resetState zero along with the text counters.
	 */
	static  int frameCounter;
    public  final static byte defaultValue = 40;
    public static final int keyUp = -1;
	public static final int keyRight = -4;
	public static final int keyLeft = -3;
	public static final int keyDown = -2;
	public static final int keySoftLeft = -21;
	public static final int keySoftRight = -22;
	public static final int keyFire = -5;
	public static final int keyNum0 = 48;
	public static final int keyNum1 = 49;
	public static final int keyNum2 = 50;
	public static final int keyNum3 = 51;
	public static final int keyNum4 = 52;
	public static final int keyNum5 = 53;
	public static final int keyNum6 = 54;
	public static final int keyNum7 = 55;
	public static final int keyNum8 = 56;
	public static final int keyNum9 = 57;
	public static final int keyStar = '*';
	public static final int keyPound = '#';
	/**
	 * Screen size used by the clip helpers: after drawing they reset the clip to the old origin
	 * with this width and height, not the old clip size.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * Number of 4-pixel segments that drawHealthBar fills.
	 */
	private int barLength;
	static int phase;
	VolumeControl volumeControl;

    /**
     * Sets the music volume through the control fetched in playMidi; before playMidi has run,
     * volumeControl is null and this throws.
     */
    public void setVolume(int vol) {
        volumeControl.setLevel(vol);
    }

    static{
        playerClass = 0;
    }

    /**
     * Maps keypad digits to directions, so 2/4/6/8 act as up/left/right/down and 5 as fire; e.g.
     * 50 ('2') returns keyUp (-1). The codes 0, 1 and 3, and every other code, come back
     * unchanged.
     */
    protected int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case keyNum0:
            case keyNum1:
            case keyNum3:
            default:
                return keyCode;

            case keyNum2:
                return keyUp;

            case keyNum4:
                return keyLeft;

            case keyNum5:
                return keyFire;

            case keyNum6:
                return keyRight;

            case keyNum8:
                return keyDown;
        }
    }

    /**
     * Draws the part of img whose top-left is (cx, cy) into the rectangle at (x, y). It clips to
     * that rectangle and shifts the image by (-cx, -cy); anchor 20 is TOP | LEFT. E.g. cx = 32 and
     * x = 100 draw the image at 68, so its columns from 32 onward show from x = 100.
     */
    static final void drawImageClipped(Image img, int cx, int cy, int x, int y, int width, int height, Graphics g) {
        int rx = g.getClipX();
        int ry = g.getClipY();
        g.setClip(x, y, width, height);
        g.drawImage(img, x - cx, y - cy, 20);
        g.setClip(rx, ry, screenWidth, screenHeight);
    }

    /**
     * Moves drawTextLines on to the next page: textPosition advances and the reveal count starts
     * again from zero.
     */
    static void resetFrame() {
    	frameCounter = 0;
    	textLength = 0;
    	textPosition++;
    }
    /**
     * rgbData starts as zeros, so each pixel becomes black with alpha a, and this dims a width x
     * height area at the top-left corner. a should be 0..255; e.g. 128 gives 0x80000000, a
     * half-transparent black.
     */
    public void fillAlpha(int a, int width, int height, Graphics g) {
        int[] rgbData = new int[width * height];
        for(int i=0; i<rgbData.length; i++){
            rgbData[i] = (a<<24)|(rgbData[i]&0x00FFFFFF);
        }
        //draw res
        g.drawRGB(rgbData, 0, width, 0, 0, width, height, true);
    }

    /**
     * Draws a frame of 16-pixel tiles. Cell 0 is the top-left corner, cell 1 the bottom-left
     * corner, cell 2 the horizontal edge and cell 3 the vertical edge; the top side, right side
     * and right corners are made by turning or mirroring these. width and height count interior
     * tiles, so width 3 and height 2 give an 80 x 64 pixel panel from (xStart, yStart).
     */
    static final void drawPanel(int xStart, int yStart, int width, int height, Graphics g, boolean fill, Image image) {
    	// The fill below changes the colour, so the caller's colour is saved here and restored at
    	// the end.
    	int col = g.getColor();
		drawImageCell(image, 0, xStart, yStart, 16, 16, 0, g);
		drawImageCell(image, 1, xStart, yStart + (height + 1) * 16, 16, 16, 0, g);
		for(int j = 0; j < width; j++) {
			// The top edge reuses the bottom-edge tile turned 180 degrees.
			drawImageCellRotated(image, 2, xStart + 16 + j * 16, yStart, 16, 16, g, 1);
			drawImageCell(image, 2, xStart + 16 + j * 16, yStart + (height + 1) * 16, 16, 16, 0, g);
		}

		for(int j1 = 0; j1 < height; j1++) {
			// The right edge is the left-edge tile mirrored.
			drawImageCellRotated(image, 3, xStart + (width + 1) * 16, yStart + (j1 + 1) * 16, 16, 16, g, 2);
			drawImageCell(image, 3, xStart, yStart + (j1 + 1) * 16, 16, 16, 0, g);
		}

		// The right-hand corners are the left-hand corner tiles mirrored.
		drawImageCellRotated(image, 0, 16 * (width + 1)+ xStart, yStart, 16, 16, g, 2);
		drawImageCellRotated(image, 1, 16 * (width + 1) + xStart, yStart + (height + 1) * 16, 16, 16, g, 2);
		if(fill) {
			g.setColor(0x1E1C1A);
            if ((width > 0) && (height > 0)) {
            	// The fill covers only the interior, starting one tile in from each side, so it
            	// leaves the border tiles intact.
            	g.fillRect(xStart + 16, yStart + 16, width * 16, height * 16);
            }
		}
        g.setColor(col);
	}

    /**
     * Outlines text by stamping it 25 times in outlineCol, at every offset from -2 to 2 on both
     * axes, then drawing it once more in textCol at (x, y) on top. The colour is left as textCol
     * afterwards.
     */
    public static void drawOutlinedString(Graphics g, String text,
            int x,
            int y, int textCol,
            int outlineCol,
            int anchor) {
        g.setColor(outlineCol);
        // 外框
        for (int i = -2; i <= 2; i++) {
            for (int k = -2; k <= 2; k++) {
                g.drawString(text, x + i, y + k, anchor);
            }
        }
        // 文字
        g.setColor(textCol);
        g.drawString(text, x, y, anchor);
    }

	/**
	 * Draws one cell of a sheet laid out as a grid of cellWidth x cellHeight cells: cellIndex
	 * picks the column and yClipStart the row. Clipping to the target cell and offsetting the
	 * whole image does the cut; e.g. cellIndex 3 with cellWidth 16 draws the image 48 pixels to
	 * the left, so source columns 48 to 63 show.
	 */
	static final void drawImageCell(Image image, int cellIndex, int xDrawStart, int yDrawStart, int cellWidth, int cellHeight, int yClipStart, Graphics g) {
		int rx = g.getClipX();
		int ry = g.getClipY();
		g.setClip(xDrawStart, yDrawStart, cellWidth, cellHeight);
		g.drawImage(image, xDrawStart - cellIndex * cellWidth, yDrawStart - yClipStart * cellHeight, 20);
		g.setClip(rx, ry, screenWidth, screenHeight);
	}

	/**
	 * Cuts cell cellIndex from the top row of a horizontal strip with drawRegion, mirrored when
	 * flip is true. An index of 100 draws nothing and leaves the clip untouched.
	 */
	static final void drawImageCellFlip(Image image, int cellIndex, int xDrawStart, int yDrawStart, int cellWidth, int cellHeight, Graphics g, boolean flip) {
		if(cellIndex==100){ return;}
		int rx = g.getClipX();
		int ry = g.getClipY();
		g.setClip(xDrawStart, yDrawStart, cellWidth, cellHeight);
		if (flip) {
			g.drawRegion(image, cellWidth *cellIndex, 0, cellWidth, cellHeight , Sprite.TRANS_MIRROR, xDrawStart, yDrawStart, 20);
		}
		else {
			g.drawRegion(image, cellWidth *cellIndex, 0, cellWidth, cellHeight , Sprite.TRANS_NONE, xDrawStart, yDrawStart, 20);
		}
		g.setClip(rx, ry, screenWidth, screenHeight);
	}

	/**
	 * Draws one cell from the top row of a strip, changed by type: 1 turns it 180 degrees, 2
	 * mirrors it, 3 mirrors it and turns it 270 degrees. Any other type draws nothing, though the
	 * clip is still reset.
	 */
	static final void drawImageCellRotated(Image img, int cell, int xDrawStart, int yDrawStart, int width, int height, Graphics g, int type) {
    	int rx = g.getClipX();
		int ry = g.getClipY();
		g.setClip(xDrawStart, yDrawStart, width, height);

		switch(type) {
		case 1:
			g.drawRegion(img, cell * width, 0, width, height, Sprite.TRANS_ROT180, xDrawStart, yDrawStart, 20);
			break;

		case 2:
			g.drawRegion(img, cell * width, 0, width, height, Sprite.TRANS_MIRROR, xDrawStart, yDrawStart, 20);
			break;

		case 3:
			g.drawRegion(img, cell * width, 0, width, height, Sprite.TRANS_MIRROR_ROT270, xDrawStart, yDrawStart, 20);
			break;
		}

		g.setClip(rx, ry, screenWidth, screenHeight);
	}

    /**
     * Shows the bytes of heap in use, totalMemory minus freeMemory, in red at (10, 10).
     */
    public void drawMemoryUsage(Graphics g) {
        g.setColor(255, 0, 0);
        g.drawString(Long.toString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()), 10, 10, 0);
    }

	/**
	 * Draws a 133 x 5 white outline at (20, 140), then barLength red segments 3 pixels wide, one
	 * every 4 pixels from x = 21. The 33rd segment ends at x = 151, inside the outline; a 34th
	 * would start on its right border at 153.
	 */
	final void drawHealthBar(Graphics g) {
		g.setColor(0xffffff);
		g.drawRect(20, 140, 133, 5);
		g.setColor(0xff0000);

		for(int index = 0; index < barLength; index++) {
			g.fillRect(21 + index * 4, 141, 3, 4);
        }
	}

    /**
     * Draws no in 1 to 6 digits, then cell 10 as a separator 2 pixels further on, then signImage
     * as a second number, through drawDigits, starting 4 pixels after the separator's slot. E.g.
     * no = 35 with cw = 8 puts digits at xStart and xStart + 8, the separator at xStart + 18 and
     * signImage from xStart + 28. Values of 1,000,000 or more draw nothing.
     */
    static final void drawNumber(Graphics g, int no, int xStart, int yStart,
			int cw, int ch, Image numberImage, int signImage) {
		if (no < 10) {
			drawImageCell(numberImage, no, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, 10, 2 + xStart + cw, yStart, cw, ch, 0,
					g);
			drawDigits(g, signImage, 4 + (xStart + cw * 2), yStart, cw, ch,
					numberImage);
		} else if (no >= 10 && no < 100) {
			drawImageCell(numberImage, no / 10, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, no % 10, xStart + cw, yStart, cw, ch, 0,
					g);
			drawImageCell(numberImage, 10, 2 + (xStart + cw * 2), yStart, cw,
					ch, 0, g);
			drawDigits(g, signImage, 4 + (xStart + cw * 3), yStart, cw, ch,
					numberImage);
		} else if (no >= 100 && no < 1000) {
			drawImageCell(numberImage, no / 100, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, no % 100 / 10, xStart + cw, yStart, cw,
					ch, 0, g);
			drawImageCell(numberImage, no % 100 % 10, xStart + cw * 2, yStart,
					cw, ch, 0, g);
			drawImageCell(numberImage, 10, 2 + (xStart + cw * 3), yStart, cw,
					ch, 0, g);
			drawDigits(g, signImage, 4 + (xStart + cw * 4), yStart, cw, ch,
					numberImage);
		} else if (no >= 1000 && no < 10000) {
			drawImageCell(numberImage, no / 1000, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, no % 1000 / 100, xStart + cw, yStart,
					cw, ch, 0, g);
			// The third of four digits is the tens digit, and no % 100 / 10 gets it directly; e.g.
			// 4738 gives 38 / 10 = 3.
			drawImageCell(numberImage, no % 100 / 10, xStart + cw * 2, yStart,
					cw, ch, 0, g);
			drawImageCell(numberImage, no % 1000 % 100 % 10, xStart + cw * 3,
					yStart, cw, ch, 0, g);
			drawImageCell(numberImage, 10, 2 + (xStart + cw * 4), yStart, cw,
					ch, 0, g);
			drawDigits(g, signImage, 4 + (xStart + cw * 5), yStart, cw, ch,
					numberImage);
		} else if (no >= 10000 && no < 100000) {
			drawImageCell(numberImage, no / 10000, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, no % 10000 / 1000, xStart + cw, yStart,
					cw, ch, 0, g);
			drawImageCell(numberImage, no % 1000 / 100, xStart + cw * 2,
					yStart, cw, ch, 0, g);
			drawImageCell(numberImage, no % 100 / 10, xStart + cw * 3, yStart,
					cw, ch, 0, g);
			drawImageCell(numberImage, no % 10000 % 1000 % 100 % 10, xStart
					+ cw * 4, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, 10, 2 + (xStart + cw * 5), yStart, cw,
					ch, 0, g);
			drawDigits(g, signImage, 4 + (xStart + cw * 6), yStart, cw, ch,
					numberImage);
		} else if (no >= 100000 && no < 1000000) {
			drawImageCell(numberImage, no / 100000, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, no % 100000 / 10000, xStart + cw, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, no % 10000 / 1000, xStart + cw * 2, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, no % 1000 / 100, xStart + cw * 3, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, no % 100 / 10, xStart + cw * 4, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, no % 100000 % 10000 % 1000 % 100 % 10, xStart + cw * 5, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, 10, 2 + (xStart + cw * 6), yStart, cw, ch, 0, g);
			drawDigits(g, signImage, 4 + (xStart + cw * 7), yStart, cw, ch, numberImage);
		}
	}

	/**
	 * Draws num left to right, one cell per decimal digit, with cell d for digit d and as many
	 * digits as num has, up to six. A num of 1,000,000 or more draws nothing.
	 */
	static final void drawDigits(Graphics g, int num, int xStart, int yStart, int cw, int ch, Image numberImage) {
		if(num < 10) {
			drawImageCell(numberImage, num, xStart, yStart, cw, ch, 0, g);
		}
		else if(num >= 10 && num < 100) {
			drawImageCell(numberImage, num / 10, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 10, xStart + cw, yStart, cw, ch, 0, g);
		}
		else if(num >= 100 && num < 1000) {
			drawImageCell(numberImage, num / 100, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 100 / 10, xStart + cw, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 100 % 10, xStart + cw * 2, yStart, cw, ch, 0, g);
		}
		else if(num >= 1000 && num < 10000) {
			drawImageCell(numberImage, num / 1000, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 1000 / 100, xStart + cw, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 100 / 10, xStart + cw * 2, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 1000 % 100 % 10, xStart + cw * 3, yStart, cw, ch, 0, g);
		}
		else if(num >= 10000 && num < 100000) {
			drawImageCell(numberImage, num / 10000, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 10000 / 1000, xStart + cw, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 1000 / 100, xStart + cw * 2, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 100 / 10, xStart + cw * 3, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 10000 % 1000 % 100 % 10, xStart + cw * 4, yStart, cw, ch, 0, g);
		}
		else if(num >= 100000 && num < 1000000) {
			drawImageCell(numberImage, num / 100000, xStart, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 100000 / 10000, xStart + cw, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 10000 / 1000, xStart + cw * 2, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 1000 / 100, xStart + cw * 3, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 100 / 10, xStart + cw * 4, yStart, cw, ch, 0, g);
			drawImageCell(numberImage, num % 100000 % 10000 % 1000 % 100 % 10, xStart + cw * 5, yStart, cw, ch, 0, g);
		}
	}

	/**
	 * Ages the message started by showMessage: it only sets colour and font and counts calls,
	 * hiding the message once the count reaches messageDuration. With duration 30 it hides on the
	 * 30th call and with 0 on the first. With 1 the counter goes back to 0 each time, and 0 >= 1
	 * never holds, so the message stays until showMessage is cleared elsewhere.
	 */
	static void updateMessage(Graphics g) {
		g.setColor(0xffffff);
		g.setFont(font);
		messageTimer++;
		if(messageDuration == 1) {
			messageTimer = 0;
		}

		if(messageTimer >= messageDuration) {
			messageTimer = 0;
			showMessage = false;
		}
	}

	/**
	 * Sets the clip to the rectangle and leaves it there for later drawing. Type 0 fills the
	 * rectangle and type 1 outlines it; any other type only changes the clip and colour.
	 */
	public final void drawRectOrFill(Graphics g, int xStart, int yStart, int width, int height, int col, int type) {
		g.setClip(xStart, yStart, width, height);
		g.setColor(col);
		switch(type) {
		case 0:
			g.fillRect(xStart, yStart, width, height);
			break;

		case 1:
			g.drawRect(xStart, yStart, width, height);
			break;
		}
	}

	/**
	 * Draws a bouncing progress marker: a blue 5 x 5 square slides one pixel per call along a red
	 * line. It moves between x = 50 and x = 50 + screenWidth - 100, which is 190 for a 240-pixel
	 * screen.
	 */
	public static void drawProgressBar(Graphics g) {
		g.setColor(0xffffff);
		g.drawRect(50, screenHeight - 35, 76, 10);
		if(barDirection == 0) {
			barOffset++;
			if(barOffset > screenWidth - 100) {
				barDirection = 1;
				barOffset = screenWidth - 100;
			}
		} else {
			barOffset--;
			if(barOffset < 0) {
				barOffset = 0;
				barDirection = 0;
			}
		}
		g.setColor(0xff0000);
		g.drawLine(50, screenHeight - 30, screenWidth - 50, screenHeight - 30);
		g.setColor(0xff);
		g.fillRect(50 + barOffset, screenHeight - 32, 5, 5);
	}

	/**
	 * Reads four bytes as a little-endian int, with input[0] as the lowest byte. The masks stop
	 * sign extension of the lower bytes; the top byte needs none because its extra bits shift out.
	 * E.g. {0x10, 0x27, 0, 0} gives 0x2710 = 10000. The array needs at least four elements.
	 */
	public static int bytesToInt(byte[] input) {
		return input[3] << 24 | input[2] << 16 & 0xff0000 | input[1] << 8 & 0xff00 | input[0] << 0 & 0xff;
	}

    /**
     * Builds year-month-day hour:minute:second from the current calendar. MONTH is zero-based,
     * hence the + 1, and HOUR is the 12-hour field (0 to 11). No field is zero-padded, so seven
     * minutes past shows as 7, not 07.
     */
    public String getDateTimeString() {
        Calendar now = Calendar.getInstance();
        StringBuffer nowBuf = new StringBuffer();
        // 年
        nowBuf.append(now.get(Calendar.YEAR));
        nowBuf.append("-");
        // 月
        nowBuf.append(now.get(Calendar.MONTH) + 1);
        nowBuf.append("-");
        // 日
        nowBuf.append(now.get(Calendar.DAY_OF_MONTH));
        nowBuf.append(" ");
        // 时
        nowBuf.append(now.get(Calendar.HOUR));
        nowBuf.append(":");
        // 分
        nowBuf.append(now.get(Calendar.MINUTE));
        nowBuf.append(":");
        // 秒
        nowBuf.append(now.get(Calendar.SECOND));
        // 日期
        return nowBuf.toString();
    }

    /**
     * Loads image number index from /name.bin. Each entry is an int data length, a short width, a
     * short height, a byte, two ints and then the data bytes. Earlier entries are skipped by
     * reading their length, then skipping the 13 header bytes left plus the data; e.g. an entry
     * with 500 data bytes takes 4 + 513 bytes. Returns null if anything fails.
     */
    public final Image loadSprite(String name, int index){
    	Image img =null;
    	try{
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/" + name +".bin"));
            int pos=0;
            for (int i = 0; i < index; i++) {
                pos= 12+ dis.readInt()+1;
                dis.skipBytes(pos);
            }
            // Fields of the wanted entry; width and height are stored as shorts but written back
            // as ints below.
            int pngSize = dis.readInt();
            int width = dis.readShort();
            int height = dis.readShort();
            byte bitDepth = dis.readByte();

            int ihdrFlags = dis.readInt();
            int ihdrCrc = dis.readInt();
            byte[] data = new byte[pngSize];
            dis.readFully(data);
            dis.close();

            // 重建PNG文件头和IHDR块
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(-1991225785);
            dos.writeInt(218765834);
            // 13 is the header chunk's data length: width (4) + height (4) + the depth byte (1) +
            // the four bytes packed in ihdrFlags. The stored checksum is written back unchanged
            // after them, and the entry's data follows.
            dos.writeInt(13);
            dos.writeInt(1229472850);
            dos.writeInt(width);
            dos.writeInt(height);
            dos.writeByte(bitDepth);
            dos.writeInt(ihdrFlags);
            dos.writeInt(ihdrCrc);
            dos.write(data);
            data = baos.toByteArray();
            // createImage decodes the rebuilt bytes; a malformed entry throws here and leads to
            // the null return.
            img = Image.createImage(data, 0, data.length);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    public boolean isSoundEnabled()
	{
		return soundEnabled;
	}

    /**
     * Reads the whole resource /text.txt one byte at a time into a byte array, and returns null on
     * any exception. The finally block closes both streams whether the read returned or failed.
     */
    protected byte[] readResource(String text)
	{
		ByteArrayOutputStream bos = null;
		DataInputStream dis = null;
		try
		{
			bos = new ByteArrayOutputStream();
			dis = new DataInputStream(getClass().getResourceAsStream("/" + text + ".txt"));
			int b;
			while ((b = dis.read()) != -1)
				bos.write(b);
			return bos.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (bos != null)bos.close();
				if (dis != null)dis.close();
			}
			catch(Exception e)
			{
			}
		}
		return null;
	}

    /**
     * Returns a value from min up to max - 1; e.g. (3, 7) gives 3 + (n % 4), so 3 to 6. If max
     * equals min, the modulo divides by zero and throws ArithmeticException.
     */
    public static int randomInt(int min, int max) {
        return min + Math.abs(random.nextInt()) % (max - min);
    }
    /**
     * Shared by randomInt; although declared after it, this static field is set when the class
     * loads, before any call.
     */
    static Random random = new Random();

    public void onIdle() {

    }

    public void setSoundEnabled(boolean b) {
        soundEnabled = b;
    }

    /**
     * Returns true when the rectangles overlap or touch, treating (x, y) as the left end of the
     * bottom edge with the height reaching upward. The y test compares [y1 - h1, y1] with [y2 -
     * h2, y2] and the x test compares [x1, x1 + w1] with [x2, x2 + w2]. E.g. (0, 10, 5, 5) and (5,
     * 20, 5, 10) touch at x = 5 and y = 10, so the result is true.
     */
    public static boolean rectsIntersect(int x1, int y1, int w1, int h1,
            int x2, int y2, int w2, int h2) {
        if (y1 >= y2 - h2 && y1 - h1 <= y2 && x1 + w1 >= x2
                && x1 <= x2 + w2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads /Image/name.png; if the resource is missing or cannot be decoded, it prints the trace
     * and returns null.
     */
    public static Image loadImage(String name) {
        Image img = null;

        try {
            img = Image.createImage("/Image/"
                    + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Replaces the shared effect player with one for /SFX/name.wav, prefetched and set to volume
     * 30 but not started; startSfx starts it. This runs whether or not sound is enabled.
     */
    protected void playSfx(String name) {
        try {
            if (soundPlayer != null) {
                soundPlayer.close();
            }
            soundPlayer = Manager.createPlayer(getClass().getResourceAsStream("/SFX/" + name + ".wav"), "audio/x-wav");
            soundPlayer.prefetch();
            soundPlayer.realize();
            ((VolumeControl) soundPlayer.getControl("VolumeControl")).setLevel(30);
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }

    /**
     * 记分牌
     */
    public static void drawScore(Graphics g,
    							 int score,
    							 int xp,
                                 int yp,
                                 int cw,
                                 int ch,
                                 Image numberImage) {
        // Draws score as seven digit cells from xp, padded on the left with zeros. The strip holds
        // digits 1 to 9 in cells 0 to 8 and 0 in cell 9, so a digit d is drawn as cell d - 1 and a
        // zero as cell 9. E.g. 305 shows as 0000305, drawn as cells 9, 9, 9, 9, 2, 9, 4.
        int num1 = 0;
        // -1 draws only one cell, in the second place: column 0 of the third row (yClipStart 2).
        if (score == -1) {
            drawImageCell(numberImage, 0, xp + cw, yp, cw, ch, 2, g);
        } else if (score == 1000000) {
            drawImageCell(numberImage, 0, xp, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 2, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 3, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 4, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 5, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 6, yp, cw, ch, 0, g);
        } else if (score >= 100000) {
            drawImageCell(numberImage, 9, xp , yp, cw, ch, 0, g);
            int tmp1 = score % 100000;
            num1 = score / 100000;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw, yp, cw, ch, 0, g);
            }

            int tmp2 = tmp1 % 10000;
            num1 = tmp1 / 10000;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 2, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 2, yp, cw, ch, 0, g);
            }

            int tmp3 = tmp2 % 1000;
            num1 = tmp2 / 1000;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 3, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 3, yp, cw, ch, 0, g);
            }

            int tmp4 = tmp3 % 100;
            num1 = tmp3 / 100;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 4, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 4, yp, cw, ch, 0, g);
            }

            int tmp5 = tmp4 % 10;
            num1 = tmp4 / 10;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 5, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 5, yp, cw, ch, 0, g);
            }

            if (tmp5 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 6, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, tmp5 - 1, xp + cw * 6, yp, cw, ch, 0, g);
            }

        } else if (score >= 10000) {
            drawImageCell(numberImage, 9, xp, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw, yp, cw, ch, 0, g);
            int tmp1 = score % 10000;
            num1 = score / 10000;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 2, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 2, yp, cw, ch, 0, g);
            }

            int tmp2 = tmp1 % 1000;
            num1 = tmp1 / 1000;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 3, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 3, yp, cw, ch, 0, g);
            }

            int tmp3 = tmp2 % 100;
            num1 = tmp2 / 100;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 4, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 4, yp, cw, ch, 0, g);
            }

            int tmp4 = tmp3 % 10;
            num1 = tmp3 / 10;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 5, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 5, yp, cw, ch, 0, g);
            }

            if (tmp4 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 6, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, tmp4 - 1, xp + cw * 6, yp, cw, ch, 0, g);
            }
        } else if (score >= 1000) {
            drawImageCell(numberImage, 9, xp, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 2, yp, cw, ch, 0, g);
            int tmp1 = score % 1000;
            num1 = score / 1000;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 3, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 3, yp, cw, ch, 0, g);
            }

            int tmp2 = tmp1 % 100;
            num1 = tmp1 / 100;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 4, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 4, yp, cw, ch, 0, g);
            }

            int tmp3 = tmp2 % 10;
            num1 = tmp2 / 10;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 5, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 5, yp, cw, ch, 0, g);
            }

            if (tmp3 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 6, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, tmp3 - 1, xp + cw * 6, yp, cw, ch, 0, g);
            }
        } else if (score >= 100) {
            drawImageCell(numberImage, 9, xp, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 2, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 3, yp, cw, ch, 0, g);
            int tmp1 = score % 100;
            num1 = score / 100;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 4, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 4, yp, cw, ch, 0, g);
            }

            int tmp2 = tmp1 % 10;
            num1 = tmp1 / 10;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 5, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 5, yp, cw, ch, 0, g);
            }

            if (tmp2 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 6, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, tmp2 - 1, xp + cw * 6, yp, cw, ch, 0, g);
            }
        } else if (score >= 10) {
            drawImageCell(numberImage, 9, xp, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 2, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 3, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 4, yp, cw, ch, 0, g);
            int tmp1 = score % 10;
            num1 = score / 10;
            if (num1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 5, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, num1 - 1, xp + cw * 5, yp, cw, ch, 0, g);
            }

            if (tmp1 == 0) {
                drawImageCell(numberImage, 9, xp + cw * 6, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, tmp1 - 1, xp + cw * 6, yp, cw, ch, 0, g);
            }
        } else {
            drawImageCell(numberImage, 9, xp, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 2, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 3, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 4, yp, cw, ch, 0, g);
            drawImageCell(numberImage, 9, xp + cw * 5, yp, cw, ch, 0, g);
            if (score == 0) {
                drawImageCell(numberImage, 9, xp + cw * 6, yp, cw, ch, 0, g);
            } else {
                drawImageCell(numberImage, score - 1, xp + cw * 6, yp, cw, ch, 0, g);
            }
        }
    }

    /**
	 * 绘制多行文本,每个字符占10个像素位置
	 * 
	 * @return 返回当前绘图状态,0表示未完成,1表示当前行已完成,2表示所有文字绘制完毕
	 */
    final static byte drawTextLines(Graphics g, String text,
			int countPerLine, int lineCount, int xStart, int yStart,
			int lineInterval) {
		// Index of the current page's first character: a page holds lineCount * countPerLine
		// characters, so textPosition 1 with 2 lines of 10 starts at index 20.
		int currCharCount = textPosition * lineCount * countPerLine;
		byte drawingState = 0;
		// Picks how many lines the revealed count fills: 1 to countPerLine characters give case 0,
		// and up to 2 * countPerLine give case 1. textLength 0 gives (-1) / n = 0 under Java's
		// truncation, so case 0 runs and draws nothing. Counts beyond two lines match neither case
		// and draw nothing.
		switch ((textLength - 1) / countPerLine) {
		case 0:
			for (int index = 0; index < textLength; index++) {
				char currChar = text.charAt(index + currCharCount);
				// '#' switches to red and '@' back to white. These markers are not drawn but still
				// use their 10-pixel slot, so later characters keep their column.
				if (currChar == '#')
					g.setColor(0xff0000);
				else if (currChar == '@')
					g.setColor(0xffffff);
				else
					g.drawString(String.valueOf(text.charAt(index
							+ currCharCount)), xStart + 10 * index, yStart,
							0);
			}
			break;

		// Draws the whole first line, then the rest on a second line lineInterval below; e.g.
		// textLength 15 with countPerLine 10 draws page characters 0 to 9, then 10 to 14.
		case 1:
			for (int index = 0; index < countPerLine; index++) {
				char currChar = text.charAt(index + currCharCount);
				if (currChar == '#')
					g.setColor(0xff0000);
				else if (currChar == '@')
					g.setColor(0xffffff);
				else
					g.drawString(String.valueOf(text.charAt(index
							+ currCharCount)), xStart + 10 * index, yStart,
							0);
			}
			for (int index = 0; index < textLength - countPerLine; index++) {
				char currChar = text.charAt(index + currCharCount + countPerLine);
				if (currChar == '#')
					g.setColor(0xff0000);
				else if (currChar == '@')
					g.setColor(0xffffff);
				else
					g.drawString(String.valueOf(currChar), xStart + 10 * index, yStart
						+ lineInterval, 0);
			}
			break;
		}
		// Returns 2 when the revealed part reaches the end of text, 1 when the page is full but
		// text goes on, and 0 otherwise. E.g. for a 35-character text on page 1 (20 per page) with
		// textLength 15, 20 + 15 = 35, so 2.
		if (currCharCount + textLength == text.length())
			drawingState = 2;
		else if (textLength == lineCount * countPerLine)
			drawingState = 1;
		else
			drawingState = 0;
		return (drawingState);
	}

    /**
     * Draws at most maxLength characters of s at (x, y) and drops the rest without marking the
     * cut.
     */
    static final void drawClippedString(Graphics g, String s, int maxLength, int x, int y) {
    	if(s.length() > maxLength) {
    		g.drawString(s.substring(0, maxLength), x, y, 0);
    	} else {
    		g.drawString(s, x, y, 0);
    	}
    }

    final static void drawSpacedString(Graphics g, String text, int xStart, int yStart, int countPerLine) {
		int currentLine = 0;
		int currentItem = 0;
		for(int index = 0; index < text.length(); index++) {
			g.drawString(String.valueOf(text.charAt(index)), xStart + charWidth * currentItem, yStart + currentLine * 25, 0);
			currentItem++;
			if(currentItem % countPerLine == 0) {
				currentItem = 0;
				currentLine++;
			}
		}

	}

    /**
     * Overwrites record 1 of the mmorpg store with 14 bytes: playerClass, GameScreen.level and the
     * 12 CardSelectScreen.cardOwned values, in the order loadGame reads them. The store is opened
     * without creating it, so loadGame must have created it first; otherwise the exception is only
     * printed.
     */
    public static void saveGame()
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore("mmorpg", false);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(stream);
			dos.writeByte(playerClass);
			dos.writeByte(GameScreen.level);
			for (int i = 0; i < 12; i++)
            {
            	dos.writeByte(CardSelectScreen.cardOwned[i]);
            }
			byte[] bytes = stream.toByteArray();
			recordStore.setRecord(1, bytes, 0, bytes.length);
			stream.close();
			dos.close();
			recordStore.closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


    /**
     * Returns true unless an exception is thrown. The URI always starts with sms, so the
     * XConnection object is used rather than Connector.open.
     */
    public static boolean sendSms(String contact, String message) {
        boolean ok = true;
        try{
            String uri = new StringBuffer().append("sms://").append(contact).toString();
            MessageConnection conn = null;
            TextMessage msg = null;
            XConnection xConn = new XConnection();
            Connection connection = uri.startsWith("sms") ? xConn : Connector.open(uri);
            conn = (MessageConnection) connection;
            msg = (TextMessage) new XMessage();
            msg.setPayloadText(message);
            if(conn != null)
                conn.close();
        }catch(Exception e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * Starts a message: the text and duration are stored, the counter restarts and the flag turns
     * on. updateMessage then counts calls against the duration.
     */
    static void showMessage(int duration, String text) {
    	messageText = text;
    	messageDuration = duration;
    	messageTimer = 0;
    	showMessage = true;


    }

    /**
     * Splits input at each occurrence of separator; e.g. "a,b,,c" with "," gives a, b, an empty
     * string and c. The text after the last separator is always added. So input without the
     * separator yields a one-element array holding it, and a trailing separator yields a final
     * empty string.
     */
    public static String[] splitString(String input, String separator) {
		int pos = 0;
		Vector linesOfText = new Vector();
		String linesOfString[] = null;
		int oldPos = 0;
		pos = input.indexOf(separator);
		while (pos < input.length() && pos != -1) {
			linesOfText.addElement(input.substring(oldPos, pos));
			oldPos = pos + separator.length();
			pos = input.indexOf(separator, pos + separator.length());
		}
		linesOfText.addElement(input.substring(oldPos));
		linesOfString = new String[linesOfText.size()];
		for (int i = 0; i < linesOfString.length; i++) {
			linesOfString[i] = (String) linesOfText.elementAt(i);
		}
		return linesOfString;// 返回分隔后的String[]数组
	}

    /**
     * Cuts image into rows x columns equal tiles in row-major order, drawing the whole image,
     * shifted, into each new tile; e.g. with 4 columns, tile 5 is row 1, column 1. Pixels left
     * over when the size does not divide evenly are dropped, and a null image returns null.
     */
    public Image[] splitImageGrid(Image image, int rows, int columns) {
        if (image == null) {
            return null;
        }

        Image[] imgs = new Image[rows * columns];
        int subWidth = (image.getWidth()) / columns;
        int subHeight = (image.getHeight()) / rows;

        for (int i = 0; i < imgs.length; i++) {
            imgs[i] = Image.createImage(subWidth, subHeight);
            Graphics gfxCtx = imgs[i].getGraphics();
            // In Java, -i % columns equals -(i % columns) and -i / columns equals -(i / columns),
            // so the shift moves the wanted tile to the origin.
            gfxCtx.translate(-i % columns * subWidth, -i / columns * subHeight);
            gfxCtx.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        return imgs;
    }

    /**
     * Makes item sub-images, each cut from rect[i] given as x, y, width, height; rect needs at
     * least item rows of four values.
     */
    public Image[] splitImageRects(Image image, int[][] rect, int item) {
        Image[] imgs = new Image[item];
        for (int i = 0; i < item; i++) {

            int x = rect[i][0];
            int y = rect[i][1];
            int width = rect[i][2];
            int height = rect[i][3];
            imgs[i] = Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
        }
        return imgs;
    }

    /**
     * Replaces the shared music player with /SFX/midiName.mid, looping without end (-1), and keeps
     * its volume control for setVolume. Unlike playMidiBytes, it plays whether or not sound is
     * enabled.
     */
    protected void playMidi(String midiName) {
        try {

            if (midiPlayer != null) {
                midiPlayer.stop();
                midiPlayer.close();
            }
            midiPlayer =  Manager.createPlayer(getClass()
                    .getResourceAsStream("/SFX/" + midiName + ".mid"),
                    "audio/midi");
            midiPlayer.setLoopCount(-1);
            midiPlayer.prefetch();
            volumeControl = (VolumeControl) midiPlayer
                    .getControl("VolumeControl");
            midiPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same replace-and-loop steps as playMidi, but from bytes in memory and only when sound is
     * enabled.
     */
    protected void playMidiBytes(byte[] data)
	{
		if(soundEnabled) {
		try
		{
			if (midiPlayer != null)
			{
				midiPlayer.stop();
				midiPlayer.close();
			}
			midiPlayer = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			midiPlayer.setLoopCount(-1);
			midiPlayer.prefetch();
			midiPlayer.realize();
			midiPlayer.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		}
	}

    /**
     * Plays /SFX/soundName.mid once on this screen's own player, stopping and closing the previous
     * one first; nothing happens when sound is disabled.
     */
    protected void playSound(String soundName) {
    	if(soundEnabled) {
    			try{
				    if(sfxPlayer != null) {
						sfxPlayer.stop();
						sfxPlayer.close();
					}

					sfxPlayer =  Manager.createPlayer(getClass().getResourceAsStream("/SFX/"
				        + soundName + ".mid"), "audio/midi");
					sfxPlayer.setLoopCount(1);
					sfxPlayer.prefetch();
					sfxPlayer.start();
    		}catch (Exception e) {
    		    e.printStackTrace();
    	    }
        }
    }

    /**
     * Returns the text and frame counters to page 0 with nothing revealed and sets phase to 0,
     * unlike resetFrame, which moves to the next page.
     */
    static void resetState() {
    	textPosition = 0;
    	textLength = 0;
    	phase = 0;
    	frameCounter = 0;
    }

    /**
     * Vibrates through the display of MMORPGMidlet.midlet; any failure is ignored.
     */
    public static void vibrate(int milliseconds) {
        try
        {
            Display display = Display.getDisplay(MMORPGMidlet.midlet);
            display.vibrate(milliseconds);
        } catch (Exception e) {

        }
    }

    /**
     * Starts the effect prepared by playSfx if sound is enabled. Before any playSfx call,
     * soundPlayer is null and the resulting exception is printed.
     */
    final void startSfx() {
        if(soundEnabled) {
            try{
                soundPlayer.start();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the music without closing it, so the player stays in midiPlayer until the next
     * playMidi or playMidiBytes closes it.
     */
    protected void stopMidi() {
        try {
            if (midiPlayer != null) {
                midiPlayer.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads record 1 of the mmorpg store into playerClass, GameScreen.level and the 12 card bytes.
     * Any failure, such as a missing store or a short record, marks the save as absent. The store
     * is then created, and a default record is added with level 0 and the current class and cards.
     */
    public void loadGame() {
        RecordStore recordStore = null;
        boolean exist = true;
        try {
            recordStore = RecordStore.openRecordStore("mmorpg", false);
            byte[] rec = recordStore.getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(rec);
            DataInputStream dis = new DataInputStream(stream);
            playerClass = dis.readByte();
            GameScreen.level = dis.readByte();
            for (int i = 0; i < 12; i++)
            {
            	CardSelectScreen.cardOwned[i] = dis.readByte();
            }
            dis.close();
            stream.close();
        } catch (Exception ex) {
            exist = false;
        } finally  {
            try {
                if (recordStore != null)recordStore.closeRecordStore();
            }catch(Exception e) {

            }

        }

        if (!exist) {
            try {
                recordStore = RecordStore.openRecordStore("mmorpg", true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(stream);
                GameScreen.level = 0; //全部从第0关开始
                dos.writeByte(playerClass);
                dos.writeByte(GameScreen.level);
                for (int i = 0; i < 12; i++)
                {
                	dos.writeByte(CardSelectScreen.cardOwned[i]);
                }
                byte[] bytes = stream.toByteArray();
                // In a newly created store, the first added record gets ID 1, the ID that
                // getRecord and saveGame use.
                recordStore.addRecord(bytes, 0, bytes.length);
                stream.close();
                dos.close();
                recordStore.closeRecordStore();
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    /**
     * True only when the named store opens and its record 1 can be read; the store is closed
     * either way.
     */
    final boolean hasRecordStore(String name) {
        boolean hasRecord = true;
        RecordStore recordStore = null;
            try {
                recordStore = RecordStore.openRecordStore(name, false);
                byte[] bytes = recordStore.getRecord(1);
            } catch (Exception ex) {
                hasRecord = false;
                } finally {
                try {
                    if (recordStore != null)recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        return hasRecord;
    }

}

import javax.microedition.lcdui.Image;

/**
 * The big picture of one card (card1..card12), shown only when that card is owned.
 */
public class CardPreview {
	private byte[] owned;
	private Image image;

	/**
	 * Loads nothing yet: the caller names the card with setCard.
	 */
	public CardPreview(int card, byte[] owned) {
		// The card argument is unused; image stays null until setCard.
		this.owned = owned;
	}

	/**
	 * Loads card i's picture, or none when card i is not owned.
	 */
	public void setCard(int i) {
		// Card indexes start at 0 and file names at 1, so index 1 loads card2.
		image = owned[i] == 1 ? BaseCanvas.loadImage("card" + (i + 1)) : null;
	}

	public Image getImage() {
		return image;
	}
}

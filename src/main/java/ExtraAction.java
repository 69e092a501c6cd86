/**
 * The game-over screen: the round's score on the rip background. A key
 * leads to the name entry when the score qualifies, else to the table.
 */
public final class ExtraAction extends BaseScreen {
	public final void show() {
		setBackground(ripSlot);
		super.show();
	}

	public final void paint() {
		// The screen is drawn only when marked dirty. The flag is cleared first.
		if (!dirty) {
			return;
		}
		dirty = false;
		super.paint();
		// Anchor 33 puts the text above the centre and 17 puts the score below it.
		mediumFont.drawString(graphics, GameCanvas.gameOverText, centerX,
				centerY - 2, 33);
		mediumFont.drawString(graphics, GameCanvas.yourScoreText + ": "
				+ gameScreen.score, centerX, centerY + 2, 17);
	}

	public final void dispatchKey() {
		if (KeyInput.currentKey == 0) {
			return;
		}
		// The key is consumed so it does not carry into the next screen.
		KeyInput.currentKey = 0;
		if (qualifiesForHighScore(gameScreen.score)) {
			nameEntryScreen.show();
		} else {
			highScoreTable.show();
		}
	}
}

/**
 * The high-score table: at most maxEntries names with their scores, the
 * entry just added marked. Back returns to the main menu; where SMS is on,
 * Send opens the SMS screen.
 */
public final class HighScoreTable extends BaseScreen {
	/**
	 * Caps both the rows drawn and the height that paint reserves for them; with seven scores
	 * stored, only the first five show.
	 */
	public static int maxEntries = 5;
	/**
	 * Index of the row drawn in the yellow font; -1 matches no row.
	 */
	public int marked = -1;

	public HighScoreTable() {
		borderColor = lightColorAlt;
		leftLabel = GameCanvas.backText;
		if (GameCanvas.smsEnabled) {
			rightLabel = GameCanvas.sendText;
		}
	}

	public final void show() {
		marked = -1;
		setBackground(0);
		super.show();
	}

	public final void showPosition(int position) {
		// show resets marked, so the position is set after it; in the other order the mark would
		// be lost.
		show();
		marked = position;
	}

	public final void keySoftLeft() {
		mainMenuItem.show();
	}

	public final void keySoftRight() {
		if (GameCanvas.smsEnabled) {
			smsScreen.show();
		}
	}

	public final void paint() {
		if (!dirty) {
			return;
		}
		dirty = false;
		super.paint();
		// Panel height is the title line, plus one fixed-font line and a 2-pixel gap for every
		// possible entry, plus 10. It stays the same however many scores are stored.
		drawCentered(150, mediumFont.getHeight2() + maxEntries
				* (fixedFont.getHeight2() + 2) + 10);
	}

	protected final void drawExtras(int w, int h) {
		int x = screenWidth - w >> 1;
		int y = screenHeight - h >> 1;
		mediumFont.drawString(graphics, GameCanvas.hiScoresText, (w >> 1) + x,
				3 + y, 17);
		y += mediumFont.getHeight2() + 6;
		if (getHighScoreCount() == 0) {
			fixedFont.drawString(graphics, GameCanvas.emptyText, (w >> 1) + x,
					y, 17);
		}
		// getHighScoreCount can exceed maxEntries, so both bounds are needed to keep the rows
		// inside the reserved panel.
		for (int i = 0; i < getHighScoreCount() && i < maxEntries; i++) {
			BitmapFont font = i == marked ? fixedYellowFont : fixedFont;
			HighScoreEntry entry = getHighScore(i);
			font.drawString(graphics, (i + 1) + ". " + entry.name, x + 6, y, 20);
			font.drawString(graphics, "" + entry.score, x + w - 6, y, 24);
			y += fixedFont.getHeight2() + 2;
		}
	}
}

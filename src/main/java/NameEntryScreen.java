/**
 * Edits a player name of up to nine characters. Up and down cycle the last character through
 * charset, right appends the first charset character, and soft left deletes one. Select or soft
 * right stores the name as a high score and shows its table position. Repaints happen only after a
 * key marks the screen dirty.
 */
public final class NameEntryScreen extends BaseScreen {
	public static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:;-!?";
	public static int charIndex = 0;
	public int panelHeight;
	public int panelWidth;
	public static String name = "";

	public NameEntryScreen() {
		borderColor = lightColorAlt;
		name = GameCanvas.playerText;
		leftLabel = GameCanvas.clearText;
		rightLabel = GameCanvas.okText;
	}

	public final void show() {
		setBackground(0);
		super.show();
	}

	public final void keySoftLeft() {
		dirty = true;
		// A single remaining character is replaced by the first charset character rather than
		// removed.
		if (name.length() == 1) {
			charIndex = 0;
			name = new StringBuffer().append("").append(charset.charAt(0))
					.toString();
			return;
		}
		name = name.substring(0, name.length() - 1);
		// charIndex follows the new last character so cycling resumes from it; a character outside
		// charset maps to index 0.
		charIndex = charset.indexOf(name.charAt(name.length() - 1));
		if (charIndex == -1) {
			charIndex = 0;
		}
	}

	public final void keyDown() {
		dirty = true;
		charIndex--;
		if (charIndex < 0) {
			// Wraps to the last charset index, 41.
			charIndex = charset.length() - 1;
		}
		StringBuffer buffer;
		String prefix;
		if (name.length() > 0) {
			buffer = new StringBuffer();
			prefix = name.substring(0, name.length() - 1);
		} else {
			buffer = new StringBuffer();
			prefix = "";
		}
		name = buffer.append(prefix).append(charset.charAt(charIndex))
				.toString();
	}

	protected final void drawExtras(int w, int h) {
		int x = screenWidth - w >> 1;
		int y = screenHeight - h >> 1;
		mediumFont.drawString(graphics, new StringBuffer()
				.append(GameCanvas.yourNameText).append(":").toString(),
				(w >> 1) + x, 3 + y, 17);
		graphics.setColor(lightColorAlt);
		// The name frame is panelWidth wide and centred in the panel, 25 pixels below its top.
		graphics.drawRect((w - panelWidth >> 1) + x, 25 + y, panelWidth - 1,
				panelHeight - 1);
		fixedFont.drawString(graphics, name, (w >> 1) + x, 3 + y
				+ mediumFont.getHeight2() + 3, 17);
	}

	public final void keySelect() {
		keySoftRight();
	}

	public final void keyLeft() {
		keySoftLeft();
	}

	public final void paint() {
		if (!dirty) {
			return;
		}
		dirty = false;
		super.paint();
		drawCentered(102,
				mediumFont.getHeight2() + fixedFont.getHeight2() + 9);
	}

	public final void keyRight() {
		dirty = true;
		// Appends only while the name is shorter than nine characters.
		if (name.length() < 9) {
			charIndex = 0;
			name = new StringBuffer().append(name).append(charset.charAt(0))
					.toString();
		}
	}

	public final void keySoftRight() {
		dirty = true;
		savedName = name;
		if (savedName.equals("")) {
			// An empty name falls back to the default player text.
			savedName = GameCanvas.playerText;
		}
		highScoreTable.showPosition(addHighScore(savedName, gameScreen.score));
	}

	public final void keyUp() {
		dirty = true;
		charIndex++;
		if (charIndex > charset.length() - 1) {
			charIndex = 0;
		}
		StringBuffer buffer;
		String prefix;
		if (name.length() > 0) {
			buffer = new StringBuffer();
			prefix = name.substring(0, name.length() - 1);
		} else {
			buffer = new StringBuffer();
			prefix = "";
		}
		name = buffer.append(prefix).append(charset.charAt(charIndex))
				.toString();
	}
}

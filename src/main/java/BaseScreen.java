/*
 * Base for game screens. show makes a screen current and marks it dirty; render points the shared
 * graphics at the canvas and runs paint, which layers background colour, background image or
 * fallback fill, border and soft-key labels. dispatchKey routes the pending key to per-key hooks
 * that subclasses override.
 */
import javax.microedition.lcdui.Graphics;

public class BaseScreen extends GameData {
	protected int backColor;
	protected int borderColor;
	public static long lastTick;
	public boolean dirty = true;
	protected String leftLabel;
	protected String rightLabel;

	protected BaseScreen() {
		// paint skips the background fill and the border while a colour keeps this value.
		backColor = 16711935;
		borderColor = 16711935;
	}

	public void show() {
		dirty = true;
		GameCanvas.instance.currentScreen = this;
	}

	public void keySoftLeft() {
	}

	public void keyDown() {
	}

	public static void drawBackgroundImage() {
		if (backImage != null) {
			graphics.drawImage(backImage, centerX, centerY, 3);
		}
	}

	protected final void drawBorder() {
		graphics.setColor(borderColor);
		graphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
	}

	/**
	 * lastTick is shared and restarts after 500 ms, and text is drawn only once more than 250 ms
	 * have passed, so it blinks at roughly half duty.
	 */
	public static void drawBlinkingText(BitmapFont font, String text, int y) {
		if (System.currentTimeMillis() - lastTick > 500L) {
			lastTick = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - lastTick > 250L) {
			font.drawString(graphics, text, centerX, y, 33);
		}
	}

	/**
	 * Fills the interior inset by one pixel, draws the four edges between the corners, then
	 * overlays the four corner sprites; drawExtras runs last with only the size, so subclasses
	 * recompute the position.
	 */
	public final void drawPanel(int x, int y, int w, int h) {
		graphics.setColor(shadowColor);
		graphics.fillRect(1 + x, 1 + y, w - 2, h - 2);
		graphics.setColor(accentColor);
		graphics.drawLine(1 + x, y, w - 2 + x, y);
		graphics.drawLine(1 + x, h - 1 + y, w - 2 + x, h - 1 + y);
		graphics.setColor(lightColorAlt);
		graphics.drawLine(x, 1 + y, x, h - 2 + y);
		graphics.drawLine(w - 1 + x, 1 + y, w - 1 + x, h - 2 + y);
		panelSprites[0].draw(x, y);
		panelSprites[1].draw(w - panelSprites[1].width + x, y);
		panelSprites[2].draw(x, h - panelSprites[2].height + y);
		panelSprites[3].draw(w - panelSprites[3].width + x,
				h - panelSprites[2].height + y);
		drawExtras(w, h);
	}

	public final void drawCentered(int w, int h) {
		// Precedence makes this (screenWidth - w) >> 1, so a 176-wide screen with w 102 gives x
		// 37.
		drawPanel(screenWidth - w >> 1, screenHeight - h >> 1, w, h);
	}

	protected void drawExtras(int w, int h) {
	}

	protected final void clearBackground() {
		graphics.setColor(backColor);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	public void keySelect() {
	}

	public void keyLeft() {
	}

	public void paint() {
		if (backColor != 16711935) {
			clearBackground();
		}
		if (currentBackIndex != -1 && backPaths[currentBackIndex] != null) {
			drawBackgroundImage();
		} else {
			graphics.setColor(shadowColorAlt);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		}
		if (borderColor != 16711935) {
			drawBorder();
		}
		if (leftLabel != null) {
			fixedYellowFont.drawString(graphics, leftLabel, 4, screenHeight, 36);
		}
		if (rightLabel != null) {
			fixedYellowFont.drawString(graphics, rightLabel, screenWidth - 4,
					screenHeight, 40);
		}
	}

	public final void render(Graphics graphics) {
		GameData.graphics = graphics;
		setClipToScreen();
		paint();
		graphics.translate(-clipOffsetX, -clipOffsetY);
	}

	public void keyRight() {
	}

	public void keySoftRight() {
	}

	public void keyUp() {
	}

	public void dispatchKey() {
		// Cases are the Canvas key codes for digits 2, 4, 5, 6 and 8 plus the two soft keys;
		// unmatched keys return early and stay pending.
		switch (KeyInput.currentKey) {
		case 50:
			keyUp();
			break;
		case 52:
			keyLeft();
			break;
		case 53:
			keySelect();
			break;
		case 54:
			keyRight();
			break;
		case 56:
			keyDown();
			break;
		case 1048570:
			keySoftRight();
			break;
		case 1048571:
			keySoftLeft();
			break;
		default:
			return;
		}
		KeyInput.currentKey = 0;
	}
}

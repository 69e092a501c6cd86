/*
 * Shows a title, wrapped body and footer for the story, controls, credits, SMS or SMS-result text
 * chosen by mode. The constructor builds the text, layout wraps it into lines and sizes the page
 * and scrollbar, and paint draws the visible lines. Scrolling moves in half-line steps: up and
 * down move one step, and soft right moves one page or, in mode 3, sends the score by SMS.
 */
import javax.microedition.lcdui.Graphics;

public final class PagedTextScreen extends BaseScreen {
	protected int alignment;
	public String footerText;
	public int footerHeight;
	public String title;
	public int top;
	public int lineSpacing;
	private int lineHeight;
	private String[] lines;
	private int maxLineWidth;
	private int mode = 0;
	public boolean scrollable;
	public int scrollbarHeight;
	public int maxScroll;
	public int scrollPos;
	public int lineCount;
	public int visibleLines;
	public int scrollbarX;
	public int scrollbarY;
	public String bodyText;
	public int pageHeight;
	private int scrollOffset;
	private int scrollLimit;
	private int textWidth;
	private int textX;
	public int textY;
	private int linesPerPage;

	protected PagedTextScreen(int mode) {
		backColor = shadowColorAlt;
		borderColor = highlightColor;
		top = mediumFont.getHeight2() + 4;
		footerText = "";
		footerHeight = fixedYellowFont.getHeight2() + 3;
		leftLabel = GameCanvas.backText;
		this.mode = mode;
		switch (mode) {
		case 0:
			title = GameCanvas.storyText;
			bodyText = GameCanvas.storyTextBody;
			alignment = 0;
			rightLabel = GameCanvas.pageDownText;
			break;
		case 1:
			title = new StringBuffer().append(GameCanvas.shootingText)
					.append(":").toString();
			bodyText = "";
			PagedTextScreen target;
			String text;
			// Pairs each key label with its digit text, then appends the last digit text; an empty
			// first label switches to tstilusText instead.
			if (!KeyInput.keyLabels[0].equals("")) {
				for (int index = 0; index < KeyInput.keyLabels.length; index++) {
					bodyText = new StringBuffer().append(bodyText)
							.append(KeyInput.keyLabels[index]).append(" - ")
							.append(GameCanvas.digitTexts[index]).append("\n")
							.toString();
				}
				StringBuffer buffer = new StringBuffer();
				target = this;
				text = buffer
						.append(bodyText)
						.append(GameCanvas.digitTexts[GameCanvas.digitTexts.length - 1])
						.toString();
			} else {
				target = this;
				text = GameCanvas.tstilusText;
			}
			target.bodyText = text;
			alignment = 1;
			break;
		case 2:
			title = new StringBuffer().append(GameCanvas.creditsText)
					.append(":").toString();
			bodyText = new StringBuffer().append("JOHN DOE\n")
					.append(GameCanvas.versionText).append("\n")
					.append("WWW.DEVELOPER.EXAMPLE\n")
					.append(GameCanvas.prtAndDistText).append("\n")
					.append("WWW.PUBLISHER.EXAMPLE").toString();
			alignment = 0;
			break;
		case 3:
			title = GameCanvas.smsCaption;
			bodyText = GameCanvas.smsText;
			alignment = 0;
			leftLabel = GameCanvas.backText;
			rightLabel = GameCanvas.sendText;
			break;
		case 4:
			title = GameCanvas.smsResultText;
			bodyText = GameCanvas.resultOkText;
			alignment = 0;
			leftLabel = GameCanvas.backText;
			break;
		}
		layout();
	}

	public final void show() {
		setBackground(-1);
		scrollOffset = 0;
		super.show();
	}

	public final void keySoftLeft() {
		dirty = true;
		BaseScreen screen;
		// Back leads to the help menu, to the main menu from credits when the sound menu is off,
		// to the high score table from SMS, and to the SMS screen from its result.
		switch (mode) {
		case 0:
		case 1:
			screen = helpMenuItem;
			break;
		case 2:
			if (MenuItem.soundMenuEnabled) {
				screen = helpMenuItem;
				break;
			}
			mainMenuItem.show();
			return;
		case 3:
			highScoreTable.show();
			return;
		case 4:
			screen = smsScreen;
			break;
		default:
			return;
		}
		screen.show();
	}

	public final void keyDown() {
		dirty = true;
		if (scrollOffset >= scrollLimit) {
			return;
		}
		scrollOffset++;
	}

	// Scroll offset counts half lines, so odd offsets shift the text by half a line.
	private void drawLines() {
		int first;
		for (int index = first = scrollOffset >> 1; index < first
				+ linesPerPage; index++) {
			if (index >= lines.length) {
				return;
			}
			int offset = scrollOffset % 2 == 0 ? lineHeight >> 1 : 0;
			int y = textY + (index - first) * lineHeight + offset;
			BitmapFont font;
			Graphics context;
			String text;
			int x;
			int flags;
			if (alignment == 0) {
				font = fixedFont;
				context = graphics;
				text = lines[index];
				// Flags 65 centre each line horizontally and shift it up by half its height.
				x = textX + (textWidth >> 1);
				flags = 65;
			} else {
				if (alignment != 1) {
					continue;
				}
				font = fixedFont;
				context = graphics;
				text = lines[index];
				// Left-aligns a block centred by its widest line, which layout measures only for
				// mode 1.
				x = textX + (textWidth >> 1) - (maxLineWidth >> 1);
				flags = 0;
			}
			font.drawString(context, text, x, y, flags);
		}
	}

	public final void keySelect() {
		keySoftLeft();
	}

	private void layout() {
		lineSpacing = 2;
		lineHeight = fixedFont.getHeight2() + lineSpacing;
		// A 208-high screen with top 20, footer 12 and line height 10 gives (208-20-12-2)/10 = 17
		// lines.
		linesPerPage = (screenHeight - top - footerHeight - lineSpacing)
				/ lineHeight;
		// A margin of one thirtieth of the width, 5 pixels on a 176-wide screen.
		textX = screenWidth / 30;
		textWidth = screenWidth - 2 * textX;
		pageHeight = linesPerPage * lineHeight + (lineSpacing >> 1);
		int lineTotal;
		int range = (lineTotal = wrapText(textWidth, bodyText, null,
				fixedFont))
				- linesPerPage << 1;
		if (lineTotal <= linesPerPage) {
			scrollable = false;
			if (mode != 3) {
				// Text that fits needs no page-down label, but mode 3 keeps its send label.
				rightLabel = null;
			}
			linesPerPage = lineTotal;
			pageHeight = linesPerPage * lineHeight;
		} else {
			// Leave room for the scrollbar and wrap again.
			textWidth -= 10;
			range = ((lineTotal = wrapText(textWidth, bodyText, null,
					fixedFont)) - linesPerPage << 1) + 1;
			scrollable = true;
			lineCount = lineTotal;
			visibleLines = linesPerPage;
			maxScroll = range;
			scrollbarX = screenWidth - 3 - 7;
			scrollbarY = top;
			scrollbarHeight = pageHeight;
		}
		textY = top - lineSpacing
				+ (screenHeight - top - footerHeight - pageHeight >> 1) + 5;
		lines = new String[lineTotal];
		// The second pass fills lines using the same width that produced lineTotal.
		wrapText(textWidth, bodyText, lines, fixedFont);
		scrollLimit = range;
		if (mode == 1) {
			for (int index = 0; index < lines.length; index++) {
				int width;
				if (lines[index] != null
						&& (width = fixedFont.stringWidth2(lines[index])) > maxLineWidth) {
					maxLineWidth = width;
				}
			}
			return;
		}
	}

	public final void paint() {
		if (!dirty) {
			return;
		}
		dirty = false;
		super.paint();
		mediumFont.drawString(graphics, title, centerX, 2, 17);
		fixedYellowFont.drawString(graphics, footerText, centerX, screenHeight
				- (footerHeight >> 1), 65);
		drawLines();
		if (scrollable) {
			scrollPos = scrollOffset;
			// Sprites 2 and 3 replace the up and down arrows at the top and bottom limits.
			int upIndex = scrollPos == 0 ? 2 : 0;
			int downIndex = scrollPos == maxScroll ? 3 : 1;
			scrollArrowSprites[upIndex].draw(scrollbarX, scrollbarY);
			scrollArrowSprites[downIndex]
					.draw(scrollbarX, scrollbarY + scrollbarHeight
							- scrollArrowSprites[downIndex].height);
			int barTop = scrollbarY + 8;
			int barHeight = scrollbarHeight - 16;
			graphics.setColor(highlightColor);
			graphics.fillRect(scrollbarX, barTop, 7, barHeight);
			// Thumb length follows the visible share of lines, so a 100-pixel track showing 17 of
			// 34 lines gives 50.
			int thumb = barHeight * visibleLines / lineCount;
			int thumbTop;
			int thumbBottom = (thumbTop = barTop
					+ (barHeight - thumb) * scrollPos / maxScroll) + thumb;
			if (thumbTop < barTop) {
				thumbTop = barTop;
			}
			if (thumbBottom > barTop + barHeight) {
				thumbBottom = barTop + barHeight;
			}
			graphics.setColor(lightColor);
			int thumbHeight;
			if ((thumbHeight = thumbBottom - thumbTop) == 0) {
				thumbHeight = 1;
			}
			graphics.fillRect(scrollbarX, thumbTop, 7, thumbHeight);
		}
	}

	public final void keySoftRight() {
		if (mode == 3) {
			boolean sent;
			PagedTextScreen result;
			String message;
			// Sends the prefix text followed by the score, then lays out the result screen again
			// because its body has changed since construction.
			if (sent = SmsSender.sendSms(GameCanvas.smsNumText,
					new StringBuffer().append(GameCanvas.smsPrefixText)
							.append(gameScreen.score).toString())) {
				result = smsResultScreen;
				message = GameCanvas.resultOkText;
			} else {
				result = smsResultScreen;
				message = GameCanvas.resultFailText;
			}
			result.bodyText = message;
			smsResultScreen.layout();
			smsResultScreen.show();
			return;
		}
		if (rightLabel != null) {
			dirty = true;
			// Pages forward by linesPerPage lines, which is twice as many half steps, stopping at
			// scrollLimit.
			if (scrollOffset + (linesPerPage << 1) >= scrollLimit) {
				scrollOffset = scrollLimit;
				return;
			}
			scrollOffset += linesPerPage << 1;
		}
	}

	// Breaks text into lines no wider than maxWidth, storing them in out when
	// it is not null, and returns the number of lines.
	public static int wrapText(int maxWidth, String text, String[] out,
			BitmapFont font) {
		int count = 0;
		int pos = -1;
		int lineIndex = 0;
		// Each outer pass emits one line starting after the previous separator; empty text still
		// yields one empty line.
		do {
			int start = pos + 1;
			int end;
			int newlineEnd;
			do {
				int spaceIndex;
				// The next break is the nearest space or newline, or the end of the text.
				end = (spaceIndex = text.indexOf(" ", pos + 1)) != -1 ? spaceIndex
						: text.length();
				int newlineIndex;
				if ((newlineEnd = (newlineIndex = text.indexOf("\n", pos + 1)) != -1 ? newlineIndex
						: text.length()) < end) {
					end = newlineEnd;
				}
				int width;
				if ((width = font.stringWidth2(text.substring(start, end))) > maxWidth) {
					// A word wider than maxWidth on its own still forms a line rather than looping
					// forever.
					if (pos < start) {
						pos = end;
					}
					break;
				}
				pos = end;
			} while (end != newlineEnd && pos != text.length());
			if (out != null) {
				out[lineIndex] = text.substring(start, pos);
			}
			lineIndex++;
		} while (pos < text.length());
		return lineIndex;
	}

	public final void keyUp() {
		dirty = true;
		// Offsets stay between 0 and scrollLimit.
		if (scrollOffset <= 0) {
			return;
		}
		scrollOffset--;
	}
}

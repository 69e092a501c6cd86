/*
 * Draws text from glyph sheet images, or with the device font when useSystemFont is set. load
 * reads, for each page, a PNG and a metrics resource listing characters and widths. drawString and
 * stringWidth2 uppercase the text, look up each character in the pages in order, and advance by
 * its width plus spacing.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BitmapFont {
	public static boolean useSystemFont = false;
	private int[][] charX;
	private byte[][] charWidths;
	private int spaceWidth = 0;
	private Image[] pages;
	private String[] charSets;
	private int spacing = 0;

	private BitmapFont() {
	}

	public final void drawString(Graphics graphics, String text, int x, int y,
			int anchor) {
		if (useSystemFont) {
			try {
				graphics.drawString(text, x, y, anchor);
				return;
			} catch (Exception e) {
				return;
			}
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// Anchor bits 1 and 8 shift x left by half or all of the text width; bits 64 and 32 shift
		// y up by half or all of the height.
		if ((anchor & 1) == 1) {
			x -= stringWidth2(text) >> 1;
		}
		if ((anchor & 8) == 8) {
			x -= stringWidth2(text);
		}
		if ((anchor & 64) == 64) {
			y -= getHeight2() >> 1;
		}
		if ((anchor & 32) == 32) {
			y -= getHeight2();
		}
		int found = -1;
		int penX = x;
		String upper = text.toUpperCase();
		// Characters found in no page are logged and do not move the pen, matching stringWidth2.
		for (int ci = 0; ci < upper.length(); ci++) {
			if (upper.charAt(ci) != ' ') {
				int sheet = 0;
				while (sheet < charSets.length) {
					if ((found = charSets[sheet].indexOf(upper.charAt(ci))) == -1) {
						sheet++;
						continue;
					}
					// Clip to the glyph's cell and draw the sheet shifted to it.
					graphics.setClip(penX, y, charWidths[sheet][found],
							pages[sheet].getHeight());
					graphics.drawImage(pages[sheet],
							penX - charX[sheet][found], y, 20);
					// Restoring the caller's clip matters, or later glyphs and drawing would stay
					// confined to this cell.
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					penX += charWidths[sheet][found] + spacing;
					break;
				}
				if (found == -1) {
					System.out.println(new StringBuffer().append("Not_found: ")
							.append(upper.charAt(ci)).toString());
				}
			} else {
				// Spaces advance by the widest glyph width seen during load.
				penX += spaceWidth;
			}
		}
	}

	public final int getHeight2() {
		if (useSystemFont) {
			return Font.getDefaultFont().getHeight();
		}
		return pages[0].getHeight();
	}

	public static BitmapFont load(MIDlet midlet, String path, int spacing,
			int count) {
		BitmapFont font;
		(font = new BitmapFont()).spacing = spacing;
		if (!useSystemFont) {
			try {
				font.charSets = new String[count];
				font.pages = new Image[count];
				font.charX = new int[count][];
				font.charWidths = new byte[count][];
				for (int page = 0; page < count; page++) {
					font.pages[page] = Image.createImage(new StringBuffer()
							.append(path).append("_").append(page)
							.append(".png").toString());
					StringBuffer buffer = new StringBuffer();
					DataInputStream stream = new DataInputStream(midlet
							.getClass().getResourceAsStream(
									new StringBuffer().append(path).append("_")
											.append(page).toString()));
					// If reading fails, the error is swallowed and this page's character set stays
					// null.
					try {
						// Metrics layout: a signed count byte, then for each character a UTF
						// string and a width byte.
						byte charCount = stream.readByte();
						font.charX[page] = new int[charCount + 1];
						font.charWidths[page] = new byte[charCount + 1];
						for (int ch = 0; ch < charCount; ch++) {
							buffer.append(stream.readUTF());
							font.charWidths[page][ch] = stream.readByte();
							if (font.spaceWidth < font.charWidths[page][ch]) {
								font.spaceWidth = font.charWidths[page][ch];
							}
							// charX is a running sum of widths, so widths 5 and 3 give offsets 0,
							// 5 and 8.
							font.charX[page][ch + 1] = font.charX[page][ch]
									+ font.charWidths[page][ch];
						}
						stream.close();
						font.charSets[page] = buffer.toString();
					} catch (Exception e) {
					}
				}
				return font;
			} catch (Exception e) {
				// The font is discarded only if the page array was never created.
				if (font.pages == null) {
					font = null;
				}
			}
		}
		// With the system font on, a font with no pages is returned.
		return font;
	}

	public final int stringWidth2(String text) {
		if (useSystemFont) {
			return Font.getDefaultFont().stringWidth(text);
		}
		int width = 0;
		String upper = text.toUpperCase();
		for (int ci = 0; ci < upper.length(); ci++) {
			if (upper.charAt(ci) != ' ') {
				for (int sheet = 0; sheet < charSets.length; sheet++) {
					int found;
					if ((found = charSets[sheet].indexOf(upper.charAt(ci))) != -1) {
						width += charWidths[sheet][found] + spacing;
						break;
					}
				}
			} else {
				width += spaceWidth;
			}
		}
		return width;
	}
}

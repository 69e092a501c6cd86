/*
 * Full-screen canvas base whose paint defers to an overridable paintContent hook; refresh repaints
 * synchronously, and openUrl returns false if the platform request throws.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {

	public BaseCanvas() {
		setFullScreenMode(true);
	}

	public void paintContent(Graphics graphics) {
	}

	public void paint(Graphics graphics) {
		paintContent(graphics);
	}

	public static boolean openUrl(String url) {
		boolean opened = false;
		try {
			opened = Main.instance.platformRequest(url);
		} catch (Exception e) {
		}
		return opened;
	}

	public final void refresh() {
		repaint();
		serviceRepaints();
	}
}

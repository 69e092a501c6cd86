/*
 * MIDlet entry point: the constructor builds one game canvas and publishes itself in a static
 * field, startApp shows that canvas and sets the run flags, pauseApp sets the pause flag and
 * pauses the game, and quit saves settings before ending.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {

	GameCanvas gameCanvas;
	public static Main instance;

	public Main() {
		instance = this;
		gameCanvas = new GameCanvas();
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	protected void pauseApp() {
		GameCanvas.paused = true;
		gameCanvas.pauseGame();
	}

	public final void quit() {
		GameData.saveSettings();
		try {
			destroyApp(true);
		} catch (MIDletStateChangeException e) {
		}
		notifyDestroyed();
	}

	protected void startApp() throws MIDletStateChangeException {
		GameCanvas.paused = false;
		GameCanvas.running = true;
		// On resume the canvas is usually already current, so it is only set when another screen
		// is shown.
		if (Display.getDisplay(this).getCurrent() != gameCanvas)
			Display.getDisplay(this).setCurrent(gameCanvas);
	}
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	//khai bao doi tuong
	GameScreen screen;
	Display display;
	volatile Thread thread;
	public GameMIDlet() {
		super();
		display = Display.getDisplay(this);
		screen = new GameScreen(this, display);
		thread = new Thread(this); 
		thread.start();
	}

	public void startApp() {
		display.setCurrent(screen );
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		thread = null;
	}
	public void quit() {
		destroyApp(true);
		notifyDestroyed();
		
	}

	/**
	 * Repaints about every 100 ms until destroyApp clears thread, and an exception only skips
	 * that one repaint.
	 */
	public void run() {
		while (thread != null) {
			try {
				Thread.sleep(100);
				screen.repaint();	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}

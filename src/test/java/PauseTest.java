/*
 * Expects soft key -7 to pause into scene 104, where paint returns before any update, so enemies
 * stop. -6 resumes play, and -7 pressed while paused quits the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends Harness {
	@Test
	public void softKeysPauseResumeAndQuit() throws InterruptedException {
		press(-7);
		waitFor(() -> screen.scene == 104, 5);
		int y = GameScreen.enemies[0].posY;
		Thread.sleep(500);
		assertEquals(y, GameScreen.enemies[0].posY);
		press(-6);
		assertEquals(100, screen.scene);
		waitFor(() -> GameScreen.enemies[0].posY != y, 10);
		press(-7);
		waitFor(() -> screen.scene == 104, 5);
		press(-7);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != screen.midlet, 10);
	}
}

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;

/**
 * Starts the real GameMIDlet headless in MicroEmulator, once a JVM (surefire forks one a test
 * class), and runs test steps on the emulator's event thread, between two ticks.
 */
public class Harness {
	static GameScreen screen;

	@BeforeClass
	public static void startGame() throws InterruptedException {
		if (screen != null)
			return;
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
		waitFor(() -> GameScreen.hero != null, 50);
		screen = GameScreen.hero.world;
	}

	static void on(Runnable step) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(screen.midlet).callSerially(() -> {
			step.run();
			done.countDown();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/** Waits up to about ticks ticks of 100 ms for condition. */
	static void waitFor(BooleanSupplier condition, int ticks) throws InterruptedException {
		for (int i = 0; i < ticks * 2 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Starts level as a new game does, with its enemies held in place (speed 0), and waits for
	 * the hero to come to rest on the floor.
	 */
	static void start(int level) throws InterruptedException {
		on(() -> {
			GameScreen.level = level;
			screen.keys = 0;
			screen.startLevel();
			for (Actor enemy : GameScreen.enemies)
				enemy.speed = 0;
		});
		waitFor(() -> GameScreen.hero.posY == 191, 40);
	}

	static void press(int key) throws InterruptedException {
		on(() -> screen.keyPressed(key));
	}

	static void release() throws InterruptedException {
		on(() -> screen.keyReleased(0));
	}

	/** Puts the hero's feet 4 px into a balloon of enemy's, as when it comes down on it. */
	static void stompOn(Actor enemy) throws InterruptedException {
		on(() -> {
			for (Animator balloon : enemy.balloons)
				if (balloon != null) {
					GameScreen.hero.posX = balloon.x;
					GameScreen.hero.posY = balloon.y - 12;
					return;
				}
		});
	}
}

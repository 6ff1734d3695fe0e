import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Harness {
	@Test
	public void startsLevelZeroWithNoSaveAndTicks() throws InterruptedException {
		assertFalse(SaveData.loadSlot(1));
		assertEquals(0, GameScreen.level);
		assertEquals(100, screen.scene);
		assertEquals(14, GameScreen.tileMap.length);
		assertTrue(GameScreen.enemies.length > 0);
		// the hero falls from its spawn point and comes to rest on the floor
		waitFor(() -> GameScreen.hero.posY == 191, 40);
		int timer = GameScreen.stateTimer;
		waitFor(() -> GameScreen.stateTimer < timer - 3, 10);
		assertEquals(191, GameScreen.hero.posY);
	}
}

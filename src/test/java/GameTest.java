/*
 * Drives the running game through Harness: each test resets a level with start, changes state on
 * the event thread with on, and sends keys with press and release. It then polls with waitFor
 * until the game's own ticks reach the expected state. The MIDlet and GameScreen statics are
 * shared by every test in the class, so each test calls start first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.IdentityHashMap;

import org.junit.Test;

public class GameTest extends Harness {
	@Test
	public void arrowKeysTurnWalkAndFlap() throws InterruptedException {
		start(0);
		// Taken after start, with the hero resting at y 191. The test expects -4 to move it right,
		// -3 back left past x, and -1 to lift it above 181.
		int x = GameScreen.hero.posX;
		press(-4);
		waitFor(() -> GameScreen.hero.posX > x + 10, 20);
		press(-3);
		waitFor(() -> GameScreen.hero.posX < x, 30);
		press(-1);
		waitFor(() -> GameScreen.hero.posY < 181, 20);
		release();
	}

	@Test
	public void stompPopsABalloonForTwenty() throws InterruptedException {
		start(0);
		// Cleared so that the 20 asserted below comes from this stomp alone.
		on(() -> GameScreen.score = 0);
		Actor enemy = GameScreen.enemies[0];
		stompOn(enemy);
		waitFor(() -> enemy.lives == 1, 5);
		assertEquals(20, GameScreen.score);
		assertTrue(GameScreen.hero.flashCount < 3);
	}

	@Test
	public void clearingALevelSavesItAndKeyStartsTheNext() throws InterruptedException {
		start(0);
		for (Actor enemy : GameScreen.enemies) {
			// With one life left, a single stomp kills each enemy.
			on(() -> enemy.lives = 1);
			stompOn(enemy);
			waitFor(() -> enemy.dead, 5);
		}
		// each falls, lies down and leaves play; then the level is clear
		waitFor(() -> screen.scene == 112, 60);
		// Reaching scene 112 raises level from 0 to 1 and saves it to slot 1, so zeroing
		// SaveData.level and reloading slot 1 must give 1 back.
		assertEquals(1, GameScreen.level);
		SaveData.level = 0;
		assertTrue(SaveData.loadSlot(1));
		assertEquals(1, SaveData.level);
		// a first save into slot 3 fills slots 2 and 3 before it
		SaveData.saveSlot(3);
		SaveData.level = 0;
		assertTrue(SaveData.loadSlot(3));
		assertEquals(1, SaveData.level);
		// In scene 112 any key calls startLevel, here for level 1. The tile map's width is the
		// file's character count divided by 14.
		press(-5);
		assertEquals(100, screen.scene);
		assertEquals(26, GameScreen.tileMap[0].length);
	}

	@Test
	public void deathsFreezeWithReadyThenGameOver() throws InterruptedException {
		start(0);
		// Credits drop to 1, and the first six cells of the bottom row become type 2, which a
		// level file writes as '^'.
		on(() -> {
			GameScreen.credits = 1;
			for (int col = 0; col < 6; col++)
				GameScreen.tileMap[13][col] = 2 << 24;
		});
		waitFor(() -> screen.playState == 7, 30);
		assertEquals(0, GameScreen.credits);
		int y = GameScreen.hero.spawnY;
		// In playState 7 paint skips hero.update, so the hero stays at its spawn y.
		Thread.sleep(500);
		assertEquals(y, GameScreen.hero.posY);
		waitFor(() -> screen.playState == 0, 90);
		// When stateTimer reaches zero, it reloads savedStateTimer and play resumes. A tick or two
		// may pass before this check.
		assertTrue(Math.abs(GameScreen.stateTimer - GameScreen.savedStateTimer) <= 2);
		// back from the spawn point onto the spark: the last credit goes
		waitFor(() -> screen.scene == 110, 60);
		// In scene 110 any key sets score to 0 and credits to 2, reloads level from SaveData and
		// restarts.
		press(-5);
		assertEquals(100, screen.scene);
		assertEquals(2, GameScreen.credits);
	}

	@Test
	public void powerUpsRiseAndApply() throws InterruptedException {
		start(0);
		// The next play tick counts this down to 0 and spawns a Bouncer.
		on(() -> GameScreen.stateTimer = 1);
		waitFor(() -> GameScreen.powerUp != null, 5);
		// A power-up whose bottom edge is above the screen top is dropped on the following tick.
		on(() -> GameScreen.powerUp.y = -GameScreen.powerUp.height - 1);
		waitFor(() -> GameScreen.powerUp == null, 5);
		putPowerUp(1, 9);
		// Form 9's body is set 27 and draws from image slot 10.
		waitFor(() -> GameScreen.hero.kind == 27, 5);
		assertNotNull(GameScreen.actorImages[10]);
		on(() -> GameScreen.score = 0);
		putPowerUp(2, 2);
		waitFor(() -> GameScreen.score == 40, 5);
		putPowerUp(2, 3);
		waitFor(() -> GameScreen.hero.lives == 2, 5);
	}

	static void putPowerUp(int kind, int value) throws InterruptedException {
		on(() -> {
			GameScreen.powerUp = new Bouncer(kind, value);
			// Subtracting the camera turns the hero's world position into the screen coordinates
			// the Bouncer is checked in.
			GameScreen.powerUp.x = GameScreen.hero.posX - GameScreen.cameraX;
			GameScreen.powerUp.y = GameScreen.hero.posY - GameScreen.cameraY;
		});
	}

	@Test
	public void tripGemScoresAndFarFloorClears() throws InterruptedException {
		// Every level above 12 reads /l13.txt.
		start(13);
		int[] gem = (int[]) screen.gems.elementAt(0);
		int gems = screen.gems.size();
		on(() -> {
			GameScreen.score = 0;
			GameScreen.hero.posX = gem[0];
			GameScreen.hero.posY = gem[1];
		});
		waitFor(() -> screen.gems.size() == gems - 1, 5);
		assertEquals(50, GameScreen.score);
		// The collected gem's cell is reset to type 0.
		assertEquals(0, GameScreen.tileMap[gem[1] / 16][gem[0] / 16]);
		on(() -> {
			GameScreen.cameraX = 900;
			GameScreen.hero.posX = 1000;
			GameScreen.hero.posY = 160;
		});
		waitFor(() -> screen.scene == 112, 40);
		assertEquals(14, GameScreen.level);
	}

	@Test
	public void form7EnemyFiresAgainAfterRecharge() throws InterruptedException {
		start(6);
		Actor enemy = GameScreen.enemies[0];
		on(() -> {
			enemy.posX = GameScreen.hero.posX + 40;
			enemy.posY = GameScreen.hero.posY;
			enemy.setState(Actor.STATE_STAND);
		});
		// Keyed by identity, so the map counts distinct projectile objects; two means the enemy
		// fired a second time.
		IdentityHashMap<Walker, Walker> shots = new IdentityHashMap<Walker, Walker>();
		waitFor(() -> {
			if (enemy.projectile != null)
				shots.put(enemy.projectile, enemy.projectile);
			return shots.size() > 1;
		}, 40);
	}

	@Test
	public void heroUnderSolidTopRowMovesSideways() throws InterruptedException {
		start(0);
		on(() -> {
			for (int col = 0; col < GameScreen.tileMap[0].length; col++)
				GameScreen.tileMap[0][col] = 1 << 24;
			GameScreen.hero.posY = 100;
		});
		int x = GameScreen.hero.posX;
		press(-4);
		waitFor(() -> GameScreen.hero.posX > x + 10, 10);
		release();
	}
}

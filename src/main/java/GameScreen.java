import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//## THONG TIN
/**
* Class GameScreen: the canvas. Each paint is one tick of the current scene: 100 play, 104 pause,
* 110 game over, 112 level clear.
*/
public class GameScreen extends Canvas {
	static int level, score, credits, stateTimer, savedStateTimer, gameMode;
	static int cameraX, cameraY, screenWidth, screenHeight;
	static boolean savedFlag;
	static int[][] tileMap;//tile type in the top byte
	static Actor hero;
	static Actor[] enemies;
	static Bouncer powerUp;
	/**
	 * A frame table is [set][anim][frame] = parts of {module, dx, dy}; a module is
	 * {imageSlot, srcX, srcY, w, h}.
	 */
	static short[][] modules, effectFrames, hudModules;
	static short[][][][] frames, effectAnims, hudFrames;
	static Image[] actorImages = new Image[11], effectImage = new Image[1], hudImages = new Image[1];
	static String[] imageFiles = new String[27];
	static final int[] TILE_COLOURS = {0x99ccff, 0x996633, 0xffcc00, 0x3366ff, 0x66cc66};
	static Random rand = new Random();
	
	Vector gems = new Vector();//int[]{x, y}
	int playState;
	int keys;
	byte scene;
	GameMIDlet midlet;
	
	public GameScreen(GameMIDlet midlet, Display display) {
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Module s belongs to set s: sets 3s to 3s+2 are form s's body and balloons, set 30 the
		// projectile. Form s<9 uses image slot s, form 9 slot 10, the projectile slot 9.
		modules = new short[31][];
		for (int s = 0; s < 30; s++) {
			short size = (short) (s % 3 == 0 ? 16 : 8);
			modules[s] = new short[] {(short) (s < 27 ? s / 3 : 10), 0, 0, size, size};
		}
		modules[30] = new short[] {9, 0, 0, 16, 8};
		frames = table(modules, 15, 4, 3, 0);
		effectFrames = new short[3][];
		effectAnims = table(effectFrames, 1, 10, 1, 16);
		hudModules = new short[4][];
		hudFrames = table(hudModules, 1, 11, 1, 8);
		
		imageFiles[0] = "/effect.png";
		imageFiles[1] = "/hud.png";
		for (int i = 0; i < actorImages.length; i++)
			imageFiles[16 + i] = "/actor" + i + ".png";
		effectImage[0] = loadImage(imageFiles[0]);
		hudImages[0] = loadImage(imageFiles[1]);
		actorImages[0] = loadImage(imageFiles[16]);
		actorImages[9] = loadImage(imageFiles[25]);
		
		SaveData.loadSlot(1);
		level = SaveData.level;
		credits = 2;
		startLevel();
	}
	
	/**
	 * A frame table of mods.length sets, anims animations and count frames, each frame parts
	 * copies of module s at 0,0. A module left null becomes a size x size one from image slot 0.
	 */
	static short[][][][] table(short[][] mods, int anims, int count, int parts, int size) {
		short[][][][] t = new short[mods.length][anims][count][3 * parts];
		for (int s = 0; s < mods.length; s++) {
			if (mods[s] == null)
				mods[s] = new short[] {0, 0, 0, (short) size, (short) size};
			for (int a = 0; a < anims; a++)
				for (int f = 0; f < count; f++)
					for (int p = 0; p < parts; p++)
						t[s][a][f][3 * p] = (short) s;
		}
		return t;
	}
	
	static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	//0..n inclusive
	static int random(int n) {
		return rand.nextInt(n + 1);
	}
	
	static void drawFrame(Graphics g, Image[] images, int x, int y, int set, int anim, int frame, short[][] modules, short[][][][] frames) {
		short[] parts = frames[set][anim][frame];
		for (int p = 0; p < parts.length; p += 3) {
			short[] m = modules[parts[p]];
			g.drawRegion(images[m[0]], m[1], m[2], m[3], m[4], Sprite.TRANS_NONE, x + parts[p + 1], y + parts[p + 2], Graphics.TOP | Graphics.LEFT);
		}
	}
	
	void startLevel() {
		hero = new Actor(this);
		hero.makePlayer();
		hero.setStage(0, true);
		restartLevel(0);
		setScene((byte) 100);
	}
	
	/**
	 * Reads the level's file, 14 rows: . empty, # wall, ^ spark, ~ water, = ledge, * gem, H the
	 * hero, 1..9 an enemy of that form. Every level above 12 reads /l13.txt.
	 */
	void restartLevel(int state) {
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = getClass().getResourceAsStream("/l" + (level < 13 ? level : 13) + ".txt");
			for (int c = in.read(); c != -1; c = in.read())
				if (c > ' ')
					text.append((char) c);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tileMap = new int[14][text.length() / 14];
		gems.removeAllElements();
		Vector found = new Vector();
		int heroX = 0, heroY = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int x = i % tileMap[0].length * 16, y = i / tileMap[0].length * 16;
			tileMap[y / 16][x / 16] = (c == '*' ? 4 : Math.max(0, ".#^~=".indexOf(c))) << 24;
			if (c == '*')
				gems.addElement(new int[] {x, y});
			if (c == 'H') {
				heroX = x;
				heroY = y;
			}
			if (c >= '1' && c <= '9') {
				Actor enemy = new Actor(this);
				enemy.setStage(c - '0', true);
				enemy.spawnAt(x, y);
				int slot = c == '9' ? 10 : c - '0';
				if (actorImages[slot] == null)
					actorImages[slot] = loadImage(imageFiles[16 + slot]);
				found.addElement(enemy);
			}
		}
		enemies = new Actor[found.size()];
		found.copyInto(enemies);
		cameraX = 0;
		cameraY = 0;
		hero.spawnAt(heroX, heroY);
		powerUp = null;
		stateTimer = 100;
		playState = state;
	}
	
	void setScene(byte scene) {
		this.scene = scene;
		if (scene == 112) {
			level++;
			SaveData.level = level;
			SaveData.saveSlot(1);
		}
	}
	
	//## one tick
	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (scene != 100) {
			g.setColor(0xffffff);
			g.drawString(scene == 104 ? "PAUSE" : scene == 110 ? "GAME OVER" : "LEVEL CLEAR", screenWidth / 2, screenHeight / 2 - 20, Graphics.TOP | Graphics.HCENTER);
			g.drawString("SCORE " + score, screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		if (playState == 0) {
			hero.update(keys);
			for (int i = 0; i < enemies.length; i++)
				enemies[i].updateEnemy();
			// a death in hero.update has just set playState 7 and stateTimer 80: leave them
			if (level <= 12 && playState == 0 && --stateTimer == 0) {
				int kind = 1 + random(1);
				powerUp = new Bouncer(kind, random(kind == 1 ? 9 : 3));
				stateTimer = 100;
			}
			if (powerUp != null && powerUp.y + powerUp.height < 0)
				powerUp = null;
		} else if (playState == 7) {
			if (credits < 0)
				setScene((byte) 110);
			else if (--stateTimer == 0) {
				stateTimer = savedStateTimer;
				playState = 0;
			}
		}
		
		for (int row = 0; row < tileMap.length; row++)
			for (int col = cameraX / 16; col < tileMap[0].length && col * 16 < cameraX + screenWidth; col++) {
				g.setColor(TILE_COLOURS[tileMap[row][col] >> 24]);
				g.fillRect(col * 16 - cameraX, row * 16 - cameraY, 16, 16);
			}
		g.setColor(0x663300);
		if (level % 4 == 1 || level > 12) {
			short[] boxes = Actor.hitBoxes[level / 4 > 3 ? 3 : level / 4];
			for (int j = 0; j < boxes.length; j += 4)
				g.fillRect(boxes[j] - cameraX, boxes[j + 1] - cameraY, boxes[j + 2], boxes[j + 3]);
		}
		g.setColor(0xff00ff);
		for (int i = 0; i < gems.size(); i++) {
			int[] gem = (int[]) gems.elementAt(i);
			g.fillRect(gem[0] - cameraX, gem[1] - cameraY, 15, 15);
		}
		for (int i = 0; i < enemies.length; i++)
			enemies[i].render(g);
		hero.render(g);
		if (powerUp != null)
			powerUp.draw(g);
		g.setColor(0xffffff);
		g.drawString("SCORE " + score + "  x" + credits + "  L" + level, 2, 2, Graphics.TOP | Graphics.LEFT);
		if (playState == 7)
			g.drawString("READY", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
	}
	
	protected void keyPressed(int code) {
		keys = code;
		if (scene == 104 && (code == -6 || code == -5))
			setScene((byte) 100);
		else if (scene == 104 && code == -7)
			midlet.quit();
		else if (scene == 110) {
			score = 0;
			credits = 2;
			level = SaveData.level;
			startLevel();
		} else if (scene == 112)
			startLevel();
	}
	
	protected void keyReleased(int code) {
		keys = 0;
	}
}

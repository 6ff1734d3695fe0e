import javax.microedition.lcdui.Graphics;

//## THONG TIN
/**
* Class Walker: chay hoat canh 30, moi frame di chuyen 16px theo huong
*/
public class Walker {
	int x, y;
	byte frame, direction;
	/**
	 * These are columns 3 and 4 of frame 0 of animation 30, direction 0. They are static and
	 * shared, and draw overwrites width.
	 */
	static int width = GameScreen.modules[GameScreen.frames[30][0][0][0]][3];
	static int height = GameScreen.modules[GameScreen.frames[30][0][0][0]][4];
	boolean finished;
	
	public Walker(int x, int y, byte direction) {
		this.x = x;
		this.y = y;
		this.direction = direction;
	}
	
	//## Ham ve Walker
	public void draw(Graphics g) {
		GameScreen.drawFrame(g, GameScreen.actorImages, x - GameScreen.cameraX, y - GameScreen.cameraY, 30, direction, frame, GameScreen.modules, GameScreen.frames);
		frame++;
		// frame stops on the last frame and sets finished, while x keeps moving 16px per draw.
		if (frame > GameScreen.frames[30][direction].length - 1) {
			frame = (byte) (GameScreen.frames[30][direction].length - 1);
			finished = true;
		}
		
		if (direction == 0) x -= 16;
		else x += 16;
		
		width = GameScreen.modules[GameScreen.frames[30][direction][frame][0]][3];
	}
}

/*
 * Holds one actor's position and animation state, and draws it through GameScreen.drawFrame offset
 * by the camera. While playing, each draw call advances one frame and stops on the last one,
 * setting finished.
 */
import javax.microedition.lcdui.Graphics;

//thong tin animator
public class Animator {

	int x, y;
	byte frame, animation;
	boolean playing, finished;
	byte direction = 1;
	public Animator() {
	}
	
	//ham ve hoat canh
	public void draw(Graphics g) {
		if (playing) {
			frame++;
			if (frame > GameScreen.frames[animation][direction].length - 1) {
				frame = (byte) (GameScreen.frames[animation][direction].length - 1);
				finished = true;
			}
		}
		
		GameScreen.drawFrame(g, GameScreen.actorImages, x - GameScreen.cameraX, y - GameScreen.cameraY, animation, direction, frame, GameScreen.modules, GameScreen.frames);
		
	}
	public void setAnimation(byte animation){
		this.animation = animation;
	}
	
	//ham thiet lap vi tri
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}

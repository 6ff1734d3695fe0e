import javax.microedition.lcdui.Graphics;

//## THONG TIN
/**
* Class Bouncer
*/
public class Bouncer {
	int x = GameScreen.screenWidth / 2;
	int y = GameScreen.screenHeight - 2;
	byte frame;
	byte kind;
	short width, height;
	byte speed = 2;
	
	public Bouncer(int kind, int fr) {
		frame = (byte) fr;
		this.kind = (byte) kind;
		// Size is taken once from the starting frame's columns 3 and 4.
		width = GameScreen.effectFrames[GameScreen.effectAnims[this.kind][0][frame][0]][3];
		height = GameScreen.effectFrames[GameScreen.effectAnims[this.kind][0][frame][0]][4];
	}
	
	//## Ham ve Bouncer
	public void draw(Graphics g) {
		GameScreen.drawFrame(g, GameScreen.effectImage, x, y, kind, 0, frame, GameScreen.effectFrames, GameScreen.effectAnims);
		//di len 2px, lac qua lai trong khoang +-8px quanh giua
		y -= 2;
		x += speed;
		// Direction flips only after x leaves the center ±8 band. At speed 2, x swings from
		// center-10 to center+10.
		if (x < GameScreen.screenWidth / 2 - 8 || x > GameScreen.screenWidth / 2 + 8) speed *= -1;
	}
}

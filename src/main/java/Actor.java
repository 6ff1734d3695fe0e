/*
 * Runs one side-scrolling actor per tick, either the key-driven hero or a self-moving enemy,
 * against the tile map in GameScreen.tileMap, the fixed obstacle boxes used in some levels, and
 * the other actors. Each live tick follows the same chain: checkStomp, resolveCollisions,
 * moveStep, then drawSlots so the balloons follow the new position; the hero also runs collect.
 * Each actor tests its own balloons against the feet of the others, so a stomp is scored by the
 * actor that loses the balloon. Melee swings and shots go through checkHitBy and damage instead. A
 * dying actor falls and plays its death poses, after which the hero respawns at spawnX/spawnY and
 * an enemy is parked at x -40 for checkAllDead. Camera, score, credits, the hero and the enemy
 * list are shared through GameScreen statics.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One actor, either the hero or an enemy. Enemies run through updateEnemy each tick, and the
 * hero runs through update with the key code. Its balloons are stacked above the head, and each
 * lost life pops one of them.
 */
public class Actor
{
	/**
	 * These values also index animation rows in GameScreen.frames[kind], but setState maps several
	 * states to another row; for example STATE_CLIMB plays the STATE_GRAB row and STATE_DEAD plays
	 * STATE_TURN. STATE_STAND and STATE_WALK are the left and right movement poses, because
	 * setState sets facing to 0 and 1 for them.
	 */
	public static final byte STATE_STAND=0;//<---LEFT FACING
	public static final byte STATE_WALK=1;
	public static final byte STATE_JUMP=2;
	public static final byte STATE_HIT=3;
	public static final byte STATE_FALL=4;
	public static final byte STATE_DIE=5;
	
	public static final byte STATE_CLIMB=6;//<---LEFT FACING
	public static final byte STATE_SLIDE=7;
	public static final byte STATE_CROUCH=8;//<---LEFT FACING
	public static final byte STATE_SWIM=9;
	
	public static final byte STATE_SHOOT=10;//<---LEFT FACING
	public static final byte STATE_DUCK=11;
	public static final byte STATE_TURN=12;//<---LEFT FACING
	public static final byte STATE_GRAB=13;
	public static final byte STATE_STUN=14;
	public static final byte STATE_DEAD=15;
	
	final GameScreen world;
	
	public final byte width=3*16;
	private boolean player;
	
	/**
	 * Pixels per tick for both horizontal and vertical steps, and also the look-ahead margin in
	 * the tile probes; setStage sets it to 2 or 4.
	 */
	public byte speed=2;
	public final byte maxSlots=4;
	/**
	 * Matches the number of balloons the actor should carry; each pop or hit takes one, and
	 * reaching 0 starts the death sequence.
	 */
	public byte lives=2;
	/**
	 * Caps lives when an extra-life bonus is collected; the balloons array keeps the length 4 it
	 * gets from this initial value even after setStage lowers slotLimit.
	 */
	public byte slotLimit=4;
	
	/**
	 * Stage rules test kind/3, and fillSlots takes the hero's balloon sprites from set kind+1 and
	 * an enemy's from kind+2.
	 */
	byte kind=0;//sprite set index, three per stage
	byte frame=0;
	/**
	 * The animation row actually drawn, which may differ from state; frame indexes into
	 * GameScreen.frames[kind][anim].
	 */
	byte anim=STATE_STAND;
	private byte state=STATE_WALK;
	
	public int posX;
	public int posY;
	
	/**
	 * For the hero, update skips key handling while this is set and clears it after two ticks;
	 * together with dead it drives the death branch.
	 */
	private boolean airborne;
	private byte facing=1;//0 left, 1 right
	/**
	 * True means moveStep moves up by speed each tick, false means it falls; bounceTimer counts
	 * key-free ticks to end a rise.
	 */
	private boolean bouncing;
	private byte bounceTimer;
	
	/**
	 * Body size from computeOffsets; most collision tests stretch it upward, starting at
	 * posY-boxHeight/2-footOffset.
	 */
	int boxWidth;
	int boxHeight;
	private int balloonWidth;
	private int balloonHeight;
	
	/**
	 * Set while the death fall and animations play; update and updateEnemy then skip normal
	 * movement, and most checks ignore this actor.
	 */
	public boolean dead;
	/**
	 * Captured in spawnAt and restored by update when the hero respawns.
	 */
	int spawnX;
	int camStartX;
	int spawnY;
	int camStartY;
	
	/**
	 * range is how far ahead checkAttackOn looks for a target; reach is the width of the melee
	 * strike area tested in checkHitBy.
	 */
	short range;
	byte reach;
	/**
	 * A null entry is an empty slot; render clears a slot only after its pop animation has
	 * finished.
	 */
	Animator[] balloons=new Animator[slotLimit];
	
	/**
	 * sideOffset widens the horizontal wall probes and footOffset stretches the body box
	 * vertically; setStage reads both from sprite module sizes.
	 */
	short sideOffset;
	short footOffset;
	
	/**
	 * At most one shot per actor; a new shot replaces the old one, and update or a hit in
	 * checkHitBy clears it.
	 */
	Walker projectile;
	/**
	 * Starting at 10 means a new actor can be hit at once.
	 */
	byte cooldown=10;
	short popupScore;
	/**
	 * Starts at 5 so no score popup shows until a score resets it to 0.
	 */
	byte flashCount=5;
	/**
	 * probeAhead and moveStep pick row level/4, capped at 3, and use it only when level%4==1 or
	 * level>12. Level 5 uses row 1, whose first obstacle sits at x 48, y 160 and is 32 by 10.
	 */
	static short[][]hitBoxes={{96,144,64,10},
			{48,160, 32,10, 128,96,32,10, 272,96,32,10, 352,160, 32,10},
			{64,128, 32,10, 288,80,32,10, 432,112,64,10, 592,176, 32,10},
			{ 64, 176, 32, 10, 976, 128, 32, 10 }};//x, y, w, h per obstacle
	
	/**
	 * Counts ticks in the airborne branch of update; at 2 airborne is cleared.
	 */
	byte landCount;
	
	
	/**
	 * Last tile types probed; moveStep reads them right after probeAhead, and the death code
	 * reuses wallHit for the tile under the feet.
	 */
	byte wallHit;
	byte ceilHit;
	/**
	 * awake gates the hero's animation and motion; walking gates horizontal motion for every
	 * actor; blocked is set by probeAhead when an obstacle box is ahead.
	 */
	boolean awake=true;
	boolean walking=true;
	boolean swingDone=true;
	boolean blocked;
	/**
	 * Only stage 7 uses this: a shot needs it at 10, and it climbs back one per tick after a shot
	 * sets it to 0.
	 */
	byte rechargeTimer=10;
	public Actor(GameScreen world)
	{
		this.world=world;
		
	}
	/**
	 * The hero starts asleep and not walking, so it stands still until a direction key sets awake
	 * and walking.
	 */
	public void makePlayer()
	{
		player=true;
		
		awake=false;
		walking=false;
		
	}
	/**
	 * Adds up to slots new balloons into empty slots in index order and leaves the filled ones
	 * alone. With slots 0 and 2 filled, fillSlots(2) fills 1 and 3; a request larger than the free
	 * slots is cut short.
	 */
	public void fillSlots(int slots)
	{
		for(int i=0;slots>0 && i<balloons.length;i++)
		{
				if(balloons[i]==null)
				{
					balloons[i]=new Animator();
					slots-=1;
					if(player)
						balloons[i].setAnimation((byte)(kind+1));
					else balloons[i].setAnimation((byte)(kind+2));
				}
		}
	}
	/**
	 * Counts enemies from index 0 that sit at x -40, where updateEnemy parks a finished enemy. The
	 * count stops at the first enemy still in play, so it reaches the array length only when every
	 * enemy is parked, and then scene 112 is set. Only levels up to 12 are checked.
	 */
	public void checkAllDead()
	{
		if(GameScreen.level<=12)
		{
			int live=0;
			while(live<GameScreen.enemies.length)
			if(GameScreen.enemies[live].posX==-40)
				live++;
			else break;
			if(live==GameScreen.enemies.length)
				world.setScene((byte)112);
		}
	}
	public void update(int keys)
	{
		// Drops a spent shot, so render stops drawing it and the enemies' checkHitBy no longer
		// treats it as live.
		if(projectile!=null && projectile.finished)
			projectile=null;
		
		checkAllDead();
		
		// While cooldown is below 10, checkStomp and checkHitBy ignore hits. Setting JUMP or
		// HIT resets it to 0, which gives 10 ticks of grace.
		if(cooldown<10)
		cooldown++;
		if(rechargeTimer<10 && kind/3==7) rechargeTimer++;
		
		// Each enemy is tested both as a target of this actor's attack and as a source of hits on
		// it; the loop stops as soon as the hero dies.
		for(int i=0;GameScreen.enemies!=null && i<GameScreen.enemies.length && !dead;i++)
		{
			checkAttackOn(GameScreen.enemies[i]);
			checkHitBy(GameScreen.enemies[i]);
		}
		
		// While airborne is set, movement still runs but key input is ignored.
		if(airborne)
		{	if(!dead)
		{
			checkStomp();
			resolveCollisions();
			moveStep();
			collect();
			drawSlots();
			// Set on one tick, landCount becomes 1 and then 2 on the next, so keys are ignored for
			// two ticks.
			landCount++;
			if(landCount>1 && !dead)
			{
				airborne=false;
				landCount=0;
			}
			
			return;
		}
		else//dying: play the death animation, then respawn
		{
		// The death animation advances one frame per tick.
		frame++;
		
		// Probes the row just below the feet at points 2 and 14 px into a 16-px strip centred on
		// the body; the second probe runs only when the first reads 0 or 3.
		wallHit=tileAt((posX+(boxWidth-16)/2+2)/16,(posY+boxHeight+speed+footOffset)/16);
		if(state==STATE_CROUCH || state==STATE_SWIM)
		{
			if(wallHit==3 || wallHit==0)
				wallHit=tileAt((posX+(boxWidth-16)/2+14)/16, (posY+boxHeight+speed+footOffset)/16);
			if(wallHit==0)//still in the air, keep falling
			{
			// Falls 8 px per tick; the camera follows once the hero is within 64 px of the bottom
			// edge and at least 64 px of map remain below.
			posY+=8;
			if(GameScreen.screenHeight-(posY-GameScreen.cameraY)<64 && GameScreen.tileMap.length*16-posY>=64)
				GameScreen.cameraY+=8;
			}
		}
		if(frame>GameScreen.frames[kind][anim].length-1)//end
		{
			frame=(byte)(GameScreen.frames[kind][anim].length-1);//stops in last frame
			
			// After the fall animation, once a floor is found, a type 3 tile gives STATE_DEAD and
			// any other floor gives STATE_SHOOT or STATE_DUCK.
			if(state==STATE_CROUCH || state==STATE_SWIM)
			{
				if(wallHit==0)
					return;
				if(state==STATE_CROUCH)
				{
					if(wallHit==3)
						setState(STATE_DEAD);
					else setState(STATE_SHOOT);
				}
				if(state==STATE_SWIM)
				{
					if(wallHit==3)
						setState(STATE_DEAD);
					else setState(STATE_DUCK);
				}
				// Snaps onto the floor row. With posY 100, boxHeight 20, speed 2 and footOffset 0:
				// 122/16 is 7, so posY becomes 112-20-0 = 92.
				posY=((posY+boxHeight+speed+footOffset)/16)*16-boxHeight-footOffset/2;
				if((GameScreen.level%4==1 || GameScreen.level>12) && state==STATE_DEAD)
					posY+=6;
				return;
			}
			// The rising animation is over, so the hero is put back on the floor alive and moving
			// upward, without spending a credit.
			if(state==STATE_CLIMB||state==STATE_SLIDE)
			{
				posY=((posY+boxHeight+speed+footOffset)/16)*16-boxHeight-1-footOffset;
				setState(STATE_STUN);
				
				drawSlots();
				airborne=false;
				dead=false;
				bouncing=true;
				landCount=0;
				return;
			}
			// Only stage 2 with lives left gets up here; damage and stomps zero lives first, so
			// those deaths go on to respawn.
			if (kind / 3 == 2 && lives > 0)//set rising animations
			 {
				if (facing == 0)
					setState(STATE_CLIMB);
				else setState(STATE_SLIDE);
				return;
			 }
			
			//do not respawn while someone stands on the spawn point
			for(int i=0;GameScreen.level<13 && i<GameScreen.enemies.length;i++)
				if(overlaps(spawnX, spawnY-boxHeight/2-footOffset, boxWidth, boxHeight+boxHeight/2, GameScreen.enemies[i].posX, GameScreen.enemies[i].posY-GameScreen.enemies[i].boxHeight/2-GameScreen.enemies[i].footOffset, GameScreen.enemies[i].boxWidth, GameScreen.enemies[i].boxHeight+GameScreen.enemies[i].boxHeight/2+GameScreen.enemies[i].footOffset*2)) return;
			// Each respawn costs a credit. In levels 13 and up the level restarts, and a negative
			// credit count switches to scene 110.
			GameScreen.credits-=1;
			if(GameScreen.level>=13)
			{
				world.restartLevel(0);
				if(GameScreen.credits<0)
				{
					world.setScene((byte)110);
					return;
				}
			}
			else
			{
				// In lower levels the game enters playState 7 for 80 ticks, keeping the running
				// stateTimer so it can be restored.
				world.playState=7;
				GameScreen.savedStateTimer=GameScreen.stateTimer;
				GameScreen.stateTimer=80;
			}
			posX=spawnX;
			posY=spawnY;
			GameScreen.cameraX=camStartX;
			GameScreen.cameraY=camStartY;
			
			landCount=0;
			// Zero cooldown gives the respawned hero 10 ticks in which hits are ignored.
			cooldown=0;
			facing=1;
			
			// Emptied first because fillSlots only fills null slots; old balloons would otherwise
			// stay in place of the fresh set.
			for(int i=0;i<balloons.length; i++)
			{
				if(balloons[i]!=null)
					balloons[i]=null;
			}
			
			// Restores the current stage's lives, speed and balloons; resize is false, so the box
			// sizes stay as they were.
			setStage(kind/3,false);
			
			// STUN picks the standing or walking animation from the previous state and clears
			// walking.
			setState(STATE_STUN);
			// Moves the new balloons to the spawn point.
			drawSlots();
			
			dead=false;
			bouncing=false;
			airborne=false;
			}
		}
		}
		else
		{
			if(keys==0)
			{
				// bounceTimer advances only on key-free ticks, so holding any key keeps a rise
				// going; after release the rise ends once the counter passes 4.
				if(bouncing && ++bounceTimer>4)
				{
					bounceTimer=0;
					bouncing=false;
				}
				checkStomp();
				resolveCollisions();
				moveStep();
				collect();
				drawSlots();
				return;
			}
			// Left and right also wake the hero and enable walking; up only starts a rise; the
			// diagonals do both. Codes not listed still run the physics below.
			switch (keys)
			{
			   case -7://soft key
				world.setScene((byte)104);
				   break;
			   case -4://right
			   case Canvas.KEY_NUM6:
				   setState(STATE_WALK);
				   awake=true;
				   walking=true;
				   break;
			   case -3://left
			   case Canvas.KEY_NUM4:
				   setState(STATE_STAND);
				   awake=true;
				   walking=true;
				   break;
			   case -1://up
			   case Canvas.KEY_NUM2:
				   bouncing=true;
				   awake=true;
				   break;
			   case Canvas.KEY_NUM1://up-left
				   setState(STATE_STAND);
				   bouncing=true;
				   awake=true;
				   walking=true;
				   break;
			   case Canvas.KEY_NUM3://up-right
				   setState(STATE_WALK);
				   bouncing=true;
				   awake=true;
				   walking=true;
				   break;
			   default:
				   break;
			}
			
			checkStomp();
			
			resolveCollisions();
			moveStep();
			collect();
			drawSlots();
		}
	}
	
	public void render(Graphics buff)
	{
		// Balloons are drawn only while alive with lives left; a popped balloon keeps its slot
		// until its animation finishes.
		if(!dead && lives>0 && GameScreen.level<=12)
			for(int i=0;i<balloons.length;i++)
		if(balloons[i]!=null)
		{
			balloons[i].draw(buff);
			if(balloons[i].finished)
				balloons[i]=null;
		}
		
		if(projectile!=null && !dead)
			projectile.draw(buff);
		
		// World coordinates become screen coordinates by subtracting the camera.
		GameScreen.drawFrame(buff,GameScreen.actorImages,posX-GameScreen.cameraX,posY-GameScreen.cameraY,kind,anim,frame,GameScreen.modules,GameScreen.frames);
		
		// Popup shown for three frames after flashCount is reset to 0. Frame 10 is drawn first,
		// then the tens and ones digits of popupScore. popupScore must stay below 100; a value of 20
		// draws 2 and 0.
		if(flashCount<3)//score popup above the actor
		{
			GameScreen.drawFrame(buff, GameScreen.hudImages, posX-GameScreen.cameraX-8, posY-GameScreen.cameraY-20, 3, 0, 10, GameScreen.hudModules, GameScreen.hudFrames);
			
			GameScreen.drawFrame(buff, GameScreen.hudImages, posX-GameScreen.cameraX, posY-GameScreen.cameraY-20, 3, 0, popupScore/10, GameScreen.hudModules, GameScreen.hudFrames);
			GameScreen.drawFrame(buff, GameScreen.hudImages, posX-GameScreen.cameraX+8, posY-GameScreen.cameraY-20, 3, 0, popupScore%10, GameScreen.hudModules, GameScreen.hudFrames);
			
			flashCount++;
		}
	}
	
	/**
	 * A new state resets frame to 0 and picks the animation row. Repeating the current state keeps
	 * the animation running and only refreshes facing and the balloon directions.
	 */
	public void setState(byte newState)
	{
		if(state!=newState)
		{
			frame=0;
			switch(newState)
			{
				case STATE_STAND:
					anim=STATE_STAND;
					// Balloons copy facing so that drawSlots mirrors their placement.
					facing=0;
					for(int i=0;i<balloons.length;i++)
					{
						if(balloons[i]!=null)
							balloons[i].direction=facing;
					}
					if(!swingDone) swingDone=true;
				break;
				case STATE_WALK:
					anim=STATE_WALK;
					facing=1;
					for(int i=0;i<balloons.length;i++)
					{
						if(balloons[i]!=null)
							balloons[i].direction=facing;
					}
					if(!swingDone) swingDone=true;
				break;
				case STATE_JUMP:
					anim=STATE_JUMP;
					// JUMP and HIT are the hurt reactions; a zero cooldown gives 10 ticks in which
					// checkStomp and checkHitBy ignore further hits.
					cooldown=0;
				break;
				case STATE_HIT:
					anim=STATE_HIT;
					cooldown=0;
				break;
				case STATE_FALL:
					anim=STATE_FALL;
				break;
				case STATE_DIE:
					anim=STATE_DIE;
				break;
				case STATE_SWIM:
					// The hero's death poses set airborne so update routes it into its death
					// branch.
					if(player) airborne=true;
					anim=STATE_SWIM;
				break;
				case STATE_CROUCH:
					if(player) airborne=true;
					anim=STATE_CROUCH;
				break;
				case STATE_DUCK:
					anim=STATE_DUCK;
				break;
				case STATE_SHOOT:
					anim=STATE_SHOOT;
				break;
				case STATE_CLIMB:
					anim=STATE_GRAB;
				break;
				case STATE_SLIDE:
					anim=STATE_STUN;
				break;
				case STATE_TURN:
					anim=STATE_GRAB;
					// swingDone false marks an active melee swing. The first victim in
					// checkHitBy sets it back to true, so one swing hits once.
					swingDone=false;
				break;
				case STATE_DEAD:
					anim=STATE_TURN;
				break;
				case STATE_GRAB:
					anim=STATE_STUN;
					swingDone=false;
				break;
				case STATE_STUN:
					// state still holds the previous value here. The left-facing family gives the
					// STAND row with facing 0, and every other state gives the WALK row with
					// facing 1.
					if(state==STATE_STAND ||state==STATE_CLIMB ||state==STATE_JUMP || state==STATE_TURN)
					{
						anim=STATE_STAND;
						facing=0;
					}
					else if(state==STATE_WALK ||state==STATE_SLIDE||state==STATE_HIT ||state==STATE_GRAB)
					{
						anim=STATE_WALK;
						facing=1;
					}
					else
					{
						anim=STATE_WALK;
						facing=1;
					}
					for(int i=0;i<balloons.length;i++)
					{
						if(balloons[i]!=null)
							balloons[i].direction=facing;
					}
					// Stops horizontal motion until a direction key sets walking again.
					walking=false;
				break;
				default:
				break;
			}
			state=newState;
		}
		else
		{
			if(newState==STATE_STAND)
				facing=0;
			if(newState==STATE_WALK)
				facing=1;
			for(int i=0;i<balloons.length;i++)
			{
				if(balloons[i]!=null)
					balloons[i].direction=facing;
			}
		}
	}
	
	/**
	 * Separates overlapping live actors: this actor turns round, steps speed px the new way, and
	 * rises or falls depending on which of the two is higher.
	 */
	public void resolveCollisions()
	{
		if(dead)
			return;
		
		if(!player && !GameScreen.hero.dead && 
				overlaps(posX, posY-boxHeight/2-footOffset, boxWidth, boxHeight+footOffset*2+boxHeight/2,
				GameScreen.hero.posX, GameScreen.hero.posY-GameScreen.hero.boxHeight/2-GameScreen.hero.footOffset, GameScreen.hero.boxWidth, GameScreen.hero.boxHeight+GameScreen.hero.footOffset*2+GameScreen.hero.boxHeight/2))
		{
			if(facing==0)
			{
				facing=1;
				posX+=speed;
			}
			else
			{
				facing=0;
				posX-=speed;
			}
			
			// y grows downward, so the lower actor keeps falling and the upper one rises, pulling
			// them apart vertically.
			if(posY>=GameScreen.hero.posY)
				bouncing=false;
			else bouncing=true;
		}
		
		// The hero tests every enemy; an enemy skips only itself.
		for(int i=0;GameScreen.enemies!=null && i<GameScreen.enemies.length;i++)
		{
			if(player || GameScreen.enemies[i]!=this)
			{
				if(GameScreen.enemies[i]!=null && !GameScreen.enemies[i].dead &&
						overlaps(posX, posY-boxHeight/2-footOffset, boxWidth, boxHeight+footOffset*2+boxHeight/2,
								GameScreen.enemies[i].posX, GameScreen.enemies[i].posY-GameScreen.enemies[i].boxHeight/2-GameScreen.enemies[i].footOffset, GameScreen.enemies[i].boxWidth, GameScreen.enemies[i].boxHeight+GameScreen.enemies[i].footOffset*2+GameScreen.enemies[i].boxHeight/2))
				{
					if(facing==0)
					{
						facing=1;
						posX+=speed;
					}
					else
					{
						facing=0;
						posX-=speed;
					}
					if(posY>=GameScreen.enemies[i].posY)
						bouncing=false;
					else bouncing=true;
				}
			}
		}
	}
	
	/**
	 * Edges are inclusive, so boxes that only touch count as overlapping: x 0 width 10 against x2
	 * 10 gives true.
	 */
	public boolean overlaps(int x,int y,int width, int height, int x2,int y2,int width2, int height2)
	{
		return x<=x2+width2 && x2<=x+width
			&& y<=y2+height2 && y2<=y+height;
	}

	/**
	 * Out-of-range columns and rows are clamped, so probes beyond the map read the edge tiles;
	 * column -1 reads column 0.
	 */
	public byte tileAt(int atCol, int atRow)
	{
		if(atCol<0)
			atCol=0;
		if(atCol>GameScreen.tileMap[0].length-1)
			atCol=GameScreen.tileMap[0].length-1;
		
		if(atRow<0)
			atRow=0;
		if(atRow>GameScreen.tileMap.length-1)
			atRow=GameScreen.tileMap.length-1;
		
		//tile type is kept in the top byte
		return (byte)((GameScreen.tileMap[atRow][atCol]>>24)&0xff);
		
	}
	
	/**
	 * In the first part an enemy checks its balloons against the hero's feet; in the second part
	 * any actor checks its balloons against the other enemies' feet.
	 */
	public void checkStomp()
	{
		if(!player && !GameScreen.hero.dead)
		{
			// During its hurt grace an enemy cannot be stomped.
			if(cooldown<10)
				return;
			for(int i=0;i<balloons.length;i++)
			{
			// Uses the hero's lower body, from posY down through footOffset, against each balloon.
			if(balloons[i]!=null && overlaps(GameScreen.hero.posX,GameScreen.hero.posY,GameScreen.hero.boxWidth,
				GameScreen.hero.boxHeight+GameScreen.hero.footOffset,
					balloons[i].x, balloons[i].y, balloonWidth, balloonHeight))
			{
				// The stomper bounces up and turns round while the stomped actor is pushed down,
				// so a single touch does not repeat every tick.
				GameScreen.hero.bouncing=true;
				GameScreen.hero.posY-=speed;
				posY+=speed;
				bouncing=false;
				if(GameScreen.hero.facing==0)
					GameScreen.hero.facing=1;
				else GameScreen.hero.facing=0;
				// An enemy still in its hurt pose loses nothing, and the return skips the rest of
				// the method for this tick.
				if(state!=STATE_JUMP && state!=STATE_HIT)
				{
					balloons[i].playing=true;
					
					lives-=1;
					// Each enemy balloon popped scores 20 for the hero.
					GameScreen.hero.popupScore=20;
					GameScreen.hero.flashCount=0;
					GameScreen.score+=GameScreen.hero.popupScore;
					if(lives>0)
					{
						// The hurt pose follows the current row: left rows STAND or GRAB give
						// JUMP, right rows WALK or STUN give HIT, and moveStep later returns them
						// to STAND or WALK.
						if(anim==STATE_STAND || anim==STATE_GRAB)
							setState(STATE_JUMP);
						if(anim==STATE_WALK || anim==STATE_STUN)
							setState(STATE_HIT);
					}
					else
					{
						lives=0;
						
						dead=true;
						if(facing==0)
							setState(STATE_CROUCH);
						else setState(STATE_SWIM);
					}
					break;
				}
				else return;
			}
			}
		}
		// Only the hero loses a life from this part; when an enemy lands on another enemy's
		// balloons, both are just pushed apart.
		for(int i=0;GameScreen.enemies!=null && i<GameScreen.enemies.length;i++)
		{
			if(player || GameScreen.enemies[i]!=this)
			{
				if(GameScreen.enemies[i]!=null && !GameScreen.enemies[i].dead)
				{
					for(int j=0;j<balloons.length;j++)
					{
						if(balloons[j]!=null && overlaps(GameScreen.enemies[i].posX,GameScreen.enemies[i].posY,GameScreen.enemies[i].boxWidth,
								GameScreen.enemies[i].boxHeight+GameScreen.enemies[i].footOffset,
									balloons[j].x, balloons[j].y, balloonWidth, balloonHeight))
							{
								GameScreen.enemies[i].bouncing=true;
								GameScreen.enemies[i].posY-=speed;
								posY+=speed;
								bouncing=false;
								if(GameScreen.enemies[i].facing==0)
									GameScreen.enemies[i].facing=1;
								else GameScreen.enemies[i].facing=0;
								if(player)
								{
								if(state!=STATE_JUMP && state!=STATE_HIT)
								{
								// Hero grace check; the return ends the whole method.
								if(cooldown<10)
									return;
								balloons[j].playing=true;
								
								lives-=1;
								if(lives>0)
								{
									if(anim==STATE_STAND || anim==STATE_GRAB)
										setState(STATE_JUMP);
									if(anim==STATE_WALK || anim==STATE_STUN)
										setState(STATE_HIT);
								} 
								else
								{
									dead=true;
									if(facing==0)
										setState(STATE_CROUCH);
									else setState(STATE_SWIM);
									
									lives=0;
								}
								// Leaves only this enemy's balloon loop, so the following enemies
								// are still checked.
								break;
								}
								else return;
							}
						}
					}
				}
			}
		}
	}
	
	
	private int abs(int a)
	{
		if(a<0)
			a=-a;
		return a;
	}
	
	
	/**
	 * Only stages 7, 8 and 9 attack, and stage 7 also needs a full rechargeTimer. The target must
	 * be ahead within range and within boxHeight vertically. With range 52, posX 200, d.posX 130
	 * and d.boxWidth 20, the gap is 200-150 = 50, so the attack starts.
	 */
	public void checkAttackOn(Actor d)
	{
		if(!(kind/3==9 || kind/3==8 || (kind/3==7 && rechargeTimer>=10) ))
		return;
		
		switch(anim)
		{
			case STATE_STAND://left
				if(posX>=d.posX+d.boxWidth
					&& posX-(d.posX+d.boxWidth)<=range && abs(posY-d.posY)<=boxHeight)
				{
				// TURN strikes left and GRAB strikes right; their rows are not STAND or WALK, so
				// no new attack starts until moveStep ends the animation.
				setState(STATE_TURN);
				if(kind/3==7)
				{
					// Stage 7 fires a Walker from its front edge instead and must wait 10 ticks
					// before the next shot.
					projectile=new Walker(posX-Walker.width,posY-boxHeight/2+Walker.height,(byte)0);
					rechargeTimer=0;
				}
				}
			break;
			
			case STATE_WALK://right
				if(d.posX>=posX+boxWidth
					&& d.posX-(posX+boxWidth)<=range && abs(posY-d.posY)<=boxHeight)
				{
				setState(STATE_GRAB);
				if(kind/3==7)
				{
					projectile=new Walker(posX+boxWidth,posY-boxHeight/2+Walker.height,(byte)1);
					rechargeTimer=0;
				}
				}
			break;
			default:
			break;
		}
	}
	
	
	/**
	 * Applies d's shot or melee swing to this actor.
	 */
	public void checkHitBy(Actor d)
	{
		if(cooldown<10)
			return;
		
		// Kind 0 and stage 6 are never hurt this way.
		if(kind==0 || kind/3==6)
			return;
		
		// While d has a shot in flight, its melee swing is not tested.
		if(d.projectile!=null)
		{
			// The hit area runs from the shot's x across the distance back to the shooter,
			// Walker.height tall, so it covers the whole path of the shot.
			if(overlaps(d.projectile.x,d.projectile.y,
					abs(d.posX+d.projectile.direction*boxWidth-d.projectile.x),Walker.height,
					posX, posY-boxHeight/2-footOffset, boxWidth,boxHeight+boxHeight/2+footOffset*2))
			{
				// Removing the shot on contact means it hits only once.
				d.projectile=null;
				damage(this);
				
				if(d==GameScreen.hero)
				{
					GameScreen.hero.popupScore=20;
					GameScreen.hero.flashCount=0;
					GameScreen.score+=GameScreen.hero.popupScore;
				}
			}	
		}
		else if((d.kind/3==8 || d.kind/3==9) && !d.swingDone && (
			(d.state==STATE_TURN && overlaps(posX,posY-boxHeight/2-footOffset,boxWidth,boxHeight+boxHeight/2+footOffset*2,
					d.posX-d.reach,d.posY,d.reach,d.boxHeight))
				||
				(d.state==STATE_GRAB && overlaps(posX,posY-boxHeight/2-footOffset,boxWidth,boxHeight+boxHeight/2+footOffset*2,
						d.posX+d.boxWidth,d.posY,d.reach,d.boxHeight))
			))
			{	d.swingDone=true;
				damage(this);
				if(d==GameScreen.hero)
				{
					GameScreen.hero.popupScore=20;
					GameScreen.hero.flashCount=0;
					GameScreen.score+=GameScreen.hero.popupScore;
				}
			}
	}
	
	/**
	 * The parameters are x offsets for the balloon probe, the body probe, the extra body width, the
	 * wall probe, the balloon-ahead probe and the ceiling probe. The method sets blocked, ceilHit and
	 * wallHit for moveStep.
	 */
	public void probeAhead(int balloonDx,int bodyDx, int extraWidth, int wallDx, int aheadDx, int ceilDx)
	{
		// Cleared on each call, so it reflects only this probe.
		blocked=false;
			if(GameScreen.level%4==1 || GameScreen.level>12)
			{
			// Level 9 uses row 2; any level from 16 up uses row 3.
			int set=GameScreen.level/4>3?3:GameScreen.level/4;
			for(int j=0;j<hitBoxes[set].length;j+=4)
			{
			// Balloons are shifted by balloonDx and widened by speed, which tests where they would
			// be after the step.
			if(lives>0)
				for(int i=0;i<balloons.length;i++)
			{
				if(balloons[i]!=null && 
			overlaps(balloons[i].x+balloonDx,balloons[i].y,
						balloonWidth+speed,balloonHeight,
						hitBoxes[set][j],hitBoxes[set][j+1],hitBoxes[set][j+2],hitBoxes[set][j+3]))
					{blocked=true;break;}
			}
			if(overlaps(posX+bodyDx,posY-boxHeight/2-footOffset,
				boxWidth+extraWidth,boxHeight+boxHeight/2+footOffset*2,
				hitBoxes[set][j],hitBoxes[set][j+1],hitBoxes[set][j+2],hitBoxes[set][j+3]))
			{blocked=true;break;}
			}
		}
			// Tile probes for balloons in non-obstacle levels and in 13 and up. A hit on any type
			// other than 0 or 4 returns before the body probes, leaving ceilHit for moveStep.
			if((GameScreen.level%4!=1 || GameScreen.level>12) && lives>0)
			{
		for(int i=0;i<balloons.length;i++)
		if(balloons[i]!=null)
		{
			ceilHit=tileAt((balloons[i].x+balloonDx+aheadDx)/16,balloons[i].y/16);
			if(ceilHit==3 || ceilHit==0)
				ceilHit=tileAt((balloons[i].x+balloonDx+aheadDx)/16, (balloons[i].y+balloonHeight)/16);
			if(ceilHit>0 && ceilHit!=4)
				return;
		}
		}
		
		// Head probe, then the wall probe at posY and the feet; each second probe runs only when
		// the first reads 0 or 3.
		ceilHit=tileAt((posX+ceilDx)/16, (posY-boxHeight/2-footOffset)/16);
		if(ceilHit==3 || ceilHit==0)
			ceilHit=tileAt((posX+ceilDx)/16,posY/16);
				
			
		wallHit=tileAt((posX+wallDx)/16, posY/16);
		if(wallHit==3 || wallHit==0)
			wallHit=tileAt((posX+wallDx)/16,(posY+boxHeight+footOffset)/16);
	}
	
	public void moveStep()
	{
		if(dead)
			return;
		
		// The hero animates only while awake; enemies always do.
		if((awake && player) || !player)
		{
			frame++;
			if(frame>GameScreen.frames[kind][anim].length-1)
			{
				frame=0;
				// The end of any animation ends a swing, and the strike and hurt poses revert to
				// the matching movement pose.
				if(!swingDone)
					swingDone=true;
				if(state==STATE_TURN || state==STATE_JUMP)
					setState(STATE_STAND);
				if(state==STATE_GRAB || state==STATE_HIT)
					setState(STATE_WALK);
			}
		}
		
		if(awake && facing==0 && walking)
		{	probeAhead(-speed, -(sideOffset+speed), 0, -sideOffset, 0, -speed);
			// Tile rules here: 0 and 4 let the actor pass; 1 or an obstacle turns it round; 2
			// kills the hero; 3 stops the step without turning.
			if((wallHit!=0 && wallHit!=4) || (ceilHit!=0 && ceilHit!=4) || blocked)
			{
				if(wallHit==1 || ceilHit==1 || blocked)
				{
					facing=1;
					// Marking the hero airborne locks out keys for two ticks after a bump.
					if(player && !airborne)
					airborne=true;
				}
				if((wallHit==2 || ceilHit==2) && player)
				{
					setState(STATE_CROUCH);
					dead=true;
					return;
				}
			}
			else if(GameScreen.level<13)
			{
				posX-=speed;
				// When GameScreen.random(100) is below 10, an enemy turns to face right.
				if(!player && GameScreen.random(100)<10)
					setState(STATE_WALK);
			}
			else if(posX-GameScreen.cameraX>speed)
				posX-=speed;
			if(posX<0)
			{
				posX=0;
				facing=1;
				if(player && !airborne)
				airborne=true;
			}
		}
		else if(awake && facing==1 && walking)
		{	probeAhead(speed, speed+1, sideOffset, sideOffset+boxWidth, balloonWidth, speed+boxWidth);
			if((wallHit!=0 && wallHit!=4) || (ceilHit!=0 && ceilHit!=4) || blocked)
			{
				if(wallHit==1 || ceilHit==1 || blocked)
				{
					facing=0;
					if(player && !airborne)
					airborne=true;
				}
				if((wallHit==2 || ceilHit==2) && player)
				{
					setState(STATE_SWIM);
					dead=true;
					return;
				}
			}
			else if(GameScreen.level<13)
			{
				posX+=speed;
				if(!player && GameScreen.random(100)<10)
					setState(STATE_STAND);
			}
			else if(posX-GameScreen.cameraX<GameScreen.screenWidth-boxWidth-speed)
				posX+=speed;
			// With a 40-column map, speed 2 and boxWidth 20, posX is capped at 640-2-20 = 618.
			if(posX>GameScreen.tileMap[0].length*16-speed-boxWidth)
			{
				posX=GameScreen.tileMap[0].length*16-speed-boxWidth;
				facing=0;
				if(player && !airborne)
				airborne=true;
			}
		}
		if(player && GameScreen.level<13)
		{
		// The camera scrolls by speed when the hero is within 48 px of the left edge or 64 px of
		// the right edge, as far as the map allows.
		if(posX-GameScreen.cameraX<=48 && GameScreen.cameraX>=speed)
			GameScreen.cameraX-=speed;
		if(GameScreen.screenWidth-(posX-GameScreen.cameraX)<64 && GameScreen.tileMap[0].length*16-GameScreen.cameraX>=GameScreen.screenWidth+speed)
			GameScreen.cameraX+=speed;
		}
		
		
		// While rising, obstacle boxes or tiles above the balloons or head end the rise; a hit
		// that stops it also locks the hero's keys for two ticks.
		if(bouncing)
		{
			//test collision above the head
			
			if(GameScreen.level%4==1 || GameScreen.level>12)
			{
				int set=GameScreen.level/4>3?3:GameScreen.level/4;
			for(int j=0;j<hitBoxes[set].length;j+=4)
			{
			if(lives>0)
				for(int i=0;i<balloons.length;i++)
			{
				if(balloons[i]!=null && 
			overlaps(balloons[i].x,balloons[i].y,
						balloonWidth,balloonHeight,
						hitBoxes[set][j],hitBoxes[set][j+1],hitBoxes[set][j+2],hitBoxes[set][j+3]))
					{bouncing=false;bounceTimer=0;
					 if(player && !airborne)
							airborne=true;return;}
			}
			if(facing==0)
			{
				if(overlaps(posX-sideOffset,posY-boxHeight/2-footOffset,
						boxWidth+sideOffset,speed,
						hitBoxes[set][j],hitBoxes[set][j+1],hitBoxes[set][j+2],hitBoxes[set][j+3]))
						{bouncing=false;bounceTimer=0;
						 if(player && !airborne)
							airborne=true;return;}
			}
			else
			{
				if(overlaps(posX,posY-boxHeight/2-footOffset,
						boxWidth+sideOffset,speed,
						hitBoxes[set][j],hitBoxes[set][j+1],hitBoxes[set][j+2],hitBoxes[set][j+3]))
						{bouncing=false;bounceTimer=0;
						 if(player && !airborne)
							airborne=true;return;}
			}
			}
		}
		if(GameScreen.level%4!=1 || GameScreen.level>12)
		{
		if(lives>0)
		for(int i=0;i<balloons.length;i++)
		if(balloons[i]!=null)
		{
			// Probes speed px above each balloon and stops at the first non-empty tile; type 4
			// does not stop the rise.
			wallHit=tileAt(balloons[i].x/16, (balloons[i].y-speed)/16);
			if(wallHit==3 || wallHit==0)
				wallHit=tileAt((balloons[i].x+balloonWidth)/16,(balloons[i].y-speed)/16);
			if(wallHit>0)
				break;
		}
			if(wallHit>0 && wallHit!=4)//hit ceiling
				{bouncing=false;bounceTimer=0;
				 if(player && !airborne)
						airborne=true;return;}
			if(facing==0)
			{
			wallHit=tileAt((posX-sideOffset)/16, (posY-speed-boxHeight/2)/16);
			if(wallHit==3 || wallHit==0)
				wallHit=tileAt((posX+boxWidth+sideOffset)/16, (posY-speed-boxHeight/2)/16);
			}
			else
			{
			wallHit=tileAt(posX/16, (posY-speed-boxHeight/2)/16);
			if(wallHit==3 || wallHit==0)
				wallHit=tileAt((posX+boxWidth+sideOffset)/16, (posY-speed-boxHeight/2)/16);
			}
			if(wallHit>0 && wallHit!=4)
				{
				// A type 2 tile above kills the hero or enemy, always in the CROUCH pose.
				if(wallHit==2)
				{
					setState(STATE_CROUCH);
					dead=true;
					return;
				}
				bouncing=false;
				bounceTimer=0;
				if(player && !airborne)
					airborne=true;
				return;
				}
		}
			posY-=speed;
			// Clamps the top so the stretched body box stays inside row 0.
			if(posY<boxHeight/2+speed+footOffset/2)
			{
				posY=boxHeight/2+speed+footOffset/2;
				bouncing=false;
			}
		}
		else
		{
			//test collision below the feet
			if(facing==1)
			{
			// Falling: probes below the feet, testing the right point first when facing right and
			// the left point first otherwise.
			wallHit=tileAt((posX+(boxWidth-16)/2+2)/16, (posY+boxHeight+speed+footOffset)/16);
			if(wallHit==3 || wallHit==0)
				wallHit=tileAt((posX+(boxWidth-16)/2+14)/16, (posY+boxHeight+speed+footOffset)/16);
			}
			else
			{
			wallHit=tileAt((posX+(boxWidth-16)/2+14)/16, (posY+boxHeight+speed+footOffset)/16);
			if(wallHit==3 || wallHit==0)
				wallHit=tileAt((posX+(boxWidth-16)/2+2)/16,(posY+boxHeight+speed+footOffset)/16);
			}
			// Enemies rebound off any floor and snap just above it, so they keep bobbing up and
			// down.
			if(wallHit>0 && !player)
				{
				bouncing=true;
				posY=((posY+boxHeight+speed+footOffset)/16)*16-boxHeight-1-footOffset;
				return;
				}
			if(wallHit>0 && player)
			{
			if(wallHit==3)
			{
				// A type 3 floor kills the hero in ordinary levels.
				if(GameScreen.level%4!=1 && GameScreen.level<=12)
				{
				if(facing==0)
					setState(STATE_CROUCH);
				else setState(STATE_SWIM);
				dead=true;
				return;
				}
				
				// In obstacle levels and from level 13, the hero re-probes 6 px higher, dies only
				// if both points read 3, and otherwise sinks by speed.
				wallHit=tileAt((posX+(boxWidth-16)/2+2)/16, (posY+boxHeight+speed+footOffset-6)/16);
				if(wallHit==3 || wallHit==0)
					ceilHit=tileAt((posX+(boxWidth-16)/2+14)/16, (posY+boxHeight+speed+footOffset-6)/16);
				
				if(wallHit==3 && ceilHit==3)
				{
					if(facing==0)
						setState(STATE_CROUCH);
					else setState(STATE_SWIM);
					dead=true;
					return;
				}
				
				posY+=speed;
				if(GameScreen.screenHeight-(posY-GameScreen.cameraY)<64 && GameScreen.tileMap.length*16-GameScreen.cameraY>=GameScreen.screenHeight+speed)
				GameScreen.cameraY+=speed;
				if(posY-GameScreen.cameraY<48 && GameScreen.cameraY>=speed)
					GameScreen.cameraY-=speed;
			}
			if(wallHit==2)
				{
				if(facing==0)
					setState(STATE_CROUCH);
				else setState(STATE_SWIM);
				dead=true;
				return;
				}
			// Types 1 and 4 are floors to land on; the snap leaves 1 px above the tile row.
			if(wallHit==1 || wallHit==4)
			{	
				posY=((posY+boxHeight+speed+footOffset)/16)*16-boxHeight-1-footOffset;
				if(GameScreen.screenHeight-(posY-GameScreen.cameraY)<64 && GameScreen.tileMap.length*16-GameScreen.cameraY>=GameScreen.screenHeight+speed)
				GameScreen.cameraY+=speed;
				if(posY-GameScreen.cameraY<48 && GameScreen.cameraY>=speed)
					GameScreen.cameraY-=speed;
				
				// In gameMode 0 a landing puts the hero to sleep in a standing pose until the next
				// key, with kind 0 showing frame 3.
				if(GameScreen.gameMode==0)
				{
					setState(STATE_STUN);
					
					if(player && kind==0)
						frame=3;
					
					awake=false;
				}
				// hitBoxes[3][4] is 976, the x of the second obstacle in row 3; passing it in
				// levels 13 and up sets scene 112.
				if(GameScreen.level>12 && posX>hitBoxes[3][4])
				{
					world.setScene((byte)112);
					return;
				}
				}
			// Any non-empty tile under the hero ends the fall for this tick.
			return;
			}
			posY+=speed;
		}	
			if(player)
			{
				if(GameScreen.screenHeight-(posY-GameScreen.cameraY)<64 && GameScreen.tileMap.length*16-GameScreen.cameraY>=GameScreen.screenHeight+speed)
				GameScreen.cameraY+=speed;
				if(posY-GameScreen.cameraY<48 && GameScreen.cameraY>=speed)
					GameScreen.cameraY-=speed;
			}
	}
	
	/**
	 * Pops the highest-index balloon, so the upper row goes first, then applies the same life and
	 * pose rules as a stomp. Returns false when the actor is already dead.
	 */
	private boolean damage(Actor d)
	{
		if(!d.dead)
		{
			for(int i=d.balloons.length-1;i>=0;i--)
			{
				if(d.balloons[i]!=null)
				{
			    d.balloons[i].playing=true;
				break;
				}
			}
			
			
		    d.lives-=1;
			if(d.lives>0)
			{
				if(d.anim==STATE_STAND || d.anim==STATE_GRAB)
					d.setState(STATE_JUMP);
				if(d.anim==STATE_WALK || d.anim==STATE_STUN)
					d.setState(STATE_HIT);
			}
			else
			{
				d.lives=0;
				d.dead=true;
				
				if(d.facing==0)
					d.setState(STATE_CROUCH);
				else d.setState(STATE_SWIM);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The hero's pickups: gems and autoscroll from level 13 on, the single power-up in lower
	 * levels.
	 */
	public void collect()
	{
		if(dead)
			return;
		if(GameScreen.level>12)
		{
			// Auto-scroll moves 1 px per tick up to the map end, and the hero is pushed back
			// inside the screen by speed.
			GameScreen.cameraX+=1;//auto-scroll to the right
			if(GameScreen.cameraX>GameScreen.tileMap[0].length*16-GameScreen.screenWidth)
				GameScreen.cameraX=GameScreen.tileMap[0].length*16-GameScreen.screenWidth;
			if(posX-GameScreen.cameraX<=speed)
				posX+=speed;
			if(posX-GameScreen.cameraX>GameScreen.screenWidth-speed-boxWidth)
				posX-=speed;
			// Each gem is an int array holding x and y, picked up with a 15 by 15 box worth 50
			// points. The return after a pickup collects one gem per tick and avoids reading a
			// shifted index.
			for(int i=0;i<world.gems.size();i++)
			{
					int[]gem=(int[])world.gems.elementAt(i);
					if(overlaps(posX, posY-boxHeight/2-footOffset, boxWidth, boxHeight+boxHeight/2+footOffset*2, 
						gem[0], gem[1], 15, 15))
					{
						
						popupScore=50;
						GameScreen.score+=popupScore;
						flashCount=0;
						
						// Keeps the low 16 bits and clears the top bits that hold the tile type.
						GameScreen.tileMap[gem[1]/16][gem[0]/16]&=0xffff;//clear the gem from the map
						
						world.gems.removeElementAt(i);
						return;
					}
			}
		}
		else if(GameScreen.powerUp!=null && overlaps(GameScreen.powerUp.x, GameScreen.powerUp.y, GameScreen.powerUp.width, GameScreen.powerUp.height, 
				  posX-GameScreen.cameraX, posY-boxHeight/2-footOffset-GameScreen.cameraY, boxWidth, boxHeight+boxHeight/2+footOffset*2))
		{
			// The power-up box is in screen coordinates, so the actor's box is shifted by the
			// camera. Kind 1 changes stage and kind 2 is a bonus.
			switch(GameScreen.powerUp.kind)
			{
			case 1://change stage form
				// Emptied so that setStage's fillSlots gives the new stage a full set of balloons.
				for(int i=0;i<balloons.length;i++)
			{
				if(balloons[i]!=null)
					{
				balloons[i]=null;
					}
				
			}
				// Frame 0 exists in every sprite set, so computeOffsets can read it after kind
				// changes.
				frame=0;
				setStage(GameScreen.powerUp.frame,true);
				
				// Stage images are loaded on first use; stage 9 uses slot 10 and imageFiles[26],
				// and lower stages use imageFiles[16+stage].
				if(GameScreen.powerUp.frame==9)
				{
					if(GameScreen.actorImages[10]==null)
						GameScreen.actorImages[10]=GameScreen.loadImage(GameScreen.imageFiles[26]);
				}
				if(GameScreen.powerUp.frame<9)
				{
					if(GameScreen.actorImages[GameScreen.powerUp.frame]==null)
						GameScreen.actorImages[GameScreen.powerUp.frame]=GameScreen.loadImage(GameScreen.imageFiles[16+GameScreen.powerUp.frame]);
				}
				break;
			case 2://bonus
				switch(GameScreen.powerUp.frame)
				{
				case 0:
					
					popupScore=20;
					flashCount=0;
					GameScreen.score+=popupScore;
					break;
				case 1: popupScore=10;
						flashCount=0;
						GameScreen.score+=popupScore;
						break;
				case 2: popupScore=40;
						flashCount=0;
						GameScreen.score+=popupScore;
						break;
				// An extra life is capped at slotLimit; at the cap the bonus is consumed with no
				// new balloon.
				case 3: lives+=1;
						if(lives>slotLimit)
						{
							lives=slotLimit;
							GameScreen.powerUp=null;
							return;
						}
						fillSlots(1);
						// Every balloon, the new one included, takes its direction from the
						// current pose.
						for(int i=balloons.length-1;i>=0;i--)
						{
							if(balloons[i]!=null)
							{
								if(anim==STATE_STAND || anim==STATE_JUMP || anim==STATE_GRAB)
			                        balloons[i].direction=0;
			                    if(anim==STATE_WALK || anim==STATE_HIT || anim==STATE_STUN)
			                        balloons[i].direction=1;
							}
						}
						break;
				default:
						break;
				}
				break;
			default:
				break;
			}
			// Any touched power-up is consumed, whatever its kind.
			GameScreen.powerUp=null;
		}
	}
	
	
	/**
	 * Indices 0 and 1 form the lower row and 2 and 3 the upper row, spaced balloonWidth+2 apart
	 * and mirrored by direction. With balloonWidth 10 facing left, slot 1 sits at posX+6.
	 */
	public void drawSlots()//place the slots around the actor
	{
		// Vertically, the lower row sits at posY-balloonHeight-(boxHeight+1)/2-footOffset-4. With
		// posY 100, balloonHeight 12, boxHeight 20 and footOffset 0 that is 74, and the upper row
		// is at 100-24-10-5 = 61.
		for(int i=0;i<balloons.length;i++)
		{
			if(balloons[i]!=null)
			{
		        if(balloons[i].direction==0)
		        {
		        	if(i<2)
		        		balloons[i].setPosition(posX+i*(balloonWidth+2)-6, posY-balloonHeight-(boxHeight+1)/2-footOffset-4);
		        	else balloons[i].setPosition(posX+(i-2)*(balloonWidth+2)-2, posY-balloonHeight*2-(boxHeight+1)/2-footOffset-5);
		        }
		        else
		        {
		        	if(i<2)
				    balloons[i].setPosition(posX-i*(balloonWidth+2)+8, posY-balloonHeight-(boxHeight+1)/2-footOffset-4);
		        	else balloons[i].setPosition(posX-(i-2)*(balloonWidth+2)+4, posY-balloonHeight*2-(boxHeight+1)/2-footOffset-5);
		        }
			}
		}
	}
	
	/**
	 * Sets kind to 3*stage and loads that stage's lives, balloon cap, speed, offsets and attack
	 * values; a stage outside 0 to 9 keeps the previous values. Stage 7, for example, gets range
	 * 52, one life and speed 2.
	 */
	public void setStage(int stage, boolean resize)
	{
		kind=(byte)(3*stage);
		if(kind/3==0)
		{
			lives=2;
			slotLimit=4;
			speed=2;
			footOffset=0;
			sideOffset=0;
		}
		if(kind/3==1)
		{
			lives=1;
			slotLimit=3;
			speed=4;
			sideOffset=GameScreen.modules[GameScreen.frames[kind][0][0][3]][3];
			footOffset=0;
		}
		if(kind/3==2)
		{
			lives=2;
			speed=2;
			slotLimit=3;
			footOffset=0;
			sideOffset=0;
		}
		if(kind/3==3)
		{
			lives=2;
			slotLimit=3;
			speed=2;
			footOffset=0;
			sideOffset=0;
		}
		if(kind/3==4)
		{
			lives=2;
			slotLimit=3;
			speed=4;
			footOffset=0;
			sideOffset=0;
		}
		if(kind/3==5)
		{
			lives=3;
			slotLimit=4;
			footOffset=GameScreen.modules[GameScreen.frames[kind][0][0][3]][4];
			sideOffset=0;
			speed=2;
		}
		if(kind/3==6)
		{
			lives=2;
			slotLimit=3;
			footOffset=0;
			sideOffset=0;
			speed=2;
		}
		if(kind/3==7)
		{
			range=52;
			lives=1;
			slotLimit=2;
			footOffset=0;
			sideOffset=0;
			speed=2;
		}
		if(kind/3==8)
		{
			range=32;
			lives=2;
			slotLimit=3;
			reach=22;
			speed=4;
			footOffset=(short)(GameScreen.modules[GameScreen.frames[kind][0][0][3]][4]-1);
			sideOffset=0;
		}
		if(kind/3==9)
		{
			range=16;
			lives=1;
			slotLimit=3;
			reach=10;
			footOffset=GameScreen.modules[GameScreen.frames[kind][0][0][3]][4];
			sideOffset=GameScreen.modules[GameScreen.frames[kind][0][0][6]][3];
			speed=2;
		}
		if(resize)
			computeOffsets();
		// fillSlots fills only empty slots, which is why callers empty the array first to get
		// exactly lives balloons.
		fillSlots(lives);
		
		// Hero only: sets the movement pose matching its current direction.
		if(player)
			setState(STATE_STUN);
	}
	
	//physics
	public void computeOffsets()
	{
		// Reads the current frame's offsets and its module's size: a frame offset of 4 with a
		// module 24 wide gives 8+4+12 = 24. Balloon size comes from the first module of sprite set
		// kind+1.
		boxWidth=8+GameScreen.frames[kind][anim][frame][1]+GameScreen.modules[GameScreen.frames[kind][anim][frame][0]][3]/2;
		boxHeight=8+GameScreen.frames[kind][anim][frame][2]+GameScreen.modules[GameScreen.frames[kind][anim][frame][0]][4]/2;
		balloonWidth=GameScreen.modules[GameScreen.frames[kind+1][0][0][0]][3];
		balloonHeight=GameScreen.modules[GameScreen.frames[kind+1][0][0][0]][4];
	}
	/**
	 * Stores the spawn point, with y raised by footOffset, and for the hero places the camera and
	 * saves it for respawns.
	 */
	public void spawnAt(int x,int y)
	{
		spawnX=posX=x;
		
		spawnY=posY=y-footOffset;
		
		if(player)
		{
		// Keeps the spawn at least 64 px from the right edge. With screenWidth 176 and posX 300
		// from camera 0, cameraX becomes 300+64-176 = 188, or the map end if fewer than 4 columns
		// remain.
		if(posX-GameScreen.cameraX>GameScreen.screenWidth-64)
		{
			if(posX/16+4<=GameScreen.tileMap[0].length)
				GameScreen.cameraX=posX+64-GameScreen.screenWidth;
			else GameScreen.cameraX=GameScreen.tileMap[0].length*16-GameScreen.screenWidth;
		}
		if(posY-GameScreen.cameraY>GameScreen.screenHeight-64)
		{
			if(posY/16+5<=GameScreen.tileMap.length)
			GameScreen.cameraY=posY+64-GameScreen.screenHeight;
			else GameScreen.cameraY=GameScreen.tileMap.length*16-GameScreen.screenHeight;
		}
		camStartX=GameScreen.cameraX;
		camStartY=GameScreen.cameraY;
		}
		// From level 13 on no balloons are carried, so render draws none.
		if(GameScreen.level>12)
			lives=0;
			
		if(!player)
		{
			// An enemy starts with a facing from GameScreen.random(1) and the matching movement
			// pose.
			facing=(byte)GameScreen.random(1);
			if(facing==0)
				setState(STATE_STAND);
			else setState(STATE_WALK);
		}	
		
		drawSlots();
	}
	
	/**
	 * An enemy's tick: while dead it falls and plays the death poses, and otherwise it runs its
	 * hit checks and movement without collect.
	 */
	public void updateEnemy()
	{
		if(dead)
		{
			frame++;
			
			// Same two-point floor probe the hero uses while dying.
			wallHit=tileAt((posX+(boxWidth-16)/2+2)/16,(posY+boxHeight+speed+footOffset)/16);
			if(wallHit==3 || wallHit==0)
				wallHit=tileAt((posX+(boxWidth-16)/2+14)/16, (posY+boxHeight+speed+footOffset)/16);
			if(wallHit==0)//still in the air, keep falling
				posY+=8;
			
			if(frame>GameScreen.frames[kind][anim].length-1)
			{
				frame=(byte)(GameScreen.frames[kind][anim].length-1);
				
				if(state==STATE_CROUCH || state==STATE_SWIM)
				{
					if(wallHit==0)
						return;
					
					// The final pose here follows facing: a type 3 floor gives STATE_DEAD, any
					// other floor gives STATE_SHOOT or STATE_DUCK.
					if(facing==0)
					{
					if(wallHit==3)
						setState(STATE_DEAD);
					else setState(STATE_SHOOT);
					}
					else
					{
					if(wallHit==3)
						setState(STATE_DEAD);
					else setState(STATE_DUCK);
					}
					
					posY=((posY+boxHeight+speed+footOffset)/16)*16-boxHeight-footOffset/2;//snap to the floor
					
					if((GameScreen.level%4==1 || GameScreen.level>12) && state==STATE_DEAD)
						posY+=6;
					return;
				}
				// Once the final pose has played out, the enemy is parked at x -40 on every tick,
				// which checkAllDead counts as gone.
				if(state==STATE_SHOOT||state==STATE_DUCK||state==STATE_DEAD)
				{
					posX=-40;//removed from play
				}
			}
			return;
		}
		
		if(cooldown<10)
			cooldown++;
		if(rechargeTimer<10 && kind/3==7) rechargeTimer++;
		
		checkHitBy(GameScreen.hero);
		checkAttackOn(GameScreen.hero);
		
		checkStomp();
		resolveCollisions();
		moveStep();
		drawSlots();
		
	}
}

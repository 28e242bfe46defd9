/*
 * Runs one battle as a GameState. The constructor picks the chapter and sets the loading state.
 * paint then loads images and sounds one step per call, shows an intro dialog, and drives the hero
 * and up to five enemies until fifteen enemies are defeated or the hero's life runs out. nextFrame
 * advances cnFrame and raises makeBalance, and paint does battle work only while makeBalance is 1,
 * then lowers it, so each nextFrame yields one frame of play. keyPressed takes one key per paint
 * and queues action codes that move_Jangbi reads through CalKey, while move_Enemy runs the
 * enemies; State picks the branch of paint and keyPressed, and counters live in s.temp and
 * s.heroPower slots shared with s.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State holds one of the B_ codes or PAUSE. The constructor starts in B_IMG_LOADING, loading step
 * 9 moves to B_INIT for the intro dialog, and leaving the dialog moves to B_READY.
 */
public class Battle extends GameState
{
	/**
	 * Passed as the manipulation argument of every dg.drawImage call below, so each mirrored
	 * sprite goes through DirectGraphics with this flip while unflipped sprites go through g.
	 */
	private static final int FLIP_HORIZONTAL = 8192;
	/**
	 * One bold, small, proportional font created once for the class; paint and the message helpers
	 * set it before drawing text.
	 */
	private static Font font;

	static {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/**
	 * Hotspot offsets in pixels, indexed by sprite frame. The x and y are added to a character's
	 * position to place the frame's corner; mirrored draws subtract the x offset and anchor on the
	 * right, so the flipped sprite lands symmetrically.
	 */
	int[] hs_sherox = {-14, -9, -12, -19, -26};
	int[] hs_sheroy = {-28, -27, -27, -26, -27};
	int[] hs_sgumgix = {-32, -26, -28, -31, -35, -39, -38};
	int[] hs_sgumgiy = {-20, -22, -20, -20, -18, -36, -21};
	int[] hs_tigerx = {-23, -54};
	int[] hs_tigery = {-25, -29};
	int[] hs_EnemyBodyx = {-10, -10, -11, -14};
	int[] hs_EnemyBodyy = {-14, -14, -19, -20};
	int[] hs_EnemyGumgix = {-28, -28, -23};
	int[] hs_EnemyGumgiy = {-15, -17, -16};
	int[] hs_EnemyHeadx = {-9, -9, -15, -11};
	int[] hs_EnemyHeady = {-22, -22, -22, -21};
	String outString;
	Random rand;
	/**
	 * 0 while the won screen shows a dropped item and waits for a key; 1 otherwise, which lets the
	 * score count up.
	 */
	int Winflag;
	/**
	 * Set to 1 when the 0 key opens the DDR input and cleared when a special is picked, so the
	 * tiger or series special starts at most once per round.
	 */
	int DDRflag;
	int Chapter;
	/**
	 * Kill count, compared with s.temp[5], at which an arrow pickup appears; set to 1..14 during
	 * loading.
	 */
	int ArrowTiming;
	/**
	 * 1 while an arrow pickup lies on the field at ArrowX, ArrowY; cleared when the hero collects
	 * it.
	 */
	int ArrowMakeKey;
	int ArrowX;
	int ArrowY;
	/**
	 * Slot of the enemy whose life bar the HUD shows; each hero hit sets it to the struck enemy.
	 */
	int target;
	/**
	 * 0 when the hero faces right and 1 when facing left; attacks, knockback and the pickup box
	 * all extend toward this side.
	 */
	int heroDir;
	/**
	 * Lets the game-over sound play only on the first B_LOSE paint.
	 */
	int lose_flag;
	/**
	 * Number of arrows in the DDR input, 3 or 5, chosen from the hero's power when the 0 key is
	 * pressed.
	 */
	int DDRtype;
	/**
	 * Index of the last DDR answer stored at s.temp[55 + index]; -1 before the first key.
	 */
	int DDRkeyIndex;
	/**
	 * Frames counted by isItemDelay after the last enemy falls; reset while enemies are still
	 * spawning.
	 */
	int DelayCounter;
	/**
	 * Four decimal digits filled by DevideNum for DrawMultiNum, thousands first.
	 */
	int[] digits;
	/**
	 * Bounds of the area where the hero and enemies may stand, set by the constructor from the
	 * screen size.
	 */
	public final int FIELDTOP;
	public final int FIELDBOTTOM;
	public final int FIELDLEFT;
	public final int FIELDRIGHT;
	/**
	 * Points the dropped item adds to Total_Point on the won screen: 0 with no item, otherwise 10
	 * for each grade step.
	 */
	int itemscore;
	/**
	 * 0 while the intro dialog shows and 1 once a key dismisses it; paint draws the dialog only
	 * while it is 0.
	 */
	int LogKey;
	/**
	 * Raw key codes compared directly with keyPressed's key argument, next to the Canvas number
	 * keys.
	 */
	private static final int KEY_UP = -1;
	private static final int KEY_DOWN = -2;
	private static final int KEY_LEFT = -3;
	private static final int KEY_RIGHT = -4;
	private static final int SOFTKEY1 = -6;
	private static final int SOFTKEY2 = -7;
	private static final int SOFTKEY3 = -5;
	/**
	 * Values stored in State; keyPressed and paint switch on them.
	 */
	private static final byte B_INIT = 0;
	private static final byte B_IMG_LOADING = 13;
	private static final byte B_READY = 1;
	private static final byte B_PLAY = 2;
	private static final byte B_SPECIAL_SERIES = 3;
	private static final byte B_SPECIAL_TIGER = 4;
	private static final byte B_SPECIAL_COM = 5;
	private static final byte B_SPECIAL_ARROW = 6;
	private static final byte B_ENEMY_DASH = 8;
	private static final byte B_LOSE = 10;
	private static final byte B_DDR = 11;
	private static final byte B_WON = 12;
	private static final byte B_SAVING = 16;
	private static final byte DDR = 14;
	private static final byte PAUSE = 15;
	private static final byte ENERGY_MAX = 120;
	private static final byte ENEMY_BODY = 13;
	private static final byte BODY_VOLUME_D = 22;
	private static final byte BODY_SIZE = 2;
	private static final byte ENEMY_MAX = 15;
	private static final byte SERIES_MOVE1 = 4;
	private static final byte SERIES_MOVE2 = 7;
	private static final byte SERIES_MOVE3 = 12;
	private static final byte SERIES_REACH = 35;
	private static final byte ENEMY_REACH1 = 16;
	private static final byte ENEMY_REACH2 = 17;
	private static final byte ENEMY_REACH3 = 18;
	private static final byte ENEMY_REACH4 = 20;
	/**
	 * Battle_counter values at which the intro shows a story dialog instead of a random one. The
	 * constructor advances Story_counter when the count it is leaving matches the current entry,
	 * then increments Battle_counter. At count 6 the battle becomes 7 and paint matches entry 0,
	 * so story 0 shows; the next battle sees 7, steps Story_counter to 1 and becomes 8, which does
	 * not match 15.
	 */
	private final int[] Story_Line = {
		7, 15, 24, 34, 45, 57, 70, 84, 99, 115, 
		132, 150, 169, 189, 220, -1
	};
	/**
	 * Scratch for draw_All_Men and move_Enemy: [0] is the drawable count, [1]..[3] the current
	 * minimum of the sort, [4] the id being drawn, [5] and [6] the hero position, and [7] the
	 * enemy facing.
	 */
	int[] Sort = new int[8];
	/**
	 * Ids of the drawables sit in slots 0..12 and their y sort keys in slots 30..42; the selection
	 * sort in draw_All_Men keeps each id paired with its key.
	 */
	int[] drawOrder = new int[80];
	/**
	 * Hero values are kept as one-element arrays and read only at index 0.
	 */
	int[] heroState = new int[1];
	private static final byte HERO_STAND = 0;
	private static final byte HERO_WALK = 1;
	private static final byte HERO_DAMAGE = 2;
	private static final byte HERO_GROGGY = 3;
	private static final byte HERO_SPECIAL1 = 50;
	private static final byte HERO_SPECIAL2 = 51;
	private static final byte HERO_SPECIAL3 = 52;
	private static final byte HERO_GROGGY2 = 60;
	private static final byte WALK_LEFT = 1;
	private static final byte WALK_RIGHT = 0;
	private static final byte WALK_UP = 2;
	private static final byte WALK_DOWN = 3;
	private static final byte RUN_LEFT = 4;
	private static final byte RUN_RIGHT = 5;
	private static final byte WALK_STANDSTILL = 6;
	private static final byte CONCENTRATE = 7;
	/**
	 * Grade added to an item's base code when the drop roll is above 16, indexed by roll - 16:
	 * roll 20 gives entry 4, grade 1, and roll 30 gives entry 14, grade 4.
	 */
	private static final byte[] item_grade = {
		1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 
		2, 2, 3, 3, 4
	};
	/**
	 * Drop thresholds by hero grade, (level - 1) / 4 capped at 4. An item drops when the 0..99
	 * roll is below the entry, so grade 2 drops on rolls 0..27.
	 */
	private static final byte[] can_item = {16, 24, 28, 30, 31};
	/**
	 * Frames since the hero's current action began; reset by each step and by damage, and used for
	 * the knockdown and loss timing.
	 */
	int[] cnHeroFrame;
	/**
	 * Hits taken since the last knockdown; the third consecutive hit knocks the hero down.
	 */
	int[] cnHeroHit;
	int[] heroX;
	int[] heroY;
	/**
	 * Kill count at battle start, put back into heroPower[13] when the battle is lost.
	 */
	int before_killcounter;
	/**
	 * Loading step index while State is B_IMG_LOADING; it also sets the progress bar width, 10 px
	 * per step.
	 */
	int loading;
	/**
	 * Per-frame data for the series special, indexed by cnFrame: row 0 is the drawHeroAttack pose
	 * and row 1 the slash image passed to sgumgi.
	 */
	private static final int[][] series = {
		{0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1}, {
			0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 
			0, 0, 0
		}
	};
	private static final byte ENEMIES = 15;
	/**
	 * Per-enemy arrays are sized for 15, but the spawn, move and draw loops use only slots 0..4.
	 * enemyLife has 30 entries so that slot i + 15 keeps enemy i's full life for its HP bar; life
	 * -1 marks a free slot and 0 an enemy still falling.
	 */
	int[] enemyType;
	int[] enemyLife;
	int[] enemyDamage;
	int[] enemyAttack;
	/**
	 * Kind of each of the 15 enemies in spawn order: 0 for the basic kind, 2 or 3 for stronger
	 * ones. s.temp[4] walks through it as enemies spawn.
	 */
	int[] EnemyArray;
	int[] enemyFrame;
	int[] enemyHitCount;
	int[] enemyState;
	private static final byte ENEMY_LEFT = 0;
	private static final byte ENEMY_RIGHT = 1;
	private static final byte ENEMY_WALK1 = 0;
	private static final byte ENEMY_WALK2 = 1;
	private static final byte ENEMY_DAMAGE = 2;
	private static final byte ENEMY_GROGGY = 3;
	private static final byte ENEMY_ATTACK = 4;
	private static final byte ENEMY_SPECIAL1 = 5;
	private static final byte ENEMY_SPECIAL2 = 6;
	/**
	 * Current positions of the five active enemies; enemyNewX and enemyNewY hold the step computed
	 * in move_Enemy before it is applied.
	 */
	int[] enemyX;
	int[] enemyY;
	int[] enemyNewX;
	int[] enemyNewY;
	/**
	 * Wander target of each enemy; enemyTargetY 0 means the enemy is chasing the hero instead of
	 * wandering.
	 */
	int[] enemyTargetX;
	int[] enemyTargetY;
	private static final byte ENEMY_ATTACK_RATIO1 = 10;
	private static final byte ENEMY_ATTACK_RATIO2 = 15;
	private static final byte ENEMY_ATTACK_RATIO3 = 20;
	private static final byte ENEMY_ATTACK_RATIO4 = 70;
	/**
	 * Three entries per chapter, at (Chapter - 1) * 3 plus 0 for types 0 and 1, 1 for type 2 and 2
	 * for type 3. Enemy_ATT and Enemy_HP use the same layout, so chapter 2 type 2 reads index 4.
	 */
	private static final byte Enemy_EXP[] = {
		12, 15, 20, 15, 20, 30, 25, 40, 50
	};
	private static final byte Enemy_ATT[] = {
		12, 15, 20, 15, 20, 30, 25, 40, 50
	};
	private static final short Enemy_HP[] = {
		50, 100, 200, 100, 200, 300, 250, 350, 500
	};
	private static final byte GROGGY_DELAY = 15;
	public static final byte Blimit = 5;
	private static final byte BUFFER_MAX = 5;
	private static final int BUFFER_EMPTY = 99;
	/**
	 * FIFO of up to five action codes from keyPressed; BufferIndex is the last filled slot and -1
	 * means empty.
	 */
	int KeyBuffer[] = new int[BUFFER_MAX];
	byte BufferIndex;
	/**
	 * series_key[1] is the chain link or movement last reached and decides how the next key
	 * advances; series_key[0] is the action move_Jangbi performs this frame.
	 */
	int series_key[] = new int[2];
	/**
	 * Set by every paint and cleared by the first key handled after it, so at most one key is
	 * taken per paint.
	 */
	boolean isKeyEnabled;
	private static final byte FALSE = 0;
	private static final byte TRUE = 1;
	/**
	 * Handshake between nextFrame and paint: nextFrame sets it to 1, and paint does one frame of
	 * battle work only when it is 1, then sets it back to 0.
	 */
	byte makeBalance;
	int accomplishment;
	/**
	 * Number of frames the level-up banner has risen, 5 px each, up to 5.
	 */
	byte changeY;
	/**
	 * 0 until ShowRandomLog picks a message for this battle's dialog.
	 */
	byte randomMsgChosen;
	int randomMsg;
	Image img_EnemyWeapon[] = new Image[2];
	Image img_EnemyBody[] = new Image[4];
	Image img_EnemyGumgi[] = new Image[3];
	Image img_EnemyHead[] = new Image[6];
	Image img_damage[] = new Image[2];
	Image img_shero[] = new Image[5];
	Image img_sgumgi[] = new Image[7];
	Image img_face[] = new Image[3];
	Image img_shadow;
	Image img_arrowicon;
	Image img_enemynum;
	Image img_multiplex;
	Image img_exp;
	Image img_pow;
	Image img_loading[] = new Image[2];
	Image img_LargeNum[] = new Image[11];
	Image img_Etc_letter[] = new Image[3];
	Image img_tempuse;
	Image img_background;
	Image img_dumpling;
	Image img_tiger[] = new Image[2];
	Image img_explode[] = new Image[6];
	Image img_DDR[] = new Image[9];
	Image deco[] = new Image[2];
	/**
	 * Page of the two-page story dialog now shown, 0 or 1; the first key press in a story battle
	 * advances it.
	 */
	int line;
	/**
	 * Story dialogs indexed by Story_counter, each with two pages indexed by line; s.outputMsg
	 * lays them out.
	 */
	private static String strLocationMsg[][] = {
		{
			"Xiahou Dun : So, you are/ Zhang-Fei, the dog/ butcher?]", 
			"Zhang-Fei : Hmm../ You don't look cheap/ like the other ones]"
		}, {
			"Xiahou Dun : We meet/ again, Zhang-Fei./Zhang-Fei : All right.]", " Come and fight any/ time!]"
		}, {
			"Xiahou Dun : I'll fight/ you till death!!]", "Zhang-Fei : That's what/ I was going to say!!]"
		}, {
			"Xu Zhu : I've never/ seen you before.]", "Zhang-Fei : That doesn't/ matter now, does it?]"
		}, {
			"Cao Hong : Not such/ an easy opponent,/ eh? I'll take care]", " of you this time/Zhang-Fei : That's what/ you think!]"
		}, {
			"Cao Ren : Get him!/ That's Zhang-Fei!]", "Zhang-Fei : Come on/ and try it, boy!]"
		}, {
			"Xu Zhu : Fell the power/ of my shooting star!!]", "Zhang-Fei : Hmph! I'll/ make you eat those/ words!!]"
		}, {
			"Xu Zhu : Let's settle this/ once and for all!]", "]"
		}, {
			"Xu Zhu : I won't fall/ back!!]", "Zhang-Fiei : I'll fight/ you with all my/ strength!]"
		}, {
			"Cao Zhang : I will show/ you what happens/ when you stand]", " against Wei!/Zhang-Fei : Anybody/ can do the talking!]"
		}, {
			"Dian Wei : You are as/ strong as they say. But/ that ends here and now.]", "Zhang-Fei :Come on and/ fight!]"
		}, {
			"Dian Wei : You can't go/ any further, unless/ you kill me.]", "Zhang-Fei : That sounds/ easy. I'll be glad to kill/ you]"
		}, {
			"Xu Huang : One of us has/ to fall to end this fight.]", "Zhang-Fei : That one is/ you!]"
		}, {
			"CaoCao : So, you have/ finally come this far..]", "Zhang-Fei : It's been a / long time, you traitor!!]"
		}, {
			"Sima Yi : This is as far/ as you go.]", "Zhang-Fei: You're next./Sima Yi: Hmm. Is that so?]"
		}
	};
	/**
	 * Dialogs for battles not on Story_Line; ShowRandomLog picks one per battle.
	 */
	private static String strRandomMsg[] = {
		"Private : General/ Zhang-Fei is here,/ nothing to worry!]", "Zhang-Fei : Come on/ and fight!]", "Private : General/ Zhang-Fei is drunk/ again..]", "Zhang-Fei : Haiyahh!!/ I am Zhang Yide, the/ great!]", "Liu Bei : Haha../ Brother, you never/ change, do you.]", "Wei : Arghh!! It's/ Zhang-Fei!!!]", "Zhang-Fei : Heh, let's/ have some fun!!]", "Zhugeliang : I trust in/ your abilities..]", "Wei : I won't let you see/ the ending so easily!!]", "Zhang-Fei : Annoying/ bastards, come on/ and fight!!]", 
		"Zhang-Fei : I'll slay/ every one of you!!]", "Zhang-Fei : Say your/ prayers!!]", "Private : General,/ please get a hold/ of yourself...!]", "Zhang-Fei : Leave Shu's/ destiny to me!!!!]", "Private : Nothing can/ stop general Zhang-Fei.]", "Zhang-Fei : Hmmph!!/ Stand back, I'll take/ care of this!]", "Zhang-Fei : Surrender/ and I'll spare you/ your lives!!]", "Wei : Stop him!!! Don't/ let him pass through!]", "Zhang-Fei : I'll go for/ a drink when I'm done/ with this!]", "Zhang-Fei : Bring me/ my spear!]", 
		"Zhao Yun : Whew.../ You're certainly/ undisputable.]", "Zhang-Fei : They call/ me Zhang-Fei the/ mighty!!]", "Zhang-Fei : Drunken/ general? I am the god/ of wine!!!]", "Wei : This is a chance to/ become famous!!]", "Wei : Lord will be/ happy if I capture him!!!]", "Wei : Zhang-Fei the/ Mighty? He's nothing./ Get him!]", "Wei : What a fool.. die.]"
	};
	/**
	 * Tone data passed to the Nokia Sound constructor and init with format argument 1 in the first
	 * loading step; the matching snd_ fields hold the resulting sounds.
	 */
	private static final byte[] chapopen = {
		2, 74, 58, 109, -115, -95, -123, -63, -67, -63, 
		-107, -71, -71, -107, -36, 32, 0, 11, 36, -53, 
		-120, 43, 0, 16, 25, 6, 16, -127, 88, 0, 
		0, -53, 64, -84, 11, 64, 6, 6, 90, 4, 
		24, 66, 0, 32, 50, -16, 32, -62, 16, 0, 
		2, 21, -127, 104, 21, -127, 104, 0, -128, -53, 
		64, -125, 8, 64, 0, 8, 90, 4, 25, 68, 
		-76, 0, 0
	};
	private static final byte[] start = {
		2, 74, 58, 85, -51, -47, -123, -55, -48, 4, 
		0, 27, 32, -53, -122, -96, 66, 6, -96, 106, 
		10, 35, 2, 16, 39, 2, 16, 42, 64, 0
	};
	private static final byte[] ending = {
		2, 74, 58, 89, -107, -71, -111, -91, -71, -100, 
		4, 0, 29, 30, -53, 102, -96, 66, 6, -96, 
		106, 6, 32, 66, 6, -120, -125, 80, 53, 3, 
		80, 0
	};
	private static final byte[] iarrow = {
		2, 74, 58, 85, -123, -55, -55, -67, -36, 4, 
		0, 27, 32, -53, -54, 49, 115, 87, -78, 78, 
		-28, -82, -109, -105, 33, 115, 87, 0
	};
	private static final byte[] gameover = {
		2, 74, 58, 64, 4, 0, 25, 28, -62, -16, 
		33, 3, -112, 33, 5, 19, -127, 8, 18, -127, 
		8, 21, 0, 0, -1, 0
	};
	private static final byte[] spe = {
		2, 74, 58, 64, 8, 2, 13, 28, -62, -76, 
		45, 66, -12, 45, 64, 0, 33, 90, 22, -95, 
		122, 21, -96, 0, -1, 0
	};
	private static final byte[] lvUP = {
		2, 74, 58, 81, -79, -39, 85, 64, 4, 0, 
		19, 28, -62, 48, 43, 3, 16, 45, 3, 16, 
		81, 22, 0, 0, -1, 0
	};
	/**
	 * Battle sounds created in loading step 0; image_closing and chapopen_end release them.
	 */
	Sound snd_chapopen;
	Sound snd_start;
	Sound snd_ending;
	Sound snd_arrow;
	Sound snd_gameover;
	Sound snd_spe;
	Sound snd_Lvup;

	/**
	 * Each sound helper plays only when the global sound flag is 1 and catches any Exception, so a
	 * sound that failed to load does not stop the battle; play(1) plays the tune once.
	 */
	public void LvUP()
	{
		try {
			if (JangbiCanvas.sound_flag == 1)
				snd_Lvup.play(1);
		}
		catch (Exception e) { }
	}

	public void special()
	{
		try {
			if (JangbiCanvas.sound_flag == 1)
				snd_spe.play(1);
		}
		catch (Exception e) { }
	}

	public void gameover()
	{
		try {
			if (JangbiCanvas.sound_flag == 1)
				snd_gameover.play(1);
		}
		catch (Exception e) { }
	}

	public void arrow()
	{
		try {
			if (JangbiCanvas.sound_flag == 1)
				snd_arrow.play(1);
		}
		catch (Exception e) { }
	}

	public void ending()
	{
		try {
			if (JangbiCanvas.sound_flag == 1)
				snd_ending.play(1);
		}
		catch (Exception e) { }
	}

	/**
	 * Plays with a loop count of 0, so the dialog tune keeps repeating until chapopen_end stops
	 * it.
	 */
	public void chapopen()
	{
		try {
			if (JangbiCanvas.sound_flag == 1)
				snd_chapopen.play(0);
		}
		catch (Exception e) { }
	}

	public void start()
	{
		try {
			if (JangbiCanvas.sound_flag == 1)
				snd_start.play(1);
		}
		catch (Exception e) { }
	}

	/**
	 * Stops and drops the dialog tune; called whichever way the intro dialog is left.
	 */
	public void chapopen_end()
	{
		try {
			if (JangbiCanvas.sound_flag == 1)
			{
				snd_chapopen.stop();
				snd_chapopen = null;
			}
		}
		catch (Exception e) { }
	}

	/**
	 * Empties the queue by moving the index only; the old codes stay in the array but are no
	 * longer read.
	 */
	public void ClearKeyBuffer()
	{
		BufferIndex = -1;
	}

	/**
	 * Number of queued codes, 0..5.
	 */
	public int GetBufferSize()
	{
		return BufferIndex + 1;
	}

	/**
	 * Appends a code at the tail; when five are already queued the new code is dropped.
	 */
	public void putKey(int k)
	{
		if (GetBufferSize() < BUFFER_MAX)
			KeyBuffer[++BufferIndex] = k;
	}

	/**
	 * Removes and returns the head code, shifting the rest one slot left, or returns BUFFER_EMPTY
	 * (99) when nothing is queued; s.temp[0] holds the head during the shift. Example: queue [30,
	 * 70] returns 30 and leaves [70].
	 */
	public int getKey()
	{
		if (GetBufferSize() <= 0)
		{
			return BUFFER_EMPTY;
		} else
		{
			s.temp[0] = KeyBuffer[0];
			BufferIndex--;
			for (int k = 0; k <= BufferIndex; k++)
				KeyBuffer[k] = KeyBuffer[k + 1];

			return s.temp[0];
		}
	}

	/**
	 * Returns the head code without removing it, or BUFFER_EMPTY. CalKey relies on this so that
	 * one code can drive several frames before it is dequeued.
	 */
	public int checkKey()
	{
		if (GetBufferSize() <= 0)
		{
			return BUFFER_EMPTY;
		} else
		{
			s.temp[0] = KeyBuffer[0];
			return s.temp[0];
		}
	}

	/**
	 * Re-arms input; paint calls it at the end of every paint.
	 */
	public void KeyEnable()
	{
		isKeyEnabled = true;
	}

	/**
	 * Reads the battle image resource into a fixed-size buffer and cuts each image out with
	 * Image.createImage(data, offset, length); the enemy-count label and two frame decorations
	 * come from separate PNG files. Any exception stops loading and leaves later images null, and
	 * the finally block closes the stream if it is still open.
	 */
	void img_battleTotalloader()
	{
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/battle/img_battleTotal.dat");
			byte data[] = new byte[3825];
			JangbiCanvas.readFully(in, data);
			in.close();
			img_background = Image.createImage(data, 193, 1110);
			img_tiger[1] = Image.createImage(data, 1303, 705);
			img_Etc_letter[0] = Image.createImage(data, 2008, 219);
			img_exp = Image.createImage(data, 2227, 195);
			img_Etc_letter[1] = Image.createImage(data, 2422, 279);
			img_pow = Image.createImage(data, 2701, 199);
			img_tiger[0] = Image.createImage(data, 2900, 414);
			img_multiplex = Image.createImage(data, 3314, 153);
			img_shadow = Image.createImage(data, 3467, 168);
			img_arrowicon = Image.createImage(data, 3635, 190);
			img_enemynum = Image.createImage("/count.png");
			deco[0] = Image.createImage("/deco01.png");
			deco[1] = Image.createImage("/deco02.png");
		}
		catch (Exception e) { }
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception ex) { }
		}
	}

	/**
	 * Cuts the enemy weapon, body, slash and head images out of one resource the same way; the
	 * head is chosen by the subtype argument of draw_sEnemyTotal.
	 */
	public void img_enemyTotalloader()
	{
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/battle/img_enemyTotal.dat");
			byte data[] = new byte[5115];
			JangbiCanvas.readFully(in, data);
			in.close();
			img_EnemyWeapon[0] = Image.createImage(data, 0, 177);
			img_EnemyWeapon[1] = Image.createImage(data, 177, 202);
			img_EnemyBody[0] = Image.createImage(data, 379, 316);
			img_EnemyBody[1] = Image.createImage(data, 695, 311);
			img_EnemyBody[2] = Image.createImage(data, 1006, 312);
			img_EnemyBody[3] = Image.createImage(data, 1318, 347);
			img_EnemyGumgi[0] = Image.createImage(data, 1665, 211);
			img_EnemyGumgi[1] = Image.createImage(data, 1876, 204);
			img_EnemyGumgi[2] = Image.createImage(data, 2080, 186);
			img_EnemyHead[0] = Image.createImage(data, 2266, 262);
			img_EnemyHead[1] = Image.createImage(data, 2528, 282);
			img_EnemyHead[2] = Image.createImage(data, 2810, 268);
			img_EnemyHead[3] = Image.createImage(data, 3078, 288);
			img_EnemyHead[4] = Image.createImage(data, 3366, 249);
			img_EnemyHead[5] = Image.createImage(data, 3615, 268);
		}
		catch (Exception e) { }
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception ex) { }
		}
	}

	/**
	 * Loads the pickup image that draw_All_Men draws for drawable 12.
	 */
	public void img_battleitemloader()
	{
		try {
			img_dumpling = Image.createImage("/battle/img_dumpling.png");
		}
		catch (Exception e) { }
	}

	/**
	 * Loads the two pictures shown on the loading screen.
	 */
	public void img_loadingloader()
	{
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/loading.dat");
			byte data[] = new byte[708];
			JangbiCanvas.readFully(in, data);
			in.close();
			img_loading[0] = Image.createImage(data, 0, 449);
			img_loading[1] = Image.createImage(data, 449, 259);
		}
		catch (Exception e) { }
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception ex) { }
		}
	}

	/**
	 * Replaces img_tempuse with one image from a shared resource: index 0 is blinked in B_READY, 1
	 * is the level-up banner, 2 is drawn after the dumpling pickup, and any other index, 4 from
	 * the '*' key, gives the image scattered by drawMultiArrow. Each call rereads the whole
	 * resource, and callers set img_tempuse to null when their effect ends.
	 */
	public void img_tempuseloader(int index)
	{
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/battle/img_tempuse.dat");
			byte data[] = new byte[1150];
			JangbiCanvas.readFully(in, data);
			in.close();
			if (index == 0)
				img_tempuse = Image.createImage(data, 593, 320);
			else
			if (index == 1)
				img_tempuse = Image.createImage(data, 212, 381);
			else
			if (index == 2)
				img_tempuse = Image.createImage(data, 0, 212);
			else
				img_tempuse = Image.createImage(data, 913, 237);
		}
		catch (Exception e) { }
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception ex) { }
		}
	}

	/**
	 * Loads the three HUD faces, stored in the order 0, 2, 1. Face 1 sits by the hero's bars, and
	 * faces 0 and 2 by the enemy bar.
	 */
	public void img_faceloader()
	{
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/battle/img_face.dat");
			byte data[] = new byte[771];
			JangbiCanvas.readFully(in, data);
			in.close();
			img_face[0] = Image.createImage(data, 0, 262);
			img_face[2] = Image.createImage(data, 262, 250);
			img_face[1] = Image.createImage(data, 512, 259);
		}
		catch (Exception e) { }
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception ex) { }
		}
	}

	/**
	 * Drops this battle's image and sound references so their memory can be reclaimed before
	 * leaving for the map or menu; snd_chapopen is released by chapopen_end instead.
	 */
	public void image_closing()
	{
		for (int k = 0; k < 2; k++)
		{
			img_EnemyWeapon[k] = null;
			img_tiger[k] = null;
			img_damage[k] = null;
		}

		for (int k = 0; k < 7; k++)
			img_sgumgi[k] = null;

		for (int k = 0; k < 3; k++)
		{
			img_EnemyGumgi[k] = null;
			img_face[k] = null;
			img_Etc_letter[k] = null;
		}

		for (int k = 0; k < 9; k++)
			img_DDR[k] = null;

		for (int k = 0; k < 6; k++)
		{
			img_EnemyHead[k] = null;
			img_explode[k] = null;
		}

		for (int k = 0; k < 4; k++)
			img_EnemyBody[k] = null;

		for (int k = 0; k < 11; k++)
			img_LargeNum[k] = null;

		for (int k = 0; k < 5; k++)
			img_shero[k] = null;

		img_background = null;
		img_dumpling = null;
		img_exp = null;
		img_pow = null;
		img_enemynum = null;
		img_multiplex = null;
		img_tempuse = null;
		img_arrowicon = null;
		img_shadow = null;
		snd_start = null;
		snd_ending = null;
		snd_arrow = null;
		snd_spe = null;
		snd_gameover = null;
		snd_Lvup = null;
	}

	/**
	 * Called once per tick. It asks for a repaint on every call but advances cnFrame only when the
	 * previous frame was painted, so animation counters never run ahead of paint.
	 */
	public int nextFrame()
	{
		s.setFrameRate(50);
		if (makeBalance == 0)
		{
			cnFrame++;
			makeBalance = 1;
			return JangbiCanvas.REPAINT;
		} else
		{
			return JangbiCanvas.REPAINT;
		}
	}

	/**
	 * Returns a JangbiCanvas code: REPAINT after most handled keys, Mapping or MAINMENU to leave
	 * the battle, otherwise NOPAINT.
	 */
	public int keyPressed(int key, int state)
	{
		if (isKeyEnabled)
		{
			isKeyEnabled = false;
			// Keys while the intro dialog is open; all later keys are routed by State.
			if (LogKey == 0 && State == B_INIT)
			{
				switch (key)
				{
				// Back on the dialog leaves the battle and frees its images, and returns to the
				// map.
				case SOFTKEY2:
					chapopen_end();
					image_closing();
					System.gc();
					s.Total_Ani = 0;
					return JangbiCanvas.Mapping;

				case SOFTKEY1:
				case SOFTKEY3:
				case Canvas.KEY_NUM5:
					// A story battle has two pages: the first press shows page 1 and the next
					// press starts the battle. Story entry 7 starts at once, without its second
					// page.
					if (s.Battle_counter == Story_Line[s.Story_counter] && s.Story_counter != 7 && line < 1)
					{
						line++;
					} else
					{
						// cnFrame -1 lets nextFrame step it to 0, so B_READY counts its blinking
						// frames from the start.
						LogKey = 1;
						cnFrame = -1;
						chapopen_end();
						SetBattleState(B_READY);
						start();
					}
					return JangbiCanvas.REPAINT;
				}
			} else
			{
				switch (State)
				{
				case B_PLAY:
					// No input is taken while the hero is hurt or knocked down.
					if (heroState[0] != HERO_DAMAGE && heroState[0] != HERO_GROGGY)
						switch (key)
						{
						case SOFTKEY2:
							// Back during play opens the pause menu with its first entry selected.
							if (State != PAUSE && State != B_READY)
							{
								s.selection = 0;
								SetBattleState(PAUSE);
							} else
							{
								SetBattleState(B_PLAY);
								img_tempuse = null;
							}
							break;

						default:
							break;

						case KEY_UP:
						// Direction keys replace anything queued so movement reacts at once.
						case Canvas.KEY_NUM2:
							ClearKeyBuffer();
							putKey(WALK_UP);
							break;

						case KEY_LEFT:
						case Canvas.KEY_NUM4:
							ClearKeyBuffer();
							putKey(WALK_LEFT);
							break;

						case KEY_RIGHT:
						case Canvas.KEY_NUM6:
							ClearKeyBuffer();
							putKey(WALK_RIGHT);
							break;

						case KEY_DOWN:
						case Canvas.KEY_NUM8:
							ClearKeyBuffer();
							putKey(WALK_DOWN);
							break;

						case Canvas.KEY_NUM1:
						case Canvas.KEY_NUM3:
							s.move();
							// 1 and 3 queue the 30-chain attack code; repeated presses extend the
							// chain in CalKey.
							putKey(30);
							break;

						case Canvas.KEY_NUM7:
						case Canvas.KEY_NUM9:
							s.select();
							// 7 and 9 queue the 70-chain code, which branches into links 76..80
							// when it follows link 31.
							putKey(70);
							break;

						case Canvas.KEY_NUM5:
							// While walking (series_key[1] 0..5) the 5 key queues WALK_STANDSTILL,
							// which stops the hero. Otherwise it queues CONCENTRATE, which raises
							// heroPower[2] each frame.
							if (series_key[1] >= 0 && series_key[1] <= 5)
								putKey(WALK_STANDSTILL);
							else
							{
								s.move();
								putKey(CONCENTRATE);
							}
							break;

						// The '*' key uses one of the heroPower[16] arrows and loads the arrow
						// sprite into img_tempuse for draw_special_Arrow.
						case Canvas.KEY_STAR:
							// Needs at least one arrow; HERO_SPECIAL3 makes draw_Jangbi show the
							// standing pose while the special runs.
							if (s.heroPower[16] != 0 && heroState[0] != HERO_GROGGY)
							{
								img_tempuseloader(4);
								SetBattleState(B_SPECIAL_ARROW);
								heroState[0] = HERO_SPECIAL3;
								s.heroPower[16]--;
								cnFrame = -1;
							}
							break;

						case Canvas.KEY_NUM0:
							// Starts the DDR input once power reaches 40. Power never exceeds
							// ENERGY_MAX 120, so power / 40 is 1..3: 40..79 asks for 3 arrows and
							// 80..120 for 5. Example: power 95 gives 95 / 40 = 2, so 5 arrows.
							if (s.heroPower[2] >= 40 && heroState[0] != HERO_GROGGY)
							{
								switch (s.heroPower[2] / 40)
								{
								case 1:
									DDRtype = 3;
									break;

								case 2:
								case 3:
									DDRtype = 5;
									break;
								}
								DDRflag = 1;
								cnFrame = 0;
								// heroState 100 shows an attack pose while the player enters the
								// arrows.
								heroState[0] = 100;
								DDRkeyIndex = -1;
								// Slots 50..54 get the arrows to match, 0..3 from Rand(0, 4), and
								// slots 55..59 the answers, where 99 means not yet entered.
								for (int k = 0; k < 5; k++)
								{
									s.temp[50 + k] = Rand(0, 4);
									s.temp[55 + k] = 99;
								}

								s.move();
								SetBattleState(B_DDR);
							}
							break;
						}
					break;

				default:
					break;

				case B_LOSE:
					// Continue calls s.gameinit and s.gameLoad and returns to the map; Menu calls
					// only s.gameinit and returns to the main menu. Images are freed either way.
					switch (key)
					{
					case SOFTKEY3:
					case SOFTKEY1:
						s.gameinit();
						s.gameLoad();
						image_closing();
						return JangbiCanvas.Mapping;

					case SOFTKEY2:
						s.gameinit();
						image_closing();
						return JangbiCanvas.MAINMENU;
					}
					break;

				case B_DDR:
					// Each key fills the next answer slot. The directions store 0 for up, 1 left,
					// 2 down and 3 right, the same codes drawn into slots 50..54, and any other
					// key stores 4, which never matches.
					if (DDRkeyIndex < DDRtype)
						DDRkeyIndex++;
					s.move();
					switch (key)
					{
					case KEY_UP:
					case Canvas.KEY_NUM2:
						s.temp[55 + DDRkeyIndex] = 0;
						return JangbiCanvas.REPAINT;

					case KEY_LEFT:
					case Canvas.KEY_NUM4:
						s.temp[55 + DDRkeyIndex] = 1;
						return JangbiCanvas.REPAINT;

					case KEY_RIGHT:
					case Canvas.KEY_NUM6:
						s.temp[55 + DDRkeyIndex] = 3;
						return JangbiCanvas.REPAINT;

					case KEY_DOWN:
					case Canvas.KEY_NUM8:
						s.temp[55 + DDRkeyIndex] = 2;
						return JangbiCanvas.REPAINT;

					default:
						s.temp[55 + DDRkeyIndex] = 4;
						break;
					}
					break;

				case B_WON:
					// s.temp[43] holds the dropped item code: code / 5 is its kind and code % 5
					// its grade. s.temp[64 + kind] stores the kept item of that kind, with 99 for
					// none.
					if (Winflag == 0)
					{
						switch (key)
						{
						case SOFTKEY1:
						case SOFTKEY3:
						case SOFTKEY2:
						case Canvas.KEY_NUM5:
							Winflag = 1;
							// keep the new item only if it beats the stored grade of its kind
							int rank = s.temp[64 + s.temp[43] / 5] % 5;
							// A stored 99 gives rank 0, so any item is kept. Example: new code 12
							// (kind 2, grade 2) against stored 11 (grade 1): 1 <= 2, so slot 66
							// becomes 12 and s.temp[43] is cleared to 99. An equal grade also
							// replaces the stored item.
							if (s.temp[64 + s.temp[43] / 5] == 99)
								rank = 0;
							if (rank <= s.temp[43] % 5)
							{
								s.temp[64 + s.temp[43] / 5] = s.temp[43];
								s.temp[43] = 99;
							}
							break;
						}
					} else
					if (s.Total_Ani == 1)
					{
						// A key here skips the count-up by jumping the score to its final value.
						// Before the first paint has scored the battle (Total_Ani 0), keys are
						// ignored.
						switch (key)
						{
						case SOFTKEY2:
						case SOFTKEY1:
						case SOFTKEY3:
						case Canvas.KEY_NUM5:
							s.tempTotal = s.Total_Point;
							s.Total_Ani = 2;
							break;
						}
					} else
					if (s.Total_Ani == 2)
					{
						// Any key after the count-up has finished frees the images and moves to
						// B_SAVING, whose paint saves a few frames later.
						image_closing();
						System.gc();
						s.Total_Ani = 0;
						State = B_SAVING;
						cnFrame = 0;
					}
					break;

				case PAUSE:
					// s.Qstate selects the pause page: 0 is the five-entry main list, 1 the
					// options list, and 2 and 3 further pages left with Back.
					switch (s.Qstate)
					{
					case 0:
						switch (key)
						{
						case KEY_DOWN:
						case Canvas.KEY_NUM8:
							// The main list wraps: down from entry 4 goes to 0, and up adds 4 mod
							// 5, so up from 0 goes to 4.
							s.selection = (s.selection + 1) % 5;
							break;

						case KEY_UP:
						case Canvas.KEY_NUM2:
							s.selection = (s.selection + 4) % 5;
							break;

						case SOFTKEY3:
						case SOFTKEY1:
						case Canvas.KEY_NUM5:
							switch (s.selection)
							{
							case 0:
								SetBattleState(B_PLAY);
								return JangbiCanvas.REPAINT;

							case 1:
								s.Qstate = 1;
								s.selection = 0;
								return JangbiCanvas.REPAINT;

							case 2:
								s.Qstate = 2;
								s.selection = 0;
								return JangbiCanvas.REPAINT;

							case 3:
								s.Qstate = 3;
								return JangbiCanvas.REPAINT;

							case 4:
								s.exit();
								break;
							}
							s.exit();
							break;

						case SOFTKEY2:
							s.exit();
							break;
						}
						break;

					case 1:
						switch (key)
						{
						case KEY_UP:
						case Canvas.KEY_NUM2:
							if (s.selection > 0)
								s.selection--;
							break;

						case KEY_DOWN:
						case Canvas.KEY_NUM8:
							if (s.selection < 3)
								s.selection++;
							break;

						case SOFTKEY3:
						case SOFTKEY1:
						case Canvas.KEY_NUM5:
							switch (s.selection)
							{
							case 0:
								// Entries 0..2 toggle the backlight, sound and vibration flags;
								// setLights(0, 100) turns light 0 fully on and setLights(0, 0)
								// turns it off.
								if (JangbiCanvas.light_flag == 1)
								{
									DeviceControl.setLights(0, 0);
									JangbiCanvas.light_flag = 0;
								} else
								{
									DeviceControl.setLights(0, 100);
									JangbiCanvas.light_flag = 1;
								}
								return JangbiCanvas.REPAINT;

							case 1:
								if (JangbiCanvas.sound_flag == 1)
									JangbiCanvas.sound_flag = 0;
								else
									JangbiCanvas.sound_flag = 1;
								return JangbiCanvas.REPAINT;

							case 2:
								if (JangbiCanvas.vibration_flag == 1)
									JangbiCanvas.vibration_flag = 0;
								else
									JangbiCanvas.vibration_flag = 1;
								return JangbiCanvas.REPAINT;

							case 3:
							default:
								s.Qstate = 0;
								s.selection = 0;
								return JangbiCanvas.REPAINT;
							}

						case SOFTKEY2:
							s.Qstate = 0;
							s.selection = 0;
							return JangbiCanvas.REPAINT;
						}
						break;

					case 2:
						switch (key)
						{
						case SOFTKEY3:
						case SOFTKEY1:
							// The soft keys cycle this page's selection through 0, 1 and 2.
							s.selection = (s.selection + 1) % 3;
							break;

						case SOFTKEY2:
							s.Qstate = 0;
							s.selection = 0;
							break;
						}
						return JangbiCanvas.REPAINT;

					case 3:
						if (key == SOFTKEY2)
						{
							s.Qstate = 0;
							return JangbiCanvas.REPAINT;
						}
						break;
					}
					break;
				}
			}
		}
		// NOPAINT is returned when no branch returned its own code, including every key ignored
		// while input is disabled.
		return JangbiCanvas.NOPAINT;
	}

	public void paint(Graphics graphics)
	{
		// g and dg are taken from the first paint and reused on every later paint.
		if (g == null)
			g = graphics;
		if (dg == null)
			dg = DirectUtils.getDirectGraphics(g);
		// Loading runs one step per paint, regardless of makeBalance; loading++ also widens the
		// progress bar drawn below.
		if (State == B_IMG_LOADING)
		{
			switch (loading++)
			{
			case 0:
				target = 0;
				// Step 0 resets the per-battle counters: s.temp[43] 99 means no item yet, and
				// s.temp slots 19, 20, 31, 35 and 37 clear the level-up, pickup and drop flags and
				// counters.
				s.temp[43] = 99;
				Winflag = 1;
				heroDir = 0;
				DDRtype = 0;
				DDRkeyIndex = 0;
				DelayCounter = 0;
				s.temp[20] = 0;
				ArrowMakeKey = 0;
				s.temp[31] = 0;
				s.temp[37] = 0;
				s.temp[35] = 0;
				s.temp[19] = 0;
				try
				{
					// Each sound is built from its tone table; an exception skips the remaining
					// sounds.
					snd_chapopen = new Sound(chapopen, 1);
					snd_chapopen.init(chapopen, 1);
					snd_start = new Sound(start, 1);
					snd_start.init(start, 1);
					snd_ending = new Sound(ending, 1);
					snd_ending.init(ending, 1);
					snd_arrow = new Sound(iarrow, 1);
					snd_arrow.init(iarrow, 1);
					snd_gameover = new Sound(gameover, 1);
					snd_gameover.init(gameover, 1);
					snd_spe = new Sound(spe, 1);
					snd_spe.init(spe, 1);
					snd_Lvup = new Sound(lvUP, 1);
					snd_Lvup.init(lvUP, 1);
				}
				catch (Exception e) { }
				chapopen();
				img_loadingloader();
				// The hero starts 20 px below the screen center, standing and facing right, with
				// the stand-still action set in series_key.
				heroX[0] = JangbiCanvas.scrCenterX;
				heroY[0] = JangbiCanvas.scrCenterY + 20;
				heroState[0] = HERO_STAND;
				heroDir = 0;
				series_key[1] = 99;
				series_key[0] = 6;
				ClearKeyBuffer();
				int i = 0;
				// A new Battle has all enemy positions at 0, so every slot is marked free (life
				// -1) here, and the spawn code in B_PLAY fills the five active ones.
				while (i < 15) 
				{
					if (enemyX[i] == 0 && enemyY[i] == 0)
						enemyLife[i] = -1;
					enemyDamage[i] = 0;
					i++;
				}
				// Kind layout of the 15 spawns: every slot starts as kind 0 and the location adds
				// stronger ones.
				for (int k = 0; k < 15; k++)
					EnemyArray[k] = 0;

				// Locations 1 and 6 put kind 2 at spawns 6 and 13. Locations 5, 10 and 15 roll
				// five kind-2 slots and then four kind-3 slots, where a repeated slot keeps its
				// last kind, and 15 also makes the final spawn kind 3. Other locations roll 1..3
				// kind-2 and 0..2 kind-3 slots. Rand(0, 14) yields 0..13, so only the fixed
				// assignment reaches slot 14.
				if (JangbiCanvas.location == 1 || JangbiCanvas.location == 6)
				{
					EnemyArray[6] = 2;
					EnemyArray[13] = 2;
				} else
				if (JangbiCanvas.location == 5 || JangbiCanvas.location == 10 || JangbiCanvas.location == 15)
				{
					for (int k = 0; k < 5; k++)
					{
						EnemyArray[Rand(0, 14)] = 2;
					}

					for (int k = 0; k < 4; k++)
					{
						EnemyArray[Rand(0, 14)] = 3;
					}

					if (JangbiCanvas.location == 15)
						EnemyArray[14] = 3;
				} else
				{
					int k = Rand(1, 4);
					for (int m = 0; m < k; m++)
					{
						EnemyArray[Rand(0, 14)] = 2;
					}

					k = Rand(0, 3);
					for (int m = 0; m < k; m++)
					{
						EnemyArray[Rand(0, 14)] = 3;
					}

				}
				// Kill numbers for the arrow pickup and the dumpling drop (s.temp[30]), each
				// 1..14.
				ArrowTiming = Rand(1, 15);
				s.temp[30] = Rand(1, 15);
				break;

			case 1:
				img_tempuseloader(0);
				break;

			case 2:
				s.load(img_sgumgi, "/battle/img_sgumgi.dat", 1);
				break;

			case 3:
				s.load(img_shero, "/battle/img_shero.dat", 2);
				break;

			case 4:
				s.load(img_LargeNum, "/img_LargeNum.dat", 3);
				break;

			case 5:
				s.load(img_damage, "/battle/img_damage.dat", 5);
				break;

			case 6:
				s.load(img_explode, "/battle/img_explode.dat", 0);
				s.load(img_DDR, "/battle/img_DDR.dat", 4);
				break;

			case 7:
				img_enemyTotalloader();
				break;

			case 8:
				img_battleTotalloader();
				break;

			case 9:
				img_faceloader();
				SetBattleState(B_INIT);
				break;
			}
			// Loading screen: red background, "Loading..." text and a bar filled loading * 10 px
			// out of 100.
			g.setColor(229, 0, 0);
			g.fillRect(0, 0, JangbiCanvas.swWidth, JangbiCanvas.scrCenterY + 64);
			g.setColor(0, 0, 0);
			g.fillRect(JangbiCanvas.scrCenterX - 49, JangbiCanvas.scrCenterY + 28, 100, 4);
			g.setColor(0xffffff);
			g.setFont(font);
			g.drawString("Loading...", JangbiCanvas.scrCenterX - 50, JangbiCanvas.scrCenterY + 14, Graphics.LEFT | Graphics.TOP);
			g.drawRect(JangbiCanvas.scrCenterX - 50, JangbiCanvas.scrCenterY + 27, 101, 5);
			g.setColor(0, 255, 0);
			g.fillRect(JangbiCanvas.scrCenterX - 49, JangbiCanvas.scrCenterY + 28, loading * 10, 4);
			g.drawImage(img_loading[0], JangbiCanvas.scrCenterX, JangbiCanvas.scrCenterY - 25, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(img_loading[1], JangbiCanvas.scrCenterX, JangbiCanvas.scrCenterY + 50, Graphics.HCENTER | Graphics.VCENTER);
		} else
		if (makeBalance == 1)
		{
			// Intro dialog: the area name, the hero sprite alternating two frames by cnFrame
			// parity (nudged 3 px left on odd frames), and the soft key labels.
			if (LogKey == 0)
			{
				if (img_loading != null)
					img_loading = null;
				drawBg();
				draw_MsgBox(JangbiCanvas.scrCenterX - 63, JangbiCanvas.scrCenterY - 63, 16);
				outString = JangbiCanvas.strAreaName[JangbiCanvas.location - 1];
				g.setFont(font);
				g.setColor(255, 255, 255);
				g.drawString(outString, JangbiCanvas.scrCenterX, JangbiCanvas.scrCenterY - 61, Graphics.HCENTER | Graphics.TOP);
				dg.drawImage(img_shero[cnFrame % 2], JangbiCanvas.scrCenterX - 3 * (cnFrame % 2), JangbiCanvas.scrCenterY - 15, Graphics.HCENTER | Graphics.VCENTER, FLIP_HORIZONTAL);
				g.setColor(0, 0, 0);
				g.fillRect(JangbiCanvas.scrCenterX - 64, JangbiCanvas.scrCenterY + 52, JangbiCanvas.swWidth, 12);
				g.setFont(font);
				g.setColor(0xffffff);
				g.drawString("Select", JangbiCanvas.scrCenterX - 62, JangbiCanvas.scrCenterY + 62, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("Back", JangbiCanvas.scrCenterX + 62, JangbiCanvas.scrCenterY + 62, Graphics.BOTTOM | Graphics.RIGHT);
				// Location 15 shows a fixed line instead of a dialog.
				if (JangbiCanvas.location == 15)
				{
					draw_MsgBox(JangbiCanvas.scrCenterX - 63, (JangbiCanvas.scrCenterY + 33) - 12, 30);
					g.setFont(font);
					g.setColor(255, 255, 255);
					outString = "Final Stage...R U Ready?";
					g.drawString(outString, JangbiCanvas.scrCenterX, JangbiCanvas.scrCenterY + 39, Graphics.HCENTER | Graphics.TOP);
				} else
				{
					// Clamps Story_counter to 0..14 so it stays inside Story_Line and
					// strLocationMsg.
					if (s.Story_counter > 14)
						s.Story_counter = 14;
					if (s.Story_counter < 0)
						s.Story_counter = 0;
					if (s.Battle_counter == Story_Line[s.Story_counter])
					{
						ShowStoryMsg();
					} else
					{
						ShowRandomLog();
					}
				}
			} else
			{
				switch (State)
				{
				case B_READY:
					drawBg();
					// B_READY blinks img_tempuse on cnFrame 0 and 2. At frame 3 it frees the
					// image, zeroes the spawn count s.temp[4] and the kill count s.temp[5], and
					// starts play.
					if (cnFrame < 3)
					{
						if (cnFrame % 2 == 0)
							g.drawImage(img_tempuse, JangbiCanvas.scrCenterX, JangbiCanvas.scrCenterY, Graphics.BOTTOM | Graphics.HCENTER);
					} else
					{
						img_tempuse = null;
						s.temp[4] = 0;
						s.temp[5] = 0;
						SetBattleState(B_PLAY);
					}
					break;

				case B_PLAY:
					drawBg();
					// s.temp[3] counts free slots among the five active enemies.
					s.temp[3] = 0;
					int i = 0;
					while (i < 5) 
					{
						if (enemyLife[i] == -1)
							s.temp[3]++;
						i++;
					}
					// Loss happens once life is 0 and the hero has been down more than 9 frames.
					// All enemies are freed and hidden through s.temp[44], the kill count returns
					// to its start value, experience loses a fifth of the level's requirement (600
					// needed costs 120, floored at 0), life and arrows refill, and the game is
					// saved before B_LOSE.
					if (s.heroPower[0] <= 0 && cnHeroFrame[0] > 9)
					{
						vibration();
						s.temp[44] = 1;
						i = 0;
						while (i < 5) 
						{
							enemyLife[i] = -1;
							enemyState[i] = s.RandRatio(50) ? 0 : 1;
							i++;
						}
						heroState[0] = HERO_GROGGY;
						draw_All_Men();
						s.heroPower[13] = before_killcounter;
						s.heroPower[9] -= (s.heroPower[10] * 2) / 10;
						if (s.heroPower[9] < 0)
							s.heroPower[9] = 0;
						s.heroPower[0] = s.heroPower[6];
						s.heroPower[16] = 3;
						s.gameSave();
						cnFrame = 0;
						SetBattleState(B_LOSE);
						return;
					}
					// Runs when a slot is free or nothing has spawned yet; s.temp[5] counts
					// defeated enemies.
					if (s.temp[3] != 0 || s.temp[4] == 0)
					{
						// At most 15 enemies spawn per battle, counted in s.temp[4], and free
						// slots are refilled in order. Example: with 13 spawned and three slots
						// free, two enemies spawn and the loop stops at 15.
						if (s.temp[5] < 15)
						{
							i = 0;
							while (i < 5)
							{
								if (enemyLife[i] == -1)
								{
									if (s.temp[4] == 15)
										break;
									enemyX[i] = s.RandRatio(50) ? FIELDLEFT - 30 : FIELDRIGHT + 30;
									enemyY[i] = Rand(FIELDTOP, FIELDBOTTOM);
									enemyTargetX[i] = s.RandRatio(50) ? FIELDLEFT : FIELDRIGHT;
									enemyTargetY[i] = Rand(FIELDTOP, FIELDBOTTOM);
									enemyState[i] = s.RandRatio(50) ? 0 : 1;
									enemyAttack[i] = 0;
									// MakeEnemy rolls a new position and sets ENEMY_WALK1, so only
									// the targets and the attack value set above survive from
									// these lines.
									MakeEnemy(EnemyArray[s.temp[4]], i);
									s.temp[4]++;
								}
								i++;
							}
							// Keeps the end delay from counting while enemies still spawn.
							DelayCounter = 0;
						} else
						if (s.temp[5] == 15 && isItemDelay() == 1)
						{
							// All fifteen are down; while a pickup or drop is pending, isItemDelay
							// holds the win for 20 frames.
							ending();
							SetBattleState(B_WON);
							return;
						}
					}
					// s.temp[20] counts level-up banner frames, and the hero and enemies freeze
					// while it runs.
					if (s.temp[20] == 0)
					{
						move_Jangbi();
						move_Enemy();
					}
					draw_All_Men();
					// s.temp[21] is zeroed at each kill, so the kill counter shows for five frames
					// after every kill.
					if (s.temp[21] < 5)
					{
						s.temp[21]++;
						DrawMultiNum(JangbiCanvas.swWidth - 38, JangbiCanvas.scrCenterY + 24, s.heroPower[13]);
						g.drawImage(img_enemynum, JangbiCanvas.swWidth - 28, JangbiCanvas.scrCenterY + 27, Graphics.LEFT | Graphics.TOP);
					}
					// heroPower[14] is the chain link just reached, 1..7. Values 3 and up draw the
					// combo label every frame with that number and arm s.temp[9]. Once the value
					// drops back to 0..2, steps 1..4 show the last number for four more frames and
					// then clear it. Links 1 and 2 alone never show the label.
					if (s.heroPower[14] == 0 || s.heroPower[14] == 1 || s.heroPower[14] == 2)
					{
						switch (s.temp[9])
						{
						case 1:
							g.drawImage(img_LargeNum[10], 11, 17, Graphics.LEFT | Graphics.TOP);
							drawComboLabel();
							drawComboCount();
							s.temp[9] = 2;
							break;

						case 2:
							drawComboLabel();
							drawComboCount();
							s.temp[9] = 3;
							break;

						case 3:
							drawComboLabel();
							drawComboCount();
							s.temp[9] = 4;
							break;

						case 4:
							drawComboLabel();
							drawComboCount();
							s.temp[8] = 0;
							s.temp[9] = 0;
							s.heroPower[14] = 0;
							break;
						}
					} else
					{
						for (int k = 0; k < 4; k++)
							g.drawImage(img_LargeNum[10], 11 - k * 3, 17, Graphics.LEFT | Graphics.TOP);

						s.temp[8] = s.heroPower[14];
						s.temp[9] = 1;
						drawComboLabel();
						drawComboCount();
					}
					DrawHit();
					// Level-up banner: plays the sound on its first frame, rises 5 px per frame
					// for five frames and lasts 8 frames. It stays inside the screen when the hero
					// is within 30 px of an edge, and its image is reloaded on each of these
					// frames.
					if (s.temp[19] == 1)
					{
						if (s.temp[20] == 0)
						{
							LvUP();
							changeY = 0;
						}
						if (s.temp[20] < 5)
							changeY++;
						img_tempuseloader(1);
						if (heroX[0] > JangbiCanvas.swWidth - 30)
							g.drawImage(img_tempuse, JangbiCanvas.swWidth, changeY * -5 + heroY[0] - 5, Graphics.RIGHT | Graphics.TOP);
						else
						if (heroX[0] < 30)
							g.drawImage(img_tempuse, 0, changeY * -5 + heroY[0] - 5, Graphics.LEFT | Graphics.TOP);
						else
							g.drawImage(img_tempuse, heroX[0] - 30, changeY * -5 + heroY[0] - 5, Graphics.LEFT | Graphics.TOP);
						s.temp[20]++;
						if (s.temp[20] == 8)
						{
							s.temp[19] = 0;
							img_tempuse = null;
							s.temp[20] = 0;
						}
					}
					// Dumpling pickup heals 30, up to the maximum heroPower[6], and starts a
					// three-frame effect through s.temp[35].
					if (s.temp[31] == 1 && MultiCollisionCheck(s.temp[33], s.temp[34]))
					{
						s.temp[35] = 1;
						s.temp[31] = 0;
						img_dumpling = null;
						s.heroPower[0] += 30;
						if (s.heroPower[0] > s.heroPower[6])
							s.heroPower[0] = s.heroPower[6];
					}
					// Arrow pickup gives one more arrow, never above 3.
					if (ArrowMakeKey == 1 && MultiCollisionCheck(ArrowX, ArrowY))
					{
						ArrowMakeKey = 0;
						if (s.heroPower[16] < 3)
							s.heroPower[16]++;
					}
					if (s.temp[35] == 1)
					{
						img_tempuseloader(2);
						// The effect rises 5 px per frame for three frames, then its image is
						// freed.
						g.drawImage(img_tempuse, heroX[0], -5 * s.temp[36] + (heroY[0] - 30), Graphics.LEFT | Graphics.TOP);
						s.temp[36]++;
						if (s.temp[36] == 3)
						{
							s.temp[35] = 0;
							img_tempuse = null;
							s.temp[36] = 0;
						}
					}
					break;

				default:
					SetBattleState(B_WON);
					break;

				case B_SPECIAL_SERIES:
					// During the series special enemies keep moving, but move_Jangbi is skipped so
					// the special drives the hero.
					drawBg();
					move_Enemy();
					draw_All_Men();
					draw_special_series();
					DrawHit();
					break;

				case B_SPECIAL_TIGER:
					// The tiger special freezes everyone; draw_All_Men flashes the screen while
					// heroState is HERO_SPECIAL1.
					drawBg();
					draw_All_Men();
					draw_special_Tiger();
					break;

				case B_SPECIAL_ARROW:
					// The arrow icons and the scattered arrows are drawn first, and the characters
					// over them.
					drawBg();
					DrawArrow();
					draw_special_Arrow();
					draw_All_Men();
					break;

				case B_ENEMY_DASH:
					// The boss dash runs inside draw_All_Men, which returns State to B_PLAY when
					// the dash ends.
					drawBg();
					draw_All_Men();
					break;

				case B_LOSE:
					if (lose_flag == 0)
					{
						gameover();
						lose_flag++;
					}
					drawMsgWindow1();
					g.setColor(0xffffff);
					g.setFont(font);
					g.drawString("Uh...My brothers...", 8, JangbiCanvas.scrCenterY - 56, Graphics.LEFT | Graphics.TOP);
					g.setColor(0, 0, 0);
					g.fillRect(0, JangbiCanvas.scrCenterY + 52, JangbiCanvas.swWidth, 12);
					g.setColor(0xffffff);
					g.drawString("Continue", 2, JangbiCanvas.scrCenterY + 55, Graphics.LEFT | Graphics.TOP);
					g.drawString("Menu", JangbiCanvas.swWidth - 2, JangbiCanvas.scrCenterY + 55, Graphics.RIGHT | Graphics.TOP);
					break;

				case B_DDR:
					drawBg();
					drawMsgWindow1();
					// Arrows sit 18 px apart around the center: 3 arrows start 18 px left of
					// center and 5 start 36 px left, so 5 arrows land at -36, -18, 0, 18 and 36.
					for (int k = 0; k < DDRtype; k++)
						g.drawImage(img_DDR[s.temp[50 + k]], (JangbiCanvas.scrCenterX - (DDRtype != 3 ? 36 : 18)) + k * 18, (JangbiCanvas.scrCenterY - 64) + 12, Graphics.HCENTER | Graphics.VCENTER);

					// Each answered arrow is checked. A match draws its confirmed image; a
					// mismatch calls FailDDR and costs 40 power if available, once per wrong
					// answer in this paint.
					if (s.temp[55] != 99)
					{
						for (int k = 0; k < DDRkeyIndex + 1; k++)
							if (s.temp[50 + k] == s.temp[55 + k])
							{
								g.drawImage(img_DDR[4 + s.temp[55 + k]], (JangbiCanvas.scrCenterX - (DDRtype != 3 ? 36 : 18)) + k * 18, (JangbiCanvas.scrCenterY - 64) + 12, Graphics.HCENTER | Graphics.VCENTER);
							} else
							{
								FailDDR();
								if (s.heroPower[2] >= 40)
									s.heroPower[2] -= 40;
							}

					}
					// After the last answer, if none was wrong, the tiger special runs with 80
					// power or more and costs 80. Otherwise the series special runs and costs 40.
					if (State == B_DDR && DDRkeyIndex == DDRtype - 1 && DDRflag == 1)
						if (s.heroPower[2] >= 80)
						{
							DDRflag = 0;
							SetBattleState(B_SPECIAL_TIGER);
							heroState[0] = HERO_SPECIAL1;
							cnFrame = -1;
							s.heroPower[2] -= 80;
						} else
						{
							DDRflag = 0;
							SetBattleState(B_SPECIAL_SERIES);
							heroState[0] = HERO_SPECIAL2;
							cnFrame = 0;
							s.heroPower[2] -= 40;
						}
					// Fifteen frames without finishing count as a failure; the 0 key zeroed
					// cnFrame.
					if (cnFrame == 15)
					{
						FailDDR();
						if (s.heroPower[2] >= 40)
							s.heroPower[2] -= 40;
					}
					draw_All_Men();
					break;

				case B_WON:
					g.setFont(font);
					s.draw_menuBg(g);
					g.setColor(0xffffff);
					// The first won paint scores the battle once, then Total_Ani 1 starts the
					// count-up.
					if (s.Total_Ani == 0)
					{
						int roll = Rand(0, 100);
						// Hero grade comes from the level in heroPower[5]: level 10 gives (10 - 1)
						// / 4 = 2, so can_item[2] = 28 and rolls 0..27 drop an item.
						int grade = (s.heroPower[5] - 1) / 4;
						if (grade > 4)
							grade = 4;
						if (roll < can_item[grade])
						{
							// The base is kind * 5 for kinds 0..5. Example: roll 20 with base 10
							// gives code 11, itemscore 20 and 15 + 20 = 35 points; a roll of 16 or
							// below keeps grade 0.
							int base = Rand(0, 6) * 5;
							if (roll > 16)
								s.temp[43] = base + item_grade[roll - 16];
							else
								s.temp[43] = base;
							s.temp[37] = 1;
							Winflag = 0;
						}
						s.tempTotal = s.Total_Point;
						itemscore = s.temp[43] == 99 ? 0 : ((s.temp[43] % 5 + 1) * 10);
						s.Total_Point += 15 + itemscore;
						s.Total_Ani = 1;
						// Share of Battle_counter out of 189 battles, so 63 gives 33%.
						accomplishment = (s.Battle_counter * 100) / 189;
					}
					// Without an item box, the shown total climbs one point per frame to
					// Total_Point, then Total_Ani 2 lets the next key leave.
					if (Winflag == 1)
					{
						if (s.Total_Point > s.tempTotal)
							s.tempTotal++;
						else
							s.Total_Ani = 2;
					}
					g.drawString("KILL", JangbiCanvas.scrCenterX - 50, 50, Graphics.LEFT | Graphics.TOP);
					g.drawString("ITEM", JangbiCanvas.scrCenterX - 50, 67, Graphics.LEFT | Graphics.TOP);
					g.drawString("SCORE", JangbiCanvas.scrCenterX - 50, 84, Graphics.LEFT | Graphics.TOP);
					g.drawString("ACCOMP.", JangbiCanvas.scrCenterX - 50, 101, Graphics.LEFT | Graphics.TOP);
					g.setColor(0xffff00);
					g.drawString("RESULT", JangbiCanvas.scrCenterX, 24, Graphics.HCENTER | Graphics.TOP);
					g.drawString((new Integer(s.heroPower[13])).toString(), JangbiCanvas.scrCenterX + 45, 50, Graphics.RIGHT | Graphics.TOP);
					// Item and score values are shown at ten times their stored size.
					g.drawString((new Integer(itemscore * 10)).toString(), JangbiCanvas.scrCenterX + 45, 67, Graphics.RIGHT | Graphics.TOP);
					g.drawString((new Integer(s.tempTotal * 10)).toString(), JangbiCanvas.scrCenterX + 45, 84, Graphics.RIGHT | Graphics.TOP);
					g.drawString(accomplishment + "%", JangbiCanvas.scrCenterX + 45, 101, Graphics.RIGHT | Graphics.TOP);
					g.setColor(0xffffff);
					g.drawString("Press Any Key", JangbiCanvas.scrCenterX - 30, JangbiCanvas.scrCenterY + 62, Graphics.LEFT | Graphics.BOTTOM);
					// Item box with corner decorations, drawing s.tempName after s.showItemName is
					// called with the item code.
					if (Winflag == 0)
					{
						g.setColor(192, 160, 0);
						g.fillRect(JangbiCanvas.scrCenterX - 55, JangbiCanvas.scrCenterY - 13, 111, 20);
						g.drawLine(JangbiCanvas.scrCenterX - 50, JangbiCanvas.scrCenterY + 13, JangbiCanvas.scrCenterX + 50, JangbiCanvas.scrCenterY + 13);
						g.setColor(255, 160, 0);
						g.fillRect(JangbiCanvas.scrCenterX - 50, JangbiCanvas.scrCenterY - 8, 104, 20);
						g.setColor(0, 64, 128);
						g.fillRect(JangbiCanvas.scrCenterX - 54, JangbiCanvas.scrCenterY - 12, 107, 23);
						g.setColor(0xffff00);
						g.drawLine(JangbiCanvas.scrCenterX - 54, JangbiCanvas.scrCenterY - 15, JangbiCanvas.scrCenterX + 52, JangbiCanvas.scrCenterY - 15);
						g.drawLine(JangbiCanvas.scrCenterX - 57, JangbiCanvas.scrCenterY - 8, JangbiCanvas.scrCenterX - 57, JangbiCanvas.scrCenterY + 8);
						g.setColor(0, 0, 0);
						g.drawRect(JangbiCanvas.scrCenterX - 56, JangbiCanvas.scrCenterY - 14, 110, 26);
						g.drawImage(deco[0], JangbiCanvas.scrCenterX - 60, JangbiCanvas.scrCenterY - 15, Graphics.LEFT | Graphics.TOP);
						dg.drawImage(deco[0], JangbiCanvas.scrCenterX + 59, JangbiCanvas.scrCenterY - 15, Graphics.RIGHT | Graphics.TOP, FLIP_HORIZONTAL);
						g.drawImage(deco[1], JangbiCanvas.scrCenterX - 60, JangbiCanvas.scrCenterY + 14, Graphics.LEFT | Graphics.BOTTOM);
						dg.drawImage(deco[1], JangbiCanvas.scrCenterX + 59, JangbiCanvas.scrCenterY + 14, Graphics.RIGHT | Graphics.BOTTOM, FLIP_HORIZONTAL);
						s.showItemName(s.temp[43]);
						g.setColor(0xffffff);
						g.drawString(s.tempName, JangbiCanvas.scrCenterX, JangbiCanvas.scrCenterY - 4, Graphics.HCENTER | Graphics.TOP);
					}
					break;

				case PAUSE:
					drawBg();
					draw_All_Men();
					s.draw_quickMenu(g, s.Qstate, s.selection, 0);
					break;

				case B_SAVING:
					// cnFrame was zeroed on entry, so the save runs once cnFrame passes 3.
					if (cnFrame > 3)
					{
						s.gameSave();
						s.changeState(JangbiCanvas.Mapping);
					}
					ClearBlack();
					g.setColor(0xffffff);
					g.setFont(font);
					g.drawString("Game saved", JangbiCanvas.scrCenterX - 29, (JangbiCanvas.scrCenterY - 9) + 15, Graphics.LEFT | Graphics.TOP);
					break;
				}
				// HUD for play, the series special and the boss dash: life, power and experience
				// bars, the target enemy's bar and the arrow icons.
				if (State == B_PLAY || State == B_SPECIAL_SERIES || State == B_ENEMY_DASH)
				{
					if (State != B_READY && State != B_LOSE)
					{
						if (s.heroPower[0] >= 0)
						{
							// The life bar is 1 px per 5 life and wraps every 500 life, with the
							// wrap count drawn as a multiplier. Example: life 730 gives (230 * 10)
							// / 50 = 46 px and multiplier 1. The frame is maximum life / 5 px,
							// capped at 100 above 500.
							if (s.heroPower[0] > 500)
							{
								s.temp[15] = (s.heroPower[0] % 500 * 10) / 50;
								s.temp[16] = s.heroPower[0] / 500;
							} else
							{
								s.temp[15] = (s.heroPower[0] % 500 * 10) / 50;
								s.temp[16] = 0;
							}
							if (s.heroPower[6] > 500)
								s.temp[14] = 100;
							else
								s.temp[14] = (s.heroPower[6] * 10) / 50;
							g.setColor(128, 0, 0);
							g.fillRect(17, JangbiCanvas.scrCenterY + 39, s.temp[14], 2);
							if (heroState[0] == HERO_DAMAGE)
							{
								g.setColor(255, 64, 0);
								g.fillRect(17, JangbiCanvas.scrCenterY + 39, s.temp[15], 2);
							} else
							{
								g.setColor(0, 255, 255);
								g.fillRect(17, JangbiCanvas.scrCenterY + 39, s.temp[15], 2);
								g.setColor(0, 0, 255);
								g.fillRect(17, JangbiCanvas.scrCenterY + 40, s.temp[15], 1);
							}
							g.setColor(0, 0, 0);
							g.drawRect(17, JangbiCanvas.scrCenterY + 38, s.temp[14], 3);
							g.drawImage(img_face[1], 3, JangbiCanvas.scrCenterY + 38, Graphics.LEFT | Graphics.TOP);
							if (s.temp[16] != 0)
							{
								DrawMultiNum(JangbiCanvas.swWidth - 8, JangbiCanvas.scrCenterY + 48, s.temp[16]);
								g.drawImage(img_multiplex, JangbiCanvas.swWidth - 8, JangbiCanvas.scrCenterY + 49, Graphics.LEFT | Graphics.TOP);
							}
							g.drawRect(2, JangbiCanvas.scrCenterY + 37, 13, 13);
						}
						// The power bar is 30 px for ENERGY_MAX 120, 4 power per px, so power 60
						// gives 15 px; the colors change at 10 and 20 px.
						s.temp[17] = (s.heroPower[2] * 30) / ENERGY_MAX;
						g.drawImage(img_pow, 47, JangbiCanvas.scrCenterY + 44, Graphics.LEFT | Graphics.TOP);
						if (s.temp[17] < 10)
						{
							g.setColor(0xffffff);
							g.drawLine(18, JangbiCanvas.scrCenterY + 46, 17 + s.temp[17], JangbiCanvas.scrCenterY + 46);
							g.setColor(0xffff00);
							g.fillRect(18, JangbiCanvas.scrCenterY + 47, s.temp[17] - 1, 1);
						} else
						if (s.temp[17] < 20)
						{
							g.setColor(0xffff00);
							g.drawLine(18, JangbiCanvas.scrCenterY + 46, 17 + s.temp[17], JangbiCanvas.scrCenterY + 46);
							g.setColor(255, 160, 0);
							g.fillRect(18, JangbiCanvas.scrCenterY + 47, s.temp[17] - 1, 1);
							g.setColor(0xffffff);
							g.drawLine(18, JangbiCanvas.scrCenterY + 46, 27, JangbiCanvas.scrCenterY + 46);
							g.setColor(0xffff00);
							g.fillRect(18, JangbiCanvas.scrCenterY + 47, 9, 1);
							if (cnFrame % 2 == 0)
								g.drawImage(img_pow, 47, JangbiCanvas.scrCenterY + 44, Graphics.LEFT | Graphics.TOP);
						} else
						if (s.temp[17] <= 30)
						{
							g.setColor(255, 160, 0);
							g.drawLine(18, JangbiCanvas.scrCenterY + 46, 17 + s.temp[17], JangbiCanvas.scrCenterY + 46);
							g.setColor(0xff0000);
							g.fillRect(18, JangbiCanvas.scrCenterY + 47, s.temp[17] - 1, 1);
							g.setColor(0xffff00);
							g.drawLine(28, JangbiCanvas.scrCenterY + 46, 37, JangbiCanvas.scrCenterY + 46);
							g.setColor(255, 160, 0);
							g.fillRect(28, (JangbiCanvas.scrCenterY + 64) - 17, 9, 1);
							g.setColor(0xffffff);
							g.drawLine(18, JangbiCanvas.scrCenterY + 46, 27, JangbiCanvas.scrCenterY + 46);
							g.setColor(0xffff00);
							g.fillRect(18, JangbiCanvas.scrCenterY + 47, 9, 1);
							g.drawImage(img_pow, 47, JangbiCanvas.scrCenterY + 44, Graphics.LEFT | Graphics.TOP);
						}
						g.setColor(0, 0, 0);
						g.drawRect(17, JangbiCanvas.scrCenterY + 45, 30, 3);
						g.setColor(128, 0, 0);
						g.fillRect(97, JangbiCanvas.scrCenterY + 46, 20, 2);
						if (s.heroPower[9] > 0)
						{
							// The experience bar is 20 px: heroPower[11] = exp * 20 / needed, so
							// 300 of 600 gives 10 px.
							s.heroPower[11] = (s.heroPower[9] * 20) / s.heroPower[10];
							g.setColor(192, 255, 0);
							g.drawLine(97, (JangbiCanvas.scrCenterY + 64) - 18, 97 + s.heroPower[11], (JangbiCanvas.scrCenterY + 64) - 18);
							g.setColor(0, 192, 0);
							g.fillRect(97, (JangbiCanvas.scrCenterY + 64) - 17, s.heroPower[11], 1);
						}
						g.setColor(0, 0, 0);
						g.drawRect(97, (JangbiCanvas.scrCenterY + 64) - 19, 20, 3);
						g.drawImage(img_exp, 97, (JangbiCanvas.scrCenterY + 64) - 20, Graphics.RIGHT | Graphics.TOP);
						// The target enemy's bar uses the same 5 life per px, framed by the full
						// life kept in slot target + 15, so 200 full life gives 40 px.
						if (enemyLife[target] >= 0)
						{
							s.temp[11] = (enemyLife[target] * 10) / 50;
							s.temp[10] = (enemyLife[target + 15] * 10) / 50;
							switch (enemyType[target])
							{
							default:
								break;

							case 0:
							case 1:
								s.temp[13] = 0;
								break;

							case 2:
							case 3:
								s.temp[13] = 2;
								break;
							}
							g.setColor(128, 0, 0);
							g.fillRect(17, (JangbiCanvas.scrCenterY - 64) + 2, s.temp[10], 4);
							g.setColor(255, 160, 0);
							g.drawLine(17, (JangbiCanvas.scrCenterY - 64) + 3, 17 + s.temp[11], (JangbiCanvas.scrCenterY - 64) + 3);
							g.setColor(0xff0000);
							g.fillRect(17, (JangbiCanvas.scrCenterY - 64) + 4, s.temp[11], 1);
							g.setColor(0, 0, 0);
							g.drawRect(17, (JangbiCanvas.scrCenterY - 64) + 2, s.temp[10], 4);
							g.drawImage(img_face[s.temp[13]], 3, (JangbiCanvas.scrCenterY - 64) + 2, Graphics.LEFT | Graphics.TOP);
							g.drawRect(2, (JangbiCanvas.scrCenterY - 64) + 1, 13, 13);
						}
					}
					DrawArrow();
				}
			}
			// Marks this frame as done so the next nextFrame advances cnFrame.
			makeBalance = 0;
		}
		// Runs on every paint, including ones that did no battle work, so the next key after any
		// paint is accepted.
		KeyEnable();
	}

	/**
	 * Sets up enemy slot target from a kind index. Kinds 0 and 1 become type 0 or 1 at random with
	 * the base life; kinds 2 and 3 keep their number with more life. Life comes from Enemy_HP at
	 * the chapter's row and is copied to slot target + 15 as the full value, so chapter 2 kind 2
	 * reads index 4, 200. Chapter must be 1..3 to stay inside the tables.
	 */
	public void MakeEnemy(int index, int target)
	{
		enemyX[target] = s.RandRatio(50) ? FIELDLEFT - 30 : FIELDRIGHT + 30;
		enemyY[target] = Rand(FIELDTOP, FIELDBOTTOM);
		enemyState[target] = ENEMY_WALK1;
		switch (index)
		{
		case 0:
		case 1:
			if (s.RandRatio(50))
				enemyType[target] = 1;
			else
				enemyType[target] = 0;
			enemyLife[target] = Enemy_HP[(Chapter - 1) * 3];
			enemyLife[target + 15] = Enemy_HP[(Chapter - 1) * 3];
			break;

		case 2:
			enemyType[target] = 2;
			enemyLife[target] = Enemy_HP[1 + (Chapter - 1) * 3];
			enemyLife[target + 15] = Enemy_HP[1 + (Chapter - 1) * 3];
			break;

		case 3:
			enemyType[target] = 3;
			enemyLife[target] = Enemy_HP[2 + (Chapter - 1) * 3];
			enemyLife[target + 15] = Enemy_HP[2 + (Chapter - 1) * 3];
			break;
		}
	}

	/**
	 * A failed DDR input returns to play with the hero in HERO_GROGGY2. move_Jangbi then draws
	 * one, two and three copies of img_DDR[8] and stands, and series_key holds the state so CalKey
	 * does not reset it.
	 */
	public void FailDDR()
	{
		SetBattleState(B_PLAY);
		cnHeroFrame[0] = 0;
		heroState[0] = HERO_GROGGY2;
		series_key[1] = HERO_GROGGY2;
		series_key[0] = HERO_GROGGY2;
	}

	/**
	 * Black strip with a border across the top of the screen, behind the DDR arrows and the loss
	 * text.
	 */
	public void drawMsgWindow1()
	{
		g.setColor(0, 0, 0);
		g.fillRect(2, JangbiCanvas.scrCenterY - 62, JangbiCanvas.swWidth - 4, 19);
		g.setColor(255, 192, 128);
		g.drawRect(2, JangbiCanvas.scrCenterY - 62, JangbiCanvas.swWidth - 4, 19);
	}

	/**
	 * Background: three blue bands with img_background over the third, four green bands below, and
	 * the soft key bar with "*:Arrow" and "Menu".
	 */
	public void drawBg()
	{
		g.setColor(0, 0, 255);
		g.fillRect(0, JangbiCanvas.scrCenterY - 64, JangbiCanvas.swWidth, 10);
		g.setColor(0, 64, 255);
		g.fillRect(0, (JangbiCanvas.scrCenterY - 64) + 10, JangbiCanvas.swWidth, 10);
		g.setColor(0, 128, 255);
		g.fillRect(0, (JangbiCanvas.scrCenterY - 64) + 20, JangbiCanvas.swWidth, 25);
		g.drawImage(img_background, 0, (JangbiCanvas.scrCenterY - 64) + 20, Graphics.LEFT | Graphics.TOP);
		g.setColor(0, 128, 0);
		g.fillRect(0, (JangbiCanvas.scrCenterY - 64) + 45, JangbiCanvas.swWidth, 20);
		g.setColor(0, 160, 0);
		g.fillRect(0, (JangbiCanvas.scrCenterY - 64) + 65, JangbiCanvas.swWidth, 40);
		g.setColor(0, 192, 0);
		g.fillRect(0, (JangbiCanvas.scrCenterY - 64) + 105, JangbiCanvas.swWidth, 50);
		g.setColor(128, 224, 0);
		g.fillRect(0, (JangbiCanvas.scrCenterY - 64) + 155, JangbiCanvas.swWidth, (JangbiCanvas.scrCenterY + 64) - 155);
		g.setColor(0, 0, 0);
		g.fillRect(JangbiCanvas.scrCenterX - 64, JangbiCanvas.scrCenterY + 52, JangbiCanvas.swWidth, 12);
		g.setFont(font);
		g.setColor(0xffffff);
		g.drawString("*:Arrow", JangbiCanvas.scrCenterX - 62, JangbiCanvas.scrCenterY + 62, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("Menu", JangbiCanvas.scrCenterX + 62, JangbiCanvas.scrCenterY + 62, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Combo label at the top left; drawComboCount draws the number from s.temp[8] beside it.
	 */
	public void drawComboLabel()
	{
		g.drawImage(img_Etc_letter[0], 26, (JangbiCanvas.scrCenterY - 64) + 18, Graphics.LEFT | Graphics.TOP);
	}

	public void drawComboCount()
	{
		DrawMultiNum(16, (JangbiCanvas.scrCenterY - 64) + 17, s.temp[8]);
	}

	/**
	 * s.temp[22] counts hits in the current attack and is zeroed when the hero leaves the attack
	 * states. While it is nonzero, the count is copied to s.temp[23] and shown; the first frame
	 * after it drops to 0 shows the last count once more and clears both.
	 */
	public void DrawHit()
	{
		if (s.temp[22] != 0)
		{
			for (int k = 0; k < 4; k++)
				g.drawImage(img_LargeNum[10], 11 - k * 3, (JangbiCanvas.scrCenterY - 64) + 32, Graphics.LEFT | Graphics.TOP);

			s.temp[23] = s.temp[22];
			DrawHitLabel();
			DrawHitCount();
		} else
		if (s.temp[23] != 0)
		{
			g.drawImage(img_LargeNum[10], 11, (JangbiCanvas.scrCenterY - 64) + 32, Graphics.LEFT | Graphics.TOP);
			DrawHitLabel();
			DrawHitCount();
			s.temp[23] = 0;
			s.temp[22] = 0;
		}
	}

	public void DrawHitLabel()
	{
		g.drawImage(img_Etc_letter[1], 26, (JangbiCanvas.scrCenterY - 64) + 33, Graphics.LEFT | Graphics.TOP);
	}

	public void DrawHitCount()
	{
		DrawMultiNum(16, (JangbiCanvas.scrCenterY - 64) + 32, s.temp[23]);
	}

	/**
	 * Returns 1 to let the battle end. With no dumpling on the field (s.temp[31]) and no drop
	 * flagged (s.temp[37]) it returns 1 at once; otherwise only the 20th call since DelayCounter
	 * was reset returns 1.
	 */
	public int isItemDelay()
	{
		s.temp[78] = 1;
		if (s.temp[31] == 1 || s.temp[37] == 1)
		{
			DelayCounter++;
			if (DelayCounter != 20)
				s.temp[78] = 0;
			else
				s.temp[78] = 1;
		}
		return s.temp[78];
	}

	/**
	 * One frame of hero update. Knockdown states run their timers and ignore input. Otherwise the
	 * head of the key queue goes through CalKey, series_key[0] moves the hero or starts an attack,
	 * and attack states hit enemies in reach.
	 */
	public void move_Jangbi()
	{
		if (heroState[0] == HERO_GROGGY2)
		{
			// Draws img_DDR[8] once per counted frame, up to three copies 5 px apart, then stands;
			// the queue is emptied on every frame meanwhile.
			if (cnHeroFrame[0] <= 2)
			{
				for (int k = 0; k < cnHeroFrame[0] + 1; k++)
					g.drawImage(img_DDR[8], (heroX[0] - 10) + k * 5, heroY[0] - 40, Graphics.LEFT | Graphics.TOP);

			} else
			{
				cnHeroFrame[0] = 0;
				ReturnToStand();
			}
			ClearKeyBuffer();
		} else
		if (heroState[0] == HERO_GROGGY || (heroState[0] == HERO_DAMAGE && cnHeroFrame[0] >= 3))
		{
			// Hit timeline: from cnHeroFrame 3 a damaged hero falls to HERO_GROGGY at frame 6 and
			// stands up after frame 15. A third-hit knockdown starts at frame 3 already in
			// HERO_GROGGY.
			if (cnHeroFrame[0] == 6)
				heroState[0] = HERO_GROGGY;
			else
			if (cnHeroFrame[0] > 15)
			{
				cnHeroFrame[0] = 0;
				heroState[0] = HERO_STAND;
			}
			cnHeroFrame[0]++;
			ClearKeyBuffer();
			return;
		}
		// Peeks rather than dequeues; CalKey decides whether the code is consumed.
		CalKey(checkKey());
		switch (series_key[0])
		{
		default:
			break;

		case WALK_RIGHT:
			// Pressing the other direction while standing or walking only turns the hero this
			// frame.
			if (heroDir == 1 && (heroState[0] == HERO_STAND || heroState[0] == HERO_WALK))
			{
				heroDir = 0;
				break;
			}
			// Steps are 5 px sideways and 4 px vertically, clamped to the field; toggling STAND
			// and WALK on each step gives the walk animation.
			if (heroX[0] + 5 < FIELDRIGHT)
				heroX[0] += 5;
			else
				heroX[0] = FIELDRIGHT;
			heroDir = 0;
			if (heroState[0] == HERO_STAND)
				heroState[0] = HERO_WALK;
			else
				heroState[0] = HERO_STAND;
			cnHeroFrame[0] = 0;
			break;

		case WALK_LEFT:
			if (heroDir == 0 && (heroState[0] == HERO_STAND || heroState[0] == HERO_WALK))
			{
				heroDir = 1;
				break;
			}
			if (heroX[0] - 5 > FIELDLEFT)
				heroX[0] -= 5;
			else
				heroX[0] = FIELDLEFT;
			heroDir = 1;
			if (heroState[0] == HERO_STAND)
				heroState[0] = HERO_WALK;
			else
				heroState[0] = HERO_STAND;
			cnHeroFrame[0] = 0;
			break;

		case WALK_UP:
			if (heroY[0] - 4 > FIELDTOP)
				heroY[0] -= 4;
			else
				heroY[0] = FIELDTOP;
			if (heroState[0] == HERO_STAND)
				heroState[0] = HERO_WALK;
			else
				heroState[0] = HERO_STAND;
			cnHeroFrame[0] = 0;
			break;

		case WALK_DOWN:
			if (heroY[0] + 4 < FIELDBOTTOM)
				heroY[0] += 4;
			else
				heroY[0] = FIELDBOTTOM;
			if (heroState[0] == HERO_STAND)
				heroState[0] = HERO_WALK;
			else
				heroState[0] = HERO_STAND;
			cnHeroFrame[0] = 0;
			break;

		case WALK_STANDSTILL:
			if (heroState[0] != 20)
				heroState[0] = HERO_STAND;
			break;

		case CONCENTRATE:
			// While concentrating, power rises by one per frame further below.
			heroState[0] = CONCENTRATE;
			break;

		// Each attack link sets heroState to its own code and lunges 4, 7 or 12 px through
		// SeriesMove1..3.
		case 30:
			heroState[0] = 30;
			SeriesMove1();
			break;

		case 31:
			heroState[0] = 31;
			SeriesMove2();
			break;

		case 32:
			heroState[0] = 32;
			SeriesMove3();
			break;

		case 70:
			heroState[0] = 70;
			SeriesMove1();
			break;

		case 71:
			heroState[0] = 71;
			SeriesMove2();
			break;

		case 72:
			heroState[0] = 72;
			SeriesMove2();
			break;

		case 73:
			heroState[0] = 73;
			break;

		case 76:
			heroState[0] = 76;
			SeriesMove3();
			break;

		case 77:
			heroState[0] = 77;
			SeriesMove2();
			break;

		case 78:
			heroState[0] = 78;
			SeriesMove2();
			break;

		case 79:
			heroState[0] = 79;
			SeriesMove2();
			break;

		case 80:
			heroState[0] = 80;
			SeriesMove3();
			break;
		}
		switch (heroState[0])
		{
		// Leaving the attack states ends the combo and hit counts.
		default:
			s.heroPower[14] = 0;
			s.temp[22] = 0;
			break;

		case 30:
		case 31:
		case 32:
		case 70:
		case 71:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
			int k = 0;
			while (k < 5) 
			{
				// Reach: the enemy is alive, not down (unless heroState is 21..24), within 4 px
				// vertically, and from 10 px behind to 35 px ahead. Example: facing right at x 60
				// hits enemies at x 50..94.
				if (enemyLife[k] >= 0 && (enemyState[k] != ENEMY_GROGGY || heroState[0] == 21 || heroState[0] == 22 || heroState[0] == 23 || heroState[0] == 24) && enemyY[k] >= (heroY[0] - 2) - 2 && enemyY[k] <= heroY[0] + 2 + 2)
					if (heroDir == 1 && enemyX[k] <= heroX[0] + 10 && enemyX[k] >= heroX[0] - 35 || heroDir == 0 && enemyX[k] >= heroX[0] - 10 && enemyX[k] < heroX[0] + 35)
					{
						// knock the enemy back according to the attack
						switch (heroState[0])
						{
						default:
							break;

						case 30:
						case 70:
							enemyX[k] = heroDir != 1 ? enemyX[k] + 4 : enemyX[k] - 4;
							break;

						case 76:
						case 80:
							enemyX[k] = heroDir != 1 ? enemyX[k] + 7 : enemyX[k] - 7;
							break;

						case 31:
						case 32:
						case 71:
						case 77:
						case 78:
						case 79:
							enemyX[k] = heroDir != 1 ? enemyX[k] + 12 : enemyX[k] - 12;
							break;
						}
						// s.temp[62] holds the struck slot while s.CalAttackPower runs, then is
						// reused for the damage, to which s.temp[72] is added.
						s.temp[62] = k;
						target = k;
						s.CalAttackPower();
						// Links 30..32 deal half of heroPower[3] plus s.temp[72] and the others
						// the full value; life never goes below 0.
						switch (heroState[0])
						{
						default:
							s.temp[62] = s.heroPower[3];
							s.temp[62] += s.temp[72];
							if (enemyLife[k] - s.temp[62] <= 0)
								enemyLife[k] = 0;
							else
								enemyLife[k] -= s.temp[62];
							break;

						case 30:
						case 31:
						case 32:
							s.temp[62] = s.heroPower[3] / 2;
							s.temp[62] += s.temp[72];
							if (enemyLife[k] - s.temp[62] <= 0)
								enemyLife[k] = 0;
							else
								enemyLife[k] -= s.temp[62];
							break;
						}
						// Every hit adds one power, up to ENERGY_MAX.
						if (s.heroPower[2] < ENERGY_MAX)
							s.heroPower[2]++;
						enemyState[k] = ENEMY_DAMAGE;
						// Damage code 1 makes drawEnemyHit skip the hit spark, and it is used for
						// attacks 30 and 32.
						switch (heroState[0])
						{
						default:
							enemyDamage[k] = 0;
							enemyHitCount[k]++;
							s.temp[22]++;
							break;

						case 30:
						case 32:
							enemyDamage[k] = 1;
							enemyHitCount[k]++;
							s.temp[22]++;
							break;
						}
						// heroPower[14] records the link for the combo display; link 80 also
						// grants 20 power, capped at 120.
						switch (heroState[0])
						{
						default:
							break;

						case 30:
							s.heroPower[14] = 1;
							break;

						case 31:
							s.heroPower[14] = 2;
							break;

						case 76:
							s.heroPower[14] = 3;
							break;

						case 77:
							s.heroPower[14] = 4;
							break;

						case 78:
							s.heroPower[14] = 5;
							break;

						case 79:
							s.heroPower[14] = 6;
							break;

						case 80:
							s.heroPower[14] = 7;
							s.heroPower[2] += 20;
							if (s.heroPower[2] > ENERGY_MAX)
								s.heroPower[2] = ENERGY_MAX;
							break;
						}
						// enemyFrame 3 puts the enemy on move_Enemy's knockdown timeline: groggy
						// from frame 5, resolved at frame 15. Every third hit and links 31 and
						// 76..79 start it in the hurt state; links 32, 71 and 80 and a defeated
						// enemy start it already groggy. Otherwise frame 0 gives a short flinch.
						if (enemyHitCount[k] > 2 && enemyLife[k] != 0)
						{
							enemyFrame[k] = 3;
							enemyHitCount[k] = 0;
						} else
						if (enemyHitCount[k] < 3 && enemyLife[k] != 0 && (heroState[0] == 31 || heroState[0] == 90 || heroState[0] == 76 || heroState[0] == 77 || heroState[0] == 78 || heroState[0] == 79))
						{
							enemyFrame[k] = 3;
							enemyHitCount[k] = 0;
						} else
						if (enemyHitCount[k] < 3 && enemyLife[k] != 0 && (heroState[0] == 32 || heroState[0] == 91 || heroState[0] == 71 || heroState[0] == 80))
						{
							enemyFrame[k] = 3;
							enemyState[k] = ENEMY_GROGGY;
						} else
						if (enemyLife[k] == 0)
						{
							enemyFrame[k] = 3;
							enemyState[k] = ENEMY_GROGGY;
						} else
						{
							enemyFrame[k] = 0;
						}
					}
				k++;
			}
			break;
		}
		// Concentrating adds one power per frame and returns to standing once power is full.
		if (heroState[0] == CONCENTRATE)
		{
			if (s.heroPower[2] < ENERGY_MAX)
				s.heroPower[2]++;
			else
			if (heroState[0] == CONCENTRATE)
				heroState[0] = HERO_STAND;
		}
		// Counts every frame that reaches this point, including attack frames.
		cnHeroFrame[0]++;
	}

	/**
	 * Turns the head of the key queue into series_key. Movement and concentrate codes are consumed
	 * and empty the queue; attack codes advance the chain from series_key[1]. With an empty queue,
	 * walking and concentrating carry on, so one direction key keeps the hero moving until 5 or
	 * another key, while a finished attack returns to standing.
	 */
	public void CalKey(int key)
	{
		if (key != BUFFER_EMPTY)
		{
			// Any code other than 20..23 sets s.temp[6] to 99, which matches no enemy slot in
			// drawEnemyBurst.
			if (key != 20 && key != 21 && key != 22 && key != 23)
				s.temp[6] = 99;
			switch (key)
			{
			case WALK_RIGHT:
				series_key[1] = WALK_RIGHT;
				series_key[0] = WALK_RIGHT;
				ClearKeyBuffer();
				break;

			case WALK_LEFT:
				series_key[1] = WALK_LEFT;
				series_key[0] = WALK_LEFT;
				ClearKeyBuffer();
				break;

			case WALK_UP:
				series_key[1] = WALK_UP;
				series_key[0] = WALK_UP;
				ClearKeyBuffer();
				break;

			case WALK_DOWN:
				series_key[1] = WALK_DOWN;
				series_key[0] = WALK_DOWN;
				ClearKeyBuffer();
				break;

			case WALK_STANDSTILL:
				series_key[1] = 99;
				series_key[0] = WALK_STANDSTILL;
				ClearKeyBuffer();
				break;

			case CONCENTRATE:
				series_key[1] = CONCENTRATE;
				series_key[0] = CONCENTRATE;
				ClearKeyBuffer();
				break;

			// The 30-chain: presses give 30, then 31. Links 32 and 33 run from the same queued
			// press on following frames because they do not dequeue it. At 33, EndChain clears
			// everything.
			case 30:
				switch (series_key[1])
				{
				default:
					series_key[1] = 30;
					series_key[0] = 30;
					getKey();
					break;

				case 30:
					series_key[1] = 31;
					series_key[0] = 31;
					getKey();
					break;

				case 31:
					series_key[1] = 32;
					series_key[0] = 32;
					break;

				case 32:
					series_key[1] = 33;
					series_key[0] = 33;
					break;

				case 33:
					EndChain();
					break;
				}
				break;

			case HERO_GROGGY2:
				series_key[1] = HERO_GROGGY2;
				series_key[0] = HERO_GROGGY2;
				ClearKeyBuffer();
				break;

			// The 70-chain runs 70, 71, 72, 73 and then ends, consuming a press only for 70 and
			// 71, like the 30-chain. Right after link 31 a 70 press branches to 76, and 76..79
			// advance each frame from that same press, with 80 emptying the queue. Example: 1, 1,
			// 9 gives 30, 31, then 76, 77, 78, 79 and 80 on following frames.
			case 70:
				switch (series_key[1])
				{
				default:
					series_key[1] = 70;
					series_key[0] = 70;
					getKey();
					break;

				case 31:
					series_key[1] = 76;
					series_key[0] = 76;
					break;

				case 70:
					series_key[1] = 71;
					series_key[0] = 71;
					getKey();
					break;

				case 71:
					series_key[1] = 72;
					series_key[0] = 72;
					break;

				case 72:
					series_key[1] = 73;
					series_key[0] = 73;
					break;

				case 73:
					EndChain();
					break;

				case 76:
					series_key[1] = 77;
					series_key[0] = 77;
					break;

				case 77:
					series_key[1] = 78;
					series_key[0] = 78;
					break;

				case 78:
					series_key[1] = 79;
					series_key[0] = 79;
					break;

				case 79:
					series_key[1] = 80;
					series_key[0] = 80;
					ClearKeyBuffer();
					break;
				}
				break;
			}
		} else
		{
			// Empty queue: what happens depends on the last link reached.
			switch (series_key[1])
			{
			default:
				ReturnToStand();
				break;

			case WALK_RIGHT:
			case WALK_LEFT:
			case WALK_UP:
			case WALK_DOWN:
			case RUN_LEFT:
			case RUN_RIGHT:
				break;

			case CONCENTRATE:
				heroState[0] = HERO_STAND;
				series_key[1] = CONCENTRATE;
				series_key[0] = CONCENTRATE;
				break;

			case HERO_GROGGY2:
				heroState[0] = HERO_GROGGY2;
				series_key[1] = HERO_GROGGY2;
				series_key[0] = HERO_GROGGY2;
				break;
			}
		}
	}

	/**
	 * Steps the hero 4 px toward heroDir, clamped to the field. SeriesMove2 uses 7 px and
	 * SeriesMove3 uses 12.
	 */
	public void SeriesMove1()
	{
		if (heroDir == 1)
		{
			if (heroX[0] - SERIES_MOVE1 > FIELDLEFT)
				heroX[0] -= SERIES_MOVE1;
			else
				heroX[0] = FIELDLEFT;
		} else
		if (heroX[0] + SERIES_MOVE1 < FIELDRIGHT)
			heroX[0] += SERIES_MOVE1;
		else
			heroX[0] = FIELDRIGHT;
		cnHeroFrame[0] = 0;
	}

	public void SeriesMove2()
	{
		if (heroDir == 1)
		{
			if (heroX[0] - SERIES_MOVE2 > FIELDLEFT)
				heroX[0] -= SERIES_MOVE2;
			else
				heroX[0] = FIELDLEFT;
		} else
		if (heroX[0] + SERIES_MOVE2 < FIELDRIGHT)
			heroX[0] += SERIES_MOVE2;
		else
			heroX[0] = FIELDRIGHT;
		cnHeroFrame[0] = 0;
	}

	public void SeriesMove3()
	{
		if (heroDir == 1)
		{
			if (heroX[0] - SERIES_MOVE3 > FIELDLEFT)
				heroX[0] -= SERIES_MOVE3;
			else
				heroX[0] = FIELDLEFT;
		} else
		if (heroX[0] + SERIES_MOVE3 < FIELDRIGHT)
			heroX[0] += SERIES_MOVE3;
		else
			heroX[0] = FIELDRIGHT;
		cnHeroFrame[0] = 0;
	}

	/**
	 * Returns to standing unless the hero is knocked down, where the recovery timer in move_Jangbi
	 * must finish first; the queue is emptied either way.
	 */
	public void ReturnToStand()
	{
		ClearKeyBuffer();
		if (heroState[0] != HERO_GROGGY)
		{
			heroState[0] = HERO_STAND;
			series_key[1] = 99;
			series_key[0] = WALK_STANDSTILL;
		}
	}

	/**
	 * Ends an attack chain: queue emptied, both series_key slots set to 99, hero standing.
	 */
	public void EndChain()
	{
		ClearKeyBuffer();
		series_key[1] = 99;
		series_key[0] = 99;
		heroState[0] = HERO_STAND;
	}

	/**
	 * Flips 0 and 1, the two facings.
	 */
	public int Toggle(int a)
	{
		return (a + 1) % 2;
	}

	/**
	 * Two passes over the five active slots: the first advances animation and the knockdown and
	 * death timeline, the second lets walking enemies attack and move.
	 */
	public void move_Enemy()
	{
		int i = 0;
		while (i < 5)
		{
			if (enemyLife[i] >= 0)
			{
				// Enemies that are not hurt or down return to WALK1 each frame unless the hero is
				// in states 20..23.
				if (heroState[0] != 20 && heroState[0] != 21 && heroState[0] != 22 && heroState[0] != 23 && enemyState[i] != ENEMY_GROGGY && enemyState[i] != ENEMY_DAMAGE)
					enemyState[i] = ENEMY_WALK1;
				// A hurt but living enemy recovers once the hero is back in a basic state, 0..5.
				if (enemyState[i] == ENEMY_DAMAGE && enemyLife[i] > 0 && (heroState[0] == 1 || heroState[0] == 0 || heroState[0] == 2 || heroState[0] == 3 || heroState[0] == 4 || heroState[0] == 5))
					enemyState[i] = ENEMY_WALK1;
				// Walking and short flinches: enemyFrame runs 0, 1 and restarts, and each restart
				// flips WALK1 and WALK2.
				if (enemyState[i] != ENEMY_GROGGY && (enemyState[i] != ENEMY_DAMAGE || enemyFrame[i] < 3))
				{
					if (enemyFrame[i] == 1)
					{
						enemyFrame[i] = -1;
						if (enemyState[i] == ENEMY_WALK1)
							enemyState[i] = ENEMY_WALK2;
						else
						if (enemyState[i] != ENEMY_DAMAGE)
							enemyState[i] = ENEMY_WALK1;
					} else
					if (enemyFrame[i] == 2)
						enemyFrame[i] = -1;
				} else
				{
					// Knockdown timeline started by enemyFrame 3: the enemy becomes groggy at
					// frame 5, and at frame 15 a defeated one is removed while a living one walks
					// again.
					switch (enemyFrame[i])
					{
					default:
						break;

					case 5:
						enemyState[i] = ENEMY_GROGGY;
						break;

					case 15:
						if (enemyLife[i] == 0)
						{
							// Freeing the slot counts the kill in s.temp[5]. The kill equal to
							// s.temp[30] drops the dumpling and the one equal to ArrowTiming drops
							// an arrow, each at a random spot between the screen center and 25 px
							// above the bottom.
							enemyLife[i] = -1;
							enemyFrame[i] = -1;
							s.temp[5]++;
							if (s.temp[5] == s.temp[30])
							{
								s.temp[32] = 0;
								s.temp[31] = 1;
								s.temp[33] = Rand(5, FIELDRIGHT - 5);
								s.temp[34] = Rand(JangbiCanvas.scrCenterY, (JangbiCanvas.scrCenterY + 64) - 25);
							}
							Get_ExpPoint(i);
							s.temp[76] = 0;
							s.heroPower[13]++;
							s.temp[21] = 0;
							if (s.temp[5] == ArrowTiming)
							{
								ArrowMakeKey = 1;
								ArrowX = Rand(5, FIELDRIGHT - 5);
								ArrowY = Rand(JangbiCanvas.scrCenterY, (JangbiCanvas.scrCenterY + 64) - 25);
							}
						} else
						{
							enemyState[i] = ENEMY_WALK1;
							enemyFrame[i] = -1;
						}
						break;
					}
				}
				enemyFrame[i]++;
			}
			i++;
		}
		i = 0;
		while (i < 5)
		{
			// Attacks and movement skip enemies that are dead or falling and any that are not
			// walking.
			if (enemyLife[i] <= 0 || enemyState[i] > ENEMY_WALK2)
			{
				i++;
				continue;
			}
			CalAttackRatioAndDistance(i);
			// Attack test: a random check with the type's ratio, the hero not hurt, on the enemy's
			// row within 2 px, and within reach + 13 px on either side. Example: reach 16 at x 100
			// covers hero x 71..99 and 101..129.
			if (s.RandRatio(s.temp[24]) && heroState[0] != HERO_GROGGY && heroState[0] != HERO_DAMAGE && heroY[0] >= enemyY[i] - 2 && heroY[0] <= enemyY[i] + 2 && ((heroX[0] >= (enemyX[i] - s.temp[25]) - 13 && heroX[0] < enemyX[i]) || (heroX[0] <= enemyX[i] + s.temp[25] + 13 && heroX[0] > enemyX[i])))
			{
				enemyState[i] = ENEMY_ATTACK;
				enemyFrame[i] = 0;
				if (s.heroPower[0] > 0 && heroState[0] != HERO_GROGGY && heroState[0] != HERO_DAMAGE && heroY[0] >= enemyY[i] - 2 && heroY[0] <= enemyY[i] + 2 && ((heroX[0] >= (enemyX[i] - s.temp[25]) - 13 && heroX[0] < enemyX[i]) || (heroX[0] <= enemyX[i] + s.temp[25] + 13 && heroX[0] > enemyX[i])))
				{
					enemyFrame[i] = 0;
					// Only a standing, walking, groggy2 or concentrating hero takes damage, so
					// attacking frames take none.
					if (heroState[0] <= HERO_WALK || heroState[0] == HERO_GROGGY2 || heroState[0] == CONCENTRATE)
					{
						heroState[0] = HERO_DAMAGE;
						GetEnemyPower(i);
						Cal_damage(i);
						// The third hit in a row, or life reaching 0, knocks the hero down
						// starting at cnHeroFrame 3.
						if (++cnHeroHit[0] > 2 || s.heroPower[0] == 0)
						{
							cnHeroFrame[0] = 3;
							cnHeroHit[0] = 0;
							heroState[0] = HERO_GROGGY;
						} else
						{
							cnHeroFrame[0] = 0;
						}
					}
				}
			}
			GetHeroPosition();
			// enemyTargetY 0 is chase mode. A chasing enemy gives up when the hero is more than 10
			// px off its row or 65 px away, and picks a random wander target; a type 3 enemy also
			// starts its dash and switches State to B_ENEMY_DASH.
			if (enemyTargetY[i] == 0)
			{
				if (Sort[6] < enemyY[i] - 10 || Sort[6] > enemyY[i] + 10 || Sort[5] < enemyX[i] - 65 || Sort[5] > enemyX[i] + 65)
				{
					enemyTargetX[i] = Rand(FIELDLEFT, FIELDRIGHT + 1);
					enemyTargetY[i] = Rand(FIELDTOP, FIELDBOTTOM + 1);
					enemyState[i] = ENEMY_ATTACK;
					switch (enemyType[i])
					{
					case 3:
						if (enemyState[i] != ENEMY_SPECIAL1)
						{
							SetBattleState(B_ENEMY_DASH);
							enemyState[i] = ENEMY_SPECIAL2;
							cnFrame = 0;
						}
						break;
					default:
						break;
					}
				}
			} else
			if (Sort[6] >= enemyY[i] - 8 && Sort[6] <= enemyY[i] + 8 && Sort[5] >= enemyX[i] - 52 && Sort[5] <= enemyX[i] + 52)
			{
				// A wandering enemy switches to chasing when the hero comes within 8 px vertically
				// and 52 px horizontally, and picks a new target once it is within 10 px of the
				// old one, measured as |dx| + |dy|.
				enemyTargetY[i] = 0;
			} else
			if (Math.abs(enemyTargetX[i] - enemyX[i]) + Math.abs(enemyTargetY[i] - enemyY[i]) < 10)
			{
				enemyTargetX[i] = Rand(FIELDLEFT, FIELDRIGHT + 1);
				enemyTargetY[i] = Rand(FIELDTOP, FIELDBOTTOM + 1);
				enemyState[i] = ENEMY_ATTACK;
				switch (enemyType[i])
				{
				case 3:
					if (enemyState[i] != ENEMY_SPECIAL1)
					{
						SetBattleState(B_ENEMY_DASH);
						enemyState[i] = ENEMY_SPECIAL2;
						cnFrame = 0;
					}
					break;
				default:
					break;
				}
			}
			// Targets are clamped to the field; the y check skips 0 so the chase marker survives.
			if (enemyTargetX[i] < FIELDLEFT)
				enemyTargetX[i] = FIELDLEFT;
			else
			if (enemyTargetX[i] > FIELDRIGHT)
				enemyTargetX[i] = FIELDRIGHT;
			if (enemyTargetY[i] < FIELDTOP && enemyTargetY[i] != 0)
				enemyTargetY[i] = FIELDTOP;
			else
			if (enemyTargetY[i] > FIELDBOTTOM)
				enemyTargetY[i] = FIELDBOTTOM;
			// While the hero is down, enemies back away 3 px in x and 2 in y. Chasing enemies head
			// for a point 22 px left of the hero (slot 0) or right of it (other slots); wandering
			// ones step 2 px and 1 px toward their target.
			if (heroState[0] == HERO_GROGGY)
			{
				enemyNewX[i] = enemyX[i] - Sgn(heroX[0] - enemyX[i]) * 3;
				enemyNewY[i] = enemyY[i] - Sgn(heroY[0] - enemyY[i]) * 2;
			} else
			if (enemyTargetY[i] == 0)
			{
				int position = i <= 0 ? -22 : 22;
				enemyNewX[i] = enemyX[i] + Sgn((heroX[0] + position) - enemyX[i]) * 3;
				enemyNewY[i] = enemyY[i] + Sgn(heroY[0] - enemyY[i]) * 2;
			} else
			{
				enemyNewX[i] = enemyX[i] + Sgn(enemyTargetX[i] - enemyX[i]) * 2;
				enemyNewY[i] = enemyY[i] + Sgn(enemyTargetY[i] - enemyY[i]) * 1;
			}
			if (enemyNewY[i] < FIELDTOP)
				enemyNewY[i] = FIELDTOP;
			else
			if (enemyNewY[i] > FIELDBOTTOM)
				enemyNewY[i] = FIELDBOTTOM;
			// The step keeps its old y when it would land within 1 px vertically and 13 px
			// horizontally of the point s.temp[1], s.temp[2].
			if (s.temp[2] >= enemyNewY[i] - 1 && s.temp[2] <= enemyNewY[i] + 1 && s.temp[1] >= enemyNewX[i] - 13 && s.temp[1] <= enemyNewX[i] + 13)
				enemyNewY[i] = enemyY[i];
			enemyX[i] = enemyNewX[i];
			enemyY[i] = enemyNewY[i];
			i++;
		}
	}

	/**
	 * Sign of a: 1, 0 or -1.
	 */
	public int Sgn(int a)
	{
		if (a > 0)
			return 1;
		if (a == 0)
			return 0;
		else
			return -1;
	}

	/**
	 * s.temp[24] is the attack ratio, 5 per chapter plus the type's base for types 0..2 and a
	 * fixed 70 for type 3; s.temp[25] is the reach. Chapter 2 type 1 gives 10 + 15 = 25 with reach
	 * 17, and any other type gets 0 and 0.
	 */
	public void CalAttackRatioAndDistance(int target)
	{
		s.temp[24] = 0;
		s.temp[25] = 0;
		switch (enemyType[target])
		{
		default:
			break;

		case 0:
			s.temp[24] = Chapter * 5 + ENEMY_ATTACK_RATIO1;
			s.temp[25] = ENEMY_REACH1;
			break;

		case 1:
			s.temp[24] = Chapter * 5 + ENEMY_ATTACK_RATIO2;
			s.temp[25] = ENEMY_REACH2;
			break;

		case 2:
			s.temp[24] = Chapter * 5 + ENEMY_ATTACK_RATIO3;
			s.temp[25] = ENEMY_REACH3;
			break;

		case 3:
			s.temp[24] = ENEMY_ATTACK_RATIO4;
			s.temp[25] = ENEMY_REACH4;
			break;
		}
	}

	/**
	 * Adds the defeated enemy's experience. At the threshold heroPower[10] the hero gains a level
	 * and keeps the excess: +10..15 maximum life with a full refill, +1 heroPower[3] on odd
	 * levels, +1 heroPower[4] every fifth level, and a new threshold of level * 3 * (level + 100)
	 * / 2, e.g. 624 at level 4. At most one level is gained per call.
	 */
	public void Get_ExpPoint(int target)
	{
		switch (enemyType[target])
		{
		default:
			break;

		case 0:
		case 1:
			s.temp[18] = Enemy_EXP[(Chapter - 1) * 3];
			break;

		case 2:
			s.temp[18] = Enemy_EXP[1 + (Chapter - 1) * 3];
			break;

		case 3:
			s.temp[18] = Enemy_EXP[2 + (Chapter - 1) * 3];
			break;
		}
		s.heroPower[9] += s.temp[18];
		if (s.heroPower[9] >= s.heroPower[10])
		{
			s.heroPower[9] -= s.heroPower[10];
			if (s.heroPower[9] < 0)
				s.heroPower[9] = 0;
			s.heroPower[5]++;
			s.temp[19] = 1;
			s.heroPower[6] += Rand(10, 16);
			s.heroPower[0] = s.heroPower[6];
			s.heroPower[3] += (s.heroPower[5] % 2) * 1;
			if (s.heroPower[5] % 5 == 0)
				s.heroPower[4]++;
			s.heroPower[10] = ((s.heroPower[5] * 3) * (s.heroPower[5] + 100)) / 2;
		}
	}

	/**
	 * Enemy attack for Cal_damage, into s.temp[46], from the same chapter rows as Enemy_HP.
	 */
	public void GetEnemyPower(int target)
	{
		switch (enemyType[target])
		{
		default:
			break;

		case 0:
		case 1:
			s.temp[46] = Enemy_ATT[(Chapter - 1) * 3];
			break;

		case 2:
			s.temp[46] = Enemy_ATT[1 + (Chapter - 1) * 3];
			break;

		case 3:
			s.temp[46] = Enemy_ATT[2 + (Chapter - 1) * 3];
			break;
		}
	}

	/**
	 * Damage is the enemy attack cut by heroPower[4] + s.temp[73] percent: attack 20 with a 10 cut
	 * gives 20 * 90 / 100 = 18. Life stops at 0.
	 */
	public void Cal_damage(int target)
	{
		s.CalAttackPower();
		s.temp[48] = (s.temp[46] * (100 - (s.heroPower[4] + s.temp[73]))) / 100;
		if (s.heroPower[0] - s.temp[48] <= 0)
			s.heroPower[0] = 0;
		else
			s.heroPower[0] -= s.temp[48];
	}

	/**
	 * Copies the hero position into Sort[5] and Sort[6] for the chase and facing checks.
	 */
	public void GetHeroPosition()
	{
		Sort[5] = heroX[0];
		Sort[6] = heroY[0];
	}

	/**
	 * Painter's order: 13 drawables are sorted by y so lower ones draw over higher ones.
	 * drawOrder[k] holds the id and drawOrder[k + 30] its y. Ids 0-4 are enemies, 9 the hero, 11
	 * the arrow pickup (sorted at the hero's y) and 12 the dumpling. Ids 5-8 and 10 draw nothing.
	 */
	public void draw_All_Men()
	{
		// Thirteen drawables take part in the sort.
		Sort[0] = 13;
		Sort[1] = 0;
		Sort[2] = 0;
		Sort[3] = 0;
		for (int k = 0; k < 5; k++)
		{
			drawOrder[k + 30] = enemyY[k];
			drawOrder[k] = k;
		}

		drawOrder[5] = 5;
		drawOrder[6] = 6;
		drawOrder[7] = 7;
		// Sort keys: ids 0..4 use the enemy rows, id 8 takes s.temp[39], ids 9..11 the hero's row,
		// and id 12 the dumpling's y in s.temp[34].
		drawOrder[38] = s.temp[39];
		drawOrder[8] = 8;
		drawOrder[39] = heroY[0];
		drawOrder[9] = 9;
		drawOrder[40] = heroY[0];
		drawOrder[10] = 10;
		drawOrder[41] = heroY[0];
		drawOrder[11] = 11;
		drawOrder[42] = s.temp[34];
		drawOrder[12] = 12;
		// selection sort of the drawables by their y position
		for (int pass = 0; pass < Sort[0] - 1; pass++)
		{
			Sort[1] = pass;
			Sort[2] = drawOrder[pass + 30];
			Sort[3] = drawOrder[pass];
			for (int scan = pass + 1; scan < Sort[0]; scan++)
				if (Sort[2] > drawOrder[scan + 30])
				{
					Sort[2] = drawOrder[scan + 30];
					Sort[3] = drawOrder[scan];
					Sort[1] = scan;
				}

			// Swaps the minimum into place, moving the key and the id together.
			drawOrder[Sort[1] + 30] = drawOrder[pass + 30];
			drawOrder[Sort[1]] = drawOrder[pass];
			drawOrder[pass + 30] = Sort[2];
			drawOrder[pass] = Sort[3];
		}

		if (heroState[0] == HERO_SPECIAL1)
		{
			if (cnFrame % 2 == 0)
				ClearBlack();
			else
				ClearWhite();
		}
		// Any enemy in the dash states 5 or 6 flashes the screen black or white by frame parity
		// before anything is drawn.
		int k = 0;
		while (k < Sort[0]) 
		{
			Sort[4] = drawOrder[k];
			if (Sort[4] >= 0 && Sort[4] <= 8 && (enemyState[Sort[4]] == 5 || enemyState[Sort[4]] == 6))
				if (cnFrame % 2 == 0)
					ClearBlack();
				else
					ClearWhite();
			k++;
		}
		for (k = 0; k < Sort[0]; k++)
		{
			Sort[4] = drawOrder[k];
			switch (Sort[4])
			{
			default:
				break;

			case 9:
				// The hero is drawn over its shadow at its own position.
				g.drawImage(img_shadow, heroX[0], heroY[0], Graphics.HCENTER | Graphics.VCENTER);
				draw_Jangbi();
				break;

			case 11:
				// Pickups blink by skipping every fourth frame.
				if (ArrowMakeKey == 1 && cnFrame % 4 != 0)
					g.drawImage(img_arrowicon, ArrowX, ArrowY, Graphics.HCENTER | Graphics.BOTTOM);
				break;

			case 12:
				if (s.temp[31] == 1)
				{
					img_battleitemloader();
					if (cnFrame % 4 != 0)
						g.drawImage(img_dumpling, s.temp[33], s.temp[34], Graphics.HCENTER | Graphics.BOTTOM);
				}
				break;

			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				// Enemies are hidden after a loss and skipped while their slot is free.
				if (s.temp[44] != 0)
					break;
				if (enemyLife[Sort[4]] == -1)
					break;
				GetHeroPosition();
				// Sort[7] is 0 when the hero is left of the enemy, and draw_sEnemyTotal then draws
				// unflipped.
				Sort[7] = Sort[5] < enemyX[Sort[4]] ? 0 : 1;
				g.drawImage(img_shadow, enemyX[Sort[4]], enemyY[Sort[4]], Graphics.HCENTER | Graphics.VCENTER);
				switch (enemyType[Sort[4]])
				{
				default:
					break;

				case 0:
				case 1:
					// Sprite choice by state: walking uses body frames 0 and 1, hurt and down use
					// body 2 with the next head, and attacking uses body 3 with a slash.
					switch (enemyState[Sort[4]])
					{
					case 0:
					case 1:
						draw_sEnemyTotal(Sort[7], enemyType[Sort[4]], 4, enemyState[Sort[4]], Sort[4], 0, 0);
						break;

					case 2:
					case 3:
						draw_sEnemyTotal(Sort[7], enemyType[Sort[4]], 5, 2, Sort[4], 0, 0);
						break;

					case 4:
						draw_sEnemyTotal(Sort[7], enemyType[Sort[4]], 4, 3, Sort[4], 0, 0);
						break;
					}
					drawEnemyHit();
					drawEnemyBurst();
					break;

				case 2:
					switch (enemyState[Sort[4]])
					{
					case 0:
					case 1:
						draw_sEnemyTotal(Sort[7], 0, 2, enemyState[Sort[4]], Sort[4], 0, 0);
						break;

					case 2:
					case 3:
						draw_sEnemyTotal(Sort[7], 0, 3, 2, Sort[4], 0, 0);
						break;

					case 4:
						draw_sEnemyTotal(Sort[7], 0, 2, 3, Sort[4], 0, 0);
						break;
					}
					drawEnemyHit();
					drawEnemyBurst();
					break;

				case 3:
					switch (enemyState[Sort[4]])
					{
					case 5:
						s.temp[28] = Sort[4];
						s.temp[29] = Sort[7];
						break;

					case 6:
						// dash attack of the boss enemy
						s.temp[28] = Sort[4];
						s.temp[29] = Sort[7];
						// The dash runs on cnFrame from 0. Frames 0..2 show the wind-up with
						// explosion frames; frame 3 saves the start x in s.temp[60] and moves the
						// enemy 30 px from the screen edge on the hero's side; frame 4 draws
						// afterimages; the next frame resolves the hit and returns to B_PLAY.
						switch (cnFrame)
						{
						case 0:
						case 1:
						case 2:
							draw_sEnemyTotal(s.temp[29], 0, 0, 3, s.temp[28], 0, 0);
							if (heroDir == 0)
								g.drawImage(img_explode[cnFrame], enemyX[s.temp[28]], enemyY[s.temp[28]], Graphics.HCENTER | Graphics.BOTTOM);
							else
								g.drawImage(img_explode[cnFrame + 3], enemyX[s.temp[28]], enemyY[s.temp[28]], Graphics.HCENTER | Graphics.BOTTOM);
							if (Toggle(heroDir) == 0)
								g.drawImage(img_explode[cnFrame], enemyX[s.temp[28]], enemyY[s.temp[28]], Graphics.HCENTER | Graphics.BOTTOM);
							else
								g.drawImage(img_explode[cnFrame + 3], enemyX[s.temp[28]], enemyY[s.temp[28]], Graphics.HCENTER | Graphics.BOTTOM);
							break;

						case 3:
							draw_sEnemyTotal(s.temp[29], 0, 0, 3, s.temp[28], -5, 0);
							draw_sEnemyTotal(s.temp[29], 0, 0, 3, s.temp[28], -10, 0);
							s.temp[60] = enemyX[s.temp[28]];
							if (s.temp[29] == 0)
								enemyX[s.temp[28]] = 30;
							else
								enemyX[s.temp[28]] = JangbiCanvas.swWidth - 30;
							break;

						case 4:
							draw_sEnemyTotal(s.temp[29], 0, 0, 3, s.temp[28], 15, 0);
							draw_sEnemyTotal(s.temp[29], 0, 0, 3, s.temp[28], 5, 0);
							draw_sEnemyTotal(s.temp[29], 0, 0, 3, s.temp[28], -5, 0);
							break;

						default:
							draw_sEnemyTotal(s.temp[29], 0, 0, 3, s.temp[28], 10, 0);
							draw_sEnemyTotal(s.temp[29], 0, 0, 3, s.temp[28], 5, 0);
							draw_sEnemyTotal(s.temp[29], 0, 0, 3, s.temp[28], 0, 0);
							// The hero is hit when on the enemy's row within 2 px and between that
							// edge and the start x; an enemy dashing from x 140 to 30 hits a hero
							// at x 80. Damage is 40 with the same percent cut as Cal_damage, and
							// the hero is knocked down.
							if (s.heroPower[0] != -1 && heroState[0] != HERO_GROGGY && heroState[0] != HERO_DAMAGE && heroY[0] >= enemyY[s.temp[28]] - 2 && heroY[0] <= enemyY[s.temp[28]] + 2 && ((s.temp[29] == 0 && heroX[0] >= 0 && heroX[0] <= s.temp[60]) || (s.temp[29] == 1 && heroX[0] >= s.temp[60] && heroX[0] <= JangbiCanvas.swWidth)))
							{
								s.temp[46] = 40;
								s.temp[45] = (s.temp[46] * (100 - (s.heroPower[4] + s.temp[73]))) / 100;
								if (s.heroPower[0] - s.temp[45] < 0)
									s.heroPower[0] = 0;
								else
									s.heroPower[0] -= s.temp[45];
								cnHeroFrame[0] = 3;
								cnHeroHit[0] = 0;
								heroState[0] = HERO_GROGGY;
							}
							// State resets to 0, walking, so the dash ends after one hit check.
							enemyState[s.temp[28]] = 0;
							SetBattleState(B_PLAY);
							break;
						}
						break;

					default:
						switch (enemyState[Sort[4]])
						{
						case 0:
						case 1:
							draw_sEnemyTotal(Sort[7], 0, 0, enemyState[Sort[4]], Sort[4], 0, 0);
							break;

						case 2:
						case 3:
							draw_sEnemyTotal(Sort[7], 0, 1, 2, Sort[4], 0, 0);
							break;

						case 4:
							draw_sEnemyTotal(Sort[7], 0, 0, 3, Sort[4], 0, 0);
							break;
						}
						drawEnemyHit();
						drawEnemyBurst();
						break;
					}
					break;
				}
				break;
			}
		}
	}

	/**
	 * Draws one enemy from layers: a weapon only while walking, the head chosen by subtype, the
	 * body by state, and a slash only in state 3. facedir 1 mirrors each layer by negating its x
	 * offsets and anchoring on the right, and addx shifts the whole enemy for the dash
	 * afterimages. type 0 uses weapon 0 and slash subtype / 2; other types use weapon 1 and the
	 * hero's slash image 3.
	 */
	public void draw_sEnemyTotal(int facedir, int type, int subtype, int state, int target, int addx, int addy)
	{
		if (state == 0 || state == 1)
			if (type == 0)
			{
				if (facedir == 0)
					g.drawImage(img_EnemyWeapon[type], enemyX[target] + 9 + addx, (enemyY[target] - 13) + addy, Graphics.LEFT | Graphics.TOP);
				else
					dg.drawImage(img_EnemyWeapon[type], enemyX[target] - 9 - addx, (enemyY[target] - 13) + addy, Graphics.RIGHT | Graphics.TOP, FLIP_HORIZONTAL);
			} else
			if (facedir == 0)
				g.drawImage(img_EnemyWeapon[type], (enemyX[target] - 19) + addx, (enemyY[target] - 9) + addy, Graphics.LEFT | Graphics.TOP);
			else
				dg.drawImage(img_EnemyWeapon[type], (enemyX[target] + 19) - addx, (enemyY[target] - 9) + addy, Graphics.RIGHT | Graphics.TOP, FLIP_HORIZONTAL);
		if (facedir == 0)
			g.drawImage(img_EnemyHead[subtype], enemyX[target] + hs_EnemyHeadx[state] + addx, enemyY[target] + hs_EnemyHeady[state] + addy, Graphics.LEFT | Graphics.TOP);
		else
			dg.drawImage(img_EnemyHead[subtype], enemyX[target] - hs_EnemyHeadx[state] - addx, enemyY[target] + hs_EnemyHeady[state] + addy, Graphics.RIGHT | Graphics.TOP, FLIP_HORIZONTAL);
		if (facedir == 0)
			g.drawImage(img_EnemyBody[state], enemyX[target] + hs_EnemyBodyx[state] + addx, enemyY[target] + hs_EnemyBodyy[state] + addy, Graphics.LEFT | Graphics.TOP);
		else
			dg.drawImage(img_EnemyBody[state], enemyX[target] - hs_EnemyBodyx[state] - addx, enemyY[target] + hs_EnemyBodyy[state] + addy, Graphics.RIGHT | Graphics.TOP, FLIP_HORIZONTAL);
		if (state == 3)
			if (type == 0)
			{
				if (facedir == 0)
					g.drawImage(img_EnemyGumgi[subtype / 2], enemyX[target] + hs_EnemyGumgix[subtype / 2] + addx, enemyY[target] + hs_EnemyGumgiy[subtype / 2] + addy, Graphics.LEFT | Graphics.TOP);
				else
					dg.drawImage(img_EnemyGumgi[subtype / 2], enemyX[target] - hs_EnemyGumgix[subtype / 2] - addx, enemyY[target] + hs_EnemyGumgiy[subtype / 2] + addy, Graphics.RIGHT | Graphics.TOP, FLIP_HORIZONTAL);
			} else
			if (facedir == 0)
				g.drawImage(img_sgumgi[3], (enemyX[target] - 30) + addx, (enemyY[target] - 20) + addy, Graphics.LEFT | Graphics.TOP);
			else
				dg.drawImage(img_sgumgi[3], (enemyX[target] + 30) - addx, (enemyY[target] - 20) + addy, Graphics.RIGHT | Graphics.TOP, FLIP_HORIZONTAL);
	}

	/**
	 * Acts only on hurt enemies (state 2): enemyDamage 0 shows the spark once and returns to
	 * walking, 1 returns without it, 2 shows nothing and keeps the state, and 3, set by the
	 * specials, shows the spark on every frame.
	 */
	public void drawEnemyHit()
	{
		if (enemyState[Sort[4]] == 2)
			switch (enemyDamage[Sort[4]])
			{
			default:
				DrawMultiDamage(Sort[7], enemyX[Sort[4]], enemyY[Sort[4]], cnFrame % 2);
				enemyState[Sort[4]] = 0;
				break;

			case 1:
				enemyState[Sort[4]] = 0;
				break;

			case 2:
				break;

			case 3:
				DrawMultiDamage(Sort[7], enemyX[Sort[4]], enemyY[Sort[4]], cnFrame % 2);
				break;
			}
	}

	/**
	 * who 1 draws the spark mirrored 13 px left of x, otherwise 13 px right; d picks one of the
	 * two images.
	 */
	public void DrawMultiDamage(int who, int x, int y, int d)
	{
		if (who == 1)
			dg.drawImage(img_damage[d], x - 13, y, Graphics.HCENTER | Graphics.BOTTOM, FLIP_HORIZONTAL);
		else
			g.drawImage(img_damage[d], x + 13, y, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * Shows the burst only for the enemy named by s.temp[6] while it is down and s.temp[7] is 1,
	 * then clears s.temp[7] so it shows once.
	 */
	public void drawEnemyBurst()
	{
		if (enemyState[Sort[4]] == 3 && s.temp[7] == 1 && s.temp[6] == Sort[4])
		{
			g.drawImage(img_explode[0], enemyX[Sort[4]], enemyY[Sort[4]], Graphics.HCENTER | Graphics.BOTTOM);
			g.drawImage(img_explode[0], enemyX[Sort[4]], enemyY[Sort[4]], Graphics.HCENTER | Graphics.BOTTOM);
			s.temp[7] = 0;
		}
	}

	/**
	 * Picks the hero sprite from heroState: 0..2 use their own frames, 3 reuses frame 2,
	 * concentrate adds the aura, attack links pair a pose with a slash, and 100 holds the pose
	 * during DDR input. HERO_SPECIAL1 draws nothing here because draw_special_Tiger draws the hero
	 * itself.
	 */
	public void draw_Jangbi()
	{
		switch (heroState[0])
		{
		default:
			if (heroState[0] != CONCENTRATE)
				switch (heroState[0])
				{
				case 0:
				case 1:
				case 2:
					// heroDir WALK_RIGHT (0) uses the flipped sprite, so the unflipped images face
					// left.
					if (heroDir == WALK_RIGHT)
						dg.drawImage(img_shero[heroState[0]], heroX[0] - hs_sherox[heroState[0]], heroY[0], Graphics.BOTTOM | Graphics.RIGHT, FLIP_HORIZONTAL);
					else
						g.drawImage(img_shero[heroState[0]], heroX[0] + hs_sherox[heroState[0]], heroY[0], Graphics.BOTTOM | Graphics.LEFT);
					break;

				case 3:
					if (heroDir == WALK_RIGHT)
						dg.drawImage(img_shero[2], heroX[0] - hs_sherox[2], heroY[0], Graphics.BOTTOM | Graphics.RIGHT, FLIP_HORIZONTAL);
					else
						g.drawImage(img_shero[2], heroX[0] + hs_sherox[2], heroY[0], Graphics.BOTTOM | Graphics.LEFT);
					break;
				}
			if (heroState[0] == HERO_DAMAGE)
				DrawMultiDamage(heroDir, heroX[0], heroY[0], cnFrame % 2);
			break;

		case CONCENTRATE:
			drawHeroStand();
			MultiSpecial(cnFrame % 3);
			break;

		case 30:
			drawHeroAttack(0, 0);
			sgumgi(0);
			break;

		case 31:
			drawHeroAttack(1, 0);
			sgumgi(1);
			break;

		case 32:
			drawHeroAttack(0, 0);
			sgumgi(6);
			break;

		case HERO_SPECIAL1:
			break;

		case HERO_SPECIAL2:
			drawHeroStand();
			break;

		case HERO_SPECIAL3:
			drawHeroStand();
			break;

		case HERO_GROGGY2:
			drawHeroAttack(1, 0);
			break;

		case 70:
			drawHeroAttack(0, 0);
			sgumgi(4);
			break;

		case 71:
			drawHeroAttack(1, 0);
			sgumgi(5);
			break;

		case 72:
			drawHeroAttack(0, 0);
			sgumgi(6);
			break;

		case 73:
			drawHeroStand();
			break;

		case 76:
			drawHeroAttack(0, 0);
			sgumgi(0);
			break;

		case 77:
			drawHeroAttack(1, 0);
			sgumgi(1);
			break;

		case 78:
			drawHeroAttack(0, 0);
			sgumgi(4);
			break;

		case 79:
			drawHeroAttack(1, 0);
			sgumgi(5);
			break;

		case 80:
			drawHeroAttack(0, 0);
			sgumgi(6);
			break;

		case 100:
			drawHeroAttack(1, 0);
			break;
		}
	}

	/**
	 * Standing pose, mirrored when facing right like the other hero sprites.
	 */
	public void drawHeroStand()
	{
		if (heroDir == 0)
			dg.drawImage(img_shero[0], heroX[0] - hs_sherox[0], heroY[0], Graphics.BOTTOM | Graphics.RIGHT, FLIP_HORIZONTAL);
		else
			g.drawImage(img_shero[0], heroX[0] + hs_sherox[0], heroY[0], Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Used by the specials: every living enemy is hurt with code 3 and enemyFrame 3, which puts it
	 * on the knockdown timeline.
	 */
	public void SetDamage()
	{
		int i = 0;
		while (i < 5)
		{
			if (enemyLife[i] > 0)
			{
				enemyState[i] = ENEMY_DAMAGE;
				enemyDamage[i] = 3;
				enemyFrame[i] = 3;
			}
			i++;
		}
	}

	/**
	 * Knocks down every living enemy at the end of a special.
	 */
	public void SetGroggy()
	{
		int i = 0;
		while (i < 5)
		{
			if (enemyLife[i] > 0)
				enemyState[i] = ENEMY_GROGGY;
			i++;
		}
	}

	/**
	 * One icon per arrow, 5 px apart from x 65.
	 */
	public void DrawArrow()
	{
		if (s.heroPower[16] > 0)
		{
			for (int k = 0; k < s.heroPower[16]; k++)
				g.drawImage(img_arrowicon, 65 + k * 5, (JangbiCanvas.scrCenterY + 64) - 19, Graphics.LEFT | Graphics.TOP);

			return;
		}
	}

	/**
	 * Ends a special: draws the standing pose, returns to play and resets heroState.
	 */
	public void SpecialModeEnd()
	{
		drawHeroStand();
		SetBattleState(B_PLAY);
		heroState[0] = HERO_STAND;
	}

	/**
	 * Draws both explosion frames n and n + 3 at the hero's feet on every call; facing only
	 * changes which one is on top. n is 0..2.
	 */
	public void MultiSpecial(int animationNum)
	{
		if (heroDir == WALK_RIGHT)
			g.drawImage(img_explode[animationNum], heroX[0], heroY[0], Graphics.BOTTOM | Graphics.HCENTER);
		else
			g.drawImage(img_explode[animationNum + 3], heroX[0], heroY[0], Graphics.BOTTOM | Graphics.HCENTER);
		if (Toggle(heroDir) == WALK_LEFT)
			g.drawImage(img_explode[animationNum + 3], heroX[0], heroY[0], Graphics.BOTTOM | Graphics.HCENTER);
		else
			g.drawImage(img_explode[animationNum], heroX[0], heroY[0], Graphics.BOTTOM | Graphics.HCENTER);
	}

	public void SetBattleState(int state)
	{
		State = state;
	}

	/**
	 * Fills from the top of the screen down to scrCenterY + 64; ClearWhite does the same in white.
	 */
	public void ClearBlack()
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, JangbiCanvas.swWidth, JangbiCanvas.scrCenterY + 64);
	}

	public void ClearWhite()
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, JangbiCanvas.swWidth, JangbiCanvas.scrCenterY + 64);
	}

	/**
	 * index 0 or 1 picks attack pose img_shero[3] or img_shero[4], placed with its hotspot; addx
	 * shifts it.
	 */
	public void drawHeroAttack(int index, int addx)
	{
		if (heroDir == WALK_RIGHT)
			dg.drawImage(img_shero[index + 3], (heroX[0] - addx) - hs_sherox[index + 3], heroY[0], Graphics.BOTTOM | Graphics.RIGHT, FLIP_HORIZONTAL);
		else
			g.drawImage(img_shero[index + 3], heroX[0] + addx + hs_sherox[index + 3], heroY[0], Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Slash image, placed with the hs_sgumgi hotspot and mirrored when facing right.
	 */
	public void sgumgi(int index)
	{
		if (heroDir == WALK_RIGHT)
			dg.drawImage(img_sgumgi[index], heroX[0] - hs_sgumgix[index], heroY[0] + hs_sgumgiy[index], Graphics.RIGHT | Graphics.TOP, FLIP_HORIZONTAL);
		else
			g.drawImage(img_sgumgi[index], heroX[0] + hs_sgumgix[index], heroY[0] + hs_sgumgiy[index], Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * series row 0 gives the pose for drawHeroAttack and row 1 the slash image for each frame.
	 * Frames 3-8 fall through into 9. Each step moves the hero 7 px and hits enemies 0 to 42 px
	 * ahead, within 4 px vertically, for half of heroPower[3].
	 */
	public void draw_special_series()
	{
		switch (cnFrame)
		{
		case 0:
			drawHeroAttack(0, 0);
			MultiSpecial(0);
			s.temp[22] = 0;
			break;

		case 1:
			drawHeroAttack(0, 0);
			MultiSpecial(1);
			break;

		case 2:
			drawHeroAttack(0, 0);
			MultiSpecial(2);
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			s.move();
		case 9:
			s.select();
			SeriesMove2();
			// Frame 5, for example, reads pose 0 and slash 2 from series, and frame 9 reads pose 0
			// and slash 6.
			drawHeroAttack(series[0][cnFrame], 0);
			sgumgi(series[1][cnFrame]);
			int k = 0;
			while (k < 5) 
			{
				if (enemyLife[k] >= 0 && enemyState[k] != ENEMY_GROGGY && enemyY[k] >= (heroY[0] - 2) - 2 && enemyY[k] <= heroY[0] + 2 + 2)
					if (heroDir == 1 && enemyX[k] <= heroX[0] && enemyX[k] >= (heroX[0] - 7) - 35 || heroDir == 0 && enemyX[k] >= heroX[0] && enemyX[k] <= heroX[0] + 7 + 35)
					{
						s.temp[62] = k;
						target = k;
						s.temp[22]++;
						enemyState[k] = ENEMY_DAMAGE;
						enemyX[k] = heroDir != 1 ? enemyX[k] + 7 : enemyX[k] - 7;
						s.CalAttackPower();
						s.temp[61] = s.heroPower[3] / 2;
						s.temp[61] += s.temp[72];
						if (enemyLife[k] - s.temp[61] > 0)
							enemyLife[k] -= s.temp[61];
						else
							enemyLife[k] = 0;
						// A hit that empties life knocks the enemy down.
						if (enemyLife[k] == 0)
							enemyState[k] = ENEMY_GROGGY;
					}
				k++;
			}
			break;

		// Frame 10 and later end the special.
		default:
			SpecialModeEnd();
			break;
		}
	}

	/**
	 * Returns a value from first inclusive to second exclusive, so Rand(1, 15) gives 1..14; second
	 * must exceed first.
	 */
	public int Rand(int first, int second)
	{
		return first + Math.abs(rand.nextInt()) % (second - first);
	}

	/**
	 * Pickup box around the hero, reaching 18 px ahead and 12 px behind and 3 px up or down.
	 * Facing right at (100, 150) it covers x 89..117 and y 147..153.
	 */
	public boolean MultiCollisionCheck(int x, int y)
	{
		if ((heroDir == 1 && x > heroX[0] - 18 && x < heroX[0] + 12 || heroDir == 0 && x < heroX[0] + 18 && x > heroX[0] - 12) && y > heroY[0] - 4 && y < heroY[0] + 4)
			return true;
		return false;
	}

	/**
	 * Arrow special by cnFrame: frames 0..2 show the aura, 3 vibrates and scatters 5 arrows, 4
	 * hurts every living enemy for 10 + level (16 at level 6) and plays the sound, 5..7 scatter 15
	 * arrows, and the next frame knocks everyone down and ends.
	 */
	public void draw_special_Arrow()
	{
		switch (cnFrame)
		{
		// The '*' key sets -1, which nextFrame steps to 0 before the paint, unless the key came
		// after that frame's step.
		case -1:
		case 0:
			MultiSpecial(0);
			break;

		case 1:
			MultiSpecial(1);
			break;

		case 2:
			MultiSpecial(2);
			break;

		case 3:
			vibration();
			drawMultiArrow(5);
			break;

		case 4:
			drawMultiArrow(10);
			SetDamage();
			int k = 0;
			while (k < 5)
			{
				if (enemyLife[k] > 0)
					if (enemyLife[k] - (10 + s.heroPower[5]) < 0)
						enemyLife[k] = 0;
					else
						enemyLife[k] -= 10 + s.heroPower[5];
				k++;
			}
			arrow();
			break;

		case 5:
		case 6:
		case 7:
			drawMultiArrow(15);
			break;

		default:
			SetGroggy();
			SpecialModeEnd();
			img_tempuse = null;
			break;
		}
	}

	/**
	 * Draws img_tempuse count times at random points across the screen, so positions change every
	 * frame.
	 */
	public void drawMultiArrow(int count)
	{
		for (int k = 0; k < count; k++)
		{
			s.temp[26] = Rand(0, JangbiCanvas.swWidth);
			s.temp[27] = Rand(0, JangbiCanvas.scrCenterY + 64);
			g.drawImage(img_tempuse, s.temp[26], s.temp[27], Graphics.HCENTER | Graphics.BOTTOM);
		}

	}

	/**
	 * Tiger special by cnFrame: 0..2 wind up, 3 and 4 show the first tiger images, and 5, 7 and 9
	 * each flip the hero, jump it to a random row and deal heroPower[17] to every living enemy.
	 * Frames 6 and 8 draw three tigers, 10 and 11 finish with the hero 10 px from the center, and
	 * frame 12 on knocks everyone down and ends.
	 */
	public void draw_special_Tiger()
	{
		switch (cnFrame)
		{
		case 0:
			drawHeroAttack(0, 0);
			MultiSpecial(0);
			break;

		case 1:
			drawHeroAttack(0, 0);
			MultiSpecial(1);
			break;

		case 2:
			drawHeroAttack(0, 0);
			MultiSpecial(2);
			break;

		case 3:
			drawHeroAttack(1, 0);
			special();
			drawMultiTiger(0, 0, 0);
			break;

		case 4:
			drawMultiTiger(1, 0, 0);
			break;

		case 5:
		case 7:
		case 9:
			vibration();
			heroDir = Toggle(heroDir);
			// Picks a row from 10 px below FIELDTOP to 10 px above scrCenterY + 64.
			heroY[0] = Rand(FIELDTOP + 10, (JangbiCanvas.scrCenterY + 64) - 10);
			if (heroDir == 0)
				drawMultiTiger(1, -25, 0);
			else
				drawMultiTiger(1, JangbiCanvas.swWidth + 25, 0);
			SetDamage();
			int k = 0;
			while (k < 5)
			{
				if (enemyLife[k] > 0)
				{
					s.temp[61] = s.heroPower[17];
					if (enemyLife[k] - s.temp[61] < 0)
						enemyLife[k] = 0;
					else
						enemyLife[k] -= s.temp[61];
				}
				k++;
			}
			break;

		case 6:
		case 8:
			for (k = 0; k < 3; k++)
				if (heroDir == 1)
					drawMultiTiger(1, (heroX[0] - FIELDLEFT) - Rand(40, 70) + k * 20, 0);
				else
					drawMultiTiger(1, (-heroX[0] + FIELDRIGHT) - Rand(40, 70) + k * 20, 0);

			break;

		case 10:
			drawMultiTiger(1, heroDir != 1 ? 0 : heroX[0] - JangbiCanvas.swWidth, 0);
			break;

		case 11:
			heroX[0] = heroDir != 1 ? JangbiCanvas.scrCenterX - 10 : JangbiCanvas.scrCenterX + 10;
			drawHeroAttack(1, 0);
			drawMultiTiger(0, 0, 0);
			break;

		default:
			SetGroggy();
			SpecialModeEnd();
			break;
		}
	}

	/**
	 * Tiger image 0 or 1 at the hero, mirrored when facing right; addx moves it across the screen.
	 */
	public void drawMultiTiger(int index, int addx, int addy)
	{
		if (heroDir == WALK_RIGHT)
			dg.drawImage(img_tiger[index], (heroX[0] + addx) - hs_tigerx[index], heroY[0] + hs_tigery[index] + addy, Graphics.RIGHT | Graphics.TOP, FLIP_HORIZONTAL);
		else
			g.drawImage(img_tiger[index], (heroX[0] - addx) + hs_tigerx[index], heroY[0] + hs_tigery[index] + addy, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Right-aligned in a four-digit field, 10 px per digit, with the units at x: 42 at x 100 draws
	 * 4 at 90 and 2 at 100. 0 draws one zero at x, and values outside 0..9999 leave DevideNum's
	 * zeros, so nothing is drawn.
	 */
	public void DrawMultiNum(int x, int y, int num)
	{
		boolean flag = false;
		DevideNum(num);
		if (num == 0)
		{
			g.drawImage(img_LargeNum[0], x, y, Graphics.LEFT | Graphics.TOP);
			return;
		}
		// skip leading zeros
		for (int i = 0; i < 4; i++)
			if (!flag)
			{
				if (digits[i] > 0)
				{
					g.drawImage(img_LargeNum[digits[i]], x - (3 - i) * 10, y, Graphics.LEFT | Graphics.TOP);
					flag = true;
				}
			} else
			{
				g.drawImage(img_LargeNum[digits[i]], x - (3 - i) * 10, y, Graphics.LEFT | Graphics.TOP);
			}

	}

	/**
	 * Splits num into thousands, hundreds, tens and units in digits. Out-of-range values leave
	 * all zeros.
	 */
	public void DevideNum(int num)
	{
		for (int k = 0; k < 4; k++)
			digits[k] = 0;

		if (num < 0)
			return;
		if (num >= 10000)
			return;
		// Example: 1234 gives 1, 2, 3, 4, and 56 gives 0, 0, 5, 6.
		int r = num / 1000;
		digits[0] = r;
		int rr = num - r * 1000;
		r = rr / 100;
		digits[1] = r;
		rr -= r * 100;
		r = rr / 10;
		digits[2] = r;
		rr -= r * 10;
		digits[3] = rr;
	}

	/**
	 * Dialog text for battles off the story line.
	 */
	void ShowRandomLog()
	{
		int x;
		int y;
		// One message is picked per battle, and randomMsgChosen stays 1 afterwards.
		if (randomMsgChosen == 0)
		{
			randomMsg = s.Rand(0, 27);
			randomMsgChosen = 1;
			if (randomMsg > 28 || randomMsg < 0)
				randomMsg = 28;
		}
		// The listed messages use a 30-px box lower down; the rest use a 44-px box starting 7 px
		// below the center.
		switch (randomMsg)
		{
		case 1:
		case 5:
		case 6:
		case 7:
		case 8:
		case 10:
		case 11:
		case 13:
		case 14:
		case 17:
		case 19:
		case 23:
		case 24:
		case 26:
		case 27:
		case 28:
			draw_MsgBox(JangbiCanvas.scrCenterX - 63, JangbiCanvas.scrCenterY + 21, 30);
			x = -60;
			y = 24;
			break;

		default:
			draw_MsgBox(JangbiCanvas.scrCenterX - 63, JangbiCanvas.scrCenterY + 7, 44);
			x = -60;
			y = 10;
			break;
		}
		g.setFont(font);
		g.setColor(0xffffff);
		s.outputMsg(g, strRandomMsg[randomMsg], x, y, 14);
	}

	/**
	 * Shows page line of story entry Story_counter, in the box size that entry uses.
	 */
	private void ShowStoryMsg()
	{
		int x;
		int y;
		switch (s.Story_counter)
		{
		default:
			draw_MsgBox(JangbiCanvas.scrCenterX - 63, JangbiCanvas.scrCenterY + 7, 44);
			x = -60;
			y = 10;
			break;

		case 2:
		case 3:
		case 5:
		case 7:
		case 12:
		case 13:
		case 14:
			draw_MsgBox(JangbiCanvas.scrCenterX - 63, JangbiCanvas.scrCenterY + 21, 30);
			x = -60;
			y = 24;
			break;
		}
		g.setFont(font);
		g.setColor(0xffffff);
		s.outputMsg(g, strLocationMsg[s.Story_counter][line], x, y, 14);
	}

	/**
	 * A 126-px-wide black box with a border; endy is its height, not an end coordinate.
	 */
	public void draw_MsgBox(int x, int y, int endy)
	{
		g.setColor(0, 0, 0);
		g.fillRect(x, y, 126, endy);
		g.setColor(255, 192, 0);
		g.drawRect(x, y, 125, endy - 1);
	}

	/**
	 * Vibrates for 1000 ms at level 50 when the vibration flag is 1; exceptions are ignored.
	 */
	public void vibration()
	{
		try
		{
			if (JangbiCanvas.vibration_flag == 1)
				DeviceControl.startVibra(50, 1000L);
		}
		catch (Exception e) { }
	}

	/**
	 * The field runs from 45 px below scrCenterY - 64 to 18 px above scrCenterY + 64, with 5 px
	 * side margins; with scrCenterY 64 that is y 45..110. level becomes Chapter, which picks the
	 * stat rows.
	 */
	public Battle(JangbiCanvas canvas, int level)
	{
		digits = new int[4];
		FIELDTOP = (JangbiCanvas.scrCenterY - 64) + 45;
		FIELDBOTTOM = (JangbiCanvas.scrCenterY + 64) - 18;
		FIELDLEFT = 5;
		FIELDRIGHT = JangbiCanvas.swWidth - 5;
		randomMsgChosen = 0;
		rand = new Random();
		LogKey = 0;
		cnHeroFrame = new int[1];
		cnHeroHit = new int[1];
		heroX = new int[1];
		heroY = new int[1];
		enemyType = new int[15];
		enemyLife = new int[30];
		enemyDamage = new int[15];
		enemyAttack = new int[15];
		EnemyArray = new int[15];
		enemyFrame = new int[15];
		enemyHitCount = new int[15];
		enemyState = new int[15];
		enemyX = new int[15];
		enemyY = new int[15];
		enemyNewX = new int[15];
		enemyNewY = new int[15];
		enemyTargetX = new int[15];
		enemyTargetY = new int[15];
		loading = 0;
		lose_flag = 0;
		line = 0;
		Chapter = level;
		this.s = canvas;
		this.s.temp[19] = 0;
		makeBalance = 0;
		cnFrame = -1;
		this.s.setFrameRate(50);
		// Saved so that a loss can restore the kill count.
		before_killcounter = this.s.heroPower[13];
		// Story_counter advances when the battle count being left matches it, then the count moves
		// on; Story_Line traces an example.
		if (this.s.Battle_counter == Story_Line[this.s.Story_counter])
			this.s.Story_counter++;
		this.s.Battle_counter++;
		KeyEnable();
		// Loading then proceeds one step per paint.
		SetBattleState(B_IMG_LOADING);
	}

}

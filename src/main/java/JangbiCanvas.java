/*
 * Runs the game's one full-screen canvas. A frame loop calls the current GameState's nextFrame,
 * sleeps, and queues itself again with Display.callSerially; key events go to the same state
 * object. Each state returns REPAINT, NOPAINT or a screen code, and any other code makes
 * changeState build a new state. The canvas, passed to every state it builds, holds the shared
 * game data: hero stats in heroPower, equipment and scratch values in temp, counters and the
 * option flags. gameSave and gameLoad keep these in one 53-byte record, and load slices bundled
 * image bytes using the size and slot tables.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class JangbiCanvas extends FullCanvas implements Runnable {

    public static int location;
	public static byte sound_flag, vibration_flag, light_flag;
	public final int CENTER = 33;
    private GameState gameState = null;
    private Display display;
    private Jangbi    midlet;
    public static int swWidth, swHeight,
					  scrCenterX, scrCenterY;
	RecordStore store;
	Graphics g;
	Random rand;
	/**
	 * FrameRate is the sleep in milliseconds between frames in run(), 100 by default.
	 */
	int cnFrame,
		FrameRate;
	
	/**
	 * REPAINT and NOPAINT are result codes from GameState methods; the other constants are screen
	 * codes for changeState.
	 */
	public static final byte REPAINT = 100;
    public static final byte NOPAINT = 101;
    public static final byte INTRO = 10;
	public static final byte MAINMENU = 20;
	public static final byte OPTION = 30;
	public static final byte HELP = 40;
	public static final byte BACKINPLAY = 51;
	public static final byte LOADINPLAY = 52;
	public static final byte GAMEOVER = 60;
	public static final int MAPMENU = 200;
	public static final int Mapping = 150;
	public static final int BasicBattle = 160;
	public static final int NormalBattle = 161;
	public static final int ExpertBattle = 162;   
	public static final int Inventory = 170;
	public int Qstate,
			   selection;
	public int Mstate;
	public final byte iQMENU = 0, iOPTION = 1, iHELP = 2, iABOUT = 3;	
	String tempName;
	int[] 	heroPower = new int[18];
	/**
	 * Indices 64..69 hold equipped item numbers, with 99 meaning empty; 72 and 73 receive
	 * CalAttackPower's totals and 75..77 are scratch for CalItemAttribute.
	 */
	int[]	temp = new int[79];
	int 	tempTotal, Total_Point, Total_Ani, 
			Battle_counter, Story_counter,
			Cur_X, Cur_Y, Map_Y, light_on;			
	public static final int FALSE = 0, TRUE = 1;
	public static String strAreaName[] = 
		{"Xinye", "Beihai", "Huiji", "Wan", "Hanzhong",
		 "Jiaozhi", "Ye", "Luoyang", "Chaisang", "Nanhai",
		  "Qiao", "Shouchun", "Guiyang", "Chenliu", "Changan"};
	public static String strMenu[] =
		{"New game", "Continue", "Option", "Help", "Ending",
		 "Ranking", "About", "Exit"};
	public String strQMenu[][] = 
		{{"Resume", "Option", "Help", "About", "Exit"},
		 {"Resume", "Status", "Option", "Help", "About", "Exit"}};
	public String strHelp[] = {
		"- Map Screen//   Forward : 6/   Backward : 4/   Up : 2/   Down : 8/ - Select : SOFTKEY1]",
		"- Battle Part/   Weak Attack : 1,3/   Strong Attack : 7,9/   Gather Strength : 5/   Special Attack : 0/   Arrow Attack : *]",
		"- Combo Attack//   1-1-1/   3-3-3/   1-1-7-7-7/   3-3-9-9-9]" 
	};
    private String[][]  iOption = {{"Light ON", "Sound ON", "Vibration ON", "Done"},
								   {"Light OFF", "Sound OFF", "Vibration OFF", "Done"}};
	
	/**
	* 리소스 파일마다 묶여 있는 이미지들의 바이트 크기.
	*/
	private short[][]  imageSizes = { {219, 220, 166, 222, 216, 167},						 
							  {292, 277, 244, 210, 213, 220, 220},							 
							  {494, 484, 441, 399, 407},							 
							  {181, 180, 205, 198, 199, 201, 198, 189, 191, 181, 189},							 
							  {193, 225, 217, 218, 214, 219, 217, 222, 216},							 
							  {244, 245},							 
  							  {0, 0, 0},							 
							  {180, 175, 188, 187, 153, 172, 204, 187, 188, 190, 185, 185, 179, 180, 187},						 
							  {194, 199, 198, 196, 198, 198, 197, 202, 195, 198, 197},							 
							  {194, 220, 234, 227, 220, 205, 220} 	};
							  
	// 읽어 들인 이미지를 넣을 배열 위치
	private short[][] imageSlots  = { {0, 1, 2, 3, 4, 5},
							   {6, 5, 4, 0, 1, 2, 3},
							   {3, 4, 2, 0, 1},
							   {0, 1, 10, 2, 3, 4, 5, 6, 7, 8, 9},
							   {8, 2, 6, 1, 5, 3, 7, 0, 4},
							   {0, 1},
							   {0, 0, 0},
							   {0, 1, 10, 11, 12, 13, 14, 2, 3, 4, 5, 6, 7, 8, 9},
							   {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
							   {0, 5, 4, 1, 3, 2, 6} 	};
	public int Rand(int min, int max)
	{
		// max must exceed min, since equal bounds divide by zero. The result lies in min..max-1,
		// so Rand(0, 101) gives 0..100.
		return (Math.abs(rand.nextInt()) % (max-min)) + min;
	}
	
	public void keyPressed(int keyCode)
    {
        if (gameState == null)
            return;

        // REPAINT and NOPAINT leave the state as it is; any other return value is treated as a
        // screen code.
        int game_state = gameState.keyPressed(keyCode, this.getGameAction(keyCode));

        if (game_state == REPAINT)
            return;

        if (game_state != NOPAINT)
            changeState(game_state);
    }

    public void keyRepeated(int keyCode)
    {
        if (gameState == null)
            return;

        if (gameState.keyRepeated(keyCode) == REPAINT)
            repaint();
    }

    public void paint(Graphics g)
    {
        gameState.paint(g);
        
        // On screens taller than 128 pixels, black strips cover the top 16 rows and the 16 rows
        // from scrCenterY+64 down.
        if (swHeight > 128){
	        g.setColor(0);
	        g.fillRect(0, 0, swWidth, 16);
	        g.fillRect(0, scrCenterY+64, swWidth, 16);
        }
    }
    
    public void run(){
        int state;
        state = gameState.nextFrame();
        
        if (state == REPAINT)
            repaint();
        else if (state != NOPAINT)
            changeState(state);
            
        // The post-increment fires when light_on is already 101, so the backlight is reset on
        // every 102nd frame. If setLights throws, light_on is not cleared and the reset is tried
        // again each frame.
        if(light_on++ > 100){
			try{
				DeviceControl.setLights(0, 100);
				light_on = 0;
			}catch(Exception e){
				
			}
		}    

		// Queuing itself again after the sleep keeps exactly one frame loop going, spaced by
		// FrameRate.
		try{Thread.sleep(FrameRate);}catch (Exception _ex) { }
        display.callSerially(this);
    }    
    
    /**
     * Shows the canvas. Only the first call queues run(), so one frame loop runs however often the
     * platform calls startApp.
     */
    public void init()
    {
        boolean first = display == null;
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
        if (first)
            display.callSerially(this);
        
    }
    
    public JangbiCanvas(Jangbi midlet)
    {
        this.midlet = midlet;    
        // Screen size and centre are stored in statics once, and every drawing helper positions
        // itself from scrCenterX and scrCenterY.
        swWidth = getWidth();
        swHeight = getHeight();
        scrCenterX = swWidth / 2;
        scrCenterY = swHeight / 2;
        
        rand = new Random();
		cnFrame = 0;
		FrameRate = 100;
		
		gameinit();
														            
        // gameState has to be set before init() queues the first frame, because run() calls it
        // with no null check.
        gameState = new Intro(this, 0);
    }  
	    
  
    public void changeState(int GameScreen)
    {
        // Codes not listed in the switch leave gameState null, which keyPressed and keyRepeated
        // skip.
        gameState = null;
        

        switch (GameScreen)
        {
            case INTRO:
                gameState = new Intro(this, 0);
                break;
    
            case MAINMENU:
                gameState = new Intro(this, 1);
                break;    
  
            case Mapping:
                gameState = new Mapping(this, 0);
                break;
            case MAPMENU:
                gameState = new Mapping(this, 1);
                break;    
            case BasicBattle:
                gameState = new Battle(this, 1);
                break;
            case NormalBattle:
                gameState = new Battle(this, 2);
                break;
            case ExpertBattle:
                gameState = new Battle(this, 3);
                break;
            case Inventory:
                gameState = new Inventory(this);
                break;                              
        }
    }

    public void soundinit(){
    	try{
			// Both tones are built from the byte arrays below. Any failure is swallowed, so
			// select() and move() then hit their own catch and stay silent.
			snd_select = new Sound(select, 1);
			snd_select.init(select, 1); 
			snd_move = new Sound(mapmove, 1);
			snd_move.init(mapmove, 1); 
		}catch(Exception ex){
		}
	}

    public void select(){
    	try{
    		// Plays only when the sound option is on, i.e. sound_flag is 1.
    		if(sound_flag == 1)
    			snd_select.play(1);
    	}catch(Exception ex){
    	}
    }

    public void move(){
    	try{
    		if(sound_flag == 1)
    			snd_move.play(1);
    	}catch(Exception ex){
    	}
    }

    private static final byte select[] = {2,74,58,85,-63,-43,-71,-115,-96,4,0,21,28,-53,-59,103,100,-43,-51,-36,-27,-44,70,-32,0};

    private static final byte mapmove[] = {2,74,58,64,4,0,7,28,-62,-12,0,-1,0};
    Sound snd_move;
    Sound snd_select;
    public void gameinit()
    {
		// Sets the starting hero stats. heroPower[10] is not set here; gameLoad derives it from
		// heroPower[5].
		heroPower[0] = 120;
		heroPower[2] = 120;
		heroPower[3] = 15;		// 외공
		heroPower[4] = 00;		// 심법
		heroPower[5] = 01;		// 기공
		heroPower[6] = 120;
		heroPower[7] = 0;		// 리버스 데미지
		heroPower[8] = 0;		// 베이스 방어력
		heroPower[9] = 0;	 	// 현재 경험치
		
		heroPower[11] = 0;		// 바디
		heroPower[13] = 0;		// 상승
		
		heroPower[15] = 500;
		heroPower[16] = 3;
		heroPower[17] = 50;		// 에너지
		temp[6] = 99;
		temp[43] = 99;
		temp[44] = 0;	//이걸로 방호 체크
		// Marks all six equipment slots empty, so CalAttackPower adds nothing for them.
		for(int i=0; i<6; i++)	temp[64+i] = 99;
		
		location = 1;
		Battle_counter = 0;
		Story_counter = 0;
		Total_Point = 0;
    }  
    
        
    public void setFrameRate(int fr){
		FrameRate = fr;
	}
	
	public boolean RandRatio(int ratio){
		// True for ratio of the 101 equally likely values 0..100; RandRatio(30) is true for 0..29.
		return Rand(0, 101) < ratio;	// xx% 의 확률
	}

	
	public void outputMsg(Graphics g, String msg, int sx, int sy, int gap) {

    	// a marks where the current piece starts, and count is the row being drawn.
    	int a = -1, b, n, i = 0, count = 0;
    	
    	n = msg.length();
    	
    	if(n == 0) return;
    	
    	do{
    		b = msg.charAt(i);
    		if(a == -1) a = i;
    		// Each '/' ends a row, and the next row is drawn gap pixels lower. "A//B]" draws A,
    		// leaves a blank row, then B. The offsets are taken from the screen centre.
    		if(b == '/'){
    			g.drawString(msg.substring(a, i), scrCenterX+sx, scrCenterY+sy+count*gap, Graphics.TOP | Graphics.LEFT);
    			count++;
    			a = -1;
    		}
    		else if(b == ']'){
    			g.drawString(msg.substring(a, i), scrCenterX+sx, scrCenterY+sy+count*gap, Graphics.TOP | Graphics.LEFT);
    			count++; a = -1;
    			break;
    		}
    		i++;
    	}while(i <= n-1);
    	count++; a = -1;
    	
    }
    
    public void draw_menuBox(Graphics g){
    	
    	g.setColor(0, 0, 0);
		g.fillRect(scrCenterX-35, scrCenterY-30, 70, 80);
		g.setColor(255, 255, 255);
		g.drawRect(scrCenterX-35, scrCenterY-30, 70, 13);
		g.drawRect(scrCenterX-35, scrCenterY-17, 70, 67);		
		// The white bar at scrCenterY+9 lies behind the middle row that draw_quickMenu draws at
		// scrCenterY+12.
		g.fillRect(scrCenterX-34, scrCenterY+9, 70, 13);
    }
    
    public void draw_option(Graphics g, int x)
	{
		int[] flags = new int[4];
			
		flags[0] = light_flag;
		flags[1] = sound_flag; 
		flags[2] = vibration_flag;
		// Done has no flag, so its entry is 0 and the OFF-row label, "Done" as well, is always
		// used.
		flags[3] = 0;
		
		g.setColor(0, 0, 0);
		g.fillRect(scrCenterX-35, scrCenterY-18, 73, 66);
		g.fillRect(0, scrCenterY+52, swWidth, 12);
		g.setColor(255, 255, 255);
		g.drawRect(scrCenterX-35, scrCenterY-18, 73, 13);		
		g.drawRect(scrCenterX-35, scrCenterY-5, 73, 53);
		// The white highlight sits 3 pixels above row x's text, so the selected label is drawn in
		// black on it.
		g.fillRect(scrCenterX-35, scrCenterY-4+x*13, 73, 13);
				
		key_info(g);
		g.drawString("Option", scrCenterX-32, scrCenterY-15, Graphics.TOP | Graphics.LEFT);	
		for(int i=0; i<4; i++){
			if(x == i)	g.setColor(0, 0, 0);
			else		g.setColor(255, 255, 255);
			if(flags[i] == 1) g.drawString(iOption[0][i], scrCenterX-32, scrCenterY-1+i*13, Graphics.TOP | Graphics.LEFT);
			else				  g.drawString(iOption[1][i], scrCenterX-32, scrCenterY-1+i*13, Graphics.TOP | Graphics.LEFT);
		}			
	}
    
     public void key_info(Graphics g)
     {
		g.drawString("Select", 3, scrCenterY+55, Graphics.TOP | Graphics.LEFT);		
		// The caller sets the colour; the right softkey reads Exit only in the quick menu itself.
		if (Qstate == iQMENU)
			g.drawString("Exit", swWidth-3, scrCenterY+55, Graphics.TOP | Graphics.RIGHT);
		else g.drawString("Back", swWidth-3, scrCenterY+55, Graphics.TOP | Graphics.RIGHT); // SOFTKEY2
     }
 
    public void about(Graphics g)
     {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, swWidth, scrCenterY+64);
		g.setColor(255, 255, 255);		
		g.drawString("Copyrights(C) 2003", scrCenterX, scrCenterY-30, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Bluehill Games", scrCenterX, scrCenterY-15, Graphics.HCENTER | Graphics.TOP);
		g.drawString("All Rights Reserved.", scrCenterX, scrCenterY, Graphics.HCENTER | Graphics.TOP);

		g.drawString("Back", swWidth-3, scrCenterY+51, Graphics.TOP | Graphics.RIGHT);
     }
     
     public void draw_quickMenu(Graphics g, int x, int y, int n)
     {
     	String stri;
     	
     	g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));  
     	
     	switch(x)
     	{
     		case iQMENU:
     			// 메뉴 항목 수 (strQMenu[n] 의 길이)
     			int count = 5 + n;
     			draw_menuBox(g);
    			g.setColor(0, 0, 0);
				g.fillRect(0, scrCenterY+52, swWidth, 12);
				g.setColor(255, 255, 255);
     			key_info(g);
				g.drawString("Quick Menu", scrCenterX-32, scrCenterY-27, Graphics.TOP | Graphics.LEFT);
     			// Five rows are drawn with selection y on the middle row (i = 0), which is drawn
     			// in black over the white bar filled by draw_menuBox.
     			for(int i=-2; i<3; i++){
					if(i != 0)	g.setColor(255, 255, 255);
					else		g.setColor(0, 0, 0);
					// Adding count keeps the index non-negative. With n=0 and y=0, i=-2 gives
					// (-2+5+0)%5=3, so "About" is drawn two rows above "Resume".
					stri = strQMenu[n][(i+count+y)%count];
					g.drawString(stri, scrCenterX-32, scrCenterY+12+i*13, Graphics.TOP | Graphics.LEFT);			
				}		
     			break;
     		case iOPTION:
     			draw_option(g, y);
     			break;
     		case iHELP:			
     			g.setColor(0, 64, 255);
				g.fillRect(0, 0, swWidth, scrCenterY+52);
				// y indexes strHelp and must be 0..2.
				stri = strHelp[y];
				g.setColor(255, 255, 255);
				outputMsg(g, stri, -60, -60, 16);
				g.setColor(0, 0, 0);
				g.fillRect(0, scrCenterY+52, swWidth, 12);
				g.setColor(255, 255, 255);
				g.drawString("Back", swWidth-2, scrCenterY+54, Graphics.TOP | Graphics.RIGHT);
				g.drawString("Next", 2, scrCenterY+54, Graphics.TOP | Graphics.LEFT);
     			break;
     		case iABOUT:
				about(g);
     			break;
     	}
     }
    
    public void gameSave()
	{		
		store = null;
		// Record layout: bytes 0..17 hold heroPower, 18..23 the equipment slots temp[64..69] and
		// 24 the location. Four-byte little-endian fields follow: 25 experience, 29 heroPower[13],
		// 33 Total_Point, 37 Battle_counter, 42 heroPower[0], 46 heroPower[6]. Byte 41 holds
		// Story_counter and 50..52 the flags.
		byte[] temp = new byte[53]; 		
					
		try{
			store = RecordStore.openRecordStore("store", true);
		} catch(Exception e){
			System.out.println(e);
		}
		
		for(int i=0; i<18; i++){
			switch (i){
				// These four stats go in the four-byte fields instead, so their single bytes are
				// written as 0.
				case 6 : 				case 0 : 				case 9 : 				case 13 : 					temp[i] = 0; break;
				// A stat stored in one byte keeps only its low 8 bits and comes back sign-extended
				// on load.
				default : temp[i] = (byte)heroPower[i]; break;
			}
		}
		for(int i=18; i<24; i++)	temp[i] = (byte)(this.temp[46+i]);
		
		temp[24] = (byte)location;
		for(int i=0, k=255; i<4; i++, k=k<<8){
			// k masks byte i in turn. 300 (0x12C) is saved as 0x2C, 0x01, 0, 0.
			temp[25+i] = (byte)((heroPower[9] & k)>>(i*8));			// 경험치
			temp[29+i] = (byte)((heroPower[13] & k)>>(i*8));		// 상승
			temp[33+i] = (byte)((Total_Point & k)>>(i*8));			// 총 얻은 돈
			temp[37+i] = (byte)((Battle_counter & k)>>(i*8));		// 전투 수
			temp[42+i] = (byte)((heroPower[0] & k)>>(i*8));			// 생명
			temp[46+i] = (byte)((heroPower[6] & k)>>(i*8));			// 지력			
		}

		temp[41] = (byte)Story_counter;
		
		temp[50] = sound_flag;
		temp[51] = light_flag;
		temp[52] = vibration_flag;
			
		try{
			// A next ID of 1 means no record was ever added, so addRecord creates record 1;
			// otherwise record 1 is overwritten.
			if(store.getNextRecordID() == 1)
				store.addRecord(temp, 0, 53);
			else store.setRecord(1, temp, 0, 53);
    		store.closeRecordStore();
    	}catch(RecordStoreException e){
       		System.out.println(e);
       	}
	}	
	
	public int gameLoad()
	{			
		byte[] temp = new byte[53];
    	
    	try
		{
  			store = RecordStore.openRecordStore("store", true);
  
			// With no saved record it returns FALSE and leaves every field as it was.
			if(store.getNextRecordID() == 1){ // empty file
				store.closeRecordStore();
				return FALSE;
			}
  			store.getRecord(1, temp, 0);
  		}catch(RecordStoreException e){
  			System.out.println(e);
  		}
  		
  		// Slots 0, 6, 9 and 13, Total_Point and Battle_counter are zeroed first because the loop
  		// below ORs their bytes into the current value.
  		for(int i=0; i<18; i++){
  			switch (i){
  				case 6 : 				case 0 : 				case 9 : 				case 13 : 					heroPower[i] = 0; break;
  				default : heroPower[i] = temp[i]; break;
  			}
  		}
  		for(int i=18; i<24; i++)	this.temp[46+i] = temp[i];
  		
  		location = temp[24];
  		Total_Point = Battle_counter = 0;
  		for(int i=0, k=255; i<4; i++, k=k<<8){
			// The mask drops the sign extension of each byte. Bytes 0x2C, 0x01 give 0x2C | 0x100 =
			// 300, and a byte of -128 masked with 255 gives 128.
			heroPower[9] = heroPower[9] | (((temp[25+i]<<8*i) & k));	// 경험치
			heroPower[13] = heroPower[13] | (((temp[29+i]<<8*i) & k));	// 상승
			Total_Point = Total_Point | (((temp[33+i]<<8*i) & k));		// 총 얻은 돈
			Battle_counter = Battle_counter | (((temp[37+i]<<8*i) & k));	// 전투 수
			heroPower[0] = heroPower[0] | (((temp[42+i]<<8*i) & k));	// 생명
			heroPower[6] = heroPower[6] | (((temp[46+i]<<8*i) & k));	// 지력
		}
		
		Story_counter = temp[41];
		
		sound_flag = temp[50];
		light_flag  = temp[51];
		vibration_flag = temp[52];
			
		try{
    		store.closeRecordStore();
    	}catch(RecordStoreException e){
           	System.out.println(e);
        }
        // Derived rather than stored: heroPower[5]=1 gives 1*3*101/2 = 151.
        heroPower[10] = heroPower[5]*3*(heroPower[5]+100)/2;
        
        return TRUE;
	}
	
	public void CalAttackPower(){
		
		// Sums grade+1 of each equipped item: categories 0, 2 and 3 go into temp[72], all others
		// into temp[73].
		temp[72] = 0; temp[73] = 0;
		
		for(int i=0; i<6; i++){
			if(temp[64+i] != 99){
				temp[76] = 0;
				CalItemAttribute(temp[64+i]);
				switch(temp[77]){
					// Item 12 (category 2, grade 2) adds 3 to temp[72]; item 21 (category 4, grade
					// 1) adds 2 to temp[73].
					case 0 : 					case 2 : 					case 3 : 						temp[72] += temp[76]+1; break;
					default : temp[73] += temp[76]+1; break;
				}
			}		
		}		
	}
	
	public void CalItemAttribute(int n){
		
		// Item numbers come in blocks of five: n%5 is the grade within the block and n/5 the
		// block, matching the five-per-row layout of strItemName.
		temp[76] = n % 5;
		temp[75] = n;	
		temp[77] = temp[75]/5;	
	}
	
	public void draw_menuBg(Graphics g)
	{
		int y = 0;
		for (int i = 0; i < 8; i++) // draw bg
		{
			// Eight bands, each 10+2i² tall (10, 12, 18 … 108), stack to 360 pixels and darken
			// downward.
			g.setColor(86 - (8 * i), 88 - (8 * i), 255 - (16 * i));
			g.fillRect(0, y, swWidth, 10 + (2 * i * i));                        
			y += 10 + (2 * i * i);
		}
	}

    public void exit(){
        midlet.destroyApp(false);
        midlet.notifyDestroyed();               
    }
    
    public void showItemName(int x){
		// Indices outside 0..29 leave tempName unchanged.
		if(x > -1 && x < 30)
    		tempName = strItemName[x];
    }

    /**
     * Fills buffer from the stream, or as much of it as the stream holds; a single read may
     * return fewer bytes than asked for.
     */
    public static void readFully(InputStream is, byte buffer[]) throws IOException
    {
        int n = 0, count;
        // The loop also stops at end of stream, when read returns -1, so a short resource leaves
        // the rest of buffer zero and raises no error.
        while (n < buffer.length && (count = is.read(buffer, n, buffer.length - n)) > 0)
            n += count;
    }

    /**
     * The resource holds the images of one row back to back: imageSizes[row] gives each byte
     * length, imageSlots[row] the images slot it goes to. All of them together must fit in 10000
     * bytes. If an exception occurs, the slots not yet filled stay as they were.
     */
    public void load(Image images[], String filename, int row)
    {
        byte buffer[] = new byte[10000];
        int offset = 0;
        InputStream is = null;
        short sizes[] = imageSizes[row];
        short order[] = imageSlots[row];
        try
        {
            is = getClass().getResourceAsStream(filename);
            readFully(is, buffer);
            is.close();
            // Each image starts at the sum of the sizes before it, so the resource must hold them
            // in table order. In row 5 the second image starts at byte 244.
            for(int idx = 0; idx < order.length; idx++)
            {
                // order[idx] picks the slot, so in row 1 the first image lands in images[6].
                images[order[idx]] = Image.createImage(buffer, offset, sizes[idx]);
                offset += sizes[idx];
            }
        }
        catch(Exception ex) { }
        finally
        {
            try
            {
                if(is != null)
                    is.close();
            }
            catch(Exception ex) { }
        }
    }
	        
	String strItemName[] = {"Great Maul", "Dragon Hood", "Black Fireball", "Fierce Dragon", "Shooting Star Dagger", // 0 ~ 4
											"Soldier's Helmet", "General's Helmet", "Golden Helmet", "Purple Helmet", "Black Helmet", // 5 ~ 9
											"Soldier's Spear", " Steel Javelin", "Twin Snake Spear", "Long Spear", "Snake Spear of Destruction", // 10 ~ 14
											"Soldier's Gloves", "General's Gloves", "Golden Gloves", "Shadow Gloves", "battle Gloves", // 15 ~ 19
											"Soldier's Armor", "General's Armor", "Golden Armor", "Purple Armor", "Battle Armor", // 20 ~ 24	
											"Soldier's Boots", "General's Boots", "Golden Boots", "Purple Boots", "Battle Boots" // 25 ~ 29
  										}; 

} // end of JangbiCanvas class

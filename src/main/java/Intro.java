/*
 * Runs the screens shown before play: a title splash, a wrapping eight-entry main menu, options,
 * help pages, an about screen, a saved-game prompt and a scrolling prolog. The State field selects
 * the screen. keyPressed changes State and returns a JangbiCanvas code (REPAINT, NOPAINT or
 * Mapping), and paint draws whatever State holds. nextFrame advances cnFrame, which times the
 * splash, scrolls the prolog and pulses the prompt cursor. The constructor loads the title image
 * and starts the title music, and both are released when a new game starts or a saved one resumes.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Intro extends GameState
{
	public Sound maintitle;
	private static final byte maintitle_dat[] = {
		0x02, 0x4A, 0x3A, 0x40, 0x04, 0x00, 0x67, 0x1E, 
		(byte)0x83, 0x2C, 0x21, 0x03, 0x30, 0x20, (byte)0xC4, (byte)0x9C, 
		(byte)0x81, (byte)0xB8, 0x1C, 0x41, 0x06, 0x20, (byte)0xBC, 0x08, 
		0x40, (byte)0xCB, 0x08, 0x40, (byte)0xCC, 0x08, 0x31, 0x27, 
		0x20, 0x6E, 0x07, 0x18, 0x66, 0x07, 0x18, 0x42, 
		0x0A, 0x25, 0x02, 0x10, 0x28, (byte)0x92, 0x0C, 0x49, 
		(byte)0xC6, (byte)0x90, (byte)0x81, (byte)0x96, (byte)0x90, (byte)0x81, (byte)0xC6, 0x19, 
		(byte)0x81, 0x08, 0x1C, (byte)0x81, 0x08, 0x28, (byte)0x94, 0x08,
		0x40, (byte)0xA3, 0x09, 0x41, 0x27, 0x20, (byte)0xA2, 0x4C,
		0x49, (byte)0xC6, 0x00, 0x00
	};

	//Intro State
	public static final byte INTRO	 = 0;
	public static final byte MAINMENU= 1;
	public static final byte HELP	 = 2;
	public static final byte OPTION	 = 3;
	public static final byte PROLOG	 = 7;
	public static final byte ENDING	 = 4;
	public static final byte RANKING = 5;
	public static final byte WARN	 = 8;
	public static final byte ABOUT	 = 6;
	
	//조작키 ----------------------------------------
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int SOFTKEY3 = -5;
	public static final int SOFTKEY1 = -6;
	public static final int SOFTKEY2 = -7;

	private static String strProlog="At the end of the Han/Dynasty, 197 AD, the/power of nation was at/a loss and the starved/people became the/troops of the Yellow/Scarves Rebellion/standing against the/Dynasty.//The time has come for/the era where power/rules over justice and/sword over moral.//Liu Bei, a descendant/of Han Dynasty meets/a giant butcher, called/Zhang Fei at the market.//Fascinated by his/chivalrous spirit and/vision, they have sworb/ to become brothers.//Drunken Zhang Fei/ slashes the enemy\u2019s/ head like a butcher\u2026.]";

	
	/**
	 * Selected main menu entry, 0..7, kept in range by modulo 8 in keyPressed.
	 */
	int MenuValue;
	
	int HelpPage;
	int load_flag;
	/**
	 * Highlighted answer in the saved-game prompt: 0 for No, 1 for Yes.
	 */
	int warnning;
	/**
	 * Highlighted options row, clamped to 0..3 by the up and down keys.
	 */
	int option;

	Image img_title;	// Title image

	public Intro(JangbiCanvas s,int menu_no)
	{
		this.s = s;
		cnFrame = 0;

		warnning = 0;
		option = 0;
		HelpPage = 0;
		MenuValue = 0;

//*****세이브 여부 확인***************************

//	0=new game 1=load game

		load_flag = 0;

//***********************************************

		// sound, light는 게임을 다시 켜도 항상 켜지도록 처리
		s.sound_flag=1;
		s.light_flag=1;
		s.vibration_flag=1;

		// A saved game makes Resume (entry 1) the initial selection and enables both the Resume
		// entry and the overwrite prompt.
		if(s.gameLoad() == JangbiCanvas.TRUE) {MenuValue = 1;load_flag = 1;}

        // A menu_no of 0 shows the splash first; any other value opens straight on the menu.
        if(menu_no == 0 ) State = INTRO;
        else State = MAINMENU;
		
        InputStream inStream = null;

		try{
			{
				inStream = getClass().getResourceAsStream("/title.dat"); //타이틀 그림 파일입니다.
				// The buffer size must match title.dat exactly, because the image is decoded from
				// all 3591 bytes. If reading fails, the exception is only printed and img_title
				// stays null.
				byte[] b_buff = new byte[3591];//파일의 크기겠죠(약 3k)
				JangbiCanvas.readFully(inStream, b_buff);
				
				inStream.close();
				img_title = Image.createImage(b_buff,0,3591);		
				b_buff = null;			
			}
		}catch(Exception e){ System.out.println(e); }
		
		finally{
			// Closes the stream when an exception skipped the close inside the try.
			try{if(inStream!=null) inStream.close();}catch(Exception e){}
		}

		snd_titleload(); //타이틀 음악 초기화
	}

	/**
	 * Builds a fresh Sound from the embedded tune and plays it only while sound is on. The options
	 * screen calls this again to restart music when sound is switched back on. Exceptions are
	 * swallowed.
	 */
	public void snd_titleload()
	{
		try {
			maintitle = new Sound(maintitle_dat, 1);
			maintitle.init(maintitle_dat, 1);
			if(s.sound_flag == 1)
			{
				maintitle.play(0);
			}
		}catch(Exception e){}
	}

	/**
	 * Drops the title image and requests garbage collection before gameplay takes over memory.
	 */
	public void img_titleclose()
	{
		img_title = null;
		System.gc();
	}

    public int nextFrame()
    {
		s.setFrameRate(50);
        this.cnFrame++;
        // The prolog ends after 400 frames with the map, the same screen a Skip key returns.
        if(State == PROLOG && this.cnFrame >= 400) return JangbiCanvas.Mapping;
        return JangbiCanvas.REPAINT;
    }

    public void paint(Graphics g)
    {
		dg = DirectUtils.getDirectGraphics(g);
		g.setColor(0,0,0);
		// Clears only the area down to scrCenterY+64, which every screen below draws within.
		g.fillRect(0,0,s.swWidth,s.scrCenterY+64);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD , Font.SIZE_SMALL));
        switch(State)
        {
	        case INTRO :	// Start screen
				g.drawImage(img_title,s.scrCenterX,s.scrCenterY,Graphics.HCENTER|Graphics.VCENTER);
				// The splash ends from paint, not from a key, once more than 15 frames have
				// passed.
				if(cnFrame > 15) State = MAINMENU;
				break;
	        case MAINMENU :	// Main menu
				g.drawImage(img_title,s.scrCenterX,s.scrCenterY,Graphics.HCENTER|Graphics.VCENTER);
				black_Box(g);
				s.draw_menuBox(g);

				g.drawString("Menu",s.scrCenterX-32, s.scrCenterY-64/2+5, Graphics.LEFT|Graphics.TOP);

				// Draws five entries centred on the selection, with the selected one (i == 0) in
				// black. Adding 8 keeps the index non-negative: with MenuValue 0, i = -2 gives
				// (8-2+0)%8 = 6 and i = -1 gives 7, so the list wraps.
				for(int i=-2;i<3;i++){
				if(i!=0) g.setColor(255,255,255);
					else g.setColor(0,0,0);
				g.drawString(s.strMenu[(8+i+MenuValue)%8],s.scrCenterX-32, s.scrCenterY+12+ i*13 , Graphics.LEFT|Graphics.TOP);
				}

			break;

		case HELP :
			{
				g.setColor(0,64,255);
				g.fillRect(0,0,s.swWidth,s.scrCenterY+64 - 12);
				g.setColor(255,255,255);
				s.outputMsg(g,s.strHelp[HelpPage],-60,-60,16);
				g.setColor(255,255,255);
				g.drawString("Back",s.swWidth-2,s.scrCenterY+64-10, Graphics.RIGHT|Graphics.TOP);
				g.drawString("Next",2,s.scrCenterY+64-10, Graphics.LEFT|Graphics.TOP);
				
			}
			break;
		case OPTION :
			g.drawImage(img_title,s.scrCenterX,s.scrCenterY,Graphics.HCENTER|Graphics.VCENTER);
			s.draw_option(g,option);
			black_Box(g);
			break;
			
		case ABOUT :
			s.about(g);
			break;
		case PROLOG :	//Prolog.
			{
				g.setColor(156,18,4);
				g.fillRect(0,0,s.swWidth,s.scrCenterY+64-10);
				g.setColor(255,255,255);
				// The vertical offset is -cnFrame, so the text scrolls up one pixel per frame.
				// cnFrame is set to -1 on entry so counting restarts for each prolog.
				s.outputMsg(g,strProlog,-60,-cnFrame,5|8);
				g.setColor(0,0,0);
				// The black bands at the top and bottom hide the text as it scrolls past the
				// edges.
				g.fillRect(0,0,s.swWidth,15);
				g.fillRect(0,s.scrCenterY+64-15,s.swWidth,15);
				g.setColor(255,255,255);
				g.drawString("Skip",2,s.scrCenterY+64-10, Graphics.LEFT|Graphics.TOP); 
			}
			
			break;
		case WARN :
			// A saved game exists: ask whether to start a new game
			g.drawImage(img_title,s.scrCenterX,s.scrCenterY,Graphics.HCENTER|Graphics.VCENTER);
			g.setColor(0);
			
			g.fillRect (s.scrCenterX - 62 , s.scrCenterY, 123  , 59 );
			g.setColor(0xffffff);
			g.drawRect  (s.scrCenterX - 63  , s.scrCenterY, 124, 59);
			
			g.drawString("You have a saved game.",s.scrCenterX-60, s.scrCenterY+3, Graphics.LEFT|Graphics.TOP);
			g.drawString("Do you want to start a",s.scrCenterX-60, s.scrCenterY+3+14, Graphics.LEFT|Graphics.TOP);
			g.drawString("new game?",s.scrCenterX-60, s.scrCenterY+3+28, Graphics.LEFT|Graphics.TOP);

			// With warnning 0, No gets colour (255,0,0) and Yes gets (255,255,255); with 1 the
			// colours swap.
			int iTemp=warnning*255;
			g.setColor(255,iTemp,iTemp);
			g.drawString("No" ,s.scrCenterX-55, s.scrCenterY+3+42, Graphics.LEFT|Graphics.TOP);
			iTemp=255-iTemp;
			g.setColor(255,iTemp,iTemp);
			g.drawString("Yes" ,s.scrCenterX , s.scrCenterY+3+42, Graphics.LEFT|Graphics.TOP);
		
			// (cnFrame%10)*25 runs 0..225, so the cursor fades from white toward red over ten
			// frames and then jumps back.
			iTemp= cnFrame % 10 * 25;
			g.setColor(255,255-iTemp,255-iTemp);
			// The cursor moves 55 pixels right for Yes and widens from 18 to 25 pixels to fit the
			// longer word.
			g.drawRect(s.scrCenterX-58+55*warnning, s.scrCenterY+42, 18+warnning*7,14 );
		break;
	default:
		break;
        }
    }
    
    /**
     * Softkey bar along the bottom 12 pixels. The right label reads Exit only on the main menu.
     */
    private void black_Box(Graphics g)
    {
		g.setColor(0);
	    g.fillRect(0,s.scrCenterY+64 - 12,s.swWidth,12);
	    g.setColor(0xffffff);
	    g.drawString("Select",3,s.scrCenterY+64-9, Graphics.LEFT|Graphics.TOP);
		if(State==MAINMENU)	g.drawString("Exit",s.swWidth-3,s.scrCenterY+64-9, Graphics.RIGHT |Graphics.TOP);
		else				g.drawString("Back",s.swWidth-3,s.scrCenterY+64-9, Graphics.RIGHT |Graphics.TOP);
    }
	public int keyPressed(int keyCode,int repeat)
	{
		switch(this.State)
		{
			case INTRO:
				this.State = MAINMENU;
				return JangbiCanvas.REPAINT;
			case MAINMENU :	//	Main Menu....
				switch(keyCode)
				{
					case KEY_UP:
						// Adding 7 modulo 8 steps back by one with wrap, so 0 becomes 7.
						MenuValue=(MenuValue+7)%8;
						return JangbiCanvas.REPAINT;
					case KEY_DOWN :
						MenuValue=(MenuValue+1)%8;
						return JangbiCanvas.REPAINT;
					case SOFTKEY2 :
						// After exit the code falls through to the final NOPAINT return.
						s.exit();
						break;
					case SOFTKEY1 :
					case SOFTKEY3 :
					case Canvas.KEY_NUM5 :
						switch(MenuValue)
						{
							case 0 :	// New Game
								//*****세이브 값이 있을때 확인 처리*************************
								if(load_flag == 1)
								{
									State = WARN;
								}
								else
								{
									// Order matters: the prolog counter restarts, the title image
									// is freed and gameinit runs before the music stops.
									cnFrame = -1;
									State=PROLOG;
									
									img_titleclose();
									s.gameinit();
									try{
										maintitle.stop();
									}catch(Exception e){}
									return JangbiCanvas.REPAINT;
								}
								//*********************************************************
								break;
							case 1 : 	// Resume Game
								//********게임 저장 값 확안 후 있으면 게임 실행**********************
								if(load_flag == 1)
								{
									// Skips gameinit. load_flag is 1 only when the constructor's
									// gameLoad call returned TRUE.
									img_titleclose();
									try{
										maintitle.stop();
									}catch(Exception e){}
									
									return JangbiCanvas.Mapping;
								}
								break;
							case 2 : 	//	Option
								// Restarts the frame counter for the options screen.
								cnFrame = 0;
								State = OPTION;
								return JangbiCanvas.REPAINT;
								
							case 3 :	//	Help
								State = HELP;
								return JangbiCanvas.REPAINT;
							case 5 :	//	High Score
								return JangbiCanvas.REPAINT;
							case 6 :	//	About
								State = ABOUT;
								return JangbiCanvas.REPAINT;	
							case 7 : 	//	Quit Game
					        	s.exit();
								break;
						}
						// Entries with no case (4), and Resume without a save, end up here with
						// NOPAINT.
						return JangbiCanvas.NOPAINT;
					default: break;
				}
				break;
			case OPTION :
				switch(keyCode)
				{
					case SOFTKEY1 :
					case SOFTKEY3 :
					case Canvas.KEY_NUM5 :
						switch(option)
						{
							case 0 :	//	Light on/off
								if(s.light_flag == 1)
								{
									// The second argument to setLights is the brightness level, 0
									// for off and 100 for full.
									DeviceControl.setLights(0, 0);
									s.light_flag = 0;
								}
								else
								{
									DeviceControl.setLights(0, 100);
									s.light_flag = 1;
								}
								return JangbiCanvas.REPAINT;
							case 1 :	//	Sound on/off
								if(s.sound_flag==1)
								{
									s.sound_flag=0;
									// Turning sound off only stops the tune. Turning it on builds
									// and plays a new Sound.
									maintitle.stop();
								}
								else
								{
									s.sound_flag=1;
									snd_titleload();
								}
								return JangbiCanvas.REPAINT;
							case 2 :	//  Vibration on/off
								if(s.vibration_flag == 1)
								{
									s.vibration_flag = 0;
								}
								else
								{
									s.vibration_flag = 1;
								}
								return JangbiCanvas.REPAINT;
							case 3 :    // Go Back to Main Menu;
								State = MAINMENU;
								return JangbiCanvas.REPAINT;
						}
						// Reached only if option falls outside 0..3.
						State = MAINMENU;
						break;
					case KEY_DOWN :
						// Moving between rows, or pressing Back, returns NOPAINT.
						if(option <3) option++;
						break;
					case KEY_UP :
						if(option >0) option--;
						break;
					case SOFTKEY2 :
						State = MAINMENU;
						break;
				}
				break;
				
			case ABOUT :
				switch(keyCode)
				{
					case SOFTKEY2 :
						State = MAINMENU;
						return JangbiCanvas.REPAINT;
				}
				break;
			
			case HELP :	
				switch(keyCode)
				{
					case SOFTKEY1 :
					case SOFTKEY3 :
						// Help pages cycle 0, 1, 2, and leaving resets to page 0 so help always
						// reopens at the start.
						HelpPage= (HelpPage+1)%3;
						break;
					case SOFTKEY2 :
						State = MAINMENU;
						HelpPage = 0;
						break;
				}
				// The help screen returns REPAINT for every key.
				return JangbiCanvas.REPAINT;
			
			case WARN :
				switch(keyCode)
				{
					case KEY_LEFT:
					case KEY_RIGHT:
						// The pre-increment and modulo toggle the value: 0 becomes 1, and 1
						// becomes 2%2 = 0.
						warnning=++warnning%2;
						break;
					case Canvas.KEY_NUM5:
					case SOFTKEY1:
					case SOFTKEY3:
						if(warnning == 1)
						{
							cnFrame = -1;
							State = PROLOG;
							
							img_titleclose();
							s.gameinit();
							try{
								maintitle.stop();
								// Unlike the menu's New Game path, this path also drops the Sound
								// reference.
								maintitle = null;
							}catch(Exception e){}
							return JangbiCanvas.REPAINT;
						}
						else{State=MAINMENU;MenuValue=Intro.MAINMENU;}
						break;
					case SOFTKEY2:
						State=MAINMENU;MenuValue=Intro.MAINMENU;
						break;
				}
				break;
				
			case PROLOG:	switch(keyCode)
			{
				case SOFTKEY1 :
				case SOFTKEY3 :
				case Canvas.KEY_NUM5 :
					// Any select key skips the rest of the prolog and returns the same Mapping
					// code the 400-frame timeout gives.
					return JangbiCanvas.Mapping;
				case SOFTKEY2 :
					break;
				default: break;
			}
				break;
			default: break;
		}
		
		// All key paths that return nothing earlier report NOPAINT.
		return JangbiCanvas.NOPAINT;	
	}
}

/*
 * Runs the MIDlet's single full-screen canvas: it keeps one active screen, swaps it during
 * painting and forwards key events to it, and it holds the static images, tables, key codes and
 * timers that the screens share. A request method only stores the next screen's id in nextScreen.
 * The next paint clears the display, calls applyPendingScreen to release the old screen and build
 * the new one, and then delegates drawing to it. Timers are start times kept in the timestamps
 * table by name, which storeTimestamp, isExpired, checkAndStart and remainingTime read and update.
 * The constructor loads actionTable and infoTable before any screen exists, because getFrameIndex
 * and drawFrame index into them.
 */
package generic.michael.com;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
	public Main midlet;
	public static final int WELCOMESCREEN=1;
	public static final int AUTHSCREEN=2;//歡迎及驗證畫面
	public static final int GAMESCREEN=3; // 遊戲畫面
	public static final int FORMSCREEN=4;
	public static final int ABOUTSCREEN=5;
	public static final int HELPSCREEN=6;

	/**
	 * Id of the screen to build on the next paint; 0 means no change is pending. Being static lets
	 * the static request methods set it.
	 */
	private static int nextScreen=0;
	/**
	 * Id of the screen now shown. It stays 0 until the first paint applies a request, and key and
	 * paint forwarding is skipped while it is 0.
	 */
	private int screenId=0;

	public BaseScreen currentScreen;
	public GameData loader;
	/**
	 * Indexed by man index for 0 to 30; loadManImage stores higher indexes in slot idx/10.
	 */
	public static Image[] manFrames = new Image[33];
	public static Image standImage;
	public static Image[] charFrames = new Image[33];
	public static Image[] hurtImages = new Image[15];
	public static Image[] mirroredHurtImages = new Image[15];
	public static Image[] downImages = new Image[15];
	public static Image[] mirroredDownImages = new Image[15];
	public static Image mapBackground;
	public static Image menuImage;
	public static Image mapImage;
	public static Image hudImage;
	public static Image cursorImage;
	public static Image cartoonImage;
	public static Image frameImage;
	public static Image panelImage;
	public static Image loseImage;
	public static Image winImage;
	/**
	 * cartoonFrame counts frames drawn in the current cartoon; ready stays false from loadCartoon
	 * until drawCartoon reaches the end of a sequence with no follow-on.
	 */
	public static int cartoonFrame;
	public static boolean ready=true;
	public static int[][] cartoonData;
	public static PngRecolorer recolorer = null;
	/**
	 * Read as levelData[level][group][row][col]; some entries are empty or hold only -1.
	 */
	static int[][][][] levelData= new int[][][][]{
	{{{-1}},{{5}},{{17,2},{2,22},{0,54},{24,49},{34,22}}},
	{{{-1}},{{4}},{{31,5},{0,43},{28,51},{41,32}}},
	{{{-1}},{{4}},{{16,6},{3,54},{27,35},{29,0}}},
	{{{-1}},{{4}},{{19,11},{2,53},{43,31},{35,0}}},
	{{{-1}},{{5}},{{45,4},{28,12},{6,44},{29,54},{50,29}}},
	{{{-1}},{{4}},{{28,0},{13,8},{3,54},{32,29}}},
	{{{21,10,43,27}},{{3}},{{14,5},{0,20},{64,28}},{{3}},{{25,21},{0,53},{46,46}}},
	{{{28,3,17,30}},{{5}},{{28,2},{5,16},{4,54},{31,45},{42,24}}},
	{{{23,18,22,25}},{{4}},{{2,21},{37,52},{40,19}}},
	{{{30,2,28,30}},{{3}},{{36,3},{0,53},{40,51}}},
	{{{28,0,20,24}},{{3}},{{35,2},{0,54},{39,0}}},
	{{{23,12,25,32}},{{4}},{{22,0},{2,15},{18,54},{40,24}}},
	{{{26,13,36,30}},{{4}},{{19,1},{0,21},{15,54},{44,23}}},
	{{{33,11,40,40}},{{5}},{{16,8},{2,15},{6,53},{43,49},{49,18}}},
	{{{-1}},{{5}},{{12,2},{3,11},{3,44},{18,48},{22,11}}},
	{{{-1}},{{4}},{{11,2},{2,12},{7,47},{21,21}}},
	{{{-1}},{{4}},{{16,1},{1,17},{17,48},{31,21}}},
	{{{-1}},{{4}},{{10,0},{1,15},{5,47},{22,21}}},
	{{{-1}},{{4}},{{12,0},{1,11},{3,48},{18,31}}},
	{{{-1}},{{3}},{{11,1},{0,48},{29,45}}},
	{{{-1}},{{4}},{{11,1},{1,11},{11,25},{29,9}},{{3}},{{9,13},{0,47},{21,39}}},
	{{{19,7,27,9}},{{4}},{{16,2},{2,10},{10,20},{44,10}},{{3}},{{16,9},{1,47},{20,45}}},
	{{{25,9,15,16}},{{4}},{{10,7},{1,10},{31,24},{40,14}},{{3}},{{24,0},{1,43},{3,24}}},
	{{{19,0,12,22}},{{4}},{{16,2},{2,14},{8,0},{28,9}}},
	{{{10,7,15,19}},{{4}},{{3,7},{4,42},{19,48},{21,1}}},
	{{{27,5,26,16}},{{4}},{{19,5},{2,12},{17,22},{51,10}},{{3}},{{12,19},{2,44},{27,47}}},
	{{{16,0,16,18}},{{4}},{{16,4},{1,14},{8,48},{14,6}}},
	{{{-1}},{{5}},{{11,0},{4,16},{5,43},{17,44},{24,16}}},
	{{{-1}},{{5}},{{12,0},{2,20},{3,44},{18,43},{25,17}}},
	{{{-1}},{{5}},{{13,3},{5,16},{1,44},{23,44},{25,18}}},
	{{{-1}},{{4}},{{12,2},{2,15},{1,39},{25,17}}},
	{{{-1}},{{5}},{{12,0},{4,10},{3,38},{20,38},{24,15}}},
	{{{0,0,20,7}}},
	{{{0,0,20,7}}},
	{{{0,0,20,7}}},
	{{{-1}},{{5}},{{20,6},{0,28},{9,60},{44,14},{20,7}}},			
	{{{25,14,38,20}},{{5}},{{12,20},{6,58},{63,31},{32,7}}},
	{{{-1}},{{4}},{{7,19},{3,59},{40,30},{31,8}}},
	{{{-1}},{{5}},{{43,4},{13,13},{1,56},{28,56},{48,16}}},
	{{{-1}},{{4}},{{17,7},{0,56},{22,56},{47,13}}},
	{{{-1}},{{4}},{{7,7},{8,56},{49,35},{33,1}}},
	{{{-1}},{{4}},{{15,1},{0,14},{0,43},{25,32}}},
	{{{-1}},{{4}},{{14,6},{5,41},{20,41},{24,1}}},
	{{{-1}},{{3}},{{23,3},{0,42},{27,40}}},
	{{{24,5,32,16}},{{3}},{{10,2},{0,11},{53,9}},{{3}},{{16,11},{1,36},{34,34}}},
	{{{-1}},{{4}},{{21,0},{0,34},{27,34},{38,1}}},
	{{{-1}},{{3}},{{27,0},{7,23},{52,29}},{{3}},{{12,12},{5,54},{41,54}}},
	{{{37,6,40,30}},{{3}},{{42,1},{18,25},{85,17}},{{3}},{{34,19},{0,54},{53,56}}},
	{{{-1}},{{3}},{{32,2},{8,16},{16,22}},{{3}},{{15,12},{2,55},{48,52}}},
	{{{-1}},{{4}},{{17,4},{0,14},{2,56},{37,29}}},
	{{{-1}},{{4}},{{28,1},{7,7},{2,55},{39,28}}},
	{{{-1}},{{4}},{{27,13},{3,41},{34,63},{66,42}}},
	{{{-1}},{{4}},{{5,2},{18,63},{66,47},{47,1}}},
	{{{-1}},{{4}},{{7,3},{34,64},{70,40},{48,3}}},					
	{{{-1}},{{4}},{{4,1},{33,39},{67,23},{46,3}}},
	{{{-1}},{{3}},{{0,0},{33,41},{68,12}}},			
	{{{0,0,5,3},{-1}}},
	{{{0,0,13,22}},{{-1}}},
	{{{0,0,20,18}},{{-1}}},
	{{{0,0,20,11}},{{-1}}},
	{{{0,0,32,9}},{{-1}}},
	{{{-1}},{{3}},{{14,0},{2,47},{32,45}}},
	{{{-1}},{{3}},{{13,1},{1,46},{30,45}}},						
	{{{-1}},{{4}},{{17,0},{1,11},{1,37},{14,44}},},
	{{{-1}},{{3}},{{16,2},{2,58},{20,58}}},	
	{{{-1}},{{4}},{{12,0},{2,15},{4,46},{27,44}}},
	{{{-1}},{{4}},{{11,1},{1,13},{4,47},{19,45}}},	
	{{{-1}},{{4}},{{13,1},{3,16},{2,41},{19,47}}},
	{{{-1}},{{4}},{{11,1},{3,15},{1,45},{19,45}}},
	{},			
	{{{-1}},{{4}},{{13,0},{0,13},{11,46},{31,18}}},
	{{{-1}},{{-1}}},
	{{{-1}},{{-1}}},
	{{{-1}},{{4}},{{17,0},{0,19},{12,56},{41,29}}},
	{{{-1}},{{4}},{{6,0},{0,23},{25,45},{34,0}}},						
	{{{-1}},{{4}},{{9,9},{36,55},{72,36},{58,0}}},
	{{{-1}},{{4}},{{4,6},{4,57},{19,58},{36,7}}},	
	{{{-1}},{{-1}}},			
	{{{-1}},{{-1}}},								
	{{{-1}},{{4}},{{15,0},{1,11},{10,38},{29,31}}},
	{{{-1}},{{4}},{{6,1},{0,41},{24,38},{20,8}}},	
	{{{-1}},{{-1}}},							
	{{{-1}},{{-1}}},
	{{{-1}},{{-1}}},				
	{{{-1}},{{-1}}},								
	{{{-1}},{{-1}}},																
	{{{-1}},{{-1}}},			
	{{{-1}},{{-1}}},												
	{{{0,0,21,29}},{{-1}}},			
	{{{-1}},{{-1}}},	
	{{{-1}},{{-1}}},	
	{{{0,0,23,27}},{{-1}}},													
	{{{-1}},{{-1}}},	
	{{{0,0,34,32}},{{-1}}},			
	{{{-1}},{{-1}}},						
	{{{-1}},{{-1}}},	
	{{{0,0,22,11}},{{-1}}},
	{{{0,0,9,9}},{{-1}}},	
	{{{0,0,18,24}},{{-1}}},	
	{{{0,0,30,16}},{{-1}}},	
	{{{0,0,11,12}},{{-1}}},	
	{{{0,0,12,5}},{{-1}}},	
	{{{0,0,12,12}},{{-1}}},	
	{{{0,0,45,27}},{{-1}}},										
	};
	/**
	 * Cycles 0..100, advanced once per paint.
	 */
	public static int tickCounter;
	/**
	 * The Graphics of the latest paint call, which drawCartoon and drawClippedFrameOnPaint draw
	 * through, so those methods only work while painting.
	 */
	public static Graphics paintGraphics;
	public static int[][] infoTable;
	public static int fireKey;
	public static int leftSoftKey;
	public static int rightSoftKey;
	public static int upKey;
	public static int downKey;
	public static int leftKey;
	public static int rightKey;
	public static byte mapIndex;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean musicOn;
	public static int offsetY;
	public static Graphics backGraphics;
	public static Hashtable cache;
	public static Hashtable timestamps;
	private static Random random;
	/**
	 * Starts at -1 in the constructor.
	 */
	public static int lastKey;
	public GameCanvas(Main midlet) {
		lastKey = -1;
		this.midlet = midlet;
		this.loader = new GameData(this);
		mapIndex = 1; //遊戲關卡

	
		// upKey and leftSoftKey share -21, downKey and rightSoftKey share -22, and fireKey and
		// rightKey share -5, so a check against either name in a pair matches the same key.
		upKey = -21;
	    downKey = -22;
		rightSoftKey = -22;
	    leftSoftKey = -21;
	    fireKey = -5;
	    leftKey = -2;
	    rightKey = -5;

	    // The size is fixed here rather than read from the device; clearBackground and the clip
	    // resets use it.
	    GameCanvas.screenWidth = 176;
		GameCanvas.screenHeight = 208;
		// Any nonzero stored sound state turns music on.
		musicOn = this.loader.loadSoundState() != 0;	
		offsetY = loader.getPassThreshold();
		cache = new Hashtable();
		timestamps = new Hashtable();
		// Seeded with the current time, so randomInRange gives a different sequence on each run.
		random = new Random(System.currentTimeMillis());
		mapBackground =this.loader.loadImage("/map"+mapIndex+".png");
			
		// The static actionTable is filled through an instance loader here, so it stays null until
		// a GameCanvas has been built.
		actionTable = loadActionTable("action");
		// Reads exactly 165 rows of frame rectangles from info.bin for drawFrame.
		infoTable = loadIntTable("info", 165);
		setFullScreenMode(true);
		// Only queues the welcome screen; it is built on the first paint.
		requestWelcomeScreen();
	}

	public void clearTimestamp(String key) {
		if (timestamps.get(key) != null) {
			timestamps.remove(key);
		}
	}

	/**
	 * Called from paint whenever nextScreen is nonzero. It builds the screen matching the id,
	 * records that id in screenId and clears the request.
	 */
	public void applyPendingScreen() {
		// The old screen is released and dropped before the next one is built, so both
		// are never held at once.
		if (currentScreen != null) {
			this.currentScreen.release();
			this.currentScreen = null;
			System.gc();
		}
		switch (nextScreen) {
		case WELCOMESCREEN:
			this.currentScreen =new WelcomeScreen(this, this.loader);
			break;
		case AUTHSCREEN:
			this.currentScreen = new AuthCanvas(this, this.loader,midlet);
			break;
		case GAMESCREEN:
			this.currentScreen = null;
			currentScreen = new GameScreen(this,midlet);
			break;
		case ABOUTSCREEN:
			// About and help share AboutScreen; the argument 0 or 1 selects which one.
			this.currentScreen = new AboutScreen(0);
			break;
		case HELPSCREEN:
			this.currentScreen = new AboutScreen(1);
			break;
		}
		screenId = nextScreen;
		nextScreen = 0;
	}

	/**
	 * Resetting the clip to the whole screen first means no clip left by earlier frame drawing
	 * limits the white fill.
	 */
	public void clearBackground(Graphics g) {
		g.setColor(0xFF, 0xFF,0xFF);
		g.setClip(0, 0, screenWidth,screenHeight);
		g.fillRect(0, 0, screenWidth,screenHeight);
	}

	/**
	 * Reads one row from cartoon<index>.bin. drawCartoon uses the row as: [0] frame count, [1]
	 * frame width, [2] frame height, [3] draw mode, [4..] the strip position of each frame, and
	 * the last entry the next cartoon's index.
	 */
	public static void loadCartoon(int index) {
		cartoonData = loadIntTable("cartoon"+index, 1);
		try {
			cartoonImage=Image.createImage("/cartoon"+index+".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		cartoonFrame=0;
		ready=false;
	}

	/**
	 * Draws the given frame of a packed sheet; its infoTable row holds source x, source y, width
	 * and height. An index outside infoTable draws nothing. Anchor 20 is TOP|LEFT.
	 */
	public static void drawFrame(Graphics g, Image image,int x, int y, int frame, int facing) {
		// Example of the mirrored case: with an image 100 wide and a frame at source x 10 of width
		// 20, the image is drawn at x-90 and the clip spans x-20..x, so image columns 70..90 show,
		// which is the frame's place in a horizontally flipped copy of the sheet.
		if((frame < infoTable.length) && (frame >= 0)) {
			if(facing == 1) {
				g.setClip(x, y, infoTable[frame][2],infoTable[frame][3]);
				g.drawImage(image, x-infoTable[frame][0],y-infoTable[frame][1],20);
			} 
			else {
				// mirrored: the frame is placed to the left of the anchor
				g.setClip(x - infoTable[frame][2],y, infoTable[frame][2], infoTable[frame][3]);
				g.drawImage(image,x - (image.getWidth() - infoTable[frame][0] -infoTable[frame][2]) - infoTable[frame][2],y - infoTable[frame][1],20);
			}
		}
	}

	public void exitApp() {
		try {
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Overrides Canvas so screens can compare the result with upKey, downKey or KEY_STAR directly.
	 */
	public int getGameAction(int keyCode) {
		int action = -1;
		// The up and down codes and Canvas.KEY_STAR are returned as raw key codes, and every
		// other code is mapped by Canvas.
		if (keyCode == upKey || keyCode == downKey || keyCode==Canvas.KEY_STAR) {
			action = keyCode;
		} else {
			action = super.getGameAction(keyCode);
		}
		return action;
	}

	/**
	 * Looks up the human in slot slot of GameScreen.humans by its kind, state and frame, and
	 * returns the first of the two shorts stored for that frame in actionTable.
	 */
	public static int getFrameIndex(int slot) {
		return actionTable[GameScreen.humans[slot].kind][GameScreen.humans[slot].state][GameScreen.humans[slot].frame][0];
	}
	/**
	 * A start time must already be stored under name; the unboxing of a missing entry throws a
	 * NullPointerException.
	 */
	public long elapsedSince(String name)
	{
	   long  startTime=(Long)timestamps.get(name);
	   long current=new Date().getTime();
	   return current-startTime;
	   
	}
	//判斷名字的時間上是否超過時限
	public static boolean isExpired(String name,int limit)
	{
		  Long startTime=(Long)timestamps.get(name);
          if(startTime==null)return false;
	      if(startTime+limit<new Date().getTime())
	      {
		     timestamps.remove(name);
		     return true;
	      }
	      else return false;
	}
	/**
	 * The first call starts the timer and returns false. Once limit has passed, one call returns
	 * true and removes the entry, so the next call starts a new timer, which makes the method
	 * usable as a repeating interval.
	 */
	public static boolean checkAndStart(String name,int limit)
	{
		  Long startTime=(Long)timestamps.get(name);
          if(startTime==null){
        	  storeTimestamp(name);	
		      return false;
          }
	      else if(startTime+limit<new Date().getTime())
	      {
	   	     timestamps.remove(name);
	   	     return true;
	      }
	      else return false;
	}
	/**
	 * Never negative. An unstarted timer reports the full limit; for example limit 3000 started
	 * 1000 ms ago gives 2000.
	 */
	public long remainingTime(String name,int limit)
	{
		   Long startTime=(Long)timestamps.get(name);
		   if(startTime==null)return limit;
		   long current=new Date().getTime();
		   if(startTime+limit-current>0)return startTime+limit-current;
		   return 0;
	}
	public void handleResume() {
		if (this.screenId == GAMESCREEN)
			GameScreen.screenState = 3;
	}
	
	/**
	 * Presses before the first screen is applied are dropped.
	 */
	public void keyPressed(int keyCode) {
	    if (this.screenId != 0)		
		{
		      this.currentScreen.keyPressed(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		if (this.screenId != 0)
		{
		      this.currentScreen.keyReleased(keyCode);
		}
	}  
	
	/**
	 * Loading errors are only printed, leaving the slot null. Above 30 the image goes into slot
	 * idx/10, for example 125 into slot 12 from man125.png, and the slot is filled only while
	 * empty, so another index sharing slot 12 keeps the first image.
	 */
	public static void loadManImage(int idx) {
		try {
		if(idx<=30)
		{
			if(manFrames[idx]==null){
				// Images 0 and 1 come as a standing sheet "00" and a walking sheet "01";
				// standImage holds the standing sheet of the last one loaded.
				if(idx<=1){
				standImage=Image.createImage("/man"+idx+"00.png");
				manFrames[idx]=Image.createImage("/man"+idx+"01.png");
				}
				else manFrames[idx]=Image.createImage("/man"+idx+".png");
				
			}
		}
		else
		{
			if(manFrames[idx/10]==null){
				manFrames[idx/10]=Image.createImage("/man"+idx+".png");
			}
		}
		} catch (Exception e) {System.out.println("man Image error:"+idx);}
	}

	/**
	 * Same caching as loadManImage, but into charFrames and always from a single sheet.
	 */
	public static void loadManCharImage(int idx) {
		try {
			if (idx <= 30) {
				if (charFrames[idx] == null) {
					charFrames[idx] = Image.createImage("/man" + String.valueOf(idx) + ".png");
				}
			} else if (charFrames[idx / 10] == null) {
				charFrames[idx / 10] = Image.createImage("/man" + String.valueOf(idx) + ".png");
			}
		} catch (Exception e) {
			System.out.println("man Image error:" + idx);
		}
	}
	
	/**
	 * The order matters: clearing comes first, then any pending screen swap, so the new screen
	 * draws on a clean white frame in the same pass.
	 */
	public void paint(Graphics g) {
		try {
		    paintGraphics = g;
			clearBackground(g);
			if (nextScreen != 0) {
				applyPendingScreen();
			 }
			if(this.screenId!=0){this.currentScreen.paint(g);}
		    if(tickCounter<100) tickCounter++;else tickCounter=0;  
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Modes 1 and 3 cut frames from a horizontal strip: with frame width 40 and a stored position
	 * of 2, the strip is drawn at x-80. At the end of a cartoon the next one is loaded and drawn
	 * in the same pass, so no blank frame appears between them; a next index of 2 is drawn at
	 * x+15, y+149.
	 */
	public static void drawCartoon(int x, int y)
	{
	  switch(cartoonData[0][3])
	  {
	  case 1:
	  case 3:
		  if(cartoonFrame<cartoonData[0][0])
		  {
			  paintGraphics.setClip(x, y, cartoonData[0][1] ,cartoonData[0][2]);
			  paintGraphics.drawImage(cartoonImage, x-cartoonData[0][cartoonFrame+4]*cartoonData[0][1], y, 0);
			  cartoonFrame++;
		  }
		  else
		  {
			  // the last entry names the cartoon that follows, 0 ends the sequence
			  if(cartoonData[0][cartoonData[0].length-1]!=0)
			  {
				  if(cartoonData[0][cartoonData[0].length-1]==2)
				  {
					  loadCartoon(cartoonData[0][cartoonData[0].length-1]);
					  drawCartoon(x+15,y+149);
				  }
				  else
				  {
					  loadCartoon(cartoonData[0][cartoonData[0].length-1]);
					  drawCartoon(x,y);
				  }
			  }
			  else{ready=true;cartoonImage=null;};			 
		  }
		  break;
	  case 2:
		  if(cartoonFrame<cartoonData[0][0])
		  {
			  // Mode 2 draws the frame as a stretched column through drawCartoonColumn.
			  drawCartoonColumn(x, y-149);
			  cartoonFrame++;
		  }
		  else
		  {
			  if(cartoonData[0][cartoonData[0].length-1]!=0)
			  {
			    loadCartoon(cartoonData[0][cartoonData[0].length-1]);
			    drawCartoon(x,y);
			  }
			  else{ready=true;cartoonImage=null;};
		  }
		  break;
	  }
	}
	public static void drawCartoonColumn(int x, int y)
	{
		   // Redraws the frame one pixel higher each pass, from y+150 up to the top row,
		   // which stretches it into a column.
		   for(int i=150;y+i>0;i--)
		   {
			   paintGraphics.setClip(x, y+i,cartoonData[0][1],cartoonData[0][2]);
			   // The offset uses the frame height, so mode 2 sheets stack frames vertically,
			   // unlike the horizontal strips of modes 1 and 3.
			   paintGraphics.drawImage(cartoonImage, x, y+i-cartoonData[0][cartoonFrame+4]*cartoonData[0][2], 0);
		   }
	}
	/**
	 * Indexed [kind][state][frame], and each frame holds two shorts read from action.bin.
	 */
	static int[][][][] actionTable;
	// returns a random value between min and max, both included
	public static int randomInRange(int min,int max)
	{
		 // Draws from 0..max as abs(nextInt() % (max+1)) and retries until the value is at least
		 // min. For min 3 and max 5, draws of 0..2 are rejected. It needs 0 <= min <= max: max of
		 // -1 divides by zero, and min above max never ends.
		 int value,range=max+1;
	     while(true)
	     {
	        	value=Math.abs(random.nextInt()%range);
	        	if(value>=min&&value<=max)break;	
	     }
	     return value;
	}

	/**
	 * The file is read as: a byte kind count; for each kind, a byte state count; for each state, a
	 * byte frame count, then that many shorts for column 0 followed by that many shorts for column
	 * 1. If the first byte cannot be read the table is empty, and a failure partway leaves the
	 * later entries null.
	 */
	public int[][][][] loadActionTable(String name)
	{
		int kindCount=0,stateCount=0,frameCount=0;
	    DataInputStream dis=null;
	    int[][][][] table=null;
	    dis=new DataInputStream(getClass().getResourceAsStream("/"+name+".bin"));
	    try
	    {
	    	kindCount=dis.readByte();
	    }
	    catch(Exception e){}
	    table=new int[kindCount][][][];
	    try
	    {
	      for (int kind = 0; kind < kindCount; kind++) {
		        stateCount=dis.readByte();
		        table[kind]=new int[stateCount][][];
		        for (int state = 0; state < stateCount; state++) {
		          frameCount=dis.readByte();
		          int[][] frames=new int[frameCount][2];
		          for (int frame = 0; frame < frameCount; frame++) {
		            frames[frame][0]=dis.readShort();
		          }
		          for (int frame = 0; frame < frameCount; frame++) {
		            frames[frame][1]=dis.readShort();
		          }
		          table[kind][state]=frames;
		        }
		    }
		      dis.close();
		      dis=null;
		      System.gc();
	    }
	    catch (Exception ex) {
		      System.out.println(ex.getMessage());
		      try {
		        dis.close();
		      } catch (Exception e) {}
	    }
	    return table;
	}

	public static int[][] loadIntTable(String name, int rows)
	{
	    // The caller fixes the row count, and any data after that many rows is ignored.
	    int[][] table =new int[rows][];
	    int length=0;
	    DataInputStream dis=null;
	    dis=new DataInputStream(GameCanvas.class.getResourceAsStream("/"+name+".bin"));
	    for (int row = 0;row < rows; row++) {
	      try {
		        // If this read fails, length keeps the previous row's value, and that row is
		        // filled with zeros from the failed short reads below. The result always has
		        // that many rows.
		        length=dis.readUnsignedShort();
	      }
	      catch (Exception e){}
	      int[] values =new int[length];
	      for (int k = 0; k < length; k++) {
		        try{
		         values[k]=dis.readShort();
		        }
		        catch (Exception e){}
	      }
	      table[row]=values;
	    }
	    try{
	    dis.close();
	    dis=null;
	    System.gc();
	    }
	    catch (Exception e) {}
	    dis=null;
	    return table;
	}

	/**
	 * Reads up to 8 rows, each a byte length followed by that many ints. A row whose length byte
	 * fails stays null, and a row that fails partway keeps zeros for the ints it did not read.
	 */
	public int[][] loadMapData(int map)
	{
	    int[][] rows = new int[8][];
	    int length=0;
	    DataInputStream dis = null;
	    dis = new DataInputStream(getClass().getResourceAsStream("/map" + map + ".bin"));
	    for (int row = 0; row < rows.length; row++) {
	      try {
		        length = dis.readByte();
		        rows[row]=new int[length];
		        for (int col = 0; col < length; col++) {
		          rows[row][col]=dis.readInt();
		        }
	      }
	      catch (Exception e) {
	       }
	    }
	    try{
		   dis.close();
		   dis=null;
		   System.gc();
	    }
	    catch (Exception e) {
		   e.printStackTrace();
	    }
	    return rows;
	}
	/**
	 * Stores the current time under name in the given table, replacing any earlier entry.
	 */
	public static void  putTimestamp(String name,Hashtable table)
	{
		Long tempTime=new Long(new Date().getTime());
			if(table.get(name)!=null)table.remove(name);	
			table.put(name,tempTime);
	}
	
    /**
     * Starting or restarting a named timer for isExpired, checkAndStart, elapsedSince and
     * remainingTime.
     */
    public static void storeTimestamp(String name)
    {
    	Long tempTime=new Long(new Date().getTime());
		if(timestamps.get(name)!=null)timestamps.remove(name);	
		timestamps.put(name,tempTime);
    }
    /**
     * The request methods only set nextScreen and do not repaint; the last request made before a
     * paint is the one applied.
     */
    public static void requestWelcomeScreen()
    {
    	nextScreen=WELCOMESCREEN;
    }
    public static void requestAuthScreen()
    {
    	nextScreen=AUTHSCREEN;
    }
	/**
	 * Neither argument is used.
	 */
	public static void requestFormScreen(int paramBoolean,long time)
	{
		nextScreen=FORMSCREEN;
	}
	public static void requestGameScreen(int paramMIDlet)
	{
		// The argument is not used.
		nextScreen=GAMESCREEN;
	}
	public static void requestAboutScreen()
	{
	    nextScreen=ABOUTSCREEN;
	}
	public static void requestHelpScreen()
	{
	    nextScreen=HELPSCREEN;
	}
	/**
	 * Called by the platform when the canvas becomes visible again, with the same effect as
	 * handleResume.
	 */
	public void showNotify()
	{
	  // Only the game screen is affected.
	  if(this.screenId==GAMESCREEN)GameScreen.screenState=3;
	}
	/**
	 * Frames sit side by side in a strip: frame 3 of width 16 is drawn with the image at x-48. The
	 * clip is reset to the whole screen afterwards, so later drawing is not cut off.
	 */
	public void drawClippedFrame(Graphics g, Image image, int frame, int frameWidth, int frameHeight, int x, int y) {
		g.setClip(x, y, frameWidth, frameHeight);
		g.drawImage(image, x - (frame * frameWidth), y, 0x14);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Same as drawClippedFrame, but through paintGraphics, so it is only valid while paint is
	 * running.
	 */
	public void drawClippedFrameOnPaint(Image image, int frame, int frameWidth, int frameHeight, int x, int y) {
		paintGraphics.setClip(x, y, frameWidth, frameHeight);
		paintGraphics.drawImage(image, x - (frame * frameWidth), y, 0x14);
		paintGraphics.setClip(0, 0, screenWidth, screenHeight);
	}
}

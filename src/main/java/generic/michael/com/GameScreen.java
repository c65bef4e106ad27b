/*
 * Runs the fight screen. Each paint call moves the player, runs enemy AI and updates the other
 * sprites, then removes dead ones and draws the rest in depth order. It also plays scripted
 * cutscenes and draws the pause, menu, continue and win screens. Fighters live in the static
 * humans array and are mirrored at the same index in things, and drawOrder lists the things
 * indices to draw; addHuman, addThing and paint's removal keep all three in step. Cutscene
 * commands are ';'-separated strings that runScript splits and dispatches, moving through the
 * shared scriptPos, scriptIndex and waitState, which also gate player input through canAct. Key
 * handlers only set velocities, states and menu indices for the next paint to apply, and leaving
 * the screen goes through pendingCommand, which is read at the end of paint.
 */
package generic.michael.com;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen
{
	/**
	 * Slot 0 is the player, slot 1 is the slot the intro scripts fill by location, and addHuman's
	 * free-slot search fills 2-9; each fighter also sits at the same index in things.
	 */
	public static Fighter []humans=new Fighter[10];
	/**
	 * Indices 0-9 mirror humans and 10-29 hold other sprites from addThing; drawOrder and paint
	 * address sprites by these indices, and null entries are skipped.
	 */
	public static Sprite []things=new Sprite[30];

	/* each command is ';'-separated, its last field is the wait flag passed to setWaitState */
	static String [][] initScripts={{
		"","ADDTHING;15;0;","AT;0;0;","DAO;0;0;","ADDHUMAN;2;0;0;130;110;4;2;0;0;"
		,"ADDHUMAN;2;0;0;0;130;4;2;0;0;","ADDHUMAN;3;0;0;130;110;4;2;0;0;","ADDHUMAN;3;0;0;0;110;4;2;1;0;"
		,"ADDHUMAN;4;0;0;130;80;4;2;0;0;","ADDHUMAN;4;0;0;0;110;4;2;0;0;","ADDHUMAN;5;0;0;100;80;4;2;0;0;"
		,"ADDHUMAN;5;0;0;0;110;4;2;1;0;","ADDHUMAN;6;0;0;130;110;4;2;0;0;","ADDHUMAN;6;0;0;0;110;4;2;0;0;"
		,"ADDHUMAN;7;0;0;130;110;4;2;0;0;","ADDHUMAN;7;0;0;0;110;4;2;0;0;"
	}};

	/**
	 * runScript plays one of these inner arrays while waitState is 1, and SCRIPTIID++ moves on to
	 * the next one. The last field of each command is the flag for setWaitState, and the seventh
	 * numeric DIALOG field indexes dialogTexts.
	 */
	static String [][] introScripts={{
		"ADDHUMAN;7;0;0;130;110;4;2;1;1;"
		,"PLAYMOVE;0;60;100;5;1;"
		,"PLAYAVI;0;2;1;"
		,"DIALOG;0;0;176;40;16766926;0;0;2;3000;1;"
		,"PLAYMOVE;1;-50;110;5;1;"
		,"KILLHUMAN;1;1;"
		,"ADDHUMAN;4;0;0;10;110;4;2;1;1;"
		,"ADDHUMAN;4;0;0;20;110;4;2;0;1;"
		,"SCRIPTIID++;0;"
	},{
		"ADDHUMAN;7;0;0;110;110;4;2;1;1;"
		,"PLAYMOVE;0;80;120;5;1;"
		,"PLAYAVI;0;2;1;"
		,"DIALOG;0;158;176;40;16766926;0;1;2;3000;1;"
		,"DIALOG;0;0;176;40;16766926;0;2;2;3000;1;"
		,"DIALOG;0;158;176;40;16766926;0;3;2;3000;1;"
		,"DIALOG;0;0;176;40;16766926;0;4;2;3000;1;"
		,"DIALOG;0;158;176;40;16766926;0;5;2;3000;1;"
		,"BIANSHEN;2;"
		,"WAIT;2800;1;"
		,"PLAYAVI;0;2;1;"
		,"DIALOG;0;0;176;40;16766926;0;6;2;3000;1;"
		,"PLAYAVI;1;2;1;"
		,"ADDTHING;15;2;"
		,"WAIT;7000;1;"
		,"BIANSHEN;2;"
		,"WAIT;3000;1;"
		,"DIALOG;0;158;176;40;16766926;0;7;2;3000;1;"
		,"SCRIPTIID++;0;"
	},{
		"DIALOG;0;0;176;60;16766926;0;8;5;10000;1;"
		,"VICTORY;0;"
	}};

	/**
	 * Each row is one dialogue split into short lines; showDialog pages through a row linesPerPage
	 * lines at a time.
	 */
	static String [][]dialogTexts={
		{"安娜：纳克中尉！我们","的秘密军事基地发生了","暴动,这个军事基地参","与了M国军方高度机密","的「兽化士兵」生化基","因改造，为了防止最高","机密的泄漏，指派已","经被兽人改造成功的你","前往平息暴乱！明白？"}
		,{"纳克：怎么会是你！难","道这都是你的阴谋！？"}
		,{"安娜：蠢才~哈哈哈哈"}
		,{"纳克：为什么这样做？"}
		,{"安娜：哼！兽化士兵","拥有统治世界的力量，","好士兵，我拥有支配","「兽化士兵」的权利！","为什么不利用他们去","统治世界？"}
		,{"纳克：为什么要派我","来调查平息暴乱？！"}
		,{"安娜：你是一个不受","我思想控制的失败作","品，我要借我的兽化","士兵毁掉你！"}
		,{"纳克：可恶！看我们","谁毁掉谁！？","战斗开始..."}
		,{"叛乱事件，已经平息,预","谋利用兽化士兵统治世","界的安娜被纳克杀死~","纳克也代替了安娜成为","了最高指挥官….然而","兽化改造并没有因此停","止,一切才刚刚开始..."}
	};

	/**
	 * Set by a FIRE press and cleared at the end of every paint, so at most one attack step is
	 * taken per frame, and an attack stance with no new press that frame is dropped at the end of
	 * paint.
	 */
	static boolean fireHeld;
	public static long gold;
	/**
	 * Scroll position in pixels; paint wraps the background by it modulo ten tile widths, and
	 * triggers behind its tile column are dropped.
	 */
	static int camera;
	public static ItemTrigger[] triggers;
	/**
	 * Frame counter shared by the level title (30 frames), the arrow blink (30 frames) and
	 * cleanupSlot, which zeroes it when the last enemy dies so the blink starts again.
	 */
	static int timer;
	/**
	 * 0 lets the world run. 1 freezes AI and player input while runScript plays. 2
	 * is set by flag-2 commands.
	 */
	static int waitState;//be delayed for some frames
	static int dx;
	static int dy;
	/**
	 * True while paint found no kind 2-7 sprite still alive; the arrow blinks only then, and while
	 * it is false paint drops the map image.
	 */
	static boolean idle;
	boolean pause;
	static GameCanvas canvas;
	/**
	 * Choice on the continue prompt: false highlights yes, true highlights no.
	 */
	static boolean noSelected;
	static boolean showingTitle;
	private Graphics graphics;
	/**
	 * 0 is play, 1 is the continue prompt after the player dies, 3 is pause and 4 is the menu;
	 * paint hands states 3 and 4 to paintMenu.
	 */
	public static byte screenState;
	public static int playerAnim;
	int menuIndex;
	/**
	 * Fighter whose one-shot animation setHumanState is playing, or -1 when none is.
	 */
	public static int activeHuman;
	/**
	 * scriptIndex picks the inner array of introScripts and scriptPos picks the command within it;
	 * command handlers and setWaitState advance scriptPos.
	 */
	static int scriptIndex;
	static int scriptPos;
	Level background;
	int menuScroll;
	static int cameraOffset;
	/**
	 * Element 0 is 1 when a command is pending and element 1 is its code; handlePendingCommand
	 * runs at the end of each paint and acts on code 3.
	 */
	private int[] pendingCommand;
	/**
	 * Indices into things in draw order; sortByDepth re-sorts it each frame and paint's removal
	 * rebuilds it one entry shorter.
	 */
	static byte[] drawOrder={0};
	/**
	 * Index of the first dialogue line on the current page.
	 */
	static int textOffset;
	public static int playerFacing;
	static boolean won;
	/**
	 * Passed to showLevelTitle: 1 shows the level name at the start, and 2 shows the clear text
	 * and then calls resetLevel.
	 */
	int dialogMode=1;

	/**
	 * Starts map 1 with only the player present; showingTitle is true, so the level title plays
	 * before canAct lets any input through.
	 */
	public GameScreen(GameCanvas gg,Main m)
	{
		pendingCommand=new int[]{0,0};
		pause=false;
		canvas=gg;
		GameCanvas.mapIndex=1;
		// The image path is built from mapIndex, so map 1 loads "/map1.png"; resetLevel and
		// cleanupSlot build it the same way.
		GameCanvas.mapImage=gg.loader.loadImage("/map"+(GameCanvas.mapIndex)+".png");

		triggers=new ItemTrigger[5];

		activeHuman=-1;
		waitState=0;
		scriptPos=0;
		scriptIndex=0;
		won=false;

		fireHeld=false;
		idle=true;
		timer=0;
		noSelected=false;
		showingTitle=true;
		won=false;
		GameCanvas.cursorImage=gg.loader.loadImage("/arrow.png");
		GameCanvas.panelImage=gg.loader.loadImage("/dc.png");
		cameraOffset=0;
		camera-=cameraOffset;
		background=new Level(gg);
		textOffset=0;
		// The player goes into both arrays at index 0, which matches the initial drawOrder of {0}.
		humans[0]=new Fighter((byte)1,(byte)0,(byte)0,10,80,0);
		things[0]=humans[0];
		// The player starts with no energy, so the star key cannot change its form until energy is
		// gained.
		humans[0].energy=0;
		playerAnim=humans[0].state;
		playerFacing=humans[0].facing;

		if(GameCanvas.musicOn)
			gg.loader.playMusic(2,-1);
	}

	/**
	 * Spawns a fighter and makes it drawable. With location 0 it takes the first free slot from 2
	 * up; otherwise it replaces the fighter at location. For example,
	 * "ADDHUMAN;7;0;0;130;110;4;2;1;1;" puts kind 7 at (130,110), facing 2, in slot 1. scriptPos
	 * is advanced here, so the command's flag of 1 only ends the frame; when no slot is free
	 * scriptPos stays put and the command is tried again on the next run.
	 */
	public static void addHuman(byte kind,byte state,byte frame,int x,int y,int side,byte facing,int location)
	{
		int loc=0;
		if(location==0)
		{
			for(int i=2;i<humans.length;i++)
			{
				if(humans[i]==null)
				{
					humans[i]=new Fighter(kind,state,frame,x,y,side);
					humans[i].facing=facing;
					// state and frame are forced to 0 whatever was passed.
					humans[i].state=0;
					humans[i].frame=0;
					scriptPos++;
					loc=i;
					break;
				}
				waitState=1;
			}
		}else
		{
			humans[location]=null;
			humans[location]=new Fighter(kind,state,frame,x,y,side);
			humans[location].facing=facing;
			humans[location].state=0;
			humans[location].frame=0;
			loc=location;
			scriptPos++;
		}
		things[loc]=humans[loc];
		// With no free slot loc stays 0, the player's slot, which drawOrder already holds.
		if(loc!=0)
			appendDrawOrder(loc);
	}

	/**
	 * Grows drawOrder by one and appends the index; the next sortByDepth moves the entry into its
	 * place.
	 */
	public static void appendDrawOrder(int loc)
	{
		byte newDraw[]=new byte[drawOrder.length+1];
		for(int i=0;i<drawOrder.length;i++)
		{
			newDraw[i]=drawOrder[i];
		}
		newDraw[drawOrder.length]=(byte) loc;
		drawOrder=newDraw;
	}

	/**
	 * Puts the sprite in the first free things slot from 10 up; when none is free the sprite is
	 * discarded and drawOrder is left unchanged. Kind 9 takes its facing from its x velocity.
	 */
	public static void addThing(byte kind,int x,int y,byte state,int vx,int vy,int accelX,int accelY)
	{
		Sprite sprite=new Sprite(kind,x,y,state,vx,vy,accelX,accelY);
		int loc=0;
		for(int i=10;i<things.length;i++){
			if(things[i]==null)
			{
				things[i]=sprite;
				loc=i;
				if(sprite.kind==9)
				{
					things[i].facing=(byte) sprite.velocityX;
				}
				break;
			}
		}

		if(loc!=0)
			appendDrawOrder(loc);
	}

	/**
	 * Applies a command's trailing flag. 0 clears the freeze and advances. 1 freezes without
	 * advancing, so runScript repeats the same command next frame until its handler advances
	 * scriptPos. 2 advances and makes runScript run the next command in the same frame; for
	 * example "BIANSHEN;2;" is followed at once by "WAIT;2800;1;".
	 */
	public static int setWaitState(int flag)
	{
		if(flag==0)
		{
			waitState=0;
			scriptPos++;
		}else if(flag==1){
			waitState=1;
		}else if(flag==2)
		{
			waitState=2;
			scriptPos++;
		}
		return flag;
	}

	/**
	 * Bubble sort in place by targetY, smallest first, so sprites lower on the screen are drawn
	 * later and overlap those behind them. It makes len-1 passes of len-1 comparisons, and equal
	 * values keep their order. Every index in order must point at a non-null things entry.
	 */
	public byte[] sortByDepth(byte[] order){
		int len=order.length;
		for(int i=0;i<len-1;i++)
		for(int k=0;k<len-1;k++){
			if(things[order[k]].targetY>things[order[k+1]].targetY){
				byte tmp=order[k];
				order[k]=order[k+1];
				order[k+1]=tmp;
			}
		}
		return order;
	}

	/**
	 * Moves on to the next map. Maps 1 and 2 advance mapIndex; on map 3 the index stays and
	 * waitState 1 starts the ending script. It clears every sprite except the player forms (kinds
	 * 0 and 1), every fighter but the player, the triggers and the enemy images, then reloads the
	 * map and puts the player back at (0,120) with full energy. Past map 3 it only calls
	 * System.gc(). pause blocks both key handlers while this runs.
	 */
	public void resetLevel()
	{
		pause=true;
		idle=true;
		if(GameCanvas.mapIndex<=3)
		{
			if(GameCanvas.mapIndex<=2)
			{
				GameCanvas.mapIndex++;
			}else
			{
				waitState=1;
			}
			for(int i=0;i<things.length;i++)
			{
				if(things[i]!=null)
				{
					if(things[i].kind!=0&&things[i].kind!=1)
					{
						things[i]=null;
					}
				}
			}
			for(int i=1;i<humans.length;i++)
			{
				humans[i]=null;
			}
			drawOrder=new byte[]{0};

			for(int i=0;i<triggers.length;i++)
			{
				if(triggers[i]!=null)
				{
					triggers[i]=null;
				}
			}

			// Frames 0 and 1 belong to the player's two forms and are kept.
			for(int i=2;i<GameCanvas.manFrames.length;i++)
			{
				GameCanvas.manFrames[i]=null;
			}
			for(int i=0;i<GameCanvas.charFrames.length;i++)
			{
				GameCanvas.charFrames[i]=null;
			}
			for(int i=0;i<GameCanvas.hurtImages.length;i++)
			{
				GameCanvas.hurtImages[i]=null;
			}
			for(int i=0;i<GameCanvas.mirroredHurtImages.length;i++)
			{
				GameCanvas.mirroredHurtImages[i]=null;
			}
			for(int i=0;i<GameCanvas.downImages.length;i++)
			{
				GameCanvas.downImages[i]=null;
			}
			for(int i=0;i<GameCanvas.mirroredDownImages.length;i++)
			{
				GameCanvas.mirroredDownImages[i]=null;
			}

			GameCanvas.panelImage=null;
			GameCanvas.mapImage=canvas.loader.loadImage("/map"+(GameCanvas.mapIndex)+".png");
			background=null;
			background=new Level(canvas);
			dx=0;
			dy=0;
			camera=0;
			// Kind 1 restores the player's starting form, so a change to kind 0 does not carry
			// over into the next map.
			humans[0].kind=1;
			humans[0].timer=Sprite.baseTimers[1];
			humans[0].energy=Sprite.maxEnergy[0];
			humans[0].posX=0;
			humans[0].posY=120;
			humans[0].facing=1;
			showingTitle=true;
			timer=0;
			dialogMode=1;
			pause=false;
		}
		System.gc();
	}

	/**
	 * Only command code 3 is acted on, and it hands control to GameCanvas.requestAuthScreen.
	 */
	public void handlePendingCommand()
	{
		if(pendingCommand[0]==1)
		{
			switch(pendingCommand[1])
			{
			case 3:
				GameCanvas.requestAuthScreen();
				break;
			default:
				break;
			}
		}
	}

	/* releases the level data held by this screen */
	public void release()
	{
		screenState=0;
		dx=0;
		dy=0;
		camera=0;
		for(int i=0;i<humans.length;i++)
			humans[i]=null;
		for(int i=0;i<things.length;i++)
			things[i]=null;
		for(int i=0;i<GameCanvas.manFrames.length;i++)
			GameCanvas.manFrames[i]=null;
		for(int i=0;i<GameCanvas.charFrames.length;i++)
			GameCanvas.charFrames[i]=null;
		drawOrder=new byte[]{0};
		// After this the static canvas is null. cleanupSlot, resetLevel and paint
		// dereference it, so none may run again until a new GameScreen is built.
		canvas=null;
		background=null;
	}

	/**
	 * Called for a dying slot. noOthers frees the images of its kind when nothing else
	 * of that kind remains. allDead (no kind 2-8 thing with health left) reloads the map image
	 * that paint drops while enemies exist, and restarts the arrow blink. allHurt frees element 9
	 * once every other kind 2-8 thing is in state 3 or 4.
	 */
	public static void cleanupSlot(int slot,int kind){
		boolean noOthers=true;
		boolean allDead=true;
		boolean allHurt=true;
		for(int i=0;i<things.length;i++){
			// One pass sets all three flags. The slot being removed is excluded from noOthers and
			// allHurt, but it still counts against allDead if its timer is above 0.
			if(things[i]!=null&&i!=slot&&things[i].kind==kind)
				noOthers=false;
			if(things[i]!=null&&things[i].timer>0&&things[i].kind<=8&&things[i].kind>=2)
				allDead=false;
			if(things[i]!=null&&i!=slot&&things[i].state!=3&&things[i].state!=4
				&&things[i].kind<=8&&things[i].kind>=2)
				allHurt=false;
		}

		if(noOthers){
			GameCanvas.manFrames[kind]=null;
			GameCanvas.charFrames[kind]=null;
			GameCanvas.hurtImages[kind]=null;
			GameCanvas.mirroredHurtImages[kind]=null;
			GameCanvas.downImages[kind]=null;
			GameCanvas.mirroredDownImages[kind]=null;
		}
		if(allDead)
		{
			GameCanvas.mapImage=canvas.loader.loadImage("/map"+(GameCanvas.mapIndex)+".png");
			timer=0;
		}
		if(allHurt)
		{
			GameCanvas.manFrames[9]=null;
		}
	}

	/**
	 * Draws one page of dialogTexts[textIndex] each frame and turns the page once pageTime has
	 * passed on the timestamp keyed "DIALOG"+scriptPos. scriptPos advances only after the last
	 * page, so the DIALOG command stays current until then.
	 */
	public static void showDialog(int x,int y,int width,int height,int fColor,int bColor,int textIndex,int linesPerPage,int pageTime)
	{
		if(!GameCanvas.timestamps.containsKey("DIALOG"+scriptPos))
			GameCanvas.storeTimestamp("DIALOG"+scriptPos);
		if(GameCanvas.isExpired("DIALOG"+scriptPos,pageTime))
		{
			// Example: row 0 has 9 lines shown 2 per page, so the offsets run 0, 2, 4, 6, 8. At 8,
			// 8+2 is at least 9, so the offset returns to 0 and the script moves on.
			if((textOffset+linesPerPage)>=dialogTexts[textIndex].length)
			{
				textOffset=0;
				scriptPos++;
			}
			else
				textOffset+=linesPerPage;
			return;
		}
		Level.drawPanel(x,y,linesPerPage-1);
		/* reset clip */
		GameCanvas.paintGraphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		GameCanvas.paintGraphics.setColor(62,179,254);

		GameCanvas.paintGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
		// Lines sit 17 px apart starting at y+10. Each line is drawn in blue and then in black one
		// pixel down and to the right, which leaves a blue edge on the black text.
		for(int i=0;i<linesPerPage;i++)
			if(textOffset+i<dialogTexts[textIndex].length)
				GameCanvas.paintGraphics.drawString(dialogTexts[textIndex][textOffset+i]
				,x+6,y+i*17+10,Graphics.TOP|Graphics.LEFT);
		GameCanvas.paintGraphics.setColor(0x000000);
		for(int i=0;i<linesPerPage;i++)
			if(textOffset+i<dialogTexts[textIndex].length)
				GameCanvas.paintGraphics.drawString(dialogTexts[textIndex][textOffset+i]
				,x+6+1,y+1+i*17+10,Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Draws the arrow at (120,80), 5 frames on and 5 off, for 30 frames after the field is
	 * cleared. It shows only when no script freeze and no title are active. Anchor 20 is TOP|LEFT.
	 */
	public void blinkIcon()
	{
		if(idle&&timer<30&&waitState==0&&!showingTitle)
		{
			if((timer%10)<5)
			{
				graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
				graphics.drawImage(GameCanvas.cursorImage,120,80,20);
			}
			timer++;
		}
	}

	/**
	 * Draws the pause screen (state 3) or the menu (state 4) on black. menuIndex 0-3 are continue,
	 * help, sound and return to menu, with the selected row in green; index 4 shows the help text,
	 * scrolled by menuScroll.
	 */
	public void paintMenu(Graphics g)
	{
		g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);

		switch(screenState)
		{
		case 3:
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
			g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
			g.setColor(0xfabd05);
			g.drawString("暂 停",60,55,0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
			g.setColor(0,255,255);
			g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
			g.drawString("返回",145,185,0);
			break;
		case 4:
			int []colors=new int[4];
			colors[0]=menuIndex==0?0xff00ff00:0xffffffff;
			colors[1]=menuIndex==1?0xff00ff00:0xffffffff;
			colors[2]=menuIndex==2?0xff00ff00:0xffffffff;
			colors[3]=menuIndex==3?0xff00ff00:0xffffffff;
			if(menuIndex==4)
			{
				String []ins={
						"游戏描述："
						,"美国的秘密「兽化士兵」"
						,"军事基地发生了暴动，"
						,"为了保密，而指派已经"
						,"被改造成功的海军上尉"
						,"纳克前往处理，而纳克"
						,"也将发挥兽化变身的能"
						,"力，面对危险兽人我们"
						,"的纳克又该如何面对？"
						,"使用规则:"
						,"一款典型的动作类游戏。"
						,"玩家可以运用各种连续"
						,"技来攻击敌人。还可以"
						,"通过拾取物品，能量块"
						,"来辅助过关。"
						,"操作方法按键控制:"
						,"方向键上/按键2  向上走"
						,"方向键左/按键4  向左走"
						,"方向键右/按键6  向右走"
						,"方向键下/按键8  向下走"
						,"功能键/按键5  攻击/确定"
						,"按键*            变身"
						,"右软键       暂停/返回"
						,"左软键       菜单/确定"
						,"运营商为:"
						,"示例游戏网络"
						,"工作室"
						,"客服电话:000-00000000"
						,"e-mail:"
						,"service@mail.example"
						,"资费说明:"
						,"按次收费4元/次"
						,"退定方式:"
						,"1.百宝箱门户退定:通过手"
						,"机访问百宝箱，在首页\""
						,"取消服务\"栏目中查询并"
						,"退定"
						,"2.短信退定:发送0000至10"
						,"20查询定购信息并退定。"
				};
				g.setColor(0,0,0);
				g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
				g.setColor(0xffffffff);
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
				int top=12;
				g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
				// Nine rows 18 px apart from y 12. keyPressed stops the scroll at the last nine
				// of the 39 rows.
				for(int i=menuScroll;i<menuScroll+9&&i<ins.length;i++){
					g.drawString(ins[i],5,top,0);
					top+=18;
				}
			}else
			{
				String [] headM={
						"继续游戏","游戏帮助"
						,"声音    开     关",""
						,"返回菜单"
				};
				int top=40;
				// The loop runs four times over five labels. Row 3 draws label 4, so the empty
				// label is never shown, and row 2 draws the sound row with a filled circle under
				// the current setting.
				for(int i=0;i<headM.length-1;i++){
					if(i==2){
						g.setColor(colors[2]);
						g.setClip(41,40,GameCanvas.screenWidth,GameCanvas.screenHeight);
						g.drawString(headM[i],41,top,0);
						g.setColor(255,255,0);
						g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
						g.drawRoundRect(72,80,10,10,25,25);
						g.setColor(255,255,0);
						g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
						g.drawRoundRect(105,80,10,10,25,25);
						/* filled dot marks the current sound setting */
						if(GameCanvas.musicOn)
							g.fillRoundRect(73,81,8,8,20,20);
						else
							g.fillRoundRect(106,81,8,8,20,20);
					}else if(i==3){
						g.setColor(colors[3]);
						g.setClip(41,40,64,80);
						g.drawString(headM[i+1],41,top,0);
					}else if(i==0){
						g.setColor(colors[0]);
						g.setClip(41,40,64,80);
						g.drawString(headM[i],41,top,0);
					}else if(i==1){
						g.setColor(colors[1]);
						g.setClip(41,40,64,80);
						g.drawString(headM[i],41,top,0);
					}
					top+=19;
				}
			}
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
			g.setColor(0,255,255);
			g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
			if(menuIndex==4)
			{
				g.drawString("返回",1,185,0);
				break;
			}
			g.drawString("确定",1,185,0);
			g.drawString("返回",145,185,0);
			break;
		default:
			break;
		}
	}

	/**
	 * While showingTitle is set, it holds the player still and shows the title on a panel for 30
	 * frames. On map 3, when kind 7 is in slot 1, the title uses the fourth level's name. After
	 * that it clears showingTitle and then either resets the level (flag 2) or, on map 1 with flag
	 * 1, sets waitState 1 so paint starts the intro script.
	 */
	public void showLevelTitle(int flag)
	{
		String [] levelInfos={
				"哀嚎洞穴","冬泉山谷","幽暗基地","宿命对决"
		};
		if(showingTitle){
			if(timer<30){
				humans[0].velocityX=0;
				humans[0].velocityY=0;
				Level.drawPanel(0,90,0);
				graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_LARGE));
				graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
				graphics.setColor(255);
				if(GameCanvas.mapIndex==3&&humans[1]!=null
					&&humans[1].kind==7)
					graphics.drawString(flag==2?"过关":("第"+(GameCanvas.mapIndex+1)+"关")+
						levelInfos[GameCanvas.mapIndex],40,95,Graphics.TOP|Graphics.LEFT);
				else
					graphics.drawString(flag==2?"过关":("第"+(GameCanvas.mapIndex)+"关")+
						levelInfos[GameCanvas.mapIndex-1],40,95,Graphics.TOP|Graphics.LEFT);

				if(humans[0]!=null)
				{
					humans[0].attacked=true;
				}
				timer++;
			}else{
				showingTitle=false;
				if(flag==2)
					resetLevel();
				if(flag==1)
				{
					if(GameCanvas.mapIndex==1)
						waitState=1;
				}
			}
		}
	}

	/* value on the line through (x1,y1)-(x2,y2) at x, multiplied by scale */
	public static int lineValueAt(int x,int x1,int y1,int x2,int y2,int scale)
	{
		return ((scale*x-scale*x1)*(y2-y1)+scale*y1*(x2-x1))/(x2-x1);
	}

	/**
	 * Collects the text before each ';', so "WAIT;2800;1;" gives WAIT, 2800 and 1. Text after the
	 * last ';' is dropped, and an empty field between two ';' is kept as an empty string.
	 */
	public static Vector splitScript(String cmd)
	{
		int end=0;
		Vector v=new Vector();

		while((end=cmd.indexOf(";"))>=0)
		{
			v.addElement(cmd.substring(0,end));
			if(end<cmd.length())
				cmd=cmd.substring(end+1,cmd.length());
		}
		return v;
	}

	/**
	 * Ignored while pause or won is set. In states 0 and 1, a dead player (timer at 0 or below)
	 * only reaches the continue-prompt keys. Otherwise the soft keys open pause or the menu, and
	 * the arrow keys set velocities that paint applies through move.
	 */
	public void keyPressed(int keyCode)
	{
		if(!pause&&!won)
		{
			switch(screenState)
			{
			case 0:
			case 1:
				if(humans[0].timer<=0)
				{
					if(screenState==1)
					{
						switch(keyCode)
						{
						// Confirm keys. With noSelected false the highlighted choice is to
						// continue: the player is revived at (0,100), and every other fighter
						// below kind 8 is knocked back. With true the screen is left.
						case -20:
						case Canvas.KEY_NUM5:
							if(!noSelected)
							{
								GameCanvas.loseImage=null;
								for(int i=0;i<things.length;i++)
								{
									if(things[i]!=null&&things[i].kind<8)
									{
										if(things[i].kind<=1)
										{
											things[i].timer=Sprite.baseTimers[1];
											things[i].posX=0;
											things[i].posY=100;
										}else
										{
											things[i].state=4;
											things[i].frame=0;
											things[i].initialSpeed=12;
											things[i].velocityX=0;
											things[i].velocityY=-12;
											things[i].xAcceleration=0;
											things[i].yAcceleration=3;
											things[i].counter=0;
										}
									}
								}
							}else
							{
								canvas.loader.stopMusic();
								pendingCommand[0]=1;
								pendingCommand[1]=3;
							}
							screenState=0;
							break;
						case -5:
						case -4:
						case -2:
						case Canvas.KEY_NUM4:
						case Canvas.KEY_NUM6:
							noSelected=!noSelected;
							break;
						default:
							break;
						}
					}
					break;
				}
				if(keyCode==GameCanvas.rightSoftKey)
				{
					screenState=3;
				}
				if(keyCode==GameCanvas.leftSoftKey)
				{
					menuIndex=0;
					screenState=4;
				}
				// Every action needs canAct and ready, and each movement clears GameCanvas.cache.
				switch(canvas.getGameAction(keyCode))
				{
				case Canvas.UP:
					if(canAct()&&GameCanvas.ready)
					{
						humans[0].velocityY=-5;
						GameCanvas.cache.clear();
					}
					break;
				case Canvas.LEFT:
					if(canAct()&&GameCanvas.ready)
					{
						if(humans[0].facing!=2)
							humans[0].facing=2;
						// Horizontal speed comes from Sprite.baseSpeeds for the current kind, so
						// each form moves at its own speed; facing 2 is left and 1 is right.
						humans[0].velocityX=-Sprite.baseSpeeds[humans[0].kind];
						GameCanvas.cache.clear();
					}
					break;
				case Canvas.RIGHT:
					if(canAct()&&GameCanvas.ready)
					{
						if(humans[0].facing!=1)
							humans[0].facing=1;
						humans[0].velocityX=Sprite.baseSpeeds[humans[0].kind];
						GameCanvas.cache.clear();
					}
					break;
				case Canvas.DOWN:
					if(canAct()&&GameCanvas.ready)
					{
						humans[0].velocityY=5;
						GameCanvas.cache.clear();
					}
					break;
				// A press in state 0 starts attack state 2 at frame 0. In state 2 with attacked
				// set, a press moves to the next frame of the action, wrapping at its length;
				// without attacked it drops back to standing. scanTargets runs after every
				// accepted press.
				case Canvas.FIRE:
					if(!fireHeld&&canAct()&&GameCanvas.ready)
					{
						fireHeld=true;
						if(humans[0].state==0)
						{
							humans[0].state=2;
							humans[0].frame=0;
						}else if(humans[0].state==2)
						{
							if(humans[0].attacked)
							{
								humans[0].frame=(byte)((humans[0].frame+1)
									%GameCanvas.actionTable[humans[0].kind][humans[0].state].length);
							}else
							{
								humans[0].state=0;
								humans[0].frame=0;
							}
						}
						humans[0].scanTargets();
					}
					break;
				case Canvas.KEY_STAR:
					// Only kind 1 with energy left may change by key, so the key only goes from kind
					// 1 to 0. BIANSHEN toggles either way.
					if(canAct()&&humans[0].state==0&&humans[0].energy>0&&humans[0].kind==1)
					{
						GameCanvas.loadCartoon(1);
						humans[0].kind=humans[0].kind==0?(byte)1:(byte)0;
						humans[0].reloadImage();
					}
					break;
				default:
					break;
				}
				break;
			case 3:
				if(keyCode==GameCanvas.rightSoftKey)
				{
					screenState=0;
				}
				break;
			// On the menu, the left soft key confirms the highlighted row and the right soft key
			// leaves the help page or closes the menu. Left and right toggle sound on row 2, and
			// up and down wrap through rows 0-3 or scroll the help text.
			case 4:
				if(keyCode==GameCanvas.leftSoftKey)
				{
					switch(menuIndex)
					{
					case 0:
						screenState=0;
						break;
					case 1:
						menuIndex=4;
						break;
					case 2:
						GameCanvas.musicOn=!GameCanvas.musicOn;
						if(GameCanvas.musicOn)
						{
							canvas.loader.playMusic(2,-1);
							break;
						}
						canvas.loader.stopMusic();
						break;
					case 3:
						canvas.loader.stopMusic();
						// Code 3 leaves the game when handlePendingCommand runs at the end of the
						// next paint.
						pendingCommand[0]=1;
						pendingCommand[1]=3;
						break;
					case 4:
						menuIndex=1;
						menuScroll=0;
						break;
					default:
						break;
					}
				}
				if(keyCode==GameCanvas.rightSoftKey)
				{
					if(menuIndex==4)
					{
						menuIndex=1;
						menuScroll=0;
					}else
					{
						screenState=0;
					}
				}
				if(keyCode==GameCanvas.leftKey||keyCode==GameCanvas.rightKey||keyCode==Canvas.KEY_NUM4||keyCode==Canvas.KEY_NUM6)
				{
					if(menuIndex==2)
					{
						if(GameCanvas.musicOn)
						{
							canvas.loader.stopMusic();
							GameCanvas.musicOn=false;
						}else
						{
							canvas.loader.playMusic(2,-1);
							GameCanvas.musicOn=true;
						}
					}
				}else if(keyCode==GameCanvas.upKey||keyCode==Canvas.KEY_NUM2)
				{
					if(menuIndex!=4)
					{
						menuIndex--;
						if(menuIndex<0)
							menuIndex=3;
					}else if(menuScroll>0)
					{
						menuScroll--;
					}
				}else if(keyCode==GameCanvas.downKey||keyCode==Canvas.KEY_NUM8)
				{
					if(menuIndex!=4)
					{
						menuIndex++;
						if(menuIndex>3)
							menuIndex=0;
					}else if(menuScroll<30)
					{
						menuScroll++;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stops motion on the released axis; unlike a press, a release also applies while the canvas
	 * is not ready. Releasing left or right also resets cameraOffset.
	 */
	public void keyReleased(int keyCode)
	{
		if(!pause&&!won)
		{
			switch(canvas.getGameAction(keyCode))
			{
			case Canvas.UP:
				if(canAct()||!GameCanvas.ready)
					humans[0].velocityY=0;
				break;
			case Canvas.LEFT:
				if(canAct()||!GameCanvas.ready)
				{
					humans[0].velocityX=0;
					cameraOffset=0;
				}
				break;
			case Canvas.RIGHT:
				if(canAct()||!GameCanvas.ready)
				{
					humans[0].velocityX=0;
					cameraOffset=0;
				}
				break;
			case Canvas.DOWN:
				if(canAct()||!GameCanvas.ready)
					humans[0].velocityY=0;
				break;
			default:
				break;
			}
			// state!=2 together with state<=2 admits only states 0 and 1, and nothing changes
			// while a script freeze is on.
			if(humans[0].velocityX==0&&humans[0].velocityY==0&&humans[0].state!=2&&humans[0].state<=2&&waitState!=1)
			{
				humans[0].state=0;
				humans[0].frame=0;
			}
		}
	}

	/**
	 * Marks the fighter in slot index as dead (timer 0, state 5) through its things entry, so
	 * paint removes it on its next pass and cleanupSlot frees its images. scriptPos advances only
	 * when the slot was filled.
	 */
	public static void removeThing(int index)
	{
		if(humans[index]!=null){
			for(int i=0;i<things.length;i++){
				if(things[i]!=null && things[i].equals(humans[index])){
					things[i].timer=0;
					things[i].state=5;
				}
			}
			scriptPos++;
		}
	}

	/**
	 * True only when the player is in states 0-2, with no script freeze and no title, on a ready
	 * canvas; it gates movement keys, enemy attacks and triggers.
	 */
	public static boolean canAct()
	{
		return humans[0].state<=2&&waitState!=1&&!showingTitle&&GameCanvas.ready;
	}

	/**
	 * Each frame in states 0 and 1, it moves the player and runs AI for the other fighters. It
	 * draws the background, updates sprites, removes dead ones, and sorts and draws the rest. It
	 * then runs the script and triggers, and finally the arrow, title and end screens. An
	 * exception in the frame body is printed, and the frame still goes on to the arrow, title and
	 * end checks.
	 */
	public void paint(Graphics g)
	{
		graphics=g;
		if(screenState!=0&&screenState!=1)
		{
			paintMenu(g);
		}else
		{
			try
			{
				if(humans[0]!=null&&GameCanvas.ready)
					humans[0].move(humans[0].velocityX,humans[0].velocityY);
				// Fighters in state 5 neither think nor move, and state 4 (knocked back) moves
				// without thinking.
				if(waitState!=1&&!showingTitle)
				{
					for(int i=1;i<humans.length;i++)
					{
						if(humans[i]!=null&&humans[i].state<5)
						{
							if(humans[i].state<4)
								humans[i].think();
							humans[i].move(humans[i].velocityX,humans[i].velocityY);
						}
					}
				}
				g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
				background.paintBackground(GameCanvas.backGraphics,cameraOffset);
				// Two copies 220 px apart scroll by camera modulo ten tile widths, so the backdrop
				// repeats.
				g.drawImage(GameCanvas.mapBackground,dx-camera%(Level.tileWidth*10),dy,20);
				g.drawImage(GameCanvas.mapBackground,dx+220-camera%(Level.tileWidth*10),dy,20);
				background.paintForeground();

				// noEnemies stays true only if no kind 2-7 sprite has life left or is short of
				// state 5.
				boolean noEnemies=true;
				for(int i=0;i<things.length;i++)
				{
					if(things[i]!=null)
					{
						if(things[i].kind>1&&things[i].kind<8&&(things[i].timer>0||things[i].state!=5))
							noEnemies=false;
						// A sprite in state 5 with no timer left is removed here. Kinds below 8
						// release their images through cleanupSlot, and some deaths end the level.
						if(things[i].state==5&&things[i].timer<=0)
						{
							if(things[i].kind<8)
								cleanupSlot(i,things[i].kind);
							if(things[i].kind==7||things[i].kind==6||things[i].kind==3)
							{
								// Kind 7 dying on map 3 stops the player and restarts the current
								// script from its first command.
								if(things[i].kind==7&&GameCanvas.mapIndex==3)
								{
									waitState=1;
									humans[0].state=0;
									humans[0].frame=0;
									humans[0].velocityX=0;
									humans[0].velocityY=0;
									scriptPos=0;
								}
								// Killing kind 6 on map 2 or kind 3 on map 1 shows the clear
								// title, after which showLevelTitle calls resetLevel.
								if((things[i].kind==6&&GameCanvas.mapIndex==2)
									||(things[i].kind==3&&GameCanvas.mapIndex==1))
								{
									showingTitle=true;
									dialogMode=2;
									pause=false;
									timer=0;
								}
								// On map 3, kinds 6 and 3 clear the level only when no kind 2-7
								// sprite has life left.
								if(GameCanvas.mapIndex==3&&(things[i].kind==6||things[i].kind==3))
								{
									boolean mapClear=true;
									for(int k=0;k<things.length;k++)
									{
										if(things[k]!=null&&things[k].kind<=7&&things[k].kind>=2&&things[k].timer>0)
										{
											mapClear=false;
										}
									}
									if(mapClear)
									{
										showingTitle=true;
										dialogMode=2;
										pause=false;
										timer=0;
									}
								}
							}
							things[i]=null;
							if(i<humans.length)
								humans[i]=null;
							// drawOrder is rebuilt without this index, one entry shorter.
							byte[] newDraw=new byte[drawOrder.length-1];
							int n=0;
							for(int k=0;k<drawOrder.length;k++)
							{
								if(drawOrder[k]!=i)
								{
									newDraw[n]=drawOrder[k];
									n++;
								}
							}
							drawOrder=newDraw;
							// Skips update for the slot just emptied.
							continue;
						}
						if(!won)
							things[i].update();
					}
				}
				idle=noEnemies;
				drawOrder=sortByDepth(drawOrder);
				for(int i=0;i<drawOrder.length;i++)
				{
					if(things[drawOrder[i]]!=null)
					{
						// A sprite with no life that is not being knocked back becomes state 5
						// here and is removed on the next frame. For the player (kind 0 or 1), the
						// continue prompt opens instead once GameCanvas.checkAndStart("dead",1500)
						// returns true.
						if(things[drawOrder[i]].timer<=0&&things[drawOrder[i]].state!=4)
						{
							if(things[drawOrder[i]].kind>1)
							{
								things[drawOrder[i]].state=5;
								// Kinds 28-30 drop an item from randomInRange(20,26), at the
								// dropper's y plus its frame stat 3 minus the item's.
								if(things[drawOrder[i]].kind==30||things[drawOrder[i]].kind==28||things[drawOrder[i]].kind==29)
								{
									int dropKind=GameCanvas.randomInRange(20,26);
									addThing((byte)dropKind,things[drawOrder[i]].posX
										,things[drawOrder[i]].posY+Sprite.getFrameStat(things[drawOrder[i]].kind,0,0,3)
										-Sprite.getFrameStat(dropKind,0,0,3)
										,(byte)0,0,0,0,0);
								}
							}else if(screenState!=1)
							{
								if(GameCanvas.checkAndStart("dead",1500)&&!won)
									screenState=1;
							}
						}else
						{
							things[drawOrder[i]].drawHud();
						}
					}
				}
				if(canAct())
				{
					for(int i=1;i<humans.length;i++)
					{
						// && binds before ||, so while won is false every other fighter attacks;
						// after a win only those in states 2 or 3 on a ready canvas do.
						if(humans[i]!=null&&((humans[i].state==2||humans[i].state==3)&&GameCanvas.ready||!won))
						{
							humans[i].attack(0);
						}
					}
				}
				// runScript returns after the first command whose flag is 0 or 1, so a flag-1
				// command runs once per frame.
				if(scriptPos<introScripts[scriptIndex].length&&waitState==1)
				{
					runScript(introScripts,scriptIndex);
				}
				if(canAct())
				{
					for(int i=0;i<triggers.length;i++)
					{
						if(triggers[i]!=null)
						{
							triggers[i].checkCollisions();
							if(triggers[i].remaining<=0)
							{
								triggers[i]=null;
							}
							// Triggers left of the camera's tile column are dropped.
							if(triggers[i]!=null&&triggers[i].column<camera/Level.tileWidth)
							{
								triggers[i]=null;
							}
						}
					}
				}
				// Gold is shown only while the player has life and no script freeze is on.
				if(waitState!=1&&humans[0].timer>0)
				{
					GameCanvas.paintGraphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
					GameCanvas.paintGraphics.setColor(255,255,255);
					GameCanvas.paintGraphics.drawString("Gold:"+gold,0,0,20);
				}
				// An attack stance without the attacked flag falls back to standing before
				// drawing.
				if(humans[0].state==2&&!humans[0].attacked)
				{
					humans[0].state=0;
					humans[0].frame=0;
				}
				if(waitState!=1)
				{
					Level.drawPanel(0,177,0);
				}
				// Every index left in drawOrder is drawn, so each must point at a live things
				// entry.
				for(int i=0;i<drawOrder.length;i++)
				{
					things[drawOrder[i]].draw();
				}
				if(waitState==0&&!fireHeld&&humans[0].state==2)
				{
					humans[0].attacked=false;
					humans[0].state=0;
					humans[0].frame=0;
				}
				fireHeld=false;
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			blinkIcon();
			showLevelTitle(dialogMode);
			// Once the "win" timer of 5000 ms is up, music stops, mapIndex returns to 1 and
			// pendingCommand leaves the game.
			if(won&&GameCanvas.checkAndStart("win",5000))
			{
				canvas.loader.stopMusic();
				pendingCommand[0]=1;
				pendingCommand[1]=3;
				GameCanvas.mapIndex=1;
				screenState=0;
			}
		}
		// The continue prompt is drawn over the frame; the selected answer is drawn second, in
		// yellow, on the same row as the other.
		if(screenState==1)
		{
			if(GameCanvas.loseImage==null)
				GameCanvas.loseImage=canvas.loader.loadImage("/lose.png");
			g.setClip(0,0,176,208);
			g.drawImage(GameCanvas.loseImage,0,0,20);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			Level.drawPanel(0,0,1);
			g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
			g.setColor(0);
			g.drawString("是否继续游戏？ ",20,10,20);
			if(noSelected==false)
			{
				g.drawString("            否",20,27,20);
				g.setColor(255,255,0);
				g.drawString("     是",20,27,20);
			}else
			{
				g.drawString("     是",20,27,20);
				g.setColor(255,255,0);
				g.drawString("            否",20,27,20);
			}
		}
		if(won)
		{
			if(!GameCanvas.checkAndStart("win",5000))
			{
				GameCanvas.winImage=canvas.loader.loadImage("/win.png");
				GameCanvas.paintGraphics.setClip(0,0,176,208);
				GameCanvas.paintGraphics.drawImage(GameCanvas.winImage,0,0,20);
			}
		}
		handlePendingCommand();
		if(!idle)
			GameCanvas.mapImage=null;
	}

	/**
	 * Plays animation state on fighter hNum once. While its frame is before the last entry of
	 * GameCanvas.actionTable[kind][state], the script stays frozen; at the last frame the fighter
	 * returns to standing, activeHuman is cleared and scriptPos advances. This method does not
	 * change frame; it only checks it on each run. For example, "PLAYAVI;0;2;1;" plays state 2 on
	 * the player.
	 */
	public static void setHumanState(int hNum, byte state)
	{
		humans[hNum].state=state;
		activeHuman=hNum;
		if(humans[hNum].frame<
				GameCanvas.actionTable[humans[hNum].kind][state].length-1)
			waitState=1;
		else
		{
			activeHuman=-1;
			humans[hNum].state=0;
			humans[hNum].frame=0;
			scriptPos++;
		}
	}

	public static void moveHumanTowards(int hNum,int toX
			,int toY,int speed)
	{
		// (toX-x)/xDistance is -1 or +1, so each axis steps by exactly speed. It stops once both
		// axes are within speed, without snapping. From x 130 toward 60 at 5 it takes 13 steps and
		// ends at 65, if move applies the full step.
		int xDistance=Math.abs(humans[hNum].posX-toX);
		int yDistance=Math.abs(humans[hNum].posY-toY);
		if(xDistance<=speed&&yDistance<=speed)
		{
			humans[hNum].state=0;
			humans[hNum].frame=0;
			scriptPos++;
		}else{
			if(xDistance>speed)
			{
				humans[hNum].move((toX-humans[hNum].posX)/xDistance*speed,0);
				waitState=1;
			}
			if(yDistance>speed)
			{
				humans[hNum].move(0
					,(toY-humans[hNum].posY)/yDistance*speed);
				waitState=1;
			}
		}
	}

	/**
	 * Runs commands of scripts[scriptNum] from scriptPos until one ends with flag 0 or 1. Commands
	 * that span frames (DIALOG, PLAYMOVE, PLAYAVI, WAIT) advance scriptPos themselves when done
	 * and carry flag 1, so they run again each frame until then. The caller must keep scriptPos
	 * inside the array. BREAK and unknown words do nothing but still apply their flag.
	 */
	public static void runScript(String[][] scripts,int scriptNum)
	{
		Vector words=new Vector();
		String firstWord="";
		while(true)
		{
			words=splitScript(scripts[scriptNum][scriptPos]);

			firstWord=(String)words.firstElement();
			if(firstWord.equals("BREAK"))
			{

			}
			else if (firstWord.equals("ADDHUMAN"))
			{
				addHuman((byte)Integer.parseInt(words.elementAt(1).toString())
						,(byte)Integer.parseInt(words.elementAt(2).toString())
						,(byte)Integer.parseInt(words.elementAt(3).toString())
						,Integer.parseInt(words.elementAt(4).toString())
						,Integer.parseInt(words.elementAt(5).toString())
						,Integer.parseInt(words.elementAt(6).toString())
						,(byte)Integer.parseInt(words.elementAt(7).toString())
						,Integer.parseInt(words.elementAt(8).toString())
				);
			}
			else if (firstWord.equals("DIALOG"))
			{
				showDialog(Integer.parseInt(words.elementAt(1).toString())
						, Integer.parseInt(words.elementAt(2).toString())
						, Integer.parseInt(words.elementAt(3).toString())
						, Integer.parseInt(words.elementAt(4).toString())
						, Integer.parseInt(words.elementAt(5).toString())
						, Integer.parseInt(words.elementAt(6).toString())
						, Integer.parseInt(words.elementAt(7).toString())
						, Integer.parseInt(words.elementAt(8).toString())
						, Integer.parseInt(words.elementAt(9).toString()));
			}
			else if(firstWord.equals("PLAYMOVE"))
			{
				moveHumanTowards((byte)Integer.parseInt(words.elementAt(1).toString())
						, Integer.parseInt(words.elementAt(2).toString())
						, Integer.parseInt(words.elementAt(3).toString())
						, Integer.parseInt(words.elementAt(4).toString()));
			}
			else if(firstWord.equals("PLAYAVI"))
			{
				setHumanState(Integer.parseInt(words.elementAt(1).toString()),
						(byte)Integer.parseInt(words.elementAt(2).toString()));
			}
			else if(firstWord.equals("ADDTHING"))
			{
				int kind=Integer.parseInt(words.elementAt(1).toString());
				// Kind 15 starts above the top of the screen at the player's x, since its y is
				// minus frame stat 3, and has a y velocity of 15. Kind 16 appears at (20,20), and
				// other kinds add nothing.
				if(kind==15)
					addThing((byte)15,humans[0].posX
						,-Sprite.getFrameStat(15,0,0,3),(byte)0,0
						,15
						,0,0);
				else if(kind==16)
				{
					addThing((byte)16,20,20,(byte)0,0,0,0,0);
				}
			}
			else if(firstWord.equals("DAO"))
			{
				if(Integer.parseInt(words.elementAt(1).toString())==0)
				{
					// Knocks the fighter away from its facing (facing 1 gets velocityX -3), with
					// velocityY -12 and initialSpeed 12, as in the continue path.
					humans[ItemTrigger.index].state=4;
					humans[ItemTrigger.index].frame=0;
					humans[ItemTrigger.index].initialSpeed=12;
					humans[ItemTrigger.index].velocityX=humans[ItemTrigger.index].facing==1?-3:3;
					humans[ItemTrigger.index].velocityY=-12;
					humans[ItemTrigger.index].xAcceleration=0;
					humans[ItemTrigger.index].yAcceleration=3;
					humans[ItemTrigger.index].counter=0;
				}
			}
			else if(firstWord.equals("AT"))
			{
				// Puts the fighter at ItemTrigger.index into state 3 and stops it. It also lowers
				// its timer by 2, the value paint and cleanupSlot read as remaining life.
				humans[ItemTrigger.index].state=3;
				humans[ItemTrigger.index].velocityX=0;
				humans[ItemTrigger.index].velocityY=0;
				humans[ItemTrigger.index].frame=0;
				humans[ItemTrigger.index].timer-=2;
				cameraOffset=0;
			}
			else if(firstWord.equals("BIANSHEN"))
			{
				// Unlike the star key, this switches the player between kinds 0 and 1 in either
				// direction and reloads its image.
				GameCanvas.loadCartoon(1);
				humans[0].kind=humans[0].kind==0?(byte)1:(byte)0;
				humans[0].reloadImage();
			}
			else if(firstWord.equals("KILLHUMAN"))
			{
				removeThing(Integer.parseInt(words.elementAt(1).toString()));
			}
			else if(firstWord.equals("WAIT"))
			{
				// Advances once GameCanvas.checkAndStart("ScriptWait", ms) returns true; with flag
				// 1 it is checked again each frame.
				if(GameCanvas.checkAndStart("ScriptWait",Integer.parseInt(words.elementAt(1).toString())))
					scriptPos++;
			}
			else if(firstWord.equals("SCRIPTIID++"))
			{
				// Moves on to the next inner array and restarts the command position.
				scriptIndex++;
				scriptPos=0;
			}
			else if(firstWord.equals("EXCUTESCRIPT"))
			{
				waitState=1;
			}
			else if(firstWord.equals("VICTORY"))
			{
				won=true;
			}
			int flag=setWaitState(Integer.parseInt(words.lastElement().toString()));
			if(flag==0||flag==1)
				break;
		}
	}

	/**
	 * Tests whether a box touches a polygon. Both are turned into y-up coordinates as 208 minus y,
	 * and a nonzero flip mirrors x within that amount. Points down the box's left and right sides
	 * are tried for every pixel of height. If none is inside, points between the two sides on two
	 * rows are tried.
	 */
	public static boolean collides(int[][] shape,int offsetX,int offsetY,int width,int height,int baseX,int baseY,int shapeX,int shapeY,int shapeFlip,int boxFlip)
	{
		int[][] points=new int[shape.length][2];
		for(int i=0;i<shape.length;i++)
		{
			if(shapeFlip!=0)
				points[i][0]=shapeX+shapeFlip-shape[i][0];
			else
				points[i][0]=shapeX+shape[i][0];
			points[i][1]=208-shapeY-shape[i][1];
		}
		int left;
		if(boxFlip!=0)
			left=baseX+boxFlip-offsetX-width;
		else
			left=baseX+offsetX;
		int bottom=208-baseY-offsetY;
		boolean hit=false;
		for(int i=0;i<=height;i++)
		{
			if(insidePolygon(points,left,bottom-i)||insidePolygon(points,left+width,bottom-i))
			{
				hit=true;
				break;
			}
		}
		if(!hit)
		{
			for(int i=1;i<width;i++)
			{
				if(insidePolygon(points,left+i,bottom)||insidePolygon(points,left+i,bottom+height))
					hit=true;
			}
			return hit;
		}
		return hit;
	}

	public static boolean insidePolygon(int[][] points,int x,int y)
	{
		int length=points.length;
		boolean inside=true;
		for(int i=0;i<length;i++)
		{
			try
			{
				int lineAtOpposite=lineValueAt(points[(i+2)%length][0],points[i%length][0],points[i%length][1]
						,points[(i+1)%length][0],points[(i+1)%length][1],10);
				int lineAtPoint=lineValueAt(x,points[i%length][0],points[i%length][1]
						,points[(i+1)%length][0],points[(i+1)%length][1],10);
				inside=inside&&sameSide(points[(i+2)%length][1],lineAtOpposite,y,lineAtPoint,10);
			}catch(Exception e)
			{
				/* vertical edge: compare x positions instead */
				inside=inside&&sameSide(points[(i+2)%length][0],points[i%length][0]*10,x,points[i%length][0]*10,10);
			}
			if(!inside)
				break;
		}
		return inside;
	}

	public void checkTile()
	{
		if(Level.tileMap[GameCanvas.mapIndex-1][camera+humans[0].posX/22][humans[0].posX/26]==1)
		{
		}
	}

	/**
	 * True when first*scale and second*scale are both at or below their line values, or both
	 * above. Example: sameSide(10,0,2,0,10) compares 100 and 20 against 0, both above, so it
	 * returns true.
	 */
	public static boolean sameSide(int first,int firstLine,int second,int secondLine,int scale)
	{
		if(first*scale<=firstLine)
		{
			if(second*scale<=secondLine)
				return true;
			return false;
		}
		if(second*scale>secondLine)
			return true;
		return false;
	}
}

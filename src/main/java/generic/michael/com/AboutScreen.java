/*
 * Shows one of two fixed blocks of text lines on a black screen, picked by the constructor's mode,
 * nine lines at a time. keyPressed only moves scrollOffset or sets closeRequested. paint stores
 * the Graphics for drawPage, draws the page, and once closeRequested is 1 it calls
 * GameCanvas.requestAuthScreen after that frame is drawn.
 */
package generic.michael.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AboutScreen
   extends BaseScreen
{
	private String[] lines;
	private int closeRequested;
	/**
	 * Index of the first shown line, kept between 0 and lines.length - visibleLines by keyPressed.
	 * Mode 0 has 11 lines, so it allows 0..2, and mode 1 has 39 lines, so it allows 0..30.
	 */
	private byte scrollOffset;
	private byte visibleLines;
	private byte lineHeight;
	/**
	 * Set by paint on each call and read by drawPage, so drawPage only works after paint has
	 * supplied a Graphics.
	 */
	private Graphics graphics;

	public AboutScreen( int mode)
	{
	scrollOffset = 0;
	visibleLines = 9;

		lineHeight = 18;
		switch ( mode)
		{
			case 0:
			{
				lines = new String[]
				{
				"版本：1.0.0",
				"语言：简体中文",
				"详情请访问：",
				"www.studio.example",
				"wap.studio.example",
				"客服邮件",
				"support@studio.example",
				"客服电话",
				"010-55500000",
				"运营商：",
				"开发商：示例工作室"
				};
                    break;
			}
			case 1:
			{
				lines = new String[]
				{
				"游戏描述：",
				"美国的秘密「兽化士兵」",
				"军事基地发生了暴动，",
				"为了保密，而指派已经",
				"被改造成功的海军上尉",
				"纳克前往处理，而纳克",
				"也将发挥兽化变身的能",
				"力，面对危险兽人我们",
				"的纳克又该如何面对？",
				"使用规则:",
				"一款典型的动作类游戏。",
				"玩家可以运用各种连续",
				"技来攻击敌人。还可以",
				"通过拾取物品，能量块",
				"来辅助过关。",
				"操作方法按键控制:",
				"方向键上/按键2  向上走",
				"方向键左/按键4  向左走",
				"方向键右/按键6  向右走",
				"方向键下/按键8  向下走",
				"功能键/按键5  攻击/确定",
				"按键*            变身",
				"右软键       暂停/返回",
				"左软键       菜单/确定",
				"运营商为:",
				"示例发行网络科技",
				"示范集团",
				"客服电话:010-55500001",
				"e-mail:",
				"service@operator.example",
				"资费说明:",
				"按次收费4元/次",
				"退定方式:",
				"1.百宝箱门户退定:通过手",
				"机访问百宝箱，在首页\"",
				"取消服务\"栏目中查询并",
				"退定",
				"2.短信退定:发送0000至10",
				"20查询定购信息并退定。"
				};
                    break;
			}
		}
	}

	public void drawPage()
	{

		graphics.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor( 0);
		graphics.fillRect( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor( 0x7c, 0x39, 8);
		graphics.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.drawString( "返回", 1, 185, 0);
		graphics.setColor( 0xff, 0xff, 0xff);
		// Rows sit 18 pixels apart from y 20, so the ninth row lands at y 164, above the label at
		// y 185. This needs at least visibleLines entries in lines, and both modes meet that.
		for( int i = 0; i < visibleLines; ++i)
		{
			graphics.drawString( lines[ scrollOffset + i], 5, 20 + i * lineHeight, 0);
		}
	}

	public void showMenu()
	{
		GameCanvas.requestAuthScreen();
	}


	public void release()
	{
		for( int i = 0; i < lines.length - 1; ++i)
		{
			lines[ i] = null;
		}
	}

	/**
	 * Scrolling stays within 0..lines.length-9. A close request waits for the next paint.
	 */
	public void keyPressed( int key)
	{
		if( key == GameCanvas.upKey || key ==  8)
		{
			closeRequested = 1;
		}
		if(( key == Canvas.KEY_NUM8 || key == -6)
		   && scrollOffset < lines.length - visibleLines)
		{
			++scrollOffset;
		}
		if(( key == -1 || key == '2')
		   && scrollOffset > 0)
		{
			--scrollOffset;
		}
	}

	public void keyReleased( int key)
	{
	}

	public void paint( Graphics g)
	{
		graphics = g;
		try
		{
			drawPage();
			// The close check comes after drawing, so the page is painted once more before
			// requestAuthScreen runs.
			if( closeRequested == 1)
			{
				showMenu();
			}
		}
		catch( Exception E)
		{
		}
	}
}

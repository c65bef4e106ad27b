package generic.michael.com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet implements Runnable {
	
	public Display display; 
	public GameCanvas  canvas;
	public Runtime runtime=Runtime.getRuntime();
	public boolean paused=false;
	public Thread gameThread=null;
	
	//constructor
	public Main() {
		
	}
	
	/* The destroyApp method is called when the MIDlet
	 * has to terminate.  When called the parameter is
	 * true means force close, false means the app
	 * is allowed to clean up and close.
	 * 
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
		
		
	}
	
	/* The pauseApp method is called when a call is received,
	 * another midlet gets focus or some other interuption occurs.
	 * 
	 */
	public void pauseApp() {	paused=true;}

	public void run() {
	
		// Repaints about every 100 ms. Any exception, including an interrupt during the sleep,
		// ends the loop for good.
		while(true){
			try {
				canvas.repaint();
				canvas.serviceRepaints();				
				Thread.sleep(100);
			} catch (Exception e) {
				System.out.println(e.getMessage());
				break;
			}
		}
		
	}
	/* The startApp method is called the first time the MIDlet
	 * goes into active mode. If the app is paused it calls startApp 
	 * again when the mode goes active again.
	 */
	public void startApp()throws MIDletStateChangeException {
		
		// The canvas and render thread are built only on the first start. A resume after pauseApp
		// just clears the flag, so the running thread is kept.
		if (!paused) {
			display=Display.getDisplay(this);
			canvas=new GameCanvas(this);
			display.setCurrent(canvas);		
			gameThread=new Thread(this);
			gameThread.start();
		} else {	paused=false; }	
	}

}

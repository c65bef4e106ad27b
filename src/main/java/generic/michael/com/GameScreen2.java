package generic.michael.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply the per-frame update plus painting and key handling.
 */
abstract class GameScreen2 extends Canvas {

    public abstract void update();
    public abstract void paint(Graphics g);
    public abstract void keyPressed(int keyCode);
    public abstract void keyReleased(int keyCode);

}

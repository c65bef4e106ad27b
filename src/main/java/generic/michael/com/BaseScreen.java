/*
 * Fixes the contract every screen must meet: painting, key presses, key releases and release, all
 * abstract, so each subclass supplies all four.
 */
package generic.michael.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply painting and key handling, and release, which frees what the screen holds
 * when GameCanvas leaves it.
 */
abstract class BaseScreen extends Canvas {

    public abstract void release();
    public abstract void paint(Graphics g);
    public abstract void keyPressed(int keyCode);
    public abstract void keyReleased(int keyCode);

}

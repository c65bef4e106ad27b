/*
 * Shows two splash images in turn, centred on the screen, each for about one second as timed by
 * GameCanvas.checkAndStart. Then it hands over to the auth menu. animState[0] is the image being
 * shown, and animState[1] becomes 1 when the sequence ends or a key is pressed. checkDone, called
 * after each draw, then requests the auth screen.
 */
package generic.michael.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WelcomeScreen extends BaseScreen {

    private GameCanvas game;
    private Image[] welcomeImages;
    /**
     * Index 0 is the current image; index 1 set to 1 means done.
     */
    private int[] animState = {0, 0};

    public WelcomeScreen(GameCanvas inputGame, GameData controller) {
        game = inputGame;
        welcomeImages = new Image[2];

        welcomeImages[0] = controller.loadImage("/welcome1.png");
        welcomeImages[1] = controller.loadImage("/welcome2.png");
    }

    public void drawSplash() {
        // The timer key includes the image index, so each image gets its own 1000 ms wait before
        // the next one.
        if (GameCanvas.checkAndStart("step" + animState[0], 1000)) {
            if (animState[0] == welcomeImages.length - 1) {
                animState[1] = 1;
            } else {
                ++animState[0];
            }
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the offsets centre the image.
        GameCanvas.paintGraphics.drawImage(welcomeImages[animState[0]], (GameCanvas.screenWidth - welcomeImages[animState[0]].getWidth()) / 2, (GameCanvas.screenHeight - welcomeImages[animState[0]].getHeight()) / 2, 20);
    }

    public void checkDone() {
        if (animState[1] == 1) {
            GameCanvas.requestAuthScreen();
        }
    }

    public void release() {
        for (int i = 0; i < welcomeImages.length; ++i) {
            welcomeImages[i] = null;
        }

        game = null;
    }

    public void keyPressed(int keyCode) {
        // Any key skips the rest of the splash.
        animState[1] = 1;
    }

    public void keyReleased(int keyCode) {
    }

    public void paint(Graphics graphics) {
        game.clearBackground(graphics);
        try {
            drawSplash();
            checkDone();
        } catch (Exception e) {
        }
    }
}

/*
 * Runs the title menu and its sub-screens: a sound toggle, a purchase prompt, and a 12-digit code
 * check that is posted to a server on a worker thread. screenState[1] chooses which screen
 * drawScreen paints and which branch keyPressed handles. Setting screenState[0] to 1 tells
 * updateState, which paint calls after each draw, to leave the menu for the game, help or exit. On
 * the verification screen, stage moves from code entry (1) to waiting (2) to result (3).
 * sendAuthRequest stores the server's status in game.offsetY, and 0 there marks the game as
 * verified and unlocks play.
 */
package generic.michael.com;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AuthCanvas extends BaseScreen implements Runnable {

    /**
     * Sent as the iss parameter when a code is submitted.
     */
    static String issuer = "SampleIssuer";
    /**
     * Sent as the aid parameter on submission, and also appended to payUrlPrefix to build the
     * payment page address.
     */
    static String productId = "YOUR_APP_ID";
    /**
     * Stays false until GameCanvas.checkAndStart("step1", 1500) returns true or a key is pressed.
     * Until then menu items are not drawn, and the first key press only sets this flag.
     */
    private boolean ready = false;
    /**
     * True from code submission until a reply is parsed or the user cancels. run keeps calling
     * sendAuthRequest while it stays true.
     */
    boolean requesting;
    static GameCanvas game;
    DataInputStream responseStream;
    DataOutputStream requestStream;
    private Graphics graphics;
    HttpConnection connection;
    /**
     * Verification sub-state: 0 idle, 1 entering the code, 2 waiting for the server, 3 showing the
     * server's reply.
     */
    byte stage;
    /**
     * Starts true and nothing here changes it, so sendAuthRequest always takes the proxy branch
     * that posts to serverIp.
     */
    private boolean useProxy = true;
    /**
     * Index 0 is the background, 1 the two-state button strip, and 2 and 3 the label sheets for
     * normal and highlighted items.
     */
    private Image[] menuImages;
    Main midlet;
    /**
     * Highlighted main-menu entry, 0 to 5. UP and DOWN wrap around at both ends.
     */
    public int menuIndex;
    /**
     * Text shown on stages 2 and 3: first the waiting notice taken from messageBuffer, then the
     * reply read from the server.
     */
    private String message = null;
    static GameData controller;
    /**
     * Digits typed on stage 1, capped at 12.
     */
    StringBuffer pinInput;
    static final String serverHost = "spi.payment.example";
    StringBuffer payUrlPrefix;
    StringBuffer messageBuffer;
    /**
     * Index 0 set to 1 asks updateState to leave the menu. Index 1 is the open sub-screen: 0 menu,
     * 1 sound, 2 purchase, 3 verification; 4 and 5 are only used together with index 0.
     */
    private int[] screenState;
    /**
     * Count of menu items revealed so far, one more per paint until all six show.
     */
    private int animFrame = 0;
    /**
     * Query-style body built in two steps: uid= when the verification screen opens, then &pwd,
     * &aid and &iss when the code is submitted.
     */
    StringBuffer requestBody;
    Thread worker;
    static final String authPath = "/spi/auth/auth1.jsp";
    /**
     * Added with string concatenation, so a null value is sent as the text null.
     */
    static String uid = null;
    /**
     * Default proxy host. The constructor replaces it when the Auth-Server attribute is set.
     */
    static String serverIp = "10.0.0.172";

    public AuthCanvas(GameCanvas inputGame, GameData controller, Main currentMidlet) {
        connection = null;
        stage = 0;
        pinInput = new StringBuffer("");
        requestBody = new StringBuffer();
        payUrlPrefix = new StringBuffer("http://wap.payment.example/payment/08A.jsp?cid=10&aid=");
        messageBuffer = new StringBuffer("");
        screenState = new int[]{0, 0};
        game = inputGame;
        AuthCanvas.controller = controller;
        midlet = currentMidlet;
        // The verification server's host[:port]: the MIDlet attribute Auth-Server, else the default.
        if (midlet.getAppProperty("Auth-Server") != null) {
            serverIp = midlet.getAppProperty("Auth-Server");
        }
        menuIndex = 0;
        menuImages = new Image[4];   // load the menu images

        // Loads menu0.png to menu3.png into the slots described at menuImages.
        for (int i = 0; i < 4; ++i) {
            menuImages[i] = controller.loadImage("/menu" + i + ".png");
        }

        //CHECK MUSIC AND PLAY MUSIC
        if (GameCanvas.musicOn) {
            // -1 is passed to playMusic the same way the LEFT/RIGHT toggle in keyPressed does when
            // it turns music back on.
            controller.playMusic(1, -1);
        }
        requesting = false;
    }

    /**
     * Paints either a full-screen sub-screen or the animated main menu. It reads the state that
     * keyPressed and the worker thread change, and moves stage 2 back to 1 in one case.
     */
    public void drawScreen(Graphics graphics) {  // paint the menu
        this.graphics = graphics;
        // Delay screen until check returns true
        if (!ready) {
            ready = GameCanvas.checkAndStart("step1", 1500);
        }

        // Sub-screens 1 to 3 clear the whole screen. Any other value of screenState[1] draws the
        // main menu.
        if (screenState[1] == 1 || screenState[1] == 2 || screenState[1] == 3) {
            switch (menuIndex) {
                case 3:
                    // already verified
                    if (game.offsetY == 0 && stage != 3) {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        graphics.setColor(0, 255, 0);
                        graphics.setClip(15, 40, game.screenWidth, game.screenHeight);
                        graphics.drawString("已验证，按任意键返回", 15, 58, graphics.LEFT | graphics.TOP);
                        break;
                    }

                    switch (stage) {
                        case 1:
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                            graphics.setColor(0, 255, 0);
                            graphics.setClip(41, 40, game.screenWidth, game.screenHeight);
                            graphics.drawString("请输入验证码", 41, 58, graphics.LEFT | graphics.TOP);
                            graphics.setColor(255, 255, 0);
                            graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                            graphics.drawRect(42, 77, 100, 20);
                            graphics.setColor(255, 0, 0);
                            graphics.fillRect(41, 78, 100, 20);
                            graphics.setColor(124, 57, 8);
                            graphics.drawString(pinInput.toString(), 42, 77, graphics.LEFT | graphics.TOP);
                            graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            // The right soft-key label follows keyPressed: with no digits the key
                            // goes back to the menu, otherwise it deletes the last digit.
                            if (pinInput.length() == 0) {
                                graphics.drawString("提交                                     返回", 1, 185, graphics.LEFT | graphics.TOP);
                            } else {
                                graphics.drawString("提交                                     取消", 1, 185, graphics.LEFT | graphics.TOP);
                            }
                            break;
                        case 2:
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                            graphics.setColor(0, 255, 0);
                            graphics.setClip(21, 40, game.screenWidth, game.screenHeight);
                            // The first paint after submission copies the waiting text into
                            // message. It is shown from then on until the reply or a cancel
                            // replaces it.
                            if (message == null) {
                                if (messageBuffer != null) {
                                    message = messageBuffer.toString();
                                }
                            } else if (requesting && connection == null) {
                                message = null;
                                messageBuffer.delete(0, messageBuffer.length());
                                requesting = false;
                                stage = 1;
                            }
                            if (message != null) {
                                graphics.drawString(message, 21, 58, graphics.LEFT | graphics.TOP);
                            }
                            // The back label is drawn only while the worker is still requesting,
                            // since the right soft key on stage 2 cancels it.
                            if (requesting) {
                                graphics.setColor(124, 57, 8);
                                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                                graphics.drawString("返回", 145, 185, graphics.LEFT | graphics.TOP);
                            }
                            break;
                        case 3:
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                            graphics.setColor(0, 255, 0);
                            graphics.setClip(41, 40, game.screenWidth, game.screenHeight);
                            if (message != null) {
                                // Wraps the reply into 10-character lines, 15 pixels apart. For
                                // example, 23 characters give 3 lines of 10, 10 and 3; exactly 20
                                // gives a third line of length 0, which draws nothing.
                                int nLineSegment = (message.length() / 10) + 1;
                                for (int i = 0; i < nLineSegment; ++i) {
                                    int length = (((i * 10) + 10) > message.length()) ? (message.length() - (i * 10)) : 10;
                                    graphics.drawSubstring(message, (i * 10), length, 41, 58 + (15 * i), graphics.LEFT | graphics.TOP);
                                }
                            }

                            graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            graphics.drawString("返回", 1, 185, graphics.LEFT | graphics.TOP);
                            break;
                    }
                    break;
                case 1:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    graphics.setColor(0, 255, 0);
                    graphics.setClip(41, 40, game.screenWidth, game.screenHeight);
                    graphics.drawString("声音    开     关", 41, 78, graphics.LEFT | graphics.TOP);
                    graphics.setColor(255, 255, 0);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics.drawRoundRect(72, 80, 10, 10, 25, 25);
                    graphics.setColor(255, 255, 0);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics.drawRoundRect(105, 80, 10, 10, 25, 25);
                    // The filled dot marks the current state: the left circle when music is on,
                    // the right one when it is off.
                    if (GameCanvas.musicOn) {
                        graphics.fillRoundRect(73, 81, 8, 8, 20, 20);
                    } else {
                        graphics.fillRoundRect(106, 81, 8, 8, 20, 20);
                    }
                    graphics.setColor(124, 57, 8);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.drawString("确定", 1, 185, graphics.LEFT | graphics.TOP);
                    break;
                case 2:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    graphics.setColor(0, 255, 0);
                    graphics.setClip(21, 40, game.screenWidth, game.screenHeight);
                    // Purchase prompt. Its left soft key opens the payment page through
                    // platformRequest in keyPressed.
                    graphics.drawString("请点击按钮登陆网站", 21, 40, graphics.LEFT | graphics.TOP);
                    graphics.drawString("本游戏4元购买", 21, 57, graphics.LEFT | graphics.TOP);
                    graphics.setColor(124, 57, 8);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.drawString("提交                                     取消", 1, 185, graphics.LEFT | graphics.TOP);
                    break;
            }
        } else {
            graphics.drawImage(menuImages[0], 0, 0, 0);

            // Draws items 0 to animFrame, so the list grows by one item each paint after ready
            // turns true.
            for (int i = 0; i < animFrame + 1; ++i) {
                if (ready) {
                    // The button strip is treated as 4 units wide and drawn through a clip of 2
                    // units, showing one of its two halves. The label sheets are 12 units wide,
                    // giving six 2-unit labels.
                    byte inc1 = (byte) (menuImages[1].getWidth() / 4);
                    byte inc2 = (byte) (menuImages[2].getWidth() / 12);
                    byte inc3 = (byte) (menuImages[3].getWidth() / 12);
                    byte h = (byte) (menuImages[1].getHeight() / 2);
                    byte h1 = (byte) (menuImages[2].getHeight() / 2);
                    byte h2 = (byte) (menuImages[3].getHeight() / 2);

                    if (i == menuIndex) {
                        // The highlighted item shows the left half of the button and its label
                        // from sheet 3. Shifting the sheet left by i times two units puts label i
                        // inside the clip.
                        graphics.setClip(47, 58 + (i * 25), inc1 * 2, h * 2);
                        graphics.drawImage(menuImages[1], 47, 58 + (i * 25), 0);
                        graphics.setClip(47 + inc1 - inc3, 58 + h - h2 + (i * 25), inc3 * 2, h * 2);
                        graphics.drawImage(menuImages[3], 47 + inc1 - inc3 - (i * inc3 * 2), 58 + h - h2 + (i * 25), 0);
                    } else {
                        graphics.setClip(47, 58 + (i * 25), inc1 * 2, h * 2);
                        // Other items shift the strip left by its clip width to show the right
                        // half, and take labels from sheet 2. That sheet's shift adds one extra
                        // pixel per item.
                        graphics.drawImage(menuImages[1], 47 - (inc1 * 2), 58 + (i * 25), 0);
                        graphics.setClip(47 + inc1 - inc2, 58 + h - h1 + (i * 25), inc2 * 2, h * 2);
                        graphics.drawImage(menuImages[2], 47 + inc1 - inc2 - (i * (inc2 * 2 + 1)), 58 + h - h1 + (i * 25), 0);
                    }
                }
            }

            // Capped at 5, so at most six items (indices 0 to 5) are drawn.
            if (animFrame < 5 && ready) {
                ++animFrame;
            }
        }

    }

    /**
     * Called after each draw. Once keyPressed sets screenState[0] to 1, the choice in
     * screenState[1] picks the next screen: 0 the game, 4 help, 5 exit.
     */
    public void updateState() {
        if (screenState[0] == 1) {
            switch (screenState[1]) {
                case 0:
                    game.requestGameScreen(2);
                    break;
                case 4:
                    game.requestHelpScreen();
                    break;
                case 5:
                    try {
                        game.exitApp();
                    } catch (Exception e) {
                    }
            }
        }
    }

    /**
     * Runs on the worker thread. It posts requestBody, then reads an int status into game.offsetY
     * and a text reply into message.
     */
    public void sendAuthRequest() {
        try {
            if (useProxy) {
                // The connection goes to serverIp. The X-Online-Host header names the real host,
                // as is done for a WAP gateway.
                connection = (HttpConnection) Connector.open("http://" + serverIp + authPath, Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", "spi.payment.example");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestMethod(HttpConnection.POST);
            } else {
                connection = (HttpConnection) Connector.open("http://spi.payment.example" + authPath, Connector.READ, true);
            }
            requestStream = new DataOutputStream(connection.openDataOutputStream());
            // writeUTF sends a 2-byte length followed by the modified UTF-8 bytes, so the server
            // must read it in the same framing.
            requestStream.writeUTF(requestBody.toString());
            requestStream.flush();
            requestStream.close();

            responseStream = new DataInputStream(connection.openDataInputStream());
            if (responseStream != null) {
                game.offsetY = responseStream.readInt();
                message = responseStream.readUTF();

                connection.close();
                connection = null;
                // Setting requesting to false ends the loop in run, and stage 3 makes drawScreen
                // show the reply.
                stage = 3;
                requesting = false;
                // Status 0 means verified. It is stored through the controller, and offsetY now
                // lets menu item 0 start the game.
                if (game.offsetY == 0) {
                    controller.savePassThreshold(0);
                }
            }
            worker = null;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Drops references to the images and shared objects so they can be collected when the screen
     * is replaced.
     */
    public void release() {
        for (int i = 0; i < menuImages.length - 1; ++i) {
            menuImages[i] = null;
        }
        game = null;
        controller = null;
        connection = null;
    }

    /**
     * The first key press only sets ready. Later presses go to the verification or purchase
     * handlers when those screens are open, and to menu navigation otherwise. The sound screen (1)
     * is handled in the menu branch.
     */
    public void keyPressed(int keyCode) {
        if (!ready) {
            ready = true;
        } else if (screenState[1] == 3 || screenState[1] == 2) {
            switch (screenState[1]) {
                case 3:
                    // Once verified, any key closes the verification screen.
                    if (game.offsetY == 0) {
                        if (stage == 3) {
                            stage = 0;
                        }
                        screenState[1] = 0;
                        break;
                    }
                    switch (keyCode) {
                        case -22: // right soft key
                            switch (stage) {
                                case 1:
                                    // The right soft key on code entry deletes one digit. On an
                                    // empty field it clears the body and returns to the menu.
                                    if (pinInput.length() != 0) {
                                        pinInput.deleteCharAt(pinInput.length() - 1);
                                    } else {
                                        requestBody.delete(0, requestBody.length());
                                        screenState[1] = 0;
                                    }
                                    break;
                                case 2:
                                    message = null;
                                    messageBuffer.delete(0, messageBuffer.length());
                                    requesting = false;
                                    stage = 1;
                                    screenState[1] = 0;
                                    break;
                                case 3:
                                    connection = null;
                                    break;

                            }
                            break;
                        case -21: // left soft key
                            switch (stage) {
                                case 1:
                                    // Submits only with exactly 12 digits. The waiting text, the
                                    // extra parameters and stage 2 are all set before the worker
                                    // starts, so its first request sees them.
                                    if (pinInput.length() == 12) {
                                        messageBuffer.append("网络验证中，请等待");
                                        requestBody.append("&pwd=" + pinInput);
                                        requestBody.append("&aid=" + productId);
                                        requestBody.append("&iss=" + issuer);

                                        stage = 2;
                                        requesting = true;
                                        worker = new Thread(this);
                                        worker.start();
                                    }
                                    break;
                                case 3:
                                    // After a reply, a verified game returns to the menu.
                                    // Otherwise the body is rebuilt from uid= and the code field
                                    // cleared for another try.
                                    if (game.offsetY == 0) {
                                        screenState[1] = 0;
                                    } else {
                                        requestBody.delete(0, requestBody.length());
                                        pinInput.delete(0, pinInput.length());
                                        requestBody.append("uid=" + uid);
                                        screenState[1] = menuIndex;
                                        stage = 1;
                                    }
                                    message = null;
                                    messageBuffer.delete(0, messageBuffer.length());
                                    break;
                            }
                            break;
                        case Canvas.KEY_NUM0:
                        case Canvas.KEY_NUM1:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM3:
                        case Canvas.KEY_NUM4:
                        case Canvas.KEY_NUM5:
                        case Canvas.KEY_NUM6:
                        case Canvas.KEY_NUM7:
                        case Canvas.KEY_NUM8:
                        case Canvas.KEY_NUM9:
                            if (stage == 1 && pinInput.length() < 12) {
                                // MIDP key codes for digits are the character codes '0' to '9', so
                                // subtracting KEY_NUM0 gives the digit. For example, KEY_NUM7 (55)
                                // minus 48 gives 7.
                                pinInput.append(keyCode - Canvas.KEY_NUM0);
                            }
                            break;


                    }
                    break;
                case 2:
                    switch (keyCode) {
                        case -22: // right soft key
                            screenState[1] = 0;
                            break;
                        case -21: // left soft key
                            try {
                                // Asks the platform to open the payment page for productId. Any
                                // failure is ignored.
                                midlet.platformRequest(payUrlPrefix.toString() + productId);
                            } catch (Exception e) {
                            }
                            break;
                    }
                    break;
            }
        } // end of input screen handling
        else {
            // Main-menu keys are mapped to game actions, so both the keypad and the direction keys
            // navigate.
            int keyA = game.getGameAction(keyCode);
            switch (keyA) {
                case -21: // left soft key
                case Canvas.FIRE:
                    switch (menuIndex) {
                        case 0:
                            // Start plays only when verified; otherwise it jumps to the purchase
                            // prompt.
                            if (game.offsetY == 0) {
                                if (GameCanvas.musicOn) {
                                    controller.stopMusic();
                                }
                                screenState[1] = menuIndex;
                                screenState[0] = 1;
                            } else {
                                menuIndex = 2;
                                screenState[1] = 2;
                            }
                            break;
                        case 1: // Sound
                            // Selecting Sound toggles its sub-screen open or closed.
                            if (screenState[1] == 0) {
                                screenState[1] = menuIndex;
                            } else {
                                screenState[1] = 0;
                            }
                            break;
                        case 2:
                            screenState[1] = menuIndex;
                            break;
                        case 3:
                            // Opening verification when not verified starts a new body with uid=
                            // and goes to code entry. When verified, it shows the verified notice.
                            if (game.offsetY != 0) {
                                requestBody.append("uid=" + uid);
                                screenState[1] = menuIndex;
                                stage = 1;
                            } else {
                                screenState[1] = menuIndex;
                            }
                            break;
                        case 4:
                            screenState[1] = menuIndex;
                            screenState[0] = 1;
                            break;
                        case 5: // Exit
                            // Exit saves level 1 and the current music flag before updateState
                            // calls exitApp on the next paint.
                            controller.stopMusic();
                            screenState[1] = menuIndex;
                            controller.saveLevel(1);

                            int soundFlag = 0;
                            if (GameCanvas.musicOn) {
                                soundFlag = 1;
                            }
                            game.loader.saveSoundState(soundFlag);

                            screenState[0] = 1;
                            break;
                    }

                    break;

                case Canvas.UP:
                    // Up and down move the selection only while no sub-screen is open.
                    if (screenState[1] != 1 && screenState[1] != 2 && screenState[1] != 3) {
                        if (menuIndex == 0) {
                            menuIndex = 5;
                        } else {
                            menuIndex--;
                        }
                    }
                    break;
                case Canvas.DOWN:
                    if (screenState[1] != 1 && screenState[1] != 2 && screenState[1] != 3) {
                        if (menuIndex == 5) {
                            menuIndex = 0;
                        } else {
                            menuIndex++;
                        }
                    }
                    break;
                case Canvas.LEFT:
                case Canvas.RIGHT:
                    // On the sound screen, either left or right flips the music on or off and
                    // updates the shared GameCanvas.musicOn flag.
                    if (screenState[1] == 1) {
                        if (GameCanvas.musicOn) {
                            controller.stopMusic();
                            GameCanvas.musicOn = false;
                        } else {
                            controller.playMusic(1, -1);
                            GameCanvas.musicOn = true;
                        }
                    }
                    break;
            }

        }
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Draws first and then applies any pending screen change. Exceptions are printed so a painting
     * error does not stop the canvas.
     */
    public void paint(Graphics graphics) {
        this.graphics = graphics;
        try {
            drawScreen(graphics);
            updateState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worker started on code submission. It repeats sendAuthRequest until a reply clears
     * requesting or the user cancels.
     */
    public void run() {
        while (requesting) {
            sendAuthRequest();
        }

    }
}

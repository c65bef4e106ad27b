/*
 * Models a short-lived game object, such as a projectile or effect, whose kind (0..30) indexes the
 * static timer, damage and speed tables and the GameCanvas animation tables. The constructor sets
 * per-kind state and loads the image it needs. update moves kinds above 7, steers some toward
 * GameScreen.humans[0] and knocks that target back on contact. draw shifts posX by the camera
 * offset, draws the current frame and advances frame or counter. A timer of 0 marks the object
 * finished. Frame data comes from GameCanvas.actionTable[kind][state][frame], whose entry 0
 * indexes infoTable and levelData and whose entry 1 packs draw offsets.
 */
package generic.michael.com;

import javax.microedition.lcdui.Image;

public class Sprite {
    // Movement acceleration (per frame)
    int xAcceleration;
    int yAcceleration;
    // Current animation frame index
    byte frame;
    // Lifetime counter for projectiles/effects (decrements to 0)
    int timer;
    // X position
    int posX;
    // Y position
    int posY;
    /**
     * Copied from humans[0].drawX when kinds 15 and 20 are built.
     */
    int drawX;
    // Y-point for tracking movement
    int targetY;
    // Horizontal speed component
    int velocityX;
    // Vertical speed component
    int velocityY;
    boolean active;
    // Current action state
    byte state;
    // State transition timer or internal logic counter
    byte counter;
    // Projectile type identifier (index for resource/effect tables)
    byte kind;
    /**
     * Start value of timer for each kind. Its 31 entries cover kinds 0..30, so the constructor
     * throws for a larger kind.
     */
    static int[] baseTimers = new int[]{250, 250, 200, 1400, 240,
                                           460, 1250, 1240, 160, 9,
                                           160, 160, 3, 13, 14,
                                           20, 60, 1, 1, 1,
                                           1, 1, 1, 1, 1,
                                           1, 1, 1, 1, 1, 1};
    /**
     * Absolute start vertical speed, used by update for kind 10 to decide when to reverse
     * yAcceleration.
     */
    int initialSpeed;
    static int[] maxEnergy = new int[]{300, 300};
    /**
     * Damage per kind, with 31 entries like baseTimers. update subtracts it from humans[0].timer
     * on a hit, e.g. 20 for kind 10 and 40 for kind 16.
     */
    static int[] baseDamages = new int[]{25, 20, 20, 30, 30,
                                      40, 50, 55, 0, 0,
                                      20, 50, 0, 0, 0,
                                      30, 40, 0, 0, 0,
                                      150, 90, 50, 150, 200,
                                      50, 100, 27, 28, 29, 30};
    /**
     * Start horizontal speeds for kinds 0..7 only.
     */
    static int[] baseSpeeds = new int[]{10, 8, 5, 5, 5,
                                        5, 5, 8};
    /**
     * Signed draw offsets that updateOffsets unpacks from the frame's packed word.
     */
    int offsetX;
    int offsetY;
    /**
     * In draw, kinds 10 and 11 pass their sheet unmirrored when this is 1 and use drawFrame's
     * mirrored copy otherwise.
     */
    byte facing = 1;
    int damage;

    public Sprite(byte kind, int posX, int posY, byte state, int speedX, int speedY, int accelX, int accelY) {
        this.state = state;
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        velocityX = speedX;
        // Kinds 0..7 ignore speedX and take baseSpeeds, e.g. kind 0 gets 10 and kind 2 gets 5.
        if (kind < 8)
        {
            velocityX = baseSpeeds[kind];
        }

        velocityY = speedY;
        initialSpeed = Math.abs(velocityY);
        xAcceleration = accelX;
        yAcceleration = accelY;
        timer = baseTimers[kind];
        damage = baseDamages[kind];

        switch ( kind)
        {
        case 27:
        {
            GameCanvas.loadManImage(12);
            break;
        }
        case 15:
        {
            // Kinds 15 and 20 start with timer 1 and fix targetY 10 pixels above humans[0].posY
            // plus stat 3 of that human's current frame. Kind 15 later uses this line both to land
            // and to test hits.
            counter = 0;
            timer = 1;
            drawX = GameScreen.humans[0].drawX;
            targetY = GameScreen.humans[0].posY + getFrameStat(GameScreen.humans[0].kind, GameScreen.humans[0].state, GameScreen.humans[0].frame, 3) - 10;
            GameCanvas.loadManImage(15);
            break;
        }
        case 16:
        {
            GameCanvas.loadManImage(11);
            break;
        }
        case 10:
        {
            GameCanvas.loadManImage(2);
            // Facing follows the sign of the horizontal speed: positive gives 1, zero or negative
            // gives 2.
            facing = (byte)( velocityX > 0 ? 1 : 2);
            break;
        }
        case 11:
        {
            GameCanvas.loadManImage(6);
            targetY = posY + 40;
            facing = (byte)velocityX;
            break;
        }
        case 20:{
            counter = 0;
            timer = 1;
            drawX = GameScreen.humans[0].drawX;
            targetY = GameScreen.humans[0].posY + getFrameStat(GameScreen.humans[0].kind, GameScreen.humans[0].state, GameScreen.humans[0].frame, 3) - 10;
            break;
        }
    }

    // counter is cleared after the switch for every kind.
    counter = 0;
}

public Sprite() {
}

/**
 * Tests this object against humans[targetIndex] in two steps: boxes through Fighter.hitZone, then,
 * only for a zone of 3, part-by-part tests through GameScreen.collides. When the target's state is
 * 4 or more, zone stays 0 and the result is false.
 */
public boolean checkHit(int targetIndex, int yOffset) {
    int zone = 0;
    if (GameScreen.humans[targetIndex].state < 4)
    {
        if (kind != 15 && kind != 11)
        {
            // Other kinds use stats 2 and 3 of their own frame at posX and posY + yOffset. update
            // passes a yOffset of 30 for kinds 10 and 16.
            zone = Fighter.hitZone(posX,  posY + yOffset, getFrameStat(kind, state, frame, 2), getFrameStat(kind, state, frame, 3),
                            GameScreen.humans[targetIndex].posX, GameScreen.humans[targetIndex].posY, getFrameStat(GameScreen.humans[targetIndex].kind, GameScreen.humans[targetIndex].state, GameScreen.humans[targetIndex].frame, 2), getFrameStat(GameScreen.humans[targetIndex].kind, GameScreen.humans[targetIndex].state, GameScreen.humans[targetIndex].frame, 3), 5, 1);
        }
        else
        {
            // Kinds 15 and 11 test a fixed 20 by 10 box at posX + velocityX on the fixed targetY
            // line, against the target's position plus its draw offsets.
            zone = Fighter.hitZone(posX + velocityX, targetY, 20, 10,
                            GameScreen.humans[targetIndex].posX + GameScreen.humans[targetIndex].offsetX, GameScreen.humans[targetIndex].posY + GameScreen.humans[targetIndex].offsetY, getFrameStat(GameScreen.humans[targetIndex].kind, GameScreen.humans[targetIndex].state, GameScreen.humans[targetIndex].frame, 2), getFrameStat(GameScreen.humans[targetIndex].kind, GameScreen.humans[targetIndex].state, GameScreen.humans[targetIndex].frame, 3), 5, 1);
        }
    }
    boolean hit = false;
    if (zone == 3)
    {
        // Parts are read in pairs from index 1. A part whose first value is 40 is skipped, and i +
        // 1 holds the shape passed to collides.
        for(int i = 1; i < GameCanvas.levelData[GameCanvas.actionTable[GameScreen.humans[targetIndex].kind][GameScreen.humans[targetIndex].state][GameScreen.humans[targetIndex].frame][0]].length; i += 2)
        {
            if( GameCanvas.levelData[GameCanvas.actionTable[GameScreen.humans[targetIndex].kind][GameScreen.humans[targetIndex].state][GameScreen.humans[targetIndex].frame][0]][i][0][0] !=  40)
            {
                int offsetDx = GameScreen.humans[targetIndex].posX + GameScreen.humans[targetIndex].offsetX;
                int offsetDy = GameScreen.humans[targetIndex].posY + GameScreen.humans[targetIndex].offsetY;
                // Check collision ( Animation Data || infoTable )

                if( GameScreen.humans[targetIndex].state < 4)
                {
                    // A part can only collide for kind 16, or when the first value of this
                    // object's own frame data is not negative. Otherwise hit stays false for this
                    // part.
                    if( kind == 16 || GameCanvas.levelData[GameCanvas.actionTable[kind][state][frame][0]][0][0][0] >= 0)
                    {
                        hit = GameScreen.collides(GameCanvas.levelData[GameCanvas.actionTable[GameScreen.humans[targetIndex].kind][GameScreen.humans[targetIndex].state][GameScreen.humans[targetIndex].frame][0]][i + 1], 0, 0, GameCanvas.infoTable[GameCanvas.actionTable[kind][state][frame][0]][2], GameCanvas.infoTable[GameCanvas.actionTable[kind][state][frame][0]][3], posX, posY, offsetDx, offsetDy, 0, 0);
                    }
                }
            }

            // Stops at the first part that collides.
            if( hit)
            {
                return hit;
            }
        }
    }

    return hit;
}


public void drawHud() {
}

/**
 * Unpacks actionTable[kind][state][frame][1]: bits 8..14 give the horizontal size, bit 7 the
 * vertical sign and bits 0..6 the vertical size. With bit 15 clear, facing 1 keeps offsetX
 * positive and any other facing negates it. With bit 15 set the test can never equal 1, so offsetX
 * is always negated. E.g. 0x0585 with facing 1 gives offsetX 5 and offsetY -5.
 */
public void updateOffsets() {
    // Horizontal offset based on facing and sign bit
    if( facing - (GameCanvas.actionTable[kind][state][frame][1] & 0x8000) == 1)
    {
        offsetX = (GameCanvas.actionTable[kind][state][frame][1] >> 8) & 0x7F;
    }
    else
    {
        // Mirrored horizontal offset
        offsetX = -((GameCanvas.actionTable[kind][state][frame][1] >> 8) & 0x7f);
    }
    // Check the vertical sign bit (bit 7 of the low byte)
    if( ((GameCanvas.actionTable[kind][state][frame][1] >> 7) & 1) == 0)
    {
        offsetY = (GameCanvas.actionTable[kind][state][frame][1]) & 0x7f;
    }
    else
    {
        offsetY = -((GameCanvas.actionTable[kind][state][frame][1]) & 0x7f);
    }
}

public static int getStat(int id, int index) {
    // Direct index into the infoTable
    return GameCanvas.infoTable[id][index];
}

/**
 * Reads stat statIdx from the infoTable row named by entry 0 of the frame. Any bad index is caught
 * and printed and the method returns 0, so callers never see the exception.
 */
public static int getFrameStat(int kind, int state, int frameIdx, int statIdx) {
    int result = 0;
    try
    {
        result = GameCanvas.infoTable[GameCanvas.actionTable[kind][state][frameIdx][0]][statIdx];
    }
    catch(Exception E)
    {
        System.out.println("error type: " + kind + " state: " + state + " actionID:" + frameIdx);
    }
    return result;
}

/**
 * Returns {row, column}, where the row is one less than y divided by the tile height. E.g. with
 * 16-pixel tiles, (40, 50) gives {2, 2}.
 */
public static int[] toTileCoords(int x, int y) {
    // Converts pixels to grid-based tile coordinates
    int[] tile = new int[]{0, 0};
    tile[1] = x / Level.tileWidth;
    tile[0] = y / Level.tileHeight - 1;
    return tile;
}

/**
 * Draws from the mirrored copy cached in GameCanvas.charFrames[cacheSlotID], building that copy
 * from spriteSheet on first use. With a null spriteSheet it draws whatever the slot already holds.
 * The x position adds stat 2 of the kind's state 0, frame 0 to posX and offsetX.
 */
public void drawFrame(Image spriteSheet, int cacheSlotID) {
    // Horizontal offset adjustment for stats
    int xAdj = getFrameStat(kind, 0, 0, 2);

    if (spriteSheet != null)
    {
        int[] row = new int[4];
        // Current frame stats (not used further)
        for(int i = 0; i < 4; ++i)
        {
            row[i] = getFrameStat(kind, state, frame, i);
        }

        // The copy is made once per slot, and later calls reuse it even if they pass a different
        // sheet.
        if( GameCanvas.charFrames[cacheSlotID] == null)
        {
            try
            {
                // Cache a mirrored copy of the whole sheet (transform 2 = TRANS_MIRROR)
                GameCanvas.charFrames[cacheSlotID] = Image.createImage(spriteSheet, 0, 0, spriteSheet.getWidth(), spriteSheet.getHeight(), 2);

                // Release the original sheet for these kinds
                if (kind == 3 || kind == 6 || kind == 7) {
                    // After this, later draws for these kinds depend only on the mirrored copy in
                    // charFrames.
                    GameCanvas.manFrames[cacheSlotID] = null;
                }
            }
            catch( Exception e)
            {
                System.out.println(e.getMessage());
            }
        }

        GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.charFrames[cacheSlotID],
                        posX + offsetX + xAdj, posY + offsetY,
                        GameCanvas.actionTable[kind][state][frame][0], facing);
    }
    else
    {
        GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.charFrames[cacheSlotID],
                        posX + offsetX + xAdj, posY + offsetY,
                        GameCanvas.actionTable[kind][state][frame][0], facing);
    }
}

/**
 * pose 1 draws the mirrored hurt image and pose 2 the mirrored knocked-down image; any other
 * value draws nothing. The clip is set to a fixed 176x208, not screenWidth and screenHeight.
 * Anchor 20 is TOP|LEFT.
 */
public void drawCachedFrame(Image spriteSheet, int frameIdx, int pose) {

    if( spriteSheet == null)
    {
        return;
    }
    int[] row = new int[4];
    // [X/Y/W/H] stats for the current animation frame
    for( int i = 0; i < 4; ++i)
    {
        row[i] = getFrameStat(pose, state, frame, i);
    }

    // Cache a mirrored copy of the sheet on first use
    if( pose == 1 && GameCanvas.mirroredHurtImages[frameIdx] == null
        || pose == 2 && GameCanvas.mirroredDownImages[frameIdx] == null)
    {
        try
        {
            // Transform 2 = TRANS_MIRROR
            if (pose == 1)
            {
                GameCanvas.mirroredHurtImages[frameIdx] = Image.createImage(spriteSheet, 0, 0, spriteSheet.getWidth(), spriteSheet.getHeight(), 2);
            }
            else if( pose == 2)
            {
                GameCanvas.mirroredDownImages[frameIdx] = Image.createImage(spriteSheet, 0, 0, spriteSheet.getWidth(), spriteSheet.getHeight(), 2);
            }
        }
        catch( Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    // Final Draw (from the cached slot)
    GameCanvas.paintGraphics.setClip(0, 0, 176, 208);
    if( pose == 1)
    {
        // Draw the hurt image from the cache
        GameCanvas.paintGraphics.drawImage(GameCanvas.mirroredHurtImages[frameIdx], posX + offsetX, posY + offsetY, 20);
    }
    else if( pose == 2)
    {
        // Draw the knocked-down image from the cache
        GameCanvas.paintGraphics.drawImage(GameCanvas.mirroredDownImages[frameIdx], posX + offsetX, posY + offsetY, 20);
    }
}

/**
 * Only kinds above 7 are moved or checked. Contact checks run before the speed step. For kind 11
 * the state switch runs after that step, so its fixed speeds replace the accelerated ones before
 * posX and posY change.
 */
public void update() {
    if( kind > 7)
    {
        // Out-of-bounds safety check
        if( posX > 206 || posX < -30 || posY < -50 || posY > 228)
        {
            // Leaving the box x -30..206, y -50..228 ends the object at once.
            timer = 0;
        }

        if( kind == 16 || kind == 10 || kind == 11)
        {
            if( timer > 0)
            {
                timer--;
            }

            // A hit needs the target's timer above 0, this object still alive, state below 5 and
            // GameCanvas.ready. Setting this object's timer to 0 ensures the hit is applied only
            // once.
            if( GameScreen.humans[0].timer > 0 && this.checkHit(0, 30) && timer > 0 && state < 5 && GameCanvas.ready)
            {
                timer = 0;
                GameScreen.humans[0].timer -= damage;
                // Hit the player and knock them back
                GameScreen.humans[0].state = 4;
                GameScreen.humans[0].frame = 0;
                GameScreen.humans[0].initialSpeed = 12;
                // Knockback goes against the target's facing: facing 1 gets velocityX -3, any
                // other facing gets 3, together with velocityY -12 and yAcceleration 3.
                GameScreen.humans[0].velocityX = (GameScreen.humans[0].facing == 1) ? -3 : 3;GameScreen.humans[0].velocityY = -12;GameScreen.humans[0].xAcceleration = 0;GameScreen.humans[0].yAcceleration = 3;
                GameScreen.humans[0].counter = 0;// Knockback physics
            }

        }

        if( kind == 15 && state == 0)
        {
            if( GameCanvas.ready)
            {
                boolean hit = this.checkHit(0, 0);
                // Kind 15 falls until posY reaches targetY - 32, then stops in state 1. Damage
                // applies only on that landing update, and only if checkHit found contact then.
                if( posY >= targetY - 32)
                {
                    state = 1;
                    velocityY = 0;
                    yAcceleration = 0;
                    if( hit && GameScreen.humans[0].timer > 0)
                    {
                        // Trigger Player Damage
                        GameScreen.humans[0].timer -= this.damage;
                        GameScreen.humans[0].state = 4;
                        GameScreen.humans[0].frame = 0;
                        GameScreen.humans[0].initialSpeed = 12;
                        GameScreen.humans[0].velocityX = (GameScreen.humans[0].facing == 1) ? -3 : 3;
                        GameScreen.humans[0].velocityY = -12;
                        GameScreen.humans[0].xAcceleration = 0;
                        GameScreen.humans[0].yAcceleration = 3;
                        GameScreen.humans[0].counter = 0;
                    }
                }
            }
        }
        // The x speed grows by xAcceleration until its size is at least 3 and xAcceleration does
        // not oppose it. Only then does the y speed change, growing while its size is below 3 or
        // while it runs against yAcceleration. E.g. velocityX 3, xAcceleration 1, velocityY 0 and
        // yAcceleration 1 leave x at 3 and set velocityY to 1.
        if( Math.abs(velocityX) >= 3 && velocityX * xAcceleration >= 0)
        {
            // Horizontal speed at its limit: apply vertical acceleration until it reaches its own limit
            if( Math.abs(velocityY) < 3 || velocityY * yAcceleration < 0)
            {
                velocityY += yAcceleration;
            }
        }
        else
        {
            velocityX += xAcceleration;
        }
        // Kind 10 reverses yAcceleration when |velocityY| comes within |yAcceleration| of
        // initialSpeed. E.g. with initialSpeed 4 and yAcceleration 1, it reverses when |velocityY|
        // is 4.
        if( kind == 10 && Math.abs(Math.abs(velocityY) - initialSpeed) < Math.abs(yAcceleration))
        {
            yAcceleration = -yAcceleration;
        }

        if( kind == 16)
        {
            // Tracks player horizontal position
            xAcceleration = posX < GameScreen.humans[0].posX ? 1 : -1;
            // Vertical homing compares foot lines, each posY plus frame stat 3, and runs only
            // while humans[0]'s state is below 4.
            if( GameScreen.humans[0].state < 4)
            {
                int footY = posY + getFrameStat(kind, state, frame, 3);
                int playerFootY = GameScreen.humans[0].posY + getFrameStat(GameScreen.humans[0].kind, GameScreen.humans[0].state, GameScreen.humans[0].frame, 3);
                // Vertical alignment tracking
                yAcceleration = footY < playerFootY ? 1 : -1;
            }
        }
        if( kind == 11)
        {
            // Kind 11 goes from state 0 to 1 at once. It spends three updates in state 1 at (±6,
            // 7), then six in state 2 at (±10, 0), and the sixth of those sets timer to 0.
            switch( state)
            {
                case 0:
                {
                    state = 1;
                    break;
                }
                case 1:
                {
                    velocityX = facing == 1 ? 6 : -6;velocityY = 7;if( counter < 2)
                    {
                        counter++;
                    }
                    else{
                        counter = 0;
                        state = 2;
                    }

                    break;
                }
                case 2:
                {
                    velocityX = facing == 1 ? 10 : -10;velocityY = 0;if( counter < 5)
                    {
                        counter++;
                    }
                    else{
                        counter = 0;timer = 0;
                    }

                    break;
                }
            }
        }
        posX += velocityX;
        posY += velocityY;
    }
}

public void draw() {
    // posX is reduced by the camera offset on every draw call, so each draw moves the object by
    // one camera step.
    posX -= GameScreen.cameraOffset;

    // Kinds 15 and 11 keep targetY as the fixed line set at creation. For other kinds it follows
    // the bottom of the current frame.
    if (kind != 15 && kind != 11){
        targetY = posY + getFrameStat(kind, state, frame, 3) + offsetY;
    }

    switch ( kind)
    {
        case 11:
        {
            // The sheet is its thrower's, which is freed when the last of that kind dies.
            GameCanvas.loadManImage(6);
            updateOffsets();
            // Facing 1 passes the unmirrored sheet and picks the frame by counter modulo the
            // state's frame count. Other facings go through drawFrame's mirrored copy in slot 6,
            // which picks by frame.
            if( facing == 1)
            {
                GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.manFrames[6], posX, posY + offsetY, 
                    GameCanvas.actionTable[kind][state][counter % GameCanvas.actionTable[kind][state].length][0],
                    facing);
            }
            else
            {
                drawFrame(GameCanvas.manFrames[6], 6);
            }

            if( frame < GameCanvas.actionTable[kind][state].length - 1)
            {
                frame++;
            }
            else{
                frame = 0;
            }

            break;
        }
        case 10:
        {
            GameCanvas.loadManImage(2);
            // Kind 10 picks its frame by GameCanvas.tickCounter modulo the frame count. In both
            // facings it then draws manFrames[32] 30 pixels below posY with the full-screen clip.
            if( facing == 1)
            {
                GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.manFrames[2], posX, posY,
                                GameCanvas.actionTable[kind][state][GameCanvas.tickCounter % GameCanvas.actionTable[kind][state].length][0],
                                facing);
                GameCanvas.loadManImage(321);
                // Restore primary clip bounds
                GameCanvas.paintGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.paintGraphics.drawImage(GameCanvas.manFrames[32], posX, posY + 30, 20);
            }
            else
            {
                this.drawFrame(GameCanvas.manFrames[2], 2);
                GameCanvas.loadManImage(321);
                // Restore primary clip bounds
                GameCanvas.paintGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.paintGraphics.drawImage(GameCanvas.manFrames[32], posX, posY + 30, 20);
            }

            break;
        }case 15:{
            updateOffsets();
            // Set the clipping area to the projectile's current frame size
            GameCanvas.paintGraphics.setClip(posX + offsetX, posY, 45, 32);
            // The sheet is a row of 45-pixel cells, so shifting it left by 45 * frame shows that
            // cell inside the clip. E.g. frame 2 draws the image at posX + offsetX - 90.
            GameCanvas.paintGraphics.drawImage(GameCanvas.manFrames[15], posX + offsetX - 45 * frame, posY, 20);
            if( state == 1)
            {   //check if animation ended
                // In state 1 the object ends once counter reaches the last frame index.
                if( counter < GameCanvas.actionTable[kind][state].length - 1)
                {
                    counter++;
                }
                else{
                    counter = 0;
                    timer = 0;
                }

            }

            //increment frame
            if( frame < GameCanvas.actionTable[kind][state].length - 1)
            {
                frame++;
            }
            else{
                frame = 0;
            }

            break;
        }case 16:{
            GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.manFrames[11], posX, posY,
                            GameCanvas.actionTable[kind][state][GameCanvas.tickCounter % GameCanvas.actionTable[kind][state].length][0],
                            facing);
            break;
        }case 20:

        case 21:

        case 22:

        case 23:

        case 24:

        case 25:

        case 26:

        // Kind 27 draws from manFrames[12], loaded in the constructor. Kinds 20..26 load and draw
        // their whole image.
        case 27:{
            if( kind == 27)
            {
                GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.manFrames[12], posX, posY,
                                GameCanvas.actionTable[kind][state][GameCanvas.tickCounter % GameCanvas.actionTable[kind][state].length][0],
                                facing);
            }
            else{
                GameCanvas.loadManImage(kind);
                GameCanvas.paintGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.paintGraphics.drawImage(GameCanvas.manFrames[kind], posX, posY, 20);
            }

            break;
        }case 28:

        case 29:

        // For kinds 28..30, state 1 draws on counter 0, 4, 8 and 12. At 12 it ends the sprite and
        // spawns an effect.
        case 30:{
            // E.g. kind 28 loads image 281 in state 0 and 282 in state 1.
            if( state == 0)
            {
                // Uses specific index (kind + "1") for the first image
                GameCanvas.loadManImage(kind * 10 + 1);
                GameCanvas.paintGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.paintGraphics.drawImage(GameCanvas.manFrames[kind], posX, posY, 20);
            }

            if( state == 1)
            {
                // Drawn every fourth tick
                if( counter % 4 == 0)
                {
                    updateOffsets();
                    // Slot-specific loading
                    if( GameCanvas.charFrames[kind] == null)
                    {
                        // Uses specific index (kind + "2") for the second image
                        GameCanvas.loadManCharImage(kind * 10 + 2);
                    }
                    // The second image is placed so its bottom matches the first image's. E.g.
                    // heights 40 and 24 put it 16 pixels below posY.
                    GameCanvas.paintGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Bottom-aligned with the first image
                    GameCanvas.paintGraphics.drawImage(GameCanvas.charFrames[kind], posX, posY + GameCanvas.manFrames[kind].getHeight() - GameCanvas.charFrames[kind].getHeight(), 20);
                }

                if( counter == 12)
                {
                    timer = 0;
                    // Uses world x (posX plus camera) and the sprite's base (posY plus frame stat
                    // 3).
                    int[] tile = toTileCoords(posX + GameScreen.camera, posY + getFrameStat(kind, state, frame, 3));
                    // Spawn the next effect at this tile
                    Fighter.spawnEffect(tile[0], tile[1], this);
                    counter = 0;
                }
                else{
                    counter++;
                }
            }

            break;
        }
    }
}

}

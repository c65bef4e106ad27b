/*
 * Models each combatant in GameScreen.humans, with humans[0] as the one the others chase, face and
 * get knocked away from. think picks an action from a countdown in delay and sets state and
 * velocities. move applies them, or runs the bounce of state 4, while checking GameScreen.things
 * for pickups, blockers and contact attacks. attack, hitTarget and scanTargets resolve state-2
 * hits: first a foot-band overlap from hitZone, then per-frame boxes from GameCanvas.levelData.
 * draw renders the sprite and advances some frames, and drawHud paints the bars. All of them share
 * static state in GameScreen, GameCanvas and Level, such as gold, camera, cameraOffset, waitState
 * and the cached images.
 */
package generic.michael.com;

import javax.microedition.lcdui.Image;

public class Fighter
extends Sprite {
    /**
     * AI mode used by think. Mode 1 chases humans[0] on y, and its choice 0 can stand still. Mode
     * 2 turns choice 0 into an attack and steers away on both axes. attack sets a struck target to
     * 0, which chases on x but takes the half-based y steering. Every think choice resets it to 1.
     */
    int mode = 1;
        /**
         * Calls left before think makes a new choice; it is decremented once per think while state
         * < 4. attack sets the attacker's delay to 1 after a non-knockdown hit, so it chooses
         * again on the next think.
         */
        int delay = 0;

    /**
     * Whether the last scanTargets call struck any human at index 1 or above; it starts true until
     * the first scan.
     */
    boolean attacked = true;
    /**
     * Set on a target by a non-knockdown hit. draw then keeps it in state 3, toggling frames 0 and
     * 1, instead of returning it to state 0. draw clears it at the end of every call, so the hurt
     * pose lasts only while hits keep landing between draws.
     */
    boolean looping = false;
    /**
     * Static and shared by all fighters; every constructor loads both slots again, slot 0 from
     * blood.png and slot 1 from face.png.
     */
    static Image[] hudImages = new Image[2];
    /**
     * Side 0 gets pickups, the map-3 trigger in move, the left HUD bars and the knockdown on the
     * last attack frame. Any other side advances attack frames inside attack and bounces off
     * bounds in move.
     */
    int side;
    /**
     * Only set for kinds 0 and 1. For side 0 kind 0, draw drains one per call, and at zero or
     * below that fighter turns into kind 1.
     */
    int energy;

    public Fighter(byte kind, byte state, byte frame, int x, int y, int side) {
        this.side = side;
        this.kind = kind;
        this.state = state;
        this.frame = frame;
        this.posX = x;
        this.posY = y;
        // Facing 1 points toward larger x, as think shows: it picks 1 when humans[0].posX is at or
        // right of posX. Facing 2 points the other way.
        this.facing = 1;
        // timer starts at baseTimers[kind] and works as health. damage, taken from baseDamages,
        // is what this fighter deals per hit.
        this.timer = Sprite.baseTimers[kind];
        this.damage = Sprite.baseDamages[kind];
        // Other kinds keep energy at 0; only kinds 0 and 1 use it, in draw and drawHud.
        if (kind < 2) {
            this.energy = Sprite.maxEnergy[kind];
        }
        // Loads the kind's sheet into GameCanvas before the first draw; draw also reloads it when
        // it is null.
        GameCanvas.loadManImage(kind);
        // A failed load is printed and not rethrown, so construction finishes and the slot keeps
        // whatever it held before.
        try {
            Fighter.hudImages[0] = Image.createImage("/blood.png");
            Fighter.hudImages[1] = Image.createImage("/face.png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean attack(int targetIndex) {
        boolean returnValue = false;
        // Only state 2 can hit. The target's timer serves as its health: it starts at
        // baseTimers[kind] and heal caps it there.
        if (this.state == 2) {
            // Side-0 fighters don't step their attack frame here, so the check below can see them
            // on the last attack frame. Others wrap with the modulo, e.g. frame 2 of a 3-frame
            // attack becomes 0.
            if (this.side != 0) {
                this.frame = (byte)(++this.frame % GameCanvas.actionTable[this.kind][this.state].length);
            }
            GameCanvas.getFrameIndex(targetIndex);
            returnValue = this.hitTarget(targetIndex);
            if (returnValue) {
                // A target with more timer than damage survives and is knocked down or staggered.
                // Otherwise the hit is a finishing blow: example timer 10, damage 10 fails this
                // test, and the else branch sets timer 0 and state 4, which makes move drop thing
                // 27 when the bounce ends.
                if (GameScreen.humans[targetIndex].timer > this.damage) {
                    GameScreen.humans[targetIndex].timer -= this.damage;
                    // Knockdown setup for a side-0 hit on its last attack frame. move adds
                    // yAcceleration 3 each call to velocityY, starting at -12, and each landing
                    // subtracts 8 from initialSpeed: 12 becomes 4, then -4, so the target lands
                    // twice and then rests for 12 calls.
                    if (this.side == 0 && this.frame == GameCanvas.actionTable[this.kind][2].length - 1) {
                        GameScreen.humans[targetIndex].state = 4;
                        GameCanvas.mirroredHurtImages[GameScreen.humans[targetIndex].kind] = null;
                        GameScreen.humans[targetIndex].frame = 0;
                        GameScreen.humans[targetIndex].initialSpeed = 12;
                        // The push direction comes from humans[0].facing, not from the attacker: 3
                        // px per call toward larger x when that facing is 1.
                        GameScreen.humans[targetIndex].velocityX = GameScreen.humans[0].facing == 1 ? 3 : -3;
                        GameScreen.humans[targetIndex].velocityY = -12;
                        GameScreen.humans[targetIndex].xAcceleration = 0;
                        GameScreen.humans[targetIndex].yAcceleration = 3;
                        GameScreen.humans[targetIndex].counter = 0;
                    } else {
                        // Stagger: the target stops and stays in state 3. A target already in
                        // state 3 gets frame 1, which draw shows from the sheet before putting
                        // frame 0 back, so repeated hits alternate the two hurt frames.
                        GameScreen.humans[targetIndex].mode = 0;
                        this.delay = 1;
                        GameScreen.humans[targetIndex].velocityX = 0;
                        GameScreen.humans[targetIndex].velocityY = 0;
                        GameScreen.humans[targetIndex].looping = true;
                        if (GameScreen.humans[targetIndex].state != 3) {
                            GameScreen.humans[targetIndex].state = 3;
                            GameScreen.humans[targetIndex].frame = 0;
                        } else {
                            GameScreen.humans[targetIndex].frame = 1;
                        }
                    }
                } else if (GameScreen.humans[targetIndex].state < 4 && GameScreen.humans[targetIndex].timer > 0) {
                    GameScreen.humans[targetIndex].timer -= this.damage;
                    GameScreen.humans[targetIndex].state = 4;
                    GameCanvas.mirroredHurtImages[GameScreen.humans[targetIndex].kind] = null;
                    GameScreen.humans[targetIndex].frame = 0;
                    GameScreen.humans[targetIndex].initialSpeed = 12;
                    GameScreen.humans[targetIndex].velocityX = GameScreen.humans[0].facing == 1 ? 3 : -3;
                    GameScreen.humans[targetIndex].velocityY = -12;
                    GameScreen.humans[targetIndex].xAcceleration = 0;
                    GameScreen.humans[targetIndex].yAcceleration = 3;
                    GameScreen.humans[targetIndex].counter = 0;
                }
            }
        }
        return returnValue;
    }

    public boolean hitTarget(int targetIndex) {
        // Offsets must match the current frame before the boxes below are built from posX +
        // offsetX.
        this.updateOffsets();
        // Foot-band test first, with the attacker moved ahead by its velocity. Kind-6 targets are
        // tested 20 px lower and with a band offset of 4 instead of 7, so their band is 8 px tall
        // instead of 14.
        int zone = hitZone(this.posX + this.offsetX + this.velocityX, this.posY + this.offsetY + this.velocityY, Sprite.getFrameStat(this.kind, this.state, this.frame, 2), Sprite.getFrameStat(this.kind, this.state, this.frame, 3), GameScreen.humans[targetIndex].posX + GameScreen.humans[targetIndex].offsetX, GameScreen.humans[targetIndex].posY + GameScreen.humans[targetIndex].offsetY + (GameScreen.humans[targetIndex].kind == 6 ? 20 : 0), Sprite.getFrameStat(GameScreen.humans[targetIndex].kind, GameScreen.humans[targetIndex].state, GameScreen.humans[targetIndex].frame, 2), Sprite.getFrameStat(GameScreen.humans[targetIndex].kind, GameScreen.humans[targetIndex].state, GameScreen.humans[targetIndex].frame, 3), GameScreen.humans[targetIndex].kind == 6 ? 4 : 7, 1);

        boolean hit = false;
        // Only 3, overlap on both axes, goes on to the detailed box check.
        if (zone > 2) {
            // The target frame's levelData record is walked in pairs from index 1: entry i carries
            // a marker in [0][0] and entry i+1 the boxes given to collides. Entry 0 of the
            // attacker's own record holds its strike box in [0][0][0..3].
            int i = 1;
            while (i < GameCanvas.levelData[GameCanvas.actionTable[GameScreen.humans[targetIndex].kind][GameScreen.humans[targetIndex].state][GameScreen.humans[targetIndex].frame][0]].length) {
                // A pair marked 40 never yields a hit: both of its paths leave hit false and step
                // to the next pair.
                if (GameCanvas.levelData[GameCanvas.actionTable[GameScreen.humans[targetIndex].kind][GameScreen.humans[targetIndex].state][GameScreen.humans[targetIndex].frame][0]][i][0][0] == 40) {
                    if (GameCanvas.levelData[GameCanvas.actionTable[this.kind][this.state][this.frame][0]][0][0][0] <= 0 || GameScreen.humans[targetIndex].state >= 4) {
                        i += 2;
                        continue;
                    }
                } else {
                    // Mirror widths given to collides: 0 for facing 1, the standing-frame width
                    // for facing 2, one for each fighter.
                    int offset1 = this.facing == 1 ? 0 : Sprite.getFrameStat(this.kind, 0, 0, 2);
                    int offset2 = GameScreen.humans[targetIndex].facing == 1 ? 0 : Sprite.getFrameStat(GameScreen.humans[targetIndex].kind, 0, 0, 2);
                    int x1 = GameScreen.humans[targetIndex].posX + GameScreen.humans[targetIndex].offsetX;
                    int y1 = GameScreen.humans[targetIndex].posY + GameScreen.humans[targetIndex].offsetY;
                    // The strike box is only tested when its first value is positive, and never
                    // against a target in state 4 or above.
                    if (GameCanvas.levelData[GameCanvas.actionTable[this.kind][this.state][this.frame][0]][0][0][0] > 0 && GameScreen.humans[targetIndex].state < 4) {
                        hit = GameScreen.collides(GameCanvas.levelData[GameCanvas.actionTable[GameScreen.humans[targetIndex].kind][GameScreen.humans[targetIndex].state][GameScreen.humans[targetIndex].frame][0]][i + 1], GameCanvas.levelData[GameCanvas.actionTable[this.kind][this.state][this.frame][0]][0][0][0], GameCanvas.levelData[GameCanvas.actionTable[this.kind][this.state][this.frame][0]][0][0][1], GameCanvas.levelData[GameCanvas.actionTable[this.kind][this.state][this.frame][0]][0][0][2], GameCanvas.levelData[GameCanvas.actionTable[this.kind][this.state][this.frame][0]][0][0][3], this.posX + this.offsetX, this.posY + this.offsetY, x1, y1, offset2, offset1);
                    }
                }
                // Stops at the first pair that collides; one hit is enough for attack.
                if (hit) break;
                i += 2;
            }
        }
        return hit;
    }

    /**
     * Reverses velocity on the axis whose bound was reached. 1 and 2 reverse y, 3 and 4 reverse x,
     * and 2 and 4 also stop the other axis. move calls it with a random 1 or 2 at a vertical bound
     * and a random 3 or 4 at a horizontal one. Other values change nothing.
     */
    public void flip(int direction) {
        switch (direction) {
            case 1: {
                this.velocityY = -this.velocityY;
                break;
            }
            case 2: {
                this.velocityY = -this.velocityY;
                this.velocityX = 0;
                break;
            }
            case 3: {
                this.velocityX = -this.velocityX;
                break;
            }
            case 4: {
                this.velocityX = -this.velocityX;
                this.velocityY = 0;
            }
        }
    }

    public void scanTargets() {
        boolean hit = false;
        // Kind 2 never scans for targets.
        if (this.kind == 2) {
            return;
        }
        // Starts at 1, so humans[0] is never struck by this scan. Null slots and targets already
        // in state 4 or above are skipped.
        for (int i = 1 ; i < GameScreen.humans.length ; ++i) {
            if (GameScreen.humans[i] == null || GameScreen.humans[i].state >= 4) continue;
            boolean targetHit = this.attack(i);
            // The result is combined after the call so that attack runs for every target. Writing
            // hit || attack(i) would short-circuit and skip every target after the first hit.
            hit = hit || targetHit;
        }
        this.attacked = hit;
        for (int i = 0 ; i < GameScreen.things.length ; ++i) {
            // A thing is struck only when its kind is above 27, its state isn't 5, the attacker is
            // in state 2 and the band test gives 3. Its width is widened by 10 for this test.
            // Kinds 27 and below are the pickups move collects.
            if (GameScreen.things[i] == null || GameScreen.things[i].kind <= 27 || GameScreen.things[i].state == 5 || hitZone(this.posX + this.offsetX + this.velocityX, this.posY + this.offsetY + this.velocityY, Sprite.getFrameStat(this.kind, this.state, this.frame, 2), Sprite.getFrameStat(this.kind, this.state, this.frame, 3), GameScreen.things[i].posX + GameScreen.things[i].offsetX, GameScreen.things[i].posY + GameScreen.things[i].offsetY + (GameScreen.things[i].kind == 6 ? 20 : 0), Sprite.getFrameStat(GameScreen.things[i].kind, GameScreen.things[i].state, GameScreen.things[i].frame, 2) + 10, Sprite.getFrameStat(GameScreen.things[i].kind, GameScreen.things[i].state, GameScreen.things[i].frame, 3), GameScreen.things[i].kind == 6 ? 4 : 7, 1) <= 2 || this.state != 2) continue;
            // The thing's foot point is converted to tile coordinates in world space by adding
            // camera. cell[1] times tileWidth is that column's edge in world pixels.
            int[] cell = Sprite.toTileCoords(GameScreen.things[i].posX + GameScreen.camera, GameScreen.things[i].posY + Sprite.getFrameStat(GameScreen.things[i].kind, GameScreen.things[i].state, GameScreen.things[i].frame, 3));
            // Facing 1 strikes when the attacker's left edge is at or left of the column edge.
            // Facing 2 strikes when that edge plus 10 reaches it. Example with the column edge at
            // screen x 100: facing 1 needs left edge ≤ 100, facing 2 needs left edge ≥ 90.
            if (this.facing != 1 || this.posX + this.offsetX > Level.tileWidth * cell[1] - GameScreen.camera) {
                if (this.facing != 2) continue;
                if (this.posX + this.offsetX + 10 < Level.tileWidth * cell[1] - GameScreen.camera) continue;
            }
            // One point per call; see takeDamage for how the thing's timer and state react.
            Fighter.takeDamage(1, cell[0], cell[1], GameScreen.things[i]);
        }
    }

    public void heal(int amount) {
        // Capped at baseTimers[kind]. Example: max 100, timer 90 and amount 20 give 100.
        this.timer = this.timer + amount > Sprite.baseTimers[this.kind] ? Sprite.baseTimers[this.kind] : this.timer + amount;
    }

    /**
     * Adds to the shared GameScreen.gold with no cap; move passes the picked-up thing's damage as
     * the amount.
     */
    public void addGold(int amount) {
        GameScreen.gold = GameScreen.gold + amount;
    }

    public void restoreEnergy(int amount) {
        // Capped at maxEnergy[kind], the value the constructor gives kinds 0 and 1 as their
        // starting energy.
        this.energy = this.energy + amount > Sprite.maxEnergy[this.kind] ? Sprite.maxEnergy[this.kind] : this.energy + amount;
    }

    /**
     * Type 3 reloads both the standing sheet and the sheet for the current action.
     */
    public void reloadImage() {
        this.loadImage(3);
    }

    /**
     * Sheet names are "/man" + kind + (facing - 1) + action + ".png"; e.g. kind 0, facing 2,
     * action 1 give "/man011.png". Type 1 and type 3 also reload standImage.
     */
    public void loadImage(int type) {
        // State 0 leaves playerAnim at the last non-zero state, so the action sheet kept is the
        // last one that was not standing. draw compares against playerAnim and playerFacing to
        // decide when to call this again.
        if (this.state != 0) {
            GameScreen.playerAnim = this.state;
        }
        GameScreen.playerFacing = this.facing;
        try {
            switch (type) {
                // Case 1 falls through into case 3, so both reload the standing sheet.
                case 1: 
                case 3: {
                    GameCanvas.standImage = Image.createImage("/man" + this.kind + (this.facing - 1) + "0.png");
                }
            }
            if (type == 3) {
                GameCanvas.manFrames[this.kind] = Image.createImage("/man" + this.kind + (this.facing - 1) + GameScreen.playerAnim + ".png");
            } else if (this.state < 3) {
                GameCanvas.manFrames[this.kind] = Image.createImage("/man" + this.kind + (this.facing - 1) + GameScreen.playerAnim + ".png");
            } else {
                GameCanvas.manFrames[this.kind] = Image.createImage("/man" + this.kind + 0 + this.state + ".png");
                if (this.facing == 2) {
                    GameCanvas.manFrames[this.kind] = Image.createImage(GameCanvas.manFrames[this.kind], 0, 0, GameCanvas.manFrames[this.kind].getWidth(), GameCanvas.manFrames[this.kind].getHeight(), 2);
                }
            }
            // Clears the other of slots 0 and 1; for any kind other than 0, slot 0 is cleared.
            GameCanvas.manFrames[this.kind == 0 ? 1 : 0] = null;
        }
        catch (Exception e) {
        }
    }

    public static void spawnEffect(int row, int column, Sprite sprite) {
        // Writes 0 and 5 through Level.setTile for the given cell, layers 2 and 3 as passed.
        Level.setTile(row, column, 2, 0);
        Level.setTile(row, column, 3, 5);
    }

    // 0: no overlap, 1: overlap on x only, 2: overlap on y only, 3: overlap on both
    public static int hitZone(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2, int offset, int band) {
        int result = 0;
        // With band 1, both boxes are cut to a band 2*offset tall, centred on their bottom edge,
        // so only feet on a similar depth line can touch. Example: y1 100, height1 40 and offset 7
        // give y1 133 and height 14, a band from 133 to 147. All comparisons are inclusive, so
        // touching edges count as overlap.
        if (band == 1) {
            y1 += height1 - offset;
            y2 += height2 - offset;
            height2 = 2 * offset;
            height1 = height2;
        } else {
            y1 += height1;
            y2 += height2;
        }
        // Both branches test the same inclusive ranges, so the sign of xd doesn't change the
        // result. Example: x1 10, width1 20, x2 25, width2 30 give xd -15, inside -20 to 30, so x
        // overlaps. With the band example above and y2 110, height2 40, y2 becomes 143, yd -10 is
        // inside -14 to 14, and the result is 3.
        int xd = x1 - x2;
        int yd = y1 - y2;
        if (xd < 0) {
            if (xd >= -width1 && xd <= width2) {
                if (yd >= -height2 && yd <= height1) {
                    result = 3;
                } else {
                    result = 1;
                }
            } else if (yd >= -height2 && yd <= height1) {
                result = 2;
            }
        } else if (xd >= -width1 && xd <= width2) {
            if (yd >= -height2 && yd <= height1) {
                result = 3;
            } else {
                result = 1;
            }
        } else if (yd >= -height2 && yd <= height1) {
            result = 2;
        }
        return result;
    }

    public void drawHud() {
        // This branch draws only for state 3, as a bar on the right. Side 0 lands here too while
        // waitState is 1; otherwise side 0 takes the left bars.
        if (this.side != 0 || GameScreen.waitState == 1) {
            if (this.state == 3) {
                GameCanvas.paintGraphics.setClip(147, 185, 22, 17);
                GameCanvas.paintGraphics.drawImage(Fighter.hudImages[0], 111, 185, 0);
                GameCanvas.paintGraphics.setClip(153, 186, 15, 15);
                // The face strip is moved left by kind * 15 inside a 15 px clip, so each kind
                // shows its own 15 px cell.
                GameCanvas.paintGraphics.drawImage(Fighter.hudImages[1], 153 - this.kind * 15, 186, 0);
                // Right bar, up to 40 px, grows leftward from x 147. Example: baseTimers 400 and
                // timer 200 give 200 / (400 / 40) = 20 px.
                int offset = this.timer / (Sprite.baseTimers[this.kind] / 40);
                // The bar is five 1 px lines in three colours, outer, middle and centre, clipped
                // to the current length.
                GameCanvas.paintGraphics.setClip(147 - offset, 192, offset, 5);
                GameCanvas.paintGraphics.setColor(248, 176, 0);
                GameCanvas.paintGraphics.drawLine(147, 192, 147 - offset, 192);
                GameCanvas.paintGraphics.drawLine(147, 196, 147 - offset, 196);
                GameCanvas.paintGraphics.setColor(248, 208, 16);
                GameCanvas.paintGraphics.drawLine(147, 193, 147 - offset, 193);
                GameCanvas.paintGraphics.drawLine(147, 195, 147 - offset, 195);
                GameCanvas.paintGraphics.setColor(248, 248, 0);
                GameCanvas.paintGraphics.drawLine(147, 194, 147 - offset, 194);
                GameCanvas.paintGraphics.setColor(0);
                // The clip is reset before the black outline lines and the end cap, a 4 px slice
                // of hudImages[0].
                GameCanvas.paintGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.paintGraphics.drawLine(107, 191, 147, 191);
                GameCanvas.paintGraphics.drawLine(107, 197, 147, 197);
                GameCanvas.paintGraphics.setClip(103, 185, 4, 17);
                GameCanvas.paintGraphics.drawImage(Fighter.hudImages[0], 74, 185, 0);
            }
        } else {
            GameCanvas.paintGraphics.setClip(7, 185, 24, 17);
            GameCanvas.paintGraphics.drawImage(Fighter.hudImages[0], 7, 185, 0);
            GameCanvas.paintGraphics.setClip(8, 186, 15, 15);
            GameCanvas.paintGraphics.drawImage(Fighter.hudImages[1], 8 - this.kind * 15, 186, 0);
            // Left bar, up to 60 px. The factor 10 keeps precision in the divisor: baseTimers 400
            // gives 4000 / 60 = 66, so timer 200 gives 2000 / 66 = 30 px.
            int offset = this.timer * 10 / (Sprite.baseTimers[this.kind] * 10 / 60);
            GameCanvas.paintGraphics.setClip(31, 190, offset, 5);
            GameCanvas.paintGraphics.setColor(248, 176, 0);
            GameCanvas.paintGraphics.drawLine(31, 190, 31 + offset, 190);
            GameCanvas.paintGraphics.drawLine(31, 194, 31 + offset, 194);
            GameCanvas.paintGraphics.setColor(248, 208, 16);
            GameCanvas.paintGraphics.drawLine(31, 191, 31 + offset, 191);
            GameCanvas.paintGraphics.drawLine(31, 193, 31 + offset, 193);
            GameCanvas.paintGraphics.setColor(248, 248, 0);
            GameCanvas.paintGraphics.drawLine(31, 192, 31 + offset, 192);
            // Only kinds 0 and 1 have energy, drawn as a blue bar under the timer bar on the same
            // rows.
            if (this.kind < 2) {
                // The energy bar uses the same 60 px scale; a maxEnergy below 60 makes the
                // divisor zero.
                offset = this.energy / (Sprite.maxEnergy[this.kind] / 60);
                GameCanvas.paintGraphics.setClip(31, 196, offset, 5);
                GameCanvas.paintGraphics.setColor(0, 0, 248);
                GameCanvas.paintGraphics.drawLine(31, 196, 31 + offset, 196);
                GameCanvas.paintGraphics.drawLine(31, 200, 31 + offset, 200);
                GameCanvas.paintGraphics.setColor(48, 128, 248);
                GameCanvas.paintGraphics.drawLine(31, 197, 31 + offset, 197);
                GameCanvas.paintGraphics.drawLine(31, 199, 31 + offset, 199);
                GameCanvas.paintGraphics.setColor(130, 246, 248);
                GameCanvas.paintGraphics.drawLine(31, 198, 31 + offset, 198);
            }
            GameCanvas.paintGraphics.setColor(0);
            GameCanvas.paintGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Outline lines above and below the two left bars, then an 8 px slice of hudImages[0]
            // as the right end cap at x 91.
            GameCanvas.paintGraphics.drawLine(31, 189, 91, 189);
            GameCanvas.paintGraphics.drawLine(31, 201, 91, 201);
            GameCanvas.paintGraphics.setClip(91, 185, 8, 17);
            GameCanvas.paintGraphics.drawImage(Fighter.hudImages[0], 66, 185, 0);
        }
    }

    public void drawAttackRange() {
        GameCanvas.paintGraphics.setColor(255, 0, 0);
        GameCanvas.paintGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Red strip 10 px tall centred on the foot line, as wide as the standing frame, at the x
        // that draw saved.
        GameCanvas.paintGraphics.fillRect(this.drawX, this.targetY - 5, Sprite.getFrameStat(this.kind, 0, 0, 2), 10);
    }

    public static void takeDamage(int damage, int row, int column, Sprite sprite) {
        // The timer only drops while the target is in state 0 and has more than damage left.
        // Anything else sets state 1, e.g. timer 1 with damage 1, or a target already in state 1;
        // the timer is left as it is then.
        if (sprite.timer > damage && sprite.state == 0) {
            sprite.timer -= damage;
        } else {
            sprite.state = 1;
        }
    }

    /**
     * Boxes are given by their corners (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4). All tests are
     * strict, so boxes that only share an edge don't intersect, unlike hitZone.
     */
    public static boolean intersects(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        if (x3 < x2 && y3 < y2 && x4 > x1 && y4 > y1) {
            return true;
        }
        return false;
    }

    /**
     * These kinds attack with spawned things or special timing in think and in move's contact
     * attack.
     */
    public boolean isSpecial() {
        return this.kind == 2 || this.kind == 6 || this.kind == 7;
    }

    public void move(int veloX, int veloY) {
        // One-time trigger: side 0 on map 3 past world x 880 with tile [2][0][47] at 16. Clearing
        // the tile keeps it from firing again; the fighter stops and waitState 1 is set.
        if (this.side == 0 && GameCanvas.mapIndex == 3 && GameScreen.camera + this.posX > 880 && Level.tileMap[2][0][47] == 16) {
            GameScreen.waitState = 1;
            Level.tileMap[2][0][47] = 0;
            veloX = this.velocityX = 0;
            veloY = this.velocityY = 0;
            this.state = 0;
            this.frame = 0;
        }
        try {
            boolean canMoveX = true;
            boolean canMoveY = true;
            // State 4 is the bounce from attack: gravity is added first, then offsets are
            // refreshed for the bounds tests below.
            if (this.state == 4) {
                this.velocityX += this.xAcceleration;
                this.velocityY += this.yAcceleration;
                this.updateOffsets();
                // Landing is a foot below targetY while falling. Each landing cuts initialSpeed by
                // 8 and throws the sprite up at the new speed, so the bounces get smaller.
                if (this.posY + Sprite.getFrameStat(this.kind, this.state, this.frame, 3) + this.offsetY > this.targetY && this.velocityY >= 0 && this.initialSpeed > 0) {
                    this.initialSpeed -= 8;
                    this.velocityY = -this.initialSpeed;
                }
                // x moves only while the right edge is left of 176 for a positive veloX, or posX
                // is positive for a negative one; the step itself is velocityX.
                if (this.posX + this.offsetX + Sprite.getFrameStat(this.kind, this.state, this.frame, 2) < 176 && veloX > 0 || this.posX > 0 && veloX < 0) {
                    this.posX += this.velocityX;
                }
                // The foot is held above y 185; reaching it counts as a landing as well.
                if (this.posY + veloY + Sprite.getFrameStat(this.kind, this.state, this.frame, 3) + this.offsetY < 185) {
                    this.posY += veloY;
                } else {
                    this.initialSpeed -= 8;
                    this.velocityY = -this.initialSpeed;
                }
                // When initialSpeed reaches 0 or below, motion stops and counter counts rest
                // calls.
                if (this.initialSpeed <= 0) {
                    this.velocityX = 0;
                    this.velocityY = 0;
                    this.xAcceleration = 0;
                    this.yAcceleration = 0;
                    ++this.counter;
                }
                // After 12 resting calls the sprite stands again with its feet on targetY. A spent
                // fighter, timer at or below 0, drops thing 27 at its feet, the kind that move
                // collects as energy.
                if (this.counter == 12) {
                    this.counter = 0;
                    this.state = 0;
                    this.posY = this.targetY - Sprite.getFrameStat(this.kind, 0, 0, 3);
                    if (this.timer <= 0) {
                        GameScreen.addThing((byte)27, this.posX, this.posY + Sprite.getFrameStat(this.kind, 0, 0, 3) - Sprite.getFrameStat(27, 0, 0, 3), (byte)0, 0, 0, 0, 0);
                    }
                }
            } else if ((veloX != 0 || veloY != 0) && this.state < 4) {
                this.state = 1;
                this.frame = (byte)(++this.frame % GameCanvas.actionTable[this.kind][this.state].length);
                this.updateOffsets();
                if (veloX != 0 || veloY != 0) {
                    for (int i = 0 ; i < GameScreen.things.length ; ++i) {
                        // Skips empty slots, things in state 5 and things below kind 20. The
                        // exception is a mover of kind 2 or above, which still checks things of
                        // kind 0 and 1.
                        if (GameScreen.things[i] == null || GameScreen.things[i].kind < 20 && (this.kind < 2 || GameScreen.things[i].kind >= 2) || GameScreen.things[i].state == 5) continue;
                        // Feet are tested at the position after the step, with a 10 px band
                        // (offset 5).
                        int zone = hitZone(this.posX + this.offsetX + veloX, this.posY + this.offsetY + veloY, Sprite.getFrameStat(this.kind, this.state, this.frame, 2), Sprite.getFrameStat(this.kind, this.state, this.frame, 3), GameScreen.things[i].posX + GameScreen.things[i].offsetX, GameScreen.things[i].posY + GameScreen.things[i].offsetY, Sprite.getFrameStat(GameScreen.things[i].kind, GameScreen.things[i].state, GameScreen.things[i].frame, 2), Sprite.getFrameStat(GameScreen.things[i].kind, GameScreen.things[i].state, GameScreen.things[i].frame, 3), 5, 1);
                        // canMoveX gates horizontal moves and canMoveY gates vertical moves. Once
                        // either is false, both stay false for the rest of the loop, because every
                        // later path with a false flag ends in a branch that sets them false
                        // again.
                        if (this.kind < 2 || GameScreen.things[i].kind >= 2 || GameScreen.waitState != 0) {
                            if (zone != 3 && canMoveX && canMoveY) {
                                canMoveX = true;
                                canMoveY = true;
                            } else if (zone == 3 && GameScreen.things[i].kind <= 27) {
                                if (this.side == 0) {
                                    if (GameScreen.things[i].kind <= 22) {
                                        this.heal(GameScreen.things[i].damage);
                                        GameScreen.things[i].timer = 0;
                                        GameScreen.things[i].state = 5;
                                    } else if (GameScreen.things[i].kind > 22 && GameScreen.things[i].kind < 27) {
                                        this.addGold(GameScreen.things[i].damage);
                                        GameScreen.things[i].timer = 0;
                                        GameScreen.things[i].state = 5;
                                    } else if (GameScreen.things[i].kind == 27) {
                                        this.restoreEnergy(GameScreen.things[i].damage);
                                        GameScreen.things[i].timer = 0;
                                        GameScreen.things[i].state = 5;
                                    }
                                }
                                if (!canMoveX || !canMoveY) {
                                    canMoveY = false;
                                    canMoveX = false;
                                    continue;
                                }
                                canMoveX = true;
                                canMoveY = true;
                            } else {
                                // Any other full overlap blocks. Side != 0 fighters also sidestep
                                // 5 px: up or down when moving on x, staying in the 104 to 183
                                // foot band, or forward when moving on y.
                                if (zone == 3 && this.side != 0 && veloX != 0) {
                                    if (this.posY + Sprite.getFrameStat(this.kind, this.state, this.frame, 3) - 5 > 104) {
                                        this.posY -= 5;
                                    } else if (this.posY + Sprite.getFrameStat(this.kind, this.state, this.frame, 3) + 5 < 183) {
                                        this.posY += 5;
                                    }
                                } else if (zone == 3 && this.side != 0 && veloY != 0) {
                                    this.posX += this.facing == 1 ? 5 : -5;
                                }
                                canMoveY = false;
                                canMoveX = false;
                            }
                            continue;
                        }
                        // an enemy touching the player starts an attack
                        if (this.isSpecial() && zone == 3) {
                            this.mode = 1;
                            this.state = 2;
                            this.frame = 0;
                            veloX = 0;
                            veloY = 0;
                            if (this.kind == 2) {
                                this.delay = 2;
                                GameScreen.addThing((byte)10, this.posX + this.offsetX, this.posY + this.offsetY + 20, (byte)0, this.facing == 1 ? 10 : -10, 5, this.facing == 1 ? 1 : -1, -5);
                            } else if (this.kind == 6) {
                                this.delay = 2;
                            }
                            if (this.kind == 7) {
                                if (GameCanvas.randomInRange(0, 2) == 0) {
                                    this.delay = 2;
                                    GameScreen.addThing((byte)16, this.posX + this.offsetX, this.posY + this.offsetY, (byte)0, 0, 0, 0, 0);
                                } else {
                                    this.delay = 2;
                                    GameScreen.addThing((byte)15, GameScreen.humans[0].posX, -Sprite.getFrameStat(15, 0, 0, 3), (byte)0, 0, 15, 0, 0);
                                    break;
                                }
                            }
                            continue;
                        }
                        // Any other kind just starts a melee attack and waits 4 think calls.
                        if (zone == 3) {
                            this.mode = 1;
                            this.state = 2;
                            this.frame = 0;
                            veloX = 0;
                            veloY = 0;
                            this.delay = 4;
                        }
                    }
                }
                // Moving right is allowed while the left edge is below 70, or, when
                // GameScreen.idle is false, while the right edge stays on screen. Moving left is
                // allowed while posX > 0, and any move is allowed during waitState.
                if (this.posX + this.offsetX < 70 && veloX > 0 || veloX > 0 && !GameScreen.idle && this.posX + this.offsetX + Sprite.getFrameStat(this.kind, this.state, this.frame, 2) < GameCanvas.screenWidth || this.posX > 0 && veloX < 0 || GameScreen.waitState != 0) {
                    if (canMoveX) {
                        this.posX += veloX;
                    }
                } else {
                    // At a horizontal bound, side != 0 fighters bounce with flip and still step by
                    // the veloX argument, which is 0 when they are bouncing in state 4 or waiting.
                    if (this.side != 0) {
                        if (this.state == 4 || GameScreen.waitState != 0) {
                            veloX = 0;
                        } else {
                            this.flip(GameCanvas.randomInRange(3, 4));
                        }
                        this.posX += veloX;
                    }
                    // Side 0 pushing right while GameScreen.idle sets cameraOffset, and the shift
                    // below moves every side != 0 fighter 5 px left instead.
                    if (veloX > 0 && this.side == 0 && this.state != 4 && GameScreen.idle) {
                        GameScreen.cameraOffset = 5;
                    }
                }
                // The foot line is kept between y 104 and 183. Kinds 12 and 4 move that band up by
                // their margin, e.g. kind 12 keeps the foot between 92 and 171.
                if (this.posY + this.offsetY + veloY + Sprite.getFrameStat(this.kind, this.state, this.frame, 3) > 104 && veloY < 0 || this.posY + this.offsetY + veloY + Sprite.getFrameStat(this.kind, this.state, this.frame, 3) < 183 && veloY > 0 || GameScreen.waitState != 0) {
                    int margin = 0;
                    if (this.kind == 12) {
                        margin = 12;
                    }
                    if (this.kind == 4) {
                        margin = 7;
                    }
                    if (this.kind == 12 || this.kind == 4) {
                        if ((this.posY + this.offsetY + veloY + Sprite.getFrameStat(this.kind, this.state, this.frame, 3) + margin > 104 && veloY < 0 || this.posY + this.offsetY + veloY + Sprite.getFrameStat(this.kind, this.state, this.frame, 3) + margin < 183 && veloY > 0) && canMoveY) {
                            this.posY += veloY;
                        }
                    } else if (canMoveY) {
                        this.posY += veloY;
                    }
                } else if (this.side != 0 && GameScreen.waitState == 0) {
                    this.flip(GameCanvas.randomInRange(1, 2));
                    this.posY += veloY;
                }
            }
            // Applied on every call while cameraOffset is non-zero, whatever the state, including
            // state 4.
            if (GameScreen.cameraOffset != 0 && this.side != 0) {
                this.posX -= GameScreen.cameraOffset;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void think() {
        // State 4 and above are left to move's bounce; think changes nothing then.
        if (this.state < 4) {
            --this.delay;
            if (this.delay <= 0) {
                int choice = GameCanvas.randomInRange(0, 3);
                // randomInRange picks the action. A value outside 0 to 2 matches no case and
                // leaves delay at or below zero, so the next call picks again.
                if (this.mode == 2 && choice == 0) {
                    choice = 1;
                }
                switch (choice) {
                    // Stand still for 10 to 20 think calls.
                    case 0: {
                        this.mode = 1;
                        this.state = 0;
                        this.frame = 0;
                        this.velocityX = 0;
                        this.velocityY = 0;
                        this.delay = GameCanvas.randomInRange(10, 20);
                        break;
                    }
                    // Attack in place. Kind 2 launches thing 10 in its facing direction. Kind 7
                    // either drops thing 16 at itself or thing 15 from above humans[0]. Kind 6
                    // only waits. Special kinds wait 2 calls, others 4.
                    case 1: {
                        this.mode = 1;
                        this.state = 2;
                        this.frame = 0;
                        this.velocityX = 0;
                        this.velocityY = 0;
                        if (this.isSpecial()) {
                            if (this.kind == 2) {
                                this.delay = 2;
                                GameScreen.addThing((byte)10, this.posX + this.offsetX, this.posY + this.offsetY + 20, (byte)0, this.facing == 1 ? 10 : -10, 5, this.facing == 1 ? 1 : -1, -5);
                            } else if (this.kind == 6) {
                                this.delay = 2;
                            }
                            if (this.kind == 7) {
                                if (GameCanvas.randomInRange(0, 2) == 0) {
                                    this.delay = 2;
                                    GameScreen.addThing((byte)16, this.posX + this.offsetX, this.posY + this.offsetY, (byte)0, 0, 0, 0, 0);
                                } else {
                                    this.delay = 2;
                                    GameScreen.addThing((byte)15, GameScreen.humans[0].posX, -Sprite.getFrameStat(15, 0, 0, 3), (byte)0, 0, 15, 0, 0);
                                }
                            }
                        } else {
                            this.delay = 4;
                        }
                        break;
                    }
                    // Walk at baseSpeeds[kind]. getSideX and getSideY split the field into halves
                    // at x 88 and foot y 149.
                    case 2: {
                        int speed = Sprite.baseSpeeds[this.kind];
                        int side1 = this.getSideX(this);
                        int side2 = this.getSideY(this);
                        int sideX2 = this.getSideX(GameScreen.humans[0]);
                        int sideY2 = this.getSideY(GameScreen.humans[0]);
                        // Mode 1 heads toward humans[0]'s foot line. Otherwise the fighter moves
                        // away when in a different half, or toward the other half when in the same
                        // one: e.g. both in half 1 gives +speed, toward half 2.
                        if (this.mode == 1) {
                            this.velocityY = (byte)(GameScreen.humans[0].posY + Sprite.getFrameStat(GameScreen.humans[0].kind, 0, 0, 3) - this.posY - Sprite.getFrameStat(this.kind, 0, 0, 3) < 0 ? -speed : speed);
                        } else if (side2 != sideY2) {
                            this.velocityY = (byte)(GameScreen.humans[0].posY + Sprite.getFrameStat(GameScreen.humans[0].kind, 0, 0, 3) - this.posY - Sprite.getFrameStat(this.kind, 0, 0, 3) < 0 ? speed : -speed);
                        } else if (side2 == 1) {
                            this.velocityY = speed;
                        } else {
                            this.velocityY = -speed;
                        }
                        // Kinds 2 and 7, and mode 2, use the same keep-away rule on x; all others
                        // chase humans[0] on x.
                        if (this.kind != 2 && this.kind != 7 && this.mode != 2) {
                            this.velocityX = (byte)(GameScreen.humans[0].posX - this.posX < 0 ? -speed : speed);
                        } else if (side1 != sideX2) {
                            this.velocityX = (byte)(GameScreen.humans[0].posX - this.posX < 0 ? speed : -speed);
                        } else if (side1 == 1) {
                            this.velocityX = speed;
                        } else {
                            this.velocityX = -speed;
                        }
                        this.state = 1;
                        this.frame = 0;
                        this.delay = GameCanvas.randomInRange(10, 20);
                    }
                }
            }
            // In mode 2 an attacker faces by the sign of velocityX, and zero counts as facing 2.
            // Otherwise the fighter turns toward humans[0].
            if (this.mode == 2 && this.state == 2) {
                if (this.velocityX > 0) {
                    this.facing = 1;
                } else {
                    this.facing = 2;
                }
            } else if (GameScreen.humans[0].posX - this.posX >= 0) {
                this.facing = 1;
            } else {
                this.facing = 2;
            }
        }
    }

    public void draw() {
        // Kinds 0 and 1 reload their sheets when facing changed since the last load (type 1,
        // standing and action) or a new non-zero state began (type 2).
        if (this.kind < 2) {
            if (GameScreen.playerFacing != this.facing) {
                this.loadImage(1);
            } else if (this.state != 0 && GameScreen.playerAnim != this.state) {
                this.loadImage(2);
            }
        }
        try {
            if (this.side == 0 && this.kind == 0) {
                // Energy is drained one per draw for side-0 kind 0 only. Running out after
                // GameCanvas.ready shows cartoon 1 and switches to kind 1, which this check never
                // drains.
                if (this.energy <= 0 && this.state < 4 && GameCanvas.ready) {
                    GameCanvas.loadCartoon(1);
                    this.kind = 1;
                    this.reloadImage();
                } else if (this.state < 4) {
                    --this.energy;
                }
            }
            this.updateOffsets();
            if (this.state < 4) {
                // drawX and targetY record x and the foot line for this frame. move uses
                // targetY as the ground for bounces, and drawAttackRange uses both for its strip.
                // They are only updated below state 4, so a knocked-down fighter lands on the line
                // it last stood on.
                this.drawX = this.posX + this.offsetX;
                this.targetY = this.posY + Sprite.getFrameStat(this.kind, this.state, this.frame, 3) + this.offsetY;
                if (this.kind == 6) {
                    this.targetY += 12;
                }
            }
            if (this.facing == 1) {
                if (this.state <= 2) {
                    // The sheet may have been cleared, e.g. by loadImage for the other of kinds 0
                    // and 1, so it is reloaded before drawing.
                    if (GameCanvas.manFrames[this.kind] == null) {
                        GameCanvas.loadManImage(this.kind);
                    }
                    // Standing kinds 0 and 1 draw from standImage; every other action draws from
                    // the kind's sheet.
                    if (this.kind < 2 && this.state == 0) {
                        GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.standImage, this.posX + this.offsetX, this.posY + this.offsetY, GameCanvas.actionTable[this.kind][this.state][this.frame][0], this.facing);
                    } else {
                        GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.manFrames[this.kind], this.posX + this.offsetX, this.posY + this.offsetY, GameCanvas.actionTable[this.kind][this.state][this.frame][0], this.facing);
                    }
                } else if (this.kind < 2) {
                    GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.manFrames[this.kind], this.posX + this.offsetX, this.posY + this.offsetY, GameCanvas.actionTable[this.kind][this.state][this.frame][0], this.facing);
                    if (this.state == 3) {
                        this.state = 0;
                        this.frame = 0;
                    }
                } else if (this.kind != 7) {
                    // Frame 1 of the hurt pose comes from the sheet. Frame 0 and the state-4 pose
                    // come from single images, "/man0" + kind + "1.png" and "2.png", loaded on
                    // first use. Anchor 20 is TOP | LEFT.
                    if (this.state == 3 && this.frame == 1) {
                        GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.manFrames[this.kind], this.posX + this.offsetX, this.posY + this.offsetY, GameCanvas.actionTable[this.kind][this.state][this.frame][0], this.facing);
                        if (!this.looping) {
                            this.state = 0;
                            this.frame = 0;
                        } else {
                            this.frame = 0;
                        }
                    } else {
                        if (this.state == 3) {
                            if (GameCanvas.hurtImages[this.kind] == null) {
                                GameCanvas.hurtImages[this.kind] = Image.createImage("/man0" + this.kind + "1.png");
                            }
                            GameCanvas.paintGraphics.setClip(0, 0, 176, 220);
                            GameCanvas.paintGraphics.drawImage(GameCanvas.hurtImages[this.kind], this.posX + this.offsetX, this.posY + this.offsetY, 20);
                        } else if (this.state == 4) {
                            if (GameCanvas.downImages[this.kind] == null) {
                                GameCanvas.downImages[this.kind] = Image.createImage("/man0" + this.kind + "2.png");
                            }
                            GameCanvas.paintGraphics.setClip(0, 0, 176, 220);
                            GameCanvas.paintGraphics.drawImage(GameCanvas.downImages[this.kind], this.posX + this.offsetX, this.posY + this.offsetY, 20);
                        }
                        if (this.state == 3) {
                            if (!this.looping) {
                                this.state = 0;
                                this.frame = 0;
                            } else {
                                this.frame = 1;
                            }
                        }
                    }
                } else if (this.state < 5) {
                    this.state = 3;
                    this.velocityX = 10;
                    this.velocityY = 10;
                    this.frame = 0;
                }
            } else if (this.state <= 2) {
                // Kinds 0 and 1 facing 2 are drawn offset right by the standing width, and
                // drawFrame gets facing 2; other kinds use the inherited drawFrame.
                if (this.kind < 2) {
                    int width = Sprite.getFrameStat(this.kind, 0, 0, 2);
                    if (this.state == 0) {
                        GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.standImage, this.posX + this.offsetX + width, this.posY + this.offsetY, GameCanvas.actionTable[this.kind][this.state][this.frame][0], this.facing);
                    } else {
                        GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.manFrames[this.kind], this.posX + this.offsetX + width, this.posY + this.offsetY, GameCanvas.actionTable[this.kind][this.state][this.frame][0], this.facing);
                    }
                } else {
                    this.drawFrame(GameCanvas.manFrames[this.kind], this.kind);
                }
            } else if (this.kind < 2) {
                int width = Sprite.getFrameStat(this.kind, 0, 0, 2);
                GameCanvas.drawFrame(GameCanvas.paintGraphics, GameCanvas.manFrames[this.kind], this.posX + this.offsetX + width, this.posY + this.offsetY, GameCanvas.actionTable[this.kind][this.state][this.frame][0], this.facing);
                if (this.state == 3) {
                    this.state = 0;
                    this.frame = 0;
                }
            } else if (this.kind != 7) {
                if (this.state == 3 && this.frame == 1) {
                    this.drawFrame(GameCanvas.manFrames[this.kind], this.kind);
                    if (!this.looping) {
                        this.state = 0;
                        this.frame = 0;
                    } else {
                        this.frame = 0;
                    }
                } else {
                    if (this.state == 3) {
                        if (GameCanvas.hurtImages[this.kind] == null) {
                            GameCanvas.hurtImages[this.kind] = Image.createImage("/man0" + this.kind + "1.png");
                        }
                        // drawCachedFrame gets index 1 for the hurt image and 2 for the down
                        // image, matching the file suffixes.
                        this.drawCachedFrame(GameCanvas.hurtImages[this.kind], this.kind, 1);
                    } else if (this.state == 4) {
                        if (GameCanvas.downImages[this.kind] == null) {
                            GameCanvas.downImages[this.kind] = Image.createImage("/man0" + this.kind + "2.png");
                        }
                        this.drawCachedFrame(GameCanvas.downImages[this.kind], this.kind, 2);
                    }
                    if (this.state == 3) {
                        if (!this.looping) {
                            this.state = 0;
                            this.frame = 0;
                        } else {
                            this.frame = 1;
                        }
                    }
                }
            } else if (this.state < 5) {
                this.state = 3;
                this.velocityX = 10;
                this.velocityY = 10;
                this.frame = 0;
            }
            this.looping = false;
            // Kind 6 draws an extra image from manFrames[32] under its feet, 12 px lower to match
            // targetY. On frame 1 of an attack it launches thing 11 from its front edge and
            // returns to state 0, so each attack fires once.
            if (this.kind == 6) {
                int x0 = this.facing == 1 ? this.posX + this.offsetX + 25 : this.posX + this.offsetX + Sprite.getFrameStat(this.kind, 0, 0, 2) - 50;
                if (this.state < 4) {
                    GameCanvas.loadManImage(321);
                    GameCanvas.paintGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.paintGraphics.drawImage(GameCanvas.manFrames[32], x0, this.posY + this.offsetY + Sprite.getFrameStat(this.kind, this.state, this.frame, 3) + 12, 20);
                }
                if (this.state == 2 && this.frame == 1) {
                    int x = this.facing == 1 ? this.posX + this.offsetX + Sprite.getFrameStat(this.kind, this.state, this.frame, 2) : this.posX + this.offsetX + Sprite.getFrameStat(this.kind, 0, 0, 2) - Sprite.getFrameStat(this.kind, this.state, this.frame, 2);
                    GameScreen.addThing((byte)11, x, this.posY + this.offsetY + 66, (byte)0, this.facing, 0, 0, 0);
                    this.state = 0;
                }
            }
            // Before GameCanvas.ready, the cartoon is centred over humans[0]: x subtracts half of
            // cartoonData[0][1] minus the frame's infoTable value 2, e.g. 40 and 20 give posX -
            // 10.
            if (!GameCanvas.ready && (this.kind == 0 || this.kind == 1)) {
                GameCanvas.drawCartoon(GameScreen.humans[0].posX - (GameCanvas.cartoonData[0][1] - GameCanvas.infoTable[GameCanvas.actionTable[GameScreen.humans[0].kind][GameScreen.humans[0].state][GameScreen.humans[0].frame][0]][2]) / 2, GameScreen.humans[0].posY + GameCanvas.infoTable[GameCanvas.actionTable[GameScreen.humans[0].kind][GameScreen.humans[0].state][GameScreen.humans[0].frame][0]][3] - GameCanvas.cartoonData[0][2]);
            }
            // Only the standing animation advances here; walking frames step in move and attack
            // frames in attack.
            if (this.state == 0) {
                this.frame = (byte)((this.frame + 1) % GameCanvas.actionTable[this.kind][this.state].length);
            }
            // During waitState 1, the active human's frame moves on once for each fighter of its
            // side drawn, so several such fighters step it several times per round.
            if (GameScreen.waitState == 1 && GameScreen.activeHuman >= 0 && this.side == GameScreen.humans[GameScreen.activeHuman].side) {
                ++GameScreen.humans[GameScreen.activeHuman].frame;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 2 when the right edge is past x 88, else 1; think compares these halves to steer.
     */
    public int getSideX(Sprite sprite) {
        if (sprite.posX + sprite.offsetX + Sprite.getFrameStat(sprite.kind, sprite.state, sprite.frame, 2) > 88) {
            return 2;
        }
        return 1;
    }

    /**
     * 2 when the foot line is below y 149, else 1.
     */
    public int getSideY(Sprite sprite) {
        if (sprite.posY + sprite.offsetY + Sprite.getFrameStat(sprite.kind, sprite.state, sprite.frame, 3) > 149) {
            return 2;
        }
        return 1;
    }
}

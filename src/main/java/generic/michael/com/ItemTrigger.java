/*
 * A map tile trigger that checks every fighter in GameScreen.humans against its tile on each call.
 * On a touch it stores the fighter's index and exposes kind through scriptPos. Kinds 2 and 3
 * freeze the fighter during a tick window; other kinds run the init script for side 0 fighters and
 * use up remaining.
 */
package generic.michael.com;

public class ItemTrigger {

    int column;
    int row;
    int remaining;
    int kind;
    /**
     * Static, so it is shared by all triggers and holds the last touching fighter.
     */
    static int index;

    public ItemTrigger(int row, int column, int num, int kind) {
        this.row = row;
        this.column = column;
        this.remaining = num;
        this.kind = kind;
    }

    public void checkCollisions() {
        for (int i = 0; i < GameScreen.humans.length; i++) {
            Fighter h = GameScreen.humans[i];
            // Fighters with state 4 or above are skipped.
            if (h != null && h.state < 4 && Fighter.intersects(h.posX + h.offsetX + ((h.facing == 1) ? 0 : 10), h.posY + h.offsetY + Sprite.getFrameStat(h.kind, h.state, h.frame, 3) - 5, h.posX + h.offsetX + Sprite.getFrameStat(h.kind, 0, 0, 2) - 10 + ((h.facing == 1) ? 0 : 10), h.posY + h.offsetY + Sprite.getFrameStat(h.kind, h.state, h.frame, 3), column * Level.tileWidth - GameScreen.camera, row * Level.tileHeight, column * Level.tileWidth - GameScreen.camera + Level.tileWidth, row * Level.tileHeight + Level.tileHeight)) {
                // touched
                index = i;
                GameScreen.scriptPos = kind; 
                
                if (kind != 3 && kind != 2 && h.side == 0){
                        GameScreen.runScript(GameScreen.initScripts, 0);
                    } else if ((kind == 3 || kind == 2) && GameCanvas.tickCounter % 25 >= 20 && GameCanvas.tickCounter % 25 < 25 
                                            && ((GameScreen.humans[index].kind < 2 && GameCanvas.ready) || GameScreen.humans[index].kind >= 2)) {
                    // The tick test passes 5 of every 25 ticks; fighters with kind below 2 also
                    // need GameCanvas.ready.
                    GameScreen.humans[index].state = 3;
                    GameScreen.humans[index].velocityX = 0;
                    GameScreen.humans[index].velocityY = 0;
                    GameScreen.humans[index].frame = 0;
                    GameScreen.humans[index].timer -= 2;
                    GameScreen.cameraOffset = 0;
                }
                
                if (kind != 3 && kind != 2) {
                // Counts down once per touching fighter per call.
                remaining--;
                }
            }
        }
        GameScreen.scriptPos = 0;
    }
}

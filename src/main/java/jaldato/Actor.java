/*
 * Defines one pooled actor that moves along one of three lanes, can shoot at the player and can
 * die. spawn sets its health by kind, its size and speed by lane and kind, and a start position
 * just off one edge of the lane's map layer. While active, update runs one tick and paint draws it
 * with sprites shared from GameWorld. Health at or below zero leads to die, then explode, which
 * deactivates the actor or leaves debris in state 'b' until its timer runs down. Shooting, scoring
 * and the HUD go through the static PlayerController fields and world.drawHud.
 */
package jaldato;

public class Actor
{

    /**
     * Used for drawHud after score or lives change and for randomInt in explode.
     */
    GameWorld world;
    /**
     * Set by kind in spawn; update calls die once it reaches zero or below, and for kind 'w' it
     * also selects the gait.
     */
    int health;
    int x;
    int y;
    /**
     * Sprite frame, and also the dying-animation counter: die sets it to -1, so the first dying
     * tick raises it to 0 and plays the death sound.
     */
    int frame;
    /**
     * Only the sign matters for the start edge; update multiplies it by speed, and 'c'/'s' choose
     * frame 0 only when it equals exactly 1.
     */
    int direction;
    /**
     * 'w' moves, 'd' plays the dying animation, 'b' is debris left on the lane after explode.
     */
    char state;
    boolean active;
    /**
     * Index 0-2 into mapLayers, scrollOffsets and the per-lane sprite arrays.
     */
    int lane;
    char kind;
    /**
     * Shot countdown for shooting kinds, and the debris lifetime (starting at 30) in state 'b'.
     */
    int timer;
    /**
     * Only width and height are used; x and y hold the position, and the origin stays at 0,0.
     */
    Rect bounds;
    int speed;
    int debrisFrame;
    int sinkSteps;

    /**
     * The actor starts inactive with zero-size bounds; spawn must run before update or paint,
     * because sizes and speed come from it.
     */
    public Actor(GameWorld world)
    {
        this.world = world;
        active = false;
        bounds = new Rect(0, 0, 0, 0);
    }

    /**
     * The y argument is the lane's baseline: the actor's top is set to y minus its height, so its
     * bottom sits on that line.
     */
    public void spawn(int y, int direction, char state, int lane, char kind)
    {
        sinkSteps = 0;
        timer = 0;
        this.direction = direction;
        this.state = state;
        this.lane = lane;
        this.kind = kind;
        frame = 0;
        // Kinds 'c' and 's' face right with frame 0 only when direction is exactly 1, and use
        // frame 1 otherwise.
        switch(kind)
        {
        case 'c':
            health = 4;
            if(direction == 1)
            {
                frame = 0;
            }
            else
            {
                frame = 1;
            }
            break;

        case 'g':
            health = 3;
            break;

        case 'h':
            health = 2;
            break;

        case 'i':
            health = 1;
            break;

        case 'm':
            health = 1;
            break;

        case 's':
            health = 4;
            if(direction == 1)
            {
                frame = 0;
            }
            else
            {
                frame = 1;
            }
            break;

        case 'w':
            health = 2;
            break;

        default:
            break;
        }

        // Size and speed grow with the lane index; for example kind 'c' is 54x49 at speed 3 in
        // lane 0 and 72x65 at speed 4 in lane 1.
        switch(lane)
        {
        case 0:
            if(kind == 'g')
            {
                bounds.setBounds(0, 0, 56, 18);
                speed = 4;
            }
            if(kind == 'c')
            {
                bounds.setBounds(0, 0, 54, 49);
                speed = 3;
            }
            if(kind == 'm')
            {
                bounds.setBounds(0, 0, 24, 32);
                speed = 2;
            }
            if(kind == 'i')
            {
                bounds.setBounds(0, 0, 27, 38);
                speed = 2;
            }
            if(kind == 'h')
            {
                bounds.setBounds(0, 0, 34, 33);
                speed = 3;
            }
            break;

        case 1:
            if(kind == 'g')
            {
                bounds.setBounds(0, 0, 74, 24);
                speed = 5;
            }
            if(kind == 'c')
            {
                bounds.setBounds(0, 0, 72, 65);
                speed = 4;
            }
            if(kind == 'm')
            {
                bounds.setBounds(0, 0, 36, 49);
                speed = 3;
            }
            if(kind == 'i')
            {
                bounds.setBounds(0, 0, 36, 51);
                speed = 3;
            }
            if(kind == 'h')
            {
                bounds.setBounds(0, 0, 51, 50);
                speed = 4;
            }
            if(kind == 's')
            {
                bounds.setBounds(0, 0, 88, 36);
                speed = 2;
            }
            break;

        case 2:
            if(kind == 'w')
            {
                bounds.setBounds(0, 0, 48, 68);
                speed = 2;
            }
            if(kind == 'm')
            {
                bounds.setBounds(0, 0, 48, 65);
                speed = 4;
            }
            if(kind == 'i')
            {
                bounds.setBounds(0, 0, 48, 68);
                speed = 4;
            }
            if(kind == 'h')
            {
                bounds.setBounds(0, 0, 68, 66);
                speed = 5;
            }
            if(kind == 's')
            {
                bounds.setBounds(0, 0, 117, 48);
                speed = 3;
            }
            break;
        }
        this.y = y - bounds.height;
        // Canoes sit higher than the baseline; for example baseline 200 in lane 2 gives 200 - 48 -
        // 26 = 126.
        if(kind == 's')
        {
            switch(lane)
            {
            case 1:
                this.y -= 20;
                break;

            case 2:
                this.y -= 26;
                break;

            default:
                break;
            }
        }
        // A negative direction starts at the layer's right edge; otherwise x = -width puts its
        // right edge at 0.
        if(direction < 0)
        {
            x = GameWorld.mapLayers[this.lane].getWidth();
        }
        else
        {
            x = -bounds.width;
        }
    }

    public void activate()
    {
        active = true;
    }

    public void deactivate()
    {
        active = false;
    }

    /**
     * One game tick; the health check comes first so an actor killed since the last tick starts
     * dying on this one.
     */
    public void update()
    {
        // A zero or negative health pushes any live actor into the dying state.
        if(health <= 0 && state != 'b' && state != 'd')
        {
            die();
        }
        // The debris timer starts at 30 in explode, so it deactivates on the 26th tick, when the
        // timer falls to 4.
        if(state == 'b')
        {
            timer--;
            if(timer < 5)
            {
                deactivate();
            }
        }
        switch(kind)
        {
        case 'c':
            if(state == 'w')
            {
                x += direction * speed;
                // Removed once fully past either edge with a 5 px margin; for example width 54
                // leaves at x < -59.
                if(x < -bounds.width - 5 || x > GameWorld.mapLayers[lane].getWidth() + 5)
                {
                    deactivate();
                }
            }
            if(state == 'd')
            {
                frame++;
                if(frame == 0)
                {
                    GameWorld.midlet.playSound(4);
                }
                // Deeper lanes animate longer: lane 0 explodes when frame reaches 3 (4th dying
                // tick), lane 2 when it reaches 7 (8th).
                if(frame > 2 + lane * 2)
                {
                    explode();
                    PlayerController.score += 25;
                    world.drawHud();
                }
            }
            break;

        case 'g':
            if(state == 'w')
            {
                x += direction * speed;
                if(x < -bounds.width - 5 || x > GameWorld.mapLayers[lane].getWidth() + 5)
                {
                    deactivate();
                }
            }
            if(state == 'd')
            {
                frame++;
                if(frame == 0)
                {
                    GameWorld.midlet.playSound(4);
                }
                if(frame > 2 + lane * 2)
                {
                    explode();
                    PlayerController.score += 35;
                    world.drawHud();
                }
            }
            break;

        case 'h':
            // Riders and canoes take aim when the player is within 12 + 2*lane px (16 in lane 2).
            // The countdown is 4 - Difficulty.difficulty; at level 1 it starts at 3. The shot resolves
            // when the timer reaches 1, and paint draws the firing frame on that same tick.
            if(Math.abs(distanceToPlayer()) < 12 + 2 * lane && timer == 0 && state != 'd')
            {
                timer = 4 - Difficulty.difficulty;
            }
            if(timer > 0)
            {
                timer--;
                if(timer == 1)
                {
                    GameWorld.midlet.playSound(0);
                    // Range is measured again when the shot resolves, so a player who left range
                    // during the countdown keeps the life; isPassable must also report a clear map
                    // cell.
                    if(Math.abs(distanceToPlayer()) < 12 + 2 * lane && isPassable(lane))
                    {
                        PlayerController.lives--;
                        world.drawHud();
                    }
                }
            }
            if(state == 'w')
            {
                x += direction * speed;
                // Moving right cycles frames 0-3; moving left counts down through 8-5 and wraps
                // from 4 back to 8, so the first left step from 0 lands on 8.
                frame += direction;
                if(direction > 0)
                {
                    if(frame < 0)
                    {
                        frame = 0;
                    }
                    if(frame > 3)
                    {
                        frame = 0;
                    }
                }
                if(direction < 0)
                {
                    if(frame < 5)
                    {
                        frame = 8;
                    }
                    if(frame > 8)
                    {
                        frame = 5;
                    }
                }
            }
            // For kind 'h' this edge check runs in every state, not just while moving.
            if(x < -bounds.width - 5 || x > GameWorld.mapLayers[lane].getWidth() + 5)
            {
                deactivate();
            }
            if(state == 'd')
            {
                frame++;
                if(frame == 0)
                {
                    GameWorld.midlet.playSound(5);
                }
                // Frame goes -1, 0, 1, ... so the explosion comes on the 6th dying tick.
                if(frame > 4)
                {
                    explode();
                    PlayerController.score += 10;
                    world.drawHud();
                }
            }
            break;

        case 'i':
            // The trigger range is a flat 10 px, but the hit check on resolve allows 10 + 2*lane,
            // so lane 2 hits up to 13 px away.
            if(Math.abs(distanceToPlayer()) < 10 && timer == 0 && state != 'd')
            {
                timer = GameWorld.baseDelay;
            }
            if(timer > 0)
            {
                // While the countdown runs the actor holds frame 0 and, since movement needs timer
                // == 0, stands still.
                frame = 0;
                timer--;
                if(timer == 1)
                {
                    GameWorld.midlet.playSound(1);
                    if(Math.abs(distanceToPlayer()) < 10 + 2 * lane && isPassable(lane))
                    {
                        PlayerController.lives--;
                        world.drawHud();
                    }
                }
            }
            if(state == 'w' && timer == 0)
            {
                x += direction * speed;
                // Right-moving frames cycle 6-11; left-moving frames count down 17 to 12 and wrap
                // back to 17.
                frame += direction;
                if(direction > 0)
                {
                    if(frame < 6)
                    {
                        frame = 6;
                    }
                    if(frame > 11)
                    {
                        frame = 6;
                    }
                }
                if(direction < 0)
                {
                    if(frame < 12)
                    {
                        frame = 17;
                    }
                    if(frame > 17)
                    {
                        frame = 17;
                    }
                }
            }
            if(x < -bounds.width - 5 || x > GameWorld.mapLayers[lane].getWidth() + 5)
            {
                deactivate();
            }
            if(state == 'd')
            {
                frame++;
                if(frame == 0)
                {
                    GameWorld.midlet.playSound(3);
                }
                if(frame > 4)
                {
                    explode();
                    PlayerController.score += 5;
                    world.drawHud();
                }
            }
            break;

        case 'm':
            // Same aiming rules as kind 'i', but here the edge check below runs only while moving.
            if(Math.abs(distanceToPlayer()) < 10 && timer == 0 && state != 'd')
            {
                timer = GameWorld.baseDelay;
            }
            if(timer > 0)
            {
                frame = 0;
                timer--;
                if(timer == 1)
                {
                    GameWorld.midlet.playSound(0);
                    if(Math.abs(distanceToPlayer()) < 10 + 2 * lane && isPassable(lane))
                    {
                        PlayerController.lives--;
                        world.drawHud();
                    }
                }
            }
            if(state == 'w' && timer == 0)
            {
                x += direction * speed;
                frame += direction;
                if(direction > 0)
                {
                    if(frame < 6)
                    {
                        frame = 6;
                    }
                    if(frame > 11)
                    {
                        frame = 6;
                    }
                }
                if(direction < 0)
                {
                    if(frame < 12)
                    {
                        frame = 17;
                    }
                    if(frame > 17)
                    {
                        frame = 17;
                    }
                }
                if(x < -bounds.width - 5 || x > GameWorld.mapLayers[lane].getWidth() + 5)
                {
                    deactivate();
                }
            }
            if(state == 'd')
            {
                frame++;
                if(frame == 0)
                {
                    GameWorld.midlet.playSound(3);
                }
                if(frame > 4)
                {
                    explode();
                    PlayerController.score += 5;
                    world.drawHud();
                }
            }
            break;

        case 's':
            if(Math.abs(distanceToPlayer()) < 12 + 2 * lane && timer == 0 && state != 'd')
            {
                timer = 4 - Difficulty.difficulty;
            }
            if(timer > 0)
            {
                timer--;
                if(timer == 1)
                {
                    GameWorld.midlet.playSound(1);
                    if(Math.abs(distanceToPlayer()) < 12 + 2 * lane && isPassable(lane))
                    {
                        PlayerController.lives--;
                        world.drawHud();
                    }
                }
            }
            // In state 'd' the dying branch below sets speed to 0, so a sinking canoe drifts no
            // further.
            if(state == 'w')
            {
                x += direction * speed;
            }
            if(x < -bounds.width - 5 || x > GameWorld.mapLayers[lane].getWidth() + 5)
            {
                deactivate();
            }
            // A sinking canoe does not use frame for timing. sinkSteps counts the dying updates, and
            // each one drops it 2 px. It explodes once sinkSteps exceeds half its height. Example: lane
            // 1, height 36, explodes on the 19th update.
            if(state == 'd')
            {
                // sinkSteps is reset only by spawn, so this sound plays once per life.
                if(sinkSteps == 0)
                {
                    GameWorld.midlet.playSound(4);
                }
                if(direction > 0)
                {
                    frame = 0;
                }
                else
                {
                    frame = 1;
                }
                speed = 0;
                y += 2;
                sinkSteps++;
                if(sinkSteps > bounds.height / 2)
                {
                    explode();
                    PlayerController.score += 15;
                    world.drawHud();
                }
            }
            break;

        case 'w':
            if(state == 'w')
            {
                // health selects the gait: 2 walks on frames 0-1, 1 moves at double speed on
                // frames 2-3.
                if(health == 2)
                {
                    frame++;
                    x += direction * speed;
                    if(frame > 1)
                    {
                        frame = 0;
                    }
                }
                if(health == 1)
                {
                    frame++;
                    x += direction * speed * 2;
                    if(frame > 3)
                    {
                        frame = 2;
                    }
                }
                if(x < -bounds.width - 5 || x > GameWorld.mapLayers[lane].getWidth() + 5)
                {
                    deactivate();
                }
            }
            // Frame is forced up to at least 3 first, so -1 becomes 4 on the first dying tick; at
            // the 5th tick it passes 7, lives drop to 0 and the actor leaves without explode, so
            // no score or kill.
            if(state == 'd')
            {
                if(frame < 3)
                {
                    frame = 3;
                }
                frame++;
                if(frame > 7)
                {
                    PlayerController.lives = 0;
                    world.drawHud();
                    deactivate();
                }
            }
            break;
        }
    }

    /**
     * Screen x is always x plus the lane's scroll offset; debris replaces every kind's drawing.
     */
    public void paint()
    {
        if(state == 'b')
        {
            GameWorld.debrisSprite.setFrame(debrisFrame);
            GameWorld.debrisSprite.setPosition(x + GameWorld.scrollOffsets[lane], y);
            GameWorld.debrisSprite.paint(GameWorld.screen.graphics);
        }
        else
        {
            switch(kind)
            {
            case 'c':
                if(state == 'w')
                {
                    GameWorld.carrierSprites[lane].setPosition(x + GameWorld.scrollOffsets[lane], y);
                    GameWorld.carrierSprites[lane].setFrame(frame);
                    GameWorld.carrierSprites[lane].paint(GameWorld.screen.graphics);
                }
                if(state == 'd')
                {
                    GameWorld.explosionSprite.setFrame(frame);
                    // The offsets center a 96 px wide frame on the actor and align bottoms, as if
                    // explosion frames are 96x96; for width 54 and height 49 the image starts 21
                    // px left and 47 px up.
                    GameWorld.explosionSprite.setPosition(x + GameWorld.scrollOffsets[lane] - (96 - bounds.width) / 2, y - (96 - bounds.height));
                    GameWorld.explosionSprite.paint(GameWorld.screen.graphics);
                }
                break;

            case 'g':
                if(state == 'w')
                {
                    GameWorld.wagonSprites[lane].setPosition(x + GameWorld.scrollOffsets[lane], y);
                    GameWorld.wagonSprites[lane].setFrame(frame);
                    GameWorld.wagonSprites[lane].paint(GameWorld.screen.graphics);
                }
                if(state == 'd')
                {
                    GameWorld.explosionSprite.setFrame(frame);
                    GameWorld.explosionSprite.setPosition(x + GameWorld.scrollOffsets[lane] - (96 - bounds.width) / 2, y - (96 - bounds.height));
                    GameWorld.explosionSprite.paint(GameWorld.screen.graphics);
                }
                break;

            case 'h':
                if(state == 'w')
                {
                    GameWorld.riderSprites[lane].setPosition(x + GameWorld.scrollOffsets[lane], y);
                    GameWorld.riderSprites[lane].setFrame(frame);
                    GameWorld.riderSprites[lane].paint(GameWorld.screen.graphics);
                    // timer == 1 is the tick the shot resolved, so the firing frame (4 right, 9
                    // left) is drawn over the moving frame.
                    if(timer == 1)
                    {
                        if(direction > 0)
                        {
                            GameWorld.riderSprites[lane].setFrame(4);
                        }
                        else
                        {
                            GameWorld.riderSprites[lane].setFrame(9);
                        }
                        GameWorld.riderSprites[lane].paint(GameWorld.screen.graphics);
                    }
                }
                if(state == 'd')
                {
                    // Raises the fall sprite by a lane-scaled amount; the cowboy sprite is then
                    // drawn on top using the dying counter as its frame.
                    int lift = 0;
                    if(lane == 0)
                    {
                        lift = 9;
                    }
                    if(lane == 1)
                    {
                        lift = 12;
                    }
                    if(lane == 2)
                    {
                        lift = 17;
                    }
                    GameWorld.fallSprites[lane].setPosition(x + GameWorld.scrollOffsets[lane], y - lift);
                    if(direction < 0)
                    {
                        GameWorld.fallSprites[lane].setFrame(1);
                    }
                    else
                    {
                        GameWorld.fallSprites[lane].setFrame(0);
                    }
                    GameWorld.fallSprites[lane].paint(GameWorld.screen.graphics);
                    GameWorld.cowboySprites[lane].setPosition(x + GameWorld.scrollOffsets[lane], y);
                    GameWorld.cowboySprites[lane].setFrame(frame);
                    GameWorld.cowboySprites[lane].paint(GameWorld.screen.graphics);
                }
                break;

            case 'i':
                GameWorld.indianSprites[lane].setPosition(x + GameWorld.scrollOffsets[lane], y);
                GameWorld.indianSprites[lane].setFrame(frame);
                GameWorld.indianSprites[lane].paint(GameWorld.screen.graphics);
                if(timer == 1)
                {
                    GameWorld.indianSprites[lane].setFrame(5);
                    GameWorld.indianSprites[lane].paint(GameWorld.screen.graphics);
                }
                break;

            case 'm':
                GameWorld.cowboySprites[lane].setPosition(x + GameWorld.scrollOffsets[lane], y);
                GameWorld.cowboySprites[lane].setFrame(frame);
                GameWorld.cowboySprites[lane].paint(GameWorld.screen.graphics);
                if(timer == 1)
                {
                    GameWorld.cowboySprites[lane].setFrame(5);
                    GameWorld.cowboySprites[lane].paint(GameWorld.screen.graphics);
                }
                break;

            case 's':
                // canoeSprites is indexed lane - 1, so a canoe in lane 0 is not drawn.
                if(lane > 0)
                {
                    GameWorld.canoeSprites[lane - 1].setPosition(x + GameWorld.scrollOffsets[lane], y);
                    GameWorld.canoeSprites[lane - 1].setFrame(frame);
                    GameWorld.canoeSprites[lane - 1].paint(GameWorld.screen.graphics);
                    if(timer == 1)
                    {
                        if(direction > 0)
                        {
                            GameWorld.canoeSprites[lane - 1].setFrame(2);
                        }
                        else
                        {
                            GameWorld.canoeSprites[lane - 1].setFrame(3);
                        }
                        GameWorld.canoeSprites[lane - 1].paint(GameWorld.screen.graphics);
                    }
                }
                break;

            case 'w':
                // One sprite serves every lane, so this kind has no per-lane scaling of its image.
                GameWorld.womanSprite.setPosition(x + GameWorld.scrollOffsets[lane], y);
                GameWorld.womanSprite.setFrame(frame);
                GameWorld.womanSprite.paint(GameWorld.screen.graphics);
                break;
            }
        }
    }

    /**
     * Zeroing timer cancels any pending shot, and frame -1 lets the first dying tick reach 0 and
     * trigger the sound.
     */
    public void die()
    {
        state = 'd';
        frame = -1;
        timer = 0;
    }

    public void explode()
    {
        // Counts every explosion, whether the actor vanishes or leaves debris.
        PlayerController.kills++;
        int r = 3;
        if(kind == 'h')
        {
            r = 6;
        }
        // Kind 'h' picks from randomInt(6) + 1, others from randomInt(3) + 1, and a randomInt(5)
        // result of 4 overrides this with frame 0.
        debrisFrame = world.randomInt(r) + 1;
        if(world.randomInt(5) == 4)
        {
            debrisFrame = 0;
        }
        // Only a randomInt(6) result of 3 leaves debris.
        if(world.randomInt(6) != 3)
        {
            deactivate();
        }
        else
        {
            // Debris gets fixed 48x16 bounds with its bottom on the lane line from laneY.
            bounds.setBounds(0, 0, 48, 16);
            y = GameWorld.laneY[lane] - 16;
            state = 'b';
            timer = 30;
        }
    }

    /**
     * Signed horizontal gap between the hero's center and the actor's center in screen space:
     * positive when the hero is to the right. Example: distance 100, scrollOffsets[2] -40, hero
     * width 30 give 75; actor x 50, lane offset -20, width 34 give 47; result 28.
     */
    public int distanceToPlayer()
    {
        return PlayerController.distance + GameWorld.scrollOffsets[2] + GameWorld.heroSprite.getWidth() / 2 - (x + GameWorld.scrollOffsets[lane] + bounds.width / 2);
    }

    /**
     * Lanes 0 and 1 test a point near the actor's top fifth, centered across it, against the tile
     * grid; lane 2 and above always return true.
     */
    public boolean isPassable(int fromLane)
    {
        if(fromLane < 2)
        {
            // map-cell check on the middle layer (32 px tiles)
            int px = x + GameWorld.scrollOffsets[fromLane] + bounds.width / 2 + Math.abs(GameWorld.scrollOffsets[1]);
            // Tiles are 32 px, so px 100 and py 40 test column 3, row 1; a point outside the grid
            // also counts as blocked.
            int py = y + bounds.height / 5;
            if(px / 32 >= GameWorld.mapLayers[1].getColumns() || py / 32 >= GameWorld.mapLayers[1].getRows() || px / 32 < 0 || py / 32 < 0)
            {
                return false;
            }
            if(GameWorld.mapLayers[1].getCell(px / 32, py / 32) != 0)
            {
                return false;
            }
        }
        return true;
    }
}

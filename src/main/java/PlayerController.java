/**
 * Runs a tile-based player character. Each frame, update() reads the Input flags, sets a numeric
 * state and moves the player. It then scrolls the World so the player drifts toward a fixed screen
 * point, and applies ground checks. tick() draws the sprite for the current state, advances that
 * state's frame counter (often switching to a follow-up state), and then runs the effect slots.
 * Position is held twice: as screen coordinates (screenX/screenY) and as map pixel coordinates
 * (tileX/tileY). Player moves change both, while scrolling changes only the screen pair. Tile
 * lookups divide pixel coordinates by 24.
 */
public final class PlayerController
{
    /**
     * Sprite sheets picked by drawState according to state; frames sit side by side, so a frame's
     * source x is its column index times the frame width from frameDx.
     */
    private Bitmap idleImage = null;
    private Bitmap walkImage = null;
    private Bitmap jumpImage = null;
    private Bitmap slideImage = null;
    private Bitmap leapImage = null;
    private Bitmap turnImage = null;
    private Bitmap duckImage = null;
    private Bitmap spinImage = null;
    private Bitmap flipImage = null;
    private Bitmap landImage = null;
    private Bitmap pushImage = null;
    private Bitmap hangImage = null;
    private Bitmap hitImage = null;
    private Bitmap kickImage = null;
    private Bitmap deathImage = null;
    private Bitmap fallImage = null;
    private Bitmap bounceImage = null;
    private Bitmap climbImage = null;
    private Bitmap sprintImage = null;
    private Bitmap dashImage = null;

    /**
     * While true, update returns at once, but tick keeps drawing.
     */
    public static boolean paused = false;
    public GameState gameState;
    public Scroll mapData;

    /**
     * Scroll shift applied to screenX in the latest update; update zeroes it first, and a negative
     * value means the map moved left under the player.
     */
    public static int dx;

    /**
     * Vertical counterpart of dx, set only by the scroll code and not by falling or ground
     * snapping.
     */
    public static int dy;

    /**
     * Top-left corner of the sprite on screen; placeAt puts it frameDy[0] pixels above the feet.
     */
    public static int screenX;

    public static int screenY;

    /**
     * Map pixel position: tileX is the left edge and tileY the feet line, which is why floor
     * probes use tileY + 1 and wall probes tileY - 1.
     */
    public static int tileX;

    public static int tileY;

    /**
     * Counts grounded updates and is set back to 0 once it passes 5.
     */
    public static int fallTimer;

    public static int jumpHeight = 34;

    /**
     * Pixel step for walking, scroll catch-up and ladder moves.
     */
    private static int speed = 9;

    /**
     * Right-hand screen limit taken from GameState.screenWidth. Walking right stops past groundY -
     * 20, and horizontal scrolling only runs while the player is left of that line.
     */
    private int groundY;

    /**
     * Column counters for the state animations; each one indexes its sprite sheet and is advanced
     * either by drawState or by the movement methods.
     */
    public static int walkFrame = 0;

    public static int slideFrame = 0;

    public static int climbFrame = 0;

    /**
     * Uses -1 to mean not started: state 6 clamps it to 0 and plays upward, and state 7 starts it
     * at 2 and plays downward.
     */
    public static int hurtFrame = 0;

    public static int dashFrame = 0;

    public static int crouchFrame = 0;

    public static int spinFrame = 0;

    public static int flipFrame = 0;

    public static int sprintFrame = 0;

    public static int pushFrame = 0;

    public static int hangFrame = 0;

    public static int hitFrame = 0;

    public static int kickFrame = 0;

    public static int bounceFrame = 0;

    /**
     * Advanced by moveLeft/moveRight while in state 8, and not cleared by resetFrames.
     */
    public static int idleFrame = 0;

    public static int ropeFrame = 0;

    /**
     * Stepped only by state 24 and read by state 25; resetFrames leaves it alone.
     */
    public static int wallFrame = 0;

    /**
     * 0 faces right and 1 faces left. The expression (-facing + 1) * frameDx[0] gives the front
     * edge: tileX + 24 facing right, and tileX facing left.
     */
    public static int facing;

    /**
     * Frame width per state index. Index 0 is the standing size and also serves as the collision
     * width everywhere.
     */
    public static final int frameDx[] = {
        24, 24, 24, 25, 25, 26,
        28, 28, 24, 37, 25, 25,
        37, 25, 22, 22, 31, 30,
        29, 41, 25, 25, 30, 28,
        23, 30, 24, 0, 0, 0
    };
    /**
     * Frame height per state. drawState lifts a taller frame by frameDy[state] - frameDy[0] so the
     * feet stay put; state 6 (48 high) is drawn 48 - 43 = 5 px higher.
     */
    public static final int frameDy[] = {
        43, 36, 36, 43, 43, 43,
        48, 48, 43, 43, 34, 34,
        31, 43, 46, 46, 39, 41,
        18, 20, 43, 43, 41, 36,
        37, 41, 43, 0, 0, 0
    };

    /**
     * Screen point the scroll code pulls the player toward, set to (30, 45) in the constructor.
     */
    int targetX;

    int targetY;

    /**
     * True during the state 16 hop. While it is set, update carries the player forward with
     * moveRight/moveLeft instead of running the ground check.
     */
    public static boolean attacking;

    /**
     * Selects the drawState case and indexes frameDx/frameDy.
     */
    public static int state;

    /**
     * Effect pool; spawnEffect and drawEffects only use slots 0 to 3.
     */
    public Effect effects[];

    /**
     * Direction latches for two-way animations. False plays toward the held pose, and true plays
     * back out. jumpLatch pairs states 1/2, climbLatch 3/4, spinLatch 10/11, slideLatch 23,
     * dashLatch 20/21, and duckLatch picks up or down in state 15.
     */
    boolean jumpLatch;

    boolean spinLatch;

    boolean slideLatch;

    boolean climbLatch;

    boolean dashLatch;

    boolean duckLatch;

    /**
     * Ticks spent in state 16; it shapes the hop arc.
     */
    int hitCount;

    public PlayerController(GameState gameState1, Scroll mapData1, Bitmap idle, Bitmap walk, Bitmap jump, Bitmap slide, Bitmap leap, Bitmap turn, Bitmap duck, Bitmap spin, Bitmap flip, Bitmap land, Bitmap push, Bitmap hang, Bitmap hit, Bitmap kick, Bitmap death, Bitmap fall, Bitmap bounce, Bitmap climb, Bitmap sprint, Bitmap dash, Bitmap firstEffectImage, Bitmap secondEffectImage)
    {
        int offsetsX[] = {
            16, 14, 14, 12, 14, 6, 0, 6, -6
        };

        int offsetsY[] = {
            0, 6, -6, 14, 6, 14, 16, 14, 14
        };

        targetX = 30;
        targetY = 45;
        jumpLatch = false;
        spinLatch = false;
        slideLatch = false;
        climbLatch = false;
        dashLatch = false;
        duckLatch = false;
        hitCount = 0;

        gameState = gameState1;
        mapData = mapData1;

        idleImage = idle;
        walkImage = walk;
        jumpImage = jump;
        slideImage = slide;
        leapImage = leap;
        turnImage = turn;
        duckImage = duck;
        spinImage = spin;
        flipImage = flip;
        landImage = land;
        pushImage = push;
        hangImage = hang;
        hitImage = hit;
        kickImage = kick;
        deathImage = death;
        fallImage = fall;
        bounceImage = bounce;
        climbImage = climb;
        sprintImage = sprint;
        dashImage = dash;
        fallTimer = 0;
        facing = 0;
        // Right screen limit for walking and scrolling.
        groundY = GameState.screenWidth;

        // Only the first four slots are filled, matching the loops in spawnEffect and drawEffects.
        effects = new Effect[5];
        for(int i = 0; i < 4; i++)
        {
            effects[i] = new Effect(gameState1, firstEffectImage, secondEffectImage);
        }

    }

    /**
     * Starts an effect at mouth height (low false, 5 px below screenY) or lower (low true, 22 px).
     * Facing right it starts at the front edge moving +14, and facing left at the left edge moving
     * -14. If all four slots are active, nothing is spawned.
     */
    private void spawnEffect(boolean low, int type)
    {
        int spawnX = 0;
        int offset = 0;
        int velocityX = 0;
        int spawnY;
        if(low)
        {
            spawnY = screenY + 22;
        } else
        {
            spawnY = screenY + 5;
        }
        if(facing == 0)
        {
            spawnX = screenX + frameDx[0];
            velocityX = 14;
        } else
        if(facing == 1)
        {
            spawnX = screenX;
            velocityX = -14;
        }
        // Use the first idle effect slot
        for(int n = 0; n < 4; n++)
        {
            if(!effects[n].active)
            {
                effects[n].launch(spawnX, spawnY, type, velocityX, offset, low);
                return;
            }
        }

    }

    /**
     * Clears the animation counters, except idleFrame and wallFrame.
     */
    private static void resetFrames()
    {
        walkFrame = 0;
        slideFrame = 0;
        climbFrame = 0;
        hurtFrame = 0;
        dashFrame = 0;
        crouchFrame = 0;
        spinFrame = 0;
        flipFrame = 0;
        sprintFrame = 0;
        pushFrame = 0;
        hangFrame = 0;
        hitFrame = 0;
        kickFrame = 0;
        bounceFrame = 0;
        ropeFrame = 0;
    }

    /**
     * Puts the player standing in state 0 with feet at screen y. Resetting scrollColumn to 0 makes
     * screen x equal map x. tileY converts the screen row to map pixels: with y = 100 and startRow
     * 3, tileY = 100 + 72 = 172.
     */
    public final void placeAt(int x, int y, int spareX, int spareY)
    {
        state = 0;
        resetFrames();
        facing = 0;
        screenX = x;
        screenY = y - frameDy[0];
        World.scrollColumn = 0;
        tileX = screenX ;
        tileY = y + World.startRow * 24;
    }

    private static void resetFallTimer()
    {
        fallTimer = 0;
    }

    /**
     * The point under the middle of the feet makes isTileType false when it is off the map or
     * holds tile type 22, which sets goalReached while goalState is 0.
     */
    private void checkLanding()
    {
        if(GameState.goalState == 0 && !isTileType(tileX + frameDx[0] / 2, tileY + 1, 22))
        {
            GameState.goalReached = true;
        }
    }

    /**
     * Order within a frame: one input action (the first pressed flag in the else-if chain wins),
     * horizontal scroll, vertical scroll, then either ground snapping/falling or the attack carry.
     */
    public final void update()
    {
        if(paused)
        {
            return;
        }
        dx = 0;
        dy = 0;
        // States 5 and 20 ignore all input until drawState moves them on.
        if(state != 5 && state != 20)
        {
            // Jump flags are cleared here, so each press starts at most one hop.
            if(Input.jumpPressed)
            {
                startAttack();
                Input.jumpPressed = false;
            } else
            if(Input.jumpAltPressed)
            {
                startAttack();
                Input.jumpAltPressed = false;
            } else
            if(Input.actionPressed)
            {
                // Action toggles between pairs. 0 goes to 6 (which ends in 8), and 8 goes to 7
                // (which ends in 0). From 2, state 23 plays forward from column 0; from 11 it
                // plays backward from column 2.
                switch(state)
                {
                case 0:
                    state = 6;
                    break;

                case 8:
                    state = 7;
                    break;

                case 2:
                    ropeFrame = 0;
                    slideLatch = false;
                    state = 23;
                    break;

                case 11:
                    ropeFrame = 2;
                    slideLatch = true;
                    state = 23;
                    break;
                }
                // Cleared even when the state had no action case.
                Input.actionPressed = false;
            } else
            if(Input.firePressed)
            {
                // firePressed is not cleared here except by a throw from state 0, so states 9 and
                // 12 keep firing while the key stays down.
                handleThrow();
            } else
            if(Input.upPressed)
            {
                handleTouch();
                checkLanding();
            } else
            if(Input.downPressed)
            {
                handleRelease();
            } else
            if(Input.leftPressed)
            {
                moveLeft();
            } else
            if(Input.rightPressed)
            {
                moveRight();
            } else
            {
                // No key held: the walk cycle restarts at column 0.
                walkFrame = 0;
            }
        }
        // Scroll the map horizontally to keep the player near targetX
        if(!EnemySprite.active && screenX < groundY - 20)
        {
            int shift;
            if(screenX >= targetX + speed)
            {
                // Stops at the last column so the view never runs past the map's right side.
                if(World.scrollColumn < Stage.columns - Stage.visibleColumns)
                {
                    screenX -= speed;
                    dx = -speed;
                    World.scrollOffsetX -= speed;
                    if(World.scrollOffsetX <= -24)
                    {
                        World.scrollOffsetX += 24;
                        World.scrollColumn++;
                    }
                }
            } else
            if(screenX <= targetX - speed)
            {
                if(World.scrollColumn > 0)
                {
                    screenX += speed;
                    dx = speed;
                    World.scrollOffsetX += speed;
                    if(World.scrollOffsetX > 0)
                    {
                        World.scrollOffsetX -= 24;
                        World.scrollColumn--;
                    }
                }
            } else
            if(screenX - speed < targetX && screenX + speed > targetX)
            {
                if(screenX >= targetX && World.scrollColumn < Stage.columns - Stage.visibleColumns)
                {
                    shift = screenX - targetX;
                    screenX = targetX;
                    dx = -shift;
                    World.scrollOffsetX -= shift;
                    if(World.scrollOffsetX <= -24)
                    {
                        World.scrollOffsetX += 24;
                        World.scrollColumn++;
                    }
                } else
                if(screenX < targetX && World.scrollColumn > 0)
                {
                    dx = shift = targetX - screenX;
                    screenX = targetX;
                    World.scrollOffsetX += shift;
                    if(World.scrollOffsetX >= 0)
                    {
                        World.scrollOffsetX -= 24;
                        World.scrollColumn--;
                    }
                }
            } else
            {
                dx = 0;
            }
        }
        // Scroll the map vertically to keep the player near targetY
        if(screenY < targetY - speed)
        {
            if(World.scrollRow > 0)
            {
                screenY += speed;
                dy = speed;
                World.scrollOffsetY += speed;
                if(World.scrollOffsetY >= 0)
                {
                    World.scrollOffsetY -= 24;
                    World.scrollRow--;
                }
            }
        } else
        if(screenY > targetY + speed)
        {
            if(World.scrollRow < Stage.rows - Stage.visibleRows)
            {
                screenY -= speed;
                World.scrollOffsetY -= speed;
                dy = -speed;
                if(World.scrollOffsetY <= -24)
                {
                    World.scrollOffsetY += 24;
                    World.scrollRow++;
                }
            } else
            if(screenY + frameDy[0] > GameState.screenHeight)
            {
                GameState.gameOver = true;
            }
        } else
        if(screenY > targetY)
        {
            if(World.scrollRow < Stage.rows - Stage.visibleRows)
            {
                // This branch only runs when the gap is between 1 and speed, so the modulo leaves
                // it unchanged. With screenY 50 and targetY 45, step = 5.
                int step = (screenY - targetY) % 24;
                screenY -= step;
                dy = -step;
                World.scrollOffsetY -= step;
                if(World.scrollOffsetY <= -24)
                {
                    World.scrollOffsetY += 24;
                    World.scrollRow++;
                }
            } else
            if(screenY + frameDy[0] > GameState.screenHeight)
            {
                GameState.gameOver = true;
            }
        } else
        if(screenY < targetY)
        {
            if(World.scrollRow > 0)
            {
                int step = (targetY - screenY) % 24;
                screenY += step;
                dy = step;
                World.scrollOffsetY += step;
                if(World.scrollOffsetY >= 0)
                {
                    World.scrollOffsetY -= 24;
                    World.scrollRow--;
                }
            }
        } else
        {
            dy = 0;
        }
        if(!attacking)
        {
            // Ladder, ledge and climb states skip gravity, so their scripted moves in drawState
            // are not undone.
            if(state == 14 || state == 15 || state == 17 || state == 24 || state == 25)
            {
                return;
            }
            // Shifts the foot probe 3 px back from the facing side: facing right, it tests tileX +
            // 12 - 3 = tileX + 9.
            int lean = 0;
            if(facing == 0)
            {
                lean = 3;
            } else
            if(facing == 1)
            {
                lean = -3;
            }
            // No floor tile just under the feet: drop 10 px and enter state 5. The return skips
            // the snap below.
            if(isFree((tileX + frameDx[0] / 2) - lean, tileY + 1))
            {
                screenY += 10;
                tileY += 10;
                state = 5;
                bounceFrame = 0;
                return;
            }
            // Rounds tileY to the multiple of 24 at or below tileY + 10, moving screenY the same
            // amount. For example, 70 gives 10 - 80 % 24 = 2, so tileY becomes 72.
            int snap = 10 - (tileY + 10) % 24;
            tileY += snap;
            screenY += snap;
            fallTimer++;
            // Landing from a fall sets column 1, which drawState shows once before returning to
            // state 0.
            if(state == 5)
            {
                bounceFrame = 1;
            }
            if(fallTimer > 5)
            {
                resetFallTimer();
            }
            if(!World.hintShown[0])
            {
                World.hintShown[0] = true;
                World.hintActive[0] = true;
            }
            // Hint 1 appears the first time the tile in front and below is type 2 or 3, the same
            // types handleTouch uses to start state 14.
            if(!World.hintShown[1] && (tileAt(tileX + (-facing + 1) * frameDx[0], tileY + 1) == 2 || tileAt(tileX + (-facing + 1) * frameDx[0], tileY + 1) == 3))
            {
                World.hintShown[1] = true;
                World.hintActive[1] = true;
            }
        } else
        {
            // moveRight/moveLeft accept state 16, so the hop travels one speed step per frame in
            // the facing direction.
            if(facing == 0)
            {
                moveRight();
                return;
            }
            if(facing == 1)
            {
                moveLeft();
                return;
            }
        }
    }

    /**
     * Point is free when its tile matches none of World.floorTiles.
     */
    private static boolean isFree(int x, int y)
    {
        for(int i = 0; i < World.floorTiles.length; i++)
        {
            if(World.floorTiles[i] == Stage.tiles[y / 24][x / 24])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Point is clear when its tile matches none of World.wallTiles.
     */
    private static boolean isClear(int x, int y)
    {
        for(int i = 0; i < World.wallTiles.length; i++)
        {
            if(World.wallTiles[i] == Stage.tiles[y / 24][x / 24])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Fire key. In state 0 it throws (state 26) if ammo is left, spending one and consuming the
     * key. States 8 and 11 move to their firing states 9 and 12, which repeat until the key is
     * released. Other states ignore it.
     */
    private void handleThrow()
    {
        switch(state)
        {
        case 0:
            if(GameState.ammo <= 0)
            {
                return;
            }
            state = 26;
            GameState.ammo--;
            Input.firePressed = false;
            return;

        case 8:
            state = 9;
            return;

        case 11:
            state = 12;
            return;
        }
        return;
    }

    private void moveRight()
    {
        // Walking only happens in states 0, 8, 5 and 16.
        if(state != 0 && state != 8 && state != 5 && state != 16)
        {
            return;
        }
        // Pressing toward the back only turns: state 8 plays the one-frame turn (state 13), and
        // other states flip facing at once. No step is taken on that frame.
        if(facing != 0)
        {
            switch(state)
            {
            case 0:
                walkFrame = 0;
                break;

            case 7:
                hurtFrame = 0;
                break;
            }
            if(state == 8)
            {
                state = 13;
                return;
            } else
            {
                facing = 0;
                return;
            }
        }
        switch(state)
        {
        case 0:
            walkFrame++;
            if(walkFrame > 3)
            {
                walkFrame = 0;
            }
            break;

        case 8:
            idleFrame++;
            if(idleFrame > 3)
            {
                idleFrame = 0;
            }
            break;
        }
        // Right screen limit; beyond it the player cannot walk further on screen.
        if(screenX > groundY - 20)
        {
            return;
        }
        // Probes the tile past the front edge at the feet and at half body height (21 px up); both
        // must be clear to step.
        if(isClear(tileX + speed + frameDx[0], tileY - 1) && isClear(tileX + speed + frameDx[0], tileY - 1 - frameDy[0] / 2))
        {
            tileX += speed;
            screenX += speed;
        } else
        {
            // Blocked: slide up to the tile boundary instead. With tileX 40 the right edge is 64,
            // and (24 - 64 % 24) % 24 = 8 brings it to 72. The outer modulo gives 0 when already
            // aligned.
            int i = (24 - (tileX + frameDx[0]) % 24) % 24;
            tileX += i;
            screenX += i;
            return;
        }
    }

    private void moveLeft()
    {
        if(state != 0 && state != 8 && state != 5 && state != 16)
        {
            return;
        }
        if(facing != 1)
        {
            switch(state)
            {
            case 0:
                walkFrame = 0;
                break;

            case 8:
                hurtFrame = 0;
                break;
            }
            if(state == 8)
            {
                state = 13;
                return;
            } else
            {
                facing = 1;
                return;
            }
        }
        switch(state)
        {
        case 0:
            walkFrame++;
            if(walkFrame > 3)
            {
                walkFrame = 0;
            }
            break;

        case 8:
            idleFrame++;
            if(idleFrame > 3)
            {
                idleFrame = 0;
            }
            break;
        }
        // Left screen limit of 10 px.
        if(screenX - speed < 10)
        {
            return;
        }
        if(isClear(tileX - speed, tileY - 1) && isClear(tileX - speed, tileY - 1 - frameDy[0] / 2))
        {
            tileX -= speed;
            screenX -= speed;
        } else
        {
            // Blocked: move the left edge back to its tile boundary. For example, 40 - 40 % 24 =
            // 24.
            int i = tileX % 24;
            tileX -= i;
            screenX -= i;
            return;
        }
    }

    /**
     * Starts the hop (state 16) only from standing. The probe is 5 px below the feet, at tileX
     * facing right or tileX - 24 facing left, and must be on the map and not tile type 0.
     */
    private void startAttack()
    {
        if(state != 0)
        {
            return;
        }
        if(isTileType(tileX + -facing * frameDx[0], tileY + 5, 0))
        {
            state = 16;
            attacking = true;
        }
    }

    /**
     * Up key. From standing it checks the tile below the front edge and may snap the player onto a
     * ledge or ladder. Other states step their up-transition, or the ladder climb in state 17.
     */
    private void handleTouch()
    {
        switch(state)
        {
        case 0:
            switch(tileAt(tileX + (-facing + 1) * frameDx[0], tileY + 1))
            {
            case 2:
                if(facing == 0)
                {
                    // Aligns 13 px into the tile before the ledge climb. tileX 40 gives offset 16,
                    // so tileX becomes 37, and screenX moves by the same amount.
                    int offset = (tileX + frameDx[0]) % 24;
                    screenX = (screenX - offset) + 13;
                    tileX = (tileX - offset) + 13;
                    state = 14;
                }
                break;

            case 3:
                if(facing == 1)
                {
                    int offset = (tileX + 23) % 24;
                    screenX = (screenX + (24 - offset)) - 13;
                    tileX = (tileX + (24 - offset)) - 13;
                    state = 14;
                }
                break;

            // Ladder mount: snaps 5 px into the ladder tile and rises 5 px, then climbs in state
            // 17.
            case 6:
                if(facing == 0)
                {
                    int offset = (tileX + frameDx[0]) % 24;
                    screenX = ((screenX - offset) + frameDx[0]) + 5;
                    tileX = ((tileX - offset) + frameDx[0]) + 5;
                    tileY -= 5;
                    screenY -= 5;
                } else
                {
                    int offset = tileX % 24;
                    screenX = (screenX - offset) + 5;
                    tileX = (tileX - offset) + 5;
                    tileY -= 5;
                    screenY -= 5;
                }
                state = 17;
                break;

            // Tile types 1, 9, 12 and 13 start the state 3 animation forward, which holds in state
            // 4 while up is held.
            case 1:
            case 9:
            case 12:
            case 13:
                jumpLatch = false;
                climbLatch = false;
                state = 3;
                break;
            }
            if(isTileType(tileX, tileY - 1, 2))
            {
                return;
            }
            break;

        case 2:
            // Plays state 1 backward from column 1 back to standing.
            jumpLatch = true;
            state = 1;
            return;

        case 4:
            return;

        case 8:
            state = 20;
            return;

        case 11:
            spinLatch = true;
            state = 10;
            spinFrame = 1;
            return;

        case 14:
            // The climb-up can only begin once the state 14 animation has reached its last column.
            if(pushFrame == 4)
            {
                state = 15;
                duckLatch = true;
                pushFrame = 0;
                hangFrame = 0;
                return;
            }
            break;

        case 15:
            return;

        case 17:
            // Ladder climb: the tile above the body centre decides. Type 7 moves up one speed step
            // and cycles kickFrame 0 to 4, type 9 starts the climb-out (state 24), and anything
            // else holds still.
            switch(tileAt(tileX + frameDx[0] / 2, tileY - speed))
            {
            case 7:
                tileY -= speed;
                screenY -= speed;
                kickFrame++;
                if(kickFrame > 4)
                {
                    kickFrame = 0;
                }
                break;

            case 9:
                state = 24;
                return;

            default:
                return;
            }
            return;
        }
        return;
    }

    /**
     * Down key. From standing, the tile below the front edge may start a ladder descent (9), the
     * state 1 animation (1, 2, 3, 6) or a backward ledge climb (13, facing right only). On a
     * ladder it steps down, and state 14 drops into a fall.
     */
    private void handleRelease()
    {
        switch(state)
        {
        case 0:
            switch(tileAt(tileX + (-facing + 1) * frameDx[0], tileY + 1))
            {
            // Snaps into the ladder tile 5 px lower, then state 25 hands over to the ladder state
            // 17.
            case 9:
                state = 25;
                if(facing == 0)
                {
                    int offset = (tileX + frameDx[0]) % 24;
                    screenX = ((screenX - offset) + frameDx[0]) + 5;
                    tileX = ((tileX - offset) + frameDx[0]) + 5;
                    tileY += 5;
                    screenY += 5;
                } else
                {
                    int offset = tileX % 24;
                    screenX = (screenX - offset) + 5;
                    tileX = (tileX - offset) + 5;
                    tileY += 5;
                    screenY += 5;
                }
                break;

            case 1:
            case 2:
            case 3:
            case 6:
                state = 1;
                break;

            // Enters state 15 at column 4 with duckLatch false, so drawState plays the hang
            // backward, lowering the player down the ledge.
            case 13:
                if(facing == 0)
                {
                    state = 15;
                    duckLatch = false;
                    hangFrame = 4;
                    int offset = (tileX + frameDx[0]) % 24;
                    screenX = (screenX - offset) + 13;
                    tileX = (tileX - offset) + 13;
                }
                break;
            }
            return;

        case 2:
            return;

        case 4:
            return;

        case 8:
            state = 10;
            return;

        case 11:
            return;

        case 14:
            state = 5;
            pushFrame = 0;
            return;

        case 15:
            return;

        case 17:
            // Descending: type 7 below moves down one speed step, and type 6 returns to standing.
            switch(tileAt(tileX + frameDx[0] / 2, tileY + speed))
            {
            case 7:
                tileY += speed;
                screenY += speed;
                kickFrame++;
                if(kickFrame > 4)
                {
                    kickFrame = 0;
                }
                break;

            case 6:
                state = 0;
                return;

            default:
                break;
            }
            break;
        }
    }

    /**
     * drawState both draws and advances animations, so many states only finish if tick runs every
     * frame.
     */
    public final void tick()
    {
        drawState();
        drawEffects();
    }

    /**
     * Each slot is stepped, shifted by the map view offset, tested for hits, then drawn.
     */
    private void drawEffects()
    {
        for(int i = 0; i < 4; i++)
        {
            effects[i].update();
            effects[i].applyScroll(mapData.viewX, mapData.viewY);
            effects[i].checkCollision();
            effects[i].draw();
        }

    }

    /**
     * Draws the sprite for the current state and advances its frame counter, often changing state.
     * Facing left, wider frames are shifted left by frameDx[state] - frameDx[0] so the back edge
     * stays fixed: state 9 (37 wide) is drawn 13 px left. flag is true unless facing is 1.
     */
    private void drawState()
    {
        int frameWidth = frameDx[state];
        int frameHeight = frameDy[state];
        int offsetX = 0;
        if(facing == 1)
        {
            offsetX = frameDx[state] - frameDx[0];
        }
        int offsetY = frameDy[state] - frameDy[0];
        Bitmap bitmap = idleImage;
        boolean flag = true;
        if(facing == 1)
        {
            flag = false;
        }
        switch(state)
        {
            //Idle
        case 0:
            gameState.drawRegion(screenX, screenY, frameWidth, frameHeight, frameWidth * walkFrame, 0, bitmap, flag);
            return;

        case 2:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth, 0, walkImage, flag);
            // Marks column 1 so a later backward run of state 1 starts from the held pose.
            slideFrame = 1;
            return;

        case 1:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * slideFrame, 0, walkImage, flag);
            if(jumpLatch)
            {
                slideFrame--;
                if(slideFrame < 0)
                {
                    slideFrame = 0;
                    state = 0;
                    jumpLatch = false;
                }
            } else
            {
                slideFrame++;
                if(slideFrame > 1)
                {
                    slideFrame = 0;
                    state = 2;
                    jumpLatch = true;
                }
            }
            break;

        case 4:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth, 0, jumpImage, flag);
            // Held while up stays pressed; on release state 3 runs backward because climbLatch is
            // already true.
            if(!Input.upPressed)
            {
                state = 3;
                return;
            }
            break;

        case 3:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * climbFrame, 0, jumpImage, flag);
            if(climbLatch)
            {
                climbFrame--;
                if(climbFrame < 0)
                {
                    climbFrame = 0;
                    state = 0;
                    climbLatch = false;
                }
            } else
            {
                climbFrame++;
                if(climbFrame > 1)
                {
                    climbFrame = 0;
                    state = 4;
                    climbLatch = true;
                }
            }
            break;

        case 5:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * bounceFrame, 0, bounceImage, flag);
            // Column 0 shows while falling; update sets column 1 on landing, and this draw then
            // returns to standing.
            if(bounceFrame == 1)
            {
                bounceFrame = 0;
                state = 0;
                return;
            } else
            {
                return;
            }

        case 6:
            if(hurtFrame < 0)
            {
                hurtFrame = 0;
            }
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * hurtFrame, 0, slideImage, flag);
            // Plays columns 0, 1, 2, then rests in state 8 with hurtFrame -1 so state 7 knows to
            // start at 2.
            hurtFrame++;
            if(hurtFrame > 2)
            {
                hurtFrame = -1;
                state = 8;
                return;
            }
            break;

        case 7:
            if(hurtFrame < 0)
            {
                hurtFrame = 2;
            }
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * hurtFrame, 0, slideImage, flag);
            hurtFrame--;
            if(hurtFrame < 0)
            {
                hurtFrame = -1;
                state = 0;
                return;
            }
            break;

        case 8:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * idleFrame, 0, climbImage, flag);
            return;

        case 9:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * crouchFrame, 0, duckImage, flag);
            // Alternates columns 0 and 1 and spawns a high effect each time it wraps, which is
            // every second tick while fire is held.
            crouchFrame++;
            if(crouchFrame > 1)
            {
                crouchFrame = 0;
                spawnEffect(false, 1);
            }
            if(!Input.firePressed)
            {
                state = 8;
                crouchFrame = 0;
                return;
            }
            break;

        case 10:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * spinFrame, 0, spinImage, flag);
            if(spinLatch)
            {
                spinFrame--;
                if(spinFrame < 0)
                {
                    spinFrame = 0;
                    state = 8;
                    spinLatch = false;
                }
            } else
            {
                spinFrame++;
                if(spinFrame > 1)
                {
                    spinFrame = 0;
                    state = 11;
                    spinLatch = true;
                }
            }
            break;

        case 11:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth, 0, spinImage, flag);
            return;

        case 12:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * flipFrame, 0, flipImage, flag);
            flipFrame++;
            if(flipFrame > 1)
            {
                flipFrame = 0;
                spawnEffect(false, 1);
            }
            if(!Input.firePressed)
            {
                state = 11;
                flipFrame = 0;
                return;
            }
            break;

        case 13:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, 0, 0, turnImage, flag);
            // One-frame turn: flips facing, then returns to state 8.
            if(facing == 0)
            {
                facing = 1;
            } else
            {
                facing = 0;
            }
            state = 8;
            return;

        case 14:
            gameState.drawRegion(screenX, screenY, frameWidth, frameHeight, frameWidth * pushFrame, 0, pushImage, flag);
            // Steps columns 0 to 4, lifting 14 px on each of the last two steps (28 in all). It
            // stays at 4 until up starts state 15 or down drops into a fall.
            if(pushFrame == 0)
            {
                pushFrame = 1;
            } else
            if(pushFrame == 1)
            {
                pushFrame = 2;
            } else
            if(pushFrame == 2)
            {
                pushFrame = 3;
                screenY -= 14;
                tileY -= 14;
            } else
            if(pushFrame == 3)
            {
                screenY -= 14;
                tileY -= 14;
                pushFrame = 4;
            }
            break;

        case 15:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * hangFrame, 0, hangImage, flag);
            // Up path: moves -16, -12, -9, +4 and finally -15 with 5 px forward, a net rise of 48
            // px, then stands. Down path (duckLatch false): from column 4 it steps +12, +9, +12,
            // +16, then returns to state 14 at its last column.
            if(duckLatch)
            {
                if(hangFrame == 0)
                {
                    hangFrame = 1;
                    screenY -= 16;
                    tileY -= 16;
                } else
                if(hangFrame == 1)
                {
                    hangFrame = 2;
                    screenY -= 12;
                    tileY -= 12;
                } else
                if(hangFrame == 2)
                {
                    hangFrame = 3;
                    screenY -= 9;
                    tileY -= 9;
                } else
                if(hangFrame == 3)
                {
                    hangFrame = 4;
                    screenY += 4;
                    tileY += 4;
                } else
                if(hangFrame == 4)
                {
                    screenY -= 15;
                    tileY -= 15;
                    if(facing == 0)
                    {
                        screenX += 5;
                        tileX += 5;
                    } else
                    if(facing == 1)
                    {
                        screenX -= 5;
                        tileX -= 5;
                    }
                    attacking = false;
                    state = 0;
                    hangFrame = 0;
                    return;
                }
            } else
            if(hangFrame == 0)
            {
                hangFrame = 0;
                screenY += 16;
                tileY += 16;
                pushFrame = 4;
                state = 14;
                return;
            } else
            if(hangFrame == 1)
            {
                hangFrame = 0;
                screenY += 12;
                tileY += 12;
            } else
            if(hangFrame == 2)
            {
                hangFrame = 1;
                screenY += 9;
                tileY += 9;
            } else
            if(hangFrame == 3)
            {
                hangFrame = 2;
                screenY -= 4;
                tileY -= 4;
            } else
            if(hangFrame == 4)
            {
                hangFrame = 2;
                screenY += 12;
                tileY += 12;
                attacking = false;
            }
            break;

        case 16:
            gameState.drawRegion(screenX, screenY, frameWidth, frameHeight, frameWidth * hitFrame, 0, hitImage, flag);
            // Hop arc per tick count: -4 at counts 1 and 2, none at 3, +4 at 4, 5 and 6, column 3
            // at 7. At 8 the state ends, and hitCount, now 0, adds a final -4, for a net screenY
            // change of 0. tileY is never touched.
            hitCount++;
            if(hitFrame == 0)
            {
                hitFrame = 1;
            } else
            if(hitFrame == 1)
            {
                hitFrame = 2;
            } else
            if(hitFrame == 3)
            {
                state = 0;
                hitCount = 0;
                attacking = false;
                hitFrame = 0;
            }
            if(hitCount >= 7)
            {
                hitFrame = 3;
                return;
            }
            if(hitCount < 3)
            {
                screenY -= 4;
                return;
            }
            if(hitCount > 3)
            {
                screenY += 4;
                return;
            }
            break;

        case 17:
            // Ladder pose uses the same -5 px shift as the mount snap.
            gameState.drawRegion(screenX - 5, screenY, frameWidth, frameHeight, frameWidth * kickFrame, 0, kickImage, flag);
            return;

        case 18:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, 0, 0, deathImage, flag);
            attacking = false;
            // Negative lives switch the display to screen mode 2; otherwise the player goes to
            // state 4.
            if(GameState.lives < 0)
            {
                gameState.display.screenMode = 2;
                gameState.display.applyScreenMode();
                return;
            }
            state = 4;
            return;

        case 19:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, 0, 0, fallImage, flag);
            GameState.gameOver = true;
            return;

        case 20:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * dashFrame, 0, leapImage, flag);
            if(dashLatch)
            {
                dashFrame--;
                if(dashFrame < 0)
                {
                    dashFrame = 0;
                    state = 8;
                    dashLatch = false;
                }
            } else
            {
                dashFrame++;
                if(dashFrame > 1)
                {
                    dashFrame = 0;
                    state = 21;
                    dashLatch = true;
                }
            }
            break;

        case 21:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * 2, 0, leapImage, flag);
            // Releasing up plays state 20 backward to state 8.
            if(!Input.upPressed)
            {
                state = 20;
                dashLatch = true;
                return;
            }
            break;

        case 22:
        default:
            return;

        case 23:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * ropeFrame, 0, sprintImage, flag);
            // Forward runs columns 0 to 2 and ends in state 11; backward runs from 2 down to 0 and
            // ends in state 2.
            if(slideLatch)
            {
                ropeFrame--;
                if(ropeFrame < 0)
                {
                    ropeFrame = 0;
                    state = 2;
                    slideLatch = false;
                }
            } else
            {
                ropeFrame++;
                if(ropeFrame > 2)
                {
                    ropeFrame = 0;
                    state = 11;
                    slideLatch = true;
                }
            }
            break;

        case 24:
            gameState.drawRegion((screenX - offsetX) - 5, screenY - offsetY, frameWidth, frameHeight, frameWidth * wallFrame, 0, dashImage, flag);
            // Ladder climb-out rises 10, 15 and 10 px (35 in all) over three ticks, then stands.
            if(wallFrame == 0)
            {
                wallFrame = 1;
                screenY -= 10;
                tileY -= 10;
                return;
            }
            if(wallFrame == 1)
            {
                wallFrame = 2;
                screenY -= 15;
                tileY -= 15;
                return;
            }
            if(wallFrame == 2)
            {
                wallFrame = 0;
                screenY -= 10;
                tileY -= 10;
                state = 0;
                return;
            }
            break;

        case 25:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * wallFrame, 0, kickImage, flag);
            // Entered with wallFrame 0 after a climb-out, so this goes straight to the ladder
            // state 17, 15 px lower.
            if(wallFrame == 0)
            {
                state = 17;
                screenY += 15;
                tileY += 15;
                wallFrame = 0;
                return;
            }
            if(wallFrame == 1)
            {
                wallFrame = 0;
                screenY += 15;
                tileY += 15;
                return;
            }
            if(wallFrame == 2)
            {
                wallFrame = 1;
                screenY += 10;
                tileY += 10;
                return;
            }
            break;

        case 26:
            gameState.drawRegion(screenX - offsetX, screenY - offsetY, frameWidth, frameHeight, frameWidth * sprintFrame, 0, landImage, flag);
            // Two throw columns, then back to standing with a low effect of type 3.
            sprintFrame++;
            if(sprintFrame > 1)
            {
                sprintFrame = 0;
                state = 0;
                spawnEffect(true, 3);
            }
            break;
        }
    }

    // Returns true when the tile at the point lies on the map and differs from the given type
    private static boolean isTileType(int x, int y, int type)
    {
        // Negative coordinates are rejected before dividing, since integer division rounds toward
        // zero and -5 / 24 would read row 0.
        if(y < 0 || x < 0)
        {
            return false;
        }
        if(y / 24 >= Stage.rows || x / 24 >= Stage.columns)
        {
            return false;
        }
        {
            if(type == Stage.tiles[y / 24][x / 24])
            {
                return false;
            }
            return true;
        }
    }

    /**
     * Returns -1 for points off the map; -1 matches none of the callers' switch cases, so nothing
     * happens there.
     */
    private static int tileAt(int x, int y)
    {
        if(y < 0 || x < 0)
        {
            return -1;
        }
        if(y / 24 >= Stage.rows || x / 24 >= Stage.columns)
        {
            return -1;
        } else
        {
            return Stage.tiles[y / 24][x / 24];
        }
    }
}

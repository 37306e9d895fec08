/*
 * Drives one enemy sprite: it moves the enemy by chase or patrol rules, plays the strip for its
 * current state and takes health from the player when an attack sequence ends. update() is the
 * per-tick entry and does nothing until begin() sets active; it runs updateAi before animate, so a
 * state change made by the AI is drawn in the same tick. Position, state, direction and the frame
 * tables are static, so every instance and other classes share them. begin() reads heights, which
 * loadStage assigns only in modes 1 and 2.
 */
import java.util.Random;

public final class EnemySprite {

    public static int stage;

    public GameState renderer;

    public Bitmap idleFrames;

    public Bitmap walkFrames;

    public Bitmap attackFrames;

    public Bitmap hurtFrames;

    public Bitmap deathFrames;

    public int idleFrame;

    public int attackFrame;

    public int hurtFrame;

    public int deathFrame;

    public static int posX;

    public static int posY;


    public static int[] widths;

    public static int[] heights;

    public static int[] frameCounts;

    /**
     * Indexed by state: 0 idleFrames, 1 walkFrames, 2 attackFrames, 3 hurtFrames, 4 deathFrames;
     * frameHeights and frameCountTable use the same order.
     */
    public int[] frameWidths = new int[]{
        47, 39, 63, 107, 53
    };

    public int[] frameHeights = new int[]{
        48, 47, 47, 47, 41
    };

    public int[] frameCountTable = new int[]{
        4, 1, 2, 1, 2
    };

    public static int baseX;

    public static boolean active = false;

    static int direction;

    /**
     * Selects the strip and the row of each table; animate moves 2 to 3 to 0 and 4 to 0, while
     * updateAi moves between 0, 1 and 2.
     */
    public static int state;

    int aiTimer = 0;


    boolean chaseEnabled = true;

    public EnemySprite(GameState renderer, Bitmap idleFrames, Bitmap walkFrames, Bitmap attackFrames, Bitmap hurtFrames, Bitmap deathFrames, int stageIndex)
    {
        this.renderer = renderer;
        this.idleFrames = idleFrames;
        this.walkFrames = walkFrames;
        this.attackFrames = attackFrames;
        this.hurtFrames = hurtFrames;
        this.deathFrames = deathFrames;
        stage = stageIndex;
        baseX = GameState.enemyStartX;
        loadStage(GameState.stageMode);
        new Random(System.currentTimeMillis());
    }

    private void loadStage(int mode)
    {
        if(mode == 0)
        {
            posX = baseX;
            posY = 115;
            active = false;
            return;
        }
        if(mode == 1)
        {
            widths = frameWidths;
            heights = frameHeights;
            frameCounts = frameCountTable;

            posX = baseX;
            posY = 125;
            active = false;
            return;
        }
        if(mode == 2)
        {
            widths = frameWidths;
            heights = frameHeights;
            frameCounts = frameCountTable;

            posX = baseX;
            posY = 125;
            active = false;
        }
    }

    final void update()
    {
        if(active)
        {
            updateAi(PlayerController.screenX, PlayerController.jumpHeight);
            animate();
        }
    }

    // True when the target point lies inside the box reaching leftReach/rightReach and upReach/downReach around the origin.
    private static boolean hitTest(int originX, int originY, int rightReach, int downReach, int targetX, int targetY, int leftReach, int upReach)
    {
        // Example: origin (100, 50), leftReach 10, rightReach 47 gives a hit for targetX 92, since
        // 92 - 100 = -8 is not below -10.
        if(targetX - originX >= -leftReach && targetX - originX <= rightReach && targetY - originY >= -upReach && targetY - originY <= downReach)
            return true;
        else return false;
    }

    private void checkHit(int offsetX, int offsetY)
    {
        if(!active)
            return;
        // Player states 4, 18, 20 and 21 take no damage.
        if(PlayerController.state == 4 || PlayerController.state == 18 || PlayerController.state == 20 || PlayerController.state == 21)
            return;
        // By this point animate has already set state to 0, so the box uses the idle size while
        // the offsets come from the finished frame; the left reach is the player's jumpHeight and
        // the up reach is fixed at 48.
        if(hitTest(posX - offsetX, posY - offsetY, widths[state], heights[state], PlayerController.screenX, PlayerController.screenY, PlayerController.jumpHeight, 48))
        {
            // Each hit takes 2, and state 18 is set only once health drops below zero, e.g. 1
            // becomes -1.
            GameState.playerHealth -= 2;
            if(GameState.playerHealth < 0)
            {
                PlayerController.state = 18;
            }
        }
    }

    private void animate()
    {
        int pad;
        int widthShift;
        if(active)
        {
            pad = 0;
            widthShift = 0;
            // Frames larger than idle are shifted so they line up with the idle frame. With the
            // default tables, state 3 facing direction 1 gives widthShift 107 - 47 = 60, and state
            // 4 gives pad 41 - 48 = -7, so that frame is drawn 7 pixels lower.
            if(direction == 1)
                widthShift = widths[state] - widths[0];
            pad = heights[state] - heights[0];
            boolean z = true;
            if(direction == 1)
                z = false;
            switch(state)
            {
                case 0:
                    renderer.drawFrame(posX, posY, widths[0], heights[0], widths[0] * idleFrame, 0, idleFrames, z);
                    // With the default count of 4, the idle frame cycles 0 to 3.
                    idleFrame++;
                    if(idleFrame >= frameCounts[0])
                        idleFrame = 0;
                    break;
                case 1:
                    // Walking always draws the first cell of its strip.
                    renderer.drawFrame(posX - widthShift, posY - pad, widths[1], heights[1], 0, 0, walkFrames, z);
                    break;
                case 2:
                    renderer.drawFrame(posX - widthShift, posY - pad, widths[2], heights[2], widths[2] * attackFrame, 0, attackFrames, z);
                    attackFrame++;
                    if(attackFrame >= frameCounts[2])
                    {
                        // The end of the attack chains straight into state 3, which starts from
                        // its first cell.
                        attackFrame = 0;
                        hurtFrame = 0;
                        state = 3;
                    }
                    break;
                case 3:
                    renderer.drawFrame(posX - widthShift, posY - pad, widths[3], heights[3], widths[3] * hurtFrame, 0, hurtFrames, z);
                    hurtFrame++;
                    if(hurtFrame >= frameCounts[3])
                    {
                        hurtFrame = 0;
                        state = 0;
                        // Damage is checked only once, when state 3 completes.
                        checkHit(widthShift, pad);
                    }
                    break;
                case 4:
                    renderer.drawFrame(posX - widthShift, posY - pad, widths[4], heights[4], widths[4] * deathFrame, 0, deathFrames, z);
                    deathFrame++;
                    if(deathFrame >= frameCounts[4])
                    {
                        deathFrame = 0;
                        state = 0;
                        // The last death frame raises the shared defeat flag and returns to idle.
                        GameState.enemyDefeated = true;
                    }
                    break;
            }
        }
    }

    public static void begin(int startX, int startY)
    {
        posX = startX;
        // posY is the top edge, so the idle frame's bottom rests on startY; for example, startY
        // 160 with height 48 gives 112.
        posY = startY - heights[0];
        active = true;
    }

    private static void patrol()
    {
        if(direction == 0)
        {
            // Turns around when a 5-pixel look-ahead would pass -10 or 136, while each step moves
            // only 3 pixels.
            if(posX - 5 < -10)
                direction = 1;
            else
                posX -= 3;
        } else if(direction == 1)
        {
            if(posX + 5 > 136)
                direction = 0;
            else
                posX += 3;
        }
    }

    private static void chase(int targetX, int reach)
    {
        if(direction == 0)
        {
            // In direction 0 the enemy turns once the target plus reach is left of posX, and it
            // steps 5 right while the target is past its idle right edge. Direction 1 does the
            // mirror image.
            if(targetX + reach < posX)
                direction = 1;
            else if(targetX > posX + widths[0])
                posX += 5;
        } else if(direction == 1)
        {
            if(targetX + reach < posX)
                posX -= 5;
            else if(targetX > posX + widths[0])
                direction = 0;
        }
    }

    private void updateAi(int screenX, int screenY)
    {
        // The target is offset by the player's dx, and posY follows the player's dy on every call.
        int targetX = screenX + PlayerController.dx;
        posY += PlayerController.dy;
        switch(state)
        {
        case 0:
            // After more than 10 ticks idle, one roll may start an attack; otherwise a second,
            // independent roll chooses between chasing and entering state 1.
            if(aiTimer > 10)
            {
                if(renderer.randomInt(0, 100) > 60)
                {
                    state = 2;
                    aiTimer = 0;
                } else
                if(renderer.randomInt(0, 100) > 60)
                    chase(targetX, screenY);
                else
                {
                    state = 1;
                    aiTimer = 0;
                }
            } else
            if(chaseEnabled)
                chase(targetX, screenY);
            else
                patrol();
            break;

        case 1:
            // State 1 causes no movement and leaves only after more than 10 ticks and a passing
            // roll.
            if(aiTimer > 10 && renderer.randomInt(0, 100) > 60)
            {
                state = 0;
                aiTimer = 0;
            }
            break;
        }
        // The counter also grows in states 2 to 4, where no branch runs.
        aiTimer++;
    }

}

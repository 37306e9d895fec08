/**
 * The enemy pool: three enemies of each kind, x for enemy0 and y for enemy1. TileMap starts them
 * at spawn markers; GameLevel runs them every tick.
 */
public final class Camera {

    private GameView gameView;
    public Enemy[] x;
    public Enemy[] y;

    public Camera(GameView gameView, Image2 walk0, Image2 sheet0, Image2 throw0, Image2 dead0, Image2 walk1, Image2 sheet1, Image2 throw1, Image2 dead1, Image2 blast, Image2 blastShow) {
        this.gameView = gameView;
        this.x = new Enemy[3];
        this.y = new Enemy[3];
        for (int index = 0; index < 3; ++index) {
            this.x[index] = new Enemy(gameView, walk0, sheet0, throw0, dead0, blast, blastShow);
            this.y[index] = new Enemy(gameView, walk1, sheet1, throw1, dead1, blast, blastShow);
        }
    }

    public final void update() {
        for (int index = 0; index < 3; ++index) {
            this.x[index].update();
            this.y[index].update();
        }
    }

    /**
     * The kind is picked at random; when that kind has no free enemy the other kind is tried, and
     * when neither has one the marker is spent without a spawn.
     */
    public final void spawnEnemy(int startX, int startY, int column, int row) {
        Enemy[] first = this.gameView.randomInRange(0, 1) == 0 ? this.x : this.y;
        Enemy[] second = first == this.x ? this.y : this.x;
        Enemy free = freeEnemy(first);
        if (free == null) {
            free = freeEnemy(second);
        }
        if (free != null) {
            free.start(startX, startY, column, row);
        }
    }

    private static Enemy freeEnemy(Enemy[] enemies) {
        for (int index = 0; index < enemies.length; ++index) {
            if (!enemies[index].active) {
                return enemies[index];
            }
        }
        return null;
    }
}

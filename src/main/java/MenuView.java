/*
 * Runs the main menu screen, which plays a short slide-in intro, then shows one row of a five-row
 * icon strip for the current choice and opens the help or credits text pages. Keys move the static
 * selection index, which is shared with draw, and confirm either starts a new game, resumes from a
 * stored record, opens a page or asks GameView to exit. Its two images come from GameView's frame
 * pool through enter, and unload hands them back by clearing the whole pool.
 */
import java.util.Vector;

public final class MenuView extends GameBase {

    private Image2 backgroundImage;
    private Image2 iconSheet;
    /**
     * Menu choice from 0 to 4, with the icon sheet row matching the index.
     */
    public static int selected;
    private static int menuY;
    /**
     * Line offset into helpPages. It is static and not reset by enter, so help reopens where it
     * was left.
     */
    private static int pageIndex;
    /**
     * True while choosing from the menu, false while a help or credits page is open.
     */
    boolean navigating;
    private static String[] helpPages;
    public static final String[] creditLines;
    /**
     * Intro animation step. It is not reset by enter, so the intro plays only once for each
     * MenuView instance.
     */
    int frameStep;
    int[] dropY;
    int[] offsets;

    public MenuView() {
        String[] storyLines = {"\u517d\u65cf\u90aa\u6559\u4e3a\u5efa\u7acb\u81ea\u5df1", " \u7684\u90aa\u6076\u52bf\u529b\uff0c\u5728\u6c99\u7f57", "\u5f00\u91c7\u9ed1\u77ff\u2026\u2026"};
        String[] revoltLines = {"\u8d77\u4e49\u7206\u53d1\u4e86\uff0c\u77ff\u5de5\u53d1", "\u8868\u4e86\u53cd\u517d\u5ba3\u8a00\uff0c\u5236\u5b9a", "\u4e863\u6b65\u8d70\u7684\u53cd\u7565\u8ba1\u5212"};
        this.backgroundImage = null;
        this.iconSheet = null;
        this.navigating = true;
        this.frameStep = 0;
        // Heights of the background's top part shown in intro steps 0 to 2.
        this.dropY = new int[]{14, 40, 94};
        // Per-step slide positions: entries 0 to 3 place the lower halves in steps 3 to 6, and
        // entries 0 and 1 also lift the icon in steps 7 and 8.
        this.offsets = new int[]{10, 40, 90, 88};
        // The order of these paths matters because enter takes two frames with nextFrame, which
        // hands frames out in load order.
        this.imagePaths = new Vector<>();
        this.imagePaths.addElement("/res/menu.png");
        this.imagePaths.addElement("/res/start.png");
    }

    /**
     * Resets the selection to the first choice. The first frame taken becomes the background and
     * the second the icon sheet.
     */
    public final void enter(GameView gameView) {
        this.gameView = gameView;
        selected = 0;
        this.navigating = true;
        this.backgroundImage = this.gameView.nextFrame();
        this.iconSheet = this.gameView.nextFrame();
    }

    /**
     * Releases every frame in GameView's pool, not only this menu's two.
     */
    public final void unload() {
        if (this.gameView != null) {
            this.gameView.clearFrames();
        }
    }

    /**
     * Keys -6 and -5 and KEY_NUM5 (53) confirm. On a text page, confirm only returns to the menu
     * with the first choice selected.
     */
    public final void handleKey(final int key) {
        switch (key) {
            case -6:
            case -5:
            case 53: {
                if (!this.navigating) {
                    MenuView.selected = 0;
                    this.navigating = true;
                    return;
                }
                switch (MenuView.selected) {
                    // A new game starts at level 0 and keeps the current static ammo value.
                    case 0: {
                        GameView.gameStarted = true;
                        GameView.level = 0;
                        this.gameView.screenManager.show(this, this.gameView.levelScreen, true);
                        break;
                    }
                    case 1: {
                        // The record is read as "level#ammo". Example: "3#20" resumes level 3 with
                        // 20 ammo. With fewer than two parts, the game falls back to level 0 with
                        // 8 ammo.
                        String[] parts = RecordStore2.splitRecord(RecordStore2.readRecord("gameslfy"), "#");
                        if (parts.length > 1) {
                            GameView.level = Integer.parseInt(parts[0]);
                            GameView.ammo = Integer.parseInt(parts[1]);
                        } else {
                            GameView.level = 0;
                            GameView.ammo = 8;
                        }
                        GameView.gameStarted = true;
                        this.gameView.screenManager.show(this, this.gameView.levelScreen, true);
                        break;
                    }
                    case 2: {
                        this.navigating = false;
                        break;
                    }
                    case 3: {
                        this.navigating = false;
                        break;
                    }
                    // requestExit takes effect after the next frame is drawn.
                    case 4: {
                        this.gameView.requestExit();
                        break;
                    }
                }
                break;
            }
            // In help, the forward step wraps the last page to 0.
            case -4: {
                if (this.navigating) {
                    ++MenuView.selected;
                    if (MenuView.selected > 4) {
                        MenuView.selected = 0;
                    }
                } else if (MenuView.selected == 2) {
                    ++MenuView.pageIndex;
                    if (MenuView.pageIndex > MenuView.helpPages.length - 1) {
                        MenuView.pageIndex = 0;
                    }
                }
                break;
            }
            case -3: {
                if (this.navigating) {
                    --MenuView.selected;
                    if (MenuView.selected < 0) {
                        MenuView.selected = 4;
                    }
                } else if (MenuView.selected == 2) {
                    --MenuView.pageIndex;
                    if (MenuView.pageIndex <= 0) {
                        MenuView.pageIndex = 0;
                    }
                }
                break;
            }
            // Same as -4: moves the selection down, wrapping from 4 to 0, or moves the help text
            // one line forward.
            case -2: {
                if (this.navigating) {
                    ++MenuView.selected;
                    if (MenuView.selected > 4) {
                        MenuView.selected = 0;
                    }
                } else if (MenuView.selected == 2) {
                    ++MenuView.pageIndex;
                    if (MenuView.pageIndex > MenuView.helpPages.length - 1) {
                        MenuView.pageIndex = 0;
                    }
                }
                break;
            }
            // Same as -3: moves the selection up, wrapping from 0 to 4, or moves the help text one
            // line back.
            case -1: {
                if (this.navigating) {
                    --MenuView.selected;
                    if (MenuView.selected < 0) {
                        MenuView.selected = 4;
                    }
                } else if (MenuView.selected == 2) {
                    --MenuView.pageIndex;
                    if (MenuView.pageIndex <= 0) {
                        MenuView.pageIndex = 0;
                    }
                }
                break;
            }
        }
    }

    public final void onKeyReleased(final int key) {
    }

    /**
     * Choices 0, 1 and 4 never leave navigating false, so only help and credits reach the page
     * branches.
     */
    public final void draw() {
        this.gameView.graphics.setColor(0, 0, 0);
        this.gameView.graphics.fillRect(0, 0, this.width, this.height);
        if (this.navigating) {
            this.drawIntro();
        } else if (MenuView.selected == 2) {
            this.drawPages(true);
        } else if (MenuView.selected == 3) {
            this.drawPages(false);
        }
        System.gc();
    }

    private void drawPages(final boolean first) {
        if (first) {
            this.gameView.drawTextPage(MenuView.helpPages, MenuView.pageIndex);
        } else {
            this.gameView.drawTextPage(MenuView.creditLines, 0);
        }
    }

    private void drawIntro() {
        this.drawSlides();
    }

    /**
     * One step is drawn for each paint. Steps 0 to 2 reveal the top 14, 40 and then 94 rows. Steps
     * 3 to 6 slide the lower halves in from both sides. Example: at step 3 with offset 10, the
     * left half is drawn at x -78 and the right half at x 166. Steps 7 and 8 raise the icon to y
     * 150 and then 120 (with a 160 px screen height). From step 9 on, the full background and the
     * menu icon are shown.
     */
    private void drawSlides() {
        this.gameView.graphics.setColor(0, 0, 0);
        this.gameView.graphics.fillRect(0, 0, 176, 208);
        if (this.frameStep < 3) {
            this.gameView.drawFrame(0, 0, this.backgroundImage.width(), this.dropY[this.frameStep], 0, 0, this.backgroundImage, true);
            ++this.frameStep;
        } else if (this.frameStep < 7) {
            this.gameView.drawFrame(0, 0, this.backgroundImage.width(), 94, 0, 0, this.backgroundImage, true);
            this.gameView.drawFrame(this.offsets[this.frameStep - 3] - 88, 94, this.backgroundImage.width() / 2, this.backgroundImage.height() - 94, 0, 94, this.backgroundImage, true);
            this.gameView.drawFrame(176 - this.offsets[this.frameStep - 3], 94, this.backgroundImage.width() / 2, this.backgroundImage.height() - 94, this.backgroundImage.width() / 2, 94, this.backgroundImage, true);
            ++this.frameStep;
        } else if (this.frameStep < 9) {
            this.gameView.drawFrame(0, 0, this.backgroundImage.width(), this.backgroundImage.height(), 0, 0, this.backgroundImage, true);
            this.gameView.drawFrame((GameView.screenWidth - this.iconSheet.width()) / 2, GameView.screenHeight - this.offsets[this.frameStep - 7], this.iconSheet.width(), this.iconSheet.height() / 5, 0, MenuView.selected * (this.iconSheet.height() / 5), this.iconSheet, true);
            ++this.frameStep;
        } else {
            this.gameView.drawFrame(0, 0, this.backgroundImage.width(), this.backgroundImage.height(), 0, 0, this.backgroundImage, true);
            this.drawMenuCursor();
        }
    }

    /**
     * The sheet holds five equal rows. Example: a 100 px high sheet gives 20 px rows, so choice 3
     * is read from y 60 and drawn at y 135.
     */
    private void drawMenuCursor() {
        this.gameView.drawFrame((GameView.screenWidth - this.iconSheet.width()) / 2, MenuView.menuY, this.iconSheet.width(), this.iconSheet.height() / 5, 0, MenuView.selected * (this.iconSheet.height() / 5), this.iconSheet, true);
    }

    static {
        menuY = 135;
        pageIndex = 0;
        MenuView.helpPages = new String[]{"", "\u6e38\u620f\u8bf4\u660e", "\u6c99\u7f57\u98ce\u4e91 ", "\u7f8e\u56fd\u9ed1\u624b\u515a\u5728\u6c99\u7f57", "\u96c6\u56e2\u7814\u5236\u51fa\u6700\u65b0\u7684", "\u673a\u5668\u4eba\u3002\u8b66\u65b9\u5f97\u77e5", "\u540e\u6d3e\u51fa\u6700\u9a81\u52c7\u7684\u8b66", "\u5458\u5eb7\u62c9\u5229\u53bb\u62a2\u593a\u5176", "\u6210\u679c\u3002\u8fd9\u5c31\u662f21\u4e16", "\u7eaa\u5317\u7f8e\u6700\u8f70\u52a8\u7684\u9ad8", "\u79d1\u6280\u72af\u7f6a\u4fa6\u7834\u5927\u884c", "\u52a8--\u98de\u9e70\u884c\u52a8\u3002", "2\u952e\uff1a\u4e0a\u6216\u95ea\u907f", "8\u952e\uff1a\u4e0b\u8e72 ", "4/6\u952e\uff1a\u79fb\u52a8\u4eba\u7269 ", "1/3\u952e\uff1a\u8df3\u8dc3", "9\u952e\uff1a\u6362\u67aa", "5\u952e\uff1a\u5404\u79cd\u653b\u51fb"};
        creditLines = new String[]{"\u793a\u4f8b\u6e38\u620f", "\u5de5\u4f5c\u5ba4", "EXAMPLESTUDIO\u51fa\u54c1", "\u66f4\u591a\u597d\u6e38\u620f\u8bf7\u767b\u9646:", "www.studio.example"};
    }
}

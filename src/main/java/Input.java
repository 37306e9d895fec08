/**
 * Key flags set by GameLevel on press and release and read by PieceController.
 */
public final class Input {

    /**
     * Being static, each flag is one value for the whole program and keeps it across screens until
     * code sets it again.
     */
    public static boolean jumpPressed;
    public static boolean jumpAltPressed;
    public static boolean switchPressed;
    public static boolean downPressed;
    public static boolean upPressed;
    public static boolean firePressed;
    public static boolean leftPressed;
    public static boolean rightPressed;
}

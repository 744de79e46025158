/*
 * Holds global settings shared across the game as static fields: screen size, game level, scene ID
 * constants, two fonts and integer key codes. Other classes read and write these fields directly;
 * no methods are defined here.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/*
 * 工具类 记录游戏的全局变量
 */
public class Tools  {
	/**
	 * Default 240 by 320; these are plain mutable fields, so other code may overwrite them.
	 */
	public static int Width = 240;
	public static int Height = 320;
	
	public static byte GameLevel=0; //游戏等级
		// 场景ID
	static final int Logo01=-1;
	static final int Logo02=-2;
	final static int GameEnd = 15; // 游戏结束
	final static int GameAbout = 17;//关于游戏
	final static int GT_Game = 2; // 游戏
	final static int sheZhi_Game = 14;//设置界面
	final static int MENU_Game = 3; // 主菜单
	final static int SAVE = 4; // SaveLoad
	static final int LOAD_Game = 5;  //读档Load
	final static int HELP_Game = 6;  //帮助
	final static int Restart = 7;    // 重新开始
	static final int TOP_Game = 9;  //排行榜
	final static int LOGO_Game=10; // 换场景LOGO_Game
	final static int PAUSE_Game = 12; // PAUSE_Game
	final static int ZhunBei = 13;//准备界面
	

	// 字体
	public static final Font GAMEFONT = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Both fonts are obtained once when the class is first loaded.
	 */
	public static final Font LoadFont = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	// 键定义，左软？方向？右软？等
	public static int LeftSoftKey = 6;
	/**
	 * These are plain ints set here rather than platform constants, unlike the digit keys below,
	 * which copy the Canvas values.
	 */
	public static int RightSoftKey = 7;
	public static int UP = 1;
	public static int DOWN = 2;
	public static int LEFT = 3;
	public static int RIGHT = 4;
	public static int FIRE = 5;
	public static int GAME_A = 9;
	public static int GAME_B = 10;
	public static int GAME_C = 11;
	public static int GAME_D = 12;
	public static int KEY_NUM0 = Canvas.KEY_NUM0;// 48
	public static int KEY_NUM1 = Canvas.KEY_NUM1;// 49
	public static int KEY_NUM2 = Canvas.KEY_NUM2;// 50
	public static int KEY_NUM3 = Canvas.KEY_NUM3;// 51
	public static int KEY_NUM4 = Canvas.KEY_NUM4;// 52
	public static int KEY_NUM5 = Canvas.KEY_NUM5;// 53
	public static int KEY_NUM6 = Canvas.KEY_NUM6;// 54
	public static int KEY_NUM7 = Canvas.KEY_NUM7;// 55
	public static int KEY_NUM8 = Canvas.KEY_NUM8;// 56
	public static int KEY_NUM9 = Canvas.KEY_NUM9;// 57
	public static int KEY_STAR = Canvas.KEY_STAR;// 42
	public static int KEY_POUND = Canvas.KEY_POUND;// 35

	public static byte length = 0;
	public static byte state = 0;
	public static boolean isComp;

	public static int numeric;

	public static int UP1 = -11;
	public static int DOWN1 = -12;
	public static int LEFT1 = -13;
	public static int RIGHT1 = -14;
	public static int FIRE1 = -15;

}

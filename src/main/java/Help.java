/*
 * Draws the help and about screens and scrolls their text one page at a time. showRollString lays
 * out a string in fixed-width character cells, with '|' as a line break and '&' as the end marker.
 * It clips the text to a whole number of lines and shifts it up by helpAction pages. On reaching
 * '&' it raises helpSuper when text remains beyond the current page. KeyPressed moves helpAction
 * between 0 and helpSuper, and resets both when the screen is left.
 */
import javax.microedition.lcdui.Graphics;

public class Help {
	public static String xml = "<?xml version='1.0' encoding='UTF-8'?>"
	+"<songList>"
	+"<songGroup>劲爆DJ"
		+"<songInfo>不想陪你睡(DJ版)<mdmcid>600902000006273516</mdmcid></songInfo>"
		+"<songInfo>飞到你身边(DJ版)<mdmcid>600902000006281381</mdmcid></songInfo>"
		+"<songInfo>姑娘你听我说(DJ版)<mdmcid>600902000003254839</mdmcid></songInfo>"
		+"<songInfo>那一吻(Dj版)<mdmcid>600902000006311958</mdmcid></songInfo>"
		+"<songInfo>谁都不必说抱歉(DJ版)<mdmcid>600902000006281397</mdmcid></songInfo>"
		+"<songInfo>眼泪是魔鬼(DJ版)<mdmcid>600902000006273540</mdmcid></songInfo>"
	+"</songGroup>"
	+"<songGroup>网络红歌"
		+"<songInfo>现在的我<mdmcid>600902000003667202</mdmcid></songInfo>"
		+"<songInfo>孤单的等候<mdmcid>600902000003254834</mdmcid></songInfo>"
	+"</songGroup>"
	+"<songGroup>爱情的旋律"
		+"<songInfo>原来我爱你<mdmcid>600902000000718368</mdmcid></songInfo>"
		+"<songInfo>搁浅爱<mdmcid>600902000003666992</mdmcid></songInfo>"
		+"<songInfo>为爱说抱歉<mdmcid>600902000006311563</mdmcid></songInfo>"
		+"<songInfo>最爱的人<mdmcid>600902000003255459</mdmcid></songInfo>"
		+"<songInfo>珍爱<mdmcid>600902000006258076</mdmcid></songInfo>"
		+"<songInfo>寻爱<mdmcid>600902000001018448</mdmcid></songInfo>"
	+"</songGroup>"
	+"<songGroup>经典老歌"
		+"<songInfo>少年壮志不言愁<mdmcid>600902000000718083</mdmcid></songInfo>"
		+"<songInfo>敢问路在何方<mdmcid>600902000000718060</mdmcid></songInfo>"
	+"</songGroup>"
	+"</songList>";
	/**
	 * Segments between '|' marks start new lines, a lone space gives a blank line, and the
	 * trailing '&' is where showRollString works out whether another page exists.
	 */
	public static String about
		="|开发公司：|示例游戏工作室|客服电话:|000-00000000|客服邮箱:|service@studio.example| |制作小组:|策划:张某|美术:赵某|程序:孙某&";
	public static String help
		="|操作说明:|1对应左边|2对应中间|3对应右边|左软键确定|右软键取消| |难易度选项|：在音乐选|单画面，通|过调节左右|方向键，选|择挑战的难|度级别。|四档难度选|择：菜猴级|，普通级，|玩家级，骨|灰级。|可以调整难|易度模式玩|，疯狂或变|态都是自己|的选择！|掌握滑键式|操作，挑战|骨灰级难度|，您就是节|奏巨星！| |规则|根据音乐节奏在果子掉到空心图形时，根据音轨点击相应数字按键（1、2、3），每击中一个水果就能获得相应分数，同时积攒试管里的果汁，试管满了有高分数奖励，三个以上相同颜色的果子，横或竖相连自动消除并变为倍数，乘上试管分数，获得更高的得分。漏掉的果子则被猴子捡走，击中数达到总音符数的60%以上时才算挑战成功，否则挑战失败。&";
                
	/**
	 * Current page index. One page is (height/h)*h pixels in showRollString, so each step scrolls
	 * by whole lines.
	 */
	public static byte helpAction=0;
	/**
	 * Highest page KeyPressed lets the user reach. It starts at 0 and grows by one page per draw
	 * while text still runs past the current page, so it stays one ahead of helpAction until the
	 * end is on screen.
	 */
	public static byte helpSuper=0;
	/**
	 * Background, frame and return icon are drawn before the clip is reset to the full screen, so
	 * the text clip set inside showRollString is the last one left active.
	 */
	public static void drawHelp(Graphics g){
		g.drawImage(Scene.menuBack, 0, 0, 0);
		g.drawImage(Menu.kuang, (Tools.Width-Menu.kuang.getWidth())/2, 20, 0);
		g.drawImage(Scene.return1, Tools.Width-Scene.return1.getWidth()-2, Tools.Height-Scene.return1.getHeight()-2, 0);
		g.setClip(0, 0, Tools.Width, Tools.Height);//设置裁剪区域
		g.setFont(Tools.GAMEFONT);//设置字体
		g.setColor(0x270767);
		showRollString(g,help,57,55,Tools.Width-114,160);
	}
	public static void drawAbout(Graphics g){
		g.drawImage(Scene.menuBack, 0, 0, 0);
		g.drawImage(Menu.kuang, (Tools.Width-Menu.kuang.getWidth())/2, 20, 0);
		g.drawImage(Scene.return1, Tools.Width-Scene.return1.getWidth()-2, Tools.Height-Scene.return1.getHeight()-2, 0);
		g.setClip(0, 0, Tools.Width, Tools.Height);//设置裁剪区域
		g.setFont(Tools.GAMEFONT);//设置字体
		g.setColor(0x270767);
		showRollString(g,about,57,55,Tools.Width-114,160);
	}
	/**
	 * Layout is recomputed from the start of the string on every call, and only the drawing
	 * position is offset by the page. This keeps wrapping identical on every page.
	 */
	public static void showRollString(Graphics g, String s, int x, int y, int width, int height){
		char[] text=s.toCharArray();
		int px=0;
		int py=y;
		int h=Scene.fontH+4;
		// Example: if fontH is 14, then h is 18 and 160/18 is 8 lines, so the clip is 144 pixels
		// high rather than 160, and no half line shows at the bottom.
		g.setClip(x, y, width, (height/h)*h);//以每行高为单位,又高大于行高的部分不画
		for (int i=0;i<text.length;i++) {
			// Wrapping is checked before every character, including '|' and '&', so a row never
			// holds more than width/fontW cells.
			if (px+Scene.fontW>width) {
				px=0;
				py+=h;
			}
			if (text[i]=='|') {
				// Skipping the extra advance at column 0 stops a '|' right after an automatic wrap
				// from leaving an empty line.
				if (px!=0) {
					py+=h;
				}
				px=0;
			}else if(text[i]=='&'){
				int j=py-(helpAction*((height/h)*h));
				// Example with a 144-pixel page, y=55 and text ending at py=355: on page 0,
				// j-y=300 so helpSuper becomes 1; on page 1, j-y=156 so it becomes 2; on page 2,
				// j-y=12 so it stays 2.
				if (j-y>=(height/h)*h) {
					helpSuper=(byte) (helpAction+1);
				}
			}else{
				// A character is drawn only if its shifted row ends above y+height and starts
				// below 0. Rows between 0 and y are still removed by the clip.
				if (py-(helpAction*((height/h)*h))+Scene.fontH<y+height&&py-(helpAction*((height/h)*h))>0) {
					//如果画的行没过下的限制
					g.drawChar(text[i], x+px, py-(helpAction*((height/h)*h)), 0);
				}
				// The column advances even for hidden characters, so wrapping does not depend on
				// which page is shown.
				px+=Scene.fontW;
			}
		}
	}
	/**
	 * Right soft key leaves to the pause menu if a game is running, otherwise to the title menu.
	 * Up/2 and down/8 move one page, kept within 0..helpSuper.
	 */
	public static void KeyPressed(int key){
		if (key==Tools.RightSoftKey) {
			if(Scene.gameStarted){//已经开始了游戏
				Scene.GameState=Tools.PAUSE_Game;
			}else{//没开始游戏
				Scene.GameState=Tools.MENU_Game;
			}
			// Resetting here means the next visit starts on the first page and rebuilds helpSuper
			// from scratch.
			helpAction=0;
			helpSuper=0;
		}
		else if(key==Tools.UP||key==Tools.KEY_NUM2){
			System.out.println("up");
			helpAction--;
			if (helpAction<0) {
				helpAction=0;
			}
		}
		else if(key==Tools.DOWN||key==Tools.KEY_NUM8){
			System.out.println("down");
			helpAction++;
			if (helpAction>helpSuper) {
				helpAction=helpSuper;
			}
		}
	}
}

/*
 * Paints every screen by switching on GameState, routes each key to whichever screen is in front,
 * and runs a loop thread that calls logic, repaints and sleeps 50 ms a frame. A song is played in
 * this order: load turns the chosen song's parsed note times into fruits with a time, lane and
 * kind. The ready screen's OK key then sets startTime. After that, keys 1 to 3 call hit, while
 * logic gives late fruits to the monkey and ends the game once none is left. All game state is
 * static and shared between the key thread and the loop thread, which is why hit and logic are
 * synchronized on the class. Pausing records pauseTime, and resuming moves startTime forward by
 * the paused span, so game time skips the pause.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * 画布类 绘制所有界面, 分发按键, 运行游戏循环
 */
public class Scene extends Canvas implements Runnable {
	/**
	 * Starts as Tools.Logo01, but run replaces it with MENU_Game before the first frame.
	 */
	public static int GameState = Tools.Logo01; // 当前场景ID (Tools)
	/**
	 * While true, start will not launch a second loop; stop clears it, and the loop thread ends
	 * after its current frame.
	 */
	public static boolean GameRunning; // 游戏循环在运行
	public static boolean gameStarted; // 已选歌开始游戏
	/**
	 * While true, run keeps the loading screen up; once it is false, run leaves LOGO_Game for the
	 * ready screen or the title menu, depending on gameStarted.
	 */
	public static boolean loading; // 载入线程在运行
	public static String error = "";
	/**
	 * logic compares the final score with the entry at Menu.menuAction and saves a higher one as
	 * record menuAction + 1.
	 */
	public static int paiHang[]; // 每首歌的最高分, 下标同Menu.music
	public static int theKey; // 当前按下的键
	public static int fontW, fontH;
	/**
	 * load drops every note that comes less than this many ms after the last kept note, so a
	 * larger value gives fewer, sparser fruits.
	 */
	public static int MinJiange = 200; // 两个果子的最小间隔(ms), 默认难度2
	public static boolean zhenDong = true; // 振动
	public static Image return1, menuBack, pause;
	public Image numberS; // 十个数字并排的图片
	private Menu menu;

	// 果子: 到达空心图形的时间, 道(0-2 对应键1-3), 颜色(0-3), 状态(0未击 1击中 2被猴子捡走)
	static long guoziTime[];
	/**
	 * These are parallel arrays sized to every note of the track; only the first guoziNum entries
	 * hold fruits.
	 */
	static byte guoziLane[], guoziKind[], guoziState[];
	static int guoziNum;
	/**
	 * A fruit due at 5000 ms can be hit from 4800 to 5200 ms of game time; logic hands it to the
	 * monkey from 5201 ms on.
	 */
	static final int WINDOW = 200; // 击中的时间窗口(ms)
	static long startTime, pauseTime, gameTime; // 游戏时间 = 现在 - startTime, 暂停的时间不算
	static int score, juice, beiShu = 1, hits, houzi; // 得分, 试管果汁, 倍数, 击中数, 猴子捡走数
	/**
	 * caught[lane][0] is the bottom fruit of a lane's column, and caughtN[lane] is that column's
	 * height, from 0 to 4.
	 */
	static int caught[][] = new int[3][4], caughtN[] = new int[3]; // 接住的果子, 每道一列, 最多4个
	static boolean success;
	static final int SE[] = {0xe03030, 0xf0c020, 0x40c040, 0x9050d0}; // 果子颜色
	/**
	 * A fruit is drawn at this y when its time arrives, and 1 px higher for every 5 ms it still
	 * has to wait.
	 */
	static final int HIT_Y = 220; // 空心图形的高度
	static final String PAUSE_ITEMS[] = {"继续游戏", "游戏设置", "游戏帮助", "返回菜单"};
	static int pauseState; // 暂停菜单选项: 继续, 设置, 帮助, 回主菜单
	/**
	 * Increases on each paint; the ready screen swaps its start image every 5 paints.
	 */
	private int count; // 帧计数, 用于闪烁

	public Scene() {
		setFullScreenMode(true);
		fontW = Tools.GAMEFONT.charWidth('中');
		fontH = Tools.GAMEFONT.getHeight();
		// A missing image is kept as its text in error rather than thrown, so the canvas is still
		// built.
		try {
			return1 = Image.createImage("/return1.png");
			menuBack = Image.createImage("/menuBack.png");
		} catch (Exception e) {
			error = e.toString();
		}
	}

	// 每次startApp都会调用, 循环只启动一次
	public void start() {
		if (GameRunning) return;
		GameRunning = true;
		new Thread(this).start();
	}

	public static void stop() {
		GameRunning = false;
	}

	public static void pause(long ms) {
		try {
			// An interruption just ends the sleep early.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public void run() {
		// The menu is created on the loop thread, so it exists only once start has run.
		menu = new Menu(this);
		GameState = Tools.MENU_Game;
		while (GameRunning) {
			// When loading ends, this takes the player to the ready screen after a song load, or
			// back to the title menu after a menu load.
			if (GameState == Tools.LOGO_Game && !loading) {
				GameState = gameStarted ? Tools.ZhunBei : Tools.MENU_Game;
			}
			logic();
			repaint();
			// serviceRepaints waits for paint to finish before the sleep, so logic and paint do
			// not overlap within a frame.
			serviceRepaints();
			pause(50);
		}
	}

	// 显示载入画面, 由载入线程调用load
	public void loadThread() {
		// loading is set before GameState, so run cannot see LOGO_Game with loading still false
		// and leave the loading screen before the load starts.
		loading = true;
		GameState = Tools.LOGO_Game;
		new SceneLoadThread(this).start();
	}

	// 开始游戏时载入歌曲和果子, 回主菜单时重新载入菜单图片
	public void load() {
		// With no song chosen, this load is the return to the title menu, so only the menu images
		// are reloaded.
		if (!gameStarted) {
			menu.loadMenu();
			return;
		}
		menu.cleanMenuImage();
		String file = Menu.musicFilePath[Menu.menuAction];
		ParseMIDI.parse(file);
		long rhythm[] = ParseMIDI.track_rhythm[ParseMIDI.playTrack];
		guoziTime = new long[rhythm.length];
		guoziLane = new byte[rhythm.length];
		guoziKind = new byte[rhythm.length];
		guoziState = new byte[rhythm.length];
		guoziNum = 0;
		// With MinJiange 200 and notes at 0, 150, 250 and 500 ms, the kept fruits are 0, 250 and
		// 500: 150 is dropped because 150 − 0 < 200, while 250 − 0 ≥ 200.
		for (int i = 0; i < rhythm.length; i++) {
			// 只保留离上一个保留的音符至少MinJiange的音符
			if (guoziNum == 0 || rhythm[i] - guoziTime[guoziNum - 1] >= MinJiange) {
				guoziTime[guoziNum] = rhythm[i];
				// The lane is the note's pitch mod 3 and the kind is its velocity mod 4; pitch 62
				// goes to lane 2, and velocity 64 gives kind 0.
				guoziLane[guoziNum] = (byte) (ParseMIDI.track_note[ParseMIDI.playTrack][i] % 3);
				guoziKind[guoziNum] = (byte) (ParseMIDI.track_velocity[ParseMIDI.playTrack][i] % 4);
				guoziNum++;
			}
		}
		// Only the counters and caughtN are reset; old values left in caught lie beyond each
		// column's height and are never read.
		score = juice = hits = houzi = 0;
		beiShu = 1;
		caughtN = new int[3];
		Sound.loadMusic(file);
	}

	// 每帧: 漏掉的果子被猴子捡走, 全部击中或捡走后结束
	static synchronized void logic() {
		// Outside play, gameTime is not updated, so it stands still on the pause menu.
		if (GameState != Tools.GT_Game) return;
		gameTime = System.currentTimeMillis() - startTime;
		boolean over = true;
		for (int i = 0; i < guoziNum; i++) {
			if (guoziState[i] == 0 && gameTime > guoziTime[i] + WINDOW) {
				guoziState[i] = 2;
				houzi++;
			}
			// over stays true only if every fruit has been hit or taken. With guoziNum 0 the game
			// ends at once, and success is true because 0 ≥ 0.
			over &= guoziState[i] != 0;
		}
		if (!over) return;
		// 击中数达到总数的60%才算挑战成功, 新的最高分存入记录
		success = hits * 100 >= guoziNum * 60;
		if (score > paiHang[Menu.menuAction]) {
			paiHang[Menu.menuAction] = score;
			Rms.save_paiHangBang(score, Menu.menuAction + 1);
		}
		GameState = Tools.GameEnd;
	}

	// 击中该道离现在最近的未击果子, 须在时间窗口之内
	static synchronized void hit(int lane) {
		// gameTime is recomputed here because a key can arrive between two frames.
		gameTime = System.currentTimeMillis() - startTime;
		int best = -1;
		for (int i = 0; i < guoziNum; i++) {
			// Of the unhit fruits in this lane inside the window, the one nearest now wins; on a
			// tie the lower index is kept because the comparison is strict.
			if (guoziState[i] == 0 && guoziLane[i] == lane && Math.abs(guoziTime[i] - gameTime) <= WINDOW
					&& (best < 0 || Math.abs(guoziTime[i] - gameTime) < Math.abs(guoziTime[best] - gameTime))) {
				best = i;
			}
		}
		// A key with no fruit in reach is ignored and costs nothing.
		if (best < 0) return;
		guoziState[best] = 1;
		hits++;
		score += 10;
		juice++;
		if (juice == 10) { // 试管满了: 奖励100乘倍数, 倒空, 倍数回到1
			// With juice at 9 and beiShu 3, the tenth hit scores 10 + 300 = 310 and resets both
			// values.
			score += 100 * beiShu;
			juice = 0;
			beiShu = 1;
		}
		// 接住的果子放到该道的列上, 满了去掉最下面的
		if (caughtN[lane] == 4) {
			// Shifting down drops caught[lane][0], the bottom fruit, to make room at the top.
			System.arraycopy(caught[lane], 1, caught[lane], 0, 3);
			caughtN[lane] = 3;
		}
		caught[lane][caughtN[lane]++] = guoziKind[best];
		while (xiaoChu()) beiShu++;
		// Vibration is turned on or off from the settings screen.
		if (zhenDong) Display.getDisplay(Midlet.instance).vibrate(100);
	}

	// 横或竖三个以上同色相连则消除, 上面的落下
	static boolean xiaoChu() {
		// All cells are marked before any are removed, so a fruit in both a row and a column goes
		// only once. A run of four in a column is marked whole by two overlapping windows of
		// three. Example: columns [1,3], [1,0] and [1] share kind 1 at height 0 and become [3],
		// [0] and [].
		boolean mark[][] = new boolean[3][4];
		boolean found = false;
		for (int r = 0; r < 4; r++) {
			// A row counts only at heights that all three columns reach.
			if (r < caughtN[0] && r < caughtN[1] && r < caughtN[2]
					&& caught[0][r] == caught[1][r] && caught[1][r] == caught[2][r]) {
				mark[0][r] = mark[1][r] = mark[2][r] = found = true;
			}
		}
		for (int c = 0; c < 3; c++) {
			for (int r = 0; r + 2 < caughtN[c]; r++) {
				if (caught[c][r] == caught[c][r + 1] && caught[c][r + 1] == caught[c][r + 2]) {
					mark[c][r] = mark[c][r + 1] = mark[c][r + 2] = found = true;
				}
			}
		}
		for (int c = 0; c < 3; c++) {
			int n = 0;
			// Unmarked fruits are copied down in their order, which is how the fruits above a
			// cleared one fall.
			for (int r = 0; r < caughtN[c]; r++) {
				if (!mark[c][r]) caught[c][n++] = caught[c][r];
			}
			caughtN[c] = n;
		}
		return found;
	}

	// 暂停: 游戏时间停止, 音乐暂停
	static synchronized void pauseGame() {
		// Resuming uses pauseTime to move startTime forward by the paused span.
		pauseTime = System.currentTimeMillis();
		pauseState = 0;
		Sound.pauseMusic();
		GameState = Tools.PAUSE_Game;
	}

	// 回主菜单: 关闭音乐, 经载入线程重新载入菜单图片
	private void toMenu() {
		Sound.closeMusic();
		// gameStarted is cleared before loadThread, so load reloads the menu instead of the song.
		// No score is saved on this path; only logic saves scores.
		gameStarted = false;
		loadThread();
	}

	public void hideNotify() {
		// Only a running game is paused; other screens keep their state when the canvas is hidden.
		if (GameState == Tools.GT_Game) pauseGame();
	}

	public void showNotify() {
		repaint();
	}

	private static boolean isOk(int code) {
		return code == Tools.FIRE || code == Tools.KEY_NUM5 || code == Tools.LeftSoftKey;
	}

	protected void keyPressed(int keyCode) {
		int code = keyCode;
		// The soft key codes are checked before the general negative case, so getGameAction is
		// never asked about them; positive codes such as digit keys pass through unchanged.
		if (keyCode == -6) { // 左软键
			code = Tools.LeftSoftKey;
		} else if (keyCode == -7) { // 右软键
			code = Tools.RightSoftKey;
		} else if (keyCode < 0) {
			switch (getGameAction(keyCode)) {
			case UP: code = Tools.UP; break;
			case DOWN: code = Tools.DOWN; break;
			case LEFT: code = Tools.LEFT; break;
			case RIGHT: code = Tools.RIGHT; break;
			case FIRE: code = Tools.FIRE; break;
			}
		}
		theKey = code;
		switch (GameState) {
		case Tools.MENU_Game:
			menu.KeyPressed(code);
			break;
		case Tools.HELP_Game:
		case Tools.GameAbout:
			Help.KeyPressed(code);
			break;
		case Tools.sheZhi_Game:
			menu.sheZhiPressed(code);
			break;
		case Tools.ZhunBei:
			if (isOk(code)) {
				// Fruit times are counted from this press, and the music starts at the same
				// moment.
				startTime = System.currentTimeMillis();
				GameState = Tools.GT_Game;
				Sound.startMusic();
			}
			break;
		case Tools.GT_Game:
			if (code == Tools.RightSoftKey) {
				pauseGame();
			} else if (code >= Tools.KEY_NUM1 && code <= Tools.KEY_NUM3) {
				// KEY_NUM1 to KEY_NUM3 become lanes 0 to 2.
				hit(code - Tools.KEY_NUM1);
			}
			break;
		case Tools.PAUSE_Game:
			if (code == Tools.UP || code == Tools.KEY_NUM2) {
				// Adding 3 mod 4 moves up with wrap-around, so from item 0 it goes to 3.
				pauseState = (pauseState + 3) % 4;
			} else if (code == Tools.DOWN || code == Tools.KEY_NUM8) {
				pauseState = (pauseState + 1) % 4;
			} else if (code == Tools.RightSoftKey || isOk(code) && pauseState == 0) { // 继续
				// If the pause lasted 5000 ms, startTime moves forward 5000 ms and game time
				// resumes exactly where it stopped.
				startTime += System.currentTimeMillis() - pauseTime;
				GameState = Tools.GT_Game;
				Sound.startMusic();
			} else if (isOk(code) && pauseState == 1) {
				GameState = Tools.sheZhi_Game;
			} else if (isOk(code) && pauseState == 2) {
				GameState = Tools.HELP_Game;
			} else if (isOk(code)) {
				toMenu();
			}
			break;
		case Tools.GameEnd:
			if (isOk(code) || code == Tools.RightSoftKey) toMenu();
			break;
		}
		repaint();
	}

	protected void keyReleased(int keyCode) {
		theKey = 0;
	}

	// 用数字图片画n, x为数字的右边
	public void paintNumberS(Graphics g, int n, int x, int y) {
		// The digit image holds ten equal strips, so each digit is 1/10 of its width.
		int w = numberS.getWidth() / 10;
		// Digits are drawn right to left, starting from x. do-while draws a single 0 for zero, and
		// 305 is drawn as 5, then 0, then 3, each one strip further left.
		do {
			x -= w;
			g.drawRegion(numberS, n % 10 * w, 0, w, numberS.getHeight(), Sprite.TRANS_NONE, x, y, 0);
			n /= 10;
		} while (n > 0);
	}

	private void drawCenter(Graphics g, String s, int y, int color) {
		g.setColor(color);
		g.drawString(s, Tools.Width / 2, y, Graphics.TOP | Graphics.HCENTER);
	}

	protected void paint(Graphics g) {
		count++;
		g.setClip(0, 0, Tools.Width, Tools.Height);
		g.setFont(Tools.GAMEFONT);
		switch (GameState) {
		case Tools.MENU_Game:
			menu.paintMenu(g);
			break;
		case Tools.HELP_Game:
			Help.drawHelp(g);
			break;
		case Tools.GameAbout:
			Help.drawAbout(g);
			break;
		case Tools.sheZhi_Game:
			Menu.paintSheZhi(g);
			g.drawImage(return1, Tools.Width - return1.getWidth() - 2, Tools.Height - return1.getHeight() - 2, 0);
			break;
		case Tools.LOGO_Game:
			g.drawImage(menuBack, 0, 0, 0);
			g.setFont(Tools.LoadFont);
			drawCenter(g, "载入中...", 140, 0);
			break;
		case Tools.ZhunBei: // 准备界面: 歌名, 闪烁的开始图片
			g.drawImage(menuBack, 0, 0, 0);
			drawCenter(g, Menu.music[Menu.menuAction], 100, 0);
			// Integer division by 5 swaps the image every 5 paints, which makes it blink.
			Image start = count / 5 % 2 == 0 ? Menu.start0 : Menu.start1;
			g.drawImage(start, (Tools.Width - start.getWidth()) / 2, 180, 0);
			break;
		case Tools.GT_Game:
			paintGame(g);
			break;
		case Tools.PAUSE_Game: // 暂停菜单
			g.drawImage(menuBack, 0, 0, 0);
			for (int i = 0; i < PAUSE_ITEMS.length; i++) {
				// The chosen item is drawn white and the others black, in rows fontH + 16 px
				// apart.
				drawCenter(g, PAUSE_ITEMS[i], 100 + i * (fontH + 16), i == pauseState ? 0xffffff : 0);
			}
			break;
		case Tools.GameEnd:
			g.drawImage(menuBack, 0, 0, 0);
			g.setFont(Tools.LoadFont);
			drawCenter(g, success ? "挑战成功" : "挑战失败", 80, success ? 0x007000 : 0xa00000);
			paintNumberS(g, score, 170, 150);
			g.setFont(Tools.GAMEFONT);
			drawCenter(g, "击中 " + hits + "/" + guoziNum, 190, 0);
			break;
		default:
			g.drawImage(menuBack, 0, 0, 0);
		}
	}

	// 游戏画面: 三条道, 空心图形, 落下的果子, 试管, 接住的果子, 猴子, 得分, 倍数
	private void paintGame(Graphics g) {
		g.setColor(0x203040);
		// The lanes are 50 px wide from x = 20; each hit circle and caught fruit sits 15 or 16 px
		// inside its lane.
		g.fillRect(0, 0, Tools.Width, Tools.Height);
		g.setColor(0x607080);
		for (int i = 0; i <= 3; i++) {
			g.drawLine(20 + i * 50, 30, 20 + i * 50, Tools.Height);
		}
		for (int lane = 0; lane < 3; lane++) {
			g.setColor(0xffffff);
			g.drawArc(35 + lane * 50, HIT_Y - 10, 20, 20, 0, 360);
			for (int r = 0; r < caughtN[lane]; r++) {
				g.setColor(SE[caught[lane][r]]);
				// Caught fruits stack upward 18 px apart from the bottom of the screen, bottom
				// fruit first.
				g.fillArc(36 + lane * 50, Tools.Height - 20 - r * 18, 18, 18, 0, 360);
			}
		}
		for (int i = 0; i < guoziNum; i++) {
			// A fruit 1000 ms away is drawn at 220 − 200 = 20, so it appears about 1 s before it
			// is due. The check below hides hit or taken fruits and any beyond the top or bottom
			// edge.
			int y = HIT_Y - (int) (guoziTime[i] - gameTime) / 5;
			if (guoziState[i] == 0 && y > 20 && y < Tools.Height) {
				g.setColor(SE[guoziKind[i]]);
				g.fillArc(35 + guoziLane[i] * 50, y - 10, 20, 20, 0, 360);
			}
		}
		g.setColor(0xffffff); // 试管
		g.drawRect(200, 40, 20, 160);
		g.setColor(0xf08020);
		// Each juice unit is 16 px, so 10 units would fill the 160 px tube; juice drops back to 0
		// on the tenth.
		g.fillRect(201, 200 - juice * 16, 19, juice * 16);
		g.setColor(0x8b5a2b); // 猴子
		g.fillArc(200, 220, 24, 24, 0, 360);
		g.setColor(0xffffff);
		// The number of fruits the monkey has taken is shown under the monkey.
		g.drawString("" + houzi, 212, 250, Graphics.TOP | Graphics.HCENTER);
		g.drawString("x" + beiShu, 10, 8, 0);
		paintNumberS(g, score, 230, 8);
	}
}

/*
 * Draws the front-end pages and handles their keys: the title menu, the song list with its
 * difficulty marks, the song preview with its stored score, and the settings page. The static byte
 * menuState picks which branch paintMenu draws and which branch KeyPressed runs, and key handling
 * moves it between pages or hands control back through Scene.GameState. The list cursor
 * (liebiaoAciton, liebiaoC), the previewed index menuAction and the scroll offsets are shared
 * statics, so the list and the preview stay in step. The constructor reads the ranking records, or
 * first seeds them, and then loadMenu loads the images. Per-frame counters advanced inside the
 * paint methods drive every animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {

    private Scene scene;
    private Image title;
    private Image title1;
    private Image title2;
    private Image title3;
    private Image menu0;
    /**
     * Volume artwork: index 0 is drawn as a fixed icon, and indices 1 to 6 are the bars
     * paintSheZhi adds as the level rises.
     */
    public static Image yinliang[] = new Image[7];
    private Image zhendong[] = new Image[4];
    private Image qiaogu[] = new Image[3];
    private Image wenzi[] = new Image[9];
    /**
     * Arrow images: 1 and 3 are drawn as the right and left arrows, and 0 and 2 are drawn over
     * them while Scene.theKey holds RIGHT or LEFT. The size of entry 0 positions all of them.
     */
    public static Image jiantou[] = new Image[4];
    /**
     * Title menu highlight images indexed by state, which KeyPressed keeps within 0 to 5.
     */
    public static Image menuXuan[] = new Image[8];
    public static Image dui, cuo, defen, menu;
    public static Image xuan, kuang;
    public static Image start0, start1;
    public static Image zhendong1, zhendong0;
    /**
     * Page selector: 0 is the title menu, 2 the song list, 3 settings, and 1 and 4 draw the
     * preview. A key press in any other state returns to 0.
     */
    public static byte menuState = 0;
    /**
     * Title menu cursor. Up and down never land on 1: down from 0 goes to 2, and up from 2 goes to
     * 0.
     */
    public static byte state;
    public static Image zi1, zi2, about1, about2, help;
    /**
     * Index into music of the previewed song, and also the index read from Scene.paiHang for its
     * score.
     */
    public static int menuAction = 0;
    /**
     * Entries that start with '@' are category headers. paintLiebiao draws them without that mark,
     * and every cursor move steps over them. musicFilePath is parallel to this array, and header
     * slots carry no file.
     */
    public static String music[] = {"@音乐殿堂★", "梁祝", "致爱丽丝", "我的太阳", "梦中婚礼", "@爱的旋律★★", "星空", "绿袖子", "西班牙女郎", "莫斯科郊外的晚上", "@悠扬乐章★★★", "圣诞钟声", "柴可夫斯基协奏曲", "哈利路亚", "玫瑰色人生", "@动感舞曲★★★★", "给阿德琳之诗", "肖帮圆舞曲", "命运", "匈牙利舞曲", "@古典也疯狂★★★★★", "土耳其进行曲", "孤独的牧羊人", "意大利波卡", "月光", "匈牙利五号舞曲", "威廉泰而序曲", "拉德斯基进行曲"};
    public static String musicFilePath[] = {"", "/musicList/files/lz.mid", "/musicList/files/zals.mid", "/musicList/files/wdty.mid", "/musicList/files/mzhl.mid", "", "/musicList/files/xk.mid", "/musicList/files/lxz.mid", "/musicList/files/xbynl.mid", "/musicList/files/mskjwdws.mid", "", "/musicList/files/sdls.mid", "/musicList/files/ckfsjxzq.mid", "/musicList/files/hlly.mid", "/musicList/files/mgsrs.mid", "", "/musicList/files/gadlzs.mid", "/musicList/files/xbywq.mid", "/musicList/files/my.mid", "/musicList/files/xylwq.mid", "", "/musicList/files/teqjxq.mid", "/musicList/files/gddmyr.mid", "/musicList/files/ydlbk.mid", "/musicList/files/yg.mid", "/musicList/files/xylwh.mid", "/musicList/files/wltexq.mid", "/musicList/files/ldsjjxq.mid"};

    public Menu(Scene scene) {

        this.scene = scene;

        // The first run writes one zero score for every music entry, headers included, with
        // 1-based record numbers from 1 to 28. Both branches then read the records back.
        if (!Rms.recordExist(Rms.rms_paiHangbang)) {
            for (int i = 0; i < music.length; i++) {
                Rms.save_paiHangBang(0, i + 1);
            }
            Rms.get_paiHangBang();
        } else {
            Rms.get_paiHangBang();
        }
        // Images are loaded after the records, so a failed image load does not affect the ranking
        // data.
        loadMenu();
    }
    /**
     * Frame counter advanced once per paintMenu call. As a byte it wraps from 127 to -128, and the
     * reset below puts it back to 0 so the modulo frame indices never go negative.
     */
    private byte titleCount = 0;

    public void paintMenu(Graphics g) {

        g.setClip(0, 0, Tools.Width, Tools.Height);

        g.drawImage(title, 0, 0, 0);
        titleCount++;
        if (titleCount < 0) {
            titleCount = 0;
        }
        if (menuState == 0) {
            // titleCount % 6 / 3 gives 0,0,0,1,1,1, so title2 and title1 bob one pixel in opposite
            // directions every three frames while title3 stays still. The three images are stacked
            // upward from 13 px above the bottom edge.
            g.drawImage(title2, (Tools.Width - title2.getWidth()) / 2, Tools.Height - 13 + titleCount % 6 / 3 - title2.getHeight(), 0);
            g.drawImage(title3, (Tools.Width - title3.getWidth()) / 2, Tools.Height - 18 - title3.getHeight() - title2.getHeight(), 0);
            g.drawImage(title1, (Tools.Width - title1.getWidth()) / 2, Tools.Height - 23 - titleCount % 6 / 3 - title3.getHeight() - title2.getHeight() - title1.getHeight(), 0);
            // The highlight for the current state is placed just above the title3/title2 stack.
            g.drawImage(menuXuan[state], (Tools.Width - menuXuan[state].getWidth()) / 2, Tools.Height - 8 - title3.getHeight() - title2.getHeight(), 0);
            g.setColor(0);
        } else if (menuState == 1) {
            g.drawImage(menu, 0, 0, 0);
            // titleCount % 10 runs 0 to 9. For 0 to 7, dividing by 2 picks frames 0 to 3, two
            // paints each. At 8 and 9 nothing is drawn, which gives the animation a short gap.
            if (titleCount % 10 < 8) {
                g.drawImage(zhendong[titleCount % 10 / 2], 25, 50, 0);
                g.drawImage(zhendong[titleCount % 10 / 2], 70, 40, 0);
                g.drawImage(zhendong[titleCount % 10 / 2], 115, 50, 0);
            }
            // titleCount % 6 / 2 cycles the three qiaogu frames, each lasting two paints.
            g.drawImage(qiaogu[titleCount % 6 / 2], 19, 12, 0);

            g.drawImage(jiantou[1], Tools.Width - 3 - jiantou[0].getWidth(), Tools.Height - 10 - jiantou[0].getHeight(), 0);
            g.drawImage(jiantou[3], 3, Tools.Height - 10 - jiantou[0].getHeight(), 0);
            if (Scene.theKey == Tools.RIGHT) {
                g.drawImage(jiantou[0], Tools.Width - 3 - jiantou[0].getWidth(), Tools.Height - 10 - jiantou[0].getHeight(), 0);
            } else if (Scene.theKey == Tools.LEFT) {
                g.drawImage(jiantou[2], 3, Tools.Height - 10 - jiantou[0].getHeight(), 0);
            }

            g.drawImage(Scene.return1, Tools.Width - Scene.return1.getWidth() - 2, Tools.Height - Scene.return1.getHeight() - 2, 0);
            g.setColor(0xffffff);
            g.setClip(0, 0, Tools.Width, Tools.Height);
            // The score is only drawn once the ranking array exists. It is indexed by the same
            // menuAction as the title below.
            if (Scene.paiHang != null) {
                g.setClip(0, 0, Tools.Width, Tools.Height);
                g.drawImage(defen, 30, 130, 0);
                scene.paintNumberS(g, Scene.paiHang[menuAction], 180, 170);//游戏排行榜分
            }

            g.setFont(Tools.GAMEFONT);
            g.setColor(0xffffff);
            int x = 40;
            // Centres one font line inside a 26 px band that starts 51 px above the bottom edge.
            int y = Tools.Height - 51 + (26 - Scene.fontH) / 2;			//y值
            int jiange = 60;												//文字裁剪区域的高度
            char[] chars = music[menuAction].toCharArray();
            // The text window runs from x = 50 to x = 180, which is 130 px wide.
            g.setClip(x + 10, y, 180 - (x + 10), jiange);
            // A title wider than the window scrolls left one pixel per paint. Once the offset
            // passes the full text width, it resets to -130 so the text re-enters from the
            // window's right edge. For example, 10 glyphs at fontW 16 make 160 px, which is more
            // than 130, so the title scrolls. At offset 161 it resets, and the next frame draws
            // from x = 179.
            if (chars.length * Scene.fontW > 180 - (x + 10)) {
                liebiaoGundong++;
                if (liebiaoGundong > chars.length * Scene.fontW) {
                    liebiaoGundong = (short) -(180 - (x + 10));
                }
                g.drawString(music[menuAction], x + 10 - liebiaoGundong, y, 0);
            } else {
                // Short titles are centred on the whole screen width instead.
                g.drawString(music[menuAction], (Tools.Width - music[menuAction].length() * Scene.fontW) / 2, y, 0);
            }
        } else if (menuState == 2) { //游戏模式选择
            g.drawImage(menu0, 0, 0, 0);
            paintLiebiao(g);

            // The clip is reset to the full screen because paintLiebiao leaves a narrow clip
            // set.
            g.setClip(0, 0, Tools.Width, Tools.Height);
            g.drawImage(Scene.return1, Tools.Width - Scene.return1.getWidth() - 2, Tools.Height - Scene.return1.getHeight() - 2, 0);
            // One xuan mark is drawn per difficulty level, 13 px apart from x = 119, so level 0
            // shows none and level 3 shows three.
            if (nanDu != 0) {
                if (nanDu == 1) {
                    g.drawImage(xuan, 119, 62, 0);
                } else if (nanDu == 2) {
                    g.drawImage(xuan, 119, 62, 0);
                    g.drawImage(xuan, 132, 62, 0);
                } else if (nanDu == 3) {
                    g.drawImage(xuan, 119, 62, 0);
                    g.drawImage(xuan, 132, 62, 0);
                    g.drawImage(xuan, 145, 62, 0);
                }
            }
        } else if (menuState == 3) {
            // paintSheZhi draws its own background, so no menu image is drawn first.
            paintSheZhi(g);
            g.drawImage(Scene.return1, Tools.Width - Scene.return1.getWidth() - 2, Tools.Height - Scene.return1.getHeight() - 2, 0);
        } else if (menuState == 4) {
            yulan(g);
            g.drawImage(Scene.return1, Tools.Width - Scene.return1.getWidth() - 2, Tools.Height - Scene.return1.getHeight() - 2, 0);
        }
    }
    /**
     * Difficulty level 0 to 3. KeyPressed maps the levels to Scene.MinJiange values of 800, 400,
     * 200 and 50.
     */
    private byte nanDu = 2;//默认难度为2级别

    /**
     * Draws the same preview as menuState 1 and shares the liebiaoGundong scroll offset, which the
     * preview key handlers zero whenever menuAction changes.
     */
    private void yulan(Graphics g) {//预览界面
        g.setClip(0, 0, Tools.Width, Tools.Height);

        g.drawImage(menu, 0, 0, 0);
        if (titleCount % 10 < 8) {
            g.drawImage(zhendong[titleCount % 10 / 2], 25, 50, 0);
            g.drawImage(zhendong[titleCount % 10 / 2], 70, 40, 0);
            g.drawImage(zhendong[titleCount % 10 / 2], 115, 50, 0);
        }
        g.drawImage(qiaogu[titleCount % 6 / 2], 19, 12, 0);

        g.drawImage(jiantou[1], Tools.Width - 3 - jiantou[0].getWidth(), Tools.Height - 10 - jiantou[0].getHeight(), 0);//右箭头
        g.drawImage(jiantou[3], 3, Tools.Height - 10 - jiantou[0].getHeight(), 0);//左箭头
        if (Scene.theKey == Tools.RIGHT) {
            g.drawImage(jiantou[0], Tools.Width - 3 - jiantou[0].getWidth(), Tools.Height - 10 - jiantou[0].getHeight(), 0);//右箭头
        } else if (Scene.theKey == Tools.LEFT) {
            g.drawImage(jiantou[2], 3, Tools.Height - 10 - jiantou[0].getHeight(), 0);//左箭头
        }

        g.drawImage(Scene.return1, Tools.Width - Scene.return1.getWidth() - 2, Tools.Height - Scene.return1.getHeight() - 2, 0);
        g.setColor(0xffffff);
        g.setClip(0, 0, Tools.Width, Tools.Height);
        if (Scene.paiHang != null) {
            g.setClip(0, 0, Tools.Width, Tools.Height);
            g.drawImage(defen, 30, 130, 0);
            scene.paintNumberS(g, Scene.paiHang[menuAction], 180, 170);
        }

        g.setFont(Tools.GAMEFONT);

        g.setColor(0xffffff);
        int x = 40;
        int y = Tools.Height - 51 + (26 - Scene.fontH) / 2;
        int jiange = 60;
        char[] chars = music[menuAction].toCharArray();
        g.setClip(x + 10, y, 180 - (x + 10), jiange);
        if (chars.length * Scene.fontW > 180 - (x + 10)) {

            liebiaoGundong++;
            if (liebiaoGundong > chars.length * Scene.fontW) {

                liebiaoGundong = (short) -(180 - (x + 10));
            }
            g.drawString(music[menuAction], x + 10 - liebiaoGundong, y, 0);
        } else {
            g.drawString(music[menuAction], (Tools.Width - music[menuAction].length() * Scene.fontW) / 2, y, 0);
        }


    }
    public static byte liebiaoAciton = 0, liebiaoC = 1;//liebiaoAciton为列表滚动起始位置, liebiaoC为游标在可见区域中的位置
    /**
     * liebiaoGundong scrolls the selected song title. Gundong, Gundong1 and Gundong2 are separate
     * marquee offsets for the headers whose second character is 悠, 动 or 古.
     */
    public static short liebiaoGundong, Gundong, Gundong1, Gundong2;

    /**
     * Draws six rows starting at entry liebiaoAciton, 26 px apart from y = 96, inside a 180×150
     * clip. Row i lands at 96 + (i - liebiaoAciton) * 26, so with liebiaoAciton 3, entry 5 is
     * drawn at y = 148. The cursor row is liebiaoAciton + liebiaoC.
     */
    private void paintLiebiao(Graphics g) {

        g.setClip(0, 96, 180, 150);
        g.setColor(0);
        g.setFont(Tools.GAMEFONT);
        int x = 85;
        int y = 96;
        int jiange = 26;
        for (int i = 0; i < music.length; i++) {
            if (i >= liebiaoAciton && i <= liebiaoAciton + 5) {
                char[] chars = music[i].toCharArray();

                // The cursor row is white for a header and yellow for a song. Other rows use dark
                // red for headers and black for songs, and the reset at the end of each row
                // restores black.
                if (i == liebiaoAciton + liebiaoC) {
                    if (chars[0] == '@') {
                        g.setColor(0xffffff);
                    } else {
                        g.setColor(0xe5e800);
                    }
                }
                if (chars[0] == '@') {
                    // Headers start at x = 67, one glyph at a time, fontW + 1 px apart, skipping
                    // the leading '@'.
                    g.setClip(x - 18, 96, 180 - (x - 18), 150);
                    if (i == liebiaoAciton + liebiaoC) {
                        g.setColor(0xffffff);

                    } else {
                        g.setColor(0xa00303);
                    }
                    if (chars[1] == '悠') {
                        int length1 = (chars.length - 1) * (Scene.fontW + 1);
                        // A header wider than the 113 px left of x = 67 becomes a marquee. Its
                        // offset grows each paint and wraps after length + 30. A second copy is
                        // drawn length + 30 px further right, so it follows the first with a 30 px
                        // gap. For example, with length 130 and offset 10, the copies start at x =
                        // 57 and x = 217.
                        if (length1 > 180 - (x - 18)) { //x - 18是分类标题的x坐标
                            Gundong++;
                            if (Gundong > (length1 + 30)) {
                                Gundong = 0;
                            }
                            for (int j = 0; j < chars.length - 1; j++) {
                                g.drawChar(chars[j + 1], x - 18 + j * (Scene.fontW + 1) - Gundong + length1 + 30, y + i * jiange - liebiaoAciton * jiange, 0);
                            }
                            for (int j = 0; j < chars.length - 1; j++) {
                                g.drawChar(chars[j + 1], x - 18 + j * (Scene.fontW + 1) - Gundong, y + i * jiange - liebiaoAciton * jiange, 0);
                            }
                        } else {
                            for (int j = 0; j < chars.length - 1; j++) {
                                g.drawChar(chars[j + 1], x - 18 + j * (Scene.fontW + 1), y + i * jiange - liebiaoAciton * jiange, 0);
                            }
                        }
                    } else if (chars[1] == '动') {
                        int length2 = (chars.length - 1) * (Scene.fontW + 1);
                        if (length2 > 180 - (x - 18)) {
                            Gundong1++;
                            if (Gundong1 > (length2 + 30)) {
                                Gundong1 = 0;
                            }
                            for (int j = 0; j < chars.length - 1; j++) {
                                g.drawChar(chars[j + 1], x - 18 + j * (Scene.fontW + 1) - Gundong1 + length2 + 30, y + i * jiange - liebiaoAciton * jiange, 0);
                            }
                            for (int j = 0; j < chars.length - 1; j++) {
                                g.drawChar(chars[j + 1], x - 18 + j * (Scene.fontW + 1) - Gundong1, y + i * jiange - liebiaoAciton * jiange, 0);
                            }
                        } else {
                            for (int j = 0; j < chars.length - 1; j++) {
                                g.drawChar(chars[j + 1], x - 18 + j * (Scene.fontW + 1), y + i * jiange - liebiaoAciton * jiange, 0);
                            }
                        }
                    } else if (chars[1] == '古') {
                        int length3 = (chars.length - 1) * (Scene.fontW + 1);
                        if (length3 > 180 - (x - 18)) {
                            Gundong2++;
                            if (Gundong2 > (length3 + 30)) {
                                Gundong2 = 0;
                            }
                            for (int j = 0; j < chars.length - 1; j++) {
                                g.drawChar(chars[j + 1], x - 18 + j * (Scene.fontW + 1) - Gundong2 + length3 + 30, y + i * jiange - liebiaoAciton * jiange, 0);
                            }
                            for (int j = 0; j < chars.length - 1; j++) {
                                g.drawChar(chars[j + 1], x - 18 + j * (Scene.fontW + 1) - Gundong2, y + i * jiange - liebiaoAciton * jiange, 0);
                            }
                        } else {
                            for (int j = 0; j < chars.length - 1; j++) {
                                g.drawChar(chars[j + 1], x - 18 + j * (Scene.fontW + 1), y + i * jiange - liebiaoAciton * jiange, 0);
                            }
                        }
                    } else {
                        // Headers without their own offset are always drawn still.
                        for (int j = 0; j < chars.length - 1; j++) {
                            g.drawChar(chars[j + 1], x - 18 + j * (Scene.fontW + 1), y + i * jiange - liebiaoAciton * jiange, 0);
                        }
                    }
                } else {
                    if (liebiaoAciton + liebiaoC == i) {
                        // The selected song gets a one-row clip from x = 95 to 180, 85 px wide. It
                        // scrolls like the preview title and resets to -85 after passing its own
                        // width.
                        g.setClip(x + 10, y + i * jiange - liebiaoAciton * jiange, 180 - (x + 10), jiange);
                        if (chars.length * Scene.fontW > 180 - (x + 10)) {
                            liebiaoGundong++;
                            if (liebiaoGundong > chars.length * Scene.fontW) {
                                liebiaoGundong = (short) -(180 - (x + 10));
                            }
                        }
                        g.drawString(music[i], x + 10 - liebiaoGundong, y + i * jiange - liebiaoAciton * jiange, 0);
                        // Restores the list-wide clip so later rows are not cut to the selected
                        // row.
                        g.setClip(x - 18, 96, 180 - (x - 18), 150);
                    } else {
                        // Unselected songs are drawn unscrolled and rely on the list clip alone.
                        g.drawString(music[i], x + 10, y + i * jiange - liebiaoAciton * jiange, 0);
                    }
                }
                g.setColor(0);
            }
        }

    }
    public static byte isXiaZai = 0;

    /**
     * Drops the title artwork, the list background, the score label and the per-instance animation
     * frames so the collector can reclaim them. Static images that settings also uses, such as
     * menu, jiantou and yinliang, are kept. loadMenu must run again before the title, list or
     * preview pages are painted.
     */
    public void cleanMenuImage() {
        title = null;

        title1 = null;
        title2 = null;
        title3 = null;
        menu0 = null;
        defen = null;

        for (int i = 0; i < zhendong.length; i++) {
            zhendong[i] = null;
        }
        for (int i = 0; i < qiaogu.length; i++) {
            qiaogu[i] = null;
        }
        for (int i = 0; i < wenzi.length; i++) {
            wenzi[i] = null;
        }

        System.gc();
        // Gives the collector time to run before the caller continues.
        Scene.pause(800L);
    }

    /**
     * Opens one packed resource file at a time, loads the images it holds by name, and destroys it
     * before opening the next. title alone is read directly from the application jar.
     */
    public void loadMenu() {
        try {
            ResourceHandle.OpenResFile("/loadmenu.MID");
            scene.numberS = ResourceHandle.LoadImage("numberS.png");
            Scene.pause = ResourceHandle.LoadImage("pause.png");
            defen = ResourceHandle.LoadImage("defen.png");

            title1 = ResourceHandle.LoadImage("title1.png");
            title2 = ResourceHandle.LoadImage("title2.png");
            title3 = ResourceHandle.LoadImage("title3.png");
            // zhendong0 and zhendong1 are the vibration off and on images shown on the settings
            // page, separate from the zhendong animation frames.
            zhendong0 = ResourceHandle.LoadImage("zhendong0.png");
            zhendong1 = ResourceHandle.LoadImage("zhendong.png");
            start1 = ResourceHandle.LoadImage("start1.png");
            start0 = ResourceHandle.LoadImage("start0.png");
            menu0 = ResourceHandle.LoadImage("menu0.png");
            menu = ResourceHandle.LoadImage("menu.png");
            xuan = ResourceHandle.LoadImage("xuan.png");
            kuang = ResourceHandle.LoadImage("kuang.png");
            ResourceHandle.Destroy();

            title = Image.createImage("/title.png");

            ResourceHandle.OpenResFile("/wenzi.MID");
            for (int i = 0; i < wenzi.length; i++) {
                wenzi[i] = ResourceHandle.LoadImage(i + ".png");
            }
            ResourceHandle.Destroy();

            ResourceHandle.OpenResFile("/jiantou.MID");
            for (int i = 0; i < jiantou.length; i++) {
                jiantou[i] = ResourceHandle.LoadImage("jiantou" + (i + 1) + ".png");
            }
            ResourceHandle.Destroy();

            ResourceHandle.OpenResFile("/menu.MID");
            for (int i = 0; i < menuXuan.length; i++) {
                // The loop yields the names 00.png to 07.png.
                menuXuan[i] = ResourceHandle.LoadImage("0" + i + ".png");
            }
            ResourceHandle.Destroy();

            ResourceHandle.OpenResFile("/yinliang.MID");
            for (int i = 0; i < yinliang.length; i++) {
                yinliang[i] = ResourceHandle.LoadImage(i + ".png");
            }
            ResourceHandle.Destroy();

            ResourceHandle.OpenResFile("/zhendong.MID");
            for (int i = 0; i < zhendong.length; i++) {
                zhendong[i] = ResourceHandle.LoadImage(i + ".png");
            }
            ResourceHandle.Destroy();

            ResourceHandle.OpenResFile("/qiaogu.MID");
            for (int i = 0; i < qiaogu.length; i++) {
                qiaogu[i] = ResourceHandle.LoadImage((i + 1) + ".png");
            }
            ResourceHandle.Destroy();
        } catch (Exception e) {
            Scene.error = e.toString();
            System.out.println(e.toString());
        }
    }
    /**
     * Selected settings row: 0 is volume and 1 is vibration.
     */
    public static byte sheZhiState = 0;
    /**
     * Frame counter for the arrow pulse. It wraps and resets the same way as titleCount.
     */
    public static byte sheZhiAction;
    public static int loadNum;

    /**
     * Bar 1 is always drawn, and bars 2 to 6 appear as Sound.setLevel reaches 20, 40, 60, 80 and
     * 100. The bars step right by 13, 14, 16 and 17 px while rising toward y = 60. For example, a
     * level of 60 shows bars 1 to 4.
     */
    public static void paintSheZhi(Graphics g) {
        sheZhiAction++;
        if (sheZhiAction < 0) {
            sheZhiAction = 0;
        }
        g.drawImage(Scene.menuBack, 0, 0, 0);
        g.drawImage(Scene.pause, 0, 0, 0);
        g.drawImage(yinliang[0], 45, 83, 0);
        int x = 100;

        g.drawImage(yinliang[1], x, 60, 0);
        if (Sound.setLevel >= 20) {
            g.drawImage(yinliang[2], x, 60 + 28, 0);
        }
        x += 13;
        if (Sound.setLevel >= 40) {
            g.drawImage(yinliang[3], x, 60 + 22, 0);
        }
        x += 14;
        if (Sound.setLevel >= 60) {
            g.drawImage(yinliang[4], x, 60 + 15, 0);
        }
        x += 16;
        if (Sound.setLevel >= 80) {
            g.drawImage(yinliang[5], x, 60 + 8, 0);
        }
        x += 17;
        if (Sound.setLevel >= 100) {
            g.drawImage(yinliang[6], x, 60, 0);
        }
        // Row 1 shows the vibration state; the arrows sit beside the chosen row.
        g.drawImage(Scene.zhenDong ? zhendong1 : zhendong0, 100, 130, 0);
        // The arrows sit at y = 70 + 60 * row. sheZhiAction % 6 / 3 * 2 is 0 or 2, so both arrows
        // move 2 px outward and back every three paints.
        g.drawImage(jiantou[1], Tools.Width - 7 - jiantou[0].getWidth() + sheZhiAction % 6 / 3 * 2, 70 + sheZhiState * 60, 0);
        g.drawImage(jiantou[3], 7 - sheZhiAction % 6 / 3 * 2, 70 + sheZhiState * 60, 0);

    }

    /**
     * In sub-page 0, left and right change the volume. In any other sub-page they toggle
     * vibration. Up and down switch between the volume row (0) and the vibration row (1).
     */
    public void sheZhiPressed(int code) {
        // Stored so the paint code can show the pressed arrow.
        Scene.theKey = code;

        // With only two rows, up and down both move to the other row.
        if (sheZhiState == 0) {
            if (code == Tools.UP || code == Tools.KEY_NUM2) {
                sheZhiState = 1;
            } else if (code == Tools.DOWN || code == Tools.KEY_NUM8) {
                sheZhiState = 1;
            } else if (code == Tools.LEFT || code == Tools.KEY_NUM4) {
                // Volume moves in steps of 20 and is clamped to 0 to 100. For example, 10 minus 20
                // gives -10, which is clamped to 0. The new level reaches the player only when
                // Sound.VC exists; otherwise it is just stored.
                Sound.setLevel -= 20;
                if (Sound.setLevel < 0) {
                    Sound.setLevel = 0;
                }
                if (Sound.VC != null) {
                    Sound.VC.setLevel(Sound.setLevel);
                }
            } else if (code == Tools.RIGHT || code == Tools.KEY_NUM6) {
                Sound.setLevel += 20;
                if (Sound.setLevel > 100) {
                    Sound.setLevel = 100;
                }
                if (Sound.VC != null) {
                    Sound.VC.setLevel(Sound.setLevel);
                }
            } else if (code == Tools.RightSoftKey) {
                // If a game has started, the back key returns to the pause menu. Otherwise it
                // returns to the title menu.
                if (Scene.gameStarted) {
                    Scene.GameState = Tools.PAUSE_Game;
                } else {
                    Scene.GameState = Tools.MENU_Game;
                    menuState = 0;
                }
            }

        } else {
            if (code == Tools.UP || code == Tools.KEY_NUM2) {
                sheZhiState = 0;
            } else if (code == Tools.DOWN || code == Tools.KEY_NUM8) {
                sheZhiState = 0;
            } else if (code == Tools.LEFT || code == Tools.KEY_NUM4) {
                Scene.zhenDong = !Scene.zhenDong;
            } else if (code == Tools.RIGHT || code == Tools.KEY_NUM6) {
                Scene.zhenDong = !Scene.zhenDong;
            } else if (code == Tools.RightSoftKey) {
                if (Scene.gameStarted) {
                    Scene.GameState = Tools.PAUSE_Game;
                } else {
                    Scene.GameState = Tools.MENU_Game;
                    menuState = 0;
                }
            }
        }
    }

    /**
     * Routes a key to the handler for the current menuState. Only some branches move to another
     * page or set Scene.GameState.
     */
    public void KeyPressed(int code) {
        if (menuState == 0) { // 游戏主菜单
            if (code == Tools.UP || code == Tools.KEY_NUM2) {
                if (state == 2) {
                    state = 0;
                    return;
                }
                state--;
                if (state < 0) {
                    // Up from 0 gives -1 and wraps to the last item, 5.
                    state = 5;
                }
            } else if (code == Tools.DOWN || code == Tools.KEY_NUM8) {
                if (state == 0) {
                    state = 2;
                    return;
                }
                state++;
                if (state > 5) {
                    state = 0;
                }
            } else if (code == Tools.FIRE || code == Tools.KEY_NUM5) {
                // FIRE on 0 opens the list, 2 opens settings, 3 shows help, 4 shows about and 5
                // quits. state 1 has no action.
                if (state == 0) {
                    menuState = 2;
                } else if (state == 2) {
                    menuState = 3;
                } else if (state == 3) {
                    Scene.GameState = Tools.HELP_Game;
                } else if (state == 4) {
                    Scene.GameState = Tools.GameAbout;
                } else if (state == 5) {
                    Scene.GameRunning = false;
                    Midlet.quitApp();
                }
            }
        } else if (menuState == 2) { // 游戏当前所有关卡模式列表:
            if (code == Tools.UP || code == Tools.KEY_NUM2) {
                liebiaoGundong = 0;
                // Moves the cursor up. An index at or below 0 snaps back to entry 1, the first
                // song, because entry 0 is a header. Landing on a header steps up once more. For
                // example, with liebiaoAciton 4 and liebiaoC 2, entry 5 is a header, so the cursor
                // ends on entry 4 at row 0.
                liebiaoC--;
                if (liebiaoC + liebiaoAciton <= 0) {
                    liebiaoC = 1;
                    liebiaoAciton = 0;
                }
                if (music[liebiaoC + liebiaoAciton].toCharArray()[0] == '@') {
                    liebiaoC--;
                }
                // When the cursor leaves the top row, the window scrolls up instead. It skips a
                // header in the same way and stops at 0, where the cursor returns to row 1.
                if (liebiaoC < 0) {
                    liebiaoC = 0;
                    liebiaoAciton--;
                    if (music[liebiaoC + liebiaoAciton].toCharArray()[0] == '@') {
                        liebiaoAciton--;
                    }
                    if (liebiaoAciton < 0) {
                        liebiaoAciton = 0;
                        liebiaoC = 1;
                    }
                }
            } else if (code == Tools.DOWN || code == Tools.KEY_NUM8) {
                liebiaoGundong = 0;
                // Moves the cursor down and steps past a header. For example, with liebiaoAciton 0
                // and liebiaoC 4, entry 5 is a header, so liebiaoC becomes 6. The code below then
                // scrolls the window by one and leaves the cursor on entry 6.
                liebiaoC++;
                // The selection stops at music.length - 1, the last entry.
                if (liebiaoC + liebiaoAciton >= music.length) {
                    liebiaoC--;
                }
                if (music[liebiaoC + liebiaoAciton].toCharArray()[0] == '@') {
                    liebiaoC++;
                }
                // Past row 5 the cursor stays on the bottom row and the window scrolls. The window
                // top is capped at music.length - 6, which is 22, so all six rows stay filled.
                if (liebiaoC > 5) {
                    liebiaoC = 5;
                    liebiaoAciton++;
                    if (music[liebiaoC + liebiaoAciton].toCharArray()[0] == '@') {
                        liebiaoAciton++;
                    }
                    if (liebiaoAciton > music.length - 6) {
                        liebiaoAciton = (byte) (music.length - 6);
                    }
                }
            } else if (code == Tools.RIGHT || code == Tools.KEY_NUM6) {
                // Difficulty stops at 3 on the right and at 0 on the left, and each level sets its
                // own Scene.MinJiange.
                if (nanDu == 0) {
                    nanDu = 1;
                    Scene.MinJiange = 400;
                } else if (nanDu == 1) {
                    nanDu = 2;
                    Scene.MinJiange = 200;
                } else if (nanDu == 2) {
                    nanDu = 3;
                    Scene.MinJiange = 50;
                }
            } else if (code == Tools.LEFT || code == Tools.KEY_NUM4) {
                if (nanDu == 1) {
                    nanDu = 0;
                    Scene.MinJiange = 800;
                } else if (nanDu == 2) {
                    nanDu = 1;
                    Scene.MinJiange = 400;
                } else if (nanDu == 3) {
                    nanDu = 2;
                    Scene.MinJiange = 200;
                }
            } else if (code == Tools.FIRE || code == Tools.KEY_NUM5) {
                // FIRE on a header does nothing. On a song it opens the preview for that entry.
                if (music[liebiaoC + liebiaoAciton].toCharArray()[0] != '@') {
                    menuState = 4;
                    menuAction = liebiaoC + liebiaoAciton;
                }
            } else if (code == Tools.RightSoftKey) {
                loadNum = 0;
                menuState = 0;
            }
        } else if (menuState == 3) { //游戏设置
            sheZhiPressed(code);

        } else if (menuState == 4) {
            // Browsing in the preview skips headers in the same way as the list. It is clamped to
            // indices 1 through music.length - 1, which is 27.
            if (code == Tools.RIGHT || code == Tools.KEY_NUM6) {
                liebiaoGundong = 0;
                menuAction++;
                // Right stops at the last entry. A header reached on the way is skipped by one
                // more step.
                if (menuAction >= music.length - 1) {
                    menuAction = music.length - 1;
                }
                if (music[menuAction].toCharArray()[0] == '@') {
                    menuAction++;
                }
            } else if (code == Tools.LEFT || code == Tools.KEY_NUM4) {
                liebiaoGundong = 0;
                // Left steps over a header, for example from 6 through 5 to 4, and never goes
                // below entry 1.
                menuAction--;
                if (music[menuAction].toCharArray()[0] == '@') {
                    menuAction--;
                }
                if (menuAction <= 1) {
                    menuAction = 1;
                }
            } else if (code == Tools.FIRE || code == Tools.KEY_NUM5) {
                // Starting the game marks gameStarted. That flag is what sends the settings back
                // key to the pause menu.
                menuState = 0;
                scene.loadThread();
                Scene.gameStarted = true;
            } else if (code == Tools.RightSoftKey) {
                menuState = 2;
            }

        } else {
            // Any key on page 1 returns to the title menu.
            menuState = 0;
        }
    }
}

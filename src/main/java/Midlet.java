/*
 * Runs the game as a MIDlet whose only screen is a Scene canvas. Every startApp starts the scene
 * and makes it current, pauseApp forwards to hideNotify, and quitApp reaches the running MIDlet
 * through the static instance to stop the scene and exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;


public class Midlet extends MIDlet { 
  
	/* ---  Private Data --- */
	 private Scene MyScene = new Scene();
	 private boolean firstStart;
	 static Midlet instance;

	/* --- Constructor --- */
	public Midlet(){
		//设置自身的引用
		instance=this;
		firstStart =true;
	}

	/* --- MIDlet methods --- */
	public void startApp() {
		MyScene.start();
        Display.getDisplay(this).setCurrent(MyScene);
		// The first start gets no showNotify call; each later resume after a pause calls
		// showNotify after start and setCurrent.
		if(firstStart){
			firstStart=false;
		}else{
			MyScene.showNotify();
		}
	}

	public void pauseApp() {
		MyScene.hideNotify();
	}
	
	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
	}
    
	//程序退出
	public static void quitApp(){
		Scene.stop();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		// After this, quitApp must not run again, because instance is null.
		instance =null;
	}	
}

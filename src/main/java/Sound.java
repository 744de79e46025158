/*
 * Plays MIDI music from a resource through one shared Player and its VolumeControl. openMusic
 * builds, prepares and starts a player; loadMusic does the same preparation without starting,
 * leaving startMusic to begin playback later, and pauseMusic stops it in place. closeMusic
 * releases the player and stream so the next open begins clean.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Sound{
	//音乐处理	
	public static InputStream musicIS=null;	
	public static Player player;
	public static VolumeControl VC;	
	public static byte setLevel=60;//音乐声音控制	
	/**
	 * Guards the single retry in openMusic and loadMusic; it is set during the recursive call and
	 * cleared after, so a later, separate failure may retry again.
	 */
	public static boolean retry=false;//-18 错误只重试一次
	//音乐控制	
	public static void openMenuMusic() {
	}
	
	public static void openEndMusic() {
	}
	
	public static void openMusic(String fileName) {
		try {		
			musicIS=Object.class.getResourceAsStream(fileName);
			player=Manager.createPlayer(musicIS,"audio/midi");			
			// Loop count -1 repeats without end, and is set only while Scene.gameStarted is false.
			if(!Scene.gameStarted)player.setLoopCount(-1);//循环
			player.realize();
			player.prefetch();
			VC=(VolumeControl)player.getControl("VolumeControl");							
			VC.setLevel(setLevel);
			player.start();
			
		} catch (Exception e) {
			System.out.println("Open mid Err "+e.toString());
			
			// On this exact error text the player is closed and the load is retried once.
			if(e.toString().equals("javax.microedition.media.MediaException: -18")&&!retry){
				closeMusic();//先关闭
				retry=true;
				openMusic(fileName);
				retry=false;
			}				
		}
	}
	public static void loadMusic(String fileName) {
		try {		
			musicIS=Object.class.getResourceAsStream(fileName);
			player=Manager.createPlayer(musicIS,"audio/midi");			
			if(!Scene.gameStarted)player.setLoopCount(-1);//循环
			player.realize();
			player.prefetch();
			VC=(VolumeControl)player.getControl("VolumeControl");							
			VC.setLevel(setLevel);			
		} catch (Exception e) {
			System.out.println("Open mid Err "+e.toString());
			
			if(e.toString().equals("javax.microedition.media.MediaException: -18")&&!retry){
				closeMusic();//先关闭
				retry=true;
				loadMusic(fileName);
				retry=false;
			}				
		}
	}
	public static void closeMusic(){		
		try {
			if(player!=null){					
				player.stop();
				player.close();									
				player=null;
			}
			if(musicIS!=null){
				musicIS.close();
				musicIS=null;
			}
			
			VC=null;
		} catch (Exception e) {
			// Failures are kept in Scene.error as text as well as printed.
			Scene.error=e.toString();
			System.out.println("Close Mid Err "+e);
		}
	}
	public static void pauseMusic(){
		try {
			if(player!=null){
				player.stop();
			}
		} catch (Exception e) {
			Scene.error=e.toString();
			System.out.println("pauseMusic Err "+e);
		}
	}
	public static void startMusic(){
		try {
			if(player!=null){
				player.start();
				// The volume is set again after start so any change to setLevel since loading
				// takes effect.
				VC.setLevel(setLevel);
			}
		} catch (Exception e) {
			Scene.error=e.toString();
			System.out.println("startMusic Err "+e);
		}
	}
	
	
	
}

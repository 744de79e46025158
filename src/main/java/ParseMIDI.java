/*
 * Loads a MIDI resource into memory and turns it into note timings for gameplay, keeping all
 * results in static fields. parse reads the bytes, then getMidiHead sizes the per-track arrays and
 * reads ticks per quarter note. getMusicRhythm then hands each track chunk to parseTrackInfo,
 * which appends note start times in milliseconds, velocities and key/12-1 values. Finally the
 * "melody" and "kala" tracks are chosen by name, and combineRhythm merges them into one list
 * stored back in the melody slot. The call order matters, because each step reads fields set by
 * the one before it.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ParseMIDI {
	/*----------------------------------------------------------------------------------
		midi文件的存贮格式：
	head   : "MThd"
			 head(0-3) = 4D 54 68 64   [MThd]        --->  标签(长度4byte)[MThd]
			 head(4-7) = 00 00 00 06                 --->  前8字节后续字节长度(此处6)
			 head(8-9) = 00 01 <-- 2byte,1-2        --->  format type(1byte)
			 head(A-B) = 00 0C <-- 1trk,2trk..       --->  track Cnt(2byte)
			 head(C-D) = 01 E0                       --->  division(2byte)
			            <-- E0<60(绝对),E0-1F4(相对)
						 另一种：A-F最高位为1
							 若=1，后7位为滴答/秒
							 若=0，后15位为滴答/4分音符                   
	track  : "MTrk"
			 trkh(0-3) = 4D 54 72 6B   [MTrk]        --->  标签(长度4byte)[MTrk]
			 trkh(4-7) = 00 00 00 F6                 --->  前8字节后续字节长度(此处246)
	event   : 已0xff前缀开头
			 fe(0-3) = FF 2f 00        [/]           --->  event type(1byte)
			 fe(4-7) = FF 58 04        [X]
			 fe(4-7) = FF 51 03        [Q]
			 fe(4-7) = 82 80 20        [ ]
	event type 
       FF 2F 00     [/]   END OF TRACK
       FF 58 04     [X]   TIME SIGNAL ,format 1bit分子,2bit分母,3bit滴答4分音符,4bit32分音符对应8
       FF 51 03     [Q]   BPM(每分的4分音个数)=24*60*100/quot ,quot=FF xx(0-3)
	 -----------------------------------------------------------------------------------
     音乐参数信息
	   numerator         : 音乐中拍子的分子
	   denominator       : 音乐中拍子的分母
	   DNPeriod          : 每个4分音符在midi中的长度(ms)
	   DNtickNum         : 每个4分音符在midi中的滴答数
	   trackCnt          ：音轨数
     音轨信息 
	   track_Name[]--->String     :  音轨名
	   track_rhythm[][]--->Long   :  音符触发音轨上的时间
	   track_velocity[][]--->byte :  音符音大
	   track_note[][]--->byte     :  音符频率
	 ----------------------------------------------------------------------------------*/
	public static byte[] midiArray;
	public static int midiFormat;
	public static int trackCnt;
	/**
	 * Ticks per quarter note from header bytes 12-13, e.g. 01 E0 gives 480. It is the divisor for
	 * every note time.
	 */
	public static long DNtickNum;
	/**
	 * Milliseconds per quarter note from the most recent tempo event. It is 0 on the first parse
	 * until a tempo event is read, so notes before it get time 0.
	 */
	public static long DNPeriod;
	public static int numerator;
	public static int denominator;
	public static int playTrack;
	public static int playTrack_1;
	public static String[] track_Name;
	/**
	 * Per-track note start times in ms, strictly ascending. An entry stays null for a track with
	 * no stored note.
	 */
	public static long[][] track_rhythm;
	public static byte[][] track_velocity;
	public static byte[][] track_note;

	public static long[] rhythm;//combine两音轨后的数组
	public static byte[] velocity;//combine两音轨后的数组
	public static byte[] note;//combine两音轨后的数组

	//midi文件的解析
	public static void parse(String fileName){
		try{
			// Class.getResourceAsStream resolves a name without a leading '/' relative to the
			// package of String, so callers pass absolute resource paths. A missing resource
			// returns null, and the read below then throws.
			InputStream is = fileName.getClass().getResourceAsStream(fileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int byteRead;
			while ((byteRead = is.read()) != -1) {
				baos.write(byteRead);
			}
			midiArray = baos.toByteArray();
			baos.close();
			is.close();
    		// Scene.error holds the last stage reached, so after a failure it shows how far
    		// parsing got.
    		Scene.error="fenXi   01";
   			 //解析音乐文件头部信息
			getMidiHead();
    		Scene.error="fenXi   02";
    		//解析音乐节拍信息
    		getMusicRhythm();
    		Scene.error="fenXi   03";
    		//选择轨道
		    playTrack=0;
		    // The last track named "melody" wins. With no such track, track 0 is used. Names are
		    // lower-cased when read, so the case in the file does not matter. A track with no name
		    // matches neither name.
		    for(int j=0;j<trackCnt;j++){
		    	if ("melody".equals(track_Name[j])) {
					playTrack=j;
				}
		    }
    		// Same rule as for the melody track: the last track named "kala" wins, and track 0 is
    		// the default.
    		playTrack_1=0;
		    for(int j=0;j<trackCnt;j++){
		    	if ("kala".equals(track_Name[j])) {
					playTrack_1=j;
				}
		    }
    		Scene.error="fenXi   04";
            //合并两个音轨
		    combineRhythm();
    		Scene.error="fenXi   05";
	
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    //解析音乐文件头部信息
	protected static void getMidiHead() throws Exception {
		// Bytes 0-7 hold the MThd tag and the header length, which is not checked. Fields are read
		// from fixed offsets, assuming the usual 6-byte header.
		int arrayIdx = 8;
		//音乐轨道架构
		midiFormat = ((midiArray[arrayIdx++] << 8) & 0xff00)|(midiArray[arrayIdx++] & 0xff);
		//音乐轨道数
		arrayIdx =10;
		// Big-endian 16-bit count, e.g. 00 0C gives 12. The arrays get one slot per track, indexed
		// by chunk order.
		trackCnt = ((midiArray[arrayIdx++] << 8) & 0xff00)|(midiArray[arrayIdx++] & 0xff);
		track_Name=new String[trackCnt];
		track_rhythm=new long[trackCnt][];
		track_velocity=new byte[trackCnt][];
		track_note=new byte[trackCnt][];
		//每个4分音符的滴答
		arrayIdx =12;
		DNtickNum = ((midiArray[arrayIdx++] << 8)& 0xff00)|(midiArray[arrayIdx++] & 0xff);
	}


	//判断数据是否为有效的midi格式
	public static boolean isValidMidi(byte[] midiArray){
		if(midiArray==null){
			return false;
		}
		if(midiArray.length<15){
			return false;
		}
		int arrayIdx=0;
		if(!	(	midiArray[arrayIdx++]==0x4D&&midiArray[arrayIdx++]==0x54
				&&midiArray[arrayIdx++]==0x68&&midiArray[arrayIdx++]==0x64	)){
			return false;
		}
		arrayIdx=10;
		int trackCnt=(midiArray[arrayIdx++]<<8&0xff00)|(midiArray[arrayIdx++]&0xff);
		if(trackCnt<1){
			return false;
		}else{
			// Offset 14 is where the first chunk starts, given a 6-byte header.
			arrayIdx=14;
			for(int i=0;i<trackCnt;i++){
				// A file cut short before this track's 8 header bytes is not valid.
				if(arrayIdx+8>midiArray.length){
					return false;
				}
				if(	!(	midiArray[arrayIdx++]==0x4D&&midiArray[arrayIdx++]==0x54
					&&midiArray[arrayIdx++]==0x72&&midiArray[arrayIdx++]==0x6B	)
				){
					return false;
				}
				// Big-endian 32-bit length, masked byte by byte so sign extension from the shifts
				// cannot leak into the other bytes.
				int trackLen=(midiArray[arrayIdx++]<<24&0xff000000)|(midiArray[arrayIdx++]<<16&0xff0000)
				|(midiArray[arrayIdx++]<<8&0xff00)|(midiArray[arrayIdx++]&0xff);
				arrayIdx+=trackLen;
				if(arrayIdx>midiArray.length){
					return false;
				}
			}
			return true;
		}
	

	}

	//解析音乐节拍信息
	protected static void getMusicRhythm() throws Exception {
		// Track chunks are read back to back from offset 14. Each one is 8 header bytes followed
		// by trackLen bytes of events.
		int arrayIdx =14;       
		for(int i=0;i<trackCnt;i++){
			//由trkh(0-3) = 4d 54 72 6b [MTrk] 跳到实际信息处
			arrayIdx+=4;
			int trackLen=(midiArray[arrayIdx++] << 24 & 0xff000000) |(midiArray[arrayIdx++] << 16 & 0x00ff0000)
						  |(midiArray[arrayIdx++] << 8  & 0xff00) |(midiArray[arrayIdx++]&0xff);
		    //解析音乐信息保存到相应写到三个数组中
		    parseTrackInfo(midiArray,arrayIdx,trackLen,i);
		    // The next chunk starts right after this one's body, whatever parseTrackInfo consumed.
		    arrayIdx+=trackLen;
		}
	}
    
	//把解析出来的音乐信息保存到相应写到三个数组中
	protected static void parseTrackInfo(byte[] data,int index,int len,int trackIdx) throws Exception{
		// 把解析出来的音乐信息保存到相应写到三个数组中
		//  index：解析开始
		//  len:  解析长度
		//  trackIdx：解析保存的相应轨道编号
			long tickCount = 0L;
    
		int i = index;
		int endP = index + len - 1;

			while (i < endP){
				int num=0;
				// Variable-length delta: bytes with the top bit set carry 7 bits each, and the
				// first byte without it ends the value. For example, 81 40 gives 1*128+64=192
				// ticks.
				while((data[i]&0x80)!=0){
					num=num*128+(data[i]&0x7f);
					i++;
				}
				num=num*128+(data[i]&0x7f);
				i++;
		
				tickCount+=num;
				// The whole tick total is converted with the current tempo. Example: DNPeriod=500
				// and DNtickNum=480 at tick 960 give 1000 ms.
				long tmpTime=(tickCount * DNPeriod/DNtickNum);
      
				// The high nibble of the status byte picks the event kind. A byte below 0x80 falls
				// to the default case and is read as a note under running status.
				switch ((data[i]) & 0xf0) {
				  case 0x80:
					  {
						// Note-off: status plus key and velocity are skipped, and nothing is
						// stored.
						i += 3;
					  }
				   break;
				  case 0x90:
					  {
						 // A note is stored only if it starts strictly after the previous stored
						 // one. For notes struck together, only the first is kept. A velocity of 0
						 // is a note-off and is not stored.
						 if(data[i+2]!=0&&((track_rhythm[trackIdx]==null)
							||   (track_rhythm[trackIdx]!=null
									&&tmpTime>track_rhythm[trackIdx][track_rhythm[trackIdx].length-1]))){
						   track_rhythm[trackIdx]=addToArray(tmpTime,track_rhythm[trackIdx]);
						   track_velocity[trackIdx]=addToArray(data[i+2],track_velocity[trackIdx]);
						   // The key is stored as (key+12)/12-2, which is key/12-1: 60 and 71 give
						   // 4, and 72 gives 5.
						   track_note[trackIdx]=addToArray((byte)((data[i+1]+12)/12-2),track_note[trackIdx]);
						 }
						 i += 3;
					  }
				   break;
				  case 0xa0:
					  {
						i += 3;
					  }
				   break;
				  case 0xb0:
					  {
						i += 3;
					  }
				   break;
				  // Program change and channel pressure carry one data byte, so only 2 bytes are
				  // skipped.
				  case 0xc0:
					  {
						i += 2;
					  }
				   break;
				  case 0xd0:
					  {
						i += 2;
					  }
				   break;
				  case 0xe0:
					  {
						i += 3;
					  }
				   break;
				  case 0xf0:
					  {
						  // System exclusive: a variable-length size follows, and that many
						  // payload bytes are skipped.
						  if((data[i]&0xff)==0xf0)
						  {
							i++;
							int dLen=0;
							while((data[i]&0x80)!=0){
								dLen=dLen*128+(data[i]&0x7f);
								i++;
							}
							dLen=dLen*128+(data[i]&0x7f);
								i++;
							while(dLen>0){
									i++;
									dLen--;
							}
						  }
						  else if((data[i]&0xff)==0xff)
						  {
							  // Meta event: i moves to the type byte. Each branch then steps past
							  // its type, length and data, ending on the next delta time.
							  i++;
							  switch(data[i]&0xff){
								  case 0x51:
									  {
										// Three big-endian bytes of microseconds per quarter.
										// Integer division by 1000 gives ms, e.g. 500000 gives 500
										// and 466666 gives 466.
										DNPeriod=(data[i+2]&0xff) << 16
										 | (data[i+3]&0xff)<<8 | (data[i+4]&0xff);
										DNPeriod/=1000;
										i += 5;
									  }
								   break;
								  case 0x58:
									  {
										numerator=data[i+2];
										denominator=1;
							    		// The denominator byte is a power of two, so 2 gives 4 and
							    		// 3 gives 8.
							    		denominator <<=data[i+3];
										i += 6;
									  }
								   break;
								  case 0x03:
									  {
											i++;
										int tmpLen=0;
										while((data[i]&0x80)!=0){
											tmpLen=tmpLen*128+(data[i]&0x7f);
											i++;
										}
										tmpLen=tmpLen*128+(data[i]&0x7f);
										i++;
										// The name bytes are decoded with the platform default
										// charset, then lower-cased so the track match in parse
										// ignores case.
										track_Name[trackIdx]= (new String(data, i, tmpLen)).toLowerCase();
										i += tmpLen;
									  }
								   break;
								  // End of track and every other meta type are skipped by their
								  // encoded length.
								  default:
									  {
										i++;
										int tmpLen=0;
										while((data[i]&0x80)!=0){
											tmpLen=tmpLen*128+(data[i]&0x7f);
											i++;
										}
										tmpLen=tmpLen*128+(data[i]&0x7f);
										i++;
										i += tmpLen;
									  }
								   break;
							  }
						  }
					  }
				   break;
				  default:
					  {
						// A zero second byte is a note-off under running status and is not stored.
						// Otherwise the same strictly-later rule as for 0x90 applies.
						if((data[i+1])!=0){
							if((track_rhythm[trackIdx]==null)
								||   (track_rhythm[trackIdx]!=null
										&&tmpTime>track_rhythm[trackIdx][track_rhythm[trackIdx].length-1])
								){
							   track_rhythm[trackIdx]=addToArray(tmpTime,track_rhythm[trackIdx]);
							   track_velocity[trackIdx]=addToArray(data[i+1],track_velocity[trackIdx]);
							   track_note[trackIdx]=addToArray((byte)((data[i] + 12) / 12 - 2),track_note[trackIdx]);
							} 
						}
						i += 2;
					  }
				    break;
				}
			}
	
	}

	/**
	 * Returns a new array one longer, with val last, and treats null as empty. Each append copies
	 * the whole array, so building n entries costs on the order of n squared copies.
	 */
	protected static long[] addToArray(long val,long[] array){
		long[] result;
		if(array!=null){
			int len=array.length;
			result=new long[len+1];
			for(int i=0;i<len;i++){
				result[i]=array[i];
			}
			result[len]=val;
		}else{
			result=new long[1];
			result[0]=val;
		}
	return result;
	}

	protected static byte[] addToArray(byte val,byte[] array){
		byte[] result;
		if(array!=null){
			int len=array.length;
			result=new byte[len+1];
			for(int i=0;i<len;i++){
				result[i]=array[i];
			}
			result[len]=val;
		}else{
			result=new byte[1];
			result[0]=val;
		}
		return result;
	}
  
	//合并两个音轨
	protected static void  combineRhythm() throws Exception {
		//停止音轨与燃点音轨合并
	   rhythm=null;
	   velocity=null;
	   note=null;
	   // A kala track without notes (track 0 when none is named kala) adds nothing.
	   if(track_rhythm[playTrack_1]==null){
		   track_rhythm[playTrack_1]=new long[0];
	   }
	   //第一边的合并
	   for(int j=0;j<track_rhythm[playTrack_1].length;j++){
		   // Strict comparisons mean a kala note at the same ms as a melody note is never added.
		   // When both indexes name the same track, nothing at all is added.
		   if(track_rhythm[playTrack_1][j]<track_rhythm[playTrack][0]){
		      rhythm=addToArray(track_rhythm[playTrack_1][j],rhythm);
		      velocity=addToArray(track_velocity[playTrack_1][j],velocity);
		      note=addToArray(track_note[playTrack_1][j],note);
		   }
	   }

	   //第二边的合并
	   for(int i=0;i<track_rhythm[playTrack].length;i++){
		  rhythm=addToArray(track_rhythm[playTrack][i],rhythm);
		  velocity=addToArray(track_velocity[playTrack][i],velocity);
		  note=addToArray(track_note[playTrack][i],note);
		  // Example: melody notes at 1000 and 7000 ms leave a 6000 ms gap, so a kala note at 3000
		  // is inserted, while a gap of exactly 5000 ms is not filled.
		  if(i+1<track_rhythm[playTrack].length&&(track_rhythm[playTrack][i+1]-track_rhythm[playTrack][i])>5000){
		     for(int j=0;j<track_rhythm[playTrack_1].length;j++){
			   if(	(track_rhythm[playTrack_1][j]>track_rhythm[playTrack][i])&&
		       		(track_rhythm[playTrack_1][j]<track_rhythm[playTrack][i+1]) )
			   {
					rhythm=addToArray(track_rhythm[playTrack_1][j],rhythm);
					velocity=addToArray(track_velocity[playTrack_1][j],velocity);
					note=addToArray(track_note[playTrack_1][j],note);
		 	   }
		     }
		  }
	   }
	   
	   //第三边的合并
	   for(int j=0;j<track_rhythm[playTrack_1].length;j++){
		   if(track_rhythm[playTrack_1][j]>track_rhythm[playTrack][track_rhythm[playTrack].length-1]){
		      rhythm=addToArray(track_rhythm[playTrack_1][j],rhythm);
		      velocity=addToArray(track_velocity[playTrack_1][j],velocity);
		      note=addToArray(track_note[playTrack_1][j],note);
		  
		   }
	   }
	   
	   //合并后的音轨重新赋给播放音轨
	   track_rhythm[playTrack]=rhythm;
	   track_velocity[playTrack]=velocity;
	   track_note[playTrack]=note;

	   //合并音轨排序
	   int rhythmCnt=track_rhythm[playTrack].length;
	   // Bubble sort by time, swapping velocity and note with each time, so index i of all three
	   // arrays stays the same note.
	   for(int i=0;i<rhythmCnt-1;i++){
		   for(int j=0;j<rhythmCnt-1-i;j++){
		      if(track_rhythm[playTrack][j]>track_rhythm[playTrack][j+1]){
		  
			  long  m=track_rhythm[playTrack][j];
			  track_rhythm[playTrack][j]=track_rhythm[playTrack][j+1];
			  track_rhythm[playTrack][j+1]=m;
			 
			  byte  n=track_velocity[playTrack][j];
			  track_velocity[playTrack][j]=track_velocity[playTrack][j+1];
			  track_velocity[playTrack][j+1]=n;
			
			  n=track_note[playTrack][j];
			  track_note[playTrack][j]=track_note[playTrack][j+1];
			  track_note[playTrack][j+1]=n;
			  
		      }
		    }
		}
	 
	}
}

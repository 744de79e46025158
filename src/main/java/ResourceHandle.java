/*
 * Loads a packed resource file whose header lists named entries, then serves images cut out of one
 * in-memory copy of the whole file. OpenResFile must run first: init parses the header into the
 * three parallel arrays, then the file is read again from its start into buffer. LoadImage calls
 * findFile, which leaves the matching entry's offset and length in the shared indData and
 * indImgLength fields for LoadImage to use at once. Destroy drops the arrays, so OpenResFile must
 * be called again before any further lookup.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceHandle {
	/*
	 * 此文件记录资源文件中的文件名、起始位置和长度	 
	 */
	private static String []name; //记录资源文件名
	private static int []imgStart; //记录资源开始位置	
	private static int []imgLength;  //记录资源大小
	private static byte [] buffer;  //资源文件缓冲区	
	private static int resLength;  //资源文件长度
	/* 
	 *打开资源文件
	 */
	private static InputStream resStream;

	private static int indData=0; //记录文件的首地址
	private static int indImgLength=0;   //记录文件的长度
				
	public static void OpenResFile(String fileName) {
		try{
			init(fileName);
			// The last header entry is taken to end the file; with zero entries the index is -1
			// and the exception is caught and printed.
			resLength = imgStart[name.length-1] + imgLength[name.length-1];//得到总长度
			resStream = Object.class.getResourceAsStream(fileName);//读取文件资源
			buffer = new byte[resLength]; //开辟数组空间	
			// Offsets are counted from the start of the file, header included, which is why the
			// whole stream is read from position 0.
			new DataInputStream(resStream).readFully(buffer,0,resLength);
			resStream.close();
			resStream = null;
		}catch(Exception e){
			System.out.println("res init err: "+e.toString());
		}
	}
	public static Image LoadImage(String fileName) {	
		Image Img=null;
		if(findFile(fileName))
			Img=Image.createImage(buffer,indData,indImgLength);			
		return Img;
	}
	//查找文件
	private final static boolean findFile(String fileName) {
		boolean flag = false;
		for(int i = 0;i < name.length;i++) {
			if(name[i].equals(fileName)) {
				indData = imgStart[i];			 
				indImgLength = imgLength[i];	
				flag = true;	
				break;
			}
		}
		if(!flag) {
			System.out.println("Get File Error: "+fileName+" Not Found.");
		}
		return flag;
	}
	//初始化资源文件名、起始地址、大小
	private static final void init(String fileName) {
		try {
			DataInputStream in = new DataInputStream(Object.class.getResourceAsStream(fileName));
			// The count is one byte, then each entry holds a 20-byte space-padded name and two
			// 4-byte little-endian ints, start then length.
			byte nameNum = (byte)in.read();//统计文件个数
			name = new String[nameNum]; 
			imgStart = new int[nameNum]; 
			imgLength = new int[nameNum]; 
			for(int i = 0;i < nameNum;i++) {
				name[i] =  readString(in,(byte)20);
				imgStart[i] = readInt(in);			
				imgLength[i] = readInt(in);				
			}
			in.close();
			System.gc();
		} catch (Exception e) {					
			System.out.println("LoadResFile: "+ e.toString()+fileName);
		}
	}
	/* 从输入流中读取字符串(String) */
	private static String readString(DataInputStream in, byte nameLen)
			throws IOException {
		byte[] nameb = new byte[nameLen];
		StringBuffer strbuf = new StringBuffer();
		// The padding spaces are trimmed away.
		in.readFully(nameb);
		for (int i = 0; i < nameLen; i++) {
			strbuf.append((char) nameb[i]);
		}
		return strbuf.toString().trim();
	}

	/* 从输入流中读取整形数字 */
	private static int readInt(DataInputStream in) throws IOException {
		byte[] sChar = new byte[4];
		in.readFully(sChar);
		int lowB1 = 0xFF & sChar[0];
		int highB1 = (0xFF & sChar[1]) << 8;
		int highB2 = (0xFF & sChar[2]) << 16;
		int highB3 = (0xFF & sChar[3]) << 24;
		// Little-endian: bytes 01 02 00 00 give 0x0201 = 513.
		return highB3 | highB2 | highB1 | lowB1;

	}
	
	//释放资源
	public static void Destroy() {
		name=null;
		imgStart=null;
		imgLength=null;
		buffer=null;
		try {
			System.gc();
			Thread.yield();
		} catch (Exception e) {
			System.out.println("FreeRes Err: "+e.toString());
		}
	}
}

package dalmeRen;

public class MakeHeader {
	
	/**
	 * 44-byte header for 8000 Hz, 8-bit, mono PCM; the two zeroed length fields are filled by
	 * makeHeader.
	 */
	public final static byte riffHeader[] = {(byte)'R',(byte)'I',(byte)'F',(byte)'F',   
		 0, 0, 0, 0, //<- Size of file
		 (byte)'W', (byte)'A', (byte)'V', (byte)'E',    
		 (byte)'f', (byte)'m', (byte)'t',  (byte)' ',    
		 0x10, 0, 0, 0,         //<-size of header, 0x10
		 1,0,           //< 1 = pcm
		 1,0,                 //<-1 = mono, 2 = stereo
		 0x40,(byte)0x1F, 0, 0,    //< Sample Rate: 8000
		 0x40,(byte)0x1F,0,0,          //BytesPerSec
		 1,0,           //BytesPerBlock
		 8,0,            //< Bits per sample
		 (byte)'d',(byte)'a',(byte)'t',(byte)'a',    
		 0, 0, 0, 0};
	
	//@ ensures \result == riffHeader.length;
	public static int makeHeader(byte data[]){
		return makeHeader(data, data.length);
	}
	
	//@ ensures \result == riffHeader.length;
	public static int makeHeader(byte data[], int size){
		
		int r = riffHeader.length;
		
		// With riffHeader.length 44, full_size = size+44, so the RIFF length (the file less its
		// first 8 bytes) is size+36 and the data length is size.
		int full_size = size+riffHeader.length;
		
		System.arraycopy(riffHeader, 0, data, 0, r);
		
		int dd[] = getSize(full_size-8);
		data[4] = (byte) dd[ 0];
		data[5] = (byte) dd[ 1];
		data[6] = (byte) dd[ 2];
		data[7] = (byte) dd[ 3];
		
		dd = getSize(full_size - r);
		data[r-4] = (byte) dd[ 0];
		data[r-3] = (byte) dd[ 1];
		data[r-2] = (byte) dd[ 2];
		data[r-1] = (byte) dd[ 3];
		
		return riffHeader.length;
	}
	
	//@ ensures \result.length == 4;
	protected static/*@mod\nothing@*/ int[] getSize( int sz){
		// Only the low three bytes are kept and the top byte is always 0, so lengths must stay
		// under 16 MB.
		int ret[] = new int[4];
		ret[0] = sz & 0xff;
		ret[1] = (sz & 0xff00 ) >> 8;
		ret[2] = (sz & 0xff0000 ) >> 16;
		ret[3] = 0;
		return ret;
	}
}

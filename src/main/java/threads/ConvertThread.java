/*
 * Decodes an MP3 bitstream frame by frame and keeps one byte from each step of every bytes,
 * shifted by 127, after a 44-byte WAV header in a shared 512 KiB buffer. When the next frame does
 * not fit or the stream ends, the header's size fields are filled in and the buffer is written to
 * a file. Decoding then goes on into a fresh buffer for the next numbered file. State, progress
 * and timing are shown on the ConvertForm's items, and any exception ends the run with an alert.
 */
package threads;

import java.io.OutputStream;

import javazoom.jlme.decoder.BitStream;
import javazoom.jlme.decoder.Decoder;
import javazoom.jlme.decoder.Header;
import javazoom.jlme.decoder.SampleBuffer;

import dalvoto.ConvertForm;
import dalvoto.ExceptionAlert;
import dalvoto.MP3Ringer;

public class ConvertThread extends Thread {
    	private BitStream bitstream = null;
    	private ConvertForm convertForm = null;
    	private Header header = null;
    	private boolean stop = false;
    	private String filename = null;
    	private Decoder decoder = null;
    	/**
    	 * Static, so every instance shares the buffer that the latest constructor allocated.
    	 */
    	private static byte[] soundBuffer;
    	private static int buffer_sz;
    	/**
    	 * Input bytes per output byte, set from the first decoded frame: 44100 Hz stereo gives
    	 * 44100/8000*2 = 11.025.
    	 */
    	static double every = 8;
    	/**
    	 * Start of the current decode pass in milliseconds, read by getDt.
    	 */
    	static long time;
    	
    	public ConvertThread(String filename, BitStream bitstream, Header header, ConvertForm cf){
    		this.bitstream = bitstream;
    		this.convertForm=cf;
    		this.header = header;
    		this.filename = filename;
    		buffer_sz = 512*1024; 
    		soundBuffer = new byte[buffer_sz];
    		ConvertThread.time = 0;
    	}

    	public boolean isStop() {
    		return stop;
    	}

    	public void setStop(boolean stop) {
    		this.stop = stop;
    	}
    	
    	public void run() {
    		int buff_pos = 0;
    		boolean first = true;
    		boolean end_of_file = false;
    		int no_of_file = 0;
    		int length = -1;
    		int gauge_pos=0;
    		try {
    			// Create Decoder instance

    			convertForm.state.setText("Create decoder");
    			convertForm.state.notifyStateChanged();
    			decoder = new Decoder(header, bitstream);

    			

    			while (!this.isStop()) {
    				convertForm.state.setText("Decoding");
    				convertForm.state.notifyStateChanged();
    				length = -1;
    				// Copies the template header into the buffer, and the returned length, 44, is
    				// where the sample data starts.
    				buff_pos=dalmeRen.MakeHeader.makeHeader(ConvertThread.soundBuffer);
    				int frame_no=0;
    				ConvertThread.time = System.currentTimeMillis(); 
    				while (!end_of_file && !this.isStop()) {


    					// Updates the progress gauge with the stream position once every 16
    					// frames.
    					if(frame_no % 16 == 0 && bitstream != null){
    						convertForm.frame.setValue(bitstream.getPos());
    						convertForm.frame.notifyStateChanged();
    					}
    					SampleBuffer output = decoder.decodeFrame();
    					length = output.size();
    					// An empty frame marks the end of the stream and also stops the outer loop
    					// once this file is saved.
    					if (length == 0) {
    						end_of_file = true;
    						setStop(true);
    					}
    					else{
    						if (first) {
    							first = false;
    							every = decoder.getOutputFrequency()/8000.0;
    							every*=decoder.getOutputChannels();
    							System.out.println("every = "+every);
    						}

    						byte ss[] = convert(output.getBuffer(),length);
    						length = ss.length;

    						// Releases the decoded frame and reads the next header before the next
    						// decodeFrame call.
    						bitstream.closeFrame();
    						header = bitstream.readFrame();

    						// When the buffer is full this pass ends, so the buffer is saved and
    						// the outer loop starts the next file.
    						if(buff_pos+length <= buffer_sz){
    							// copy frame to buffer
    							System.arraycopy(ss, 
    									0,
    									soundBuffer,
    									buff_pos,
    									length);
    							buff_pos = buff_pos+length;
    							frame_no++;
    						}
    						else break;

    					}
    				}
    				/////   Save data from frame to file    //////  		
    				convertForm.info.setText(convertForm.info.getText()+
    						"\rDecode time "+ConvertThread.getDt()+" secs");
    				convertForm.info.notifyStateChanged();
    				
    				// Rewrites the header's size fields now that the data length, buff_pos minus
    				// 44, is known.
    				dalmeRen.MakeHeader.makeHeader(soundBuffer, buff_pos - dalmeRen.MakeHeader.riffHeader.length);
    				
    				convertForm.state.setText("Save ...");
    				convertForm.state.notifyStateChanged();

    				com.siemens.mp.io.file.FileConnection fconn = null;
    				OutputStream os=null;
    				String ht=null;
    				
    				// Only a stream that ended within the first buffer gets the plain name, and
    				// otherwise the files are numbered from _0.
    				if (length == 0 && no_of_file == 0) ht=filename+".wav";
    				else ht = filename+"_"+no_of_file+".wav";
    				no_of_file++;

    				if (com.siemens.mp.io.File.spaceAvailable()>buff_pos){
    					
    					fconn=(com.siemens.mp.io.file.FileConnection) javax.microedition.io.Connector.open(ht);
    					if (!fconn.exists()){				
    						fconn.create();
    					}
    					else {
    						// An existing file is deleted and recreated so that its old content is
    						// replaced.
    						fconn.delete();
    						fconn.create();
    					}
    					os=fconn.openOutputStream(buff_pos);
    					os.write(soundBuffer ,0 ,buff_pos); 
    					os.flush();
    					os.close();
    					fconn.close();
    				}
    				else throw new Exception("Do not have free space!");

    			}

    		}

    		catch (Exception e) {
    			MP3Ringer.getDisplay().setCurrent(new ExceptionAlert(e));
    		}

    	}
    	/**
    	 * Keeps the byte at each multiple of every and adds 127 to it; with len 4608 and every
    	 * 11.025 the array holds (int)(4608/11.025) = 417 bytes.
    	 */
    	public static byte[] convert(byte in[], int len) {
    		int r = (int)((double)len / every);
    		byte ret[] = new byte[r];
    		r=0;
    		for (double pos =0; pos+every < len; pos+=every){
    			ret[r] = (byte) (in[(int)pos]+127);
    			r++;
    		}
    		return ret;
    	}
    	
    	/**
    	 * Whole seconds since the current pass began.
    	 */
    	public static int getDt(){
    		long dt = System.currentTimeMillis() - ConvertThread.time;
    		return (int)(dt/1000);
    	}
}

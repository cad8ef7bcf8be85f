package threads;

import java.util.Enumeration;

import dalrelia.DalreLia;
import dalrelia.FileList;
import dalrelia.LoadingAlert;

/**
 * Fills the shared FileList from an enumeration of names, choosing an icon per entry and
 * reselecting the entry named dir_name.
 */
public class LoadingThread extends Thread{
	private static LoadingAlert loading = null;
	private static FileList fl;
	private static Enumeration fileList = null;
	
	public static void init(FileList list){
		fl = list;
		loading = new LoadingAlert();
	}
	
	public LoadingThread(Enumeration en){
		fileList = en;
	}
	public void run(){
		int y =1,ss=0;
		
		if(fl.actual != null){
			DalreLia.getDisplay().setCurrent(loading);
			synchronized(DalreLia.getDisplay()){
				DalreLia.getDisplay().notifyAll();
			}
		}
		
		while (fileList.hasMoreElements()){
			String s =(String)fileList.nextElement();
			if(fl.actual != null){
				// 47 is '/'; names ending in it are directories.
				if (s.charAt(s.length()-1)==47){
					if (fl.dir_name != null && s.compareTo(fl.dir_name)==0) {
						// Inside a directory the matching index is y, at drive level y-1, so
						// selection indices differ by one between the two lists.
						ss=y;
					}
					fl.append(s, fl.folderImage);
				}
				else if  (s.length() < FileList.FILTER_LEN || !s.substring(s.length()-FileList.FILTER_LEN).equalsIgnoreCase(FileList.FILTER)) {
					fl.append(s, fl.fileImage);
				}
				else {
					fl.append(s, fl.jarImage);
				}
			}
			else{
				fl.append(s, fl.driveImage);
				if (fl.dir_name != null && s.compareTo(fl.dir_name)==0) {
					ss=y-1;
				}
			}
			y++;
		}
		
		// 0 means no match, so a match at index 0 is never reselected.
		if (ss!=0){
			fl.setSelectedIndex(ss, true);
		}
		
		if(fl.actual != null) DalreLia.getDisplay().setCurrent(fl);

	}
	
}

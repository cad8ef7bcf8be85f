/*
 * Fills the FileList with the given names on a background thread. Drive icons are used when
 * fl.actual is null, and otherwise folder, file or jar icons are chosen by a trailing '/' and the
 * FILTER suffix. The entry equal to dir_name is then selected. init must run before any thread
 * starts, since the list and the loading alert are static and shared.
 */
package threads;

import java.util.Enumeration;

import dalrelia.DalreLia;
import dalrelia.FileList;
import dalrelia.LoadingAlert;

public class LoadingThread extends Thread{
	private static LoadingAlert loading = null;
	private static FileList fl;
	private static Enumeration entries = null;
	
	public static void init(FileList list){
		fl = list;
		loading = new LoadingAlert();
	}
	
	public LoadingThread(Enumeration en){
		entries = en;
	}
	public void run(){
		int index =1,selected=0;
		
		if(fl.actual != null){
			// The loading alert is shown only inside a directory, and threads waiting on the
			// display are woken.
			DalreLia.getDisplay().setCurrent(loading);
			synchronized(DalreLia.getDisplay()){
				DalreLia.getDisplay().notifyAll();
			}
		}
		
		while (entries.hasMoreElements()){
			String s =(String)entries.nextElement();
			if(fl.actual != null){
				// names ending in '/' are directories
				if (s.charAt(s.length()-1)=='/'){
					if (fl.dir_name != null && s.compareTo(fl.dir_name)==0) {
						// Inside a directory the match is at index, at drive level at index-1, so
						// selection indices differ by one between the two lists.
						selected=index;
					}
					fl.append(s, FileList.folderImage);
				}
				else if  (s.length() < FileList.FILTER_LEN || !s.substring(s.length()-FileList.FILTER_LEN).equalsIgnoreCase(FileList.FILTER)) {
					fl.append(s, FileList.fileImage);
				}
				else {
					fl.append(s, FileList.jarImage);
				}
			}
			else{
				fl.append(s, FileList.driveImage);
				if (fl.dir_name != null && s.compareTo(fl.dir_name)==0) {
					selected=index-1;
				}
			}
			index++;
		}
		
		// Zero means no match was found, which leaves the list's default selection.
		if (selected!=0){
			fl.setSelectedIndex(selected, true);
		}
		
		if(fl.actual != null) DalreLia.getDisplay().setCurrent(fl);

	}
	
}

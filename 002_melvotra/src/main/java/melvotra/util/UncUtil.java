/*
 * Maps local Windows paths to UNC form using the output of the "net share" and "net use" commands.
 * buildSharedMap runs both and maps each local prefix ending in a backslash to a UNC prefix. Each
 * query method takes such a map or builds a fresh one, rerunning both commands on every call.
 * isShared looks for any matching prefix, isInAdminShare asks whether the longest match maps to a
 * name containing '$', and convertToUnc swaps that prefix.
 */
package melvotra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UncUtil {
	public static boolean isShared(String p) throws IOException {
		return isShared(p, buildSharedMap());
	}
	
	public static boolean isShared(String p, Map<String,String> map) {
		String path = p;
		// A path with no backslash, such as "D:", gets one appended so it can match a key like
		// "D:\".
		if(!p.contains("\\")) path = p + "\\";
		
		Iterator<String> i = map.keySet().iterator();
		while(i.hasNext()) {
			if(path.startsWith(i.next())) {
				return true; // Yes, it is in our Share collection.
			};
		};
		
		return false; // Not in any of our shares.
	};
	
	public static boolean isInAdminShare(String p) throws IOException {
		return isInAdminShare(p, buildSharedMap());
	}
	
	public static boolean isInAdminShare(String p, Map<String,String> map) {
		String path = p;
		
		Set<String> keys = map.keySet();
		List<String> keys0 = new ArrayList<String>(keys);
		// Sorting keys longest first lets the most specific share decide: for "C:\a\b" with keys
		// "C:\" and "C:\a\", "C:\a\" is checked first.
		Collections.sort(keys0, new LengthSorter());
		for(int j = 0; j < keys0.size(); j++) {
			String d = map.get(keys0.get(j));
			if(path.startsWith(keys0.get(j))) {
				if((d.contains("$")))
					return true; // Aw, dang, it's a working Admin Share.
				else return false; // Yay! It isn't an Admin Share!
			};
		};
		return false;
	};
	
	public static String convertToUnc(String p) throws IOException {
		return convertToUnc(p, buildSharedMap());
	}
	
	public static String convertToUnc(String p, Map<String,String> map) {
		String path = p;
		if(!p.contains("\\")) path = p + "\\";
		
		Set<String> keys = map.keySet();
		List<String> keys0 = new ArrayList<String>(keys);
		Collections.sort(keys0, new LengthSorter());
		
		for(int k = 0; k < keys0.size(); k++) {
			String key0 = keys0.get(k);
			String d = map.get(key0);
			if(path.startsWith(key0)) {
				// The first pass takes the longest matching key whose UNC name has no '$'; only if
				// none matches does the second loop fall back to the longest match of any kind.
				if(!(d.contains("$"))) {  
					return path.replace(key0, d);
				};
			};
		};
		
		for(int k = 0; k < keys0.size(); k++) {
			String key0 = keys0.get(k);
			String d = map.get(key0);
			if(path.startsWith(key0)) {
				return path.replace(key0, d);
			};
		};
		
		// No key matched, so the path comes back unchanged apart from a trailing backslash added
		// when it had none.
		return path; // Dagnabbit. No sharing.
	};
	
	public static Map<String,String> buildSharedMap() throws IOException {
		Map<String,String> map = new HashMap<String,String>();
		
		
		String hostname = getHostname();
		
		Runtime r = Runtime.getRuntime();
		Process proc;
		proc = r.exec("net share");
		
		InputStream str = proc.getInputStream();
		InputStreamReader inr = new InputStreamReader(str);
		BufferedReader buf = new BufferedReader(inr);
		String line;
		String[] tabbed;
		while(null != (line=buf.readLine())) {
			// Splits before a drive letter preceded by whitespace or at runs of two or more
			// spaces, so "Docs    C:\Docs" yields the share name, then the local path.
			tabbed = line.split("\\s+(?=[A-Za-z]:)|\\s{2,}");
			if(tabbed.length < 2) continue;
			
			String sharename = tabbed[0];
			if(!sharename.endsWith("\\")) sharename += "\\";
			
			String cpath = tabbed[1];
			if(!cpath.contains(":")) continue; // "net share" results in stray output, cull out.
			if(!cpath.endsWith("\\")) cpath += "\\";
			
			// Keyed by local path, so a later line for the same path replaces an earlier one; the
			// value reads "\\host\share\".
			map.put(cpath, String.format("\\\\%s\\%s", hostname,sharename));
		};
		
		proc = r.exec("net use");
		
		str = proc.getInputStream();
		inr = new InputStreamReader(str);
		buf = new BufferedReader(inr);
		while(null != (line=buf.readLine())) {
			if(line.equals("\\s"))
				continue;
			tabbed = line.split("\\s+");
			// The second field must hold a colon, as a drive letter does, and the third is the
			// remote path; a mapped drive is keyed like "Z:\".
			if(tabbed.length > 2
					&& tabbed[1].contains(":")) {
				// This reads tabbed[2] after checking that length is greater than 2.
				if(!tabbed[2].endsWith("\\")) map.put(tabbed[1] + "\\", tabbed[2] + "\\");
				else map.put(tabbed[1] + "\\", tabbed[2]);
			} else continue;
		};
		
		return map;
	};
	
	private static String getHostname() throws IOException {
		InetAddress addr = InetAddress.getLocalHost();
		return addr.getHostName();
	};
	
	/**
	 * Orders strings by descending length; equal strings compare as 0.
	 */
	private static class LengthSorter implements Comparator<Object> {
		public int compare(Object param1, Object param2) {
			if(param1.equals(param2)) {
				return 0;
			}
			if(((String) param1).length() < ((String) param2).length()) {
				return 1; // "Inverse" sorting (biggest to smallest)
			}
			return -1;
		}
	}
	
	public static void main(String[] args) {
		String seekedPath = "C:\\Users\\sampleuser\\Desktop\\MyGreatStuff\\woot.text";
		
		try {
			if(isShared(seekedPath)) System.out.println("This folder is shared! Lucky you.");
			else System.out.println("This folder isn't shared.");
			
			if(isInAdminShare(seekedPath)) System.out.println("Oops. This requires admin access. Are you famous enough?");
			else System.out.println("This folder is shared with everyone; you're good to go!");
			
			String uncPath = convertToUnc(seekedPath);
			if(uncPath.equals(seekedPath)) System.out.println("The conversion didn't work. Boo.");
			else System.out.printf("Wowzers! You converted %s to UNC. It now says: %s", seekedPath, uncPath);
		} catch(IOException e) {
			e.printStackTrace();
		};
	}
}

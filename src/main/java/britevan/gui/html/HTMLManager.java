package britevan.gui.html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads the help pages shipped with the program (britevan/help/NAME.html on the class path)
 * and keeps the ones read in this session, until the session is reset.
 */
public class HTMLManager {

	private static final String PAGE_PATH = "/britevan/help/";

	/**
	 * Missing pages are never stored, so every lookup of a missing name searches the class path
	 * again.
	 */
	private static final Hashtable cache = new Hashtable();

	/**
	 * Returns the page of that name, or null when no such page is shipped.
	 */
	public static synchronized String getPage(String name) {
		String page = (String) cache.get(name);
		if (page == null) {
			page = loadPage(name);
			if (page != null) {
				cache.put(name, page);
			}
		}
		return page;
	}

	/**
	 * Forgets the pages read so far, so the next request reads them again.
	 */
	public static synchronized void resetCacheSession() {
		cache.clear();
	}

	private static String loadPage(String name) {
		InputStream in = HTMLManager.class.getResourceAsStream(PAGE_PATH + name + ".html");
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The whole page is decoded at once, so a multibyte character split across two
			// 1024-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// A failed read returns null just like a missing page, so nothing is cached and the
			// next request tries again.
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}

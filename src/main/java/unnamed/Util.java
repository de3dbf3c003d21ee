package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Util {
	
	private Util() {	}
	
	public static final Image loadImage(String name) {
		/*
		 * 加载图片<br> 要照原名称给出<br> e.g. Image image=loadImage("splash.png"); 或者
		 * Image image=loadImage("splash");
		 */
		String imageName = name;
		// Any name that does not contain ".png" gets the suffix added. Images load from the root
		// of the jar.
		if (name.indexOf(".png") == -1)
			imageName = (new StringBuffer(imageName)).append(".png").toString();
		Image image = null;
		try {
			image = Image.createImage(new StringBuffer("/")
					.append(imageName).toString());
		} catch (IOException e) {
			// When loading fails with an IOException, a blank 50×50 image is returned instead of
			// null.
			image = Image.createImage(50, 50);
			System.err.println(new StringBuffer(
					".........Warning!can't load image file ").append(imageName)
					.toString());
		}
		return image;
	}
	
	/*
		获得字符串像素宽度
	*/
	
	public static final int stringWidth(String s, Font font) {
		int count = 0;
		// Sums the width of each character in the string.
		for (int i = 0; i < s.length(); i++)
			count += font.charWidth(s.charAt(i));
		return count;
	}
	
	/*sleep milliseconds millis*/
	
	public static final void sleep(long millis) {
		// An interrupt just ends the sleep early, with no error reported.
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			return;
		}
	}
	
	/*
	 * 将中文转为\\uXXXX的格式
	 * String a="大家好";<br>
	 * 表示为:<br>
	 * System.out.println(Util.escapeUnicode(a));
	 */
	
	public static final String escapeUnicode(String str) {
		if(str==null)
			return "";
		if(str.length()==0)
			return "";
		char[] b = str.toCharArray();
		String r = "";
		for (int i = 0; i < b.length; i++) {
			String s = Integer.toHexString(b[i]);
			while (s.length() < 4)
				s = "0" + s;
			r = r + "\\u" + s;
		}
		return r;
	}
//	判断是否为不超过10字节的纯ascii字符串
	public static final boolean isShortAscii(String str){
		byte[] src = null;
		try{
			// Returns true only when the UTF-8 form has at most 10 bytes and every byte is 0–127;
			// any multi-byte character is negative as a Java byte. An encoding failure also counts
			// as true.
			src = str.getBytes("UTF-8");
			if(src.length > 10) return false;
			
			for(int i = 0; i < src.length; i++)
				if(src[i] < 0 || src[i] > 127) return false;
			
			return true;
		}catch(Exception ex) {
			return true;
		}
	}
	/*
	 * 将\\uXXXX的格式转为中文
	 * String a="\u5927\u5bb6\u597d";<br>
	 * 表示为:<br>
	 * System.out.println(Util.unescapeUnicode(a));
	 */
	
	public static final String unescapeUnicode(String str) {
		// Unlike escapeUnicode, empty or null input gives null here.
		if (str == null || str.length() <= 0) {
			return null;
		}
		// The literal is two backslashes then u, so only text starting that way is decoded;
		// anything else comes back unchanged.
		if (!str.startsWith("\\\\u")) {
			return str;
		}
		StringBuffer newChar = new StringBuffer();
		for (int i = 0; i + 4 < str.length(); i += 4) {
			// Each later "u" starts a group of four hex digits that becomes one char. Groups that
			// fail to parse are skipped.
			i = str.indexOf("u", i);
			if (i < 0)
				break;
			String temp = null;
			if (i + 4 + 3 + 8 == str.length()) {
				temp = str.substring(i + 1);
			} else {
				temp = str.substring(i + 1, i + 1 + 4);
			}
			try {
				char newc = (char) Integer.parseInt(temp, 16);
				newChar.append(newc);
			} catch (Exception ex) {}
		}
		return newChar.toString();
	}
	
	/*
	 * 将unicode转为\\uXXXX格式
	 */
	public static final String escapeUnicodeChars(String str) {
		// Does the same conversion as escapeUnicode, without its null and empty checks.
		char[] b = str.toCharArray();
		String r = "";
		for (int i = 0; i < b.length; i++) {
			String s = Integer.toHexString(b[i]);
			while (s.length() < 4)
				s = "0" + s;
			r = r + "\\u" + s;
		}
		return r;
	}
	
	/*
	 * \ 要转为 \\
	 */
	public static final String escapeBackslashes(String str) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Doubles each backslash, so a\b becomes a\\b.
			if (c == '\\')
				s.append("\\");
			s.append(c);
		}
		return s.toString();
	}
	/*
	 * 分解字符串
	 */
	public static final String[] split(String str, String delim) {
		int i = 0;
		Vector v = new Vector();
		int offset = 0;
		if ((i = str.indexOf(delim)) == -1)
			v.addElement(str);
		else {
			while (i < str.length() && i != -1) {
				String subStr = str.substring(offset, i);
				v.addElement(subStr);
				offset = i + delim.length();
				i = str.indexOf(delim, i + delim.length());
			}
			// For "a,b" this gives "a" and "b", and for "a||b" with "||" too. Adjacent delimiters
			// yield empty strings, and input without the delimiter yields itself.
			v.addElement(str.substring(offset));
		}
		String subStrs[] = new String[v.size()];
		for (int j = 0; j < v.size(); j++)
			subStrs[j] = (String) v.elementAt(j);
		return subStrs;
	}
	
	/**
	 * str must be non-empty and delim a single character, since the code checks one leading char
	 * and skips one char per match. At most 1024 pieces fit. One leading delimiter and a trailing
	 * empty piece are dropped, so ",a,b," gives "a" and "b". Inner empties stay, so "a,,b" gives
	 * "a", "" and "b".
	 */
	public static final String[] splitNonEmpty(String str, String delim) {
		String subStrs[] = new String[1024];
		String temp = null;
		int i, j = 0;
		temp = str;
		if (temp.substring(0, 1).equals(delim))
			temp = temp.substring(1, temp.length());
		while ((i = temp.indexOf(delim)) != -1) {
			subStrs[j++] = temp.substring(0, i);
			temp = temp.substring(i + 1, temp.length());
		}
		if (temp.length() != 0)
			subStrs[j] = temp;
		else
			j--;
		String subStrs2[] = new String[j + 1];
		System.arraycopy(subStrs, 0, subStrs2, 0, j + 1);
		return subStrs2;
	}
}

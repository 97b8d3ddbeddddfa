/*
 * Builds indentation of four spaces per level and prefixes it to strings; a count of zero or less
 * gives "".
 */
package share.util;

public class Tab {
	public static String tab(int nCount){
		GenStringUtil gBuf = new GenStringUtil();		
		for(int i=0;i<nCount;i++) gBuf.print("    ");
		return gBuf.toString();
	}
	public static String tab(String sStr){		
		return tab(1) + sStr;
	}
	public static String tab2(String sStr){		
		return tab(2) + sStr;
	}
	public static String tab3(String sStr){		
		return tab(3) + sStr;
	}
	public static String tab4(String sStr){		
		return tab(4) + sStr;
	}
	public static String tab5(String sStr){		
		return tab(5) + sStr;
	}
}

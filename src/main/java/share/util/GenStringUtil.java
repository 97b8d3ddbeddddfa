/*
 * Accumulates text in a StringBuilder, optionally echoing pieces to standard output, and returns
 * it through toString. println always appends "\r\n" to the buffer, while the echo uses the
 * platform line separator; the tab methods prefix four spaces per level.
 */
package share.util;

public class GenStringUtil {
	StringBuilder m_sb = new StringBuilder();
	
	boolean m_bOutputConsole = false;
	public GenStringUtil(){}
	public GenStringUtil(boolean bOutputConsole){
		m_bOutputConsole = bOutputConsole;
	}
	
	/**
	 * Unlike print(String), nothing is echoed to the console.
	 */
	public void print(int nData)
	{
		m_sb.append(nData);
	}
	/**
	 * Calls data.toString() directly, so null throws NullPointerException.
	 */
	public void print(Object data)
	{
		print(data.toString());
	}
	public void print(String data)
	{
		m_sb.append(data);
		if (m_bOutputConsole) System.out.print(data);
	}
	public void println(){
		println("");
	}
	public void println(int nData)
	{
		// "\r\n" is fixed, whatever SPLIT or the platform uses.
		m_sb.append(nData + "\r\n");
		if (m_bOutputConsole) System.out.println(nData);
	}
	public void println(Object data)
	{
		println(data.toString());
	}
	public void println(String data)
	{
		m_sb.append(data + "\r\n");
		if (m_bOutputConsole) System.out.println(data);
	}
	
	public void tab(Object data)
	{
		print("    " + data);
	}
	public void tab2(Object data)
	{
		print("        " + data);
	}
	public void tab2ln(Object data){
		println("        " + data);
	}
	public void tab3(Object data)
	{
		print("            " + data);
	}
	public void tab3ln(Object data){
		println("            " + data);
	}
	public void tab4(Object data)
	{
		print("                " + data);
	}
	public void tab4ln(Object data){
		println("                " + data);
	}
	public void tab5(Object data){
		print("                    " + data);
	}
	public void tab5ln(Object data){
		println("                    " + data);
	}
	public void tabln(Object data)
	{
		println("    " + data);
	}
	public String toString(){
		return m_sb.toString();
	}
}

/*
 * Collects name/value pairs as strings and writes them all as one log4j line at info or error
 * level. Pairs keep their insertion order and are never removed, so each later log call repeats
 * every earlier pair.
 */
package share.log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class LogExpand
{
	private Map<String, String> m_map = new LinkedHashMap<String, String>();
	private final Logger m_log;
	
	public LogExpand(Logger log)
	{
		m_log = log;
	}
	
	private String logString(String fmt)
	{
		StringBuilder sb = new StringBuilder();
		for (String name : m_map.keySet())
		{
			// fmt receives the name and then the value, and a space follows each pair; with the
			// default "%s=[%s]", pairs a=1 and b=true give "a=[1] b=[true] ".
			sb.append(String.format(fmt + " ", name, m_map.get(name)));
		}
		return sb.toString();
	}
	
	public void error()
	{
		m_log.error(logString("%s=[%s]"));
	}
	
	public void error(String fmt)
	{
		m_log.error(logString(fmt));
	}
	
	public void info()
	{
		m_log.info(logString("%s=[%s]"));
	}
	
	public void info(String fmt)
	{
		m_log.info(logString(fmt));
	}
	
	/**
	 * Setting a name again replaces its value but keeps its first position in the output.
	 */
	public void set(String name, char value)
	{
		m_map.put(name, String.valueOf(value));
	}
	
	public void set(String name, double value)
	{
		m_map.put(name, String.valueOf(value));
	}
	
	public void set(String name, float value)
	{
		m_map.put(name, String.valueOf(value));
	}
	
	public void set(String name, int value)
	{
		m_map.put(name, String.valueOf(value));
	}
	
	public void set(String name, long value)
	{
		m_map.put(name, String.valueOf(value));
	}
	
	public void set(String name, String value)
	{
		m_map.put(name, value);
	}
	
	public void set(String name, boolean value)
	{
		m_map.put(name, String.valueOf(value));
	}
	
	public void set(String name, char[] value)
	{
		m_map.put(name, String.valueOf(value));
	}
}

/*
 * Names the value types a definition can declare, each holding a boxed or class name and a
 * primitive or real name, plus XAny as a wildcard. Static helpers classify runtime objects and
 * numeric strings. String parsing goes through small helpers that return a Pair of a success flag
 * and a value, turning a NumberFormatException into (false, zero). The allow* methods accept the
 * matching constant or XAny, while the is* methods test exact identity only.
 */
package pkt.def;

import share.collection.Pair;
import share.log.FLog;
import share.util.StringUtil;

public enum XType
{
	/**
	 * The first argument is returned by toBigType and the second by toSmallType. The two differ
	 * only for the numeric and boolean constants, e.g. "Integer" versus "int".
	 */
	XString("String","String"),
	XInteger("Integer","int") ,
	XLong("Long","long") ,
	XBoolean("Boolean","boolean") ,
	XFloat("Float","float") ,
	XDouble("Double","double") ,
	XBytes("byte[]","byte[]") ,
	/**
	 * getType never returns XAny; it is reached only through the allow* methods and isAny.
	 */
	XAny("Object","Object"), 
	;
	
	String m_sType;
	String m_sRealType;
	
	XType(String sType,String sRealType)
	{
		m_sType = sType;
		m_sRealType = sRealType;
	}
	
	/** 符合要求的類別 */
	static public Object getCompliantValue(Object obj)
	{
		// Values of the seven supported classes are returned unchanged; any other class reaches
		// FLog.assertFalse, and if that call returns, the result is null.
		Object val = null;
		if( obj instanceof String )
		{
			val = (String)obj;
		}
		else if( obj instanceof Integer )
		{
			val = (Integer)obj;
		}
		else if( obj instanceof Long )
		{
			val = (Long)obj;
		}
		else if( obj instanceof Float )
		{
			val = (Float)obj;
		}
		else if( obj instanceof Double )
		{
			val = (Double)obj;	
		}
		else if( obj instanceof Boolean )
		{
			val = (Boolean)obj;
		}
		else if( obj instanceof byte[] )
		{
			val = (byte[])obj;
		}
		else
		{
			FLog.assertFalse("obj2Type error, not support type: obj.class="+obj.getClass().getName()+" obj="+obj);
		}
		
		return val;
		
	}
	
	
	/**
	 * A parse failure yields (false, 0.0), so callers must check first before trusting second.
	 */
	static Pair<Boolean,Double> getStringDouble(String sVal)
	{
		Pair<Boolean,Double> pr;
		try
		{
			pr = Pair.of(true,Double.parseDouble(sVal)); 
		}	
		catch(NumberFormatException e)
		{
			pr = Pair.of(false,0.0);
		}
		return pr;
	}
	
	static Pair<Boolean,Float> getStringFloat(String sVal)
	{
		Pair<Boolean,Float> pr;
		try
		{
			pr = Pair.of(true,Float.parseFloat(sVal)); 
		}	
		catch(NumberFormatException e)
		{
			pr = Pair.of(false,0f);
		}
		return pr;
	}
	
	static Pair<Boolean,Integer> getStringInt(String sVal)
	{
		Pair<Boolean,Integer> pr;
		try
		{
			// Integer parsing uses StringUtil.fastParseInt2, and only a NumberFormatException from
			// it counts as failure.
			pr = Pair.of(true,StringUtil.fastParseInt2(sVal)); 
		}	
		catch(NumberFormatException e)
		{
			pr = Pair.of(false,0);
		}
		return pr;
	}
	
	static Pair<Boolean,Long> getStringLong(String sVal)
	{
		Pair<Boolean,Long> pr;
		try
		{
			pr = Pair.of(true,StringUtil.fastParseLong2(sVal)); 
		}	
		catch(NumberFormatException e)
		{
			pr = Pair.of(false,0l);
		}
		return pr;
	}
	
	
	/**
	 * The order of attempts decides the result: a string the int parser accepts is reported as
	 * XInteger before long is tried. Float is tried before double. A string no parser accepts,
	 * e.g. "abc", gives null.
	 */
	static XType getStringNumberType(String sVal)
	{
		if( null == sVal )
			return null;
		
		XType t = null;
		
		if( getStringInt(sVal).first )
		{
			t = XType.XInteger;
		}
		else if( getStringLong(sVal).first )
		{
			t = XType.XLong;
		}
		else if( getStringFloat(sVal).first )
		{
			t = XType.XFloat;
		}
		else if( getStringDouble(sVal).first )
		{
			t = XType.XDouble;
		}
		
		return t;
			
	}
	
	/**
	 * With bAvoidLong false, long parsing comes first, then double, then float. With it true,
	 * integer parsing is skipped, so "5" comes back as Double 5.0 instead of an integer type. Null
	 * input, or input that no parser accepts, returns null.
	 */
	static public Object getStringNumberValue(String sVal,boolean bAvoidLong)
	{
		if( null == sVal )
			return null;
		
		Object v = null;
		
		if( !bAvoidLong )
		{
			Pair<Boolean, Long> pair = getStringLong(sVal);
			if( pair.first )
			{
				v = pair.second;
				// A long inside int range is narrowed: a parsed 5 becomes Integer 5, while
				// 5000000000 stays a Long.
				if( pair.second <= Integer.MAX_VALUE && pair.second >= Integer.MIN_VALUE )
				{
					v = pair.second.intValue();
				}
			}
			else
			{
				
				// In this method double is tried before float, the reverse of the order in
				// getStringNumberType.
				Pair<Boolean, Double> pair2 = getStringDouble(sVal);
				if( pair2.first )
				{
					v = pair2.second;
					
				}
				else
				{
					Pair<Boolean, Float> pair3 = getStringFloat(sVal);
					if( pair3.first )
					{
						v = pair3.second;
					}
					
				}
			}
			
		}
		else
		{
			Pair<Boolean, Double> pair2 = getStringDouble(sVal);
			if( pair2.first )
			{
				v = pair2.second;
				
			}
			else
			{
				Pair<Boolean, Float> pair3 = getStringFloat(sVal);
				if( pair3.first )
				{
					v = pair3.second;
				}
				
			}			
		}
		
		
		return v;
		
		
	}
	
	/** 自動求類別 */
	static  XType getType(Object obj)
	{
		// Strings are not parsed here, so any String maps to XString.
		return getType(obj,false);
	}
	
	static public  XType getType(Object obj,boolean bNeedNumberString)
	{
		Object obj2 = obj;
		// When bNeedNumberString is set, a numeric String is swapped for its parsed Integer, Long,
		// Double or Float, and the type of that value is reported. A non-numeric String stays
		// XString.
		if( bNeedNumberString && obj instanceof String )
		{
			Object temp = XType.getStringNumberValue((String)obj, false);
			if( null != temp )
				obj2 = temp;
		}
		
			
		if( obj2 instanceof String )
		{
			return XType.XString;
		}
		else if( obj2 instanceof Integer )
		{
			return XType.XInteger;
		}
		else if( obj2 instanceof Long )
		{
			return XType.XLong;
		}
		else if( obj2 instanceof Boolean )
		{
			return XType.XBoolean;
		}
		else if( obj2 instanceof Float )
		{
			return XType.XFloat;
		}
		else if( obj2 instanceof Double )
		{
			return XType.XDouble;
		}
		else if( obj2 instanceof byte[] )
		{
			return XType.XBytes;
		}
		
		
		// Null and unsupported classes, e.g. a Map, fall through to null.
		return null;
	}
	
	//////////////////
	////////////Allow
		
	public boolean allowBoolean()
	{
		// Each allow* method accepts its own constant or XAny, so XAny allows every kind.
		return XBoolean == this || XAny == this;
	}
	
	public boolean allowBytes()
	{
		return XBytes == this || XAny == this;
	}
	
	public  boolean allowDouble()
	{
		return XDouble == this  || XAny == this;
	}
	
	public  boolean allowFloat()
	{
		return XFloat == this  || XAny == this;
	}
	
	
	public  boolean allowInteger()
	{
		return XInteger == this || XAny == this;
	}
	
	public  boolean allowLong()
	{
		return XLong == this || XAny == this;
	}
	public  boolean allowString()
	{
		return XString == this || XAny == this;
	}
	
	public  boolean isAny()
	{
		return XAny == this;
	}
	
	public  boolean isBoolean()
	{
		return XBoolean == this;
	}
	
	public  boolean isBytes()
	{
		return XBytes == this;
	}
	
	public  boolean isDouble()
	{
		return XDouble == this;
	}
	
	public boolean isFloat()
	{
		return XFloat == this;
	}
	
	public  boolean isInteger()
	{
		return XInteger == this;
	}
	
	public  boolean isLong()
	{
		return XLong == this;
	}
	
	public  boolean isNumber()
	{
		// Unlike the allow* methods, isNumber excludes XAny and counts only the four numeric
		// constants.
		return ( this == XInteger ) || ( this == XLong ) || ( this == XFloat ) || ( this == XDouble );
	}
	
	public  boolean isString()
	{
		return XString == this;
	}
	
	public String toBigType()
	{
		return m_sType;
	}
	
	public String toSmallType()
	{
		return m_sRealType;
	}
	
}

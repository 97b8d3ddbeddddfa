package pkt.def;

/**
 * FieldInfo constants built without an explicit need default to Must.
 */
public enum FieldNeed 
{
	/** 必須 */
	Must,
	
	/** 可有可無 */
	Optional ,
	;
	
	/** 是否 可有可無 */
	public boolean isOptional()
	{
		return Optional == this;
	}
	
}

/*
 * Generates Java source for array fields. The data member holds an instance of a nested class made
 * for that field, and the nested class extends ArrayFieldObject over the element's boxed Java
 * type. getElementType maps the kind of the element field to that type name for the other methods.
 * When the element is an object field, its own generator is found through BaseGen.getGen, and its
 * nested class is emitted after the array class at the same indent.
 */
package pkt.def_gen;

import pkt.def.fields.ArrayField;
import pkt.def.fields.BaseField;
import pkt.def.fields.BytesField;
import pkt.def.fields.ElementValueField;
import pkt.def.fields.IntField;
import pkt.def.fields.ObjectField;
import pkt.def.fields.PacketField;
import pkt.def.fields.StringField;

import share.log.FLog;
import share.util.GenStringUtil;
import share.util.Tab;

class ArrayFieldGen extends BaseGen
{
	@Override
	String genDataMember(int nTabs,BaseField field)
	{
		// The member starts as a new instance of the field's nested class, so a freshly generated
		// packet holds an empty array rather than null.
		return Tab.tab(nTabs)
				+ "public "+((ArrayField)field).getClassName()+" "+field.getDataMember()
				+" = new "+((ArrayField)field).getClassName()+"();";
	}
	
	/**
	 * Declares the member directly as ArrayFieldObject of the element type with the modifier the
	 * caller gives; when the element kind is not mapped, it reports through FLog and returns null.
	 */
	String genDataMember_old(int nTabs,String dataMemberModifier,BaseField field)
	{
		String elmClass = getElementType((ArrayField)field);
		if (elmClass != null)
			return Tab.tab(nTabs)
					+ dataMemberModifier+" ArrayFieldObject<"+elmClass+"> "+field.getDataMember()
					+" = new ArrayFieldObject<"+elmClass+">();";

		FLog.assertFalse("ArrayFieldObject genDataMember error!");
		return null;
	}

	@Override
	String genGetSet(int nTabs,BaseField field)
	{
		// Returns null: no packet-level setter is emitted for arrays, and element access comes
		// from the nested class that genInnerClass emits.
		return null;
	}
	/**
	 * Emits get, size and append methods that delegate to the superclass; append creates a new
	 * element, adds it and returns it for the caller to fill in.
	 */
	String genGetSet_old(int nTabs,BaseField field)
	{
		GenStringUtil sb = new GenStringUtil();
		
		String actionClass = getElementType((ArrayField)field);
		sb.println(Tab.tab(nTabs)+"public "+actionClass+" get(int nIndex)");
		sb.println(Tab.tab(nTabs)+"{");
		sb.println(Tab.tab(nTabs+1)+"return super.get(nIndex);");
		sb.println(Tab.tab(nTabs)+"}");

		sb.println(Tab.tab(nTabs)+"public "+actionClass+" append()");
		sb.println(Tab.tab(nTabs)+"{");
		sb.println(Tab.tab(nTabs+1)+actionClass+" ret = new "+actionClass+"();");
		sb.println(Tab.tab(nTabs+1)+"super.add(ret);");
		sb.println(Tab.tab(nTabs+1)+"return ret;");
		sb.println(Tab.tab(nTabs)+"}");

		sb.println(Tab.tab(nTabs)+"public int size()");
		sb.println(Tab.tab(nTabs)+"{");
		sb.println(Tab.tab(nTabs+1)+"return super.size();");
		sb.println(Tab.tab(nTabs)+"}");

		return sb.toString();
	}
	
	@Override
	String genInnerClass(int nTabs,BaseField field)
	{
		ArrayField pf = (ArrayField)field;
		BaseField elmFiled = pf.getElementField();
		String itemType = getElementType(pf);
		// An element kind that is not mapped is reported through FLog; the code below goes on to
		// use itemType.
		if (itemType == null)
			FLog.assertFalse("ArrayFieldObject genDataMember error!");
		
		GenStringUtil sb = new GenStringUtil();
		sb.print(Tab.tab(nTabs)+"public static class "+pf.getClassName()+" extends ArrayFieldObject<"+itemType+">");
		sb.println(" implements Serializable");
		sb.println(Tab.tab(nTabs)+"{");
		// Omit is a single shared instance; the generated isOmit compares identity with it, so
		// only that exact object counts as omitted and an empty array does not.
		sb.println(Tab.tab(nTabs+1)+"public static "+pf.getClassName()+" Omit = new "+pf.getClassName()+"();");
		sb.println(Tab.tab(nTabs+1)+"");
		sb.println(PacketGen.genArrayClassConstructor(nTabs+1, pf));
		
		sb.println(Tab.tab(nTabs+1)+"public void add("+itemType+" value)");
		sb.println(Tab.tab(nTabs+1)+"{");
		sb.println(Tab.tab(nTabs+2)+"super.add(value);");
		sb.println(Tab.tab(nTabs+1)+"}");
        
		sb.println(Tab.tab(nTabs+1)+"public boolean isOmit()");
		sb.println(Tab.tab(nTabs+1)+"{");
		sb.println(Tab.tab(nTabs+2)+"return this == Omit;");
		sb.println(Tab.tab(nTabs+1)+"}");
		
		// String arrays also get add(int), which stores the number as text, e.g. add(42) adds
		// "42".
		if (itemType.equals("String"))
		{
			sb.println(Tab.tab(nTabs+1)+"public void add(int nValue)");
			sb.println(Tab.tab(nTabs+1)+"{");
			sb.println(Tab.tab(nTabs+2)+"add(Integer.toString(nValue));");
			sb.println(Tab.tab(nTabs+1)+"}");			
		}
	
		sb.println(Tab.tab(nTabs)+"}");
		// Integer, string and element-value elements map to existing boxed types, so the output
		// ends with the array class.
		if (elmFiled instanceof IntField 
				|| elmFiled instanceof StringField
				|| elmFiled instanceof ElementValueField)
			return sb.toString();

		// Bytes and packet elements are referred to only by the type names byte[] and BasePacket,
		// so they get no nested class; any other kind is reported as an error.
		if (elmFiled instanceof ObjectField)
			sb.println(BaseGen.getGen(elmFiled).genInnerClass(nTabs, elmFiled));
		else if (elmFiled instanceof BytesField
				|| elmFiled instanceof PacketField)
		{
			// no inner class needed for these element types
		}
		else
			FLog.assertFalse("ArrayPacketField genInnerClass error!"
					+"  elmFiled.class="+elmFiled.getClass().getName());
		
		return sb.toString();
	}
	
	/**
	 * Checks the element's kind in a fixed order and returns the matching type name, or null for a
	 * kind it does not list; for an element-value field it uses the big form of the element's
	 * type.
	 */
	String getElementType(ArrayField pf)
	{
		BaseField elmFiled = pf.getElementField();
		return elmFiled instanceof IntField ? "Integer"
				: (elmFiled instanceof StringField ? "String"
				: (elmFiled instanceof ObjectField ? ((ObjectField)elmFiled).getClassName()
				: (elmFiled instanceof BytesField ? "byte[]"
				: (elmFiled instanceof PacketField ? "BasePacket" 
				: (elmFiled instanceof ElementValueField ? ((ElementValueField)elmFiled).getType().toBigType() 
				: null)))));
	}
}

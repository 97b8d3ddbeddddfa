/*
 * Emits typed accessors inside a map field's nested class, which ObjectFieldGen declares as
 * extending MapFieldObject of the big key and value types. The get, put, remove, clear and keys
 * methods each delegate to the superclass, narrowing the signatures to the field's types.
 */
package pkt.def_gen;

import pkt.def.XType;
import pkt.def.fields.MapField;

import share.util.GenStringUtil;
import share.util.Tab;

class MapFieldGen extends ObjectFieldGen
{
	String genMapAccessor(int nTabs,MapField field)
	{
		XType keyType = field.getKeyType();
		XType valueType = field.getValueType();
		
		// Key parameters use the small form of the key type, while values and the keys() array use
		// the big form.
		String key = keyType.toSmallType();
		String value = valueType.toBigType();

		GenStringUtil sb = new GenStringUtil();

		sb.println(Tab.tab(nTabs)+"public "+value+" get("+key+" key)");
		sb.println(Tab.tab(nTabs)+"{");
		sb.println(Tab.tab(nTabs+1)+"return super.get(key);");
		sb.println(Tab.tab(nTabs)+"}");
		
		sb.println(Tab.tab(nTabs)+"public void put("+key+" key, "+value+" value)");
		sb.println(Tab.tab(nTabs)+"{");
		sb.println(Tab.tab(nTabs+1)+"super.put(key, value);");
		sb.println(Tab.tab(nTabs)+"}");
		 
		// A map with String values also gets put(key, int), which stores the text form, e.g. 5
		// becomes "5".
		if (value.equals("String"))
		{
			sb.println(Tab.tab(nTabs)+"public void put("+key+" key, int value)");
			sb.println(Tab.tab(nTabs)+"{");
			sb.println(Tab.tab(nTabs+1)+"put(key, Integer.toString(value));");
			sb.println(Tab.tab(nTabs)+"}");					
		}
		
		sb.println(Tab.tab(nTabs)+"public void remove("+key+" key)");
		sb.println(Tab.tab(nTabs)+"{");
		sb.println(Tab.tab(nTabs+1)+"super.remove(key);");
		sb.println(Tab.tab(nTabs)+"}");
		
		sb.println(Tab.tab(nTabs)+"public void clear()");
		sb.println(Tab.tab(nTabs)+"{");
		sb.println(Tab.tab(nTabs+1)+"super.clear();");
		sb.println(Tab.tab(nTabs)+"}");

		// keys() passes the class literal of the big key type to super.keys.
		sb.println(Tab.tab(nTabs)+"public "+field.getKeyType().toBigType()+"[] keys()");
		sb.println(Tab.tab(nTabs)+"{");
		sb.println(Tab.tab(nTabs+1)+"return super.keys("+field.getKeyType().toBigType()+".class);");
		sb.println(Tab.tab(nTabs)+"}");

		return sb.toString();
	}
}

/*
 * Produces nothing for element-value fields: all three fragments are null. ArrayFieldGen handles
 * such fields as array elements through getElementType.
 */
package pkt.def_gen;

import pkt.def.fields.BaseField;

class ElementValueFieldGen extends BaseGen
{
	@Override
	String genDataMember(int nTabs,BaseField field)
	{
		return null;
	}
	@Override
	String genInnerClass(int nTabs,BaseField field)
	{
		return null;
	}	
	
	@Override
	String genGetSet(int nTabs,BaseField field)
	{
		return null;
	}	
}

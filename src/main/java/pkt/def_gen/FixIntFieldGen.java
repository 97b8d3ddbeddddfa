/*
 * Generates a public final int member set to the field's fixed value, e.g. value 7 with member x
 * gives "public final int x = 7;". No setter is emitted, and the nested-class fragment is
 * inherited from IntFieldGen.
 */
package pkt.def_gen;

import pkt.def.fields.BaseField;
import pkt.def.fields.FixIntField;

import share.util.Tab;

class FixIntFieldGen extends IntFieldGen
{
	@Override
	String genDataMember(int nTabs,BaseField field)
	{
		int value = ((FixIntField)field).getValue();
		return Tab.tab(nTabs)
				+ "public final int "+field.getDataMember()+" = "+value+";";
	}
	
	@Override
	String genGetSet(int nTabs,BaseField field)
	{
		return null;
	}	

}

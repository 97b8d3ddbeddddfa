/*
 * Generates only a public byte[] member for a bytes field; both the nested-class and the accessor
 * fragments are null.
 */
package pkt.def_gen;

import pkt.def.fields.BaseField;

import share.util.Tab;

class BytesFieldGen extends BaseGen
{
	@Override
	String genDataMember(int nTabs,BaseField field)
	{
		return Tab.tab(nTabs)
			+ "public byte[] "+field.getDataMember()+";";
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

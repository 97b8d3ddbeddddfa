/*
 * Generates a public boolean member for a boolean field. Only optional fields also get a set_
 * method, which stores the value and clears the field's omit flag; no nested class is ever
 * emitted.
 */
package pkt.def_gen;

import pkt.def.fields.BaseField;

import share.util.GenStringUtil;
import share.util.Tab;

class BooleanFieldGen extends BaseGen
{
	@Override
	String genDataMember(int nTabs,BaseField field)
	{
		return Tab.tab(nTabs)
				+ "public boolean "+field.getDataMember()+";";
	}
	@Override
	String genInnerClass(int nTabs,BaseField field)
	{
		return null;
	}	
	
	@Override
	String genGetSet(int nTabs,BaseField field)
	{
		// Non-optional fields get null here in place of a setter fragment.
		if (!field.isOptional())
			return null;	
		
		GenStringUtil sb = new GenStringUtil();
		
		sb.println(Tab.tab(nTabs)+"public void set_"+field.getPropName()+"(boolean "+field.getPropName()+")");
		sb.println(Tab.tab(nTabs)+"{");
		
		sb.println(Tab.tab(nTabs+1)+field.getDataMember()+" = "+field.getPropName()+";");
		// There is no omit-marker check: any boolean passed in marks the field as present.
		if (field.isOptional())
			sb.println(Tab.tab(nTabs+1)+field.getOmitDataMember()+" = false;");
		
		sb.print(Tab.tab(nTabs)+"}");
		return sb.toString();	
	}	

}

/*
 * Generates a public float member for a float field and, only for optional fields, a set_ method.
 * The generated setter tests its argument with Omits.isOmit. A marker value sets the omit flag and
 * keeps the old stored value. Any other value clears the flag and becomes the member's new value.
 */
package pkt.def_gen;

import pkt.def.fields.BaseField;

import share.util.GenStringUtil;
import share.util.Tab;

class FloatFieldGen extends BaseGen
{
	@Override
	String genDataMember(int nTabs,BaseField field)
	{
		return Tab.tab(nTabs)
				+ "public float "+field.getDataMember()+";";
	}
	@Override
	String genInnerClass(int nTabs,BaseField field)
	{
		return null;
	}	
	
	@Override
	String genGetSet(int nTabs,BaseField field)
	{
		// A required field returns null here, so it gets no set_ method.
		if (!field.isOptional())
			return null;	
		
		GenStringUtil sb = new GenStringUtil();
		
		sb.println(Tab.tab(nTabs)+"public void set_"+field.getPropName()+"(float "+field.getPropName()+")");
		sb.println(Tab.tab(nTabs)+"{");
        		
		if (field.isOptional())
		{
			// The order matters: the marker is tested before anything is stored, so passing it
			// keeps the previous float value intact.
			sb.println(Tab.tab(nTabs+1)+"if(Omits.isOmit("+field.getPropName()+"))");
			sb.println(Tab.tab(nTabs+2)+field.getOmitDataMember()+" = true;");
			sb.println(Tab.tab(nTabs+1)+"else");
			sb.println(Tab.tab(nTabs+1)+"{");
			sb.println(Tab.tab(nTabs+2)+field.getOmitDataMember()+" = false;");
			sb.println(Tab.tab(nTabs+2)+field.getDataMember()+" = "+field.getPropName()+";");
			sb.println(Tab.tab(nTabs+1)+"}");
		}
		else
			sb.println(Tab.tab(nTabs+1)+field.getDataMember()+" = "+field.getPropName()+";");
		
		// The closing brace is emitted with print rather than println, so the fragment has no
		// final line break.
		sb.print(Tab.tab(nTabs)+"}");
		return sb.toString();
	}	


}

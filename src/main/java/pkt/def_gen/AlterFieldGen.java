/*
 * Generates, inside an alter field's class, a pair of methods for each choice: one that makes that
 * choice's member the selected object, and one that tests whether it is the selected one.
 */
package pkt.def_gen;

import pkt.def.fields.AlterField;
import pkt.def.fields.BaseField;
import pkt.def.fields.ObjectField;

import share.util.GenStringUtil;
import share.util.Tab;

class AlterFieldGen extends ObjectFieldGen
{
	/**
	 * Builds the methods by walking the field's choices in order, so the generated methods follow
	 * the order of the definition.
	 */
	String genAlterAccessor(int nTabs,AlterField field)
	{
		GenStringUtil sb = new GenStringUtil();

		BaseField[] chioces = field.getFields();
		for (int i = 0, n = chioces.length; i < n; i++)
		{
			// Each choice is cast to ObjectField, so a choice of any other kind throws
			// ClassCastException here.
			ObjectField chioce = (ObjectField)chioces[i];
			String propName = chioce.getPropName();

			sb.println(Tab.tab(nTabs)+"public void enable_"+propName+"()");
			sb.println(Tab.tab(nTabs)+"{");
			// Selection works by reference: enable_ stores the choice's member object in
			// m_objSelect, and is_..._select compares by identity, not with equals.
			sb.println(Tab.tab(nTabs+1)+"m_objSelect = " + chioce.getDataMember() + ";");
			if (field.isOptional())
				sb.println(Tab.tab(nTabs+1)+field.getOmitDataMember() + " = false;");
			sb.println(Tab.tab(nTabs)+"}");

			sb.println(Tab.tab(nTabs)+"public boolean is_"+propName+"_select()");
			sb.println(Tab.tab(nTabs)+"{");
			sb.println(Tab.tab(nTabs+1)+"return m_objSelect == " + chioce.getDataMember() + ";");
			sb.println(Tab.tab(nTabs)+"}");
		}
		return sb.toString();
	}
}

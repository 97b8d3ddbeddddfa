/*
 * Generates an object field's member, set to a new instance of a nested static class, and the
 * nested class itself. The superclass depends on the kind of field: MapFieldObject for map fields,
 * AlterFieldObject for alter fields, GetMember otherwise. The body is built from PacketGen helpers
 * for the child fields' members, constructor, setters and key-code lookups. Accessors for the
 * specific kind then come from MapFieldGen or AlterFieldGen, which inherit this method. Nested
 * classes of the child fields are emitted after the closing brace.
 */
package pkt.def_gen;

import pkt.def.fields.AlterField;
import pkt.def.fields.BaseField;
import pkt.def.fields.MapField;
import pkt.def.fields.ObjectField;

import share.util.GenStringUtil;
import share.util.Tab;

class ObjectFieldGen extends BaseGen
{
	@Override
	String genDataMember(int nTabs,BaseField field)
	{
		return Tab.tab(nTabs)
				+ "public "+((ObjectField)field).getClassName()+" "+field.getDataMember()
				+" = new "+((ObjectField)field).getClassName()+"();";
	}

	@Override
	String genGetSet(int nTabs,BaseField field)
	{
		return null;
	}	
	
	@Override
	String genInnerClass(int nTabs,BaseField field)
	{
		GenStringUtil sb = new GenStringUtil();

		ObjectField objField = (ObjectField) field;
		sb.print(Tab.tab(nTabs)+"public static class "+objField.getClassName());
		
		if (field instanceof MapField)
		{
			MapField mapField = (MapField) field;
			sb.print(" extends MapFieldObject<"+mapField.getKeyType().toBigType()+", "+mapField.getValueType().toBigType()+">");
		}
		else if (field instanceof AlterField)
			sb.print(" extends AlterFieldObject");
		else
			sb.print(" extends GetMember");
		
		sb.println(" implements Serializable");
		sb.println(Tab.tab(nTabs)+"{");
		// Omit is a single shared instance; the generated isOmit tests identity with it.
		sb.println(Tab.tab(nTabs+1)+"public static "+objField.getClassName()+" Omit = new "+objField.getClassName()+"();");

		// Concatenating 1 emits the separator line followed by the digit 1.
		sb.println(Tab.tab(nTabs+1)+"//---------------------------------"+1);
		sb.print(PacketGen.genDataMembers(nTabs+1, objField.getFields()));
		sb.println(Tab.tab(nTabs+1)+"//---------------------------------"+1);
		
		sb.print(PacketGen.genObjectClassConstructor(nTabs+1, objField));

		sb.print(PacketGen.genGetSet(nTabs+1, objField.getFields()));
		
		// Alter fields get no get/set-by-key-code methods; the choice accessors added below take
		// their place.
		if (!(field instanceof AlterField))
		{
			sb.print(PacketGen.genGetValueByKeyCode(nTabs+1, objField.getFields()));
			sb.print(PacketGen.genSetValueByKeyCode(nTabs+1, objField.getFields()));
		}
		
		// The downcast works because getGen picks MapFieldGen for a MapField and AlterFieldGen for
		// an AlterField by class name; any other ObjectFieldGen instance would throw
		// ClassCastException here.
		if (field instanceof MapField)
			sb.print(((MapFieldGen)this).genMapAccessor(nTabs+1, (MapField)field));
		else if (field instanceof AlterField)
			sb.print(((AlterFieldGen)this).genAlterAccessor(nTabs+1, (AlterField)field));			
		
		sb.println(Tab.tab(nTabs+1)+"public boolean isOmit()");
		sb.println(Tab.tab(nTabs+1)+"{");
		sb.println(Tab.tab(nTabs+2)+"return this == Omit;");
		sb.println(Tab.tab(nTabs+1)+"}");

		sb.println(Tab.tab(nTabs)+"}");

		// Child nested classes become siblings of this class, at the same indent, not members of
		// it.
		sb.print(PacketGen.genInnerClasses(nTabs,objField.getFields()));
		return sb.toString();
	}
}

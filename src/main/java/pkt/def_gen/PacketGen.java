/*
 * Builds the Java source text of a packet class from a PacketDef. genPacketClass sorts the
 * definition's fields by key code and then appends, in order, the package and imports, the data
 * members (each optional field preceded by its boolean omit flag), the constructor, the setters,
 * the GetValueByKeyCode and SetValueByKeyCode switches, and any inner classes. Per-field text
 * comes from the generator that BaseGen.getGen picks for that field, and a null result means the
 * field adds nothing to that section. The class keeps no fields, so calls share no state; n is the
 * nesting depth, and nested lines use n + 1 and n + 2.
 */
package pkt.def_gen;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pkt.def.FieldInfo;
import pkt.def.PacketDef;
import pkt.def.fields.AlterField;
import pkt.def.fields.ArrayField;
import pkt.def.fields.BaseField;
import pkt.def.fields.BooleanField;
import pkt.def.fields.BytesField;
import pkt.def.fields.DoubleField;
import pkt.def.fields.ElementValueField;
import pkt.def.fields.FieldVisitor;
import pkt.def.fields.FixIntField;
import pkt.def.fields.FloatField;
import pkt.def.fields.IntField;
import pkt.def.fields.LongField;
import pkt.def.fields.MapField;
import pkt.def.fields.ObjectField;
import pkt.def.fields.PacketField;
import pkt.def.fields.PtField;
import pkt.def.fields.StringField;

import share.log.FLog;
import share.util.GenStringUtil;
import share.util.Tab;

public class PacketGen
{

	/**
	 * Names the section of genPacketClass after which doGenExtra runs; the value is passed through
	 * to genExtra.
	 */
	enum Phase
	{
		DataMember, Construcotr, GetSet, InnerClass
	}

	/**
	 * Appends genExtra's text for the section only when it is non-null and non-empty, so an absent
	 * extra leaves no blank line.
	 */
	static void doGenExtra(GenStringUtil sbuf, int n, Phase stage, PacketDef def)
	{
		String s = genExtra(n, stage, def);
		if (s != null && !s.equals(""))
		{
			sbuf.println(s);
		}
	}

	/**
	 * Builds a constructor that takes every non-pt field in array order, with types from
	 * getDataTypeName: an int field a and an optional String field b give (int a, String b). It
	 * returns null when there is no such field, because an empty parameter list would clash with
	 * the no-argument constructor emitted beside it.
	 */
	static String genAllMemberConstructor(int n, String packetClassName, BaseField[] mFields)
	{
		final GenStringUtil sbuf = new GenStringUtil();
		sbuf.print(Tab.tab(n) + "public " + packetClassName + "(");

		String sep = "";
		boolean hasProps = false;

		for (BaseField f : mFields)
		{
			if (!f.isPt())
			{
				sbuf.print(sep + f.getDataTypeName() + " " + f.getPropName());
				sep = ", ";
				hasProps = true;
			}
		}

		if (hasProps)
		{
			sbuf.println(")");
			sbuf.println(Tab.tab(n) + "{");
			// The generated body chains to the no-argument constructor first, before any field is
			// assigned.
			sbuf.println(Tab.tab(n + 1) + "this();");

			for (BaseField f : mFields)
			{
				if (!f.isPt())
				{
					// For an optional field the omit flag is set from the getOmitString test on
					// the argument, and the member is assigned in either case.
					if (f.isOptional())
					{
						sbuf.println(Tab.tab(n + 1) + getOmitString(f));
						sbuf.println(Tab.tab(n + 2) + f.getOmitDataMember() + " = true;");
						sbuf.println(Tab.tab(n + 1) + "else");
						sbuf.println(Tab.tab(n + 2) + f.getOmitDataMember() + " = false;");

						sbuf.println(Tab.tab(n + 1) + f.getDataMember() + " = " + f.getPropName() + ";");
					}
					else
					{
						sbuf.println(Tab.tab(n + 1) + f.getDataMember() + " = " + f.getPropName() + ";");
					}
				}
			}
			sbuf.println(Tab.tab(n) + "}");
			return sbuf.toString();
		}
		else
			return null;
	}

	/**
	 * Emits the no-argument constructor plus a varargs constructor that passes each element, in
	 * order, to add, so the generated array class must provide add for the element type.
	 */
	static String genArrayClassConstructor(int n, final ArrayField pktFld)
	{
		final GenStringUtil sbuf = new GenStringUtil();
		sbuf.print(genDefaultConstructor(n, pktFld.getClassName()));

		BaseField fld = pktFld.getElementField();
		sbuf.println(Tab.tab(n) + "public " + pktFld.getClassName() + "(" + fld.getDataTypeName() + "...aElement)");
		sbuf.println(Tab.tab(n) + "{");
		sbuf.println(Tab.tab(n + 1) + "for (" + fld.getDataTypeName() + " elm: aElement" + ")");
		sbuf.println(Tab.tab(n + 1) + "{");
		sbuf.println(Tab.tab(n + 2) + "add(elm);");
		sbuf.println(Tab.tab(n + 1) + "}");
		sbuf.println(Tab.tab(n) + "}");

		return sbuf.toString();
	}

	/**
	 * Joins the omit flag line and the generator's member line with CRLF. It returns null only
	 * when both are null, as for a non-optional pt field, and genDataMembers then skips that
	 * field.
	 */
	static String genDataMember(int n, BaseField f)
	{
		String s = BaseGen.getGen(f).genDataMember(n, f);
		String omit = genOmitDataMember(n, f);
		// the omit flag member is emitted before the data member
		if (omit != null)
		{
			if (s == null)
				s = omit;
			else
				s = omit + "\r\n" + s;
		}
		return s;
	}

	static String genDataMembers(int n, BaseField[] fields)
	{
		GenStringUtil sbuf = new GenStringUtil();

		for (BaseField f : fields)
		{
			String s = genDataMember(n, f);
			if (s != null)
			{
				sbuf.println(s);
			}
		}
		return sbuf.toString();
	}

	static String genDefaultConstructor(int n, String packetClassName)
	{
		return genDefaultConstructor(n, packetClassName, null);
	}

	/**
	 * With defName the body passes it to super; without it the body is empty.
	 */
	static String genDefaultConstructor(int n, String packetClassName, String defName)
	{
		GenStringUtil sbuf = new GenStringUtil();
		sbuf.println(Tab.tab(n) + "public " + packetClassName + "()");
		sbuf.println(Tab.tab(n) + "{");
		if (defName != null)
		{
			sbuf.println(Tab.tab(n + 1) + "super(" + defName + ");");
		}
		sbuf.println(Tab.tab(n) + "}");
		return sbuf.toString();
	}

	static String genExtra(int n, Phase stage, PacketDef def)
	{
		return null;
	}

	/**
	 * Emits each field's omit accessors and its generator accessors, and remembers the fields
	 * whose JSON key is exactly seq, err or msg; if a key repeats, the last such field wins.
	 */
	static String genGetSet(int n, BaseField[] fields)
	{
		GenStringUtil sbuf = new GenStringUtil();
		BaseField szSeqField = null;
		BaseField szErrField = null;
		BaseField szMsgField = null;
		for (BaseField f : fields)
		{
			String s = genOmitGetSet(n, f);
			if (s != null)
			{
				sbuf.println(s);
			}

			s = BaseGen.getGen(f).genGetSet(n, f);
			if (s != null)
			{
				sbuf.println(s);
			}

			if (f.getJsonKey().equals("seq"))
			{
				szSeqField = f;
			}

			if (f.getJsonKey().equals("err"))
			{
				szErrField = f;
			}

			if (f.getJsonKey().equals("msg"))
			{
				szMsgField = f;
			}
		}

		// With all three keys present one combined setter is emitted, and with only err and msg a
		// two-argument one; seq alone, or any other partial set, adds nothing. The generated code
		// assigns an int to seq and Strings to err and msg, so those members must accept those
		// types.
		if (szSeqField != null && szErrField != null && szMsgField != null)
		{
			sbuf.println(Tab.tab(n) + "public void set_seqerrmsg(int nSeq, String sErr, String sMsg)");
			sbuf.println(Tab.tab(n) + "{");
			sbuf.println(Tab.tab(n + 1) + szSeqField.getDataMember() + " = nSeq;");
			sbuf.println(Tab.tab(n + 1) + szErrField.getDataMember() + " = sErr;");
			sbuf.println(Tab.tab(n + 1) + szMsgField.getDataMember() + " = sMsg;");

			// Assigning these members explicitly clears the omit flag of each optional one.
			if (szSeqField.isOptional()) sbuf.println(Tab.tab(n + 1) + szSeqField.getOmitDataMember() + " = false;");
			if (szErrField.isOptional()) sbuf.println(Tab.tab(n + 1) + szErrField.getOmitDataMember() + " = false;");
			if (szMsgField.isOptional()) sbuf.println(Tab.tab(n + 1) + szMsgField.getOmitDataMember() + " = false;");

			sbuf.println(Tab.tab(n) + "}");
		}
		else if (szErrField != null && szMsgField != null)
		{
			sbuf.println(Tab.tab(n) + "public void set_errmsg(String sErr, String sMsg)");
			sbuf.println(Tab.tab(n) + "{");
			sbuf.println(Tab.tab(n + 1) + szErrField.getDataMember() + " = sErr;");
			sbuf.println(Tab.tab(n + 1) + szMsgField.getDataMember() + " = sMsg;");

			if (szErrField.isOptional()) sbuf.println(Tab.tab(n + 1) + szErrField.getOmitDataMember() + " = false;");
			if (szMsgField.isOptional()) sbuf.println(Tab.tab(n + 1) + szMsgField.getOmitDataMember() + " = false;");

			sbuf.println(Tab.tab(n) + "}");
		}
		return sbuf.toString();
	}

	/**
	 * Emits a switch that returns each field's member by key code, and null for unknown codes. Key
	 * codes must be distinct, since a repeated value gives duplicate case labels that do not
	 * compile.
	 */
	static String genGetValueByKeyCode(int n, BaseField[] fields)
	{
		GenStringUtil sbuf = new GenStringUtil();
		sbuf.println(Tab.tab(n) + "@Override");
		sbuf.println(Tab.tab(n) + "public Object GetValueByKeyCode(int nKeycode)");
		sbuf.println(Tab.tab(n) + "{");
		{
			sbuf.println(Tab.tab(n + 1) + "switch (nKeycode)");
			sbuf.println(Tab.tab(n + 1) + "{");
			for (BaseField f : fields)
			{
				// A pt field has no data member (PtFieldGen emits none), so its value is read
				// through get_pt(); the key match ignores case.
				if (f.getJsonKey().equalsIgnoreCase(FieldInfo.PT_JSON))
				{
					sbuf.println(Tab.tab(n + 2) + "case " + f.getKeyCode() + ": return get_pt();");
				}
				else
					sbuf.println(Tab.tab(n + 2) + "case " + f.getKeyCode() + ": return " + f.getDataMember() + ";");
			}
			sbuf.println(Tab.tab(n + 2) + "default: return null;");
			sbuf.println(Tab.tab(n + 1) + "}");
		}
		sbuf.println(Tab.tab(n) + "}");
		return sbuf.toString();
	}

	/**
	 * Each non-null inner class is preceded by a separator line, so consecutive classes stay
	 * apart.
	 */
	static String genInnerClasses(int n, BaseField[] fields)
	{
		GenStringUtil sbuf = new GenStringUtil();
		for (BaseField f : fields)
		{
			String innerClz = BaseGen.getGen(f).genInnerClass(n, f);
			if (innerClz != null)
			{
				sbuf.println(Tab.tab(n));
				sbuf.print(innerClz);
			}
		}
		return sbuf.toString();
	}

	/**
	 * The default constructor always comes first; the all-member one follows only when the object
	 * has a non-pt field, and a trailing line ends the block.
	 */
	static String genObjectClassConstructor(int n, final ObjectField pktFld)
	{
		final GenStringUtil sbuf = new GenStringUtil();
		sbuf.print(genDefaultConstructor(n, pktFld.getClassName()));
		String s = genAllMemberConstructor(n, pktFld.getClassName(), pktFld.getFields());
		if (s != null)
		{
			sbuf.print(s);
		}
		sbuf.println(Tab.tab(n));
		return sbuf.toString();
	}

	/**
	 * Optional fields get a public boolean flag that starts false; the member constructor sets it
	 * to true for an omit argument, while setters and SetValueByKeyCode reset it to false.
	 */
	static String genOmitDataMember(int n, final BaseField f)
	{
		if (f.isOptional())
		{
			return Tab.tab(n) + "public boolean " + f.getOmitDataMember() + " = false;";
		}
		else
			return null;
	}

	static String genOmitGetSet(int n, final BaseField f)
	{
		if (f.isOptional())
		{
			return null;
		}
		else
			return null;
	}

	/**
	 * Passes an empty modifier, which genPacketClass skips, so the generated class declaration
	 * carries no modifier.
	 */
	static String genPacketClass(PacketDef def)
	{
		return PacketGen.genPacketClass("", def);
	}

	static String genPacketClass(String classModifier, PacketDef def)
	{
		// Sorting first puts data members and switch cases in ascending key-code order, whatever
		// order the definition lists them in.
		BaseField[] fields = getFields(def);

		final GenStringUtil sbuf = new GenStringUtil();
		sbuf.println("package " + def.getGenPackageName() + ";");
		sbuf.println();
		sbuf.println("import pkt.def.*;");
		sbuf.println("import pkt.java.*;");
		sbuf.println("import pkt.fields.*;");
		sbuf.println("import pkt.codec.GetMember;");

		sbuf.println("import java.io.*;");
		sbuf.println("import java.math.*;");
		sbuf.println("import pkt.field.values.*;");
		sbuf.println();
		// A null or whitespace-only modifier is dropped, so the declaration does not start with a
		// stray space.
		if (classModifier != null && !classModifier.trim().equals(""))
		{
			sbuf.print(classModifier + " ");
		}
		sbuf.println("class " + def.getGenClassName() + " extends BasePacket implements Serializable");
		sbuf.println("{");

		{
			// Lettered marker lines separate the sections of the generated source, and extra text
			// from doGenExtra follows each section.
			sbuf.tabln("//---------------------------------a");
			sbuf.println("        private static final long serialVersionUID = 1L; ");
			sbuf.print(genDataMembers(1, fields));
			doGenExtra(sbuf, 1, Phase.DataMember, def);

			sbuf.tabln("//---------------------------------b");
			sbuf.print(genPacketClassConstructor(1, def));
			doGenExtra(sbuf, 1, Phase.Construcotr, def);

			sbuf.tabln("//---------------------------------c");
			sbuf.print(genGetSet(1, fields));
			sbuf.print(genGetValueByKeyCode(1, fields));
			sbuf.print(genSetValueByKeyCode(1, fields));
			doGenExtra(sbuf, 1, Phase.GetSet, def);

			String s = genInnerClasses(1, fields);
			if (!s.equals(""))
			{
				sbuf.print(s);
			}
			doGenExtra(sbuf, 1, Phase.InnerClass, def);
		}
		sbuf.println("}");
		return sbuf.toString();
	}

	/**
	 * The constructor name is def.name() plus Packet and PacketDef.<name> goes to super, so the
	 * code compiles only when getGenClassName() yields that same name.
	 */
	static String genPacketClassConstructor(int n, PacketDef def)
	{
		GenStringUtil sbuf = new GenStringUtil();
		sbuf.print(genDefaultConstructor(n, def.name() + "Packet", "PacketDef." + def.name()));
		return sbuf.toString();
	}

	/**
	 * Emits a switch that stores a value by key code. Pt fields get no case, so their codes fall
	 * to the default branch and nothing is stored.
	 */
	static String genSetValueByKeyCode(int n, BaseField[] fields)
	{
		GenStringUtil sbuf = new GenStringUtil();
		sbuf.println(Tab.tab(n) + "@Override");
		sbuf.println(Tab.tab(n) + "public void SetValueByKeyCode(int nKeycode, Object value)");
		sbuf.println(Tab.tab(n) + "{");
		{
			sbuf.println(Tab.tab(n + 1) + "switch (nKeycode)");
			sbuf.println(Tab.tab(n + 1) + "{");

			for (BaseField f : fields)
			{
				if (f.getJsonKey().equalsIgnoreCase(FieldInfo.PT_JSON))
				{
					continue;
				}
				sbuf.println(Tab.tab(n + 2) + "case " + f.getKeyCode() + ":");
				sbuf.println(Tab.tab(n + 2) + "{");

				String name = f.getDataObjectTypeName();
				// Numeric members go through Number conversions so any boxed number fits: a Long 5
				// sent to an int member becomes 5 through intValue(). Other types use a plain cast
				// to the object type name.
				if (name.equalsIgnoreCase("Integer"))
				{
					sbuf.println(Tab.tab(n + 3) + f.getDataMember() + " = ((Number)value).intValue();");
				}
				else if (name.equalsIgnoreCase("Short"))
				{
					sbuf.println(Tab.tab(n + 3) + f.getDataMember() + " = ((Number)value).shortValue();");
				}
				else if (name.equalsIgnoreCase("Long"))
				{
					sbuf.println(Tab.tab(n + 3) + f.getDataMember() + " = ((Number)value).longValue();");
				}
				else if (name.equalsIgnoreCase("Float"))
				{
					sbuf.println(Tab.tab(n + 3) + f.getDataMember() + " = ((Number)value).floatValue();");
				}
				else if (name.equalsIgnoreCase("Double"))
				{
					sbuf.println(Tab.tab(n + 3) + f.getDataMember() + " = ((Number)value).doubleValue();");
				}
				else
					sbuf.println(Tab.tab(n + 3) + f.getDataMember() + " = (" + f.getDataObjectTypeName() + ")value;");

				// Storing a value clears the optional field's omit flag, as the setters do.
				if (f.isOptional())
				{
					sbuf.println(Tab.tab(n + 3) + f.getOmitDataMember() + " = false;");
				}
				sbuf.println(Tab.tab(n + 3) + "break;");
				sbuf.println(Tab.tab(n + 2) + "}");
			}

			sbuf.println(Tab.tab(n + 2) + "default: break;");
			sbuf.println(Tab.tab(n + 1) + "}");
		}
		sbuf.println(Tab.tab(n) + "}");
		return sbuf.toString();
	}

	/**
	 * Arrays.asList writes through to the array returned by def.getFields(), so the sort also
	 * reorders that array; ties keep their order because Collections.sort is stable.
	 */
	static BaseField[] getFields(PacketDef def)
	{
		List<BaseField> fields = Arrays.asList(def.getFields());
		Collections.sort(fields, new Comparator<BaseField>()
		{

			@Override
			public int compare(BaseField f1, BaseField f2)
			{
				if (f1.getKeyCode() > f2.getKeyCode()) return 1;
				if (f1.getKeyCode() < f2.getKeyCode()) return -1;
				return 0;
			}

		});
		return fields.toArray(new BaseField[0]);
	}

	/**
	 * Returns the if condition that the member constructor uses to spot an omit argument. Alter,
	 * array, map and object fields are compared by identity with their type's Omit constant, while
	 * bytes, number and string fields go through Omits.isOmit. Boolean fields trip an assertion,
	 * and element, fix-int, packet and pt fields are reported through error, since those kinds
	 * have no omit test here.
	 */
	static String getOmitString(BaseField f)
	{
		return f.getVisitResult(new FieldVisitor<String>()
		{

			void doObject(BaseField f)
			{
				setResult("if (" + f.getPropName() + " == " + f.getDataTypeName() + ".Omit)");
			}

			void doSimple(BaseField f)
			{
				setResult("if (Omits.isOmit(" + f.getPropName() + "))");
			}

			@Override
			public void visitAlter(AlterField f)
			{
				doObject(f);
			}

			@Override
			public void visitArray(ArrayField f)
			{
				doObject(f);
			}

			@Override
			public void visitBoolean(BooleanField f)
			{
				FLog.assertFalse("BooleanField cannot be omit, f=" + f);
			}

			@Override
			public void visitBytes(BytesField f)
			{
				doSimple(f);
			}

			@Override
			public void visitDouble(DoubleField f)
			{
				doSimple(f);
			}

			@Override
			public void visitElement(ElementValueField f)
			{
				error(f, "Cannot accept ElementValueField");
			}

			@Override
			public void visitFixInt(FixIntField f)
			{
				error(f, "Cannot accept FixIntField!");
			}

			@Override
			public void visitFloat(FloatField f)
			{
				doSimple(f);
			}

			@Override
			public void visitInt(IntField f)
			{
				doSimple(f);
			}

			@Override
			public void visitLong(LongField f)
			{
				doSimple(f);
			}

			@Override
			public void visitMap(MapField f)
			{
				doObject(f);
			}

			@Override
			public void visitObject(ObjectField f)
			{
				doObject(f);
			}

			@Override
			public void visitPacket(PacketField f)
			{
				error(f, "Cannot accept PacketField");
			}

			@Override
			public void visitPt(PtField f)
			{
				error(f, "Cannot accept PtField");
			}

			@Override
			public void visitString(StringField f)
			{
				doSimple(f);
			}

		});
	}

}

/*
 * Declares a public String member for a string field and, for optional fields only, a setter that
 * keeps the omit flag in step with the value.
 */
package pkt.def_gen;

import pkt.def.fields.BaseField;

import share.util.GenStringUtil;
import share.util.Tab;

class StringFieldGen extends BaseGen
{

	@Override
	String genDataMember(int n, BaseField f)
	{
		return Tab.tab(n) + "public String " + f.getDataMember() + ";";
	}

	/**
	 * Non-optional fields get no setter, so callers assign the public member directly. In the
	 * setter an omit value sets the flag and leaves the member untouched, while any other value
	 * clears the flag and is stored. The closing brace is printed without a line end, which the
	 * println in genGetSet supplies.
	 */
	@Override
	String genGetSet(int n, BaseField f)
	{
		if (!f.isOptional()) return null;
		{
			GenStringUtil sbuf = new GenStringUtil();

			sbuf.println(Tab.tab(n) + "public void set_" + f.getPropName() + "(String " + f.getPropName() + ")");

			sbuf.println(Tab.tab(n) + "{");
			{
				if (f.isOptional())
				{
					sbuf.println(Tab.tab(n + 1) + "if(Omits.isOmit(" + f.getPropName() + "))");
					sbuf.println(Tab.tab(n + 2) + f.getOmitDataMember() + " = true;");
					sbuf.println(Tab.tab(n + 1) + "else");
					sbuf.println(Tab.tab(n + 1) + "{");
					sbuf.println(Tab.tab(n + 2) + f.getOmitDataMember() + " = false;");
					sbuf.println(Tab.tab(n + 2) + f.getDataMember() + " = " + f.getPropName() + ";");
					sbuf.println(Tab.tab(n + 1) + "}");
				}
				else
					sbuf.println(Tab.tab(n + 1) + f.getDataMember() + " = " + f.getPropName() + ";");
			}
			sbuf.print(Tab.tab(n) + "}");

			return sbuf.toString();
		}
	}

	@Override
	String genInnerClass(int n, BaseField f)
	{
		return null;
	}

}

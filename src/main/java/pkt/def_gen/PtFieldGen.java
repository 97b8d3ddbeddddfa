/*
 * Generates nothing for pt fields; PacketGen reads them through get_pt() and gives them no setter
 * case.
 */
package pkt.def_gen;

import pkt.def.fields.BaseField;

class PtFieldGen extends BaseGen
{

	@Override
	String genDataMember(int n, BaseField f)
	{
		return null;
	}

	@Override
	String genGetSet(int n, BaseField f)
	{
		return null;
	}

	@Override
	String genInnerClass(int n, BaseField f)
	{
		return null;
	}

}

/*
 * Emits a public BasePacket member for a packet-typed field, and no accessors or inner class.
 */
package pkt.def_gen;

import pkt.def.fields.BaseField;

import share.util.Tab;

class PacketFieldGen extends BaseGen
{

	@Override
	String genDataMember(int n, BaseField f)
	{
		return Tab.tab(n) + "public BasePacket " + f.getDataMember() + ";";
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

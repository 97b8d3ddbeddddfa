/*
 * Defines the three code fragments that every field generator produces (data member, nested class
 * and setter methods) and a factory that picks the generator for a field by reflection.
 */
package pkt.def_gen;

import pkt.def.fields.BaseField;

import share.log.FLog;

abstract class BaseGen
{
	abstract String genDataMember(int nTabs,BaseField field);
	abstract String genInnerClass(int nTabs,BaseField field);
	abstract String genGetSet(int nTabs,BaseField field);
	
	// Finds the generator named "<FieldClassSimpleName>Gen" in this package
	static BaseGen getGen(BaseField field)
	{
		try
		{
			String className = field.getClass().getName();
			className = className.substring(className.lastIndexOf(".")+1);
			// For example, a field whose class is pkt.def.fields.IntField gives the simple name
			// IntField, which resolves to pkt.def_gen.IntFieldGen; that class needs a no-argument
			// constructor.
			return (BaseGen)Class.forName(BaseGen.class.getPackage().getName()+"."+className+"Gen").newInstance();
		}
		catch (InstantiationException e)
		{
			FLog.assertException(e);
		}
		catch (IllegalAccessException e)
		{
			FLog.assertException(e);
		}
		catch (ClassNotFoundException e)
		{
			FLog.assertException(e);
		}
		// Reached after a reflection failure has been reported through FLog.
		return null;
	}
}

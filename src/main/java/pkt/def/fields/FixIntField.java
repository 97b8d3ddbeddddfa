/*
 * Integer field whose constant value is fixed at construction; ObjectField.getFixFields collects
 * these. It inherits IntField's accept, so visitors receive it in visitInt, not visitFixInt.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * 带固定值的整型字段
 */
public class FixIntField extends IntField {
	int m_nValue;  // 固定值
	public FixIntField(FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey, int nValue) {
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
		m_nValue = nValue;
	}

	
	// ============ 基类方法
	/**
	 * 对应packet中数据的类型，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return "Integer";
	}
	
	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		return "int";
	}

	
	// ===========自有方法
	public int getValue(){
		return m_nValue;
	}
}

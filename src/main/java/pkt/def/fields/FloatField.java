/*
 * Leaf field for a float value, dispatched to visitFloat, with float as the primitive type name
 * and Float as the boxed one.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

public class FloatField extends BaseField {
	public FloatField(FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey) {
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitFloat(this);
	}

	// ============ 基类方法
	/**
	 * 对应packet中数据的类型，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return "Float";
	}
	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		return "float";
	}
	
}

/*
 * Leaf field for a double value, dispatched to visitDouble, with double as the primitive type name
 * and Double as the boxed one.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

public class DoubleField extends BaseField {
	public DoubleField(FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey) {
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
	}
	
	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitDouble(this);
	}
	
	// ============ 基类方法
	/**
	 * 对应packet中数据的类型，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return "Double";
	}	
	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		return "double";
	}
	
}

/*
 * Leaf field for a long value, dispatched to visitLong, with long as the primitive type name and
 * Long as the boxed one.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

public class LongField extends BaseField {
	public LongField(FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey) {
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitLong(this);
	}
	
	// ============ 基类方法
	/**
	 * 对应packet中数据的类型，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return "Long";
	}
	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		return "long";
	}
	
}

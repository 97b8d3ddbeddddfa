/*
 * Leaf field for an int value, dispatched to visitInt, which also receives FixIntField because
 * that subclass inherits this accept.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

public class IntField extends BaseField {
	public IntField(FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey) {
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitInt(this);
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

}

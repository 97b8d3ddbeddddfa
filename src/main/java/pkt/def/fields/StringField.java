/*
 * Leaf field for a string value, dispatched to visitString. Both type names are String, because it
 * is already an object type.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * 成员字段: String
 */
public class StringField extends BaseField {
	public StringField(FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey){
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
	}
	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitString(this);
	}

	// ============ 基类方法
	/**
	 * 对应packet中数据的类型，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return "String";
	}
	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		return "String";
	}


}

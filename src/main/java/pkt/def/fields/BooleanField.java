/*
 * Leaf field for a boolean value. It visits through visitBoolean and maps to boolean, or to
 * Boolean where an object type is needed.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * 成员字段: boolean
 */
public class BooleanField extends BaseField {
	
	public BooleanField(FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey) {
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
	}
	
	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitBoolean(this);
	}
	
	// ============ 基类方法
	/**
	 * 对应packet中数据的类型，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return "Boolean";
	}
	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		return "boolean";
	}

}

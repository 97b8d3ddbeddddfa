/*
 * Leaf field for raw bytes, dispatched to visitBytes. Both type names are byte[], since an array
 * is already an object type and has no boxed form.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * 字节内容，对应 byte[]
 */
public class BytesField extends BaseField {
	public BytesField(FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey) {
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
	}
	
	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitBytes(this);
	}
	
	// ============ 基类方法
	/**
	 * 对应packet中数据的类型，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return "byte[]";
	}
	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		return "byte[]";
	}
	
}

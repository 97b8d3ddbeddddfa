/*
 * Pointer field with a fixed definition: every instance takes FieldInfo.pt with its PT key code
 * and names, so isPt is true. Both type names are pt.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * 指针，pt字段，定义为 FieldInfo.pt
 */
public class PtField extends BaseField {

	public PtField() {
		super(FieldInfo.pt,FieldInfo.PT,FieldInfo.PT_PROP,FieldInfo.PT_JSON);
	}

	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitPt(this);
	}
	
	// ============ 基类方法
	/**
	 * 对应packet中数据的类型，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return "pt";
	}
	
	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		return "pt";
	}
	
	
}

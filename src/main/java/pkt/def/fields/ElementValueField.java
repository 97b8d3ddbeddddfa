/*
 * Describes the value held by each collection element. It carries only an XType and uses
 * BaseField's no-argument constructor, so it has no FieldInfo, key code or names.
 */
package pkt.def.fields;

import pkt.def.XType;

import share.util.Tab;

/**
 * 元素值字段，表示集合元素对应的值
 */
public class ElementValueField extends BaseField {
	XType m_elmValueType; 
	
	public ElementValueField(XType elmValueType) {
		this.m_elmValueType = elmValueType;
	}

	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitElement(this);
	}
	
	
	// ============ 基类方法
	/**
	 * 对应packet中数据的类型，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return m_elmValueType.toBigType();
	}

	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		// Both names come from toBigType, so the primitive and object type names are the same
		// here.
		return m_elmValueType.toBigType();
	}
	
	/**
	 * 元素值的类型
	 */
	public XType getType() {
		return m_elmValueType;
	}

	
	// ============ 辅助方法
	@Override
	public String toDocString(int nIndent){
		// Overridden here and in toString because BaseField's versions read m_fldInfo, which is
		// null for this field.
		return Tab.tab(nIndent)+"value";
	}

	@Override
	public String toString(){
		return "value field";
	}

}

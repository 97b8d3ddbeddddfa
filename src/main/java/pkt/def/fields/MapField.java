/*
 * Key/value collection field built on ObjectField. It keeps the key and value XTypes beside the
 * child fields, which ObjectField links as children. It inherits accept, so visitors reach it
 * through visitObject.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;
import pkt.def.XType;

import share.util.Tab;

/**
 * 容器字段：键值对集合。
 */
public class MapField extends ObjectField {
	XType m_elmKeyType;
	XType m_elmValueType;
	
	public MapField(String sClassName,FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey, XType elmKeyType,XType elmValueType, BaseField...aField) {
		super(sClassName,fieldInfo, nKeyCode, sPropName, sJsonKey,aField);
		m_elmKeyType = elmKeyType;
		m_elmValueType = elmValueType;
	}

	public XType getKeyType() {
		return m_elmKeyType;
	}
	public XType getValueType() {
		return m_elmValueType;
	}
	
	// ============ 辅助方法
	@Override
	public String toDocString(int nIndent){
		return Tab.tab(nIndent)+"Collection of Key/Value pairs";
	}

}

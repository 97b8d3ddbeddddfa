/*
 * Container field whose children are the ObjectFields listing an object's allowed options; it
 * reuses ObjectField's parent linking and visits through visitObject.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

import share.util.Tab;

/**
 * 能容纳的字段，只能是一个Object，表示object允许的选项。
 */
public class AlterField extends ObjectField {	
	public AlterField(String sClassName, FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey, ObjectField... aField) {
		super(sClassName,fieldInfo,nKeyCode,sPropName,sJsonKey,aField);
	}

	// ============ 辅助方法
	@Override
	public String toDocString(int nIndent){
		// Unlike ObjectField, the doc line does not list the child options.
		return Tab.tab(nIndent)+"Alter of Fields";
	}
}

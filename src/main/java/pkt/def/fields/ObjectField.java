/*
 * Struct-like container field. It owns an array of child fields, sets itself as each child's
 * parent, and names a nested class inside the packet's generated class. The fixed-value helpers
 * scan only the direct children. MapField and AlterField extend it.
 */
package pkt.def.fields;

import java.util.ArrayList;

import pkt.def.FieldInfo;

import share.util.GenStringUtil;

/**
 * 容器字段<br>
 * 类似结构体的功能
 */
public class ObjectField extends BaseField {
	private String m_sClassName;
	BaseField[] m_aField;

	/**
	 * Stores the varargs array itself; a call with no children gives an empty array, so the
	 * linking loop does nothing.
	 */
	public ObjectField(String sClassName, FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey, BaseField...aField) {
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
		m_sClassName = sClassName;
		m_aField = aField;
		for(BaseField field : m_aField){
			field.m_parentField = this;
		}
	}

	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitObject(this);
	}
	
	/**
	 * 对应packet中对应类
	 */
	public String getClassName(){
		return m_sClassName;
	}
	
	/**
	 * 对应packet中数据的类型，即本对象的类名
	 */
	@Override
	public String getDataObjectTypeName() {
		return getClassName();
	}
	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		return getClassName();
	}
	
	public BaseField[] getFields(){
		return m_aField;
	}
	
	/** 取得有固定默认值的所有字段. */
	public FixIntField[] getFixFields(){
		// Only direct children are checked, so a FixIntField inside a child object is not
		// returned; with none, the result is an empty array.
		ArrayList<FixIntField> list = new ArrayList<>();
		for(BaseField field : m_aField){
			if(field instanceof FixIntField){
				list.add((FixIntField)field);
			}
		}
		return list.toArray(new FixIntField[0]);
	}

	/**
	 * 全类名: 定义packet的全类名 $ 本定义类名称。
	 */
	public String getFullClassName(){
		// Needs setPacketDef first; for example, packet class a.B with class name Pos gives
		// a.B$Pos.
		return m_packetDef.getFullClassName()+"$"+getClassName();
	}

	/** 如果有任一固定值字段，则返回true. */
	public boolean hasFixField() {
		return getFixFields().length>0;
	}
	
	// ============ 辅助方法
	@Override
	public String toDocString(int nIndent){
		// Own line first, then each child one indent deeper in declaration order; nested
		// containers recurse further.
		GenStringUtil util = new GenStringUtil();
		util.println(super.toDocString(nIndent));
		for(BaseField field : m_aField){
			util.println(field.toDocString(nIndent+1));
		}
		return util.toString();
	}

}

/*
 * Describes an array field whose elements all share one element definition. The public
 * constructors accept only an element value, an object or a packet field and all pass into a
 * private one, which links the element back to this array as its parent.
 * BaseField.getJavaEnclosingClass reads that link to decide which Java class an object element
 * belongs to.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

import share.util.GenStringUtil;

/**
 * 容器字段：数组，所有元素共用一个元素字段定义。
 */
public class ArrayField extends BaseField {
	String m_sClassName;
	BaseField m_elmField; // 元素都是一样的，所以我们这里只定义一个元素类型，而不是 BaseField[]

	/**
	 * Private, so that the element kind is limited to the three typed overloads below.
	 */
	private ArrayField(String sClassName, FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey, BaseField elmField) {
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
		m_sClassName = sClassName;
		m_elmField = elmField;
		// With this back-link in place, an ObjectField element resolves to its own nested class
		// rather than to the packet class.
		m_elmField.m_parentField = this;
	}

	public ArrayField(String sClassName,FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey, ElementValueField elmField) {
		this(sClassName,fieldInfo,nKeyCode,sPropName,sJsonKey,(BaseField)elmField);
	}

	public ArrayField(String sClassName,FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey, ObjectField elmField) {
		this(sClassName,fieldInfo,nKeyCode,sPropName,sJsonKey,(BaseField)elmField);
	}
	
	public ArrayField(String sClassName,FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey, PacketField elmField) {
		this(sClassName,fieldInfo,nKeyCode,sPropName,sJsonKey,(BaseField)elmField);
	}
	

	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitArray(this);
	}

	// ============ 基类方法
	/**
	 * 对应packet中对应类 
	 */
	public String getClassName() {
		return m_sClassName;
	}

	/**
	 * 对应packet中的数据存放，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return getClassName();
	}
	/**
	 * 对应packet中的数据存放，如int
	 */
	@Override
	public String getDataTypeName() {
		return getClassName();
	}


	public BaseField getElementField() {
		return m_elmField;
	};

	public String getFullClassName(){
		// Needs setPacketDef first; for example, packet class a.B with class name Items gives
		// a.B$Items, the nested-class binary name.
		return m_packetDef.getFullClassName()+"$"+getClassName();
	}
	
	// ============ 辅助方法
	@Override
	public String toDocString(int nIndent){
		// Prints the array's own line, then the element's description one indent deeper.
		GenStringUtil util = new GenStringUtil();
		util.println(super.toDocString(nIndent));
		util.println(m_elmField.toDocString(nIndent+1));
		return util.toString();
	}
}

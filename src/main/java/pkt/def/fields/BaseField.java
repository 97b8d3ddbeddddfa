/*
 * Abstract base of every field definition in a packet description. It holds the key code, the
 * property and JSON names, the FieldInfo rules, the owning PacketDef and the reflected Java
 * fields, and it links each field to its parent container. Subclasses dispatch to a FieldVisitor
 * through accept, and getVisitResult runs a visitor and returns what that visitor stored. The
 * PacketDef arrives after construction through setPacketDef, so getJavaEnclosingClass and the
 * subclasses' getFullClassName need that call first.
 */
package pkt.def.fields;

import java.lang.reflect.Field;

import pkt.def.FieldInfo;
import pkt.def.PacketDef;
import pkt.util.ClassUtil;

import share.log.FLog;
import share.log.FLogger;
import share.util.Tab;

/**
 * 字段的基类<br>
 * <br>
 * 字段按功能上的分类，可以分为
 *  - 基本值，即不可再分的值。有：bool,string,数字,packet。<br>
 *  - 容器，即里面可以容纳其他类型的字段。有：ArrayField,ObjectField,AlterField <br>
 *  - 辅助值，有：PtField, ElementValueField <br>
 */
public abstract class BaseField {	
	
	/**
	 * Shared counter, incremented by both constructors, that gives each instance a distinct m_nId
	 * in creation order.
	 */
	static int sm_nId = 0;
	
	int m_nId; 
	PacketDef m_packetDef; // 字段所在的包定义
	FieldInfo m_fldInfo;  	// 本字段的一些定义属性
	int m_nKeyCode;
	String m_sPropName;
	String m_sJsonKey;
	BaseField m_parentField; // 父字段，有可能为空

	Field m_omitJavaField; // 忽略标记对应的Java字段
	Field m_javaField; // 本字段在Packet中对应类中的字段对象

	/**
	 * Used by ElementValueField, which has no FieldInfo, key code or names; those stay null or
	 * zero.
	 */
	BaseField() {
		m_nId= sm_nId++;
	}

	BaseField(FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey) {
		// Checks whether fieldInfo permits this concrete subclass; it runs before any member is
		// assigned, so the message is built from the arguments.
		if(!fieldInfo.isAllow(this)){
			// 构造时包定义尚未设置
			String sPacketType = this.m_packetDef == null ? null : this.m_packetDef.name();
			FLogger.getLogger(BaseField.class).assertFalse("Error for PacketType:"
			+ sPacketType +" prop= "+sPropName+" fieldInfo.class=" 
						+ fieldInfo.getFieldClass() + " current_class=" + this.getClass().getName()); 
		}
		this.m_nId = sm_nId++;
		this.m_fldInfo = fieldInfo;
		this.m_nKeyCode = nKeyCode;
		this.m_sPropName = sPropName;
		this.m_sJsonKey = sJsonKey;
	}

	/**
	 * Looks the generated nested class up by the name from getFullClassName, so the object field's
	 * PacketDef must already be set.
	 */
	private Class<?> getObjectFieldJavaClass(ObjectField objectField) {
		String sObjectClass = objectField.getFullClassName();
		return ClassUtil.getJavaClass(sObjectClass);
	}

	public abstract void accept(FieldVisitor<?> visitor);
		
	@Override
	public boolean equals(Object obj) {
		// Identity equality, while hashCode returns the key code: two fields with the same key
		// code share a hash but are never equal.
		return this == obj;
	}

	/**
	 * 返回生成代码中的数据成员名
	 */
	public String getDataMember(){
		return "m_"+getPropName();
	}
	
	/**
	 * 对应packet中数据的对象类型名，如Integer
	 */
	public abstract String getDataObjectTypeName();
	/**
	 * 对应packet中数据的类型名，如int
	 */	
	public abstract String getDataTypeName();
	
	/**
	 * 获取字段的定义信息 
	 */
	public FieldInfo getDef() {
		return m_fldInfo;
	}
	
	/**
	 * 获取字段定义所要求的字段类
	 */
	public Class<? extends BaseField> getFieldClass(){
		return m_fldInfo.getFieldClass();
	}

	/** 取得生成时字段所在的类 */
	public Class<?> getJavaEnclosingClass() {
		// With an ObjectField parent, the field lives in that object's generated class. With an
		// ArrayField parent, only an ObjectField element has a class of its own, so it returns
		// that class. Any other array element reaches the assertion and returns null. With no
		// parent, or another parent type, the result is the packet's class.
		if(this.m_parentField!=null){
			if(this.m_parentField instanceof ObjectField){
				return getObjectFieldJavaClass((ObjectField)this.m_parentField);
			} else if(this.m_parentField instanceof ArrayField){
				if(this instanceof ObjectField)
					return getObjectFieldJavaClass((ObjectField)this);
				FLog.assertFalse("getJavaEnclosingClass can't run to here");
				return null;
			}
		}
		return m_packetDef.getJavaClass();
	}

	/** 取得本字段的JAVA反射对象. */
	public Field getJavaField() {
		return m_javaField;
	}
	
	
	public String getJsonKey(){
		return m_sJsonKey;
	}

	public int getKeyCode(){
		return m_nKeyCode;
	}
	
	/**
	 * 返回生成代码中忽略标记的数据成员名
	 */
	public String getOmitDataMember(){
		return "m_omit_"+getPropName();
	}
	
	/**
	 * 取得忽略标记对应的Java字段
	 */
	public Field getOmitJavaField(){ 
		return m_omitJavaField;
	}
	
	/** 取得在数据包中所在的父字段 */
	public BaseField getParentField(){
		return m_parentField;
	}
	
	public String getPropName(){
		return m_sPropName;
	}

	/** 返回到同一类中的最顶层父字段,一直找到this.m_parentField 为 @param lastField 或者 this.m_parentField 为空为止。 */  
	public BaseField getTopField_until(BaseField lastField){
		// Walks up recursively. For the chain C→B→A: with lastField A it returns B; with lastField
		// null it returns A; a field with no parent returns itself.
		if(this.m_parentField != null && this.m_parentField != lastField){
			return m_parentField.getTopField_until(lastField);
		}
		return this;
	}
	
	public <R> R getVisitResult(FieldVisitor<R> visitor){
		// The visit has to run first; the value returned is whatever the visit method stored
		// through setResult.
		this.accept(visitor);
		return visitor.getResult();
	}
	

	@Override
	public int hashCode() {
		return m_nKeyCode;
	}
	
	/**
	 * 判断字段是否可选
	 */
	public boolean isOptional() {
		return m_fldInfo.getNeed().isOptional();
	}
	
	/**
	 * 测试本字段是否为 pt
	 * @return 如果为 pt 返回为 true 否则返回 false 
	 */
	public boolean isPt(){
		// Compares by reference against the FieldInfo.pt constant, which PtField always passes, so
		// PtField instances answer true.
		return m_fldInfo == FieldInfo.pt;
	}


	/** 设置本字段在Packet中对应类中的Java字段 */
	public void setJavaField(Field javaClassField) {
		this.m_javaField = javaClassField;
	}

	/** 设置本字段为忽略标签的java字段. */
	public void setOmitJavaField(Field javaOmitField) {
		this.m_omitJavaField = javaOmitField;
	}

	/**
	 * 设置字段所在的包的对象
	 */
	public void setPacketDef(PacketDef packetDef){
		m_packetDef = packetDef;
	}


	// ============ 辅助方法
	public String toDocString(int nIndent){
		// Line format: indent, the name in parentheses, the name again, the key code, the field
		// class, Optional or Need, then the description in brackets.
		return Tab.tab(nIndent)+"("+m_fldInfo.name()+") "+
								"" + m_fldInfo.name()+" "+
								""+ m_nKeyCode+" "+ 
								""+ m_fldInfo.getFieldClass()+
								( isOptional() ? " Optional" : " Need")+
								" ["+m_fldInfo.getDesc()+"]";
	}
	
	@Override
	public String toString(){
		// Same content as the doc line, without the indent and the parenthesised name, and with
		// the JSON key added.
		return	""+ m_fldInfo.name()+" "+
				""+ m_nKeyCode+" "+ 
				""+ m_fldInfo.getFieldClass()+"  "+ 
				"json="+ m_sJsonKey+
				( isOptional() ? " Optional" : " Need")+
				" ["+m_fldInfo.getDesc()+"]";
	}
	
}

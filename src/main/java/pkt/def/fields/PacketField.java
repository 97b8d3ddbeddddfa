/*
 * Field whose value is another whole packet, dispatched to visitPacket. Both type names are
 * BasePacket, so the generated member uses that base type.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * 成员字段: 另一个 BasePacket
 */
public class PacketField extends BaseField {
	
	public PacketField(FieldInfo fieldInfo,int nKeyCode, String sPropName, String sJsonKey) {
		super(fieldInfo,nKeyCode,sPropName,sJsonKey);
	}
	
	@Override
	public void accept(FieldVisitor<?> visitor) {
		visitor.visitPacket(this);
	}

	// ============ 基类方法
	/**
	 * 对应packet中数据的类型，如Integer
	 */
	@Override
	public String getDataObjectTypeName() {
		return "BasePacket";
	}
	/**
	 * 对应packet中数据的类型，如int
	 */
	@Override
	public String getDataTypeName() {
		return "BasePacket";
	}
	
}

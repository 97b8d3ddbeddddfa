/*
 * Visitor over the field hierarchy, with one visit method per field kind. Each field's accept
 * calls the matching method, and an implementation stores its output with setResult for
 * BaseField.getVisitResult to return.
 */
package pkt.def.fields;

/**
 * 字段类的访问器 <br>
 * 用于对字段类的使用。
 */
public abstract class FieldVisitor<R> extends BaseVisitor<BaseField,R> {

	/**
	 * AlterField, MapField and FixIntField do not override accept, so the shown fields reach
	 * visitObject or visitInt instead of visitAlter, visitMap or visitFixInt.
	 */
	public abstract void visitAlter(AlterField jsonField);

	public abstract void visitArray(ArrayField arrayField);

	public abstract void visitBoolean(BooleanField jsonField);

	public abstract void visitBytes(BytesField jsonField);

	public abstract void visitDouble(DoubleField jsonField);

	public abstract void visitElement(ElementValueField valueField);

	public abstract void visitFixInt(FixIntField jsonField);

	public abstract void visitFloat(FloatField jsonField);

	public abstract void visitInt(IntField jsonField);

	public abstract void visitLong(LongField jsonField);

	public abstract void visitMap(MapField mapField);

	public abstract void visitObject(ObjectField objectField);

	public abstract void visitPacket(PacketField packetField);

	public abstract void visitPt(PtField jsonField);

	public abstract void visitString(StringField jsonField);

}

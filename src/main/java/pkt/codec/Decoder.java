/*
 * Turns JSON or MessagePack data into packet objects. fromJson and fromMsgPack wrap the input in a
 * DMap, and decode reads its packet-type key, finds the PacketDef and creates the Java object.
 * decodeObject then walks the declared fields, stores each value on the object and removes each
 * consumed key from the map; nested objects, alter variants and array elements recurse with their
 * own maps, and embedded packets recurse through decode. When the target is a MapFieldObject, the
 * keys left after the declared fields become map entries. findAlterMatchField and matchField pick
 * an AlterField variant by testing the types of the values the data holds.
 */
package pkt.codec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.def.FieldInfo;
import pkt.def.PacketDef;
import pkt.def.XType;
import pkt.def.fields.AlterField;
import pkt.def.fields.ArrayField;
import pkt.def.fields.BaseField;
import pkt.def.fields.BooleanField;
import pkt.def.fields.BytesField;
import pkt.def.fields.DoubleField;
import pkt.def.fields.ElementValueField;
import pkt.def.fields.FieldVisitor;
import pkt.def.fields.FixIntField;
import pkt.def.fields.FloatField;
import pkt.def.fields.IntField;
import pkt.def.fields.LongField;
import pkt.def.fields.MapField;
import pkt.def.fields.ObjectField;
import pkt.def.fields.PacketField;
import pkt.def.fields.PtField;
import pkt.def.fields.StringField;
import pkt.fields.AlterFieldObject;
import pkt.fields.ArrayFieldObject;
import pkt.fields.MapFieldObject;
import pkt.java.BasePacket;
import pkt.java.PacketDecodeException;
import pkt.java.PacketFieldNotFoundException;

import share.log.FLog;

/**
 * Every member is static, and no state is kept between calls; the DMap passed down is the shared
 * working state, and it shrinks as fields consume their keys.
 */
public class Decoder
{
	
	// 这个做为内部函数使用，传入map后，剔除掉Pt的数据。map没有Pt数据，表示所有数据都处理完了。
	// 所以这个函数返回的结果中的map一定是没有数据
	static <Key> BasePacket decode(DMap<Key> mop) throws PacketDecodeException
	{
		// The packet-type key depends on the map kind: JSON maps are read with FieldInfo.PT_JSON
		// and MessagePack maps with FieldInfo.PT, so any other DMap implementation is rejected.
		DValue value;
		if (mop instanceof JsonDMap)
			value = ((JsonDMap)mop).get_byKey(FieldInfo.PT_JSON);
		else if (mop instanceof MsgPackDMap)
			value = ((MsgPackDMap)mop).get_byKey(FieldInfo.PT);
		else
			throw new PacketDecodeException("data format is not MessagePack or Json");

		// Only a DInt is accepted as the packet type; a missing key and any other value type both
		// throw.
		if (value == null)
			throw new PacketDecodeException("doesn't find PacketType field");
		else if (!(value instanceof DInt))
			throw new PacketDecodeException("packet type format wrong，it should be string format ["+value+"]");

		// 找到匹配的PacketDef
		DInt packetTypeValue = (DInt)value;
		// Returns null when no definition is registered for this integer, which is reported as a
		// decode error.
		PacketDef pkt = PacketDef.getPacketDef(packetTypeValue.getValue());
		if (pkt == null)
		{
			throw new PacketDecodeException("can't find this PacketDef, packettype="+value);
		}
		else
		{
			return decode(pkt, mop);
		}
	}

	
	/**
	 * Creates the packet through its class's no-argument constructor and fills it in place; the
	 * root call passes the packet as both base and enclosing object, with no enclosing field.
	 */
	static <Key> BasePacket decode(PacketDef pkt, DMap<Key> mop) throws PacketDecodeException
	{
		try
		{
			BasePacket base = (BasePacket) pkt.getJavaClass().newInstance();
			
			// 开始解码
			decodeObject(base, base, base.getFields(), mop,null);
			
			return base;
		}
		catch (IllegalAccessException e)
		{
			FLog.assertException(e);
		}
		catch (InstantiationException e)
		{
			FLog.assertException(e);
		}
		
		// Reached only after a reflection failure was logged by assertException and control
		// returned here.
		throw new PacketDecodeException("Decoder.decode has problem");
	}
	
	// enclosingField: 当encloseObj是MapFieldObject时，用来取得map的value类型。
	// encloseObj，嵌套类型对应的class（假设是ObjectField等），因为有些Field需要进行isOmit设置，不同对象有不同的isOmit数值。
	// encloseObj必须在处理fields前赋值，不然如果fields都没有值，就无法进行诸如AlterField等判断。
	// 如果encloseObj为Null，那么encloseField也应该为null。反之，如果encloseField不为null，那么encloseObj不能为空。
	static <Key> void decodeObject(final BasePacket base, Object encloseObj,BaseField[] fieldList,DMap<Key> mop,BaseField enclosingField) 
			throws PacketDecodeException
	{
		// Fields are handled in declaration order. Each consumed key is removed from mop, so after
		// the loop mop holds only keys that no declared field claimed, which the MapFieldObject
		// step at the end relies on.
		for (BaseField fieldNow : fieldList)
		{
			// The packet-type entry is dropped without being stored, since decode has already used
			// it to choose the class.
			if (fieldNow.isPt())
			{
				mop.remove(fieldNow);
				continue;
			}
			
			// The DMap resolves the field to its own key form, so the same field definition works
			// for both JSON and MessagePack input.
			DValue valueNow = mop.get(fieldNow);
			// A missing value is fine only for omittable fields, which get their omit flag set to
			// true on encloseObj; any other missing field aborts the whole decode.
			if (valueNow == null)
			{
				if (base.isAllowOmit(fieldNow))
				{
					try
					{
						// When no omit flag field exists, nothing is recorded and decoding goes
						// on.
						Field javaField = base.getOmitJavaField(fieldNow);
						if (javaField != null)
							javaField.setBoolean(encloseObj, true);
					}
					catch (IllegalAccessException e)
					{
						FLog.assertException(e);
					}
				}
				else
				{
					throw new PacketFieldNotFoundException("pkt="+base.getClass().getSimpleName()+
							" "+ fieldNow.getJsonKey()+
							"("+fieldNow.getKeyCode()+") is not omit, but we can't find it！");
				}
			}
			else
			{
				// 如果field在配置中被设成omit，但是 packet data中却有发送，那么需要更新pkt对象的相应字段和数值
				if (base.isAllowOmit(fieldNow))
				{
					try
					{
						Field javaField = base.getOmitJavaField(fieldNow);
						// The flag is cleared only when both the flag field and the target object
						// exist; otherwise a diagnostic line is printed and the value is still
						// decoded below.
						if (javaField != null && encloseObj != null)
							javaField.setBoolean(encloseObj, false);
						else
							System.err.println("fieldNow: "+ javaField 
									+ " encloseObj: " + encloseObj + " mapKey: " 
									+ fieldNow.toString());
					}
					catch (IllegalAccessException e)
					{
						FLog.assertException(e);
					}
				}
				
				// Dispatch goes by field kind, and each branch checks which value types it
				// accepts; a value of a type the branch does not list throws instead of being
				// converted.
				if (fieldNow instanceof IntField)
				{
					if (valueNow instanceof DInt)
					{
						// 解码过程中，FixIntField也是使用的IntField。
						if (! (fieldNow instanceof FixIntField))
							base.setFieldValue(fieldNow, encloseObj, ((DInt)valueNow).getValue());
						
						// A FixIntField value is type-checked and its key consumed, but nothing is
						// stored.
						mop.remove(fieldNow);
					}
					else
						throw new PacketDecodeException(fieldNow.getJsonKey()
								+" is Int type, but it's not defined as Int in packet. value=["+valueNow+"]");
				}
				else if (fieldNow instanceof LongField)
				{
					// A long field accepts DLong, or DInt widened to long, so a small value sent
					// as an int still decodes.
					if (valueNow instanceof DLong)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DLong)valueNow).getValue());
						mop.remove(fieldNow);
					}
					// 如果实际使用的是int类型，我们也能compit
					else if (valueNow instanceof DInt)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DInt)valueNow).getValue());
						mop.remove(fieldNow);
					}
					else
						throw new PacketDecodeException(fieldNow.getJsonKey()
								+" is Long type, but it's not defined as Long in packet. value=["+valueNow+"]");
				}
				else if (fieldNow instanceof FloatField)
				{
					// A float field accepts DFloat, DDouble or DInt values.
					if (valueNow instanceof DFloat)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DFloat)valueNow).getValue());
						mop.remove(fieldNow);
					}
					// double和int类型的值也兼容
					else if (valueNow instanceof DDouble)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DDouble)valueNow).getValue());
						mop.remove(fieldNow);
					}
					else if (valueNow instanceof DInt)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DInt)valueNow).getValue());
						mop.remove(fieldNow);
					}
					else
						throw new PacketDecodeException(fieldNow.getJsonKey()
								+" is Float type, but it's not defined as Float in packet. value=["+valueNow+"]");
				}
				else if (fieldNow instanceof DoubleField)
				{
					// A double field accepts all four numeric value kinds.
					if (valueNow instanceof DDouble)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DDouble)valueNow).getValue());
						mop.remove(fieldNow);
					}
					else if (valueNow instanceof DFloat)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DFloat)valueNow).getValue());
						mop.remove(fieldNow);
					}
					// int和long类型的值也兼容
					else if (valueNow instanceof DInt)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DInt)valueNow).getValue());
						mop.remove(fieldNow);
					}
					else if (valueNow instanceof DLong)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DLong)valueNow).getValue());
						mop.remove(fieldNow);
					}
					else
						throw new PacketDecodeException(fieldNow.getJsonKey()
								+" is Double type, but it's not defined as Double in packet. value=["+valueNow+"]");
				}
				else if (fieldNow instanceof BooleanField)
				{
					if (valueNow instanceof DBoolean)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DBoolean)valueNow).getValue());
						mop.remove(fieldNow);
					}
					else if (valueNow instanceof DInt)
					{
						// Any non-zero int is read as true, so 2 becomes true and 0 becomes false.
						base.setFieldValue(fieldNow, encloseObj, 
								((DInt)valueNow).getValue() != 0);
						mop.remove(fieldNow);
					}
					else
						throw new PacketDecodeException(fieldNow.getJsonKey()
								+" is Boolean type, but it's not defined as Boolean in packet. value=["+valueNow+"]");
				}
				// 也接受base64编码的字符串
				else if (fieldNow instanceof BytesField)
				{
					if (valueNow instanceof DBytes)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DBytes)valueNow).getValue());
						mop.remove(fieldNow);
					}
					else if (valueNow instanceof DString)
					{
						base.setFieldValue(fieldNow, encloseObj, 
								CodecUtil.unbase64(((DString)valueNow).getValue()));
						mop.remove(fieldNow);
					}
					else
						throw new PacketDecodeException(fieldNow.getJsonKey()
								+" is Bytes type, but it's not defined as Bytes in packet. value=["+valueNow+"]");
				}
				else if (fieldNow instanceof StringField)
				{
					if (valueNow instanceof DString)
					{
						base.setFieldValue(fieldNow, encloseObj, ((DString)valueNow).getValue());
						mop.remove(fieldNow);
					}
					else
						throw new PacketDecodeException(fieldNow.getJsonKey()
								+"  is String type, but it's not defined as String in packet. value=["+valueNow+"]");
				}
				else if (fieldNow instanceof PtField)
				{
					FLog.assertFalse("it's impossible to get PtField here");
				}
				else if (fieldNow instanceof AlterField)
				{
					// mapKey上面应该有：
					// 1、找到匹配的AlterField进行处理。
					//		能够找到匹配的，应该不需要求profS那个字段
					// 2、当前mapKey下面的内容应该全部读完。涉及到的Key都remove掉。
					// 3、递归处理AlterField匹配后的内容。
					ObjectField field = findAlterMatchField(base, (AlterField)fieldNow, mop);
					if (field == null)
					{
						FLog.assertFalse("AlterField can't find mapping field");
						throw new PacketDecodeException("AlterField can't find mapping field");
					}
					else
					{
						// AlterField也需要更新当前使用的是那个profS
						Field profField = base.getJavaField(field);
						// The alter object already exists on encloseObj. setSelectField records
						// the chosen variant before the recursion writes its values into
						// alterFieldObj.m_objSelect.
						AlterFieldObject alterFieldObj = (AlterFieldObject)base.getFieldValue(fieldNow,encloseObj);
						base.setSelectField(alterFieldObj, profField); // 设置使用哪个select的值
						
						// 递归处理AlterField匹配后的内容。
						decodeObject(base, alterFieldObj.m_objSelect, field.getFields(), mop,field);
						mop.remove(fieldNow);
					}
				}
				else if (fieldNow instanceof ObjectField)
				{
					// The nested object is taken from encloseObj and filled in place rather than
					// replaced; any keys in the nested map that no declared field claims are not
					// stored.
					if (valueNow instanceof DObject)
					{
						DObject valueObj = (DObject)valueNow;
						DMap valueMap = (DMap)valueObj.getValue();
						Object objNow = base.getFieldValue(fieldNow, encloseObj);
						
						decodeObject(base, objNow, ((ObjectField)fieldNow).getFields(), valueMap,fieldNow);
						mop.remove(fieldNow);
					}
					else
						throw new PacketDecodeException(fieldNow.getJsonKey()
								+" is Object type, but it's not defined as Object in packet. value=["+valueNow+"]");
				}
				else if (fieldNow instanceof MapField)
				{
					// The MapField is passed as enclosingField so the recursion can read its value
					// type when it turns the leftover keys into entries.
					if (valueNow instanceof DObject)
					{
						DObject valueObj = (DObject)valueNow;
						DMap valueMap = (DMap)valueObj.getValue();
						Object objNow = base.getFieldValue(fieldNow, encloseObj);
						
						decodeObject(base, objNow, ((ObjectField)fieldNow).getFields(), valueMap,fieldNow);
						mop.remove(fieldNow);
					}
					else
						throw new PacketDecodeException(fieldNow.getJsonKey()
								+" is Object type, but it's not defined as Object in packet. value=["+valueNow+"]");
				}
				else if (fieldNow instanceof ArrayField)
				{
					if (valueNow instanceof DArray)
					{
						DArray valueObj = (DArray)valueNow;
						ArrayList arrayList = valueObj.getValue();
						ArrayField arrayField = (ArrayField)fieldNow;
						ArrayFieldObject arrayObj = (ArrayFieldObject)base.getFieldValue(fieldNow, encloseObj);
						// How elements are decoded depends on the element field: plain values,
						// whole packets, or objects.
						BaseField elmField = arrayField.getElementField();
						
						int size = arrayList.size();
						// element是实际值。
						if (elmField instanceof ElementValueField)
						{
							for (int i=0;i<size;i++)
							{
								DValue element = (DValue)arrayList.get(i);
								ElementValueField evField = (ElementValueField)elmField;
								XType type = evField.getType();
								// Each element must match the declared XType; for example, a
								// string element in an int array throws at that element.
								if (element.isMatch(type))
									arrayObj.add(element.getValue_byType(type));
								else
									throw new PacketDecodeException("Array element type is different to packet's defination，"
										+" type："+evField.getType()+" packet's value："+element);
							}
							mop.remove(fieldNow);
						}
						else if (elmField instanceof PacketField)
						{
							// 解析是一个个进行的
							for (int i=0;i<size;i++)
							{
								// Each packet element is decoded through decode, so it reads its
								// own packet type, and elements of one array may be of different
								// packet types. A string element is parsed as JSON text.
								DValue element = (DValue)arrayList.get(i);
								if (element instanceof MsgPackDObject)
								{
									MsgPackDObject mopObj = (MsgPackDObject)element;
									Object obj = decode(mopObj.getValue());
									arrayObj.add(obj);
								}
								else if (element instanceof JsonDObject)
								{
									JsonDObject jsonObj = (JsonDObject)element;
									Object obj = decode((JsonDMap)jsonObj.getValue());
									arrayObj.add(obj);
								}
								else if (element instanceof DString)
								{
									DString strValue = (DString)element;
									Object obj = BasePacket.fromJson(strValue.getValue());
									arrayObj.add(obj);
								}
								else
									FLog.assertFalse("Decoder.decodeObject fail, valueNow="+element);
							}
							mop.remove(fieldNow);
						}
						else if (elmField instanceof ObjectField)
						{
							for (int i=0;i<size;i++)
							{
								DValue element = (DValue)arrayList.get(i);
								if (element instanceof DObject)
								{
									DObject objvalue = (DObject)element;
									// A fresh instance is added to the array first and then filled
									// in place. For an alter element, the variant is chosen from
									// the element's own map.
									Object objNow = BasePacket.newInstance(elmField.getJavaEnclosingClass());
									arrayObj.add(objNow);
									if (elmField instanceof AlterField)
									{
										ObjectField field = findAlterMatchField(base,
												(AlterField)elmField, objvalue.getValue());
										if (field != null)
										{
											Field profField = base.getJavaField(field);
											AlterFieldObject alterFieldObj = (AlterFieldObject)objNow;
											base.setSelectField(alterFieldObj, profField); // 设置使用哪个select的值
											decodeObject(base, alterFieldObj.m_objSelect, field.getFields(), 
													objvalue.getValue(), field);
										}
										else
											FLog.assertFalse("AlterField can't find mapping field");
									}
									else
										decodeObject(base, objNow, ((ObjectField)elmField).getFields(), 
											objvalue.getValue(), elmField);
								}
								else
									throw new PacketDecodeException("Array element should be an object, but it's not");
							}
							mop.remove(fieldNow);
						}
						else
							FLog.assertFalse("Error! ArrayField should not include Element Fielde, elmField="+elmField);
					}
					else
						throw new PacketDecodeException(fieldNow.getJsonKey()
								+" is Array type, but it's not defined as Array in packet. value=["+valueNow+"]");
				}
				else if (fieldNow instanceof PacketField)
				{
					// JSON objects, MessagePack objects and JSON text are decoded here. Any other
					// value reaches assertFalse.
					if (valueNow instanceof MsgPackDObject)
					{
						// Embedded packets go through decode, so their class comes from the packet
						// type inside the value, not from the field definition.
						Object objNow = decode(((MsgPackDObject)valueNow).getValue());
						base.setFieldValue(fieldNow, encloseObj, objNow);
					}
					else if (valueNow instanceof JsonDObject)
					{
						JsonDObject valueObj = (JsonDObject)valueNow;
						JsonDMap jsonMap = (JsonDMap)valueObj.getValue();
						Object objNow = decode(jsonMap);
						base.setFieldValue(fieldNow, encloseObj, objNow);
					}
					else if (valueNow instanceof DString)
					{
						DString strValue = (DString)valueNow;
						Object obj = BasePacket.fromJson(strValue.getValue());
						base.setFieldValue(fieldNow, encloseObj, obj);
					}
					else
					{
						FLog.assertFalse("Decoder.decodeObject fail, value="+valueNow);
					}
					// The key is removed after whichever branch ran.
					mop.remove(fieldNow);
				}
				else if (fieldNow instanceof ElementValueField)
				{
					FLog.assertFalse("Error! should not see ValueField here, f="+fieldNow);
				}
				else
				{
					FLog.assertFalse("Decoder.decodeObject error! value field is not supported，f="+fieldNow);
				}
			}
		}
		
		// For map objects, every key the declared fields did not consume becomes an entry, with
		// its value converted to the MapField's value type.
		if (encloseObj instanceof MapFieldObject)
		{
			MapFieldObject mapFieldObj = (MapFieldObject)encloseObj;

			// 涉及到map的赋值。
			MapField mapField = (MapField)enclosingField;
			XType type = mapField.getValueType();

			// 把剩下的key都解码了
			for (Key key : mop.keys())
			{
				DValue<?> valueObj = mop.get_byKey(key);
				// 最终还是存放到map里面
				// 数字字符串的key转成int，其他key保持原样
				if (key instanceof String && StringUtils.isNumeric((String)key) && fitsInt((String)key))
				{
					mapFieldObj.put(Integer.parseInt(key.toString()), valueObj.getValue_byType(type));
				}
				else
				{
					mapFieldObj.put(key, valueObj.getValue_byType(type));
				}
			}
		}
	}

	/**
	 * True exactly when Integer.parseInt accepts the text, which after the digit check means the
	 * value fits in int range.
	 */
	private static boolean fitsInt(String s)
	{
		try
		{
			Integer.parseInt(s);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	// 查找AlterField中的某个field正好符合
	// 一个AlterField的fields里面包含了几个子ObjectField。每一个子ObjectField都包含了不同的字段等。
	// 通过比较值，确定选择哪个子ObjectField
	static <Key> ObjectField findAlterMatchField(BasePacket base, AlterField af, final DMap<Key> mop)
			throws PacketDecodeException
	{
		// Collects every variant the data fits; the rules after the loop decide among several.
		ArrayList<ObjectField> matchAlter = new ArrayList<ObjectField>();
		for (BaseField f : af.getFields())
		{
			// Each variant is cast to ObjectField even after a failed check, so a non-object child
			// cannot be used as a variant.
			if (!(f instanceof ObjectField))
			{
				FLog.assertFalse("The field inside AlterField must be Object Fielt, but it's not。Field="+f.getDataMember());
			}
			ObjectField field = (ObjectField)f;
			boolean notMatch = false;
			// A variant fits when each child is either present with a value of the matching type
			// or absent and omittable; the first failing child rules the variant out.
			for (BaseField fieldChild : field.getFields())
			{
				DValue value = mop.get(fieldChild);
				if (value != null)
				{
					if (matchField(fieldChild, value))
						continue;
					else
					{
						notMatch = true;
						break;
					}
				}
				else
				{
					if (base.isAllowOmit(fieldChild))
						continue;
					else
					{
						notMatch = true;
						break;
					}
				}
			}
			if (! notMatch)
				matchAlter.add(field);
		}

		// With several candidates, the first one that has a fixed field wins, else the first
		// overall. For example, if two variants differ only in a fixed int of 3 versus 4 and the
		// data holds 3, matchField already rules out the second.
		if (matchAlter.size() == 0)
			return null;
		else if (matchAlter.size() == 1)
			return matchAlter.get(0);
		else
		{
			for (ObjectField fie : matchAlter)
			{
				if (fie.hasFixField())
					return fie;
			}
			FLog.assertFalse("There is not child field match. Choose the first one");
			return matchAlter.get(0);
		}
	}
	
	/**
	 * The JSON object must carry the PT_JSON key; decode takes the packet class from it.
	 */
	public static BasePacket fromJson(JSONObject json) throws PacketDecodeException
	{
		JsonDMap jmp = new JsonDMap(json);
		return decode(jmp);
	}
	
	public static BasePacket fromMsgPack(byte[] msgPack) throws InvalidMsgPackDataException, PacketDecodeException
	{
		// Malformed bytes throw InvalidMsgPackDataException here, before any packet lookup.
		Map mele = MsgPackDecoder.decode(msgPack);
		MsgPackDMap mdm = new MsgPackDMap(mele);
		return decode(mdm);
	}
	
	/**
	 * Tests whether a value's type fits a field through a visitor that stores its answer with
	 * setResult. Only FixIntField also compares the value itself; alter, element, map and packet
	 * fields reach assertFalse.
	 */
	static boolean matchField(BaseField field, final DValue value)
	{
		return (Boolean)field.getVisitResult(new FieldVisitor<Boolean>()
		{
			@Override
			public void visitAlter(AlterField f)
			{
				FLog.assertFalse("Decoder.matchField not support error: f="+f);
			}
			
			@Override
			public void visitArray(ArrayField f)
			{
				setResult((value instanceof DArray));
			}
			
			@Override
			public void visitBoolean(BooleanField f)
			{
				setResult((value instanceof DBoolean));
			}
			
			// valueField 是一个具体的值（Int或者String）
			@Override
			public void visitElement(ElementValueField f)
			{
				FLog.assertFalse("Decoder.matchField not support error: f="+f);
			}
			
			@Override
			public void visitFixInt(FixIntField f)
			{
				// A non-int value does not match. Only equal values match: a fixed 3 matches 3
				// and not 4.
				setResult(value instanceof DInt && f.getValue() == ((DInt)value).getValue());
			}
			
			@Override
			public void visitInt(IntField f)
			{
				setResult(value instanceof DInt);
			}

			// Matching here is narrower than decoding: a long field matches only DLong, though
			// decodeObject also accepts DInt for it, and float and double fields match only their
			// own kinds.
			@Override
			public void visitLong(LongField f)
			{
				setResult((value instanceof DLong));
			}

			@Override
			public void visitMap(MapField f)
			{
				FLog.assertFalse("Decoder.matchField not support error: f="+f);
			}
			
			@Override
			public void visitObject(ObjectField f)
			{
				setResult((value instanceof DObject));
			}
			
			@Override
			public void visitPacket(PacketField f)
			{
				FLog.assertFalse("Decoder.matchField not support error: f="+f);
			}
			
			// A packet-type child matches any int value.
			@Override
			public void visitPt(PtField f)
			{
				setResult((value instanceof DInt));
			}
			
			@Override
			public void visitString(StringField f)
			{
				setResult((value instanceof DString));
			}
			
			@Override
			public void visitBytes(BytesField f)
			{
				setResult((value instanceof DBytes));
			}

			@Override
			public void visitFloat(FloatField f)
			{
				setResult((value instanceof DFloat));
			}
			
			@Override
			public void visitDouble(DoubleField f)
			{
				setResult((value instanceof DDouble));
			}
		});
	}
}

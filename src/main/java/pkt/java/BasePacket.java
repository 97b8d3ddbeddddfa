/*
 * Abstract base for packets whose fields are described by a PacketDef. It reads and writes field
 * values, encodes the packet to JSON or MsgPack, and wraps or unwraps it in an EncryptPacket using
 * AES or an asymmetric cipher. To reach a nested field, the code walks from the packet down to the
 * object that holds it (getEncloseObject). It then reads or writes by key code on packets,
 * GetMember and MapFieldObject holders, or by reflection otherwise. Reflected Java members are
 * looked up once and then kept on the BaseField. Most failures are logged through FLog and come
 * back as null, false or -1 rather than being thrown.
 */
package pkt.java;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

import pkt.PktParam;
import pkt.cipher.Alg;
import pkt.codec.Decoder;
import pkt.codec.Encoder;
import pkt.codec.GetMember;
import pkt.codec.MsgPackEncoder;
import pkt.codec.MsgPackObject;
import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.def.FieldInfo;
import pkt.def.PacketDef;
import pkt.def.fields.AlterField;
import pkt.def.fields.ArrayField;
import pkt.def.fields.BaseField;
import pkt.def.fields.BooleanField;
import pkt.def.fields.BytesField;
import pkt.def.fields.DoubleField;
import pkt.def.fields.ElementValueField;
import pkt.def.fields.FloatField;
import pkt.def.fields.IntField;
import pkt.def.fields.LongField;
import pkt.def.fields.ObjectField;
import pkt.def.fields.PacketField;
import pkt.def.fields.PtField;
import pkt.def.fields.StringField;
import pkt.enums.CipherType;
import pkt.fields.AlterFieldObject;
import pkt.fields.MapFieldObject;
import pkt.util.BArray;

import pkts.EncryptPacket;

import share.log.FLog;
import share.log.FLogger;
import share.sec.cipher.FCipher;
import share.util.Charsets;

/**
 * Subclasses provide key-code access by overriding GetValueByKeyCode and SetValueByKeyCode; the
 * base versions hold no values.
 */
public abstract class BasePacket implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so a Java-deserialized packet has a null cache. Only toJsonString, toJson, toMsgPack
	 * and setUseCache rebuild it; every other cache call here uses it directly.
	 */
	transient PacketCache m_cache = new PacketCache(false);
	int		m_pno = -1; // Packet网络投递顺序号(投递序列号)
	int		m_nPktVer = -1; // Packet版本号
	/**
	 * Supplies the field lists, the pt value and the seq lookup; every field accessor here goes
	 * through it.
	 */
	public PacketDef	m_packetDef;

	public BasePacket(PacketDef pktdef)
	{
		m_packetDef = pktdef;
	}

	/**
	 * Returns null for every key code. get_seq unboxes this result, so it needs an override that
	 * returns an Integer for seq.
	 */
	public Object GetValueByKeyCode( int keycode )
	{
		return null;
	}

	/**
	 * Ignores the write. set_seq and the BasePacket branch of setFieldValue depend on a subclass
	 * override.
	 */
	public void SetValueByKeyCode( int keycode, Object o )
	{
	}

	/**
	 * Decrypts the whole payload m_p with the given key, then decodes it as MsgPack bytes or as
	 * UTF-8 JSON text. isMsgPack must match the flag used when the packet was encrypted. Listed
	 * crypto and decode errors are logged and give null.
	 */
	static BasePacket _decryptRSA(Key key, EncryptPacket pkt, boolean isMsgPack)
	{
		BasePacket rsppkt = null;
		try
		{
			byte[] data = pkt.m_p;
			data = FCipher.RSA.decrypt(key, data);
			rsppkt = isMsgPack ? BasePacket.fromMsgPack(data) : BasePacket.fromJson(new String(data, Charsets.UTF_8));
		} catch (InvalidKeyException e)
		{
			FLog.assertException(e);
		} catch (IllegalBlockSizeException e)
		{
			FLog.assertException(e);
		} catch (BadPaddingException e)
		{
			FLog.assertException(e);
		} catch (InvalidAlgorithmParameterException e)
		{
			FLog.assertException(e);
		} catch (PacketDecodeException e)
		{
			FLog.assertException(e);
		} catch (InvalidMsgPackDataException e)
		{
			FLog.assertException(e);
		}
		return rsppkt;
	}
	
	/**
	 * Same flow as _decryptRSA, but uses AES with ivParam, which must equal the one passed to
	 * encryptAES. Before decoding, the plaintext is passed through BArray.getBytes with the range
	 * 0 to the ciphertext length.
	 */
	public static BasePacket decryptAES(SecretKey key, String ivParam, EncryptPacket pkt, boolean isMsgPack)
	{
		BasePacket rsppkt = null;
		try
		{
			byte[] data = pkt.m_p;
			data = FCipher.AES.decrypt(key, data, ivParam);
			//! 1.处理无效字节
			data = new BArray(data).getBytes(0, pkt.m_p.length);
			//! 2.返回数据
			rsppkt = isMsgPack ? BasePacket.fromMsgPack(data) : BasePacket.fromJson(new String(data, Charsets.UTF_8));
		} catch (InvalidKeyException e)
		{
			FLog.assertException(e);
		} catch (IllegalBlockSizeException e)
		{
			FLog.assertException(e);
		} catch (BadPaddingException e)
		{
			FLog.assertException(e);
		} catch (InvalidAlgorithmParameterException e)
		{
			FLog.assertException(e);
		} catch (PacketDecodeException e)
		{
			FLog.assertException(e);
		} catch (InvalidMsgPackDataException e)
		{
			FLog.assertException(e);
		}
		return rsppkt;
	}
	/**
	 * Both public overloads share _decryptRSA, which accepts any Key; the overloads only fix the
	 * key type at the call site.
	 */
	public static BasePacket decryptRSA(PrivateKey key, EncryptPacket pkt, boolean isMsgPack)
	{
		return _decryptRSA(key, pkt, isMsgPack);
	}
	public static BasePacket decryptRSA(PublicKey key, EncryptPacket pkt, boolean isMsgPack)
	{
		return _decryptRSA(key, pkt, isMsgPack);
	}
	/**
	 * 按 dest 当前选择的成员名, 把 source 的选择字段设为 source 中同名成员的值
	 * 
	 * @param dest
	 * @param source
	 */
	static void duplicateSelectValue(AlterFieldObject dest, AlterFieldObject source) 
	{
		try
		{
			// Scans only members declared directly on dest's runtime class, and compares by
			// reference. For example, if dest.m_objSelect is the same object as dest.b,
			// source.m_objSelect becomes source.b. If no member matches, source is left unchanged.
			Class<?> clazz = dest.getClass();
			Field sf = getSelectJavaField();
			for (Field field:clazz.getDeclaredFields())
			{
				//! 1.1 跳过选择字段本身
				String name = field.getName();
				if (name.equals(AlterFieldObject.getSelectJavaFieldName()))
				{
					continue;
				}
				//! 1.2 找到 dest 当前选择的成员
				if (dest.m_objSelect == field.get(dest))
				{
					//! 从dest 选择字段, 找对应的source字段
					Field f = clazz.getDeclaredField(name);
					// Reads the same-named member from source, so source must be an instance of
					// dest's class.
					Object val = f.get(source);
					//! 1.3 选择内部对象
					sf.set(source, val);
					// Stops at the first match; a null selection matches the first member whose
					// value is null.
					break;
				} // end if
			} // end for
		} catch (NoSuchFieldException e)
		{
			FLog.assertException(e);
		} catch (IllegalAccessException e)
		{
			FLog.assertException(e);
		}
	}
	/**
	 * 创建同类型的新实例并复制字段值
	 * 
	 * @return 复制出的包, 失败返回 null
	 */
	public BasePacket clonePacket()
	{
		try
		{
			// Needs an accessible no-arg constructor on the concrete subclass; if construction
			// fails, null is returned and nothing is copied.
			BasePacket packet = this.getClass().newInstance();
			PacketUtil.duplicate(this, packet);
			return packet;
		} catch (IllegalAccessException e)
		{
			FLog.assertException(e);
		} catch (InstantiationException e)
		{
			FLog.assertException(e);
		}
		return null;
	}
	/**
	 * A parse failure is logged and then rethrown as PacketDecodeException, with the full input
	 * text in the message.
	 */
	public static BasePacket fromJson(String json) throws PacketDecodeException
	{
		try
		{
			return Decoder.fromJson(new JSONObject(json));
		} catch (JSONException e)
		{
			FLog.assertException(e);
			throw new PacketDecodeException("this string is not correct json, json=" + json);
		}
		
	}
	public static BasePacket fromJson(JSONObject obj) throws PacketDecodeException
	{
		return Decoder.fromJson(obj);
		
	}
	public static BasePacket fromMsgPack(byte[] bytes) throws PacketDecodeException, InvalidMsgPackDataException
	{
		return Decoder.fromMsgPack(bytes);
	}
	static Field getSelectJavaField()
	{
		return AlterFieldObject.getSelectJavaField();
	}
	/**
	 * Returns null when the class cannot be instantiated, so callers must check the result.
	 */
	public static Object newInstance(Class<?> cls)
	{
		try
		{
			return cls.newInstance();
		} catch (InstantiationException e)
		{
			FLog.assertException(e);
		} catch (IllegalAccessException e)
		{
			FLog.assertException(e);
		}
		return null;
	}
	public void clearCache()
	{
		m_cache.clearCache();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public EncryptPacket encryptAES(SecretKey key, String ivParam, boolean isMsgPack)
	{
		// Serializes with toMsgPack or toJsonUTF8Bytes, which return whatever m_cache already
		// holds. If fields changed after an earlier encode, call clearCache first, or the old
		// content gets encrypted.
		EncryptPacket rsppkt = null;
		try
		{
			//! 0. 序列化数据
			byte[] data = isMsgPack ? toMsgPack() : toJsonUTF8Bytes();
			//! 1. FCipher 处理加密
			data = FCipher.AES.encrypt(key, data, ivParam);
			//! 2. 建立加密数据包
			rsppkt = new EncryptPacket(CipherType.AES.getCode(), data);
		} catch (InvalidKeyException e)
		{
			FLog.assertException(e);
		} catch (IllegalBlockSizeException e)
		{
			FLog.assertException(e);
		} catch (BadPaddingException e)
		{
			FLog.assertException(e);
		} catch (InvalidAlgorithmParameterException e)
		{
			FLog.assertException(e);
		} catch (InvalidMsgPackDataException e)
		{
			FLog.assertException(e);
		}
		return rsppkt;
	}
	/**
	 * The result is tagged with the RSA cipher code whatever alg is. If alg.encrypt returns null,
	 * this returns null without logging.
	 */
	public EncryptPacket encryptAsym(PrivateKey key, Alg alg, boolean isMsgPack)
	{
		EncryptPacket rsppkt = null;
		try
		{
			//! 0. 序列化数据
			byte[] data = isMsgPack ? toMsgPack() : toJsonUTF8Bytes();
			//! 1. 非对称加密
			data = alg.encrypt(key, data);
			if (null != data) //! 2. 建立加密数据包
			{
				rsppkt = new EncryptPacket(CipherType.RSA.getCode(), data);
			}
		} catch (InvalidKeyException e)
		{
			FLog.assertException(e);
		} catch (IllegalBlockSizeException e)
		{
			FLog.assertException(e);
		} catch (BadPaddingException e)
		{
			FLog.assertException(e);
		} catch (InvalidAlgorithmParameterException e)
		{
			FLog.assertException(e);
		} catch (InvalidMsgPackDataException e)
		{
			FLog.assertException(e);
		}
		return rsppkt;
	}
	/**
	 * Public-key twin of the method above, with the same tagging and the same null handling.
	 */
	public EncryptPacket encryptAsym(PublicKey key, Alg alg, boolean isMsgPack)
	{
		EncryptPacket rsppkt = null;
		try
		{
			//! 0. 序列化数据
			byte[] data = isMsgPack ? toMsgPack() : toJsonUTF8Bytes();
			//! 1. 非对称加密
			data = alg.encrypt(key, data);
			if (null != data) //! 2. 建立加密数据包
			{
				rsppkt = new EncryptPacket(CipherType.RSA.getCode(), data);
			}
		} catch (InvalidKeyException e)
		{
			FLog.assertException(e);
		} catch (IllegalBlockSizeException e)
		{
			FLog.assertException(e);
		} catch (BadPaddingException e)
		{
			FLog.assertException(e);
		} catch (InvalidAlgorithmParameterException e)
		{
			FLog.assertException(e);
		} catch (InvalidMsgPackDataException e)
		{
			FLog.assertException(e);
		}
		return rsppkt;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	BaseField[] getAllFields()
	{
		return m_packetDef.getAllFields();
	}
	AlterFieldObject getAlterFieldObject(AlterField field)
	{
		// The value is found through the enclosing-object walk. The cast throws if the field does
		// not hold an AlterFieldObject.
		return (AlterFieldObject) getFieldValue(field);
	}
	/**
	 * 返回直接包含该字段的对象
	 * 
	 * @param bf 字段
	 * @return 包含对象
	 */
	Object getEncloseObject(BaseField bf)
	{
		// A top-level field (no parent) is held by the packet itself. For a nested field,
		// getTopField_until yields ancestors from the top down, ending with bf. Each ancestor's
		// value becomes the next holder. Example: for packet P, AlterField A and child X, the
		// first step reads A's object from P, the next step returns X, and A's object is returned.
		// The loop ends only when bf itself comes back.
		Object o = this;
		if (null != bf.getParentField()) // 字段拥有父属性, 这表示自己就是子属性
		{
			// 从packet逐层向下取得拥有对象
			BaseField pf = null;
			while (true)
			{
				pf = bf.getTopField_until(pf); // 拿到父字段
				if (pf == bf)
				{
					break;
				}
				o = getFieldValue(pf, o); // 拿到父字段所属对象, 一般是 AlterFieldObject
			}
		}
		return o;
	}
	/**
	 * Reads by reflection from this packet, not through the enclosing-object walk, so it reaches
	 * only members declared on the packet.
	 */
	public Object getFieldValue(FieldInfo fi)
	{
		Object obj = null;
		try
		{
			Field field = getJavaField(fi);
			obj = field.get(this);
		} catch (IllegalArgumentException e)
		{
			FLog.assertException(e);
		} catch (IllegalAccessException e)
		{
			FLog.assertException(e);
		}
		return obj;
	}
	Object getFieldValue(BaseField bf)
	{
		// First finds the object that holds bf, then reads bf from it.
		return getFieldValue(bf, getEncloseObject(bf));
	}
	public Object getFieldValue(BaseField bf, Object o)
	{
		Object obj = null;
		try
		{
			// The checks run in this order, so an object matching several types takes the first
			// branch. Only AlterFieldObject is read by reflection. Any other holder, including
			// null, gives null, and every Throwable is logged and swallowed.
			if (o instanceof BasePacket)
			{
				obj  = ((BasePacket)o).GetValueByKeyCode(bf.getKeyCode());
			} else if (o instanceof GetMember)
			{
				obj  = ((GetMember)o).GetValueByKeyCode(bf.getKeyCode());
			} else 
			if (o instanceof AlterFieldObject)
			{
				// 子字段的值只能通过Field机制取出
				Field jfield = getJavaField(bf);
				if (null != jfield)
				{
					obj = jfield.get(o);
				}
			} else if (o instanceof MapFieldObject)
			{
				obj = ((MapFieldObject) o).GetValueByKeyCode(bf.getKeyCode());
			}
		} catch (Throwable e){ FLogger.getLogger(BasePacket.class).assertException(e); }
		return obj;
	}
	public BaseField[] getFields()
	{
		return m_packetDef.getFields();
	}
	Field getJavaField(FieldInfo fi)
	{
		// Maps the FieldInfo to its BaseField through the definition before the reflective lookup.
		return getJavaField(m_packetDef.getField(fi));
	}
	/**
	 * Looks the member up on first use and stores it on the BaseField, so later packets sharing
	 * the definition reuse it. Only members declared on getJavaEnclosingClass are searched, and a
	 * missing member gives null after logging.
	 */
	public Field getJavaField(BaseField f)
	{
		Field jf = f.getJavaField();
		if (null == jf)
		{
			Class<?> cls = f.getJavaEnclosingClass();
			try
			{
				jf = cls.getDeclaredField(f.getDataMember());
				f.setJavaField(jf);
			} catch (NoSuchFieldException e)
			{
				FLog.assertException(e);
			}
		}
		return jf;
	}
	/**
	 * Lazy lookup of the boolean omit member, tried only for optional fields. For a non-optional
	 * field, the value already stored on the BaseField, if any, is returned.
	 */
	public Field getOmitJavaField(BaseField f)
	{
		Field jf = f.getOmitJavaField();
		if (null == jf && f.isOptional())
		{
			Class<?> cls = f.getJavaEnclosingClass();
			try
			{

				jf = cls.getDeclaredField(f.getOmitDataMember());
				f.setOmitJavaField(jf);
			} catch (NoSuchFieldException e)
			{
				FLog.assertException(e);
			}
		}
		return jf;
	}
	/**
	 * 返回包定义
	 * 
	 * @return
	 */ 
	public PacketDef getPacketType()
	{
		return m_packetDef;
	}
	ObjectField getSelectField(AlterField ao
)	{
		// Casts the object that holds ao, not ao's own value, so ao must sit inside an
		// AlterFieldObject.
		Object o = getEncloseObject(ao);
		AlterFieldObject aofo = (AlterFieldObject) o;
		return getSelectField(ao, aofo);
	}
	/**
	 * 找出值与选择对象相同的子字段
	 * 
	 */
	public ObjectField getSelectField(AlterField f, AlterFieldObject o)
	{
		//! 1. 得到值
		Object obj = o.m_objSelect;
		//! 2. 通过字段遍历
		for (BaseField bf:f.getFields())
		{
			//! 2.1 和选择字段值一样
			if (getFieldValue(bf, o) == obj)
			{
				// Matches by reference: the first child whose current value is the selected object
				// wins. That child must be an ObjectField for the cast.
				return (ObjectField) bf; 
			}
		}		
		// Reached when no child value is the selected object.
		return null;
	}
	public int get_pt()
	{
		return m_packetDef.get_pt();
	}
	/**
	 * 获取seq字段, 如果包定义没有, 返回-1
	 * 
	 */
	public int get_seq()
	{
		// An optional seq whose omit flag is true gives -1, just like a definition with no seq,
		// even though a value may be stored.
		BaseField f = m_packetDef.getField("seq");
		if (null != f && !isOmit(f))
		{
			return (Integer) GetValueByKeyCode(f.getKeyCode());
		}
		return -1;
	}
	public boolean hasSeqField()
	{
		// Asks the definition only, unlike has_seq, which also honours the omit flag.
		return m_packetDef.hasSeqField();
	}
	/**
	 * 是否有seq字段, 并且没有被忽略
	 * 
	 * @return
	 */ 
	public boolean has_seq()
	{
		BaseField f = m_packetDef.getField("seq");
		return null != f && !isOmit(f);
	}
	public boolean isAllowOmit(BaseField f)
	{
		return f.isOptional();
	}

	/**
	 * 对比所有字段
	 * 
	 * @param pkt
	 * @return
	 */
	public boolean isEqual(BasePacket pkt)
	{
		return PacketUtil.isEqual(getFields(), this, this, pkt, pkt);
	}
	boolean isOmit(BaseField bf)
	{
		return isOmit(bf, getEncloseObject(bf));
	}
	/**
	 * 获取当前成员是否忽略, 只允许可选字段, 否则, false
	 * 
	 * @param bf
	 * @param o
	 */
	public boolean isOmit(BaseField bf, Object o)
	{
		try
		{
			// Non-optional fields are never omitted. Optional ones read their omit boolean from o,
			// and a missing omit member is logged and treated as not omitted.
			if (bf.isOptional())
			{
				Field f = getOmitJavaField(bf);
				if (null != f)
				{
					//! 3. 得到omit字段对应的Java 字段
					return f.getBoolean(o);
				} else
				{
					FLog.assertFalse("isOmit error, java field is null, field=" + bf);
				}
			}
		} catch (IllegalAccessException e)
		{
			FLog.assertException(e);
		}
		return false;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 通过Java字段设置值
	 * 
	 * @param fi
	 * @param obj
	 */
	public void setFieldValue(FieldInfo fi, Object obj)
	{
		try
		{
			// Writes onto this packet directly, so only members declared on the packet are
			// reachable.
			Field field = getJavaField(fi);
			field.set(this, obj);
		} catch (IllegalArgumentException e)
		{
			FLog.assertException(e);
		} catch (IllegalAccessException e)
		{
			FLog.assertException(e);
		}
	}
	void setFieldValue(BaseField bf, Object o)
	{
		setFieldValue(bf, getEncloseObject(bf), o);
	}
	/**
	 * 设置具体字段的值
	 * @param bf <br/>
	 * @param o <br/>
	 * @param objValue <br/>
	 */
	public void setFieldValue(BaseField bf, Object o, Object objValue)
	{
		// Key-code holders are written directly. AlterFieldObject and any other holder fall
		// through to reflection on bf's Java member.
		if(o instanceof BasePacket) {
			((BasePacket) o).SetValueByKeyCode(bf.getKeyCode(), objValue);
		} else if(o instanceof GetMember) {
			((GetMember) o).SetValueByKeyCode(bf.getKeyCode(), objValue);
		} else if(o instanceof MapFieldObject) {
			((MapFieldObject) o).SetValueByKeyCode(bf.getKeyCode(), objValue);
		} else
		{
			try
			{
				//! 以类成员变量的形式赋值
				Field field = getJavaField(bf); // Java Data-Member
				if (field != null)
				{
					if (bf instanceof IntField)
					{
						// The cast means a value that is not an Integer throws ClassCastException,
						// which is not caught here.
						field.set(o, (Integer) objValue);
					} else if (bf instanceof LongField)
					{
						if (objValue instanceof Long)
						{
							// Field.set widens an Integer to long when the member is a primitive
							// long; other types are logged and skipped.
							field.set(o, (Long) objValue);
						} else
						if (objValue instanceof Integer)
						{
							field.set(o, (Integer) objValue);
						} else
						{
							FLog.assertFalse("setup LongField value error，objValue=" + objValue);
						}
					} else if (bf instanceof FloatField)
					{
						if (objValue instanceof Float)
						{
							field.set(o, (Float) objValue);
						} else
						if (objValue instanceof Double)
						{
							// Field.set will not narrow double to float, so it is done here
							// explicitly; for example, 1.5d is stored as 1.5f.
							field.set(o, (float) ((Double) objValue).doubleValue());
						} else
						if (objValue instanceof Integer)
						{
							// Integer and Long values rely on Field.set widening them into the
							// float member.
							field.set(o, (Integer) objValue);
						} else
						if (objValue instanceof Long)
						{
							field.set(o, (Long) objValue);
						} else
						{
							FLog.assertFalse("setup FloatField value error，objValue=" + objValue);
						}
					} else if (bf instanceof DoubleField)
					{
						if (objValue instanceof Double)
						{
							field.set(o, (Double) objValue);
						} else
						if (objValue instanceof Float)
						{
							field.set(o, (Float) objValue);
						} else
						if (objValue instanceof Integer)
						{
							field.set(o, (Integer) objValue);
						} else
						if (objValue instanceof Long)
						{
							field.set(o, (Long) objValue);
						} else
						{
							FLog.assertFalse("setup DoubleField value error，objValue=" + objValue);
						}
					} else if (bf instanceof BooleanField)
					{
						field.set(o, (Boolean) objValue);
						
					} else if (bf instanceof BytesField)
					{
						field.set(o, objValue);
					} else if (bf instanceof StringField)
					{
						field.set(o, objValue);
					} else if (bf instanceof PtField) 
					{
						// The pt value comes from the definition through get_pt, so it is never
						// written into a packet.
						FLog.assertFalse("should not setup PtField value");
					} else if (bf instanceof ObjectField)
					{
						field.set(o, objValue);
					} else if (bf instanceof ArrayField)
					{
						field.set(o, objValue);
					} else if (bf instanceof PacketField)
					{
						field.set(o, objValue);
					} else if (bf instanceof ElementValueField)
					{
						field.set(o, objValue);
					} else
					{
						// Field kinds not listed above are logged and left unwritten.
						FLog.assertFalse("BasePacket.setFieldValue fail! field not support, f=" + bf);
					}
				} else
				{
					FLog.assertFalse("can't setup Java field value, because field doesn't exist。field = " + bf.getPropName() + "  class=" + o.getClass().getName());
				}
			} catch (IllegalAccessException e)
			{
				FLogger.getLogger(BasePacket.class).assertException(e);
			}
		}
	}
	public void setNotUseCache()
	{
		// Uses m_cache without the null check that setUseCache performs.
		m_cache.setNotUseCache();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	void setOmitFieldValue(BaseField f, Object o, boolean objValue)
	{
		try
		{
			// The omit member is written with setBoolean, so it must be a boolean. For a
			// non-optional field no lookup happens, so this logs unless an omit member was stored
			// earlier.
			Field field = getOmitJavaField(f);
			if (null != field)
			{
				field.setBoolean(o, objValue);
			} else
			{
				FLog.assertFalse("setOmitFieldValue error, java field is null, field=" + f);
			}
		} catch (IllegalAccessException e)
		{
			FLog.assertException(e);
		}
	}
	void setOmitFieldValue(BaseField f, boolean objValue)
	{
		setOmitFieldValue(f, getEncloseObject(f), objValue);
	}
	/**
	 * 设置pno
	 * 
	 * 
	 * @param pno
	 */
	public void setPNO(int pno)
	{
		this.m_pno = pno;
	}
	/**
	 * 设置包版本号
	 * 
	 * @param ver
	 */
	public void setPktVer(int ver)
	{
		this.m_nPktVer = ver;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void setSelectField(AlterFieldObject ao, Field f)
	{
		try
		{
			// Stores the member's current value as ao's selection. getSelectField later finds that
			// child by reference identity.
			BasePacket.getSelectJavaField().set(ao, f.get(ao));
		} catch (IllegalAccessException e)
		{
			FLog.assertException(e);
		}
	}
	void setSelectField(AlterField f, BaseField bfSelect)
	{
		AlterFieldObject afo = getAlterFieldObject(f);
		// Uses the Java member already stored on bfSelect and skips getJavaField's lazy lookup, so
		// the member must have been resolved before this call.
		setSelectField(afo, bfSelect.getJavaField());
	}
	public void setUseCache()
	{
		// Recreates the cache when Java deserialization left it null.
		if (null == m_cache)
		{
			m_cache = new PacketCache(false);
		}
		m_cache.setUseCache();
	}

	/**
	 * 设置seq字段, 如果包定义没有, 不做处理
	 * 
	 */
	public void set_seq(int seq)
	{
		// Does not clear the omit flag, so an omitted optional seq still reads as -1 through
		// get_seq after this call.
		BaseField f = m_packetDef.getField("seq");
		if (null != f)
		{
			SetValueByKeyCode(f.getKeyCode(), seq);
		}
	}
	public JSONObject toJson()
	{
		JSONObject json = null;
		try
		{
			if (null == m_cache)
			{
				m_cache = new PacketCache(false);
			}
			// On a cache hit the Encoder is skipped. On a miss the new JSONObject is stored, and
			// JSON errors are logged and give null.
			json = m_cache.getJsonObject();
			if (null == json)
			{
				Encoder e = new Encoder(this);
				json = e.toJson(getFields(), this);
				m_cache.setJsonObjectCache(json);
			}
		} catch (JSONException e){ FLog.assertException(e); }
		return json;
	}
	/**
	 * 带缓存的JSON字符串
	 * 
	 * @return
	 */
	public String toJsonString()
	{
		if (null == m_cache)
		{
			m_cache = new PacketCache(false);
		}
		// Keeps the string in its own cache slot. On a miss it is built from toJson, which first
		// checks the object cache.
		String json = m_cache.getJsonString();
		if (null == json)
		{
			json = toJson().toString();
			m_cache.setJsonStringCache(json);
		}
		return json;
	}

	public byte[] toJsonUTF8Bytes()
	{
		return toJsonString().getBytes(Charsets.UTF_8);
	}

	public byte[] toMsgPack() throws InvalidMsgPackDataException
	{
		// Uses the compression mode set in PktParam.COMPRESS_MODE.
		return toMsgPack(PktParam.COMPRESS_MODE);
	}
	public byte[] toMsgPack(CompressMode mode) throws InvalidMsgPackDataException
	{
		if (null == m_cache)
		{
			m_cache = new PacketCache(false);
		}
		// The cache lookup ignores mode, so bytes cached under one mode are returned for a later
		// call with a different mode.
		byte[] bytes = m_cache.getMsgPackObject();
		if (null == bytes)
		{
			MsgPackObject mp = new Encoder(this).toMsgPack(getFields(), this);
			//! 核心调用
			bytes = MsgPackEncoder.encode(mp, mode);
			//! 实现缓存
			m_cache.setMsgPackObjectCache(bytes);
		}
		return bytes;
	}
	/**
	 * Builds a fresh MsgPackObject on every call, without reading or filling m_cache.
	 */
	public MsgPackObject toMsgPackObj() throws InvalidMsgPackDataException
	{
		Encoder encoder = new Encoder(this);
		return encoder.toMsgPack(getFields(), this);
	}
}

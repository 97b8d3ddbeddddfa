package pkt.def;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pkt.def.fields.ArrayField;
import pkt.def.fields.BaseField;
import pkt.def.fields.ObjectField;
import pkt.def_gen.Main;

import share.log.FLog;
import share.util.GenStringUtil;

/**
 * Enum with no constants listed, so values() is empty and the static lookup map stays empty.
 */
public enum PacketDef
{

    ;

    static String					sm_sGenPackageName	= "pkts";

    static HashMap<Integer, PacketDef> hmDefPacket = new HashMap<Integer, PacketDef>();

    /**
     * Enum static fields are set only after every constant is constructed, so the type lookup must
     * be filled here rather than in a constructor. If two constants share a packet type, the later
     * one overwrites the earlier in the map.
     */
    static
    {
        for (PacketDef pktDef : PacketDef.values())
        {
            hmDefPacket.put(pktDef.get_pt(), pktDef);
        }
    }

    /**
     * Reports repeated packet types, which the lookup map would otherwise drop silently.
     */
    public static void checkDuplicated()
    {
        ArrayList<Integer> listTypes = new ArrayList<Integer>();
        for (PacketDef pktDef : PacketDef.values())
        {
            if (listTypes.contains(pktDef.m_nPacketType))
            {
                FLog.assertFalse("Packet Type duplicated: "
                        + pktDef.m_nPacketType);
            } else
            {
                listTypes.add(pktDef.m_nPacketType);
            }
        }
    }

    public static PacketDef getPacketDef(int pt)
    {
        return hmDefPacket.get(pt);
    }

    public static void main(String[] args) throws IOException
    {
        String sOutputpath = "D:/code_gen/";
        boolean bIsJavaOrAS = false;
        boolean bIsDev = false;
        Main.gen(sOutputpath, bIsJavaOrAS, bIsDev);

        System.out.println("Main...exit");
    }

    HashMap<FieldInfo, BaseField> m_hmField = new HashMap<FieldInfo, BaseField>();
    int						m_nPacketType;
    boolean					m_bCodeGen			= true;

    HashMap<String, BaseField> m_hmQryField = new HashMap<String, BaseField>();

    /**
     * Runs before either constructor body; name() is already set, so a constant FOO gets
     * "FOOPacket", and "pkts.FOOPacket" as its full class name.
     */
    String					m_sGenClassName		= name() + "Packet";																			;
    Class<?>				m_JavaClass			= null;																						;
    BaseField[]				m_listFields;

    /**
     * Leaves m_listFields null, so getFields() returns null for such constants.
     */
    PacketDef(int nType, boolean bCodeGen)
    {
        m_nPacketType = nType;
        m_bCodeGen = bCodeGen;
    }

    /**
     * Duplicate key codes or JSON keys are reported, but the field is still added below.
     */
    PacketDef(int nType, BaseField... flds)
    {
        m_nPacketType = nType;
        ArrayList<Integer> listKeyCode = new ArrayList<Integer>();
        ArrayList<String> listKey = new ArrayList<String>();
        ArrayList<BaseField> listFields = new ArrayList<>();

        for (BaseField fld : flds)
        {
            if (listKeyCode.contains(fld.getKeyCode()))
            {
                FLog.assertFalse("Error for duplicated keycode: "
                        + fld.getKeyCode());
            } else
            {
                listKeyCode.add(fld.getKeyCode());
            }
            if (listKey.contains(fld.getJsonKey()))
            {
                FLog.assertFalse("Error for duplicated json key: "
                        + fld.getJsonKey());
            } else
            {
                listKey.add(fld.getJsonKey());
            }
            // Nested object and array element fields are tagged too, not only the top-level ones.
            fld.setPacketDef(this);

            {
                BaseField[] subFlds = _getAllFields(fld);
                for (BaseField subFld : subFlds)
                {
                    subFld.setPacketDef(this);
                }
            }

            // One field is reachable by JSON key, property name or data member; a later field with
            // the same name replaces the earlier one.
            m_hmQryField.put(fld.getJsonKey(), fld);
            m_hmQryField.put(fld.getPropName(), fld);
            m_hmQryField.put(fld.getDataMember(), fld);
            listFields.add(fld);
            m_hmField.put(fld.getDef(), fld);
        }
        // m_listFields is kept in ascending key code order, not declaration order.
        Collections.sort(listFields, new PktDefSort());
        m_listFields = listFields.toArray(new BaseField[0]);
    }

    /**
     * Depth-first walk: each field is added before its children, and an array adds its element
     * field.
     */
    static void _addChildFields(ArrayList<BaseField> listAllFld,
            BaseField... flds)
    {
        for (BaseField fld : flds)
        {
            listAllFld.add(fld);
            if (fld instanceof ObjectField)
            {
                ObjectField of = (ObjectField) fld;
                _addChildFields(listAllFld, of.getFields());
            } else if (fld instanceof ArrayField)
            {
                ArrayField af = (ArrayField) fld;
                _addChildFields(listAllFld, af.getElementField());
            }
        }
    }

    static BaseField[] _getAllFields(BaseField... flds)
    {
        return _getAllFieldsByArray(flds);
    }

    static BaseField[] _getAllFieldsByArray(BaseField[] flds)
    {
        ArrayList<BaseField> listField = new ArrayList<BaseField>();

        for (BaseField fld : flds)
        {
            listField.add(fld);
            if (fld instanceof ObjectField)
            {
                ObjectField of = (ObjectField) fld;
                _addChildFields(listField, of.getFields());
            } else if (fld instanceof ArrayField)
            {
                ArrayField af = (ArrayField) fld;
                _addChildFields(listField, af.getElementField());
            }
        }
        return listField.toArray(new BaseField[0]);

    }

    public BaseField[] getAllFields()
    {
        return _getAllFields(getFields());
    }

    public BaseField getField(FieldInfo tag)
    {
        return m_hmField.get(tag);
    }

    public BaseField getField(String strQryName)
    {
        return m_hmQryField.get(strQryName);
    }

    public BaseField[] getFields()
    {
        return m_listFields;
    }

    public String getFullClassName()
    {
        return getGenPackageName() + "." + getGenClassName();
    }

    public String getGenClassName()
    {
        return m_sGenClassName;
    }

    public String getGenPackageName()
    {
        return sm_sGenPackageName;
    }

    /**
     * Resolved once and cached; if the class is not found the result stays null and lookup is
     * retried on the next call.
     */
    public Class<?> getJavaClass()
    {

        if (m_JavaClass == null)
        {
            try
            {
                m_JavaClass = Class.forName(getFullClassName());
            } catch (ClassNotFoundException e)
            {
                FLog.assertException(e);
                m_JavaClass = null;
            }
        }

        return m_JavaClass;
    }

    public BaseField getPtField()
    {
        return getField(FieldInfo.pt);
    }

    public int get_pt()
    {
        return m_nPacketType;
    }

    /**
     * Matches "seq" under any of the three query names.
     */
    public boolean hasSeqField()
    {
        return getField("seq") != null;
    }

    public boolean needCodeGen()
    {
        return m_bCodeGen;
    }

    @Override
    public String toString()
    {
        GenStringUtil sbStr = new GenStringUtil();
        sbStr.println(name() + "(" + m_nPacketType + ")");
        if (m_listFields != null)
        {
            BaseField[] fields = getFields();
            for (BaseField fld : fields)
            {
                sbStr.println(fld.toDocString(1));
            }
        }
        return sbStr.toString();
    }

    public static class PktDefSort implements Comparator<BaseField>
    {

        @Override
        public int compare(BaseField o1, BaseField o2)
        {
            int nKeyCode1 = o1.getKeyCode();
            int nKeyCode2 = o2.getKeyCode();
            // Compares instead of subtracting so extreme key codes cannot overflow.
            return nKeyCode1 > nKeyCode2 ? 1
                    : (nKeyCode1 < nKeyCode2 ? -1 : 0);
        }

        @Override
        public boolean equals(Object obj)
        {
            return this == obj;
        }

    }

}

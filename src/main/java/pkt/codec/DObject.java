package pkt.codec;

import pkt.def.XType;

/**
 * A nested map; its value is the DMap of its entries.
 */
public class DObject extends DValue<DMap>
{
    public DObject(DMap value)
    {
        super(value);
    }

    @Override
    public boolean isMatch(XType type)
    {
        return type.isAny();
    }
}

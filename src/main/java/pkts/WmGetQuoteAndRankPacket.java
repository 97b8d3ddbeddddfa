/*
 * Holds the fields of one WmGetQuoteAndRank packet and exposes them to the generic codec by
 * numeric key code, with key 1 returning the packet type from the base class. The nested Category
 * and Categories types form the list carried in m_categories, and each is addressed the same way
 * by key. Three top-level fields and Category's desc carry an omit flag. The set_ methods raise
 * that flag for values Omits.isOmit recognises and keep the old field value, while
 * SetValueByKeyCode always stores the value and clears the flag.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

//WmGetQuoteAndRank 获取行情及筛选结果
public class WmGetQuoteAndRankPacket extends BasePacket implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public WmGetQuoteAndRankPacket()
	{
		super(PacketDef.WmGetQuoteAndRank);
	}

	/**
	 * seq
	 */
	public int m_seq;

	/**
	 * 类型
	 */
	public String m_type;

	/**
	 * 分类
	 */
	public Categories m_categories = new Categories();

	/**
	 * 时间
	 */
	public long m_timestamp;

	/**
	 * When true, m_timestamp still holds whatever value it had before set_timestamp received an
	 * omitted input.
	 */
	public boolean m_omit_timestamp = false;
	public void set_timestamp(long _timestamp_)
	{
		if( Omits.isOmit(_timestamp_) )
		{
			m_omit_timestamp = true;
		}
		else
		{
			m_timestamp = _timestamp_;
			m_omit_timestamp = false;
		}
	}

	/**
	 * 应用
	 */
	public String m_app;

	public boolean m_omit_app = false;
	public void set_app(String _app_)
	{
		if( Omits.isOmit(_app_) )
		{
			m_omit_app = true;
		}
		else
		{
			m_app = _app_;
			m_omit_app = false;
		}
	}

	/**
	 * 更多
	 */
	public int m_more;

	public boolean m_omit_more = false;
	public void set_more(int _more_)
	{
		if( Omits.isOmit(_more_) )
		{
			m_omit_more = true;
		}
		else
		{
			m_more = _more_;
			m_omit_more = false;
		}
	}

	/**
	 * Key 1 maps to the base packet type and keys 2 to 7 map to the fields in declaration order;
	 * any other key yields null, and primitives come back boxed, e.g. m_timestamp as a Long.
	 */
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object field = null;

		switch(key_code)
		{
			case 1:
			{
				field = this.get_pt();
				break;
			}

			case 2:
			{
				field = m_seq;
				break;
			}

			case 3:
			{
				field = m_type;
				break;
			}

			case 4:
			{
				field = m_categories;
				break;
			}

			case 5:
			{
				field = m_timestamp;
				break;
			}

			case 6:
			{
				field = m_app;
				break;
			}

			case 7:
			{
				field = m_more;
				break;
			}

		}

		return field;
	}

	/**
	 * Key 1 has no case, so the packet type set by the constructor can't be changed here. Numeric
	 * keys accept any Number and narrow it, e.g. a Long 5000000000 for key 2 becomes the int
	 * 705032704 via intValue.
	 */
	@Override
	public void SetValueByKeyCode(int key_code, Object field_value)
	{
		switch(key_code)
		{
			case 2:
			{
				m_seq = ((Number)field_value).intValue();
				break;
			}

			case 3:
			{
				m_type = (String)field_value;
				break;
			}

			case 4:
			{
				m_categories = (Categories)field_value;
				break;
			}

			case 5:
			{
				m_timestamp = ((Number)field_value).longValue();
				 // A value set by key always clears the omit flag, without the Omits.isOmit check
				 // that set_timestamp makes.
				 m_omit_timestamp = false;
				break;
			}

			case 6:
			{
				m_app = (String)field_value;
				 m_omit_app = false;
				break;
			}

			case 7:
			{
				m_more = ((Number)field_value).intValue();
				 m_omit_more = false;
				break;
			}

		}
	}

	public static class Category extends GetMember implements java.io.Serializable
	{

		public Category()
		{
		}

		/**
		 * Unlike set_desc, this stores _desc_ even when it counts as omitted, and only m_omit_desc
		 * records the difference.
		 */
		public Category(String _id_, int _level_, int _desc_)
		{
			this();
			this.m_id = _id_;
			this.m_level = _level_;
			if( Omits.isOmit(_desc_) )
			{
				m_omit_desc = true;
			}
			else
			{
				m_omit_desc = false;
			}
			this.m_desc = _desc_;

		}

		/**
		 * id
		 */
		public String m_id;

		/**
		 * level
		 */
		public int m_level;

		/**
		 * desc
		 */
		public int m_desc;

		public boolean m_omit_desc = false;
		public void set_desc(int _desc_)
		{
			if( Omits.isOmit(_desc_) )
			{
				m_omit_desc = true;
			}
			else
			{
				m_desc = _desc_;
				m_omit_desc = false;
			}
		}

		@Override
		public Object GetValueByKeyCode(int key_code)
		{
			Object field = null;

			switch(key_code)
			{
				case 1:
				{
					field = m_id;
					break;
				}

				case 2:
				{
					field = m_level;
					break;
				}

				case 3:
				{
					field = m_desc;
					break;
				}

			}

			return field;
		}

		@Override
		public void SetValueByKeyCode(int key_code, Object field_value)
		{
			switch(key_code)
			{
				case 1:
				{
					m_id = (String)field_value;
					break;
				}

				case 2:
				{
					m_level = ((Number)field_value).intValue();
					break;
				}

				case 3:
				{
					m_desc = ((Number)field_value).intValue();
					 m_omit_desc = false;
					break;
				}

			}
		}

		/**
		 * Compares identity with the shared Omit instance, so a separately constructed empty
		 * Category is never reported as omitted.
		 */
		public boolean isOmit()
		{
			return (this == Category.Omit);
		}

		public static Category Omit = new Category();
	}
	public static class Categories extends ArrayFieldObject<Category> implements java.io.Serializable
	{

		public Categories()
		{
		}

		/**
		 * Adds the arguments in the order given; with no arguments the list stays empty.
		 */
		public Categories(Category... all)
		{
			for(Category field: all)add(field);
		}

		@Override
		public void add(Category field)
		{
			super.add(field);
		}

		/**
		 * Identity test against Categories.Omit; a fresh empty Categories is not the sentinel.
		 */
		public boolean isOmit()
		{
			return (this == Categories.Omit);
		}

		public static Categories Omit = new Categories();
	}

}

/*
 * Carries a table of exchange rates, all accessed by numeric key code. The table is a list of
 * Currency entries, each naming a currency and holding an ExchangeRates list of m_to_currency and
 * rate pairs. Omission at the packet and per-currency level is detected by comparing against the
 * shared Omit instances rather than through Omits. The result is recorded in m_omit_currencies and
 * m_omit_rates.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class WmExchangeRateUpdatePacket extends BasePacket implements Serializable
{
	public WmExchangeRateUpdatePacket()
	{
		super(PacketDef.WmExchangeRateUpdate);
	}
	public WmExchangeRateUpdatePacket(Currencies currencies)
	{
		this();
		// Reference comparison: only the shared Currencies.Omit object sets the flag, while an
		// empty list passed in counts as present.
		if ( currencies==Currencies.Omit ) m_omit_currencies=true; else m_omit_currencies=false;
		m_currencies=currencies;
	}
	
	public boolean m_omit_currencies = false;
	public Currencies m_currencies=new Currencies();
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object value=null;
		switch (key_code)
		{
		case 1: value=get_pt();break;
		case 2: value=m_currencies;break;
		}
		return value;
	}
	/**
	 * Writing key 2 always clears the omit flag, even if Currencies.Omit itself is passed.
	 */
	@Override
	public void SetValueByKeyCode(int key_code,Object value)
	{
		switch (key_code)
		{
		case 1: break;
		case 2: m_currencies=(Currencies)value;m_omit_currencies=false;break;
		}
	}
	
	/**
	 * Leaf record; key 1 holds m_to_currency and key 2 the rate, read back as a boxed Double.
	 */
	public static class ExchangeRate extends GetMember implements Serializable
	{
		public static ExchangeRate Omit = new ExchangeRate();
		
		public ExchangeRate()
		{
		}
		public ExchangeRate(String to_currency,double rate)
		{
			this();
			m_to_currency=to_currency;
			m_rate=rate;
		}
		
		public String m_to_currency;
		public double m_rate;
		@Override
		public Object GetValueByKeyCode(int key_code)
		{
			Object value=null;
			switch (key_code)
			{
			case 1: value=m_to_currency;break;
			case 2: value=m_rate;break;
			}
			return value;
		}
		@Override
		public void SetValueByKeyCode(int key_code,Object value)
		{
			switch (key_code)
			{
			case 1: m_to_currency=(String)value;break;
			case 2: m_rate=((Number)value).doubleValue();break;
			}
		}
		public boolean isOmit(){return this==Omit;}
	}
	/**
	 * Ordered list of rates; varargs entries are added in the order given.
	 */
	public static class ExchangeRates extends ArrayFieldObject<ExchangeRate> implements Serializable
	{
		public static ExchangeRates Omit = new ExchangeRates();
		
		public ExchangeRates(){}
		public ExchangeRates(ExchangeRate... args)
		{
			for ( ExchangeRate a:args ) add(a);
		}
		@Override
		public void add(ExchangeRate d){super.add(d);}
		public boolean isOmit(){return this==Omit;}
	}
	public static class Currency extends GetMember implements Serializable
	{
		public static Currency Omit = new Currency();
		
		public Currency()
		{
		}
		public Currency(String currency,ExchangeRates rates)
		{
			this();
			m_currency=currency;
			// As at packet level, only the shared ExchangeRates.Omit instance marks the rates as
			// omitted.
			if ( rates==ExchangeRates.Omit ) m_omit_rates=true; else m_omit_rates=false;
			m_rates=rates;
		}
		
		public String m_currency;
		public boolean m_omit_rates = false;
		/**
		 * Defaults to an empty list with the flag false, so a Currency built by the no-argument
		 * constructor has rates that are present but empty.
		 */
		public ExchangeRates m_rates=new ExchangeRates();
		@Override
		public Object GetValueByKeyCode(int key_code)
		{
			Object value=null;
			switch (key_code)
			{
			case 1: value=m_currency;break;
			case 2: value=m_rates;break;
			}
			return value;
		}
		@Override
		public void SetValueByKeyCode(int key_code,Object value)
		{
			switch (key_code)
			{
			case 1: m_currency=(String)value;break;
			case 2: m_rates=(ExchangeRates)value;m_omit_rates=false;break;
			}
		}
		public boolean isOmit(){return this==Omit;}
	}
	public static class Currencies extends ArrayFieldObject<Currency> implements Serializable
	{
		public static Currencies Omit = new Currencies();
		
		public Currencies(){}
		public Currencies(Currency... args)
		{
			for ( Currency a:args ) add(a);
		}
		@Override
		public void add(Currency d){super.add(d);}
		public boolean isOmit(){return this==Omit;}
	}
}

/*
 * Carries a table of currency conversion rates under PacketDef.ExchangeRateUpdate. The table is a
 * list of Currency entries, each with a currency name and an ExchangeRates list of to_currency and
 * rate pairs. Every level offers key-code get and set methods for generic access, plus a static
 * Omit instance that isOmit recognises by identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class ExchangeRateUpdatePacket extends BasePacket implements Serializable
{
	/**
	 * A fixed serialization version keeps Java-serialized instances readable across builds, as
	 * long as the class stays compatible.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * No constructor sets this flag. It becomes true only by direct assignment, and
	 * SetValueByKeyCode with code 0x2 clears it.
	 */
	public boolean	m_omit_currencies = false;

	public Currencies m_currencies = new Currencies();

	public ExchangeRateUpdatePacket() { super(PacketDef.ExchangeRateUpdate); }

	/**
	 * for dynamic memeber
	 */
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object oret;
		switch (key_code)
		{
			case 0x1: oret = get_pt(); break;
			case 0x2: oret = m_currencies; break;
			default: oret = null; break;
		}
		return oret;
	}

	/**
	 * for dynamic memeber
	 */
	@Override
	public void SetValueByKeyCode(int key_code, Object val)
	{
		switch (key_code)
		{
			case 0x2: m_currencies = (Currencies)val; m_omit_currencies = false; break;
		}
	}

	public static class ExchangeRate extends GetMember implements Serializable
	{
		public static ExchangeRate Omit = new ExchangeRate();

		public String m_to_currency;
		public double m_rate;

		public ExchangeRate() { }

		public ExchangeRate(String to_currency, double rate)
		{
			this();
			m_to_currency = to_currency;
			m_rate = rate;
		}

		/**
		 * for dynamic memeber
		 */
		@Override
		public Object GetValueByKeyCode(int key_code)
		{
			Object oret;
			switch (key_code)
			{
				case 0x1: oret = m_to_currency; break;
				case 0x2: oret = m_rate; break;
				default: oret = null; break;
			}
			return oret;
		}

		/**
		 * for dynamic memeber
		 */
		@Override
		public void SetValueByKeyCode(int key_code, Object val)
		{
			switch (key_code)
			{
				case 0x1: m_to_currency = (String)val; break;
				// Any Number is converted to double; for example, an Integer 7 becomes 7.0.
				case 0x2: m_rate = ((Number)val).doubleValue(); break;
			}
		}

		public boolean isOmit() { return this == Omit; }
	};

	/**
	 * Exchange Rate Array
	 * @class ExchangeRates
	 */
	public static class ExchangeRates extends ArrayFieldObject<ExchangeRate> implements Serializable
	{
		public static ExchangeRates Omit = new ExchangeRates();
		public ExchangeRates() { }
		public ExchangeRates(ExchangeRate ... rates)
		{
			for (ExchangeRate r : rates)
				add(r);
		}

		@Override
		public void add(ExchangeRate m)
		{
			super.add(m);
		}

		public boolean isOmit() { return this == Omit; }
	};

	public static class Currency extends GetMember implements Serializable
	{
		public static Currency Omit = new Currency();
		public boolean	m_omit_rates = false;

		public String m_currency;
		public ExchangeRates m_rates = new ExchangeRates();

		public Currency() { }

		public Currency(String currency, ExchangeRates rates)
		{
			this();
			m_currency = currency;
			// Absence of rates is detected by comparing with the ExchangeRates.Omit instance
			// itself rather than through Omits, so only that exact object raises the flag.
			if (rates == ExchangeRates.Omit) m_omit_rates = true; else m_omit_rates = false;
			m_rates = rates;
		}

		/**
		 * for dynamic memeber
		 */
		@Override
		public Object GetValueByKeyCode(int key_code)
		{
			Object oret;
			switch (key_code)
			{
				case 0x1: oret = m_currency; break;
				case 0x2: oret = m_rates; break;
				default: oret = null; break;
			}
			return oret;
		}

		/**
		 * for dynamic memeber
		 */
		@Override
		public void SetValueByKeyCode(int key_code, Object val)
		{
			switch (key_code)
			{
				case 0x1: m_currency = (String)val; break;
				// Assigning rates by key code clears the flag even when val is ExchangeRates.Omit.
				case 0x2: m_rates = (ExchangeRates)val; m_omit_rates = false; break;
			}
		}

		public boolean isOmit() { return this == Omit; }
	};

	/**
	 * Currency Array
	 * @class Currencies
	 */
	public static class Currencies extends ArrayFieldObject<Currency> implements Serializable
	{
		/**
		 * The identity marker for an absent currency list. The packet's field starts as a separate
		 * empty list, so it is not omitted by default.
		 */
		public static Currencies Omit = new Currencies();
		public Currencies() { }
		public Currencies(Currency ... currencys)
		{
			for (Currency c : currencys)
				add(c);
		}

		@Override
		public void add(Currency m)
		{
			super.add(m);
		}

		public boolean isOmit() { return this == Omit; }
	};
}

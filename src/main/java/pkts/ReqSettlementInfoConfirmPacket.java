/*
 * Carries a confirmation request whose only field is a settlement ID with an omitted flag. There
 * is no sequence field, so key 2 addresses m_settlementID while key 1 reads the base packet's
 * get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqSettlementInfoConfirmPacket extends BasePacket implements Serializable {

	
	
	public boolean	m_omit_settlementID			= false; 	
	public int 		m_settlementID;	

	
	public ReqSettlementInfoConfirmPacket () {
		super(PacketDef.ReqSettlementInfoConfirm);
	}
	
	
	
	
	public ReqSettlementInfoConfirmPacket (  
		int settlementID 	
		) {
		this();

		if (Omits.isOmit(settlementID))
			this.m_omit_settlementID = true;
		else
			this.m_omit_settlementID = false;
		this.m_settlementID = settlementID;
		
	}

	public void set_settlementID(int value) {
		
		// An omitted ID raises the flag and keeps the previous m_settlementID.
		if (Omits.isOmit(value)) {
			m_omit_settlementID = true;
		} else { 
			m_omit_settlementID = false;
				m_settlementID = value; 			
		}

	}


	@Override
	public Object GetValueByKeyCode(int key_code) {
		Object ret = null;

		switch (key_code) {

			case 1:
				ret = get_pt();
				break;


			case 2:
				ret = m_settlementID;
				break;



		}

		return ret;
	}

	@Override
	public void SetValueByKeyCode(int key_code, Object value) {


		switch (key_code) {


			// Any Number is narrowed by intValue(), so 7.8 becomes 7.
			case 2:
				m_settlementID = ((Number) value).intValue();
				m_omit_settlementID = false;
				break;


		}

	}

	

	
}

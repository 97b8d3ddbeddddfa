/*
 * Lists the field kinds a packet definition can contain. Each kind is tied to the BaseField
 * subclass that must carry its value, a description and a FieldNeed. Entries given no FieldNeed
 * default to Must through the two-argument constructor. isAllow checks a concrete field object
 * against that class, and the PT constants name the packet-type key.
 */
package pkt.def;

import pkt.def.fields.ArrayField;
import pkt.def.fields.BaseField;
import pkt.def.fields.BytesField;
import pkt.def.fields.DoubleField;
import pkt.def.fields.IntField;
import pkt.def.fields.LongField;
import pkt.def.fields.ObjectField;
import pkt.def.fields.PtField;
import pkt.def.fields.StringField;

public enum FieldInfo
{
	/**
	 * pt is the only entry bound to PtField, and its constant name matches the "pt" key held in
	 * PT_JSON and PT_PROP.
	 */
	pt(PtField.class,"Packet type"),
	/**
	 * Scalar kinds come in pairs, a Must entry and an _opt entry with the same field class, so
	 * isAllow accepts the same objects for both and only getNeed tells them apart.
	 */
	Integer(IntField.class,"integer"),
	Integer_opt(IntField.class,"optional integer",FieldNeed.Optional),
	Double(DoubleField.class,"double"),
	Double_opt(DoubleField.class,"optional double",FieldNeed.Optional),
	Long(LongField.class,"long"),
	Long_opt(LongField.class,"optional long",FieldNeed.Optional),
	String(StringField.class,"string"),
	String_opt(StringField.class,"optional string",FieldNeed.Optional),
	Array(ArrayField.class,"simple array"),
	Array_opt(ArrayField.class,"optional simple array",FieldNeed.Optional),
	/**
	 * Map and every packet-specific entry below use ObjectField, so isAllow cannot tell these
	 * kinds apart; only the enum constant itself identifies which structure is meant.
	 */
	Map(ObjectField.class,"simple map"),
	Map_opt(ObjectField.class,"optional simple map",FieldNeed.Optional),
	/**
	 * Bytes has no optional counterpart, unlike the other scalar kinds.
	 */
	Bytes(BytesField.class,"bytes"),
	
	/**
	 * From here each description names a packet, then its d field or other outer field, then the
	 * inner field the entry describes. Of this group only Profit_opt, Master_acc and Login_opt are
	 * Optional.
	 */
	Chart(ObjectField.class,"ChartUpdate 的 d 欄位 的 chart 欄位"),
	Order(ObjectField.class,"OrderUpdate 的 d 欄位 的 order 欄位"),
	TransferSerial(ObjectField.class,"TransferSerial 的 d 欄位 的 transferSerial 欄位"),
	PL(ObjectField.class,"ProfitUpdate 的 d 欄位 的 PL 欄位"),
	Account(ObjectField.class,"UserUpdate 的 d 欄位 的 Account 欄位"),	
	Profit_opt(ObjectField.class,"ProfitUpdate 的 acc 欄位",FieldNeed.Optional),
	ClosedPos(ObjectField.class,"ClosedPositionUpdate 的 Pos 欄位"),
	LastTrdDateQuote(ObjectField.class,"LastTradeDateQuoteUpdate 的 的 d 欄位 的 LTRDDQuote 欄位"),
	TradeAlert(ObjectField.class,"TradeAlertUpdate 的 的 d 欄位 的 TradeAlert 欄位"),
	PriceAlert(ObjectField.class,"PriceAlertUpdate 的 的 d 欄位 的 PriceAlert 欄位"),
	RearUsersByMgr(ObjectField.class,"RearUsersByMgrIDUpdate 的 的 d 欄位 的 Users 欄位"),
	RearMgrsByUser(ObjectField.class,"RearMgrIDsByUserUpdate 的 的 d 欄位 的 Mgrs 欄位"),	
	Symbols(ObjectField.class,"SetSymbolList 的 d 欄位 的 Symbols 欄位"),	
	SymbolObjs(ObjectField.class,"SearchSymbolUpdate and SymbolListUpdate 的 d 欄位 的 SymbolObjs 欄位"),
	TickTable(ObjectField.class,"SymbolListUpdate 的 d 欄位 的 TickTable 欄位"),
	Master_acc(ObjectField.class,"FollowMasterInfoUpdate 的 masterPL 欄位",FieldNeed.Optional),
	
	Masters(ObjectField.class,"GetFollowMastersPosition 的 Masters 欄位"),
	MPL(ObjectField.class,"FollowMastersPositionUpdate 的 mpos 欄位 的 MPL 欄位"),
	
	ThirdPartyUser(ObjectField.class,"UserMappingListUpdate 的 d 欄位 的 ThirdPartyUser 欄位"),
	SymGroup(ObjectField.class,"SetSymbolListGroup 的 d 欄位 的 SymGroup 欄位"),
	UnionToken(ObjectField.class,"UnionTokenUpdate 的 tokens 欄位的 UnionToken 欄位"),
	
	RankCategory(ObjectField.class,"WmGetQuoteAndRank 的 d 欄位的 Categories 欄位"),
	RankCategoryUpdate(ObjectField.class,"WmQuoteAndRankUpdate 的 d 欄位的 Categories 欄位"),
	RankCategoryItem(ObjectField.class,"WmQuoteAndRankUpdate 的 d 欄位的 Categories 欄位的 data 欄位"),
	LightWeightRankCategoryItem(ObjectField.class,"LightWeightRankUpdate 的 d 欄位的 Categories"),
	LightWeightRankItem(ObjectField.class,"LightWeightRankUpdate 的 d 欄位的 Categories 欄位的 data 欄位"),
	
	ExrightInfoItem(ObjectField.class,"ExrightInfoItemUpdate 的 d 欄位的 Categories 欄位的 data 欄位"),
	TransactionItem(ObjectField.class,"TransactionItemUpdate 的 d 欄位的 Categories 欄位的 data 欄位"),
	SearchItem(ObjectField.class,"SearchItemUpdate 的 SearchItems 欄位的 SearchItem"),
	
	ExchangeList(ObjectField.class,"ExchangeListUpdate 的 d 欄位的 Exchanges 欄位"),
	ExchangeCategoryList(ObjectField.class,"ExchangeListUpdate 的 d 欄位的 Exchanges 欄位的 c 欄位的 Categories 欄位"),
	
	InstrumentPoolItem(ObjectField.class,"InstrumentPoolUpdate 的 d"),
	
	Login_opt(ObjectField.class,"RequestService 的 login 欄位",FieldNeed.Optional),
	
	Bulletins(ObjectField.class,"LGWBulletinUpdate 的 d 欄位 的 bull 欄位"),
	ServerMeta(ObjectField.class,"LGWServerMetaUpdate 的 d 欄位 的 server 欄位"),
	UserToServer(ObjectField.class,"LGWUserToServerUpdate 的 d 欄位 的 utos 欄位"),
	ServerForConnect(ObjectField.class,"LGWServerForConnectUpdate 的 d 欄位 的 sforc 欄位"),
	
	/**
	 * The lone semicolon ends the constant list so that fields and constructors can follow.
	 */
	;
	
	/** 封包類型 */
	static public int PT = 1; 	
	
	/** 封包類型 欄位名稱 */
	static public String PT_JSON = "pt";
	/**
	 * The JSON form and the property form use the same key text, "pt".
	 */
	static public String PT_PROP = "pt";
	
	/**
	 * The class that a field object must be an instance of for isAllow to accept it.
	 */
	Class<? extends BaseField> m_fieldClass;
	
	/** 欄位描述 */
	String m_sDesc;
	
	/** 是否 optional */
	FieldNeed m_need;
	
	/**
	 * Entries that pass only a class and a description become Must here.
	 */
	FieldInfo(Class<? extends BaseField> fieldClass,String sDesc)
	{
		this(fieldClass,sDesc,FieldNeed.Must);
	}
	
	FieldInfo(Class<? extends BaseField> fieldClass,String sDesc,FieldNeed need)
	{
		m_fieldClass = fieldClass;
		m_sDesc = sDesc;
		m_need = need;
	}
	
	public String getDesc() 
	{
		return m_sDesc;
	}
	
	public Class<? extends BaseField> getFieldClass() 
	{
		return m_fieldClass;
	}
	
	public FieldNeed getNeed() 
	{
		return m_need;
	}
	
	/** 判斷欄位物件是否符合 */
	public boolean isAllow(BaseField field)
	{
		// Class.isInstance returns false for null, so a null field is never allowed, while
		// instances of subclasses of m_fieldClass are accepted.
		return m_fieldClass.isInstance(field);
	}
	
}

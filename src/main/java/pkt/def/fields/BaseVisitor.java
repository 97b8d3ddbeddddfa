/*
 * Holds the single result slot that a visitor fills during a visit and reads back afterwards, plus
 * an assertion hook for reporting errors.
 */
package pkt.def.fields;

import share.log.FLog;

public abstract class BaseVisitor<T,R> {
	R m_result;

	public void error(T field, String sErrorMsg) {
		FLog.assertFalse(sErrorMsg+", value="+field);
	}

	/**
	 * 取得处理结果.
	 */
	public final R getResult(){
		return m_result;
	}

	/**
	 * 设置处理结果
	 */
	public final void setResult(R r){
		m_result=r;
	}
}

/*
 * Holds the algorithm name that each concrete cipher passes in.
 */
package share.sec.cipher;

public class BaseCipher {
	protected String	m_sAlgorithm;

	protected BaseCipher(String sAlgorithm) {
		this.m_sAlgorithm = sAlgorithm;
	}

	public String getAlgorithm() { return this.m_sAlgorithm; }
}

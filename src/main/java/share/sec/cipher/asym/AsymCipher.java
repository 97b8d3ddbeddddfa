/*
 * Abstract base for asymmetric ciphers. It declares the conversions FCipher calls between private
 * or public keys and the length-prefixed Blocks layout.
 */
package share.sec.cipher.asym;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import share.sec.cipher.BaseCipher;

public abstract class AsymCipher extends BaseCipher {
	static boolean	sm_bRSAUse2048 = false;

	private int					m_nSize;

	/**
	 * Subclasses always get a size of zero, since the two-argument constructor is private.
	 */
	protected AsymCipher(String sAlgorithm) {
		this(sAlgorithm, 0);
	}

	private AsymCipher(String sAlgorithm, int nSize) {
		super(sAlgorithm);

		this.m_nSize = nSize;
	}

	/**
	 * Each read method must accept exactly what the matching write method produces.
	 */
	public abstract PrivateKey bytes2PrivKey_djFormat(byte[] bytes)
			throws NoSuchAlgorithmException, InvalidKeySpecException;
	public abstract PublicKey bytes2PubKey_djFormat(byte[] bytes)
			throws NoSuchAlgorithmException, InvalidKeySpecException;
	public abstract byte[] privKey2Bytes_djFormat(PrivateKey key) throws NoSuchAlgorithmException, InvalidKeySpecException;
	public abstract byte[] pubKey2Bytes_djFormat(PublicKey key) throws NoSuchAlgorithmException, InvalidKeySpecException;
}

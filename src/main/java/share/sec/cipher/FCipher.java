/*
 * Exposes the supported ciphers as enum constants, each wrapping one cipher object, and routes key
 * generation, key serialisation and encryption through it. The key generation and key conversion
 * methods check whether the wrapped object is symmetric or asymmetric, and they return null when
 * the operation does not fit that kind. Encryption and decryption go to CipherUtil, either with an
 * explicit transformation or with one chosen from the key's algorithm.
 */
package share.sec.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import share.log.FLog;
import share.sec.CipherUtil;
import share.sec.cipher.asym.AsymCipher;
import share.sec.cipher.asym.RSACipher;
import share.sec.cipher.sym.AESCipher;
import share.sec.cipher.sym.SymCipher;

public enum FCipher { 
	AES(new AESCipher()),
	RSA(new RSACipher());
	
	/**
	 * One instance per constant, created with the enum and shared by every caller.
	 */
	BaseCipher	m_cipher;
	
	private FCipher(BaseCipher cipher) {
		this.m_cipher = cipher;
	}
	
	/**
	 * Returns null for non-symmetric ciphers, and also after logging an unknown algorithm. A
	 * non-null seed builds a SecureRandom from those bytes. A positive size reinitialises the
	 * generator by size alone, which drops that random source, but no public overload passes both.
	 */
	private SecretKey _genKey(byte[] bytes, int nSize) {
		SecretKey key = null;
		
		if (m_cipher instanceof SymCipher) {
			try {
				KeyGenerator generator = KeyGenerator.getInstance(getAlgorithm());
	
				generator.init((bytes == null) ? new SecureRandom() : new SecureRandom(bytes));
	
				if (nSize > 0)
					generator.init(nSize);
	
				key = generator.generateKey();
			} catch (NoSuchAlgorithmException ex) {
				FLog.assertException(ex);
			}
		}

		return key;
	}
	
	/**
	 * Linear search over the constants by algorithm name, returning null when none matches.
	 */
	static FCipher get(String sAlgorithm) {
		FCipher result = null;
		
		for (FCipher sym : FCipher.values())
			if (sym.m_cipher.getAlgorithm().equals(sAlgorithm)) {
				result = sym;
				break;
			}
		
		return result;
	}

	/**
	 * Each converter returns null without calling the wrapped cipher when the cipher's kind does
	 * not match the operation, such as privKey2Bytes_djFormat on a non-asymmetric constant.
	 */
	public SecretKey bytes2Key_javaFormat(byte[] bytes)
			throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
		SecretKey key = null;
		
		if (m_cipher instanceof SymCipher)
			key = ((SymCipher) m_cipher).bytes2Key_javaFormat(bytes);
				
		return key;
	}
	
	public PrivateKey bytes2PrivKey_djFormat(byte[] bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PrivateKey key = null;
		
		if (m_cipher instanceof AsymCipher)
			key = ((AsymCipher) m_cipher).bytes2PrivKey_djFormat(bytes);

		return key;
	}

	public PublicKey bytes2PubKey_djFormat(byte[] bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PublicKey key = null;
		
		if (m_cipher instanceof AsymCipher)
			key = ((AsymCipher) m_cipher).bytes2PubKey_djFormat(bytes);

		return key;
	}

	public byte[] decrypt(Key key, String sAlgorithm, byte[] bytes, Object... args)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		return CipherUtil.decrypt(key, sAlgorithm, bytes, args);
	}
	
	/**
	 * The transformation comes from the key, so a key algorithm other than AES or RSA hands a null
	 * name to CipherUtil.
	 */
	public byte[] decrypt(Key key, byte[] bytes, Object... args)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		return CipherUtil.decrypt(key, getAlgorithm(key), bytes, args);
	}
	
	public byte[] encrypt(Key key, String sAlgorithm, byte[] bytes, Object... args)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		return CipherUtil.encrypt(key, sAlgorithm, bytes, args);
	}
	
	public byte[] encrypt(Key key, byte[] bytes, Object... args)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		return CipherUtil.encrypt(key, getAlgorithm(key), bytes, args);
	}

	public SecretKey genKey() {
		return this._genKey(null, 0);
	}

	public SecretKey genKey(byte[] bytes) {
		return this._genKey(bytes, 0);
	}

	public SecretKey genKey(int nSize) {
		return this._genKey(null, nSize);
	}

	/**
	 * Uses the provider's default key size because the generator is never initialised. Returns
	 * null for non-asymmetric ciphers, and also after logging an unknown algorithm.
	 */
	public KeyPair genKeyPair() {
		KeyPair keyPair = null;
		
		try {
			if (m_cipher instanceof AsymCipher)
				keyPair = KeyPairGenerator.getInstance(getAlgorithm()).generateKeyPair();
		} catch (NoSuchAlgorithmException ex) {
			FLog.assertException(ex);
		}

		return keyPair;
	}

	String getAlgorithm() {
		return m_cipher.getAlgorithm();
	}

	/**
	 * AES maps to CBC without padding, which relies on the zero-padding in CipherUtil to reach
	 * whole blocks. RSA maps to ECB with PKCS#1 padding. In CBC mode the same IV must reach both
	 * encrypt and decrypt through args[0].
	 */
	String getAlgorithm(Key key) {
		String sResult = null;
		
		if (key.getAlgorithm().equals("AES"))
			sResult = "AES/CBC/NoPadding";
		else if (key.getAlgorithm().equals("RSA"))
			sResult = "RSA/ECB/PKCS1Padding";
		
		return sResult;
	}
	
	/**
	 * Returns the bare key algorithm, without mode or padding.
	 */
	String getAlgorithm_1(Key key) {
		return key.getAlgorithm();
	}

	public BaseCipher getCipher() {
		return m_cipher;
	}
	
	public byte[] key2Bytes_javaFormat(SecretKey key) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] bytes = null;
		
		if (m_cipher instanceof SymCipher)
			bytes = ((SymCipher) m_cipher).key2Bytes_javaFormat(key);
		
		return bytes;
	}
	
	public byte[] privKey2Bytes_djFormat(PrivateKey key) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] bytes = null;
		
		if (m_cipher instanceof AsymCipher)
			bytes = ((AsymCipher) m_cipher).privKey2Bytes_djFormat(key);
		
		return bytes;
	}
	
	public byte[] pubKey2Bytes_djFormat(PublicKey key) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] bytes = null;
		
		if (m_cipher instanceof AsymCipher)
			bytes = ((AsymCipher) m_cipher).pubKey2Bytes_djFormat(key);
		
		return bytes;
	}
}

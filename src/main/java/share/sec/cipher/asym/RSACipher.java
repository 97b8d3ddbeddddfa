/*
 * Converts RSA keys between Java key objects and two byte forms: standard DER encodings, PKCS#8
 * for private keys and X.509 for public keys, and the Blocks layout of big-integer components.
 * Writing uses the eight-component CRT layout when the private key carries CRT values and the
 * two-component layout otherwise. Reading tells the two apart by whether a third block exists. Key
 * objects are built or taken apart through KeyFactory specs.
 */
package share.sec.cipher.asym;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import share.sec.Blocks;
import share.util.FileUtil;

public class RSACipher extends AsymCipher {
	public RSACipher() {
		super("RSA");
	}

	/**
	 * Expects a PKCS#8 DER private key, and KeyFactory throws InvalidKeySpecException for any
	 * other encoding.
	 */
	public PrivateKey bytes2PrivKey_derFormat(byte[] bytes)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(bytes);
		return KeyFactory.getInstance("RSA").generatePrivate(spec);
	}

	@Override
	public PrivateKey bytes2PrivKey_djFormat(byte[] bytes)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		PrivateKey key;
		
		// Inputs holding more than two blocks are read as the eight-block CRT layout. Inputs of
		// exactly two blocks are read as modulus plus private exponent. Block order must match
		// privKey2Bytes_djFormat.
		if (Blocks.readBlock(bytes, 2) != null) {
			// Indices 0 to 7 follow the order that privKey2Bytes_djFormat writes: modulus, public
			// exponent, private exponent, the two primes, their exponents, and the CRT
			// coefficient.
			BigInteger modulus = Blocks.readBigInteger(bytes, 0);
			BigInteger publicExponent = Blocks.readBigInteger(bytes, 1);
			BigInteger privateExponent = Blocks.readBigInteger(bytes, 2);
			BigInteger primeP = Blocks.readBigInteger(bytes, 3);
			BigInteger primeQ = Blocks.readBigInteger(bytes, 4);
			BigInteger primeExponentP = Blocks.readBigInteger(bytes, 5);
			BigInteger primeExponentQ = Blocks.readBigInteger(bytes, 6);
			BigInteger crtCoefficient = Blocks.readBigInteger(bytes, 7);
			
			RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ,
					primeExponentP, primeExponentQ, crtCoefficient);

			key = KeyFactory.getInstance(m_sAlgorithm).generatePrivate(spec);
		} else {
			// The two-block form carries only the modulus and the private exponent, matching the
			// non-CRT branch of privKey2Bytes_djFormat.
			BigInteger modulus = Blocks.readBigInteger(bytes, 0);
			BigInteger privateExponent = Blocks.readBigInteger(bytes, 1);

			RSAPrivateKeySpec spec = new RSAPrivateKeySpec(modulus, privateExponent);

			key = KeyFactory.getInstance(m_sAlgorithm).generatePrivate(spec);
		}

		return key;
	}

	public PublicKey bytes2PubKey_derFormat(byte[] bytes)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
		return KeyFactory.getInstance("RSA").generatePublic(spec);
	}

	@Override
	public PublicKey bytes2PubKey_djFormat(byte[]bytes)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Reads the two blocks written by pubKey2Bytes_djFormat. toByteArray kept a leading zero
		// byte on values whose top bit is set, so both values come back positive.
		BigInteger modulus = Blocks.readBigInteger(bytes, 0);
		BigInteger publicExponent = Blocks.readBigInteger(bytes, 1);

		RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, publicExponent);

		return KeyFactory.getInstance(m_sAlgorithm).generatePublic(spec);
	}

	/**
	 * The file content must be raw DER, because bytes2PrivKey_derFormat parses it directly.
	 */
	public PrivateKey getPrivKey_derFormat(String sFileName) throws NoSuchAlgorithmException, InvalidKeySpecException {
		return bytes2PrivKey_derFormat(FileUtil.loadBytes(sFileName));
	}

	public PublicKey getPubKey_derFormat(String sFileName) throws NoSuchAlgorithmException, InvalidKeySpecException {
		return bytes2PubKey_derFormat(FileUtil.loadBytes(sFileName));
	}

	@Override
	public byte[] privKey2Bytes_djFormat(PrivateKey key) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] result;

		// CRT keys keep all eight components so they can be rebuilt with their CRT values. Any
		// other private key is reduced to the modulus and private exponent.
		if (key instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKeySpec spec = KeyFactory.getInstance(m_sAlgorithm).getKeySpec(key, RSAPrivateCrtKeySpec.class);

			BigInteger modulus = spec.getModulus();
			BigInteger publicExponent = spec.getPublicExponent();
			BigInteger privateExponent = spec.getPrivateExponent();
			BigInteger primeP = spec.getPrimeP();
			BigInteger primeQ = spec.getPrimeQ();
			BigInteger primeExponentP = spec.getPrimeExponentP();
			BigInteger primeExponentQ = spec.getPrimeExponentQ();
			BigInteger crtCoefficient = spec.getCrtCoefficient();

			// Each component goes through toByteArray, the two's-complement form that
			// Blocks.readBigInteger decodes.
			result = Blocks.writeBlocks(modulus.toByteArray(), publicExponent.toByteArray(), privateExponent.toByteArray(),
					primeP.toByteArray(), primeQ.toByteArray(), primeExponentP.toByteArray(), primeExponentQ.toByteArray(),
					crtCoefficient.toByteArray());
		} else {
			RSAPrivateKeySpec spec = KeyFactory.getInstance(m_sAlgorithm).getKeySpec(key, RSAPrivateKeySpec.class);

			BigInteger modulus = spec.getModulus();
			BigInteger privateExponent = spec.getPrivateExponent();

			result = Blocks.writeBlocks(modulus.toByteArray(), privateExponent.toByteArray());
		}

		return result;
	}

	@Override
	public byte[] pubKey2Bytes_djFormat(PublicKey key) throws NoSuchAlgorithmException, InvalidKeySpecException {
		RSAPublicKeySpec spec = KeyFactory.getInstance(m_sAlgorithm).getKeySpec(key, RSAPublicKeySpec.class);

		BigInteger modulus = spec.getModulus();
		BigInteger publicExponent = spec.getPublicExponent();

		// Writes two blocks, modulus then public exponent, which is the order
		// bytes2PubKey_djFormat reads.
		return Blocks.writeBlocks(modulus.toByteArray(), publicExponent.toByteArray());
	}
}

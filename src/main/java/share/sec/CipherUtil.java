/*
 * Runs a JCE Cipher over a whole buffer in one doFinal call, choosing encrypt or decrypt mode
 * through a shared helper. AES keys get an optional IV, and when encrypting they also get
 * zero-padding to the block size. Other keys are initialised with the key alone.
 */
package share.sec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import share.log.FLog;
import share.util.ByteUtil;

public class CipherUtil {
	/**
	 * Only args[0] is read. A byte[] or a String becomes the IV, a String through its
	 * default-charset bytes, and anything else is ignored. Key and parameter exceptions from init
	 * propagate to the caller.
	 */
	private static byte[] _encrypt(Key key, String sAlgorithm, byte[] bytes, boolean bDecrypt, Object... args)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		boolean bAES = key.getAlgorithm().equals("AES");
		
		Cipher cipher = CipherUtil.getCipher(sAlgorithm);

		if (bDecrypt)
			if (bAES) {
				if (args.length > 0)
					if (args[0] instanceof byte[])
						cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec((byte[]) args[0]));
					else if (args[0] instanceof String)
						cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(((String) args[0]).getBytes()));
					else
						cipher.init(Cipher.DECRYPT_MODE, key);
				else
					cipher.init(Cipher.DECRYPT_MODE, key);
			} else
				cipher.init(Cipher.DECRYPT_MODE, key);
		else {
			if (bAES) {
				int nBlockSize = cipher.getBlockSize();
				
				int nNewLength = 0;
				
				// Pads with zero bytes up to the next block multiple: 20 bytes with a 16-byte
				// block need 16 - 4 = 12 more, giving 32. Decryption does not strip them, so the
				// plaintext comes back at the padded length.
				if (bytes.length % nBlockSize != 0)
					nNewLength = nBlockSize - bytes.length % nBlockSize;

				if (nNewLength != 0)
					bytes = ByteUtil.concate(bytes, new byte[nNewLength]);

				if (args.length > 0) {
					if (args[0] instanceof byte[])
						cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec((byte[]) args[0]));
					else if (args[0] instanceof String)
						cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(((String) args[0]).getBytes()));
					else
						cipher.init(Cipher.ENCRYPT_MODE, key);
				} else
					cipher.init(Cipher.ENCRYPT_MODE, key);

			} else
				cipher.init(Cipher.ENCRYPT_MODE, key);
		}

		return cipher.doFinal(bytes);
	}

	public static byte[] decrypt(Key key, String sAlgorithm, byte[] bytes, Object... args)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		return CipherUtil._encrypt(key, sAlgorithm, bytes, true, args);
	}

	public static byte[] encrypt(Key key, String sAlgorithm, byte[] bytes, Object... args)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		return CipherUtil._encrypt(key, sAlgorithm, bytes, false, args);
	}

	/**
	 * Logs and returns null when the transformation or its padding is unknown.
	 */
	private static Cipher getCipher(String sAlgorithm) {
		Cipher cipher = null;

		try {
			cipher = Cipher.getInstance(sAlgorithm);
		} catch (NoSuchAlgorithmException ex) {
			FLog.assertException(ex);
		} catch (NoSuchPaddingException ex) {
			FLog.assertException(ex);
		}

		return cipher;
	}
}

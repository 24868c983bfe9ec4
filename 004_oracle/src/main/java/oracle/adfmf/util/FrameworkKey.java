package oracle.adfmf.util;

import java.util.concurrent.atomic.AtomicBoolean;

import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.exception.AdfException;

/**
 * This is a utility class that provides a mechanism to get the 
 * framework/MobileApp specific conversion key for AES encryption. The 
 * logic contained in this class ensures that every MobileApp 
 * will use a unique conversion key for framework encryption mechanisms.
 * 
 * The application id will be used as the seed for a 16 byte key
 * (AES-128). 
 * If the app id is shorter than 16 bytes, remaining bytes will
 * be the signed byte value of the index in the array, i.e: [1] = 1,
 * [10] = 10, etc.
 * 
 * For instance, if the app id is 5 bytes. The array will be:
 * [{bytes of app id}, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15]
 * 
 * If the app id is greater than 16 bytes, the rest of the bytes 
 * will be ignored.
 */
public final class FrameworkKey
{
	// lazily initialize the key on first fetch.
	private static synchronized void _initialize()
	{
		// Checked again under the lock, so two threads racing through getKey build the key only
		// once.
		if (!_sInitialized.get())
		{
			_sFrameworkLoggingEncryptionKey = new byte[KEY_LENGTH_AES128];

			String applicationId = null;
			try
			{
				applicationId = FeatureContextManagerFactory.getInstance().getApplicationInformation().getId();
			}
			catch (Throwable throwable)
			{
				// The flag stays false on failure, so the next getKey call tries again.
				throw new AdfException(throwable);
			}

			byte[] utf8Bytes = Utility.stringToBytes(applicationId);
			// The length is in bytes from stringToBytes, not characters, so one multi-byte
			// character fills more than one key slot.
			int length = utf8Bytes.length;

			for (int i = 0; i < KEY_LENGTH_AES128; i++)
			{
				if (i < length)
				{
					_sFrameworkLoggingEncryptionKey[i] = utf8Bytes[i];
				}
				else
				{
					_sFrameworkLoggingEncryptionKey[i] = (byte)i;
				}
			}
			// Set only after every slot is filled, so a thread that sees true in getKey also sees
			// the complete key.
			_sInitialized.set(true);
		}
	}

	/**
	 * Returns the framework/MobileApp specific conversion key for
	 * AES encryption
	 * 
	 * @return Framework key for encryptions
	 */
	public static byte[] getKey()
	{
		if (!_sInitialized.get())
		{
			_initialize();
		}
		// Returns the shared array itself; a caller that modifies it changes the key for every
		// later caller.
		return _sFrameworkLoggingEncryptionKey;
	}

	private FrameworkKey()
	{
		// No instances of this class please
		super();
	}

	// Instance Data
	private static final AtomicBoolean _sInitialized = new AtomicBoolean(false);
	private static byte[] _sFrameworkLoggingEncryptionKey;
	private static final int KEY_LENGTH_AES128 = 16;
}

package oracle.adfmf.framework.api;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.logging.Level;

import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.impl.containerization.ContainerizationPlatform;
import oracle.maf.impl.containerization.ContainerizationPlatformFactory;

/**
 * @exclude
 */
public class GeneratedPassword
{
    /**
     * This API will retrieve a generated password stored by the native
     * container under the supplied name.
     *
     * @param pGeneratedPasswordName
     * @return password
     * @exclude
     */
    public final static char[] getPassword(final String pGeneratedPasswordName)
    {
        // The isLoggable check keeps the argument array from being built when FINEST logging is
        // off. Only the key name is logged, never the password.
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
            Trace.log(Utility.FrameworkLogger,
                      Level.FINEST,
                      Utility.class,
                      "getPassword",
                      "Invoked with key:{0}",
                      new Object[]
                      {
                          pGeneratedPasswordName
                      });

        // The native store's answer is returned as is. The four-argument overload treats a null
        // result as "no stored password".
        return
            EmbeddedToNativeRequest.getGeneratedPassword(pGeneratedPasswordName);
    }

    /**
     * Gets a password from the containerization platform if it is available and also enabled. If
     * either returns false, use the older embedded device / existing non-containerized login
     * mechanism.
     * @param pGeneratedPasswordName the key we should store the password with if we're not in a
     * containerized environment.
     * @param containerizationKey the key used by the containerization managed platform to retrieve
     * a credential
     * @param containerizationUsername username used by the containerization managed platform
     * @param defaultPassword the default password value to use if container does not return valid credentials
     * @return the retrieved password, or the default password if none was retrieved
     */
    public final static char[] getPassword(final String pGeneratedPasswordName, final String containerizationKey, final String containerizationUsername, final char[] defaultPassword) {
        if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINEST,
                      GeneratedPassword.class,
                      "getPassword",
                      "oracle.adfmf.resource.CDCInfoBundle",
                      "ADF-MF-40123",
                      new Object[] { pGeneratedPasswordName });
        }
        // The default, which may be null, is what gets returned whenever neither source produces a
        // password.
        char[] password = defaultPassword;
        final ContainerizationPlatform containerizationPlatform = ContainerizationPlatformFactory.getContainerizationPlatform();
        // The containerization platform is used only when one exists and it enables the resource
        // for this key. Otherwise the native generated-password store is read.
        if (containerizationPlatform != null && EmbeddedUtility.isResourceEnabledByContainerization(containerizationPlatform, containerizationKey)) {
            //Clear any cached password stored under the generated password key.
            clearPassword(pGeneratedPasswordName);
            // The default password is passed as bytes in the platform default charset, and a null
            // default stays null. The result is decoded with the same default charset.
            final byte[] c14nPassword = containerizationPlatform.getPassword(containerizationKey, containerizationUsername, defaultPassword == null ? null : new String(defaultPassword).getBytes());
            // A null answer from the platform keeps the default password.
            if (c14nPassword != null) {
                password = new String(c14nPassword).toCharArray();
                if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
                    Trace.log(Utility.FrameworkLogger,
                              Level.FINEST,
                              GeneratedPassword.class,
                              "getPassword",
                              "oracle.adfmf.resource.CDCInfoBundle",
                              "ADF-MF-40135");
                }
            }
        }
        else {
            // Any Throwable from the native lookup, including Errors, returns the default at once
            // and skips the closing trace entry.
            try {
                char[] ncpassword = null;
                // A null from the native store means nothing is stored, so the default is kept.
                if ((ncpassword = GeneratedPassword.getPassword(pGeneratedPasswordName)) != null) {
                    password = ncpassword;
                    if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
                        Trace.log(Utility.FrameworkLogger,
                                  Level.FINEST,
                                  GeneratedPassword.class,
                                  "getPassword",
                                  "oracle.adfmf.resource.CDCInfoBundle",
                                  "ADF-MF-40134");
                    }
                }
            } catch (final Throwable t) {
                //If retrieving the generated password fails, fall back to the default password
                return password;
            }
        }
        // This is reached on both paths unless the native lookup threw.
        if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINEST,
                      GeneratedPassword.class,
                      "getPassword",
                      "oracle.adfmf.resource.CDCInfoBundle",
                      "ADF-MF-40133");
        }
        return password;
    }

    /**
     * This is a utility method around {@link #getPassword(String, String, String, char[])} that wraps the retrieved value in a String instead of a char array.
     * @see #getPassword(String, String, String, char[])
     * @param pGeneratedPasswordName
     * @param containerizationKey
     * @param containerizationUserName
     * @param defaultPassword
     * @return the password as a String, or null if none was retrieved or retrieval failed
     * @exclude internal use only
     */
    public static String getPasswordString(final String pGeneratedPasswordName, final String containerizationKey, final String containerizationUserName, final String defaultPassword) {
        // Any Throwable becomes null here. Callers therefore get null both on failure and when
        // nothing was found and the default was null.
        try {
            final char[] password = getPassword(pGeneratedPasswordName, containerizationKey, containerizationUserName, defaultPassword == null ? null : defaultPassword.toCharArray());
            return password == null ? null : new String(password);
        }
        catch (final Throwable t) {
            return null;
        }
    }

    /**
     * This API will generate a password and store it through the native
     * container under the supplied name.
     *
     * @param pGeneratedPasswordName
     * @param pPwdSeed
     * @return password
     * @exclude
     */
    public final static char[] setPassword(final String pGeneratedPasswordName,
                                           final String pPwdSeed)
    {
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
            Trace.log(Utility.FrameworkLogger,
                      Level.FINEST,
                      GeneratedPassword.class,
                      "setPassword",
                      "oracle.adfmf.resource.CDCInfoBundle",
                      "ADF-MF-40123",
                      new Object[]
                      {
                          pGeneratedPasswordName
                      });

        //Create a seed if we were not given one.
        final String seedToUse =
            Utility.isEmpty(pPwdSeed) ? new BigInteger(130, new SecureRandom()).toString(32) :
            pPwdSeed;

        // An empty or null seed is replaced by a 130-bit SecureRandom value in base 32, which is
        // at most 26 characters (130 / 5). The returned password comes from the native side, not
        // from the seed string itself.
        return
            EmbeddedToNativeRequest.generateAndStorePassword(pGeneratedPasswordName,
                                                             seedToUse);
    }


    /**
     * Remove the generated password
     * @param pGeneratedPasswordName
     * @exclude
     */
    public final static void clearPassword(final String pGeneratedPasswordName)
    {
        // The containerized branch of getPassword calls this so that no cached generated password
        // is left under the same name.
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
            Trace.log(Utility.FrameworkLogger,
                      Level.FINEST,
                      GeneratedPassword.class,
                      "clearPassword",
                      "oracle.adfmf.resource.CDCInfoBundle",
                      "ADF-MF-40123",
                      new Object[] { pGeneratedPasswordName });

        //Clear the generated password
        EmbeddedToNativeRequest.clearGeneratedPassword(pGeneratedPasswordName);
    }
}

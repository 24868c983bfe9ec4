package oracle.adfmf.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class to return a ResourceBundle for a requested base name.
 * If a properties-based resource bundle is not found, an
 * XliffResourceBundle will be returned instead.
 */
public class BundleFactory {

    /**
     * This method will return a ResourceBundle for the requested
     * baseName. Default locale and the current thread's context
     * ClassLoader will be used as the locale and ClassLoader
     * @param baseName the base name for the bundle to be retrieved
     * @return the bundle to be returned
     */
    public static ResourceBundle getBundle(final String baseName) {
        return BundleFactory.getBundle(baseName,
                                       Thread.currentThread().getContextClassLoader());
    }

    /**
     * This method will return a ResourceBundle for the requested
     * baseName. Default locale and the classloader parameter
     * will be used.
     * @param baseName the base name for the bundle to be retrieved
     * @param loader the class loader to apply to the creation
     * request
     * @return the bundle to be returned
     */
    public static ResourceBundle getBundle(final String baseName,
                                           final ClassLoader loader) {
        return BundleFactory.getBundle(baseName, Locale.getDefault(), loader);
    }

    /**
     * This method will return a ResourceBundle for the requested
     * baseName. The current thread's context ClassLoader will be
     * used.
     * @param baseName the base name for the bundle to be retrieved
     * @param locale the locale to be applied to the creation
     * request
     * @return the bundle to be returned
     */
    public static ResourceBundle getBundle(final String baseName,
                                           final Locale locale) {
        return BundleFactory.getBundle(baseName, locale,
                                       Thread.currentThread().getContextClassLoader());
    }

    /**
     * This method will return a ResourceBundle for the requested
     * baseName. Note that this method will call ResourceBundle.getBundle
     * to create the bundle. However, this call can throw a MissingResourceException
     * if the properties-based bundle is not found. When and if this occurs, a
     * XliffResourceBundle will be created and returned instead.
     * @param baseName the base name for the bundle
     * @param locale the locale to be applied to the creation
     * request
     * @param loader the class loader to apply to the creation
     * request
     * @return the bundle to be returned
     */
    public static ResourceBundle getBundle(final String baseName,
                                           final Locale locale,
                                           final ClassLoader loader) {
        try {
            return ResourceBundle.getBundle(baseName, locale, loader);
        } catch (MissingResourceException ex) {
            // Properties-based bundle cannot be found, so look for an implicit
            // xliff generated resource bundle
            return XliffResourceBundle.getXliffResourceBundle(baseName, locale);
        }
    }
}

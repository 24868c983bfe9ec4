package oracle.adfmf.util;

/**
 * The resource bundle settings a feature context carries.
 */
public class AdfBundle
{
}

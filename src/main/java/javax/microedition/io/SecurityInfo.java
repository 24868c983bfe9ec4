package javax.microedition.io;

/**
 * The details of a secure connection.
 */
public interface SecurityInfo
{
}

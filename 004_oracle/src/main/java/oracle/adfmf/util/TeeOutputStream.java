/*
 * Duplicates every write, flush and close onto two streams, out first and then tee, skipping
 * either one when it is null. Each call locks on the interned name, so all streams built with an
 * equal name share a single lock.
 */
package oracle.adfmf.util;

import java.io.IOException;
import java.io.OutputStream;

public class TeeOutputStream extends OutputStream
{
  public TeeOutputStream(String teeName, OutputStream out, OutputStream tee)
  {
    // Interning makes equal names yield the same lock object; a null name throws
    // NullPointerException here.
    this.teeName = teeName.intern();
    this.out     = out;
    this.tee     = tee;
  }

  @Override
  public void close() throws IOException
  {
    synchronized (teeName)
    {
      // If out fails, the exception propagates and tee is not closed.
      if (out != null)
        out.close();
      if (tee != null)
        tee.close();
    }
  }

  @Override
  public void flush() throws IOException
  {
    synchronized (teeName)
    {
      if (out != null)
        out.flush();
      if (tee != null)
        tee.flush();
    }
  }

  @Override
  public void write(byte[] b) throws IOException
  {
    synchronized (teeName)
    {
      if (out != null)
        out.write(b);
      if (tee != null)
        tee.write(b);
    }
  }
  
  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    synchronized (teeName)
    {
      if (out != null)
        out.write(b, off, len);
      if (tee != null)
        tee.write(b, off, len);
    }
  }

  @Override
  public void write(int c) throws IOException
  {
    synchronized (teeName)
    {
      if (out != null)
        out.write(c);
      if (tee != null)
        tee.write(c);
    }
  }
  
  protected OutputStream out;
  protected OutputStream tee;
  protected String       teeName;
}

package oracle.maf.api.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class transparently un-chunks the HTTP bytestream.
 * The HTTP specification states that data chunks are delimited
 * with the sequence CRLF which is 0x0D0A. This class detects
 * this sequence in the stream to prevent it from being placed
 * in and being returned from the content buffer.
 */
public final class ChunkedInputStream
        extends InputStream {

    /**
     * Constructs an InputStream, from the given InputStream, that
     * transparently un-chunks the HTTP bytestream.
     *
     * @param stream The input stream to transform into
     * the un-chunked input stream
     * @throws IllegalArgumentException if the stream is null
     */
    public ChunkedInputStream(InputStream stream) {
        super();

        // Rejected here so every later call can use _wrapped without a null check.
        if (stream == null) {
            throw new IllegalArgumentException();
        }

        _wrapped = stream;
    }

    /**
     * Return the number of bytes that can be read (or skipped
     * over) from the raw inputstream without blocking by the next
     * caller of a method for this input stream.
     *
     * @return The number of bytes that can be read from the
     * input stream without blocking
     * @throws IOException if an I/O error occurs
     */
    public int available()
            throws IOException {
        // Counts raw bytes, including chunk size lines and CRLF delimiters, and leaves out any
        // replayed bytes held in _tempInputStream.
        return _wrapped.available();
    }

    /**
     * Close the input stream and release any system resources.
     *
     * @throws IOException if an I/O error occurs
     */
    public void close()
            throws IOException {
        _wrapped.close();
    }

    /**
     * Mark is not supported
     */
    public void mark(int readLimit) {
    }

    /**
     * Mark is not supported
     */
    public boolean markSupported() {
        return false;
    }

    /**
     * Read the unchunked bytestream and return the next byte.
     * If the next bytes in the stream represent the sequence
     * which delimits the chunked data, they are not returned.
     *
     * @return The next byte of data from the stream or -1 if
     * the end of file has been reached.
     * @throws IOException if an I/O error occurs
     */
    public int read()
            throws IOException {
        // Once readNextChunkSize clears _isChunked it is never set back, so every later read takes
        // the unchunked path.
        if (_isChunked) {
            return readChunkedByte();
        } else {
            return readUnchunkedByte();
        }
    }

    /**
     * Reset is not supported.
     *
     * @throws IOException Always thrown.
     */
    public void reset()
            throws IOException {
        // Always throws, matching markSupported returning false and mark doing nothing.
        throw new IOException();
    }

    /**
     * Skip over and throw away the specified number of
     * unchunked bytes.
     *
     * @return The number of bytes skipped
     * @throws IOException if an I/O error occurs
     */
    public long skip(long n)
            throws IOException {
        // Reads one byte at a time, so n counts un-chunked bytes. It returns fewer than n at end
        // of stream, and 0 when n is 0 or negative.
        long           bytesRead = 0;
        int            result;

        while (bytesRead < n) {
            result = read();

            if (result >= 0) {
                bytesRead++;
            } else {
                break;
            }
        }

        return bytesRead;
    }

    /**
     * Read the next chunk of data while detecting HTTP chunking
     * sequences. These sequences should not be added to the
     * content buffer.
     *
     * @return The next byte of data from the stream or -1 if
     * the end of file has been reached.
     * @throws IOException if an I/O error occurs
     */
    private int readChunkedByte()
            throws IOException {
        int            result = -1;
        long           size;

        if (!_isEndOfFile) {
            // If this is the last byte of the chunk, set
            // the "newChunk" flag.
            //
            if (_currentChunkIndex >= _currentChunkSize) {
                _newChunk = true;
            }

            if (_newChunk) {
                // If this is the first chunk of the response, then
                // do not read past any of the leading characters.
                //
                if (_currentChunkSize > 0) {
                    _wrapped.read(); // CR
                    _wrapped.read(); // LF
                }

                // Read the header preceding the next chunk which
                // is the hex size of that chunk.
                //
                size = readNextChunkSize();

                // If the chunk size was read correctly, then set
                // up the new chunk. Otherwise, if the stream turned
                // out not to be chunked, fall back to reading it
                // unchunked.
                //
                if (size >= 0) {
                    _currentChunkSize = size;
                    _currentChunkIndex = 0;
                    _newChunk = false;

                    // If there is no more data in this chunked
                    // stream then set the end-of-file flag.
                    //
                    if (size == 0) {
                        // The zero-size chunk still falls through to the size check below, which
                        // reads nothing, so this call returns -1.
                        _isEndOfFile = true;
                    }
                } else if (!_isChunked) {
                    // -1 keeps the read below from running; the byte returned comes from the
                    // replayed header bytes instead.
                    _currentChunkSize = -1;
                    _currentChunkIndex = 0;
                    result = readUnchunkedByte();
                }
            }

            // Reached both after a fresh header and in mid-chunk. Example: header "1A\r\n" gives
            // 26 bytes, one per call, before the CRLF and the next header are read.
            if (_currentChunkSize > 0) {
                result = _wrapped.read();
                _currentChunkIndex++;
            }
        }

        return result;
    }
    /**
     * This is used when a chunked stream is not found.
     */
    private int readUnchunkedByte()
            throws IOException {
        int next = -1;

        // Drains the replayed header bytes before going on with the wrapped stream; the buffer is
        // dropped once empty.
        if (_tempInputStream != null) {

            next = _tempInputStream.read();

            if (next < 0) {
                _tempInputStream.close();
                _tempInputStream = null;
                next = _wrapped.read();
            }
        } else {
            next = _wrapped.read();
        }

        return next;
    }

    /**
     * Retrieve the next chunk size by reading the hexadecimal
     * digits that represent it.
     *
     * @return The next chunk size, or 0 at the end of the stream.
     * A negative number indicates no chunk size exists, in which
     * case the stream is treated as not chunked.
     * @throws IOException if an I/O error occurs
     */
    private long readNextChunkSize()
            throws IOException {
        long                  result = -1;
        int                   sizeByte = -1;
        byte[]                sizeBuffer;
        ByteArrayOutputStream sizeBufferStream;

        sizeBufferStream = new ByteArrayOutputStream();

        // Stops at end of stream, at CR, or at the first non-hex byte; the stopping byte is
        // consumed in every case.
        while ((sizeByte = _wrapped.read()) >= 0 &&
               (sizeByte != CR) &&
               isHexNumeric(sizeByte)) {
            sizeBufferStream.write(sizeByte);
        }

        sizeBuffer = sizeBufferStream.toByteArray();

        if (sizeBuffer.length > 0) {
            if (sizeByte == CR) {
                String hexStr = new String(sizeBuffer, ENCODING_UTF8);
                // Long.parseLong throws NumberFormatException for sizes above 7FFFFFFFFFFFFFFF.
                result = Long.parseLong(hexStr, 16);
                // Consumes the byte after CR, taken to be the LF that ends the size line.
                _wrapped.read();
            }
        } else if (sizeByte == -1) {
            // An empty stream, or end of stream where a header should start, reads as the last
            // chunk.
            result = 0;
        }

        // Not a size line: the consumed bytes (hex digits plus the stopping byte) are replayed
        // through _tempInputStream so the fallback loses nothing. Example: a body starting "<h"
        // stops at '<' and replays just "<".
        if (result < 0) {
            _isChunked = false;
            if (sizeByte >= 0) {
                sizeBufferStream.write(sizeByte);
            }
            _tempInputStream = new ByteArrayInputStream(sizeBufferStream.toByteArray());
        }
        return result;
    }

    /**
     * Return a value indicating whether or not the specified
     * character is a hexadecimal digit.
     *
     * @return A value indicating whether or not the specified
     * character is a hexadecimal digit.
     */
    private boolean isHexNumeric(int c) {
        // Accepts both letter cases, as does Long.parseLong with radix 16.
        boolean result = false;
        switch (c) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
            result = true;
            break;
        }
        return result;
    }

    private boolean _isChunked = true;
    private ByteArrayInputStream _tempInputStream = null;

    /**
     * Indicate if the end of the file has been read.
     */
    private boolean _isEndOfFile = false;

    /**
     * Indicate if the next character to come out of the
     * wrapped stream is the first character of a chunk.
     */
    private boolean _newChunk = true;

    /**
     * Indicate the size of the current chunk.
     */
    private long _currentChunkSize = 0;

    /**
     * Indicate the current position of the stream in
     * the current chunk.
     */
    private long _currentChunkIndex = 0;

    private static final char CR = '\r';

    private static final String ENCODING_UTF8 = "UTF-8";

    /**
     * The decorated stream
     */
    private InputStream _wrapped;
}

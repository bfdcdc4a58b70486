package com.brasavia.naaccrprep.engine.inputreader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * This input stream is modeled after {@link java.io.BufferedReader}; as opposed to that one, this one works on the input stream,
 * that way one can read bytes instead of characters.
 * <p/>
 * It has the particularity to detect the end of line characters used.
 * <p/>
 * It also detects the encoding as well as the position (line number) of the first byte that can't be interpreted as US-ASCII.
 */
@SuppressWarnings("NullableProblems")
public class DataViewerLineNumberInputStream {

    public static final String ENCODING_ASCII = "US-ASCII";
    public static final String ENCODING_CP1252 = "Cp1252";
    public static final String ENCODING_UTF_8 = "UTF-8";

    public static final String EOL_CR = "CR";
    public static final String EOL_LF = "LF";
    public static final String EOL_CRLF = "CRLF";
    public static final String EOL_MIXED = "MIXED";
    public static final String EOL_UNK = "UNK";

    // the input stream
    private InputStream _in;

    // current buffer
    private byte _cb[];

    // current position
    private long _bytes = 0L;

    // Number of bytes in read buffer
    private int _nChars;

    // position of the next byte to read
    private int _nextChar;

    // marked position; -1 means unmarked
    private static final int _INVALIDATED = -2;
    /**
     * _INVALIDATED is below _UNMARKED, so "_markedChar <= _UNMARKED" in fill() and "_markedChar <
     * 0" in reset() cover both states.
     */
    private static final int _UNMARKED = -1;
    private int _markedChar = _UNMARKED;

    // read ahead limit
    private int _readAheadLimit = 0;

    // If the next character is a line feed, skip it
    private boolean _skipLF = false;

    // the saved _skipLF
    private boolean _markedSkipLF = false;

    // constants
    private static final int _DEFAULT_BUFFER_SIZE = 8192;
    /**
     * Only the initial capacity of the byte buffer used when a line spans several buffer fills.
     */
    private static final int _DEFAULT_EXPECTED_LINE_LENGTH = 80;

    // current line
    private int _numLine;

    // encoding
    private String _encoding;

    // whether the encoding was found or not
    private boolean _encodingFound = false;

    // encoding engine
    private UniversalDetector _detector;

    // first non-ascii character
    private int _firstNonAsciiCharacterLine = -1;
    private int _firstNonAsciiCharacterCol = -1;

    // non-ascii exception
    private byte[] _nonAsciiExceptions;

    // whether we encounter control characters
    private boolean _containsControlChars = false;

    // end-of-line type
    private String _eolType;

    /**
     * the control flags for what the stream should do
     */
    private boolean _detectEncoding;
    private boolean _detectEol;
    private boolean _detectNonAscii;

    /**
     * Constructs a stream that uses a default-sized input buffer.
     * <p/>
     * Default encoding is US-ASCII
     *
     * @param in A InputStream
     */
    public DataViewerLineNumberInputStream(InputStream in) {
        this(in, _DEFAULT_BUFFER_SIZE);
    }

    /**
     * Constructs a stream that uses an input buffer of the given size.
     * <p/>
     * Default encoding is US-ASCII
     *
     * @param in A InputStream
     * @param sz Input-buffer size
     */
    public DataViewerLineNumberInputStream(InputStream in, int sz) {
        _in = in;
        _cb = new byte[sz];
        _numLine = 0;
        _nChars = 0;
        _nextChar = 0;
        _encoding = ENCODING_ASCII;
        // No listener is given; the result is polled through getDetectedCharset() in fill().
        _detector = new UniversalDetector(null);
        _eolType = EOL_UNK;
        _nonAsciiExceptions = null;
        _detectEncoding = true;
        _detectEol = true;
        // Non-ASCII detection is off by default; it must be enabled before reading for the line
        // and column to be recorded.
        _detectNonAscii = false;
    }

    /**
     * Checks to make sure that the stream has not been closed
     */
    private void ensureOpen() throws IOException {
        if (_in == null)
            throw new IOException("Stream closed");
    }

    /**
     * Fills the input buffer, taking the mark into account if it is valid.
     */
    private void fill() throws IOException {
        int dst;
        if (_markedChar <= _UNMARKED) {
            // No mark
            dst = 0;
        } else {
            // Marked
            int delta = _nextChar - _markedChar;
            // The reader moved at least _readAheadLimit bytes past the mark, so the mark is
            // dropped and the buffer is refilled from index 0.
            if (delta >= _readAheadLimit) {
                // Gone beyond read-ahead limit: Invalidate mark
                _markedChar = _INVALIDATED;
                _readAheadLimit = 0;
                dst = 0;
            } else {
                // Keep the bytes from the mark onward by moving them to the front. A new array is
                // allocated only when the limit exceeds the current buffer.
                if (_readAheadLimit <= _cb.length) {
                    // Shuffle in the current buffer
                    System.arraycopy(_cb, _markedChar, _cb, 0, delta);
                    _markedChar = 0;
                    dst = delta;
                } else {
                    // Reallocate buffer to accommodate read-ahead limit
                    byte ncb[] = new byte[_readAheadLimit];
                    System.arraycopy(_cb, _markedChar, ncb, 0, delta);
                    _cb = ncb;
                    _markedChar = 0;
                    dst = delta;
                }
                // After compaction the marked byte is at index 0, and reading resumes right after
                // the kept bytes.
                _nChars = _nextChar = delta;
            }
        }

        int n;
        do {
            // Loops while read() returns 0. Only real data or -1 (end of stream) leaves the loop.
            n = _in.read(_cb, dst, _cb.length - dst);
        } while (n == 0);
        // At end of stream the counters are left untouched, so callers see _nextChar >= _nChars.
        if (n > 0) {
            _nChars = dst + n;
            _nextChar = dst;
            if (_detectEncoding && !_encodingFound) {
                // Detection stops once a charset is found. dataEnd() is called after every chunk
                // so a guess can be read right away. If it stays null, the encoding remains
                // US-ASCII.
                _detector.handleData(_cb, 0, n);
                _detector.dataEnd();
                String charset = _detector.getDetectedCharset();
                if (charset != null) {
                    // Maps the detector's name to Java's Cp1252 alias; any other detected name is
                    // used as it is.
                    _encoding = charset.equals("WINDOWS-1252") ? ENCODING_CP1252 : charset;
                    _encodingFound = true;
                }
            }
        }
    }

    /**
     * Return the current byte count
     *
     * @return
     */
    public long getFilePointer() {
        return _bytes;
    }

    /**
     * Returns the boolean true if the string provided is pure US-ASCII
     *
     * @param s
     * @return
     */
    public static boolean isPureAscii(String s) {
        return s == null || isPureAscii(s.getBytes(), null);
    }

    /**
     * Returns the boolean true if the string provided is pure US-ASCII
     *
     * @param bytes
     * @return
     */
    public static boolean isPureAscii(byte[] bytes) {
        return isPureAscii(bytes, null);
    }

    // const
    private static final byte CONTROL_DEL = 0x7f;
    private static final byte CONTROL_TAB = 0x09;
    private static final byte CONTROL_LF = 0x0a;
    private static final byte CONTROL_CR = 0x0d;

    /**
     * Returns the boolean true if the string provided is pure US-ASCII, and also checks given exception (can be null)
     *
     * @param bytes
     * @return
     */
    public static boolean isPureAscii(byte[] bytes, byte[] exceptions) {
        if (bytes == null || bytes.length == 0)
            return true;

        boolean ascii = true;
        for (byte b : bytes) {
            // Java bytes are signed, so bytes 0x80-0xFF are negative and also fail "b < 0x20".
            // Tab, LF and CR are allowed; other bytes below 0x20 and DEL are not.
            if (((b < 0x20) && (b != CONTROL_TAB) && (b != CONTROL_LF) && (b != CONTROL_CR)) || (b == CONTROL_DEL)) {
                // A byte listed in exceptions does not end the scan.
                if (exceptions == null || exceptions.length == 0 || !ArrayUtils.contains(exceptions, b)) {
                    ascii = false;
                    break;
                }
            }
        }
        return ascii;
    }

    /**
     * Not supported; readLine() must be used with this stream
     *
     * @return
     * @throws IOException
     */
    public int read() throws IOException {
        // Counting lines, columns and bytes and detecting EOL only happen in readLine(), so raw
        // reads are refused.
        throw new IOException("The readLine() method must be used with this input stream.");
    }

    /**
     * Not supported; readLine() must be used with this stream
     *
     * @param cbuf
     * @param off
     * @param len
     * @return
     * @throws IOException
     */
    @SuppressWarnings("SameReturnValue")
    public int read(byte[] cbuf, int off, int len) throws IOException {
        throw new IOException("The readLine() method must be used with this input stream.");
    }

    /**
     * Read a line of text.  A line is considered to be terminated by any one
     * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a linefeed.
     *
     * @param ignoreLF If true, the next '\n' will be skipped
     * @return A String containing the contents of the line, not including any
     * line-termination characters, or null if the end of the
     * stream has been reached
     * @throws IOException If an I/O error occurs
     * @see java.io.LineNumberReader
     */
    public String readLine(boolean ignoreLF) throws IOException {
        // The bytes of a line that spans several fills are kept and decoded together, so a
        // character whose bytes are split between two fills is decoded whole.
        ByteArrayOutputStream buf = null;
        synchronized (this) {
            ensureOpen();
            // Merges the caller's request with an LF still pending after a CR that ended the
            // previous line.
            boolean omitLF = ignoreLF || _skipLF;

            // local variable to keep track of the column (col)
            int col = 1;
            for (; ; ) {

                if (_nextChar >= _nChars)
                    fill();
                if (_nextChar >= _nChars) { /* EOF */
                    // A last line without a terminator is still returned and counted. With nothing
                    // left, null is returned.
                    if (buf != null && buf.size() > 0) {
                        // col is 1 plus the number of bytes of the line.
                        _bytes += col - 1;
                        _numLine++;
                        return buf.toString(_encoding);
                    } else
                        return null;
                }
                boolean eol = false;
                byte c = 0;
                int i;

                /* Skip a leftover '\n', if necessary */
                if (omitLF && (_cb[_nextChar] == CONTROL_LF))
                    _nextChar++;
                // The pending LF can only be the first byte this call sees.
                _skipLF = false;
                omitLF = false;

                charLoop:
                for (i = _nextChar; i < _nChars; i++) {
                    c = _cb[i];

                    // check for first non US-ASCII value
                    if (_detectNonAscii && (_firstNonAsciiCharacterLine == -1) && !isPureAscii(new byte[]{c}, _nonAsciiExceptions)) {
                        // _numLine counts completed lines, so the current line is _numLine + 1.
                        // col is 1-based, and only the first occurrence is kept.
                        _firstNonAsciiCharacterLine = _numLine + 1;
                        _firstNonAsciiCharacterCol = col;
                    }

                    // CR or LF ends the line; the terminator is not part of the returned text.
                    if ((c == CONTROL_LF) || (c == CONTROL_CR)) {
                        eol = true;
                        break charLoop;
                    }

                    // Tab is allowed. Negative (high) bytes also set this flag.
                    if (((c < 0x20) && (c != CONTROL_TAB)) || (c == CONTROL_DEL))
                        _containsControlChars = true;

                    // incrementing column for that line
                    col++;
                }

                int startChar = _nextChar;
                _nextChar = i;

                if (eol) {
                    String line;
                    if (buf == null)
                        line = new String(_cb, startChar, i - startChar, _encoding);
                    else {
                        buf.write(_cb, startChar, i - startChar);
                        line = buf.toString(_encoding);
                    }
                    // Step past the CR or LF.
                    _nextChar++;
                    // After a CR, the next readLine() drops a leading LF, so CRLF counts as one
                    // terminator.
                    _skipLF = c == CONTROL_CR;
                    if (_detectEol) {
                        String newEolType;
                        if (c == CONTROL_LF)
                            newEolType = EOL_LF;
                        else {
                            if (_nextChar < _nChars && _cb[_nextChar] == CONTROL_LF) {
                                newEolType = EOL_CRLF;
                                // Counts the LF in the byte total even though the next call
                                // consumes it.
                                col++;
                            } else {
                                if (_nextChar == _nChars) {
                                    // peek at the next byte through the buffer so it isn't lost
                                    int nextByte;
                                    // The CR was the last buffered byte. mark(1) keeps the peek
                                    // from consuming it: fill() loads the next chunk and reset()
                                    // rewinds to it.
                                    mark(1);
                                    fill();
                                    nextByte = _nextChar < _nChars ? _cb[_nextChar] : -1;
                                    reset();
                                    if (nextByte == CONTROL_LF) {
                                        newEolType = EOL_CRLF;
                                        col++;
                                    } else
                                        newEolType = EOL_CR;
                                } else
                                    newEolType = EOL_CR;
                            }
                        }

                        // The first terminator sets the type. Any later, different one turns it to
                        // MIXED, which then stays.
                        if (_eolType.equals(EOL_UNK))
                            _eolType = newEolType;
                        else if (!_eolType.equals(EOL_MIXED) && !_eolType.equals(newEolType)) {
                            _eolType = EOL_MIXED;
                        }
                    }

                    // col equals the content length plus 1 for the terminator, plus 1 more for
                    // CRLF. For example, "AB\r\n" adds 4.
                    _bytes += col;
                    _numLine++;
                    return line;
                }

                // No terminator in this buffer: keep the partial text and refill.
                if (buf == null)
                    buf = new ByteArrayOutputStream(_DEFAULT_EXPECTED_LINE_LENGTH);
                buf.write(_cb, startChar, i - startChar);
            }
        }
    }

    /**
     * Read a line of text.  A line is considered to be terminated by any one
     * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a linefeed.
     *
     * @return A String containing the contents of the line, not including any
     * line-termination characters, or null if the end of the
     * stream has been reached
     * @throws IOException If an I/O error occurs
     * @see java.io.LineNumberReader
     */
    public String readLine() throws IOException {
        return readLine(false);
    }

    /**
     * Skip characters.
     *
     * @throws IOException If an I/O error occurs
     */
    @SuppressWarnings("JavadocReference")
    public long skip(long n) throws IOException {
        if (n < 0L) {
            throw new IllegalArgumentException("skip value is negative");
        }
        synchronized (this) {
            ensureOpen();
            long r = n;
            while (r > 0L) {
                if (_nextChar >= _nChars) {
                    fill();
                }
                if (_nextChar >= _nChars) {
                    break;
                }
                // A pending LF dropped here does not count toward n. skip() does not update the
                // line or byte counters.
                if (_skipLF) {
                    _skipLF = false;
                    if (_cb[_nextChar] == CONTROL_LF) {
                        _nextChar++;
                    }
                }
                long d = _nChars - _nextChar;
                if (r <= d) {
                    _nextChar += r;
                    r = 0L;
                    break;
                } else {
                    r -= d;
                    _nextChar = _nChars;
                }
            }
            return n - r;
        }
    }

    /**
     * Tell whether this stream is ready to be read.
     *
     * @throws IOException If an I/O error occurs
     */
    public boolean ready() throws IOException {
        synchronized (this) {
            ensureOpen();

            /*
             * If newline needs to be skipped and the next char to be read
             * is a newline character, then just skip it right away.
             */
            if (_skipLF) {
                if (_nextChar >= _nChars) {
                    fill();
                }
                if (_nextChar < _nChars) {
                    if (_cb[_nextChar] == CONTROL_LF)
                        _nextChar++;
                    _skipLF = false;
                }
            }
            // True only if bytes are already buffered after at most one fill.
            return _nextChar < _nChars;
        }
    }

    /**
     * Tell whether this stream supports the mark() operation, which it does.
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * Mark the present position in the stream.  Subsequent calls to reset()
     * will attempt to reposition the stream to this point.
     *
     * @throws IOException If an I/O error occurs
     */
    @SuppressWarnings("JavadocReference")
    public void mark(int readAheadLimit) throws IOException {
        if (readAheadLimit < 0) {
            throw new IllegalArgumentException("Read-ahead limit < 0");
        }
        synchronized (this) {
            ensureOpen();
            _readAheadLimit = readAheadLimit;
            // The mark is a buffer index. It stays valid across refills until _readAheadLimit
            // bytes have been read past it.
            _markedChar = _nextChar;
            _markedSkipLF = _skipLF;
        }
    }

    /**
     * Reset the stream to the most recent mark.
     *
     * @throws IOException If an I/O error occurs
     */
    public void reset() throws IOException {
        synchronized (this) {
            ensureOpen();
            if (_markedChar < 0)
                throw new IOException((_markedChar == _INVALIDATED) ? "Mark invalid" : "Stream not marked");
            _nextChar = _markedChar;
            _skipLF = _markedSkipLF;
        }
    }

    public void close() throws IOException {
        synchronized (this) {
            // Closing twice is a no-op. After close, every method that calls ensureOpen() throws.
            if (_in == null)
                return;
            _in.close();
            _in = null;
            _cb = null;
            _detector.dataEnd();
            _detector = null;
        }
    }

    /**
     * Get the current line number
     *
     * @return
     */
    @SuppressWarnings("JavadocReference")
    public int getLineNumber() {
        return _numLine;
    }

    /**
     * Get the detected encoding (US-ASCII by default, Cp1252 for Windows-1252)
     *
     * @return
     */
    public String getEncoding() {
        return _encoding;
    }

    /**
     * Returns the first line number where a non US-ASCII character was found, -1 if none
     *
     * @return
     */
    public int getFirstNonAsciiCharacterLine() {
        return _firstNonAsciiCharacterLine;
    }

    /**
     * Returns the first col number (on the first line number where a non US-ASCII character was found), -1 if none
     *
     * @return
     */
    public int getFirstNonAsciiCharacterCol() {
        return _firstNonAsciiCharacterCol;
    }

    /**
     * Get the end-of-line type
     *
     * @return
     */
    public String getEndOfLineType() {
        return _eolType;
    }

    /**
     * Returns true if the encoding is US-ASCII and control characters were encountered
     */
    public boolean hasNonPrintableCharacters() {
        synchronized (this) {
            // Control characters only count when no other encoding was detected.
            return _encoding.equals(ENCODING_ASCII) && _containsControlChars;
        }
    }

    /**
     * Whether the stream should detect the encoding as it reads (default to true)
     *
     * @param detectEncoding
     */
    public void setDetectEncoding(boolean detectEncoding) {
        synchronized (this) {
            _detectEncoding = detectEncoding;
        }
    }

    /**
     * Whether the stream should detect the end-of-line type as it reads (default to true)
     *
     * @param detectEol
     */
    public void setDetectEol(boolean detectEol) {
        synchronized (this) {
            _detectEol = detectEol;
        }
    }

    /**
     * Whether the stream should detect non US-ASCII values as it reads (default to false)
     *
     * @param detectNonAscii
     */
    public void setDetectNonAscii(boolean detectNonAscii) {
        synchronized (this) {
            _detectNonAscii = detectNonAscii;
        }
    }

    /**
     * Bytes that should not be reported as non US-ASCII characters.
     *
     * @param exceptions
     */
    public void setNonAsciiExceptions(byte[] exceptions) {
        synchronized (this) {
            _nonAsciiExceptions = exceptions;
        }
    }
}

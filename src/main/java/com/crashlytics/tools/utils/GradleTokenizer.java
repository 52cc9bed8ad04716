/*
 * Splits script text into tokens for GradleParser, keeping one token read ahead: cacheNext
 * computes the next token, peek returns it, and next hands it out and moves the reported position
 * to its end. A token is a run of non-space characters or one of the special tokens, such as
 * braces, dot, equals, comment markers and quotes, with the whitespace before it attached, so
 * summed token lengths give character offsets. extractString reads a whole quoted literal
 * character by character and then resets the tokenizer to just past it.
 */
package com.crashlytics.tools.utils;

import com.crashlytics.reloc.com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class GradleTokenizer {
  private final String _data;

  public static enum QuoteType {
    SINGLE_QUOTES("'"),
    DOUBLE_QUOTES("\""),
    TRIPLE_QUOTES("\"\"\"");

    private String _quoteString;

    private QuoteType(String quoteString) {
      _quoteString = quoteString;
    }

    public boolean matches(String possibleQuoteString) {
      return _quoteString.equals(possibleQuoteString);
    }
  };

  /**
   * Read-ahead state: where the cached token ends, and how many characters of a special token are
   * still to be taken into it.
   */
  private int _cachedCurrentPosition = 0;
  private int _cachedNumToIncludeInNextToken = 0;

  private int _currentNumToIncludeInNextToken = 0;


  private String _cachedNext = null;

  /**
   * End offset of the token last returned by next; 0 after reset.
   */
  private int _currentPosition = 0;

  public GradleTokenizer(String data) {
    _data = data;
    reset();
  }

  public static GradleTokenizer create(final File buildFile) throws IOException {
    return new GradleTokenizer(FileUtils.fileToString(buildFile));
  }

  public int getPosition() {
    return _currentPosition;
  }

  public String getContents() {
    return _data;
  }

  public void reset() {
    setPosition(0);
  }

  /**
   * Clears any partly read special token and reads ahead from the new offset, so peek is valid at
   * once.
   */
  public void setPosition(int newPosition) {
    _cachedCurrentPosition = newPosition;
    _cachedNumToIncludeInNextToken = 0;
    _currentPosition = newPosition;
    _currentNumToIncludeInNextToken = 0;
    cacheNext();
  }

  /**
   * The triple quote comes before the single double quote so that it is matched whole.
   */
  private final static String[] SPECIAL_TOKENS = new String[] { "[", "]", "{", "}", "//", "/*", "*/", ".", "=", "\"\"\"", "\"", "'" };

  public String peek() {
    return _cachedNext;
  }

  public String next() {
    String previousVal = _cachedNext;
    _currentPosition = _cachedCurrentPosition;
    _currentNumToIncludeInNextToken = _cachedNumToIncludeInNextToken;

    cacheNext();

    return previousVal;
  }

  public void cacheNext() {
    int startPosition = _cachedCurrentPosition;
    boolean hasReadContent = false;
    parseLoop: while (true) {
      // Characters of a special token are counted off, not rescanned; when the count reaches zero
      // the loop falls to the break and the token ends.
      if (_cachedNumToIncludeInNextToken > 0) {
        --_cachedNumToIncludeInNextToken;
        _cachedCurrentPosition++;
        if (_cachedNumToIncludeInNextToken != 0) {
          continue;//stops from reinterpreting tokens eg. /**/ would reinterpret /* as starting
        }
      } else if (_data.length() > _cachedCurrentPosition) {
        char c = _data.charAt(_cachedCurrentPosition);
        if (!Character.isWhitespace(c)) {
          for (final String specialToken : SPECIAL_TOKENS) {
            final int tokenLen = specialToken.length();
            // The same as position plus length not exceeding the data length, so the substring
            // stays in bounds.
            if (_data.length() + 1 > _cachedCurrentPosition + tokenLen) {
              final String stringAtPos = _data.substring(_cachedCurrentPosition, _cachedCurrentPosition + tokenLen);
              if (stringAtPos.equals(specialToken)) {
                _cachedNumToIncludeInNextToken = tokenLen;
                // A special token after ordinary characters ends the current token, and its count
                // stays set so the next call starts with it.
                if (hasReadContent) {
                  break parseLoop;
                } else {
                  continue parseLoop;
                }
              }
            }
          }

          hasReadContent = true;
          _cachedCurrentPosition++;
          continue;
        } else if (!hasReadContent) {
          _cachedCurrentPosition++;
          continue;
        }
      }
      break;
    }
    // Nothing read means end of data, and peek then returns null.
    if (_cachedCurrentPosition - startPosition == 0) {
      _cachedNext = null;
    } else {
      _cachedNext = _data.substring(startPosition, _cachedCurrentPosition);
    }
  }

  /**
   * Reads in a String literal from the current position. Returns null
   * unless the next token is an opening quote. Also skips forward to the
   * end of the string
   */
  public String extractString() {
    String next = Strings.nullToEmpty(next()).trim();

    QuoteType stringType = null;
    if (QuoteType.DOUBLE_QUOTES.matches(next)) {
      stringType = QuoteType.DOUBLE_QUOTES;
    } else if (QuoteType.SINGLE_QUOTES.matches(next)) {
      stringType = QuoteType.SINGLE_QUOTES;
    } else if (QuoteType.TRIPLE_QUOTES.matches(next)) {
      stringType = QuoteType.TRIPLE_QUOTES;
    } else {
      return null;
    }

    // The opening quote was just returned, so the position is right after it.
    int initialPosition = _currentPosition;
    int currentPosition = _currentPosition;

    boolean escaping = false;
    int charactersOfStringEndingRead = 0;
    while (currentPosition < _data.length()) {
      char currentChar = _data.charAt(currentPosition);
      ++currentPosition;
      if (escaping) {
        escaping = false;
        continue;
      }

      if (currentChar == '\'' && QuoteType.SINGLE_QUOTES.equals(stringType)) {
        ++charactersOfStringEndingRead;
        break;
      } else if (currentChar == '"' && QuoteType.DOUBLE_QUOTES.equals(stringType)) {
        ++charactersOfStringEndingRead;
        break;
      } else if (currentChar == '"' && QuoteType.TRIPLE_QUOTES.equals(stringType)) {
        // A triple-quoted string ends at three quote characters in a row, and any other character
        // resets the count.
        if (++charactersOfStringEndingRead == 3) {
          break;
        }
      } else if (currentChar == '\\') {
        charactersOfStringEndingRead = 0;
        escaping = true;
        continue;
      } else {
        charactersOfStringEndingRead = 0;
      }
    }

    // Drops the closing quote characters: for 'abc' at offset 0 the scan stops at 5 and returns
    // characters 1 to 4, abc.
    int stringEnding = currentPosition - charactersOfStringEndingRead;
    setPosition(currentPosition);
    return _data.substring(initialPosition, stringEnding);
  }

  /**
   * Collects the tokens from the current position to the end of the data; a new tokenizer starts
   * at offset 0.
   */
  public String[] tokenize() {
    List<String> tokens = new LinkedList<String>();
    for (String next = next(); next != null; next = next()) {
      tokens.add(next);
    }
    return tokens.toArray(new String[tokens.size()]);
  }
}

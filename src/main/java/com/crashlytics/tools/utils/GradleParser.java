/*
 * Searches the text of a Gradle build script by walking the tokens of one shared GradleTokenizer,
 * and every public search rewinds that tokenizer before it starts. A closure path such as android
 * then defaultConfig is matched by findClosureInScope, which skips non-matching brace blocks whole
 * through passThroughCodeBlock, and by findNestedClosuresInScope, which tries the next sibling
 * closure when a deeper name is missing. The start and end offsets of the matched block give its
 * bounds and its text. A property path, written either as nested closures or as dotted names, is
 * matched by findPropertyInScope, which leaves the cursor just past the last name so a string or
 * bracketed string list can be read from there.
 */
package com.crashlytics.tools.utils;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.EvictingQueue;
import com.crashlytics.tools.android.onboard.PluginDescriptor;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GradleParser {
  /**
   * Shared cursor over the script; each search leaves it where it stopped, and the value readers
   * depend on the position findProperty leaves behind.
   */
  private GradleTokenizer _tokenizer;

  public GradleParser(GradleTokenizer tokenizer) {
    _tokenizer = tokenizer;
  }

  /**
   * Ingests all items returning total length of code ingested at this level,
   * or -1 if the end of the data is reached first.
   */
  private int passThroughCodeBlock(int currentPosition, boolean exitAfterCurlyClose) {
    // Expects the opening brace to be consumed already; adds each token's length, leading
    // whitespace included, to currentPosition and recurses at inner braces until the matching
    // closing brace.
    String next = _tokenizer.next();
    while (null != next) {
      int nextLength = next.length();
      String trimmedNext = next.trim();
      if (trimmedNext.equals("{")) {
        // Nested blocks always count their own closing brace, so only the outermost call decides
        // whether its brace is included.
        int positionPassedThrough = passThroughCodeBlock(currentPosition + nextLength, true);
        if (positionPassedThrough == -1) {
          return -1;
        }
        currentPosition = positionPassedThrough;
      } else if (trimmedNext.equals("}")) {
        if (exitAfterCurlyClose) {
          return currentPosition + nextLength;
        }
        // Offset before the closing brace token and the whitespace attached to its front.
        return currentPosition;
      } else {
        currentPosition += nextLength;
      }
      next = _tokenizer.next();
    }

    return -1;
  }

  /**
   * Looks for the tokens as one consecutive run, comparing trimmed text so spacing between them
   * does not matter; the result is the offset just past the last matched token, and an empty token
   * list is found at offset 0.
   */
  public TokenSearchResult findTokenSet(String... tokens) {
    _tokenizer.reset();
    boolean found = false;
    int currentPosition = _tokenizer.getPosition();
    String currentToken = _tokenizer.next();
    List<String> foundTokens = new LinkedList<String>();
    while (true) {
      if (foundTokens.size() == tokens.length) {
        found = true;
        break;
      } else if (currentToken == null) {
        break;
      }
      if (tokens[foundTokens.size()].trim().equals(currentToken.trim())) {
        foundTokens.add(currentToken);
        currentPosition += currentToken.length();
      } else {
        foundTokens = new LinkedList<String>();
        // A mismatch drops the partial match, and counting restarts from the end of the mismatched
        // token.
        currentPosition = _tokenizer.getPosition();
      }
      currentToken = _tokenizer.next();
    }
    if (found) {
      return TokenSearchResult.found(currentPosition, foundTokens);
    }

    return TokenSearchResult.eof();
  }

  /**
   * Splits a snippet with a fresh tokenizer, then searches this parser's script for that run of
   * tokens.
   */
  public TokenSearchResult tokenizeAndFind(String string) {
    return findTokenSet(new GradleTokenizer(string).tokenize());
  }

  /**
   * Outcome of a search plus a character offset in the script whose meaning depends on the search
   * that made it; REACHED_EOF carries -1.
   */
  public static class SearchResult {
    public static enum Result {
      FOUND,
      /**
       * The enclosing closure closed before a match; findNestedClosuresInScope treats only this
       * outcome as a reason to try the next sibling closure.
       */
      NOT_FOUND_IN_REGION,
      REACHED_EOF;
    };

    private Result _searchResult;
    private int _position;

    private SearchResult(Result searchResult, int position) {
      _searchResult = searchResult;
      _position = position;
    }

    public static SearchResult eof() {
      return new SearchResult(Result.REACHED_EOF, -1);
    }

    public static SearchResult notFound(int lastOffsetOfSearch) {
      // Negative offsets are rejected because -1 marks end of data.
      if (lastOffsetOfSearch < 0) {
        throw new IllegalArgumentException("Last position of search was out of bounds, search expected non-negative search region");
      }
      return new SearchResult(Result.NOT_FOUND_IN_REGION, lastOffsetOfSearch);
    }

    public static SearchResult found(int lastIndexOfResult) {
      return new SearchResult(Result.FOUND, lastIndexOfResult);
    }

    public boolean wasFound() {
      return Result.FOUND == _searchResult;
    }

    public Result getResult() {
      return _searchResult;
    }

    public int getPosition() {
      return _position;
    }

    @Override
    public String toString() {
      return "Search Result: " + _searchResult + " (" + _position + ")";
    }
  }

  /**
   * FOUND carries the absolute offset just after the innermost opening brace of the path.
   */
  public SearchResult findNestedClosures(String... searchItems) throws IOException {
    _tokenizer.reset();
    return findNestedClosuresInScope(Arrays.asList(searchItems));
  }

  /**
   * For the script "a {\n  x = 1\n}" and path a, the start is 3 and this returns 11, the offset
   * before the newline and closing brace.
   */
  public SearchResult findNestedClosuresEnding(String... searchItems) throws IOException {
    _tokenizer.reset();
    SearchResult result = findNestedClosuresInScope(Arrays.asList(searchItems));
    if (result.wasFound()) {
        // The start offset is absolute, so the end is too; false keeps the closing brace out of
        // the block.
        int endOfBlock = passThroughCodeBlock(result.getPosition(), false);
        return endOfBlock == -1 ? SearchResult.eof() : SearchResult.found(endOfBlock);
    }
    return result;
  }

  /**
   * Adds the matched tokens, untrimmed, as an unmodifiable view; eof and notFound carry an empty
   * list.
   */
  public static class TokenSearchResult extends SearchResult {
    private final List<String> _tokensFound;

    private TokenSearchResult(Result searchResult, int position, List<String> tokens) {
      super(searchResult, position);
      _tokensFound = Collections.unmodifiableList(tokens);
    }

    public static TokenSearchResult eof() {
      return new TokenSearchResult(Result.REACHED_EOF, -1, Collections.<String>emptyList());
    }

    public static TokenSearchResult notFound(int lastOffsetOfSearch) {
      if (lastOffsetOfSearch < 0) {
        throw new IllegalArgumentException("Last position of search was out of bounds, search expected non-negative search region");
      }
      return new TokenSearchResult(Result.NOT_FOUND_IN_REGION, lastOffsetOfSearch, Collections.<String>emptyList());
    }

    public static TokenSearchResult found(int lastIndexOfResult, List<String> tokensFound) {
      return new TokenSearchResult(Result.FOUND, lastIndexOfResult, tokensFound);
    }

    public List<String> getTokens() {
      return _tokensFound;
    }


  }

  /**
   * Finds the next closure named head at the current level, then searches the rest of the path
   * inside it; if that search reaches the closure's closing brace, the next head closure at the
   * same level is tried, and FOUND or end of data stops the loop.
   */
  private SearchResult findNestedClosuresInScope(List<String> identifiers) throws IOException {
    if (identifiers.size() == 0) {
      // The cursor is just past the innermost opening brace, so its absolute offset is the result.
      return SearchResult.found(_tokenizer.getPosition());
    }

    String head = identifiers.get(0);
    List<String> tail = identifiers.subList(1, identifiers.size());

    SearchResult currentSearch = findClosureInScope(head);
    while (currentSearch.wasFound()) {
      currentSearch = findNestedClosuresInScope(tail);
      if (SearchResult.Result.NOT_FOUND_IN_REGION != currentSearch.getResult()) {
        break;
      }
      currentSearch = findClosureInScope(head);
    }
    return currentSearch;
  }

  /**
   * A closing brace ends this level, an opening brace is checked against the one or two tokens
   * before it, and unmatched blocks are skipped; offsets here count from where the call began, not
   * from the script start.
   */
  private SearchResult findClosureInScope(String identifier) throws IOException {
    int currentPosition = 0;
    String token;
    // Holds only the last two tokens before a brace; polling empties it, so nothing carries over
    // to the next brace.
    EvictingQueue<String> seenTokens = EvictingQueue.create(2);
    while ((token = _tokenizer.next()) != null) {
      currentPosition += token.length();
      if (token.trim().equals("}")) {
        return SearchResult.notFound(currentPosition);
      } else if (!token.trim().equals("{")) {
        seenTokens.add(token);
        continue;
      }
      // With one token seen, that token serves as both entries, as in "android {" at the start of
      // a script.
      String precedingIdentifierToken = Optional.fromNullable(seenTokens.poll()).or("");
      String identifierToken = Optional.fromNullable(seenTokens.poll()).or(precedingIdentifierToken);

      // A "//" just before the name marks it commented out unless the name token begins with a
      // newline, so the tokens "//" then "\nandroid" still match.
      if (identifier.equals(identifierToken.trim()) && (!precedingIdentifierToken.trim().equals("//") || identifierToken.startsWith("\n"))) {
        return SearchResult.found(currentPosition);
      }
      // A -1 here at end of data is harmless because the next read returns null.
      currentPosition = passThroughCodeBlock(currentPosition, true);
    }
    return SearchResult.eof();
  }

  /**
   * Text between the bounds of the closure path, without its braces; absent when the path is
   * missing.
   */
  public Optional<String> getScopeContent(String... path) throws IOException {
    return getScopeBounds(path).transform(new Function<Pair<Integer, Integer>, String>() {
      public String apply(Pair<Integer, Integer> input) {
        return _tokenizer.getContents().substring(input.fst, input.snd);
      }
    });
  }

  /**
   * Runs two full searches from offset 0: the start is after the innermost opening brace, the end
   * before its closing brace token.
   */
  public Optional<Pair<Integer, Integer>> getScopeBounds(String... path) throws IOException {
    SearchResult start = findNestedClosures(path);
    if (!start.wasFound()) {
      return Optional.absent();
    }

    SearchResult end = findNestedClosuresEnding(path);
    if (!end.wasFound()) {
      return Optional.absent();
    }

    return Optional.of(Pair.pairOf(start.getPosition(), end.getPosition()));
  }

  public SearchResult findTokenInScope(final String token, String... path) throws IOException {
    // An absent scope gives the same end-of-data result as a token missing from the scope.
    return getScopeBounds(path).transform(new Function<Pair<Integer, Integer>, SearchResult>() {
      public SearchResult apply(Pair<Integer, Integer> input) {
        String content = _tokenizer.getContents().substring(input.fst, input.snd);

        // Plain substring search, not a token match; the offset where the token begins is shifted
        // by the scope start to be absolute.
        int tokenIndex = content.indexOf(token);
        return tokenIndex == -1 ? SearchResult.eof() : SearchResult.found(input.fst + tokenIndex);
      }
    }).or(SearchResult.eof());
  }

  /**
   *  @return whether the full identifier path was found in the current scope
   */
  private boolean findPropertyInScope(LinkedList<String> identifiers) {
    // An empty path matches at once, which happens when dotted names used up the rest of it.
    if(identifiers.isEmpty()) return true;

    boolean result = false;
    String token = _tokenizer.next();
    for(;token != null; token = _tokenizer.next()) {
      String trimmedToken = token.trim();
      if(isEndOfClosure(trimmedToken)) {
        // A closing brace ends the current closure, and the search in it.
        return false;
      }
      else if(isStartOfNewClosure(trimmedToken)) {
        // A block not opened by a path name is skipped whole, so names inside it cannot match this
        // level.
        passThroughCodeBlock(0, true);
        continue;
      }
      else if(isMethodInvocationOrPropertyDefinition(trimmedToken)) {
        // After a dot the rest of the chain is consumed, so in a.b.c the names b and c are not
        // compared with the path.
        passThroughNamespace(0, token);
        continue;
      }
      else if(trimmedToken.equals(identifiers.get(0))) {
        // A copy, because the names consumed by extractIdentifiersFromNamespaceDeclaration are
        // popped from it, while this level's list must stay whole for later matches.
        LinkedList<String> identifiersLeft = new LinkedList<String>(identifiers);
        identifiersLeft.pop();
        // Last name matched; the cursor is now just past it, where findProperty reads its
        // position.
        if(identifiersLeft.size() == 0) {
          result = true;
        }
        else {
          // Consumes dotted names and an opening brace, so android.defaultConfig { and android {
          // defaultConfig { both lead into the same remaining path.
          boolean namespaceDeclarationMatchesTargetNamespace = extractIdentifiersFromNamespaceDeclaration(identifiersLeft);
          if(namespaceDeclarationMatchesTargetNamespace) {
            result = findPropertyInScope(identifiersLeft);
          }
        }
        // On failure the recursion has consumed that closure's closing brace, so scanning goes on
        // at this level after it.
        if(result) return result;
      }
    }
    return result;
  }

  private boolean isMethodInvocationOrPropertyDefinition(String trimmedToken) {
    return ".".equals(trimmedToken);
  }

  private boolean isEndOfClosure(String trimmedToken) {
    return "}".equals(trimmedToken);
  }

  private boolean isStartOfNewClosure(String trimmedToken) {
    return "{".equals(trimmedToken);
  }

  /**
   * Pops one path name for each matching dot and name pair; true when the names run out or an
   * opening brace follows, which is consumed, and false otherwise.
   */
  private boolean extractIdentifiersFromNamespaceDeclaration(LinkedList<String> identifiersToExtract) {
    boolean nextTokenMatchesNextIdentifier;
    while(identifiersToExtract.size() != 0) {
      boolean nextTokenIsNamespace = _tokenizer.peek().trim().equals(".");
      if(!nextTokenIsNamespace) {
        //an opening brace starts the closure holding the remaining identifiers
        if(_tokenizer.peek().trim().equals("{")) {
          _tokenizer.next();
          return true;
        }
        return false;
      }
      _tokenizer.next();
      nextTokenMatchesNextIdentifier = _tokenizer.peek().trim().equals(identifiersToExtract.get(0));
      if(!nextTokenMatchesNextIdentifier) {
        _tokenizer.next();
        return false;
      }
      identifiersToExtract.pop();
      _tokenizer.next();
    }
    return true;
  }

  private int passThroughNamespace(int currentPosition, String lastToken) {
    String token = _tokenizer.peek();
    // Continues while the previous or the next token is a dot, e.g. after the dot in a.b.c = 1 it
    // takes b, the dot and c, and stops before the equals sign.
    while(token != null && (".".equals(lastToken.trim()) || ".".equals(token.trim()))) {
      _tokenizer.next();
      currentPosition += token.length();
      lastToken = token;
      token = _tokenizer.peek();
    }
    return currentPosition;
  }

  /**
   * Token sequences from PluginDescriptor for the two plugin ids that findAndroidPluginResult
   * checks.
   */
  public static final String[] ANDROID_PLUGIN_STRINGS = PluginDescriptor.getApplyPluginTokens("android");
  public static final String[] COM_ANDROID_APPLICATION_PLUGIN_STRINGS = PluginDescriptor.getApplyPluginTokens("com.android.application");

  public boolean isAndroidGradleProject() {
    return findAndroidPluginResult().wasFound();
  }

  /**
   * The second id is searched only when the first is absent, and its result is returned whether
   * found or not.
   */
  public SearchResult findAndroidPluginResult() {
    SearchResult applyAndroidResult = findTokenSet(ANDROID_PLUGIN_STRINGS);
    if(!applyAndroidResult.wasFound()) {
      applyAndroidResult = findTokenSet(COM_ANDROID_APPLICATION_PLUGIN_STRINGS);
    }
    return applyAndroidResult;
  }

  /**
   * Finds the position right after a property path eg. namespace { somejunk {} artifact = '13.1.5'}
   *
   */
  public SearchResult findProperty(String... propertyPath) {
    _tokenizer.reset();
    LinkedList<String> identifiers = new LinkedList<String>(Arrays.asList(propertyPath));

    // FOUND carries the offset just past the last path name and leaves the cursor there;
    // NOT_FOUND_IN_REGION carries where the walk stopped.
    if (findPropertyInScope(identifiers)) {
        return SearchResult.found(_tokenizer.getPosition());
    }
    return SearchResult.notFound(_tokenizer.getPosition());
  }

  /**
   * For names = ['a', 'b'] this gives the list a, b; null when the path is missing.
   */
  public List<String> getStringListProperty(String... propertyPath) {
    _tokenizer.reset();
    SearchResult result = findProperty(propertyPath);
    if(result.wasFound()) {
      removeAnyAssignments();
      return getList();
    }
    return null;
  }

  /**
   * The equals sign is optional, so versionName "1.0" and versionName = "1.0" both give 1.0; null
   * when the path or the opening quote is missing.
   */
  public String getStringProperty(String... propertyPath) {
    _tokenizer.reset();
    SearchResult result = findProperty(propertyPath);
    if(result.wasFound()) {
      removeAnyAssignments();
      return _tokenizer.extractString();
    }
    return null;
  }

  /**
   * Raw text search over the whole script, ignoring tokens and comments.
   */
  public boolean contains(String string) {
    return null == string ? false : _tokenizer.getContents().contains(string);
  }

  private void removeAnyAssignments() {
    String next = _tokenizer.peek().trim();
    if(next.equals("=")) {
      _tokenizer.next();
    }
  }

  /**
   * Empty unless the next token is an opening bracket; commas are skipped, the closing bracket
   * ends the list, and an element that is not a quoted string returns what was read so far.
   */
  private List<String> getList() {
    String next = _tokenizer.next();
    List<String> items = new LinkedList<String>();
    if(next.trim().equals("[")) {
      for(; next != null; next = _tokenizer.peek()) {
        String trimmedNext = next.trim();
        if(trimmedNext.equals("]")) {
          _tokenizer.next();
          return items;
        }else if(trimmedNext.equals(",")) {
          _tokenizer.next();
        }
        String nextString = _tokenizer.extractString();
        if(nextString == null) {
          return items;
        }
        items.add(nextString);
      }
    }
    return items;
  }
}

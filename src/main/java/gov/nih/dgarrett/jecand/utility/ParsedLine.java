package gov.nih.dgarrett.jecand.utility;

import java.util.StringTokenizer;

/**
 *This class represents a line parsed into a list, made up of string tokens.
 *The default delimiters of string tokens is SPACE | Tab | Newline | Ctrl-@.
 *<p>
 *Note, this does not implement Iterable.
 */
public class ParsedLine {
  /**
   * curPos also serves as the fill index while parsing and is reset to 0 afterwards.
   */
  int curPos=0;//native position into the list
  int markPos=0;//remembered start position of the current element
  String[] list;//the list containing parsed elements
  String stringRef;//the string its parsing
  String keyRef;//the string for defining the delimiter
  String cmndref;//the command string passed in
  static final String whiteSpace = " \t\n\0";//the default white space for tokenizing

  public ParsedLine() {
    this(null, null, null);
  }

  public ParsedLine(String inString) {
    this(inString, whiteSpace, null);
  }

  public ParsedLine(String inString, String key, String cmnd) {
    stringRef = inString;
    keyRef = key;
    cmndref = cmnd;
    int listSize = 0;
    list = null;
    // Null or empty input leaves list null, so size gives 0, toString gives "<Empty>" and
    // getString() gives "".
    if ( (inString == null) || (0 == inString.length()) ) {
      return;
    }
    // A null or empty delimiter set falls back to whitespace and is recorded in keyRef.
    if ( (key == null) || (0 == key.length()) ) {
      key = whiteSpace;
      keyRef = key;
    }
    StringTokenizer st = new StringTokenizer(inString, key, false);
    listSize = st.countTokens();
    list = new String[listSize]; //the already parsed elements of the line
    while (st.hasMoreTokens()) {
      list[curPos] = new String(st.nextToken());
      curPos++;
    }
    curPos = 0;
  }

  public String toString() {
    if (list == null) {
      return "<Empty>";
    }
    StringBuffer sbuff = new StringBuffer("");
    for (int i = 0; i < list.length; i++) {
      sbuff.append(i + "{" + list[i] + "} ");
      // A line break follows every fifth element except the last. Seven tokens print 0 to 4 on one
      // line and 5, 6 on the next.
      if ( ( (i + 1) % 5 == 0) && (i + 1 < list.length)) {
        sbuff.append("\n     ");
      }
    }
    sbuff.append("\n");
    return sbuff.toString();
  }

  public int size() {
    if (list == null) {
      return 0;
    }
    return list.length;
  }

  public void initListPos() { //set current position of ParsedLine to start of list.
    curPos = 0;
  }

  public void next() { //increment current position
    curPos++;
  }

  public void markStartElement() { //used to remember start position of current element
    markPos = curPos;
  }

  /**
   * Together with markStartElement, this lets a caller back up to the start of an element after a
   * failed parse attempt.
   */
  public void resetElement() { //used to move back to element's start -- so that reparsing can occur
    curPos = markPos;
  }

  public boolean hasNext() { //true if current position has more elements
    return (list != null) && (curPos < list.length);
  }

  public String getString(int id) {
    return list[id];
  }

  public String getString() {
    // Out of range positions give "" instead of throwing, unlike getString(int).
    if ( (list == null) || (curPos < 0) || (curPos >= list.length)) {
      return "";
    }
    return list[curPos];
  }

  public static boolean isDouble(String buff) {
    boolean isDouble = false;
    try {
      // A null input makes the parse throw, and the catch-all leaves the result false.
      Double.parseDouble(buff);
      isDouble = true;
    }
    catch (NumberFormatException e) {
      isDouble = false;
    }
    catch (Throwable e) {
    }
    return isDouble;
  }

  public static boolean isFloat(String buff) {
    boolean isFloat = false;
    try {
      // Values beyond float range parse to infinity without an exception, so "1e40" counts as a
      // float.
      Float.parseFloat(buff);
      isFloat = true;
    }
    catch (NumberFormatException e) {
      isFloat = false;
    }
    catch (Throwable e) {
    }
    return isFloat;
  }

  public static boolean isInteger(String buff) {
    boolean isInteger = false;
    try {
      Integer.parseInt(buff);
      isInteger = true;
    }
    catch (NumberFormatException e) {
      isInteger = false;
    }
    catch (Throwable e) {
    }
    return isInteger;
  }

  public boolean equals(int id, String st) {
    return st.equals(list[id]);
  }

  public boolean equals(String st) {
    return st.equals(list[curPos]);
  }

  public boolean endsWith(int id, String st) {
    return list[id].endsWith(st);
  }

  public boolean endsWith(String st) {
    return list[curPos].endsWith(st);
  }

  public boolean startsWith(int id, String st) {
    return list[id].startsWith(st);
  }

  public boolean startsWith(String st) {
    return list[curPos].startsWith(st);
  }

  public int length(int id) {
    return list[id].length();
  }

  public int length() {
    return list[curPos].length();
  }

  public String substring(int beginIndex) {
    // A beginIndex equal to the token length yields null here, not an empty string.
    if ( (list == null) || (curPos < 0) || (curPos >= list.length) || (beginIndex < 0 || beginIndex >= this.length())) {
      return null;
    }
    return list[curPos].substring(beginIndex);
  }

  public String substring(int id, int beginIndex, int endIndex) {
    return list[id].substring(beginIndex, endIndex);
  }

  public String substring(int begIndex, int endIndex) {
    return list[curPos].substring(begIndex, endIndex);
  }
}

package gov.nih.dgarrett.jecand.graphics.tree;

import java.lang.reflect.Array;

/**
 * A collection of methods that are used for manipulating Tokens within Strings.
 *
 *
 *
*/
public class Tokens {

  /**
   * Replace all the tokens in the text with the appropriate values.
   *
   * @param text contain Tokens
   * @param tokenMap Map Tokens to Property names
   * @param propertyMap Source of Token Values
   * @return The original text with the Tokens replaced with the appropriate
   * values.  If there are no tokens then the original text is returned unchanged.
   */

  public static String replaceVariablesInText(String text, NamedNode tokenMap, NamedNode propertyMap) {
    if(null == text || null == tokenMap || null == propertyMap)
        return null;

    int tokenStart = text.indexOf("${");
    if(-1 == tokenStart)
        return text;

    int textStart = 0;
    int tokenEnd = -1;
    StringBuilder buff = new StringBuilder(text.length());

    while (-1 != tokenStart) {
      buff.append(text.substring(textStart, tokenStart));

      tokenEnd = findMatchedEnd(text, tokenStart);
      if(-1 == tokenEnd)
          throw new MissingTokenEndException("tokenStart at: " + tokenStart + "\nIn String:\n" + text );

      //string between parenthesis is the tokenName.
      String substr = text.substring(tokenStart + 2, tokenEnd);

      //allows for Tokens to be specified in the TokenName, FE: ${Peak-Pick.fileName} abc ${${Model}.lps}
      String tokenName =  replaceVariablesInText(substr, tokenMap, propertyMap );

      if(hasTokenValue(tokenName, tokenMap, propertyMap) ) {
        String tokenValue = findTokenValue(tokenName, tokenMap, propertyMap);
        if(null != tokenValue) {

          //the Token Value may itself contain Tokens; replace them too.
          String replacedTokenValue = replaceVariablesInText(tokenValue,tokenMap, propertyMap);

          buff.append(replacedTokenValue);
        }

      } else {
        buff.append("${" +  tokenName + "}");
      }

      textStart = tokenEnd + 1;
      tokenStart = text.indexOf("${",textStart );
    }

    //is there text AFTER the last Token?
    if(textStart < text.length()) {
      buff.append(text.substring(textStart,text.length())  );
    }

    return buff.toString();
  }  //end replaceVariablesInText(String text)



  /** Locate the matching end brace, '}'.
   *@param text used to find the matching end token.
   *@param tokenStart index into text to begin searching for Token, locates first occurrence of "${" && "}"
   *
   *@return the index (in text) of the terminating '}'
   *@return -1 if no end token could be found.
   */
  public static int findMatchedEnd(String text, int tokenStart) {
      if(null == text || tokenStart >= text.length() || tokenStart < 0) {
          return -1;
      }
      int tokenEnd = -1;
      int nestedTokens = 0;
      int sz = text.length();
      int indx = tokenStart+2;

      while(-1 == tokenEnd && indx < sz) {
          if(text.startsWith("${", indx)) {
              nestedTokens++;
              indx += 2;
              continue;
          } else if(text.charAt(indx) == '}') {
              if(0 == nestedTokens)
                  tokenEnd = indx;
              else
                  nestedTokens--;
          }
          indx++;
      }
      return tokenEnd;
  }



  /**
   * Determine if this Token Value exists.
   *
   * @param tokenName
   * @param tokenMap Map Tokens to Property names
   * @param propertyMap Source of Token Values
   * @return true if this is a valid token
   */
  public static boolean hasTokenValue(String tokenName, NamedNode tokenMap, NamedNode propertyMap) {
    if(null == tokenName || null == tokenMap || null == propertyMap)
         return false;

     NamedNode varNode = tokenMap.getChildWithName(tokenName);
     if(null == varNode)
         return false;

     String propName = (String)varNode.getProperty("propertyName");
     if(null == propName)
        return false;

    return propertyMap.hasProperty(propName);

  }


  /**
   * Given a TokenName, use the Map to find the Token's Value.
   *
   * @param tokenName
   * @param tokenMap Map Tokens to Property names
   * @param propertyMap Source of Token Values
   * @return Token Value, null if no match.
   */
  public static String findTokenValue(String tokenName, NamedNode tokenMap, NamedNode propertyMap) {
     if(null == tokenName || null == tokenMap || null == propertyMap)
          return null;

      NamedNode varNode = tokenMap.getChildWithName(tokenName);
      if(null == varNode)
          return null;

      String propName = (String)varNode.getProperty("propertyName");
      if(null == propName)
         return null;

      Object propValue = null;
      Class propClass = (Class)varNode.getProperty("propertyClass");
      if(null != propClass && propClass == NamedNode.class) {

          propValue = null;    //clear anything that might be hanging around.

          //NamedNode
          String childPropName = (String)varNode.getProperty("childPropName");

          NamedNode propNode = propertyMap.getChildWithName(propName);
          if(null != childPropName && null != propNode) {
              propValue = propNode.getProperty(childPropName);
          }
          if(null == propValue && null != propNode) {
              //look for a named child node (FE:  ProjectView)
              NamedNode childNode = propNode.getChildWithName(childPropName);
              if(null != childNode)
                  propValue = childNode.getUserObject();
          }
          if(null == propValue)
              return null;

      } else {
          propValue = propertyMap.getProperty(propName);
          if(null == propValue)
              return null;

          if(null == propClass)
              return propValue.toString();

          if(propClass.isArray() ) {
              Object[] propValues = propertyMap.getProperties(propName);
              int indx = (Integer)varNode.getProperty("arrayIndx");
              propValue = Array.get(propValues, indx);
          }
      }

      return propValue.toString();
  }


}

/*
 * Splits a name into tokens, each a maximal run of characters from one class, and reports each
 * token's PN type. hasMoreElements with nextElement or nextType reads them from left to right.
 */
package Sav.Processor;

import java.util.NoSuchElementException;

class NameTokenizer
{ String name;
  int tokenEnd,nameEnd,tokenType=-1,tokenBegin;
  int nameType;
  NameTokenizer(String name,int nameType) {this.name=name;this.nameType=nameType;nameEnd=name.length();}
  boolean hasMoreElements() {return tokenEnd<nameEnd;}
  Object nextElement() {nextType();return(name.substring(tokenBegin,tokenEnd));}
  int nextType() {
   if(tokenEnd==nameEnd) throw new NoSuchElementException("\nPosition "+tokenEnd+" in  "+name);
   tokenType=-1;
   tokenBegin=tokenEnd;
   int i, k=name.charAt(tokenEnd++);
   // Only the very first character can form a one-character STRING or SPECIFIC token, and only
   // when nameType asks for it.
   if(tokenEnd==1) {
    if(k=='"' && nameType==PN.STRING) {tokenType=PN.STRING; return tokenType;}
    if(k=='$' && nameType==PN.SPECIFIC) {tokenType=PN.SPECIFIC; return tokenType;}
   }
   // For example "abcDEF12" yields "abc" as NATURAL, "DEF" as CAPITAL and "12" as ARITHMETICAL;
   // '_' counts as capital and a space as arithmetical.
   if(k>='`' && k<='\u007f') {
    tokenType=PN.NATURAL;
    while(tokenEnd<nameEnd) {k=name.charAt(tokenEnd); if(k<'`' || k>'\u007f')break;else ++tokenEnd;}
   } else if(k>='@' && k<='_') {
    tokenType=PN.CAPITAL;
    while(tokenEnd<nameEnd) {k=name.charAt(tokenEnd); if(k<'@' || k>'_')break;else ++tokenEnd;}
   } else if(k>=' ' && k<='?') {
    tokenType=PN.ARITHMETICAL;
    while(tokenEnd<nameEnd) {k=name.charAt(tokenEnd); if(k<' ' || k>'?')break;else ++tokenEnd;}
   } else if(k>='а' && k<='я') {
    tokenType=PN.RUSSIAN_N;
    while(tokenEnd<nameEnd) {k=name.charAt(tokenEnd); if(k<'а' || k>'я')break;else ++tokenEnd;}
   } else if(k>='А' && k<='Я') {
    tokenType=PN.RUSSIAN_C;
    while(tokenEnd<nameEnd) {k=name.charAt(tokenEnd); if(k<'А' || k>'Я')break;else ++tokenEnd;}
   } else {
     // remaining characters are grouped by the width of their code point
     if((k & 0xFFE0)==0) tokenType=PN.ARBITRARY1;
     else if((k & 0xFFFFFC00)==0) tokenType=PN.ARBITRARY2;
     else if((k & 0xFFFF8000)==0) tokenType=PN.ARBITRARY3;
     else tokenType=PN.ARBITRARY4;
    for(;tokenEnd<nameEnd;){ i=name.charAt(tokenEnd); if((i>=' ' && i<='\u007f') || (i>='А' && i<='я'))break;
      k=(i & 0xFFE0)==0?PN.ARBITRARY1:
        (i & 0xFFFFFC00)==0?PN.ARBITRARY2:
        (i & 0xFFFF8000)==0?PN.ARBITRARY3:PN.ARBITRARY4;
      if(k!=tokenType) break;
      ++tokenEnd;}
   }
   return tokenType;
  }
  public String toString() {
   // Before any token is read this is the whole name; afterwards it is the part not yet consumed.
   if(tokenEnd==0 && nameEnd==name.length()) return name;
   return name.substring(tokenEnd,nameEnd);
  }
}

package xml.translation;

import app.strings.StringTable;
import com.braberex.desktop.common.gui.AppContext;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Renames identifiers in a source text using two name tables read from XML
 * resources: one selected by the base source given to the constructor and one
 * selected by the target given to translateWith.
 */
public class IdentifierRenamer extends DefaultHandler {
    private String sourceXml, sourceLanguage, targetLanguage;
    private AppContext appContext;
    private StringBuffer textBuffer = new StringBuffer();
    private String currentName, currentText;
    private Hashtable firstMap, secondMap;
    private HashSet ambiguous, localNames;
    private int maxSuffix;
    char[] chars;
    char current;
    /**
     * Scanner state: pos is always one past the index of current.
     */
    int pos, len;
    private boolean secondPass; // is this the second parsing pass?
    private boolean sawElement; // set on every element event

    /**
     * The second argument selects the base name table; the appContext supplies
     * the name table resources.
     */
    public IdentifierRenamer(String sourceXml, String sourceLanguage, AppContext appContext) {
        this.appContext = appContext;
        this.sourceLanguage = sourceLanguage;
        this.sourceXml = sourceXml;
        secondPass = false;
    }

    public final String translateWith(final String targetLanguage) throws IOException, ParserConfigurationException, SAXException {
        this.targetLanguage = targetLanguage;
        prepare(targetLanguage);

        // replaceAll treats the table strings as regular expressions. The language names go into
        // patterns and replacements unquoted.
        String translated = translate(sourceXml).replaceAll(StringTable.getString(3341), StringTable.getString(3351) + targetLanguage + StringTable.getString(2678)).replaceAll(StringTable.getString(3367), StringTable.getString(3351) + targetLanguage
            + StringTable.getString(2678)).replaceAll(StringTable.getString(3351) + sourceLanguage + StringTable.getString(3387), StringTable.getString(3351) + targetLanguage + StringTable.getString(3387)).replaceAll(StringTable.getString(3404) + sourceLanguage + StringTable.getString(2678),
            StringTable.getString(3351) + targetLanguage + StringTable.getString(3387));
        // Clears the tables after each run. Calling reset before any translateWith throws
        // NullPointerException, because prepare is what creates the tables.
        reset();
        return translated;
    }

    public final void reset() {
        ambiguous.clear();
        secondMap.clear();
        firstMap.clear();
    }

    private void prepare(String targetLanguage) throws IOException, ParserConfigurationException, SAXException {
        firstMap = new Hashtable();
        secondMap = new Hashtable();
        ambiguous = new HashSet();
        localNames = new HashSet();
        secondPass = false;
        // A language equal to the 1291 string loads no table. renameFor skips the lookup for the
        // same value, so the empty table is never consulted.
        if (!sourceLanguage.equals(StringTable.getString(1291))) {
            parseInto(sourceLanguage, true);
        }
        // Must be switched between the two parses, because endElement reads it to pick the table
        // for each entry.
        secondPass = true;
        if (!targetLanguage.equals(StringTable.getString(1291))) {
            parseInto(targetLanguage, false);
        }
    }

    private void parseInto(String language, boolean first) throws IOException, ParserConfigurationException, SAXException {
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        String sourceName = StringTable.getString(3440) + StringTable.getString(2059) + language + StringTable.getString(2059) + StringTable.getString(3451);

        if (first) {
            sourceName += StringTable.getString(3460);
        }

        sourceName += StringTable.getString(3200) + language + StringTable.getString(3465);
        parser.parse(appContext.getResourceStream(sourceName), this);
    }

    /**
     * This SAX parsing event occurs on the start of an element.
     * 
     * @param uri
     *            The namespace of this XML element
     * 
     * @param localName
     *            The element name without a namespace prefix.
     * 
     * @param qName
     *            The element name with its namespace prefix.
     * 
     * @param atts
     *            The attributes on this element.
     * 
     */
    public final void startElement(String uri, String localName, String qName, Attributes atts) {
        // Cleared at every start tag, so an entry's text is only what follows its last opening
        // tag.
        textBuffer.setLength(0);
        sawElement = true;

        if (qName.equals(StringTable.getString(3482))) {
            currentName = atts.getValue(StringTable.getString(2929));
        }
    }

    /**
     * This SAX parsing event occurs on the finish of an element.
     * 
     * @param uri
     *            The namespace of this XML element
     * 
     * @param localName
     *            The element name without a namespace prefix.
     * 
     * @param qName
     *            The element name with its namespace prefix.
     * 
     */
    public final void endElement(String uri, String localName, String qName) {
        sawElement = true;

        // currentName comes from the most recent 3482 element. If that attribute was missing,
        // Hashtable throws NullPointerException on the null key.
        if (qName.equals(StringTable.getString(3470))) {
            finishText();

            if (!secondPass) {
                firstMap.put(currentName, currentText);
            } else {
                secondMap.put(currentName, currentText);
                // Every target value is recorded so renameFor can tell when an unmapped name would
                // collide with a target name.
                ambiguous.add(currentText);
            }
        }
    }

    /**
     * This SAX parsing event occurs for text (characters) that are found
     * between XML tags. The characters are accumulated and processed on the
     * close of the tag.
     * 
     * @param ch
     *            The character buffer.
     * 
     * @param start
     *            The start location of the text.
     * 
     * @param length
     *            The length of the text.
     */
    public final void characters(char ch[], int start, int length) {
        textBuffer.append(ch, start, length);
    }

    /**
     * Takes the text accumulated since the opening tag, trimmed of surrounding
     * white space.
     */
    public final void finishText() {
        currentText = textBuffer.toString();
        currentText = currentText.trim();
    }

    /**
     * Drops trailing digits: "x12" gives "x", and an all-digit name gives "". maxSuffix keeps the
     * largest single digit seen (2 here, not 12) and is never reset.
     */
    public final String stripDigits(String name) {
        while (name.length() > 0 && Character.isDigit(name.charAt(name.length() - 1))) {
            int d = Integer.parseInt("" + name.charAt(name.length() - 1));
            if (d > maxSuffix) {
                maxSuffix = d;
            }

            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    private String readName() {
        StringBuffer buf = new StringBuffer();
        if (Character.isUnicodeIdentifierStart(current)) {
            buf.append(current);
            advance();
            while (Character.isUnicodeIdentifierPart(current)) {
                buf.append(current);
                advance();
            }
        }
        return buf.toString();
    }

    private String readEntity() {
        // skip an optional '/', '?' or '!', read the name with no checks;
        // then advance to the next '<' or past the terminator string.
        if (current == '/' || current == '?' || current == '!') {
            advance();
        }

        String entityName = readName();

        while (current != '<' && !matchesAhead(StringTable.getString(2082))) {
            advance();
        }

        return entityName;
    }

    private String readTag() {
        String entityName;

        // caller stands on the '<'; advance past it, then read the tag
        // name with no checks; then advance to the next '>'
        advance();

        // A closing tag ends its element, so it gives no name and text after it is outside.
        boolean closing = current == '/';
        if (current == '/' || current == '?' || current == '!') {
            advance();
        }

        entityName = readName();

        while (current != '>') {
            advance();
        }
        return closing ? "" : entityName;
    }

    private void advance() {
        current = chars[pos++];
    }

    /**
     * At the end pos is pinned to len, which ends the scan loop, while current keeps the last
     * character.
     */
    private void advanceIfMore() {
        if (pos < len) {
            current = chars[pos++];
        } else {
            pos = len;
        }
    }

    /**
     * Consumes characters while they match and does not step back on a mismatch. An empty string
     * matches at once.
     */
    private final boolean matchesAhead(String match) {
        int mlen = match.length();
        int i = 0;
        while (i < mlen && current == match.charAt(i)) {
            advance();
            i++;
        }
        return i == mlen;
    }

    // The first pass collects the identifiers inside the selected tags; the
    // second pass copies the source and replaces those identifiers.
    private final String translate(String source) {
        StringBuffer currentName = new StringBuffer();
        StringBuffer result = new StringBuffer();
        int nameStart = 0;
        // Pass 0 only fills localNames. Its result is discarded when pass 1 starts a new buffer.
        for (int pass = 0; pass < 2; ++pass) {
            String qName = "";
            String localName = "";
            result = new StringBuffer();

            len = source.length();
            chars = new char[len];
            source.getChars(0, len, chars, 0);
            nameStart = 0;
            pos = 0;
            advanceIfMore();

            while (pos < len) {
                if (current == '<') {
                    qName = readTag();
                } else if (current == '&') {
                    if (matchesAhead(StringTable.getString(2077))) {
                        readEntity();
                    }
                } else if (Character.isUnicodeIdentifierStart(current)) {
                    int identStart = pos - 1;
                    currentName.setLength(0);
                    currentName.append(current);
                    advance();
                    while (Character.isUnicodeIdentifierPart(current)) {
                        currentName.append(current);
                        advance();
                    }
                    localName = currentName.toString();

                    // qName keeps the last tag name, so identifiers are renamed from either of
                    // these opening tags up to the next tag. A closing tag gives "" and stops
                    // renaming.
                    if (qName.equals(StringTable.getString(3434)) || qName.equals(StringTable.getString(3437))) {
                        if (pass == 0) {
                            localNames.add(localName);
                        } else {
                            String name = renameFor(localName);
                            // Copies the unchanged text since the previous replacement. nameStart
                            // then points at the character after the identifier.
                            result.append(chars, nameStart, identStart - nameStart);
                            result.append(name);
                            nameStart = pos - 1;
                        }
                    }
                } else {
                    advanceIfMore();
                }
            }
        }
        // With no replacements nameStart stays 0, and the whole source is copied unchanged.
        result.append(chars, nameStart, len - nameStart);
        return result.toString();
    }

    /**
     * Maps through the source table, then through the target table. A name found in neither but
     * equal to some target value gets a numbered name instead.
     */
    public final String renameFor(String name) {
        String finalName = name;

        if (!sourceLanguage.equals(StringTable.getString(1291))) {
            finalName = lookupName(name, firstMap);
        }

        if (finalName == null) {
            if (ambiguous.contains(name)) {
                return uniqueName(name);
            }
            finalName = name;
        }

        String targetName;
        if (!targetLanguage.equals(StringTable.getString(1291))) {
            targetName = lookupName(finalName, secondMap);
        } else {
            targetName = finalName;
        }

        if (targetName == null) {
            if (ambiguous.contains(name)) {
                return uniqueName(name);
            }
            targetName = finalName;
        }
        return targetName;
    }

    public final String lookupName(String name, Hashtable map) {
        String mapResult;
        String unmapped = stripDigits(name);
        // "foo12" looks up "foo", and a found "bar" comes back as "bar12".
        String suffix = name.substring(unmapped.length());

        mapResult = (String) map.get(unmapped);
        if (mapResult == null) {
            // The fallback key is wrapped in the 2116 string on both sides. One character is then
            // cut from each end of the found value.
            mapResult = (String) map.get(StringTable.getString(2116) + unmapped + StringTable.getString(2116));
            if (mapResult != null) {
                mapResult = mapResult.substring(1, mapResult.length() - 1);
            }
        }
        return mapResult != null ? mapResult + suffix : null;
    }

    private String uniqueName(String proposal) {
        // Picks the smallest n from 1 whose numbered name is not in localNames. The result is not
        // added, so the same proposal always gets the same name.
        int n = 1;
        while (localNames.contains(proposal + StringTable.getString(3191) + n)) {
            ++n;
        }
        return proposal + StringTable.getString(3191) + n;
    }
}

/*
 * Turns an XML search response into a SearchResult bean. parserData first looks for a "noAccess"
 * element; if there is none, it reads the first "lst" element as the response header and the first
 * "result" element as the result body. The header step reads the status and QTime ints plus a
 * nested params list. The result step reads the numFound and start attributes and then every doc
 * element. Each doc's str and int children are copied by reflection into Doc fields whose names
 * equal the children's name attributes. Two lazily created static date formats are shared by all
 * calls and reduce gameDate to its date part. Every lookup helper searches all descendants, not
 * just direct children.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.bean.Mark;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.SearchResult.Doc;
import com.garlavo.android.nfl.library.bean.SearchResult.Params;
import com.garlavo.android.nfl.library.bean.SearchResult.ResponseHeader;
import com.garlavo.android.nfl.library.bean.SearchResult.Result;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchParser
{
    /**
     * Holds the full timestamp pattern used to read gameDate; it is built on first use by
     * getDateFormatIn and reused afterwards.
     */
    private static DateFormat sDateFormatIn;
    
    private static DateFormat sDateFormatOut;
    
    /**
     * A null url gives null without any network access; a ParserException from loading the
     * document propagates to the caller.
     */
    public static SearchResult parser(final String url) throws ParserException
    {
        if (url == null)
        {
            return null;
        }
        final Element docElement = DOMParser.parseFromUrl(url).getDocumentElement();
        return parserData(docElement);
    }
    
    private static DateFormat getDateFormatIn()
    {
        if (sDateFormatIn == null)
        {
            sDateFormatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        }
        return sDateFormatIn;
    }
    
    private static DateFormat getDateFormatOut()
    {
        if (sDateFormatOut == null)
        {
            sDateFormatOut = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
        return sDateFormatOut;
    }
    
    public static SearchResult parserData(final Element rootElement)
    {
        if (rootElement == null)
        {
            return null;
        }
        final SearchResult searchResult = new SearchResult();
        
        // A noAccess element anywhere in the tree short-circuits parsing, so the header and result
        // are never set on that SearchResult.
        if (getChildElement(rootElement, "noAccess") != null)
        {
            searchResult.setNoAccess(true);
        }
        else
        {
            // Because getChildElement takes the first match in document order, the response header
            // list must be the first "lst" in the document; any other first "lst" makes
            // parserResponseHeader return null on its name check.
            final Element responseHeaderElement = getChildElement(rootElement, "lst");
            final Element resultElement = getChildElement(rootElement, "result");
            if (responseHeaderElement != null)
            {
                searchResult.setResponseHeader(parserResponseHeader(responseHeaderElement));
            }
            if (resultElement != null)
            {
                searchResult.setResult(parserResult(resultElement));
            }
        }
        return searchResult;
    }
    
    private static ResponseHeader parserResponseHeader(final Element responseHeaderElement)
    {
        // The element is accepted only when its name attribute is exactly "responseHeader";
        // otherwise the header is null.
        if ((responseHeaderElement == null) || (!"responseHeader".equals(responseHeaderElement.getAttribute("name"))))
        {
            return null;
        }
        final ResponseHeader header = new ResponseHeader();
        // getElementsByTagName also collects int elements nested inside the params list, but only
        // those named status or QTime are used and the rest are skipped.
        final NodeList intElements = responseHeaderElement.getElementsByTagName("int");
        final int intLenght = intElements.getLength();
        for (int i = 0; i < intLenght; i++)
        {
            final Element intElement = (Element) intElements.item(i);
            final String name = intElement.getAttribute("name");
            if ("status".equals(name))
            {
                header.setStatus(parserInt(intElement.getTextContent()));
            }
            else if ("QTime".equals(name))
            {
                header.setQTime(parserInt(intElement.getTextContent()));
            }
        }
        // The first nested "lst" is taken as the params block; if its name attribute is not
        // "params", parserPrams returns null for it.
        final NodeList params = responseHeaderElement.getElementsByTagName("lst");
        if (params != null && params.getLength() > 0)
        {
            header.setParams(parserPrams((Element) params.item(0)));
        }
        
        return header;
    }
    
    private static com.garlavo.android.nfl.library.bean.SearchResult.Params parserPrams(final Element paramsElement)
    {
        if ((paramsElement == null) || (!"params".equals(paramsElement.getAttribute("name"))))
        {
            return null;
        }
        final Params params = new Params();
        final NodeList strElements = paramsElement.getElementsByTagName("str");
        final int strLenght = strElements.getLength();
        // Only the str entries named start, q and rows are used: start and rows go through
        // parserInt (0 when invalid), and q is stored as raw text.
        for (int i = 0; i < strLenght; i++)
        {
            final Element strElement = (Element) strElements.item(i);
            final String name = strElement.getAttribute("name");
            if ("start".equals(name))
            {
                params.setStart(parserInt(strElement.getTextContent()));
            }
            else if ("q".equals(name))
            {
                params.setQ(strElement.getTextContent());
            }
            else if ("rows".equals(name))
            {
                params.setRows(parserInt(strElement.getTextContent()));
            }
        }
        return params;
    }
    
    private static Result parserResult(final Element resultElement)
    {
        if ((resultElement == null) || (!"response".equals(resultElement.getAttribute("name"))))
        {
            return null;
        }
        final Result result = new Result();
        // A missing attribute comes back from getAttribute as an empty string, which parserInt
        // maps to 0.
        result.setNumFound(parserInt(resultElement.getAttribute("numFound")));
        result.setStart(parserInt(resultElement.getAttribute("start")));
        final NodeList docs = resultElement.getElementsByTagName("doc");
        final int docsLenght = docs.getLength();
        // When there are no doc elements, setDoc is never called, so the Result keeps its own
        // default for docs.
        if (docs != null && docsLenght > 0)
        {
            final Doc[] docList = new Doc[docs.getLength()];
            for (int i = 0; i < docsLenght; i++)
            {
                docList[i] = parserDoc((Element) docs.item(i));
            }
            result.setDoc(docList);
        }
        return result;
    }
    
    @SuppressWarnings("rawtypes")
    private static Doc parserDoc(final Element docElement)
    {
        if (docElement == null)
        {
            return null;
        }
        
        final Doc doc = new Doc();
        // Each child's name attribute is used directly as a Doc field name; getDeclaredField sees
        // only fields declared on Doc itself, including private ones, which setAccessible opens.
        final Class clazz = doc.getClass();
        {
            // str
            final NodeList strElements = docElement.getElementsByTagName("str");
            if (strElements != null && strElements.getLength() > 0)
            {
                final int strLenght = strElements.getLength();
                for (int i = 0; i < strLenght; i++)
                {
                    final Element strElement = (Element) strElements.item(i);
                    final String name = strElement.getAttribute("name");
                    final String text = strElement.getTextContent();
                    try
                    {
                        final Field field = clazz.getDeclaredField(name);
                        if (field != null)
                        {
                            field.setAccessible(true);
                            // The text is assigned as a String; an unknown name or a non-String
                            // field raises an exception that is caught, and that entry is skipped
                            // silently.
                            field.set(doc, text);
                        }
                    }
                    catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e)
                    {
                        continue;
                    }
                }
            }
        }
        
        // int
        final NodeList intElements = docElement.getElementsByTagName("int");
        if (intElements != null && intElements.getLength() > 0)
        {
            final int strLenght = intElements.getLength();
            for (int i = 0; i < strLenght; i++)
            {
                final Element intElement = (Element) intElements.item(i);
                final String name = intElement.getAttribute("name");
                
                try
                {
                    final Field field = clazz.getDeclaredField(name);
                    if (field != null)
                    {
                        field.setAccessible(true);
                        
                        final String text = intElement.getTextContent();
                        // Int values are also assigned as text, so only String-typed fields accept
                        // them; any other field type throws IllegalArgumentException, which is
                        // printed and that entry is skipped.
                        field.set(doc, text);
                    }
                }
                catch (NoSuchFieldException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // coachesFilm is true exactly when Mark.convertTime returns a non-negative value for the
        // CATIN text; this runs after both loops, so CATIN is already filled in.
        doc.setCoachesFilm(Mark.convertTime(doc.getCATIN()) >= 0);
        // gameDate is reduced to its yyyy-MM-dd part; a missing or unparseable value becomes null.
        doc.setGameDate(formatDate(doc.getGameDate()));
        return doc;
    }
    
    private static String formatDate(final String str)
    {
        String result = null;
        if (str != null)
        {
            try
            {
                // DateFormat.parse reads from the start of the string and may leave trailing
                // characters unused, so extra text after the seconds does not by itself cause a
                // failure.
                Date date = getDateFormatIn().parse(str);
                result = getDateFormatOut().format(date);
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }
    
    private static int parserInt(final String str)
    {
        int i = 0;
        // The text is trimmed before parsing, so " 10 " yields 10, while null, blank or
        // non-integer text such as "1.5" yields 0.
        if (str != null && str.trim().length() > 0)
        {
            try
            {
                i = Integer.parseInt(str.trim());
            }
            catch (Exception e)
            {
            }
        }
        return i;
    }
    
    /**
     * This matches an element of that tag name at any depth below e, not only direct children.
     */
    public static boolean contains(final Element e, final String name)
    {
        boolean exist = false;
        if (e != null && name != null)
        {
            final NodeList nodes = e.getElementsByTagName(name);
            if (nodes != null && nodes.getLength() > 0)
            {
                exist = true;
            }
        }
        return exist;
    }
    
    public static String getValue(final Element e)
    {
        if (e == null)
        {
            return null;
        }
        // getTextContent joins the text of all descendant nodes, so nested markup is flattened
        // into one string.
        return e.getTextContent();
    }
    
    public static Element getChildElement(final Element e, final String name)
    {
        Element child = null;
        if (e != null && name != null)
        {
            final NodeList nodes = e.getElementsByTagName(name);
            if (nodes != null && nodes.getLength() > 0)
            {
                // The first matching descendant in document order is returned, even when it is
                // nested deeper than a direct child.
                child = (Element) nodes.item(0);
            }
        }
        return child;
    }
    
    public static NodeList getChildNodes(final Element e, final String name)
    {
        NodeList childNodes = null;
        if (e != null && name != null)
        {
            // The result is null only when e or name is null; otherwise it is a NodeList that may
            // be empty.
            childNodes = e.getElementsByTagName(name);
        }
        return childNodes;
    }
    
}

/*
 * Turns XML into DOM documents and flat keyed maps, and builds XML back from lists of maps.
 * Documents come from a URL with a timeout, an input stream or a file. getHashtablForDocument
 * walks the root's children and hands each one to the recursive makeHashtableValue, which uses the
 * element name and child count to store a string, a map or a list of maps. The helpers
 * getChildElement, getElement and addElement find and append children by name.
 * createDocumentForAddress uses them to extend a parsed document with an id and one address
 * element per map.
 */
package com.obraro.networks.goldenbluevips188.utill;

import android.util.Xml;

import com.obraro.networks.goldenbluevips188.common.CommonConstants;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtil 
{

	/**
	 * Separator for getChildElement paths; String.split reads it as a regex, in which '#' is an
	 * ordinary character.
	 */
	public final String StringParse = "#";
	/**
	 * Result table shared by every getHashtablForDocument call on this instance; it is never
	 * cleared, so keys from a later document overwrite or add to those from earlier ones.
	 */
	Hashtable retHt = new Hashtable();
	public XmlUtil()
	{
		
	}

    	
	public Document parseForUrl(String urlString) throws Exception 
	{
		URL url = new URL(urlString);
		URLConnection uc = url.openConnection();
		// Connect and read both use the same CommonConstants timeout, so a stalled server makes
		// the call throw instead of blocking.
		uc.setConnectTimeout(CommonConstants.SOCKET_TIME_OUT);
		uc.setReadTimeout(CommonConstants.SOCKET_TIME_OUT);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(uc.getInputStream());
	}
	
	public Document parse(InputStream inputStream) throws Exception 
	{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        
        factory.setNamespaceAware(true);
        return builder.parse(inputStream);
	}
	public Document parse(String filePath) throws Exception 
	{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        return builder.parse( new File(filePath) );
	}
    
	public Document parse(File filePath) throws Exception 
	{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        return builder.parse( filePath );
	}
	public String getNodeValue(Node node)
	{
		String retVal = "";
		// Returns the first child's text only when that child is a Text node; an element with no
		// children, or one whose first child is an element, gives an empty string.
		if(((Element)node).getFirstChild() instanceof Text)
		{
			retVal = ((Text)((Element)node).getFirstChild()).getData();
		}
		
		
		return retVal;
	}
	/**
	 * Stores one element into ht under its own name, trying the branches in order: description and
	 * info1 take their first text, no children gives an empty string, list names give a list of
	 * maps, two or more children give a flat map of child texts, and otherwise the single child's
	 * text is used. For example, <user>, newline, <id>7</id>, newline, </user> has three children
	 * (whitespace text, id, whitespace text), so it becomes the map {id=7}.
	 */
	protected void makeHashtableValue(Node node, Map ht)
	{
		String nodeName = node.getNodeName();
		node.getAttributes();
		int cnt= 0;
		// Whitespace between elements arrives as nodes named #text; they are skipped here, so they
		// add no key.
		if(!"#text".equals(nodeName))
		{
			 cnt = node.getChildNodes().getLength();
			if ("description".equals(nodeName)) {
				
				// Needs a text first child; for an empty description, getFirstChild returns null
				// and getData throws out of this method.
				ht.put(node.getNodeName(), ((Text)((Element)node).getFirstChild()).getData());
			}
			else if ("info1".equals(nodeName)) {
				
				ht.put(node.getNodeName(), ((Text)((Element)node).getFirstChild()).getData());
			}
			else if (cnt == 0)
			{
				ht.put(node.getNodeName(), "");        		
			}
			
			
			else if(CommonConstants.XML_LIST_ELEMENT_KEY_NAME.indexOf(nodeName) >= 0)
			{
				NodeList nodeList =  ((Element)node).getChildNodes();
				List<Map> arrayListMap = new ArrayList<Map>();
				for(int j=0; j < nodeList.getLength(); j++)
				{
					// A failure in one child is printed and that child is skipped, so the list
					// keeps the maps built from the other children.
					try{
					Node tableNode = nodeList.item(j);
					String tableNodeName = tableNode.getNodeName();
					if(CommonConstants.XML_LIST_ELEMENT_KEY_MAP_NAME.equals(tableNodeName))
					{
						Map map = new Hashtable();
						NodeList entryNodeList = ((Element)tableNode).getChildNodes();
						for(int k=0; k < entryNodeList.getLength(); k++)
						{
							Node entryNode = entryNodeList.item(k);
							makeHashtableValue(entryNode, map);
							
						}
						arrayListMap.add(map);
					}
					
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				ht.put(nodeName, arrayListMap);
			} 
			else if (nodeName.equals("items")){
				NodeList nodeList =  ((Element)node).getChildNodes();
				List<Map> arrayListMap = new ArrayList<Map>();
				for(int j=0; j < nodeList.getLength(); j++)
				{
					try{
					Node tableNode = nodeList.item(j);
					String tableNodeName = tableNode.getNodeName();
					if(CommonConstants.XML_LIST_ELEMENT_KEY_MAP_NAME.equals(tableNodeName))
					{
						Map map = new Hashtable();
						NodeList entryNodeList = ((Element)tableNode).getChildNodes();
						for(int k=0; k < entryNodeList.getLength(); k++)
						{
							Node entryNode = entryNodeList.item(k);
							makeHashtableValue(entryNode, map);
							
						}
						arrayListMap.add(map);
					}
					
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				ht.put(nodeName, arrayListMap);
			}
			else if(cnt > 1)
			{
				NodeList nodeList =  ((Element)node).getChildNodes();
				Map map = new Hashtable();
				for(int j=0; j < nodeList.getLength(); j++)
				{
					try{
					Node tableNode = nodeList.item(j);
					String tableNodeName = tableNode.getNodeName();
					if(!"#text".equals(tableNodeName))
					{
						// A child element that is empty, or that starts with an element, throws
						// here; the exception is caught below and the child is left out of the
						// map.
						map.put(tableNodeName, ((Text)((Element)tableNode).getFirstChild()).getData());
					}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				ht.put(nodeName, map);
			}
			else
			{
				// Exactly one child: for <name>abc</name> the value is abc; a lone child element
				// makes the Text cast fail, and the exception leaves this method.
				ht.put(node.getNodeName(), ((Text)((Element)node).getFirstChild()).getData());
			}
		          
		}
	}
	
	/**
	 * Only direct children of the root are passed on; deeper levels are reached through the
	 * recursion in makeHashtableValue.
	 */
	public Hashtable getHashtablForDocument(Document document)
	{
		
		Element rootElement = document.getDocumentElement();
		NodeList nodeListRoot = rootElement.getChildNodes();
		
		for(int i=0; i < nodeListRoot.getLength(); i++)
		{
			
			Node node = rootElement.getChildNodes().item(i);
			makeHashtableValue(node, retHt);
		}
		
		return retHt;
	}
	
	public Element getChildElement(Element srcElement, String treeVal)
	{
		Element retEle = srcElement;
		// A path like a#b finds child a of srcElement, then child b of that element. A missing
		// last step returns null, while a missing earlier step makes the next getElement call
		// throw.
		String[] elementName = treeVal.split(StringParse);
		for(int i=0; i < elementName.length; i++)
		{
			retEle = getElement(retEle, elementName[i]);
		}
		return retEle;
	}
	
	public Element getElement(Element srcElement, String key)
	{
		
		Element retEle = null;
		NodeList ddNodeList =  srcElement.getChildNodes();
		// The loop does not stop at a match, so when several children share the name, the last one
		// is returned; null means no child matched.
		for(int i = 0; i < ddNodeList.getLength(); i++)
		{
			Node node = srcElement.getChildNodes().item(i);
			String nodeName = node.getNodeName();
			if(key.equals(nodeName))
			{
				retEle = (Element)node;
			}
		}
		
		
		return retEle;
	}
	public Element addElement(Element srcElement, Document document, String elementName)
	{

		Element addElement = document.createElement(elementName);
        srcElement.appendChild(addElement);
		// appendChild puts the new element last and getElement keeps the last match, so this
		// lookup returns the element just added.
		return getChildElement(srcElement, elementName);
	}
	public Document createDocument() throws Exception 
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        factory.setNamespaceAware(true);
        return builder.newDocument();
	}
	/**
	 * Streams UTF-8 XML to out: an entries root whose number attribute is the list size, then one
	 * entry per map with one element per key. Values that CommonUtil.NumberChk accepts are written
	 * as plain text and all others as CDATA, so characters like < need no escaping.
	 */
	public String createXmlForAddress(List<Map> messages, String id, OutputStream out) throws Exception
	{
		XmlSerializer  serializer = null;

		serializer =  Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		serializer.setOutput(out,  "UTF-8");
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "entries");
		serializer.attribute("", "number", String.valueOf(messages.size()));
		
		for (Map map : messages) {
			

			Iterator it = map.keySet().iterator();
			
			serializer.startTag("", "entry");
			while(it.hasNext())
			{
			// Keys and values become strings by concatenation, so a null value is written as the
			// text null.
			String keyName = ""+it.next();
			
			String keyValue = ""+map.get(keyName);
			serializer.startTag("", keyName);
			if(CommonUtil.NumberChk(keyValue))
			{
				
				serializer.text(keyValue);
			}
			else
			{
				
				serializer.cdsect(keyValue);
			}
			
			serializer.endTag("", keyName);
			}
		
			
			serializer.endTag("", CommonConstants.XML_LIST_ELEMENT_KEY_MAP_NAME);

		}
		serializer.endTag("", CommonConstants.XML_LIST_ELEMENT_KEY_NAME);
		
		serializer.endDocument();
		
		return writer.toString();
	}
	
	/**
	 * Parses in, then appends to its root an id element holding id and an addresses element, with
	 * one address child per map and one element per map key inside that address.
	 */
	public Document createDocumentForAddress(InputStream in, List<Map> list, String id) throws Exception  
	{
		Document document = parse(in);
		
		Element rootEl = document.getDocumentElement();
		
		Element idEl = addElement(rootEl, document, "id");
		idEl.setTextContent(id);
		 
		Element addressEl = addElement(rootEl, document, "addresses");
		

		
		for (Map map : list) {
			
			Element elementTable = addElement(addressEl, document, "address");

			Iterator iter = map.keySet().iterator();
			
			// Keys are copied out first and cast to String, so a map with a non-String key throws
			// ClassCastException.
			String[] cols = new String[map.keySet().size()];
			
			int k=0;
			while (iter.hasNext()){
				cols[k++] = (String) iter.next();
			}
	        
			for(k=0; k<cols.length; k++)
			{
				String addText ;
				if(map.get(cols[k]) != null)
				{
					addText = map.get(cols[k]).toString();
				}
				else
				{
					// A null value is stored as the literal text null rather than as an empty
					// element.
					addText = "null";	
				}
				addElement(document, elementTable, cols[k], addText);
			}
		 }
		 return document;
	}
	/**
	 * Returns the parent ele, not the new child, so a caller can keep appending to the same
	 * parent.
	 */
	public Element addElement(Document doc, Element ele, String key, String value)
	{
		Element inEle = doc.createElement(key);
		if(value != null) inEle.setTextContent(value);
		ele.appendChild(inEle);	
		return ele;
	}
	
	public static void main(String[] args) 
	{
		
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("aaa", "bbb");
		list.add(map);	
		
		try {
			Document doc =  new XmlUtil().parse("http://203.0.113.27/czweb/test/xmldata.xml");
		} catch (Exception e) {
		}
		
	}


}

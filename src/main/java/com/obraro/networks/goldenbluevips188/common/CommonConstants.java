/*
 * Loads app settings from an XML raw resource into a Hashtable and copies selected entries into
 * public static fields that the rest of the app reads. setInitData(Resources, String) finds the
 * raw resource named smartrglib. setInitData(InputStream) turns the root element's children into
 * name-to-text pairs. setInitData(Hashtable) keeps that table and fills the statics, using
 * defaults where keys are missing. Because the fields are static, each call on any instance
 * overwrites the values every other caller sees.
 */
package com.obraro.networks.goldenbluevips188.common;

import android.content.res.Resources;

import com.obraro.networks.goldenbluevips188.utill.AndroidUtil;
import com.obraro.networks.goldenbluevips188.utill.XmlUtil;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class CommonConstants {

	public static boolean LOG_WRITE_FLAG;

	public static String APPLICATION_VERSION;	


	public static String MARKET_TYPE;


	public static String CONNECT_TYPE_TWITTER = "TWITTER";
	public static String CONNECT_TYPE_FACEBOOK= "FACEBOOK";

	public static String KEY_DATA="data";

	public static int SOCKET_TIME_OUT;

	public static String TWITTER_CONSUMER_KEY;
	public static String TWITTER_CONSUMER_SECRET;
	public static String FACEBOOK_APP_ID;

	/**
	 * Name-to-text table from the last setInitData call; null until one runs.
	 */
	public Hashtable initData;

	public Hashtable getInitData() {
		return initData;
	}

	public static  String XML_LIST_ELEMENT_KEY_NAME="entries";
	public static  String XML_LIST_ITEMS_KEY_NAME="items";
	public static  String XML_LIST_ELEMENT_KEY_MAP_NAME="entry";

	protected void setInitData(Hashtable initData) {

		this.initData = initData;
		// Reset first so that a failure in getLogWriteFlag leaves logging off.
		LOG_WRITE_FLAG = false;
		
		try {			
			LOG_WRITE_FLAG = getLogWriteFlag(initData);
		} catch (Exception e) {
		}

		// String concatenation turns a missing key into the text "null" rather than a null
		// reference.
		try { APPLICATION_VERSION = "" + initData.get("APPLICATION_VERSION"); } catch (Exception e) {}	

		MARKET_TYPE = "T";
		// A missing key and a non-String value both end up as "T".
		try { 
			MARKET_TYPE = (String)initData.get("MARKET_TYPE") == null ? "T" : (String)initData.get("MARKET_TYPE"); 
		} catch (Exception e) {
			MARKET_TYPE = "T";
		}

		// An exception in this block skips every later assignment in it, leaving those statics at
		// their previous values.
		try {
		

			// Each key falls back to its initializer default when missing, so a later table
			// without the key restores the default.
			XML_LIST_ELEMENT_KEY_NAME  = (String)initData.get("XML_LIST_ELEMENT_KEY_NAME") 	      ==null? "entries"  : (String)initData.get("XML_LIST_ELEMENT_KEY_NAME");
			XML_LIST_ITEMS_KEY_NAME	  = (String)initData.get("XML_LIST_ITEMS_KEY_NAME") 	      ==null? "items"    : (String)initData.get("XML_LIST_ITEMS_KEY_NAME");
			XML_LIST_ELEMENT_KEY_MAP_NAME= (String)initData.get("XML_LIST_ELEMENT_KEY_MAP_NAME") ==null? "entry"    : (String)initData.get("XML_LIST_ELEMENT_KEY_MAP_NAME");			
			// Missing or non-numeric text makes parseInt throw. The inner catch then keeps the
			// previous value (0 before any successful parse) and still lets the lines below run.
			try { SOCKET_TIME_OUT   = Integer.parseInt((String)initData.get("SOCKET_TIME_OUT")); } catch (Exception e) {}

			
			// These three have no defaults, so an absent key makes them null.
			TWITTER_CONSUMER_KEY   = (String)initData.get("TWITTER_CONSUMER_KEY");
			TWITTER_CONSUMER_SECRET   = (String)initData.get("TWITTER_CONSUMER_SECRET");

			FACEBOOK_APP_ID   = (String)initData.get("FACEBOOK_APP_ID");

		} catch (Exception e) {

		}	

	}



	/**
	 * Any value other than the exact text "false" enables logging: a missing key becomes "null"
	 * and yields true, and so does "FALSE".
	 */
	public static boolean getLogWriteFlag(Map map) {
		String lOG_WRITE_FLAGString = "" + map.get("LOG_WRITE_FLAG");
		return !"false".equals(lOG_WRITE_FLAGString);
	}

	/**
	 * Looks up the raw resource smartrglib in the given package through AndroidUtil and parses its
	 * stream; any exception reaches the caller.
	 */
	public void setInitData(Resources res, String pkg) throws Exception {
		int id = AndroidUtil.getResourceId(pkg, "raw", "smartrglib");

		setInitData(res.openRawResource(id));
	}
	
	/**
	 * Expects a flat document where each non-text child of the root is one setting holding its
	 * text, e.g. <MARKET_TYPE>G</MARKET_TYPE> becomes MARKET_TYPE -> G.
	 */
	void setInitData(InputStream in) throws Exception {
		Document document = new XmlUtil().parse(in);

		Hashtable retVal = new Hashtable();

		Element root = document.getDocumentElement();


		Element           child;
		NodeList          nodeListRoot     = root.getChildNodes();
		for (int i=0; i<nodeListRoot.getLength(); i++) {
			Node child_pu = root.getChildNodes().item(i);
			String nodeName = child_pu.getNodeName();
			
			// skip whitespace text between elements
			if("#text".equals(nodeName)) continue;
			
			// Only nodes named #text are skipped. A comment node fails this cast, and an empty
			// element has no first child, so getData throws; either case aborts the load.
			child = (Element) child_pu;

				Text nName = (Text)child.getFirstChild();		
				String fieldInfo = nName.getData();
				// A repeated element name overwrites the earlier value.
				retVal.put(nodeName, fieldInfo);


		}

		// Statics change only after the whole document is read, so a parse error leaves the old
		// settings in place.
		setInitData(retVal);
	}
	
}

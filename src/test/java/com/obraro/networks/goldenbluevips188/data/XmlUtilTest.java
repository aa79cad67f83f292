/*
 * Checks that createDocumentForAddress puts the given id and each address map's fields into the
 * document built from the stream. It also checks that getChildElement follows a '#'-separated path
 * such as addresses#address#name down to a field, whose text getNodeValue then reads.
 */
package com.obraro.networks.goldenbluevips188.data;

import com.obraro.networks.goldenbluevips188.utill.XmlUtil;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class XmlUtilTest {

	@Test
	public void addressDocumentHoldsTheIdAndFieldValuesAndGetNodeValueReadsThem() throws Exception {
		XmlUtil xml = new XmlUtil();
		Map<String, String> address = new HashMap<>();
		address.put("name", "Kim");
		Document doc = xml.createDocumentForAddress(new ByteArrayInputStream("<book/>".getBytes("UTF-8")),
				Collections.<Map>singletonList(address), "u1");
		Element root = doc.getDocumentElement();
		assertEquals("u1", xml.getNodeValue(xml.getChildElement(root, "id")));
		assertEquals("Kim", xml.getNodeValue(xml.getChildElement(root, "addresses#address#name")));
	}
}

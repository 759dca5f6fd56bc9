/*
 * Reads a list of Address entries, each with a name, host address and port, from an XML file in
 * the app's data directory. The public getter always uses the pull-parser reader. The DOM reader
 * builds the same kind of list from the same "Sys" elements and attributes. Both readers return
 * whatever entries were collected before a failure, so a missing file or bad data gives an empty
 * or partial list rather than an exception.
 */
package com.selritia.oa.client.service.system;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.selritia.oa.client.datamodel.system.Address;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class AddressService {
	private Context context;
	
	public AddressService(Context context) {
		this.context = context;	
	}
	
	public List<Address> getAddressList() {
		return getAddressFromXml2("address.xml");
	}
	//用DOM方法获取Address
	private List<Address> getAddressFromXml(String fileName) {
		List<Address> addresses = new ArrayList<Address>();
		InputStream inputStream = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// The file sits directly under the app data directory (/data/data/<package>/), so it is only there once
			// something has written it.
			String path=context.getApplicationInfo().dataDir+"/"+fileName;
			Log.i("line", "line2:"+path);
			File file=new File(path);
			inputStream = new FileInputStream(file);
			Document document = builder.parse(inputStream);
			// getElementsByTagName finds "Sys" elements at any depth under the root, in document
			// order, and matches the name case-sensitively, unlike the pull reader.
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("Sys");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Address addre = new Address();
				Element sys = (Element) nodeList.item(i);
				addre.setName(sys.getAttribute("name"));
				addre.setAddress(sys.getAttribute("address"));
				// A missing or non-numeric port makes parseInt throw, which ends the loop; entries
				// added before it stay in the returned list.
				addre.setPort(Integer.parseInt(sys.getAttribute("port")));
				addresses.add(addre);
			}  
		} catch (Exception e) {			
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();	
			} catch (Exception e) {
			}
		}
		
		return addresses;
	}
	
	//用xmlPullParser方法获取Address
	private List<Address> getAddressFromXml2(String fileName) {
		Log.d("WF", "进入新的方法解析xml文件");
		List<Address> Addresss = new ArrayList<Address>();
		InputStream inputStream = null;
		XmlPullParser xmlParser=Xml.newPullParser();
		try {
			String path=context.getApplicationInfo().dataDir+"/"+fileName;
			Log.i("line", "line2:"+path);
			File file=new File(path);
			inputStream = new FileInputStream(file);
			
			// The encoding is given as UTF-8 rather than detected from the file.
			xmlParser.setInput(inputStream, "utf-8");
			int eventType = xmlParser.getEventType();
			Address addre = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					break;
				case XmlPullParser.START_TAG:
					
					// Tag names are compared ignoring case, so "sys" or "SYS" elements are read
					// too.
					if (xmlParser.getName().equalsIgnoreCase("Sys")) {
						addre = new Address();
						addre.setName(xmlParser.getAttributeValue(null, "name"));
						addre.setAddress(xmlParser.getAttributeValue(null, "address"));//address
						addre.setPort(Integer.parseInt(xmlParser.getAttributeValue(null, "port")));
					}
					// falls through: the address is added as soon as its start tag is read

				case XmlPullParser.END_TAG:
					
					// Because START_TAG falls through, an entry is added right after its start tag
					// and addre is reset. The real end tag then finds addre null and adds nothing,
					// so each element is added once; for example, <Sys name="a" address="h"
					// port="1"/> gives START_TAG (create, add, reset) and then END_TAG (skipped).
					if (xmlParser.getName().equalsIgnoreCase("Sys") && addre != null) {
						Addresss.add(addre);
						addre = null;
					}
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}finally{
			try {
				inputStream.close();	
			} catch (Exception e) {
			}
		}
		return Addresss;

	}
	
	
}

/*
 * Loads menu entries from the bundled asset MenuT.xml; the code matches MenuPservice apart from
 * the file name. Each "Menu" element becomes one MenuS with its name, icon and activity
 * attributes. A read or parse failure leaves the list with whatever was collected, possibly
 * nothing.
 */
package com.selritia.oa.client.service.system;

import android.content.Context;

import com.selritia.oa.client.datamodel.system.MenuS;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MenuTservice {
	
	private Context context;
	
	public MenuTservice(Context context) {
		this.context = context;	
	}
	
	public List<MenuS> getMenuList() {
		//以下方法是解析res/assets下xml文件
		return getMenusFromXml("MenuT.xml");  
	}

	public List<MenuS> getMenusFromXml(String fileName) {
		List<MenuS> Menus = new ArrayList<MenuS>();
		InputStream inputStream = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			inputStream = context.getResources().getAssets().open(fileName);
			document = builder.parse(inputStream);
			// Matching is case-sensitive and also covers nested "Menu" elements, in document
			// order, so the list order follows the file.
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("Menu");
			for (int i = 0; i < nodeList.getLength(); i++) {
				MenuS menu = new MenuS();
				Element sys = (Element) nodeList.item(i);
				menu.setName(sys.getAttribute("name"));
				menu.setIcon(sys.getAttribute("icon"));
				menu.setActivity(sys.getAttribute("activity"));
				Menus.add(menu);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();	
			} catch (Exception e) {
			}
		}
		
		return Menus;
	}
	
}

/*
 * Loads menu entries (name, icon, activity) from the bundled asset MenuP.xml, reading every "Menu"
 * element under the root in document order. Any read or parse failure is printed and the entries
 * collected so far are returned, so a missing asset gives an empty list.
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

public class MenuPservice {
	
	private Context context;
	
	public MenuPservice(Context context) {
		this.context = context;	
	}
	
	public List<MenuS> getMenuList() {
		return getMenusFromXml("MenuP.xml");
	}

	public List<MenuS> getMenusFromXml(String fileName) {
		List<MenuS> Menus = new ArrayList<MenuS>();
		InputStream inputStream = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Assets are read from the app package, so no file has to be written first, unlike the
			// data-directory file MenuService reads.
			inputStream = context.getResources().getAssets().open(fileName);
			document = builder.parse(inputStream);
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

/*
 * Loads menu entries from menu.xml in the app data directory, parsing each "Menu" element into a
 * MenuS with its name, icon and activity attributes. When the file is absent an empty list is
 * returned, and read or parse errors are printed with the entries collected so far kept.
 */
package com.selritia.oa.client.service.system;

import android.content.Context;

import com.selritia.oa.client.datamodel.system.MenuS;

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

public class MenuService {
	
	private Context context;
	
	public MenuService(Context context) {
		this.context = context;	
	}
	
	public List<MenuS> getMenuList() {
		return getMenusFromXml("menu.xml");
	}

	public List<MenuS> getMenusFromXml(String fileName) {
		List<MenuS> Menus = new ArrayList<MenuS>();
		InputStream inputStream = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			String path=context.getApplicationInfo().dataDir+"/"+fileName;
			File fileFA=new File(path);
			// A missing file is not an error here: parsing is skipped and the empty list is
			// returned. The null stream then throws in the finally block, where the empty catch
			// absorbs it.
			if (fileFA.exists()) {
				inputStream = new FileInputStream(fileFA);
				document = builder.parse(inputStream);
				NodeList nodeList = document.getDocumentElement().getElementsByTagName("Menu");
				for (int i = 0; i < nodeList.getLength(); i++) {
					MenuS menu = new MenuS();
					Element sys = (Element) nodeList.item(i);
					// Elements missing an attribute still produce an entry; no attribute is
					// required.
					menu.setName(sys.getAttribute("name"));
					menu.setIcon(sys.getAttribute("icon"));
					menu.setActivity(sys.getAttribute("activity"));
					Menus.add(menu);
				}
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

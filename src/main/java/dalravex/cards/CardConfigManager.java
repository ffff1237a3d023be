/*
 * Loads card-type settings from an XML file in the app's assets into a map keyed by the typeid
 * attribute text, then answers lookups from that map. parseXML must run before the getters return
 * anything. Each call that opens the file clears the earlier contents, and callers see the same
 * map through getKeys.
 */
package dalravex.cards;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 卡片配置管理类
 */
public class CardConfigManager {
	private Document document;
	/**
	 * Keys are the raw typeid strings, so a later item with the same typeid overwrites an earlier
	 * one.
	 */
	private Map<String, CardConfig> cards = new HashMap<String, CardConfig>();
	private Context context;

	public CardConfigManager(Context context)
	{
		this.context = context;
	}
	
	public int getCardConfigCount(){
		return cards.size();
	}

	public CardConfig getCardConfig(String key)
	{
		return cards.get(key);
	}
	
	public Set<String> getKeys()
	{
		// Returns the HashMap's live key view rather than a copy, so it reflects later parses.
		return cards.keySet();
	}


	/**
	 * 以文件流的方式解析assets中的XML内容
	 */
	public boolean parseXML(String filename)
	{
		boolean ret = false;
		InputStream inputStream = null;
		try {
			inputStream = context.getResources().getAssets()
					.open(filename);
			// The map is cleared only after the asset has opened, so a missing file leaves earlier
			// entries in place, while a failure during parsing leaves the map empty or partly
			// filled.
			cards.clear();

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(inputStream);
			Element root = document.getDocumentElement();
			if (root.getNodeName().compareToIgnoreCase("ocrcard") == 0) {
				NodeList rootList = root.getChildNodes();
				for (int i = 0; i < rootList.getLength(); i++) {
					Node rootNode = rootList.item(i);
					if (rootNode.getNodeName().compareToIgnoreCase("item") == 0) {
						NamedNodeMap rootAttr = rootNode.getAttributes();
						
						CardConfig cc = new CardConfig();
						cc.typeId = Integer.parseInt(rootAttr
								.getNamedItem("typeid").getNodeValue());
						cc.typeName = rootAttr.getNamedItem("typename")
								.getNodeValue();
						cc.width = Integer.parseInt(rootAttr.getNamedItem(
								"stdw").getNodeValue());
						cc.height = Integer.parseInt(rootAttr.getNamedItem(
								"stdh").getNodeValue());
						cc.supportDirection = Integer.parseInt(rootAttr
								.getNamedItem("camdir").getNodeValue());
						// Height is cast to float first so the division is not integer division;
						// stdw 856 and stdh 540 give about 0.631.
						cc.hwRate = (float) cc.height / cc.width;
						cc.aspect = Float
								.parseFloat(rootAttr.getNamedItem("aspect").getNodeValue());
						cc.horSlop = Float
								.parseFloat(rootAttr.getNamedItem("fhorslop").getNodeValue());
						cc.verSlop = Float
								.parseFloat(rootAttr.getNamedItem("fverslop").getNodeValue());
						
						String key = rootAttr.getNamedItem("typeid").getNodeValue();
						cards.put(key, cc);
					}
				}
				inputStream.close();

				// This is reached only when the root element is ocrcard; a missing attribute or an
				// unparsable number throws, is caught below, and leaves the result false.
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}

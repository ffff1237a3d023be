/*
 * Turns the XML text returned by recognition into a card record. parseRecoResult reads pagetype
 * from the CARD root and turns the OCRItem entries under CONTENT into RecoItem objects. It copies
 * the type name from the CardConfig given at construction. The record then travels between
 * components as a Parcelable that carries the type, page type, items and config, but not the
 * bitmap.
 */
package dalravex.cards;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 识别返回的卡片信息
 * 
 */
public class CardInfo implements Parcelable {
	private static final String TAG = CardInfo.class.getSimpleName();

	public String cardType;
	public int pageType;
	public ArrayList<RecoItem> itemArray = new ArrayList<RecoItem>();
	public Bitmap cardImg;

	/**
	 * Must be set through the one-argument constructor before parseRecoResult runs; otherwise
	 * reading typeName throws and the parse returns false.
	 */
	public CardConfig cardConfig;
	
	public CardInfo(){
		
	}
	
	public CardInfo(CardConfig cardConfig){
		this.cardConfig = cardConfig;
	}

	/**
	 * 解析识别结果
	 * 
	 * @param xmlCardInfo
	 *            识别结果字符串
	 * @param cardImage
	 *            卡片图像bitmap
	 * @return 是否解析成功
	 */
	public boolean parseRecoResult(String xmlCardInfo, Bitmap cardImage) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The text is encoded as GBK bytes, which the parser then reads as a byte stream.
			InputStream stream = new ByteArrayInputStream(
					xmlCardInfo.getBytes("gbk"));
			Document document = null;
			document = db.parse(stream);
			Element root = document.getDocumentElement();
			if (root.getNodeName().compareToIgnoreCase("CARD") == 0) {
				NamedNodeMap rootAttr = root.getAttributes();
				// the cardtypeid attribute must be present
				rootAttr.getNamedItem("cardtypeid").getNodeValue();
				String pageType = rootAttr.getNamedItem("pagetype")
						.getNodeValue();

				// cardType and pageType are assigned before the items are read, so a later failure
				// returns false with these fields already changed.
				this.cardType = this.cardConfig.typeName;
				this.pageType = Integer.valueOf(pageType);

				NodeList itemList = root.getChildNodes();
				if (itemList.getLength() < 1) {
					return false;
				}

				for (int i = 0; i < itemList.getLength(); i++) {
					Node node = itemList.item(i);
					if (node.getNodeName().compareToIgnoreCase("CONTENT") == 0) {
						// Clearing here means that if several CONTENT elements appear, only the
						// OCRItem entries of the last one remain.
						itemArray.clear();
						NodeList items = node.getChildNodes();
						for (int j = 0; j < items.getLength(); j++) {
							Node item = items.item(j);
							if (item.getNodeName().compareToIgnoreCase("OCRItem") == 0) {
								RecoItem rItem = new RecoItem();
								// Each OCRItem needs ItemID, KeyWord, OCRText and rect; when one
								// is missing, getNamedItem gives null, the following getNodeValue
								// call throws, and the whole parse returns false.
								String itemID = item.getAttributes()
										.getNamedItem("ItemID").getNodeValue();
								rItem.ItemID = Integer.valueOf(itemID);
								rItem.KeyWord = item.getAttributes()
										.getNamedItem("KeyWord").getNodeValue();
								rItem.OCRText = item.getAttributes()
										.getNamedItem("OCRText").getNodeValue();
								rItem.rect = item.getAttributes()
										.getNamedItem("rect").getNodeValue();
								itemArray.add(rItem);
							}
						}
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// The bitmap is stored only on success; every failure path returns earlier and keeps the
		// previous image.
		this.cardImg = cardImage;
		return true;
	}

	@Override
	public String toString() {
		String infoString = "";
		infoString = infoString + "CardType:" + cardType + ", PageType:"
				+ pageType + "\n";
		infoString = infoString + "ItemCount:" + itemArray.size() + "\n";
		for (RecoItem rItem : itemArray) {
			infoString = infoString + "ItemID:" + rItem.ItemID + ", KeyWord:"
					+ rItem.KeyWord + ", OCRText:" + rItem.OCRText + "\n";
		}

		return infoString;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardType);
		dest.writeInt(pageType);
		// The order cardType, pageType, items, config must match the private Parcel constructor;
		// cardImg is not written, so it is null after unparceling.
		dest.writeList(itemArray);
		dest.writeParcelable(cardConfig, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
		@Override
		public CardInfo createFromParcel(Parcel source) {
			return new CardInfo(source);
		}

		@Override
		public CardInfo[] newArray(int size) {
			return new CardInfo[size];
		}

	};

	private CardInfo(Parcel src) {
		cardType = src.readString();
		pageType = src.readInt();
		itemArray = src.readArrayList(RecoItem.class.getClassLoader());
		cardConfig = src.readParcelable(CardConfig.class.getClassLoader());
	}

}

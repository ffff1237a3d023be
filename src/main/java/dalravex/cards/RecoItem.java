/*
 * One recognized field from a result: its numeric ID, its keyword, its recognized text and its
 * rect attribute kept as a raw string. It is Parcelable so that CardInfo can carry a list of
 * these.
 */
package dalravex.cards;

import android.os.Parcel;
import android.os.Parcelable;

public class RecoItem implements Parcelable{
	public int ItemID;
	public String KeyWord;
	public String OCRText; 
	public String rect;

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ItemID);
        dest.writeString(KeyWord);
        dest.writeString(OCRText);
		dest.writeString(rect);
    }

    public final static Creator<RecoItem> CREATOR = new Creator<RecoItem>() {
    	@Override
    	public RecoItem createFromParcel(Parcel source) { return new RecoItem(source); }
    	@Override
    	public RecoItem[] newArray(int size) { return new RecoItem[size]; }
    };

    /**
     * Reads the four fields in the same order writeToParcel writes them.
     */
    private RecoItem(Parcel src) {
		ItemID = src.readInt();
		KeyWord = src.readString();
		OCRText = src.readString();
		rect = src.readString();
    }

	public RecoItem(){ }

}

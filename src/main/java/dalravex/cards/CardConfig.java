/*
 * Holds one card type's settings as read from the configuration XML and carries them between
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * nine fields in the same order, because a Parcel is read back by position.
 */
package dalravex.cards;

import android.os.Parcel;
import android.os.Parcelable;

public class CardConfig implements Parcelable {
	public int typeId;
	public String typeName;
	public int width;
	public int height;
	public int supportDirection;
	public float hwRate;
	public float aspect;
	public float horSlop;
	public float verSlop;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(typeId);
		dest.writeString(typeName);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(supportDirection);
		dest.writeFloat(hwRate);
		dest.writeFloat(aspect);
		dest.writeFloat(horSlop);
		dest.writeFloat(verSlop);
	}

	public static final Creator<CardConfig> CREATOR = new Creator<CardConfig>() {
		@Override
		public CardConfig createFromParcel(Parcel source)
		{
			return new CardConfig(source);
		}

		@Override
		public CardConfig[] newArray(int size)
		{
			return new CardConfig[size];
		}

	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them, so adding a field means adding
	 * it at the same position in both methods.
	 */
	private CardConfig(Parcel src)
	{
		typeId = src.readInt();
		typeName = src.readString();
		width = src.readInt();
		height = src.readInt();
		supportDirection = src.readInt();
		hwRate = src.readFloat();
		aspect = src.readFloat();
		horSlop = src.readFloat();
		verSlop = src.readFloat();
	}

	public CardConfig()
	{
	}

}

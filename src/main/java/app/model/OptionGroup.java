/*
 * Holds one option group read from JSON keys prefixed option_group_, and can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, or values land in the wrong fields. The options list travels in
 * the parcel, but fromJson never fills it.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.JsonReader;
import org.json.JSONObject;

public class OptionGroup extends BaseModel implements Serializable, Parcelable {
	public int id;
	public String name;
	public int type;
	public boolean require;
	public int useType;
	/**
	 * Left null by fromJson. The Parcel constructor sets it to a new list filled from the parcel.
	 */
	public List<ProductOptionPrice> options;
	public boolean hidden;

	public OptionGroup() {

	}

	public static OptionGroup fromJson(JSONObject jsonObject) {
		try {
			OptionGroup group = new OptionGroup();
			group.name = JsonReader.getString(jsonObject, "option_group_name");
			group.type = JsonReader.getInt(jsonObject, "option_group_type");
			group.require = JsonReader.getBoolean(jsonObject, "option_group_require");
			group.useType = JsonReader.getInt(jsonObject, "option_group_use_type");
			group.id = JsonReader.getInt(jsonObject, "option_group_id");
			group.hidden = JsonReader.getBoolean(jsonObject, "option_group_hidden");

			return group;
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeInt(type);
		// Booleans go out as one byte, 1 for true and 0 for false, and the reader treats any
		// nonzero byte as true.
		out.writeByte(require ? (byte) 1 : (byte) 0);
		out.writeInt(useType);
		out.writeInt(id);
		out.writeByte(hidden ? (byte) 1 : (byte) 0);
		out.writeList(options);
	}

	protected OptionGroup(Parcel in) {
		name = in.readString();
		type = in.readInt();
		require = in.readByte() != 0;
		useType = in.readInt();
		id = in.readInt();
		hidden = in.readByte() != 0;
		// The list is created before readList because readList adds into an existing list.
		options = new ArrayList<ProductOptionPrice>();
		in.readList(options, ProductOptionPrice.class.getClassLoader());
	}

	public static final Creator<OptionGroup> CREATOR = new Creator<OptionGroup>() {
		@Override
		public OptionGroup createFromParcel(Parcel in) {
			return new OptionGroup(in);
		}

		@Override
		public OptionGroup[] newArray(int size) {
			return new OptionGroup[size];
		}
	};
}

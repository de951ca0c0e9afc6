/*
 * Holds one priced option of a product, built from server JSON by fromJson and listFromJson. An
 * option group reads each instance through the OptionItem getters and stores the user's choice
 * through setValue. calculatePrice then combines that choice, the order price, the quantities and
 * the optional count price table into a signed amount. writeToParcel and the Parcel constructor
 * share one fixed field order. Every field added to the class must go into both at the same
 * position.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionItem;

import app.util.JsonReader;

/**
 * Option row of a product that can be placed in an OptionGroup and passed between components as a
 * Parcelable or a Serializable.
 */
public class ProductOptionPrice extends BaseModel implements OptionItem, Serializable, android.os.Parcelable
{

    /**
     * Rebuilds instances through the protected Parcel constructor, so that constructor must keep
     * the read order of writeToParcel.
     */
    public static final android.os.Parcelable.Creator<ProductOptionPrice> CREATOR = new android.os.Parcelable.Creator<ProductOptionPrice>()
    {
        @Override
        public ProductOptionPrice createFromParcel(android.os.Parcel source)
        {
            return new ProductOptionPrice(source);
        }


        @Override
        public ProductOptionPrice[] newArray(int source)
        {
            return new ProductOptionPrice[source];
        }

    };
    public boolean groupHasCount;
    /**
     * Price table keyed by exact count. It is null when the JSON had no count_prices key. It must
     * be a Serializable list or null, because writeToParcel casts it to Serializable.
     */
    private List<PriceOption> countPrices;
    /**
     * Set through setValue. When optionGroupType is 8, calculatePrice casts it to a List of
     * ProductOptionPrice and uses its size.
     */
    public Object value;
    /**
     * Starts at 1 to match the lower bound that setQuantity keeps.
     */
    public int quantity = 1;
    public int id;
    public int productOptionId;
    public int productId;
    public double price;
    /**
     * Selects the scaling in calculatePrice. A value of 2 scales by quantityRelated, 1 scales by
     * the option's share of the order quantity, and any other value applies no scaling.
     */
    public int countRelated;
    public boolean discountRelated;
    public int companyId;
    public int productTypeId;
    public int priceType;
    public int status;
    public int balance;
    public int order;
    public int optionOrder;
    public int optionGroupTypeId;
    public String sourceId;
    public boolean lp;
    public int useType;
    public String optionName;
    public boolean optionLp;
    public String optionGroupName;
    public int optionGroupType;
    public boolean optionGroupHidden;
    public boolean optionGroupRequire;
    public int optionGroupUseType;
    public int optionGroupId;
    /**
     * Written and read as one Serializable, so the Parcel constructor replaces this initial empty
     * map with the map it reads back.
     */
    public java.util.HashMap<java.lang.String, java.io.File> extras = new java.util.HashMap<>();
    
    /**
     * Not read by fromJson. Only the Parcel round trip carries it.
     */
    public boolean enabled;


    /**
     * Used by fromJson and available to callers. Every field keeps its default until it is
     * assigned.
     */
    public ProductOptionPrice()
    {
    }


    /**
     * Returns null if any read throws, so callers must check for null. count_prices stays null
     * when the key is absent, and calculatePrice then skips the count price lookup.
     */
    public static ProductOptionPrice fromJson(org.json.JSONObject o)
    {
        try
        {
            ProductOptionPrice item = new ProductOptionPrice();
            item.id = JsonReader.getInt(o, "id");
            item.productOptionId = JsonReader.getInt(o, "product_option_id");
            item.productId = JsonReader.getInt(o, "product_id");
            item.price = JsonReader.getDouble(o, "price");
            item.countRelated = JsonReader.getInt(o, "count_related");
            item.discountRelated = JsonReader.getBoolean(o, "discount_related");
            item.companyId = JsonReader.getInt(o, "company_id");
            item.productTypeId = JsonReader.getInt(o, "product_type_id");
            item.priceType = JsonReader.getInt(o, "price_type");
            item.status = JsonReader.getInt(o, "status");
            item.balance = JsonReader.getInt(o, "balance");
            item.order = JsonReader.getInt(o, "order");
            item.optionOrder = JsonReader.getInt(o, "option_order");
            item.optionGroupTypeId = JsonReader.getInt(o, "option_group_type_id");
            item.sourceId = JsonReader.getString(o, "source_id");
            item.lp = JsonReader.getBoolean(o, "lp");
            item.useType = JsonReader.getInt(o, "use_type");
            item.optionName = JsonReader.getString(o, "option_name");
            item.optionLp = JsonReader.getBoolean(o, "option_lp");
            item.optionGroupName = JsonReader.getString(o, "option_group_name");
            item.optionGroupType = JsonReader.getInt(o, "option_group_type");
            item.optionGroupRequire = JsonReader.getBoolean(o, "option_group_require");
            item.optionGroupUseType = JsonReader.getInt(o, "option_group_use_type");
            item.optionGroupId = JsonReader.getInt(o, "option_group_id");
            item.optionGroupHidden = JsonReader.getBoolean(o, "option_group_hidden");
            item.groupHasCount = JsonReader.getBoolean(o, "option_group_has_count");

            // Checked with has(), so an absent key leaves countPrices null instead of throwing and
            // losing the whole item.
            if (o.has("count_prices"))
            {
                // A value that is present but not an array throws here, and fromJson then returns
                // null for the whole item.
                item.countPrices = PriceOption.parseList(o.getJSONArray("count_prices"));
            }

            return item;
        } catch (Exception ignored)
        {
        }
        return null;
    }


    /**
     * Entries that fail to parse are skipped. If the array itself cannot be read, the result is
     * null, not a partial list.
     */
    public static java.util.List<ProductOptionPrice> listFromJson(org.json.JSONArray array)
    {
        try
        {
            List<ProductOptionPrice> list = new ArrayList<>();

            int count = array.length();
            for (int i = 0; i < count; i++)
            {
                ProductOptionPrice item = fromJson(array.getJSONObject(i));
                if (item == null)
                {
                    continue;
                }
                list.add(item);
            }

            return list;
        } catch (Exception ignored)
        {
        }
        return null;
    }


    /**
     * Returns the first entry whose count equals the given count exactly. Returns null when there
     * is no list or no match.
     */
    private PriceOption findCountPrice(
            int count
    )
    {
        if (countPrices == null)
        {
            return null;
        }

        for (PriceOption countPrice : countPrices)
        {
            // Exact match only. With entries for counts 1, 5 and 10, a count of 3 finds nothing,
            // and calculatePrice falls back to the rule-based price.
            if (countPrice.count == count)
            {
                return countPrice;
            }
        }

        return null;
    }


    /**
     * Keeps the quantity at 1 or more, so 0 or -3 becomes 1. Direct writes to the public field
     * skip this clamp.
     */
    public void setQuantity(int quantity)
    {
        this.quantity = Math.max(1, quantity);
    }


    @Override
    public int getId()
    {
        return id;
    }


    @Override
    public String getGroupName()
    {
        return optionGroupName;
    }


    @Override
    public int getGroupType()
    {
        return optionGroupType;
    }


    /**
     * Returns 0 because no file descriptors are written into the Parcel. extras travels as
     * serialized data.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public String getOptionName()
    {
        return optionName;
    }


    /**
     * Always 0, whatever the group data holds.
     */
    @Override
    public int getMinCount()
    {
        return 0;
    }


    @Override
    public int getGroupId()
    {
        return optionGroupId;
    }


    @Override
    public Object getValue()
    {
        return value;
    }


    @Override
    public boolean isHidden()
    {
        return false;
    }


    @Override
    public boolean isGroupRequired()
    {
        return optionGroupRequire;
    }


    /**
     * Returns a signed amount: balance 1 adds it, and any other balance gives the same amount
     * negated. A priceType of 1 means price is a percent of orderPrice; any other priceType means
     * a flat amount.
     */
    public double calculatePrice(
            double orderPrice,
            int orderQuantity,
            int optionQuantity,
            int quantityRelated
    )
    {
        // Multiplier for the price. It stays 1 unless the group type is 8.
        int count = 1;
        // For group type 8, value must hold a List of ProductOptionPrice, and the count is its size. A
        // null or non-list value throws here.
        if (optionGroupType == 8)
        {
            //noinspection unchecked
            count = ((List<ProductOptionPrice>) value).size();
        }

        // A count price matching optionQuantity overrides all the rules below, and it is returned
        // without the balance sign.
        if (countPrices != null)
        {
            // The table entry is chosen by optionQuantity, not by orderQuantity or
            // quantityRelated.
            PriceOption countPrice = findCountPrice(optionQuantity);
            if (countPrice != null)
            {
                // The type-8 multiplier computed above is not applied to this value either, so it
                // is returned exactly as the table holds it.
                return countPrice.getPrice();
            }
        }

        // Scaled by quantityRelated. Flat example: price 5, count 2, quantityRelated 3 gives 30,
        // or -30 when balance is not 1. Percent example: 10% of 200 with quantityRelated 2 gives
        // 40.
        if (countRelated == 2)
        {
            //price value
            if (priceType != 1)
            {
                //balance property
                return (balance == 1)
                        ? price * count * quantityRelated
                        : -(price * count) * quantityRelated;
            } else
            {
                //percent value
                //balance property
                return (balance == 1)
                        ? ((price * count / 100) * orderPrice) * quantityRelated
                        : -(price * count / 100) * orderPrice * quantityRelated;
            }
        } else if (countRelated == 1)
        {
            // Share of the order quantity this option covers. For example, 2 of 4 gives 0.5, so a
            // flat 10 becomes 5 and 10% of 200 becomes 10. Because the division is in double, an
            // orderQuantity of 0 yields Infinity or NaN rather than an exception.
            double countCoefficient = (double) optionQuantity / orderQuantity;
            //price type value
            if (priceType == 1)
            {
                //percent value
                //balance property
                return (balance == 1)
                        ? ((price * count / 100) * orderPrice * countCoefficient)
                        : -((price * count / 100) * orderPrice * countCoefficient);
            } else
            {
                //price value
                //balance property
                return (balance == 1)
                        ? price * count * countCoefficient
                        : -(price * count) * countCoefficient;
            }
        } else
        {
            // Not scaled by any quantity. Flat: price times count. Percent: price times count over
            // 100, times orderPrice.
            if (priceType != 1)
            {
                //price value
                //balance property
                return (balance == 1) ? (price * count) : -(price * count);
            } else
            {
                //percent value
                //balance property
                return (balance == 1)
                        ? (price * count / 100) * orderPrice
                        : -(price * count / 100) * orderPrice;
            }
        }
    }


    /**
     * Stores the selection as it is given. For group type 8 it must be a List of
     * ProductOptionPrice, or calculatePrice throws on the cast.
     */
    @Override
    public void setValue(Object value)
    {
        this.value = value;
    }


    public int getQuantity()
    {
        return quantity;
    }


    /**
     * Booleans travel as one byte each (1 or 0). Every write here must match the read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        dest.writeInt(this.productOptionId);
        dest.writeInt(this.productId);
        dest.writeDouble(this.price);
        dest.writeInt(this.countRelated);
        dest.writeByte(this.discountRelated ? (byte) 1 : (byte) 0);
        dest.writeInt(this.companyId);
        dest.writeInt(this.productTypeId);
        dest.writeInt(this.priceType);
        dest.writeInt(this.status);
        dest.writeInt(this.balance);
        dest.writeInt(this.order);
        dest.writeInt(this.optionOrder);
        dest.writeInt(this.optionGroupTypeId);
        dest.writeString(this.sourceId);
        dest.writeByte(this.lp ? (byte) 1 : (byte) 0);
        dest.writeInt(this.useType);
        dest.writeString(this.optionName);
        dest.writeByte(this.optionLp ? (byte) 1 : (byte) 0);
        dest.writeString(this.optionGroupName);
        dest.writeInt(this.optionGroupType);
        dest.writeByte(this.optionGroupHidden ? (byte) 1 : (byte) 0);
        dest.writeByte(this.optionGroupRequire ? (byte) 1 : (byte) 0);
        dest.writeInt(this.optionGroupUseType);
        dest.writeInt(this.optionGroupId);
        // Written with Java serialization inside the Parcel, so every key and File in the map goes
        // through that path.
        dest.writeSerializable(this.extras);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        // Written as stored. A value below 1 that was set directly on the field survives the round
        // trip unclamped.
        dest.writeInt(this.quantity);
        dest.writeByte(this.groupHasCount ? (byte) 1 : (byte) 0);
        // A null countPrices is written as null and read back as null, which keeps the null check
        // in calculatePrice working after a round trip.
        dest.writeSerializable((Serializable) this.countPrices);
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later field.
     */
    protected ProductOptionPrice(android.os.Parcel in)
    {
        this.id = in.readInt();
        this.productOptionId = in.readInt();
        this.productId = in.readInt();
        this.price = in.readDouble();
        this.countRelated = in.readInt();
        this.discountRelated = in.readByte() != 0;
        this.companyId = in.readInt();
        this.productTypeId = in.readInt();
        this.priceType = in.readInt();
        this.status = in.readInt();
        this.balance = in.readInt();
        this.order = in.readInt();
        this.optionOrder = in.readInt();
        this.optionGroupTypeId = in.readInt();
        this.sourceId = in.readString();
        this.lp = in.readByte() != 0;
        this.useType = in.readInt();
        this.optionName = in.readString();
        this.optionLp = in.readByte() != 0;
        this.optionGroupName = in.readString();
        this.optionGroupType = in.readInt();
        this.optionGroupHidden = in.readByte() != 0;
        this.optionGroupRequire = in.readByte() != 0;
        this.optionGroupUseType = in.readInt();
        this.optionGroupId = in.readInt();
        // The cast is unchecked, and it relies on writeToParcel having written a HashMap of String
        // to File.
        this.extras = (java.util.HashMap<java.lang.String, java.io.File>) in.readSerializable();
        this.enabled = in.readByte() != 0;
        // Assigned directly, bypassing the clamp in setQuantity.
        this.quantity = in.readInt();
        this.groupHasCount = in.readByte() != 0;
        //noinspection unchecked
        this.countPrices = (List<PriceOption>) in.readSerializable();
    }
}

/*
 * Holds one courier order as a mutable bean: ad data, package details, return amount and type,
 * pickup window, printing option, sender and receiver, AWB and status, and prices. Callers fill it
 * through setters, check it with the is...Valid methods, and turn it into string maps for
 * requests. getTransportPriceParams builds the smaller map and getParams extends it with the
 * remaining fields. The Parcel constructor and writeToParcel must read and write the same fields
 * in the same order so the order can pass between Android components.
 */
package ro.cylavel.courier.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import ro.cylavel.utilities.NumberUtils;

public class Order implements Parcelable
{
	/**
	 * Key names used in the maps built by getTransportPriceParams and getParams; the maps send
	 * values under these exact strings.
	 */
	public static final String TAG = "order";
	public static final String TAG_ID = "id";
    public static final String TAG_PROVIDER_ID = "provider_id";
    public static final String TAG_AD_ID = "ad_id";
	public static final String TAG_IMAGE = "firstImage";
    public static final String TAG_AD_IMAGE = "image";
    public static final String TAG_AD_TITLE = "title";
    public static final String TAG_AD_PRICE = "price";
	public static final String TAG_AD_CURRENCY = "currency";

    // Return
	public static final String TAG_RETURN = "ramburs";
    public static final String TAG_RETURN_PRICE= "ramburs_price";
    public static final String TAG_RETURN_TYPE = "payment_type";
    public static final String TAG_VERIFY_PACKAGE = "open_package";
    public static final String TAG_ASSURANCE_PACKAGE_AMOUNT = "declared_value";

    // Package
    public static final String TAG_PACKAGE = "package";
    public static final String TAG_PACKAGE_TYPE = "package_type";
    public static final String TAG_PACKAGE_WEIGHT = "weight";
    public static final String TAG_PACKAGE_NUMBER = "nr_packages";
    public static final String TAG_PACKAGE_CONTENT = "package_content";
    public static final String TAG_PACKAGE_SIZE_TYPE = "package_type";
    public static final String TAG_PACKAGE_WIDTH = "package_width";
    public static final String TAG_PACKAGE_HEIGHT = "package_height";
    public static final String TAG_PACKAGE_LENGTH = "package_length";
    public static final String TAG_PICKUP_PACKAGE_DATE = "date";
    public static final String TAG_START_TIME = "time_start";
    public static final String TAG_END_TIME = "time_end";

    // Transport
    public static final String TAG_TRANSPORT = "transport";
    public static final String TAG_AWB_PRINTING_OPTION = "print";
    public static final String TAG_IBAN = "iban";
    public static final String TAG_TERMS = "terms_and_conditions";
    public static final String TAG_SHOW_FAN = "show_fan";
    public static final String TAG_SHOW_CARGUS = "show_cargus";

    // Status
    public static final String TAG_STATUS_MESSAGE = "courier_status_text";
    public static final String TAG_STATUS_COLOR = "courier_status_color";
    public static final String TAG_AWB = "awb";
    public static final String TAG_AWB_PDF = "awb_pdf";
    public static final String TAG_STATUS = "courier_status";

	// Price
	public static final String TAG_PRICE_PRODUCT = "product";
	public static final String TAG_TRANSPORT_PRICE = "transport_price";
	public static final String TAG_COURIER_PRICE = "courier_price";
    public static final String TAG_BUYER_PRICE = "buyer_price";
    public static final String TAG_SELLER_PRICE = "seller_price";
    public static final String TAG_PRICE_TOTAL = "total";
    public static final String TAG_PRICE_RETURN_TRANSPORT_PRICE = "ramburs_transport_price";

    /**
     * Package type values; only TYPE_PACKAGE_BIG adds the length, width and height keys in
     * getTransportPriceParams and makes isExtraSizeRequiredValid return true.
     */
    public static final String TYPE_PACKAGE_SMALL = "small";
    public static final String TYPE_PACKAGE_BIG = "big";

    /**
     * Printing option values; a new order starts with TYPE_PRINT_PERSONAL.
     */
    public static final String TYPE_PRINT_PERSONAL = "self";
    public static final String TYPE_PRINT_FIRM = "courier";

    /**
     * Return type values read by getSellerPrice: both envelope values add the envelope price to
     * transport, and the account value uses transport alone.
     */
    public static final String TYPE_PACKAGE_RETURN_CARGUS_ENVELOPE = "urgent_envelope";
    public static final String TYPE_PACKAGE_RETURN_FAN_ENVELOPE = "fan_envelope";
    public static final String TYPE_PACKAGE_RETURN_FAN_ACCOUNT = "fan_account";

    /**
     * Provider ids stored in mProviderId, which starts as TYPE_PROVIDER_CARGUS unless
     * setProviderId or the Parcel constructor changes it.
     */
    public static final int TYPE_PROVIDER_FUN = 1;
    public static final int TYPE_PROVIDER_CARGUS = 2;

    /**
     * Status codes; mStatus starts at -1, which equals STATUS_CANCELED until setStatus or the
     * Parcel constructor assigns it.
     */
    public static final int STATUS_WAITING_TO_TAKE = 0;
	public static final int STATUS_CANCELED = -1;

	/**
	 * Stays -1 until setId is called.
	 */
	private int id = -1;
    private int mProviderId = TYPE_PROVIDER_CARGUS;

    private int mAdId = -1;
	private String mAdTitle;
	private String mAdPrice;
    private String mAdCurrency;
    private String mAdImage;

	private String mPackageType = TYPE_PACKAGE_SMALL;
	/**
	 * Weight, return price and package count start at -1, below their minimum checks (1, 0 and 1),
	 * so a form left unset fails validation.
	 */
	private float mPackageWeight = -1;
	private float mReturnPrice = -1;
	private String mReturnType = "";
	private int mPackagesNumber = -1;
	private String mPackageContent = "";
	private float mPackageLength;
	/**
	 * Dimensions default to 0, which fails the greater-than-zero checks. They go into the price
	 * map only for big packages.
	 */
	private float mPackageWidth;
	private float mPackageHeight;
	private String mPickupPackageDate = "";
	private String mPickupStartTime = "";
	private String mPickupEndTime = "";
	private String mAWBPrintingOption = TYPE_PRINT_PERSONAL;
	private String mIBAN = "";
	private PersonDetails mSenderDetails;
	private PersonDetails mReceiverDetails;
	private boolean mTermsCheck;

	private String mAWB = "";
	private String mAwbPdf = "";
	private String mStatusMessage = "";
	/**
	 * Hex colour string returned by getStatusColor until a status colour is set.
	 */
	private String mStatusColor = "#ffffff";
	private int mStatus = -1;

	private float mTransportPrice = 0;
    private float mReturnEnvelopePrice = 0;

	// Cargus
	private String courierPrice = "";

    // Fan
    private boolean showFan = true;
    private boolean showCargus = true;

    private boolean verifyPackage = false;
    /**
     * Kept as text, not a float, and sent exactly as stored, so "0.00" goes out unchanged when no
     * amount is set.
     */
    private String assurancePackageAmount = "0.00";

    public Order()
	{

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; Parcel data carries no field
	 * names, so moving one read or write shifts every field after it. For example, mAdImage is
	 * read before mAdTitle because it is written first.
	 */
	public Order(Parcel in)
	{
        id = in.readInt();
		mAdId = in.readInt();
        mAdImage = in.readString();
		mAdTitle = in.readString();
        mAdPrice = in.readString();
		mAdCurrency = in.readString();

		mPackageType = in.readString();
		mPackageWeight = in.readFloat();
        mReturnPrice = in.readFloat();
		mPackagesNumber = in.readInt();
		mPackageContent = in.readString();
		mPackageLength = in.readFloat();
		mPackageWidth = in.readFloat();
		mPackageHeight = in.readFloat();

		mAWBPrintingOption = in.readString();
		mPickupPackageDate = in.readString();
		mPickupStartTime = in.readString();
		mPickupEndTime = in.readString();
        mReturnType = in.readString();
		mIBAN = in.readString();
		// Terms is stored as one byte, while the later booleans are stored as ints; each read must
		// use the same type as its write.
		mTermsCheck = in.readByte() == 1;
		mAWB = in.readString();

        mStatusMessage = in.readString();
		mStatusColor = in.readString();

		// Passing PersonDetails' class loader lets the Parcel create the nested PersonDetails
		// objects.
		mSenderDetails = in.readParcelable(PersonDetails.class.getClassLoader());
		mReceiverDetails = in.readParcelable(PersonDetails.class.getClassLoader());

        mTransportPrice = in.readFloat();
        mReturnEnvelopePrice = in.readFloat();
        mAwbPdf = in.readString();

        mStatus = in.readInt();
        mProviderId = in.readInt();

        courierPrice = in.readString();

        // An int of 1 means true; any other value reads as false.
        showFan = (in.readInt() == 1);
        showCargus = (in.readInt() == 1);

        verifyPackage = (in.readInt() == 1);
        assurancePackageAmount = in.readString();
	}

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getProviderId()
    {
        return mProviderId;
    }

    public void setProviderId(int providerId)
    {
        mProviderId = providerId;
    }

	public void setAdId(int id)
	{
		mAdId = id;
	}

	public int getAdId()
	{
		return mAdId;
	}

    public void setAdImage(String url)
    {
        mAdImage = url;
    }

    public String getAdImage()
    {
        return mAdImage;
    }

    public void setAdTitle(String adTitle)
    {
        mAdTitle = adTitle;
    }

    public void setAdPrice(String adPrice)
    {
        mAdPrice = adPrice;
    }

	public void setPackageType(String packageType)
	{
        mPackageType = packageType;
	}

    public void setPackageWeight(float weight)
	{
        mPackageWeight = weight;
	}

    public void setReturnPrice(float price)
	{
        mReturnPrice = price;
	}

	public void setPackagesNumber(int number)
	{
		mPackagesNumber = number;
	}

	public void setPackageContent(String packageContent)
	{
        mPackageContent = packageContent;
	}

	public void setPackageLength(float length)
	{
		mPackageLength = length;
	}

	public void setPackageWidth(float width)
	{
		mPackageWidth = width;
	}

	public void setPackageHeight(float height)
	{
		mPackageHeight = height;
	}

	public void setAWBPrintingOption(String AWBPrintingOption)
	{
		mAWBPrintingOption = AWBPrintingOption;
	}

	public void setPickupPackageDate(String pickupPackageDate)
	{
        mPickupPackageDate = pickupPackageDate;
	}

	public void setPickupStartTime(String startTime)
	{
        mPickupStartTime = startTime;
	}

	public void setPickupEndTime(String endTime)
	{
        mPickupEndTime = endTime;
	}

    public void setReturnType(String type)
    {
        mReturnType = type;
    }

	public void setIBAN(String iban)
	{
		mIBAN = iban;
	}

	public void setTermsCheck(boolean check)
	{
		mTermsCheck = check;
	}

	public void setSenderDetails(PersonDetails senderDetails)
	{
        mSenderDetails = senderDetails;
	}

	public void setReceiverDetails(PersonDetails receiverDetails)
	{
		mReceiverDetails = receiverDetails;
	}


	public String getAdTitle()
	{
		return mAdTitle;
	}

    public String getAdPrice()
	{
		return mAdPrice;
	}

    public String getPackageType()
	{
		return mPackageType;
	}

    public float getPackageWeight()
	{
		return mPackageWeight;
	}

    public float getReturnPrice()
	{
		return mReturnPrice;
	}

    /**
     * Formatting of the return amount is left to NumberUtils, as it is for the transport and
     * envelope labels.
     */
    public String getReturnPriceLabel()
	{
		return NumberUtils.INSTANCE.convertFloatToStringNumberDoubleDecimals(mReturnPrice);
	}

	public int getPackagesNumber()
	{
		return mPackagesNumber;
	}

    public String getPackageContent()
	{
		return mPackageContent;
	}

	public float getPackageLength()
	{
		return mPackageLength;
	}

	public float getPackageWidth()
	{
		return mPackageWidth;
	}

	public float getPackageHeight()
	{
		return mPackageHeight;
	}

	public String getAWBPrintingOption()
	{
		return mAWBPrintingOption;
	}

    public String getPickupPackageDate()
	{
		return mPickupPackageDate;
	}

    public String getPickupStartTime()
	{
		return mPickupStartTime;
	}

    public String getPickupEndTime()
	{
		return mPickupEndTime;
	}

    public String getReturnType()
    {
        return mReturnType;
    }

	public String getIBAN()
	{
		return mIBAN;
	}

	public boolean isTermsCheck()
	{
		return mTermsCheck;
	}

	public PersonDetails getSenderDetails()
	{
		return mSenderDetails;
	}

	public PersonDetails getReceiverDetails()
	{
		return mReceiverDetails;
	}

    public String getAdCurrency()
    {
        return mAdCurrency;
    }

    public void setAdCurrency(String currency)
    {
        mAdCurrency = currency;
    }

	/**
	 * Joins price and upper-cased currency: "150" and "ron" give "150 RON". A null currency throws
	 * NullPointerException, and a null price prints as "null".
	 */
	public String getFullPrice()
	{
		return mAdPrice + " " + mAdCurrency.toUpperCase();
	}

    public String getAWB()
    {
        return mAWB;
    }

    public void setAWB(String AWB)
    {
        mAWB = AWB;
    }

	public String getStatusMessage()
	{
		return mStatusMessage;
	}

    public void setStatusMessage(String statusMessage)
    {
        mStatusMessage = statusMessage;
    }

	public String getStatusColor()
	{
		return mStatusColor;
	}

    public void setStatusColor(String statusColor)
    {
        mStatusColor = statusColor;
    }

	public void setCourierPrice(String courierPrice)
	{
		this.courierPrice = courierPrice;
	}

	public String getCourierPrice()
	{
		return courierPrice;
	}

    public boolean showFan()
    {
        return showFan;
    }

    public boolean showCargus()
    {
        return showCargus;
    }

    public void setShowFan(boolean show)
    {
        showFan = show;
    }

    public void setShowCargus(boolean show)
    {
        showCargus = show;
    }

    /**
     * Builds a new HashMap on each call, so callers may change it freely. Floats become text
     * through String.valueOf: weight 2.5f gives "2.5", and an unset -1 gives "-1.0". The verify
     * flag is sent as "true" or "false" here.
     */
    public HashMap<String, String> getTransportPriceParams()
    {
        HashMap<String, String> params = new HashMap<>();

        params.put(Order.TAG_AWB_PRINTING_OPTION, mAWBPrintingOption);
        params.put(Order.TAG_PACKAGE_WEIGHT, String.valueOf(mPackageWeight));
        params.put(Order.TAG_PACKAGE_TYPE, mPackageType);
        params.put(Order.TAG_RETURN, String.valueOf(mReturnPrice));
        params.put(Order.TAG_RETURN_TYPE, mReturnType);
        params.put(Order.TAG_PACKAGE_NUMBER, String.valueOf(mPackagesNumber));
        params.put(Order.TAG_ASSURANCE_PACKAGE_AMOUNT, String.valueOf(assurancePackageAmount));
        // getParams later replaces this value with "1" or "0" under the same key.
        params.put(Order.TAG_VERIFY_PACKAGE, String.valueOf(isVerifyPackageEnabled()));

        // Add size only for big packages
        if (mPackageType.equals(Order.TYPE_PACKAGE_BIG)) {
            params.put(Order.TAG_PACKAGE_LENGTH, String.valueOf(mPackageLength));
            params.put(Order.TAG_PACKAGE_WIDTH, String.valueOf(mPackageWidth));
            params.put(Order.TAG_PACKAGE_HEIGHT, String.valueOf(mPackageHeight));
        }

        return params;
    }

	/**
	 * Starts from the price map and puts most of the same keys again with the same values. It then
	 * adds the ad id, IBAN, content, pickup date and times, and terms. Dimensions are added for
	 * every package type, so a small package sends "0.0" for each unless they were set.
	 */
	public HashMap<String, String> getParams()
	{
		HashMap<String, String> params = getTransportPriceParams();

		params.put(Order.TAG_AD_ID, String.valueOf(mAdId));
		params.put(Order.TAG_PACKAGE_TYPE, mPackageType);
		params.put(Order.TAG_PACKAGE_WEIGHT, String.valueOf(mPackageWeight));
		params.put(Order.TAG_RETURN, String.valueOf(mReturnPrice));
		params.put(Order.TAG_PACKAGE_NUMBER, String.valueOf(mPackagesNumber));
		params.put(Order.TAG_PACKAGE_LENGTH, String.valueOf(mPackageLength));
		params.put(Order.TAG_PACKAGE_WIDTH, String.valueOf(mPackageWidth));
		params.put(Order.TAG_PACKAGE_HEIGHT, String.valueOf(mPackageHeight));
		params.put(Order.TAG_AWB_PRINTING_OPTION, mAWBPrintingOption);
        params.put(Order.TAG_RETURN_TYPE, mReturnType);
		params.put(Order.TAG_IBAN, mIBAN);
		params.put(Order.TAG_PACKAGE_CONTENT, mPackageContent);
		params.put(Order.TAG_PICKUP_PACKAGE_DATE, mPickupPackageDate);
		params.put(Order.TAG_START_TIME, mPickupStartTime);
		params.put(Order.TAG_END_TIME, mPickupEndTime);
		params.put(Order.TAG_TERMS, String.valueOf(mTermsCheck));
        params.put(Order.TAG_ASSURANCE_PACKAGE_AMOUNT, String.valueOf(assurancePackageAmount));
        // Replaces the "true"/"false" written by getTransportPriceParams with "1"/"0", so the full
        // map uses the numeric form.
        params.put(Order.TAG_VERIFY_PACKAGE, String.valueOf(verifyPackage ? 1 : 0));

        return params;
	}

    ////////////////////////////////////////////////////////////////////////
    //  VALIDATE FORM ERROR
    ////////////////////////////////////////////////////////////////////////

    public boolean isPackageTypeEmptyValid()
    {
        // Each validator returns true when its rule holds. These two emptiness checks treat null
        // and "" alike as failing.
        return mPackageType != null && !mPackageType.isEmpty();
    }

    public boolean isWeightMaxValid()
    {
        // Weight must be from 1 to 100 inclusive: 100 passes the max check and 0.5 fails the min
        // check.
        return mPackageWeight <= 100;
    }

    public boolean isWeightMinValid()
    {
        return mPackageWeight >= 1;
    }

    public boolean isReturnPriceMaxValid()
    {
        // Return amount must be from 0 to 5000 inclusive; the default -1 fails the min check.
        return mReturnPrice <= 5000;
    }

    public boolean isReturnPriceMinValid()
    {
        return mReturnPrice >= 0;
    }

    public boolean isPackagesNumberMinValid()
    {
        // One package is the smallest count accepted; the -1 default fails.
        return mPackagesNumber >= 1;
    }

    public boolean isPackageContentEmptyValid()
    {
        return mPackageContent != null && !mPackageContent.isEmpty();
    }

    public boolean isPackageContentMaxValid()
    {
        // Limits content to 36 characters, so 36 passes and 37 fails. Null content makes this
        // throw, while isPackageContentEmptyValid returns false for null.
        return mPackageContent.length() <= 36;
    }

    public boolean isExtraSizeRequiredValid()
    {
        // True only for TYPE_PACKAGE_BIG, the same condition under which getTransportPriceParams
        // adds dimensions. A null type throws.
        return mPackageType.equals(TYPE_PACKAGE_BIG);
    }

    public boolean isLengthMaxValid()
    {
        // Each dimension must lie above 0 and at most 300: 300 passes, and the default 0 fails the
        // matching min check.
        return mPackageLength <= 300;
    }

    public boolean isLengthMinValid()
    {
        return mPackageLength > 0;
    }

    public boolean isWidthMaxValid()
    {
        return mPackageWidth <= 300;
    }

    public boolean isWidthMinValid()
    {
        return mPackageWidth > 0;
    }

    public boolean isHeightMaxValid()
    {
        return mPackageHeight <= 300;
    }

    public boolean isHeightMinValid()
    {
        return mPackageHeight > 0;
    }

    public float getTransportPrice()
	{
        return mTransportPrice;
	}

    public String getTransportPriceLabel()
    {
        return NumberUtils.INSTANCE.convertFloatToStringNumberDoubleDecimals(mTransportPrice);
    }

    public void setTransportPrice(float price)
    {
        mTransportPrice = price;
    }

    public float getReturnEnvelopePrice()
    {
        return mReturnEnvelopePrice;
    }

    public String getReturnEnvelopeLabel()
    {
        return NumberUtils.INSTANCE.convertFloatToStringNumberDoubleDecimals(mReturnEnvelopePrice);
    }

    public void setReturnEnvelopePrice(float envelope)
    {
        mReturnEnvelopePrice = envelope;
    }

    public void setAwbPdf(String path)
    {
        mAwbPdf = path;
    }

    public String getAwbPdf()
    {
        return mAwbPdf;
    }

    /**
     * Null or empty IBAN fails; the printing option check below works the same way.
     */
    public boolean isIbanEmptyValid()
    {
        return mIBAN != null && !mIBAN.isEmpty();
    }

    public boolean isAWBEmptyValid()
    {
        return mAWBPrintingOption != null && !mAWBPrintingOption.isEmpty();
    }

    /**
     * Computes the seller total from the return type. With transport 20.5 and envelope 4.0, either
     * envelope type gives 24.5 and the account type gives 20.5.
     */
    public float getSellerPrice()
    {
        float price = 0;

        // A switch on a String throws NullPointerException if mReturnType is null. The default ""
        // matches no case, so price stays 0.
        switch (mReturnType)
        {
            case TYPE_PACKAGE_RETURN_CARGUS_ENVELOPE:
            case TYPE_PACKAGE_RETURN_FAN_ENVELOPE:
                price = mTransportPrice + mReturnEnvelopePrice;
                break;
            case TYPE_PACKAGE_RETURN_FAN_ACCOUNT:
                price = mTransportPrice;
                break;
        }

        return price;
    }

    /**
     * Returns the return amount unchanged, with no transport or envelope price added.
     */
    public float getBuyerPrice()
    {
        return mReturnPrice;
    }

	public void setStatus(int status)
	{
		mStatus = status;
	}

	public int getStatus()
	{
		return mStatus;
	}

    public void setVerifyPackageState(boolean state)
    {
        verifyPackage = state;
    }

    public boolean isVerifyPackageEnabled()
    {
        return verifyPackage;
    }

    public void setAssurancePackageAmount(String amount)
    {
        this.assurancePackageAmount = amount;
    }

    public String getAssurancePackageAmount()
    {
        return assurancePackageAmount;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because the order writes no file descriptors into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Must list fields in the same order and with the same types as the Parcel constructor.
        out.writeInt(id);
		out.writeInt(mAdId);
        out.writeString(mAdImage);
		out.writeString(mAdTitle);
        out.writeString(mAdPrice);
		out.writeString(mAdCurrency);

		out.writeString(mPackageType);
		out.writeFloat(mPackageWeight);
		out.writeFloat(mReturnPrice);
		out.writeInt(mPackagesNumber);
		out.writeString(mPackageContent);
		out.writeFloat(mPackageLength);
		out.writeFloat(mPackageWidth);
		out.writeFloat(mPackageHeight);

		out.writeString(mAWBPrintingOption);
		out.writeString(mPickupPackageDate);
		out.writeString(mPickupStartTime);
		out.writeString(mPickupEndTime);
        out.writeString(mReturnType);
		out.writeString(mIBAN);
		out.writeByte((byte) (mTermsCheck ? 1 : 0));
		out.writeString(mAWB);

		out.writeString(mStatusMessage);
		out.writeString(mStatusColor);

		// Flag 0 writes the nested PersonDetails with no special write options.
		out.writeParcelable(mSenderDetails, 0);
		out.writeParcelable(mReceiverDetails, 0);

		out.writeFloat(mTransportPrice);
        out.writeFloat(mReturnEnvelopePrice);
        out.writeString(mAwbPdf);

        out.writeInt(mStatus);
        out.writeInt(mProviderId);

        out.writeString(courierPrice);

        out.writeInt(showFan ? 1 : 0);
        out.writeInt(showCargus ? 1 : 0);

        out.writeInt(verifyPackage ? 1 : 0);
        out.writeString(assurancePackageAmount);
    }

    /**
     * Android finds this static field to rebuild orders from a Parcel; createFromParcel uses the
     * Parcel constructor, and newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>()
	{
		public Order createFromParcel(Parcel in)
		{
			return new Order(in);
		}

		public Order[] newArray(int size)
		{
			return new Order[size];
		}
	};
}

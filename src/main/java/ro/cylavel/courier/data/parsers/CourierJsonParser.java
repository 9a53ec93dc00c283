/*
 * Turns JSON from the courier service into the app's models: order ads, pagination values, new and
 * existing orders, pickup dates and hours, and tracking points. Every method is static and keeps
 * no state; list parsers either fill a list passed in by the caller or return a new one. Several
 * methods catch JSONException, print it and return whatever was filled before the failure, while
 * the two order-list methods let it reach the caller. Order parsing hands the details object to
 * the sender and receiver parsers, and the sender parser looks up the city and county in the
 * location repositories.
 */
package ro.cylavel.courier.data.parsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.courier.data.models.AvailableOrderAd;
import ro.cylavel.courier.data.models.CourierDate;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.data.models.PersonDetails;
import ro.cylavel.courier.data.models.TrackPoint;
import ro.cylavel.location.data.models.City;
import ro.cylavel.location.data.models.County;
import ro.cylavel.location.data.repository.CityRepository;
import ro.cylavel.location.data.repository.CountyRepository;
import ro.cylavel.utilities.NumberUtils;

public class CourierJsonParser {

	/**
	 * Appends one ad for each object element of the ads array and skips elements that are not
	 * objects. A missing ads key or malformed JSON is printed and leaves the list with whatever
	 * was added so far. A null list or an empty string fails before any parsing.
	 */
	public static void parseCourierAvailableOrderAdsListAndPopulateList(
			ArrayList<AvailableOrderAd> adsList, String jsonString)
			throws Exception {
		Objects.requireNonNull(adsList,
				"Available order ads list cannot be null");

		if (jsonString == null || jsonString.isEmpty()) {
			throw new Exception("Json string response is null or empty");
		}

		try {
			JSONObject json = new JSONObject(jsonString);
			JSONArray ads = json.getJSONArray("ads");

			for (int i = 0; i < ads.length(); i++) {
				JSONObject adObject = ads.optJSONObject(i);
				if (adObject != null) {
					AvailableOrderAd availableOrderAd = parseAvailableOrderAd(adObject);
					if (availableOrderAd != null) {
						adsList.add(availableOrderAd);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives each field a fallback when its key is absent: id -1 and otherwise empty strings. The
	 * price is joined to the currency with a space, so price "150" with no currency becomes "150
	 * RON", and a missing price gives " RON".
	 */
	private static AvailableOrderAd parseAvailableOrderAd(
			JSONObject jsonAdObject) {
		AvailableOrderAd ad = null;
		if (jsonAdObject != null) {
			ad = new AvailableOrderAd();

			ad.setId(jsonAdObject.optInt(AvailableOrderAd.TAG_ID, -1));
			ad.setTitle(jsonAdObject.optString(AvailableOrderAd.TAG_TITLE, ""));
			ad.setPrice(jsonAdObject.optString(AvailableOrderAd.TAG_PRICE, "")
					+ " "
					+ jsonAdObject.optString(AvailableOrderAd.TAG_CURRENCY,
							"RON"));
			ad.setDate(formatDate(jsonAdObject.optString(
					AvailableOrderAd.TAG_DATE, "")));
			ad.setImageUrl(jsonAdObject.optString(
					AvailableOrderAd.TAG_IMAGE_URL, ""));
		}
		return ad;
	}

	/**
	 * Keeps only the text before the first space and turns dashes into slashes, so "YYYY-MM-DD
	 * hh:mm" becomes "YYYY/MM/DD". An empty input splits into one empty piece and returns ""; an
	 * input made only of spaces gives zero pieces and takes this branch.
	 */
	private static String formatDate(String str) {
		String[] pieces = str.split(" ");

		if (pieces.length == 0) {
			return "";
		}

		String mDate = pieces[0].replace("-", "/");

		return mDate;
	}

	/**
	 * Reads the page number and result count from the nested searchData object but the page size
	 * from the top level, with defaults 1, 0 and 28. If searchData is missing, the exception is
	 * printed and the map is left unchanged.
	 */
	public static void parsePaginationContent(
			HashMap<String, Integer> paginationHash, String jsonString)
			throws Exception {
		Objects.requireNonNull(paginationHash, "Pagination hash cannot be null");

		if (jsonString == null || jsonString.isEmpty()) {
			throw new Exception("Json string response is null or empty");
		}

		try {
			JSONObject json = new JSONObject(jsonString);

			JSONObject searchData = json.getJSONObject("searchData");
			int currentPage = searchData.optInt("current_page", 1);
			int totalResults = searchData.optInt("total_results", 0);
			int adsPerPage = json.optInt("adsPerPage", 28);

			paginationHash.put("current_page", currentPage);
			paginationHash.put("total_results", totalResults);
			paginationHash.put("adsPerPage", adsPerPage);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Required keys use get calls, so the first missing one throws and every later setter is
	 * skipped, including the optional flags below; the partly filled Order is still returned. The
	 * ad title is also used as the package content.
	 */
	public static Order parseNewCourierOrder(JSONObject jsonObject) {
		Order order = new Order();

		try {
			JSONObject initOrderObject = jsonObject.getJSONObject("init");

			order.setAdId(initOrderObject.getInt("ad_id"));
			order.setAdImage(initOrderObject.getString("image"));
			order.setAdTitle(initOrderObject.getString("title"));
			order.setAdPrice(initOrderObject.getString("price"));
			order.setAdCurrency(initOrderObject.getString("currency"));
			order.setReturnPrice(NumberUtils.INSTANCE.convertToFloat(initOrderObject.getString("ramburs")));
			order.setPackageContent(initOrderObject.getString("title"));

			order.setShowFan(initOrderObject.optBoolean("show_fan", true));
			order.setShowCargus(initOrderObject.optBoolean("show_cargus", true));
			order.setAssurancePackageAmount(initOrderObject.optString("declared_value", "0.00"));
			// open_package arrives as an integer, and only 1 turns package verification on.
			order.setVerifyPackageState(initOrderObject.optInt("open_package", 0) == 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return order;
	}

	/**
	 * Each element has its own try, so a malformed entry is printed and skipped while the others
	 * are kept.
	 */
	public static ArrayList<CourierDate> parseCourierDates(JSONArray datesArray) {
		ArrayList<CourierDate> dates = new ArrayList<>();

		for (int i = 0; i < datesArray.length(); i++) {
			try {
				JSONObject dateObject = datesArray.getJSONObject(i);
				String value = dateObject.getString("value");
				String title = dateObject.getString("title");
				dates.add(new CourierDate(value, title));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return dates;
	}

	/**
	 * Same per-element handling as parseCourierDates: a non-string entry is printed and skipped.
	 */
	public static ArrayList<String> parseCourierHours(JSONArray hoursArray) {
		ArrayList<String> dates = new ArrayList<>();

		for (int i = 0; i < hoursArray.length(); i++) {
			try {
				String hour = hoursArray.getString(i);
				dates.add(hour);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return dates;
	}

	/**
	 * Errors from getJSONArray or from a non-object element reach the caller, and elements added
	 * before the failure stay in the list. Each object goes through parseOrder.
	 */
	public static void parseOngoingOrdersList(ArrayList<Order> ordersList,
			JSONObject json) throws Exception {
		if (ordersList == null) {
			ordersList = new ArrayList<>();
		}

		if (json == null) {
			throw new Exception("Json string response is null or empty");
		}

		JSONArray ordersArray = json.getJSONArray("ads");
		for (int i = 0; i < ordersArray.length(); i++) {
			JSONObject orderObject = ordersArray.getJSONObject(i);
			ordersList.add(parseOrder(orderObject));
		}
	}

	/**
	 * A null input yields an empty Order. Most fields come from the nested details object and the
	 * rest from the top level. Because required keys use get calls, the first missing one stops
	 * parsing and leaves every later field at its default, sender and receiver included.
	 */
	public static Order parseOrder(JSONObject orderJsonObject) {
		Order order = new Order();

		if (orderJsonObject == null) {
			return order;
		}

		try {
			JSONObject orderDetails = orderJsonObject.getJSONObject("details");

			order.setId(orderJsonObject.getInt("id"));
			order.setPackageContent(orderDetails.getString("package_content"));
			order.setPackageWeight((float) orderDetails.getDouble("weight"));
			order.setPackagesNumber(orderDetails.getInt("nr_packages"));
			order.setPackageType(orderDetails.getString("package_type"));
			order.setPackageLength((float) orderDetails.getDouble("package_length"));
			order.setPackageWidth((float) orderDetails.getDouble("package_width"));
			order.setPackageHeight((float) orderDetails.getDouble("package_height"));
			order.setStatusMessage(orderJsonObject.getString("courier_status_text"));
			order.setStatusColor(orderJsonObject.getString("courier_status_color"));
			order.setAdImage(orderJsonObject.getString("firstImage"));
			order.setAWB(orderJsonObject.getString("awb"));
			order.setPickupPackageDate(orderDetails.getString("date"));
			order.setPickupStartTime(orderDetails.getString("time_start"));
			order.setPickupEndTime(orderDetails.getString("time_end"));
			order.setIBAN(orderDetails.getString("iban"));
			order.setReturnType(orderDetails.getString("payment_type"));
			order.setAwbPdf(orderJsonObject.optString("awb_pdf"));
			order.setStatus(orderJsonObject.getInt("courier_status"));
			order.setProviderId(orderJsonObject.optInt("provider_id", Order.TYPE_PROVIDER_CARGUS));
			order.setCourierPrice(orderDetails.optString("courier_price", ""));
			PersonDetails senderPersonDetails = parseSenderPersonDetails(orderDetails);
			order.setSenderDetails(senderPersonDetails);

			PersonDetails receiverPersonDetails = parseReceiverPersonDetails(orderDetails);
			order.setReceiverDetails(receiverPersonDetails);

			// ramburs and transport_price arrive as strings and are converted with NumberUtils;
			// ramburs_price defaults to "0" when it is missing.
			order.setReturnPrice(NumberUtils.INSTANCE.convertToFloat(orderDetails.getString("ramburs")));
			order.setTransportPrice(NumberUtils.INSTANCE
					.convertToFloat(orderDetails.getString("transport_price")));

			order.setReturnEnvelopePrice(NumberUtils.INSTANCE
					.convertToFloat(orderDetails.optString("ramburs_price", "0")));

			order.setAssurancePackageAmount(orderDetails.optString("declared_value", "0.00"));

			order.setVerifyPackageState(orderDetails
					.optInt("open_package", 0) == 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return order;
	}

	/**
	 * optString returns "" rather than null for a missing key, so the city branch always runs. An
	 * empty or non-numeric id makes parseInt throw; the exception is caught, and the city and
	 * county names stay unset and the county id stays empty. On success, the city's county code
	 * finds the county, whose id and label are stored. updateSetStatus requires that county id, so
	 * a sender whose city cannot be resolved is never marked set.
	 */
	public static PersonDetails parseSenderPersonDetails(JSONObject jsonObject) {
		// Both repositories are built on every call, before the null check.
		CountyRepository mCountyRepository = CountyRepository.CountyRepositoryFactory.Companion.builder().build();

		CityRepository mCityRepository = CityRepository.CityRepositoryFactory.Companion.builder().build();
		
		PersonDetails senderPersonDetails = new PersonDetails(PersonDetails.TYPE_SENDER);

		if (jsonObject == null) {
			return senderPersonDetails;
		}

		String senderName = jsonObject.optString("sender_name");
		String senderPhone = jsonObject.optString("sender_phone");
		String senderEmail = jsonObject.optString("sender_email");
		String senderCompany = jsonObject.optString("sender_company_name");
		String senderAddress = jsonObject.optString("sender_address");
		String senderPostalCode = jsonObject.optString("sender_postal_code");
		String cityId = jsonObject.optString("sender_location_city_id");

		senderPersonDetails.setName(senderName);
		senderPersonDetails.setPhoneNumber(senderPhone);
		senderPersonDetails.setEmail(senderEmail);
		senderPersonDetails.setCompanyName(senderCompany);
		senderPersonDetails.setAddress(senderAddress);
		senderPersonDetails.setPostalCode(senderPostalCode);

		if (cityId != null) {
			senderPersonDetails.setCityId(cityId);
			final int mId;
			try {
				mId = Integer.parseInt(cityId);
				City selectedCity = mCityRepository.getWhereId(mId);
				if (selectedCity != null) {
					senderPersonDetails.setCityName(selectedCity.getLabel());
					County selectedCounty = mCountyRepository.getWhereCode(selectedCity
							.getCountyCode());

					if (selectedCounty != null) {
						senderPersonDetails.setCountyId(String.valueOf(selectedCounty.getId()));
						senderPersonDetails.setCountyName(selectedCounty.getLabel());
					}
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}

		}

		senderPersonDetails.updateSetStatus();
		return senderPersonDetails;
	}

	/**
	 * Copies the receiver fields and city id unchanged, with no location lookup and no
	 * updateSetStatus call, so the county id stays empty and the set flag keeps the constructor's
	 * false.
	 */
	public static PersonDetails parseReceiverPersonDetails(JSONObject jsonObject) {
		PersonDetails receiverPersonDetails = new PersonDetails(PersonDetails.TYPE_RECEIVER);

		if (jsonObject == null) {
			return receiverPersonDetails;
		}

		String receiverName = jsonObject.optString("receiver_name");
		String receiverPhone = jsonObject.optString("receiver_phone");
		String receiverEmail = jsonObject.optString("receiver_email");
		String receiverCompany = jsonObject.optString("receiver_company_name");
		String receiverAddress = jsonObject.optString("receiver_address");
		String receiverPostalCode = jsonObject.optString("receiver_postal_code");
		String receiverCityId = jsonObject.optString("receiver_location_city_id");

		receiverPersonDetails.setName(receiverName);
		receiverPersonDetails.setPhoneNumber(receiverPhone);
		receiverPersonDetails.setEmail(receiverEmail);
		receiverPersonDetails.setCompanyName(receiverCompany);
		receiverPersonDetails.setAddress(receiverAddress);
		receiverPersonDetails.setPostalCode(receiverPostalCode);
		receiverPersonDetails.setCityId(receiverCityId);
		return receiverPersonDetails;
	}

	/**
	 * Same flow as parseOngoingOrdersList; a non-object element throws from getJSONObject and ends
	 * the loop.
	 */
	public static void parseFinishedOrdersList(ArrayList<Order> ordersList, JSONObject json)
			throws Exception {
		if (ordersList == null) {
			ordersList = new ArrayList<>();
		}

		if (json == null) {
			throw new Exception("Json string response is null or empty");
		}

		JSONArray ordersArray = json.getJSONArray("ads");
		for (int i = 0; i < ordersArray.length(); i++) {
			ordersList.add(parseOrder(ordersArray.getJSONObject(i)));
		}
	}

	/**
	 * Replaces each point's parsed tracking_status with a position code: 0 before the first entry
	 * flagged is_last_status, 2 for that entry and 1 for every entry after it. Flags false, true,
	 * false give 0, 2, 1, and a later flagged entry still gets 1. A missing statuses array gives
	 * an empty list.
	 */
	public static ArrayList<TrackPoint> parseTrackingPoints(JSONObject jsonResponse) {
		ArrayList<TrackPoint> trackPoints = new ArrayList<>();

		try {
			JSONArray trackPointsJsonData = jsonResponse.getJSONArray("statuses");
			boolean isLastStatusFound = false;
			for (int i = 0; i < trackPointsJsonData.length(); i++) {
				JSONObject jsonObject = trackPointsJsonData.getJSONObject(i);
				TrackPoint trackPoint = parseTrackPoint(jsonObject);

				if (isLastStatusFound) {
					trackPoint.setStatus(1);
				} else {
					if (jsonObject.optBoolean("is_last_status", false)) {
						isLastStatusFound = true;
						trackPoint.setStatus(2);
					} else {
						trackPoint.setStatus(0);
					}
				}

				trackPoints.add(trackPoint);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return trackPoints;
	}

	/**
	 * Every key is optional and has a default; tracking_status becomes -1 when absent, and
	 * parseTrackingPoints overwrites it in any case.
	 */
	public static TrackPoint parseTrackPoint(JSONObject jsonObject) {
		TrackPoint trackPoint = new TrackPoint();

		trackPoint.setDate(jsonObject.optString("date", ""));
		trackPoint.setMessage(jsonObject.optString("message", ""));
		trackPoint.setTitle(jsonObject.optString("title", ""));
		trackPoint.setError(jsonObject.optBoolean("error", false));
		trackPoint.setStatus(jsonObject.optInt("tracking_status", -1));

		return trackPoint;
	}

}

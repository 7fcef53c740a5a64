/*
 * Models a restaurant as a serializable bean with its identity, contact phones, delivery and
 * availability flags, pricing, menu, payment and food types, configuration, address and links.
 * Almost every accessor passes its value straight through, and the logic sits in the site URL
 * pair. setSiteUrl stores a given URL with its accent marks removed. getSiteUrl returns that
 * stored value or, when none was set, builds a city-state/name-district/ path from the address
 * location and the name.
 */
package com.miretec.webservice.model.restaurant;

import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.util.AsciiUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.List;
import java.util.Map;

public class Restaurant implements Serializable {

	/**
	 * Fixed serialization version, so stored or transmitted instances keep matching this class
	 * while field changes stay compatible.
	 */
	private static final long serialVersionUID = -3457215308496589594L;

    private Integer restaurantId;
    private String companyGroup;
    private String name;
    private String description;
    private String logoUrl;
    private String phone1;
    private String phone2;
    private String phone3;
    private String phoneIf;
    private BigDecimal distance;
	private Integer deliveryTime;
    private List<OpeningHour> openingHours;
    private Boolean unavailable;
    private Boolean closed;
    private Boolean offline;
    private Boolean supportsDelivery;
    private Boolean supportsTogo;
    private Boolean supportsSchedule;
	private Boolean recent; 
	private Integer groupId;
    /**
     * Set on its own, apart from openingHours; nothing in this class derives it from that list.
     */
    private OpeningHour nextOpeningHour;
    private BigDecimal score;
    private BigDecimal evaluation;
    private BigDecimal avgPrice;
    private List<PaymentType> paymentTypes;
    private List<FoodType> foodTypes;
    private FoodType mainFoodType;
    private List<CategoryMenu> menu;
    private BigDecimal minimunOrder;
    /**
     * Free-form string settings; the map reference is stored and returned as given.
     */
    private Map<String, String> config;
    private Address address;
    private String headerUrl;
    private String siteUrl;
    private String partnerCode;
    private String email;
	
	public Integer getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(Integer restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getCompanyGroup() {
		return companyGroup;
	}

	public void setCompanyGroup(String companyGroup) {
		this.companyGroup = companyGroup;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getLogoUrl() {
		return logoUrl;
	}
	
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	
	public String getPhone1() {
		return phone1;
	}
	
	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}
	
	public String getPhone2() {
		return phone2;
	}
	
	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}
	
	public String getPhone3() {
		return phone3;
	}
	
	public void setPhone3(String phone3) {
		this.phone3 = phone3;
	}

    public String getPhoneIf() {
        return phoneIf;
    }

    public void setPhoneIf(String phoneIf) {
        this.phoneIf = phoneIf;
    }

    public BigDecimal getDistance() {
		return distance;
	}

	public void setDistance(BigDecimal distance) {
		this.distance = distance;
	}

	public Integer getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(Integer deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public List<OpeningHour> getOpeningHours() {
		return openingHours;
	}

	public void setOpeningHours(List<OpeningHour> openingHours) {
		this.openingHours = openingHours;
	}

	public Boolean getUnavailable() {
		return unavailable;
	}

	public void setUnavailable(Boolean unavailable) {
		this.unavailable = unavailable;
	}

	public Boolean getOffline() {
		return offline;
	}

	public void setOffline(Boolean offline) {
		this.offline = offline;
	}

	public Boolean getClosed() {
		return closed;
	}

	public void setClosed(Boolean closed) {
		this.closed = closed;
	}

	public BigDecimal getScore() {
		return score;
	}

	public void setScore(BigDecimal score) {
		this.score = score;
	}

	public BigDecimal getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(BigDecimal avgPrice) {
		this.avgPrice = avgPrice;
	}

	public List<PaymentType> getPaymentTypes() {
		return paymentTypes;
	}

	public void setPaymentTypes(List<PaymentType> paymentTypes) {
		this.paymentTypes = paymentTypes;
	}

	public List<FoodType> getFoodTypes() {
		return foodTypes;
	}

	public void setFoodTypes(List<FoodType> foodTypes) {
		this.foodTypes = foodTypes;
	}

	public FoodType getMainFoodType() {
		return mainFoodType;
	}

	public void setMainFoodType(FoodType mainFoodType) {
		this.mainFoodType = mainFoodType;
	}

	public BigDecimal getMinimunOrder() {
		return minimunOrder;
	}

	public void setMinimunOrder(BigDecimal minimunOrder) {
		this.minimunOrder = minimunOrder;
	}

	public Map<String, String> getConfig() {
		return config;
	}

	public void setConfig(Map<String, String> config) {
		this.config = config;
	}

	public List<CategoryMenu> getMenu() {
		return menu;
	}

	public void setMenu(List<CategoryMenu> menu) {
		this.menu = menu;
	}

	public Boolean getSupportsDelivery() {
		return supportsDelivery;
	}

	public void setSupportsDelivery(Boolean supportsDelivery) {
		this.supportsDelivery = supportsDelivery;
	}

	public Boolean getSupportsTogo() {
		return supportsTogo;
	}

	public void setSupportsTogo(Boolean supportsTogo) {
		this.supportsTogo = supportsTogo;
	}

    public OpeningHour getNextOpeningHour() {
        return nextOpeningHour;
    }

    public void setNextOpeningHour(OpeningHour nextOpeningHour) {
        this.nextOpeningHour = nextOpeningHour;
    }

	public BigDecimal getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(BigDecimal evaluation) {
		this.evaluation = evaluation;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	/*
	 * Normalizando para setar o link padronizado do site
	 * do restaurante.
	 * */
	public void setSiteUrl(String siteUrl) {
		// A null argument is ignored, so an earlier URL stays in place and setSiteUrl(null) cannot
		// clear it.
		if(siteUrl != null){
			// NFD splits accented letters into a base letter and a combining mark, and removing
			// \p{M} drops the marks, so "São Paulo" becomes "Sao Paulo". Case, spaces and all
			// other characters are kept as given.
			this.siteUrl = Normalizer.normalize(siteUrl, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		}		
	}

	public String getSiteUrl() {

		// A stored URL always wins. Otherwise the path is rebuilt on every call and is not cached.
		if (this.siteUrl != null){
			return this.siteUrl;
		}else {
			// A missing address, location, city, state, district or name yields null instead of a
			// partial path.
			if(this.address==null || this.address.getLocation()==null || this.address.getLocation().getCity()==null || this.address.getLocation().getState()==null || this.address.getLocation().getDistrict()==null || this.name==null)
				return null;

			// City is trimmed and lowercased, passed through AsciiUtils.convertNonAscii, and then
			// has its spaces replaced with hyphens.
			String city = AsciiUtils.convertNonAscii(this.address.getLocation().getCity().trim().toLowerCase());
			city = city.replace(" ", "-");

			// State is not passed through convertNonAscii; only the final normalization strips its
			// accent marks.
			String state = this.address.getLocation().getState().trim().toLowerCase();
			state = state.replace(" ", "-");

			// For district, spaces become hyphens before convertNonAscii runs, while for city the
			// replacement comes after it.
			String district = AsciiUtils.convertNonAscii(this.address.getLocation().getDistrict().trim().toLowerCase().replace(" ", "-"));
			// Name is lowercased before it is trimmed; afterwards both spaces and apostrophes
			// become hyphens, so one apostrophe and a space next to each other produce two
			// hyphens.
			String name = AsciiUtils.convertNonAscii(this.name.toLowerCase().trim());
			name = name.replace(" ", "-");
			name = name.replace("'", "-");
			//montando a url cidade-estado/nomedorestaurante-bairro/
			String url = city+"-"+state+"/"+name+"-"+district+"/";

			// The pieces join as city-state/name-district/. For example, "belo-horizonte", "mg",
			// "casa-d-ouro" and "centro" give "belo-horizonte-mg/casa-d-ouro-centro/". Only
			// spaces, and apostrophes in the name, are replaced, so other punctuation such as a
			// slash passes into the path unchanged. The last NFD pass removes any combining marks
			// still left.
			return Normalizer.normalize(url, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		}
	}
	
	public Boolean getRecent() {
		return recent;
	}

	public void setRecent(Boolean recent) {
		this.recent = recent;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public Boolean getSupportsSchedule() {
		return supportsSchedule;
	}

	public void setSupportsSchedule(Boolean supportsSchedule) {
		this.supportsSchedule = supportsSchedule;
	}

	public String getPartnerCode() {
		return partnerCode;
	}

	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	
}

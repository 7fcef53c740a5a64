/*
 * Holds the state of one delivery as a serializable bean with no logic beyond getters and setters.
 * It links an Order, a DeliveryWorker and a customer Account, and stores a Status value along with
 * estimated and actual timestamps. It also keeps three request/question/code/result groups, plus
 * sampling, payment-change, refusal and free-text fields. The nested Status enum ties each
 * constant to one of the outer class's integer codes and can look a constant up by that number.
 * Every field is a reference or wrapper type, so anything never set reads back as null.
 */
package com.miretec.webservice.model.delivery;

import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.order.Order;

import java.io.Serializable;
import java.util.Date;

public class DeliveryOrder implements Serializable{

	/**
	 * Must stay unchanged for previously serialized instances to deserialize; a different value
	 * makes Java reject them with InvalidClassException.
	 */
	private static final long serialVersionUID = 6931251089667309387L;

	/**
	 * These ints are the only source of each Status constant's numberCode. Changing one here
	 * changes what getNumberCode returns and what getStatusByNumberCode maps, and two equal values
	 * would make the lookup return only the first declared match.
	 */
	public static final int STATUS_CRI = 0;
	public static final int STATUS_DRE = 1;
	public static final int STATUS_NRE = 2;
	public static final int STATUS_DCL = 3;
	public static final int STATUS_NCL = 4;
	public static final int STATUS_ENT = 5;
	public static final int STATUS_REC = 6;
	public static final int STATUS_CAN = 7;
	public static final int STATUS_VRE = 8;
	public static final int STATUS_CON = 9;

	private Long id;
	/**
	 * Stored as the enum; callers needing the integer form use getNumberCode, e.g. DCL gives 3.
	 */
	private Status status;
	private Order order;
	private DeliveryWorker worker;
	private Account customer;
	
	/**
	 * Dates are stored by reference in the setters, so a caller who later mutates the same Date
	 * object changes the value seen here.
	 */
	private Date estimatedRestaurantTime;
	private Date estimatedCustomerTime;
	private Date estimatedTotalTime;
	
	/**
	 * The DRE, NRE, DCL and NCL fields share letters with Status constants, but setStatus never
	 * touches them; callers must set the matching time themselves when they change status.
	 */
	private Date actualDeviceTime;
	private Date actualDRETime;
	private Date actualNRETime;
	private Date actualDCLTime;
	private Date actualNCLTime;
	/**
	 * Boolean wrappers are three-state: null means never set. Unboxing a null one into a primitive
	 * boolean throws NullPointerException.
	 */
	private Boolean changedPaymentOption;
	private Boolean mayDeliverySampling;
	private String samplingQuestion;
	private String obs;

	/**
	 * Three parallel groups for restaurant, customer and leaving each hold a request flag, a
	 * question, a code and a result flag. Nothing here compares the code with anything, so each
	 * "was…Correct" flag is only what a caller stored.
	 */
	private Boolean requestRestaurantCode;
	private String restaurantConfirmationQuestion;
	private String restaurantConfirmationCode;
	private Boolean wasRestaurantConfirmationCodeCorrect;
	private Boolean requestCustomerCode;
	private String customerConfirmationQuestion;
	private String customerConfirmationCode;
	private Boolean wasCustomerConfirmationCodeCorrect;
	private Boolean requestLeavingCode;
	private String leavingConfirmationQuestion;
	private String leavingConfirmationCode;
	private Boolean wasLeavingConfirmationCodeCorrect;
	private String refusedReason;
	private Boolean wasSamplingDelivered;
	private String changedPaymentReason;


	/**
	 * The enum maps between constant, name and integer code.
	 */
	public enum Status {

		/**
		 * getStatusByNumberCode scans in this declaration order. The codes currently run 0 to 9 in
		 * the same order as the ordinals, but lookups use numberCode, never ordinal(), so
		 * reordering constants does not change the mapping.
		 */
		CRI(STATUS_CRI), DRE(STATUS_DRE), NRE(STATUS_NRE), DCL(STATUS_DCL), NCL(STATUS_NCL), ENT(STATUS_ENT), REC(STATUS_REC), CAN(STATUS_CAN), VRE(STATUS_VRE), CON(STATUS_CON);

		/**
		 * Boxed from the int constructor argument; getNumberCode unboxes it back to int.
		 */
		Integer numberCode;

		Status(int numberCode) {
			this.numberCode = numberCode;
		}

		public int getNumberCode() {
			return this.numberCode;
		}

		public String getNameCode() {
			// Returns the constant's declared identifier, e.g. DRE gives "DRE".
			return this.name();
		}

		/**
		 * A linear scan over all ten constants: 3 returns DCL, while 10 or -1 match none and
		 * return null, so callers must check for null before using the result.
		 */
		public static Status getStatusByNumberCode(int number_code) {
			for (Status status : Status.values()) {
				if(status.getNumberCode() == number_code) {
					return status;
				}
			}
			return null;
		}

	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Status getStatus() {
		return this.status;
	}

	/**
	 * Accepts any constant or null with no transition check, so any status may follow any other.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}
	
	public Order getOrder() {
		return this.order;
	}
	
	public void setOrder(Order order) {
		this.order = order;
	}
	
	public DeliveryWorker getWorker() {
		return this.worker;
	}
	
	public void setWorker(DeliveryWorker worker) {
		this.worker = worker;
	}

	public Account getCustomer() {
		return this.customer;
	}
	
	public void setCustomer(Account customer) {
		this.customer = customer;
	}	
				
	public Date getEstimatedRestaurantTime() {
		return this.estimatedRestaurantTime;
	}

	public void setEstimatedRestaurantTime(Date estimatedRestaurantTime) {
		this.estimatedRestaurantTime = estimatedRestaurantTime;
	}
	
	public Date getEstimatedCustomerTime() {
		return this.estimatedCustomerTime;
	}
	
	public void setEstimatedCustomerTime(Date estimatedCustomerTime) {
		this.estimatedCustomerTime = estimatedCustomerTime;
	}
	
	public Date getEstimatedTotalTime() {
		return this.estimatedTotalTime;
	}
	
	public void setEstimatedTotalTime(Date estimatedTotalTime) {
		this.estimatedTotalTime = estimatedTotalTime;
	}
	
	public Date getActualDeviceTime() {
		return this.actualDeviceTime;
	}

	public void setActualDeviceTime(Date actualDeviceTime) {
		this.actualDeviceTime = actualDeviceTime;
	}
	
	public Date getActualDRETime() {
		return this.actualDRETime;
	}
	
	public void setActualDRETime(Date actualDRETime) {
		this.actualDRETime = actualDRETime;
	}
	
	public Date getActualNRETime() {
		return this.actualNRETime;
	}
	
	public void setActualNRETime(Date actualNRETime) {
		this.actualNRETime = actualNRETime;
	}
	
	public Date getActualDCLTime() {
		return this.actualDCLTime;
	}
	
	public void setActualDCLTime(Date actualDCLTime) {
		this.actualDCLTime = actualDCLTime;
	}
	
	public Date getActualNCLTime() {
		return this.actualNCLTime;
	}
	
	public void setActualNCLTime(Date actualNCLTime) {
		this.actualNCLTime = actualNCLTime;
	}

	/**
	 * Like every Boolean getter here, this returns null when the value was never set.
	 */
	public Boolean getChangedPaymentOption() {
		return this.changedPaymentOption;
	}

	public Boolean getMayDeliverySampling() {
		return this.mayDeliverySampling;
	}

	public String getSamplingQuestion() {
		return this.samplingQuestion;
	}

	public String getObs() {
		return this.obs;
	}

	public Boolean getRequestRestaurantCode() {
		return this.requestRestaurantCode;
	}

	public String getRestaurantConfirmationQuestion() {
		return this.restaurantConfirmationQuestion;
	}

	public String getRestaurantConfirmationCode() {
		return this.restaurantConfirmationCode;
	}

	public Boolean getWasRestaurantConfirmationCodeCorrect() {
		return this.wasRestaurantConfirmationCodeCorrect;
	}

	public Boolean getRequestCustomerCode() {
		return this.requestCustomerCode;
	}

	public String getCustomerConfirmationQuestion() {
		return this.customerConfirmationQuestion;
	}

	public String getCustomerConfirmationCode() {
		return this.customerConfirmationCode;
	}

	public Boolean getWasCustomerConfirmationCodeCorrect() {
		return this.wasCustomerConfirmationCodeCorrect;
	}

	public Boolean getRequestLeavingCode() {
		return this.requestLeavingCode;
	}

	public String getLeavingConfirmationQuestion() {
		return this.leavingConfirmationQuestion;
	}

	public String getLeavingConfirmationCode() {
		return this.leavingConfirmationCode;
	}

	public Boolean getWasLeavingConfirmationCodeCorrect() {
		return this.wasLeavingConfirmationCodeCorrect;
	}

	/**
	 * Setters only assign; no field is validated against another, e.g. changedPaymentReason may be
	 * set while changedPaymentOption is false or null.
	 */
	public void setChangedPaymentOption(Boolean changedPaymentOption) {
		this.changedPaymentOption = changedPaymentOption;
	}

	public void setMayDeliverySampling(Boolean mayDeliverySampling) {
		this.mayDeliverySampling = mayDeliverySampling;
	}

	public void setSamplingQuestion(String samplingQuestion) {
		this.samplingQuestion = samplingQuestion;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public void setRequestRestaurantCode(Boolean requestRestaurantCode) {
		this.requestRestaurantCode = requestRestaurantCode;
	}

	public void setRestaurantConfirmationQuestion(String restaurantConfirmationQuestion) {
		this.restaurantConfirmationQuestion = restaurantConfirmationQuestion;
	}

	public void setRestaurantConfirmationCode(String restaurantConfirmationCode) {
		this.restaurantConfirmationCode = restaurantConfirmationCode;
	}

	public void setWasRestaurantConfirmationCodeCorrect(Boolean wasRestaurantConfirmationCodeCorrect) {
		this.wasRestaurantConfirmationCodeCorrect = wasRestaurantConfirmationCodeCorrect;
	}

	public void setRequestCustomerCode(Boolean requestCustomerCode) {
		this.requestCustomerCode = requestCustomerCode;
	}

	public void setCustomerConfirmationQuestion(String customerConfirmationQuestion) {
		this.customerConfirmationQuestion = customerConfirmationQuestion;
	}

	public void setCustomerConfirmationCode(String customerConfirmationCode) {
		this.customerConfirmationCode = customerConfirmationCode;
	}

	public void setWasCustomerConfirmationCodeCorrect(Boolean wasCustomerConfirmationCodeCorrect) {
		this.wasCustomerConfirmationCodeCorrect = wasCustomerConfirmationCodeCorrect;
	}

	public void setRequestLeavingCode(Boolean requestLeavingCode) {
		this.requestLeavingCode = requestLeavingCode;
	}

	public void setLeavingConfirmationQuestion(String leavingConfirmationQuestion) {
		this.leavingConfirmationQuestion = leavingConfirmationQuestion;
	}

	public void setLeavingConfirmationCode(String leavingConfirmationCode) {
		this.leavingConfirmationCode = leavingConfirmationCode;
	}

	public void setWasLeavingConfirmationCodeCorrect(Boolean wasLeavingConfirmationCodeCorrect) {
		this.wasLeavingConfirmationCodeCorrect = wasLeavingConfirmationCodeCorrect;
	}

	public Boolean getWasSamplingDelivered() {
		return this.wasSamplingDelivered;
	}

	public void setWasSamplingDelivered(Boolean wasSamplingDelivered) {
		this.wasSamplingDelivered = wasSamplingDelivered;
	}

	public String getChangedPaymentReason() {
		return this.changedPaymentReason;
	}

	public void setChangedPaymentReason(String changedPaymentReason) {
		this.changedPaymentReason = changedPaymentReason;
	}

	public String getRefusedReason() {
		return this.refusedReason;
	}

	public void setRefusedReason(String refusedReason) {
		this.refusedReason = refusedReason;
	}
}

/*
 * Holds one payment transaction as a mutable, serializable bean: an amount, the ids of its store,
 * customer and order, and separate groups of result codes and messages for authorization, capture
 * and cancellation. Every field is a nullable wrapper or a String set through a plain setter with
 * no checks, so callers decide which fields are filled at each step. Only authorized and captured
 * start non-null, both false, so a new instance reads as neither authorized nor captured until a
 * setter changes them.
 */
package com.miretec.webservice.model.transaction;

import java.io.Serializable;

public class Transaction implements Serializable {

	/**
	 * Fixed at 1 so Java serialization can still read instances written earlier after compatible
	 * field changes; changing this value makes those streams fail with InvalidClassException.
	 */
	private static final long	serialVersionUID			= 1L;

	private Long				id;

	/**
	 * A Double wrapper, so it is null until setValue is called.
	 */
	private Double				value;

	/**
	 * Unlike authorized and captured, this flag has no default, so it stays null until
	 * setLateCapture is called, and unboxing it into a boolean would throw NullPointerException.
	 */
	private Boolean				lateCapture;

	private String				status;

	/**
	 * Starts false rather than null, so unboxing the result of isAuthorized or getAuthorized does
	 * not throw on a fresh instance; setAuthorized(null) removes that guarantee.
	 */
	private Boolean				authorized					= false;

	/**
	 * Starts false like authorized; setCaptured can still store null here.
	 */
	private Boolean				captured					= false;

	private Long				storeId;

	/**
	 * The spelling customertId is also the property name its getter and setter expose, so code
	 * binding by name must use it as written.
	 */
	private Long				customertId;

	private Long				orderId;

	private String				authorizationCode;

	private String				authorizationMessage;

	private String				authorizationTId;

	private String				authorizationNumSqn;

	private String				authorizationOrigemBin;

	private String				authorizationData;

	private String				authorizationNumCV;

	private String				authorizationNumAutor;

	private String				authorizationNumPedido;

	private String				authorizationNumAutent;

	private String				companyCode;

	private String				paymentOptionCode;

	private String				paymentOptionDescription;

	private String				captureMessage;

	private String				captureCode;

	private String				cancelMessage;

	private String				cancelCode;

	private String				codGateway;

	private Long				idRecebimento;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Boolean getLateCapture() {
		return lateCapture;
	}

	public void setLateCapture(Boolean lateCapture) {
		this.lateCapture = lateCapture;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPaymentOptionCode() {
		return paymentOptionCode;
	}

	public void setPaymentOptionCode(String paymentOptionCode) {
		this.paymentOptionCode = paymentOptionCode;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public String getCaptureMessage() {
		return captureMessage;
	}

	public void setCaptureMessage(String captureMessage) {
		this.captureMessage = captureMessage;
	}

	public String getCaptureCode() {
		return captureCode;
	}

	public void setCaptureCode(String captureCode) {
		this.captureCode = captureCode;
	}

	/**
	 * Returns the same field as getCaptured; JavaBeans introspection accepts an is-prefixed reader
	 * only for primitive boolean, so tools that bind the captured property use getCaptured.
	 */
	public Boolean isCaptured() {
		return captured;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in captured and read back
	 * by both isCaptured and getCaptured.
	 */
	public void setCaptured(Boolean captureConfirmed) {
		this.captured = captureConfirmed;
	}

	/**
	 * Reads the same field as getAuthorized, so the two return identical values.
	 */
	public Boolean isAuthorized() {
		return authorized;
	}

	public Boolean getAuthorized() {
		return authorized;
	}

	public void setAuthorized(Boolean authorized) {
		this.authorized = authorized;
	}

	public String getAuthorizationMessage() {
		return authorizationMessage;
	}

	public void setAuthorizationMessage(String authorizationMessage) {
		this.authorizationMessage = authorizationMessage;
	}

	public String getAuthorizationTId() {
		return authorizationTId;
	}

	public void setAuthorizationTId(String authorizationTId) {
		this.authorizationTId = authorizationTId;
	}

	public String getAuthorizationNumSqn() {
		return authorizationNumSqn;
	}

	public void setAuthorizationNumSqn(String authorizationNumSqn) {
		this.authorizationNumSqn = authorizationNumSqn;
	}

	public String getAuthorizationOrigemBin() {
		return authorizationOrigemBin;
	}

	public void setAuthorizationOrigemBin(String authorizationOrigemBin) {
		this.authorizationOrigemBin = authorizationOrigemBin;
	}

	public String getAuthorizationData() {
		return authorizationData;
	}

	public void setAuthorizationData(String authorizationData) {
		this.authorizationData = authorizationData;
	}

	public String getAuthorizationNumCV() {
		return authorizationNumCV;
	}

	public void setAuthorizationNumCV(String authorizationNumCV) {
		this.authorizationNumCV = authorizationNumCV;
	}

	public String getAuthorizationNumAutor() {
		return authorizationNumAutor;
	}

	public void setAuthorizationNumAutor(String authorizationNumAutor) {
		this.authorizationNumAutor = authorizationNumAutor;
	}

	public String getAuthorizationNumPedido() {
		return authorizationNumPedido;
	}

	public void setAuthorizationNumPedido(String authorizationNumPedido) {
		this.authorizationNumPedido = authorizationNumPedido;
	}

	public String getAuthorizationNumAutent() {
		return authorizationNumAutent;
	}

	public void setAuthorizationNumAutent(String authorizationNumAutent) {
		this.authorizationNumAutent = authorizationNumAutent;
	}

	public Boolean getCaptured() {
		return captured;
	}

	public String getPaymentOptionDescription() {
		return paymentOptionDescription;
	}

	public void setPaymentOptionDescription(String paymentOptionDescription) {
		this.paymentOptionDescription = paymentOptionDescription;
	}

	public Long getCustomertId() {
		return customertId;
	}

	public void setCustomertId(Long customertId) {
		this.customertId = customertId;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}

	public String getCancelCode() {
		return cancelCode;
	}

	public void setCancelCode(String cancelCode) {
		this.cancelCode = cancelCode;
	}

	public String getCodGateway() {
		return codGateway;
	}

	public void setCodGateway(String codGateway) {
		this.codGateway = codGateway;
	}

	public Long getIdRecebimento() {
		return idRecebimento;
	}

	public void setIdRecebimento(Long idRecebimento) {
		this.idRecebimento = idRecebimento;
	}
}

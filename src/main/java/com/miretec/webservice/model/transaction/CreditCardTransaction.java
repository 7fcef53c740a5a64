package com.miretec.webservice.model.transaction;

/**
 * Transaction paid by credit card; IFoodAgent tags it "CreditCardTransaction" for the server.
 */
public class CreditCardTransaction extends Transaction {

	private static final long serialVersionUID = 1L;

}

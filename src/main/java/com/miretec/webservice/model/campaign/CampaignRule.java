/*
 * Serializable campaign rule linked to a campaign through idCampanha. It holds a comparison value,
 * a rule number, type codes for the rule, comparator and operator, and a trigger-item indicator.
 */
package com.miretec.webservice.model.campaign;

import java.io.Serializable;

public class CampaignRule implements Serializable {

	private static final long serialVersionUID = 5339009064273447051L;

	/**
	 * The comparison value is text; any numeric reading of it happens outside this class.
	 */
	private String vlrComparacao;
	/**
	 * The rule number is a String, so sorting rules by it as strings puts "10" before "9".
	 */
	private String numRule;
	private String codTipoCampaignRule;
	private String codTipoComparador;
	private String codTipoOperador;
	private String indTriggerItem;
	/**
	 * A nullable Long, the same type as Campaign's campaignId.
	 */
	private Long idCampanha;

	public void setVlrComparacao(String vlrComparacao) {
		this.vlrComparacao = vlrComparacao;
	}

	public String getVlrComparacao() {
		return vlrComparacao;
	}

	public void setCodTipoComparador(String codTipoComparador) {
		this.codTipoComparador = codTipoComparador;
	}

	public String getCodTipoComparador() {
		return codTipoComparador;
	}

	public void setCodTipoCampaignRule(String codTipoCampaignRule) {
		this.codTipoCampaignRule = codTipoCampaignRule;
	}

	public String getCodTipoCampaignRule() {
		return codTipoCampaignRule;
	}

	public void setCodTipoOperador(String codTipoOperador) {
		this.codTipoOperador = codTipoOperador;
	}

	public String getCodTipoOperador() {
		return codTipoOperador;
	}

	public void setIndTriggerItem(String indTriggerItem) {
		this.indTriggerItem = indTriggerItem;
	}

	public String getIndTriggerItem() {
		return indTriggerItem;
	}

	public void setIdCampanha(Long idCampanha) {
		this.idCampanha = idCampanha;
	}

	public Long getIdCampanha() {
		return idCampanha;
	}

	public void setNumRule(String numRule) {
		this.numRule = numRule;
	}

	public String getNumRule() {
		return numRule;
	}

}

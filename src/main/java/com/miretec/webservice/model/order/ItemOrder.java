/*
 * Holds one ordered menu item: its quantity, per-unit price, discount and addition, and a list of
 * garnish groups, each with its own garnish items. The three totals first price the item itself
 * and then walk every garnish item of every group, so each group needs a non-null item list
 * whenever choices is set. updateQuantity rescales garnish quantities along with the item
 * quantity. adjustForMoreExpensivePart raises the cheaper flavor groups to the price of the
 * dearest one. clone builds a copy whose garnish lists and garnish numbers are new objects. equals
 * matches items by code, trimmed note and garnish codes, never by amounts.
 */
package com.miretec.webservice.model.order;

import com.miretec.webservice.model.restaurant.ItemMenu;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class ItemOrder implements Cloneable, Serializable {

	private static final long serialVersionUID = -3363650791896941753L;

	/**
	 * Per-unit amount that getTotalAdditions multiplies by qty; getTotalValue leaves it out of the
	 * item price.
	 */
	private BigDecimal addition;

	/**
	 * Per-unit amount that getTotalValue subtracts from unitPrice before multiplying by qty, and
	 * that getTotalDiscounts multiplies by qty.
	 */
	private BigDecimal discount;

	private String campaignDescription;

	private String campaignCode;

	private String obs;

	/**
	 * Item quantity. updateQuantity needs it non-null, and the totals count the item's own price
	 * only when both this and unitPrice are set.
	 */
	private BigDecimal qty;

	/**
	 * Garnish groups in a fixed order. equals compares them position by position, and the totals
	 * iterate each group's item list without a null check.
	 */
	private List<GarnishOrder> choices;

	private BigDecimal unitPrice;

	private String description;

	private String code;
	
	private String posCode;

	public ItemOrder() {
	};

	/**
	 * Copies code, price and description from the menu item and starts with an empty choice list.
	 * qty stays null, so the item's own part of getTotalValue is zero until a quantity is set.
	 */
	public ItemOrder(ItemMenu itemMenu) {
		this.code = itemMenu.getCode();
		this.unitPrice = itemMenu.getUnitPrice();
		this.description = itemMenu.getDescription();
		this.choices = new ArrayList<GarnishOrder>();
	}

	public BigDecimal getAddition() {
		return addition;
	}

	public void setAddition(BigDecimal addition) {
		this.addition = addition;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public String getCampaignDescription() {
		return campaignDescription;
	}

	public void setCampaignDescription(String campaignDescription) {
		this.campaignDescription = campaignDescription;
	}

	public String getCampaignCode() {
		return campaignCode;
	}

	public void setCampaignCode(String campaignCode) {
		this.campaignCode = campaignCode;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public void setChoices(List<GarnishOrder> choices) {
		this.choices = choices;
	}

	public List<GarnishOrder> getChoices() {
		return choices;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Builds the copy with BeanUtils and then rebuilds choices. Each garnish is cloned, its item
	 * list is copied, and each entry is replaced by a cloned item whose addition, discount, qty
	 * and unitPrice are new BigDecimal instances made from their string form. An exception is
	 * printed and the copy as it stands is returned; that copy is null if the first cloneBean call
	 * failed.
	 */
	@Override
	public ItemOrder clone() {

		ItemOrder copy = null;
		try {
			copy = (ItemOrder) BeanUtils.cloneBean(this);
			// Cleared first so the copy does not keep the original's list. It stays null when the
			// original has no choices or an empty list.
			copy.setChoices(null);

			if (this.choices != null && this.choices.size() > 0) {
				ArrayList<GarnishOrder> garnishList = new ArrayList<GarnishOrder>();
				for (GarnishOrder garnish : this.choices) {
					GarnishOrder garnishAux = (GarnishOrder) BeanUtils.cloneBean(garnish);
					if (garnish.getGarnishItens() != null) {
						// A fresh list is needed before the set(i, ...) calls below, because
						// cloneBean copies the list reference and replacing entries would
						// otherwise write into the original garnish's list.
						garnishAux.setGarnishItens(new ArrayList<GarnishItemOrder>(garnish.getGarnishItens()));
						garnishList.add(garnishAux);
						for (int i = 0; i < garnish.getGarnishItens().size(); i++) {
							garnishAux.getGarnishItens().set(i, (GarnishItemOrder) BeanUtils.cloneBean(garnish.getGarnishItens().get(i)));

							if (garnish.getGarnishItens().get(i).getAddition() != null)
								garnishAux.getGarnishItens().get(i).setAddition(new BigDecimal(garnish.getGarnishItens().get(i).getAddition().toString()));
							if (garnish.getGarnishItens().get(i).getDiscount() != null)
								garnishAux.getGarnishItens().get(i).setDiscount(new BigDecimal(garnish.getGarnishItens().get(i).getDiscount().toString()));
							if (garnish.getGarnishItens().get(i).getQty() != null)
								garnishAux.getGarnishItens().get(i).setQty(new BigDecimal(garnish.getGarnishItens().get(i).getQty().toString()));
							if (garnish.getGarnishItens().get(i).getUnitPrice() != null)
								garnishAux.getGarnishItens().get(i).setUnitPrice(
										new BigDecimal(garnish.getGarnishItens().get(i).getUnitPrice().toString()));
						}
					}
				}
				copy.setChoices(garnishList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return copy;
	}

	/**
	 * The item part is (unitPrice - discount) * qty, and each garnish item's own total is added to
	 * it. Example: unitPrice 20, discount 2, qty 3 gives 18 * 3 = 54 before garnishes. With no qty
	 * the item part is 0, but garnishes still count.
	 */
	public BigDecimal getTotalValue() {
		BigDecimal valorItem = new BigDecimal(0);
		if (getUnitPrice() != null && getQty() != null)
			valorItem = getUnitPrice().subtract(getDiscount() == null ? new BigDecimal(0) : getDiscount()).multiply(getQty());
		if (getChoices() != null)
			for (GarnishOrder garnish : getChoices())
				for (GarnishItemOrder garnishItem : garnish.getGarnishItens()) {
					valorItem = valorItem.add(garnishItem.getTotalValue());
				}

		return valorItem;
	}

	/**
	 * Sums addition * qty for the item (only when unitPrice and qty are set) and for each garnish
	 * item, with a null addition or qty counted as zero. Example: addition 1.50 with qty 2 gives
	 * 3.00; a garnish item with addition 2 and qty 3 adds 6, for 9.00.
	 */
	public BigDecimal getTotalAdditions() {
		BigDecimal additions = new BigDecimal(0);
		if (getUnitPrice() != null && getQty() != null) {
			additions = (getAddition() == null ? new BigDecimal(0) : getAddition()).multiply(getQty());
		}
		if (getChoices() != null)
			for (GarnishOrder garnish : getChoices())
				for (GarnishItemOrder garnishItem : garnish.getGarnishItens()) {
					additions = additions.add((garnishItem.getAddition() == null ? new BigDecimal(0) : garnishItem.getAddition()).multiply(
							garnishItem.getQty() == null ? new BigDecimal(0) : garnishItem.getQty()));
				}

		return additions;
	}

	/**
	 * Same walk as getTotalAdditions but over discount. A garnish item with a null qty contributes
	 * nothing.
	 */
	public BigDecimal getTotalDiscounts() {
		BigDecimal discounts = new BigDecimal(0);
		if (getUnitPrice() != null && getQty() != null) {
			discounts = (getDiscount() == null ? new BigDecimal(0) : getDiscount()).multiply(getQty());
		}
		if (getChoices() != null)
			for (GarnishOrder garnish : getChoices())
				for (GarnishItemOrder garnishItem : garnish.getGarnishItens()) {
					discounts = discounts.add((garnishItem.getDiscount() == null ? new BigDecimal(0) : garnishItem.getDiscount()).multiply(
							garnishItem.getQty() == null ? new BigDecimal(0) : garnishItem.getQty()));
				}

		return discounts;
	}

	/**
	 * Atualiza os valores da quantidade que pertence ao item de pedido.
	 * 
	 * @param qtde
	 *            nova qtde
	 * 
	 */
	public void updateQuantity(BigDecimal qtde) {

		// Quantities are compared by whole part only, so 1.5 against 1 counts as unchanged and
		// neither qty nor the garnishes are touched. Both this.qty and qtde must be non-null.
		if (this.qty.longValue() != qtde.longValue()) {
			double fct;

			// Garnish quantities scale by the ratio of the new whole quantity to the old one. When
			// the old whole quantity is 0, the factor is the new quantity itself, as if the old
			// one were 1.
			if (this.qty.intValue() != 0) {
				fct = ((double) qtde.intValue()) / (this.qty.intValue());
			} else {
				fct = qtde.intValue();
			}

			if (this.choices != null) {
				for (GarnishOrder garnish : this.choices) {
					for (GarnishItemOrder garnishItem : garnish.getGarnishItens()) {
						if (garnishItem.getQty() != null && garnishItem.getQty().intValue() > 0) {
							// Example: qty going from 2 to 3 gives a factor of 1.5, so a garnish
							// quantity of 1 becomes round(1.5) = 2 and a quantity of 3 becomes
							// round(4.5) = 5. Zero, negative or null garnish quantities are set to
							// 0.
							garnishItem.setQty(new BigDecimal(Math.round(garnishItem.getQty().intValue() * fct)));
						} else {
							garnishItem.setQty(new BigDecimal(0));
						}
					}
				}
			}

			// Assigned last so that the factor above is computed from the old quantity.
			this.qty = qtde;
		}
	}
	
	/**
	 * Treats the groups coded SABOR/SBR through SABOR4/SBR4 as flavors of one item. Each flavor's
	 * chosen item gets an addition equal to the gap between its price and the dearest flavor's
	 * price, so the item is charged as its most expensive flavor.
	 */
	public void adjustForMoreExpensivePart(){
		// An index of 0 means "not found" for flavors 2 to 4, which are acted on only at a
		// positive index. Flavor 1 falls back to position 0.
		int idxSabor1 = 0, idxSabor2 = 0, idxSabor3 = 0, idxSabor4 = 0, i = 0;
		List<GarnishOrder> choices = this.getChoices();

		if (choices != null && choices.size() > 0) {
			for (GarnishOrder g : choices) {

				if ("SABOR".equals(g.getCode()) || "SBR".equals(g.getCode()))
					idxSabor1 = i;
				else if ("SABOR2".equals(g.getCode()) || "SBR2".equals(g.getCode()))
					idxSabor2 = i;
				else if ("SABOR3".equals(g.getCode()) || "SBR3".equals(g.getCode()))
					idxSabor3 = i;
				else if ("SABOR4".equals(g.getCode()) || "SBR4".equals(g.getCode()))
					idxSabor4 = i;
				i++;
			}

			// Runs only when a second flavor exists; a single flavor gets no addition.
			if (idxSabor2 > 0) {
				GarnishOrder sabor1 = choices.get(idxSabor1);
				GarnishOrder sabor2 = choices.get(idxSabor2);
				GarnishOrder sabor3 = null;
				if (idxSabor3 != 0)
					sabor3 = choices.get(idxSabor3);
				GarnishOrder sabor4 = null;
				if (idxSabor4 != 0)
					sabor4 = choices.get(idxSabor4);
				if (sabor1 != null && sabor2 != null) {
					
					// Verificar qual eh o sabor mais caro
					double valorS1 = 0, valorS2 = 0,valorS3 = 0,valorS4 = 0; 
					int j;
					GarnishItemOrder it1 = null;
					// The chosen item of a flavor group is its first garnish item whose quantity
					// has a whole part of exactly 1; the other items in the group are skipped.
					for (j = 0; j < sabor1.getGarnishItens().size(); j++) {
						it1 = sabor1.getGarnishItens().get(j);
						if (it1.getQty().intValue() == 1) {
							valorS1 = it1.getUnitPrice().doubleValue();
							break;
						}
					}

					GarnishItemOrder it2 = null;
					for (j = 0; j < sabor2.getGarnishItens().size(); j++) {
						it2 = sabor2.getGarnishItens().get(j);
						if (it2.getQty().intValue() == 1) {
							valorS2 = it2.getUnitPrice().doubleValue();
							break;
						}
					}

					GarnishItemOrder it3 = null;
					if (idxSabor3 != 0) {
						for (j = 0; j < sabor3.getGarnishItens().size(); j++) {
							it3 = sabor3.getGarnishItens().get(j);
							if (it3.getQty().intValue() == 1) {
								valorS3 = it3.getUnitPrice().doubleValue();
								break;
							}
						}
					}

					GarnishItemOrder it4 = null;
					if (idxSabor4 != 0) {
						for (j = 0; j < sabor4.getGarnishItens().size(); j++) {
							it4 = sabor4.getGarnishItens().get(j);
							if (it4.getQty().intValue() == 1) {
								valorS4 = it4.getUnitPrice().doubleValue();
								break;
							}
						}
					}

					// Calcular o acrescimo
					double max = Math.max(valorS1, Math.max(valorS2, Math.max(valorS3, valorS4)));

					// Example: flavors priced 30 and 40 give max 40, so the first chosen item gets
					// an addition of 10 and the second gets 0. An absent flavor 3 or 4 counts as
					// price 0 and cannot raise the max.
					it1.setAddition(BigDecimal.valueOf(max).subtract(BigDecimal.valueOf(valorS1)));
					it2.setAddition(BigDecimal.valueOf(max).subtract(BigDecimal.valueOf(valorS2)));
					if (idxSabor3 != 0) {
						it3.setAddition(BigDecimal.valueOf(max).subtract(BigDecimal.valueOf(valorS3)));
					}
					if (idxSabor4 != 0) {
						it4.setAddition(BigDecimal.valueOf(max).subtract(BigDecimal.valueOf(valorS4)));
					}

				}
			}
		}
	}
	
	
	/**
	 * Two items match when their codes are equal and their notes are equal after trimming. If this
	 * item has choices, the other must also have the same number of garnish groups, with the same
	 * codes and order values at each position and the same garnish item codes in the same order.
	 * Quantities and prices are not compared, and this.getCode() must be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ItemOrder) {
			ItemOrder item = (ItemOrder) obj;
			
			// Analisar pelo codigo do item
			if (!this.getCode().equals(item.getCode()))
				return false;
			
			// Analisar pela observacao
			if (this.getObs() != null && this.getObs().trim().equals("")) {
				// Blank notes are rewritten to null on both objects, so calling equals changes the
				// items it compares.
				this.setObs(null);
			}
			if (item.getObs() != null && item.getObs().trim().equals("")) {
				item.setObs(null);
			}					
			// Example: the notes " no onion " and "no onion" match, but a note against a null or
			// blank note does not.
			if ((this.getObs() != null && !this.getObs().trim().equals(item.getObs() == null ? null : item.getObs().trim())) ||
				(item.getObs() != null && !item.getObs().trim().equals(this.getObs() == null ? null : this.getObs().trim())))
				return false;
			
			// Analisar pelo garnish/sabores
			if (this.getChoices() != null && this.getChoices().size() > 0) {
				// Choices are checked only from this side: if this item has none, the other item's
				// choices are ignored.
				if (item.getChoices() == null || item.getChoices().size() != this.getChoices().size())
					return false;
				for (int i = 0; i < this.getChoices().size(); i++) {
				
					GarnishOrder garnisheCart = this.getChoices().get(i);
					GarnishOrder garnisheNew = item.getChoices().get(i);						
					
					if (!garnisheCart.getCode().equals(garnisheNew.getCode()) ||
							(garnisheCart.getOrder() == null && garnisheNew.getOrder() != null) ||
							(garnisheCart.getOrder() != null && garnisheNew.getOrder() == null) ||
							(garnisheCart.getOrder() != null && garnisheNew.getOrder() != null && !garnisheCart.getOrder().equals(garnisheNew.getOrder())))
						return false;
					
					List<GarnishItemOrder> gItemsOrderCart = garnisheCart.getGarnishItens();
					List<GarnishItemOrder> gItemsOrderItem = garnisheNew.getGarnishItens();	
					
					if (gItemsOrderCart.size() != gItemsOrderItem.size())
						return false;
					
					for (int k = 0; k < gItemsOrderCart.size(); k++) {
						GarnishItemOrder gItemOrderCart = gItemsOrderCart.get(k);
						GarnishItemOrder gItemOrderItem = gItemsOrderItem.get(k);
						
						if (!gItemOrderCart.getCode().equals(gItemOrderItem.getCode())) 
							return false;						
					}		
				}
			}
			return true;
		}
		return false;
	}

	public String getPosCode() {
		return posCode;
	}

	public void setPosCode(String posCode) {
		this.posCode = posCode;
	}	
}

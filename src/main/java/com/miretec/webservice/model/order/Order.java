/*
 * Holds a customer order: customer and delivery data, payments, status entries and one or more
 * restaurant orders, each holding item orders. The totals are computed on demand by walking every
 * restaurant order's items and asking each ItemOrder for its value, additions or discounts.
 * itemsTotalAmount and totalAmount are stored fields that these methods never update. addItem and
 * isEmpty look at the first restaurant order only, while clear empties every restaurant order's
 * item list. Two orders are equal when their numbers are equal.
 */
package com.miretec.webservice.model.order;

import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.account.Address;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Order implements Serializable {

	private static final long serialVersionUID = -3541908466928255411L;

	private String CPF;

	private Address address;

	private Boolean favorite;

	/**
	 * Changed only through its setter; getTotalItens computes its sum from the items without
	 * reading or writing this field.
	 */
	private BigDecimal itemsTotalAmount;

	private BigDecimal discount;

	private BigDecimal deliveryFee;

	private BigDecimal credit;

	private String obs;

	private String platform;

	private String campaignMessage;

	private String campaignCode;

	private BigDecimal totalAmount;

	private Long number;
	
	private String product;

	private String version;
	
	private String source;
	
	private String time;
	
	private String browser;
	
	private List<PaymentOrder> payment;
	
	private Account customer;
	
	private BigDecimal estimatedDeliveryTime;
	
	private List<RestaurantOrder> restaurantOrder;
	
	private Boolean togo;
	
	private String medium;
	
	private List<StatusOrder> status;
	
	private Date deliveryDate;
	
	/**
	 * Defaults to false rather than null, unlike the other Boolean fields.
	 */
	private Boolean scheduled = false;
	
	private String integrationCode;

	public BigDecimal getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(BigDecimal deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public Boolean getTogo() {
		return togo;
	}

	public void setTogo(Boolean togo) {
		this.togo = togo;
	}

	public List<RestaurantOrder> getRestaurantOrder() {
		return restaurantOrder;
	}

	public void setRestaurantOrder(List<RestaurantOrder> restaurantOrder) {
		this.restaurantOrder = restaurantOrder;
	}

	public Long getNumber() {
		return number;
	}

	public void setNumber(Long number) {
		this.number = number;
	}

	public Account getCustomer() {
		return customer;
	}

	public void setCustomer(Account customer) {
		this.customer = customer;
	}

	public BigDecimal getEstimatedDeliveryTime() {
		return estimatedDeliveryTime;
	}
	
	public void setEstimatedDeliveryTime(BigDecimal estimatedDeliveryTime) {
		this.estimatedDeliveryTime = estimatedDeliveryTime;
	}
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<PaymentOrder> getPayment() {
		return payment;
	}

	public void setPayment(List<PaymentOrder> payment) {
		this.payment = payment;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public BigDecimal getItemsTotalAmount() {
		return itemsTotalAmount;
	}

	public void setItemsTotalAmount(BigDecimal itemsTotalAmount) {
		this.itemsTotalAmount = itemsTotalAmount;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getCredit() {
		return credit;
	}

	public void setCredit(BigDecimal credit) {
		this.credit = credit;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getCampaignCode() {
		return campaignCode;
	}

	public void setCampaignCode(String campaignCode) {
		this.campaignCode = campaignCode;
	}

	public String getCampaignMessage() {
		return campaignMessage;
	}

	public void setCampaignMessage(String campaignMessage) {
		this.campaignMessage = campaignMessage;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public List<StatusOrder> getStatus() {
		return status;
	}

	public void setStatus(List<StatusOrder> status) {
		this.status = status;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getCPF() {
		return CPF;
	}

	public void setCPF(String cpf) {
		CPF = cpf;
	}

	public Boolean getFavorite() {
		return favorite;
	}

	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Sums ItemOrder.getTotalValue over each item. A restaurant order with a null item list is
	 * skipped, and a null restaurantOrder list gives 0.
	 */
	public BigDecimal getTotalItens() {
		BigDecimal total = new BigDecimal(0);
		// Items of every restaurant order are summed, not just the first.
		if (this.getRestaurantOrder() != null) {
			for (int i = 0; i < this.getRestaurantOrder().size(); i++) {
				if (this.getRestaurantOrder() != null && this.getRestaurantOrder().get(i).getItens() != null) {
					for (ItemOrder item : this.getRestaurantOrder().get(i).getItens()) {
						total = total.add(item.getTotalValue());
					}
				}
			}
		}

		return total;
	}

	/**
	 * Items plus delivery fee, minus the order discount and credit, with any null amount counted
	 * as 0, then floored at zero. Example: items 50, fee 5, discount 10 and credit 60 give -15, so
	 * the method returns 0.
	 */
	@Deprecated
	public BigDecimal getTotalOrder() {
		BigDecimal total = getTotalItens().add(deliveryFee == null ? new BigDecimal(0) : deliveryFee)
				.subtract(discount == null ? new BigDecimal(0) : discount).subtract(credit == null ? new BigDecimal(0) : credit);
		return (total.compareTo(new BigDecimal(0)) < 0 ? new BigDecimal(0) : total);
	}

	/**
	 * Same as getTotalOrder but without subtracting the order-level discount. Example: items 50,
	 * fee 5 and credit 20 give 35.
	 */
	public BigDecimal getTotalOrderValue() {
		BigDecimal total = getTotalItens().add(deliveryFee == null ? new BigDecimal(0) : deliveryFee).subtract(credit == null ? new BigDecimal(0) : credit);
		return (total.compareTo(new BigDecimal(0)) < 0 ? new BigDecimal(0) : total);
	}
	
	/**
	 * Adds each item's getTotalAdditions across all restaurant orders, so garnish additions are
	 * included.
	 */
	public BigDecimal getTotalAdditions() {
		BigDecimal total = new BigDecimal(0);
		if (this.getRestaurantOrder() != null) {
			for (int i = 0; i < this.getRestaurantOrder().size(); i++) {
				if (this.getRestaurantOrder() != null && this.getRestaurantOrder().get(i).getItens() != null) {
					for (ItemOrder item : this.getRestaurantOrder().get(i).getItens()) {					
						total = total.add(item.getTotalAdditions());
					}
				}
			}
		}

		return total;
	}

	/**
	 * Counts only item and garnish discounts; the order-level discount field is not part of this
	 * sum.
	 */
	public BigDecimal getTotalDiscounts() {
		BigDecimal total = new BigDecimal(0);
		if (this.getRestaurantOrder() != null) {
			for (int i = 0; i < this.getRestaurantOrder().size(); i++) {
				if (this.getRestaurantOrder() != null && this.getRestaurantOrder().get(i).getItens() != null) {
					for (ItemOrder item : this.getRestaurantOrder().get(i).getItens()) {					
						total = total.add(item.getTotalDiscounts());						
					}
				}
			}
		}
		return total;
	}
	
	/**
	 * Looks only at the first restaurant order. It returns false when that order has at least one
	 * item, even if the others are empty, and true when it has none, even if a later one has
	 * items.
	 */
	public Boolean isEmpty() {
		return ((restaurantOrder != null 
				&& !restaurantOrder.isEmpty() 
				&& restaurantOrder.get(0) != null 
				&& restaurantOrder.get(0).getItens() != null
				&& restaurantOrder.get(0).getItens().size() != 0) ? false : true);
	}

	/**
	 * Empties the item lists but keeps the restaurant orders themselves. It resets payment,
	 * delivery fee, note, campaign code, number and credit, and keeps customer, address, discount
	 * and the other fields.
	 */
	public void clear() {
		
		this.payment = null;
		
		if (restaurantOrder != null) {
			for (RestaurantOrder ro : restaurantOrder) {
				ro.setItens(new ArrayList<ItemOrder>());
			}
		}
		
		this.deliveryFee = null;		
		this.obs = null;
		this.campaignCode = null;
		this.number = null;
		this.credit = null;
	}

	/**
	 * Limpa os itens de um restaurante que pertence ao pedido.
	 * 
	 * @param index
	 *            posicao do restaurante
	 * @return true caso havia itens e foram limpos.
	 */
	public Boolean clearRestaurant(int index) {
		Boolean cleared;
		
		// The index must be in range and restaurantOrder must be non-null, or the list access
		// throws. A null or empty item list returns false and is left as it is.
		if (this.getRestaurantOrder().get(index).getItens() != null && this.getRestaurantOrder().get(index).getItens().size() != 0) {
			this.getRestaurantOrder().get(index).setItens(new ArrayList<ItemOrder>());
			cleared = true;
		} else {
			cleared = false;
		}
		return cleared;
	}

	/**
	 * Adiciona um item no primeiro restaurante do pedido
	 * 
	 * @param item
	 */
	public void addItem(ItemOrder item) {
		
		// Creates a single empty restaurant order when there is none, so the item always goes to
		// index 0; later restaurant orders are never used here.
		if (this.restaurantOrder == null || this.restaurantOrder.isEmpty()) {
			this.restaurantOrder = new ArrayList<RestaurantOrder>();
			this.restaurantOrder.add(new RestaurantOrder());
		}
		if (this.restaurantOrder.get(0).getItens() == null)
			this.restaurantOrder.get(0).setItens(new ArrayList<ItemOrder>());


		this.restaurantOrder.get(0).getItens().add(item);
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Boolean getScheduled() {
		return scheduled;
	}

	public void setScheduled(Boolean scheduled) {
		this.scheduled = scheduled;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getMedium() {
		return medium;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public String getIntegrationCode() {
		return integrationCode;
	}

	public void setIntegrationCode(String integrationCode) {
		this.integrationCode = integrationCode;
	}
	
	/**
	 * Equality rests on the number alone. Two orders with null numbers are equal, and clear(),
	 * which nulls the number, changes which orders this one equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Order) {
			Order order = (Order) o;
			return this.getNumber() == null ? order.getNumber() == null : this.getNumber().equals(order.getNumber());
		} else {
			return false;
		}
	}
}

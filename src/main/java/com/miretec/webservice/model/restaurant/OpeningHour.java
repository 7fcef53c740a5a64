/*
 * Describes one opening period as a day-of-week string plus opening and closing times held as Date
 * values. The setters keep the given Date references, so if a caller later changes its Date, this
 * object changes too.
 */
package com.miretec.webservice.model.restaurant;

import java.io.Serializable;
import java.util.Date;

public class OpeningHour implements Serializable {

	private static final long serialVersionUID = 8234330337316168765L;

    private String dayOfWeek;
	private Date openingTime;
	private Date closingTime;

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public Date getOpeningTime() {
		return openingTime;
	}

	public void setOpeningTime(Date time) {
		this.openingTime = time;
	}

	public Date getClosingTime() {
		return closingTime;
	}

	public void setClosingTime(Date time) {
		this.closingTime = time;
	}

}

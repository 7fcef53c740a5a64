package com.miretec.webservice.model.integrator;

/**
 * Each constant name is itself the integrator code.
 */
public enum OldIntegratorStatus {
	
	EVS, PEN, COL, LPR, REC, IMP, CFM, CON, CAN, NET, TMO;

	
	private String[] codes;
	
	private OldIntegratorStatus(String...codes) {
		this.codes = codes;
	}

	public String getCode() {
		for(OldIntegratorStatus status : values()){
			if(status.name().equals(this.name())){
				return this.name();
			}
		}
		throw new IllegalArgumentException("This status is not mapped");
	}
	
	/**
	 * Get the correct status that matches the status code send by the integrator
	 * @param codStatus the status sent by the integrator
	 * @return the correct status in OldIntegratorStatus
	 * @throws IllegalArgumentException if the status received is not mapped. 
	 */
	public static OldIntegratorStatus fromStatusCode(String codStatus) throws IllegalArgumentException{
		// Case-insensitive name match, so "can" gives CAN. Null or an unknown code throws an
		// IllegalArgumentException.
		for(OldIntegratorStatus status : values()){
			if(status.name().equalsIgnoreCase(codStatus)){
				return status;
			}
		}
		throw new IllegalArgumentException("Status not mapped");
	}

}

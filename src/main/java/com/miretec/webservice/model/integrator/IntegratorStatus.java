package com.miretec.webservice.model.integrator;

/**
 * Maps integrator status codes onto internal statuses. One status can accept several codes, for
 * example NEW accepts EVS, PEN, COL or LPR.
 */
public enum IntegratorStatus {
	
	NEW("EVS", "PEN", "COL", "LPR"),

	RECEIVED("REC"),
	
	PRINTED("IMP"),
	
	CONFIRMED("CFM"),

	FINISHED("CON"),
	
	CANCELLED("CAN"),
	
	OPERATOR("NET", "TMO")
	
	;
	
	private String[] codes;
	
	private IntegratorStatus(String...codes) {
		this.codes = codes;
	}

	/**
	 * The loop always matches this constant, so this returns the first listed code. NEW gives
	 * "EVS".
	 */
	public String getCode() {
		for(IntegratorStatus status : values()){
			if(status.name().equals(this.name())){
				return this.codes[0];
			}
		}
		throw new IllegalArgumentException("This status is not mapped");
	}
	
	/**
	 * Get the correct status that matches the status code send by the integrator
	 * @param codStatus the status sent by the integrator
	 * @return the correct status in IntegratorStatus
	 * @throws IllegalArgumentException if the status received is not mapped. 
	 */
	public static IntegratorStatus fromStatusCode(String codStatus) throws IllegalArgumentException{
		// Matching ignores case. The first declared constant wins, so each code must appear under
		// one status only.
		for(IntegratorStatus status : values()){
			for(String code : status.codes){
				if(code.equalsIgnoreCase(codStatus)){
					return status;
				}
			}
		}
		throw new IllegalArgumentException("Status not mapped");
	}

}

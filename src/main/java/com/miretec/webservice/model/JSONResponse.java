package com.miretec.webservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * Reply of the web service: {"code": "00", "message": ..., "timestamp": ..., "data": {...}}.
 * Code "00" is success. data holds the reply's objects by key, read with JSONUtils.getDataKey and
 * getDataListKey. timestamp is the server clock in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JSONResponse implements Serializable {

	private static final long serialVersionUID = -1417315327566542131L;

	private String code;

	private String message;

	private Long timestamp;

	private Map<String, Object> data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}

package com.miretec.webservice.model.restaurant;

import java.io.Serializable;

/**
 * Criterion (food, delivery time...) a restaurant Evaluation is given for.
 */
public class EvaluationCriteria implements Serializable {

	private static final long serialVersionUID = -1543693434301647235L;
}

/*
 * Holds one evaluation result for a criterion: a Double score, an Integer count of evaluations and
 * a free-text comment. It is a plain bean with no logic, and every field starts as null. Unlike
 * the other model beans here, it does not implement Serializable.
 */
package com.miretec.webservice.model.restaurant;

public class Evaluation {

	private EvaluationCriteria criteria;
	
	private Double evaluation;
	
	private Integer countEvaluations;
	
	private String comment;

	public EvaluationCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(EvaluationCriteria criteria) {
		this.criteria = criteria;
	}

	public Double getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(Double evaluation) {
		this.evaluation = evaluation;
	}

	public Integer getCountEvaluations() {
		return countEvaluations;
	}

	public void setCountEvaluations(Integer countEvaluations) {
		this.countEvaluations = countEvaluations;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	
}

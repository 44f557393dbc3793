/*
 * Lists the lifecycle statuses of a job posting, with ids 1 to 11, each paired with display text.
 * It can look up either the text or the constant by id.
 */
package com.selrivan.qmdgclient.bean;

// 兼职状态
public enum ActiveStatus {

	EXAMINE(1, "申请中"), REFUSE(2, "已驳回"), AGREE(3, "已通过"), PUSH(4, "招募中"), RECALL(
			5, "已撤回"), RECEIVE(6, "领物料"), WORKING(7, "工作中"), WORKDOWN(8,
			"工作结束"), PAYOFF(9, "已支付"), COMMENT(10, "已经评论"), FINISH(11, "已完成");

	private String name;
	private int id;

	ActiveStatus(int id, String name) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Checks each id in turn. For example, 3 gives AGREE's text, while 0 or any unlisted id gives
	 * an empty string.
	 */
	public static String getNameById(int id) {
		String name = id == EXAMINE.getId() ? EXAMINE.getName() : id == REFUSE
				.getId() ? REFUSE.getName() : id == AGREE.getId() ? AGREE
				.getName() : id == PUSH.getId() ? PUSH.getName() : id == RECALL
				.getId() ? RECALL.getName() : id == RECEIVE.getId() ? RECEIVE
				.getName() : id == WORKING.getId() ? WORKING.getName() : id == WORKDOWN
				.getId() ? WORKDOWN.getName() : id == PAYOFF.getId() ? PAYOFF
				.getName() : id == COMMENT.getId() ? COMMENT.getName() : id == FINISH
				.getId() ? FINISH.getName() : "";

		return name;
	}
	
	/**
	 * Returns null for an id outside 1 to 11, so callers must check for null before using the
	 * result.
	 */
	public static ActiveStatus getStatusById(int id) {
		ActiveStatus status = id == EXAMINE.getId() ? EXAMINE : id == REFUSE.getId() ? REFUSE
				: id == AGREE.getId() ? AGREE : id == PUSH.getId() ? PUSH : id == RECALL
						.getId() ? RECALL : id == RECEIVE.getId() ? RECEIVE 
						: id == WORKING.getId() ? WORKING : id == WORKDOWN
						.getId() ? WORKDOWN : id == PAYOFF.getId() ? PAYOFF
						: id == COMMENT.getId() ? COMMENT : id == FINISH
						.getId() ? FINISH : null;

		return status;
	}

	public int getId() {
		return id;
	}

	/**
	 * Enum constants are shared, so changing an id here changes it for every caller, including
	 * both lookups above.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
